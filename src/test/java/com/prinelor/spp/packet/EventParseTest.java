/*
 * Feeds hand-built packets to each event parser and checks field offsets, UTF-16 text,
 * little-endian numbers and the length checks that reject short packets. packet() makes a
 * zero-filled buffer whose written size is the whole array. put() writes raw bytes at an offset,
 * so every byte it does not set stays zero.
 */
package com.prinelor.spp.packet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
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
		// Opcode 14 and SIM 1 come first. The name starts at offset 3 as UTF-16 with the low byte
		// first: 'A', 'n' and 0x674E, ended by the zero pair after them.
		put(buffer, 0, 14, 0, 1, 'A', 0, 'n', 0, 0x4E, 0x67);
		put(buffer, 39, '1', 0, '0', 0, '+', 0);
		// The entry index is the last two bytes, 0x2C then 0x81, read as 0x812C.
		put(buffer, 121, 0x2C, 0x81);

		PhoneBookSyncEvt evt = PhoneBookSyncEvt.parse(buffer);

		assertEquals(14, evt.opcode);
		assertEquals(1, evt.simNum);
		assertEquals("An\u674e", evt.name);
		assertEquals("10+", evt.number);
		assertEquals((short) 0x812C, evt.entryIndex);
	}

	@Test
	public void phoneBookEntryShorterThanItsLayoutIsNull() {
		// 122 bytes is one short of the 123 that the entry's layout spans, so parse returns null.
		assertNull(PhoneBookSyncEvt.parse(packet(122)));
	}

	@Test
	public void deviceCheckReadsSimFlagsCodesAndLittleEndianBattery() {
		PacketBuffer buffer = packet(24);
		// Flag byte 0x10 enables SIM 2 but not SIM 1. The code "46001" fills a seven-byte field
		// padded with zeros.
		put(buffer, 0, 1, 0x10, '4', '6', '0', '0', '1');
		put(buffer, 16, 3, 5, 0xE8, 0x03, 0, 0, 0xFC, 0x01);

		DeviceCheckEvent evt = DeviceCheckEvent.fromBuffer(buffer);

		assertFalse(evt.sim1Enabled);
		assertTrue(evt.sim2Enabled);
		assertArrayEquals(new byte[] { '4', '6', '0', '0', '1', 0, 0 }, evt.sim1Code);
		assertEquals(3, evt.sim1Ready);
		assertEquals(5, evt.sim2Ready);
		assertEquals(1000, evt.battery);
		assertEquals((byte) 0xFC, evt.batteryStatus);
		assertTrue(evt.sim1Roaming);
		assertFalse(evt.extended);
	}

	@Test
	public void shortStatusPacketsLeaveTheStateManagerAsItWas() {
		DeviceStateManager manager = new DeviceStateManager();
		PacketBuffer devCheck = packet(23);
		put(devCheck, 0, 1, 0x11);
		PacketBuffer incoming = packet(43);
		put(incoming, 0, 10, 1, '1', '0');

		// The device check is one byte under the 24 used above, and the incoming packet is 43
		// bytes. Both return 0, and the manager keeps its initial state.
		assertEquals(0, manager.handleStatusPacket(devCheck));
		assertEquals(0, manager.handleStatusPacket(incoming));
		assertFalse(manager.isSimEnabled((byte) 1));
		assertEquals(3, manager.getCallState().type);
	}

	@Test
	public void pickCallReadsItsCallId() {
		PacketBuffer buffer = packet(2);
		put(buffer, 0, 5, 2);

		assertEquals(2, PickCallEvt.parse(buffer).callId);
	}

	@Test
	public void versionWithoutDateCountsAsSupportingVoiceEnhance() {
		PacketBuffer buffer = packet(10);
		put(buffer, 0, 22, 'V', '1');

		VersionEvent evt = VersionEvent.fromBuffer(buffer);

		assertNull(evt.date);
		assertTrue(evt.supportsVoiceEnhance());
	}

	@Test
	public void deviceInfoPadsEachPairingKeyByteToTwoHexDigits() {
		PacketBuffer buffer = packet(44);
		put(buffer, 22, 0xAB, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 0x0F);

		// Each byte prints as two lowercase hex digits, so 1 gives "01" and 0x0F gives "0f".
		assertEquals("ab0102030405060708090a0b0c0d0e0f", DeviceInfoEvt.parse(buffer).pairingKey);
	}
}
