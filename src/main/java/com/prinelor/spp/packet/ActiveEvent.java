/*
 * Parses a two-byte event: byte 0 is the opcode and any nonzero byte 1 sets active, so 0x02 also
 * counts as active.
 */
package com.prinelor.spp.packet;

public final class ActiveEvent extends EventBase {

	public boolean active;

	public static ActiveEvent fromBuffer(PacketBuffer buffer) {
		ActiveEvent evt = new ActiveEvent();
		try {
			evt.opcode = buffer.readByte(0);
			if (buffer.readByte(1) == (byte) 0x00)
				evt.active = false;
			else
				evt.active = true;
		} catch (IndexOutOfBoundsException e) {
			// A short buffer is only logged, and the event still comes back with active false and
			// opcode 0 if byte 0 was missing too.
			Logger.logException(e);
		}

		return evt;
	}
}
