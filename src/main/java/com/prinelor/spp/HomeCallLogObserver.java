/*
 * Watches a content source and, on each change notice it gets through the given handler, asks the
 * home activity to refresh its call log title.
 */
package com.prinelor.spp;

import android.database.ContentObserver;
import android.os.Handler;

final class HomeCallLogObserver extends ContentObserver {
	final HomeActivity activity;

	HomeCallLogObserver(HomeActivity homeactivity, Handler handler) {
		super(handler);
		activity = homeactivity;
	}

	public final void onChange(boolean selfChange) {
		activity.updateCallLogTitle();
	}
}
