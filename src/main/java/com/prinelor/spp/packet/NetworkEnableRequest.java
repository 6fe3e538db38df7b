/*
 * Moves a network enable request from an intent to the wire: buildIntent packs sim, enable and
 * apn, fromIntent reads them back with type 0x14, and encode writes 19 bytes.
 */
package com.prinelor.spp.packet;

import android.content.Intent;

public final class NetworkEnableRequest extends Command {

	public byte sim;
	public boolean enable;
	public byte[] apn = new byte[16];

	/**
	 * Private, so instances come only from fromIntent, which sets the type.
	 */
	private NetworkEnableRequest() {

	}

	public static Intent buildIntent(byte sim, boolean enable, byte[] apn) {

		Intent intent = new Intent();
		intent.putExtra("enable", enable);
		intent.putExtra("apn", apn);
		intent.putExtra("sim", sim);
		intent.setAction("socblue.ACTION.REQUESTID_NETWORK_ENABLE");

		return intent;
	}

	public static NetworkEnableRequest fromIntent(Intent intent) {

		NetworkEnableRequest req = new NetworkEnableRequest();
		req.type = 0x14;

		req.enable = intent.getBooleanExtra("enable", false);
		req.apn = intent.getByteArrayExtra("apn");
		// A missing sim extra defaults to SIM 1 and a missing enable to false.
		req.sim = intent.getByteExtra("sim", (byte) 0x01);

		return req;
	}

	public final PacketBuffer encode() {

		PacketBuffer buffer = new PacketBuffer();
		buffer.writeByte(type);
		buffer.writeByte(sim);

		// the APN field is always 16 bytes, zero padded
		for (int i = 0; i < 16; i++) {

			// APNs over 16 bytes are cut and a null or shorter APN is padded, so a 5-byte APN
			// gives 5 bytes then 11 zeros before the enable byte.
			if (this.apn != null && i < this.apn.length)
				buffer.writeByte(this.apn[i]);
			else
				buffer.writeByte((byte) 0x00);
		}

		buffer.writeByte(enable == true ? (byte) 0x01 : (byte) 0x00);

		return buffer;
	}
}
