/*
 * A one-shot service that moves the stored "rotation_select" into "rotation_value", sets
 * "rotation_select" to 0 and marks "kirikaetyuu" true. It then restarts the rotation-related
 * services so they pick up the new values. It reopens the main screen if "main_hyoujityuu" is set,
 * then stops itself.
 */
package com.evmeto.five.rotationcontrol;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

public class LF_Reset_Service0 extends Service {

    private SharedPreferences pref1=null;


    @Override
    public void onCreate(){
        super.onCreate();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        pref1=getSharedPreferences("main_rotation",Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor edit;
        edit=pref1.edit();
        // "rotation_value" gets the old selection before it is overwritten. For example, a stored
        // 4 becomes "rotation_value" 4 and "rotation_select" 0; an absent key gives 0 for both.
        edit.putInt("rotation_value",pref1.getInt("rotation_select", 0));
        edit.putInt("rotation_select", 0);
        edit.putBoolean("kirikaetyuu",true);
        // apply writes to memory at once, so the services started below read the new values in
        // this process.
        edit.apply();
        try {
            startService(new Intent(getApplicationContext(), LF_Device_Rotate_Service.class));
        }catch(Exception e){
            e.getStackTrace();
        }
        try {
            // Stopping before starting makes the rotation service start again rather than only
            // receive another command.
            stopService(new Intent(getApplicationContext(), LF_Rotation_Service.class));
        }catch(Exception e){
            e.getStackTrace();
        }
        try {
            startService(new Intent(getApplicationContext(), LF_Rotation_Service.class));
        }catch(Exception e){
            e.getStackTrace();
        }
        try {
            startService(new Intent(getApplicationContext(),LF_Notification_Service.class));
        }catch(Exception e){
            e.getStackTrace();
        }

        if(pref1.getBoolean("main_hyoujityuu",false)){
            Intent i_back=new Intent(getApplicationContext(),LF_MainActivity.class);
            i_back.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i_back);
        }
        try {
            stopSelf();
        }catch(Exception e){
            e.getStackTrace();
        }
        // NOT_STICKY, so Android does not recreate this service if it is killed, and no null
        // intent is delivered later.
        return START_NOT_STICKY;
    }
}
