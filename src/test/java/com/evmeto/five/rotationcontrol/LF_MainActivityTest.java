/*
 * Robolectric tests for the main screen: first-run defaults, the on/off switch and the
 * overlay-permission request, the rotation and notification-style dialogs, and the layout swap on
 * orientation change. Each test reads results from the shared preferences, the switch image, and
 * the service start and stop lists that TestSupport collects. The helper launch() stores
 * main_button before the activity is built and drains the services started during setup. Later
 * assertions therefore see only what the clicks start or stop.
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
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class LF_MainActivityTest {

    /**
     * Rows of the rotation dialog in order, kept parallel to CODES.
     */
    private static final int[] ROWS = {R.id.layout_1, R.id.layout_2, R.id.layout_3, R.id.layout_4,
            R.id.layout_5, R.id.layout_6, R.id.layout_7, R.id.layout_8};
    /**
     * The code stored for each rotation row, with 1 and 3 skipped.
     */
    private static final int[] CODES = {0, 2, 4, 5, 6, 7, 8, 9};

    private static LF_MainActivity launch(boolean mainButton) {
        prefs().edit().putBoolean("main_button", mainButton).commit();
        LF_MainActivity activity = Robolectric.buildActivity(LF_MainActivity.class).setup().get();
        started();
        return activity;
    }

    private static ImageView onOff(Activity activity) {
        return activity.findViewById(R.id.img_btn_on_off);
    }

    /**
     * Built without seeding main_button, so the activity writes its defaults: rotation choice 2,
     * control off and notification style 1.
     */
    @Test
    public void launchShowsTheMainLayoutAndWritesFirstRunDefaults() {
        LF_MainActivity activity = Robolectric.buildActivity(LF_MainActivity.class).setup().get();

        assertNotNull(activity.findViewById(R.id.img_btn_special));
        assertEquals(R.drawable.offswitch2, drawableOf(onOff(activity)));
        assertEquals(2, prefs().getInt("rotation_select", -1));
        assertFalse(prefs().getBoolean("main_button", true));
        assertEquals(1, prefs().getInt("notification_select", -1));

        // The per-app and special buttons must each open their screen with both new-task and
        // no-animation flags set.
        int[] buttons = {R.id.img_btn_per_app, R.id.img_btn_special};
        Class<?>[] screens = {LF_Per_App_AppActivity.class, LF_Special_Activity.class};
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(screens[i].getName(), opened.getComponent().getClassName());
            assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION, opened.getFlags());
        }
    }

    @Test
    public void switchTurnsControlOnAndOffWithThePermission() {
        // With overlay permission granted, the switch acts at once and shows no dialog.
        ShadowSettings.setCanDrawOverlays(true);
        LF_MainActivity activity = launch(false);

        onOff(activity).performClick();
        assertTrue(prefs().getBoolean("main_button", false));
        assertEquals(R.drawable.onswitch2, drawableOf(onOff(activity)));
        // Turning on starts the rotation service first and then the notification service.
        assertEquals(asList("LF_Rotation_Service", "LF_Notification_Service"), started());

        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // A notification is posted under id 1 so that the test can show that switching off cancels
        // it.
        manager.notify(1, new Notification.Builder(activity).setSmallIcon(R.drawable.rotation).build());
        onOff(activity).performClick();
        assertFalse(prefs().getBoolean("main_button", true));
        assertEquals(R.drawable.offswitch2, drawableOf(onOff(activity)));
        assertEquals(asList("LF_Rotation_Service", "LF_Notification_Service"), stopped());
        assertNull(shadowOf(manager).getNotification(1));
    }

    @Test
    public void switchWithoutThePermissionAsksForItAndFollowsTheAnswer() {
        // Without overlay permission, the switch must ask first and must not start any service.
        ShadowSettings.setCanDrawOverlays(false);
        ActivityController<LF_MainActivity> controller = Robolectric.buildActivity(LF_MainActivity.class).setup();
        LF_MainActivity activity = controller.get();
        started();

        onOff(activity).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(prefs().getBoolean("main_button", true));
        assertEquals(emptyList(), started());

        // OK opens the overlay settings for this package with the activity's request code.
        // main_button is set to true before the answer comes back.
        dialog.findViewById(R.id.btn_ok).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.intent.getAction());
        assertEquals("package:com.evmeto.five.rotationcontrol", request.intent.getDataString());
        assertEquals(LF_MainActivity.ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE, request.requestCode);
        assertTrue(prefs().getBoolean("main_button", false));

        // Back without the permission: turned off again.
        controller.pause().resume();
        assertFalse(prefs().getBoolean("main_button", true));
        assertEquals(R.drawable.offswitch2, drawableOf(onOff(activity)));

        // Asked again, and back with it: kept on.
        onOff(activity).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        request = shadowOf(activity).getNextStartedActivityForResult();
        ShadowSettings.setCanDrawOverlays(true);
        // Grants the permission, delivers the result and resumes; this time the on state holds.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
        controller.pause().resume();
        assertTrue(prefs().getBoolean("main_button", false));
        assertEquals(R.drawable.onswitch2, drawableOf(onOff(activity)));
    }

    @Test
    public void rotationDialogMarksTheStoredChoiceAndAppliesTheTappedRow() {
        ShadowSettings.setCanDrawOverlays(true);
        LF_MainActivity activity = launch(true);

        activity.findViewById(R.id.img_btn_rotate).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Stored choice 2 is CODES[1], so the second radio image is pressed and the first is not.
        assertEquals(R.drawable.radio_pressed, drawableOf(dialog.findViewById(R.id.img_rotate2)));
        assertEquals(R.drawable.radio_unpressed, drawableOf(dialog.findViewById(R.id.img_rotate1)));

        // Row 3 stores code 4 and moves the old choice of 2 into rotation_value. It also starts
        // the device-rotate, rotation and notification services and stops the rotation service.
        dialog.findViewById(R.id.layout_3).performClick();
        assertEquals(2, prefs().getInt("rotation_value", -1));
        assertEquals(4, prefs().getInt("rotation_select", -1));
        assertFalse(dialog.isShowing());
        assertEquals(asList("LF_Device_Rotate_Service", "LF_Rotation_Service", "LF_Notification_Service"), started());
        assertEquals(asList("LF_Rotation_Service"), stopped());

        // Walks every row to check the row-to-code table against the dialog.
        for (int row = 0; row < ROWS.length; row++) {
            activity.findViewById(R.id.img_btn_rotate).performClick();
            ShadowDialog.getLatestDialog().findViewById(ROWS[row]).performClick();
            assertEquals(CODES[row], prefs().getInt("rotation_select", -1));
        }
    }

    @Test
    public void rotationTapIsIgnoredWhileSwitching() {
        ShadowSettings.setCanDrawOverlays(true);
        LF_MainActivity activity = launch(true);
        // kirikaetyuu marks a switch still in progress. While it is set, a tap must change nothing
        // and leave the dialog open.
        prefs().edit().putBoolean("kirikaetyuu", true).commit();

        activity.findViewById(R.id.img_btn_rotate).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.layout_6).performClick();

        assertEquals(2, prefs().getInt("rotation_select", -1));
        assertFalse(prefs().contains("rotation_value"));
        assertTrue(dialog.isShowing());
        assertEquals(emptyList(), started());
    }

    @Test
    public void rotationChoiceWithControlOffStopsTheServices() {
        // With control off, a rotation choice is still stored, but both services are stopped
        // instead of started.
        LF_MainActivity activity = launch(false);

        activity.findViewById(R.id.img_btn_rotate).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.layout_8).performClick();

        assertEquals(9, prefs().getInt("rotation_select", -1));
        assertEquals(emptyList(), started());
        assertEquals(asList("LF_Rotation_Service", "LF_Notification_Service"), stopped());
    }

    @Test
    public void notificationDialogStoresTheStyleAndRestartsTheService() {
        ShadowSettings.setCanDrawOverlays(true);
        LF_MainActivity activity = launch(true);
        // Rows for notification styles 1 to 3, indexed by style minus 1.
        int[] rows = {R.id.layout_notifi1, R.id.layout_notifi2, R.id.layout_notifi3};

        activity.findViewById(R.id.img_btn_notification).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The default style 1 shows its radio pressed.
        assertEquals(R.drawable.radio_pressed, drawableOf(dialog.findViewById(R.id.img_notifi1)));
        assertEquals(R.drawable.radio_unpressed, drawableOf(dialog.findViewById(R.id.img_notifi2)));

        // Counting down from 3 means each tap differs from the style before it, and the test ends
        // back at style 1. Each tap restarts only the notification service.
        for (int style = 3; style >= 1; style--) {
            activity.findViewById(R.id.img_btn_notification).performClick();
            dialog = ShadowDialog.getLatestDialog();
            dialog.findViewById(rows[style - 1]).performClick();
            assertEquals(style, prefs().getInt("notification_select", -1));
            assertFalse(dialog.isShowing());
            assertEquals(asList("LF_Notification_Service"), stopped());
            assertEquals(asList("LF_Notification_Service"), started());
        }
    }

    @Test
    public void landscapeUsesItsLayoutAndTurningRebuildsTheScreen() {
        // In landscape, the root LinearLayout is horizontal.
        RuntimeEnvironment.setQualifiers("land");
        ActivityController<LF_MainActivity> controller = Robolectric.buildActivity(LF_MainActivity.class).setup();
        LF_MainActivity activity = controller.get();
        assertEquals(LinearLayout.HORIZONTAL, screenOrientation(activity));

        RuntimeEnvironment.setQualifiers("port");
        // A configuration change to portrait rebuilds the screen with a vertical root. The rotate
        // button still opens a working dialog afterwards.
        controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        assertEquals(LinearLayout.VERTICAL, screenOrientation(activity));

        activity.findViewById(R.id.img_btn_rotate).performClick();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.layout_1));
    }

    /**
     * Reads the orientation of the first child under the content frame, which is the layout's root
     * LinearLayout.
     */
    private static int screenOrientation(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        return ((LinearLayout) content.getChildAt(0)).getOrientation();
    }
}
