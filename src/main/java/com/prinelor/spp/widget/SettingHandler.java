/*
 * Broadcasts a phonebook check request for the SIM named in message 608841972. An arg1 of 1
 * selects SIM 2, and any other value selects SIM 1. The broadcast goes out through the settings
 * view's context.
 */
package com.prinelor.spp.widget;

import android.os.Handler;
import android.os.Message;

import com.prinelor.spp.packet.PhonebookCheckRequest;

final class SettingHandler extends Handler {

    SettingHandler(TabSettingView tabsettingview) {
        tabView = tabsettingview;
    }
    final TabSettingView tabView;

    public final void handleMessage(Message message)
    {
        switch (message.what)
        {
        case 608841972:
            //get the simID here, set value for SIM
            byte simID = 1;
            if (message.arg1 == 1)
                simID = 2;
            tabView.getContext().sendBroadcast(PhonebookCheckRequest.buildIntent(simID));
            break;
        }
    }
}
