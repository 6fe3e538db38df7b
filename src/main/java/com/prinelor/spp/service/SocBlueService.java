/*
 * Runs as an Android service that drives a device over a link handed in by onConnected, turning
 * app requests into packets and device packets into broadcast intents. Requests from queueRequest
 * and makeCall go into cmdQueue; the loop in sendCommands sends the head once no reply is pending,
 * and handleEvent calls completeCommand to pop it when the matching reply event arrives, while
 * retryCommand resends or gives up. The loop in receiveEvents polls the link's channel flags and
 * dispatches to handleEvent, handleCtrlPacket, handleFotaEvent and handleVoicePacket. Call fields
 * opened by makeCall or the incoming-call event are closed by endCall, which writes the call log,
 * and the phonebook fields drive an entry-by-entry read whose new contacts collect in contactOps
 * for flushContacts. onConnected must run before any traffic can flow, and onDisconnected stops
 * both loops, empties the queue and drops the link.
 */
package com.prinelor.spp.service;

import android.app.Service;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.util.Log;

import com.raldatec.SocBlueService.utils.Socnet;
import com.prinelor.spp.DialCallActivity;
import com.prinelor.spp.adapter.CallLogInserter;
import com.prinelor.spp.packet.AppSettings;
import com.prinelor.spp.packet.ApnConfigEvent;
import com.prinelor.spp.packet.ChangeDeviceNameEvent;
import com.prinelor.spp.packet.ActiveEvent;
import com.prinelor.spp.packet.CallNumberEvt;
import com.prinelor.spp.packet.ChokeCommandEvent;
import com.prinelor.spp.packet.ConnectOptionCommand;
import com.prinelor.spp.packet.DeviceInfoEvt;
import com.prinelor.spp.packet.DeviceStateManager;
import com.prinelor.spp.packet.DialCommandPacket;
import com.prinelor.spp.packet.EndCallCommand;
import com.prinelor.spp.packet.FlagEvent;
import com.prinelor.spp.packet.FotaEvent;
import com.prinelor.spp.packet.HoldCallEvent;
import com.prinelor.spp.packet.KeyInCallEvt;
import com.prinelor.spp.packet.Logger;
import com.prinelor.spp.packet.MakeCallEvt;
import com.prinelor.spp.packet.NetworkEnableEvt;
import com.prinelor.spp.packet.PacketBuffer;
import com.prinelor.spp.packet.PhoneBookCheckEvt;
import com.prinelor.spp.packet.PhoneBookSyncEvt;
import com.prinelor.spp.packet.PhonebookEntryRequest;
import com.prinelor.spp.packet.PickCallEvt;
import com.prinelor.spp.packet.PingRequest;
import com.prinelor.spp.packet.ReceiveCallEndEvt;
import com.prinelor.spp.packet.ReceiveCallEvt;
import com.prinelor.spp.packet.RetrieveCallEvt;
import com.prinelor.spp.packet.SmsEvt;
import com.prinelor.spp.packet.SmsRequest;
import com.prinelor.spp.packet.StateEvent;
import com.prinelor.spp.packet.StatusEvt;
import com.prinelor.spp.packet.TextEvt;
import com.prinelor.spp.packet.ConnectStatus;
import com.prinelor.spp.packet.UnknownChannelEvt;
import com.prinelor.spp.packet.UnknownCommandIdEvt;
import com.prinelor.spp.packet.VersionEvent;
import com.prinelor.spp.packet.ValueEvent;
import com.prinelor.spp.service.bcsp.BcspLink;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Timer;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class SocBlueService extends Service implements PacketListener,
        ResponseSender, ConnectionCallback, ConnectedListener, StatusListener {
    /**
     * Worker threads for the command and event loops: created and started in onConnected, then
     * interrupted and set to null in onDisconnected, so both are null while no link is up.
     */
    private Thread eventThread = null;
    private Thread cmdThread = null;
    /**
     * Pending commands in send order, a raw list holding PendingCommand objects. The head stays in
     * the list while it is in flight. It is removed only by completeCommand on a matching reply.
     * The whole list is cleared when retryCommand gives up, on disconnect, or when the sender
     * thread is interrupted.
     */
    LinkedList cmdQueue = new LinkedList();
    /**
     * Every access to cmdQueue, waitingReply and timeoutCount in this class happens while this
     * lock is held; sendCommand counts too, because both of its callers hold the lock. So a reply
     * cannot pop the head between a send and the flag update.
     */
    Lock queueLock = new ReentrantLock();
    /**
     * Signalled both when a command is added and when the head is popped, so the sender loop wakes
     * for new work and also when a wait for a reply ends.
     */
    Condition queueNotEmpty = queueLock.newCondition();
    /**
     * True from sendCommand until completeCommand, retryCommand giving up, or onDisconnected
     * clears it. While it is true the sender loop sends nothing else, so at most one queued
     * command is in flight at a time.
     */
    boolean waitingReply = false;
    /**
     * The link handed in by onConnected, set back to null by onDisconnected. Methods here use it
     * without a null check and turn the resulting NullPointerException into a failed send or read.
     */
    BcspLink channel = null;
    private VoiceChannel voiceController = null;
    /**
     * Reply timer of the command in flight. Each sendCommand replaces it, and completeCommand
     * cancels it.
     */
    Timer timeoutTimer = null;
    private EventHandler eventHandler = new EventHandler(this, this);
    private SocMsgReceiver msgReceiver = null;
    DeviceStateManager stateManager = null;
    private SmsHandler smsHandler = new SmsHandler(this);
    private ConnectChangeReceiver connectChangeReceiver = new ConnectChangeReceiver(this);
    /**
     * Start of the current call in milliseconds. Nonzero marks a call as open; endCall resets it
     * to 0.
     */
    private long callStartTime = 0;
    /**
     * Time the device reported the call as entered (event 21). 0 means the call never connected,
     * and endCall then logs a zero duration.
     */
    private long callEntryTime = 0;
    private String callNumber = null;
    /**
     * Stop flags checked at the top of the receive and send loops. onDisconnected sets them before
     * interrupting the threads, and onConnected clears them before starting new ones.
     */
    boolean recvStopped = false;
    boolean sendStopped = false;
    /**
     * Phonebook read state. pbCount is the used-entry count from the last check event (13), and
     * pbIndex is the index of the next entry to request.
     */
    short pbCount = 0;
    short pbIndex = 0;
    /**
     * Count of entries syncContact actually queued as new contacts. It is reported in place of the
     * entry index when the last entry arrives.
     */
    private short pbSaved = 0;
    /**
     * Reply timer of the phonebook entry in flight. Each entry event cancels it, and
     * phonebookTimeout sets it to null.
     */
    Timer pbTimer = null;

    private SppConnection connector = null;
    RingAlertManager alertManager = null;
    /**
     * Timeouts seen by the command in flight. It is reset to 0 when sendCommands sends a new head
     * and when retryCommand gives up.
     */
    int timeoutCount = 0;
    /**
     * Batch of ContentProviderOperation built by syncContact, three per new contact. flushContacts
     * applies it, and each new phonebook check event (13) clears it.
     */
    private ArrayList contactOps = new ArrayList();
    private byte callSim;
    /**
     * 0 is an incoming call not yet answered. 1 is an incoming call answered (event 5) or rejected
     * through hangUp. 2 is an outgoing call from makeCall. endCall counts a missed call only for 0
     * and passes the value to the call log.
     */
    private int callState;
    AppSettings settings;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Shared setup runs before init. init then builds the connector, state manager, voice
        // channel and receivers, which the rest of the class uses without null checks.
        ServiceInitializer.init();
        Logger.logDebug("   Soc msg, start service");
        init();
    }

    @Override
    public void onDestroy() {
        // Undoes init: stops the connector, unregisters the two receivers init registered, then
        // releases the state manager and Socnet.
        connector.stop();
        unregisterReceiver(msgReceiver);
        unregisterReceiver(connectChangeReceiver);
        stateManager.destroy();
        Socnet.deinit();
        super.onDestroy();
        Logger.logDebug("   Soc msg, stop service");
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    /**
     * Called from handleEvent when a reply arrives. It pops the head only if the head's action
     * equals the given action, or if the given action is one of the two unknown-command replies,
     * which match any head. On a pop it cancels the reply timer, wakes the sender loop, clears
     * waitingReply and returns 0. A mismatch, or an empty queue (a reply after the command was
     * dropped), changes nothing and returns 1.
     */
    private int completeCommand(String action) {
        queueLock.lock();
        try {
            if (cmdQueue.isEmpty() == false) {
                PendingCommand cmd = (PendingCommand) cmdQueue.getFirst();
                if (cmd.action.equals(action)
                        || "socblue.action.REPLYID_UNKNOWN_CID".equals(action)
                        || "socblue.action.REPLYID_UNKNOWN_CN".equals(action)) {
                    Logger.logDebug("   Soc msg, "
                            + "event match the sent cmd, pop cmd. ");
                    // Cancels the timer that sendCommand armed for this command, since its reply
                    // has now arrived.
                    if (timeoutTimer != null) {
                        timeoutTimer.cancel();
                    }
                    cmdQueue.removeFirst();
                    // Signalling before clearing waitingReply is fine: the woken sender can only
                    // resume after this method releases the lock, and by then the flag is false.
                    queueNotEmpty.signalAll();
                    waitingReply = false;
                    return 0;
                } else {
                    Logger
                            .logDebug("   Soc err, got a evt, but not match "
                                    + "the cmd. cmd action: " + action);
                    return 1;
                }
            } else {
                Logger.logDebug("   Soc err, got a evt, but cmd squeue is "
                        + "empty, maybe this is a out of time. cmd action: "
                        + action);
                return 1;
            }
        } finally {
            queueLock.unlock();
        }
    }

    /**
     * Wraps the packet in a PendingCommand tagged with the reply action that completeCommand will
     * match, appends it and wakes the sender. It does not check the connection, so both callers do
     * that first.
     */
    private void queueCommand(PacketBuffer data, String action) {
        PendingCommand cmd = new PendingCommand(this);
        cmd.packet = data;
        cmd.action = action;

        Logger.logDebug("   Soc msg, cache cmd for send, action: " + action);

        queueLock.lock();
        try {
            cmdQueue.add(cmd);
            queueNotEmpty.signalAll();
        } finally {
            queueLock.unlock();
        }
    }

    /**
     * Adds one phonebook entry as a new contact unless a phone row with the same display name and
     * number already exists. Nothing is written here: three insert operations go into contactOps
     * and pbSaved grows by one. The counter therefore counts entries queued, not entries stored.
     * If the query returns null, the entry is neither queued nor counted.
     */
    private static void syncContact(SocBlueService service,
            String displayname, String number) {
        String selection = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME
                + "=? AND "
                + ContactsContract.CommonDataKinds.Phone.NUMBER + "=?";

        // Both name and number must match. The same name with a different number is treated as a
        // new contact.
        Cursor cursor = service.getContentResolver().query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                selection, new String[] { displayname, number }, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) { // Contact already exists
                cursor.close();
            } else {
                cursor.close();
                // Counted before the operations are built, so pbSaved matches the number of
                // three-operation groups added since readPhonebook reset it.
                service.pbSaved++;
                // The index this raw-contact insert will have in the batch. Both data rows use it
                // as a back reference, so they attach to whatever raw contact id that insert
                // produces. Example: with six operations already queued, lastindex is 6 and both
                // data rows point at operation 6.
                int lastindex = service.contactOps.size();
                // Raw contact with a null account type and a null account name.
                service.contactOps.add(ContentProviderOperation
                        .newInsert(ContactsContract.RawContacts.CONTENT_URI)
                        .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE,
                                null).withValue(
                                ContactsContract.RawContacts.ACCOUNT_NAME, null)
                        .build());
                // Structured-name row: the entry's name is stored only as the given name.
                service.contactOps
                        .add(ContentProviderOperation
                                .newInsert(ContactsContract.Data.CONTENT_URI)
                                .withValueBackReference(
                                        ContactsContract.Data.RAW_CONTACT_ID,
                                        lastindex)
                                .withValue(ContactsContract.Data.MIMETYPE,
                                        StructuredName.CONTENT_ITEM_TYPE)
                                .withValue(StructuredName.GIVEN_NAME,
                                        displayname).withYieldAllowed(true)
                                .build());
                // Phone row of type mobile with an empty label. Yield is allowed on both data
                // rows, so the batch may yield between contacts.
                service.contactOps
                        .add(ContentProviderOperation
                                .newInsert(ContactsContract.Data.CONTENT_URI)
                                .withValueBackReference(
                                        ContactsContract.Data.RAW_CONTACT_ID,
                                        lastindex)
                                .withValue(
                                        ContactsContract.Data.MIMETYPE,
                                        ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                                .withValue(
                                        ContactsContract.CommonDataKinds.Phone.NUMBER,
                                        number)
                                .withValue(
                                        ContactsContract.CommonDataKinds.Phone.TYPE,
                                        ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
                                .withValue(
                                        ContactsContract.CommonDataKinds.Phone.LABEL,
                                        "").withYieldAllowed(true).build());
                Logger.logDebug("   Soc msg, sync name: " + displayname
                        + " number: " + number);
            }
        }
    }

    /**
     * Sends on channel 2 without touching the queue, waitingReply or the reply timer. Phonebook
     * entry requests use it; their replies are tracked by pbTimer instead. Returns the link's
     * result, or 1 when there is no link.
     */
    private int sendPacket(PacketBuffer packet) {
        int ret = 1;
        try {
            ret = channel.enqueuePacket(packet, true, 2);
        } catch (NullPointerException e) {
            ret = 1;
        }
        return ret;
    }

    /**
     * Sends a queued command on channel 2 and arms a 5000 ms timer of type 0 for its reply.
     * Callers hold queueLock, so the flag, the timer and the queue change together.
     */
    final int sendCommand(PacketBuffer data) {
        int ret = 1;
        waitingReply = true;

        try {
            ret = channel.enqueuePacket(data, true, 2);
            // Replaces timeoutTimer. A resend from retryCommand comes through here and arms a
            // fresh timer the same way.
            timeoutTimer = TimeoutScheduler.schedule(this, 5000L, 0);
        } catch (NullPointerException e) {
            ret = 1;
        }

        return ret;
    }

    // Called when a sent command got no reply in time: resend it, or give up after 10 tries.
    static void retryCommand(SocBlueService service) {
        service.queueLock.lock();
        try {
            // There is nothing to resend if the queue was emptied in the meantime, for example by
            // onDisconnected.
            if (service.cmdQueue.isEmpty()) {
                return;
            }
            // Trace: sendCommands sends with timeoutCount 0. Timeouts 1 through 9 raise it to
            // 1..9, and each one resends the head. The 10th raises it to 10 and gives up. That
            // makes 10 sends and about 50 seconds at 5000 ms per wait.
            if (++service.timeoutCount < 10) {
                service.sendCommand(((PendingCommand) service.cmdQueue
                        .getFirst()).packet);
            } else {
                // Giving up resets the counter and the pending-reply flag. It drops every queued
                // command, not only the one that timed out, and tells listeners with a
                // REPLYID_TIMEOUT broadcast.
                service.timeoutCount = 0;
                service.waitingReply = false;
                TextEvt timeoutEvt = new TextEvt("##");
                Logger.logDebug("   Soc msg, #####################send time out intent");
                Intent intent = new Intent();
                intent.putExtra("timeoutaction", timeoutEvt.text);
                intent.setAction("socblue.action.REPLYID_TIMEOUT");
                service.sendBroadcast(intent);
                service.cmdQueue.clear();
            }
        } finally {
            service.queueLock.unlock();
        }
    }

    /**
     * Builds the collaborators in a fixed order. First come the settings and stored version code,
     * then the state manager, then the connection, voice channel and receiver that take this
     * service as callback. The connector is started before any auto-connect request. Both
     * receivers are registered last, followed by the SERVICE_RUN_COMPELETED broadcast. It always
     * returns 0.
     */
    private int init() {
        settings = AppSettings.getInstance(this);
        int currentVersionCode = 0;
        try {
            // The stored version code is overwritten only when the installed package reports a
            // different one. If the package is not found, the setting is left untouched.
            currentVersionCode = getPackageManager().getPackageInfo(
                    "com.raldatec.socblue", 0).versionCode;
            if (settings.getVersionCode() != currentVersionCode) {
                settings.setVersionCode(currentVersionCode);
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        stateManager = DeviceStateManager.getInstance(this);
        connector = new SppConnection(this, this, this, this);
        voiceController = VoiceChannel.getInstance(this, this);
        msgReceiver = new SocMsgReceiver(this);
        connector.start();
        alertManager = new RingAlertManager(this);

        Socnet.init();
        // Auto-connect runs only when startup connection is enabled and the stored active MAC is
        // not the "##" marker. Audio is disabled on the state manager before the connect request.
        if (AppSettings.isStartup()
                && !AppSettings.getActiveMac().equals("##")) {
            stateManager.disableAudio();
            connector.autoConnect(AppSettings.getActiveMac());
        }
        registerReceiver(connectChangeReceiver, ConnectChangeReceiver
                .buildFilter());
        registerReceiver(msgReceiver, new BluetoothActionFilter());
        sendBroadcast(new Intent("socblue.action.SERVICE_RUN_COMPELETED"));

        return 0;
    }

    // Called when a phonebook entry got no reply in time.
    static void phonebookTimeout(SocBlueService service) {
        // Reports status 2, with pbIndex as the entry index. pbIndex is one past the entry that
        // timed out: after entry 2 is requested, pbIndex is 3 and the report carries 3. It then
        // clears count, index and timer so a later read starts fresh. pbSaved and contactOps are
        // left as they are.
        PhoneBookSyncEvt syncEvt = new PhoneBookSyncEvt();
        syncEvt.entryIndex = service.pbIndex;
        service.sendBroadcast(syncEvt.toIntent(service.pbCount, (byte) 2));
        service.pbCount = 0;
        service.pbIndex = 0;
        service.pbTimer = null;
    }

    /**
     * Moves one voice packet from channel 3 to the voice controller, with its byte count as
     * length. The return value is 1 on every path.
     */
    final int handleVoicePacket() {
        PacketBuffer packet = new PacketBuffer();
        try {
            // Channel 3 carries the voice packets. A read error or a missing link drops this round
            // without touching the voice controller.
            if (channel.readChannel(packet, 3) != 0) {
                return 1;
            }
        } catch (NullPointerException e) {
            return 1;
        }
        SocFrame frame = new SocFrame();
        frame.payload = packet.getBuffer();
        frame.length = packet.size();
        voiceController.enqueuePacket(frame);
        return 1;
    }

    // Event loop: each flag bit tells which channel has data to read.
    static void receiveEvents(SocBlueService service) {
        // The loop runs only if a link exists on entry. Each pass asks the link which channels
        // have data and serves them, until recvStopped is set or a pass finds no channel flagged.
        if (service.channel != null) {
            while (!service.recvStopped) {
                short flags;
                try {
                    flags = service.channel.availableChannels();
                } catch (NullPointerException e) {
                    // The link vanished mid-loop, for example because onDisconnected set channel
                    // to null. The loop waits a second and checks again; an interrupt during the
                    // wait ends it.
                    try {
                        Thread.sleep(1000L);
                        continue;
                    } catch (InterruptedException e2) {
                        break;
                    }
                }
                // A pass with no channel flagged ends the loop, and with it the receive work.
                // Nothing polls again until a new loop is started.
                if (flags == 0) {
                    break;
                }
                // Bit n flags channel n: 0x04 is channel 2 (events), 0x08 channel 3 (voice), 0x10
                // channel 4 (control) and 0x20 channel 5, matching the channels the handlers read.
                // Several bits can be set in one pass, and they are served in this order. Example:
                // flags 0x0C serve an event first, then a voice packet.
                if ((flags & 4) == 4) {
                    service.handleEvent();
                }
                if ((flags & 0x10) == 16) {
                    service.handleCtrlPacket();
                }
                if ((flags & 0x20) == 32) {
                    service.handleFotaEvent();
                }
                if ((flags & 8) == 8) {
                    service.handleVoicePacket();
                }
            }
            Logger.logDebug("   Soc msg, exit evt receive thread.");
        }
    }

    /**
     * Reads one packet from channel 2 and dispatches on its first byte as an unsigned event id,
     * 0..255. Replies to queued commands call completeCommand with the action their request was
     * queued under. The other ids are notifications that only broadcast or update call and
     * phonebook state. Returns 1 when the read fails or there is no link, otherwise 0 whatever the
     * event.
     */
    final int handleEvent() {
        int ret = 0;
        int eventId;
        int readResult;
        PacketBuffer packet = new PacketBuffer();

        try {
            readResult = channel.readChannel(packet, 2);
        } catch (NullPointerException e) {
            return 1;
        }
        if (readResult != 0) {
            ret = 1;
        } else {
            try {
                // If byte 0 cannot be read, the id falls back to 0. No case handles 0, so such a
                // packet ends in the default branch.
                eventId = packet.readByte(0) & 0xff;
            } catch (IndexOutOfBoundsException e) {
                Logger.logException(e);
                eventId = 0;
            }

            Logger.logDebug("   Soc msg, got a event. ID: " + eventId);

            // The state manager sees every packet that was read, including unknown ids, before the
            // switch picks a case.
            stateManager.handleStatusPacket(packet);
            switch (eventId) {
            case 1:
                // Events 1, 4, 8 and 9 only complete their request. This switch does not parse
                // their payload.
                eventHandler.service.completeCommand("socblue.ACTION.REQUESTID_DEV_CHECK");
                break;
            case 2: {
                // Here, and in most reply cases below, the command is completed only when the
                // payload parses. A reply that fails to parse leaves the head waiting in the queue
                // as if no reply had come.
                MakeCallEvt makeCallEvt = MakeCallEvt.parse(packet);
                if (makeCallEvt != null) {
                    eventHandler.service.voiceController.start();
                    eventHandler.service.completeCommand("socblue.ACTION.REQUESTID_MAKE_CALL");
                    SocBlueService service = eventHandler.service;
                    Intent intent = new Intent();
                    intent.putExtra("status", makeCallEvt.status);
                    intent.setAction("socblue.action.REPLYID_MAKE_CALL");
                    service.sendBroadcast(intent);
                }
                break;
            }
            case 3: {
                KeyInCallEvt keyEvt = KeyInCallEvt.parse(packet);
                if (keyEvt != null) {
                    Intent intent = new Intent();
                    intent.putExtra("status", keyEvt.keyCode);
                    intent.setAction("socblue.action.REPLYID_KEY_IN_CALL");
                    eventHandler.service.sendBroadcast(intent);
                    eventHandler.service.completeCommand("socblue.ACTION.REQUESTID_KEY_IN_CALL");
                }
                break;
            }
            case 4:
                eventHandler.service.completeCommand("socblue.ACTION.REQUESTID_END_CALL");
                break;
            case 5: {
                PickCallEvt pickEvt = PickCallEvt.parse(packet);
                if (pickEvt != null) {
                    Intent intent = new Intent();
                    intent.putExtra("status", pickEvt.callId);
                    intent.setAction("socblue.action.REPLYID_PICK_CALL");
                    eventHandler.service.alertManager.stopAll();
                    Log.i("t8", "call screen off   514");
                    eventHandler.service.voiceController.start();
                    eventHandler.service.callState = 1;
                    eventHandler.service.sendBroadcast(intent);
                    eventHandler.service.completeCommand("socblue.ACTION.REQUESTID_PICK_CALL");
                }
                break;
            }
            case 6: {
                SmsEvt smsEvt = SmsEvt.parse(packet);
                if (smsEvt != null) {
                    Intent intent = new Intent();
                    intent.putExtra("status", smsEvt.status);
                    intent.putExtra("simNum", smsEvt.simNum);
                    intent.putExtra("trans_id", smsEvt.transId);
                    intent.setAction("socblue.action.REPLYID_SMS");
                    eventHandler.service.sendBroadcast(intent);
                    eventHandler.service.smsHandler.onSmsEvent(smsEvt);
                }
                break;
            }
            case 7: {
                ChangeDeviceNameEvent nameEvt = ChangeDeviceNameEvent.fromBuffer(packet);
                if (nameEvt != null) {
                    Intent intent = new Intent();
                    intent.putExtra("status", nameEvt.deviceNameStatus);
                    intent.setAction("socblue.action.REPLYID_DEVICE_NAME");
                    eventHandler.service.sendBroadcast(intent);
                    eventHandler.service.completeCommand("socblue.ACTION.REQUESTID_DEVICE_NAME");
                }
                break;
            }
            case 8:
                eventHandler.service.completeCommand("socblue.ACTION.REQUESTID_READ_SINGAL");
                break;
            case 9:
                eventHandler.service.completeCommand("socblue.ACTION.REQUESTID_READ_BATTERY");
                break;
            case 10: {
                ReceiveCallEvt callEvt = ReceiveCallEvt.parse(packet);
                Logger.logDebug("############get receive call");
                if (callEvt != null) {
                    // Incoming call: rings, opens the dial screen and opens a call record with
                    // callState 0. If the call ends before event 5 answers it, endCall logs it as
                    // missed.
                    eventHandler.service.alertManager.playAlert(false);
                    eventHandler.service.startActivity(DialCallActivity
                            .createDialIntent(0, callEvt.simNum, callEvt.number));
                    eventHandler.service.callStartTime = System.currentTimeMillis();
                    eventHandler.service.callSim = callEvt.simNum;
                    eventHandler.service.callNumber = callEvt.number;
                    eventHandler.service.callState = 0;
                }
                break;
            }
            // Call end via APP. Also use for other end call.
            case 11: {
                // Only the broadcast depends on the payload parsing. endCall runs for every event
                // 11.
                if (ReceiveCallEndEvt.parse(packet) != null) {
                    Intent intent = new Intent();
                    intent.setAction("socblue.action.NOTIFY_RECEIVE_CALL_END");
                    eventHandler.service.sendBroadcast(intent);
                }
                Logger.logDebug("receive call end");
                eventHandler.service.endCall();
                break;
            }
            case 12:
                eventHandler.handleIncomingSms(packet);
                break;
            case 13: {
                PhoneBookCheckEvt checkEvt = PhoneBookCheckEvt.parse(packet);
                if (checkEvt != null) {
                    // The used count becomes the number of entries a later readPhonebook will
                    // fetch. contactOps is cleared so the next sync starts with an empty batch.
                    eventHandler.service.pbCount = checkEvt.usedCount;
                    SocBlueService service = eventHandler.service;
                    Intent intent = new Intent();
                    intent.putExtra("status", checkEvt.status);
                    intent.putExtra("simNum", checkEvt.simNum);
                    intent.putExtra("pbUsed", checkEvt.usedCount);
                    intent.putExtra("pbTotal", checkEvt.totalCount);
                    intent.setAction("socblue.action.REPLYID_PHONE_BOOK_CHECK");
                    service.sendBroadcast(intent);
                    eventHandler.service.completeCommand("socblue.ACTION.CHECK_PHONEBOOK");
                    eventHandler.service.contactOps.clear();
                }
                break;
            }
            case 14: {
                PhoneBookSyncEvt syncEvt = PhoneBookSyncEvt.parse(packet);
                if (syncEvt != null) {
                    // Any parsed entry event, good or bad, stops the entry timer before it can
                    // report a timeout.
                    if (eventHandler.service.pbTimer != null) {
                        eventHandler.service.pbTimer.cancel();
                        eventHandler.service.pbTimer = null;
                    }
                    // A nonzero status aborts the read: it reports status 4 with the current
                    // pbIndex and requests no further entry. pbCount and pbIndex are not reset on
                    // this path.
                    if (syncEvt.status != 0) {
                        eventHandler.service.sendBroadcast(syncEvt.toIntent(
                                eventHandler.service.pbIndex, (byte) 4));
                        break;
                    }
                    // Last entry: report the result and write the contacts.
                    if (syncEvt.entryIndex >= eventHandler.service.pbCount - 1) {
                        // The broadcast carries pbSaved in the index field, this last entry
                        // counted.
                        syncContact(eventHandler.service, syncEvt.name,
                                syncEvt.number);
                        syncEvt.entryIndex = eventHandler.service.pbSaved;
                        eventHandler.service.sendBroadcast(syncEvt.toIntent(
                                eventHandler.service.pbCount, (byte) 1));
                        SocBlueService service = eventHandler.service;
                        // Counters are reset before the thread starts, so a new readPhonebook
                        // begins from zero. contactOps keeps the queued operations for the thread
                        // started next.
                        service.pbCount = 0;
                        service.pbIndex = 0;
                        service.pbSaved = 0;
                        service.stateManager.clearSkipCheck();
                        new ContactFlushThread(service).start();
                        break;
                    }
                    // Intermediate entries are broadcast with the total count and the entry's own
                    // status, which is always 0 on this path.
                    eventHandler.service.sendBroadcast(syncEvt.toIntent(
                            eventHandler.service.pbCount, syncEvt.status));
                    SocBlueService service = eventHandler.service;
                    byte simNum = syncEvt.simNum;
                    // While entries remain, the next one is requested with a 2000 ms timer of type
                    // 2. Trace with pbCount 3: readPhonebook sends entry 0 and sets pbIndex to 1.
                    // Entry 0's reply sends entry 1 (pbIndex 2). Entry 1's reply sends entry 2
                    // (pbIndex 3). Entry 2 then meets entryIndex >= pbCount - 1 and takes the
                    // last-entry branch.
                    if (service.pbCount > service.pbIndex) {
                        PhonebookEntryRequest entryRequest = new PhonebookEntryRequest(
                                simNum, service.pbIndex);
                        service.pbTimer = TimeoutScheduler.schedule(service,
                                2000L, 2);
                        service.sendPacket(entryRequest.encode());
                        // pbIndex counts the requests sent, so after the increment it names the
                        // next entry to fetch.
                        service.pbIndex++;
                    }
                    // The current entry is queued only after the next request has gone out, so the
                    // contacts query does not delay that request.
                    syncContact(eventHandler.service, syncEvt.name,
                            syncEvt.number);
                }
                break;
            }
            case 17: {
                FotaEvent fotaEvt = FotaEvent.fromBuffer(packet);
                if (fotaEvt != null) {
                    SocBlueService service = eventHandler.service;
                    Intent intent = new Intent();
                    intent.putExtra("status", fotaEvt.status);
                    intent.setAction("socblue.action.REPLYID_FOTA");
                    service.sendBroadcast(intent);
                    eventHandler.service.completeCommand("socblue.ACTION.REQUESTID_FOTA");
                }
                break;
            }
            case 19: {
                if (HoldCallEvent.fromBuffer(packet) != null) {
                    eventHandler.service.completeCommand("socblue.ACTION.REQUESTID_HOLD_CALL");
                    eventHandler.service.voiceController.mutePlayback();
                    eventHandler.service.voiceController.muteSend();
                }
                break;
            }
            case 20: {
                if (RetrieveCallEvt.parse(packet) != null) {
                    eventHandler.service.setHandFree(eventHandler.service.stateManager.isHandfreeOn());
                    eventHandler.service.setSuspended(eventHandler.service.stateManager.isMuted());
                    eventHandler.service.voiceController.unmutePlayback();
                    eventHandler.service.voiceController.unmuteSend();
                    eventHandler.service.completeCommand("socblue.ACTION.REQUESTID_RETRIEVE_CALL");
                }
                break;
            }
            case 21: {
                StatusEvt entryEvt = StatusEvt.parse(packet);
                if (entryEvt != null) {
                    eventHandler.service.callEntryTime = System.currentTimeMillis();
                    eventHandler.service.alertManager.stopAll();
                    SocBlueService service = eventHandler.service;
                    Intent intent = new Intent();
                    intent.putExtra("status", entryEvt.value);
                    intent.setAction("socblue.action.ENTRY_IN_CALL_EVENT");
                    service.sendBroadcast(intent);
                }
                break;
            }
            case 22: {
                VersionEvent versionEvt = VersionEvent.fromBuffer(packet);
                if (versionEvt != null) {
                    SocBlueService service = eventHandler.service;
                    Intent intent = new Intent();
                    intent.putExtra("version", versionEvt.version);
                    intent.putExtra("date", versionEvt.date);
                    intent.setAction("socblue.action.FIRMWARE_EVENT");
                    service.sendBroadcast(intent);
                    eventHandler.service.completeCommand("socblue.ACTION.REQUESTID_FIRMWARE");
                }
                break;
            }
            case 23: {
                // Events 23, 24, 80, 81 and 82 complete their command before parsing. The head is
                // popped even when the payload is malformed; only the broadcast is skipped.
                eventHandler.service.completeCommand("socblue.ACTION.REQUESTID_VOICE_ENHANCE_CMD");
                SocBlueService service = eventHandler.service;
                ValueEvent enhanceEvt = ValueEvent.fromBuffer(packet);
                if (enhanceEvt == null) {
                    break;
                }
                Intent intent = new Intent();
                intent.setAction("socblue.action.NOTIFY_VOICE_ENHANCE");
                intent.putExtra("status", enhanceEvt.value);
                service.sendBroadcast(intent);
                break;
            }
            case 24: {
                eventHandler.service.completeCommand("socblue.ACTION.REQUESTID_NETWORK_ENABLE");
                SocBlueService service = eventHandler.service;
                NetworkEnableEvt networkEvt = NetworkEnableEvt.parse(packet);
                if (networkEvt == null) {
                    break;
                }
                Intent intent = new Intent();
                intent.putExtra("status", networkEvt.status);
                intent.putExtra("idsim", networkEvt.simSlot);
                intent.putExtra("enable", networkEvt.enabled);
                intent.putExtra("rootFailure", networkEvt.rootFailed);
                intent.setAction("socblue.action.REQUESTID_NETWORK_ENABLE");
                service.sendBroadcast(intent);
                break;
            }
            case 66: {
                CallNumberEvt missedEvt = CallNumberEvt.parse(packet);
                Logger.logDebug("Soc msg, have some miss call.");
                if (missedEvt != null) {
                    eventHandler.service.alertManager.vibrateShort();
                    // Missed-call notification (66): vibrates, bumps the new-call counter and
                    // writes a call-log row with type 0, the current time as start and a duration
                    // of 0.
                    AppSettings.setNewCallCount(AppSettings.getNewCallCount() + 1);
                    CallLogInserter.insertCallLog(eventHandler.context,
                            missedEvt.state, missedEvt.number, 0,
                            System.currentTimeMillis(), 0L);
                }
                break;
            }
            case 80: {
                Log.v("t1", "v$$$$$$$$$$$$$$");
                eventHandler.service.completeCommand("socblue.ACTION.REQUESTID_DEVICE_VIBRATOR");
                SocBlueService service = eventHandler.service;
                FlagEvent vibratorEvt = FlagEvent.fromBuffer(packet);
                if (vibratorEvt == null) {
                    break;
                }
                Intent intent = new Intent();
                intent.setAction("socblue.action.NOTIFY_DEVICE_VIBRATOR_CTRL");
                intent.putExtra("isOpen", vibratorEvt.flag);
                service.sendBroadcast(intent);
                break;
            }
            case 81: {
                eventHandler.service.completeCommand("socblue.ACTION.REQUESTID_CHECK_DEVICE_VIBRATOR");
                SocBlueService service = eventHandler.service;
                StateEvent checkVibratorEvt = StateEvent.fromBuffer(packet);
                if (checkVibratorEvt == null) {
                    break;
                }
                Intent intent = new Intent();
                intent.setAction("socblue.action.NOTIFY_CHECK_DEVICE_VIBRATOR");
                intent.putExtra("isOpen", checkVibratorEvt.state);
                service.sendBroadcast(intent);
                break;
            }
            case 82: {
                eventHandler.service.completeCommand("socblue.ACTION.REQUESTID_CHK_VOICE_ENHANCE_CMD");
                SocBlueService service = eventHandler.service;
                ActiveEvent checkEnhanceEvt = ActiveEvent.fromBuffer(packet);
                if (checkEnhanceEvt == null) {
                    break;
                }
                Intent intent = new Intent();
                intent.setAction("socblue.action.NOTIFY_CHK_VOICE_ENHANCE");
                intent.putExtra("isopen", checkEnhanceEvt.active);
                service.sendBroadcast(intent);
                break;
            }
            case 113: {
                SocBlueService service = eventHandler.service;
                DeviceInfoEvt infoEvt = DeviceInfoEvt.parse(packet);
                if (infoEvt == null) {
                    break;
                }
                Intent intent = new Intent();
                intent.putExtra("status", infoEvt.mode);
                intent.putExtra("simNum", infoEvt.channel);
                intent.putExtra("imei", infoEvt.deviceName);
                intent.putExtra("imeiSvn", infoEvt.nickname);
                intent.putExtra("pid", infoEvt.pairingKey);
                intent.putExtra("mac", infoEvt.macAddress);
                intent.setAction("socblue.action.REPLYID_IMEI_INFO");
                service.sendBroadcast(intent);
                eventHandler.service.completeCommand("socblue.ACTION.REQUESTID_IMEI_INFO");
                break;
            }
            case 128: {
                SocBlueService service = eventHandler.service;
                ValueEvent bindEvt = ValueEvent.fromBuffer(packet);
                if (bindEvt == null) {
                    break;
                }
                Intent intent = new Intent();
                intent.putExtra("status", bindEvt.value);
                intent.setAction("socblue.action.REPLYID_BIND_DEVICE");
                service.sendBroadcast(intent);
                eventHandler.service.completeCommand("socblue.ACTION.REQUESTID_BIND_DEVICE");
                break;
            }
            case 129: {
                SocBlueService service = eventHandler.service;
                StatusEvt checkBindEvt = StatusEvt.parse(packet);
                if (checkBindEvt == null) {
                    break;
                }
                Intent intent = new Intent();
                intent.putExtra("status", checkBindEvt.value);
                intent.setAction("socblue.action.REPLYID_CHECK_BIND");
                service.sendBroadcast(intent);
                eventHandler.service.completeCommand("socblue.ACTION.REQUESTID_CHECK_BIND");
                break;
            }
            case 176: {
                SocBlueService service = eventHandler.service;
                ApnConfigEvent apnEvt = ApnConfigEvent.fromBuffer(packet);
                if (apnEvt == null) {
                    break;
                }
                Intent intent = new Intent();
                intent.putExtra("status", apnEvt.status);
                intent.setAction("socblue.action.REPLYID_APN_CONFIG");
                service.sendBroadcast(intent);
                eventHandler.service.completeCommand("socblue.ACTION.REQUESTID_APN_CONFIG");
                break;
            }
            case 251: {
                UnknownCommandIdEvt unknownCmdEvt = UnknownCommandIdEvt.parse(packet);
                if (unknownCmdEvt != null) {
                    Intent intent = new Intent();
                    intent.putExtra("status", unknownCmdEvt.commandId);
                    intent.setAction("socblue.action.REPLYID_UNKNOWN_CID");
                    Logger.logDebug("!!!Soc, error command! command id: "
                            + unknownCmdEvt.commandId);
                    eventHandler.service.sendBroadcast(intent);
                    // Unknown command id (251) completes with the UNKNOWN_CID action, which
                    // completeCommand accepts for any head. The rejected command is dropped
                    // instead of waiting out its retries.
                    eventHandler.service.completeCommand("socblue.action.REPLYID_UNKNOWN_CID");
                }
                break;
            }
            case 252: {
                UnknownChannelEvt unknownChannelEvt = UnknownChannelEvt.parse(packet);
                // An unknown-channel report (252) is only logged. It does not pop the queue.
                if (unknownChannelEvt != null) {
                    Logger.logDebug("!!!Soc, error channel! channel id: "
                            + unknownChannelEvt.channel);
                }
                break;
            }
            // Unlisted ids, including 0 from an unreadable packet, are logged and otherwise
            // ignored.
            default:
                Log.v("t1", "#############unknown event, id: " + eventId);
                Logger.logDebug("   Soc err, unknow event.");
                break;
            }
        }
        return ret;
    }

    // Command loop: sends the head of the queue once no reply is pending.
    static void sendCommands(SocBlueService service) {
        // Sender loop: it blocks on queueNotEmpty while the queue is empty or a reply is pending,
        // then sends the head without removing it. Because only completeCommand or a clear removes
        // the head, commands go out one at a time in queue order.
        if (service.channel != null) {
            while (!service.sendStopped) {
                if (service.channel != null) {
                    service.queueLock.lock();
                    try {
                        while (service.cmdQueue.isEmpty() || service.waitingReply) {
                            try {
                                service.queueNotEmpty.await();
                            } catch (InterruptedException e) {
                                service.cmdQueue.clear();
                                Logger.logDebug("   Soc msg, exit send cmd thread.");
                                return;
                            }
                        }
                        if (!service.waitingReply) {
                            PendingCommand first = (PendingCommand) service.cmdQueue
                                    .getFirst();
                            // A fresh head starts with zero timeouts, so it gets the full ten
                            // sends in retryCommand.
                            service.timeoutCount = 0;
                            service.sendCommand(first.packet);
                        }
                    } finally {
                        service.queueLock.unlock();
                    }
                } else {
                    // There is no link yet, so the loop polls once a second. An interrupt ends the
                    // loop.
                    try {
                        Thread.sleep(1000L);
                    } catch (InterruptedException e) {
                        break;
                    }
                }
            }
            Logger.logDebug("   Soc msg, exit send cmd thread.");
        }
    }

    /**
     * Reads one control packet from channel 4. Ids 0xA0, 0xA1, 0xA2 and 0x10 mute the outgoing
     * voice. Id 0x0F resets the voice channel and unmutes both directions. Each handled id is
     * answered with a PingRequest on channel 4. The result is 0 when that send reaches a link and
     * 1 without one. An unknown id, a read error or a missing link returns 1 with no answer.
     */
    final int handleCtrlPacket() {
        int ret = 1;
        int ctrlId;
        PacketBuffer packet = new PacketBuffer();
        try {
            if (channel.readChannel(packet, 4) != 0) {
                Logger.logDebug("   Soc err, Read ctrl packet error.");
                return ret;
            }
        } catch (NullPointerException e) {
            return 1;
        }

        try {
            ctrlId = packet.readByte(0) & 0xff;
        } catch (IndexOutOfBoundsException e) {
            Logger.logException(e);
            // If byte 0 cannot be read, the id becomes 0, which falls to the unknown branch and
            // returns 1.
            ctrlId = 0;
        }
        switch (ctrlId) {
        case 0xA0:
        case 0x10:
        case 0xA2:
        case 0xA1:
            voiceController.muteSend();
            Logger.logDebug("   Soc msg, close voice.");
            break;
        case 0x0F:
            VoiceChannel.reset();
            Logger.logDebug("   Soc msg, this is gsm voice.");
            voiceController.unmutePlayback();
            voiceController.unmuteSend();
            break;
        default:
            Logger.logDebug("!!!Soc war, Receive a unknown ctrl, id: "
                    + ctrlId);
            return 1;
        }

        try {
            channel.enqueuePacket(PingRequest.build(), true, 4);
            ret = 0;
        } catch (NullPointerException e) {
            ret = 1;
        }

        return ret;
    }

    /**
     * Drains one packet from channel 5; its content is not used. It returns 1 only when the read
     * reports an error, and 0 both after a good read and when there is no link.
     */
    final int handleFotaEvent() {
        int ret = 1;
        PacketBuffer packet = new PacketBuffer();
        try {
            if (channel.readChannel(packet, 5) != 0) {
                Logger.logDebug("!!!Soc err, Read fota packet error.");
                return ret;
            }
        } catch (NullPointerException e) {
        }
        return 0;
    }

    /**
     * The callStartTime guard makes this run once per call. A local hang-up followed by the
     * device's call-end event only logs the call the first time. callNumber and callSim are not
     * reset.
     */
    private synchronized void endCall() {
        if (callStartTime != 0) {
            Logger.logDebug("Soc msg, end call option");
            alertManager.stopAll();
            Log.i("t8", "call screen off   1316");
            voiceController.playTone();
            voiceController.stop();
            voiceController.clearQueue();

            setHandFree(false);
            setSuspended(false);
            // Only an incoming call still in state 0 counts as missed. Answered calls, calls
            // rejected through hangUp (state 1) and outgoing calls (state 2) do not.
            if (callState == 0) {
                AppSettings
                        .setNewCallCount(AppSettings.getNewCallCount() + 1);
                stateManager.notifyMissedCall();
            }
            Logger.logInfo("t3", "mCallingNumber" + callNumber + "=mCallingType"
                    + callState + "=mCallingStartTime" + callStartTime
                    + "=mCallingEntry=" + callEntryTime);
            // The duration is 0 when the call never entered (callEntryTime 0); otherwise it is now
            // minus callEntryTime. Example: entered at 10000 ms and ended at 70000 ms gives a
            // logged duration of 60000 ms.
            CallLogInserter.insertCallLog(this, callSim, callNumber,
                    callState, callStartTime,
                    callEntryTime == 0 ? callEntryTime : System
                            .currentTimeMillis()
                            - callEntryTime);

            // callEntryTime is cleared as well, so the next call does not inherit an old entry
            // time.
            callEntryTime = 0;
            callStartTime = 0;
        }
    }
    @Override
    public final int reconnect() {
        connector.reconnect(AppSettings.getActiveMac());
        return 0;
    }

    @Override
    public final int sendData(PacketBuffer buf) {
        int ret;
        try {
            ret = channel.enqueuePacket(buf, false, 3);
        } catch (NullPointerException e) {
            ret = 1;
        }
        return ret;
    }

    @Override
    public final int queueRequest(PacketBuffer packet, Intent intent) {
        // Commands are queued only while connected: onConnected sets CONNECTED.
        if (stateManager.getConnectStatus() != ConnectStatus.CONNECTED) {
            sendBroadcast(ChokeCommandEvent.buildIntent());
            return 1;
        }
        // The intent's action becomes the key that the matching reply event must pass to
        // completeCommand.
        queueCommand(packet, intent.getAction());
        return 0;
    }

    @Override
    public final int makeCall(DialCommandPacket dialCmd) {
        int ret = 0;
        if (stateManager.getConnectStatus() != ConnectStatus.CONNECTED) {
            sendBroadcast(ChokeCommandEvent.buildIntent());
            return 1;
        } else {
            callState = 2;
            callStartTime = System.currentTimeMillis();
            callSim = dialCmd.simNum;
            callNumber = dialCmd.number;
            Logger.logDebug("   Soc msg, make call.");
            PacketBuffer packet = new PacketBuffer();
            packet.writeByte(dialCmd.type);
            packet.writeByte(dialCmd.simNum);
            for (int i = 0; i < dialCmd.content.length; i++) {
                packet.writeByte(dialCmd.content[i]);
            }
            queueCommand(packet, "socblue.ACTION.REQUESTID_MAKE_CALL");
            return ret;
        }
    }

    @Override
    public final int readPhonebook(PhonebookEntryRequest entryRequest) {
        int ret = 0;
        if (stateManager.getConnectStatus() != ConnectStatus.CONNECTED) {
            sendBroadcast(ChokeCommandEvent.buildIntent());
            return 1;
        }
        pbIndex = 0;
        pbSaved = 0;
        if (pbCount == 0) {
            sendBroadcast(new PhoneBookSyncEvt().toIntent(((short) 0),
                    (byte) 3));
        } else {
            // Set before sending: the event thread may handle the reply at once.
            pbIndex = (short) (entryRequest.index + 1);
            sendPacket(entryRequest.encode());
        }

        return ret;
    }

    @Override
    public final int sendSms(SmsRequest smsReq) {
        if (stateManager.getConnectStatus() != ConnectStatus.CONNECTED) {
            sendBroadcast(ChokeCommandEvent.buildIntent());
            return 1;
        }
        // smsHandler does the sending over the current link. This method returns 1 on both paths,
        // so its result does not tell whether the send succeeded.
        smsHandler.send(channel, smsReq);

        return 1;
    }

    @Override
    public final synchronized int connectOption(ConnectOptionCommand connectOption) {
        Logger.logDebug("   Soc msg, connect option: "
                + connectOption.option);
        switch (connectOption.option) {
        case 1:
            // 发起连接
            Logger.logDebug("##########service mac:"
                    + AppSettings.getActiveMac());
            connector.requestConnect(AppSettings.getActiveMac());
            break;
        case 2:
            connector.reconnect(AppSettings.getActiveMac());
            break;
        case 3:
            connector.disconnect();
            break;
        }

        return 0;
    }

    @Override
    public final int hangUp(EndCallCommand endCallPacket, Intent intent) {
        Logger.logDebug("   Soc msg, end call!");
        Intent replyIntent = new Intent();
        replyIntent.putExtra("status", (byte) 0);
        replyIntent.setAction("socblue.action.REPLYID_END_CALL");
        sendBroadcast(replyIntent);
        if (callState == 0) {
            callState = 1;
        }
        endCall();
        stateManager.endCall();
        PacketBuffer packet = new PacketBuffer();
        packet.writeByte(endCallPacket.type);
        // If the link is not in CONNECTED, queueRequest broadcasts a choke event instead of
        // queueing. The local call cleanup above has already run by then.
        queueRequest(packet, intent);
        return 0;
    }

    @Override
    public final int onConnected(BcspLink link) {
        stateManager.setConnectStatus(ConnectStatus.CONNECTED);
        channel = link;

        sendStopped = false;
        cmdThread = new CommandSenderThread(this);
        cmdThread.setName("Service cmd sender");
        cmdThread.start();

        recvStopped = false;
        eventThread = new EventReceiverThread(this);
        eventThread.setName("Service evt receiver");
        eventThread.start();
        return 0;
    }

    @Override
    public final int setHandFree(boolean handfree) {
        Logger.logDebug("   Soc msg, hand free: " + handfree);
        voiceController.setSpeakerphone(handfree);
        return 0;
    }

    @Override
    public final int onConnecting() {
        stateManager.setConnectStatus(ConnectStatus.CONNECTING);
        return 0;
    }

    @Override
    public final int postPacket(PacketBuffer packet) {
        int ret = 0;
        try {
            channel.enqueuePacket(packet, false, 2);
            ret = 0;
        } catch (NullPointerException e) {
            ret = 1;
        }
        return ret;
    }

    @Override
    public final int setSuspended(boolean on) {
        voiceController.setSuspended(on);
        return 0;
    }

    @Override
    public final int onDisconnected() {
        if (cmdThread != null) {
            sendStopped = true;
            cmdThread.interrupt();
            cmdThread = null;
        }
        queueLock.lock();
        try {
            waitingReply = false;
            cmdQueue.clear();
        } finally {
            queueLock.unlock();
        }

        if (eventThread != null) {
            recvStopped = true;
            eventThread.interrupt();
            eventThread = null;
        }

        // Checked first so a repeated disconnect does not set the state again.
        if (stateManager.getConnectStatus() != ConnectStatus.DISCONNECTED) {
            stateManager.setConnectStatus(ConnectStatus.DISCONNECTED);
        }

        channel = null;
        return 0;
    }

    /**
     * Applies every queued contact insert in one batch. On success each result URI is logged, the
     * batch is cleared and 0 is returned. On a remote or operation failure the exception is
     * logged, the operations stay queued and 1 is returned. An empty batch returns 0 without
     * calling the resolver.
     */
    public final int flushContacts() {
        ContentProviderResult[] results;
        if (contactOps.size() > 0) {
            try {
                results = getContentResolver().applyBatch(
                        ContactsContract.AUTHORITY, contactOps);
                for (ContentProviderResult r : results) {
                    Logger.logDebug(r.uri.toString());
                }

                contactOps.clear();
                return 0;
            } catch (RemoteException e) {
                Logger.logException(e);
            } catch (OperationApplicationException e) {
                Logger.logException(e);
            }
            return 1;
        }
        return 0;
    }
}
