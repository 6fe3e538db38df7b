/*
 * Builds the service status request, which DeviceStateManager's receiver answers by calling
 * broadcastStatus.
 */
package com.prinelor.spp.packet;

import android.content.Intent;

public final class ServiceStatusCommand extends Command {

    public ServiceStatusCommand() {
    }

    public static Intent buildIntent() {
    	Intent intent = new Intent();
		intent.setAction("socblue.ACTION.REQUESTID_GET_SERVICE_STATUS");
		return intent;
    }
}
