/*
 * Holds the result of enabling or disabling a SIM's network, built either from a packet or from
 * Intent extras.
 */
package com.prinelor.spp.packet;

import android.content.Intent;
import android.os.Bundle;

public final class NetworkEnableEvt extends EventBase {
    public byte status;
    public byte simSlot;
    public boolean enabled;
    public boolean rootFailed =false;

    /**
     * Missing extras read as 0 or false, per Bundle defaults. rootFailed can become true only on
     * this path, since parse never sets it.
     */
    public static NetworkEnableEvt parseIntent(Intent intent){
    	NetworkEnableEvt evt = new NetworkEnableEvt();
    	Bundle b = intent.getExtras();
    	evt.status = b.getByte("status");
    	evt.simSlot = b.getByte("idsim");
    	evt.enabled = b.getBoolean("enable");
    	evt.rootFailed = b.getBoolean("rootFailure");
    	return evt;
    }
    
    public static NetworkEnableEvt parse(PacketBuffer buffer) {
    	NetworkEnableEvt evt = new NetworkEnableEvt();
        try {
        	evt.opcode = buffer.readNext();
        	evt.status = buffer.readNext();
        	evt.simSlot = buffer.readNext();
        	// Any non-zero fourth byte counts as enabled. A packet shorter than four bytes makes
        	// the method return null.
        	evt.enabled = buffer.readNext() != 0;
        } catch (IndexOutOfBoundsException e) {
    		Logger.logWarn("!!!Soc, Packet length not enough to parse NetworkEnableEvt");
    		Logger.logException(e);
    		return null;
    	}
        return evt;
    }
}
