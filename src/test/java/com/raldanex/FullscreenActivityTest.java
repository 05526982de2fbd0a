/*
 * Tests the main screen, launched through Robolectric after setUp fixes a known device state: 42%
 * unplugged battery, a 60-second screen timeout, Bluetooth on and a red wallpaper. Most tests flip
 * the saving-mode switch and check what it changes on radios, audio, settings, wallpaper and
 * views, and that turning it off puts the earlier values back. Others cover the drawer and timeout
 * check boxes across a restart, brightness handed to Chiamate, the auto-start spinner, refusing
 * back, resuming the mode on a new launch, and incoming SMS.
 */
package com.raldanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.WallpaperManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.PhoneNumberUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import com.android.internal.telephony.GsmAlphabet;
import java.io.ByteArrayOutputStream;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FullscreenActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
	private final AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
	private final BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
	private final WallpaperManager wallpapers = WallpaperManager.getInstance(app);
	private ActivityController<FullscreenActivity> controller;
	private FullscreenActivity screen;

	@Before
	public void setUp() throws Exception {
		// AsyncTask work runs on the calling thread, so its effects are visible as soon as the
		// triggering call returns.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// A sticky broadcast stays readable after it is sent, so the screen finds this level when
		// it starts and shows it as 42%.
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, 42).putExtra(BatteryManager.EXTRA_PLUGGED, 0));
		// Known starting values let the tests check that the mode changes them and that turning it
		// off restores exactly these.
		Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 60000);
		bluetooth.enable();
		Bitmap red = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		red.eraseColor(Color.RED);
		// The red bitmap lets the restored wallpaper be checked by one pixel's colour after the
		// mode swaps in a resource and back.
		wallpapers.setBitmap(red);
	}

	private void launch(Intent intent) {
		controller = Robolectric.buildActivity(FullscreenActivity.class, intent).setup();
		// Idling runs anything the screen posted during setup before the test reads its views.
		shadowOf(Looper.getMainLooper()).idle();
		screen = controller.get();
	}

	private void launch() {
		launch(new Intent(app, FullscreenActivity.class));
	}

	private <T extends View> T view(int id) {
		return screen.findViewById(id);
	}

	private void mode(boolean on) {
		((Switch) view(R.id.switch2)).setChecked(on);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private int timeout() {
		return Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, -1);
	}

	private int light() {
		// Read by its raw setting name; the -1 default tells an unset value apart from 0 or 1.
		return Settings.System.getInt(app.getContentResolver(), "notification_light_pulse", -1);
	}

	private void restart() {
		// A full teardown and a fresh launch show what the screen keeps across instances, such as
		// check boxes and the mode.
		controller.pause().stop().destroy();
		launch();
	}

	@Test
	public void startShowsBatteryAndStartsService() {
		launch();
		assertEquals("42%", ((TextView) view(R.id.textView1)).getText().toString());
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(NotificationReceiverActivity.class.getName(), service.getComponent().getClassName());
		assertTrue(service.hasExtra("spinnerauto"));
	}

	@Test
	public void modeOnThenOffPutsBackWhatWasOn() {
		launch();
		mode(true);
		assertFalse(wifi.isWifiEnabled());
		assertFalse(bluetooth.isEnabled());
		assertTrue(audio.isStreamMute(AudioManager.STREAM_RING));
		assertTrue(audio.isStreamMute(AudioManager.STREAM_MUSIC));
		assertEquals(15000, timeout());
		assertEquals(0, light());
		assertTrue(wallpapers.hasResourceWallpaper(R.drawable.wallpapersave));
		// Turning the mode on also opens the location source settings screen.
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS,
				shadowOf(app).getNextStartedActivity().getAction());
		assertEquals(View.VISIBLE, view(R.id.imageView1).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.imageView2).getVisibility());
		assertTrue(app.getSharedPreferences("MyPrefsFile1", Context.MODE_PRIVATE).getBoolean("switch1", false));

		mode(false);
		assertTrue(wifi.isWifiEnabled());
		assertTrue(bluetooth.isEnabled());
		assertFalse(audio.isStreamMute(AudioManager.STREAM_RING));
		assertEquals(60000, timeout());
		assertEquals(1, light());
		Bitmap restored = ((BitmapDrawable) wallpapers.getDrawable()).getBitmap();
		assertEquals(Color.RED, restored.getPixel(1, 1));
		assertEquals(View.GONE, view(R.id.imageView1).getVisibility());
		assertEquals(View.GONE, view(R.id.imageView2).getVisibility());
		// The stored switch state is read only after pause and stop, when it must be false.
		controller.pause().stop();
		assertFalse(app.getSharedPreferences("MyPrefsFile1", Context.MODE_PRIVATE).getBoolean("switch1", true));
	}

	@Test
	public void drawerBoxesActAtOnceAndAreKept() {
		launch();
		view(R.id.halfsettings).performClick();
		for (int frame = 0; frame < 50; frame++) { // the drawer slides as it is drawn
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			// Each 20 ms step advances the clock and then the drawer's scroll, so 50 steps give it
			// a full second to open.
			screen.drawer.computeScroll();
		}
		assertTrue(screen.drawer.isDrawerOpen(view(R.id.drawer)));
		// Unchecking the Wi-Fi box while Wi-Fi is off turns Wi-Fi on at once, even with the mode
		// off.
		wifi.setWifiEnabled(false);
		((CheckBox) view(R.id.wificheck)).setChecked(false);
		assertTrue(wifi.isWifiEnabled());

		restart();
		// The unchecked box survives the restart and then keeps the mode from turning Wi-Fi off,
		// while Bluetooth, still checked, goes off.
		assertFalse(((CheckBox) view(R.id.wificheck)).isChecked());
		mode(true);
		assertTrue(wifi.isWifiEnabled());
		assertFalse(bluetooth.isEnabled());
	}

	@Test
	public void timeoutBoxesAreOneChoice() {
		launch();
		((CheckBox) view(R.id.trenta)).setChecked(true);
		assertFalse(((CheckBox) view(R.id.quindici)).isChecked());
		assertEquals(60000, timeout());
		mode(true);
		assertEquals(30000, timeout());
		((CheckBox) view(R.id.dueminuti)).setChecked(true);
		assertFalse(((CheckBox) view(R.id.trenta)).isChecked());
		assertEquals(120000, timeout());
		mode(false);
		((CheckBox) view(R.id.trenta)).setChecked(true);
		assertEquals(60000, timeout());

		restart();
		assertTrue(((CheckBox) view(R.id.trenta)).isChecked());
		assertFalse(((CheckBox) view(R.id.quindici)).isChecked());
	}

	@Test
	public void brightnessHasAFloorAndReachesTheCallScreen() {
		launch();
		SeekBar bar = view(R.id.seekBar1);
		// Window brightness is progress over 255 with a floor of 10, so progress 3 gives 10/255
		// and 128 gives 128/255.
		bar.setProgress(3);
		assertEquals(10 / 255f, screen.getWindow().getAttributes().screenBrightness, 1e-6);
		bar.setProgress(128);
		assertEquals(128 / 255f, screen.getWindow().getAttributes().screenBrightness, 1e-6);
		mode(true);
		// Clears earlier starts, such as the location settings opened by the mode, so the next
		// started activity is the call screen.
		shadowOf(app).clearNextStartedActivities();
		view(R.id.imageView1).performClick();
		Intent call = shadowOf(app).getNextStartedActivity();
		assertEquals(Chiamate.class.getName(), call.getComponent().getClassName());
		// The slider's progress travels as the brightness extra, and Chiamate applies the same
		// 128/255 to its own window.
		assertEquals(128, call.getIntExtra("brightness", 0));
		Chiamate chiamate = Robolectric.buildActivity(Chiamate.class, call).setup().get();
		assertEquals(128 / 255f, chiamate.getWindow().getAttributes().screenBrightness, 1e-6);
	}

	@Test
	public void spinnerChoiceIsSavedAndSentAndAutoLaunchTurnsModeOn() throws Exception {
		launch();
		shadowOf(app).clearStartedServices();
		((Spinner) view(R.id.spinner1)).setSelection(2);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, app.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).getInt("spinnerauto", 0));
		assertEquals(2, shadowOf(app).getNextStartedService().getIntExtra("spinnerauto", 0));
		controller.pause().stop().destroy();

		// The auto extra, as the service sends it, makes the new screen turn the mode on by
		// itself.
		launch(new Intent(app, FullscreenActivity.class).putExtra("auto", true));
		assertTrue(((Switch) view(R.id.switch2)).isChecked());
		assertFalse(wifi.isWifiEnabled());
		assertEquals(15000, timeout());
		mode(false);
		shadowOf(app).clearNextStartedActivities();
		sms("+391234567", "Ancora");
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void backIsRefusedWhileModeIsOn() {
		launch();
		mode(true);
		// Returning true from onKeyDown consumes back while the mode is on, showing the back toast
		// instead of finishing.
		assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(app.getString(R.string.back), ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());
		mode(false);
		// Back needs both a down and an up event through dispatchKeyEvent to finish the activity.
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void newLaunchResumesModeFromSnapshot() {
		launch();
		mode(true);
		controller.pause().stop().destroy();
		// Wi-Fi comes on between launches. The new screen resumes the stored mode and turns it off
		// again, and turning the mode off still restores the first launch's values.
		wifi.setWifiEnabled(true);
		launch();
		assertTrue(((Switch) view(R.id.switch2)).isChecked());
		assertFalse(wifi.isWifiEnabled());
		assertEquals(15000, timeout());
		mode(false);
		assertTrue(wifi.isWifiEnabled());
		assertEquals(60000, timeout());
	}

	/**
	 * Builds one PDU from the sender, written by numberToCalledPartyBCD, and the text, packed by
	 * stringToGsm7BitPacked. It then broadcasts it as SMS_RECEIVED with the pdus and format extras
	 * that SMSBroadcastReceiver reads.
	 */
	private void sms(String from, String text) throws Exception {
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		pdu.write(new byte[] { 0, 4, (byte) (from.length() - 1) });
		pdu.write(PhoneNumberUtils.numberToCalledPartyBCD(from));
		pdu.write(new byte[] { 0, 0, 0x62, 0x21, 0x61, 0x22, 0, 0, 0 });
		pdu.write(GsmAlphabet.stringToGsm7BitPacked(text));
		app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
				.putExtra("pdus", new Object[] { pdu.toByteArray() }).putExtra("format", "3gpp"));
		// The broadcast is delivered on the main looper, so idling runs the receiver before the
		// caller looks for a started screen.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void incomingSmsIsShownWhileModeIsOnAndAnswered() throws Exception {
		launch();
		((SeekBar) view(R.id.seekBar1)).setProgress(128);
		mode(true);
		shadowOf(app).clearNextStartedActivities();
		sms("+391234567", "Ci vediamo alle 8");
		Intent shown = shadowOf(app).getNextStartedActivity();
		assertEquals(FullscreenActivity.class.getName(), shown.getComponent().getClassName());
		assertTrue((shown.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);
		// The receiver only starts a single-top intent, and newIntent hands it to the running
		// screen, which fills in the text, sender and time.
		controller.newIntent(shown);
		assertEquals("Ci vediamo alle 8", ((TextView) view(R.id.ricevuto)).getText().toString());
		assertEquals("+391234567", ((TextView) view(R.id.ricevutoda)).getText().toString());
		assertTrue(((TextView) view(R.id.ora)).getText().toString().matches(" ?\\d+:\\d\\d:\\d\\d"));

		view(R.id.rispondi).performClick();
		Intent reply = shadowOf(app).getNextStartedActivity();
		assertEquals(Newmessage.class.getName(), reply.getComponent().getClassName());
		// The receiver puts the sender's number in both numero and inviatoda, so the reply carries
		// it twice. The brightness extra follows the slider.
		assertEquals("+391234567", reply.getStringExtra("numero"));
		assertEquals("+391234567", reply.getStringExtra("inviatoda"));
		assertEquals(128, reply.getIntExtra("brightness", 0));

		mode(false);
		shadowOf(app).clearNextStartedActivities();
		sms("+391234567", "Ancora");
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
