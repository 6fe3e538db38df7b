/*
 * Parses a keypad event: opcode at byte 0 and the key at byte 1.
 */
package com.prinelor.spp.packet;

public final class KeyPadEvent extends EventBase {
	public byte key;

	public static KeyPadEvent fromBuffer(PacketBuffer buffer) {
		KeyPadEvent evt = new KeyPadEvent();
		try {
			evt.opcode = buffer.readByte(0);
			evt.key = buffer.readByte(1);
		} catch (IndexOutOfBoundsException e) {
			Logger.logException(e);
			Logger.logWarn("!!!Soc, Packet length no enough to parse KeyPad");
			// A short buffer is logged and null is returned, so callers must check for null.
			evt = null;
		}

		return evt;
	}
}
