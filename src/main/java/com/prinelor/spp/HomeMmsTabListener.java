/*
 * When its tab is checked, scrolls the home screen to page 0, stores 0 as the last tab index and
 * selects that tab. Unchecking is ignored.
 */
package com.prinelor.spp;

import android.widget.CompoundButton;

final class HomeMmsTabListener implements CompoundButton.OnCheckedChangeListener {
	final HomeActivity activity;

	HomeMmsTabListener(HomeActivity homeactivity) {
		activity = homeactivity;
	}

	public final void onCheckedChanged(CompoundButton compoundbutton,
			boolean isChecked) {
		if (isChecked) {
			activity.scrollLayout.scrollToScreen(0);
			activity.lastTabIndex = 0;
			activity.selectTab(activity.lastTabIndex);
		}
		
	}
}
