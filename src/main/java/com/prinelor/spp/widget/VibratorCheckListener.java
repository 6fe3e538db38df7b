/*
 * Broadcasts a request asking the device to switch its vibrator on or off whenever the vibrator
 * toggle changes state.
 */
package com.prinelor.spp.widget;

import android.content.Context;
import android.content.Intent;
import android.widget.CompoundButton;

/** Asks the device to switch its vibrator on or off */
final class VibratorCheckListener implements CompoundButton.OnCheckedChangeListener
{

    final TabSettingView owner;

    VibratorCheckListener( TabSettingView owner )
    {
	this.owner = owner;
    }


    /* (non-Javadoc)
     * @see android.widget.CompoundButton.OnCheckedChangeListener#onCheckedChanged(android.widget.CompoundButton, boolean)
     */
    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        Context appContext = owner.context;
        // Reads the state from the owner's vibratorToggle, the button TabSettingView attaches this
        // listener to, so it matches isChecked.
        boolean openOrClose = owner.vibratorToggle.isChecked();
        /* Send request */
        Intent intent = new Intent("socblue.ACTION.REQUESTID_DEVICE_VIBRATOR");
        intent.putExtra("open", openOrClose);
        appContext.sendBroadcast(intent);
    }

}
