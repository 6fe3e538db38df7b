package com.prinelor.spp;

import android.database.ContentObserver;
import android.os.Handler;

final class HomeContentObserver extends ContentObserver {
	final HomeActivity activity;

	HomeContentObserver(HomeActivity homeactivity, Handler handler) {
		super(handler);
		activity = homeactivity;
	}

	/**
	 * Every change notification re-runs updateMmsTitle, and the self-change flag is ignored.
	 */
	public final void onChange(boolean selfChange) {
		activity.updateMmsTitle();
	}
}
