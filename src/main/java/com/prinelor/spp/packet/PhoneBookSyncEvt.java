/*
 * Parses one phone-book entry packet and can repackage it as a broadcast Intent for the sync
 * action.
 */
package com.prinelor.spp.packet;

import android.content.Intent;

public final class PhoneBookSyncEvt extends EventBase {
	public  byte status;
	public  byte simNum;
	public  String name;
	public  String number;
	public  short entryIndex;
	public  short total;

    /**
     * The Intent's status and total come from the arguments, not from the fields. The number goes
     * under the "numrec" key.
     */
    public Intent toIntent(short totalPbCount, byte resultCode){

    	Intent intent = new Intent();
		intent.putExtra("status", resultCode);
		intent.putExtra("simNum", simNum);
		intent.putExtra("name", name);
		intent.putExtra("numrec", number);
		intent.putExtra("index",entryIndex );	
		intent.putExtra("total", totalPbCount);		

		intent.setAction("socblue.action.REPLYID_PHONE_BOOK_SYNC");
    	return intent;
    }
    public static PhoneBookSyncEvt parse(PacketBuffer buffer) {
    	PhoneBookSyncEvt evt = new PhoneBookSyncEvt();
    	// 123 bytes are needed because the last field, the entry index, sits at offsets 121 and
    	// 122; the total field is never filled here.
    	if (buffer.size() < 123) {
    		Logger.logWarn("!!!Soc, Packet length not enough to parse PhoneBookSync");
    		evt = null;
    	} else {
	    	try {
	    		
		    	evt.opcode = buffer.readByte(0);
		    	evt.status = buffer.readByte(1);
		    	evt.simNum = buffer.readByte(2);
		    	// The name takes 36 bytes from offset 3, ending where the number starts at 39. The
		    	// number takes 82 bytes, ending at 121.
		    	evt.name = PacketStrings.readUnicodeString(buffer, 3, 12*3);
				evt.number = PacketStrings.readUnicodeString(buffer, 39,41 * 2);
		    	evt.entryIndex = PacketStrings.readShort(buffer.readByte(121), buffer.readByte(122));	    	
	    	} catch (IndexOutOfBoundsException e) {
	    		Logger.logException(e); 
	    	}
    	}
    	return evt;
    }
}
