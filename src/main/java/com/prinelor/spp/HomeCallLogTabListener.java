/*
 * When its tab is checked, scrolls the home screen to page 1, stores 1 as the last tab index,
 * selects that tab and resets the call log tab view.
 */
package com.prinelor.spp;

import android.widget.CompoundButton;

import com.prinelor.spp.widget.TabCallLogView;

final class HomeCallLogTabListener implements CompoundButton.OnCheckedChangeListener {
	final HomeActivity activity;

	HomeCallLogTabListener(HomeActivity homeactivity) {
		activity = homeactivity;
	}
	
	public final void onCheckedChanged(CompoundButton compoundbutton,
			boolean isChecked) {
		// Unchecking does nothing, so only the tab being checked moves the screen.
		if (isChecked) {
			activity.scrollLayout.scrollToScreen(1);
			activity.lastTabIndex = 1;
			activity.selectTab(activity.lastTabIndex);
			TabCallLogView tab = activity.callLogTab;
			tab.reset();
		}
	}
}
