/*
 * Runs the home activity's message codes on the handler's thread. Code 3456978 with arg1 1 shuts
 * down: it marks the stop request, sends connect option and client status broadcasts, stops the
 * service if it is running and finishes the activity. Codes 111 and 112 reload lists, 9381 shows
 * the dialog as connected, and 12578 selects the tab given in arg1.
 */
package com.prinelor.spp;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.prinelor.spp.packet.ClientStatusCommand;
import com.prinelor.spp.packet.ConnectOptionCommand;
import com.prinelor.spp.packet.DeviceStateManager;
import com.prinelor.spp.packet.Logger;
import com.prinelor.spp.packet.ConnectStatus;

final class HomeHandler extends Handler {
	final HomeActivity activity;

	private HomeHandler(HomeActivity homeactivity) {
		activity = homeactivity;
	}

	/**
	 * The byte argument is ignored; it gives other classes a constructor, because the one-argument
	 * form is private.
	 */
	HomeHandler(HomeActivity homeactivity, byte unused) {
		this(homeactivity);
	}

	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 3456978:
			// Any other arg1 leaves the activity running.
			if (msg.arg1 == 1) {
				activity.stopRequested = true;
				activity.sendBroadcast(ConnectOptionCommand.buildIntent(3));
				activity.resetConnectionState();
				activity.appSettings.setStartup(false);
				// Device mode 4 is set before the status broadcast, which also sends byte 4
				// together with the stop flag.
				activity.deviceStateManager.setDeviceMode((byte) 4);
				activity.sendBroadcast(ClientStatusCommand.buildIntent((byte) 4, activity.stopRequested));
				try {
					// The handler thread waits 300 ms after the broadcasts before it checks the
					// service. An interrupt only prints the trace and goes on.
					Thread.sleep(300L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// The stored running flag is refreshed from the system, and the stop branch below
				// uses this new value.
				activity.serviceRunning = HomeActivity
						.isServiceRunning(activity);
				if (activity.serviceRunning) {
					Intent actionIntent = new Intent(
							"com.prinelor.spp.service.SocBlueService");
					activity.stopService(actionIntent);
					Logger.logDebug("   Soc msg, stop service.");
				} else {
					Logger.logDebug("   Soc msg, service no running.");
				}
				activity.finish();
				System.out.println("  finish");
			}
			break;
		case 111:
			activity.contactsTab.filter(null);
			activity.mmsTab.loadThreads(activity);
			break;
		case 112:
			activity.callLogTab.loadCallLog(activity);
			break;
		case 9381:
			// Acts only while the dialog is showing and the device reports CONNECTED.
			if (activity.deviceListDialog != null
					&& activity.deviceListDialog.isShowing()
					&& DeviceStateManager.peekInstance().getConnectStatus() == ConnectStatus.CONNECTED) {
				activity.deviceListDialog.showConnected();
			}
			break;
		case 12578:
			activity.selectTab(msg.arg1);
			// Only tab 0 clears the new call count. For example, a swipe to page 0 sends arg1 0,
			// which selects tab 0 and resets the count, while arg1 3 only selects tab 3.
			switch (msg.arg1) {
			case 0:
				activity.appSettings.setNewCallCount(0);
				break;
			}
			break;
		}
		
	}
}
