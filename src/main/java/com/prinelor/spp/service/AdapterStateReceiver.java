package com.prinelor.spp.service;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.prinelor.spp.packet.Logger;

/**
 * Adapter on/off changes. The adapter going off while connected drops the link, so the connection
 * goes through its error state as on an I/O error.
 */
final class AdapterStateReceiver extends BroadcastReceiver {
    final SppConnection owner;

    AdapterStateReceiver(SppConnection owner) {
        this.owner = owner;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
        Logger.logDebug("   Soc msg, adapter state: " + state);
        if (state == BluetoothAdapter.STATE_OFF && owner.state == 2) {
            owner.reconnect(owner.macAddress);
        }
    }
}
