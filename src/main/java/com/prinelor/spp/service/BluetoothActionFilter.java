/*
 * Builds the intent filter for a receiver that must hear both the platform's Bluetooth discovery
 * broadcasts and the app's own "socblue" request and reply actions. The filter adds actions only,
 * so a receiver registered with one instance is handed every listed action and tells them apart by
 * the intent's action string.
 */
package com.prinelor.spp.service;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.IntentFilter;

public final class BluetoothActionFilter extends IntentFilter
{
   /**
    * Package-private, so only code in this package creates the filter; every action is added here
    * and none later.
    */
   BluetoothActionFilter()
   {
      // Platform broadcasts for the end of a discovery scan and for each device found during it.
      super.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
      super.addAction(BluetoothDevice.ACTION_FOUND);
      // Action matching is exact and case-sensitive, so a sender must use these strings letter for
      // letter.
      super.addAction("socblue.ACTION.REQUESTID_DEV_CHECK");
      super.addAction("socblue.ACTION.REQUESTID_MAKE_CALL");
      super.addAction("socblue.ACTION.REQUESTID_KEY_IN_CALL");
      super.addAction("socblue.ACTION.REQUESTID_HOLD_CALL");
      super.addAction("socblue.ACTION.REQUESTID_RETRIEVE_CALL");
      super.addAction("socblue.ACTION.REQUESTID_KEYPAD");
      super.addAction("socblue.ACTION.REQUESTID_END_CALL");
      super.addAction("socblue.ACTION.REQUESTID_PICK_CALL");
      super.addAction("socblue.ACTION.REQUESTID_PHONE_BOOK_SYNC");
      super.addAction("socblue.ACTION.CHECK_PHONEBOOK");
      super.addAction("socblue.ACTION.REQUESTID_DEVICE_NAME");
      super.addAction("socblue.ACTION.REQUESTID_READ_SINGAL");
      super.addAction("socblue.ACTION.REQUESTID_READ_BATTERY");
      super.addAction("socblue.ACTION.REQUESTID_FOTA");
      super.addAction("socblue.ACTION.REQUESTID_MUTE");
      super.addAction("socblue.ACTION.REQUESTID_SMS");
      super.addAction("socblue.ACTION.REQUESTID_HANDFREE");
      super.addAction("socblue.ACTION.REQUESTID_CONNECT_OPTION");
      super.addAction("socblue.ACTION.REQUESTID_CLIENT_STATUS");
      super.addAction("socblue.ACTION.REQUESTID_GET_SERVICE_STATUS");
      super.addAction("socblue.ACTION.REQUESTID_FIRMWARE");
      super.addAction("socblue.ACTION.REQUESTID_IMEI_INFO");
      super.addAction("socblue.ACTION.REQUESTID_NETWORK_ENABLE");
      // This one is spelled with lowercase "action", unlike its neighbours; the sender of the
      // timeout reply must use this exact spelling to reach the receiver.
      super.addAction("socblue.action.REPLYID_TIMEOUT");
      super.addAction("socblue.ACTION.REQUESTID_CHECK_BIND");
      super.addAction("socblue.ACTION.REQUESTID_BIND_DEVICE");
      super.addAction("socblue.ACTION.REQUESTID_APN_CONFIG");
      super.addAction("socblue.ACTION.REQUESTID_VOICE_ENHANCE_CMD");
      super.addAction("socblue.ACTION.REQUESTID_CHK_VOICE_ENHANCE_CMD");
      super.addAction("socblue.ACTION.REQUESTID_CHECK_DEVICE_VIBRATOR");
      super.addAction("socblue.ACTION.REQUESTID_DEVICE_VIBRATOR");
      super.addAction("socblue.ACTION.HAND_FREE_PAY_QI");
   }
}
