package com.raldanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NewmessageTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private static String text(Newmessage screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static void write(Newmessage screen, String text) {
		((EditText) screen.findViewById(R.id.messaggio)).setText(text);
		screen.findViewById(R.id.imageView2).performClick();
	}

	private static ShadowSmsManager.TextSmsParams sent() {
		return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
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
		assertEquals("To: Anna Rossi", text(screen, R.id.to));
		write(screen, "Ciao");
		assertEquals("0612345", sent().getDestinationAddress());
		assertEquals("Ciao", sent().getText());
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
		assertEquals("Domani alle 9", sent().getText());
		assertEquals("Domani alle 9", text(screen, R.id.contenuto));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.ora).getVisibility());
		assertEquals("", text(screen, R.id.messaggio));
	}

	@Test
	public void unsentTextIsKeptAsDraft() {
		ActivityController<Newmessage> first = Robolectric.buildActivity(Newmessage.class).setup();
		((EditText) first.get().findViewById(R.id.messaggio)).setText("Bozza");
		first.pause().stop().destroy();
		Newmessage again = Robolectric.buildActivity(Newmessage.class).setup().get();
		assertEquals("Bozza", text(again, R.id.messaggio));
	}
}
