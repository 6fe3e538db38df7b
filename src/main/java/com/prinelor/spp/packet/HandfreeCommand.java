/*
 * Reads the "handfree" boolean extra; StateReceiver copies it into the manager's hands-free flag.
 * A missing extra reads as false.
 */
package com.prinelor.spp.packet;

import android.content.Intent;
import android.os.Bundle;

public final class HandfreeCommand extends Command {
    

    public HandfreeCommand() {
    }

    public boolean handfree;

    public static HandfreeCommand fromIntent(Intent intent) {
    	Bundle b = intent.getExtras();
    	HandfreeCommand cmd = new HandfreeCommand();
    	cmd.handfree = b.getBoolean("handfree");
    	return cmd;
    }

}
