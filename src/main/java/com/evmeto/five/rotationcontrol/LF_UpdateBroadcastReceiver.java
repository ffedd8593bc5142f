/*
 * Restarts the rotation and notification services after an app update. This happens only for
 * ACTION_MY_PACKAGE_REPLACED, when the stored "main_button" flag is not false (missing counts as
 * true) and LF_Rotation_Service is not among the running services. Any other action leaves
 * everything untouched.
 */
package com.evmeto.five.rotationcontrol;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class LF_UpdateBroadcastReceiver extends BroadcastReceiver {
	
	Context context;
    private SharedPreferences pref = null;
	 
	@Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
		this.context = context;
		// Same "main_rotation" preference file used by the rotation service and the startup
		// receiver.
		pref = this.context.getSharedPreferences("main_rotation", Context.MODE_MULTI_PROCESS);
		//アップデート終了時しかこのブロードキャストレシーバーは起動しないが
		//万が一にも他の理由でサービスが起動中の場合は何もしない
		if(Intent.ACTION_MY_PACKAGE_REPLACED.equals(action) && !isRotationServiceRunning()){
			//サービスを動作させる考えは無しという選択肢になっているまたはサービスが稼働中の場合何もしない
			try {
				// The running check repeats the outer one, so a service started in between is not
				// started twice.
				if ((pref.getBoolean("main_button", true) == false) || (isRotationServiceRunning() == true)) {
					return;
				} else {
					//サービスを動作させる考えがある選択になっているかつ
					//サービス自体が稼働中では無いときだけサービスを起動
					try {
						// Each start has its own try, so a failure starting one service still lets
						// the other start.
						this.context.startService(new Intent(this.context.getApplicationContext(), LF_Rotation_Service.class));
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						this.context.startService(new Intent(this.context.getApplicationContext(), LF_Notification_Service.class));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			catch(Exception e){
				e.getStackTrace();
			}
		}
	}

	private boolean isRotationServiceRunning(){
		try {
			ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			// Integer.MAX_VALUE puts no limit on how many running services are listed.
			for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
				// This compares the full class name with the rotation service's. An
				// exception returns false, which leads the caller to start the services.
				if (service.service.getClassName().equals(LF_Rotation_Service.class.getName())) {
					return true;
				}
			}
			return false;
		}
		catch(Exception e){
			e.getStackTrace();
		}
		return false;
	}
}
