/*
 * Handles taps on DeviceListDialog's two connect-state buttons, branching on the kind code given
 * at construction. Kind 1, and any kind other than 2 or 3, posts message 89180 to the dialog's
 * handler and dismisses it; kind 3 does nothing, and kind 2 keeps the dialog open.
 */
package com.prinelor.spp.dialog;

import android.view.View;

import com.prinelor.spp.PayQiAplication;
import com.prinelor.spp.R;
import com.prinelor.spp.packet.ConnectOptionCommand;
import com.prinelor.spp.packet.Logger;

final class ConnectButtonListener
    implements android.view.View.OnClickListener
{

    @Override
    public final void onClick(View v)
    {
    	Logger.logDebug("   Maia onClick kind="+ kind);
        if(kind == 1)
        {
            deviceDialog.handler.sendEmptyMessage(89180);
            deviceDialog.dismiss();
        } else
        if(kind == 2)
        {
            deviceDialog.handler.sendEmptyMessage(89180);
            deviceDialog.statusView.setText(deviceDialog.context.getString(R.string.disconnected));
            // Kind 2 always resets the status text, but acts further only when the stored MAC is
            // not "##". It always then posts 458879. If the startup flag set by
            // DeviceListDialog.onItemClick is on, it first greys out both buttons, clears the flag
            // and broadcasts command 3.
            if(!deviceDialog.appSettings.getActiveMac().equals("##"))
            {
            	PayQiAplication.checked = true;			
                if(deviceDialog.appSettings.isStartup())
                {
                    deviceDialog.setConnectButtonsEnabled(false);
                    deviceDialog.appSettings.setStartup(false);
                    deviceDialog.context.sendBroadcast(ConnectOptionCommand.buildIntent(3));
                }
                deviceDialog.handler.sendEmptyMessage(458879);
            }
        } else
        if(kind != 3)
        {
            deviceDialog.handler.sendEmptyMessage(89180);
            deviceDialog.dismiss();
        }
    }

    final DeviceListDialog deviceDialog;
    int kind;

    public ConnectButtonListener(DeviceListDialog dialog, int kind)
    {
        super();
        deviceDialog = dialog;
        this.kind = kind;
    }
}
