package com.prinelor.spp;

import com.prinelor.spp.widget.TabCallback;

/**
 * Tab callback for the home screen; it keeps only the owning activity.
 */
final class HomeWidgetCallback implements TabCallback {
	final HomeActivity activity;

	HomeWidgetCallback(HomeActivity activity) {
		this.activity = activity;
	}
}
