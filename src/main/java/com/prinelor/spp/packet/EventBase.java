/*
 * Holds the opcode read from byte 0 of each event, 0 until parsed.
 */
package com.prinelor.spp.packet;

public abstract class EventBase {
	public byte opcode = 0x00;
}
