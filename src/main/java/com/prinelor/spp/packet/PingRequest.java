/*
 * Builds the one-byte ping packet that holds only OPCODE 0x10.
 */
package com.prinelor.spp.packet;

public final class PingRequest extends Command {

	public static byte OPCODE = 0x10;

	public static PacketBuffer build() {
		PacketBuffer buffer = new PacketBuffer(1);
		buffer.writeByte(OPCODE);
		return buffer;
	}
}
