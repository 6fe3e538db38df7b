/*
 * Reacts only to message 8962 by re-enabling DeviceListDialog's connect buttons; every other code
 * is ignored.
 */
package com.prinelor.spp.dialog;

import android.os.Handler;
import android.os.Message;

final class DiscoveryHandler extends Handler
{

    @Override
    public final void handleMessage(Message msg)
    {
        super.handleMessage(msg);
        switch(msg.what)
        {
        default:
            return;

        case 8962: 
        	deviceDialog.setConnectButtonsEnabled(true);
            break;
        }
    }

    final DeviceListDialog deviceDialog;

    DiscoveryHandler(DeviceListDialog dlg)
    {
        super();
        deviceDialog = dlg;
    }
}
