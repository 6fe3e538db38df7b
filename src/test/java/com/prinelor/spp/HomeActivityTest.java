/*
 * Drives the launcher screen under Robolectric. Each test builds HomeActivity after
 * ContactsStandIn.install(), feeds it clicks, raw touch sequences, provider rows, a status packet
 * or a back key, and then reads back the shown page, the tab checkboxes, label texts and colors,
 * dialogs, started activities and services, and sent broadcasts. settle has to follow any input
 * that scrolls or posts work, because page moves and provider updates land only after the main
 * looper runs and computeScroll is called. The page helpers need the scroll layout to have a
 * nonzero width, which the first test checks.
 */
package com.prinelor.spp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.prinelor.spp.adapter.SocBlueUris;
import com.prinelor.spp.dialog.SureDialog;
import com.prinelor.spp.host.ContactsStandIn;
import com.prinelor.spp.packet.AppSettings;
import com.prinelor.spp.packet.DeviceStateManager;
import com.prinelor.spp.packet.PacketBuffer;

import java.time.Duration;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
	/**
	 * The text color a tab label shows while its tab is selected.
	 */
	private static final int SELECTED = 0xff0a5ffe;

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * ContactsStandIn is installed before the activity exists, so it is in place when the activity
	 * is created; setup() then creates, starts and resumes the activity before it is settled.
	 */
	private HomeActivity start() {
		ContactsStandIn.install();
		HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
		settle(activity);
		return activity;
	}

	/** Runs pending messages and lets a page scroll finish. */
	private static void settle(HomeActivity activity) {
		// idleFor advances the paused main looper's clock by two seconds, which also runs delayed
		// messages; computeScroll then brings scrollX up to where the layout's scroll has reached.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		activity.scrollLayout.computeScroll();
	}

	/**
	 * Fails unless the layout rests exactly on a page boundary, then returns the page index. With
	 * a width of 480, for example, a scrollX of 1440 gives page 3, while 1500 fails the remainder
	 * check.
	 */
	private static int shownPage(HomeActivity activity) {
		assertEquals(0, activity.scrollLayout.getScrollX() % activity.scrollLayout.getWidth());
		return activity.scrollLayout.getScrollX() / activity.scrollLayout.getWidth();
	}

	private static int labelColor(HomeActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getCurrentTextColor();
	}

	@Test
	public void opensOnTheKeypadWithTheServiceStarted() {
		HomeActivity activity = start();
		// The service is named by the intent's action rather than by a component.
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals("com.prinelor.spp.service.SocBlueService", service.getAction());
		assertTrue(activity.scrollLayout.getWidth() > 0);
		assertEquals(3, shownPage(activity));
		assertTrue(((CheckBox) activity.findViewById(R.id.checkbox_home_call)).isChecked());
		assertEquals(SELECTED, labelColor(activity, R.id.txt_home_call));
	}

	@Test
	public void tabsAndSwipesMoveToTheirPage() {
		HomeActivity activity = start();
		// Clicking the messages tab checkbox scrolls to page 0, colors its label and unchecks the
		// call tab.
		activity.findViewById(R.id.checkbox_home_sms).performClick();
		settle(activity);
		assertEquals(0, shownPage(activity));
		assertEquals(SELECTED, labelColor(activity, R.id.txt_home_sms));
		assertFalse(((CheckBox) activity.findViewById(R.id.checkbox_home_call)).isChecked());

		// A swipe to the left from the messages page shows the call log and selects its tab.
		swipe(activity, 250, 50);
		settle(activity);
		assertEquals(1, shownPage(activity));
		// lastTabIndex follows a swipe as well as a checkbox click.
		assertEquals(1, activity.lastTabIndex);
		assertTrue(((CheckBox) activity.findViewById(R.id.checkbox_home_call_log)).isChecked());
		assertFalse(((CheckBox) activity.findViewById(R.id.checkbox_home_sms)).isChecked());
		assertEquals(SELECTED, labelColor(activity, R.id.txt_home_call_log));

		// A short drag springs back to the same page.
		swipe(activity, 100, 140);
		settle(activity);
		assertEquals(1, shownPage(activity));
	}

	/**
	 * Sends a down at fromX, five moves at equal steps 100 ms apart, and an up at toX 100 ms after
	 * the last move, all at y 100. From 250 to 50 the moves land at 210, 170, 130, 90 and 50 at
	 * t+100 to t+500, and the up comes at t+600. The events go straight to the scroll layout, so
	 * its own touch handling decides the page.
	 */
	private static void swipe(HomeActivity activity, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		int steps = 5;
		activity.scrollLayout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
		for (int i = 1; i <= steps; i++) {
			float x = fromX + (toX - fromX) * i / steps;
			activity.scrollLayout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100 * i, MotionEvent.ACTION_MOVE, x, 100, 0));
		}
		activity.scrollLayout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100 * steps + 100, MotionEvent.ACTION_UP, toX, 100, 0));
	}

	@Test
	public void tabLabelsCountNewCallsAndUnreadMessages() {
		HomeActivity activity = start();
		// Two rows of type 0 and one of type 1 go into the messages provider, and the label below
		// expects 2, the number of type-0 rows.
		for (int type : new int[] { 0, 0, 1 }) {
			ContentValues values = new ContentValues();
			values.put("number", "10086");
			values.put("type", type);
			values.put("mms", "hi");
			app.getContentResolver().insert(SocBlueUris.mmsUri, values);
		}
		// The expected Call log(3) matches this stored count, while only one call row is inserted.
		AppSettings.setNewCallCount(3);
		ContentValues call = new ContentValues();
		call.put("number", "10086");
		call.put("type", 0);
		app.getContentResolver().insert(SocBlueUris.callLogItemUri, call);
		settle(activity);
		assertEquals("Messages(2)", ((TextView) activity.findViewById(R.id.txt_home_sms)).getText().toString());
		assertEquals("Call log(3)", ((TextView) activity.findViewById(R.id.txt_home_call_log)).getText().toString());
	}

	@Test
	public void keypadRefusesTwoCharactersAndDialsLongerNumbers() {
		HomeActivity activity = start();
		// The device reports SIM 1 ready: device parameter info with the first SIM flag set.
		byte[] devCheck = new byte[24];
		devCheck[0] = 1;
		devCheck[1] = 0x01;
		// The 24 bytes are wrapped in a PacketBuffer and handed to the state manager directly,
		// with no device connected.
		DeviceStateManager.getInstance(app).handleStatusPacket(PacketBuffer.wrap(devCheck, devCheck.length));
		View dial = activity.findViewById(R.id.dial1Button);

		// With only "12" in the digits, the release below opens a SureDialog instead of starting
		// an activity. Confirming it keeps the digits, so typing "3" makes "123".
		activity.findViewById(R.id.one).performClick();
		activity.findViewById(R.id.two).performClick();
		release(dial);
		Dialog warning = ShadowDialog.getLatestDialog();
		assertTrue(warning instanceof SureDialog);
		assertTrue(warning.isShowing());
		assertNull(shadowOf(activity).getNextStartedActivity());
		warning.findViewById(R.id.txt_dialog_exiteOrApn_sure).performClick();

		activity.findViewById(R.id.three).performClick();
		release(dial);
		Intent started = shadowOf(activity).getNextStartedActivity();
		// The intents are compared as URI strings, so the action, data, component and extras all
		// have to match what createDialIntent builds for SIM 1 and 123. The digits field must also
		// be empty after dialing.
		assertEquals(DialCallActivity.createDialIntent(1, (byte) 1, "123").toUri(0), started.toUri(0));
		assertEquals("", ((TextView) activity.findViewById(R.id.digits)).getText().toString());
	}

	/**
	 * Sends a down and, 50 ms later, an up at (5, 5) inside the view, so the dial button is driven
	 * by a touch pair instead of performClick.
	 */
	private static void release(View view) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
	}

	@Test
	public void backAsksAndSureStopsTheService() {
		HomeActivity activity = start();
		// Lists the service as running in the shadow ActivityManager, so a running-services query
		// from the activity finds it.
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(app, "com.prinelor.spp.service.SocBlueService");
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));

		// Back is consumed and only shows the confirm dialog; the activity keeps running until
		// sure is clicked.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertFalse(activity.isFinishing());
		dialog.findViewById(R.id.txt_dialog_exiteOrApn_sure).performClick();
		settle(activity);

		assertTrue(activity.isFinishing());
		Intent stopped = shadowOf(app).getNextStoppedService();
		assertNotNull(stopped);
		assertEquals("com.prinelor.spp.service.SocBlueService", stopped.getAction());
		boolean disconnected = false, cleared = false;
		// Each flag is ORed over every sent broadcast, so both checks pass whatever the order and
		// whatever other broadcasts were sent between them.
		for (Intent sent : shadowOf(app).getBroadcastIntents()) {
			disconnected |= "socblue.ACTION.REQUESTID_CONNECT_OPTION".equals(sent.getAction()) && sent.getIntExtra("Option", 0) == 3;
			cleared |= "socblue.ACTION.REQUESTID_CLIENT_STATUS".equals(sent.getAction()) && sent.getBooleanExtra("clear", false);
		}
		assertTrue(disconnected);
		assertTrue(cleared);
	}
}
