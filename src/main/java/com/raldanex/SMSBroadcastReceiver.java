package com.raldanex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.telephony.SmsMessage;

/**
 * Registered by FullscreenActivity while the mode is on. Joins the parts of an incoming SMS and
 * hands text, sender and number to the running screen, which shows them in onNewIntent.
 */
public class SMSBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle extras = intent.getExtras();
		Object[] pdus = (Object[]) extras.get("pdus");
		String format = extras.getString("format");
		StringBuilder testo = new StringBuilder();
		String numero = null;
		for (Object pdu : pdus) {
			// The format argument exists from API 23; older phones read 3GPP PDUs.
			SmsMessage messaggio = Build.VERSION.SDK_INT >= 23
					? SmsMessage.createFromPdu((byte[]) pdu, format)
					: SmsMessage.createFromPdu((byte[]) pdu);
			numero = messaggio.getOriginatingAddress();
			testo.append(messaggio.getMessageBody());
		}

		Intent schermo = new Intent(context, FullscreenActivity.class);
		schermo.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		schermo.putExtra("ricevuto", testo.toString());
		schermo.putExtra("inviatoda", numero);
		schermo.putExtra("numero", numero);
		context.startActivity(schermo);
	}
}
