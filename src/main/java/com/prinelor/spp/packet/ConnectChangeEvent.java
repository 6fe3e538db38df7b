/*
 * Carries connection status changes as intents: two builders create CONNECT_CHANGE_EVT intents and
 * fromIntent reads status, result and reconnect back into an event.
 */
package com.prinelor.spp.packet;

import android.content.Intent;
import android.os.Bundle;

public final class ConnectChangeEvent extends EventBase {
	public int status;
	public byte result;
	public boolean reconnect = false;

	public static Intent buildErrorIntent(int status) {

		Intent iE = new Intent();
		iE.putExtra("status", status);
		// The error intent sets an "error" extra instead of "result", so fromIntent on it reads
		// result as 0, the Bundle default for a missing byte.
		iE.putExtra("error", (byte) 0x01);
		iE.putExtra("reconnect", false);

		iE.setAction("socblue.action.CONNECT_CHANGE_EVT");

		return iE;
	}

	public static Intent buildIntent(int status, byte result, boolean reconnect) {

		Intent i = new Intent();
		i.putExtra("status", status);
		i.putExtra("result", result);
		i.putExtra("reconnect", reconnect);

		i.setAction("socblue.action.CONNECT_CHANGE_EVT");
		return i;
	}

	public static ConnectChangeEvent fromIntent(Intent intent) {
		ConnectChangeEvent cEvent = new ConnectChangeEvent();
		// Expects the intent to carry extras, as intents from either builder do.
		Bundle bundle = intent.getExtras();
		cEvent.status = bundle.getInt("status");
		cEvent.result = bundle.getByte("result");
		cEvent.reconnect = bundle.getBoolean("reconnect");

		return cEvent;
	}
}
