/*
 * Robolectric tests for per-app rotation: the accessibility-permission switch, the app list with
 * its per-app dialog, and the LF_Access service that applies a stored rule whenever another app's
 * window comes to the front. Per-app values are stored under the package name as row indexes from
 * 0 to 7, not as rotation codes. A window event from an installed app with a nonzero value
 * restarts the rotation with that index, and a value of 0 hands back to the stored choice or to
 * the charging rule. install() registers fake launcher apps with the package manager so that both
 * the list and the service can see them.
 */
package com.evmeto.five.rotationcontrol;

import static com.evmeto.five.rotationcontrol.TestSupport.drawableOf;
import static com.evmeto.five.rotationcontrol.TestSupport.assertRestartedWith;
import static com.evmeto.five.rotationcontrol.TestSupport.prefs;
import static com.evmeto.five.rotationcontrol.TestSupport.startedIntents;
import static com.evmeto.five.rotationcontrol.TestSupport.stopped;
import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.provider.Settings;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PerAppTest {

    /**
     * Marks the LF_Access accessibility service as enabled or disabled in secure settings and
     * clears access_prmsn_enable before building the screen.
     */
    private static ActivityController<LF_Per_App_AppActivity> perApp(boolean serviceEnabled) {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Settings.Secure.putInt(resolver, Settings.Secure.ACCESSIBILITY_ENABLED, serviceEnabled ? 1 : 0);
        Settings.Secure.putString(resolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                serviceEnabled ? "com.evmeto.five.rotationcontrol/com.evmeto.five.rotationcontrol.LF_Access" : "");
        prefs().edit().putBoolean("access_prmsn_enable", false).commit();
        return Robolectric.buildActivity(LF_Per_App_AppActivity.class).setup();
    }

    /**
     * Returns the short class name without its leading dot for an explicit intent, or the action
     * for an implicit one such as a settings screen.
     */
    private static String nextStartedActivity() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return intent.getComponent() != null ? intent.getComponent().getShortClassName().substring(1) : intent.getAction();
    }

    @Test
    public void perAppSwitchWithoutTheServiceAsksToEnableIt() {
        ActivityController<LF_Per_App_AppActivity> controller = perApp(false);
        ImageView onOff = controller.get().findViewById(R.id.img_btn_on_off_per_app);
        assertEquals(R.drawable.offswitch, drawableOf(onOff));

        // Without the service enabled, the switch opens a dialog. Cancel closes it and leaves the
        // switch off.
        onOff.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(prefs().getBoolean("access_prmsn_enable", true));

        onOff.performClick();
        // OK turns the switch on and sends the user to the accessibility settings.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertTrue(prefs().getBoolean("access_prmsn_enable", false));
        assertEquals(R.drawable.onswitch, drawableOf(onOff));
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, nextStartedActivity());

        // Back from the settings with the service still off: forced off.
        controller.pause().resume();
        assertFalse(prefs().getBoolean("access_prmsn_enable", true));
        assertEquals(R.drawable.offswitch, drawableOf(onOff));
    }

    @Test
    public void perAppSwitchWithTheServiceTogglesAndTheScreenLeadsOn() {
        LF_Per_App_AppActivity activity = perApp(true).get();
        ImageView onOff = activity.findViewById(R.id.img_btn_on_off_per_app);

        // With the service enabled, the switch toggles directly and shows no dialog.
        onOff.performClick();
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(prefs().getBoolean("access_prmsn_enable", false));
        assertEquals(R.drawable.onswitch, drawableOf(onOff));
        onOff.performClick();
        assertFalse(prefs().getBoolean("access_prmsn_enable", true));
        assertEquals(R.drawable.offswitch, drawableOf(onOff));

        // Next opens the app list with new-task and no-animation flags. Back opens the main screen
        // and finishes this one.
        activity.findViewById(R.id.img_btn_next).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION, next.getFlags());
        assertEquals("LF_List_Of_App", nextStartedActivity());
        activity.findViewById(R.id.img_btn_back).performClick();
        assertEquals("LF_MainActivity", nextStartedActivity());
        assertTrue(activity.isFinishing());
    }

    /**
     * Registers a launcher activity with the given label and package, and adds its component so
     * that the package manager resolves it.
     */
    private static ResolveInfo install(String label, String packageName) {
        ResolveInfo info = new ResolveInfo();
        info.nonLocalizedLabel = label;
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Main";
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = packageName;
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        shadowOf(pm).addResolveInfoForIntent(launcher, info);
        shadowOf(pm).addActivityIfNotPresent(new ComponentName(packageName, info.activityInfo.name));
        return info;
    }

    /**
     * Finds the adapter position that holds the package and inflates a fresh row view for it. The
     * test fails if the package is not listed.
     */
    private static View row(ListView list, String packageName) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (packageName.equals(((LF_Modal) list.getAdapter().getItem(i)).app_packagename)) {
                return list.getAdapter().getView(i, null, list);
            }
        }
        throw new AssertionError(packageName + " is not listed");
    }

    @Test
    public void appListShowsEachAppWithItsRotationAndStoresTheChoice() {
        install("Zeta", "com.example.zeta");
        install("Alpha", "com.example.alpha");
        // Zeta starts with value 6, and Alpha has none stored.
        prefs().edit().putInt("com.example.zeta", 6).commit();

        ListView list = Robolectric.buildActivity(LF_List_Of_App.class).setup().get().findViewById(R.id.listView);

        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            labels.add(((LF_Modal) list.getAdapter().getItem(i)).app_name);
        }
        // The list is ordered by label and includes this app itself. Listing Alpha writes its
        // missing value as 0.
        assertEquals(asList("Alpha", "Rotation Control", "Zeta"), labels);
        assertEquals(0, prefs().getInt("com.example.alpha", -1));
        // Value 6 shows a visible badge with the portrait image. Value 0 hides the badge.
        ImageView zetaBadge = row(list, "com.example.zeta").findViewById(R.id.image_rotation);
        assertEquals(View.VISIBLE, zetaBadge.getVisibility());
        assertEquals(R.drawable.notifi_port2, drawableOf(zetaBadge));
        assertEquals(View.GONE, row(list, "com.example.alpha").findViewById(R.id.image_rotation).getVisibility());

        View alpha = row(list, "com.example.alpha");
        alpha.findViewById(R.id.layout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog reuses the row's icon drawable instance. Value 0 puts the first radio in the
        // pressed state.
        assertSame(((ImageView) alpha.findViewById(R.id.img_appicon)).getDrawable(),
                ((ImageView) dialog.findViewById(R.id.img_app_icon)).getDrawable());
        assertEquals(R.drawable.radio_pressed, drawableOf(dialog.findViewById(R.id.img_rotate1_app)));

        // Row 3 stores index 2, and the row's badge then shows the landscape image.
        dialog.findViewById(R.id.layout_3_app).performClick();
        assertEquals(2, prefs().getInt("com.example.alpha", -1));
        assertFalse(dialog.isShowing());
        ImageView alphaBadge = row(list, "com.example.alpha").findViewById(R.id.image_rotation);
        assertEquals(View.VISIBLE, alphaBadge.getVisibility());
        assertEquals(R.drawable.notifi_land2, drawableOf(alphaBadge));

        int[] rows = {R.id.layout_1_app, R.id.layout_2_app, R.id.layout_3_app, R.id.layout_4_app,
                R.id.layout_5_app, R.id.layout_6_app, R.id.layout_7_app, R.id.layout_8_app};
        // Row k stores k. Alpha sorts first, so adapter item 0 has to pick up the new value as
        // well.
        for (int k = 0; k < rows.length; k++) {
            row(list, "com.example.alpha").findViewById(R.id.layout).performClick();
            ShadowDialog.getLatestDialog().findViewById(rows[k]).performClick();
            assertEquals(k, prefs().getInt("com.example.alpha", -1));
            assertEquals(k, ((LF_Modal) list.getAdapter().getItem(0)).pref_value);
        }
    }

    /**
     * Control and per-app are both on with choice 2. Zeta stores 6 and Plain stores 0, while Fresh
     * is installed with no value.
     */
    private static LF_Access accessService() {
        prefs().edit().putBoolean("main_button", true).putBoolean("access_prmsn_enable", true)
                .putInt("rotation_select", 2).putInt("com.example.zeta", 6).putInt("com.example.plain", 0).commit();
        install("Zeta", "com.example.zeta");
        install("Plain", "com.example.plain");
        install("Fresh", "com.example.fresh");
        return Robolectric.setupService(LF_Access.class);
    }

    /**
     * Sends a window-state-changed event as if the package's main activity had come to the front.
     */
    private static void windowOf(LF_Access service, String packageName) {
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName(packageName);
        event.setClassName(packageName + ".Main");
        service.onAccessibilityEvent(event);
    }

    @Test
    public void accessServiceAppliesEachAppsRotationOnceAndFallsBackToZero() {
        LF_Access service = accessService();

        // Zeta's index 6 is applied. The running-rule flag is set, and the old choice of 2 goes
        // into rotation_value.
        windowOf(service, "com.example.zeta");
        assertEquals(2, prefs().getInt("rotation_value", -1));
        assertTrue(prefs().getBoolean("app_betsu_jikkoutyuu", false));
        assertRestartedWith(6);

        // The same app again does not restart anything.
        windowOf(service, "com.example.zeta");
        assertEquals(emptyList(), startedIntents());

        // Plain's 0 ends the rule and restarts with 0, which is the stored choice. The 8 in
        // rotation_value is the code that index 6 maps to in ServicesTest.
        windowOf(service, "com.example.plain");
        assertEquals(8, prefs().getInt("rotation_value", -1));
        assertFalse(prefs().getBoolean("app_betsu_jikkoutyuu", true));
        assertRestartedWith(0);
    }

    @Test
    public void accessServiceTreatsAnUnstoredPackageAsZeroAndIgnoresUnknownWindows() {
        LF_Access service = accessService();
        windowOf(service, "com.example.zeta");
        startedIntents();
        stopped();

        // A package that is not installed produces no restart.
        windowOf(service, "com.example.unknown");
        assertEquals(emptyList(), startedIntents());

        // An installed package with no stored value counts as 0.
        windowOf(service, "com.example.fresh");
        assertFalse(prefs().getBoolean("app_betsu_jikkoutyuu", true));
        assertRestartedWith(0);

        // With control off, even a stored rule is ignored.
        prefs().edit().putBoolean("main_button", false).commit();
        windowOf(service, "com.example.zeta");
        assertEquals(emptyList(), startedIntents());
    }

    @Test
    public void accessServiceSendsTheChargingRotationWhenNoAppRuleApplies() {
        LF_Access service = accessService();
        // The charger is plugged in with charging code 4 and current 2.
        prefs().edit().putBoolean("jyuudentyuu", true).putInt("charging", 4).putInt("current", 2).commit();

        windowOf(service, "com.example.zeta");
        // An app rule wins over the charging rule.
        assertRestartedWith(6);

        // With no app rule, the charging code 4 is sent as index 2, and current 2 goes into
        // rotation_value.
        windowOf(service, "com.example.plain");
        assertEquals(2, prefs().getInt("rotation_value", -1));
        assertRestartedWith(2);
    }
}
