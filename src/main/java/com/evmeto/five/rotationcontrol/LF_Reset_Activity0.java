/*
 * Starts LF_Reset_Service0 and closes at once without setting any layout, so it only forwards to
 * that service.
 */
package com.evmeto.five.rotationcontrol;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class LF_Reset_Activity0 extends Activity{

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        try {
            Intent intent = new Intent(getApplicationContext(), LF_Reset_Service0.class);
            startService(intent);
        }catch(Exception e){
            e.getStackTrace();
        }
        // Reached even when the service fails to start, so the activity never stays open.
        finish();
    }
}
