/*
 * Takes a status byte from an intent and encodes it as a two-byte packet: type 0x0F followed by
 * the status.
 */
package com.prinelor.spp.packet;

import android.content.Intent;
import android.os.Bundle;

public final class StatusEvent extends Command {

	/**
	 * Package-private: set by fromIntent and readable only within this package.
	 */
	byte status;

	public static StatusEvent fromIntent(Intent intent) {

		StatusEvent sEvent = new StatusEvent();

		Bundle bundle = intent.getExtras();
		sEvent.type = 0x0F; // 15
		sEvent.status = bundle.getByte("status");

		return sEvent;
	}

	public final PacketBuffer encode() {

		PacketBuffer buffer = new PacketBuffer();
		buffer.writeByte(this.type);
		buffer.writeByte(this.status);

		return buffer;
	}
}
