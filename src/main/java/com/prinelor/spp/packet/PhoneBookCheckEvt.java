/*
 * Parses a packet of at least seven bytes: opcode, status and SIM number, then the used and total
 * entry counts. Each count is a two-byte value built by PacketStrings.readShort. Shorter packets
 * give null.
 */
package com.prinelor.spp.packet;

public final class PhoneBookCheckEvt extends EventBase {
    public byte status;
    public byte simNum;
    public short usedCount;
    public short totalCount;

    
    public static PhoneBookCheckEvt parse(PacketBuffer buffer) {
    	PhoneBookCheckEvt evt = new PhoneBookCheckEvt();
    	if (buffer.size() < 7) {
    		Logger.logWarn("!!!Soc, Packet length not enough to parse PhoneBookCheck");
    		evt = null;
    	} else {
	    	try {
		    	evt.opcode = buffer.readByte(0);
		    	evt.status = buffer.readByte(1);
		    	evt.simNum = buffer.readByte(2);
		    	evt.usedCount = PacketStrings.readShort(buffer.readByte(3), buffer.readByte(4));
		    	evt.totalCount = PacketStrings.readShort(buffer.readByte(5), buffer.readByte(6));
	    	} catch (IndexOutOfBoundsException e) {
	    		Logger.logException(e); 
	    	}
    	}
    	return evt;
    }
}
