/*
 * Briefly shows an overlay window whose requested screen orientation comes from the stored
 * rotation_value, then stops itself. onStartCommand checks the overlay permission, builds and adds
 * the view on the first start of an instance, and posts StopServiceTask to run 500 ms later.
 * onDestroy removes the view again, so the orientation request lasts about as long as the service
 * lives.
 */
package com.evmeto.five.rotationcontrol;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

public class LF_Device_Rotate_Service extends Service {

    View view = null;
    WindowManager window_manager = null;
    WindowManager.LayoutParams layout_param = null;
    LayoutInflater layout_inflator = null;
    /**
     * Starts true so that below API 23, where no overlay permission check exists, the overlay is
     * always attempted.
     */
    boolean overlay_allowed = true;
    private SharedPreferences pref=null;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    /**
     * Settings.canDrawOverlays only exists from API 23, so older versions leave overlay_allowed
     * unchanged.
     */
    public void refreshOverlayPermission(){
        try {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.canDrawOverlays(this)) {
                    this.overlay_allowed = true;
                } else {
                    this.overlay_allowed = false;
                }
            }

        } catch (Exception e) {
            e.getStackTrace();
        }
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        try {

            pref=getSharedPreferences("main_rotation", Context.MODE_MULTI_PROCESS);

            refreshOverlayPermission();

            if ((this.overlay_allowed)) {


                // The view is built and added only once per instance. A further start while it is
                // shown only schedules another stop, so a rotation_value change made in between is
                // not applied until the service is destroyed and created again.
                if (this.layout_inflator == null) {
                    this.layout_inflator = LayoutInflater.from(this);
                    // TYPE_SYSTEM_ALERT needs the overlay permission checked above; the flags keep
                    // the window from taking key focus and let touches outside it reach the
                    // windows behind.
                    this.layout_param = new WindowManager.LayoutParams(
                            WindowManager.LayoutParams.WRAP_CONTENT,
                            WindowManager.LayoutParams.WRAP_CONTENT,
                            WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                            PixelFormat.TRANSLUCENT
                    );

                    // Codes 1 and 3, including the default 1 when rotation_value is absent, match
                    // no case and leave screenOrientation at the LayoutParams default,
                    // SCREEN_ORIENTATION_UNSPECIFIED. For example, rotation_value 6 requests
                    // SENSOR_LANDSCAPE.
                    if (pref.getInt("rotation_value",1)==0){this.layout_param.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;}
                    if (pref.getInt("rotation_value",1)==2){this.layout_param.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR;}
                    if (pref.getInt("rotation_value",1)==4){this.layout_param.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;}
                    if (pref.getInt("rotation_value",1)==5){this.layout_param.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;}
                    if (pref.getInt("rotation_value",1)==6){this.layout_param.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;}
                    if (pref.getInt("rotation_value",1)==7){this.layout_param.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;}
                    if (pref.getInt("rotation_value",1)==8){this.layout_param.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;}
                    if (pref.getInt("rotation_value",1)==9){this.layout_param.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;}

                    layout_param.gravity = Gravity.LEFT| Gravity.BOTTOM;
                    this.window_manager=(WindowManager) getSystemService(WINDOW_SERVICE);

                    this.view = this.layout_inflator.inflate(R.layout.lf_rotation, null);
                    // While this window is shown, the window manager takes its screenOrientation
                    // into account.
                    this.window_manager.addView(this.view, this.layout_param);

                }

                // The handler binds to the main looper, where onStartCommand runs. Each start
                // posts another stop, and the first one to fire ends the service.
                Handler h = new Handler();
                h.postDelayed(new StopServiceTask(this), 500);
            }
            else{
                // Without the permission no view is added, and the service stops at once.
                try{
                    stopSelf();
                }catch (Exception e){
                    e.getStackTrace();
                }

            }

        }catch (Exception e){
            e.getStackTrace();
        }

        // START_NOT_STICKY keeps the system from recreating the service after it is killed.
        return START_NOT_STICKY;
    }


    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try{
            // If no view was added, window_manager is still null, and the resulting exception is
            // swallowed.
            window_manager.removeView(view);
        }catch (Exception e){
            e.getStackTrace();
        }
    }


    /**
     * Holds the service so that the delayed task can call stopSelf on it; stopSelf without an id
     * stops the service even if later starts have arrived.
     */
    class StopServiceTask implements Runnable
    {
        final LF_Device_Rotate_Service service;
        StopServiceTask(LF_Device_Rotate_Service service)
        {
            this.service = service;
        }

        public void run() {

            try{
                this.service.stopSelf();
            }catch (Exception e){
                e.getStackTrace();
            }

        }
    }


}
