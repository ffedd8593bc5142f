/*
 * Starts LF_Reset_Service7 and closes at once without setting any layout. All the preference work
 * happens in the service.
 */
package com.evmeto.five.rotationcontrol;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

public class LF_Reset_Activity7 extends Activity{
    private SharedPreferences pref1=null;
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        pref1=getSharedPreferences("main_rotation",MODE_MULTI_PROCESS);

        try {
            Intent intent = new Intent(getApplicationContext(), LF_Reset_Service7.class);
            startService(intent);
        }catch(Exception e){
            e.getStackTrace();
        }
        // Reached even when the service fails to start, because the exception is caught above.
        finish();
    }

}
