/*
 * Receives power connect and disconnect broadcasts and records the charging state as "jyuudentyuu"
 * in the "main_rotation" preferences. When "main_button" is on and "app_betsu_jikkoutyuu" is off,
 * connecting applies the rotation chosen in "charging", and disconnecting restarts the rotation
 * services with no extras. Both paths first copy "current" into "rotation_value". onReceive fills
 * the context and pref1 fields that the two helper methods use, so the helpers must only run from
 * within onReceive.
 */
package com.evmeto.five.rotationcontrol;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class LF_PowerConnect_StateReceiver extends BroadcastReceiver {
    private SharedPreferences pref1 =null;
    /**
     * A "charging" value outside the listed cases, such as 1 or 3, leaves this at its previous
     * value, which is 0 on a new instance.
     */
    int rotate_value=0;
    /**
     * Set at the start of onReceive; both helpers dereference it.
     */
    Context context=null;

    SharedPreferences.Editor edit;
    // Maps the stored charging setting to a rotation number and restarts the services with it
    public void applyChargingRotation() {
        // Maps 0→0, 2→1, 4→2, then 5 through 9 to 3 through 7. For example, "charging" 5 gives
        // rotate_value 3. Each test reads the preference again, and at most one of them can match.
        if(pref1.getInt("charging",0)==0){
            rotate_value=0;
        }
        if(pref1.getInt("charging",0)==2){
            rotate_value=1;
        }
        if(pref1.getInt("charging",0)==4){
            rotate_value=2;
        }
        if(pref1.getInt("charging",0)==5){
            rotate_value=3;
        }
        if(pref1.getInt("charging",0)==6){
            rotate_value=4;
        }
        if(pref1.getInt("charging",0)==7){
            rotate_value=5;
        }
        if(pref1.getInt("charging",0)==8){
            rotate_value=6;
        }
        if(pref1.getInt("charging",0)==9){
            rotate_value=7;
        }
        // Each step has its own try, so a failed start of the device rotate service does not skip
        // the restart below.
        try {
            context.startService(new Intent(context.getApplicationContext(), LF_Device_Rotate_Service.class));
        }catch(Exception e){
            e.printStackTrace();
        }
        try {
            // The rotation service is stopped before it is started, so it starts again with the
            // new extras.
            context.stopService(new Intent(context.getApplicationContext(), LF_Rotation_Service.class));
        }catch(Exception e){
            e.printStackTrace();
        }
        Intent i=new Intent(context.getApplicationContext(), LF_Rotation_Service.class);
        // Both intents carry "app_betsu_tekiyou" true and the mapped "number".
        // restartRotationServices sends neither.
        i.putExtra("app_betsu_tekiyou",true);
        i.putExtra("number",rotate_value);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startService(i);
        Intent i1=new Intent(context.getApplicationContext(),LF_Notification_Service.class);
        i1.putExtra("app_betsu_tekiyou",true);
        i1.putExtra("number",rotate_value);
        i1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startService(i1);
    }
    /**
     * Runs the same start, stop, start sequence as applyChargingRotation but with plain intents.
     * Each call is wrapped on its own, so one failure does not stop the others.
     */
    public void restartRotationServices(){
        try {
            context.startService(new Intent(context.getApplicationContext(), LF_Device_Rotate_Service.class));
        }catch(Exception e){
            e.printStackTrace();
        }
        try {
            context.stopService(new Intent(context.getApplicationContext(), LF_Rotation_Service.class));
        }catch(Exception e){
            e.printStackTrace();
        }
        try {
            context.startService(new Intent(context.getApplicationContext(), LF_Rotation_Service.class));
        }catch(Exception e){
            e.printStackTrace();
        }
        try {
            context.startService(new Intent(context.getApplicationContext(), LF_Notification_Service.class));
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        this.context=context;
        // The preferences are opened again on each broadcast, so the helpers always read the
        // latest values.
        pref1=this.context.getSharedPreferences("main_rotation",Context.MODE_MULTI_PROCESS);
        if (intent.getAction().equals(Intent.ACTION_POWER_CONNECTED)){
            edit=pref1.edit();
            edit.putBoolean("jyuudentyuu",true);
            edit.apply();
        }
        if (intent.getAction().equals(Intent.ACTION_POWER_DISCONNECTED)){
            edit=pref1.edit();
            edit.putBoolean("jyuudentyuu",false);
            edit.apply();
        }
        // Nothing beyond the charging flag happens unless "main_button" is true (default true),
        // "app_betsu_jikkoutyuu" is false and "charging" is non-zero.
        if(pref1.getBoolean("main_button",true)){
            if(!pref1.getBoolean("app_betsu_jikkoutyuu",false)){
                if(pref1.getInt("charging",0)!=0){
                    // The connect path also requires "charging" to differ from "current" (default
                    // 2). For example, "charging" 2 and "current" 2 change nothing on connect,
                    // while the disconnect check below has no such condition.
                    if (pref1.getInt("charging",0)!=pref1.getInt("current",2)){
                        if (intent.getAction().equals(Intent.ACTION_POWER_CONNECTED)){
                            edit=pref1.edit();
                            // The "current" value is saved as "rotation_value" before the charging
                            // rotation is applied.
                            edit.putInt("rotation_value",pref1.getInt("current",2));
                            edit.apply();
                            applyChargingRotation();
                        }
                    }
                    if (intent.getAction().equals(Intent.ACTION_POWER_DISCONNECTED)){
                        edit=pref1.edit();
                        edit.putInt("rotation_value",pref1.getInt("current",2));
                        edit.apply();
                        restartRotationServices();
                    }
                }
            }
        }
    }
}
