/*
 * Parses a packet that carries only its opcode; an empty buffer gives null instead of an event.
 */
package com.prinelor.spp.packet;

public final class ReceiveCallEndEvt extends EventBase {

    public static ReceiveCallEndEvt parse(PacketBuffer buffer) {
    	ReceiveCallEndEvt evt = new ReceiveCallEndEvt();
    	if (buffer.size() <= 0) {
    		Logger.logWarn("!!!Soc, Packet length no enough to parse ReceiveCallEndEvt, cur size: " + buffer.size());
    		evt = null;
    	} else {
	    	try {
		    	evt.opcode    = buffer.readByte(0);
	    	} catch (IndexOutOfBoundsException e) {
	    		Logger.logException(e); 
	    	}
    	}
    	
    	return evt;
    }
}
