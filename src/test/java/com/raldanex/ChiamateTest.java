/*
 * Tests the call screen Chiamate with contacts kept by ContactsProviderStub under the contacts
 * authority. A chosen contact reaches the screen as a search-suggestion-click intent through
 * newIntent, and placed calls and toasts are read from the application shadow. The phone shadow is
 * stepped through call states to check one rule: only a call started from this screen, and ending
 * while the screen is alive, brings FullscreenActivity back. The contacts and pick helpers are
 * static so NewmessageTest can reuse them.
 */
package com.raldanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import com.raldanex.stubs.ContactsProviderStub;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChiamateTest {

	static final String ANDROID = "http://schemas.android.com/apk/res/android";
	private final Application app = RuntimeEnvironment.getApplication();

	/** Puts Anna Rossi (0612345) and Marco Bianchi (0398765, 3331234) in the phone's contacts. */
	static void contacts(Context app) {
		// The provider must be registered before the inserts, because each insert goes through the
		// content resolver to this authority.
		Robolectric.setupContentProvider(ContactsProviderStub.class, "com.android.contacts");
		String[][] people = { { "Anna Rossi", "0612345" }, { "Marco Bianchi", "0398765", "3331234" } };
		for (String[] person : people) {
			ContentValues contact = new ContentValues();
			contact.put(Contacts.DISPLAY_NAME, person[0]);
			// The new contact's id is the last segment of the returned URI, and its phone rows are
			// keyed on it. In a fresh provider the two people get ids 1 and 2, which the pick
			// calls rely on.
			String id = app.getContentResolver().insert(Contacts.CONTENT_URI, contact).getLastPathSegment();
			for (int i = 1; i < person.length; i++) {
				ContentValues phone = new ContentValues();
				phone.put(Phone.CONTACT_ID, id);
				phone.put(Phone.NUMBER, person[i]);
				app.getContentResolver().insert(Phone.CONTENT_URI, phone);
			}
		}
	}

	/** The suggestion click that the search hands to the screen. */
	static void pick(ActivityController<?> screen, long id, String name) {
		// The action matches searchSuggestIntentAction in both screens' searchable XML, and the
		// lookup URI built from id and name becomes the intent's data.
		screen.newIntent(new Intent("android.provider.Contacts.SEARCH_SUGGESTION_CLICKED")
				.setData(Contacts.getLookupUri(id, name)));
	}

	@Test
	public void searchIsJoinedToTheContactsForBothScreens() throws Exception {
		for (Class<?> screen : new Class<?>[] { Chiamate.class, Newmessage.class }) {
			ActivityInfo info = app.getPackageManager().getActivityInfo(
					new ComponentName(app, screen), PackageManager.GET_META_DATA);
			// Single top lets a suggestion click reach the running screen through onNewIntent.
			assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, info.launchMode);
			XmlResourceParser xml = app.getResources().getXml(info.metaData.getInt("android.app.searchable"));
			// Skips the document start and any other events up to the root element, whose
			// attributes are read next.
			while (xml.next() != XmlResourceParser.START_TAG) {
			}
			assertEquals("com.android.contacts", xml.getAttributeValue(ANDROID, "searchSuggestAuthority"));
			assertEquals("android.provider.Contacts.SEARCH_SUGGESTION_CLICKED",
					xml.getAttributeValue(ANDROID, "searchSuggestIntentAction"));
		}
	}

	@Test
	public void pickedContactIsCalledOnItsLastNumber() {
		contacts(app);
		ActivityController<Chiamate> controller = Robolectric.buildActivity(Chiamate.class).setup();
		// Contact 2 has two numbers, and the call must use the one inserted last.
		pick(controller, 2, "Marco Bianchi");
		Chiamate screen = controller.get();
		assertEquals("Marco Bianchi", ((TextView) screen.findViewById(R.id.chiamato)).getText().toString());
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.numero).getVisibility());
		screen.findViewById(R.id.chiama).performClick();
		// The ACTION_CALL intent is only recorded by the application shadow, not carried out.
		Intent call = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:3331234", call.getDataString());
	}

	@Test
	public void typedNumberIsCalledAndNothingGivesTheError() {
		Chiamate screen = Robolectric.buildActivity(Chiamate.class).setup().get();
		// With no contact picked and an empty number field, pressing call shows the callerror
		// toast and starts nothing.
		screen.findViewById(R.id.chiama).performClick();
		assertEquals(app.getString(R.string.callerror), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedActivity());
		((EditText) screen.findViewById(R.id.numero)).setText("0612345");
		screen.findViewById(R.id.chiama).performClick();
		Intent call = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:0612345", call.getDataString());
	}

	/** Types a number and presses call; the call intent is taken off the started list. */
	private void call(Chiamate screen) {
		((EditText) screen.findViewById(R.id.numero)).setText("0612345");
		screen.findViewById(R.id.chiama).performClick();
		// Taking the call intent off the list leaves later getNextStartedActivity calls seeing
		// only what the call's end starts.
		shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void endOfACallPlacedHereBringsTheAppBack() {
		Chiamate screen = Robolectric.buildActivity(Chiamate.class).setup().get();
		TelephonyManager phone = (TelephonyManager) screen.getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
		// Call states before any call was placed here, including a full ringing, off-hook and idle
		// cycle, must start nothing.
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertNull(shadowOf(app).getNextStartedActivity());
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertNull(shadowOf(app).getNextStartedActivity());
		call(screen);
		// Off-hook then idle after a call placed here ends that call, which starts
		// FullscreenActivity with CLEAR_TOP set.
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		Intent back = shadowOf(app).getNextStartedActivity();
		assertEquals(FullscreenActivity.class.getName(), back.getComponent().getClassName());
		// Masking checks only that CLEAR_TOP is set, whatever other flags the intent carries.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
	}

	@Test
	public void aClosedCallScreenStopsListening() {
		ActivityController<Chiamate> controller = Robolectric.buildActivity(Chiamate.class).setup();
		call(controller.get());
		TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// Once destroyed, the screen must no longer hear call states, so a call placed from it
		// that then ends starts nothing.
		controller.pause().stop().destroy();
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
