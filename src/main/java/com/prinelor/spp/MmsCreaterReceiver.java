/*
 * Closes the message composer when a reply-timeout broadcast arrives; any other action is ignored.
 */
package com.prinelor.spp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class MmsCreaterReceiver extends BroadcastReceiver {
	final MmsCreaterActivity activity;

	private MmsCreaterReceiver(MmsCreaterActivity mmscreateractivity) {
		activity = mmscreateractivity;

	}

	/**
	 * The byte argument is ignored; it gives other classes a constructor, because the one-argument
	 * form is private.
	 */
	MmsCreaterReceiver(MmsCreaterActivity mmscreateractivity, byte unused) {
		this(mmscreateractivity);
	}

	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("socblue.action.REPLYID_TIMEOUT".equals(action)) {
			activity.finish();
		}
	}
}
