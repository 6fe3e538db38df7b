package com.prinelor.spp.widget;

import android.widget.CompoundButton;

import com.prinelor.spp.packet.AppSettings;

/** Stores whether a sound is played when the device connects */
final class ConnectedCheckListener implements CompoundButton.OnCheckedChangeListener
{
    final TabSettingView owner;

    ConnectedCheckListener( TabSettingView owner )
    {
	this.owner = owner;
    }


    /* (non-Javadoc)
     * @see android.widget.CompoundButton.OnCheckedChangeListener#onCheckedChanged(android.widget.CompoundButton, boolean)
     */
    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
	// Also runs when initViews applies a stored true, writing it back unchanged.
	AppSettings.setConnectRing(isChecked);
    }

}
