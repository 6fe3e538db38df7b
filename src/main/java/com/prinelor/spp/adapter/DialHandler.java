/*
 * Receives the SIM chooser's message for ContactDetailAdapter and starts DialCallActivity with the
 * chosen SIM and number.
 */
package com.prinelor.spp.adapter;

import android.os.Handler;
import android.os.Message;

import com.prinelor.spp.DialCallActivity;

final class DialHandler extends Handler {

    final ContactDetailAdapter adapter;

    private DialHandler(ContactDetailAdapter contactDetailAdapter) {
        adapter = contactDetailAdapter;
    }

    DialHandler(ContactDetailAdapter contactDetailAdapter, byte b) {
        this(contactDetailAdapter);
    }

    public final void handleMessage(Message msg) {
        switch (msg.what) {
        case 10590254:
            // the dialog reports the SIM that was not chosen in arg1
            byte simId = (byte) (msg.arg1 == 1 ? 2 : 1);
            // The number is the first entry of the "paramter" string list in the message data.
            adapter.context.startActivity(DialCallActivity.createDialIntent(1, simId, msg.getData()
                    .getStringArrayList("paramter").get(0)));
        }
    }

}
