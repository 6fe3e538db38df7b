package com.prinelor.spp.packet;

/**
 * type and priority default to 3 and 1; this type is separate from opcode.
 */
public final class ConfigEvent extends EventBase {

	public byte type = (byte) 0x03;
	public long timestamp = 0;
	public String label = null;
	public byte priority = (byte) 0x01;
	public boolean enabled;
}
