/*
 * Builds the broadcast intent for a choke command event, always with REASON 0.
 */
package com.prinelor.spp.packet;

import android.content.Intent;

public final class ChokeCommandEvent extends EventBase {

	public static Intent buildIntent() {
		Intent i = new Intent();
		i.putExtra("REASON", 0);
		i.setAction("socblue.action.CHOKE_CMD_EVT");
		return i;
	}
}
