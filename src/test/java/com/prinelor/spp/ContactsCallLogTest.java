/*
 * Robolectric tests that drive HomeActivity end to end, with the service started through Host and
 * a StandInDevice connected, so each step crosses the real broadcasts and content providers. The
 * first test covers the keypad: editing, an emergency dial, number search and a call on SIM 2. It
 * then covers a missed call on SIM 1 and the call-log long-press actions. The second test adds
 * contacts through the provider and searches them, then opens one, dials it through the SIM
 * chooser and uses its SMS thread before deleting it. Shared helpers simulate touches, long
 * presses, dialog confirmation and looper idling.
 */
package com.prinelor.spp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Intents;
import android.provider.ContactsContract.RawContacts;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.prinelor.spp.adapter.SocBlueUris;
import com.prinelor.spp.host.ContactsStandIn;
import com.prinelor.spp.host.Host;
import com.prinelor.spp.host.StandInDevice;
import com.prinelor.spp.packet.AppSettings;
import com.prinelor.spp.packet.ConnectOptionCommand;
import com.prinelor.spp.packet.DeviceStateManager;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Keypad, call log and contacts jobs from the launcher, the service connected to the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ContactsCallLogTest {
	/**
	 * The same application object serves the activity, the service and every content query in
	 * these tests.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private HomeActivity home;
	private StandInDevice device;

	@Before
	public void connect() throws Exception {
		// A state manager left by an earlier test listens on that test's context: start afresh.
		Field stale = DeviceStateManager.class.getDeclaredField("instance");
		// setAccessible lets the reflective write succeed even when the field is not public.
		stale.setAccessible(true);
		stale.set(null, null);
		ContactsStandIn.install();
		// Both tables are emptied so that the exact row counts asserted later start from zero.
		app.getContentResolver().delete(SocBlueUris.callLogItemUri, null, null);
		app.getContentResolver().delete(SocBlueUris.mmsUri, null, null);
		home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// With the new-call count at zero, the tab label reads plain "Call log" until the missed
		// call below.
		AppSettings.setNewCallCount(0);
		Host.startService();
		// Uses the same MAC as AppFixture.MAC.
		device = new StandInDevice("00:11:22:33:44:55");
		// As DeviceListDialog does when the device is picked.
		AppSettings.setActiveMac(device.mac);
		AppSettings.setStartup(true);
		// Broadcasts the connect command built with option 1, the same call AppFixture.connect
		// makes.
		app.sendBroadcast(ConnectOptionCommand.buildIntent(1));
		// Setup blocks until SIM 2 is reported enabled. The SIM 2 dial and the SIM chooser in the
		// tests depend on that state.
		Host.waitFor(() -> DeviceStateManager.peekInstance().isSimEnabled((byte) 2));
	}

	@After
	public void stop() {
		// Runs after every test so that the service and device from one test do not reach the
		// next.
		Host.stop();
	}

	@Test
	public void keypadCallAndAnUnansweredCallFillTheCallLog() throws Exception {
		// Stored first, so the number search and the logged call row can show the name "Service".
		addContact("Service", "10086");
		View keypad = page(3);
		TextView digits = keypad.findViewById(R.id.digits);
		// A long press on zero enters "+", so pressing one gives "+1". One delete removes the last
		// character, and a long press on delete empties the field.
		keypad.findViewById(R.id.zero).performLongClick();
		keypad.findViewById(R.id.one).performClick();
		assertEquals("+1", text(keypad, R.id.digits));
		keypad.findViewById(R.id.deleteButton).performClick();
		assertEquals("+", text(keypad, R.id.digits));
		keypad.findViewById(R.id.deleteButton).performLongClick();
		assertEquals("", text(keypad, R.id.digits));

		// A listed two-digit emergency number dials.
		keypad.findViewById(R.id.zero).performClick();
		keypad.findViewById(R.id.eight).performClick();
		// The dial buttons get a touch-down and touch-up pair through release. Intents are
		// compared by toUri(0) because Intent has no value equality.
		release(keypad.findViewById(R.id.dial1Button));
		assertEquals(DialCallActivity.createDialIntent(1, (byte) 1, "08").toUri(0), shadowOf(app).getNextStartedActivity().toUri(0));

		// Typing searches the contacts by number; a tap copies the match.
		ListView matches = keypad.findViewById(R.id.calllog_list);
		// A further digit that no number holds hides the results.
		for (int key : new int[] { R.id.one, R.id.zero, R.id.zero, R.id.nine }) keypad.findViewById(key).performClick();
		// Assumes the field was cleared after the emergency dial. The extra nine then leaves a
		// query that no stored number holds.
		assertEquals(View.GONE, matches.getVisibility());
		keypad.findViewById(R.id.deleteButton).performClick();
		assertEquals(View.VISIBLE, matches.getVisibility());
		// Once the last digit is deleted, only Service's 10086 still matches, so the list holds
		// exactly one row.
		assertEquals(1, matches.getAdapter().getCount());
		View match = matches.getAdapter().getView(0, null, matches);
		assertEquals("Service", text(match, R.id.contact_title));
		matches.performItemClick(match, 0, 0);
		assertEquals("10086", digits.getText().toString());

		// Dialled on SIM 2, the device gets the call; it connects and the far end hangs up.
		release(keypad.findViewById(R.id.dial2Button));
		DialCallActivity call = Host.startActivity();
		// await returns the bytes the StandInDevice received for command 0x02. Index 1 must hold
		// the chosen SIM, here 2.
		byte[] dial = device.await(0x02);
		assertEquals(2, dial[1]);
		assertEquals("10086", device.calling);
		device.callConnected();
		long connected = System.currentTimeMillis();
		// The call runs more than 1.5 s of wall time before hang-up, so the logged length must be
		// 1 or 2 seconds, as the regex at the row check allows.
		Host.waitFor(() -> System.currentTimeMillis() - connected > 1500);
		device.farEndHangUp();
		Host.waitFor(call::isFinishing);

		home.findViewById(R.id.checkbox_home_call_log).performClick();
		// Index 1 of scrollLayout is the call-log page.
		ListView log = page(1).findViewById(R.id.calllog_list);
		// Rows arrive asynchronously after the call ends, so the test polls for exactly one.
		Host.waitFor(() -> log.getAdapter().getCount() == 1);
		View row = log.getAdapter().getView(0, null, log);
		assertEquals("Service", text(row, R.id.contact_title));
		assertEquals("10086", text(row, R.id.contact_number));
		assertEquals(R.drawable.tab_call_log_out, image(row, R.id.contact_img));
		assertEquals(R.drawable.calllogs_sim2_2x, image(row, R.id.calllog_sim_id));
		assertTrue(text(row, R.id.calllog_incall_length).matches("[12]s"));
		// An outgoing call does not raise the new-call count, so no number follows the label.
		assertEquals("Call log", text(home, R.id.txt_home_call_log));

		// An incoming call on SIM 1 that nobody answers is missed, and the tab counts it.
		device.incomingCall(1, "13900139000");
		// Waits until the service has asked to start the ringing screen, then Host.startActivity
		// takes it.
		Host.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		DialCallActivity ringing = Host.startActivity();
		device.farEndHangUp();
		// Both the ringing screen closing and the second row are required before reading. The
		// newest call is expected at position 0.
		Host.waitFor(() -> ringing.isFinishing() && log.getAdapter().getCount() == 2);
		row = log.getAdapter().getView(0, null, log);
		assertEquals("13900139000", text(row, R.id.contact_number));
		assertEquals(R.drawable.tab_call_log_miss, image(row, R.id.contact_img));
		assertEquals(R.drawable.calllogs_sim1_2x, image(row, R.id.calllog_sim_id));
		// A missed call has no duration, so that field is hidden.
		assertEquals(View.GONE, row.findViewById(R.id.calllog_incall_length).getVisibility());
		// Idling lets the main looper apply the label update to "Call log(1)".
		idle();
		assertEquals("Call log(1)", text(home, R.id.txt_home_call_log));

		// The long press closes on Back, calls back and saves the number, and deletes one or all rows once confirmed.
		back(longPress(log, 0), R.id.image_dialog_callogMsnItem_comback);
		// The first option opens the SIM chooser. Choosing SIM 2 must dial the missed number with
		// SIM byte 2.
		longPress(log, 0).findViewById(R.id.relative_callogMsn_1).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.linear_callog_sim2).performClick();
		idle();
		assertEquals(DialCallActivity.createDialIntent(1, (byte) 2, "13900139000").toUri(0), shadowOf(app).getNextStartedActivity().toUri(0));
		// The third option hands the number to the contacts app through an INSERT_OR_EDIT intent
		// with a "phone" extra.
		longPress(log, 0).findViewById(R.id.relative_callogMsn_3).performClick();
		idle();
		Intent save = shadowOf(app).getNextStartedActivity();
		assertEquals("android.intent.action.INSERT_OR_EDIT", save.getAction());
		assertEquals("13900139000", save.getStringExtra("phone"));
		// The fourth option deletes only the row pressed, the missed call, after confirmation,
		// which leaves the 10086 call.
		longPress(log, 0).findViewById(R.id.relative_callogMsn_4).performClick();
		idle();
		sure();
		Host.waitFor(() -> log.getAdapter().getCount() == 1);
		assertEquals("10086", text(log.getAdapter().getView(0, null, log), R.id.contact_number));
		// The fifth option, once confirmed, removes every remaining row.
		longPress(log, 0).findViewById(R.id.relative_callogMsn_5).performClick();
		idle();
		sure();
		Host.waitFor(() -> log.getAdapter().getCount() == 0);
	}

	@Test
	public void contactIsAddedFoundOpenedCalledAndDeleted() throws Exception {
		// Index 2 of scrollLayout is the contacts page.
		home.findViewById(R.id.checkbox_home_contact).performClick();
		View contacts = page(2);
		contacts.findViewById(R.id.contact_insert_btn).performClick();
		// The insert button only launches the system insert action. The rows are then written
		// directly to the provider, as a contacts app would.
		assertEquals(Intents.Insert.ACTION, shadowOf(app).getNextStartedActivity().getAction());
		// The phone's contacts app saves what the user entered.
		addContact("Ann Lee", "13800138000", "10010");
		addContact("Bob", "10086");
		ListView list = contacts.findViewById(R.id.contact_list);
		// The list is filled asynchronously and its adapter may still be null, so both are
		// checked.
		Host.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		((TextView) contacts.findViewById(R.id.contact_search_input)).setText("ann");
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Ann Lee", text(row, R.id.contact_title));

		list.performItemClick(row, 0, 0);
		ContactsDetailActivity detail = Host.startActivity();
		assertEquals("Ann Lee", text(detail.findViewById(android.R.id.content), R.id.contact_detail_name));
		ListView numbers = detail.findViewById(R.id.contact_detail_list);
		// Ann has two numbers in insertion order, so position 1 is 10010.
		assertEquals(2, numbers.getAdapter().getCount());
		View number = numbers.getAdapter().getView(1, null, numbers);
		assertEquals("10010", text(number, R.id.txt_number));
		// Both SIMs are on: the call goes through the SIM chooser, which closes on Back.
		number.findViewById(R.id.contact_detail_call).performClick();
		back(ShadowDialog.getLatestDialog(), R.id.image_dialog_contactCollogMsnItem_comback);
		number.findViewById(R.id.contact_detail_call).performClick();
		// The second option of the chooser selects SIM 2, as the expected dial intent shows.
		ShadowDialog.getLatestDialog().findViewById(R.id.linear_contactCollogMsn_2).performClick();
		idle();
		assertEquals(DialCallActivity.createDialIntent(1, (byte) 2, "10010").toUri(0), shadowOf(app).getNextStartedActivity().toUri(0));
		// After dialling, no dialog from this flow may still be showing.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) assertFalse(dialog.isShowing());

		// Its SMS button opens the conversation; a number in a message offers dial, SMS and add, and closes on Back.
		device.incomingSms(1, "10010", "New number 13912345678");
		// The SMS is stored asynchronously, so the test polls the message table for the one row
		// from 10010.
		Host.waitFor(() -> count(SocBlueUris.mmsUri, "number = '10010'") == 1);
		number.findViewById(R.id.contact_detail_sms).performClick();
		MmsThreadActivity thread = Host.startActivity();
		ListView messages = thread.findViewById(R.id.mms_thread_list);
		View message = messages.getAdapter().getView(0, null, messages);
		messages.performItemClick(message, 0, 0);
		Dialog operation = ShadowDialog.getLatestDialog();
		// 13912345678 belongs to no stored contact, so the options dialog names it with the
		// "unknown" string.
		assertEquals(app.getString(R.string.unknown), text(operation.findViewById(android.R.id.content), R.id.txt_number_operation_name));
		operation.findViewById(R.id.number_option_add_contacts).performClick();
		// The number is taken out of the body "New number 13912345678" and passed as the "phone"
		// extra.
		Intent save = shadowOf(app).getNextStartedActivity();
		assertEquals("android.intent.action.INSERT_OR_EDIT", save.getAction());
		assertEquals("13912345678", save.getStringExtra("phone"));
		messages.performItemClick(message, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.number_option_dial_with_sim1).performClick();
		assertEquals(DialCallActivity.createDialIntent(1, (byte) 1, "13912345678").toUri(0), shadowOf(app).getNextStartedActivity().toUri(0));
		messages.performItemClick(message, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.number_option_send_sms).performClick();
		Intent sms = shadowOf(app).getNextStartedActivity();
		// Sending an SMS reopens MmsThreadActivity with the found number as its "number" extra.
		assertEquals(MmsThreadActivity.class.getName(), sms.getComponent().getClassName());
		assertEquals("13912345678", sms.getStringExtra("number"));
		messages.performItemClick(message, 0, 0);
		back(ShadowDialog.getLatestDialog(), R.id.image_number_operation_comback);

		// Its long press closes on Back; deleted after confirming, it leaves the list.
		back(longPress(list, 0), R.id.image_dialog_contactCollogMsnItem_comback);
		// The third option deletes the contact once the confirm button is tapped.
		longPress(list, 0).findViewById(R.id.linear_contactCollogMsn_3).performClick();
		idle();
		sure();
		Host.waitFor(() -> list.getAdapter().getCount() == 0);
		// The list still filters on "ann", so it drops to zero. Bob's single 10086 row keeps the
		// phone count at one.
		assertEquals(1, count(Phone.CONTENT_URI, null));
	}

	private View page(int index) {
		// The pages used are 1 for the call log, 2 for contacts and 3 for the keypad.
		return home.scrollLayout.getChildAt(index);
	}

	private void addContact(String name, String... numbers) {
		ContentResolver resolver = app.getContentResolver();
		ContentValues values = new ContentValues();
		values.putNull(RawContacts.ACCOUNT_TYPE);
		// The raw contact is inserted with a null account type, and its id links the name and
		// number data rows.
		long id = ContentUris.parseId(resolver.insert(RawContacts.CONTENT_URI, values));
		values = new ContentValues();
		values.put(Data.RAW_CONTACT_ID, id);
		values.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
		values.put(StructuredName.DISPLAY_NAME, name);
		resolver.insert(Data.CONTENT_URI, values);
		// The ContentValues are reused for each number, so RAW_CONTACT_ID carries over while
		// MIMETYPE and NUMBER are replaced.
		for (String number : numbers) {
			values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
			values.put(Phone.NUMBER, number);
			resolver.insert(Data.CONTENT_URI, values);
		}
		// Idling lets content observers react before the caller asserts.
		idle();
	}

	private int count(android.net.Uri uri, String where) {
		// A null where clause counts every row of the uri. The cursor is closed before returning.
		android.database.Cursor c = app.getContentResolver().query(uri, null, where, null, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	/** Long-presses a row and returns the dialog it opened. */
	private static Dialog longPress(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		// Calls the long-click listener directly, passing the position as the row id.
		list.getOnItemLongClickListener().onItemLongClick(list, row, position, position);
		return ShadowDialog.getLatestDialog();
	}

	/** Taps the "Back" label over the header's back image, as a finger does, and checks the dialog closed. */
	private static void back(Dialog dialog, int image) {
		idle();
		// The "Back" label is child 1 of the back image's parent.
		View label = ((ViewGroup) dialog.findViewById(image).getParent()).getChildAt(1);
		int[] at = new int[2];
		label.getLocationInWindow(at);
		// The touch goes to the dialog's decor view at the label's centre in window coordinates,
		// so the dialog's own touch routing decides what closes it.
		release(dialog.getWindow().getDecorView(), at[0] + label.getWidth() / 2f, at[1] + label.getHeight() / 2f);
		idle();
		assertFalse(dialog.isShowing());
	}

	private static void sure() {
		ShadowDialog.getLatestDialog().findViewById(R.id.txt_dialog_exiteOrApn_sure).performClick();
		idle();
	}

	private static void idle() {
		// Advances the main looper clock by 500 ms and runs every task due by then.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static String text(HomeActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static int image(View parent, int id) {
		// Reads the resource id the ImageView's drawable was created from, through its Robolectric
		// shadow.
		return shadowOf(((ImageView) parent.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static void release(View view) {
		release(view, 5, 5);
	}

	/**
	 * Both events share down time t. The up comes 50 ms later at the same point, which forms a
	 * tap.
	 */
	private static void release(View view, float x, float y) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}
}
