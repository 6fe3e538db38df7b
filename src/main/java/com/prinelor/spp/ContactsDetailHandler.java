/*
 * Turns one message code from the contact detail screen into a call. It picks the SIM from arg1
 * and starts the dial screen for the first number in the message bundle.
 */
package com.prinelor.spp;

import android.os.Handler;
import android.os.Message;

import java.util.List;

final class ContactsDetailHandler extends Handler {
    final ContactsDetailActivity activity;

    private ContactsDetailHandler(ContactsDetailActivity activity) {
        this.activity = activity;
    }

    ContactsDetailHandler(ContactsDetailActivity activity, byte ignored) {
        this(activity);
    }

    @Override
    public final void handleMessage(Message message) {
        switch (message.what) {
            case 10590254:
                int which = message.arg1;
                // An arg1 of 1 selects SIM 2. Any other value, 0 included, keeps SIM 1.
                byte simId = 1;
                if(which == 1){
                    simId = 2;
                }
                // The sender must put at least one number in the list under this exact key. Only
                // the first one is dialled.
                List<String> numbers = message.getData().getStringArrayList("paramter");
                activity.startActivity(DialCallActivity.createDialIntent(1, simId, numbers.get(0)));
                break;
        }
    }

}
