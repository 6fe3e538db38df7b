/*
 * Parses a packet into an opcode and a call ID; packets under two bytes give null.
 */
package com.prinelor.spp.packet;

public final class PickCallEvt extends EventBase {
    public byte callId;

    public static PickCallEvt parse(PacketBuffer buffer) {
    	PickCallEvt evt = new PickCallEvt();
    	if (buffer.size() < 2) {
    		Logger.logWarn("!!!Soc, Packet length not enough to parse PickCall");
    		evt = null;
    	} else {
	    	try {
		    	evt.opcode = buffer.readByte(0);
		    	evt.callId = buffer.readByte(1);
	    	} catch (IndexOutOfBoundsException e) {
	    		Logger.logException(e); 
	    	}
    	}
    	return evt;
    }
}
