/*
 * Watches foreground window changes and, whenever the front activity's package changes, looks up
 * that package's stored index in the main_rotation preferences and restarts the rotation services
 * with it. onAccessibilityEvent drives everything: it reloads the preferences, keeps only real
 * activities through findActivityInfo, and compares the new index with applied_index, the index
 * last passed on. On a change, saveRotationValue writes rotation_value for the outgoing index.
 * Then either applyChargingRotation or restartServices starts LF_Device_Rotate_Service and
 * restarts LF_Rotation_Service and LF_Notification_Service with a "number" extra. The fields carry
 * state from one event to the next, so the steps inside an event must run in the order shown.
 */
package com.evmeto.five.rotationcontrol;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.accessibility.AccessibilityEvent;

public class LF_Access extends AccessibilityService {

    /**
     * Index derived from the charging code by applyChargingRotation; it keeps its last value when
     * the code matches none of the listed cases.
     */
    int val_Charging = 0;
    SharedPreferences.Editor edit;
    /**
     * Set when the charging branch has handled a package change, which keeps restartServices from
     * also running for the same event.
     */
    boolean initial_set = false;
    /**
     * Only a change in this name lets an event through; the starting value makes the first
     * activity's package count as a change unless that package is named exactly test.
     */
    String last_package_name = "test";
    /**
     * Index for the current package: its stored int when the preferences hold a key named after
     * the package, otherwise 0.
     */
    int num_value = 0;
    /**
     * Starting at 0 means that a first package with no stored key causes no restart.
     */
    int applied_index = 0;
    private SharedPreferences pref = null;


    /**
     * Limits the events received to window state changes, which are raised when a window such as
     * an activity comes to the front; FLAG_INCLUDE_NOT_IMPORTANT_VIEWS only exists from API 16,
     * hence the version check.
     */
    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();

        AccessibilityServiceInfo info = new AccessibilityServiceInfo();
        info.eventTypes = AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED;
        info.feedbackType = AccessibilityServiceInfo.FEEDBACK_GENERIC;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            info.flags = AccessibilityServiceInfo.FLAG_INCLUDE_NOT_IMPORTANT_VIEWS;

        setServiceInfo(info);
    }


    /**
     * Passes num_value as the "number" extra to both services. LF_Device_Rotate_Service is started
     * first without extras and reads rotation_value, which the caller has already written.
     * LF_Rotation_Service is stopped and then started, so it is restarted rather than only sent
     * another start. Failures of the first two calls are swallowed so the later starts still run.
     */
    public void restartServices(){

        try {
            startService(new Intent(getApplicationContext(), LF_Device_Rotate_Service.class));
        }catch (Exception e){
            e.getStackTrace();
        }

        try {
            stopService(new Intent(getApplicationContext(), LF_Rotation_Service.class));
        } catch (Exception e){
           e.getStackTrace();
        }

        Intent intent = new Intent(getApplicationContext(), LF_Rotation_Service.class);
        intent.putExtra("app_betsu_tekiyou",true);
        intent.putExtra("number",num_value);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startService(intent);
        Intent intent2 = new Intent(getApplicationContext(), LF_Notification_Service.class);
        intent2.putExtra("app_betsu_tekiyou",true);
        intent2.putExtra("number",num_value);
        intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startService(intent2);
    }


    /**
     * Converts the stored charging code into the index scheme that saveRotationValue reverses: 0
     * gives 0, 2 gives 1, 4 gives 2, and 5 through 9 give 3 through 7. For example, charging 6
     * yields val_Charging 4, which is sent as "number". The service calls that follow match
     * restartServices but carry val_Charging instead of num_value.
     */
    public void applyChargingRotation(){

        if (pref.getInt("charging",0)==0){
            val_Charging = 0;
        }
        if (pref.getInt("charging",0)==2){
            val_Charging = 1;
        }
        if (pref.getInt("charging",0)==4){
            val_Charging = 2;
        }
        if (pref.getInt("charging",0)==5){
            val_Charging = 3;
        }
        if (pref.getInt("charging",0)==6){
            val_Charging = 4;
        }
        if (pref.getInt("charging",0)==7){
            val_Charging = 5;
        }
        if (pref.getInt("charging",0)==8){
            val_Charging = 6;
        }
        if (pref.getInt("charging",0)==9){
            val_Charging = 7;
        }
        try {
            startService(new Intent(getApplicationContext(), LF_Device_Rotate_Service.class));
        }catch (Exception e){
            e.getStackTrace();
        }

        try {
            stopService(new Intent(getApplicationContext(), LF_Rotation_Service.class));
        } catch (Exception e){
            e.getStackTrace();
        }

        Intent intent = new Intent(getApplicationContext(), LF_Rotation_Service.class);
        intent.putExtra("app_betsu_tekiyou",true);
        intent.putExtra("number",val_Charging);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startService(intent);
        Intent intent2 = new Intent(getApplicationContext(), LF_Notification_Service.class);
        intent2.putExtra("app_betsu_tekiyou",true);
        intent2.putExtra("number",val_Charging);
        intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startService(intent2);
    }




    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {

        // Reloaded on every event with MODE_MULTI_PROCESS so that values written elsewhere since
        // the last event are read again.
        pref=getSharedPreferences("main_rotation", Context.MODE_MULTI_PROCESS);

        try {

            // Nothing happens unless main_button is on (default true) and access_prmsn_enable is
            // set (default false).
            if ((pref.getBoolean("main_button",true)) && ((pref.getBoolean("access_prmsn_enable",false)))) {

                if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {

                    // A null package or class name on the event throws at toString, and the outer
                    // catch drops the event.
                    ComponentName cn = new ComponentName(event.getPackageName().toString(), event.getClassName().toString());

                    // findActivityInfo returns null for windows whose class is not a registered
                    // activity, so such windows never change the tracked package.
                    ActivityInfo ai = findActivityInfo(cn);
                    boolean is_activity_info = (ai != null); //This means that it is an Activity

                    if (is_activity_info) {

                        // Switching between activities of one package does nothing; only a package
                        // change is acted on.
                        if(!(last_package_name.equals(ai.packageName))){

                            // An earlier per-app flag is cleared when the new package's index
                            // differs. It is set again below only for a non-zero index.
                            if (pref.getBoolean("app_betsu_jikkoutyuu",false) && pref.getInt(ai.packageName,0)!=applied_index){
                                edit = pref.edit();
                                edit.putBoolean("app_betsu_jikkoutyuu", false);
                                edit.apply();
                            }

                            last_package_name = ai.packageName;

                            // Packages without a stored key go to the else branch with index 0,
                            // the default.
                            if (pref.contains(ai.packageName)) {
                                num_value=pref.getInt(ai.packageName,0);
                                if(!(applied_index==num_value)){

                                    // Runs while applied_index still holds the previous index.
                                    saveRotationValue();

                                    applied_index = num_value;

                                    if (!(applied_index==0)){
                                        edit = pref.edit();
                                        edit.putBoolean("app_betsu_jikkoutyuu", true);
                                        edit.apply();
                                    }

                                    initial_set = false;

                                    // Taken only when no per-app flag is set, a charging code is
                                    // set and differs from current, and jyuudentyuu is true. The
                                    // flag was just set for any non-zero index, and it was cleared
                                    // above on a change to 0. So this branch can only run when the
                                    // new index is 0, and the charging rotation is then applied
                                    // instead of the default.
                                    if (!(pref.getBoolean("app_betsu_jikkoutyuu",false)||pref.getInt("charging",0)==0||pref.getInt("charging",0)==pref.getInt("current",2)||pref.getBoolean("jyuudentyuu",false)==false)){
                                        initial_set = true;

                                        edit = pref.edit();
                                        // rotation_value is reset to current (default 2) before
                                        // the charging index is applied, overwriting what
                                        // saveRotationValue wrote.
                                        edit.putInt("rotation_value", pref.getInt("current",2));
                                        edit.apply();

                                        applyChargingRotation();
                                    }

                                    // Otherwise the services restart with num_value, the new
                                    // package's index.
                                    if (initial_set==false) {
                                       restartServices();
                                }

                                }

                            }else{

                                // Example: leaving an app with index 3 for one with no key gives
                                // num_value 0. saveRotationValue then writes code 5 for index 3,
                                // and the services restart with 0 unless the charging branch
                                // applies.
                                num_value=0;

                            if(!(applied_index==num_value)){

                                saveRotationValue();

                                applied_index = num_value;

                                initial_set = false;

                                // Same rule as in the stored-key branch; here the flag is always
                                // false, because it was cleared above when the old, non-zero index
                                // differed from 0.
                                if (!(pref.getBoolean("app_betsu_jikkoutyuu",false)||pref.getInt("charging",0)==0||pref.getInt("charging",0)==pref.getInt("current",2)||pref.getBoolean("jyuudentyuu",false)==false)){
                                    initial_set = true;

                                    edit = pref.edit();
                                    edit.putInt("rotation_value", pref.getInt("current",2));
                                    edit.apply();

                                    applyChargingRotation();
                                }

                                if (initial_set==false) {
                                   restartServices();
                                }

                            }

                            }

                        }

                    }
                }
            }

        }catch (Exception e){
            // Any failure, such as a missing name, ends handling of this event only.
            e.getStackTrace();
        }
    }



    /**
     * Maps applied_index to a rotation_value code. 0 takes "rotation_select" (default 2), 1 gives
     * 2, 2 gives 4, 3 gives 5, and so on up to 7, which gives 9. Other indices write nothing.
     */
    public void saveRotationValue() {
        if (applied_index==0){
            edit = pref.edit();
            // Index 0 copies rotation_select as it is stored at the moment of the call.
            edit.putInt("rotation_value", pref.getInt("rotation_select", 2));
            edit.apply();
        }
        if (applied_index==1){
            edit = pref.edit();
            edit.putInt("rotation_value", 2);
            edit.apply();
        }
        if (applied_index==2){
            edit = pref.edit();
            edit.putInt("rotation_value", 4);
            edit.apply();
        }
        if (applied_index==3){
            edit = pref.edit();
            edit.putInt("rotation_value", 5);
            edit.apply();
        }
        if (applied_index==4){
            edit = pref.edit();
            edit.putInt("rotation_value", 6);
            edit.apply();
        }
        if (applied_index==5){
            edit = pref.edit();
            edit.putInt("rotation_value", 7);
            edit.apply();
        }
        if (applied_index==6){
            edit = pref.edit();
            edit.putInt("rotation_value", 8);
            edit.apply();
        }
        if (applied_index==7){
            edit = pref.edit();
            edit.putInt("rotation_value", 9);
            edit.apply();
        }
    }


    /**
     * Left empty because the service has nothing to cancel when feedback is interrupted.
     */
    @Override
    public void onInterrupt() {
    }

    /**
     * Resolves the event's component through the package manager; getActivityInfo throws
     * NameNotFoundException when no activity by that name exists, and that case becomes null.
     */
    private ActivityInfo findActivityInfo(ComponentName cn){

        ActivityInfo ai;
        try {
            PackageManager pm = getPackageManager();
            ai = pm.getActivityInfo(cn, 0);
        } catch (PackageManager.NameNotFoundException e) {
            ai = null;
        }

        return ai;
    }


}
