/*
 * Translates socblue request broadcasts into device commands for a ResponseSender. onReceive
 * compares the action against a fixed list. Most branches build packet bytes, often a one-byte
 * command type plus one argument byte, and queue them with the original intent. Calls, hang-up,
 * phonebook reads, hands-free, SMS, mute, connect options and timeouts go to dedicated sink
 * methods. Actions that match no branch are ignored.
 */
package com.prinelor.spp.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.prinelor.spp.packet.ApnConfigCommand;
import com.prinelor.spp.packet.ByteValuePacket;
import com.prinelor.spp.packet.CommandEvent;
import com.prinelor.spp.packet.CommandRequest;
import com.prinelor.spp.packet.ConnectOptionCommand;
import com.prinelor.spp.packet.DeviceNameCommand;
import com.prinelor.spp.packet.DevCheckCommand;
import com.prinelor.spp.packet.DialCommandPacket;
import com.prinelor.spp.packet.EmptyCommand;
import com.prinelor.spp.packet.EmptyPacket;
import com.prinelor.spp.packet.EndCallCommand;
import com.prinelor.spp.packet.FirmwareCommand;
import com.prinelor.spp.packet.FirmwareDataCommand;
import com.prinelor.spp.packet.FlagPacket;
import com.prinelor.spp.packet.HandFreeRequest;
import com.prinelor.spp.packet.HandfreeCommand;
import com.prinelor.spp.packet.ImeiInfoRequest;
import com.prinelor.spp.packet.KeyInCallRequest;
import com.prinelor.spp.packet.Logger;
import com.prinelor.spp.packet.MuteEvent;
import com.prinelor.spp.packet.NetworkEnableRequest;
import com.prinelor.spp.packet.NoopCommand;
import com.prinelor.spp.packet.OpenCommand;
import com.prinelor.spp.packet.PacketBuffer;
import com.prinelor.spp.packet.PhonebookCheckRequest;
import com.prinelor.spp.packet.PhonebookEntryRequest;
import com.prinelor.spp.packet.ProtocolVersionCommand;
import com.prinelor.spp.packet.SmsRequest;
import com.prinelor.spp.packet.StateCommand;
import com.prinelor.spp.packet.StatusEvent;
import com.prinelor.spp.packet.TextEvt;
import com.prinelor.spp.packet.ToggleCommand;

public class SocMsgReceiver extends BroadcastReceiver {
    /**
     * Set once by the constructor. Every branch calls it, so it must not be null.
     */
    private ResponseSender sink = null;

    /**
     * Package-private, so only code in the service package can create the receiver and give it its
     * sink.
     */
    SocMsgReceiver(final ResponseSender sink) {
        this.sink = sink;
    }

    @Override
    public void onReceive(final Context ctx, final Intent in) {
        String action = in.getAction();
        Logger.logDebug("    Service recv " + action);
        // Actions are compared case-sensitively with equals, so each must match exactly; only the
        // timeout action uses lowercase "action".
        if ("socblue.ACTION.REQUESTID_DEV_CHECK".equals(action)) {
            DevCheckCommand cmd = new DevCheckCommand();
            // A device check sends the single byte 1.
            cmd.type = 1;
            PacketBuffer buff = new PacketBuffer();
            buff.writeByte(cmd.type);
            sink.queueRequest(buff, in);
        } else if ("socblue.ACTION.REQUESTID_MAKE_CALL".equals(action)) {
            // Dialing goes to the sink's makeCall as a parsed command rather than as queued bytes.
            DialCommandPacket cmd = DialCommandPacket.fromIntent(in);
            sink.makeCall(cmd);

        } else if ("socblue.ACTION.REQUESTID_VOICE_ENHANCE_CMD".equals(action)) {
            FlagPacket cmd = new FlagPacket();
            // Branches that read extras need the intent to carry a Bundle, because getExtras()
            // returns null otherwise and the following call throws. A missing boolean reads as
            // false.
            Bundle extras = in.getExtras();
            cmd.type = 19;
            cmd.flag = extras.getBoolean("open");
            PacketBuffer buff = new PacketBuffer();
            buff.writeByte(cmd.type);
            // The layout is [19, 1] to enable and [19, 0] to disable.
            if (cmd.flag) {
                buff.writeByte((byte) 1);
            } else {
                buff.writeByte((byte) 0);
            }
            sink.queueRequest(buff, in);
        } else if ("socblue.ACTION.REQUESTID_CHK_VOICE_ENHANCE_CMD"
                .equals(action)) {
            EmptyCommand cmd = new EmptyCommand();
            cmd.type = 82;
            PacketBuffer buff = new PacketBuffer();
            buff.writeByte(cmd.type);
            // Checking voice enhance always sends [82, 0].
            buff.writeByte((byte) 0);
            sink.queueRequest(buff, in);
        } else if ("socblue.ACTION.REQUESTID_KEY_IN_CALL".equals(action)) {
            Bundle extras = in.getExtras();
            KeyInCallRequest cmd = new KeyInCallRequest();
            cmd.type = 3;
            // A missing number extra reads as 0, which gives [3, 0].
            cmd.number = extras.getByte("number");
            Logger.logDebug("   Soc msg, Key value: " + cmd.number);
            PacketBuffer buff = new PacketBuffer();
            buff.writeByte(cmd.type);
            buff.writeByte(cmd.number);
            sink.queueRequest(buff, in);
        } else if ("socblue.ACTION.REQUESTID_END_CALL".equals(action)) {
            EndCallCommand cmd = new EndCallCommand();
            cmd.type = 4;
            // Hang-up goes to a dedicated sink method with the intent instead of a queued packet.
            sink.hangUp(cmd, in);

        } else if ("socblue.ACTION.REQUESTID_PICK_CALL".equals(action)) {
            EmptyPacket cmd = new EmptyPacket();
            // Answering a call is the single byte 5.
            cmd.type = 5;
            PacketBuffer buff = new PacketBuffer();
            buff.writeByte(cmd.type);
            sink.queueRequest(buff, in);
        } else if ("socblue.ACTION.REQUESTID_DEVICE_NAME".equals(action)) {
            // Device name, firmware data, vibrator and APN commands build their own packets from
            // the intent extras.
            DeviceNameCommand cmd = DeviceNameCommand.fromIntent(in);
            sink.queueRequest(cmd.toPacket(), in);

        } else if ("socblue.ACTION.REQUESTID_PHONE_BOOK_SYNC".equals(action)) {
            PhonebookEntryRequest cmd = PhonebookEntryRequest.fromIntent(in);
            // Phonebook sync is handed to readPhonebook as a parsed request.
            sink.readPhonebook(cmd);
        } else if ("socblue.ACTION.CHECK_PHONEBOOK".equals(action)) {
            PhonebookCheckRequest req = PhonebookCheckRequest.fromIntent(in);
            PacketBuffer buff = new PacketBuffer();
            // The type byte comes from the parsed request rather than a constant, followed by the
            // SIM number.
            buff.writeByte(req.type);
            buff.writeByte(req.simNum);
            sink.queueRequest(buff, in);
        } else if ("socblue.ACTION.REQUESTID_READ_SINGAL".equals(action)) {
            Bundle extras = in.getExtras();
            CommandEvent cmd = new CommandEvent();
            // A signal read is [8, simNum]. The battery (9, param), keypad (13, keyCode) and hold
            // (14, simNum) branches follow the same two-byte pattern.
            cmd.type = 8;
            cmd.value = extras.getByte("simNum");

            PacketBuffer buff = new PacketBuffer();
            buff.writeByte(cmd.type);
            buff.writeByte(cmd.value);
            sink.queueRequest(buff, in);
        } else if ("socblue.ACTION.REQUESTID_READ_BATTERY".equals(action)) {
            Bundle extras = in.getExtras();
            CommandRequest cmd = new CommandRequest();
            cmd.type = 9;
            cmd.value = extras.getByte("param");
            PacketBuffer buff = new PacketBuffer();
            buff.writeByte(cmd.type);
            buff.writeByte(cmd.value);
            sink.queueRequest(buff, in);
        } else if ("socblue.ACTION.REQUESTID_FOTA".equals(action)) {
            FirmwareDataCommand cmd = FirmwareDataCommand.fromIntent(in);
            sink.queueRequest(cmd.toPacket(), in);
        } else if ("socblue.ACTION.REQUESTID_KEYPAD".equals(action)) {
            Bundle extras = in.getExtras();
            ByteValuePacket cmd = new ByteValuePacket();
            cmd.type = 13;
            cmd.value = extras.getByte("keyCode");
            PacketBuffer buff = new PacketBuffer();
            buff.writeByte(cmd.type);
            buff.writeByte(cmd.value);
            sink.queueRequest(buff, in);
        } else if ("socblue.ACTION.REQUESTID_HOLD_CALL".equals(action)) {
            Bundle extras = in.getExtras();
            StateCommand cmd = new StateCommand();
            cmd.type = 14;
            cmd.state = extras.getByte("simNum");
            PacketBuffer buff = new PacketBuffer();
            buff.writeByte(cmd.type);
            buff.writeByte(cmd.state);
            sink.queueRequest(buff, in);
        } else if ("socblue.ACTION.REQUESTID_RETRIEVE_CALL".equals(action)) {
            // Retrieving a call is encoded by StatusEvent itself.
            StatusEvent cmd = StatusEvent.fromIntent(in);
            sink.queueRequest(cmd.encode(), in);
        } else if ("socblue.ACTION.REQUESTID_HANDFREE".equals(action)) {
            HandfreeCommand cmd = HandfreeCommand.fromIntent(in);
            // Only the hands-free flag reaches the sink; no packet is built here.
            sink.setHandFree(cmd.handfree);

        } else if ("socblue.ACTION.REQUESTID_SMS".equals(action)) {
            SmsRequest cmd = new SmsRequest();
            Bundle extras = in.getExtras();
            // getByte, getShort and getBoolean read 0 or false for missing keys, and getString
            // reads null.
            cmd.simNum = extras.getByte("simNum");
            cmd.number = extras.getString("number");
            cmd.transId = extras.getShort("trans_id");
            cmd.total = extras.getByte("total");
            cmd.seq = extras.getByte("seq");
            cmd.content = extras.getString("content");
            cmd.isLongSms = extras.getBoolean("isLongSms");
            // Type 23 marks one part of a multi-part message and 6 a single message. This follows
            // the isLongSms flag that SmsSender sets.
            if (cmd.isLongSms) {
                cmd.type = 23;
            } else {
                cmd.type = 6;
            }
            cmd.idAtDBString = extras.getString("idAtDBString");
            Log.i("t8", "" + cmd.isLongSms + "cid :" + cmd.type + "  simNum :" + cmd.simNum + "  pn :" + cmd.number + "  trans_id :" + cmd.transId + " total :" + cmd.total + " seq :" + cmd.seq + "  content :" + cmd.content);
            // The whole request object goes to sendSms rather than raw bytes.
            sink.sendSms(cmd);
        } else if ("socblue.ACTION.REQUESTID_MUTE".equals(action)) {
            MuteEvent muteEvt = MuteEvent.fromIntent(in);
            // Only the mute flag is passed on.
            sink.setSuspended(muteEvt.mute);
        } else if ("socblue.ACTION.REQUESTID_CONNECT_OPTION".equals(action)) {
            ConnectOptionCommand cmd = new ConnectOptionCommand();
            // A missing Option extra reads as 0.
            cmd.option = in.getExtras().getInt("Option");
            sink.connectOption(cmd);
        } else if ("socblue.ACTION.REQUESTID_FIRMWARE".equals(action)) {
            FirmwareCommand cmd = new FirmwareCommand();
            // The firmware query is the single byte 18.
            cmd.type = 18;
            PacketBuffer buff = new PacketBuffer();
            buff.writeByte(cmd.type);
            sink.queueRequest(buff, in);

        } else if ("socblue.ACTION.REQUESTID_IMEI_INFO".equals(action)) {
            Bundle extras = in.getExtras();
            ImeiInfoRequest req = new ImeiInfoRequest();
            // The IMEI request is [113, simNum].
            req.type = 113;
            req.simNum = extras.getByte("simNum");
            PacketBuffer buff = new PacketBuffer();
            buff.writeByte(req.type);
            buff.writeByte(req.simNum);
            sink.queueRequest(buff, in);
        } else if ("socblue.ACTION.REQUESTID_NETWORK_ENABLE".equals(action)) {

            NetworkEnableRequest cmd = NetworkEnableRequest.fromIntent(in);

            // The APN is turned into a string only for the debug log line.
            String apnText = new String(cmd.apn);
            Logger.logDebug("   cmd.enable=" + cmd.enable + "   cmd.apn=" + apnText + "   cmd.idSim=" + cmd.sim + "   apnS Len=" + apnText.length());
            sink.queueRequest(cmd.encode(), in);
        } else if ("socblue.action.REPLYID_TIMEOUT".equals(action)) {
            Bundle extras = in.getExtras();
            String act = extras.getString("timeoutaction");
            new TextEvt(act);
            // A reply timeout makes the sink reconnect; no packet is queued.
            sink.reconnect();
        } else if ("socblue.ACTION.REQUESTID_BIND_DEVICE".equals(action)) {
            Bundle extras = in.getExtras();
            ToggleCommand toggleCommand = new ToggleCommand();
            // -128 is the byte 0x80, so the command is [0x80, 1] to bind and [0x80, 0] to unbind.
            toggleCommand.type = -128;
            toggleCommand.enabled = extras.getBoolean("bind");
            PacketBuffer buff = new PacketBuffer();
            buff.writeByte(toggleCommand.type);
            buff.writeByte((byte) (!toggleCommand.enabled ? 0 : 1));
            sink.queueRequest(buff, in);

        } else if ("socblue.ACTION.REQUESTID_CHECK_BIND".equals(action)) {

            ProtocolVersionCommand cmd = new ProtocolVersionCommand();

            // -127 is the byte 0x81, followed by the fixed argument 2.
            cmd.type = -127;
            PacketBuffer buff = new PacketBuffer();
            buff.writeByte(cmd.type);
            buff.writeByte((byte) 2);
            sink.queueRequest(buff, in);
        } else if ("socblue.ACTION.REQUESTID_DEVICE_VIBRATOR".equals(action)) {
            OpenCommand cmd = OpenCommand.fromIntent(in);
            sink.queueRequest(cmd.toPacket(), in);
        } else if ("socblue.ACTION.REQUESTID_CHECK_DEVICE_VIBRATOR".equals(action)) {

            NoopCommand cmd = new NoopCommand();
            in.getExtras();
            // The vibrator check is the single byte 49.
            cmd.type = 49;

            PacketBuffer buff = new PacketBuffer();
            buff.writeByte(cmd.type);
            sink.queueRequest(buff, in);
        } else if ("socblue.ACTION.REQUESTID_APN_CONFIG".equals(action)) {
            ApnConfigCommand cmd = ApnConfigCommand.fromIntent(in);
            sink.queueRequest(cmd.toPacket(), in);
        } else if ("socblue.ACTION.HAND_FREE_PAY_QI".equals(action)) {
            HandFreeRequest cmd = new HandFreeRequest();
            Bundle extras = in.getExtras();
            // The hands-free layout is [24, 1] or [24, 0].
            cmd.type = 24;
            cmd.handFree = extras.getBoolean("isHandFree");
            PacketBuffer buff = new PacketBuffer();
            buff.writeByte(cmd.type);
            if (cmd.handFree) {
                buff.writeByte((byte) 1);
            } else {
                buff.writeByte((byte) 0);
            }
            // Reads both written bytes back, at indices 0 and 1, for the log.
            Log.i("t8", cmd.handFree + "==" + buff.readByte(0) + "==" + buff.readByte(1));
            // Unlike the other packet branches, this packet is posted without the intent.
            sink.postPacket(buff);
        }
    }

}
