/*
 * Pins the screen orientation by attaching a small overlay view whose window parameters ask for a
 * chosen orientation. The chosen orientation also goes into the shared "current" preference. On
 * each start the service opens the "main_rotation" preferences and checks the overlay permission.
 * It builds and adds the view only on the first permitted start in the life of this instance. The
 * orientation comes from the stored "rotation_select" value, or from the intent's "number" extra
 * when "app_betsu_tekiyou" is true. Every permitted start clears the "kirikaetyuu" flag 500 ms
 * later. Without permission it shows a toast and stops LF_Notification_Service and itself, and
 * onDestroy removes the view.
 */
package com.evmeto.five.rotationcontrol;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

//回転用サービス
public class LF_Rotation_Service extends Service {

	View view = null;
	WindowManager window_manager = null;
	WindowManager.LayoutParams layout_param = null;
	/**
	 * Stays null until the first permitted start builds the overlay; once set, later starts skip
	 * the build, so the orientation chosen then holds while this instance lives.
	 */
	LayoutInflater layout_inflator = null;
	/**
	 * Starts true. Below API 23 checkOverlayPermission never changes it, so the overlay is always
	 * attempted there.
	 */
	boolean overlay_allowed = true;
	/**
	 * Read only during that first build; later intents do not change it.
	 */
	boolean use_number_extra = false;
	/**
	 * Stays 0 unless a "number" extra supplies another value, and 0 falls back to the stored
	 * selection.
	 */
	int rotate_value = 0;
	/**
	 * Reopened on every start and read later by ClearRotationFlagTask, which runs only after it
	 * has been assigned here.
	 */
	private SharedPreferences pref1 = null;

	@Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so the service is driven only through start requests.
        return null;
    }

	//23以上の端末は設定のオーバーレイから他アプリの上に表示するをチェックしないと表示できない
	//そのため23以上の端末かつ「他アプリの上に表示」の許可がないときはメッセージを表示して
	//ステータスバーからインスタンス化を排除する
	public void checkOverlayPermission(){
		try{
			// Below API 23 the check is skipped, so overlay_allowed keeps its earlier value.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
				if(Settings.canDrawOverlays(this)){
					overlay_allowed = true;
				}
				else{
					overlay_allowed = false;
				}
			}
		}
		catch(Exception e){
			// On an exception overlay_allowed keeps whatever value it had before.
			e.getStackTrace();
		}
	}

	@Override
	public int onStartCommand(Intent intent,int flags,int startid){
		// This is the same preference file the two receivers read, so "current" and "kirikaetyuu"
		// written here are visible to them.
		pref1 = getSharedPreferences("main_rotation", Context.MODE_MULTI_PROCESS);
		//パーミッションチェック
		checkOverlayPermission();
		//23未満の端末、または「他アプリの上に表示」の許可があるとき
		if(overlay_allowed){
			if(layout_inflator == null){
				//回転制御用View生成
				if(intent != null) {
					try {
						// A missing extra yields false, which selects the stored-preference path
						// below.
						use_number_extra = intent.getBooleanExtra("app_betsu_tekiyou", false);
					}catch(Exception e){
						e.getStackTrace();
					}
				}
				layout_inflator = LayoutInflater.from(this);
				//全画面に対してyつ画面方向を可能にするためwunit2000に設定という説明あり
				//今回の場合でのViewの大きさは0の0なので操作等に妨げとなる事はなし
				layout_param = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,WindowManager.LayoutParams.WRAP_CONTENT,WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,PixelFormat.TRANSLUCENT);
				//選択された回転方向をLayoutParamに設定
				if(!use_number_extra) {
					// A missing key counts as 2, giving SENSOR. Each stored code maps to one
					// orientation constant, and that same code is written back to "current". For
					// example 6 gives SENSOR_LANDSCAPE and current=6. A code outside 0, 2 and 4–9
					// leaves the constructor's default orientation and writes nothing.
					if (pref1.getInt("rotation_select", 2) == 0) {
						layout_param.screenOrientation = android.content.pm.ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
						SharedPreferences.Editor edit = pref1.edit();
						edit.putInt("current", 0);
						edit.apply();
					}
					if (pref1.getInt("rotation_select", 2) == 2) {
						layout_param.screenOrientation = android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR;
						SharedPreferences.Editor edit = pref1.edit();
						edit.putInt("current", 2);
						edit.apply();
					}
					if (pref1.getInt("rotation_select", 2) == 4) {
						layout_param.screenOrientation = android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
						SharedPreferences.Editor edit = pref1.edit();
						edit.putInt("current", 4);
						edit.apply();
					}
					if (pref1.getInt("rotation_select", 2) == 5) {
						layout_param.screenOrientation = android.content.pm.ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
						SharedPreferences.Editor edit = pref1.edit();
						edit.putInt("current", 5);
						edit.apply();
					}
					if (pref1.getInt("rotation_select", 2) == 6) {
						layout_param.screenOrientation = android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
						SharedPreferences.Editor edit = pref1.edit();
						edit.putInt("current", 6);
						edit.apply();
					}
					if (pref1.getInt("rotation_select", 2) == 7) {
						layout_param.screenOrientation = android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
						SharedPreferences.Editor edit = pref1.edit();
						edit.putInt("current", 7);
						edit.apply();
					}
					if (pref1.getInt("rotation_select", 2) == 8) {
						layout_param.screenOrientation = android.content.pm.ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
						SharedPreferences.Editor edit = pref1.edit();
						edit.putInt("current", 8);
						edit.apply();
					}
					if (pref1.getInt("rotation_select", 2) == 9) {
						layout_param.screenOrientation = android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
						SharedPreferences.Editor edit = pref1.edit();
						edit.putInt("current", 9);
						edit.apply();
					}
				}
				if(use_number_extra){
					if(intent != null){
						try {
							// A missing extra gives 0, the same as no number.
							rotate_value = intent.getIntExtra("number", 0);
						}catch(Exception e){
							e.getStackTrace();
						}
					}
				// Number 0 falls back to the same stored-code mapping as the path above.
				if(rotate_value == 0){
					if (pref1.getInt("rotation_select", 2) == 0) {
						layout_param.screenOrientation = android.content.pm.ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
						SharedPreferences.Editor edit = pref1.edit();
						edit.putInt("current", 0);
						edit.apply();
					}
					if (pref1.getInt("rotation_select", 2) == 2) {
						layout_param.screenOrientation = android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR;
						SharedPreferences.Editor edit = pref1.edit();
						edit.putInt("current", 2);
						edit.apply();
					}
					if (pref1.getInt("rotation_select", 2) == 4) {
						layout_param.screenOrientation = android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
						SharedPreferences.Editor edit = pref1.edit();
						edit.putInt("current", 4);
						edit.apply();
					}
					if (pref1.getInt("rotation_select", 2) == 5) {
						layout_param.screenOrientation = android.content.pm.ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
						SharedPreferences.Editor edit = pref1.edit();
						edit.putInt("current", 5);
						edit.apply();
					}
					if (pref1.getInt("rotation_select", 2) == 6) {
						layout_param.screenOrientation = android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
						SharedPreferences.Editor edit = pref1.edit();
						edit.putInt("current", 6);
						edit.apply();
					}
					if (pref1.getInt("rotation_select", 2) == 7) {
						layout_param.screenOrientation = android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
						SharedPreferences.Editor edit = pref1.edit();
						edit.putInt("current", 7);
						edit.apply();
					}
					if (pref1.getInt("rotation_select", 2) == 8) {
						layout_param.screenOrientation = android.content.pm.ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
						SharedPreferences.Editor edit = pref1.edit();
						edit.putInt("current", 8);
						edit.apply();
					}
					if (pref1.getInt("rotation_select", 2) == 9) {
						layout_param.screenOrientation = android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
						SharedPreferences.Editor edit = pref1.edit();
						edit.putInt("current", 9);
						edit.apply();
					}
				}
				// Numbers 1–7 map to orientations, and "current" gets the matching stored code
				// rather than the number. For example number 3 gives REVERSE_LANDSCAPE and
				// current=5. A number outside 0–7 leaves the default orientation and writes
				// nothing to "current".
				if(rotate_value == 1){
					layout_param.screenOrientation = android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR;
					SharedPreferences.Editor edit = pref1.edit();
					edit.putInt("current", 2);
					edit.apply();
				}
				if(rotate_value == 2){
					layout_param.screenOrientation = android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
					SharedPreferences.Editor edit = pref1.edit();
					edit.putInt("current", 4);
					edit.apply();
				}
				if(rotate_value == 3){
					layout_param.screenOrientation = android.content.pm.ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
					SharedPreferences.Editor edit = pref1.edit();
					edit.putInt("current", 5);
					edit.apply();
				}
				if(rotate_value == 4){
					layout_param.screenOrientation = android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;
					SharedPreferences.Editor edit = pref1.edit();
					edit.putInt("current", 6);
					edit.apply();
				}
				if(rotate_value == 5){
					layout_param.screenOrientation = android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
					SharedPreferences.Editor edit = pref1.edit();
					edit.putInt("current", 7);
					edit.apply();
				}
				if(rotate_value == 6){
					layout_param.screenOrientation = android.content.pm.ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
					SharedPreferences.Editor edit = pref1.edit();
					edit.putInt("current", 8);
					edit.apply();
				}
				if(rotate_value == 7){
					layout_param.screenOrientation = android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
					SharedPreferences.Editor edit = pref1.edit();
					edit.putInt("current", 9);
					edit.apply();
				}
				}
				// Anchors the overlay at the bottom-left corner of the screen.
				layout_param.gravity = Gravity.BOTTOM | Gravity.LEFT;
				window_manager = (WindowManager) getSystemService(WINDOW_SERVICE);
				view = layout_inflator.inflate(R.layout.lf_rotation, null);
				// The orientation request takes effect only once the view is attached with these
				// parameters.
				window_manager.addView(view, layout_param);

			}

			//問題なくオーバーレイ生成し終わったら画面回転のスイッチオフ
			new Handler().postDelayed(
					new ClearRotationFlagTask(this),
					500
			);
		}
		//オーバーレイの許可がないのでNotificationサービスも破棄
		else{
			try{
				// Shown on every start that lacks the permission, since the overlay is never built
				// in that case.
				Toast.makeText(getApplicationContext(), getString(R.string.te0), Toast.LENGTH_LONG).show();
			}
			catch(Exception e){
				e.getStackTrace();
			}
			try{
				stopService(new Intent(getApplicationContext(), LF_Notification_Service.class));
			}
			catch(Exception e){
				e.getStackTrace();
			}
				try{
					// Stopping comes after the notification service is stopped, so both services
					// end together.
					stopSelf();
				}
				catch(Exception e){
					e.getStackTrace();
				}
		}
		// START_STICKY lets the system restart the service with a null intent, which the null
		// checks above handle by using the stored selection.
		return START_STICKY;
	}

	/**
	 * Posted after each permitted start, including starts that skip the build, so the flag is
	 * cleared 500 ms after the request.
	 */
	class ClearRotationFlagTask implements Runnable {

		final LF_Rotation_Service service;

		ClearRotationFlagTask(LF_Rotation_Service rotationService) {
			service = rotationService;
		}

		@Override
		public void run() {
			// Uses the outer service's preferences, opened in onStartCommand before this task was
			// posted.
			SharedPreferences.Editor edit = service.pref1.edit();
			edit.putBoolean("kirikaetyuu",false);
			edit.apply();
		}
	}

	@Override
	public void onCreate(){
		super.onCreate();
	}

	@Override
	public void onDestroy(){
		// If the overlay was never added, window_manager is still null, and the removal below
		// fails inside its try.
		super.onDestroy();
		//前回のViewを削除
		try {window_manager.removeView(view);}catch(Exception e){e.getStackTrace();}
	}

    }
