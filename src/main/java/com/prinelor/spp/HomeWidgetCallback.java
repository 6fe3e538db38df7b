package com.prinelor.spp;

import com.prinelor.spp.widget.TabCallback;

/**
 * Tab callback for the home screen: a swipe to a page selects that page's tab through the handler.
 */
final class HomeWidgetCallback implements TabCallback {
	final HomeActivity activity;

	HomeWidgetCallback(HomeActivity activity) {
		this.activity = activity;
	}

	public final void onScreenChanged(int screen) {
		activity.handler.obtainMessage(12578, screen, 0).sendToTarget();
	}
}
