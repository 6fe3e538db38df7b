/*
 * Handles the composer's messages. Code 103091 sends the message and finishes the activity when
 * sendMms returns 0, and code 101010 exits the process.
 */
package com.prinelor.spp;

import android.os.Handler;
import android.os.Message;

final class MmsCreaterHandler extends Handler {
	final MmsCreaterActivity activity;

	private MmsCreaterHandler(MmsCreaterActivity mmscreateractivity) {
		activity = mmscreateractivity;

	}

	MmsCreaterHandler(MmsCreaterActivity mmscreateractivity, byte unused) {
		this(mmscreateractivity);
	}

	public void handleMessage(Message message) {
		switch (message.what) {
		case 103091:
			byte simSlot = 1;
			// Only arg1 1 picks SIM slot 2; arg1 0, 2 or any other value keeps slot 1.
			if (message.arg1 == 1)
				simSlot = 2;
			if (activity.sendMms(simSlot) == 0)
				activity.finish();
			break;
		case 101010:
			System.exit(1);
		}
	}
}
