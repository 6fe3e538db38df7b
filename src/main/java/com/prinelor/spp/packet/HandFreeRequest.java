/*
 * Builds the hands-free intent carrying isHandFree; the action is set through the Intent
 * constructor.
 */
package com.prinelor.spp.packet;

import android.content.Intent;

public final class HandFreeRequest extends Command {
	public boolean handFree = false;

	public static Intent buildIntent(boolean isHandFree) {
		Intent intent = new Intent("socblue.ACTION.HAND_FREE_PAY_QI");
		intent.putExtra("isHandFree", isHandFree);
		return intent;
	}
}
