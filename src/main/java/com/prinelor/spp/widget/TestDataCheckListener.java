/*
 * Writes each change of the test-data switch straight to the owner's settingsStore, so the stored
 * flag always follows the switch's checked state.
 */
package com.prinelor.spp.widget;

import android.widget.CompoundButton;

/** Stores the test-data switch */
final class TestDataCheckListener implements CompoundButton.OnCheckedChangeListener
{
    final TabSettingView owner;

    TestDataCheckListener( TabSettingView owner )
    {
	this.owner = owner;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
	owner.settingsStore.setTestData(isChecked);
    }
}
