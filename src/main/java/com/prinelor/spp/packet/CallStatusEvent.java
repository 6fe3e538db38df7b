package com.prinelor.spp.packet;

/**
 * type and simId default to 3 and 1; this type is separate from opcode.
 */
public final class CallStatusEvent extends EventBase {

	public byte type = (byte) 0x03;
	public long timestamp = 0;
	public String number = null;
	public byte simId = (byte) 0x01;
	public boolean outgoing;
}
