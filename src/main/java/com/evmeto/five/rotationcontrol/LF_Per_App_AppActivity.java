/*
 * Shows a screen with an on/off switch backed by the "access_prmsn_enable" flag in the
 * "main_rotation" preferences, drawn as the onswitch or offswitch image. Turning the switch on
 * sets the flag at once when checkAccessibilityEnabled last found one of this package's
 * accessibility services enabled. Otherwise a dialog asks first, and its OK button sets the flag
 * and opens the system accessibility settings. onResume clears the flag again if no such service
 * is enabled, so the switch follows the real setting when the user comes back. A receiver
 * registered in onCreate and unregistered in onDestroy finishes the screen when system dialogs
 * close, and the interstitial ad loaded in onCreate is shown only from onBackPressed.
 */
package com.evmeto.five.rotationcontrol;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class LF_Per_App_AppActivity extends AppCompatActivity {

    SharedPreferences pref1;
    ImageButton img_btn_back,img_btn_on_off,img_btn_next;
    /**
     * Static, so it outlives a single instance; onDestroy dismisses whatever dialog it still
     * holds.
     */
    static Dialog dialog_enable;
    Button btn_cancel,btn_ok;
    CloseDialogsReceiver modal_obj=null;
    /**
     * Written only by checkAccessibilityEnabled and read by the switch handler, so it holds the
     * result of the last check made in onCreate or onResume, not a fresh one at click time.
     */
    boolean check_enable =false;
    String packagename;
    InterstitialAd entryInterstitialAd;
    private SharedPreferences pref=null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lf_activity_per_app);


        // Loaded here but shown only in onBackPressed, and only if loading has finished by then.
        entryInterstitialAd = new InterstitialAd(this);
        entryInterstitialAd.setAdUnitId(getString(R.string.interstitial));
        AdRequest entryRequest = new AdRequest.Builder().build();
        entryInterstitialAd.loadAd(entryRequest);


        AdView banAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        banAdView.loadAd(adRequest);



        // The same "main_rotation" file is opened by the power receiver and the reset services, so
        // all of them share "access_prmsn_enable" and the other keys.
        pref=getSharedPreferences("main_rotation",Context.MODE_MULTI_PROCESS);
        img_btn_back=findViewById(R.id.img_btn_back);
        img_btn_on_off=findViewById(R.id.img_btn_on_off_per_app);
        img_btn_next=findViewById(R.id.img_btn_next);

        packagename=getPackageName();

        // Called for its side effect on check_enable, which the click handler needs; the returned
        // value is ignored here.
        checkAccessibilityEnabled();
        // The two tests are opposites, so exactly one image is set.
        if(pref.getBoolean("access_prmsn_enable",false)){
            img_btn_on_off.setImageResource(R.drawable.onswitch);
        }
        if(!pref.getBoolean("access_prmsn_enable",false)){
            img_btn_on_off.setImageResource(R.drawable.offswitch);
        }
        img_btn_on_off.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                try{
                    // An absent key counts as off, as the image drawn in onCreate shows.
                    if(pref.getBoolean("access_prmsn_enable",false)){
                        SharedPreferences.Editor editor =pref.edit();
                        editor.putBoolean("access_prmsn_enable", false);
                        editor.apply();
                        img_btn_on_off.setImageResource(R.drawable.offswitch);
                    }
                    else{
                        // No enabled service was found at the last check, so the flag is not set
                        // until the user confirms in the dialog.
                        if(!check_enable){
                            pref1=getSharedPreferences("main_rotation",Context.MODE_MULTI_PROCESS);
                            dialog_enable=new Dialog(LF_Per_App_AppActivity.this);
                            // requestFeature has to run before setContentView, or Android throws
                            // when features are requested after content is added.
                            dialog_enable.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                            dialog_enable.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                            dialog_enable.setContentView(R.layout.lf_dialog_enable_accessbility);
                            dialog_enable.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                            btn_cancel=dialog_enable.findViewById(R.id.btn_cancel);
                            btn_ok=dialog_enable.findViewById(R.id.btn_ok);
                            btn_cancel.setOnClickListener(new View.OnClickListener(){
                                @Override
                                public void onClick(View v){
                                    dialog_enable.dismiss();
                                }
                            });
                            btn_ok.setOnClickListener(new View.OnClickListener(){
                                @Override
                                public void onClick(View v){
                                    // The flag is set to true before the user has enabled
                                    // anything; if the service is still off on return, onResume
                                    // sets it back to false.
                                    SharedPreferences.Editor editor =pref1.edit();
                                    editor.putBoolean("access_prmsn_enable",true);
                                    editor.apply();
                                    img_btn_on_off.setImageResource(R.drawable.onswitch);
                                    try{
                                        Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                                        // NEW_TASK opens the settings screen in its own task.
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(intent);
                                        // Reached only when startActivity did not throw, so a
                                        // failed launch leaves the dialog open.
                                        dialog_enable.dismiss();
                                    }catch(Exception e){
                                        e.getStackTrace();
                                    }
                                }
                            });
                            dialog_enable.show();
                        }
                        else{
                            SharedPreferences.Editor editor =pref.edit();
                            editor.putBoolean("access_prmsn_enable",true);
                            editor.apply();
                            img_btn_on_off.setImageResource(R.drawable.onswitch);
                        }
                    }
                }catch(Exception e){
                    e.getStackTrace();
                }
            }
        });
        img_btn_next.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                try {
                    Intent i=new Intent(getApplicationContext(), LF_List_Of_App.class);
                    // The intent is built from the application context, which has no task of its
                    // own, so NEW_TASK is set.
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(i);
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        });
        img_btn_back.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // Unlike onBackPressed, this button returns to the main screen without trying to
                // show the interstitial.
                Intent i_back = new Intent(LF_Per_App_AppActivity.this, LF_MainActivity.class);
                startActivity(i_back);
                finish();
            }
        });
        try {
            // The receiver keeps a reference to this activity; onDestroy unregisters it, and any
            // exception here leaves it unregistered.
            modal_obj = new CloseDialogsReceiver(this);
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            registerReceiver(modal_obj,filter);
        }catch(Exception e){
            e.getStackTrace();
        }
    }
    // Returns whether an enabled accessibility service belongs to this package
    public boolean checkAccessibilityEnabled() {
        // Reset first, so a disabled setting, a missing service list or an exception all produce
        // false.
        check_enable=false;
        try{
            int accessibilityEnabled = 0;
            String service="";
            ContentResolver contentResolver=getContentResolver();
            // The setting is 1 when accessibility is on; the default 0 treats a missing setting as
            // off.
            accessibilityEnabled = Settings.Secure.getInt(contentResolver,Settings.Secure.ACCESSIBILITY_ENABLED,0);
            if (accessibilityEnabled==1) {
                service = Settings.Secure.getString(contentResolver,Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
                TextUtils.SimpleStringSplitter mStringColonSplitter = new TextUtils.SimpleStringSplitter(':');
                // The setting is a colon-separated list of service component names, and null
                // becomes an empty list. For example,
                // "com.x/.A:com.evmeto.five.rotationcontrol/.S" splits into two entries, and the
                // second contains the package name, so check_enable becomes true.
                mStringColonSplitter.setString(service != null ? service : "");
                while (mStringColonSplitter.hasNext()) {
                    String accessibilityService = mStringColonSplitter.next();
                    // This is a substring test, so any entry whose text contains the package name
                    // counts. The loop does not stop at the first match, but the result is the
                    // same.
                    if (accessibilityService.contains(packagename)) {
                        check_enable = true;
                    }
                }
                return check_enable;
            }
            return check_enable;
        }catch(Exception e){
            e.getStackTrace();
        }
        return check_enable;
    }

    // Finishes the activity when system dialogs are closed
    public class CloseDialogsReceiver extends BroadcastReceiver{
        /**
         * The activity passed in at registration; onReceive finishes it.
         */
        final LF_Per_App_AppActivity activity;

        public CloseDialogsReceiver(LF_Per_App_AppActivity act)
        {
            this.activity = act;
        }
        @Override
        public void onReceive(Context context, Intent intent) {
            activity.finish();
        }
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    @Override
    public void onResume(){
        super.onResume();
        // Runs when the screen comes back into view, for example on return from the accessibility
        // settings. It also refreshes check_enable for the next click.
        if(!checkAccessibilityEnabled()){
            SharedPreferences.Editor editor =pref.edit();
            editor.putBoolean("access_prmsn_enable",false);
            editor.apply();
        }
        if(pref.getBoolean("access_prmsn_enable",false)){
            img_btn_on_off.setImageResource(R.drawable.onswitch);
        }
        if(!pref.getBoolean("access_prmsn_enable",false)){
            img_btn_on_off.setImageResource(R.drawable.offswitch);
        }
    }
    @Override
    public void onStop(){
        super.onStop();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // unregisterReceiver throws IllegalArgumentException when the receiver is not
            // registered, for example when registration in onCreate failed.
            unregisterReceiver(modal_obj);
        }catch(Exception e){
            e.getStackTrace();
        }
        // The static dialog is closed with the activity that showed it.
        if(dialog_enable!=null){
            dialog_enable.dismiss();
        }
    }
    @Override
    public void finish(){
        super.finish();
        // Turns off the exit animation on every finish, including those from the back button,
        // onBackPressed and the close-dialogs receiver.
        overridePendingTransition(0, 0);
    }
    @Override
    public void onBackPressed() {
        // super.onBackPressed already finishes this activity; the main screen is then started and
        // the interstitial is shown over it if it has loaded.
        super.onBackPressed();
        Intent i_back = new Intent(this, LF_MainActivity.class);
        startActivity(i_back);
        finish();
        if (entryInterstitialAd.isLoaded()) {
            entryInterstitialAd.show();
        }
    }
}
