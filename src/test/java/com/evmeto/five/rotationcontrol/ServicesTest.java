/*
 * Robolectric tests for the services that enforce the rotation. LF_Rotation_Service and
 * LF_Device_Rotate_Service hold an orientation by adding an overlay view whose layout params carry
 * screenOrientation. LF_Notification_Service shows the current choice, offers buttons that switch
 * it, and listens for headsets while it runs. The rotation code comes from "rotation_select"
 * unless the intent carries app_betsu_tekiyou with a nonzero "number". That number is an index
 * into the code table, so number 6 means code 8. The last test follows a notification button
 * through the activity and reset service it starts, ending with the same start and stop sequence
 * as the main screen's rotation dialog.
 */
package com.evmeto.five.rotationcontrol;

import static com.evmeto.five.rotationcontrol.TestSupport.drawableOf;
import static com.evmeto.five.rotationcontrol.TestSupport.prefs;
import static com.evmeto.five.rotationcontrol.TestSupport.started;
import static com.evmeto.five.rotationcontrol.TestSupport.stopped;
import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Creates the service and delivers one start command with the given intent, which may be null.
     */
    private <T extends Service> ServiceController<T> start(Class<T> service, Intent intent) {
        return Robolectric.buildService(service, intent).create().startCommand(0, 1);
    }

    /**
     * Builds an intent that asks for a specific number through the app_betsu_tekiyou flag.
     */
    private Intent numbered(Class<?> service, int number) {
        return new Intent(app, service).putExtra("app_betsu_tekiyou", true).putExtra("number", number);
    }

    /**
     * Lists the views currently added to the shadow window manager, which are the overlays the
     * services hold.
     */
    private List<View> overlays() {
        WindowManager manager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        return ((ShadowWindowManagerImpl) Shadow.extract(manager)).getViews();
    }

    /**
     * Requires exactly one overlay and returns the orientation it requests.
     */
    private int overlayOrientation() {
        assertEquals(1, overlays().size());
        return ((WindowManager.LayoutParams) overlays().get(0).getLayoutParams()).screenOrientation;
    }

    /**
     * Advances the main looper by 500 ms so that delayed posts run.
     */
    private void after500ms() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void rotationServiceHoldsTheChosenOrientationUntilDestroyed() {
        ShadowSettings.setCanDrawOverlays(true);
        // kirikaetyuu is set before the start to show that the service keeps it set until its 500
        // ms delay has run.
        prefs().edit().putInt("rotation_select", 4).putBoolean("kirikaetyuu", true).commit();

        ServiceController<LF_Rotation_Service> controller = start(LF_Rotation_Service.class, null);
        // Code 4 maps to landscape and is recorded as current.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, overlayOrientation());
        assertEquals(4, prefs().getInt("current", -1));
        assertTrue(prefs().getBoolean("kirikaetyuu", false));
        after500ms();
        assertFalse(prefs().getBoolean("kirikaetyuu", true));

        // Destroying the service removes its overlay.
        controller.destroy();
        assertEquals(emptyList(), overlays());
    }

    @Test
    public void rotationServiceMapsEachStoredCodeAndEachNumber() {
        ShadowSettings.setCanDrawOverlays(true);
        // Codes and orientations are parallel, so code i maps to orientations[i].
        int[] codes = {0, 2, 4, 5, 6, 7, 8, 9};
        int[] orientations = {ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, ActivityInfo.SCREEN_ORIENTATION_SENSOR,
                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE,
                ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT,
                ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT, ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT};
        for (int i = 0; i < codes.length; i++) {
            prefs().edit().putInt("rotation_select", codes[i]).commit();
            ServiceController<LF_Rotation_Service> stored = start(LF_Rotation_Service.class, null);
            assertEquals(orientations[i], overlayOrientation());
            assertEquals(codes[i], prefs().getInt("current", -1));
            stored.destroy();
        }
        // "number" 1 to 7 wins over the stored choice; 0 falls back to it.
        prefs().edit().putInt("rotation_select", 7).commit();
        for (int number = 0; number <= 7; number++) {
            ServiceController<LF_Rotation_Service> numbered = start(LF_Rotation_Service.class,
                    numbered(LF_Rotation_Service.class, number));
            // Number 0 falls back to the stored choice of 7, which is codes[5]. Numbers 1 to 7
            // index the table directly.
            int i = number == 0 ? 5 : number;
            assertEquals(orientations[i], overlayOrientation());
            assertEquals(codes[i], prefs().getInt("current", -1));
            numbered.destroy();
        }
    }

    @Test
    public void rotationServiceWithoutThePermissionWarnsAndStops() {
        // Without overlay permission, the service shows a warning toast, stops the notification
        // service and then stops itself without adding a view.
        ShadowSettings.setCanDrawOverlays(false);

        LF_Rotation_Service service = start(LF_Rotation_Service.class, null).get();

        assertEquals(app.getString(R.string.te0), ShadowToast.getTextOfLatestToast());
        assertEquals(asList("LF_Notification_Service"), stopped());
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertEquals(emptyList(), overlays());
    }

    @Test
    public void deviceRotateServiceShowsTheOldRotationFor500ms() {
        ShadowSettings.setCanDrawOverlays(true);
        // rotation_value 8 is codes[6], which is reverse portrait. The overlay stays for 500 ms
        // and then the service stops itself.
        prefs().edit().putInt("rotation_value", 8).commit();

        ServiceController<LF_Device_Rotate_Service> controller = start(LF_Device_Rotate_Service.class, null);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT, overlayOrientation());
        assertFalse(shadowOf(controller.get()).isStoppedBySelf());
        after500ms();
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());

        controller.destroy();
        assertEquals(emptyList(), overlays());
    }

    @Test
    public void deviceRotateServiceWithoutThePermissionStopsAtOnce() {
        ShadowSettings.setCanDrawOverlays(false);

        LF_Device_Rotate_Service service = start(LF_Device_Rotate_Service.class, null).get();

        assertTrue(shadowOf(service).isStoppedBySelf());
        assertEquals(emptyList(), overlays());
    }

    /**
     * Inflates the notification's RemoteViews into a throwaway parent so that its views can be
     * inspected and clicked.
     */
    private View content(Notification notification) {
        return notification.contentView.apply(app, new FrameLayout(app));
    }

    @Test
    public void notificationWithButtonsShowsTheCurrentRotation() {
        // Style 1 is the notification with buttons. Choice 5 is reverse landscape.
        prefs().edit().putInt("notification_select", 1).putInt("rotation_select", 5).commit();

        LF_Notification_Service service = start(LF_Notification_Service.class, null).get();

        // The notification runs in the foreground under id 111. Its small icon and label follow
        // the choice of 5, and its tap opens the main screen.
        assertEquals(111, shadowOf(service).getLastForegroundNotificationId());
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(R.drawable.notifi_land3, notification.getSmallIcon().getResId());
        assertEquals(LF_MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        View content = content(notification);
        assertEquals(app.getString(R.string.lands_reverse), ((TextView) content.findViewById(R.id.text0)).getText());
        // Only the landscape button shows its variant-2 image; the other buttons show variant 5.
        assertEquals(R.drawable.notifi_auto5, drawableOf(content.findViewById(R.id.img_view1)));
        assertEquals(R.drawable.notifi_land2, drawableOf(content.findViewById(R.id.img_view2)));
        assertEquals(R.drawable.notifi_port5, drawableOf(content.findViewById(R.id.img_view3)));
        assertEquals(R.drawable.rotation5, drawableOf(content.findViewById(R.id.img_view4)));

        // view5 opens the main screen directly.
        content.findViewById(R.id.view5).performClick();
        assertEquals(LF_MainActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void notificationLabelsTheNumberInsteadOfTheStoredChoice() {
        prefs().edit().putInt("notification_select", 1).putInt("rotation_select", 2).commit();

        // Number 6 overrides the stored 2, so the label, the portrait button and the icon all
        // follow reverse portrait.
        LF_Notification_Service service = start(LF_Notification_Service.class,
                numbered(LF_Notification_Service.class, 6)).get();

        Notification notification = shadowOf(service).getLastForegroundNotification();
        View content = content(notification);
        assertEquals(app.getString(R.string.port_reverse), ((TextView) content.findViewById(R.id.text0)).getText());
        assertEquals(R.drawable.notifi_port2, drawableOf(content.findViewById(R.id.img_view3)));
        assertEquals(R.drawable.notifi_auto5, drawableOf(content.findViewById(R.id.img_view1)));
        assertEquals(R.drawable.notifi_port3, notification.getSmallIcon().getResId());
    }

    @Test
    public void plainNotificationOnlyWhileControlIsOnAndNoneForStyleThree() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Style 2 is a plain notification. With control off, neither it nor a foreground
        // notification appears.
        prefs().edit().putInt("notification_select", 2).putInt("rotation_select", 0).putBoolean("main_button", false).commit();
        LF_Notification_Service off = start(LF_Notification_Service.class, null).get();
        assertNull(shadowOf(manager).getNotification(1));
        assertNull(shadowOf(off).getLastForegroundNotification());

        // Reports LF_Notification_Service1 as running so the test can check that starting the main
        // notification service stops it.
        ActivityManager.RunningServiceInfo secondary = new ActivityManager.RunningServiceInfo();
        secondary.service = new ComponentName(app, LF_Notification_Service1.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(asList(secondary));
        stopped();
        prefs().edit().putBoolean("main_button", true).commit();
        start(LF_Notification_Service.class, null);
        assertEquals(asList("LF_Notification_Service1"), stopped());
        Notification plain = shadowOf(manager).getNotification(1);
        // The plain notification is ongoing under id 1. Code 0 is labelled unspecified and uses
        // the plain rotation icon.
        assertEquals(app.getString(R.string.unspecified), plain.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(R.drawable.rotation, plain.getSmallIcon().getResId());
        assertTrue((plain.flags & Notification.FLAG_ONGOING_EVENT) != 0);

        // Style 3 means no notification at all, so the id 1 notification is removed.
        prefs().edit().putInt("notification_select", 3).commit();
        start(LF_Notification_Service.class, null);
        assertNull(shadowOf(manager).getNotification(1));
    }

    @Test
    public void notificationServiceListensForHeadphonesWhileItRuns() {
        ServiceController<LF_Notification_Service> controller = start(LF_Notification_Service.class, null);
        // The headset receiver is registered while the service runs and unregistered when it is
        // destroyed.
        assertTrue(headsetReceiverRegistered());

        controller.destroy();
        assertFalse(headsetReceiverRegistered());
    }

    /**
     * Looks for an LF_Headphone_StateReceiver registered for the headset-plug action.
     */
    private boolean headsetReceiverRegistered() {
        for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (wrapper.broadcastReceiver instanceof LF_Headphone_StateReceiver
                    && wrapper.intentFilter.hasAction(Intent.ACTION_HEADSET_PLUG)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void notificationButtonsSwitchTheRotationThroughTheResetServices() {
        int[] views = {R.id.view1, R.id.view2, R.id.view3, R.id.view4};
        // The code that each button view1 to view4 is expected to store. The starting choice of 9
        // differs from every one of them.
        int[] codes = {2, 4, 7, 0};
        prefs().edit().putInt("notification_select", 1).putInt("rotation_select", 9)
                .putBoolean("main_hyoujityuu", true).commit();
        View content = content(shadowOf(start(LF_Notification_Service.class, null).get()).getLastForegroundNotification());
        started();

        for (int i = 0; i < views.length; i++) {
            int old = prefs().getInt("rotation_select", -1);
            content.findViewById(views[i]).performClick();
            Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // The button's activity finishes during create and must start exactly one service,
            // which is then run by hand.
            Activity reset = Robolectric.buildActivity(ServicesTest.<Activity>classOf(opened), opened).create().get();
            assertTrue(reset.isFinishing());
            List<Intent> resetService = TestSupport.startedIntents();
            assertEquals(1, resetService.size());
            Service service = start(ServicesTest.<Service>classOf(resetService.get(0)), resetService.get(0)).get();

            // That service moves the old choice into rotation_value, stores the new code and marks
            // a switch in progress. It then starts, stops and opens the same things as the main
            // screen's dialog, and finally stops itself.
            assertEquals(old, prefs().getInt("rotation_value", -1));
            assertEquals(codes[i], prefs().getInt("rotation_select", -1));
            assertTrue(prefs().getBoolean("kirikaetyuu", false));
            assertEquals(asList("LF_Device_Rotate_Service", "LF_Rotation_Service", "LF_Notification_Service"), started());
            assertEquals(asList("LF_Rotation_Service"), stopped());
            assertEquals(LF_MainActivity.class.getName(),
                    shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
            assertTrue(shadowOf(service).isStoppedBySelf());
        }
    }

    /**
     * Loads the class named by the intent's component. The cast is unchecked, and a missing class
     * fails the test.
     */
    @SuppressWarnings("unchecked")
    private static <T> Class<? extends T> classOf(Intent intent) {
        try {
            return (Class<? extends T>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
