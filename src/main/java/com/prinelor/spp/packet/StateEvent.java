/*
 * Parses a two-byte event whose byte 1 sets state.
 */
package com.prinelor.spp.packet;

public final class StateEvent extends EventBase {

	public boolean state;

	public static StateEvent fromBuffer(PacketBuffer buffer) {
		StateEvent evt = new StateEvent();
		try {
			evt.opcode = buffer.readByte(0);
			// Only 0x01 means true; on a short buffer the exception is logged and a default false
			// event is returned.
			if (buffer.readByte(1) == (byte) 0x01)
				evt.state = true;
			else
				evt.state = false;
		} catch (IndexOutOfBoundsException e) {
			Logger.logException(e);
		}

		return evt;
	}
}
