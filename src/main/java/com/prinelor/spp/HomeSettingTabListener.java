/*
 * When its tab is checked, scrolls the home screen to page 4, stores 4 as the last tab index and
 * selects that tab. Unchecking is ignored.
 */
package com.prinelor.spp;

import android.widget.CompoundButton;

final class HomeSettingTabListener implements CompoundButton.OnCheckedChangeListener {
	final HomeActivity activity;

	HomeSettingTabListener(HomeActivity homeactivity) {
		activity = homeactivity;
	}
	@Override
	public void onCheckedChanged(CompoundButton compoundbutton,
			boolean isChecked) {
		
		if (isChecked) {
			activity.scrollLayout.scrollToScreen(4);
			activity.lastTabIndex = 4;
			activity.selectTab(activity.lastTabIndex);

		}
		
	}
}
