/*
 * Parses opcode and one value byte; on a short buffer the exception is logged and the event
 * returns with unread fields at 0.
 */
package com.prinelor.spp.packet;

public final class ValueEvent extends EventBase {

	public byte value;

	public static ValueEvent fromBuffer(PacketBuffer buffer) {
		ValueEvent evt = new ValueEvent();

		try {
			evt.opcode = buffer.readByte(0);
			evt.value = buffer.readByte(1);
		} catch (IndexOutOfBoundsException e) {
			Logger.logException(e);
		}

		return evt;
	}
}
