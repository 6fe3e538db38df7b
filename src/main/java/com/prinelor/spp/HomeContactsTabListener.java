/*
 * When its tab is checked, scrolls the home screen to page 2, stores 2 as the last tab index and
 * selects that tab. Unchecking is ignored.
 */
package com.prinelor.spp;

import android.widget.CompoundButton;

final class HomeContactsTabListener implements CompoundButton.OnCheckedChangeListener {
	final HomeActivity activity;

	HomeContactsTabListener(HomeActivity homeactivity) {
		activity = homeactivity;
	}
	
	@Override
	public void onCheckedChanged(CompoundButton compoundbutton,
			boolean isChecked) {
		if (isChecked) {
			activity.scrollLayout.scrollToScreen(2);
			activity.lastTabIndex = 2;
			activity.selectTab(activity.lastTabIndex);
		}
	}
}
