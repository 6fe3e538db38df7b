/*
 * Requests one phonebook entry by SIM and index, built either directly or from an intent, and
 * encodes it as four bytes.
 */
package com.prinelor.spp.packet;

import android.content.Intent;
import android.os.Bundle;

public final class PhonebookEntryRequest extends Command {

	public byte simNum;
	public short index;

	/**
	 * Private no-argument form used only by fromIntent, which sets the type itself.
	 */
	private PhonebookEntryRequest() {

	}

	public PhonebookEntryRequest(byte num, short index) {
		this.type = (byte) 0x0B;
		this.simNum = num;
		this.index = index;
	}

	public static PhonebookEntryRequest fromIntent(Intent intent) {

		Bundle bundle = intent.getExtras();

		PhonebookEntryRequest req = new PhonebookEntryRequest();
		req.type = (byte) 0x0B;

		req.simNum = bundle.getByte("simNum");
		req.index = bundle.getShort("index");

		return req;
	}

	public final PacketBuffer encode() {

		PacketBuffer buffer = new PacketBuffer();
		buffer.writeByte(this.type);
		buffer.writeByte(this.simNum);
		// The index is written little-endian, so entry 300 (0x012C) goes out as 0x2C, 0x01 after
		// the type and SIM bytes.
		buffer.writeShort(this.index);

		return buffer;
	}
}
