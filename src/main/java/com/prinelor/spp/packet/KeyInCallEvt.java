/*
 * Parses a packet into an opcode at byte 0 and a key code at byte 1, returning null when there are
 * fewer than two bytes.
 */
package com.prinelor.spp.packet;

public final class KeyInCallEvt extends EventBase {
    public byte keyCode;

    public static KeyInCallEvt parse(PacketBuffer buffer) {
    	KeyInCallEvt evt = new KeyInCallEvt();
    	if (buffer.size() < 2) {
    		Logger.logWarn("!!!Soc, Packet length not enough to parse KeyInCall");
    		evt = null;
    	} else {
	    	try {
		    	evt.opcode = buffer.readByte(0);
		    	evt.keyCode = buffer.readByte(1);
	    	} catch (IndexOutOfBoundsException e) {
	    		Logger.logException(e); 
	    	}
    	}
    	return evt;
    }
}
