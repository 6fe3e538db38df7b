/*
 * Carries an integer connect option, sent as the "Option" extra of the broadcast Intent that
 * buildIntent returns.
 */
package com.prinelor.spp.packet;

import android.content.Intent;

public final class ConnectOptionCommand extends Command {
    

    public ConnectOptionCommand() {
    }

    public int option;

    public static Intent buildIntent(int option) {
    	final Intent intent = new Intent();
		intent.putExtra("Option", option);
		intent.setAction("socblue.ACTION.REQUESTID_CONNECT_OPTION");
		return intent;
    }

}
