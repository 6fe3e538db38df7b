/*
 * Parses a two-byte event whose byte 1 sets flag.
 */
package com.prinelor.spp.packet;

public final class FlagEvent extends EventBase {

	public boolean flag;

	public static FlagEvent fromBuffer(PacketBuffer buffer) {
		FlagEvent evt = new FlagEvent();
		try {
			evt.opcode = buffer.readByte(0);
			// Only exactly 0x01 sets flag; 0x02 or any other value gives false, and a short buffer
			// leaves the default event.
			if (buffer.readByte(1) == (byte) 0x01)
				evt.flag = true;
			else
				evt.flag = false;
		} catch (IndexOutOfBoundsException e) {
			Logger.logException(e);
		}

		return evt;
	}
}
