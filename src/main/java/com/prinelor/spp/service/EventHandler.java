package com.prinelor.spp.service;

import android.content.Context;

import com.prinelor.spp.adapter.MmsInserter;
import com.prinelor.spp.packet.AppSettings;
import com.prinelor.spp.packet.PacketBuffer;
import com.prinelor.spp.packet.ReceiveSmsEvt;

/**
 * The service's event handler. Built as a field initialiser, so the constructor only keeps the
 * references and touches no Context method.
 */
final class EventHandler {
    final SocBlueService service;
    final Context context;

    EventHandler(SocBlueService service, Context context) {
        this.service = service;
        this.context = context;
    }

    /**
     * Event 12, an incoming SMS: stored as an unread message (type 0) under the SIM in the low
     * nibble of its type byte, counted as new, notified and alerted once.
     */
    final int handleIncomingSms(PacketBuffer packet) {
        ReceiveSmsEvt smsEvt = ReceiveSmsEvt.parse(packet);
        MmsInserter.insertMms(context, smsEvt.smsType, smsEvt.sender, 0,
                smsEvt.content, smsEvt.timestamp);
        AppSettings.setNewSmsCount(AppSettings.getNewSmsCount() + 1);
        service.stateManager.notifyNewSms();
        service.alertManager.playAlert(true);
        return 0;
    }
}
