/*
 * Starts the NotificationReceiverActivity service whenever this receiver gets a broadcast, and
 * passes the stored spinnerauto choice from MyPrefsFile as an extra. If the start fails, the error
 * is logged and not thrown.
 */
package com.raldanex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

public class BootReceiver extends BroadcastReceiver {
    
	public static final String PREFS_NAME = "MyPrefsFile";

    @Override
    public void onReceive(Context ctxt, Intent intent) {
    	
    	SharedPreferences settings = ctxt.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    
        // Defaults to 0 when it was never saved. The service's auto-launch branches match only 1
        // to 4.
        int spinnerauto = settings.getInt("spinnerauto",0);
        
        try {
        
        	    Intent newinIntent= new Intent(ctxt,NotificationReceiverActivity.class);
                newinIntent.putExtra("spinnerauto", spinnerauto);
                ctxt.startService(newinIntent);
                
        } catch(Exception e){
        	Log.e("BootReceiver", "Battery service not started", e);
        }
        
       
    }
}
