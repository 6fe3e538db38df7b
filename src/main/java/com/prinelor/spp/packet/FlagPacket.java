/*
 * Adds a single boolean flag to Command, with no parsing or encoding of its own.
 */
package com.prinelor.spp.packet;

public final class FlagPacket extends Command {
	public boolean flag;
}
