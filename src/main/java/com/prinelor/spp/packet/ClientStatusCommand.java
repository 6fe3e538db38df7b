/*
 * Packs a client state byte and a clear flag into a broadcast Intent; DeviceStateManager's
 * receiver rebuilds the command from it and passes it to handleClientStatus.
 */
package com.prinelor.spp.packet;

import android.content.Intent;

public final class ClientStatusCommand extends Command {

    public byte state;
    public boolean clear;

    public static Intent buildIntent(byte state, boolean clear) {
    	Intent i = new Intent();
		i.putExtra("state", state);
		i.putExtra("clear", clear);
		i.setAction("socblue.ACTION.REQUESTID_CLIENT_STATUS");
		return i;
    }
}
