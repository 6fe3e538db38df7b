package com.prinelor.spp.widget;

import android.content.DialogInterface;

/** Declines the contact sync that the device offered */
final class SyncCancelListener implements DialogInterface.OnClickListener
{
    final TabSettingView owner;

    SyncCancelListener( TabSettingView owner )
    {
	this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
	dialog.dismiss();
    }
}
