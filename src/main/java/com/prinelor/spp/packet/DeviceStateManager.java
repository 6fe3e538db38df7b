/*
 * Keeps the phone-side state of a connected device and publishes it as broadcasts: SIM readiness
 * and codes, battery, call state, network state, hands-free and mute. The first getInstance call
 * with a context registers a StateReceiver for the request and event actions and starts a
 * StatusUpdateThread, which calls broadcastStatus about once a second. Parsed device packets
 * arrive through handleStatusPacket, client lifecycle changes through handleClientStatus, and link
 * changes through setConnectStatus, which also clears device data on disconnect. destroy stops the
 * thread loop, unregisters the receiver and drops the singleton, so a later getInstance builds and
 * registers a new manager.
 */
package com.prinelor.spp.packet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.prinelor.spp.R;
import com.prinelor.spp.service.NotificationHelper;

import java.io.UnsupportedEncodingException;
import java.util.Timer;

public final class DeviceStateManager {

    AppSettings settings;
    private boolean active;

	/**
	 * Battery level from the last device check packet; it is 0 after reset or disconnect.
	 */
	private int battery;
	/**
	 * Set to 0 or 1 for the two device codes that handleStatusPacket recognises, and to 2 for
	 * anything else and after reset.
	 */
	private byte batteryStatus;
	/**
	 * Call record shared with the update thread and StateReceiver. Type 3 is the idle value set by
	 * reset, disconnect and endCall.
	 */
	CallStatusEvent callState;

	Context context;
	/**
	 * Set by destroy. The update thread checks it once per loop and ends when it is true.
	 */
	boolean stopped;
	private boolean firstSimEnabled;
	private boolean secondSimEnabled;
	/**
	 * Set when a device check packet is extended; it switches broadcastStatus to the four-SIM
	 * extras. Reset and disconnect clear it.
	 */
	private boolean hasPlusSim;
	private boolean thirdSimEnabled;
	private boolean fourthSimEnabled;
	private boolean sim1Roaming;
	private boolean sim2Roaming;

	NotificationHelper notificationHelper;
	/**
	 * Set to 1 on reset, on disconnect and by a disabled result event; to 0 by an enabled result
	 * event; and to 2 or 3 when an enable or disable request is received.
	 */
	int networkState;
	boolean handfreeOn;
	boolean muteOn;

	private byte sim1Ready;
	private byte sim2Ready;
	private byte sim3Ready;
	private byte sim4Ready;
	/**
	 * SIM code bytes for SIMs 1 to 4 from the last device check packet; getSimCode reads the first
	 * two. They are null until a packet arrives and after disconnect.
	 */
	private byte operatorCode[];
	private byte simCodeTwo[];
	private byte simCodeThree[];
	private byte simCodeFour[];

	/**
	 * Written by setConnectStatus. The update thread counts ticks and sends device checks only
	 * while it equals the connected status.
	 */
	byte connectStatus;

	/**
	 * Guards the one-time setup in getInstance; a new instance created after destroy starts with
	 * it false.
	 */
	private boolean initialized;

	private Thread updateThread;

	/**
	 * Shared singleton; destroy clears it.
	 */
	private static DeviceStateManager instance = null;

	private BroadcastReceiver stateReceiver;
	/**
	 * Number of connected one-second ticks between device check broadcasts: 5 by default, switched
	 * to 600 or back to 5 by client states 2 and 3.
	 */
	int updateDuration;
	/**
	 * Mode 1 suppresses both SMS and missed-call notifications, and mode 3 suppresses only SMS
	 * notifications; setDeviceMode accepts only values 1 to 4.
	 */
	private byte deviceMode;
	private boolean skipCheck;
	/**
	 * Version data from the last version packet (code 22); it is null after reset or disconnect.
	 */
	private VersionEvent versionEvent;



    /**
     * Sets disconnected defaults. context and notificationHelper stay null until getInstance runs,
     * and most methods need both.
     */
    public DeviceStateManager() {
    	this.context = null;
    	this.stopped = false;
    	this.notificationHelper = null;
    	this.initialized = false;
    	this.settings = null;
    	this.firstSimEnabled = false;
    	this.secondSimEnabled = false;
    	this.sim1Ready = 0;
    	this.sim2Ready = 0;
    	this.hasPlusSim = false;
    	this.thirdSimEnabled = false;
    	this.fourthSimEnabled = false;
    	this.sim3Ready = 0;
    	this.sim4Ready = 0;
    	this.sim1Roaming = false;
    	this.sim2Roaming = false;
    	this.battery = 0;
    	this.batteryStatus = 2;
    	this.connectStatus = ConnectChangeStatus.STATUS_CONNECT_CHANGE_DISCONNECTED;
    	this.operatorCode = null;
    	this.simCodeTwo = null;
    	this.simCodeThree = null;
    	this.simCodeFour = null;
    	this.updateDuration = 5;
    	this.versionEvent = null;
    	this.handfreeOn = false;
    	this.muteOn = false;
    	this.deviceMode = 4;
    	this.skipCheck = false;
    	this.networkState = 1;
        this.active = false;
    	this.callState = new CallStatusEvent();
    	this.stateReceiver = new StateReceiver(this);
    }

    /**
     * The first call that finds the instance uninitialized wires it to ctx. Later calls ignore ctx
     * and return the same instance. notificationHelper is set before the thread starts because the
     * loop's call-notification path uses it.
     */
    public static synchronized DeviceStateManager getInstance(final Context ctx) {
        if(instance == null) {
            instance = new DeviceStateManager();
        }
        if(!instance.initialized) {
            instance.context = ctx;
            instance.notificationHelper = NotificationHelper.getInstance(ctx);
            instance.resetState();
            DeviceStateManager manager = instance;
            manager.resetState();
            IntentFilter filter = new IntentFilter();
            filter.addAction("socblue.ACTION.REQUESTID_GET_SERVICE_STATUS");
            filter.addAction("socblue.ACTION.REQUESTID_MAKE_CALL");
            filter.addAction("socblue.ACTION.REQUESTID_CLIENT_STATUS");
            filter.addAction("socblue.action.CONNECT_CHANGE_EVT");
            filter.addAction("socblue.ACTION.REQUESTID_HANDFREE");
            filter.addAction("socblue.ACTION.REQUESTID_MUTE");
            filter.addAction("socblue.ACTION.REQUESTID_NETWORK_ENABLE");
            filter.addAction("socblue.action.REQUESTID_NETWORK_ENABLE");

            // After registration, StateReceiver.onReceive updates this manager for each action in
            // the filter.
            manager.context.registerReceiver(manager.stateReceiver, filter);
            manager.stopped = false;

            // updateThread is never cleared, so each instance starts its thread at most once.
            if(manager.updateThread != null) {
                Logger.logDebug("   Soc err, status updata task had create");
            } else {
                manager.updateThread = new StatusUpdateThread(manager);
                manager.updateThread.setName("Service Update task");
                manager.updateThread.start();
            }
            instance.initialized = true;
            instance.settings = AppSettings.getInstance(ctx);
        }
        return instance;
    }

    /**
     * Returns the singleton without setup. An instance first created here has no context, receiver
     * or thread until getInstance runs.
     */
    public static synchronized DeviceStateManager peekInstance() {
    	if(instance == null) {
    		instance = new DeviceStateManager();
    	}
    	return instance;
    }

    /**
     * Restores the disconnected defaults, including idle call type 3 with a zero timestamp and the
     * cleared version data.
     */
    private void resetState() {
    	this.operatorCode = null;
    	this.simCodeTwo = null;
    	this.hasPlusSim = false;
    	this.firstSimEnabled = false;
    	this.secondSimEnabled = false;
    	this.thirdSimEnabled = false;
    	this.fourthSimEnabled = false;
    	this.sim1Ready = 0;
    	this.sim2Ready = 0;
    	this.sim3Ready = 0;
    	this.sim4Ready = 0;
    	this.battery = 0;
    	this.batteryStatus = 2;
    	this.connectStatus = ConnectChangeStatus.STATUS_CONNECT_CHANGE_DISCONNECTED;
    	this.skipCheck = false;
    	this.sim1Roaming = false;
    	this.sim2Roaming = false;
    	this.networkState = 1;
    	this.handfreeOn = false;
    	this.muteOn = false;
		this.callState.timestamp = 0L;
		this.callState.type = 3;
		this.networkState = 1;
		this.batteryStatus = 2;
		this.versionEvent = null;
		this.handfreeOn = false;
		this.muteOn = false;
    }

	/**
	 * Dispatches on the packet's first byte. Unlisted codes, and packets whose parser returns
	 * null, leave the state unchanged. The method always returns 0.
	 */
	public final int handleStatusPacket(PacketBuffer buffer) {
		
		switch (buffer.readByte(0)) {

		case 1: //device parameter info
			
			// Copies SIM, roaming and battery data. The third and fourth SIM fields change only
			// when the event is extended.
			DeviceCheckEvent event = DeviceCheckEvent.fromBuffer(buffer);
			if (event == null)
				break;
			this.firstSimEnabled = event.sim1Enabled;
			this.secondSimEnabled = event.sim2Enabled;
			this.sim1Ready = event.sim1Ready;
			this.sim2Ready = event.sim2Ready;
			this.sim1Roaming = event.sim1Roaming;
			this.sim2Roaming = event.sim2Roaming;
			this.operatorCode = event.sim1Code;
			this.simCodeTwo = event.sim2Code;
			
			try {
				// Debug logging only: writes the first seven SIM 1 code bytes as decimals, next to
				// the operator name and the raw bytes decoded as ISO8859-1.
				String oper = new String(operatorCode);
				oper = String.format("%d%d%d%d%d%d%d",operatorCode[0],operatorCode[1],operatorCode[2],operatorCode[3],operatorCode[4],operatorCode[5],operatorCode[6]);
				Log.i("t7", oper+"=="+getOperatorName((byte) 1) +"=="+new String(operatorCode,"ISO8859-1") +"=="+operatorCode.length);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			
			if (event.extended) {
				this.hasPlusSim = true;
				this.thirdSimEnabled = event.sim3Enabled;
				this.fourthSimEnabled = event.sim4Enabled;
				this.sim3Ready = event.sim3Ready;
				this.sim4Ready = event.sim4Ready;
				this.simCodeThree = event.sim3Code;
				this.simCodeFour = event.sim4Code;
			}
			
			
			// Example: a status byte of -4 maps to 0, -5 maps to 1, and any other value, such as
			// 3, maps to 2.
			if (event.batteryStatus == -4)
				this.batteryStatus = 0;
			else if (event.batteryStatus == -5)
				this.batteryStatus = 1;
			else
				this.batteryStatus = 2;
			this.battery = event.battery;
			break;
		case 10://call in 
			// The call enters state 0 with its timestamp cleared; the start time is set only when
			// code 21 arrives.
			ReceiveCallEvt incomingCall = ReceiveCallEvt.parse(buffer);
			if (incomingCall == null)
				break;
			this.callState.type = 0;
			this.callState.outgoing = false;
			this.notificationHelper.showCallNotification(this.context.getResources().getString(R.string.dial_ringing));
			this.callState.number = incomingCall.number;
			this.callState.timestamp = 0L;
			this.callState.simId = incomingCall.simNum;
			break;

		case 11:
			// Code 11 takes the endCall path: idle state, cancelled call notification, and
			// hands-free and mute off.
			this.endCall();
			break;

		case 19:
			// Code 19 moves the call to state 2, which broadcastStatus leaves out of the calling
			// status broadcast.
			this.callState.type = 2;
			this.notificationHelper.showCallNotification(this.context.getResources()
					.getString(R.string.dial_holdup));
			break;
			
		case 21: 
			// The start time is stamped only on the move from state 0, so a repeated code 21
			// during a call keeps the first start time for the elapsed-time display.
			if (this.callState.type == 0)
				this.callState.timestamp = System.currentTimeMillis();
			this.callState.type = 1;
			break;
			
		case 22:
			// Code 22 stores the version, then requests IMEI info for SIMs 1 and 2, a
			// voice-enhance check when the version supports it, and a vibrator check.
			this.versionEvent = VersionEvent.fromBuffer(buffer);
			this.context.sendBroadcast(ImeiInfoRequest.buildIntent((byte) 1));
			this.context.sendBroadcast(ImeiInfoRequest.buildIntent((byte) 2));
			
			if (this.versionEvent.supportsVoiceEnhance())
				this.context.sendBroadcast(new Intent("socblue.ACTION.REQUESTID_CHK_VOICE_ENHANCE_CMD"));
			this.context.sendBroadcast(new Intent("socblue.ACTION.REQUESTID_CHECK_DEVICE_VIBRATOR"));
			break;
			
		}
		
		return 0;
	}




	/**
	 * Acts on the client lifecycle byte. Other states do nothing, and the method always returns 0.
	 */
	public final int handleClientStatus(ClientStatusCommand command) {
		boolean connected;

		// State 4 resets the notification events and, when clear is set, also cancels the
		// notification.
		if (command.state == 4) {
			this.notificationHelper.resetEvents();
			if (command.clear)
				this.notificationHelper.cancelNotification();
		}
		else if (command.state == 2) {
			// State 2 slows polling to every 600 connected ticks, about ten minutes at the
			// thread's one-second sleep; state 3 restores 5.
			this.updateDuration = 600;
		}
		else if (command.state == 3) {
			this.notificationHelper.resetEvents();
			this.updateDuration = 5;
		}
		else if (command.state == 1) {
			// State 1 republishes the connection state and immediately requests firmware info and
			// a device check.
			connected = this.connectStatus == ConnectChangeStatus.STATUS_CONNECT_CHANGE_CONNECTED;
			this.notificationHelper.updateConnectionState(connected);
			Logger.logDebug("DeviceCheckCmd 478 : mUpdateDuration " + this.updateDuration);
			this.context.sendBroadcast(FirmwareCommand.buildIntent());
			this.context.sendBroadcast(DevCheckCommand.buildIntent());
		}
		return 0;
	}

	/**
	 * The update thread sees stopped on its next loop pass and exits within about a second.
	 * Clearing instance makes the next getInstance create and register a new manager.
	 */
	public final synchronized void destroy() {
		this.stopped = true;
		this.context.unregisterReceiver(this.stateReceiver);
		instance = null;
	}

	/**
	 * Values outside 1 to 4 are ignored, and the previous mode stays.
	 */
	public final void setDeviceMode(byte mode) {
		if ((mode == 1)
				|| (mode == 2)
				|| (mode == 3)
				|| (mode == 4))
			this.deviceMode = mode;
	}

	/**
	 * On connect, a one-shot Timer runs a StatusUpdateTask after 200 ms to request a device check
	 * and firmware info. On disconnect, all device and call data return to defaults and call
	 * notifications are cancelled. Any other value is only stored.
	 */
	public final void setConnectStatus(byte status) {
		this.connectStatus = status;
		if (status == ConnectChangeStatus.STATUS_CONNECT_CHANGE_CONNECTED) {
			Timer timer = new Timer();
			timer.schedule(new StatusUpdateTask(this, timer), 200L);
			Logger.logDebug("   Soc msg, state manager, connect.");
			this.notificationHelper.updateConnectionState(true);
		}
		else if (status == ConnectChangeStatus.STATUS_CONNECT_CHANGE_DISCONNECTED) {
			Logger.logDebug("   Soc msg, state manager, disconnect.");
			this.callState.timestamp = 0L;
			this.callState.type = 3;
			this.sim1Ready = 0;
			this.sim2Ready = 0;
			this.sim3Ready = 0;
			this.sim4Ready = 0;
			this.hasPlusSim = false;
			this.operatorCode = null;
			this.simCodeTwo = null;
			this.simCodeThree = null;
			this.simCodeFour = null;
			this.firstSimEnabled = false;
			this.secondSimEnabled = false;
			this.thirdSimEnabled = false;
			this.fourthSimEnabled = false;
			this.sim1Roaming = false;
			this.sim2Roaming = false;
			this.battery = 0;
			this.networkState = 1;
			this.batteryStatus = 2;
			this.notificationHelper.cancelCallNotification();
			this.notificationHelper.updateConnectionState(false);
			this.versionEvent = null;
			this.handfreeOn = false;
			this.muteOn = false;
		}
	}

	/**
	 * Trims the SIM code, decoded with the platform default charset, and compares it with fixed
	 * code strings; each group maps to a string resource. A null code or any other string gives
	 * the unknown resource. Only SIM ids 1 and 2 can have a code.
	 */
	public final String getOperatorName(byte idSim) {
		String spName;
		if (getSimCode(idSim) != null) {
			String mccmnc_str = new String(getSimCode(idSim));
			mccmnc_str = mccmnc_str.trim();
			if (mccmnc_str.equals("46000") || mccmnc_str.equals("46002")
					|| mccmnc_str.equals("46007"))
				spName = this.context.getString(R.string.operlater_yidong);
			else if (mccmnc_str.equals("46001"))
				spName = this.context.getString(R.string.operlater_liantong);
			else
				spName = this.context.getString(R.string.unknown);
		} else {
			spName = this.context.getString(R.string.unknown);
		}
		return spName;
	}

	/**
	 * Id 2 returns the second SIM's flag. Every other id, including 3 and 4, returns the first
	 * SIM's flag.
	 */
	public final boolean isSimEnabled(byte id) {
		if (id == 1)
			return this.firstSimEnabled;
		if (id == 2)
			return this.secondSimEnabled;
		return this.firstSimEnabled;
	}

	public final void disableAudio() {
		this.notificationHelper.updateConnectionState(false);
	}

	/**
	 * Any id other than 1 or 2 returns null.
	 */
	public final byte[] getSimCode(byte idSim) {

		if (idSim == 1)
			return this.operatorCode;
		if (idSim == 2)
			return this.simCodeTwo;

		return null;
	}

	public final void clearSkipCheck() {
		this.skipCheck = false;
	}

	public final byte getConnectStatus() {
		return this.connectStatus;
	}

	public final boolean isMuted() {
		return this.muteOn;
	}

	public final boolean isHandfreeOn() {
		return this.handfreeOn;
	}

	public final CallStatusEvent getCallState() {
		return this.callState;
	}

	/**
	 * Always leaves the call idle (type 3) and turns hands-free and mute off, even when no call
	 * was active. Always returns 0.
	 */
	public final int endCall() {
		if (this.callState.type != 3)
			this.callState.type = 3;
		this.notificationHelper.cancelCallNotification();
		this.handfreeOn = false;
		this.muteOn = false;
		return 0;
	}

	/**
	 * Because setDeviceMode accepts only 1 to 4, SMS notifications appear only in modes 2 and 4.
	 */
	public final void notifyNewSms() {
		if ((this.deviceMode != 1)
				&& (this.deviceMode != 3))
			this.notificationHelper.showEventNotification(1);
	}

	/**
	 * Missed-call notifications are suppressed only in mode 1.
	 */
	public final void notifyMissedCall() {
		if (this.deviceMode != 1)
			this.notificationHelper.showEventNotification(2);
	}

	/**
	 * Sends up to two broadcasts: a calling status event unless the call type is 3 or 2, and then
	 * always a device status event. The update thread calls it every tick, and StateReceiver calls
	 * it for each service status request.
	 */
	public final int broadcastStatus() {
		if ((this.callState.type != 3) && (this.callState.type != 2)) {
			Context context = this.context;
			CallStatusEvent eventInfo = this.callState;
			
			byte state = eventInfo.type;
			long startTick = eventInfo.timestamp;
			boolean isOutGoing = eventInfo.outgoing;
			
			Intent intent = new Intent();

			intent.putExtra("state", state);
			intent.putExtra("startTick", startTick);
			intent.putExtra("dstNumber", eventInfo.number);
			intent.putExtra("idSim", eventInfo.simId);
			intent.putExtra("isOutGoing", isOutGoing);
			intent.setAction("socblue.action.CALLING_STATUS_EVT");
			context.sendBroadcast(intent);
		}
		
		
		
		// The four-SIM variant adds readiness for SIMs 3 and 4. In both variants callingState is
		// widened to an int extra, while the other byte values stay bytes.
		if (this.hasPlusSim) {
			Context context = this.context;
			byte connectStatus = this.connectStatus;
			byte sim1ready = this.sim1Ready;
			byte sim2ready = this.sim2Ready;
			byte sim3ready = this.sim3Ready;
			byte sim4ready = this.sim4Ready;
			int battery = this.battery;
			byte batteryStatus = this.batteryStatus;
			byte callingState = this.callState.type;
			boolean sim1Roaming = this.sim1Roaming;
			boolean sim2Roaming = this.sim2Roaming;
			
			
			Intent i = new Intent();
			i.putExtra("hasPlusSim", true);
			i.putExtra("sim1ready", sim1ready);
			i.putExtra("sim2ready", sim2ready);
			i.putExtra("sim3ready", sim3ready);
			i.putExtra("sim4ready", sim4ready);
			i.putExtra("connectStatus", connectStatus);
			i.putExtra("battery", battery);
			i.putExtra("batteryStatus", batteryStatus);
			i.putExtra("callingState", (int) callingState);
			i.putExtra("sim1Roaming", sim1Roaming);
			i.putExtra("sim2Roaming", sim2Roaming);
			i.setAction("socblue.action.DEV_STATUS_EVT");
			context.sendBroadcast(i);
		} else {
			Context context = this.context;
			byte connectStatus = this.connectStatus;
			byte sim1ready = this.sim1Ready;
			byte sim2ready = this.sim2Ready;
			int battery = this.battery;
			byte batteryStatus = this.batteryStatus;
			byte callingState = this.callState.type;
			boolean sim1Roaming = this.sim1Roaming;
			boolean sim2Roaming = this.sim2Roaming;
			
			
			Intent i = new Intent();
			i.putExtra("hasPlusSim", false);
			i.putExtra("sim1ready", sim1ready);
			i.putExtra("sim2ready", sim2ready);
			i.putExtra("connectStatus", connectStatus);
			i.putExtra("battery", battery);
			i.putExtra("batteryStatus", batteryStatus);
			i.putExtra("callingState", (int) callingState);
			i.putExtra("sim1Roaming", sim1Roaming);
			i.putExtra("sim2Roaming", sim2Roaming);
			
			i.setAction("socblue.action.DEV_STATUS_EVT");
			context.sendBroadcast(i);
		}
		
		return 0;
	}

}
