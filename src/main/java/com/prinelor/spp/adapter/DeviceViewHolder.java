/*
 * Caches the three text views of one device row. BluetoothDeviceAdapter stores it as the row
 * view's tag.
 */
package com.prinelor.spp.adapter;

import android.widget.TextView;

final class DeviceViewHolder {

    final BluetoothDeviceAdapter adapter;

    public DeviceViewHolder(BluetoothDeviceAdapter bluetoothDeviceAdapter) {
        adapter = bluetoothDeviceAdapter;
    }

    public TextView nameView;
    public TextView macView;
    public TextView bondView;

}
