/*
 * Covers composing, receiving, resending, drafting, deleting and refusing text messages from
 * HomeActivity's messages page with a StandInDevice connected. connect() first clears state that
 * survives between tests, namely the messages provider rows and the DeviceStateManager singleton.
 * It then builds the activity, starts the service, asks it to connect, and waits for the device's
 * first command and for SIM 2 before switching to the messages tab. A new screen is caught with
 * Host.startActivity after the click that asks for it, and list rows are bound through the adapter
 * and found by the text one of their views shows. Device and provider results are polled with
 * Host.waitFor because the service answers on other threads.
 */
package com.prinelor.spp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.text.Editable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.prinelor.spp.adapter.MmsInserter;
import com.prinelor.spp.adapter.SocBlueUris;
import com.prinelor.spp.helper.SmsSender;
import com.prinelor.spp.host.ContactsStandIn;
import com.prinelor.spp.host.Host;
import com.prinelor.spp.host.StandInDevice;
import com.prinelor.spp.packet.AppSettings;
import com.prinelor.spp.packet.ConnectOptionCommand;
import com.prinelor.spp.packet.DeviceStateManager;

import java.util.Arrays;
import java.util.GregorianCalendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The message jobs from the launcher's messages page, the device stand-in at the other end. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
	private static final String MAC = "00:11:22:33:44:66";
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Built in connect() and kept so that tests can pause and resume the launcher.
	 */
	private ActivityController<HomeActivity> home;
	/**
	 * Records what the service sends, with each sms entry as SIM, number and text plus the raw
	 * commands, and holds flags that make it refuse messages or hold back answers.
	 */
	private StandInDevice device;

	@Before
	public void connect() throws Exception {
		ContactsStandIn.install();
		app.getContentResolver().delete(SocBlueUris.mmsUri, null, null); // the provider's rows outlive a test
		// So does the state manager: the one made on an earlier test's context is stopped and dropped.
		ReflectionHelpers.setField(DeviceStateManager.peekInstance(), "stopped", true);
		// Clearing the static instance makes the next getInstance build a new manager on this
		// test's context; the old manager is marked stopped first.
		ReflectionHelpers.setStaticField(DeviceStateManager.class, "instance", null);
		device = new StandInDevice(MAC);
		home = Robolectric.buildActivity(HomeActivity.class).setup();
		// The active MAC is stored before the service starts and the connect-option broadcast is
		// sent, and device.await(0x01) blocks until the device has received that command code.
		AppSettings.setActiveMac(MAC);
		Host.startService();
		app.sendBroadcast(ConnectOptionCommand.buildIntent(1));
		device.await(0x01);
		// Waiting for SIM 2 means the device's status has reached the state manager before any
		// test acts.
		Host.waitFor(() -> DeviceStateManager.peekInstance().isSimEnabled((byte) 2));
		home.get().findViewById(R.id.checkbox_home_sms).performClick();
	}

	@After
	public void stop() {
		Host.stop();
	}

	@Test
	public void composedTextGoesToATypedAndAPickedNumberAndTheThreadTurnsSent() throws Exception {
		// Bob has two numbers, one written with spaces, so he shows up on two rows that are picked
		// by number below.
		contact("Bob", "138 0000 0002");
		contact("Bob", "13800000004");
		contact("Carol", "13800000003");
		home.get().findViewById(R.id.relative_mms_button).performClick();
		MmsCreaterActivity composer = Host.startActivity();
		// A typed number starts the recipient field, and picked contacts are appended after it as
		// names, each followed by a comma.
		text(composer, R.id.digits).setText("+8613900000001");

		// Carol, picked before the search changed, is unpicked after it; both Bobs are picked.
		composer.findViewById(R.id.contact_add_btn).performClick();
		ContactsListActivity picker = Host.startActivity();
		ListView contacts = picker.findViewById(R.id.listview);
		check(contacts, R.id.contact_name, "Carol");
		// Each check looks up the row in the list as the current search filters it, so positions
		// shift as the search text changes.
		text(picker, R.id.mms_phoneNumber_search).setText("Car");
		check(contacts, R.id.contact_name, "Carol");
		text(picker, R.id.mms_phoneNumber_search).setText("");
		check(contacts, R.id.contact_phoneNumber, "138 0000 0002");
		check(contacts, R.id.contact_phoneNumber, "13800000004");
		picker.findViewById(R.id.select).performClick();
		// The picker's result is handed to the composer by hand, as the activity result the
		// composer would receive.
		shadowOf(composer).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		assertEquals("+8613900000001,Bob,Bob,", text(composer, R.id.digits).getText().toString());

		String message = "0123456789".repeat(15);
		composer.contentView.setText(message);
		assertEquals("10", composer.counterView.getText().toString());
		// The device holds back its answer to command 0x17, so Bob's thread still shows the
		// message as sending until answerKept releases it.
		device.unanswered.add(0x17);
		composer.findViewById(R.id.btn_send_msg).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.linear_contactCollogMsn_2).performClick(); // SIM 2
		shadowOf(Looper.getMainLooper()).idle();
		// Choosing a SIM closes the composer at once, and the three sends reach the device
		// afterwards in recipient order. Each is tagged with SIM 2, and the picked numbers arrive
		// without spaces, so 138 0000 0002 becomes 13800000002.
		assertTrue(composer.isFinishing());
		Host.waitFor(() -> device.sms.size() == 3);
		assertEquals(Arrays.asList("2", "+8613900000001", message), Arrays.asList(device.sms.get(0)));
		assertEquals(Arrays.asList("2", "13800000002", message), Arrays.asList(device.sms.get(1)));
		assertEquals(Arrays.asList("2", "13800000004", message), Arrays.asList(device.sms.get(2)));
		int parts = 0;
		// The device's own thread also writes the commands list, so it is read under the list's
		// lock.
		synchronized (device.commands) {
			for (byte[] c : device.commands) parts += c[0] == 0x17 && c[48] == 3 ? 1 : 0;
		}
		assertEquals(9, parts);

		// Bob's thread, opened from the page, shows the message sending until the device answers.
		ListView threads = home.get().findViewById(R.id.list_tab_mms);
		// Bob's thread appears only once its provider row is written, so the wait comes before
		// opening it.
		Host.waitFor(() -> find(threads, R.id._number, "13800000002") >= 0);
		MmsThreadActivity thread = open(threads, R.id._number, "13800000002");
		ListView list = thread.findViewById(R.id.mms_thread_list);
		assertEquals("Sending…", label(list, message));
		device.answerKept();
		// The state label turns empty once the held-back answer arrives.
		Host.waitFor(() -> "".equals(label(list, message)));
	}

	@Test
	public void incomingMessageIsUnreadUntilItsThreadOpensWhereAFailedReplyIsResentAndADraftKept() throws Exception {
		// The launcher stays paused while the message arrives, and the check reads the text of the
		// first posted notification.
		home.pause();
		device.incomingSms(1, "10010", "Your code is 4711");
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Host.waitFor(() -> "New message".equals(shadowOf(notifications).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TEXT)));
		home.resume();
		ListView threads = home.get().findViewById(R.id.list_tab_mms);
		Host.waitFor(() -> find(threads, R.id._number, "10010") >= 0);
		// The test's only thread sits on row 0, so its Unread state and the Messages(1) label both
		// come from this message; opening the thread has to clear the count.
		assertEquals("Unread", text(row(threads, 0), R.id.mms_state));
		assertEquals("Messages(1)", text(home.get(), R.id.txt_home_sms).getText().toString());
		MmsThreadActivity thread = open(threads, R.id._number, "10010");
		Host.waitFor(() -> "Messages".equals(text(home.get(), R.id.txt_home_sms).getText().toString()));

		// A reply the device refuses fails; its resend on SIM 2 sends that reply, not the last one.
		ListView list = thread.findViewById(R.id.mms_thread_list);
		// With refuseSms set, the device rejects the reply, which stays in the thread marked
		// failed. The flag is cleared before the second reply.
		device.refuseSms = true;
		reply(thread, "On my way");
		Host.waitFor(() -> find(list, R.id.mms_content, "On my way") >= 0 && "Sending failed".equals(label(list, "On my way")));
		device.refuseSms = false;
		reply(thread, "See you");
		Host.waitFor(() -> device.sms.size() == 2);
		int failed = find(list, R.id.mms_content, "On my way");
		// The long-click listener is called directly with the failed row's position. In its
		// dialog, the second entry and then SIM 2 resend that row's own text.
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, failed), failed, failed);
		Dialog actions = ShadowDialog.getLatestDialog();
		actions.findViewById(R.id.relative_callogMsn_2).performClick();
		actions.findViewById(R.id.linear_msn_sim2).performClick();
		Host.waitFor(() -> device.sms.size() == 3);
		assertEquals(Arrays.asList("2", "10010", "On my way"), Arrays.asList(device.sms.get(2)));

		// A draft is kept once across pauses and comes back in the box.
		thread.contentText.setText("Draft");
		// Host.controller wraps the open thread so the test can pause, resume and pause it again.
		// Two pauses with the same text must leave one type=2 draft row in the provider.
		ActivityController<MmsThreadActivity> paused = Host.controller(thread).pause().resume().pause();
		Cursor drafts = app.getContentResolver().query(SocBlueUris.mmsUri, null, "type=2", null, null);
		assertEquals(1, drafts.getCount());
		drafts.close();
		// After finishing, the thread is opened again from the list, and its box has to be filled
		// from the draft.
		paused.resume().get().finish();
		thread = open(threads, R.id._number, "10010");
		assertEquals("Draft", thread.contentText.getText().toString());
	}

	@Test
	public void conversationIsDeletedAndEmptyOrUnaddressedTextsAreRefused() throws Exception {
		// The incoming message arrives on SIM 2. Its thread is opened first, and the conversation
		// is then deleted through the launcher list's long-click dialog.
		device.incomingSms(2, "10086", "Welcome");
		ListView threads = home.get().findViewById(R.id.list_tab_mms);
		Host.waitFor(() -> find(threads, R.id._number, "10086") >= 0);
		MmsThreadActivity thread = open(threads, R.id._number, "10086");
		int position = find(threads, R.id._number, "10086");
		threads.getOnItemLongClickListener().onItemLongClick(threads, row(threads, position), position, position);
		ShadowDialog.getLatestDialog().findViewById(R.id.linear_contactCollogMsn_1).performClick();
		Host.waitFor(() -> find(threads, R.id._number, "10086") < 0);

		home.get().findViewById(R.id.relative_mms_button).performClick();
		MmsCreaterActivity composer = Host.startActivity();
		// Number and text pairs: empty text, blank text, no number, and a number made of letters.
		String[][] refused = { { "10086", "" }, { "10086", "   " }, { "", "Hi" }, { "ten", "Hi" } };
		for (String[] entry : refused) {
			text(composer, R.id.digits).setText(entry[0]);
			composer.contentView.setText(entry[1]);
			composer.findViewById(R.id.btn_send_msg).performClick();
			ShadowDialog.getLatestDialog().findViewById(R.id.linear_contactCollogMsn_1).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		// None of the four refused sends closes the composer or sends an SMS request broadcast.
		// Only one toast is shown in all, and it reads the empty-message text.
		assertFalse(composer.isFinishing());
		assertEquals(null, Host.broadcast("socblue.ACTION.REQUESTID_SMS", i -> true));
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals("The message is empty", ShadowToast.getTextOfLatestToast());

		// Text past 268 characters is cut, with one warning per overflow, in the composer and the thread.
		Editable typed = composer.contentView.getEditableText();
		// 268 x's fit. Appending y makes 269, which is cut back to 268 with the second toast, and
		// deleting one character then leaves 267.
		typed.replace(0, typed.length(), "x".repeat(268));
		typed.append("y");
		typed.delete(0, 1);
		assertEquals(267, typed.length());
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals("The message is too long", ShadowToast.getTextOfLatestToast());
		typed = thread.contentText.getEditableText();
		// The thread's box gets 269 characters at once, is cut to 268 with the third toast, and
		// one delete leaves 267.
		typed.replace(0, typed.length(), "x".repeat(269));
		typed.delete(0, 1);
		assertEquals(267, typed.length());
		assertEquals(3, ShadowToast.shownToastCount());

		// A timeout of the service's commands closes the composer and the thread.
		app.sendBroadcast(new Intent("socblue.action.REPLYID_TIMEOUT").putExtra("timeoutaction", "##"));
		// After idle() runs the receivers, both the composer and the thread have to be finishing.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(composer.isFinishing());
		assertTrue(thread.isFinishing());
	}

	@Test
	public void afternoonTimesShowOnTheTwentyFourHourClockAndATextTooLongToSendIsKeptAsFailed() throws Exception {
		// The message is stored with a local time of 13:05:09. The list row shows month, day and
		// 24-hour time, and the thread row adds the year.
		MmsInserter.insertMms(app, 1, "10010", 1, "Lunch?", new GregorianCalendar(2024, 0, 2, 13, 5, 9).getTimeInMillis());
		ListView threads = home.get().findViewById(R.id.list_tab_mms);
		Host.waitFor(() -> find(threads, R.id._number, "10010") >= 0);
		assertEquals("01-02 13:05:09", text(row(threads, find(threads, R.id._number, "10010")), R.id.mms_datetime));
		MmsThreadActivity thread = open(threads, R.id._number, "10010");
		ListView list = thread.findViewById(R.id.mms_thread_list);
		assertEquals("2024-01-02 13:05:09", text(row(list, find(list, R.id.mms_content, "Lunch?")), R.id.mms_datetime));

		// Past four parts nothing goes to the device; the text stays in the thread, failed.
		String text = "x".repeat(281);
		// SmsSender is called directly on SIM 1 rather than through the thread's button.
		// Host.broadcast returning null shows that no SMS request broadcast was sent.
		SmsSender.sendSms(app, text, 1, "10010");
		Host.waitFor(() -> find(list, R.id.mms_content, text) >= 0);
		assertEquals("Sending failed", label(list, text));
		assertEquals(null, Host.broadcast("socblue.ACTION.REQUESTID_SMS", i -> true));
	}

	/** Sends from the thread on SIM 1, the screen staying open. */
	private static void reply(MmsThreadActivity thread, String message) {
		// Picks SIM 1 in the dialog the send button opens, then idles so the send's main-thread
		// work has run before the caller checks.
		thread.contentText.setText(message);
		thread.findViewById(R.id.btn_send_msg).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.linear_contactCollogMsn_1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Inserts a raw contact with no account, then a name row and a phone row for it from the same
	 * values. StructuredName.DISPLAY_NAME and Phone.NUMBER are both the data1 column, so the
	 * number overwrites the name in the second insert while RAW_CONTACT_ID carries over.
	 */
	private void contact(String name, String number) {
		ContentResolver resolver = app.getContentResolver();
		ContentValues values = new ContentValues();
		values.putNull(RawContacts.ACCOUNT_TYPE);
		values.put(Data.RAW_CONTACT_ID, ContentUris.parseId(resolver.insert(RawContacts.CONTENT_URI, values)));
		// ACCOUNT_TYPE belongs only to the raw contact, so it is removed before the data rows are
		// inserted.
		values.remove(RawContacts.ACCOUNT_TYPE);
		values.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
		values.put(StructuredName.DISPLAY_NAME, name);
		resolver.insert(Data.CONTENT_URI, values);
		values.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
		values.put(Phone.NUMBER, number);
		resolver.insert(Data.CONTENT_URI, values);
	}

	private static TextView text(Activity activity, int id) {
		return activity.findViewById(id);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** The position of the list's row whose view id shows this text; -1 if none. */
	private static int find(ListView list, int id, String text) {
		// Each row is bound through the adapter, so every row is checked, not only those on
		// screen; the first exact match wins.
		for (int i = 0; i < list.getCount(); i++) {
			if (text.equals(text(row(list, i), id))) return i;
		}
		return -1;
	}

	/** A row as the list binds it. */
	private static View row(ListView list, int position) {
		// A null convertView makes the adapter build a new row on every call, bound to its current
		// data.
		return list.getAdapter().getView(position, null, list);
	}

	/**
	 * Taps the checkbox of the row found by text, so the caller has to pass text that the list
	 * currently shows.
	 */
	private static void check(ListView list, int id, String text) {
		((CheckBox) row(list, find(list, id, text)).findViewById(R.id.checkbox_isCheck)).performClick();
	}

	/** Taps the row and starts what it asked for. */
	private static <T extends Activity> T open(ListView list, int id, String text) throws Exception {
		// performItemClick runs the list's item listener with a freshly bound row.
		// Host.startActivity then starts the activity it asked for and returns it cast to the
		// caller's type.
		int position = find(list, id, text);
		list.performItemClick(row(list, position), position, position);
		return Host.startActivity();
	}

	/** The state shown under the thread's message with this text. */
	private static String label(ListView list, String message) {
		// Reads mms_state from the row whose content equals the message exactly; an empty string
		// means no state is shown.
		return text(row(list, find(list, R.id.mms_content, message)), R.id.mms_state);
	}
}

