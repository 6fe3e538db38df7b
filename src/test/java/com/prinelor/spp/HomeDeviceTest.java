/*
 * Runs the home screen with a StandInDevice connected through AppFixture's launch and connect
 * helpers, so device packets pass through the service and DeviceStateManager before the screen
 * reacts. That work arrives on other threads, so most checks poll with Host.waitFor instead of
 * asserting once. stop() shuts the host down after every test so that no service or device carries
 * over into the next one. The tests cover the device list dialog with discovery, status-bar icons
 * and operator names, the sending animation's task, ringtone picks, the vibrator and mobile-data
 * toggles, and phonebook sync into the contacts provider.
 */
package com.prinelor.spp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.prinelor.spp.host.Host;
import com.prinelor.spp.host.StandInDevice;
import com.prinelor.spp.packet.AppSettings;
import com.prinelor.spp.packet.DeviceStateManager;
import com.prinelor.spp.packet.ConnectStatus;
import com.prinelor.spp.widget.MmsSendingAnimation;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The home screen's device-driven jobs, from the launcher with the device stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HomeDeviceTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void stop() {
		Host.stop();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void deviceRowListsBondedAndFoundDevicesConnectsAndDisconnects() throws Exception {
		HomeActivity home = AppFixture.launch();
		StandInDevice device = new StandInDevice(AppFixture.MAC);
		// Opening the device row shows deviceListDialog and starts discovery on the shadow
		// Bluetooth adapter.
		home.settingTab.findViewById(R.id.setting_device_connection).performClick();
		Dialog dialog = home.deviceListDialog;
		assertTrue(dialog.isShowing());
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		assertTrue(adapter.isDiscovering());
		// An ACTION_FOUND broadcast adds a second device. idle() runs the receiver so the adapter
		// count can reach 2.
		Intent found = new Intent(BluetoothDevice.ACTION_FOUND);
		found.putExtra(BluetoothDevice.EXTRA_DEVICE, adapter.getRemoteDevice("00:11:22:33:44:66"));
		app.sendBroadcast(found);
		shadowOf(Looper.getMainLooper()).idle();

		ListView list = (ListView) dialog.findViewById(R.id.list_home_dialog);
		assertEquals(2, list.getAdapter().getCount());
		// Rows are bound afresh, and the one showing AppFixture.MAC in textView2 is clicked
		// wherever it sorts.
		for (int i = 0; i < 2; i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (text(row, R.id.textView2).equals(AppFixture.MAC)) list.performItemClick(row, i, i);
		}
		AppFixture.awaitConnected(device);
		// The toast, the dialog's status text and the stored active MAC report the link only after
		// the device answers, hence the wait.
		Host.waitFor(() -> "Connected".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("Connected", text(dialog.getWindow().getDecorView(), R.id.txt_home_dialog_connection_status));
		assertEquals(AppFixture.MAC, AppSettings.getActiveMac());

		dialog.findViewById(R.id.txt_home_dialog_disconnected).performClick();
		// The wait needs both sides: the StandInDevice has dropped its link and the state manager
		// has reached DISCONNECTED.
		Host.waitFor(() -> !device.connected()
				&& DeviceStateManager.peekInstance().getConnectStatus() == ConnectStatus.DISCONNECTED);
		assertEquals("Disconnected", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void statusBarShowsSignalAndBatteryAndSettingsTheOperators() throws Exception {
		HomeActivity home = AppFixture.launch();
		AppFixture.connect(new StandInDevice(AppFixture.MAC));
		View bar = home.findViewById(R.id.idStatusBar);
		// Polls until both SIM signal icons, the battery icon and the second operator name match
		// the device's report; the first operator name is then checked once.
		Host.waitFor(() -> drawable(bar, R.id.signalSim1) == R.drawable.signal1_4
				&& drawable(bar, R.id.signalSim2) == R.drawable.signal2_3
				&& drawable(bar, R.id.battery) == R.drawable.stat_sys_battery_80
				&& text(home.settingTab, R.id.txt_sim_2).equals("China Unicom"));
		assertEquals("China Mobile", text(home.settingTab, R.id.txt_sim_1));

		// A send answered and the next begun: only the new run animates, even one that starts at once.
		ShadowPausedAsyncTask.overrideExecutor(run -> {
			// Each task runs on its own thread, and execute blocks for at most 50 ms joining it. A
			// task that begins at once is therefore already running when start() returns, while a
			// longer one carries on in the background.
			Thread thread = new Thread(run);
			thread.start();
			try {
				thread.join(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		});
		MmsSendingAnimation sending = home.findViewById(R.id.mms_sending);
		sending.start();
		// The private task field is read before stop, so the first run can still be checked after
		// the second run replaces it.
		AsyncTask first = ReflectionHelpers.getField(sending, "task");
		sending.stop();
		sending.start();
		// The 300 ms sleep lets the stopped task's thread end, and idle() then runs its completion
		// on the main thread, which is where AsyncTask marks it FINISHED.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(AsyncTask.Status.FINISHED, first.getStatus());
		assertEquals(AsyncTask.Status.RUNNING, ((AsyncTask) ReflectionHelpers.getField(sending, "task")).getStatus());
		sending.stop();
	}

	/**
	 * Returns the resource id the ImageView's drawable was created from, or 0 when it has no
	 * drawable, so the polls above compare ids rather than drawables.
	 */
	private static int drawable(View root, int id) {
		ImageView view = (ImageView) root.findViewById(id);
		return view.getDrawable() == null ? 0 : shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void ringtonePicksAreStored() throws Exception {
		HomeActivity home = AppFixture.launch();
		int[] rows = { R.id.setting_call_rington, R.id.setting_sms_rington };
		// Code 0 is the call ringtone row and code 1 the SMS row. Each click must start the
		// ringtone picker for a result, and a file URI is fed back as the pick.
		for (int code = 0; code < 2; code++) {
			home.settingTab.findViewById(rows[code]).performClick();
			Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
			assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, pick.getAction());
			Intent picked = new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI,
					Uri.parse("file:///sdcard/tone" + code + ".mp3"));
			shadowOf(home).receiveResult(pick, Activity.RESULT_OK, picked);
			// The row shows only the last path segment of the picked URI, such as tone0.mp3, while
			// the full URI string is stored.
			assertEquals("tone" + code + ".mp3", text(home.settingTab.findViewById(rows[code]), R.id.textView2));
		}
		assertEquals("file:///sdcard/tone0.mp3", AppSettings.getPhoneRingtonePath());
		assertEquals("file:///sdcard/tone1.mp3", AppSettings.getNotificationRingtonePath());
	}

	@Test
	public void vibratorAndMobileDataReachTheDevice() throws Exception {
		HomeActivity home = AppFixture.launch();
		StandInDevice device = AppFixture.connect(new StandInDevice(AppFixture.MAC));
		View vibrator = home.settingTab.findViewById(R.id.setting_device_vibrator).findViewById(R.id.toggleButton1);
		// The click waits until the toggle turns clickable, and it then has to switch the
		// StandInDevice's vibrator flag off.
		Host.waitFor(vibrator::isClickable);
		vibrator.performClick();
		Host.waitFor(() -> !device.vibrator);

		View sim1 = home.settingTab.findViewById(R.id.toggleButton_network1);
		Host.waitFor(sim1::isClickable);
		sim1.performClick();
		// Enabling SIM 1 data sends the cmnet APN. Enabling SIM 2 then sends uninet and turns SIM
		// 1's data off, so the two toggles exclude each other.
		Host.waitFor(() -> device.networkEnabled[0]);
		assertEquals("cmnet", device.networkApn[0]);
		home.settingTab.findViewById(R.id.toggleButton_network2).performClick();
		Host.waitFor(() -> device.networkEnabled[1]);
		assertEquals("uninet", device.networkApn[1]);
		assertFalse(device.networkEnabled[0]);
	}

	@Test
	public void syncImportsTheDevicePhonebookWithProgress() throws Exception {
		HomeActivity home = AppFixture.launch();
		StandInDevice device = new StandInDevice(AppFixture.MAC);
		// The second operator is null and two phonebook entries are loaded before connecting. The
		// sync then waits for SIM 1 to be enabled.
		device.operators[1] = null;
		device.phonebook.add(new String[] { "Alice", "13800000001" });
		device.phonebook.add(new String[] { "Bob", "13800000002" });
		AppFixture.connect(device);
		Host.waitFor(() -> DeviceStateManager.peekInstance().isSimEnabled((byte) 1));
		home.settingTab.findViewById(R.id.setting_sync_contacts).performClick();
		Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// Confirming starts the import, and idle() lets the ProgressDialog appear; the wait below
		// ends when that dialog closes.
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		Host.waitFor(() -> !progress.isShowing());
		// Once the dialog has closed, its message reads entry 0 of 2 with Alice's name, and a
		// result dialog reports two synced and none already present.
		assertEquals(" 0/2 Alice", shadowOf(progress).getMessage().toString());
		AlertDialog result = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Synced: 2\nAlready in phone: 0", shadowOf(result).getMessage().toString());
		Host.waitFor(() -> phones().size() == 2);
		assertEquals("[Alice 13800000001, Bob 13800000002]", phones().toString());
	}

	/**
	 * Reads the name and number of every phone row sorted by data1, the number, so Alice comes
	 * before Bob whatever the insert order.
	 */
	private List<String> phones() {
		List<String> found = new ArrayList<>();
		Cursor c = app.getContentResolver().query(Phone.CONTENT_URI, new String[] { "display_name", "data1" }, null, null, "data1");
		while (c.moveToNext()) found.add(c.getString(0) + " " + c.getString(1));
		c.close();
		return found;
	}
}
