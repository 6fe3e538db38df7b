/*
 * Builds the device check request, a broadcast with no extras, which DeviceStateManager, its
 * update thread and its timer task send.
 */
package com.prinelor.spp.packet;

import android.content.Intent;

public final class DevCheckCommand extends Command {
    

    public DevCheckCommand() {
    }

    public static Intent buildIntent() {
    	final Intent intent = new Intent();
		intent.setAction("socblue.ACTION.REQUESTID_DEV_CHECK");
		return intent;
    }

}
