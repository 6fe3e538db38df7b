/*
 * Parses a packet into a two-byte status at offsets 1–2, a SIM number at 3 and a transaction ID at
 * 4–5. It checks no size first: a short packet is logged, and the event is returned with the
 * unread fields at 0.
 */
package com.prinelor.spp.packet;

import android.util.Log;

public final class SmsEvt extends EventBase {
    public byte simNum;
    public short status;
    public short transId;

    public static SmsEvt parse(PacketBuffer buffer) {
    	SmsEvt evt = new SmsEvt();
    	try {
    		evt.opcode = buffer.readByte(0);
	    	evt.status = PacketStrings.readShort(buffer.readByte(1), buffer.readByte(2));
	    	evt.simNum = buffer.readByte(3);
	    	evt.transId = PacketStrings.readShort(buffer.readByte(4), buffer.readByte(5));
			Log.i("t8"," smsEvt :"+evt.opcode+"=="+				evt.status);
	    	} catch (IndexOutOfBoundsException e) {
	    	Logger.logWarn("!!!Soc, Packet length not enough to parse Sms, size: " + buffer.size());
	    	Logger.logException(e);
    	}
        
    	return evt;
    }

}
