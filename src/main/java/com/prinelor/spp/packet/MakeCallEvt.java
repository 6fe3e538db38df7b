/*
 * Carries the status of an outgoing call, built either from a packet or from a broadcast Intent.
 */
package com.prinelor.spp.packet;

import android.content.Intent;

public final class MakeCallEvt extends EventBase {
    public byte status;

    /**
     * Reads only the "status" byte extra; opcode is left unset because no packet is involved.
     */
    public static MakeCallEvt parseIntent(Intent intent){
    	MakeCallEvt evt = new MakeCallEvt();
    	evt.status = intent.getExtras().getByte("status");
    	return evt;
    }
    
    public static MakeCallEvt parse(PacketBuffer buffer) {
    	MakeCallEvt evt = new MakeCallEvt();
    	// Fewer than two bytes give null; otherwise byte 0 is the opcode and byte 1 the status.
    	if (buffer.size() < 2) {
    		Logger.logWarn("!!!Soc, Packet length not enough to parse MakeCall");
    		evt = null;
    	} else {
	    	try {
		    	evt.opcode = buffer.readByte(0);
		    	evt.status = buffer.readByte(1);
	    	} catch (IndexOutOfBoundsException e) {
	    		Logger.logException(e); 
	    	}
    	}
    	return evt;
    }
}
