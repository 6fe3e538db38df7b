/*
 * Parses an incoming SMS packet into type, timestamp, sender, content, and optional part and
 * checksum fields. The six-byte BCD timestamp becomes epoch milliseconds. If a main field fails,
 * the rest keep their defaults but the event is still returned; the trailing optional fields fail
 * silently.
 */
package com.prinelor.spp.packet;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public final class ReceiveSmsEvt extends EventBase {
	public  byte smsType;
	public  String sender;
	public  String content;
	public int partTotal = -1;
	public int partIndex = -1;
	public long timestamp ;
	public short checksum = -1;
	
	/**
	 * Nibbles are swapped: the low nibble gives the tens and the high nibble the units, each taken
	 * mod 10, so 0x32 decodes to 23.
	 */
	private static int decodeBcd(byte bcd) {
		return ((((bcd & 0x0F) % 10) * 10) + ((((bcd & 0xF0) >> 4) % 10))) & 0x0FF;  
	}
	
	private static long decodeTimestamp(byte[] t) {
		int month, date, year, hours, minutes, seconds;
		month = decodeBcd(t[1]);
		// A two-digit year above 90 maps to the previous century, so 99 becomes 1999, not 2099.
		year = decodeBcd(t[0]) + 2000;
		year = year > 2090 ? year - 100 : year;
		date = decodeBcd(t[2]);
		hours = decodeBcd(t[3]);
		minutes = decodeBcd(t[4]);
		seconds = decodeBcd(t[5]);
		
		// Parsing uses the default time zone and the lenient default parser, so out-of-range parts
		// roll over; a parse error gives 0.
		SimpleDateFormat sdf =new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
		
		try {
			long   time=sdf.parse(year
					+ "-" + month
					+ "-" + date
					+ " " + hours
					+ ":" + minutes
					+ ":" + seconds).getTime();
			return time;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return 0;
	}
	
    public static ReceiveSmsEvt parse(PacketBuffer buffer) {
    	ReceiveSmsEvt evt = new ReceiveSmsEvt();
    	
        try {
            byte[] time = new byte[6];
        	evt.opcode = buffer.readByte(0);
            evt.smsType = buffer.readByte(1);
            
        	for (int i = 0; i < time.length; i++)
        		time[i] = buffer.readByte(i + 2);
        	evt.timestamp = decodeTimestamp(time);
        	Logger.logDebug("####time: " + evt.timestamp);
	    	evt.sender = PacketStrings.readUnicodeString(buffer, 8, 44);
			// Bit 7 of the type picks the content reader. The type is masked to its low nibble
			// only afterwards, so the flag is not kept.
			if ((evt.smsType & (byte)0x80) != (byte)0){
				evt.content = PacketStrings.readName(buffer);
		    	
			}
			else{	
				evt.content = PacketStrings.readUnicodeString(buffer, 52, 80*2);
			}
			evt.smsType = (byte) (evt.smsType & 0x0F);
	    	Logger.logDebug("Receive msg, type: " + evt.smsType);
    	} catch (IndexOutOfBoundsException e) {
    		Logger.logException(e); 
    	}
    	
    	try{
	    	// Part fields exist only in packets of at least 214 bytes; otherwise they, and a
	    	// checksum without bytes 214–215, stay -1.
	    	if (buffer.size() >= 214) {
				evt.partTotal = buffer.readByte(212);
				evt.partIndex = buffer.readByte(213);
	        }
	    	
    	} catch (Exception e) {}
    	
    	try{
			evt.checksum = PacketStrings.readShort(buffer.readByte(214), buffer.readByte(215));
	    	
    	} catch (Exception e) {}
        
        return evt;
    }
}
