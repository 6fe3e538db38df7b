/*
 * Parses a packet into an opcode and a command ID byte; packets under two bytes give null instead
 * of an event.
 */
package com.prinelor.spp.packet;

public final class UnknownCommandIdEvt extends EventBase {
    public byte commandId;

    public static UnknownCommandIdEvt parse(PacketBuffer buffer) {
    	UnknownCommandIdEvt evt = new UnknownCommandIdEvt();
    	if (buffer.size() < 2) {
    		Logger.logWarn("!!!Soc, Packet length no enough to parse UnknowCommandIDEvt");
    		evt = null;
    	} else {
	    	try {
		    	evt.opcode = buffer.readByte(0);
		    	evt.commandId = buffer.readByte(1);
	    	} catch (IndexOutOfBoundsException e) {
	    		Logger.logException(e); 
	    	}
    	}
    	return evt;
    }
}
