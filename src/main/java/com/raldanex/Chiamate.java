/*
 * Runs a dialing screen: the user types a number or picks a contact from the search view's
 * suggestions, and the call button places the call at once. onCreate wires the views, slides the
 * icon in, applies the brightness passed in the launching intent, and starts a call-state listener
 * that onDestroy stops. The click handler sets chiamataeffettuata when it places a call. The
 * listener reads that flag at off-hook and starts the app's launch intent when that call ends.
 * Suggestion clicks arrive in onNewIntent, which fills phoneNumber and shows the contact's name.
 */
package com.raldanex;

import android.app.Activity;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.ContactsContract;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

public class Chiamate extends Activity {
	
	/**
	 * Number to call when the typed field is empty. getDisplayNameForContact fills it from a
	 * contact suggestion, and the button overwrites it with the typed number whenever it uses one.
	 */
	String phoneNumber="";
	String mess="";
	SearchView contatti;
	TextView contenuto;
	Animation animation;
	int brightness1;
	EditText messaggio;
	TextView to;
	boolean isEnabled;
	ImageView icon;
	EditText numero,insnumero;
	String phn_no;
	static final int PICK_CONTACT=1;
	PowerManager.WakeLock wakeLock;
	PhoneCallListener phoneListener;
	// Set when this screen places a call, so only the end of that call relaunches the app.
	boolean chiamataeffettuata = false;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chiamate);
		
		Button chiama = (Button) findViewById(R.id.chiama);
		contatti = (SearchView) findViewById(R.id.searchView1);
        contatti.setFocusable(true);
        to = (TextView) findViewById(R.id.chiamato);
        contenuto = (TextView) findViewById(R.id.contenuto);
        messaggio = (EditText) findViewById(R.id.messaggio);
        icon = (ImageView) findViewById(R.id.imageView1);
        insnumero = (EditText) findViewById(R.id.numero);
          
       
        // Opens the search view already expanded, so its query field shows at once instead of a
        // search icon.
        contatti.onActionViewExpanded();
        
        int screenWidth = this.getWindow().getWindowManager().getDefaultDisplay().getWidth();
        int x = screenWidth;
        // In onCreate the icon is not laid out yet, so its width and left are normally 0 and x
        // equals the screen width.
        x -= icon.getWidth() + icon.getLeft();

        //Create animation
        animation = new TranslateAnimation(Animation.ABSOLUTE, x * 3, Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
        // The icon slides in from 3 × x to its right, e.g. 3240 px on a 1080 px screen, and stops
        // at its layout position after 500 ms.
        animation.setDuration(500);
        animation.setFillAfter(true);
        
        //Start animation
        icon.startAnimation(animation);
			
        // brightness is expected in 0 to 255. With no extras, or extras without that key,
        // brightness1 stays 0.
        Bundle extras1 = getIntent().getExtras();
        if (extras1 != null) {
        	brightness1 = extras1.getInt("brightness");
        }
        
        final WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Maps to the window's 0 to 1 range, e.g. 255 gives 1.0 and 128 about 0.50. A value of 0
        // gives the darkest level.
        final float brightness = brightness1/(float)255;
        // Keeps the display on while this window is visible, on top of the brightness override.
        lp.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        lp.screenBrightness = brightness;
        getWindow().setAttributes(lp); 
        setupSearchView();
        
        phoneListener = new PhoneCallListener();
        TelephonyManager telephonyManager = (TelephonyManager) this.getBaseContext()
                    .getSystemService(Context.TELEPHONY_SERVICE);
        // Listening to call state is what lets the app relaunch itself once a call it started
        // ends. onDestroy stops the listening.
        telephonyManager.listen(phoneListener,PhoneStateListener.LISTEN_CALL_STATE);
        
        chiama.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	// A typed number wins over one taken from a contact suggestion.
            	if (insnumero.getText().toString().length() > 0)
 		   {  
            		
            		phoneNumber = insnumero.getText().toString();
                    Intent callIntent = new Intent(Intent.ACTION_CALL);
                    // ACTION_CALL dials straight away without the dialer's confirmation, so the
                    // app needs the CALL_PHONE permission.
                    callIntent.setData(Uri.parse("tel:"+phoneNumber));
          		    startActivity(callIntent);  
          		    // Set after the call starts. The listener copies it at the next off-hook,
          		    // which is how the end of this call is told apart from the end of any other.
          		    chiamataeffettuata = true;
            		   
 		   }
            	else if(phoneNumber != ""){
            		
                    
                    Intent callIntent = new Intent(Intent.ACTION_CALL);
                    callIntent.setData(Uri.parse("tel:"+phoneNumber));
          		    startActivity(callIntent); 
          		    chiamataeffettuata = true;
            	
            	}
            	else
            	{
            			  Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.callerror),Toast.LENGTH_LONG) .show();
            	
            	}
   
           }
        });
     
	
	
	}
	
		/**
		 * Binds the search view to this activity's searchable configuration from the manifest,
		 * which supplies the suggestions whose clicks reach onNewIntent.
		 */
		private void setupSearchView() {        
	            
	        
	        final SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
	        final SearchView searchView = (SearchView) findViewById(R.id.searchView1);
	                    
	        SearchableInfo searchableInfo = searchManager.getSearchableInfo(getComponentName());
	        searchView.setSearchableInfo(searchableInfo);  
	    }

	    @Override
	    protected void onDestroy() {
	        super.onDestroy();
	        ((TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE))
	                .listen(phoneListener, PhoneStateListener.LISTEN_NONE);
	    }

	    /**
	     * Only a clicked contact suggestion is handled. Any other new intent is ignored and the
	     * screen keeps its state.
	     */
	    @Override
	    protected void onNewIntent(Intent intent) {
	        if ("android.provider.Contacts.SEARCH_SUGGESTION_CLICKED".equals(intent.getAction()))
	        {                   
	            getDisplayNameForContact (intent);
	            
	        }
	    }
	    
	    /**
	     * Queries the contact row at the intent's data URI. For each row flagged as having a phone
	     * number, a second query on the phone table by CONTACT_ID supplies the numbers. When a
	     * contact has several, the last row read is the one left in phoneNumber. A contact without
	     * a number leaves phoneNumber unchanged and shows an empty name.
	     */
	    private String getDisplayNameForContact (Intent intent) 
	    {
	    	String contactName = "";
	    	
	        ContentResolver cr = getContentResolver();
	    	 
	    		Cursor cur = cr.query(intent.getData(),null, null, null, null);
	    		    		
	    		while(cur.moveToNext()){
	    		    String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));    
	    		        // HAS_PHONE_NUMBER is read as a string such as "1" and parsed. A value
	    		        // above 0 means at least one number exists.
	    		        if (Integer.parseInt(cur.getString(
	    		                cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
	    		            Cursor pCur = getContentResolver().query(
	    		                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
	    		                    null,
	    		                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + id,
	    		                    null,
	    		                    null);
	    		            while (pCur.moveToNext()) 
	    		            {
	    		            	// The name comes from the outer contact cursor, so every pass of
	    		            	// this loop writes the same value.
	    		            	final int indice= cur.getColumnIndex(ContactsContract.Data.DISPLAY_NAME);
	    		                contactName = cur.getString(indice);
	    		                phoneNumber = pCur.getString(
	    		                        pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));   
	    		            }
	    		            pCur.close();
	    		        }
	    		        
	    		 }

	    		 cur.close();
	    		 to.setText(contactName);
	         to.setVisibility(TextView.VISIBLE);
	         // Hides the typed-number field so the chosen contact's name stands in its place.
	         insnumero.setVisibility(EditText.INVISIBLE);
	         return contactName;
	      }
	    
	    /**
	     * isPhoneCalling makes IDLE relaunch the app only after an OFFHOOK of a call placed here
	     * has been seen. An IDLE report with no such call before it does nothing.
	     */
	    private class PhoneCallListener extends PhoneStateListener {
	                
	        private boolean isPhoneCalling = false;
	        
	        String LOG_TAG = "LOGGING 123";

	        @Override
	        public void onCallStateChanged(int state, String incomingNumber) {
	                
	            if (TelephonyManager.CALL_STATE_RINGING == state) {
	                // phone ringing
	                Log.i(LOG_TAG, "RINGING, number: " + incomingNumber);
	            }
	            
	            if (TelephonyManager.CALL_STATE_OFFHOOK == state) {
	                // active
	                Log.i(LOG_TAG, "OFFHOOK");
	                
	                // Copies the flag instead of setting true. Going off hook for a call not
	                // placed here, e.g. answering an incoming one, leaves it false, so that call's
	                // end relaunches nothing.
	                isPhoneCalling = chiamataeffettuata;
	            }
	            
	            if (TelephonyManager.CALL_STATE_IDLE == state) {
	                // run when call stop.
	                Log.i(LOG_TAG, "IDLE");
	                
	                if (isPhoneCalling) {
	                    
	                    Log.i(LOG_TAG, "restart app");
	                    
	                    // restart the app
	                    Intent restartIntent = Chiamate.this.getBaseContext()
	                            .getPackageManager()
	                            .getLaunchIntentForPackage(Chiamate.this
	                                    .getBaseContext().getPackageName());
	                    // Started from this activity's context, so no NEW_TASK flag is needed.
	                    // With CLEAR_TOP, if the launch activity is already in the task, the
	                    // activities above it are closed.
	                    restartIntent
	                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	                    startActivity(restartIntent);
	                    
	                    // Reset so later IDLE reports don't relaunch again until another call placed
	                    // here goes off hook.
	                    isPhoneCalling = false;
	                    chiamataeffettuata = false;
	                }
	                
	            }
	        }
	    
	}

	

	
}
