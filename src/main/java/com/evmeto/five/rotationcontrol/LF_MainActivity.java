/*
 * Runs the app's main screen: a power switch that turns the rotation and notification services on
 * or off, a rotation picker dialog, a notification picker dialog, and two buttons that open other
 * screens. All state lives in the SharedPreferences file "main_rotation". onCreate fills in
 * missing keys, and most handlers read or write main_button, rotation_select or
 * notification_select there before they start, restart or stop services. Turning the switch on
 * needs the overlay permission on Android M and later, held in overlay_allowed, which the
 * permission methods, onActivityResult and onResume refresh. setupViews must run after pref1 and
 * the ad exist, and it runs again on each configuration change.
 */
package com.evmeto.five.rotationcontrol;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class LF_MainActivity extends AppCompatActivity {

    /**
     * Opened only inside showOverlayPermissionDialog, when the permission is missing. It uses the
     * same "main_rotation" file as pref1, so the dialog button's write of main_button is what
     * pref1 later reads.
     */
    private SharedPreferences pref_overlay;
    /**
     * Request code sent with the overlay settings intent. onActivityResult acts only when the
     * returned code equals it.
     */
    public static final int ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE = 1;

    /**
     * Instance handle on "main_rotation", assigned in onCreate before setupViews runs. setupViews,
     * onActivityResult, onResume, onStop and the on/off listener all read it, and it is null until
     * onCreate sets it.
     */
    private SharedPreferences pref1 = null;
    /**
     * Static handle on the same file, assigned only when the rotate button is pressed.
     * updateServices reads it, so updateServices relies on the rotate dialog having been opened
     * first. That holds because its only callers are that dialog's row listeners.
     */
    public static SharedPreferences pref = null;
    /**
     * Shared editor field, written by onResume and by OnOffClickListener's turn-on branch. The
     * other writers use a local editor instead.
     */
    SharedPreferences.Editor edit;

    /**
     * Receiver that is currently registered for ACTION_CLOSE_SYSTEM_DIALOGS. It is kept so it can
     * be unregistered before a new one is registered, and again in onDestroy.
     */
    LF_MainActivity.Cls_Broadcast obj_brodcast;

    Button btn_overlay_per_ok;
    /**
     * Static, so the listener and onActivityResult reach the switch image directly. setupViews
     * reassigns it each time a layout is inflated, so it then points at the latest layout's view.
     */
    static ImageButton img_btn_on_off;
    ImageButton img_btn_rotate, img_btn_notification, img_btn_per_app, img_btn_special;
    /**
     * Static and null until their buttons are first pressed. onConfigurationChanged and onResume
     * dismiss them inside try blocks, which also absorbs the null case.
     */
    static Dialog dialog_rotate, dialog_notification;
    /**
     * Rows of the two dialogs, found again each time a dialog is built. Row n pairs with
     * img_rotate n or img_notifi n below.
     */
    LinearLayout layout1, layout2, layout3, layout4, layout5, layout6, layout7, layout8, layout_notifi1, layout_notifi2, layout_notifi3;
    ImageView img_rotate1, img_rotate2, img_rotate3, img_rotate4, img_rotate5, img_rotate6, img_rotate7, img_rotate8, img_notifi1, img_notifi2, img_notifi3;

    /**
     * Starts true, so below Android M, where no check updates it, the switch can be turned on. On
     * M and later it mirrors Settings.canDrawOverlays as of the most recent check.
     */
    boolean overlay_allowed = true;

    //通知サービスオーバーレイパーミッション
    public void showOverlayPermissionDialog() {
        // Build.VERSION.SDK_INT が Build.VERSION_CODES.M よりも低い場合は何もしない
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // ACTION_MANAGE_OVERLAY_PERMISSION の許可があるかチェック
            if (Settings.canDrawOverlays(LF_MainActivity.this)) {
                // overlay_allowed is set before this method returns. OnOffClickListener reads it
                // right after calling this method to decide whether to turn the services on.
                overlay_allowed = true;
            } else {
                // Without the permission, overlay_allowed becomes false and only the explanation
                // dialog is shown. Turning on is left to the dialog's button and the later
                // onActivityResult or onResume.
                overlay_allowed = false;
                // Fetched here because the button listener below writes main_button through it.
                // The file name matches pref1's.
                pref_overlay = getSharedPreferences("main_rotation", Context.MODE_MULTI_PROCESS);
                // A title-less dialog is built from lf_overlay_permission with a transparent decor
                // background, so only the layout's own drawing shows.
                Dialog dialog = new Dialog(this);
                dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.lf_overlay_permission);
                dialog.getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
                // If btn_ok is absent, setOnClickListener throws on null; the catch lets the code
                // go on to show the dialog anyway.
                try {
                    btn_overlay_per_ok = dialog.findViewById(R.id.btn_ok);
                    btn_overlay_per_ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // ACTION_MANAGE_OVERLAY_PERMISSION の設定画面へ遷移
                            Intent intent = new Intent(
                                    Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                    Uri.parse("package:" + getPackageName()));
                            // Opens the overlay settings screen for this package. Its return
                            // arrives in onActivityResult with
                            // ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE.
                            startActivityForResult(intent,
                                    ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE);
                            try {
                                // The switch image and main_button are set to on as soon as
                                // settings opens, before the user has decided. If the permission
                                // is still missing when the activity resumes, onResume turns both
                                // back to off.
                                img_btn_on_off.setImageResource(R.drawable.onswitch2);
                                SharedPreferences.Editor edit = pref_overlay.edit();
                                edit.putBoolean("main_button", true);
                                edit.apply();
                            } catch (Exception e) {
                                e.getStackTrace();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.getStackTrace();
                }

                // show is outside the try, so the dialog appears even when attaching the listener
                // failed.
                dialog.show();

            }
        }
    }

    /**
     * This is the same permission test as showOverlayPermissionDialog but without any dialog.
     * Below Android M, overlay_allowed keeps its previous value, which starts out true.
     */
    public void updateOverlayPermissionState() {

        // Unlike showOverlayPermissionDialog, this never opens any UI, so onResume can call it on
        // every resume.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // ACTION_MANAGE_OVERLAY_PERMISSION の許可があるかチェック
                if (Settings.canDrawOverlays(LF_MainActivity.this)) {
                    overlay_allowed = true;
                } else {
                    overlay_allowed = false;
                }
            }
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    /**
     * Handles the return from the overlay settings screen. The result code is ignored; only the
     * current canDrawOverlays answer decides, and other request codes do nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        try {

            if (requestCode == ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // On grant, the switch and main_button are set to on, but no service is
                    // started here. onResume runs after this callback and starts the services when
                    // main_button is true and the rotation service is not running.
                    if (Settings.canDrawOverlays(this)) {
                        // ユーザーが許可した時の処理
                        overlay_allowed = true;
                        img_btn_on_off.setImageResource(R.drawable.onswitch2);
                        // pref1 points at the same file as pref_overlay, so this repeats the value
                        // the dialog button may already have stored.
                        SharedPreferences.Editor edit = pref1.edit();
                        edit.putBoolean("main_button", true);
                        edit.apply();
                    } else {
                        // ユーザーが許可しなかった時の処理
                        overlay_allowed = false;
                    }
                }
            }

        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    /**
     * Picks the layout by the current orientation, starts loading the interstitial, seeds default
     * preferences and then builds the views. The order matters: setupViews reads pref1 and
     * entryInterstitialAd, and would throw if either were still null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Two layouts exist. Any orientation other than landscape, including an undefined one,
        // gets the portrait layout.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setContentView(R.layout.lf_activity_main_landscape);
        } else {
            setContentView(R.layout.lf_activity_main_port);
        }

        // Created before setupViews, whose code calls isLoaded on it.
        entryInterstitialAd = new InterstitialAd(this);

        //エントリー広告
        entryInterstitialAd.setAdUnitId(getString(R.string.interstitial));
        AdRequest entryAdRequest = new AdRequest.Builder().build();
        // loadAd loads in the background, and isLoaded stays false until it finishes. Until then
        // the show calls in setupViews and the click handlers are skipped.
        entryInterstitialAd.loadAd(entryAdRequest);

        // Every read and write in this activity goes to the "main_rotation" file, and this handle
        // stays for the life of the activity.
        pref1 = getSharedPreferences("main_rotation", Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor edit = pref1.edit();

        // Each key is written only when absent, so stored choices survive restarts, and only a
        // first launch or a cleared file gets these values. For example, a first launch stores
        // rotation_select 2, notification_select 1 and main_button false, so setupViews then shows
        // the off switch.
        if (!pref1.contains("rotation_select")) {
            edit.putInt("rotation_select", 2);
        }
        if (!pref1.contains("zenmen")) {
            edit.putBoolean("zenmen", true);
        }
        if (!pref1.contains("kirikaetyuu")) {
            edit.putBoolean("kirikaetyuu", false);
        }
        if (!pref1.contains("main_button")) {
            edit.putBoolean("main_button", false);
        }
        if (!pref1.contains("main_hyoujityuu")) {
            edit.putBoolean("main_hyoujityuu", true);
        }
        if (!pref1.contains("notification_select")) {
            edit.putInt("notification_select", 1);
        }
        if (!pref1.contains("access_prmsn_enable")) {
            edit.putBoolean("access_prmsn_enable", false);
        }
        if (!pref1.contains("app_betsu_jikkoutyuu")) {
            edit.putBoolean("app_betsu_jikkoutyuu", false);
        }
        if (!pref1.contains("charging")) {
            edit.putInt("charging", 0);
        }
        if (!pref1.contains("headphone")) {
            edit.putInt("headphone", 0);
        }
        if (!pref1.contains("current")) {
            edit.putInt("current", 2);
        }
        if (!pref1.contains("jyuudentyuu")) {
            edit.putBoolean("jyuudentyuu", false);
        }
        if (!pref1.contains("jacktyuu")) {
            edit.putBoolean("jacktyuu", false);
        }
        if (!pref1.contains("reviewzumi")) {
            edit.putBoolean("reviewzumi", false);
        }
        if (!pref1.contains("reviewtime")) {
            // reviewtime is stamped with the current time in milliseconds at the first launch
            // only, because later launches find the key already present.
            edit.putLong("reviewtime", System.currentTimeMillis());
        }

        // apply updates the in-memory values at once and writes to disk in the background, so
        // setupViews below already sees these defaults.
        edit.apply();

        // setupViews also registers a receiver, and the block below then replaces it.
        setupViews();

        try {
            // The receiver finishes this activity whenever ACTION_CLOSE_SYSTEM_DIALOGS is
            // broadcast. The one setupViews just registered is unregistered first, so the one
            // onDestroy unregisters is the only one left.
            if (obj_brodcast != null) {
                unregisterReceiver(obj_brodcast);
            }
            obj_brodcast = new LF_MainActivity.Cls_Broadcast(this);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            registerReceiver(obj_brodcast, intentFilter);
        } catch (Exception ex) {
            ex.getStackTrace();
        }

    }

    //広告
    InterstitialAd entryInterstitialAd;

    /**
     * Binds the current layout's buttons, brings the services in line with main_button, shows the
     * interstitial if it is ready, and attaches all button listeners. It runs from onCreate and
     * from onConfigurationChanged, so it is written to repeat: each listener is set again rather
     * than added, and the previous receiver is unregistered.
     */
    public void setupViews() {

        // findViewById returns views from whichever layout setContentView loaded last, which is
        // why this runs after every layout change.
        img_btn_on_off = findViewById(R.id.img_btn_on_off);
        img_btn_rotate = findViewById(R.id.img_btn_rotate);
        img_btn_notification = findViewById(R.id.img_btn_notification);
        img_btn_per_app = findViewById(R.id.img_btn_per_app);
        img_btn_special = findViewById(R.id.img_btn_special);
        // The default true applies only to a missing key, and onCreate prevents that by storing
        // false first. When the switch is on and LF_Rotation_Service is not running, both services
        // start; when it is already running, neither is started again.
        if (pref1.getBoolean("main_button", true)) {
            img_btn_on_off.setImageResource(R.drawable.onswitch2);
            if (!isRotationServiceRunning()) {
                // Rotationコントロールサービス
                try {
                    // Each start has its own try, so a failure to start one service does not keep
                    // the other from being tried.
                    startService(new Intent(getApplicationContext(), LF_Rotation_Service.class));
                } catch (Exception e) {
                    e.getStackTrace();
                }
                // 通知非表示サービス
                try {
                    startService(new Intent(getApplicationContext(), LF_Notification_Service.class));
                } catch (Exception e) {
                    e.getStackTrace();
                }
            }

            // The ad shows on every call once it is loaded, in both branches, so it can appear
            // after a layout change as well as at launch.
            if (entryInterstitialAd.isLoaded()) {
                entryInterstitialAd.show();
            }
        }

        // This is the complement of the check above, so one branch runs per call.
        if (!pref1.getBoolean("main_button", true)) {
            img_btn_on_off.setImageResource(R.drawable.offswitch2);
            // Services are stopped only when the rotation service is found running. The
            // notification service is stopped in the same step, keyed on the rotation service's
            // state.
            if (isRotationServiceRunning()) {
                try {
                    stopService(new Intent(getApplicationContext(), LF_Rotation_Service.class));
                } catch (Exception e) {
                    e.getStackTrace();
                }
                try {
                    stopService(new Intent(getApplicationContext(), LF_Notification_Service.class));
                } catch (Exception e) {
                    e.getStackTrace();
                }
            }

            if (entryInterstitialAd.isLoaded()) {
                entryInterstitialAd.show();
            }
        }

        // The listener gets this activity so it can read pref1 and overlay_allowed, and start and
        // stop the services through it.
        img_btn_on_off.setOnClickListener(new LF_MainActivity.OnOffClickListener(LF_MainActivity.this));
        // Each press builds a fresh rotation dialog and binds its eight rows again, so the static
        // dialog_rotate refers to the newest one.
        img_btn_rotate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (entryInterstitialAd.isLoaded()) {
                    entryInterstitialAd.show();
                }

                // pref is assigned here, before any row listener or updateServices can run.
                pref = getSharedPreferences("main_rotation", Context.MODE_MULTI_PROCESS);

                dialog_rotate = new Dialog(LF_MainActivity.this);
                dialog_rotate.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                dialog_rotate.setContentView(R.layout.lf_dialog_rotation1);

                dialog_rotate.getWindow().setBackgroundDrawable(new ColorDrawable(
                        Color.TRANSPARENT));

                layout1 = dialog_rotate.findViewById(R.id.layout_1);
                layout2 = dialog_rotate.findViewById(R.id.layout_2);
                layout3 = dialog_rotate.findViewById(R.id.layout_3);
                layout4 = dialog_rotate.findViewById(R.id.layout_4);
                layout5 = dialog_rotate.findViewById(R.id.layout_5);
                layout6 = dialog_rotate.findViewById(R.id.layout_6);
                layout7 = dialog_rotate.findViewById(R.id.layout_7);
                layout8 = dialog_rotate.findViewById(R.id.layout_8);

                img_rotate1 = dialog_rotate.findViewById(R.id.img_rotate1);
                img_rotate2 = dialog_rotate.findViewById(R.id.img_rotate2);
                img_rotate3 = dialog_rotate.findViewById(R.id.img_rotate3);
                img_rotate4 = dialog_rotate.findViewById(R.id.img_rotate4);
                img_rotate5 = dialog_rotate.findViewById(R.id.img_rotate5);
                img_rotate6 = dialog_rotate.findViewById(R.id.img_rotate6);
                img_rotate7 = dialog_rotate.findViewById(R.id.img_rotate7);
                img_rotate8 = dialog_rotate.findViewById(R.id.img_rotate8);

                // Stored rotation_select values map to rows as 0 to row 1, 2 to row 2, 4 to row 3,
                // 5 to row 4, 6 to row 5, 7 to row 6, 8 to row 7 and 9 to row 8. A value outside
                // this set leaves every image as the layout draws it. For example, a stored 5
                // marks img_rotate4 pressed and the other seven unpressed.
                if (pref.getInt("rotation_select", 2) == 0) {
                    img_rotate1.setImageResource(R.drawable.radio_pressed);
                    img_rotate2.setImageResource(R.drawable.radio_unpressed);
                    img_rotate3.setImageResource(R.drawable.radio_unpressed);
                    img_rotate4.setImageResource(R.drawable.radio_unpressed);
                    img_rotate5.setImageResource(R.drawable.radio_unpressed);
                    img_rotate6.setImageResource(R.drawable.radio_unpressed);
                    img_rotate7.setImageResource(R.drawable.radio_unpressed);
                    img_rotate8.setImageResource(R.drawable.radio_unpressed);
                }

                // Each block reads rotation_select again, but none of them writes it, so at most
                // one block matches.
                if (pref.getInt("rotation_select", 2) == 2) {
                    img_rotate1.setImageResource(R.drawable.radio_unpressed);
                    img_rotate2.setImageResource(R.drawable.radio_pressed);
                    img_rotate3.setImageResource(R.drawable.radio_unpressed);
                    img_rotate4.setImageResource(R.drawable.radio_unpressed);
                    img_rotate5.setImageResource(R.drawable.radio_unpressed);
                    img_rotate6.setImageResource(R.drawable.radio_unpressed);
                    img_rotate7.setImageResource(R.drawable.radio_unpressed);
                    img_rotate8.setImageResource(R.drawable.radio_unpressed);
                }

                if (pref.getInt("rotation_select", 2) == 4) {
                    img_rotate1.setImageResource(R.drawable.radio_unpressed);
                    img_rotate3.setImageResource(R.drawable.radio_pressed);
                    img_rotate2.setImageResource(R.drawable.radio_unpressed);
                    img_rotate4.setImageResource(R.drawable.radio_unpressed);
                    img_rotate5.setImageResource(R.drawable.radio_unpressed);
                    img_rotate6.setImageResource(R.drawable.radio_unpressed);
                    img_rotate7.setImageResource(R.drawable.radio_unpressed);
                    img_rotate8.setImageResource(R.drawable.radio_unpressed);
                }

                if (pref.getInt("rotation_select", 2) == 5) {
                    img_rotate1.setImageResource(R.drawable.radio_unpressed);
                    img_rotate4.setImageResource(R.drawable.radio_pressed);
                    img_rotate3.setImageResource(R.drawable.radio_unpressed);
                    img_rotate2.setImageResource(R.drawable.radio_unpressed);
                    img_rotate5.setImageResource(R.drawable.radio_unpressed);
                    img_rotate6.setImageResource(R.drawable.radio_unpressed);
                    img_rotate7.setImageResource(R.drawable.radio_unpressed);
                    img_rotate8.setImageResource(R.drawable.radio_unpressed);
                }

                if (pref.getInt("rotation_select", 2) == 6) {
                    img_rotate1.setImageResource(R.drawable.radio_unpressed);
                    img_rotate5.setImageResource(R.drawable.radio_pressed);
                    img_rotate3.setImageResource(R.drawable.radio_unpressed);
                    img_rotate4.setImageResource(R.drawable.radio_unpressed);
                    img_rotate2.setImageResource(R.drawable.radio_unpressed);
                    img_rotate6.setImageResource(R.drawable.radio_unpressed);
                    img_rotate7.setImageResource(R.drawable.radio_unpressed);
                    img_rotate8.setImageResource(R.drawable.radio_unpressed);
                }

                if (pref.getInt("rotation_select", 2) == 7) {
                    img_rotate1.setImageResource(R.drawable.radio_unpressed);
                    img_rotate6.setImageResource(R.drawable.radio_pressed);
                    img_rotate3.setImageResource(R.drawable.radio_unpressed);
                    img_rotate4.setImageResource(R.drawable.radio_unpressed);
                    img_rotate5.setImageResource(R.drawable.radio_unpressed);
                    img_rotate2.setImageResource(R.drawable.radio_unpressed);
                    img_rotate7.setImageResource(R.drawable.radio_unpressed);
                    img_rotate8.setImageResource(R.drawable.radio_unpressed);
                }

                if (pref.getInt("rotation_select", 2) == 8) {
                    img_rotate1.setImageResource(R.drawable.radio_unpressed);
                    img_rotate7.setImageResource(R.drawable.radio_pressed);
                    img_rotate3.setImageResource(R.drawable.radio_unpressed);
                    img_rotate4.setImageResource(R.drawable.radio_unpressed);
                    img_rotate5.setImageResource(R.drawable.radio_unpressed);
                    img_rotate6.setImageResource(R.drawable.radio_unpressed);
                    img_rotate2.setImageResource(R.drawable.radio_unpressed);
                    img_rotate8.setImageResource(R.drawable.radio_unpressed);
                }

                if (pref.getInt("rotation_select", 2) == 9) {
                    img_rotate1.setImageResource(R.drawable.radio_unpressed);
                    img_rotate8.setImageResource(R.drawable.radio_pressed);
                    img_rotate3.setImageResource(R.drawable.radio_unpressed);
                    img_rotate4.setImageResource(R.drawable.radio_unpressed);
                    img_rotate5.setImageResource(R.drawable.radio_unpressed);
                    img_rotate6.setImageResource(R.drawable.radio_unpressed);
                    img_rotate7.setImageResource(R.drawable.radio_unpressed);
                    img_rotate2.setImageResource(R.drawable.radio_unpressed);
                }

                // Every row listener follows one pattern. If kirikaetyuu is false, it marks its
                // own image pressed, copies the old rotation_select into rotation_value, stores
                // its own code, closes the dialog and calls updateServices. While kirikaetyuu is
                // true a tap does nothing and the dialog stays open. For example, with
                // rotation_select 2 stored, tapping this row stores rotation_value 2 and
                // rotation_select 0.
                layout1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // kirikaetyuu is read at tap time, not when the dialog opened, so a change
                        // to it made while the dialog is open takes effect.
                        if (!pref.getBoolean("kirikaetyuu", false)) {
                            img_rotate1.setImageResource(R.drawable.radio_pressed);
                            img_rotate2.setImageResource(R.drawable.radio_unpressed);
                            img_rotate3.setImageResource(R.drawable.radio_unpressed);
                            img_rotate4.setImageResource(R.drawable.radio_unpressed);
                            img_rotate5.setImageResource(R.drawable.radio_unpressed);
                            img_rotate6.setImageResource(R.drawable.radio_unpressed);
                            img_rotate7.setImageResource(R.drawable.radio_unpressed);
                            img_rotate8.setImageResource(R.drawable.radio_unpressed);
                            SharedPreferences.Editor edit = pref.edit();
                            // rotation_value is read from the file before the new code is put, so
                            // it keeps the previous selection. Both puts land in one apply.
                            edit.putInt("rotation_value", pref.getInt("rotation_select", 2));
                            edit.putInt("rotation_select", 0);
                            edit.apply();
                            // Here the dialog is dismissed before updateServices runs, while rows
                            // 2 to 7 call updateServices first. Both values are stored before
                            // either call, so the order does not change what updateServices sees.
                            dialog_rotate.dismiss();
                            updateServices();
                        }
                    }
                });

                layout2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!pref.getBoolean("kirikaetyuu", false)) {
                            img_rotate1.setImageResource(R.drawable.radio_unpressed);
                            img_rotate2.setImageResource(R.drawable.radio_pressed);
                            img_rotate3.setImageResource(R.drawable.radio_unpressed);
                            img_rotate4.setImageResource(R.drawable.radio_unpressed);
                            img_rotate5.setImageResource(R.drawable.radio_unpressed);
                            img_rotate6.setImageResource(R.drawable.radio_unpressed);
                            img_rotate7.setImageResource(R.drawable.radio_unpressed);
                            img_rotate8.setImageResource(R.drawable.radio_unpressed);
                            SharedPreferences.Editor edit = pref.edit();
                            edit.putInt("rotation_value", pref.getInt("rotation_select", 2));
                            edit.putInt("rotation_select", 2);
                            edit.apply();
                            updateServices();
                            dialog_rotate.dismiss();
                        }
                    }
                });

                layout3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!pref.getBoolean("kirikaetyuu", false)) {
                            img_rotate1.setImageResource(R.drawable.radio_unpressed);
                            img_rotate3.setImageResource(R.drawable.radio_pressed);
                            img_rotate2.setImageResource(R.drawable.radio_unpressed);
                            img_rotate4.setImageResource(R.drawable.radio_unpressed);
                            img_rotate5.setImageResource(R.drawable.radio_unpressed);
                            img_rotate6.setImageResource(R.drawable.radio_unpressed);
                            img_rotate7.setImageResource(R.drawable.radio_unpressed);
                            img_rotate8.setImageResource(R.drawable.radio_unpressed);
                            SharedPreferences.Editor edit = pref.edit();
                            edit.putInt("rotation_value", pref.getInt("rotation_select", 2));
                            // Row 3 stores code 4. For example, coming from rotation_select 2, it
                            // writes rotation_value 2 and rotation_select 4.
                            edit.putInt("rotation_select", 4);
                            edit.apply();
                            updateServices();
                            dialog_rotate.dismiss();
                        }
                        // Only this row also shows the interstitial if it is loaded, and it does
                        // so even when kirikaetyuu blocked the change.
                        if (entryInterstitialAd.isLoaded()) {
                            entryInterstitialAd.show();
                        }

                    }
                });

                layout4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!pref.getBoolean("kirikaetyuu", false)) {
                            img_rotate1.setImageResource(R.drawable.radio_unpressed);
                            img_rotate4.setImageResource(R.drawable.radio_pressed);
                            img_rotate3.setImageResource(R.drawable.radio_unpressed);
                            img_rotate2.setImageResource(R.drawable.radio_unpressed);
                            img_rotate5.setImageResource(R.drawable.radio_unpressed);
                            img_rotate6.setImageResource(R.drawable.radio_unpressed);
                            img_rotate7.setImageResource(R.drawable.radio_unpressed);
                            img_rotate8.setImageResource(R.drawable.radio_unpressed);
                            SharedPreferences.Editor edit = pref.edit();
                            edit.putInt("rotation_value", pref.getInt("rotation_select", 2));
                            edit.putInt("rotation_select", 5);
                            edit.apply();
                            updateServices();
                            dialog_rotate.dismiss();
                        }
                    }
                });

                layout5.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!pref.getBoolean("kirikaetyuu", false)) {
                            img_rotate1.setImageResource(R.drawable.radio_unpressed);
                            img_rotate5.setImageResource(R.drawable.radio_pressed);
                            img_rotate3.setImageResource(R.drawable.radio_unpressed);
                            img_rotate4.setImageResource(R.drawable.radio_unpressed);
                            img_rotate2.setImageResource(R.drawable.radio_unpressed);
                            img_rotate6.setImageResource(R.drawable.radio_unpressed);
                            img_rotate7.setImageResource(R.drawable.radio_unpressed);
                            img_rotate8.setImageResource(R.drawable.radio_unpressed);
                            SharedPreferences.Editor edit = pref.edit();
                            edit.putInt("rotation_value", pref.getInt("rotation_select", 2));
                            edit.putInt("rotation_select", 6);
                            edit.apply();
                            updateServices();
                            dialog_rotate.dismiss();
                        }
                    }
                });

                layout6.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!pref.getBoolean("kirikaetyuu", false)) {
                            img_rotate1.setImageResource(R.drawable.radio_unpressed);
                            img_rotate6.setImageResource(R.drawable.radio_pressed);
                            img_rotate3.setImageResource(R.drawable.radio_unpressed);
                            img_rotate4.setImageResource(R.drawable.radio_unpressed);
                            img_rotate5.setImageResource(R.drawable.radio_unpressed);
                            img_rotate2.setImageResource(R.drawable.radio_unpressed);
                            img_rotate7.setImageResource(R.drawable.radio_unpressed);
                            img_rotate8.setImageResource(R.drawable.radio_unpressed);
                            SharedPreferences.Editor edit = pref.edit();
                            edit.putInt("rotation_value", pref.getInt("rotation_select", 2));
                            edit.putInt("rotation_select", 7);
                            edit.apply();
                            updateServices();
                            dialog_rotate.dismiss();
                        }
                    }
                });

                layout7.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!pref.getBoolean("kirikaetyuu", false)) {
                            img_rotate1.setImageResource(R.drawable.radio_unpressed);
                            img_rotate7.setImageResource(R.drawable.radio_pressed);
                            img_rotate3.setImageResource(R.drawable.radio_unpressed);
                            img_rotate4.setImageResource(R.drawable.radio_unpressed);
                            img_rotate5.setImageResource(R.drawable.radio_unpressed);
                            img_rotate6.setImageResource(R.drawable.radio_unpressed);
                            img_rotate2.setImageResource(R.drawable.radio_unpressed);
                            img_rotate8.setImageResource(R.drawable.radio_unpressed);
                            SharedPreferences.Editor edit = pref.edit();
                            edit.putInt("rotation_value", pref.getInt("rotation_select", 2));
                            edit.putInt("rotation_select", 8);
                            edit.apply();
                            updateServices();
                            dialog_rotate.dismiss();
                        }
                    }
                });

                layout8.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!pref.getBoolean("kirikaetyuu", false)) {
                            img_rotate1.setImageResource(R.drawable.radio_unpressed);
                            img_rotate8.setImageResource(R.drawable.radio_pressed);
                            img_rotate3.setImageResource(R.drawable.radio_unpressed);
                            img_rotate4.setImageResource(R.drawable.radio_unpressed);
                            img_rotate5.setImageResource(R.drawable.radio_unpressed);
                            img_rotate6.setImageResource(R.drawable.radio_unpressed);
                            img_rotate7.setImageResource(R.drawable.radio_unpressed);
                            img_rotate2.setImageResource(R.drawable.radio_unpressed);
                            SharedPreferences.Editor edit = pref.edit();
                            edit.putInt("rotation_value", pref.getInt("rotation_select", 2));
                            // The last row stores code 9, the highest code the dialog uses.
                            edit.putInt("rotation_select", 9);
                            edit.apply();
                            dialog_rotate.dismiss();
                            updateServices();
                        }
                    }
                });

                // The dialog is shown only after all eight rows are bound, so a tap cannot reach a
                // row without its listener.
                dialog_rotate.show();
            }
        });

        // Each press builds a fresh, title-less notification dialog. The local prefs handle is
        // final so the three row listeners can capture it.
        img_btn_notification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final SharedPreferences prefs = getSharedPreferences("main_rotation", Context.MODE_MULTI_PROCESS);
                dialog_notification = new Dialog(LF_MainActivity.this);
                dialog_notification.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                // FLAG_FULLSCREEN on the dialog window hides the status bar while the dialog is
                // open.
                dialog_notification.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
                dialog_notification.setContentView(R.layout.lf_dialog_notification1);

                dialog_notification.getWindow().setBackgroundDrawable(new ColorDrawable(
                        Color.TRANSPARENT));

                layout_notifi1 = dialog_notification.findViewById(R.id.layout_notifi1);
                layout_notifi2 = dialog_notification.findViewById(R.id.layout_notifi2);
                layout_notifi3 = dialog_notification.findViewById(R.id.layout_notifi3);

                img_notifi1 = dialog_notification.findViewById(R.id.img_notifi1);
                img_notifi2 = dialog_notification.findViewById(R.id.img_notifi2);
                img_notifi3 = dialog_notification.findViewById(R.id.img_notifi3);

                // notification_select values 1, 2 and 3 mark rows 1, 2 and 3 pressed. Any other
                // value leaves all three as the layout draws them.
                if (prefs.getInt("notification_select", 1) == 1) {
                    img_notifi1.setImageResource(R.drawable.radio_pressed);
                    img_notifi2.setImageResource(R.drawable.radio_unpressed);
                    img_notifi3.setImageResource(R.drawable.radio_unpressed);
                }
                if (prefs.getInt("notification_select", 1) == 2) {
                    img_notifi2.setImageResource(R.drawable.radio_pressed);
                    img_notifi1.setImageResource(R.drawable.radio_unpressed);
                    img_notifi3.setImageResource(R.drawable.radio_unpressed);
                }

                if (prefs.getInt("notification_select", 1) == 3) {
                    img_notifi3.setImageResource(R.drawable.radio_pressed);
                    img_notifi2.setImageResource(R.drawable.radio_unpressed);
                    img_notifi1.setImageResource(R.drawable.radio_unpressed);
                }

                // Each row stores its own number in notification_select and updates the three
                // images. This happens whether the switch is on or off, so the choice is kept for
                // the next time the services start.
                layout_notifi1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        SharedPreferences.Editor edit = prefs.edit();
                        edit.putInt("notification_select", 1);
                        edit.apply();
                        img_notifi1.setImageResource(R.drawable.radio_pressed);
                        img_notifi2.setImageResource(R.drawable.radio_unpressed);
                        img_notifi3.setImageResource(R.drawable.radio_unpressed);

                        // Only while the switch is on is LF_Notification_Service stopped and
                        // started again, after the new value was applied. With the switch off no
                        // service is touched, and the stored value waits for the next start.
                        if (prefs.getBoolean("main_button", true)) {
                            try {
                                stopService(new Intent(getApplicationContext(), LF_Notification_Service.class));
                            } catch (Exception e) {
                                e.getStackTrace();
                            }
                            try {
                                startService(new Intent(getApplicationContext(), LF_Notification_Service.class));
                            } catch (Exception e) {
                                e.getStackTrace();
                            }
                        }

                        // The dialog closes after the service restart has been requested.
                        dialog_notification.dismiss();
                    }
                });

                layout_notifi2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        SharedPreferences.Editor edit = prefs.edit();
                        edit.putInt("notification_select", 2);
                        edit.apply();
                        img_notifi2.setImageResource(R.drawable.radio_pressed);
                        img_notifi1.setImageResource(R.drawable.radio_unpressed);
                        img_notifi3.setImageResource(R.drawable.radio_unpressed);

                        if (prefs.getBoolean("main_button", true)) {
                            try {
                                stopService(new Intent(getApplicationContext(), LF_Notification_Service.class));
                            } catch (Exception e) {
                                e.getStackTrace();
                            }
                            try {
                                startService(new Intent(getApplicationContext(), LF_Notification_Service.class));
                            } catch (Exception e) {
                                e.getStackTrace();
                            }
                        }

                        dialog_notification.dismiss();
                    }
                });

                layout_notifi3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        SharedPreferences.Editor edit = prefs.edit();
                        edit.putInt("notification_select", 3);
                        edit.apply();
                        img_notifi3.setImageResource(R.drawable.radio_pressed);
                        img_notifi2.setImageResource(R.drawable.radio_unpressed);
                        img_notifi1.setImageResource(R.drawable.radio_unpressed);

                        if (prefs.getBoolean("main_button", true)) {
                            try {
                                stopService(new Intent(getApplicationContext(), LF_Notification_Service.class));
                            } catch (Exception e) {
                                e.getStackTrace();
                            }
                            try {
                                startService(new Intent(getApplicationContext(), LF_Notification_Service.class));
                            } catch (Exception e) {
                                e.getStackTrace();
                            }
                        }

                        dialog_notification.dismiss();
                    }
                });

                // The interstitial, if loaded, is shown right after the dialog.
                dialog_notification.show();
                if (entryInterstitialAd.isLoaded()) {
                    entryInterstitialAd.show();
                }
            }
        });

        img_btn_per_app.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Opens the per-app screen in a new task with no transition animation. setFlags
                // sets NEW_TASK and addFlags then adds NO_ANIMATION, so both flags are kept.
                Intent intent = new Intent(getApplicationContext(), LF_Per_App_AppActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
                if (entryInterstitialAd.isLoaded()) {
                    entryInterstitialAd.show();
                }
            }
        });

        img_btn_special.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Same launch as the per-app button, with the same two flags, but for the special
                // screen. The interstitial follows if it is loaded.
                Intent intent = new Intent(getApplicationContext(), LF_Special_Activity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
                if (entryInterstitialAd.isLoaded()) {
                    entryInterstitialAd.show();
                }
            }
        });

        try {
            // When a configuration change runs this again, the receiver registered before is
            // unregistered first, so the one onDestroy unregisters is the only one left.
            if (obj_brodcast != null) {
                unregisterReceiver(obj_brodcast);
            }
            obj_brodcast = new LF_MainActivity.Cls_Broadcast(this);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            registerReceiver(obj_brodcast, intentFilter);
        } catch (Exception ex) {
            ex.getStackTrace();
        }
    }

    /**
     * This returns true only when LF_Rotation_Service is running. Any exception is treated as not
     * running.
     */
    private boolean isRotationServiceRunning() {
        try {
            ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            // Integer.MAX_VALUE asks for as many running services as the system will report. The
            // match is on the fully qualified class name of LF_Rotation_Service.
            for (ActivityManager.RunningServiceInfo service : manager
                    .getRunningServices(Integer.MAX_VALUE)) {
                if (service.service.getClassName().equals(
                        LF_Rotation_Service.class.getName())) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            e.getStackTrace();
            return false;
        }
    }

    /**
     * Brings the services in line with main_button after a rotation choice. When the switch is on,
     * it starts LF_Device_Rotate_Service, stops and restarts LF_Rotation_Service, and starts
     * LF_Notification_Service. When it is off, it stops the rotation and notification services. It
     * reads the static pref, so pref must already be assigned.
     */
    private void updateServices() {
        if (pref.getBoolean("main_button", true)) {
            try {
                startService(new Intent(getApplicationContext(), LF_Device_Rotate_Service.class));
            } catch (Exception e) {
                e.getStackTrace();
            }
            try {
                // Stopping before starting means a running rotation service is stopped and then
                // started again after the new rotation_select was written, instead of only
                // receiving another start.
                stopService(new Intent(getApplicationContext(), LF_Rotation_Service.class));
            } catch (Exception e) {
                e.getStackTrace();
            }
            try {
                startService(new Intent(getApplicationContext(), LF_Rotation_Service.class));
            } catch (Exception e) {
                e.getStackTrace();
            }

            // 通知非表示サービス
            try {
                startService(new Intent(getApplicationContext(), LF_Notification_Service.class));
            } catch (Exception e) {
                e.getStackTrace();
            }
        }

        // In the off case LF_Device_Rotate_Service is left as it is, and only the other two
        // services are stopped.
        if (!pref.getBoolean("main_button", true)) {

            try {
                stopService(new Intent(getApplicationContext(), LF_Rotation_Service.class));
            } catch (Exception e) {
                e.getStackTrace();
            }
            try {
                stopService(new Intent(getApplicationContext(), LF_Notification_Service.class));
            } catch (Exception e) {
                e.getStackTrace();
            }
        }
    }

    /**
     * Returns true only when some running service's class name equals the literal ".NotifiService"
     * exactly. Any exception gives false.
     */
    private boolean isNotifiServiceRunning() {
        try {
            ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            for (ActivityManager.RunningServiceInfo service : manager
                    .getRunningServices(Integer.MAX_VALUE)) {
                if (service.service.getClassName().equals(
                        ".NotifiService")) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            e.getStackTrace();
            return false;
        }
    }

    /**
     * Runs the default back handling, then sends an intent for the home screen and finishes this
     * activity.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent i_main = new Intent(Intent.ACTION_MAIN);
        i_main.addCategory(Intent.CATEGORY_HOME);
        i_main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // setFlags replaces the whole flag set, so after this line the intent carries only
        // FLAG_ACTIVITY_CLEAR_TOP.
        i_main.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i_main);
        finish();
    }

    /**
     * Closes any open dialog, loads the layout for the new orientation and binds it through
     * setupViews, so the old views and their listeners are replaced.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        try {
            dialog_rotate.dismiss();
        } catch (Exception e) {
            e.getStackTrace();
        }

        try {
            dialog_notification.dismiss();
        } catch (Exception e) {
            e.getStackTrace();
        }

        // The resources already hold the new configuration at this point, so the same orientation
        // test as in onCreate picks the layout.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setContentView(R.layout.lf_activity_main_landscape);
        } else {
            setContentView(R.layout.lf_activity_main_port);
        }

        setupViews();

        super.onConfigurationChanged(newConfig);
    }

    /**
     * Clears main_hyoujityuu when the activity stops. onResume sets it back, so the key is true
     * from resume until stop.
     */
    @Override
    public void onStop() {
        super.onStop();
        SharedPreferences.Editor edit = pref1.edit();
        edit.putBoolean("main_hyoujityuu", false);
        edit.apply();
    }

    /**
     * Unregisters the last registered receiver. If none was registered, unregisterReceiver throws,
     * and the catch absorbs it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            unregisterReceiver(obj_brodcast);
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    /**
     * Marks the screen as shown, checks the permission again, aligns the switch, main_button and
     * the services, and closes any dialog left open.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            SharedPreferences.Editor edit = pref1.edit();
            edit.putBoolean("main_hyoujityuu", true);
            edit.apply();
        } catch (Exception e) {
            e.getStackTrace();
        }

        try {
            // This refreshes overlay_allowed first. Below Android M, it stays true, so the stored
            // switch state decides.
            updateOverlayPermissionState();
            // With the permission, the switch follows main_button. When it is on, the services are
            // started the same way setupViews starts them, only if the rotation service is not
            // running.
            if (overlay_allowed) {
                if (pref1.getBoolean("main_button", true)) {
                    img_btn_on_off.setImageResource(R.drawable.onswitch2);
                    if (!isRotationServiceRunning()) {
                        // Rotationコントロールサービス
                        try {
                            startService(new Intent(getApplicationContext(), LF_Rotation_Service.class));
                        } catch (Exception e) {
                            e.getStackTrace();
                        }
                        // 通知非表示サービス
                        try {
                            startService(new Intent(getApplicationContext(), LF_Notification_Service.class));
                        } catch (Exception e) {
                            e.getStackTrace();
                        }
                    }
                }
                if (!pref1.getBoolean("main_button", true)) {
                    img_btn_on_off.setImageResource(R.drawable.offswitch2);
                }
            }

            // Without the permission, the switch is forced off and stored as off. This also undoes
            // the early on written by the overlay dialog's button.
            if (!overlay_allowed) {
                img_btn_on_off.setImageResource(R.drawable.offswitch2);
                // This writes through the shared edit field, not a local editor.
                edit = pref1.edit();
                edit.putBoolean("main_button", false);
                edit.apply();
            }
        } catch (Exception e) {
            e.getStackTrace();
        }

        try {
            // Any dialog still open is closed on every resume, so returning from another screen
            // does not show an old dialog.
            dialog_rotate.dismiss();
        } catch (Exception e) {
            e.getStackTrace();
        }

        try {
            dialog_notification.dismiss();
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    /**
     * Listener for the power switch. Turning off stores false, stops both services and cancels
     * notification 1. Turning on goes through the permission check first.
     */
    class OnOffClickListener implements View.OnClickListener {

        /**
         * The same object as the enclosing instance. The code reads pref1 and overlay_allowed
         * through it and starts or stops the services with it.
         */
        final LF_MainActivity activity;

        OnOffClickListener(LF_MainActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view) {

            // The ad, if loaded, is shown on every tap, before the switch changes.
            if (entryInterstitialAd.isLoaded()) {
                entryInterstitialAd.show();
            }

            // The stored value, not the image, decides the direction. When turning off,
            // main_button becomes false before the services are stopped.
            if (activity.pref1.getBoolean("main_button", true)) {
                img_btn_on_off.setImageResource(R.drawable.offswitch2);
                SharedPreferences.Editor edit = activity.pref1.edit();
                edit.putBoolean("main_button", false);
                edit.apply();

                // Rotationコントロールサービス停止
                try {
                    activity.stopService(new Intent(activity.getApplicationContext(),
                            LF_Rotation_Service.class));
                } catch (Exception e) {
                    e.getStackTrace();
                }
                //通知非表示サービス停止
                try {
                    activity.stopService(new Intent(activity.getApplicationContext(),
                            LF_Notification_Service.class));
                    // The notification with id 1 is cancelled after its service is stopped. It
                    // shares a try with the stop, so if the stop throws, the cancel is skipped.
                    NotificationManager notifiManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                    notifiManager.cancel(1);
                } catch (Exception e) {
                    e.getStackTrace();
                }

            } else {
                // This sets activity.overlay_allowed synchronously and shows the permission dialog
                // when the permission is missing.
                activity.showOverlayPermissionDialog();

                // When overlay_allowed is false, nothing more happens here; the switch and
                // main_button are left as they were.
                if (activity.overlay_allowed) {

                    // Only reached when overlay_allowed is true: always below M, and on M and
                    // later when canDrawOverlays returned true.
                    img_btn_on_off.setImageResource(R.drawable.onswitch2);
                    edit = activity.pref1.edit();
                    edit.putBoolean("main_button", true);
                    edit.apply();


                    // Rotationコントロールサービス
                    try {
                        // Both services are started in separate try blocks with no check for a
                        // running instance, unlike setupViews and onResume.
                        activity.startService(new Intent(activity.getApplicationContext(),
                                LF_Rotation_Service.class));
                    } catch (Exception e) {
                        e.getStackTrace();
                    }

                    // 通知非表示サービス
                    try {
                        activity.startService(new Intent(activity.getApplicationContext(),
                                LF_Notification_Service.class));
                    } catch (Exception e) {
                        e.getStackTrace();
                    }

                }
            }
        }
    }

    /**
     * Receiver that finishes the activity it was given. The filter registered in onCreate and
     * setupViews limits it to ACTION_CLOSE_SYSTEM_DIALOGS.
     */
    @SuppressLint("ValidFragment")
    public class Cls_Broadcast extends BroadcastReceiver {

        final LF_MainActivity activity;

        public Cls_Broadcast(LF_MainActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // The intent is not inspected; any broadcast this receiver gets ends the activity.
            activity.finish();
        }
    }

}
