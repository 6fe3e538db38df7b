/*
 * Turns a device name from an Intent into a fixed 112-byte UTF-16LE field. toPacket writes type
 * byte 7 and then all 112 bytes.
 */
package com.prinelor.spp.packet;

import android.content.Intent;
import android.os.Bundle;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public final class DeviceNameCommand extends Command {

    public byte[] nameBytes;

    public DeviceNameCommand() {
    	this.nameBytes = new byte[112];
    }

    public static DeviceNameCommand fromIntent(Intent intent) {
    	byte[] arr = null;
    	
    	Bundle b = intent.getExtras();
    	DeviceNameCommand cmd = new DeviceNameCommand();
    	cmd.type = 7;
		String deviceName = b.getString("name");
		try {
			arr = deviceName.getBytes("UTF-16LE");
		} catch (UnsupportedEncodingException e) {

		}
		// The field is zeroed before copying, so a short name is padded with zero bytes.
		Arrays.fill(cmd.nameBytes, (byte) 0);
		int i;
		// Copies min(112, encoded length) bytes. "AB" encodes to 4 bytes and leaves 108 zeros,
		// while a name longer than 56 UTF-16 units is cut at byte 112.
		if (cmd.nameBytes.length > arr.length) {
			i = arr.length;
		} else {
			i = cmd.nameBytes.length;
		}
		System.arraycopy(arr, 0, cmd.nameBytes, 0, i);
		return cmd;
	}

	public final PacketBuffer toPacket() {
		PacketBuffer buffer = new PacketBuffer();
		buffer.writeByte(this.type);
		for (int i = 0; i < this.nameBytes.length; i++) {
			buffer.writeByte(this.nameBytes[i]);
		}
		return buffer;
	}
}
