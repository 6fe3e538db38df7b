/*
 * Builds the end-call request, a broadcast with no extras; the command instance holds only the
 * inherited type byte.
 */
package com.prinelor.spp.packet;

import android.content.Intent;

public final class EndCallCommand extends Command {

    public EndCallCommand() {
    }

    public static Intent buildIntent() {
    	final Intent intent = new Intent();
		intent.setAction("socblue.ACTION.REQUESTID_END_CALL");
		return intent;
    }

}
