/*
 * Reads the mute flag from an intent's extras; a missing mute extra gives false.
 */
package com.prinelor.spp.packet;

import android.content.Intent;
import android.os.Bundle;

public final class MuteEvent extends Command {
	public boolean mute;

	public static MuteEvent fromIntent(Intent intent) {

		Bundle bundle = intent.getExtras();

		MuteEvent mEvent = new MuteEvent();

		mEvent.mute = bundle.getBoolean("mute");

		return mEvent;
	}
}
