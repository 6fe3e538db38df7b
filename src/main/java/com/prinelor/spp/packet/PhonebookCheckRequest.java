/*
 * Carries a phonebook check for one SIM through an intent: buildIntent stores simNum and
 * fromIntent reads it into a request of type 10.
 */
package com.prinelor.spp.packet;

import android.content.Intent;
import android.os.Bundle;

public final class PhonebookCheckRequest extends Command {

	public byte simNum;

	/**
	 * Private, so requests come only from fromIntent.
	 */
	private PhonebookCheckRequest() {

	}

	public static Intent buildIntent(byte simId) {
		Intent i = new Intent();
		i.putExtra("simNum", simId);
		i.setAction("socblue.ACTION.CHECK_PHONEBOOK");
		return i;
	}

	public static PhonebookCheckRequest fromIntent(Intent intent) {

		PhonebookCheckRequest req = new PhonebookCheckRequest();
		Bundle bundle = intent.getExtras();

		req.type = 10;
		req.simNum = bundle.getByte("simNum");

		return req;
	}
}
