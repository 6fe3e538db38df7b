package com.prinelor.spp.widget;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;

/**
 * Starts the contact sync of one SIM: shows the progress dialog that onSyncProgress updates, then
 * asks the device for the first phonebook entry.
 */
final class SyncConfirmListener implements DialogInterface.OnClickListener
{
    final TabSettingView owner;
    final byte simNum;

    SyncConfirmListener( TabSettingView owner, byte simNum )
    {
	this.owner = owner;
	this.simNum = simNum;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
	dialog.dismiss();
	// Shown before the request, because the device may answer at once.
	owner.syncProgressDialog = new ProgressDialog(owner.getContext());
	owner.syncProgressDialog.show();
	Intent intent = new Intent("socblue.ACTION.REQUESTID_PHONE_BOOK_SYNC");
	intent.putExtra("simNum", simNum);
	intent.putExtra("index", (short) 0);
	owner.getContext().sendBroadcast(intent);
    }
}
