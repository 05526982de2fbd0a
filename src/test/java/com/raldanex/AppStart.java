/*
 * Drives one full app start under Robolectric. A sticky battery broadcast reports 50% and
 * unplugged, and the launcher activity goes through its whole lifecycle. The service that screen
 * asks for is then created and given a start command. After the main looper drains, the battery
 * text and the mode switch state are printed.
 */
package com.raldanex;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.widget.Switch;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the app as Android would: the README's start command runs this. */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() {
		Context app = RuntimeEnvironment.getApplication();
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, 50).putExtra(BatteryManager.EXTRA_PLUGGED, 0));
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		FullscreenActivity screen = Robolectric.buildActivity(FullscreenActivity.class, launch).setup().get();
		// The service is built from the screen's own start request, so it runs with whatever
		// extras the screen put on it.
		Intent service = shadowOf(screen).getNextStartedService();
		Robolectric.buildService(NotificationReceiverActivity.class, service).create().startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("Battery: " + ((TextView) screen.findViewById(R.id.textView1)).getText()
				+ "  Saving mode: " + (((Switch) screen.findViewById(R.id.switch2)).isChecked() ? "on" : "off"));
	}
}
