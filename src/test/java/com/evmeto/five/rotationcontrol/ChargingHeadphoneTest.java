/*
 * Robolectric tests for the rules that follow the charger and the headset: the special screen's
 * per-rule dialogs, the power receiver, the headset receiver and the boot and package-update
 * receivers. Each test seeds the shared preferences through TestSupport.prefs(), triggers a click
 * or a broadcast, and then checks the stored keys and the services that were started. The restart
 * number passed to assertRestartedWith is the row index into CODES, not the stored code, so a
 * charging code of 6 is checked as 4. "current" is the code last applied, and "rotation_value"
 * receives the previous "current" whenever a rule takes over.
 */
package com.evmeto.five.rotationcontrol;

import static com.evmeto.five.rotationcontrol.TestSupport.assertRestartedWith;
import static com.evmeto.five.rotationcontrol.TestSupport.drawableOf;
import static com.evmeto.five.rotationcontrol.TestSupport.prefs;
import static com.evmeto.five.rotationcontrol.TestSupport.started;
import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ChargingHeadphoneTest {

    /**
     * Dialog rows in screen order, kept parallel to CODES, so tapping ROWS[i] is expected to store
     * CODES[i].
     */
    private static final int[] ROWS = {R.id.layout_1, R.id.layout_2, R.id.layout_3, R.id.layout_4,
            R.id.layout_5, R.id.layout_6, R.id.layout_7, R.id.layout_8};
    /**
     * Stored code for each row; the codes are not consecutive, so 1 and 3 never appear, and a row
     * index and its code differ from row 2 onward.
     */
    private static final int[] CODES = {0, 2, 4, 5, 6, 7, 8, 9};

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Seeds a state in which both rules could act: control on, no per-app rule running, choice and
     * current both 2, and charging and headset both present.
     */
    private LF_Special_Activity special() {
        prefs().edit().putBoolean("main_button", true).putBoolean("app_betsu_jikkoutyuu", false)
                .putInt("rotation_select", 2).putInt("current", 2)
                .putBoolean("jyuudentyuu", true).putBoolean("jacktyuu", true).commit();
        return Robolectric.buildActivity(LF_Special_Activity.class).setup().get();
    }

    /**
     * Clicks a rule button on the special screen and returns the dialog that the click opened.
     */
    private Dialog open(LF_Special_Activity activity, int button) {
        activity.findViewById(button).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void specialScreenAppliesEachChargingAndHeadphoneRowWhileItHolds() {
        LF_Special_Activity activity = special();
        // A stored charging code of 4 is CODES[2], so the third radio image must be the pressed
        // one.
        prefs().edit().putInt("charging", 4).commit();
        Dialog dialog = open(activity, R.id.img_btn_charging);
        assertEquals(R.drawable.radio_pressed, drawableOf(dialog.findViewById(R.id.img_rotate3)));

        int[] buttons = {R.id.img_btn_charging, R.id.img_btn_headphone};
        String[] keys = {"charging", "headphone"};
        for (int b = 0; b < buttons.length; b++) {
            for (int row = 1; row < ROWS.length; row++) {
                // Setting current to 0 makes every row from 1 upward differ from it, so each tap
                // should apply. The -1 sentinel shows that rotation_value is written from current,
                // which is 0 here.
                prefs().edit().putInt("current", 0).putInt("rotation_value", -1).commit();
                dialog = open(activity, buttons[b]);
                dialog.findViewById(ROWS[row]).performClick();
                assertEquals(CODES[row], prefs().getInt(keys[b], -1));
                assertEquals(0, prefs().getInt("rotation_value", -1));
                assertFalse(dialog.isShowing());
                assertRestartedWith(row);
            }
        }
        // The back button on the special screen leads to the main activity.
        activity.findViewById(R.id.img_btn_back).performClick();
        assertEquals(LF_MainActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void specialScreenRowOnlyStoresWhenTheRuleCannotApply() {
        LF_Special_Activity activity = special();

        // The same code as "current".
        open(activity, R.id.img_btn_charging).findViewById(R.id.layout_2).performClick();
        // Row 2 stores code 2, which equals current, so the choice is stored but nothing is
        // restarted.
        assertEquals(2, prefs().getInt("charging", -1));
        assertEquals(emptyList(), started());

        // A per-app rule is running.
        prefs().edit().putBoolean("app_betsu_jikkoutyuu", true).commit();
        open(activity, R.id.img_btn_headphone).findViewById(R.id.layout_3).performClick();
        // Row 3 stores code 4, but the per-app rule running blocks the restart.
        assertEquals(4, prefs().getInt("headphone", -1));
        assertEquals(emptyList(), started());

        // No headset plugged in.
        prefs().edit().putBoolean("app_betsu_jikkoutyuu", false).putBoolean("jacktyuu", false).commit();
        // With jacktyuu cleared, a headphone choice has no headset to apply to.
        open(activity, R.id.img_btn_headphone).findViewById(R.id.layout_5).performClick();
        assertEquals(emptyList(), started());

        // Row 1 turns the rule off: it restores only when the choice differs from "current".
        open(activity, R.id.img_btn_charging).findViewById(R.id.layout_1).performClick();
        assertEquals(0, prefs().getInt("charging", -1));
        assertEquals(emptyList(), started());
        // Choice 7 now differs from current 2, so row 1 restores it; 0 is the number that falls
        // back to the stored choice.
        prefs().edit().putInt("rotation_select", 7).commit();
        open(activity, R.id.img_btn_charging).findViewById(R.id.layout_1).performClick();
        assertRestartedWith(0);
    }

    /**
     * The main looper must be idled after sending, because registered receivers run on it.
     */
    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void powerReceiverAppliesTheChargingRotationAndRestoresOnUnplug() {
        // Charging code 6 differs from current 2, so plugging in applies it.
        prefs().edit().putBoolean("main_button", true).putInt("charging", 6).putInt("current", 2).commit();

        broadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        assertTrue(prefs().getBoolean("jyuudentyuu", false));
        assertEquals(2, prefs().getInt("rotation_value", -1));
        // 4 is the index of code 6 in CODES. The previous current of 2 was saved in rotation_value
        // before the restart.
        assertRestartedWith(4);

        // Unplugging records the charging current of 6 in rotation_value and restarts with no
        // number, so the stored choice is used again.
        prefs().edit().putInt("current", 6).commit();
        broadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        assertFalse(prefs().getBoolean("jyuudentyuu", true));
        assertEquals(6, prefs().getInt("rotation_value", -1));
        assertRestartedWith(null);
    }

    @Test
    public void powerReceiverOnlyRecordsChargingWhenControlIsOffOrTheCodeIsCurrent() {
        // With control off, the charging flag is still tracked but no service starts.
        prefs().edit().putBoolean("main_button", false).putInt("charging", 6).putInt("current", 2).commit();
        broadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        assertTrue(prefs().getBoolean("jyuudentyuu", false));
        assertEquals(emptyList(), started());
        broadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        assertFalse(prefs().getBoolean("jyuudentyuu", true));
        assertEquals(emptyList(), started());

        // With control on but current already equal to the charging code, there is nothing to
        // change.
        prefs().edit().putBoolean("main_button", true).putInt("current", 6).commit();
        broadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        assertEquals(emptyList(), started());
    }

    private Intent plug(int state) {
        return new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", state);
    }

    @Test
    public void headsetPlugAppliesTheHeadphoneRotationOncePerState() {
        prefs().edit().putBoolean("main_button", true).putInt("headphone", 9).putInt("current", 4).commit();
        // The notification service registers the headset receiver. started() is called once here
        // so that the next assertions see only what the plug broadcasts start.
        Robolectric.buildService(LF_Notification_Service.class).create().startCommand(0, 1);
        started();

        broadcast(plug(1));
        assertTrue(prefs().getBoolean("jacktyuu", false));
        assertEquals(4, prefs().getInt("rotation_value", -1));
        // Headphone code 9 is CODES[7]. The old current of 4 goes into rotation_value.
        assertRestartedWith(7);

        // A second plug event with the same state is not applied again.
        broadcast(plug(1));
        assertEquals(emptyList(), started());

        prefs().edit().putInt("current", 9).commit();
        broadcast(plug(0));
        assertFalse(prefs().getBoolean("jacktyuu", true));
        assertEquals(9, prefs().getInt("rotation_value", -1));
        assertRestartedWith(null);

        broadcast(plug(0));
        assertEquals(emptyList(), started());
    }

    @Test
    public void headsetPlugLeavesARunningPerAppRuleAlone() {
        // A running per-app rule takes priority over the headset, which is only recorded.
        prefs().edit().putBoolean("main_button", true).putBoolean("app_betsu_jikkoutyuu", true)
                .putInt("headphone", 9).putInt("current", 4).commit();
        Robolectric.buildService(LF_Notification_Service.class).create().startCommand(0, 1);
        started();

        broadcast(plug(1));
        assertTrue(prefs().getBoolean("jacktyuu", false));
        assertEquals(emptyList(), started());
    }

    @Test
    public void bootAndUpdateStartTheServicesUnlessControlIsOff() {
        // main_button has not been stored yet, and both services still start on boot and on this
        // package's own replacement.
        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(asList("LF_Rotation_Service", "LF_Notification_Service"), started());
        broadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        assertEquals(asList("LF_Rotation_Service", "LF_Notification_Service"), started());

        // ACTION_PACKAGE_REPLACED delivered straight to the receiver does not start anything; only
        // the own-package action does.
        LF_UpdateBroadcastReceiver update = new LF_UpdateBroadcastReceiver();
        update.onReceive(app, new Intent(Intent.ACTION_PACKAGE_REPLACED));
        assertEquals(emptyList(), started());

        // Once control is switched off, neither broadcast starts a service.
        prefs().edit().putBoolean("main_button", false).commit();
        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        broadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        assertEquals(emptyList(), started());
    }
}
