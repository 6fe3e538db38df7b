/*
 * Parses a firmware update status event from its opcode and status bytes.
 */
package com.prinelor.spp.packet;

public final class FotaEvent extends EventBase {
	public byte status;

	public static FotaEvent fromBuffer(PacketBuffer buffer) {
		FotaEvent evt = new FotaEvent();

		// Requires at least three bytes although only bytes 0 and 1 are read; shorter buffers
		// return null.
		if (buffer.size() < 3) {
			Logger.logWarn("!!!Soc, Packet length not enough to parse FOTA");
			evt = null;
		} else {
			try {
				evt.opcode = buffer.readByte(0);
				evt.status = buffer.readByte(1);

			} catch (IndexOutOfBoundsException e) {
				Logger.logException(e);
			}
		}

		return evt;
	}
}
