/*
 * Builds a RetrieveCallEvt from a packet buffer, reading byte 0 as the opcode and byte 1 as the
 * call state, or returns null when under two bytes.
 */
package com.prinelor.spp.packet;

public final class RetrieveCallEvt extends EventBase {
    public byte callState;

    public static RetrieveCallEvt parse(PacketBuffer buffer) {
    	RetrieveCallEvt evt = new RetrieveCallEvt();
    	if (buffer.size() < 2) {
    		Logger.logWarn("!!!Soc, Packet length no enough to parse RetrieveCallEvt");
    		evt = null;
    	} else {
	    	// An index exception is only logged, so the event is still returned with whatever
	    	// fields were read.
	    	try {
		    	evt.opcode = buffer.readByte(0);
		    	evt.callState = buffer.readByte(1);
	    	} catch (IndexOutOfBoundsException e) {
	    		Logger.logException(e); 
	    	}
    	}
    	return evt;
    }
}
