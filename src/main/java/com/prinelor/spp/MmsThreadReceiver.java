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
	 * The byte argument is ignored and only gives this constructor its own signature.
	 */
	MmsThreadReceiver(MmsThreadActivity mmsthreadactivity, byte unused) {
		this(mmsthreadactivity);
	}

	public void onReceive(Context context, Intent intent) {
		String s = intent.getAction();
		// An exception thrown from onReceive is uncaught on the main thread, so the process ends,
		// not just this screen.
		if ("socblue.action.REPLYID_TIMEOUT".equals(s)) {
			throw new RuntimeException("Service Time Out.");
		}
	}
}
