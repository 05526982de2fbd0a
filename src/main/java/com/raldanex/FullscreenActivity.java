/*
 * Runs a full-screen panel whose master switch puts the device into a reduced mode. Turning the
 * mode on can switch off Wi-Fi, Bluetooth and mobile data, mute the audio streams, shorten the
 * screen timeout, replace the wallpaper and show call and message shortcuts; turning it off puts
 * those back. Six checkboxes choose which of these the mode applies (GPS only opens the location
 * settings), four more pick the timeout, and a seek bar sets the window brightness. Before the
 * mode changes anything, the device state is captured, either live or from preferences if the mode
 * was left on, so the switch's off branch can restore it. ifon applies the mode, onStop persists
 * the choices and the restore snapshot, and onNewIntent shows an incoming message passed in as
 * extras.
 */
package com.raldanex;

import android.app.Activity;
import android.app.WallpaperManager;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.v4.widget.DrawerLayout;
import android.text.format.Time;
import android.text.method.ScrollingMovementMethod;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Timer;
import java.util.TimerTask;

public class FullscreenActivity extends Activity {

	/**
	 * Sole action added to the filter that register() uses for the SMS receiver.
	 */
	private static final String ACTION = "android.provider.Telephony.SMS_RECEIVED";
	private TextView batteryTxt;
	DrawerLayout drawer;
	ImageView chiamataimage, messaggiimage, invio, halfsettings;
	Switch mySwitch;
	boolean isEnabled;
	/**
	 * Created anew by register() and released by unregister() or onDestroy; unregistersms records
	 * whether it has already been released, so onDestroy does not release it twice.
	 */
	private SMSBroadcastReceiver sms;
	String phoneNumber = "";
	TextView chiamato, smsricevuto, ora, rispondi, ricevutocontact;
	String name;
	String phn_no;
	Spinner spinner;
	CheckBox wificheck, bluetoothcheck, gpscheck, wallpapercheck, datacheck, audiocheck;
	/**
	 * wific, bluetoothc, datac, gpsc, wallpaperc and audioc hold the checkbox choices and start as
	 * null, so they must be read from PREFS_NAME in onCreate before ifon or any listener unboxes
	 * them. wiifi, bluetooth, data and gps hold the device state from before the mode, which the
	 * off branch restores. switch1 mirrors the persisted mode state. autospin stops spinner
	 * changes from being saved when the activity was started with extras.
	 */
	Boolean unregistersms = false, wific, bluetoothc, datac, gpsc, wallpaperc,
			audioc, wiifi = false, bluetooth = false, data = false, gps = false, auto,
			switch1 = false, activtyaperta = false, autospin = false;
	/**
	 * screentimeout is the chosen timeout code: 1, 2, 3 or 4 map to 15000, 30000, 60000 or 120000
	 * ms. screentime is the system timeout to restore. progressChanged is the brightness on a
	 * 0–255 scale, which the seek bar listener keeps at 10 or above. count is incremented by
	 * battremaning's timer.
	 */
	int count, screentimeout, spinnerauto, i, screentime, levelstart, progressChanged,
			bv = Build.VERSION.SDK_INT;
	static final int PICK_CONTACT = 1;
	public static final String PREFS_NAME = "MyPrefsFile",
			PREFS_NAME1 = "MyPrefsFile1", PREFS_NAME2 = "MyPrefsFile2";
	private static final String TAG = "TestActivity";
	SharedPreferences setting1, setting2;
	PowerManager.WakeLock wakeLock;
	int level;
	Drawable imdefault;
	String wallpaper;
	Bitmap wallpaperBitmap;
	SeekBar brightness;
	Animation animation;
	EditText numero;
	private LinearLayout drawerl;
	CheckBox quindicicheck, trentacheck, minutocheck, dueminuticheck;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_fullscreen);
		Log.e(TAG, "On Create .....");
		// Starts the NotificationReceiverActivity component as a service. At this point
		// spinnerauto still holds its default 0, because the saved value is read further down;
		// CustomOnItemSelectedListener later restarts it with the real position.
		Intent newinIntent = new Intent(FullscreenActivity.this,
				NotificationReceiverActivity.class);
		newinIntent.putExtra("spinnerauto", spinnerauto);
		startService(newinIntent);

		IntentFilter batIntentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		// A null receiver makes registerReceiver return the current sticky battery intent without
		// registering anything; levelstart becomes -1 if that intent carries no level extra.
		Intent battery = registerReceiver(null, batIntentFilter);

		levelstart = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);

		spinner = (Spinner) findViewById(R.id.spinner1);
		spinner.setOnItemSelectedListener(new CustomOnItemSelectedListener());

		batteryTxt = (TextView) findViewById(R.id.textView1);
		chiamataimage = (ImageView) findViewById(R.id.imageView1);
		messaggiimage = (ImageView) findViewById(R.id.imageView2);
		invio = (ImageView) findViewById(R.id.imageView4);
		mySwitch = (Switch) findViewById(R.id.switch2);
		TextView chiamate = (TextView) findViewById(R.id.chiamate);
		Button chiama = (Button) findViewById(R.id.chiama);
		SearchView search = (SearchView) findViewById(R.id.searchView1);

		chiamato = (TextView) findViewById(R.id.textView2);
		smsricevuto = (TextView) findViewById(R.id.ricevuto);
		ricevutocontact = (TextView) findViewById(R.id.ricevutoda);
		rispondi = (TextView) findViewById(R.id.rispondi);
		ora = (TextView) findViewById(R.id.ora);

		wificheck = (CheckBox) findViewById(R.id.wificheck);
		datacheck = (CheckBox) findViewById(R.id.mobiledatacheck);
		bluetoothcheck = (CheckBox) findViewById(R.id.bluetoothcheck);
		audiocheck = (CheckBox) findViewById(R.id.audiocheck);
		gpscheck = (CheckBox) findViewById(R.id.gpscheck);
		wallpapercheck = (CheckBox) findViewById(R.id.wallpapercheck);

		brightness = (SeekBar) findViewById(R.id.seekBar1);
		drawerl = (LinearLayout) findViewById(R.id.drawer);
		halfsettings = (ImageView) findViewById(R.id.halfsettings);

		imdefault = getResources().getDrawable(R.drawable.wallpapersave);

		drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

		quindicicheck = (CheckBox) findViewById(R.id.quindici);
		trentacheck = (CheckBox) findViewById(R.id.trenta);
		minutocheck = (CheckBox) findViewById(R.id.unminuto);
		dueminuticheck = (CheckBox) findViewById(R.id.dueminuti);

		SharedPreferences settings = getSharedPreferences(
				PREFS_NAME, Context.MODE_PRIVATE);
		// Every option defaults to true, so on a first run all six checkboxes start checked.
		wific = settings.getBoolean("wifi", true);
		wificheck.setChecked(wific);
		bluetoothc = settings.getBoolean("bluetooth", true);
		bluetoothcheck.setChecked(bluetoothc);
		gpsc = settings.getBoolean("gps", true);
		gpscheck.setChecked(gpsc);
		audioc = settings.getBoolean("audio", true);
		audiocheck.setChecked(audioc);
		wallpaperc = settings.getBoolean("wallpaper", true);
		wallpapercheck.setChecked(wallpaperc);
		datac = settings.getBoolean("data", true);
		datacheck.setChecked(datac);
		spinnerauto = settings.getInt("spinnerauto", spinnerauto);
		spinner.setSelection(spinnerauto);
		// Defaults to code 1, so a first run checks the 15-second box.
		screentimeout = settings.getInt("screentimeout", 1);
		
		// Only codes 1–4 check a box; any other stored value leaves all four timeout boxes
		// unchecked.
		if (screentimeout == 1)
			quindicicheck.setChecked(true);
		if (screentimeout == 2)
			trentacheck.setChecked(true);
		if (screentimeout == 3)
			minutocheck.setChecked(true);
		if (screentimeout == 4)
			dueminuticheck.setChecked(true);
		
		mySwitch.setTextOff("OFF");
		mySwitch.setTextOn("ON");

		// The small settings icon opens the side drawer that holds the option checkboxes.
		halfsettings.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				drawer.openDrawer(drawerl);

			}
		});

		// Acts on the radio at once, whether or not the mode is on: unchecking turns Wi-Fi on and
		// checking turns it off. wific keeps the choice for ifon and onStop.
		wificheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				if (wificheck.isChecked() == false) {
					WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
					wifi.setWifiEnabled(true);
					wific = false;
				}

				else {
					wific = true;
					WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
					wifi.setWifiEnabled(false);
				}
			}
		});

		// Same pattern as Wi-Fi: unchecking enables the default Bluetooth adapter and checking
		// disables it, immediately, while bluetoothc records the choice.
		bluetoothcheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				if (bluetoothcheck.isChecked() == false) {
					bluetoothc = false;
					BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
					mBluetoothAdapter.enable();
				}

				else {
					bluetoothc = true;

					BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
					mBluetoothAdapter.disable();

				}
			}
		});

		// Checking mutes the notification, alarm, music, ring and system streams and unchecking
		// unmutes them; the alarm stream is set twice each way.
		audiocheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				if (audiocheck.isChecked() == false) {
					audioc = false;
					AudioManager amanager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
					amanager.setStreamMute(AudioManager.STREAM_NOTIFICATION, false);
					amanager.setStreamMute(AudioManager.STREAM_ALARM, false);
					amanager.setStreamMute(AudioManager.STREAM_MUSIC, false);
					amanager.setStreamMute(AudioManager.STREAM_RING, false);
					amanager.setStreamMute(AudioManager.STREAM_SYSTEM, false);
					amanager.setStreamMute(AudioManager.STREAM_ALARM, false);
				}

				else {
					audioc = true;
					AudioManager amanager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
					amanager.setStreamMute(AudioManager.STREAM_NOTIFICATION, true);
					amanager.setStreamMute(AudioManager.STREAM_ALARM, true);
					amanager.setStreamMute(AudioManager.STREAM_MUSIC, true);
					amanager.setStreamMute(AudioManager.STREAM_RING, true);
					amanager.setStreamMute(AudioManager.STREAM_SYSTEM, true);
					amanager.setStreamMute(AudioManager.STREAM_ALARM, true);
				}
			}
		});

		// Unchecking turns mobile data on and checking turns it off, both through the reflective
		// setMobileDataEnabled helper, so a platform without that hidden method simply leaves data
		// unchanged.
		datacheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				if (datacheck.isChecked() == false) {
					datac = false;
					setMobileDataEnabled(getBaseContext(), true);
				}

				else {
					datac = true;
					setMobileDataEnabled(getBaseContext(), false);
				}

			}
		});

		// Unchecking runs wallpapertask, which sets the wallpaper to wallpaperBitmap. Checking
		// installs the bundled wallpapersave image, but only while the mode is on; otherwise the
		// change waits for ifon.
		wallpapercheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				if (wallpapercheck.isChecked() == false) {
					wallpaperc = false;
					wallpapertask task = new wallpapertask();
					task.execute();
				}

				else {
					wallpaperc = true;
					if (mySwitch.isChecked()) {
						WallpaperManager myWallpaperManager = WallpaperManager
								.getInstance(getApplicationContext());
						try {
							myWallpaperManager.setResource(R.drawable.wallpapersave);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		});

		// GPS cannot be switched from here, so the box only records whether ifon and the off
		// branch should open the location settings screen.
		gpscheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				if (gpscheck.isChecked() == false) {
					gpsc = false;
				}

				else {
					gpsc = true;
				}

			}
		});

		// The four timeout boxes behave like a radio group. Checking one sets screentimeout and
		// unchecks the other three. Those unchecks fire their own listeners, which do nothing
		// because they only act when checked. The system timeout is written only while the mode is
		// on; for example, checking trenta with the mode on stores code 2 and writes 30000 ms.
		quindicicheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				if (quindicicheck.isChecked()) {
					screentimeout = 1;
					trentacheck.setChecked(false);
					minutocheck.setChecked(false);
					dueminuticheck.setChecked(false);
					
					if (mySwitch.isChecked())
					Settings.System.putInt(getContentResolver(),
							Settings.System.SCREEN_OFF_TIMEOUT, 15000);
				}

			}
		});

		trentacheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				if (trentacheck.isChecked()) {
					screentimeout = 2;
					quindicicheck.setChecked(false);
					minutocheck.setChecked(false);
					dueminuticheck.setChecked(false);
					
					if (mySwitch.isChecked())
					Settings.System.putInt(getContentResolver(),
							Settings.System.SCREEN_OFF_TIMEOUT, 30000);
				}

			}
		});

		minutocheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				if (minutocheck.isChecked()) {
					screentimeout = 3;
					quindicicheck.setChecked(false);
					trentacheck.setChecked(false);
					dueminuticheck.setChecked(false);
					
					if (mySwitch.isChecked())
					Settings.System.putInt(getContentResolver(),
							Settings.System.SCREEN_OFF_TIMEOUT, 60000);
				}

			}
		});

		dueminuticheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				if (dueminuticheck.isChecked()) {
					screentimeout = 4;
					quindicicheck.setChecked(false);
					trentacheck.setChecked(false);
					minutocheck.setChecked(false);
					
					if (mySwitch.isChecked())
					Settings.System.putInt(getContentResolver(),
							Settings.System.SCREEN_OFF_TIMEOUT, 120000);
				}

			}
		});

		// Keeps batteryTxt updated through mBatInfoReceiver for as long as the activity is
		// registered.
		registerReceiver(mBatInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

		// Records whether GPS was among the allowed location providers before the mode, so the off
		// branch knows whether to send the user back to the location settings.
		final String provider = Settings.Secure.getString(getContentResolver(),
				Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
		if (provider.contains("gps")) { // if gps is enabled
			gps = true;
		}

		WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		if (wifi.isWifiEnabled()) {
			wiifi = true;
		} else {
			wiifi = false;
		}

		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		if (mBluetoothAdapter.isEnabled()) {
			bluetooth = true;
		}

		else {
			bluetooth = false;
		}

		// Reads mobile-data state through the hidden getMobileDataEnabled method found on the
		// runtime class of the manager; if the lookup or call throws, data stays false.
		ConnectivityManager cm = (ConnectivityManager) this.getBaseContext().getSystemService(
				Context.CONNECTIVITY_SERVICE);

		try {
			Class<?> cmClass = Class.forName(cm.getClass().getName());
			Method method = cmClass.getDeclaredMethod("getMobileDataEnabled");
			method.setAccessible(true); // Make the method callable
			// get the setting for "mobile data"
			data = (Boolean) method.invoke(cm);

		} catch (Exception e) {
		}

		// Stored brightness defaults to 10. Values up to 10 show the seek bar at 0, while the
		// window still uses the stored value; for example, 128 gives 128/255 ≈ 0.50 and 10 gives ≈
		// 0.039. FLAG_KEEP_SCREEN_ON keeps the screen lit while this window is shown.
		progressChanged = settings.getInt("brightness", 10);

		if (progressChanged <= 10)
			brightness.setProgress(0);
		else
			brightness.setProgress(progressChanged);
		float fractionallight = (float) progressChanged / 255;
		WindowManager.LayoutParams lp1 = getWindow().getAttributes();
		lp1.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		lp1.screenBrightness = fractionallight;
		getWindow().setAttributes(lp1);

		brightness.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

				progressChanged = progress;

				// Clamps to 10, so dragging the bar to 0 still leaves the window at 10/255 ≈ 0.039
				// brightness rather than fully dark, and 10 is what onStop saves.
				if (progressChanged < 10)
					progressChanged = 10;

				float fractionallight = (float) progressChanged / 255;
				WindowManager.LayoutParams lp1 = getWindow().getAttributes();
				lp1.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
				lp1.screenBrightness = fractionallight;
				getWindow().setAttributes(lp1);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}
		});

		// While a finger is down, the parent may not intercept the gesture; it is released on
		// ACTION_UP. The view still gets every event through onTouchEvent, and returning true
		// marks the event as consumed. The seek bar below uses the same handler so dragging it is
		// not taken over by its parent.
		drawer.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				int action = event.getAction();
				switch (action) {
					case MotionEvent.ACTION_DOWN:
						// Disallow the parent to intercept touch events.
						v.getParent().requestDisallowInterceptTouchEvent(true);
						break;

					case MotionEvent.ACTION_UP:
						// Allow the parent to intercept touch events.
						v.getParent().requestDisallowInterceptTouchEvent(false);
						break;
				}

				v.onTouchEvent(event);
				return true;
			}
		});

		brightness.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				int action = event.getAction();
				switch (action) {
					case MotionEvent.ACTION_DOWN:
						// Disallow the parent to intercept touch events.
						v.getParent().requestDisallowInterceptTouchEvent(true);
						break;

					case MotionEvent.ACTION_UP:
						// Allow the parent to intercept touch events.
						v.getParent().requestDisallowInterceptTouchEvent(false);
						break;
				}

				v.onTouchEvent(event);
				return true;
			}
		});

		// The system timeout from before the mode, or -1 if unreadable; the off branch writes this
		// value back.
		screentime = Settings.System.getInt(getContentResolver(),
				Settings.System.SCREEN_OFF_TIMEOUT, -1);

		setting1 = getSharedPreferences(PREFS_NAME1,
				Context.MODE_PRIVATE);
		switch1 = setting1.getBoolean("switch1", false);
		Bundle extras1 = getIntent().getExtras();

		// Extras mean the activity was started by another component. Spinner changes are then not
		// persisted, the current wallpaper is captured and saved, and the mode is turned on. The
		// switch listener is not attached yet, so setChecked does not fire it and ifon is called
		// explicitly.
		if (extras1 != null) {

			autospin = true;
			auto = extras1.getBoolean("auto");

			wallpaperBitmap = drawableToBitmap(WallpaperManager
					.getInstance(getApplicationContext()).getDrawable());
			bitmaptostring task = new bitmaptostring();
			task.execute();
			mySwitch.setChecked(true);

			ifon();
		}

		// The mode was left on and this is a normal launch, so the live readings above reflect the
		// mode's own changes. The pre-mode snapshot and saved wallpaper string are loaded from
		// preferences instead; "a" is the wallpaper default when nothing was saved.
		if (switch1 && extras1 == null) {
			wiifi = setting1.getBoolean("wiifi", true);

			data = setting1.getBoolean("data", true);

			bluetooth = setting1.getBoolean("bluetooth", true);

			screentime = setting1.getInt("screentime", 1);

			gps = setting1.getBoolean("gps", true);

			setting2 = getSharedPreferences(PREFS_NAME2,
					Context.MODE_PRIVATE);

			wallpaper = setting2.getString("wallpaper", "a");

		}

		// Reapplies the mode so a relaunch while it was on restores its settings and the slide-in
		// icons.
		if (switch1 && extras1 == null) {
			mySwitch.setChecked(true);
			ifon();
		}

		// With the mode off, the current wallpaper is the one to come back to, so it is captured
		// and stored in PREFS_NAME2; setChecked(false) fires nothing because no listener is
		// attached yet.
		if (!mySwitch.isChecked()) {
			mySwitch.setChecked(false);
			wallpaperBitmap = drawableToBitmap(WallpaperManager
					.getInstance(getApplicationContext()).getDrawable());
			bitmaptostring task = new bitmaptostring();
			task.execute();
		}

		// Attached last, so the programmatic setChecked calls above do not reach it; only later
		// toggles run ifon or the restore branch.
		mySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				if (isChecked) {
					ifon();

				} else {
					// Slides the icons out to the right. x is the free space right of the call
					// icon; for example, a 1080 px screen with the icon at left 100 and width 200
					// gives x = 780, so the icon moves 2340 px. The message icon subtracts its own
					// width and left from that already-reduced x; at left 400 and width 200 it
					// gets 180, moving 540 px.
					int screenWidth = getWindow().getWindowManager().getDefaultDisplay()
							.getWidth();
					int x = screenWidth;
					x = x - (chiamataimage.getWidth() + chiamataimage.getLeft());
					animation = new TranslateAnimation(Animation.ABSOLUTE,
							0, Animation.ABSOLUTE,
							x * 3, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f);
					animation.setDuration(300);
					animation.setFillAfter(true);
					chiamataimage.startAnimation(animation);

					x = x - (messaggiimage.getWidth() + messaggiimage.getLeft());
					animation = new TranslateAnimation(Animation.ABSOLUTE,
							0, Animation.ABSOLUTE,
							x * 3, Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f);
					animation.setDuration(300);
					animation.setFillAfter(true);
					messaggiimage.startAnimation(animation);

					ricevutocontact.setVisibility(View.GONE);
					rispondi.setVisibility(View.GONE);
					chiamataimage.setVisibility(View.GONE);
					messaggiimage.setVisibility(View.GONE);
					smsricevuto.setVisibility(View.GONE);
					invio.setVisibility(View.GONE);
					ora.setVisibility(View.GONE);
					chiamataimage.setClickable(false);
					messaggiimage.setClickable(false);

					// GPS is not switched directly; if it was on before the mode and the GPS
					// option is chosen, the user is sent to the location settings to turn it back
					// on.
					if (gps && gpsc) {
						Intent intent = new Intent(
								android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						startActivity(intent);
					}

					// stringtobitmap decodes the saved string into wallpaperBitmap and
					// wallpapertask then sets it. execute() queues both on AsyncTask's default
					// serial executor, so decoding finishes before the wallpaper is set.
					stringtobitmap task = new stringtobitmap();
					task.execute();
					wallpapertask task1 = new wallpapertask();
					task1.execute();

					// Needs sms to be registered, which ifon or ifon2 does when the mode is turned
					// on.
					unregister();

					if (wiifi) {
						WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
						wifi.setWifiEnabled(true);
					}

					// Restores notification LED pulsing, which ifon and ifon2 set to 0.
					Settings.System.putInt(getContentResolver(), "notification_light_pulse", 1);

					if (data) {
						setMobileDataEnabled(getBaseContext(), true);
					}

					if (bluetooth) {
						BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
						mBluetoothAdapter.enable();
					}

					AudioManager amanager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
					amanager.setStreamMute(AudioManager.STREAM_NOTIFICATION, false);
					amanager.setStreamMute(AudioManager.STREAM_ALARM, false);
					amanager.setStreamMute(AudioManager.STREAM_MUSIC, false);
					amanager.setStreamMute(AudioManager.STREAM_RING, false);
					amanager.setStreamMute(AudioManager.STREAM_SYSTEM, false);
					amanager.setStreamMute(AudioManager.STREAM_ALARM, false);

					Settings.System.putInt(getContentResolver(),
							Settings.System.SCREEN_OFF_TIMEOUT, screentime);
				}
			}
		});
	}

	/**
	 * Each call builds a new receiver and overwrites the sms reference, then clears unregistersms
	 * so onDestroy knows a release is pending.
	 */
	public void register() {
		IntentFilter theFilter = new IntentFilter();
		theFilter.addAction(ACTION);
		sms = new SMSBroadcastReceiver();
		registerReceiver(sms, theFilter);
		unregistersms = false;
	}

	/**
	 * Starts a timer that increments count on the UI thread once per second, beginning
	 * immediately; each call starts another timer.
	 */
	public void battremaning() {

		Timer T = new Timer();
		T.scheduleAtFixedRate(new TimerTask() {

			@Override
			public void run() {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {

						count++;
					}
				});
			}
		}, 0, 1000);
	}

	/**
	 * Applies the mode. It commits switch1 = true synchronously first, slides the two icons in
	 * from three times their right-hand gap, registers the SMS receiver, then turns off each
	 * feature whose checkbox flag is set. The deprecated Display.getWidth is used for the screen
	 * width.
	 */
	@SuppressWarnings("deprecation")
	public void ifon() {

		if (switch1)
			mySwitch.setChecked(true);

		setting1 = getSharedPreferences(
				PREFS_NAME1, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor1 = setting1.edit();
		editor1.putBoolean("switch1", true);

		editor1.commit();

		chiamataimage.setVisibility(View.VISIBLE);
		messaggiimage.setVisibility(View.VISIBLE);
		int screenWidth = getWindow().getWindowManager().getDefaultDisplay().getWidth();
		int x = screenWidth;
		x = x - (chiamataimage.getWidth() + chiamataimage.getLeft());
		// Slides in from 3·x pixels to the laid-out position over 500 ms; setFillAfter keeps the
		// icon at the end position after the animation.
		animation = new TranslateAnimation(Animation.ABSOLUTE, x * 3,
				Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
		animation.setDuration(500);
		animation.setFillAfter(true);
		chiamataimage.startAnimation(animation);

		x = x - (messaggiimage.getWidth() + messaggiimage.getLeft());
		animation = new TranslateAnimation(Animation.ABSOLUTE, x * 3,
				Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
		animation.setDuration(500);
		animation.setFillAfter(true);
		messaggiimage.startAnimation(animation);

		switch1 = true;

		register();

		if (wific) {
			WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
			wifi.setWifiEnabled(false);
		}

		Settings.System.putInt(getContentResolver(), "notification_light_pulse", 0);

		// bluetooth is set true only when the adapter was on, so the off branch re-enables it only
		// if the mode was what turned it off.
		if (bluetoothc) {
			BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

			if (mBluetoothAdapter.isEnabled()) {
				bluetooth = true;
				mBluetoothAdapter.disable();
			}
		}

		if (datac) {
			setMobileDataEnabled(getBaseContext(), false);
		}

		// Maps the timeout code to milliseconds, for example 3 → 60000. A code outside 1–4 leaves
		// the system timeout as it was.
		if (screentimeout == 1)
			Settings.System.putInt(getContentResolver(),
					Settings.System.SCREEN_OFF_TIMEOUT, 15000);
		if (screentimeout == 2)
			Settings.System.putInt(getContentResolver(),
					Settings.System.SCREEN_OFF_TIMEOUT, 30000);
		if (screentimeout == 3)
			Settings.System.putInt(getContentResolver(),
					Settings.System.SCREEN_OFF_TIMEOUT, 60000);
		if (screentimeout == 4)
			Settings.System.putInt(getContentResolver(),
					Settings.System.SCREEN_OFF_TIMEOUT, 120000);

		if (audioc) {
			AudioManager amanager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			amanager.setStreamMute(AudioManager.STREAM_NOTIFICATION, true);
			amanager.setStreamMute(AudioManager.STREAM_ALARM, true);
			amanager.setStreamMute(AudioManager.STREAM_MUSIC, true);
			amanager.setStreamMute(AudioManager.STREAM_RING, true);
			amanager.setStreamMute(AudioManager.STREAM_SYSTEM, true);
			amanager.setStreamMute(AudioManager.STREAM_ALARM, true);
		}

		if (wallpaperc) {
			WallpaperManager myWallpaperManager = WallpaperManager
					.getInstance(getApplicationContext());
			try {
				myWallpaperManager.setResource(R.drawable.wallpapersave);
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
		if (gpsc) {

			// Opens the location settings only if GPS is currently allowed, so the user can turn
			// it off by hand.
			String provider = Settings.Secure.getString(getContentResolver(),
					Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
			if (provider.contains("gps")) { // if gps is enabled
				Intent intent = new Intent(
						android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				startActivity(intent);
			}

		}

		// Both shortcuts pass the current brightness so the opened screen can use it; they are set
		// here, and the off branch only makes the icons unclickable.
		messaggiimage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {

				Intent i2 = new Intent(getBaseContext(),
						Newmessage.class);
				i2.putExtra("brightness", progressChanged);
				startActivity(i2);
			}
		});
		chiamataimage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(getBaseContext(),
						Chiamate.class);
				i.putExtra("brightness", progressChanged);
				startActivity(i);
			}
		});
	}

	/**
	 * Same as ifon, except that it has no slide-in animation, re-applies the window brightness
	 * from progressChanged, and sets a fixed 15000 ms timeout whatever screentimeout says.
	 */
	@SuppressWarnings("deprecation")
	public void ifon2() {

		if (switch1)
			mySwitch.setChecked(true);

		setting1 = getSharedPreferences(
				PREFS_NAME1, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor1 = setting1.edit();
		editor1.putBoolean("switch1", true);

		editor1.commit();
		chiamataimage.setVisibility(View.VISIBLE);
		messaggiimage.setVisibility(View.VISIBLE);

		switch1 = true;
		register();

		if (wific) {
			WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
			wifi.setWifiEnabled(false);
		}

		Settings.System.putInt(getContentResolver(), "notification_light_pulse", 0);

		float fractionallight = (float) progressChanged / 255;
		WindowManager.LayoutParams lp1 = getWindow().getAttributes();
		lp1.screenBrightness = fractionallight;
		getWindow().setAttributes(lp1);

		if (bluetoothc) {

			BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

			if (mBluetoothAdapter.isEnabled()) {
				bluetooth = true;
				mBluetoothAdapter.disable();
			}

		}

		if (datac) {
			setMobileDataEnabled(getBaseContext(), false);
		}

		Settings.System.putInt(getContentResolver(),
				Settings.System.SCREEN_OFF_TIMEOUT, 15000);

		if (audioc) {
			AudioManager amanager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			amanager.setStreamMute(AudioManager.STREAM_NOTIFICATION, true);
			amanager.setStreamMute(AudioManager.STREAM_ALARM, true);
			amanager.setStreamMute(AudioManager.STREAM_MUSIC, true);
			amanager.setStreamMute(AudioManager.STREAM_RING, true);
			amanager.setStreamMute(AudioManager.STREAM_SYSTEM, true);
			amanager.setStreamMute(AudioManager.STREAM_ALARM, true);
		}

		if (wallpaperc) {
			WallpaperManager myWallpaperManager = WallpaperManager
					.getInstance(getApplicationContext());
			try {
				myWallpaperManager.setResource(R.drawable.wallpapersave);
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
		if (gpsc) {

			String provider = Settings.Secure.getString(getContentResolver(),
					Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
			if (provider.contains("gps")) { // if gps is enabled
				Intent intent = new Intent(
						android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				startActivity(intent);
			}

		}

		messaggiimage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {

				Intent i2 = new Intent(getBaseContext(),
						Newmessage.class);
				i2.putExtra("brightness", progressChanged);
				startActivity(i2);
			}
		});
		chiamataimage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(getBaseContext(),
						Chiamate.class);
				i.putExtra("brightness", progressChanged);
				startActivity(i);
			}
		});
	}

	/**
	 * A BitmapDrawable yields its own bitmap. Any other drawable is drawn into a new ARGB_8888
	 * bitmap of its intrinsic size; a drawable reporting -1×-1 ends up as a 1×1 bitmap.
	 */
	public static Bitmap drawableToBitmap(Drawable drawable) {
		Bitmap bitmap = null;

		if (drawable instanceof BitmapDrawable) {
			bitmap = ((BitmapDrawable) drawable).getBitmap();
		} else {
			// a side without intrinsic size is drawn 1 pixel wide
			int width = drawable.getIntrinsicWidth();
			if (width <= 0)
				width = 1;
			int height = drawable.getIntrinsicHeight();
			if (height <= 0)
				height = 1;
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

			Canvas canvas = new Canvas(bitmap);
			drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			drawable.draw(canvas);
		}

		return bitmap;
	}

	/**
	 * Shows an incoming message when the new intent carries "ricevuto", with the sender from
	 * "inviatoda" and the number from "numero". Intents without that extra are ignored.
	 */
	@Override
	protected void onNewIntent(Intent intent) {

		final Bundle extras = intent.getExtras();

		if (extras != null) {

			final String ricevuto = extras.getString("ricevuto");

			
			if (ricevuto != null) {
				final String inviatoda = extras.getString("inviatoda");
				final String numero = extras.getString("numero");

				smsricevuto.setVisibility(View.VISIBLE);
				ricevutocontact.setVisibility(View.VISIBLE);
				rispondi.setVisibility(View.VISIBLE);
				invio.setVisibility(View.VISIBLE);
				smsricevuto.setMovementMethod(new ScrollingMovementMethod());

				smsricevuto.setText(ricevuto);
				ricevutocontact.setText(inviatoda);
				ora.setVisibility(View.VISIBLE);
				// The %k:%M:%S pattern gives a space-padded 24-hour time, so 9:05:07 in the
				// morning shows as " 9:05:07".
				Time today = new Time(Time.getCurrentTimezone());
				today.setToNow();
				ora.setText(today.format("%k:%M:%S"));

				// The reply text and the send icon do the same thing: hide the message panel and
				// open Newmessage with the message, sender, number and brightness. rispondi
				// becomes GONE, giving up its space, while the others stay INVISIBLE and keep
				// theirs.
				rispondi.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View view) {

						ricevutocontact.setVisibility(View.INVISIBLE);
						rispondi.setVisibility(View.GONE);
						smsricevuto.setVisibility(View.INVISIBLE);
						invio.setVisibility(View.INVISIBLE);
						ora.setVisibility(View.INVISIBLE);

						Intent i2 = new Intent(getBaseContext(),
								Newmessage.class);
						i2.putExtra("ricevuto", ricevuto);
						i2.putExtra("inviatoda", inviatoda);
						i2.putExtra("numero", numero);
						i2.putExtra("brightness", progressChanged);
						startActivity(i2);
					}
				});

				invio.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View view) {

						ricevutocontact.setVisibility(View.INVISIBLE);
						rispondi.setVisibility(View.GONE);
						smsricevuto.setVisibility(View.INVISIBLE);
						invio.setVisibility(View.INVISIBLE);
						ora.setVisibility(View.INVISIBLE);

						Intent i2 = new Intent(getBaseContext(),
								Newmessage.class);
						i2.putExtra("ricevuto", ricevuto);
						i2.putExtra("inviatoda", inviatoda);
						i2.putExtra("numero", numero);
						i2.putExtra("brightness", progressChanged);
						startActivity(i2);
					}
				});
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean gestito = false;

		// While the mode is on, the back key is swallowed and a toast is shown instead, so the
		// activity cannot be left with back; other keys, or back with the mode off, go to the
		// default handling.
		if (mySwitch.isChecked() && (keyCode == KeyEvent.KEYCODE_BACK)) {
			Toast.makeText(getApplicationContext(),
					getApplicationContext().getString(R.string.back), 20000).show();
			gestito = true;
		} else {

			gestito = super.onKeyDown(keyCode, event);
		}
		return gestito;
	}

	/**
	 * Queries the contact URI carried by the intent and, for each contact with a phone, lists its
	 * numbers. Each pass overwrites name and phoneNumber, so the last number of the last contact
	 * wins. If none is found, phoneNumber keeps its previous value, "" at first. The chosen name
	 * is also shown in chiamato.
	 */
	private String getDisplayNameForContact(Intent intent) {

		Cursor phones = null;
		Cursor cursor = null;
		final ContentResolver cr = getContentResolver();
		cursor = cr.query(intent.getData(), null, null, null, null);

		while (cursor.moveToNext()) {
			String contactId = cursor.getString(cursor
					.getColumnIndex(ContactsContract.Contacts._ID));
			String hasPhone = cursor.getString(cursor
					.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));

			// HAS_PHONE_NUMBER is stored as text, so it is parsed; "0" skips the phone query.
			if (Integer.parseInt(hasPhone) > 0) {
				// phone numbers of this contact id
				phones = getContentResolver().query(
						ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
						null,
						ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
						new String[] { contactId },
						null);
				while (phones.moveToNext()) {
					// name column index
					int columnname = cursor
							.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
					// number column index
					int number = phones
							.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
					name = cursor.getString(columnname);
					phoneNumber = phones.getString(number);

				}
				phones.close();
			}
		}
		cursor.close();

		chiamato.setVisibility(View.VISIBLE);
		chiamato.setText(name);

		return phoneNumber;
	}

	/**
	 * Updates batteryTxt on each battery broadcast. The raw level is shown with a percent sign,
	 * which is a true percentage only when scale is 100 (level 57 of 100 → "57%"); scale,
	 * temperature and voltage are only logged.
	 */
	private BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context ctxt, Intent intent) {

			level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
			int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
			int temp = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1);
			int voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, -1);

			Log.e("BatteryManager", "level is " + level + "/" + scale + ", temp is " + temp
					+ ", voltage is " + voltage);

			batteryTxt.setText(String.valueOf(level) + "%");
		}
	};

	/**
	 * Calls ConnectivityManager's hidden setMobileDataEnabled by reflection. Any failure is printed
	 * and otherwise ignored.
	 */
	private static void setMobileDataEnabled(Context context, boolean enable) {
		try {
			ConnectivityManager conman = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			// The method is looked up on ConnectivityManager.class itself with a primitive boolean
			// parameter, unlike the getter in onCreate, which searches the runtime class.
			final Method setMobileDataEnabledMethod = ConnectivityManager.class
					.getDeclaredMethod("setMobileDataEnabled", Boolean.TYPE);

			setMobileDataEnabledMethod.setAccessible(true);
			setMobileDataEnabledMethod.invoke(conman, enable);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fires for every selection, including the one made by setSelection in onCreate. It restarts
	 * the service with the new position and persists the position unless the activity was started
	 * with extras.
	 */
	public class CustomOnItemSelectedListener implements OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {

			spinnerauto = spinner.getSelectedItemPosition();

			if (!autospin) {
				SharedPreferences setting = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = setting.edit();
				editor.putInt("spinnerauto", spinnerauto);
				editor.commit();
			}

			Intent newinIntent = new Intent(getBaseContext(), NotificationReceiverActivity.class);
			newinIntent.putExtra("spinnerauto", spinnerauto);
			getBaseContext().startService(newinIntent);

		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	}

	public void unregister() {

		unregisterReceiver(sms);
		unregistersms = true;

	}

	/**
	 * Releases the SMS receiver only if the mode is still on and unregister() has not already run,
	 * matching the register() done by ifon.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.e(TAG, "On destroy .....");
		if (mySwitch.isChecked() && !unregistersms)
			unregisterReceiver(sms);
	}

	/**
	 * Saves the checkbox choices, brightness, spinner position and timeout code every time. The
	 * pre-mode snapshot is saved only while the mode is on; otherwise only switch1 = false is
	 * written, so the next launch reads the device state live.
	 */
	@Override
	public void onStop() {
		super.onStop();
		Log.e(TAG, "On Stop .....");

		SharedPreferences setting = getSharedPreferences(
				PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = setting.edit();
		editor.putBoolean("wifi", wific);
		editor.putBoolean("bluetooth", bluetoothc);
		editor.putBoolean("gps", gpsc);
		editor.putBoolean("audio", audioc);
		editor.putBoolean("wallpaper", wallpaperc);
		editor.putBoolean("data", datac);
		editor.putInt("brightness", progressChanged);
		editor.putInt("spinnerauto", spinnerauto);
		editor.putInt("screentimeout", screentimeout);
		editor.commit();

		setting1 = getSharedPreferences(PREFS_NAME1,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor11 = setting1.edit();

		if (mySwitch.isChecked()) {
			editor11.putBoolean("wiifi", wiifi);
			editor11.putBoolean("data", data);
			editor11.putBoolean("bluetooth", bluetooth);
			editor11.putBoolean("switch1", switch1);
			editor11.putInt("screentime", screentime);
			editor11.putBoolean("gps", gps);
			editor11.putBoolean("shared", false);
			editor11.commit();
		} else {
			editor11.putBoolean("switch1", false);
			editor11.commit();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.i(TAG, "On pause .....");
	}

	/**
	 * Encodes wallpaperBitmap as a PNG (lossless, so the quality value has no effect) and then
	 * Base64 into wallpaper on a worker thread. onPostExecute, on the UI thread, commits the
	 * string to PREFS_NAME2. wallpaperBitmap must be set before execute().
	 */
	private class bitmaptostring extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... urls) {

			String result = "";
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			wallpaperBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
			byte[] arr = baos.toByteArray();
			wallpaper = Base64.encodeToString(arr, Base64.DEFAULT);

			return result;
		}

		@Override
		protected void onProgressUpdate(String... progress) {

		}

		@Override
		protected void onPostExecute(String result) {

			setting2 = getSharedPreferences(PREFS_NAME2,
					Context.MODE_PRIVATE);

			SharedPreferences.Editor editor2 = setting2.edit();
			editor2.putString("wallpaper", wallpaper);
			editor2.commit();

		}

	}

	/**
	 * Decodes the Base64 string in wallpaper back into wallpaperBitmap. If decoding throws,
	 * wallpaperBitmap keeps its previous value and the result becomes null, which onPostExecute
	 * ignores.
	 */
	private class stringtobitmap extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... urls) {

			String result = "";

			try {

				byte[] encodeByte = Base64.decode(wallpaper, Base64.DEFAULT);

				wallpaperBitmap = BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
			} catch (Exception e) {
				result = null;
			}
			return result;
		}

		@Override
		protected void onProgressUpdate(String... progress) {

		}

		@Override
		protected void onPostExecute(String result) {

		}

	}

	/**
	 * Sets the system wallpaper from wallpaperBitmap on a worker thread; an IOException is printed
	 * and otherwise ignored.
	 */
	private class wallpapertask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... urls) {

			String result = "";

			WallpaperManager myWallpaperManager = WallpaperManager
					.getInstance(getApplicationContext());
			try {
				myWallpaperManager.setBitmap(wallpaperBitmap);
			} catch (IOException e) {
				e.printStackTrace();
			}

			return result;
		}

		@Override
		protected void onProgressUpdate(String... progress) {

		}

		@Override
		protected void onPostExecute(String result) {

		}

	}

}
