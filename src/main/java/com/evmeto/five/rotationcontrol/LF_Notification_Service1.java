package com.evmeto.five.rotationcontrol;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Secondary notification service. LF_Notification_Service stops it; it does no work of its own.
 */
public class LF_Notification_Service1 extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
