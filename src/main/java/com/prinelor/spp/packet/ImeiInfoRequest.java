/*
 * Builds the IMEI info request intent, passing the chosen SIM under the simNum extra.
 */
package com.prinelor.spp.packet;

import android.content.Intent;

public final class ImeiInfoRequest extends Command {
	public byte simNum;

	public static Intent buildIntent(byte simNum) {
		Intent intent = new Intent();
		intent.putExtra("simNum", simNum);

		intent.setAction("socblue.ACTION.REQUESTID_IMEI_INFO");

		return intent;
	}
}
