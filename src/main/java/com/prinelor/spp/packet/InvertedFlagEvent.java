/*
 * Parses a two-byte event where byte 1 is inverted: 0 means enabled, any other value disabled.
 */
package com.prinelor.spp.packet;

public final class InvertedFlagEvent extends EventBase {

	public boolean enabled = false;

	public static InvertedFlagEvent fromBuffer(PacketBuffer buffer) {
		InvertedFlagEvent evt = new InvertedFlagEvent();
		try {
			evt.opcode = buffer.readByte(0);
			// a zero byte means enabled
			evt.enabled = (buffer.readByte(1) != 0 ? false : true);
		} catch (IndexOutOfBoundsException e) {
			Logger.logException(e);
			// A short buffer yields null here rather than a default event.
			evt = null;
		}

		return evt;
	}
}
