/*
 * One-shot timer job that setConnectStatus schedules 200 ms after a connect. It logs the poll
 * interval, broadcasts a device check and then a firmware request, and cancels its own Timer.
 */
package com.prinelor.spp.packet;

import java.util.Timer;
import java.util.TimerTask;

final class StatusUpdateTask extends TimerTask {
	final DeviceStateManager manager;
	final Timer timer;

	StatusUpdateTask(DeviceStateManager manager, Timer timer) {
		this.manager = manager;
		this.timer = timer;
	}

	@Override
	public final void run() {
		Logger.logDebug("DeviceCheckCmd 202 : mUpdateDuration " + this.manager.updateDuration);
		this.manager.context.sendBroadcast(DevCheckCommand.buildIntent());
		this.manager.context.sendBroadcast(FirmwareCommand.buildIntent());
		// one-shot: end the timer's thread
		this.timer.cancel();
	}
}
