/*
 * Stores whether SMS vibration is on, taken from the ToggleButton's checked state after each
 * click. The clicked view must be a ToggleButton, or the cast throws.
 */
package com.prinelor.spp.widget;

import android.view.View;
import android.widget.ToggleButton;

import com.prinelor.spp.packet.Logger;

final class SettingToggleFourListener implements View.OnClickListener {

    SettingToggleFourListener(TabSettingView tabsettingview) {
        tabView = tabsettingview;
    }
    final TabSettingView tabView;

    public final void onClick(View view) {
        Logger.logDebug("##########on click");
        boolean checked = ((ToggleButton)view).isChecked();
        if (checked) {
            tabView.settingsStore.setSmsVibrator(true);
        } else {
            tabView.settingsStore.setSmsVibrator(false);
        }
    }
}
