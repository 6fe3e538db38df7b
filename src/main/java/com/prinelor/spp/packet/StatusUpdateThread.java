/*
 * Background loop, started once per DeviceStateManager, that ticks about once a second until the
 * manager's stopped flag is set. While connected it counts ticks and sends a device check whenever
 * the count is a multiple of updateDuration. During an active call it refreshes the notification
 * with the elapsed time. Every tick ends with broadcastStatus.
 */
package com.prinelor.spp.packet;

import android.os.Looper;

import com.prinelor.spp.R;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

final class StatusUpdateThread extends Thread {
	
	final DeviceStateManager manager;
	int updateCounter;

	StatusUpdateThread(DeviceStateManager manager) {
		this.manager = manager;
		// Starting at -1 makes the first connected tick reach 0, so a check is sent at once. With
		// duration 5, further checks follow at ticks 5, 10 and so on.
		this.updateCounter = -1;
	}

	@Override
	public final void run() {
		Looper.prepare();
		try {
			while (!this.manager.stopped) {
				if (this.manager.connectStatus == ConnectChangeStatus.STATUS_CONNECT_CHANGE_CONNECTED) {
					this.updateCounter = (1 + this.updateCounter);
					if (this.updateCounter % this.manager.updateDuration == 0) {
						Logger.logDebug("DeviceCheckCmd 545 : mUpdateDuration " + this.manager.updateDuration);
						this.manager.context.sendBroadcast(DevCheckCommand.buildIntent());
					}
				}
				// while a call is active, refresh the notification with the elapsed call time
				if (this.manager.callState.type == 1) {
					SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss", Locale.US);
					// Formatting in UTC shows the millisecond difference as a plain duration:
					// 75000 ms appears as 00:01:15, and a zero timestamp shows 00:00:00.
					formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
					long duration = System.currentTimeMillis() - this.manager.callState.timestamp;
					String timeStr = formatter.format(Long.valueOf(this.manager.callState.timestamp != 0L ? duration : 0L));
					
					
					this.manager.notificationHelper.showCallNotification(this.manager.context.getResources().getString(R.string.dial_incalling) + " " + timeStr);
				}
				this.manager.broadcastStatus();
				Thread.sleep(1000L);
			}
		} catch (InterruptedException exception) {
			// An interrupt during the sleep ends the loop at once.
			Logger.logDebug("   Soc msg, exit status bar update task.");
			return;
		}
		// stopped: end the looper with the thread
		Looper.myLooper().quit();
	}
}
