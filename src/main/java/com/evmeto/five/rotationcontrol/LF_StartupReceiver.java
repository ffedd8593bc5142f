/*
 * Starts the rotation and notification services when a broadcast arrives, unless the rotation
 * service already runs or the stored "main_button" flag is false. A missing flag counts as true.
 * The running state comes from scanning ActivityManager's running services, once before and once
 * after the flag read.
 */
package com.evmeto.five.rotationcontrol;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class LF_StartupReceiver extends BroadcastReceiver {
	
	Context context = null;
    private SharedPreferences pref1 = null;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		try{
		this.context = context;
		// Same preference file the rotation service writes.
		pref1 = this.context.getSharedPreferences("main_rotation", Context.MODE_MULTI_PROCESS);
		//回転制御のサービスが動作中のときは何もしない
		if(isRotationServiceRunning() == true){
			return;
		}
		//回転制御を使用する許可(そもそも回転制御を使用する選択肢がある)があるときのみ
		try {
			if (pref1.getBoolean("main_button", true) == false) {
				return;
			}
			//再チェック
			if (isRotationServiceRunning() == true) {
				return;
			}
		}
		catch(Exception e){
			e.getStackTrace();
			return;
		}

		//回転制御とステータスバー制御のサービスを起動
		try{
			// The rotation service starts first. Each start has its own try, so a failure in one
			// does not block the other.
			this.context.startService(new Intent(this.context.getApplicationContext(), LF_Rotation_Service.class));
		}
		catch(Exception e){
			e.printStackTrace();
		}
		try{
			this.context.startService(new Intent(this.context.getApplicationContext(), LF_Notification_Service.class));
		}
		catch(Exception e){
			e.printStackTrace();
		}
		}
		catch(Exception e){
			e.getStackTrace();
		}
		}

    //回転制御サービスが稼働中か否かを確認し回転制御サービスが稼働中ならtrue
    //回転制御サービスが稼働中で無いならfalseを返す
    private boolean isRotationServiceRunning(){
		try {
			ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			// Integer.MAX_VALUE puts no limit on how many running services are listed.
			for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
				// This compares the full class name with the rotation service's. Any
				// exception yields false, which lets the caller start the services.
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
