/*
 * Runs a sticky service that, on each start command, registers a headset-plug receiver and
 * rebuilds a rotation-status notification from the "main_rotation" preferences. The
 * "notification_select" value picks the style. Style 1 posts a foreground notification with a
 * custom layout of four rotation buttons and an open-app area. Style 2 posts an ongoing standard
 * notification under id 1, and style 3 cancels id 1 unless the "app_betsu_tekiyou" extra is set.
 * The mode shown comes from "rotation_select", or from the intent's "number" extra when that flag
 * is set. Fields such as rotate_title, rotate_value and the extra values persist between starts,
 * and the receiver is unregistered in onDestroy.
 */
package com.evmeto.five.rotationcontrol;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

public class LF_Notification_Service extends Service{
	/**
	 * Builder for the style-1 foreground notification, recreated on every style-1 start.
	 */
	NotificationCompat.Builder builder2;
	/**
	 * Builder for the style-2 plain notification posted under id 1.
	 */
	NotificationCompat.Builder second;
	NotificationManager notificationManager;
	/**
	 * Title shown in the custom layout; stays null until some mode value matches.
	 */
	String rotate_title = null;
	/**
	 * Group code 0, 2, 4 or 7 that decides which button image gets the "2" drawable; starts at 2.
	 */
	int rotate_value = 2;
	private SharedPreferences pref = null;
	private LF_Headphone_StateReceiver obj_headset = null;
	RemoteViews remote_view;
	PendingIntent pending_intent;
	NotificationCompat.Builder builder1;
	Intent i_intent;
	Intent i_intent1;
	/**
	 * Read from the intent on each start, but kept from the previous start when the intent is
	 * null.
	 */
	boolean use_number_extra = false;
	/**
	 * 0 means "fall back to rotation_select"; 1 to 7 pick a fixed mode.
	 */
	int pref_number = 0;
	/**
	 * Any exception from stopService is swallowed, so callers see no failure.
	 */
	public void stopSecondaryService(){
	try {
	    stopService(new Intent(getApplicationContext(), LF_Notification_Service1.class));
	  } catch (Exception e) {
		  e.getStackTrace();
	  }
	}
	
	public int onStartCommand(Intent intent,int flag,int start_id){
		try{
		// Runs on every start command, using the receiver built in onCreate; registration errors
		// are swallowed.
		IntentFilter intentfilter = new IntentFilter();
		intentfilter.addAction(Intent.ACTION_HEADSET_PLUG);
		registerReceiver(obj_headset,intentfilter);
		}catch(Exception e){
			e.getStackTrace();
		}
		
		// MODE_MULTI_PROCESS makes this call reload the file, so values written by another process
		// are seen.
		pref = getSharedPreferences("main_rotation", MODE_MULTI_PROCESS);
		// Default 1 selects style 1 when nothing is stored.
		int notifi_mode = pref.getInt("notification_select", 1);
		if(notifi_mode==1){
		notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		// Removes the style-2 notification (id 1) so it does not stay beside the foreground one
		// (id 111).
		notificationManager.cancel(1);
		builder2 = new NotificationCompat.Builder(this);
		builder2.setContentTitle(getString(R.string.rotation_control));
		// A null intent, as after a sticky restart, leaves use_number_extra as it was.
		if(intent != null){
			try{
				use_number_extra = intent.getBooleanExtra("app_betsu_tekiyou",false);
			}catch(Exception e){
				e.getStackTrace();
			}
		}
		// Maps rotation_select to text and group: 0 gives 0, 2 gives 2, 4/5/6 give 4, 7/8/9 give
		// 7. For example, 5 gives lands_reverse with rotate_value 4. The default 1 and any other
		// value match nothing, keeping the previous title and value.
		if(!use_number_extra){
		//------------------------------------------------통상모드의 sub text-------------------//	
		
		if(pref.getInt("rotation_select", 1)==0){
			builder2.setContentText(getString(R.string.unspecified));
			rotate_title = getString(R.string.unspecified);
			rotate_value = 0;
		}
		if(pref.getInt("rotation_select", 1)==2){
			builder2.setContentText(getString(R.string.automatic));
			rotate_title = getString(R.string.automatic);
			rotate_value = 2;
		}
		if(pref.getInt("rotation_select", 1)==4){
			builder2.setContentText(getString(R.string.landscape));
			rotate_title = getString(R.string.landscape);
			rotate_value = 4;
		}
		if(pref.getInt("rotation_select", 1)==5){
			builder2.setContentText(getString(R.string.lands_reverse));
			rotate_title = getString(R.string.lands_reverse);
			rotate_value = 4;
		}
		if(pref.getInt("rotation_select", 1)==6){
			builder2.setContentText(getString(R.string.lands_sensor));
			rotate_title = getString(R.string.lands_sensor);
			rotate_value = 4;
		}
		if(pref.getInt("rotation_select", 1)==7){
			builder2.setContentText(getString(R.string.port));
			rotate_title = getString(R.string.port);
			rotate_value = 7;
		}
		if(pref.getInt("rotation_select", 1)==8){
			builder2.setContentText(getString(R.string.port_reverse));
			rotate_title = getString(R.string.port_reverse);
			rotate_value = 7;
		}
		if(pref.getInt("rotation_select", 1)==9){
			builder2.setContentText(getString(R.string.port_sensor));
			rotate_title = getString(R.string.port_sensor);
			rotate_value = 7;
		}
		//--------------------------------좌측 상단 사용자설정메뉴 이미지 설정----------------//
		if(pref.getInt("rotation_select", 1)==0){
			// Icons follow the same groups; an unmatched rotation_select sets no small icon.
			builder2.setSmallIcon(R.drawable.rotation);
		}
		if(pref.getInt("rotation_select", 1)==2){
			builder2.setSmallIcon(R.drawable.notifi_auto3);
		}
		if((pref.getInt("rotation_select", 1)==4)||(pref.getInt("rotation_select", 1)==5)||(pref.getInt("rotation_select", 1)==6)){
			builder2.setSmallIcon(R.drawable.notifi_land3);
		}
		if((pref.getInt("rotation_select", 1)==7)||(pref.getInt("rotation_select", 1)==8)||(pref.getInt("rotation_select", 1)==9)){
			builder2.setSmallIcon(R.drawable.notifi_port3);
		}				
		}//--------통상모드 sub text 설정 종료-----------------//
		// App-specific path: the mode comes from the "number" extra instead of the stored
		// selection.
		if(use_number_extra){
			if(intent!=null){
				try{
					// A missing extra yields 0; a null intent keeps the previous pref_number.
					pref_number = intent.getIntExtra("number",0);
				}catch(Exception e){
					e.getStackTrace();
				}
			}
			// Number 0 repeats the rotation_select mapping used in the normal path.
			if(pref_number==0){
				if(pref.getInt("rotation_select", 1)==0){
					builder2.setContentText(getString(R.string.unspecified));
					rotate_title = getString(R.string.unspecified);
					rotate_value = 0;
				}
				if(pref.getInt("rotation_select", 1)==2){
					builder2.setContentText(getString(R.string.automatic));
					rotate_title = getString(R.string.automatic);
					rotate_value = 2;
				}
				if(pref.getInt("rotation_select", 1)==4){
					builder2.setContentText(getString(R.string.landscape));
					rotate_title = getString(R.string.landscape);
					rotate_value = 4;
				}
				if(pref.getInt("rotation_select", 1)==5){
					builder2.setContentText(getString(R.string.lands_reverse));
					rotate_title = getString(R.string.lands_reverse);
					rotate_value = 4;
				}
				if(pref.getInt("rotation_select", 1)==6){
					builder2.setContentText(getString(R.string.lands_sensor));
					rotate_title = getString(R.string.lands_sensor);
					rotate_value = 4;
				}
				if(pref.getInt("rotation_select", 1)==7){
					builder2.setContentText(getString(R.string.port));
					rotate_title = getString(R.string.port);
					rotate_value = 7;
				}
				if(pref.getInt("rotation_select", 1)==8){
					builder2.setContentText(getString(R.string.port_reverse));
					rotate_title = getString(R.string.port_reverse);
					rotate_value = 7;
				}
				if(pref.getInt("rotation_select", 1)==9){
					builder2.setContentText(getString(R.string.port_sensor));
					rotate_title = getString(R.string.port_sensor);
					rotate_value = 7;
				}
				//--------------------------------좌측 상단 사용자설정메뉴 이미지 설정----------------//
				if(pref.getInt("rotation_select", 1)==0){
					builder2.setSmallIcon(R.drawable.rotation);
				}
				if(pref.getInt("rotation_select", 1)==2){
					builder2.setSmallIcon(R.drawable.notifi_auto3);
				}
				if((pref.getInt("rotation_select", 1)==4)||(pref.getInt("rotation_select", 1)==5)||(pref.getInt("rotation_select", 1)==6)){
					builder2.setSmallIcon(R.drawable.notifi_land3);
				}
				if((pref.getInt("rotation_select", 1)==7)||(pref.getInt("rotation_select", 1)==8)||(pref.getInt("rotation_select", 1)==9)){
					builder2.setSmallIcon(R.drawable.notifi_port3);
				}
			}
			// Numbers map as 1 to group 2, 2 to 4 to group 4, and 5 to 7 to group 7. For example,
			// 6 gives port_reverse, rotate_value 7 and icon notifi_port3. Values above 7 leave
			// earlier text and values unchanged.
			if(pref_number==1){
				builder2.setContentText(getString(R.string.automatic));
				rotate_title = getString(R.string.automatic);
				rotate_value = 2;
			}
			if(pref_number==2){
				builder2.setContentText(getString(R.string.landscape));
				rotate_title = getString(R.string.landscape);
				rotate_value = 4;
			}
			if(pref_number==3){
				builder2.setContentText(getString(R.string.lands_reverse));
				rotate_title = getString(R.string.lands_reverse);
				rotate_value = 4;
			}
			if(pref_number==4){
				builder2.setContentText(getString(R.string.lands_sensor));
				rotate_title = getString(R.string.lands_sensor);
				rotate_value = 4;
			}
			if(pref_number==5){
				builder2.setContentText(getString(R.string.port));
				rotate_title = getString(R.string.port);
				rotate_value = 7;
			}
			if(pref_number==6){
				builder2.setContentText(getString(R.string.port_reverse));
				rotate_title = getString(R.string.port_reverse);
				rotate_value = 7;
			}
			if(pref_number==7){
				builder2.setContentText(getString(R.string.port_sensor));
				rotate_title = getString(R.string.port_sensor);
				rotate_value = 7;
			}
			//--------------------------------좌측 상단 사용자설정메뉴 이미지 설정----------------//
			if(pref_number==1){
				builder2.setSmallIcon(R.drawable.notifi_auto3);
			}
			if((pref_number==2)||(pref_number==3)||(pref_number==4)){
				builder2.setSmallIcon(R.drawable.notifi_land3);
			}
			if((pref_number==5)||(pref_number==6)||(pref_number==7)){
				builder2.setSmallIcon(R.drawable.notifi_port3);
			}
		}

		// Ongoing keeps the notification from being swiped away, and no timestamp is shown.
		builder2.setOngoing(true);
		builder2.setShowWhen(false);
		
		// Created once and reused on later starts.
		if(i_intent1 == null){
			i_intent1 = new Intent(getApplicationContext(),LF_MainActivity.class);
		}
		// The same PendingIntent serves as the content intent and as the click target of view5.
		PendingIntent intent1 = PendingIntent.getActivity(getApplicationContext(), 0, i_intent1, 0);
		builder2.setContentIntent(intent1);
		
			// The activity suffixes 2, 4, 7 and 0 line up with view1 to view4, the same order in
			// which img_view1 to img_view4 receive the group images below.
			PendingIntent pending = PendingIntent.getActivity(getApplicationContext(), 0, new Intent(getApplicationContext(),LF_Reset_Activity2.class), 0);
			PendingIntent pending1 = PendingIntent.getActivity(getApplicationContext(), 0, new Intent(getApplicationContext(),LF_Reset_Activity4.class), 0);
			PendingIntent pending2 = PendingIntent.getActivity(getApplicationContext(), 0, new Intent(getApplicationContext(),LF_Reset_Activity7.class), 0);
			PendingIntent pending3 = PendingIntent.getActivity(getApplicationContext(), 0, new Intent(getApplicationContext(),LF_Reset_Activity0.class), 0);
			
		 // The layout is rebuilt from scratch on each start, so no earlier image state carries
		 // over.
		 remote_view = new RemoteViews(this.getPackageName(),R.layout.lf_custom_notification);
		 remote_view.setOnClickPendingIntent(R.id.view1, pending);
		 remote_view.setOnClickPendingIntent(R.id.view2, pending1);
		 remote_view.setOnClickPendingIntent(R.id.view3, pending2);
		 remote_view.setOnClickPendingIntent(R.id.view4, pending3);
		 remote_view.setOnClickPendingIntent(R.id.view5, intent1);
		 // Shows rotate_title, which may still be null if no mode matched on this or any earlier
		 // start.
		 remote_view.setTextViewText(R.id.text0,rotate_title);
		 // The view for the current group gets its "2" drawable and the others their "5" drawable.
		 // For rotate_value 4, img_view2 gets notifi_land2 while img_view1, img_view3 and
		 // img_view4 get the "5" images.
		 if(rotate_value==0){
			 remote_view.setImageViewResource(R.id.img_view4, R.drawable.rotation2);
			 remote_view.setImageViewResource(R.id.img_view1, R.drawable.notifi_auto5);
			 remote_view.setImageViewResource(R.id.img_view2, R.drawable.notifi_land5);
			 remote_view.setImageViewResource(R.id.img_view3, R.drawable.notifi_port5);
		 }
		 if(rotate_value==2){
				remote_view.setImageViewResource(R.id.img_view1, R.drawable.notifi_auto2);
				remote_view.setImageViewResource(R.id.img_view2, R.drawable.notifi_land5);
				remote_view.setImageViewResource(R.id.img_view3, R.drawable.notifi_port5);
				remote_view.setImageViewResource(R.id.img_view4, R.drawable.rotation5);
			}
			if(rotate_value==4){
				remote_view.setImageViewResource(R.id.img_view1, R.drawable.notifi_auto5);
				remote_view.setImageViewResource(R.id.img_view2, R.drawable.notifi_land2);
				remote_view.setImageViewResource(R.id.img_view3, R.drawable.notifi_port5);
				remote_view.setImageViewResource(R.id.img_view4, R.drawable.rotation5);
			}
			if(rotate_value==7){
				remote_view.setImageViewResource(R.id.img_view1, R.drawable.notifi_auto5);
				remote_view.setImageViewResource(R.id.img_view2, R.drawable.notifi_land5);
				remote_view.setImageViewResource(R.id.img_view3, R.drawable.notifi_port2);
				remote_view.setImageViewResource(R.id.img_view4, R.drawable.rotation5);
			}
			builder2.setContent(remote_view);
		// Using the same id on every start replaces this service's earlier foreground notification
		// instead of adding another.
		startForeground(111, builder2.build());
		
		}
		
		// Reads the preference again rather than reusing notifi_mode.
		if(pref.getInt("notification_select", 1)==2){
			if(intent!=null){
				try{
					use_number_extra = intent.getBooleanExtra("app_betsu_tekiyou",false);
				}catch(Exception e){
					e.getStackTrace();
				}
			}

			// When the app-specific flag is set, style 2 posts nothing.
			if(!use_number_extra){
				// The stored switch, default true, decides whether the style-2 notification is
				// posted at all.
				if(pref.getBoolean("main_button",true)){

			// Uses the same rotation_select mapping as style 1 but ignores the "number" extra; the
			// title and value are still stored in the shared fields.
			second = new NotificationCompat.Builder(this);
			
			second.setContentTitle(getString(R.string.rotation_control));
			if(pref.getInt("rotation_select", 1)==0){
				second.setContentText(getString(R.string.unspecified));
				rotate_title = getString(R.string.unspecified);
				rotate_value = 0;
			}
			if(pref.getInt("rotation_select", 1)==2){
				second.setContentText(getString(R.string.automatic));
				rotate_title = getString(R.string.automatic);
				rotate_value = 2;
			}
			if(pref.getInt("rotation_select", 1)==4){
				second.setContentText(getString(R.string.landscape));
				rotate_title = getString(R.string.landscape);
				rotate_value = 4;
			}
			if(pref.getInt("rotation_select", 1)==5){
				second.setContentText(getString(R.string.lands_reverse));
				rotate_title = getString(R.string.lands_reverse);
				rotate_value = 4;
			}
			if(pref.getInt("rotation_select", 1)==6){
				second.setContentText(getString(R.string.lands_sensor));
				rotate_title = getString(R.string.lands_sensor);
				rotate_value = 4;
			}
			if(pref.getInt("rotation_select", 1)==7){
				second.setContentText(getString(R.string.port));
				rotate_title = getString(R.string.port);
				rotate_value = 7;
			}
			if(pref.getInt("rotation_select", 1)==8){
				second.setContentText(getString(R.string.port_reverse));
				rotate_title = getString(R.string.port_reverse);
				rotate_value = 7;
			}
			if(pref.getInt("rotation_select", 1)==9){
				second.setContentText(getString(R.string.port_sensor));
				rotate_title = getString(R.string.port_sensor);
				rotate_value = 7;
			}
			
			if(pref.getInt("rotation_select", 1)==0){
				second.setSmallIcon(R.drawable.rotation);
			}
			if(pref.getInt("rotation_select", 1)==2){
				second.setSmallIcon(R.drawable.notifi_auto3);
			}
			if((pref.getInt("rotation_select", 1)==4)||(pref.getInt("rotation_select", 1)==5)||(pref.getInt("rotation_select", 1)==6)){
				second.setSmallIcon(R.drawable.notifi_land3);
			}
			if((pref.getInt("rotation_select", 1)==7)||(pref.getInt("rotation_select", 1)==8)||(pref.getInt("rotation_select", 1)==9)){
				second.setSmallIcon(R.drawable.notifi_port3);
			}
			
			
			// FLAG_UPDATE_CURRENT keeps a single PendingIntent for request code 0 and updates it
			// in place.
			Intent intent1 = new Intent(this,LF_MainActivity.class);
			PendingIntent pending = PendingIntent.getActivity(this, 0, intent1, PendingIntent.FLAG_UPDATE_CURRENT);
			second.setContentIntent(pending);
			second.setOngoing(true);

			
			notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);

			// Posted as a normal notification under id 1; the next style-1 start cancels it.
			notificationManager.notify(1, second.build());
				}else{
					pref.getBoolean("main_button",false);
				}
			}
			}
		// The else below belongs to this check, so styles 1, 2 and any other value stop the
		// secondary service if it is running.
		if(pref.getInt("notification_select", 1)==3){
			if(intent!=null){
				try{
					use_number_extra = intent.getBooleanExtra("app_betsu_tekiyou",false);
				}catch(Exception e){
					e.getStackTrace();
				}
			}
			// With the flag set, style 3 leaves the id-1 notification in place.
			if(!use_number_extra){
				notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
				notificationManager.cancel(1);
			}
			}else{
			if(isSecondaryServiceRunning()==true){
				stopSecondaryService();
			}
		}
		// START_STICKY lets the system restart the service with a null intent, which is why every
		// intent read is null-guarded.
		return START_STICKY;
	}
	
	public void onCreate(){
		super.onCreate();
		// Created before any onStartCommand, so the registration there receives this object.
		obj_headset = new LF_Headphone_StateReceiver();
		
	}

	
	public void onDestroy(){
		super.onDestroy();
		try{
			// Unregistering a receiver that was never registered throws IllegalArgumentException,
			// which is swallowed here.
			unregisterReceiver(obj_headset);
		}catch(Exception e){
			e.getStackTrace();
		}
	}
	
	/**
	 * Binding is not supported; clients can only start the service.
	 */
	public IBinder onBind(Intent intent){
		return null;
	}
	/**
	 * Scans the running services for LF_Notification_Service1 and returns true on the first name
	 * match.
	 */
	private boolean isSecondaryServiceRunning(){
		try{
			boolean ret = false;
			ActivityManager activityManager = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
			// Integer.MAX_VALUE asks for the whole list so no entry is cut off.
			for(ActivityManager.RunningServiceInfo service : activityManager.getRunningServices(Integer.MAX_VALUE)){
				// Matches the secondary service's full class name; any exception gives false.
				if(service.service.getClassName().equals(LF_Notification_Service1.class.getName())){
					ret = true;
					break;
				}
			}
			return ret;
		}catch(Exception e){
			e.getStackTrace();
		}
		return false;
	}
	
}
