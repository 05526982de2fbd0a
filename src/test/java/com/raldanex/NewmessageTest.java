/*
 * Tests the message screen Newmessage. A recipient comes either from a contact picked through
 * ChiamateTest's helpers or from numero and inviatoda extras. The write helper fills the text and
 * presses send, and the sent multipart message is read from the SmsManager shadow. The tests also
 * check the error toast for a missing recipient or empty text, the sent-message view, splitting of
 * long text, and that unsent text is kept as a draft.
 */
package com.raldanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import com.android.internal.telephony.ISms;
import java.util.Arrays;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NewmessageTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/** Robolectric has no SMS service; its defaults answer what dividing a text asks of the SIM. */
	@Before
	public void setUp() {
		ShadowServiceManager.addBinderService("isms", ISms.class, new ISms.Default());
		// Without handle caching, telephony looks the service up again rather than reusing a
		// handle cached before it was added.
		TelephonyManager.disableServiceHandleCaching();
	}

	private static String text(Newmessage screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static void write(Newmessage screen, String text) {
		((EditText) screen.findViewById(R.id.messaggio)).setText(text);
		screen.findViewById(R.id.imageView2).performClick();
	}

	private static ShadowSmsManager.TextMultipartParams sent() {
		// Returns null until a message has gone out, which the first test uses to show nothing was
		// sent.
		return shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
	}

	@Test
	public void pickedContactGetsTheMessageAndNoRecipientGivesTheError() {
		ChiamateTest.contacts(app);
		ActivityController<Newmessage> controller = Robolectric.buildActivity(Newmessage.class).setup();
		Newmessage screen = controller.get();
		write(screen, "Ciao");
		assertEquals(app.getString(R.string.smserror), ShadowToast.getTextOfLatestToast());
		assertNull(sent());

		ChiamateTest.pick(controller, 1, "Anna Rossi");
		// The label shows the contact's name, while the message goes to its number.
		assertEquals("To: Anna Rossi", text(screen, R.id.to));
		write(screen, "Ciao");
		assertEquals("0612345", sent().getDestinationAddress());
		assertEquals(Arrays.asList("Ciao"), sent().getParts());
	}

	@Test
	public void handedInNumberGetsTheMessageAndEmptyTextGivesTheError() {
		Intent reply = new Intent(app, Newmessage.class).putExtra("numero", "3339876").putExtra("inviatoda", "Luca");
		Newmessage screen = Robolectric.buildActivity(Newmessage.class, reply).setup().get();
		assertEquals("To: Luca", text(screen, R.id.to));
		write(screen, "");
		assertEquals(app.getString(R.string.smserror), ShadowToast.getTextOfLatestToast());
		write(screen, "Domani alle 9");
		assertEquals("3339876", sent().getDestinationAddress());
		assertEquals(Arrays.asList("Domani alle 9"), sent().getParts());
		assertEquals("Domani alle 9", text(screen, R.id.contenuto));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.ora).getVisibility());
		// After a send the text moves to the sent view with a visible time, and the input is
		// cleared.
		assertEquals("", text(screen, R.id.messaggio));
		// Six repeats of a 37-character sentence make 222 characters, more than one 7-bit SMS
		// holds. The text is therefore sent in two parts that join back to the original.
		String lungo = "Domani alle 9 davanti alla stazione. ".repeat(6);
		write(screen, lungo);
		assertEquals(2, sent().getParts().size());
		assertEquals(lungo, String.join("", sent().getParts()));
	}

	@Test
	public void unsentTextIsKeptAsDraft() {
		ActivityController<Newmessage> first = Robolectric.buildActivity(Newmessage.class).setup();
		((EditText) first.get().findViewById(R.id.messaggio)).setText("Bozza");
		// The typed text is never sent, and after the screen is destroyed a new instance shows it
		// again.
		first.pause().stop().destroy();
		Newmessage again = Robolectric.buildActivity(Newmessage.class).setup().get();
		assertEquals("Bozza", text(again, R.id.messaggio));
	}
}
