/*
 * Runs a background service that watches battery-change broadcasts while it exists. The receiver
 * is registered in onCreate and removed through stop in onDestroy, and onStart reloads the user's
 * choice spinnerauto from MyPrefsFile. On each broadcast that finds the device not plugged into AC
 * or USB, it posts a notification when the level newly equals 10. For spinnerauto 1 to 4 it also
 * starts FullscreenActivity at levels 3, 5, 10 or 15. The previous unplugged level for each check
 * is stored under keys level2 to level6, so an action fires only when the level first reaches its
 * value, not on repeat broadcasts at that level.
 */
package com.raldanex;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

public class NotificationReceiverActivity extends Service {
	
	/**
	 * Each counter lets its threshold start FullscreenActivity at most once per service instance.
	 * Only a new instance resets them.
	 */
	int count=0;
	int count1=0;
	int count2=0;
	int count3=0;
	int spinnerauto;
	/**
	 * Always true. It is sent as the auto extra on every automatic start.
	 */
	Boolean auto=true;
	
	int level;
	public static final String PREFS_NAME = "MyPrefsFile";

	
	@Override
	public void onCreate(){
		super.onCreate();
		// ACTION_BATTERY_CHANGED is sticky, so registering also delivers the current state to the
		// receiver right away.
		registerReceiver(mBatInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
	}
	
	
	@Override public void onStart(Intent intent, int startId){
		
		// Read on every start, so restarting the service picks up a changed choice. The
		// spinnerauto extra in the intent is not read.
		SharedPreferences settings = getBaseContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        spinnerauto = settings.getInt("spinnerauto",0);

	}
	
	public static boolean isConnected(Context context){
	    // Passing a null receiver only returns the last sticky battery intent, without registering
	    // anything.
	    Intent intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
	    // This is -1 when the extra is missing. Any other power source, e.g. wireless, counts as
	    // not connected.
	    int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
	    return plugged == BatteryManager.BATTERY_PLUGGED_AC
	            || plugged == BatteryManager.BATTERY_PLUGGED_USB;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	/**
	 * Unregisters the battery receiver. A second call without a new registration throws
	 * IllegalArgumentException.
	 */
	public void stop(){
		
		unregisterReceiver(mBatInfoReceiver);
	}

	@Override
	public void onDestroy(){
		stop();
		super.onDestroy();
	}

	BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver(){
		
	@Override
	public void onReceive(Context ctxt, Intent intent) {
	        // Used as is and compared with 3, 5, 10 and 15. With no extra it is 0.
	        level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
	        Boolean carica = isConnected(getBaseContext());
	        
	       if(!carica) {
		        // Example: saved level6 is 11 and a broadcast reports 10, so the notification is
		        // posted. A later broadcast still at 10 finds level6 equal and posts nothing.
		        if(level==10){
		        	SharedPreferences settings = getBaseContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
				    int level6 = settings.getInt("level6",0);
				    if(level!=level6)
				    {
				        notification();
				    }
		        }
		        // Saved on every unplugged broadcast, whatever the level. While charging it is
		        // left alone, so if the last unplugged reading was 10, unplugging again at 10
		        // posts nothing.
		        SharedPreferences setting1 = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
				SharedPreferences.Editor editor1 = setting1.edit();
				editor1.putInt("level6", level);
				editor1.commit();
		        
		        // Choice 1 acts at level 3, using count and level2.
		        if(spinnerauto==1){
		    
		        	if(count==0)
		        	{
		        	
		        		if(level==3){
		        			SharedPreferences settings = getBaseContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		        			int level2 = settings.getInt("level2",0);
		        			
		        			if(level!=level2)
		        			{
		        			    Intent newinIntent= new Intent(getBaseContext(),FullscreenActivity.class);
		        			    // A service has no task of its own, so NEW_TASK is required to
		        			    // start an activity from it.
		        			    newinIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        			    newinIntent.putExtra("auto", auto);
		        			    getBaseContext().startActivity(newinIntent);
		        			    count++;
		        		}
		        			
		        		}
		        	}
				
					  // Stored after the check, so the comparison above always sees the previous
					  // unplugged reading.
					  SharedPreferences setting = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
					  SharedPreferences.Editor edit = setting.edit();
					  edit.putInt("level2", level);
					  edit.commit(); 
		   
		        }  
		        

		        
		        // Choice 2 acts at level 5, using count1 and level3.
		        if(spinnerauto==2){
		  	    
		        	if(count1==0) 
		        	{
		        		if(level==5){
		        			SharedPreferences settings = getBaseContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		        			int level3 = settings.getInt("level3",0);
		        			
		        			if(level!=level3)
		        			{
		        			    Intent newinIntent= new Intent(getBaseContext(),FullscreenActivity.class);
			        			newinIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			        			newinIntent.putExtra("auto", auto);
			        			getBaseContext().startActivity(newinIntent);
			        			count1++;
		        			}
		        			
		        		}
		        	}
					
					  SharedPreferences setting = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
					  SharedPreferences.Editor edit = setting.edit();
					  edit.putInt("level3", level); 
					  edit.commit(); 
					  
		   

		        } 

		        // Choice 3 acts at level 10, using count2 and level4, so the notification above
		        // can fire on the same broadcast.
		        if(spinnerauto==3){
				    	
		        	if(count2==0)
		        	{
		        	
		        		if(level==10){
		        			SharedPreferences settings = getBaseContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		        			int level4 = settings.getInt("level4",0);
		        			
		        			if(level!=level4)
		        			{
		        			    Intent newinIntent= new Intent(getBaseContext(),FullscreenActivity.class);
		        			    newinIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        			    newinIntent.putExtra("auto", auto);
		        			    getBaseContext().startActivity(newinIntent);
		        			    count2++;
		        		}
		        			
		        		}
		        	}
					
					  SharedPreferences setting = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
					  SharedPreferences.Editor edit = setting.edit();
					  edit.putInt("level4", level); 
					  edit.commit(); 
				         
		        } 

		        
		        // Choice 4 acts at level 15, using count3 and level5.
		        if(spinnerauto==4){
				      
		        	if(count3==0)
		        	{
		        	
		        		if(level==15){
		        			SharedPreferences settings = getBaseContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		        			int level5 = settings.getInt("level5",0);
		        			
		        			if(level!=level5)
		        			{
		        			    Intent newinIntent= new Intent(getBaseContext(),FullscreenActivity.class);
		        			    newinIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        			    newinIntent.putExtra("auto", auto);
		        			    getBaseContext().startActivity(newinIntent);
		        			    count3++;
		        		}
		        			
		        		}
		        	}
					
					  SharedPreferences setting = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
					  SharedPreferences.Editor edit = setting.edit();
					  edit.putInt("level5", level); 
					  edit.commit(); 
	        }
	          

		} 
      }
};

	
	/**
	 * Posts with the fixed id 1, so a new notice replaces any earlier one instead of stacking.
	 * Tapping it opens FullscreenActivity through a PendingIntent with request code 0.
	 */
	public void notification(){
        String notifica = getString(R.string.notifica);
        String notifica1= getString(R.string.notifica1);
        NotificationCompat.Builder mBuilder =
        		    new NotificationCompat.Builder(this)
        		    .setSmallIcon(R.drawable.icona)
        		    .setContentTitle(notifica)
        		    .setContentText(notifica1);
        // Creates an explicit intent for an Activity in your app
        Intent resultIntent = new Intent(this, FullscreenActivity.class);

        PendingIntent resultPendingIntent =
            PendingIntent.getActivity(this, 0, resultIntent, 0);

        mBuilder.setContentIntent(resultPendingIntent);
        int NOTIFICATION_ID = 1;
        
        
        NotificationManager mNotificationManager =
        	    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());

	}


}
