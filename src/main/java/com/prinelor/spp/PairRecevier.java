/*
 * Reads the active MAC from AppSettings and logs it when a Bluetooth pairing-request broadcast
 * arrives. It does nothing else and returns early for a null intent or action.
 */
package com.prinelor.spp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.prinelor.spp.packet.AppSettings;

public class PairRecevier extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
         if (intent==null||intent.getAction()==null){
            return;
        }
        // The settings instance is obtained with this context before the static getActiveMac call.
        AppSettings.getInstance(context);
        String activeMac = AppSettings.getActiveMac();

        if(intent.getAction().equals("android.bluetooth.device.action.PAIRING_REQUEST")){
            Log.i("t4"," paire "+activeMac);
        }
    }

}
