/*
 * Turns Bluetooth devices into maps of name, address and bond text, and shows them in
 * device_list_item rows. The constructor fills the list from an initial device list. addDevice
 * reads only the last device of each list it is given and moves it up into a front block counted
 * by addedCount, so added devices stay ahead of the initial ones. clear empties the list and
 * resets that count. Each change calls notifyDataSetChanged so the attached list redraws.
 */
package com.prinelor.spp.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prinelor.spp.R;
import com.prinelor.spp.packet.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class BluetoothDeviceAdapter extends BaseAdapter {

	// Home界面，显示蓝牙设备的数据
	private ArrayList devices;
	private Context context;
	private final String nameKey = "name";
	private final String macKey = "mac";
	private final String bondKey = "bond";
	/**
	 * Number of entries added through addDevice since construction or the last clear; they fill
	 * positions 0 to addedCount-1.
	 */
	private int addedCount;

	public BluetoothDeviceAdapter(Context context, List deviceList) {
		super();
		addedCount = 0;
		devices = new ArrayList();
		this.context = context;
		if (null != deviceList) {
			int theLength = deviceList.size();
			// Constructor entries keep the list's order and leave addedCount at 0.
			for (int i = 0; i < theLength; i++) {
				Map dMap = new HashMap();
				dMap.put(nameKey, ((BluetoothDevice) deviceList.get(i))
						.getName());

				dMap.put(macKey, ((BluetoothDevice) deviceList.get(i))
						.getAddress());
				// Only BOND_BONDED gets the bonded text; every other bond state, including bonding
				// in progress, gets the not-bonded text.
				if (((BluetoothDevice) deviceList.get(i)).getBondState() == BluetoothDevice.BOND_BONDED) {
					dMap.put(bondKey, context
							.getString(R.string.home_had_bonded));
				} else {

					dMap.put(bondKey, context
							.getString(R.string.home_had_not_bonded));
				}

				devices.add(dMap);
			}
			addedCount = 0;
		}
	}

	public void clear() {
		Logger.logDebug("   Dev " + "Device list is null!");
		int i = devices.size();
		// Emptying the list resets addedCount, so the next add swaps into position 0.
		while (i > 0) {
			devices.remove(i - 1);
			addedCount = 0;
			i--;
		}
		devices.clear();
		notifyDataSetChanged();
	}

	/**
	 * A null or empty list adds nothing but still notifies. The same device passed twice is not
	 * checked and gets two rows.
	 */
	public void addDevice(List devList) {

		if (null != devList && devList.size() > 0) {

			Logger.logDebug("   Dev " + "Device list has value!");
			Map dMap = new HashMap();
			// Only the last element of devList is read; earlier elements are ignored.
			dMap.put(nameKey, ((BluetoothDevice) devList.get(devList.size() - 1))
					.getName());

			dMap.put(macKey, ((BluetoothDevice) devList.get(devList.size() - 1))
					.getAddress());
			if (((BluetoothDevice) devList.get(devList.size() - 1))
					.getBondState() == BluetoothDevice.BOND_BONDED) {
				dMap.put(bondKey, context
						.getString(R.string.home_had_bonded));
			} else {

				dMap.put(bondKey, context
						.getString(R.string.home_had_not_bonded));
			}
			devices.add(dMap);
			// Moves the new entry to position addedCount, keeping added devices at the front in
			// arrival order. With [A,B] from the constructor, adding C gives [C,B,A], then adding
			// D gives [C,D,A,B].
			Collections.swap(devices, addedCount, devices.size() - 1);
			addedCount++;
		}
		notifyDataSetChanged();
	}

	public int getCount() {
		return devices.size();
	}

	public Object getItem(int position) {
		return devices.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		DeviceViewHolder holder;
		// A recycled row already carries its DeviceViewHolder as its tag, so findViewById runs
		// only when a row is first inflated.
		if (convertView == null) {
			holder = new DeviceViewHolder(this);
			convertView = LayoutInflater.from(context).inflate(
					R.layout.device_list_item, null);
			holder.nameView = (TextView) convertView.findViewById(R.id.textView1);
			holder.macView = (TextView) convertView.findViewById(R.id.textView2);
			holder.bondView = (TextView) convertView.findViewById(R.id.bond_info);
			convertView.setTag(holder);
		} else {
			holder = (DeviceViewHolder) convertView.getTag();

		}

		// The cast to HashMap holds because every entry is built as a HashMap.
		Map item = (HashMap) devices.get(position);
		holder.macView.setText((String) item.get(macKey));
		holder.nameView.setText((String) item.get(nameKey));
		holder.bondView.setText((String) item.get(bondKey));

		return convertView;
	}

}
