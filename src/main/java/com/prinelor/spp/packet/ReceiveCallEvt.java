/*
 * Parses a packet into a SIM number at byte 1 and a caller's number from byte 2.
 */
package com.prinelor.spp.packet;

public final class ReceiveCallEvt extends EventBase {
    public byte simNum;
    public String number;

    public static ReceiveCallEvt parse(PacketBuffer buffer) {
    	ReceiveCallEvt evt = new ReceiveCallEvt();
    	// 44 bytes cover the two header bytes plus the full 42-byte number field.
    	if (buffer.size() < 44) {
    		Logger.logWarn("!!!Soc, Packet length not enough to parse ReceiveCallEvt");
    		evt = null;
    	} else {
	    	try {
		    	evt.opcode = buffer.readByte(0);
		    	evt.simNum = buffer.readByte(1);
		    	
		    	// The number ends at the first zero byte or after 42 bytes, with each byte mapped
		    	// straight to one char.
		    	int length = 42;
		    	char[] chars = new char[length];
		    	for (int i = 0; i < length; i++) {
		    		byte b = buffer.readByte(i + 2);
		    		if (b != 0)
		    			chars[i] = (char) b;
		    		else {
		    			length = i;
		    			break;
		    		}
		    	}
		    	evt.number = new String(chars, 0, length);
		    	Logger.logDebug("   Soc msg, incoming call");
	    	} catch (IndexOutOfBoundsException e) {
	    		Logger.logException(e); 
	    	}
    	}
    	return evt;
    }
}
