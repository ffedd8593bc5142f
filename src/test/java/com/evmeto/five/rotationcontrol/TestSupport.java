package com.evmeto.five.rotationcontrol;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ImageView;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** What the tests read back: the app's preferences, the services it started and stopped. */
final class TestSupport {

    private TestSupport() {
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("main_rotation", Context.MODE_PRIVATE);
    }

    /** The intents of the services started since the last call, oldest first. */
    static List<Intent> startedIntents() {
        List<Intent> intents = new ArrayList<>();
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            intents.add(i);
        }
        return intents;
    }

    static List<String> started() {
        return names(startedIntents());
    }

    static List<String> stopped() {
        List<Intent> intents = new ArrayList<>();
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService()) != null; ) {
            intents.add(i);
        }
        return names(intents);
    }

    static List<String> names(List<Intent> intents) {
        List<String> names = new ArrayList<>();
        for (Intent i : intents) {
            names.add(i.getComponent().getShortClassName().substring(1));
        }
        return names;
    }

    /**
     * The rotation services restarted as the app switches the rotation; number is the "number"
     * extra sent with app_betsu_tekiyou, or null for a restart without extras.
     */
    static void assertRestartedWith(Integer number) {
        List<Intent> started = startedIntents();
        assertEquals(asList("LF_Device_Rotate_Service", "LF_Rotation_Service", "LF_Notification_Service"), names(started));
        for (Intent intent : started.subList(1, 3)) {
            assertEquals(number != null, intent.getBooleanExtra("app_betsu_tekiyou", false));
            assertEquals(number != null ? number : -1, intent.getIntExtra("number", -1));
        }
        assertEquals(asList("LF_Rotation_Service"), stopped());
    }

    static int drawableOf(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }
}
