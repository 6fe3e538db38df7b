/*
 * Ends the message thread activity when a reply-timeout broadcast arrives, like the composer's
 * receiver does.
 */
package com.prinelor.spp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class MmsThreadReceiver extends BroadcastReceiver {
	final MmsThreadActivity activity;

	private MmsThreadReceiver(MmsThreadActivity mmsthreadactivity) {
		activity = mmsthreadactivity;

	}

	/**
	 * The byte argument is ignored; it gives other classes a constructor, because the one-argument
	 * form is private.
	 */
	MmsThreadReceiver(MmsThreadActivity mmsthreadactivity, byte unused) {
		this(mmsthreadactivity);
	}

	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// A service timeout closes the conversation, and other actions are ignored.
		if ("socblue.action.REPLYID_TIMEOUT".equals(action)) {
			activity.finish();
		}
	}
}
