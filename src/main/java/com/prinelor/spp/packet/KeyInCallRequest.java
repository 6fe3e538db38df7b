/*
 * Builds the intent for a key pressed during a call, carrying the key byte under "number".
 */
package com.prinelor.spp.packet;

import android.content.Intent;

public final class KeyInCallRequest extends Command {

	public byte number;

	public static Intent buildIntent(byte num) {
		Intent intent = new Intent();
		intent.putExtra("number", num);
		intent.setAction("socblue.ACTION.REQUESTID_KEY_IN_CALL");
		return intent;
	}
}
