/*
 * Parses the reply to a device name change: opcode at byte 0, status at byte 1.
 */
package com.prinelor.spp.packet;

public final class ChangeDeviceNameEvent extends EventBase {
	public byte deviceNameStatus;

	public static ChangeDeviceNameEvent fromBuffer(PacketBuffer buffer) {

		ChangeDeviceNameEvent evt = new ChangeDeviceNameEvent();
		// Buffers under two bytes return null rather than a partly filled event, so callers must
		// check for null.
		if (buffer.size() < 2) {
			Logger.logWarn("!!!Soc, Packet length not enough to parse ChangeDeviceName");
			evt = null;
		} else {
			try {
				evt.opcode = buffer.readByte(0);
				evt.deviceNameStatus = buffer.readByte(1);
			} catch (IndexOutOfBoundsException e) {
				Logger.logException(e);
			}
		}

		return evt;

	}
}
