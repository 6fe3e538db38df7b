/*
 * Reads opcode, call action and call state as three consecutive bytes with readNext, so parsing
 * starts at the buffer's current read index.
 */
package com.prinelor.spp.packet;

public final class HoldCallEvent extends EventBase {
	public byte callAction;
	public byte callState;

	public static HoldCallEvent fromBuffer(PacketBuffer buffer) {
		HoldCallEvent evt = new HoldCallEvent();

		try {
			evt.opcode = buffer.readNext();
			evt.callAction = buffer.readNext();
			evt.callState = buffer.readNext();
		} catch (IndexOutOfBoundsException e) {
			// Not ok if the buffer isn't long enough!
			Logger.logWarn("!!!Soc, Packet length no enough to parse HoldCallEvt, len: "
							+ buffer.size());
		}

		// On a short buffer the warning is logged and the event is returned with unread fields
		// left at 0.
		return evt;
	}
}
