/*
 * Reacts to headset plug broadcasts by recording the plug state and switching the screen rotation
 * to the configured headphone setting or back. onReceive tracks the last state in plugged and
 * writes jacktyuu. When the main switch is on and no per-app rotation is active, it sets
 * rotation_value to current, then calls applyHeadphoneRotation on plug or restartServices on
 * unplug. Both paths start LF_Device_Rotate_Service and restart LF_Rotation_Service and
 * LF_Notification_Service through the context that onReceive stores.
 */
package com.evmeto.five.rotationcontrol;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class LF_Headphone_StateReceiver extends BroadcastReceiver {

    /**
     * Index taken from the headphone code; it keeps its previous value when the code matches no
     * case.
     */
    int value_headphone = 0;
    /**
     * Set by onReceive before either helper runs; both helpers need it.
     */
    Context context;
    /**
     * Lets each transition be acted on only once while this instance lives, so a repeated
     * broadcast of the same state is ignored.
     */
    boolean plugged = false;
    private SharedPreferences pref = null;


    /**
     * Uses the same mapping as the charging one in LF_Access: code 0 gives index 0, 2 gives 1, 4
     * gives 2, and 5 through 9 give 3 through 7. For example, headphone 7 sends "number" 5 to both
     * services.
     */
    public void applyHeadphoneRotation(){

        if (pref.getInt("headphone",0)==0){
            value_headphone = 0;
        }
        if (pref.getInt("headphone",0)==2){
            value_headphone = 1;
        }
        if (pref.getInt("headphone",0)==4){
            value_headphone = 2;
        }
        if (pref.getInt("headphone",0)==5){
            value_headphone = 3;
        }
        if (pref.getInt("headphone",0)==6){
            value_headphone = 4;
        }
        if (pref.getInt("headphone",0)==7){
            value_headphone = 5;
        }
        if (pref.getInt("headphone",0)==8){
            value_headphone = 6;
        }
        if (pref.getInt("headphone",0)==9){
            value_headphone = 7;
        }
        try {
            context.startService(new Intent(context.getApplicationContext(), LF_Device_Rotate_Service.class));
        }catch (Exception e){
            e.printStackTrace();
        }

        try {
            context.stopService(new Intent(context.getApplicationContext(), LF_Rotation_Service.class));
        } catch (Exception e){
            e.getStackTrace();
        }

        Intent intent = new Intent(context.getApplicationContext(), LF_Rotation_Service.class);
        intent.putExtra("app_betsu_tekiyou",true);
        intent.putExtra("number",value_headphone);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startService(intent);
        Intent intent2 = new Intent(context.getApplicationContext(), LF_Notification_Service.class);
        intent2.putExtra("app_betsu_tekiyou",true);
        intent2.putExtra("number",value_headphone);
        intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startService(intent2);
    }


    /**
     * Unlike applyHeadphoneRotation, this starts the services without a "number" extra. Each call
     * is guarded, so one failure does not skip the rest.
     */
    public void restartServices(){
        try {
            context.startService(new Intent(context.getApplicationContext(), LF_Device_Rotate_Service.class));
        }catch (Exception e){
            e.getStackTrace();
        }
        try {
            context.stopService(new Intent(context.getApplicationContext(), LF_Rotation_Service.class));
        } catch (Exception e){
            e.getStackTrace();
        }
        try {
            context.startService(new Intent(context.getApplicationContext(), LF_Rotation_Service.class));
        } catch (Exception e){
            e.getStackTrace();
        }
        try {
            context.startService(new Intent(context.getApplicationContext(), LF_Notification_Service.class));
        } catch (Exception e){
            e.getStackTrace();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        if (action != null) {

            if (action == Intent.ACTION_HEADSET_PLUG) {
                this.context = context;
                // state is 0 when unplugged and positive when plugged. A missing extra gives -1,
                // which reaches default but fails the state > 0 test and is ignored.
                int state = intent.getIntExtra("state", -1);
                switch (state) {
                    // 取り外された
                    case 0:

                        // Only a change from plugged to unplugged is handled; a repeated unplug
                        // does nothing.
                        if (this.plugged == true) {
                            pref=this.context.getSharedPreferences("main_rotation", Context.MODE_MULTI_PROCESS);
                            this.plugged = false;

                            SharedPreferences.Editor edit = pref.edit();
                            edit.putBoolean("jacktyuu", false);
                            edit.apply();

                            // Restores only when the main switch is on (default true), no per-app
                            // rotation flag is set and a headphone code is configured.
                            // rotation_value becomes current (default 2), so the restarted
                            // services pick it up.
                            if ((pref.getBoolean("main_button",true))&&(!(pref.getBoolean("app_betsu_jikkoutyuu",false)))&&(!(pref.getInt("headphone",0)==0))&&(state==0)) {

                                edit = pref.edit();
                                edit.putInt("rotation_value", pref.getInt("current", 2));
                                edit.apply();

                                restartServices();
                            }

                        }

                        break;
                    default:
                        // 刺さった
                        if (state > 0) {

                            // Likewise, only a change from unplugged to plugged is handled.
                            if (this.plugged == false) {
                                pref=this.context.getSharedPreferences("main_rotation", Context.MODE_MULTI_PROCESS);
                                this.plugged = true;

                                SharedPreferences.Editor edit = pref.edit();
                                edit.putBoolean("jacktyuu", true);
                                edit.apply();


                                // Besides the conditions used on unplug, a headphone code equal to
                                // current is skipped as well.
                                if ((pref.getBoolean("main_button",true))&&(!(pref.getBoolean("app_betsu_jikkoutyuu",false)))&&(!(pref.getInt("headphone",0)==0))&&(!(pref.getInt("headphone",0)==pref.getInt("current",2)))&&(state>0)){

                                    edit = pref.edit();
                                    // rotation_value is set to current first; the headphone index
                                    // reaches the services only as the "number" extra.
                                    edit.putInt("rotation_value", pref.getInt("current", 2));
                                    edit.apply();

                                    applyHeadphoneRotation();
                                }

                            }

                        }
                        break;
                }

            }



        }
    }

}
