package com.evmeto.five.rotationcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LF_MainActivityTest {

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("main_rotation", Context.MODE_PRIVATE);
    }

    @Test
    public void launchShowsTheMainLayoutAndWritesFirstRunDefaults() {
        LF_MainActivity activity = Robolectric.buildActivity(LF_MainActivity.class).setup().get();

        assertNotNull(activity.findViewById(R.id.img_btn_on_off));
        assertNotNull(activity.findViewById(R.id.img_btn_special));
        assertEquals(2, prefs().getInt("rotation_select", -1));
        assertFalse(prefs().getBoolean("main_button", true));
        assertEquals(1, prefs().getInt("notification_select", -1));
    }
}
