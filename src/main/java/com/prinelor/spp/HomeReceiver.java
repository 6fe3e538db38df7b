/*
 * Dispatches the home activity's broadcasts by action string. Service and connection events update
 * the running flag and the SIM icons, and a disconnect also starts the activity's connection
 * handling. Phone book check and sync replies, vibrator state and IMEI replies are copied from
 * intent extras into event objects, then passed to the setting tab or stored in the application
 * object. SMS replies show a success or failure toast, and one action checks the call tab's box.
 */
package com.prinelor.spp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.prinelor.spp.packet.ApnConfigEvent;
import com.prinelor.spp.packet.ConnectChangeEvent;
import com.prinelor.spp.packet.DeviceStateManager;
import com.prinelor.spp.packet.DeviceInfoEvt;
import com.prinelor.spp.packet.Logger;
import com.prinelor.spp.packet.NetworkEnableEvt;
import com.prinelor.spp.packet.PhoneBookCheckEvt;
import com.prinelor.spp.packet.PhoneBookSyncEvt;
import com.prinelor.spp.packet.PhoneStatusEvent;
import com.prinelor.spp.packet.SmsEvt;
import com.prinelor.spp.packet.StateEvent;
import com.prinelor.spp.packet.ConnectStatus;
import com.prinelor.spp.packet.VersionEvent;
import com.prinelor.spp.widget.TabSettingView;

final class HomeReceiver extends BroadcastReceiver {

	final HomeActivity activity;

	HomeReceiver(HomeActivity homeactivity) {
		activity = homeactivity;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("socblue.action.SERVICE_RUN_COMPELETED".equals(action)) {
			// HomeHandler's shutdown path later reads this flag again from the system rather than
			// using the value set here.
			activity.serviceRunning = true;

		} else if ("socblue.action.DEV_STATUS_EVT".equals(action)) {
			PhoneStatusEvent actionDevice = PhoneStatusEvent.fromIntent(intent);
			// Each device status event redraws the SIM icons.
			activity.refreshSimIcons();

		} else if ("socblue.action.CONNECT_CHANGE_EVT".equals(action)) {
			ConnectChangeEvent connectEvent = ConnectChangeEvent
					.fromIntent(intent);

			// Only DISCONNECTED runs handleConnectChange; the icon refresh below runs for every
			// status.
			if (connectEvent.status == ConnectStatus.DISCONNECTED) {
				HomeActivity.handleConnectChange(activity);
			} else if (ConnectChangeEvent.fromIntent(intent).status == ConnectStatus.CONNECTED) {

			}
			activity.refreshSimIcons();

		} else if ("socblue.action.REPLYID_PHONE_BOOK_CHECK".equals(action)) {

			TabSettingView tab = activity.settingTab;
			PhoneBookCheckEvt evt = new PhoneBookCheckEvt();
			Bundle bundle = intent.getExtras();
			// Not all extras share the field names: usedCount takes pbUsed and totalCount takes
			// pbTotal.
			evt.status = bundle.getByte("status");
			evt.simNum = bundle.getByte("simNum");
			evt.usedCount = bundle.getShort("pbUsed");
			evt.totalCount = bundle.getShort("pbTotal");
			// The setting tab gets the status, the SIM number and the used and total entry counts
			// in one event.
			tab.onSyncCheckMessage(evt);

		} else if ("socblue.action.REPLYID_PHONE_BOOK_SYNC".equals(action)) {

			TabSettingView tab = activity.settingTab;
			PhoneBookSyncEvt evt = new PhoneBookSyncEvt();
			Bundle bundle = intent.getExtras();
			// Each sync reply carries one entry: its name, its number from numrec, its index and
			// the total. The setting tab gets the entries one at a time.
			evt.status = bundle.getByte("status");
			evt.simNum = bundle.getByte("simNum");
			evt.name = bundle.getString("name");
			evt.number = bundle.getString("numrec");
			// entryIndex is read from "index".
			evt.entryIndex = bundle.getShort("index");
			evt.total = bundle.getShort("total");

			tab.onSyncProgress(evt);

		} else if ("socblue.action.REPLYID_TIMEOUT".equals(action)) {
			Logger.logDebug("   Soc err, send timer out.");
		} else if ("socblue.action.FIRMWARE_EVENT".equals(action)) {
			VersionEvent evt = new VersionEvent();
			Bundle bundle = intent.getExtras();
			evt.version = bundle.getString("version");
			evt.date = bundle.getString("date");
		} else if ("socblue.action.REPLYID_CHECK_BIND".equals(action)) {
		} else if ("socblue.action.NOTIFY_CHK_VOICE_ENHANCE".equals(action)) {
		} else if ("socblue.action.NOTIFY_CHECK_DEVICE_VIBRATOR".equals(action)) {

			TabSettingView tab = activity.settingTab;
			StateEvent evt = new StateEvent();
			// The vibrator state comes from the isOpen boolean. It is wrapped in a StateEvent,
			// then passed on as a plain boolean.
			evt.state = intent.getExtras().getBoolean("isOpen");
			tab.setVibratorEnabled(evt.state);
		} else if ("socblue.action.REPLYID_SMS".equals(action)) {

			SmsEvt evt = new SmsEvt();
			Bundle bundle = intent.getExtras();
			evt.status = bundle.getShort("status");
			evt.simNum = bundle.getByte("simNum");
			evt.transId = bundle.getShort("trans_id");
			// Status 0 counts as success; any other value shows the failure toast. The toast uses
			// the receiver's context but takes its strings from the activity.
			if (evt.status == 0)
				Toast.makeText(context, activity.getString(R.string.mms_notification_success), Toast.LENGTH_LONG).show();
			else
				Toast.makeText(context, activity.getString(R.string.mms_notification_failure), Toast.LENGTH_LONG).show();
		} else if ("socblue.action.REPLYID_IMEI_INFO".equals(action)) {

			DeviceInfoEvt evt = new DeviceInfoEvt();
			Bundle bundle = intent.getExtras();
			// Extras map to fields with other names: status to mode, simNum to channel, imei to
			// deviceName, imeiSvn to nickname, pid to pairingKey and mac to macAddress.
			evt.mode = bundle.getByte("status");
			evt.channel = bundle.getByte("simNum");
			evt.deviceName = bundle.getString("imei");
			evt.nickname = bundle.getString("imeiSvn");
			evt.pairingKey = bundle.getString("pid");
			evt.macAddress = bundle.getString("mac");

			// Channel 1 stores the first IMEI and then runs the registration check. Channel 2
			// stores the second IMEI without that check. Both overwrite the shared MAC and
			// encryption values, so whichever slot replies last sets them.
			if (evt.channel == 1) {
				PayQiAplication.getInstance().setImei1(evt.deviceName);
				PayQiAplication.getInstance().setMac(evt.macAddress);
				PayQiAplication.getInstance().setEncryption(evt.pairingKey);
				PayQiAplication.checkRegistration();
			}
			if (evt.channel == 2) {
				PayQiAplication.getInstance().setImei2(evt.deviceName);
				PayQiAplication.getInstance().setMac(evt.macAddress);
				PayQiAplication.getInstance().setEncryption(evt.pairingKey);
			}
			// The setting tab refreshes even when the slot is neither 1 nor 2.
			activity.settingTab.setSimTexts(DeviceStateManager.getInstance(
					activity.context).getOperatorName((byte) 1),
					DeviceStateManager.getInstance(activity.context)
							.getOperatorName((byte) 2));
			// Both IMEI texts are read back from the application object, not from this event.
			activity.settingTab.setImeiTexts(PayQiAplication.getInstance()
					.getImei1(), PayQiAplication.getInstance().getImei2());

		} else {

			if (action.equals("android.bluetooth.device.action.PAIRING_REQUEST")) {
			} else if (action.equals("socblue.action.REQUESTID_NETWORK_ENABLE")) {
				// A network enable request is parsed only to log its status, SIM slot and enable
				// flag.
				NetworkEnableEvt evt = NetworkEnableEvt.parseIntent(intent);
				Logger.logDebug("   evt.status=" + evt.status + "   evt.idSim="
						+ evt.simSlot + "   evt.enable=" + evt.enabled);
			} else if (action.equals("socblue.action.REPLYID_APN_CONFIG")) {
				ApnConfigEvent evt = new ApnConfigEvent();
				Bundle bundle = intent.getExtras();
				evt.status = bundle.getShort("status");
			} else if (action.equals("com.raldatec.action.go.call.tab")) {
				// Only the call box is checked here; any scrolling or tab selection is left to
				// that box's change listener.
				activity.callCheckBox.setChecked(true);
			}
		}
	}
}
