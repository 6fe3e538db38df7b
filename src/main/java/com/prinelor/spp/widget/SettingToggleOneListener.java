/*
 * Copies the toggle's checked state into the settings store's ringtone-on-call flag on each click.
 * The clicked view must be a ToggleButton.
 */
package com.prinelor.spp.widget;

import android.view.View;
import android.widget.ToggleButton;

final class SettingToggleOneListener implements View.OnClickListener {
    final TabSettingView tabView;

    SettingToggleOneListener(TabSettingView tabsettingview) {
        tabView = tabsettingview;
    }

    public final void onClick(View view) {
        boolean checked = ((ToggleButton)view).isChecked();
        if (checked) {
            tabView.settingsStore.setOpenRingtoneCall(true);
        } else {
            tabView.settingsStore.setOpenRingtoneCall(false);
        }
    }
}
