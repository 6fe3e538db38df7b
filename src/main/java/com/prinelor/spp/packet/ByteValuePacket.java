/*
 * Adds a single public byte value to Command, with no parsing or encoding of its own.
 */
package com.prinelor.spp.packet;

public final class ByteValuePacket extends Command {
	public byte value;
}
