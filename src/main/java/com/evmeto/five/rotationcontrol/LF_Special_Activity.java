/*
 * Shows a screen where the user picks, once for charging and once for headphones, one of eight
 * rows in a radio-style dialog. Each pick is stored as an int in the "main_rotation" preferences.
 * onCreate loads the ads, wires the back, charging and headphone buttons, and registers a receiver
 * that closes the screen when system dialogs are dismissed. Each dialog reads its stored key to
 * mark the current row. A row tap writes that row's value and, when several stored flags allow it,
 * calls one of two static methods. Those methods turn the stored value 0, 2, 4, 5, 6, 7, 8 or 9
 * into an index from 0 to 7 and restart the rotation and notification services with it. They read
 * the static pref and obj_activity that onCreate sets, so they depend on onCreate having run
 * first.
 */
package com.evmeto.five.rotationcontrol;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class LF_Special_Activity extends AppCompatActivity {
    /**
     * Each tap on either button puts a newly built Dialog in this static field. The row listeners
     * dismiss whatever dialog it holds when they run.
     */
    static Dialog dialog_charging, dialog_headphone;
    /**
     * Rows of the charging dialog. They are looked up again each time the dialog is built, and
     * tapping one stores that row's value under "charging".
     */
    LinearLayout layout_charging1, layout_charging2, layout_charging3, layout_charging4, layout_charging5, layout_charging6, layout_charging7, layout_charging8;
    /**
     * Rows of the headphone dialog, looked up from the same layout ids as the charging rows.
     * Tapping one stores that row's value under "headphone".
     */
    LinearLayout layout_headphone1, layout_headphone2, layout_headphone3, layout_headphone4, layout_headphone5, layout_headphone6, layout_headphone7, layout_headphone8;
    /**
     * Radio indicators for the eight charging rows. When the dialog opens with a stored value of
     * 0, 2, 4, 5, 6, 7, 8 or 9, one of them is set to radio_pressed and the other seven to
     * radio_unpressed.
     */
    ImageView img_charging1, img_charging2, img_charging3, img_charging4, img_charging5, img_charging6, img_charging7, img_charging8;
    /**
     * Radio indicators for the eight headphone rows. They follow the same pressed/unpressed rule
     * as the charging indicators, keyed on "headphone".
     */
    ImageView img_headphone1, img_headphone2, img_headphone3, img_headphone4, img_headphone5, img_headphone6, img_headphone7, img_headphone8;

    /**
     * The back, charging and headphone buttons whose listeners are set in onCreate.
     */
    ImageButton img_btn_back, img_btn_charging, img_btn_headphone;
    /**
     * Static handle on the "main_rotation" preferences, assigned in onCreate.
     * applyChargingRotation and applyHeadphoneRotation read the stored choice through it, so
     * calling them before any onCreate fails on a null reference.
     */
    private static SharedPreferences pref = null;
    /**
     * Most recently created instance, set in onCreate. The static apply methods use it as the
     * Context for every startService and stopService call.
     */
    static LF_Special_Activity obj_activity;
    /**
     * charging_index and headphone_index are static, so they survive across calls and instances,
     * and an unmapped stored choice reuses them.
     */
    static int charging_index = 0;
    static int headphone_index = 0;

    /**
     * Interstitial ad that starts loading in onCreate. It is shown only from onBackPressed, and
     * only if isLoaded reports the load has finished by then.
     */
    InterstitialAd entryInterstitialAd;

    /**
     * Receiver created and registered in onCreate and unregistered in onDestroy. When it receives
     * a broadcast it finishes this activity.
     */
    Cls_BrodcastReceiver obj_broadcast = null;
    /**
     * The same "main_rotation" preferences file as pref, fetched again on every button tap. The
     * row listeners write the new choice and read the gating flags through it.
     */
    private SharedPreferences pref1;

    /**
     * Sets up the screen in a fixed order: start both ad loads, store the static activity and
     * preferences references, attach the three button listeners, then register the broadcast
     * receiver. The static references must be set before any row tap can reach the apply methods,
     * and the listeners set here guarantee that.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lf_special_activity);

        // Loads the interstitial as early as possible, so it has the whole visit to finish before
        // the back key may show it.
        entryInterstitialAd = new InterstitialAd(this);
        entryInterstitialAd.setAdUnitId(getString(R.string.interstitial));
        AdRequest adRequest = new AdRequest.Builder().build();
        entryInterstitialAd.loadAd(adRequest);

        // Requests the banner ad for the view declared in lf_special_activity. This needs
        // setContentView to have run first, or findViewById returns null.
        AdView banAdView = findViewById(R.id.adView);
        AdRequest adRequest1 = new AdRequest.Builder().build();
        banAdView.loadAd(adRequest1);

        // Must be set before any static apply method runs, because those methods start and stop
        // services through this instance.
        obj_activity = this;
        // Uses the same file name the row listeners use through pref1, so the static methods read
        // exactly the keys the listeners just wrote.
        pref = getSharedPreferences("main_rotation", Context.MODE_MULTI_PROCESS);

        img_btn_back = findViewById(R.id.img_btn_back);
        img_btn_charging = findViewById(R.id.img_btn_charging);
        img_btn_headphone = findViewById(R.id.img_btn_headphone);

        // Opens the main screen with an explicit intent and then finishes this one. Because finish
        // is overridden below, leaving this way plays no transition animation.
        img_btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i_back = new Intent(LF_Special_Activity.this, LF_MainActivity.class);
                startActivity(i_back);
                finish();
            }
        });

        // Every tap builds a new dialog and looks up its views again. The image and layout fields
        // therefore always refer to the dialog currently being shown, not an earlier dismissed
        // one.
        img_btn_charging.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Gets the preferences again at tap time. The row listeners below capture this
                // field and use it for both the write and the gating reads.
                pref1 = getSharedPreferences("main_rotation", Context.MODE_MULTI_PROCESS);
                dialog_charging = new Dialog(LF_Special_Activity.this);
                // requestFeature has to be called before setContentView, or the platform throws.
                // Here it removes the dialog's title bar.
                dialog_charging.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                // Gives the dialog window fullscreen flags so the status bar is hidden while it is
                // open.
                dialog_charging.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                dialog_charging.setContentView(R.layout.lf_dialog_rotation1);
                // A transparent window background means only what lf_dialog_rotation1 draws is
                // visible around the rows.
                dialog_charging.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                // Ids layout_1 to layout_8 are the eight tappable rows of lf_dialog_rotation1. The
                // headphone dialog looks up the same ids.
                layout_charging1 = dialog_charging.findViewById(R.id.layout_1);
                layout_charging2 = dialog_charging.findViewById(R.id.layout_2);
                layout_charging3 = dialog_charging.findViewById(R.id.layout_3);
                layout_charging4 = dialog_charging.findViewById(R.id.layout_4);
                layout_charging5 = dialog_charging.findViewById(R.id.layout_5);
                layout_charging6 = dialog_charging.findViewById(R.id.layout_6);
                layout_charging7 = dialog_charging.findViewById(R.id.layout_7);
                layout_charging8 = dialog_charging.findViewById(R.id.layout_8);

                // Ids img_rotate1 to img_rotate8 are the radio images, in the same order as the
                // rows above.
                img_charging1 = dialog_charging.findViewById(R.id.img_rotate1);
                img_charging2 = dialog_charging.findViewById(R.id.img_rotate2);
                img_charging3 = dialog_charging.findViewById(R.id.img_rotate3);
                img_charging4 = dialog_charging.findViewById(R.id.img_rotate4);
                img_charging5 = dialog_charging.findViewById(R.id.img_rotate5);
                img_charging6 = dialog_charging.findViewById(R.id.img_rotate6);
                img_charging7 = dialog_charging.findViewById(R.id.img_rotate7);
                img_charging8 = dialog_charging.findViewById(R.id.img_rotate8);

                // Marks the stored choice. The eight independent checks map stored values 0, 2, 4,
                // 5, 6, 7, 8 and 9 to rows one to eight, so a stored 5 presses the fourth
                // indicator. A missing key reads as 0 and marks row one. Any other stored value
                // matches no check, so none of these image calls runs.
                if (pref1.getInt("charging", 0) == 0) {
                    img_charging1.setImageResource(R.drawable.radio_pressed);
                    img_charging2.setImageResource(R.drawable.radio_unpressed);
                    img_charging3.setImageResource(R.drawable.radio_unpressed);
                    img_charging4.setImageResource(R.drawable.radio_unpressed);
                    img_charging5.setImageResource(R.drawable.radio_unpressed);
                    img_charging6.setImageResource(R.drawable.radio_unpressed);
                    img_charging7.setImageResource(R.drawable.radio_unpressed);
                    img_charging8.setImageResource(R.drawable.radio_unpressed);
                }

                // A stored 2 is row two. Only one check can match, because each compares the same
                // key against a different constant.
                if (pref1.getInt("charging", 0) == 2) {
                    img_charging2.setImageResource(R.drawable.radio_pressed);
                    img_charging1.setImageResource(R.drawable.radio_unpressed);
                    img_charging3.setImageResource(R.drawable.radio_unpressed);
                    img_charging4.setImageResource(R.drawable.radio_unpressed);
                    img_charging5.setImageResource(R.drawable.radio_unpressed);
                    img_charging6.setImageResource(R.drawable.radio_unpressed);
                    img_charging7.setImageResource(R.drawable.radio_unpressed);
                    img_charging8.setImageResource(R.drawable.radio_unpressed);
                }

                // A stored 4 is row three. The values skip 1 and 3, so the row number and the
                // stored value differ from here on.
                if (pref1.getInt("charging", 0) == 4) {
                    img_charging3.setImageResource(R.drawable.radio_pressed);
                    img_charging2.setImageResource(R.drawable.radio_unpressed);
                    img_charging1.setImageResource(R.drawable.radio_unpressed);
                    img_charging4.setImageResource(R.drawable.radio_unpressed);
                    img_charging5.setImageResource(R.drawable.radio_unpressed);
                    img_charging6.setImageResource(R.drawable.radio_unpressed);
                    img_charging7.setImageResource(R.drawable.radio_unpressed);
                    img_charging8.setImageResource(R.drawable.radio_unpressed);
                }

                // A stored 5 is row four. From this row to row eight, the stored value is the row
                // number plus one.
                if (pref1.getInt("charging", 0) == 5) {
                    img_charging4.setImageResource(R.drawable.radio_pressed);
                    img_charging2.setImageResource(R.drawable.radio_unpressed);
                    img_charging3.setImageResource(R.drawable.radio_unpressed);
                    img_charging1.setImageResource(R.drawable.radio_unpressed);
                    img_charging5.setImageResource(R.drawable.radio_unpressed);
                    img_charging6.setImageResource(R.drawable.radio_unpressed);
                    img_charging7.setImageResource(R.drawable.radio_unpressed);
                    img_charging8.setImageResource(R.drawable.radio_unpressed);
                }

                // A stored 6 is row five. applyChargingRotation turns that same value into index
                // 4.
                if (pref1.getInt("charging", 0) == 6) {
                    img_charging5.setImageResource(R.drawable.radio_pressed);
                    img_charging2.setImageResource(R.drawable.radio_unpressed);
                    img_charging3.setImageResource(R.drawable.radio_unpressed);
                    img_charging4.setImageResource(R.drawable.radio_unpressed);
                    img_charging1.setImageResource(R.drawable.radio_unpressed);
                    img_charging6.setImageResource(R.drawable.radio_unpressed);
                    img_charging7.setImageResource(R.drawable.radio_unpressed);
                    img_charging8.setImageResource(R.drawable.radio_unpressed);
                }

                // A stored 7 is row six, index 5 in applyChargingRotation.
                if (pref1.getInt("charging", 0) == 7) {
                    img_charging6.setImageResource(R.drawable.radio_pressed);
                    img_charging2.setImageResource(R.drawable.radio_unpressed);
                    img_charging3.setImageResource(R.drawable.radio_unpressed);
                    img_charging4.setImageResource(R.drawable.radio_unpressed);
                    img_charging5.setImageResource(R.drawable.radio_unpressed);
                    img_charging1.setImageResource(R.drawable.radio_unpressed);
                    img_charging7.setImageResource(R.drawable.radio_unpressed);
                    img_charging8.setImageResource(R.drawable.radio_unpressed);
                }

                // A stored 8 is row seven, index 6 in applyChargingRotation.
                if (pref1.getInt("charging", 0) == 8) {
                    img_charging7.setImageResource(R.drawable.radio_pressed);
                    img_charging2.setImageResource(R.drawable.radio_unpressed);
                    img_charging3.setImageResource(R.drawable.radio_unpressed);
                    img_charging4.setImageResource(R.drawable.radio_unpressed);
                    img_charging5.setImageResource(R.drawable.radio_unpressed);
                    img_charging6.setImageResource(R.drawable.radio_unpressed);
                    img_charging1.setImageResource(R.drawable.radio_unpressed);
                    img_charging8.setImageResource(R.drawable.radio_unpressed);
                }

                // A stored 9 is row eight, the largest value any row writes, and index 7 in
                // applyChargingRotation.
                if (pref1.getInt("charging", 0) == 9) {
                    img_charging8.setImageResource(R.drawable.radio_pressed);
                    img_charging2.setImageResource(R.drawable.radio_unpressed);
                    img_charging3.setImageResource(R.drawable.radio_unpressed);
                    img_charging4.setImageResource(R.drawable.radio_unpressed);
                    img_charging5.setImageResource(R.drawable.radio_unpressed);
                    img_charging6.setImageResource(R.drawable.radio_unpressed);
                    img_charging7.setImageResource(R.drawable.radio_unpressed);
                    img_charging1.setImageResource(R.drawable.radio_unpressed);
                }

                // Row one stores 0. That is also what getInt returns when "charging" has never
                // been written, so a fresh install opens with row one marked.
                layout_charging1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        img_charging1.setImageResource(R.drawable.radio_pressed);
                        img_charging2.setImageResource(R.drawable.radio_unpressed);
                        img_charging3.setImageResource(R.drawable.radio_unpressed);
                        img_charging4.setImageResource(R.drawable.radio_unpressed);
                        img_charging5.setImageResource(R.drawable.radio_unpressed);
                        img_charging6.setImageResource(R.drawable.radio_unpressed);
                        img_charging7.setImageResource(R.drawable.radio_unpressed);
                        img_charging8.setImageResource(R.drawable.radio_unpressed);

                        // apply writes to disk in the background but updates the in-memory
                        // preferences at once. The getInt and getBoolean reads below and inside
                        // applyChargingRotation therefore already see the value just put.
                        SharedPreferences.Editor edit = pref1.edit();
                        edit.putInt("charging", 0);
                        edit.apply();

                        // The rotation is applied immediately only if every nested check passes:
                        // main_button is true (default true), app_betsu_jikkoutyuu is false
                        // (default false), the compared rotation values differ, and the charging
                        // flag is true. If any check fails, only the stored choice changes and the
                        // dialog still closes.
                        if (pref1.getBoolean("main_button", true)) {
                            if (!pref1.getBoolean("app_betsu_jikkoutyuu", false)) {
                                if (pref1.getInt("rotation_select", 2) != pref1.getInt("current", 2)) {
                                    // jyuudentyuu defaults to false. If the key was never written,
                                    // picking a row only saves the choice and starts no service.
                                    if (pref1.getBoolean("jyuudentyuu", false)) {
                                        // Writes the value of "current" (default 2) into
                                        // "rotation_value" before the services restart, using a
                                        // new editor because the previous one was already applied.
                                        edit = pref1.edit();
                                        edit.putInt("rotation_value", pref1.getInt("current", 2));
                                        edit.apply();
                                        // Reads "charging" back through the static pref. Here that
                                        // is 0, so charging_index becomes 0 and is sent as the
                                        // "number" extra.
                                        applyChargingRotation();
                                    }
                                }
                            }
                        }
                        // Runs on every path, so the dialog closes whether or not the services
                        // were restarted.
                        dialog_charging.dismiss();
                    }
                });

                // Row two stores 2, which applyChargingRotation maps to index 1.
                layout_charging2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        img_charging2.setImageResource(R.drawable.radio_pressed);
                        img_charging1.setImageResource(R.drawable.radio_unpressed);
                        img_charging3.setImageResource(R.drawable.radio_unpressed);
                        img_charging4.setImageResource(R.drawable.radio_unpressed);
                        img_charging5.setImageResource(R.drawable.radio_unpressed);
                        img_charging6.setImageResource(R.drawable.radio_unpressed);
                        img_charging7.setImageResource(R.drawable.radio_unpressed);
                        img_charging8.setImageResource(R.drawable.radio_unpressed);

                        SharedPreferences.Editor edit = pref1.edit();
                        edit.putInt("charging", 2);
                        edit.apply();
                        if (pref1.getBoolean("main_button", true)) {
                            if (!pref1.getBoolean("app_betsu_jikkoutyuu", false)) {
                                // Compares the row's own value with "current" (default 2). For
                                // example, picking row two when "current" is missing or equal to 2
                                // gives 2 != 2, which is false, so the restart is skipped.
                                if (2 != pref1.getInt("current", 2)) {
                                    if (pref1.getBoolean("jyuudentyuu", false)) {
                                        edit = pref1.edit();
                                        edit.putInt("rotation_value", pref1.getInt("current", 2));
                                        edit.apply();
                                        // Called only when the stored value 2 differs from
                                        // "current" and the device is flagged as charging. The
                                        // services then receive number 1.
                                        applyChargingRotation();
                                    }
                                }
                            }
                        }
                        // Closes the dialog after the choice is stored, whether or not the
                        // services were restarted.
                        dialog_charging.dismiss();
                    }
                });

                // Row three stores 4, which applyChargingRotation maps to index 2.
                layout_charging3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        img_charging3.setImageResource(R.drawable.radio_pressed);
                        img_charging2.setImageResource(R.drawable.radio_unpressed);
                        img_charging1.setImageResource(R.drawable.radio_unpressed);
                        img_charging4.setImageResource(R.drawable.radio_unpressed);
                        img_charging5.setImageResource(R.drawable.radio_unpressed);
                        img_charging6.setImageResource(R.drawable.radio_unpressed);
                        img_charging7.setImageResource(R.drawable.radio_unpressed);
                        img_charging8.setImageResource(R.drawable.radio_unpressed);

                        SharedPreferences.Editor edit = pref1.edit();
                        edit.putInt("charging", 4);
                        edit.apply();

                        if (pref1.getBoolean("main_button", true)) {
                            if (!pref1.getBoolean("app_betsu_jikkoutyuu", false)) {
                                // With "current" equal to 4, this row saves its choice but skips
                                // the service restart.
                                if (4 != pref1.getInt("current", 2)) {
                                    if (pref1.getBoolean("jyuudentyuu", false)) {
                                        edit = pref1.edit();
                                        edit.putInt("rotation_value", pref1.getInt("current", 2));
                                        edit.apply();
                                        applyChargingRotation();
                                    }
                                }
                            }
                        }
                        dialog_charging.dismiss();
                    }
                });

                // Row four's listener follows the same save, gate, apply and dismiss steps as the
                // other rows.
                layout_charging4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        img_charging4.setImageResource(R.drawable.radio_pressed);
                        img_charging2.setImageResource(R.drawable.radio_unpressed);
                        img_charging3.setImageResource(R.drawable.radio_unpressed);
                        img_charging4.setImageResource(R.drawable.radio_unpressed);
                        img_charging5.setImageResource(R.drawable.radio_unpressed);
                        img_charging6.setImageResource(R.drawable.radio_unpressed);
                        img_charging7.setImageResource(R.drawable.radio_unpressed);
                        img_charging8.setImageResource(R.drawable.radio_unpressed);

                        // Row four stores 5. applyChargingRotation maps 5 to index 3.
                        SharedPreferences.Editor edit = pref1.edit();
                        edit.putInt("charging", 5);
                        edit.apply();

                        if (pref1.getBoolean("main_button", true)) {
                            if (!pref1.getBoolean("app_betsu_jikkoutyuu", false)) {
                                // A "current" of 5 matches this row, so the restart is skipped and
                                // only the choice is saved.
                                if (5 != pref1.getInt("current", 2)) {
                                    if (pref1.getBoolean("jyuudentyuu", false)) {
                                        edit = pref1.edit();
                                        edit.putInt("rotation_value", pref1.getInt("current", 2));
                                        edit.apply();
                                        applyChargingRotation();
                                    }
                                }
                            }
                        }
                        dialog_charging.dismiss();
                    }
                });

                // Row five's listener follows the same save, gate, apply and dismiss steps.
                layout_charging5.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        img_charging5.setImageResource(R.drawable.radio_pressed);
                        img_charging2.setImageResource(R.drawable.radio_unpressed);
                        img_charging3.setImageResource(R.drawable.radio_unpressed);
                        img_charging1.setImageResource(R.drawable.radio_unpressed);
                        img_charging5.setImageResource(R.drawable.radio_unpressed);
                        img_charging6.setImageResource(R.drawable.radio_unpressed);
                        img_charging7.setImageResource(R.drawable.radio_unpressed);
                        img_charging8.setImageResource(R.drawable.radio_unpressed);

                        // Row five stores 6. applyChargingRotation maps 6 to index 4.
                        SharedPreferences.Editor edit = pref1.edit();
                        edit.putInt("charging", 6);
                        edit.apply();

                        if (pref1.getBoolean("main_button", true)) {
                            if (!pref1.getBoolean("app_betsu_jikkoutyuu", false)) {
                                // A "current" of 6 matches this row, so the services are not
                                // restarted.
                                if (6 != pref1.getInt("current", 2)) {
                                    if (pref1.getBoolean("jyuudentyuu", false)) {
                                        edit = pref1.edit();
                                        edit.putInt("rotation_value", pref1.getInt("current", 2));
                                        edit.apply();
                                        applyChargingRotation();
                                    }
                                }
                            }
                        }
                        dialog_charging.dismiss();
                    }
                });

                // Row six: same steps, writing the next value in the 0, 2, 4, 5, 6, 7, 8, 9
                // sequence.
                layout_charging6.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        img_charging6.setImageResource(R.drawable.radio_pressed);
                        img_charging2.setImageResource(R.drawable.radio_unpressed);
                        img_charging3.setImageResource(R.drawable.radio_unpressed);
                        img_charging1.setImageResource(R.drawable.radio_unpressed);
                        img_charging5.setImageResource(R.drawable.radio_unpressed);
                        img_charging4.setImageResource(R.drawable.radio_unpressed);
                        img_charging7.setImageResource(R.drawable.radio_unpressed);
                        img_charging8.setImageResource(R.drawable.radio_unpressed);

                        SharedPreferences.Editor edit = pref1.edit();
                        // Row six stores 7, which becomes index 5 when applied.
                        edit.putInt("charging", 7);
                        edit.apply();

                        if (pref1.getBoolean("main_button", true)) {
                            if (!pref1.getBoolean("app_betsu_jikkoutyuu", false)) {
                                if (7 != pref1.getInt("current", 2)) {
                                    if (pref1.getBoolean("jyuudentyuu", false)) {
                                        edit = pref1.edit();
                                        edit.putInt("rotation_value", pref1.getInt("current", 2));
                                        edit.apply();
                                        applyChargingRotation();
                                    }
                                }
                            }
                        }
                        dialog_charging.dismiss();
                    }
                });

                // Row seven: same steps as the other rows.
                layout_charging7.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        img_charging7.setImageResource(R.drawable.radio_pressed);
                        img_charging2.setImageResource(R.drawable.radio_unpressed);
                        img_charging3.setImageResource(R.drawable.radio_unpressed);
                        img_charging1.setImageResource(R.drawable.radio_unpressed);
                        img_charging5.setImageResource(R.drawable.radio_unpressed);
                        img_charging4.setImageResource(R.drawable.radio_unpressed);
                        img_charging6.setImageResource(R.drawable.radio_unpressed);
                        img_charging8.setImageResource(R.drawable.radio_unpressed);

                        SharedPreferences.Editor edit = pref1.edit();
                        // Row seven stores 8, which becomes index 6 when applied.
                        edit.putInt("charging", 8);
                        edit.apply();

                        if (pref1.getBoolean("main_button", true)) {
                            if (!pref1.getBoolean("app_betsu_jikkoutyuu", false)) {
                                if (8 != pref1.getInt("current", 2)) {
                                    if (pref1.getBoolean("jyuudentyuu", false)) {
                                        edit = pref1.edit();
                                        edit.putInt("rotation_value", pref1.getInt("current", 2));
                                        edit.apply();
                                        applyChargingRotation();
                                    }
                                }
                            }
                        }
                        dialog_charging.dismiss();
                    }
                });

                // Row eight is the last entry of the sequence.
                layout_charging8.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        img_charging8.setImageResource(R.drawable.radio_pressed);
                        img_charging2.setImageResource(R.drawable.radio_unpressed);
                        img_charging3.setImageResource(R.drawable.radio_unpressed);
                        img_charging1.setImageResource(R.drawable.radio_unpressed);
                        img_charging5.setImageResource(R.drawable.radio_unpressed);
                        img_charging4.setImageResource(R.drawable.radio_unpressed);
                        img_charging6.setImageResource(R.drawable.radio_unpressed);
                        img_charging7.setImageResource(R.drawable.radio_unpressed);

                        SharedPreferences.Editor edit = pref1.edit();
                        // Row eight stores 9, which becomes index 7, the highest index sent to the
                        // services.
                        edit.putInt("charging", 9);
                        edit.apply();

                        if (pref1.getBoolean("main_button", true)) {
                            if (!pref1.getBoolean("app_betsu_jikkoutyuu", false)) {
                                // A "current" of 9 matches this row, so the restart is skipped.
                                if (9 != pref1.getInt("current", 2)) {
                                    if (pref1.getBoolean("jyuudentyuu", false)) {
                                        edit = pref1.edit();
                                        edit.putInt("rotation_value", pref1.getInt("current", 2));
                                        edit.apply();
                                        applyChargingRotation();
                                    }
                                }
                            }
                        }
                        dialog_charging.dismiss();
                    }
                });
                // Shown only after all eight row listeners are attached, so no row can be tapped
                // before it has a handler.
                dialog_charging.show();
            }
        });

        // Builds the same dialog layout as the charging button. It reads and writes "headphone"
        // instead of "charging", gates on jacktyuu instead of jyuudentyuu, and applies through
        // applyHeadphoneRotation.
        img_btn_headphone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Gets the preferences again at tap time. Every headphone row listener reads and
                // writes through this field.
                pref1 = getSharedPreferences("main_rotation", Context.MODE_MULTI_PROCESS);
                dialog_charging = new Dialog(LF_Special_Activity.this);
                // As in the charging dialog, requestFeature has to come before setContentView.
                // Here it removes the title bar.
                dialog_charging.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                dialog_charging.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                dialog_charging.setContentView(R.layout.lf_dialog_rotation1);
                // Transparent window background, so only the layout's own content shows around the
                // rows.
                dialog_charging.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                // Same row ids as the charging dialog, because both dialogs inflate
                // lf_dialog_rotation1.
                layout_headphone1 = dialog_charging.findViewById(R.id.layout_1);
                layout_headphone2 = dialog_charging.findViewById(R.id.layout_2);
                layout_headphone3 = dialog_charging.findViewById(R.id.layout_3);
                layout_headphone4 = dialog_charging.findViewById(R.id.layout_4);
                layout_headphone5 = dialog_charging.findViewById(R.id.layout_5);
                layout_headphone6 = dialog_charging.findViewById(R.id.layout_6);
                layout_headphone7 = dialog_charging.findViewById(R.id.layout_7);
                layout_headphone8 = dialog_charging.findViewById(R.id.layout_8);

                // The indicator images, in row order, from the same layout.
                img_headphone1 = dialog_charging.findViewById(R.id.img_rotate1);
                img_headphone2 = dialog_charging.findViewById(R.id.img_rotate2);
                img_headphone3 = dialog_charging.findViewById(R.id.img_rotate3);
                img_headphone4 = dialog_charging.findViewById(R.id.img_rotate4);
                img_headphone5 = dialog_charging.findViewById(R.id.img_rotate5);
                img_headphone6 = dialog_charging.findViewById(R.id.img_rotate6);
                img_headphone7 = dialog_charging.findViewById(R.id.img_rotate7);
                img_headphone8 = dialog_charging.findViewById(R.id.img_rotate8);

                // Uses the same value-to-row mapping as the charging dialog, on the "headphone"
                // key. A missing key reads as 0 and marks row one. A stored 7, for example,
                // presses the sixth indicator.
                if (pref1.getInt("headphone", 0) == 0) {
                    img_headphone1.setImageResource(R.drawable.radio_pressed);
                    img_headphone2.setImageResource(R.drawable.radio_unpressed);
                    img_headphone3.setImageResource(R.drawable.radio_unpressed);
                    img_headphone4.setImageResource(R.drawable.radio_unpressed);
                    img_headphone5.setImageResource(R.drawable.radio_unpressed);
                    img_headphone6.setImageResource(R.drawable.radio_unpressed);
                    img_headphone7.setImageResource(R.drawable.radio_unpressed);
                    img_headphone8.setImageResource(R.drawable.radio_unpressed);
                }

                // A stored 2 is row two.
                if (pref1.getInt("headphone", 0) == 2) {
                    img_headphone2.setImageResource(R.drawable.radio_pressed);
                    img_headphone1.setImageResource(R.drawable.radio_unpressed);
                    img_headphone3.setImageResource(R.drawable.radio_unpressed);
                    img_headphone4.setImageResource(R.drawable.radio_unpressed);
                    img_headphone5.setImageResource(R.drawable.radio_unpressed);
                    img_headphone6.setImageResource(R.drawable.radio_unpressed);
                    img_headphone7.setImageResource(R.drawable.radio_unpressed);
                    img_headphone8.setImageResource(R.drawable.radio_unpressed);
                }

                // A stored 4 is row three.
                if (pref1.getInt("headphone", 0) == 4) {
                    img_headphone3.setImageResource(R.drawable.radio_pressed);
                    img_headphone2.setImageResource(R.drawable.radio_unpressed);
                    img_headphone1.setImageResource(R.drawable.radio_unpressed);
                    img_headphone4.setImageResource(R.drawable.radio_unpressed);
                    img_headphone5.setImageResource(R.drawable.radio_unpressed);
                    img_headphone6.setImageResource(R.drawable.radio_unpressed);
                    img_headphone7.setImageResource(R.drawable.radio_unpressed);
                    img_headphone8.setImageResource(R.drawable.radio_unpressed);
                }

                // A stored 5 is row four.
                if (pref1.getInt("headphone", 0) == 5) {
                    img_headphone4.setImageResource(R.drawable.radio_pressed);
                    img_headphone2.setImageResource(R.drawable.radio_unpressed);
                    img_headphone3.setImageResource(R.drawable.radio_unpressed);
                    img_headphone1.setImageResource(R.drawable.radio_unpressed);
                    img_headphone5.setImageResource(R.drawable.radio_unpressed);
                    img_headphone6.setImageResource(R.drawable.radio_unpressed);
                    img_headphone7.setImageResource(R.drawable.radio_unpressed);
                    img_headphone8.setImageResource(R.drawable.radio_unpressed);
                }

                // A stored 6 is row five.
                if (pref1.getInt("headphone", 0) == 6) {
                    img_headphone5.setImageResource(R.drawable.radio_pressed);
                    img_headphone2.setImageResource(R.drawable.radio_unpressed);
                    img_headphone3.setImageResource(R.drawable.radio_unpressed);
                    img_headphone4.setImageResource(R.drawable.radio_unpressed);
                    img_headphone1.setImageResource(R.drawable.radio_unpressed);
                    img_headphone6.setImageResource(R.drawable.radio_unpressed);
                    img_headphone7.setImageResource(R.drawable.radio_unpressed);
                    img_headphone8.setImageResource(R.drawable.radio_unpressed);
                }

                // A stored 7 is row six.
                if (pref1.getInt("headphone", 0) == 7) {
                    img_headphone6.setImageResource(R.drawable.radio_pressed);
                    img_headphone2.setImageResource(R.drawable.radio_unpressed);
                    img_headphone3.setImageResource(R.drawable.radio_unpressed);
                    img_headphone4.setImageResource(R.drawable.radio_unpressed);
                    img_headphone5.setImageResource(R.drawable.radio_unpressed);
                    img_headphone1.setImageResource(R.drawable.radio_unpressed);
                    img_headphone7.setImageResource(R.drawable.radio_unpressed);
                    img_headphone8.setImageResource(R.drawable.radio_unpressed);
                }

                // A stored 8 is row seven.
                if (pref1.getInt("headphone", 0) == 8) {
                    img_headphone7.setImageResource(R.drawable.radio_pressed);
                    img_headphone2.setImageResource(R.drawable.radio_unpressed);
                    img_headphone3.setImageResource(R.drawable.radio_unpressed);
                    img_headphone4.setImageResource(R.drawable.radio_unpressed);
                    img_headphone5.setImageResource(R.drawable.radio_unpressed);
                    img_headphone6.setImageResource(R.drawable.radio_unpressed);
                    img_headphone1.setImageResource(R.drawable.radio_unpressed);
                    img_headphone8.setImageResource(R.drawable.radio_unpressed);
                }

                // A stored 9 is row eight.
                if (pref1.getInt("headphone", 0) == 9) {
                    img_headphone8.setImageResource(R.drawable.radio_pressed);
                    img_headphone2.setImageResource(R.drawable.radio_unpressed);
                    img_headphone3.setImageResource(R.drawable.radio_unpressed);
                    img_headphone4.setImageResource(R.drawable.radio_unpressed);
                    img_headphone5.setImageResource(R.drawable.radio_unpressed);
                    img_headphone6.setImageResource(R.drawable.radio_unpressed);
                    img_headphone7.setImageResource(R.drawable.radio_unpressed);
                    img_headphone1.setImageResource(R.drawable.radio_unpressed);
                }

                // Row one stores 0, the same value a missing "headphone" key reads as.
                layout_headphone1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        img_headphone1.setImageResource(R.drawable.radio_pressed);
                        img_headphone2.setImageResource(R.drawable.radio_unpressed);
                        img_headphone3.setImageResource(R.drawable.radio_unpressed);
                        img_headphone4.setImageResource(R.drawable.radio_unpressed);
                        img_headphone5.setImageResource(R.drawable.radio_unpressed);
                        img_headphone6.setImageResource(R.drawable.radio_unpressed);
                        img_headphone7.setImageResource(R.drawable.radio_unpressed);
                        img_headphone8.setImageResource(R.drawable.radio_unpressed);

                        // The in-memory preferences change as soon as apply is called, so
                        // applyHeadphoneRotation sees 0 right away.
                        SharedPreferences.Editor edit = pref1.edit();
                        edit.putInt("headphone", 0);
                        edit.apply();

                        // Same four-step gate as the charging rows, except that the last check
                        // reads jacktyuu. If any check fails, the choice is saved without
                        // restarting services.
                        if (pref1.getBoolean("main_button", true)) {
                            if (!pref1.getBoolean("app_betsu_jikkoutyuu", false)) {
                                if (pref1.getInt("rotation_select", 2) != pref1.getInt("current", 2)) {
                                    // jacktyuu defaults to false, so when the key has never been
                                    // written, no restart happens.
                                    if (pref1.getBoolean("jacktyuu", false)) {
                                        // Copies "current" into "rotation_value" just before the
                                        // restart, as the charging rows do.
                                        edit = pref1.edit();
                                        edit.putInt("rotation_value", pref1.getInt("current", 2));
                                        edit.apply();
                                        // Reads "headphone" through the static pref. The value
                                        // just stored is 0, so headphone_index becomes 0.
                                        applyHeadphoneRotation();
                                    }
                                }
                            }
                        }
                        // Dismisses the dialog on every path, whether or not the services were
                        // restarted.
                        dialog_charging.dismiss();
                    }
                });

                // Row two stores 2, which applyHeadphoneRotation maps to index 1.
                layout_headphone2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        img_headphone2.setImageResource(R.drawable.radio_pressed);
                        img_headphone1.setImageResource(R.drawable.radio_unpressed);
                        img_headphone3.setImageResource(R.drawable.radio_unpressed);
                        img_headphone4.setImageResource(R.drawable.radio_unpressed);
                        img_headphone5.setImageResource(R.drawable.radio_unpressed);
                        img_headphone6.setImageResource(R.drawable.radio_unpressed);
                        img_headphone7.setImageResource(R.drawable.radio_unpressed);
                        img_headphone8.setImageResource(R.drawable.radio_unpressed);

                        SharedPreferences.Editor edit = pref1.edit();
                        edit.putInt("headphone", 2);
                        edit.apply();
                        if (pref1.getBoolean("main_button", true)) {
                            if (!pref1.getBoolean("app_betsu_jikkoutyuu", false)) {
                                // If "current" is missing it reads as 2, which matches this row,
                                // so the restart is skipped.
                                if (2 != pref1.getInt("current", 2)) {
                                    if (pref1.getBoolean("jacktyuu", false)) {
                                        edit = pref1.edit();
                                        edit.putInt("rotation_value", pref1.getInt("current", 2));
                                        edit.apply();
                                        applyHeadphoneRotation();
                                    }
                                }
                            }
                        }
                        dialog_charging.dismiss();
                    }
                });

                // Row three stores 4, which becomes index 2.
                layout_headphone3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        img_headphone3.setImageResource(R.drawable.radio_pressed);
                        img_headphone2.setImageResource(R.drawable.radio_unpressed);
                        img_headphone1.setImageResource(R.drawable.radio_unpressed);
                        img_headphone4.setImageResource(R.drawable.radio_unpressed);
                        img_headphone5.setImageResource(R.drawable.radio_unpressed);
                        img_headphone6.setImageResource(R.drawable.radio_unpressed);
                        img_headphone7.setImageResource(R.drawable.radio_unpressed);
                        img_headphone8.setImageResource(R.drawable.radio_unpressed);

                        SharedPreferences.Editor edit = pref1.edit();
                        edit.putInt("headphone", 4);
                        edit.apply();

                        if (pref1.getBoolean("main_button", true)) {
                            if (!pref1.getBoolean("app_betsu_jikkoutyuu", false)) {
                                // A "current" of 4 skips the restart for this row.
                                if (4 != pref1.getInt("current", 2)) {
                                    if (pref1.getBoolean("jacktyuu", false)) {
                                        edit = pref1.edit();
                                        edit.putInt("rotation_value", pref1.getInt("current", 2));
                                        edit.apply();
                                        applyHeadphoneRotation();
                                    }
                                }
                            }
                        }
                        dialog_charging.dismiss();
                    }
                });

                // Row four's listener follows the same save, gate, apply and dismiss steps.
                layout_headphone4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        img_headphone4.setImageResource(R.drawable.radio_pressed);
                        img_headphone2.setImageResource(R.drawable.radio_unpressed);
                        img_headphone3.setImageResource(R.drawable.radio_unpressed);
                        img_headphone4.setImageResource(R.drawable.radio_unpressed);
                        img_headphone5.setImageResource(R.drawable.radio_unpressed);
                        img_headphone6.setImageResource(R.drawable.radio_unpressed);
                        img_headphone7.setImageResource(R.drawable.radio_unpressed);
                        img_headphone8.setImageResource(R.drawable.radio_unpressed);

                        SharedPreferences.Editor edit = pref1.edit();
                        // Row four stores 5, which becomes index 3.
                        edit.putInt("headphone", 5);
                        edit.apply();

                        if (pref1.getBoolean("main_button", true)) {
                            if (!pref1.getBoolean("app_betsu_jikkoutyuu", false)) {
                                if (5 != pref1.getInt("current", 2)) {
                                    if (pref1.getBoolean("jacktyuu", false)) {
                                        edit = pref1.edit();
                                        edit.putInt("rotation_value", pref1.getInt("current", 2));
                                        edit.apply();
                                        applyHeadphoneRotation();
                                    }
                                }
                            }
                        }
                        dialog_charging.dismiss();
                    }
                });

                // Row five's listener follows the same save, gate, apply and dismiss steps.
                layout_headphone5.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        img_headphone5.setImageResource(R.drawable.radio_pressed);
                        img_headphone2.setImageResource(R.drawable.radio_unpressed);
                        img_headphone3.setImageResource(R.drawable.radio_unpressed);
                        img_headphone1.setImageResource(R.drawable.radio_unpressed);
                        img_headphone5.setImageResource(R.drawable.radio_unpressed);
                        img_headphone6.setImageResource(R.drawable.radio_unpressed);
                        img_headphone7.setImageResource(R.drawable.radio_unpressed);
                        img_headphone8.setImageResource(R.drawable.radio_unpressed);

                        SharedPreferences.Editor edit = pref1.edit();
                        // Row five stores 6, which becomes index 4.
                        edit.putInt("headphone", 6);
                        edit.apply();

                        if (pref1.getBoolean("main_button", true)) {
                            if (!pref1.getBoolean("app_betsu_jikkoutyuu", false)) {
                                if (6 != pref1.getInt("current", 2)) {
                                    if (pref1.getBoolean("jacktyuu", false)) {
                                        edit = pref1.edit();
                                        edit.putInt("rotation_value", pref1.getInt("current", 2));
                                        edit.apply();
                                        applyHeadphoneRotation();
                                    }
                                }
                            }
                        }
                        dialog_charging.dismiss();
                    }
                });

                // Row six: same steps as the other headphone rows.
                layout_headphone6.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        img_headphone6.setImageResource(R.drawable.radio_pressed);
                        img_headphone2.setImageResource(R.drawable.radio_unpressed);
                        img_headphone3.setImageResource(R.drawable.radio_unpressed);
                        img_headphone1.setImageResource(R.drawable.radio_unpressed);
                        img_headphone5.setImageResource(R.drawable.radio_unpressed);
                        img_headphone4.setImageResource(R.drawable.radio_unpressed);
                        img_headphone7.setImageResource(R.drawable.radio_unpressed);
                        img_headphone8.setImageResource(R.drawable.radio_unpressed);

                        SharedPreferences.Editor edit = pref1.edit();
                        // Row six stores 7, which becomes index 5.
                        edit.putInt("headphone", 7);
                        edit.apply();

                        if (pref1.getBoolean("main_button", true)) {
                            if (!pref1.getBoolean("app_betsu_jikkoutyuu", false)) {
                                if (7 != pref1.getInt("current", 2)) {
                                    if (pref1.getBoolean("jacktyuu", false)) {
                                        edit = pref1.edit();
                                        edit.putInt("rotation_value", pref1.getInt("current", 2));
                                        edit.apply();
                                        applyHeadphoneRotation();
                                    }
                                }
                            }
                        }
                        dialog_charging.dismiss();
                    }
                });

                // Row seven: same steps.
                layout_headphone7.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        img_headphone7.setImageResource(R.drawable.radio_pressed);
                        img_headphone2.setImageResource(R.drawable.radio_unpressed);
                        img_headphone3.setImageResource(R.drawable.radio_unpressed);
                        img_headphone1.setImageResource(R.drawable.radio_unpressed);
                        img_headphone5.setImageResource(R.drawable.radio_unpressed);
                        img_headphone4.setImageResource(R.drawable.radio_unpressed);
                        img_headphone6.setImageResource(R.drawable.radio_unpressed);
                        img_headphone8.setImageResource(R.drawable.radio_unpressed);

                        SharedPreferences.Editor edit = pref1.edit();
                        // Row seven stores 8, which becomes index 6.
                        edit.putInt("headphone", 8);
                        edit.apply();

                        if (pref1.getBoolean("main_button", true)) {
                            if (!pref1.getBoolean("app_betsu_jikkoutyuu", false)) {
                                if (8 != pref1.getInt("current", 2)) {
                                    if (pref1.getBoolean("jacktyuu", false)) {
                                        edit = pref1.edit();
                                        edit.putInt("rotation_value", pref1.getInt("current", 2));
                                        edit.apply();
                                        applyHeadphoneRotation();
                                    }
                                }
                            }
                        }
                        dialog_charging.dismiss();
                    }
                });

                // Row eight is the last headphone row.
                layout_headphone8.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        img_headphone8.setImageResource(R.drawable.radio_pressed);
                        img_headphone2.setImageResource(R.drawable.radio_unpressed);
                        img_headphone3.setImageResource(R.drawable.radio_unpressed);
                        img_headphone1.setImageResource(R.drawable.radio_unpressed);
                        img_headphone5.setImageResource(R.drawable.radio_unpressed);
                        img_headphone4.setImageResource(R.drawable.radio_unpressed);
                        img_headphone6.setImageResource(R.drawable.radio_unpressed);
                        img_headphone7.setImageResource(R.drawable.radio_unpressed);

                        SharedPreferences.Editor edit = pref1.edit();
                        // Row eight stores 9, which becomes index 7.
                        edit.putInt("headphone", 9);
                        edit.apply();

                        if (pref1.getBoolean("main_button", true)) {
                            if (!pref1.getBoolean("app_betsu_jikkoutyuu", false)) {
                                // A "current" of 9 skips the restart for this row.
                                if (9 != pref1.getInt("current", 2)) {
                                    if (pref1.getBoolean("jacktyuu", false)) {
                                        edit = pref1.edit();
                                        edit.putInt("rotation_value", pref1.getInt("current", 2));
                                        edit.apply();
                                        applyHeadphoneRotation();
                                    }
                                }
                            }
                        }
                        dialog_charging.dismiss();
                    }
                });
                // Shown after all eight listeners are attached.
                dialog_charging.show();
            }
        });

        // A failure to register is caught here, so the rest of the screen still works. onDestroy
        // wraps unregisterReceiver the same way, because that call throws IllegalArgumentException
        // for a receiver that was never registered.
        try {
            obj_broadcast = new Cls_BrodcastReceiver(this);
            IntentFilter intentFilter = new IntentFilter();
            // The platform sends this broadcast when system dialogs are being closed, for example
            // when the user goes home. Receiving it finishes this activity.
            intentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            registerReceiver(obj_broadcast, intentFilter);
        } catch (Exception e) {
            // getStackTrace has no side effect here, so a failure is dropped without being logged.
            e.getStackTrace();
        }

    }

    // Maps the stored charging choice to a rotation index and restarts the rotation services with it.
    public static void applyChargingRotation() {

        // Stored values 0, 2, 4, 5, 6, 7, 8 and 9 map in order to indexes 0 through 7. For example,
        // a stored 6, written by the fifth row, sends index 4. Any other stored value matches no
        // branch, so charging_index keeps what it held after the previous call, starting at 0.
        if (pref.getInt("charging", 0) == 0) {
            charging_index = 0;
        }
        if (pref.getInt("charging", 0) == 2) {
            charging_index = 1;
        }
        if (pref.getInt("charging", 0) == 4) {
            charging_index = 2;
        }
        if (pref.getInt("charging", 0) == 5) {
            charging_index = 3;
        }
        if (pref.getInt("charging", 0) == 6) {
            charging_index = 4;
        }
        if (pref.getInt("charging", 0) == 7) {
            charging_index = 5;
        }
        if (pref.getInt("charging", 0) == 8) {
            charging_index = 6;
        }
        if (pref.getInt("charging", 0) == 9) {
            charging_index = 7;
        }

        // Starts LF_Device_Rotate_Service, then stops LF_Rotation_Service so that it can be
        // started again below with the new extras. Each of these two calls has its own try, so one
        // failing does not stop the other or the starts that follow.
        try {
            obj_activity.startService(new Intent(obj_activity.getApplicationContext(),
                    LF_Device_Rotate_Service.class));
        } catch (Exception e) {
            e.getStackTrace();
        }
        try {
            obj_activity.stopService(new Intent(obj_activity.getApplicationContext(),
                    LF_Rotation_Service.class));
        } catch (Exception e) {
            e.getStackTrace();
        }

        // Both services receive app_betsu_tekiyou set to true and number set to charging_index.
        // For example, a stored charging value of 8 sends number 6.
        Intent intent = new Intent(obj_activity.getApplicationContext(), LF_Rotation_Service.class);
        intent.putExtra("app_betsu_tekiyou", true);
        intent.putExtra("number", charging_index);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // This start is outside any try, so an exception from startService propagates to the row
        // listener that called this method.
        obj_activity.startService(intent);

        // The notification service gets the same two extras, so it receives the same index as the
        // rotation service.
        Intent intent4 = new Intent(obj_activity.getApplicationContext(), LF_Notification_Service.class);
        intent4.putExtra("app_betsu_tekiyou", true);
        intent4.putExtra("number", charging_index);
        intent4.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        obj_activity.startService(intent4);
    }

    // Maps the stored headphone choice to a rotation index and restarts the rotation services with it.
    public static void applyHeadphoneRotation() {

        // This uses the same mapping as the charging method but keeps its own static
        // headphone_index. A stored 9 from the eighth row sends index 7, and an unmapped value
        // reuses the last headphone_index.
        if (pref.getInt("headphone", 0) == 0) {
            headphone_index = 0;
        }
        if (pref.getInt("headphone", 0) == 2) {
            headphone_index = 1;
        }
        if (pref.getInt("headphone", 0) == 4) {
            headphone_index = 2;
        }
        if (pref.getInt("headphone", 0) == 5) {
            headphone_index = 3;
        }
        if (pref.getInt("headphone", 0) == 6) {
            headphone_index = 4;
        }
        if (pref.getInt("headphone", 0) == 7) {
            headphone_index = 5;
        }
        if (pref.getInt("headphone", 0) == 8) {
            headphone_index = 6;
        }
        if (pref.getInt("headphone", 0) == 9) {
            headphone_index = 7;
        }

        // Same stop-then-restart sequence as applyChargingRotation, each of the first two calls in
        // its own try.
        try {
            obj_activity.startService(new Intent(obj_activity.getApplicationContext(),
                    LF_Device_Rotate_Service.class));
        } catch (Exception e) {
            e.getStackTrace();
        }
        try {
            obj_activity.stopService(new Intent(obj_activity.getApplicationContext(),
                    LF_Rotation_Service.class));
        } catch (Exception e) {
            e.getStackTrace();
        }

        // Sends headphone_index as "number". A stored headphone value of 4, for example, sends 2.
        Intent intent = new Intent(obj_activity.getApplicationContext(), LF_Rotation_Service.class);
        intent.putExtra("app_betsu_tekiyou", true);
        intent.putExtra("number", headphone_index);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        obj_activity.startService(intent);

        // The notification service receives the same headphone index.
        Intent intent4 = new Intent(obj_activity.getApplicationContext(), LF_Notification_Service.class);
        intent4.putExtra("app_betsu_tekiyou", true);
        intent4.putExtra("number", headphone_index);
        intent4.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        obj_activity.startService(intent4);
    }

    /**
     * Only delegates to the superclass. The platform calls this only for configuration changes the
     * activity declares it handles itself. For other changes it recreates the activity and runs
     * onCreate again.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Unregisters the receiver registered in onCreate. The try keeps an unregistered or null
     * receiver from crashing the teardown.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            unregisterReceiver(obj_broadcast);
        } catch (Exception e) {
            e.getStackTrace();
        }

    }

    /**
     * An inner receiver that holds the activity passed to it. onReceive finishes that activity
     * whatever the intent contains, so the filter registered in onCreate decides which broadcasts
     * close the screen.
     */
    public class Cls_BrodcastReceiver extends BroadcastReceiver {
        final LF_Special_Activity activity;

        public Cls_BrodcastReceiver(LF_Special_Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            activity.finish();
        }
    }

    /**
     * Every finish in this class, including those from the back button, onBackPressed and the
     * receiver, passes through here. Calling overridePendingTransition(0, 0) right after it
     * removes the exit animation.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    /**
     * The default onBackPressed finishes this activity. The main screen is then started
     * explicitly, and the interstitial is shown on top only if its load from onCreate has
     * completed. Otherwise back just leaves without an ad.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        Intent i_back = new Intent(LF_Special_Activity.this, LF_MainActivity.class);
        startActivity(i_back);
        finish();


        // isLoaded is false while the request is still pending or if it failed, and in that case
        // no ad is shown.
        if (entryInterstitialAd.isLoaded()) {
            entryInterstitialAd.show();
        }

    }
}
