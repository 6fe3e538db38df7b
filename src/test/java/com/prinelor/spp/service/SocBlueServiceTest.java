/*
 * Runs the real service against a StandInDevice, started the way HomeActivity starts it, and
 * checks each feature end to end. The checks cover the commands the device receives, the
 * broadcasts the service sends back, and the rows it writes to contacts, the message store and the
 * call log. Before each test, any leftover DeviceStateManager is dropped, option 1 connects, and
 * the test waits for a status-2 connect event. After each test, option 3 disconnects and the test
 * waits for DISCONNECTED before stopping the host. The query helpers read the providers' current
 * rows.
 */
package com.prinelor.spp.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Vibrator;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import com.prinelor.spp.DialCallActivity;
import com.prinelor.spp.adapter.SocBlueUris;
import com.prinelor.spp.helper.SmsSender;
import com.prinelor.spp.host.ContactsStandIn;
import com.prinelor.spp.host.Host;
import com.prinelor.spp.host.StandInDevice;
import com.prinelor.spp.packet.AppSettings;
import com.prinelor.spp.packet.ConnectOptionCommand;
import com.prinelor.spp.packet.DeviceStateManager;
import com.prinelor.spp.packet.PhonebookCheckRequest;
import com.prinelor.spp.packet.ConnectStatus;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The service as HomeActivity starts it, connected to the device stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SocBlueServiceTest {
	private static final String MAC = "00:1A:7D:DA:71:13";
	private final Application app = RuntimeEnvironment.getApplication();
	private StandInDevice device;

	@Before
	public void startAndConnect() throws Exception {
		// As in a new process: no state manager left by another test class, bound to its context.
		Field left = DeviceStateManager.class.getDeclaredField("instance");
		left.setAccessible(true);
		// destroy throws IllegalArgumentException when the manager was not registered with this
		// application. That is ignored, because the field is cleared either way.
		if (left.get(null) != null) {
			try {
				DeviceStateManager.peekInstance().destroy();
			} catch (IllegalArgumentException notRegisteredHere) {
			}
			left.set(null, null);
		}
		ContactsStandIn.install();
		device = new StandInDevice(MAC);
		// AppSettings is bound to this application before its static setters are used.
		AppSettings.getInstance(app);
		AppSettings.setActiveMac(MAC);
		AppSettings.setStartup(false); // connected by the request below, not at start-up
		app.startService(new Intent("com.prinelor.spp.service.SocBlueService"));
		Host.startService();
		app.sendBroadcast(ConnectOptionCommand.buildIntent(1));
		Host.awaitBroadcast("socblue.action.CONNECT_CHANGE_EVT", i -> i.getIntExtra("status", 0) == 2);
	}

	@After
	public void stop() {
		// onDestroy leaves the command thread and its retry timer running; a disconnect ends them
		app.sendBroadcast(ConnectOptionCommand.buildIntent(3));
		Host.waitFor(() -> DeviceStateManager.peekInstance().getConnectStatus() == ConnectStatus.DISCONNECTED);
		Host.stop();
	}

	@Test
	public void connectReportsTheDevicesStatusFirmwareAndImeiThenDisconnects() {
		assertNotNull(Host.broadcast("socblue.action.SERVICE_RUN_COMPELETED", i -> true));
		// Waits for the status event carrying battery 87, then reads both SIMs' readiness from it.
		Intent status = Host.awaitBroadcast("socblue.action.DEV_STATUS_EVT", i -> i.getIntExtra("battery", 0) == 87);
		assertEquals(80, status.getByteExtra("sim1ready", (byte) 0));
		assertEquals(60, status.getByteExtra("sim2ready", (byte) 0));
		Intent firmware = Host.awaitBroadcast("socblue.action.FIRMWARE_EVENT", i -> true);
		assertEquals("SB-2.3.1", firmware.getStringExtra("version"));
		assertEquals("2012/09/14 10:30", firmware.getStringExtra("date"));
		// Waits for SIM 2's reply. The MAC comes back lowercase without colons, so
		// 00:1A:7D:DA:71:13 becomes 001a7dda7113.
		Intent imei = Host.awaitBroadcast("socblue.action.REPLYID_IMEI_INFO", i -> i.getByteExtra("simNum", (byte) 0) == 2);
		assertEquals("861234560000029", imei.getStringExtra("imei").trim());
		assertEquals("001a7dda7113", imei.getStringExtra("mac"));
		// During the connect, the device must also have received commands 0x52 and 0x31.
		device.await(0x52);
		device.await(0x31);

		app.sendBroadcast(ConnectOptionCommand.buildIntent(3));
		Host.awaitBroadcast("socblue.action.CONNECT_CHANGE_EVT", i -> i.getIntExtra("status", 0) == 3);
		Host.waitFor(() -> !device.connected());
	}

	@Test
	public void anUnansweredCommandIsSentTenTimesThenTimesOutAndTheLinkIsRemade() {
		// With 0x08 left unanswered, the signal read keeps being sent until the service gives up.
		device.unanswered.add(0x08);
		app.sendBroadcast(new Intent("socblue.ACTION.REQUESTID_READ_SINGAL").putExtra("simNum", (byte) 1));
		Host.awaitBroadcast("socblue.action.REPLYID_TIMEOUT", i -> true);
		// There are ten sends in all before REPLYID_TIMEOUT. A connect event with reconnect set
		// then shows the link being made again.
		assertEquals(10, count(0x08));
		Host.awaitBroadcast("socblue.action.CONNECT_CHANGE_EVT", i -> i.getBooleanExtra("reconnect", false));
	}

	@Test
	public void phonebookSyncPutsEachEntryInTheContactsOnce() {
		List<List<String>> entries = Arrays.asList(Arrays.asList("Anna Öberg", "+8613800000001"),
				Arrays.asList("Bo", "10086"), Arrays.asList("李雷", "13912345678"));
		for (List<String> entry : entries) device.phonebook.add(entry.toArray(new String[2]));
		// The second round runs the same sync, and checks that entries already in the contacts are
		// not added again.
		for (int sync = 1; sync <= 2; sync++) {
			int done = sync;
			app.sendBroadcast(PhonebookCheckRequest.buildIntent((byte) 1));
			// Broadcasts pile up across rounds, so each wait counts the matching ones and expects
			// as many as rounds done: 1, then 2.
			Host.waitFor(() -> sent("socblue.action.REPLYID_PHONE_BOOK_CHECK", i -> i.getShortExtra("pbUsed", (short) 0) == 3) == done);
			app.sendBroadcast(new Intent("socblue.ACTION.REQUESTID_PHONE_BOOK_SYNC").putExtra("simNum", (byte) 1).putExtra("index", (short) 0));
			Host.waitFor(() -> sent("socblue.action.REPLYID_PHONE_BOOK_SYNC", i -> i.getByteExtra("status", (byte) 0) == 1) == done);
			List<Integer> asked = new ArrayList<>();
			// Drains the 0x0B commands the device got this round. Bytes 2 and 3 hold the entry
			// index low byte first, so 01 00 reads as 1.
			for (byte[] c; (c = device.next(0x0B)) != null; ) asked.add((c[2] & 0xFF) | (c[3] & 0xFF) << 8);
			assertEquals(Arrays.asList(0, 1, 2), asked);
			// The test waits for three rows before comparing, and the equality check then also
			// fails on a fourth, duplicated row.
			Host.waitFor(() -> contacts().size() >= 3);
			assertEquals(entries, contacts());
		}
	}

	@Test
	public void anSmsSentThroughTheHelperReachesTheDeviceAndGoesFromSendingToSent() throws Exception {
		// Leaving 0x06 unanswered holds the message at type 3 until answerKept is called, after
		// which it turns to 4.
		device.unanswered.add(0x06);
		SmsSender.sendSms(app, "Meet at 8", 1, "1069000");
		device.await(0x06);
		// The device records each message as SIM, number and text.
		assertArrayEquals(new String[] {"1", "1069000", "Meet at 8"}, device.sms.get(0));
		Host.waitFor(() -> smsType("Meet at 8") == 3);
		device.answerKept();
		Host.waitFor(() -> smsType("Meet at 8") == 4);
	}

	@Test
	public void aLongSmsGoesInPartsAndOneTheDeviceRefusesFails() {
		// The text is 100 characters, yet device.sms must hold a single entry with the whole text.
		String text = "0123456789".repeat(10);
		SmsSender.sendSms(app, text, 2, "+8613800000002");
		Host.waitFor(() -> device.sms.size() == 1);
		assertArrayEquals(new String[] {"2", "+8613800000002", text}, device.sms.get(0));
		Host.waitFor(() -> smsType(text) == 4);

		// Once refuseSms is set, the next message's row ends at type 5.
		device.refuseSms = true;
		SmsSender.sendSms(app, "refused", 1, "1069000");
		Host.waitFor(() -> smsType("refused") == 5);
	}

	@Test
	public void anIncomingSmsIsStoredUnread() throws Exception {
		// The unread count is compared with its value before the message arrives, not with a fixed
		// number, and must rise by exactly one.
		int unread = AppSettings.getNewSmsCount();
		device.incomingSms(2, "1069001", "Grüße 你好");
		Host.waitFor(() -> AppSettings.getNewSmsCount() == unread + 1);
		assertEquals(0, smsType("Grüße 你好"));
	}

	@Test
	public void anIncomingCallOpensTheCallScreenAndRingsAndAMissedCallIsLogged() throws Exception {
		device.incomingCall(1, "13800138000");
		// Once an activity start is pending, Host.startActivity returns the call screen. Its
		// intent carries mode 0, the SIM and the caller's number.
		Host.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		DialCallActivity screen = Host.startActivity();
		assertEquals(0, screen.getIntent().getIntExtra("mode", -1));
		assertEquals(1, screen.getIntent().getByteExtra("sim", (byte) 0));
		assertEquals("13800138000", screen.getIntent().getStringExtra("number"));
		Vibrator vibrator = app.getSystemService(Vibrator.class);
		// The vibration alternates 700 ms on and 300 ms off, with repeat index 2.
		assertArrayEquals(new long[] {700, 300, 700, 300}, shadowOf(vibrator).getPattern());
		assertEquals(2, shadowOf(vibrator).getRepeat());

		int missed = AppSettings.getNewCallCount();
		device.missedCall(2, "955880001");
		Host.waitFor(() -> loggedCall("955880001") != null);
		// The missed call is logged with idSim 2 and type 0, and it raises the new call count by
		// one.
		assertEquals(Arrays.asList(2, 0), loggedCall("955880001"));
		assertEquals(missed + 1, AppSettings.getNewCallCount());
	}

	@Test
	public void eachAlertGetsAPlayerThatEndsWithItsThreadEvenWhenItsSoundCannotPlay() throws Exception {
		List<ShadowMediaPlayer> players = Collections.synchronizedList(new ArrayList<>());
		// strict as a device's player: a call its state does not allow throws; no sound can play here
		ShadowMediaPlayer.setCreateListener((player, shadow) -> {
			if (!Thread.currentThread().getName().equals("Media play ring")) return;
			shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
			players.add(shadow);
		});
		for (int n = 1; n <= 2; n++) {
			int made = n;
			device.incomingSms(1, "1069001", "alert " + n);
			// Before the next alert is checked, each alert must have added one player that reached
			// END, and no "Media play ring" thread may still be alive.
			Host.waitFor(() -> players.size() == made && players.get(made - 1).getState() == ShadowMediaPlayer.State.END
					&& Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("Media play ring")));
		}
	}

	@Test
	public void requestsNoScreenSendsYetReachTheDeviceAndTheirRepliesComeBack() {
		app.sendBroadcast(new Intent("socblue.ACTION.REQUESTID_DEVICE_NAME").putExtra("name", "Car kit 2"));
		app.sendBroadcast(new Intent("socblue.ACTION.REQUESTID_HOLD_CALL").putExtra("simNum", (byte) 1));
		app.sendBroadcast(new Intent("socblue.ACTION.REQUESTID_RETRIEVE_CALL").putExtra("status", (byte) 1));
		// The APN is sent as 30 bytes, "cmnet" followed by zeros, and the device reads back only
		// the text.
		app.sendBroadcast(new Intent("socblue.ACTION.REQUESTID_APN_CONFIG").putExtra("apn", Arrays.copyOf("cmnet".getBytes(), 30))
				.putExtra("user", "u1").putExtra("passwd", "p1"));
		app.sendBroadcast(new Intent("socblue.ACTION.REQUESTID_BIND_DEVICE").putExtra("bind", true));
		app.sendBroadcast(new Intent("socblue.ACTION.REQUESTID_READ_SINGAL").putExtra("simNum", (byte) 2));
		// The six requests go out back to back. Each await returns the command bytes the device
		// received, opcode first.
		assertArrayEquals(new byte[] {0x08, 2}, device.await(0x08));
		assertEquals("Car kit 2", device.name);
		assertArrayEquals(new byte[] {0x0E, 1}, device.await(0x0E));
		assertArrayEquals(new byte[] {0x0F, 1}, device.await(0x0F));
		assertEquals("cmnet", device.apn);
		assertEquals("u1", device.apnUser);
		assertEquals("p1", device.apnPassword);
		assertTrue(device.bound);
		// one reply each: every command was taken as answered and none was sent again
		for (int op : new int[] {0x07, 0x0E, 0x0F, 0x90, 0x80, 0x08}) assertEquals(1, count(op));
		assertEquals(0, Host.awaitBroadcast("socblue.action.REPLYID_DEVICE_NAME", i -> true).getByteExtra("status", (byte) -1));
		assertEquals(0, Host.awaitBroadcast("socblue.action.REPLYID_APN_CONFIG", i -> true).getShortExtra("status", (short) -1));
		assertEquals(0, Host.awaitBroadcast("socblue.action.REPLYID_BIND_DEVICE", i -> true).getByteExtra("status", (byte) -1));
	}

	private List<List<String>> contacts() {
		List<List<String>> found = new ArrayList<>();
		// Rows are sorted by _id so they come in insertion order, which the phonebook test
		// compares with its entry list.
		try (Cursor c = app.getContentResolver().query(Phone.CONTENT_URI, new String[] {Phone.DISPLAY_NAME, Phone.NUMBER},
				null, null, "_id")) {
			while (c.moveToNext()) found.add(Arrays.asList(c.getString(0), c.getString(1)));
		}
		return found;
	}

	/** {idSim, type} of the call logged with this number, or null. */
	private List<Integer> loggedCall(String number) {
		try (Cursor c = app.getContentResolver().query(SocBlueUris.callLogItemUri, new String[] {"idSim", "type"},
				"number=?", new String[] {number}, null)) {
			return c.moveToFirst() ? Arrays.asList(c.getInt(0), c.getInt(1)) : null;
		}
	}

	private int sent(String action, Predicate<Intent> match) {
		int n = 0;
		// The list is copied before it is walked, because other threads can broadcast in the
		// meantime.
		for (Intent i : new ArrayList<>(shadowOf(app).getBroadcastIntents()))
			if (action.equals(i.getAction()) && match.test(i)) n++;
		return n;
	}

	private int count(int op) {
		// Locks device.commands so nothing is added to it while it is counted.
		synchronized (device.commands) {
			// Masks the first byte to unsigned, so an opcode such as 0x90 matches despite Java's
			// signed bytes.
			return (int) device.commands.stream().filter(c -> (c[0] & 0xFF) == op).count();
		}
	}

	private int smsType(String text) {
		try (Cursor c = app.getContentResolver().query(SocBlueUris.mmsUri, new String[] {"type"}, "mms=?", new String[] {text}, null)) {
			// Returns -1 when no row has this text or no cursor comes back.
			return c != null && c.moveToFirst() ? c.getInt(0) : -1;
		}
	}
}
