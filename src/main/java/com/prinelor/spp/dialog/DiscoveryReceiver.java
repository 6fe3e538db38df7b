/*
 * Handles Bluetooth discovery broadcasts for DeviceListDialog, writing directly into the dialog's
 * devices list, adapter and progress bar. DISCOVERY_FINISHED hides the progress bar and shows a
 * toast. FOUND appends a device that is not yet listed. BOND_STATE_CHANGED only logs the device's
 * bond state.
 */
package com.prinelor.spp.dialog;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.prinelor.spp.R;
import com.prinelor.spp.packet.Logger;

final class DiscoveryReceiver extends BroadcastReceiver
{

    @Override
    public final void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        // These literal strings equal the platform constants
        // BluetoothAdapter.ACTION_DISCOVERY_FINISHED, BluetoothDevice.ACTION_FOUND and
        // ACTION_BOND_STATE_CHANGED used in the registered filter.
        if(action.equals("android.bluetooth.adapter.action.DISCOVERY_FINISHED"))
        {
            deviceDialog.progressBar.setVisibility(View.INVISIBLE);
            Toast.makeText(deviceDialog.context, deviceDialog.context.getString(R.string.search_finished), Toast.LENGTH_SHORT).show();
        }
        else
        if(action.equals("android.bluetooth.device.action.FOUND"))
        {
            BluetoothDevice dstDevice = (BluetoothDevice)intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
            Logger.logDebug("   Maia BluetoothAction=android.bluetooth.device.action.FOUND  Mac="+dstDevice.getAddress());
           // This uses the same address check show() applies to bonded devices, so a device that
           // is both bonded and discovered appears once, and repeated FOUND broadcasts for one
           // device add nothing.
           boolean listed = false;
			for (int i = 0; i < deviceDialog.devices.size(); i++) 
			{
				if (dstDevice.getAddress().equals(((BluetoothDevice)deviceDialog.devices.get(i)).getAddress()))
		           {
		               listed = true;
					Logger.logDebug("   Maia Device is finded in mDevicesList!");
		               break;
		           }
			}
			if(!listed)
			{
				deviceDialog.devices.add(dstDevice);
				// addDevice receives the whole list rather than only the new device, matching how
				// show() calls it.
				deviceDialog.deviceAdapter.addDevice(deviceDialog.devices);
			}
            return;
        }
        else
        if(action.equals("android.bluetooth.device.action.BOND_STATE_CHANGED"))
        {
                BluetoothDevice dstDevice = (BluetoothDevice)intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
    	       Logger.logDebug("   Maia BluetoothAction=android.bluetooth.device.action.BOND_STATE_CHANGED  Mac="+dstDevice.getAddress());
                // Bond changes are only logged.
                switch(dstDevice.getBondState())
                {
                default:
                    break;

                case BluetoothDevice.BOND_NONE: 
                	Logger.logDebug("   Maia BlueToothTestActivity cancel");
                    break;

                case BluetoothDevice.BOND_BONDING: 
                	Logger.logDebug("   Maia BlueToothTestActivity it is pairing");
                    break;

                case BluetoothDevice.BOND_BONDED: 
                	Logger.logDebug("   Maia BlueToothTestActivity finish");
                    break;
                }
            return;
        }
    }

    final DeviceListDialog deviceDialog;

    DiscoveryReceiver(DeviceListDialog dialog)
    {
        super();
        deviceDialog = dialog;
    }
}
