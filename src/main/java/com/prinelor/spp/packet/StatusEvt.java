/*
 * Reads an opcode and one value byte; a short packet still returns the event, with unreached
 * fields left at their defaults.
 */
package com.prinelor.spp.packet;

public final class StatusEvt extends EventBase {
    public byte value;

    public static StatusEvt parse(PacketBuffer buffer) {
    	StatusEvt evt = new StatusEvt();
    	try {
	    	evt.opcode = buffer.readByte(0);
	    	evt.value = buffer.readByte(1);
    	} catch (IndexOutOfBoundsException e) {
    		Logger.logException(e); 
    	}
    	return evt;
    }
}
