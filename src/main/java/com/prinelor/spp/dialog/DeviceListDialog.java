/*
 * Shows a full-height dialog that lists bonded and newly discovered Bluetooth devices, lets the
 * user pick one to connect over SPP, and reflects the connection status. show() refills the shared
 * devices list with bonded devices and starts discovery, and DiscoveryReceiver then appends found
 * devices through the same list and adapter. ConnectStatusReceiver and updateState keep statusView
 * and the two connect buttons in step with the broadcast status. Results leave as broadcasts and
 * as message codes on the handler passed in by the caller.
 */
package com.prinelor.spp.dialog;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.ParcelUuid;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.prinelor.spp.PayQiAplication;
import com.prinelor.spp.R;
import com.prinelor.spp.adapter.BluetoothDeviceAdapter;
import com.prinelor.spp.packet.AppSettings;
import com.prinelor.spp.packet.ConnectOptionCommand;
import com.prinelor.spp.packet.DeviceStateManager;
import com.prinelor.spp.packet.Logger;
import com.prinelor.spp.packet.ServiceStatusCommand;
import com.prinelor.spp.packet.ConnectStatus;
import com.prinelor.spp.service.VoiceChannel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public final class DeviceListDialog extends Dialog implements AdapterView.OnItemClickListener {
	/**
	 * Receives the delayed 8962 message that updateState posts on disconnect, which re-enables the
	 * connect buttons.
	 */
	Handler discoveryHandler = new DiscoveryHandler(this);
    private BroadcastReceiver discoveryReceiver = new DiscoveryReceiver(this);
    private BroadcastReceiver statusReceiver;
	// Serial Port Profile service UUID
	private final String sppUuid = "00001101-0000-1000-8000-00805F9B34FB";
	private TextView selectedDeviceView;
	private TextView connectedView;
	private TextView disconnectedView;
	Context context;
	AppSettings appSettings;
	TextView statusView;
	/**
	 * Raw list shared with DiscoveryReceiver and the adapter. It holds BluetoothDevice entries,
	 * and both writers check the address before each add.
	 */
	List devices = new ArrayList();
    BluetoothDeviceAdapter deviceAdapter = null;
    private ListView deviceListView;
    private BluetoothAdapter bluetoothAdapter = null;
    /**
     * Caller-supplied handler that gets codes 89180 and 458879 from ConnectButtonListener, 9381
     * from ConnectStatusReceiver and 89134 from onItemClick.
     */
    Handler handler;
	ProgressBar progressBar;
	private Toast toast = null;
	/**
	 * Fetched with peekInstance in onCreate and again on each show; updateState(-1) reads the
	 * status from it.
	 */
	DeviceStateManager deviceManager = null;

	public DeviceListDialog(Context context, Handler handler) {
		super(context, R.style.FullHeightDialog);
		deviceManager = null;
		this.handler = handler;
		this.context = context;
	}

	/**
	 * -1 means read the current status from deviceManager. Views change only while the dialog
	 * is showing, so updates arriving while it is hidden are dropped.
	 */
	void updateState(int connectStatus) {
		if (connectStatus == -1)
			connectStatus = deviceManager.getConnectStatus();
		if (isShowing()) {
			Logger.logDebug("   Soc msg, #####state: " + connectStatus);
			if (connectStatus == ConnectStatus.CONNECTED) {
				Logger.logDebug("   Soc msg, #####CONNECTED");
				statusView.setText(context.getString(R.string.connected));
				setConnectButtonsEnabled(true);
			} else if (connectStatus == ConnectStatus.CONNECTING) {
				Logger.logDebug("   Soc msg, #####CONNECTING");
				statusView.setText(context.getString(R.string.connecting));
			} else {
				Logger.logDebug("   Soc msg, #####DISCONNECT");
				statusView.setText(context.getString(R.string.disconnected));
				// A disconnected state re-enables the buttons only after 3000 ms, through message
				// 8962 to discoveryHandler, whereas CONNECTED re-enables them at once.
				discoveryHandler.sendEmptyMessageDelayed(8962, 3000);
			}
		}
	}

	void showToast(String msg) {
		if (msg != null) {
			// The Toast is created on first use and then reused with setText, so repeated calls
			// share one Toast object.
			if (toast == null) {
				toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
			}
			toast.setText(msg);
			toast.show();
		}
	}

	/**
	 * Called with false by ConnectButtonListener during a startup connect, and with true on
	 * CONNECTED or when the delayed 8962 message arrives; clickability and text colour always
	 * change together.
	 */
	void setConnectButtonsEnabled(boolean enable) {
		Logger.logDebug("Soc msg, ########## change connect btn state: " + enable);
			connectedView.setClickable(enable);
			disconnectedView.setClickable(enable);
				if(enable){
					connectedView.setTextColor(getContext().getResources().getColor(R.color.home_dialog_textColor));
					disconnectedView.setTextColor(getContext().getResources().getColor(R.color.home_dialog_textColor));
				}else{
					connectedView.setTextColor(Color.GRAY);
					disconnectedView.setTextColor(Color.GRAY);
				}
	}

	private void enableBluetooth() {
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (bluetoothAdapter != null) {
			// Only an adapter that is present but disabled is switched on; enable() returns before
			// the adapter has finished turning on.
			if (!bluetoothAdapter.isEnabled())
				bluetoothAdapter.enable();
		}
	}

	public final void showConnected() {
		showToast(getContext().getResources().getString(R.string.connected));
		VoiceChannel.playAlert(context, true);
	}

	/**
	 * Builds a new status receiver on each call, registers it together with the discovery
	 * receiver, and then broadcasts a ServiceStatusCommand intent; the return value is always 0.
	 */
	public final int registerReceivers() {
		this.statusReceiver = new ConnectStatusReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("socblue.action.DEV_STATUS_EVT");
		filter.addAction("socblue.action.CONNECT_CHANGE_EVT");
		context.registerReceiver(statusReceiver, filter);
		IntentFilter discoveryFilter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		discoveryFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		discoveryFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		context.registerReceiver(discoveryReceiver, discoveryFilter);
		context.sendBroadcast(ServiceStatusCommand.buildIntent());
		return 0;
	}

	public final void unregisterReceivers() {
		context.unregisterReceiver(statusReceiver);
		context.unregisterReceiver(discoveryReceiver);
	}

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_device_connection);
		selectedDeviceView = (TextView) findViewById(R.id.home_dialog_connection_chose_device);
		connectedView = (TextView) findViewById(R.id.txt_home_dialog_connected);
		disconnectedView = (TextView) findViewById(R.id.txt_home_dialog_disconnected);
		statusView = (TextView) findViewById(R.id.txt_home_dialog_connection_status);
        deviceListView = (ListView) findViewById(R.id.list_home_dialog);
        progressBar = (ProgressBar) findViewById(R.id.bar_home_dialog_connection);
		connectedView.setClickable(true);
		disconnectedView.setClickable(true);
		connectedView.setOnClickListener(new ConnectButtonListener(this, 1));
		disconnectedView.setOnClickListener(new ConnectButtonListener(this, 2));
		appSettings = AppSettings.getInstance(context);
		deviceListView.setOnItemClickListener(this);
	    deviceAdapter = new BluetoothDeviceAdapter(context, devices);
	    deviceListView.setAdapter(deviceAdapter);
	    deviceManager = DeviceStateManager.peekInstance();
		String activeMac = appSettings.getActiveMac();
		// A stored MAC of "##" leaves the status line empty. Any other MAC shows the saved device
		// name, or the MAC itself when the name is null, with a disconnected status until
		// updateState(-1) below replaces it with deviceManager's status.
		if (activeMac.equals("##"))
		{
			selectedDeviceView.setText(context
					.getString(R.string.home_dialog_connection_checked_none));
			statusView.setText("");
		} 
		else 
		{
			if (appSettings.getDeviceName(getContext()) != null) 
			{
				selectedDeviceView
						.setText(appSettings.getDeviceName(getContext()));
			} 
			else 
			{
				selectedDeviceView.setText(activeMac);
			}
			statusView.setText(context.getString(R.string.disconnected));
		}
		updateState(-1);
	
	}

	@Override
	public final void onItemClick(AdapterView parent, View view, int index,
			long id) {
		if (index < devices.size()) 
		{
			if (bluetoothAdapter.isDiscovering())
				bluetoothAdapter.cancelDiscovery();
			// Name and MAC come from the row's textView1 and textView2, not from devices, and are
			// saved as the active device before the bond check, so the selection stays stored even
			// when no connect follows.
			String nameStr = ((TextView) view.findViewById(R.id.textView1)).getText().toString();
			String mac = ((TextView) view.findViewById(R.id.textView2))
					.getText().toString();
			if (!mac.equals(appSettings.getActiveMac())) 
			{
				Toast.makeText(
								context,
								getContext().getResources().getString(R.string.connected_device_change),
								Toast.LENGTH_SHORT).show();
			}
			if (nameStr != null && nameStr.trim().length() > 0)
				selectedDeviceView.setText(nameStr);
			else
				selectedDeviceView.setText(mac);
			appSettings.setActiveMac(mac);
			appSettings.setDeviceName(nameStr);
			BluetoothDevice bluetoothDevice= bluetoothAdapter.getRemoteDevice(mac);
			int bondState = bluetoothDevice.getBondState();
			// Only bonded devices go on to the SPP check; an unbonded pick is stored but not
			// connected.
			if(bondState==BluetoothDevice.BOND_BONDED){
				try {
					boolean sppFound = false;
					PayQiAplication.checked = false;

					Logger.logDebug("Connecting to " +appSettings.getActiveMac());
					if(!appSettings.getActiveMac().equals("##")){
						
						// fetchUuidsWithSdp only starts an SDP query and reports whether it
						// started, while getUuids returns the cached UUIDs, which can be null;
						// hence the null test in the loop condition.
						if(bluetoothDevice.fetchUuidsWithSdp())
						{
							ParcelUuid[]  uuids =  bluetoothDevice.getUuids();
							for(int i = 0;uuids != null && i < uuids.length;i++){
								Logger.logDebug("dst_uuids: "+ i + " -> " + uuids[i].toString());
								if(uuids[i].toString().equalsIgnoreCase(sppUuid)){
									sppFound=true;
									Logger.logDebug("get dst uuids successed");
								}
							}
						}
						else
						{
							Logger.logDebug("get dst uuids failed");
						}
						
						if(sppFound){
							Logger.logDebug("   Maia UUID equals spp and ready connecting");
							// With Bluetooth off, the adapter is only turned on and no connect
							// broadcast is sent. With it on, command 1 is broadcast and the
							// startup flag that ConnectButtonListener reads is set. Either way,
							// message 89134 goes to the handler.
							if (!bluetoothAdapter.isEnabled())
							{
								enableBluetooth();
							} 
							else 
							{
								context.sendBroadcast(ConnectOptionCommand.buildIntent(1));
								appSettings.setStartup(true);
							}
							handler.sendEmptyMessage(89134);
						} else {
							Logger.logDebug("   Maia UUID not equals spp");
							showToast(getContext().getResources().getString(R.string.spp_not_equal_hint_prefixion) + getContext().getResources().getString(R.string.app_name) + getContext().getResources().getString(R.string.spp_not_equal_hint_suffixation));
						}
					}
				} catch (Throwable e) {
					Logger.logException(e);
				}
			
		
			}
		}
			
	}

	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			dismiss();
			// The back key dismisses the dialog and consumes the event.
			progressBar.setVisibility(View.INVISIBLE);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public final void show() {
		Logger.logDebug("  DeviceList Show!");
		deviceManager = DeviceStateManager.peekInstance();
		// super.show() runs onCreate on first display, which creates deviceAdapter and progressBar
		// used below.
		super.show();
		// Emptying both the list and the adapter makes each show start from no entries.
		for(int i = devices.size(); i>0; i--)
		{
			devices.remove(i-1);
		}
        devices.clear();
        deviceAdapter.clear();
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (bluetoothAdapter != null) 
		{
			if (bluetoothAdapter.isEnabled()) 
			{
				 Set pairedDevices = bluetoothAdapter.getBondedDevices();
				 if (pairedDevices.size() > 0)
		        {
					 Logger.logDebug("has Paired Device: " + pairedDevices.size());
					 Iterator pairedIter = pairedDevices.iterator();
		            while(pairedIter.hasNext())
		            {
		                BluetoothDevice devicePaired = (BluetoothDevice)(pairedIter.next());
		                // Each bonded device is matched by address against the entries already
		                // listed, so it is added only once; addDevice receives the whole list each
		                // time.
		                boolean unlisted = true;
		    			for (int i = 0; i < devices.size(); i++) 
		    			{
		    				if (devicePaired.getAddress().equals(((BluetoothDevice)devices.get(i)).getAddress()))
		    		           {
		    		               unlisted = false;
		    		               break;
		    		           }
		    			}
		    			if(unlisted)
		    			{
		    				Logger.logDebug("new Paired Device: " + pairedDevices.size());
		    				devices.add(devicePaired);
		    				deviceAdapter.addDevice(devices);
		    			}
		            }
		        } else
		        	Logger.logDebug("no Paired Device: " + pairedDevices.size());
				// Devices found by the scan are added by DiscoveryReceiver.
				progressBar.setVisibility(View.VISIBLE);
				// Discovery starts only when Bluetooth is already on; when it is off,
				// enableBluetooth runs and the list stays empty for this show.
				bluetoothAdapter.startDiscovery();
			} 
			else 
			{
				enableBluetooth();
			}
		} 
		else 
		{
			// With no adapter at all, the dialog toasts and dismisses itself right after showing.
			Toast.makeText(
					context,
					context.getResources().getString(
							R.string.home_dialog_connection_noBluetoothFunction),
					Toast.LENGTH_LONG).show();
			dismiss();
		}
		updateState(-1);

	}
	
}
