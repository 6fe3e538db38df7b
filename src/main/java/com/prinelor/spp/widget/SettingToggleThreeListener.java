/*
 * Saves the toggle's checked state as the call vibration setting on each click. The clicked view
 * must be a ToggleButton.
 */
package com.prinelor.spp.widget;

import android.view.View;
import android.widget.ToggleButton;

final class SettingToggleThreeListener implements View.OnClickListener {

    SettingToggleThreeListener(TabSettingView tabsettingview) {
        tabView = tabsettingview;
    }
    final TabSettingView tabView;

    public final void onClick(View view) {
        boolean checked = ((ToggleButton)view).isChecked();
        if (checked) {
            tabView.settingsStore.setCallVibrator(true);
        } else {
            tabView.settingsStore.setCallVibrator(false);
        }
    }
}
