/*
 * When its tab is checked, scrolls the home screen to page 3, stores 3 as the last tab index and
 * selects that tab. Unchecking is ignored.
 */
package com.prinelor.spp;

import android.widget.CompoundButton;

final class HomeCallTabListener implements CompoundButton.OnCheckedChangeListener {
	final HomeActivity activity;

	HomeCallTabListener(HomeActivity homeactivity) {
		activity = homeactivity;
	}
	@Override
	public void onCheckedChanged(CompoundButton compoundbutton,
			boolean isChecked) {
		
		if (isChecked) {
			activity.scrollLayout.scrollToScreen(3);
			activity.lastTabIndex = 3;
			activity.selectTab(activity.lastTabIndex);
		}
		
	}
}
