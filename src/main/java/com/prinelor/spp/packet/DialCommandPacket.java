/*
 * Turns a dial intent into a command holding the SIM number and the dialed number as a fixed
 * 82-byte UTF-16LE field.
 */
package com.prinelor.spp.packet;

import android.content.Intent;
import android.os.Bundle;

import java.io.UnsupportedEncodingException;

public final class DialCommandPacket extends Command {
	public byte simNum;
	public String number;
	public byte[] content = new byte[82];

	// convert from intent
	public static DialCommandPacket fromIntent(Intent intent) {
		DialCommandPacket pkt = null;
		Bundle bundle = intent.getExtras();

		// Only intents with IS_CMD true produce a packet; otherwise fromIntent returns null.
		boolean isCmd = bundle.getBoolean("IS_CMD");
		if (isCmd) {

			pkt = new DialCommandPacket();
			pkt.type = 2;
			pkt.simNum = bundle.getByte("simNum");
			pkt.number = bundle.getString("number");

			byte[] content = null;
			try {
				content = pkt.number.getBytes("UTF-16LE");

			} catch (UnsupportedEncodingException e) {
			}

			// The field is zeroed first so a short number ends in zeros: "123" fills 6 bytes and
			// leaves 76 zero bytes.
			java.util.Arrays.fill(pkt.content, (byte) 0x00);

                    // Numbers over 41 characters are cut to the first 82 bytes.
                    int length = (pkt.content.length > content.length)
                            ? content.length : pkt.content.length;

                    System.arraycopy(content, 0, pkt.content, 0, length);

		}

		return pkt;
	}
}
