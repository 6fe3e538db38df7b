/*
 * Reads an event whose opcode is byte 0 and whose status is a 16-bit value taken from bytes 1 and
 * 2.
 */
package com.prinelor.spp.packet;

public final class ApnConfigEvent extends EventBase {
	public short status;

	public static ApnConfigEvent fromBuffer(PacketBuffer buffer) {

		ApnConfigEvent evt = new ApnConfigEvent();
		try {
			evt.opcode = buffer.readByte(0);

			// little-endian short at bytes 1 and 2
			short val1 = (short) ((buffer.readByte(2) << 8 & 0xFF00));
			short val2 = (short) (buffer.readByte(1) & 0xFF);

			// Masking with 0xFF00 and 0xFF stops sign extension, so bytes 0x01, 0x02 give status
			// 0x0201 (513).
			evt.status = (short) (val1 | val2);

		} catch (IndexOutOfBoundsException e) {
			// With under three bytes the warning is logged and the event is still returned, with
			// unread fields left at 0.
			Logger.logWarn("!!!Soc, Packet length not enough to parse ApnconfigEvt, size: "
							+ buffer.size());
			Logger.logException(e);
		}

		return evt;
	}
}
