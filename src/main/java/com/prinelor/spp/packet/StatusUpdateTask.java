package com.prinelor.spp.packet;

import java.util.TimerTask;

final class StatusUpdateTask extends TimerTask {
	final DeviceStateManager manager;

	StatusUpdateTask(DeviceStateManager manager) {
		this.manager = manager;
	}

	@Override
	public final void run() {
		Logger.logDebug("DeviceCheckCmd 202 : mUpdateDuration " + this.manager.updateDuration);
		this.manager.context.sendBroadcast(DevCheckCommand.buildIntent());
		this.manager.context.sendBroadcast(FirmwareCommand.buildIntent());
	}
}
