package com.prinelor.spp.packet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class EventParseTest {

	private static PacketBuffer packet(int size) {
		return PacketBuffer.wrap(new byte[size], size);
	}

	private static void put(PacketBuffer buffer, int offset, int... bytes) {
		for (int i = 0; i < bytes.length; i++)
			buffer.getBuffer()[offset + i] = (byte) bytes[i];
	}

	@Test
	public void phoneBookEntryReadsUtf16TextUpToNulAndLittleEndianIndex() {
		PacketBuffer buffer = packet(123);
		put(buffer, 0, 14, 0, 1, 'A', 0, 'n', 0, 0x4E, 0x67);
		put(buffer, 39, '1', 0, '0', 0, '+', 0);
		put(buffer, 121, 0x2C, 0x81);

		PhoneBookSyncEvt evt = PhoneBookSyncEvt.parse(buffer);

		assertEquals(14, evt.opcode);
		assertEquals(1, evt.simNum);
		assertEquals("An\u674e", evt.name);
		assertEquals("10+", evt.numrec);
		assertEquals((short) 0x812C, evt.entryIndex);
	}

	@Test
	public void phoneBookEntryShorterThanItsLayoutIsNull() {
		assertNull(PhoneBookSyncEvt.parse(packet(122)));
	}

	@Test
	public void deviceCheckReadsSimFlagsCodesAndLittleEndianBattery() {
		PacketBuffer buffer = packet(24);
		put(buffer, 0, 1, 0x10, '4', '6', '0', '0', '1');
		put(buffer, 16, 3, 5, 0xE8, 0x03, 0, 0, 0xFC, 0x01);

		DeviceCheckEvent evt = DeviceCheckEvent.fromBuffer(buffer);

		assertFalse(evt.hasFirstFlag);
		assertTrue(evt.hasSecondFlag);
		assertArrayEquals(new byte[] { '4', '6', '0', '0', '1', 0, 0 }, evt.firstArray);
		assertEquals(3, evt.firstByte);
		assertEquals(5, evt.secondByte);
		assertEquals(1000, evt.value);
		assertEquals((byte) 0xFC, evt.thirdByte);
		assertTrue(evt.hasThirdFlag);
		assertFalse(evt.extended);
	}
}
