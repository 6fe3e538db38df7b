/*
 * Carries one firmware chunk. fromIntent copies the completion flag, version, sequence number,
 * checksum and exactly 128 code bytes from the extras. toPacket writes type, complete, version,
 * sequence, the 128 code bytes and the checksum, in that order.
 */
package com.prinelor.spp.packet;

import android.content.Intent;
import android.os.Bundle;

public final class FirmwareDataCommand extends Command {
	

	public byte complete;
    public short version;
	public int sequence;
	public byte[] code;
	public int checkSum;
	
	
	public FirmwareDataCommand() {
    	this.code = new byte[128];
    	
    }

    /**
     * fromIntent does not set type, so toPacket writes whatever type holds, which is 0 by default.
     */
    public static FirmwareDataCommand fromIntent(Intent intent) {
    	Bundle b = intent.getExtras();
    	
		FirmwareDataCommand cmd = new FirmwareDataCommand();
		cmd.complete = b.getByte("complete");
		cmd.version = b.getShort("version");
		cmd.sequence = b.getInt("seq");
		cmd.checkSum = b.getInt("checkSum");
		byte[] arr = b.getByteArray("code");
		// Only the first 128 bytes of the "code" extra are copied.
		for (int i = 0; i < cmd.code.length; i++)
			cmd.code[i] = arr[i];
		return cmd;
	}
	
	public final PacketBuffer toPacket() {
		PacketBuffer buffer = new PacketBuffer();
		buffer.writeByte(this.type);
		buffer.writeByte(this.complete);
		buffer.writeShort(this.version);
		buffer.writeInt(this.sequence);
		
		for(int i =0;i<this.code.length;i++){
			buffer.writeByte(this.code[i]);
		}
		buffer.writeInt(this.checkSum);
		return buffer;
	}
}
