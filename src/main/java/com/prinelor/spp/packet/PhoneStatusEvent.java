/*
 * Rebuilds a phone status snapshot from an intent's extras: connection and battery state, calling
 * state, four SIM ready bytes, the hasPlusSim flag and roaming for SIMs 1 and 2. Missing extras
 * fall back to the Bundle defaults of 0 or false.
 */
package com.prinelor.spp.packet;

import android.content.Intent;
import android.os.Bundle;

public final class PhoneStatusEvent extends EventBase {
	public byte connectStatus;
	public byte batteryStatus;
	public int battery;
	public int callingState;
	public byte sim1Ready = 0x00, sim2Ready = 0x00, sim3Ready = 0x00,
			sim4Ready = 0x00;
	public boolean hasPlusSim = false;
	public boolean sim1Roaming = false, sim2Roaming = false;

	public static PhoneStatusEvent fromIntent(Intent intent) {

		Bundle bundle = intent.getExtras();
		PhoneStatusEvent pEvent = new PhoneStatusEvent();

		pEvent.hasPlusSim = bundle.getBoolean("hasPlusSim");
		// The ready keys are lowercase, "sim1ready" through "sim4ready", unlike the field names,
		// and the sender must use the same spelling.
		pEvent.sim1Ready = bundle.getByte("sim1ready");
		pEvent.sim2Ready = bundle.getByte("sim2ready");
		pEvent.sim3Ready = bundle.getByte("sim3ready");
		pEvent.sim4Ready = bundle.getByte("sim4ready");
		pEvent.connectStatus = bundle.getByte("connectStatus");
		pEvent.batteryStatus = bundle.getByte("batteryStatus");
		pEvent.battery = bundle.getInt("battery");
		pEvent.callingState = bundle.getInt("callingState");
		pEvent.sim1Roaming = bundle.getBoolean("sim1Roaming");
		pEvent.sim2Roaming = bundle.getBoolean("sim2Roaming");

		return pEvent;
	}
}
