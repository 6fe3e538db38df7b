package com.prinelor.spp;

import android.database.ContentObserver;
import android.os.Handler;

final class HomeDataObserver extends ContentObserver {
	final HomeActivity activity;

	HomeDataObserver(HomeActivity homeactivity, Handler handler) {
		super(handler);
		activity = homeactivity;
	}

	/**
	 * Every change re-runs updateCallLogTitle and ignores the self-change flag.
	 */
	public final void onChange(boolean selfChange) {
		activity.updateCallLogTitle();
	}
}
