/*
 * Parses a packet into an opcode and a channel byte; packets under two bytes give null instead of
 * an event.
 */
package com.prinelor.spp.packet;

public final class UnknownChannelEvt extends EventBase {
    public byte channel;

    public static UnknownChannelEvt parse(PacketBuffer buffer) {
    	UnknownChannelEvt evt = new UnknownChannelEvt();
    	if (buffer.size() < 2) {
    		Logger.logWarn("!!!Soc, Packet length no enough to parse UnknowChannelEvt");
    		evt = null;
    	} else {
	    	try {
		    	evt.opcode = buffer.readByte(0);
		    	evt.channel = buffer.readByte(1);
	    	} catch (IndexOutOfBoundsException e) {
	    		Logger.logException(e); 
	    	}
    	}
    	return evt;
    }
}
