/*
 * Routes the broadcasts registered in DeviceStateManager.getInstance to the manager and writes
 * directly into its fields. An outgoing-call request starts a call record and shows the dialing
 * notification. Client status, hands-free and mute requests update the manager, and network
 * requests and result events set networkState. Connection change events update the startup setting
 * or play an alert. Actions that match no branch have no effect.
 */
package com.prinelor.spp.packet;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.prinelor.spp.R;
import com.prinelor.spp.service.VoiceChannel;

final class StateReceiver extends BroadcastReceiver {
	final DeviceStateManager manager;

	StateReceiver(DeviceStateManager manager) {
		this.manager = manager;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		Bundle extra;
		
		if ("socblue.ACTION.REQUESTID_GET_SERVICE_STATUS".equals(action)) {
			this.manager.broadcastStatus();
		} else if ("socblue.ACTION.REQUESTID_MAKE_CALL".equals(action)) {
			// An outgoing call starts like an incoming one, in state 0 with a zero timestamp, so
			// code 21 in handleStatusPacket stamps its start time.
			DialCommandPacket cmd = DialCommandPacket
					.fromIntent(intent);
			this.manager.callState.number = cmd.number;
			this.manager.callState.type = 0;
			this.manager.callState.outgoing = true;
			this.manager.callState.timestamp = 0L;
			this.manager.callState.simId = cmd.simNum;

			
			this.manager.notificationHelper.showCallNotification(this.manager.context.getResources().getString(R.string.dial_dialing));

		} else if ("socblue.ACTION.REQUESTID_CLIENT_STATUS".equals(action)) {
			ClientStatusCommand cmd = new ClientStatusCommand();
			extra = intent.getExtras();
			// getByte matches the byte extra written by ClientStatusCommand.buildIntent.
			cmd.state = extra.getByte("state");
			cmd.clear = extra.getBoolean("clear");
			this.manager.handleClientStatus(cmd);
		} else if ("socblue.ACTION.REQUESTID_HANDFREE".equals(action)) {
			this.manager.handfreeOn = HandfreeCommand.fromIntent(intent).handfree;
		} else if ("socblue.ACTION.REQUESTID_MUTE".equals(action)) {
			this.manager.muteOn = MuteEvent.fromIntent(intent).mute;
		} else if ("socblue.ACTION.REQUESTID_NETWORK_ENABLE".equals(action)) {
			// The upper-case ACTION request sets 2 for enable and 3 for disable. The lower-case
			// action result below then sets 0 or 1, or leaves the value unchanged when its status
			// is nonzero.
			NetworkEnableRequest cmd = NetworkEnableRequest.fromIntent(intent);
			if (cmd.enable)
				this.manager.networkState = 2;
			else
				this.manager.networkState = 3;
		}
		else if ("socblue.action.REQUESTID_NETWORK_ENABLE".equals(action)) {
			NetworkEnableEvt event = NetworkEnableEvt.parseIntent(intent);
			if (event.status != 0)
				Logger.logDebug("   Network Setting error!");
			else if (event.enabled) {
				Logger.logDebug("   Network is enable.");
				this.manager.networkState = 0;
			} else {
				Logger.logDebug("   Network is disable.");
				this.manager.networkState = 1;
			}
		} else if ("socblue.action.CONNECT_CHANGE_EVT".equals(action)) {//  conn status change
			ConnectChangeEvent event = ConnectChangeEvent.fromIntent(intent);
			// A first connection, not a reconnect, sets startup to true; a disconnect or status 4
			// sets it to false; status 5 plays an alert. This receiver never changes connectStatus
			// itself.
			if ((event.status == ConnectChangeStatus.STATUS_CONNECT_CHANGE_CONNECTED)
					&& (!event.reconnect)) {
				this.manager.settings.setStartup(true);
			}
			else if (event.status == ConnectChangeStatus.STATUS_CONNECT_CHANGE_DISCONNECTED) {
				this.manager.settings.setStartup(false);
			} else if (event.status == 4) {
				this.manager.settings.setStartup(false);
				
			} else if (event.status == 5) {
				
				VoiceChannel.playAlert(this.manager.context, false);
			}
		}
	}
}
