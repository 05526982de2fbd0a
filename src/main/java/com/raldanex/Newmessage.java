/*
 * Runs an SMS compose screen. The recipient comes either from the launching intent's numero and
 * inviatoda extras, or from a contact picked in the search view's suggestions and handled in
 * onNewIntent. Both paths set phoneNumber and show the name. Tapping the send image sends the text
 * as one or more SMS, shows it with the current time, and clears the field. Text left in the field
 * is saved to the Sms preferences in onStop and restored in onCreate, so a draft survives leaving
 * the screen.
 */
package com.raldanex;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.text.format.Time;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class Newmessage extends Activity {
	
	/**
	 * Preference file that holds the draft under the key sms.
	 */
	public static final String PREFS_NAME = "Sms";
	/**
	 * Recipient number. Sending is refused until the numero extra or a contact suggestion has set
	 * it.
	 */
	String phoneNumber="";
	String mess="";
	String sms;
	String sms1="";
	SharedPreferences settings;
	SearchView contatti;
	Animation animation;
	int brightness1;
	EditText messaggio;
	TextView contenuto,to,ora;
	boolean isEnabled;
	ImageView icon,invia2;
	EditText numero;
	String phn_no;
	static final int PICK_CONTACT=1;
	PowerManager.WakeLock wakeLock;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newmessage);
		
		Button button = (Button) findViewById(R.id.invia);
		contatti = (SearchView) findViewById(R.id.searchView1);
        contatti.setFocusable(true);
        to = (TextView) findViewById(R.id.to);
        contenuto = (TextView) findViewById(R.id.contenuto);
        ora = (TextView) findViewById(R.id.ora);
        messaggio = (EditText) findViewById(R.id.messaggio);
        icon = (ImageView) findViewById(R.id.imageView1);
        invia2 = (ImageView) findViewById(R.id.imageView2);
        
        settings=getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Restores the draft that onStop saved. The empty default means there is no draft.
        sms = settings.getString("sms","");
        
        if(sms!="")
    	{
    		messaggio.setText(sms);
    	}
        
        
        Bundle extras1 = getIntent().getExtras();
        if (extras1 != null) {
        	// When opened with a recipient, the search view is hidden and the field is cleared.
        	// This runs after the draft restore, so a reply starts empty and the saved draft is
        	// dropped.
        	if (getIntent().hasExtra("numero")) {
        		
        		String numero = extras1.getString("numero");
        		String inviatoda = extras1.getString("inviatoda");
        		brightness1 = extras1.getInt("brightness");
            	contatti.setVisibility(SearchView.INVISIBLE);
            	to.setText("To: "+inviatoda);
            	to.setVisibility(TextView.VISIBLE);
            	phoneNumber=numero;
            	messaggio.setText("");
            	
           }
        
        	else
        	{
        		// With no recipient extra, only the brightness is taken and the user picks a
        		// contact through search.
        		brightness1 = extras1.getInt("brightness");
        	}
        
       }
        
        // Shows the search view expanded. It stays invisible anyway when a recipient came in the
        // intent.
        contatti.onActionViewExpanded();
        
        int screenWidth = this.getWindow().getWindowManager().getDefaultDisplay().getWidth();
        int x = screenWidth;
        // Before layout the icon's width and left are 0, so x is the screen width and the icon
        // slides in from 3 × x to its right.
        x -= icon.getWidth() + icon.getLeft();

        //Create animation
        animation = new TranslateAnimation(Animation.ABSOLUTE, x * 3, Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
        animation.setDuration(500);
        animation.setFillAfter(true);
        
        //Start animation
        icon.startAnimation(animation);
        
        
        
        
        final WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Scales the 0 to 255 brightness extra to the window's 0 to 1 range, e.g. 51 gives 0.2.
        // With no extras it stays 0.
        final float brightness = brightness1/(float)255;
        lp.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        lp.screenBrightness = brightness;
        getWindow().setAttributes(lp);
        
        // Connects the search view to contact suggestions, whose clicks arrive in onNewIntent.
        setupSearchView();
        
        
  	  
        invia2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	
            	Time today = new Time(Time.getCurrentTimezone());
        		today.setToNow();
            	
            	// %k gives a space-padded 24-hour hour, so five past nine in the morning with 7
            	// seconds prints as " 9:05:07".
            	ora.setText(today.format("%k:%M:%S"));
            	
            	// The text is copied into contenuto before the check, but contenuto becomes
            	// visible only when a send goes through.
            	mess=messaggio.getText().toString();
            	
                contenuto.setText(mess);
                
                // Sending needs both non-empty text and a recipient that has been set.
                if((mess.length())>0 && phoneNumber != ""){
               
                	ora.setVisibility(TextView.VISIBLE);
                	
            		SmsManager smsManager = SmsManager.getDefault();
     			    // Split into as many SMS as the text needs, with no sent or delivery intents, so
     			    // the time shown is when sending was requested, not a confirmation.
     			    smsManager.sendMultipartTextMessage(phoneNumber, null, smsManager.divideMessage(mess), null, null);
     			    // Hides the soft keyboard tied to the message field's window once the text is
     			    // handed off.
     			    InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                 	imm.hideSoftInputFromWindow(messaggio.getWindowToken(), 0);
     			    // Clearing the field means the next onStop saves an empty draft, so sent text
     			    // is not restored later.
     			    messaggio.setText("");
     			    contenuto.setVisibility(TextView.VISIBLE);
      		   }
            	else
            	{
            			  
            			  // Shown when the text is empty or no recipient has been set.
            			  Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.smserror),Toast.LENGTH_LONG) .show();
            	
            	}
   
           }
        });
     
	
	
	}
	
		private void setupSearchView() {        
	            
	        
	        final SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
	        final SearchView searchView = (SearchView) findViewById(R.id.searchView1);
	                    
	        SearchableInfo searchableInfo = searchManager.getSearchableInfo(getComponentName());
	        searchView.setSearchableInfo(searchableInfo);  
	    }
		/**
		 * Sends with status reports. Every part shares one sent PendingIntent and one delivered
		 * PendingIntent, broadcast with the actions SMS_SENT and SMS_DELIVERED. If divideMessage
		 * splits the text into 3 parts, each list gets 3 copies of its PendingIntent, one per
		 * part. A single part goes through sendTextMessage instead.
		 */
		private void sendSMS(String number, String message) {


		        String SENT = "SMS_SENT";
		        String DELIVERED = "SMS_DELIVERED";

		        SmsManager sm = SmsManager.getDefault();
		        ArrayList<String> parts = sm.divideMessage(message);

		        Intent iSent = new Intent(SENT);
		        // Both PendingIntents use request code 0 and flags 0. Their different actions keep
		        // them distinct.
		        PendingIntent piSent = PendingIntent.getBroadcast(this, 0, iSent, 0);

		        Intent iDel = new Intent(DELIVERED);
		        PendingIntent piDel = PendingIntent.getBroadcast(this, 0, iDel, 0);

		        if (parts.size() != 1) {

		            ArrayList<PendingIntent> sentPis = new ArrayList<PendingIntent>();
		            ArrayList<PendingIntent> delPis = new ArrayList<PendingIntent>();
		            int ct = parts.size();
		            for (int i = 0; i < ct; i++) {
		                sentPis.add(i, piSent);
		                delPis.add(i, piDel);
		            }

		            sm.sendMultipartTextMessage(number, null, parts, sentPis, delPis);

		        } else {

		            String msg = parts.get(0);
		            sm.sendTextMessage(number, null, msg, piSent, piDel);
		        }  
		    }
		    
		    
		    @Override
	    protected void onNewIntent(Intent intent) {
	        // A clicked contact suggestion sets the recipient. A submitted search only shows a
	        // toast with the query.
	        if ("android.provider.Contacts.SEARCH_SUGGESTION_CLICKED".equals(intent.getAction()))
	        {                   
	            getDisplayNameForContact (intent);
	
	        }
	        else if (Intent.ACTION_SEARCH.equals(intent.getAction()))
	        { 
	        	
	            final String query = intent.getStringExtra(SearchManager.QUERY);
	            
				Toast.makeText(getBaseContext(), "should search for query: '" + query + "'...",
	               Toast.LENGTH_SHORT).show();
	        }
	    }
	    
	    /**
	     * Works like the dialing screen's lookup: it reads the contact row at the intent's URI,
	     * then that contact's numbers from the phone table, and keeps the last one in phoneNumber.
	     * Afterwards the search view is hidden and "To: " plus the name is shown. A contact
	     * without a number shows an empty name and leaves phoneNumber as it was.
	     */
	    private String getDisplayNameForContact (Intent intent) 
	    {
	    	String contactName = "";
	        ContentResolver cr = getContentResolver();
	    	 
	    		Cursor cur = cr.query(intent.getData(),null, null, null, null);
	    		    		
	    		while(cur.moveToNext()){
	    		    String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));    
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
	    		            	// The name is read from the outer contact cursor, so it is the
	    		            	// same on every pass.
	    		            	final int indice= cur.getColumnIndex(ContactsContract.Data.DISPLAY_NAME);
	    		                contactName = cur.getString(indice);
	    		                phoneNumber = pCur.getString(
	    		                        pCur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));   
	    		            }
	    		            pCur.close();
	    		        }
	    		 }

	    		 cur.close();
	         contatti.setVisibility(SearchView.INVISIBLE);
	         to.setText("To: "+contactName);
	         to.setVisibility(TextView.VISIBLE);
	         return contactName;
	      }
	    
	    	@Override
	     public void onDestroy() {
	      super.onDestroy();
	        }

		/**
		 * Saves whatever is in the message field as the draft each time the screen stops. commit
		 * writes synchronously, before onStop returns.
		 */
		@Override
		public void onStop() {

			super.onStop();
			sms=messaggio.getText().toString();
			settings=getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);	
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("sms", sms);
			editor.commit();
				
		}
		@Override
		public void onPause() {


			super.onPause();
			

		}
		@Override
		 public boolean onKeyDown(int keyCode, KeyEvent event) {
		        
		            return super.onKeyDown(keyCode, event);
		}
		
}
