/*
 * Builds an APN configuration packet from an Intent's extras: an APN byte array, a user name and a
 * password. fromIntent fills the fields and sets type -112. toPacket then writes the type byte,
 * the APN bytes, 32 user bytes and 32 password bytes, in that order.
 */
package com.prinelor.spp.packet;

import android.content.Intent;
import android.os.Bundle;

public final class ApnConfigCommand extends Command {

    public ApnConfigCommand() {
    	this.userName = null;
    	this.password = null;
    	// These are default sizes. fromIntent replaces apn with the extra's array as given, so the
    	// APN section of the packet takes that array's length.
    	this.apn = new byte[30];
    	this.userBytes = new byte[32];
    	this.passwordBytes = new byte[32];
    }

    public String userName, password;
    public byte[] apn,userBytes,passwordBytes;
    
    public static ApnConfigCommand fromIntent(Intent intent) {
    	Bundle b = null;
    	byte[] arr = null;
    	
    	ApnConfigCommand cmd = new ApnConfigCommand();
    	b = intent.getExtras();
    	cmd.type = -112;
    	cmd.apn = b.getByteArray("apn");
    	cmd.userName = b.getString("user");
		cmd.password = b.getString("passwd");
		// getBytes uses the platform default charset. Copying stops at the first missing source
		// byte: for "abc" the read of index 3 throws and is caught, so bytes 3 to 31 stay zero. A
		// value longer than 32 bytes is cut to 32.
		arr = cmd.userName.getBytes();
		
		try {
			for (int i = 0; i < cmd.userBytes.length; i++) 
				cmd.userBytes[i] = arr[i];
		} catch (IndexOutOfBoundsException e){}
		
		arr = cmd.password.getBytes();
		try {
			for (int j = 0; j < cmd.passwordBytes.length; j++)
				cmd.passwordBytes[j] = arr[j];
		} catch (IndexOutOfBoundsException e) {

		}
		return cmd;
	}
	
	public final PacketBuffer toPacket() {
		PacketBuffer buffer = new PacketBuffer();
		buffer.writeByte(this.type);
		
		for(byte b : this.apn){
			buffer.writeByte(b);
		}
		for(byte b : this.userBytes){
			buffer.writeByte(b);
		}
		for(byte b : this.passwordBytes){
			buffer.writeByte(b);
		}
		return buffer;
	}
}
