/*
 * Copies the toggle's checked state into the settings store's SMS ringtone flag on each click. The
 * clicked view must be a ToggleButton.
 */
package com.prinelor.spp.widget;

import android.view.View;
import android.widget.ToggleButton;

final class SettingToggleTwoListener implements View.OnClickListener {

    SettingToggleTwoListener(TabSettingView tabsettingview) {
        tabView = tabsettingview;
    }
    final TabSettingView tabView;

    public final void onClick(View view) {
        boolean checked = ((ToggleButton)view).isChecked();
        if (checked) {
            tabView.settingsStore.setOpenRingtoneSms(true);
        } else {
            tabView.settingsStore.setOpenRingtoneSms(false);
        }
    }
}
