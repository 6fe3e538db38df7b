/*
 * Reads an "open" flag from an Intent and writes it as type byte 48 followed by 1 for open or 0
 * otherwise.
 */
package com.prinelor.spp.packet;

import android.content.Intent;
import android.os.Bundle;

public final class OpenCommand extends Command {
	
   boolean open = false;

    public OpenCommand() {
    }

    
    
    public static OpenCommand fromIntent(Intent intent) {
    	Bundle b = intent.getExtras();
		OpenCommand cmd = new OpenCommand();
		cmd.type = 48;
		// getBoolean returns false when the extra is missing, so a missing flag is sent as 0.
		cmd.open = b.getBoolean("open");
		return cmd;
	}

	public final PacketBuffer toPacket() {
		PacketBuffer buffer = new PacketBuffer();
		buffer.writeByte(this.type);
		if (this.open)
			buffer.writeByte((byte) 1);
		else
			buffer.writeByte((byte) 0);
		return buffer;
	}
}
