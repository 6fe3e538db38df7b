/*
 * Builds the firmware info request, a broadcast with no extras, sent on client state 1 and 200 ms
 * after each connect.
 */
package com.prinelor.spp.packet;

import android.content.Intent;

public final class FirmwareCommand extends Command {


    public static Intent buildIntent() {
		Intent intent = new Intent();
		intent.setAction("socblue.ACTION.REQUESTID_FIRMWARE");
		return intent;
	}

}
