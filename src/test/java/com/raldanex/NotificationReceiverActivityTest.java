/*
 * Tests the battery-watching service NotificationReceiverActivity. Each test stores a spinnerauto
 * choice, starts the service with it, then sends sticky battery broadcasts with a level and plug
 * state. The tests check when the service opens FullscreenActivity with the auto extra, when it
 * posts the low-battery notification, and that a boot broadcast starts the service with the stored
 * choice.
 */
package com.raldanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationReceiverActivityTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final NotificationManager notifications =
			(NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

	private void battery(int level, int plugged) {
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_PLUGGED, plugged));
		// The service reacts on the main looper, so idling delivers each reading before the test
		// checks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void service(int spinnerauto) {
		app.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).edit().putInt("spinnerauto", spinnerauto).commit();
		// A 50% unplugged reading is in place before the service starts, above every level these
		// tests trigger on.
		battery(50, 0);
		Robolectric.buildService(NotificationReceiverActivity.class,
				new Intent(app, NotificationReceiverActivity.class).putExtra("spinnerauto", spinnerauto))
				.create().startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void autoStartOpensTheScreenOnceWhenUnpluggedLevelReachesTheChoice() {
		// With choice 2, 6% unplugged and 5% plugged open nothing, and 5% unplugged opens the
		// screen. Returning to 5% after 6% does not open it a second time.
		service(2);
		battery(6, 0);
		battery(5, BatteryManager.BATTERY_PLUGGED_AC);
		assertNull(shadowOf(app).getNextStartedActivity());
		battery(5, 0);
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(FullscreenActivity.class.getName(), open.getComponent().getClassName());
		assertTrue(open.getBooleanExtra("auto", false));
		battery(6, 0);
		battery(5, 0);
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void lowBatteryNotificationOpensTheScreenOnce() {
		service(0);
		battery(11, 0);
		assertEquals(0, shadowOf(notifications).size());
		// 10% is the first level that posts notification 1. After it is cancelled, another 10%
		// reading posts nothing and opens nothing.
		battery(10, 0);
		Notification low = shadowOf(notifications).getNotification(1);
		assertEquals(app.getString(R.string.notifica), low.extras.getString(Notification.EXTRA_TITLE));
		assertEquals(FullscreenActivity.class.getName(),
				shadowOf(low.contentIntent).getSavedIntent().getComponent().getClassName());
		notifications.cancelAll();
		battery(10, 0);
		assertEquals(0, shadowOf(notifications).size());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void bootStartsTheServiceWithTheStoredChoice() {
		app.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).edit().putInt("spinnerauto", 3).commit();
		// Setting the package limits delivery to this app's own receivers.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(NotificationReceiverActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(3, started.getIntExtra("spinnerauto", 0));
	}
}
