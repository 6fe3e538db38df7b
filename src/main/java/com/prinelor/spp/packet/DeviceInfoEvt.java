/*
 * Decodes a packet into mode, channel, device name, pairing key and MAC address. After rewinding
 * the buffer, it reads every field in order with readNext.
 */
package com.prinelor.spp.packet;

import android.util.Log;

public final class DeviceInfoEvt extends EventBase {
//	Payload after the opcode:
//	0  work mode
//	1  work channel
//	2  16-byte device name
//	18 3 reserved bytes
//	21 16-byte pairing key
//	37 6-byte MAC address
	
    private final int protocolVersion = 3;
    public byte mode; 
    public byte channel;
	public String deviceName;
	public String pairingKey;
	public String macAddress;
	public String nickname;

    public static DeviceInfoEvt parse(PacketBuffer buffer) {
    	DeviceInfoEvt evt = new DeviceInfoEvt();
    	try {
    		// Rewinds so the sequential reads start at the opcode even if the buffer was read
    		// before.
    		buffer.resetReadIndex();

	    	evt.opcode = buffer.readNext();
	    	evt.mode = buffer.readNext();
	    	evt.channel = buffer.readNext();
	    	
	    	byte[] bname = new byte[16];
	    	for(int i=0;i<16;i++){
	    		 bname[i] = buffer.readNext();
	    	}
	    	// Decodes with the platform default charset; trim strips the NUL or space padding left
	    	// in the fixed 16 bytes.
	    	evt.deviceName = new String(bname).trim();

	    	// These three bytes are read only to advance past them.
	    	byte[] rev = new byte[3];
	    	for(int i=0;i<3;i++){
	    		 rev[i] = buffer.readNext();
	    	} 
	    	byte[] bpkey = new byte[16];
	    	for(int i=0;i<16;i++){
	    		 bpkey[i] = buffer.readNext();
	    	}
	    	evt.pairingKey = new String(bpkey);
	    	// Replaces the raw string with 32 lowercase hex digits, two per byte: 0xAB prints as
	    	// "ab" and 0x05 as "05".
	    	evt.pairingKey	= String.format("%02x%02x%02x%02x%02x%02x" +
	    								"%02x%02x%02x%02x%02x%02x" + 
	    								"%02x%02x%02x%02x" , bpkey[0],bpkey[1],bpkey[2],bpkey[3],bpkey[4],bpkey[5],
													    		   bpkey[6],bpkey[7],bpkey[8],bpkey[9],bpkey[10],bpkey[11],
													    		   bpkey[12],bpkey[13],bpkey[14],bpkey[15]);	    		    

	    	byte[] bmac = new byte[6];
	    	for(int i=0;i<6;i++){
	    		 bmac[i] = buffer.readNext();
	    	}
	    	evt.macAddress = new String(bmac);
	    	// Gives 12 hex digits with no separators, e.g. bytes 0x00,0x1A,... start "001a".
	    	evt.macAddress	= String.format("%02x%02x%02x%02x%02x%02x" , bmac[0],bmac[1],bmac[2],bmac[3],bmac[4],bmac[5]);
	    
	    	Log.i("t1",evt.macAddress);
	    	
    	} catch (IndexOutOfBoundsException e) {
    		Logger.logException(e); 
    	}
    	return evt;
    }
}
