/*
 * Dismisses the dialog that raised the click, here the failure alert built by
 * ConnectStatusReceiver; the DeviceListDialog stays open.
 */
package com.prinelor.spp.dialog;

import android.content.DialogInterface;

final class DismissClickListener
    implements android.content.DialogInterface.OnClickListener
{

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
    }

    final DeviceListDialog deviceDialog;

    DismissClickListener(DeviceListDialog dlg)
    {
        super();
        deviceDialog = dlg;
    }
}
