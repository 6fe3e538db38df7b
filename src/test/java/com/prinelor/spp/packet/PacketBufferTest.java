/*
 * Checks PacketBuffer's byte order and bounds: writes grow past the starting capacity, multi-byte
 * values go low byte first, and reads stop at the written size.
 */
package com.prinelor.spp.packet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Arrays;

import org.junit.Test;

public class PacketBufferTest {

	@Test
	public void writesMultiByteValuesLowByteFirst() {
		PacketBuffer buffer = new PacketBuffer(2);
		buffer.writeByte((byte) 0x0B);
		// 0x12345678 is stored as 78 56 34 12, which takes the size from 1 to 5, past the capacity
		// of 2.
		buffer.writeInt(0x12345678);
		buffer.writeShort((short) 0xFEDC);

		assertEquals(7, buffer.size());
		assertArrayEquals(new byte[] { 0x0B, 0x78, 0x56, 0x34, 0x12, (byte) 0xDC, (byte) 0xFE },
				Arrays.copyOf(buffer.getBuffer(), buffer.size()));
		assertEquals(0x0B, buffer.readNext());
		assertEquals(0x78, buffer.readNext());
	}

	@Test
	public void readsStopAtTheWrittenSize() {
		PacketBuffer buffer = new PacketBuffer();
		buffer.writeShort((short) 1);

		// Only indices 0 and 1 were written, so -1 and 2 must throw even if the backing array is
		// larger.
		for (int index : new int[] { -1, 2 }) {
			try {
				buffer.readByte(index);
				fail("read at " + index);
			} catch (IndexOutOfBoundsException expected) {
			}
		}
	}
}
