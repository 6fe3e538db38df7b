/*
 * Checks the fixed 208-byte layout that SmsRequest.encode writes. Type, SIM and transId come
 * first, with transId low byte first. The number follows as UTF-16 from offset 4, then the text
 * from offset 48, and every unused byte is zero.
 */
package com.prinelor.spp.packet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class SmsRequestTest {

	@Test
	public void encodesNumberAndTextAsZeroPaddedUtf16LittleEndian() {
		SmsRequest req = new SmsRequest();
		req.type = 6;
		req.simNum = 2;
		req.transId = 0x0102;
		req.number = "+86";
		req.content = "Hi \u674e";

		PacketBuffer buffer = req.encode();
		byte[] wire = Arrays.copyOf(buffer.getBuffer(), buffer.size());

		assertEquals(208, wire.length);
		// transId 0x0102 goes out as 02 01. "+86" takes six bytes, and the rest of the number
		// field stays zero.
		assertArrayEquals(new byte[] { 6, 2, 0x02, 0x01, '+', 0, '8', 0, '6', 0, 0 },
				Arrays.copyOfRange(wire, 0, 11));
		assertArrayEquals(new byte[] { 'H', 0, 'i', 0, ' ', 0, 0x4E, 0x67, 0 },
				Arrays.copyOfRange(wire, 48, 57));
		assertArrayEquals(new byte[208 - 57], Arrays.copyOfRange(wire, 57, 208));
	}

	@Test
	public void emptyNumberAndTextEncodeAsZeroPadding() {
		SmsRequest req = new SmsRequest();
		req.number = "";
		req.content = "";

		PacketBuffer buffer = req.encode();

		assertArrayEquals(new byte[208], Arrays.copyOf(buffer.getBuffer(), buffer.size()));
	}
}
