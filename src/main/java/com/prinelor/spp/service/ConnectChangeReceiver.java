package com.prinelor.spp.service;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.prinelor.spp.adapter.SocBlueUris;
import com.prinelor.spp.packet.ConnectChangeEvent;

/**
 * Keeps the message table in step with the link: once the link is lost (CONNECT_CHANGE_EVT 3
 * disconnected or 5 error) no reply can come for a message still sending, so those rows turn
 * failed. Built as a field initialiser, so the constructor touches no Context method.
 */
final class ConnectChangeReceiver extends BroadcastReceiver {
    final SocBlueService service;

    ConnectChangeReceiver(SocBlueService service) {
        this.service = service;
    }

    static IntentFilter buildFilter() {
        return new IntentFilter("socblue.action.CONNECT_CHANGE_EVT");
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        int status = ConnectChangeEvent.fromIntent(intent).status;
        if (status == 3 || status == 5) {
            ContentValues values = new ContentValues();
            values.put("type", 5);
            context.getContentResolver().update(SocBlueUris.mmsUri, values, "type=?",
                    new String[] { "3" });
        }
    }
}
