/*
 * As a dialog button handler, it dismisses whichever dialog was clicked, whatever button fired.
 */
package com.prinelor.spp.widget;

import android.content.DialogInterface;

/** Closes an alert of the settings tab */
final class DialogOkListener implements DialogInterface.OnClickListener
{
    final TabSettingView owner;

    DialogOkListener( TabSettingView owner )
    {
	this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
	dialog.dismiss();
    }
}
