/*
 * Covers the requests SocMsgReceiver can pass on: queued packets, calls, hang-up, phonebook reads,
 * hands-free, SMS, suspend, connect options and reconnect.
 */
package com.prinelor.spp.service;

import android.content.Intent;

import com.prinelor.spp.packet.ConnectOptionCommand;
import com.prinelor.spp.packet.DialCommandPacket;
import com.prinelor.spp.packet.EndCallCommand;
import com.prinelor.spp.packet.PacketBuffer;
import com.prinelor.spp.packet.PhonebookEntryRequest;
import com.prinelor.spp.packet.SmsRequest;

/**
 * What SocMsgReceiver hands the requests it builds to.
 */
interface ResponseSender {
    /**
     * The intent goes along with the packet, so a reply can later be matched to the request that
     * asked for it.
     */
    int queueRequest(PacketBuffer packet, Intent intent);

    int makeCall(DialCommandPacket dialCmd);

    /**
     * Hang-up takes its intent too, unlike makeCall, which gets the dial packet alone.
     */
    int hangUp(EndCallCommand endCallPacket, Intent intent);

    int readPhonebook(PhonebookEntryRequest entryRequest);

    int setHandFree(boolean handfree);

    int sendSms(SmsRequest smsReq);

    int setSuspended(boolean on);

    int connectOption(ConnectOptionCommand connectOption);

    int reconnect();

    int postPacket(PacketBuffer packet);
}
