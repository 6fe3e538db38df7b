/*
 * Robolectric tests of DialCallActivity alone, with no service or device. Each test builds the
 * activity from createDialIntent with a mode, a SIM and a number. Device events are injected as
 * broadcasts, and the requests the activity sends are read back from the recorded broadcast list.
 * The tests cover dialling in mode 1, ringing and answering in mode 0, a held call in mode 2, and
 * the ways a call ends. They also cover the in-call buttons, the dial reply statuses and proximity
 * blanking.
 */
package com.prinelor.spp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.util.StateSet;
import android.view.View;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;

import com.prinelor.spp.packet.CallStatusEvent;
import com.prinelor.spp.packet.DeviceStateManager;
import com.prinelor.spp.packet.DialCommandPacket;
import com.prinelor.spp.widget.CheckImageButton;

@RunWith(RobolectricTestRunner.class)
public class DialCallActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The four toggles are checked unclickable while ringing and clickable once the call is
	 * running.
	 */
	private static final int[] TOGGLES = { R.id.dial_mute_button, R.id.dial_handsfree_button,
			R.id.dial_showhide_button, R.id.dial_payqi_handfree_button };

	/**
	 * Every content query returns one row whose every string is "Alice", so any number resolves to
	 * that name.
	 */
	@Before
	public void contacts() {
		// The phone's contacts know every number as Alice.
		shadowOf(app.getContentResolver()).setCursor(new BaseCursor() {
			@Override public int getCount() { return 1; }
			@Override public boolean moveToFirst() { return true; }
			@Override public int getColumnIndex(String column) { return 0; }
			@Override public String getString(int column) { return "Alice"; }
			@Override public void close() { }
		});
	}

	private DialCallActivity start(int mode, byte sim, String number) {
		// setup() runs the activity through create, start and resume, so any request it sends on
		// launch is already recorded.
		return Robolectric.buildActivity(DialCallActivity.class,
				DialCallActivity.createDialIntent(mode, sim, number)).setup().get();
	}

	private Intent sent(String action) {
		List<Intent> all = shadowOf(app).getBroadcastIntents();
		// Scans from the end so the most recent broadcast with that action wins, which the second
		// mute check relies on. Returns null when none was sent.
		for (int i = all.size() - 1; i >= 0; i--) {
			if (action.equals(all.get(i).getAction())) return all.get(i);
		}
		return null;
	}

	private void receive(String action, String key, Object value) {
		// Only Byte and Integer values become extras, so a null key and value give a bare intent.
		// Idling afterwards lets the receivers run before the asserts.
		Intent intent = new Intent("socblue.action." + action);
		if (value instanceof Byte) intent.putExtra(key, (Byte) value);
		if (value instanceof Integer) intent.putExtra(key, (Integer) value);
		app.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(DialCallActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void dialSendsMakeCallWithNumberAndSim() {
		// The dial intent must carry FLAG_ACTIVITY_NEW_TASK.
		assertTrue((DialCallActivity.createDialIntent(1, (byte) 2, "10086").getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		DialCallActivity a = start(1, (byte) 2, "10086");
		DialCommandPacket cmd = DialCommandPacket.fromIntent(sent("socblue.ACTION.REQUESTID_MAKE_CALL"));
		assertEquals("10086", cmd.number);
		assertEquals(2, cmd.simNum);
		assertEquals("Dialing…", text(a, R.id.dial_status));
		// The number line shows the contact name from the cursor, not the digits.
		assertEquals("Alice", text(a, R.id.dial_number));
		assertEquals("SIM2", text(a, R.id.dial_sim));
		assertEquals(View.GONE, a.receiveButton.getVisibility());
	}

	@Test
	public void incomingCallRingsIsAnsweredRunsAndCloses() {
		DialCallActivity a = start(0, (byte) 1, "10086");
		assertEquals("Incoming call…", text(a, R.id.dial_status));
		assertEquals(View.VISIBLE, a.receiveButton.getVisibility());
		// In call-setup mode 0 the toggles stay unclickable until the in-call event arrives.
		assertFalse(a.findViewById(R.id.dial_mute_button).isClickable());
		a.receiveButton.performClick();
		assertTrue(sent("socblue.ACTION.REQUESTID_PICK_CALL") != null);

		receive("ENTRY_IN_CALL_EVENT", null, null);
		assertEquals(View.GONE, a.receiveButton.getVisibility());
		for (int id : TOGGLES) assertTrue(a.findViewById(id).isClickable());
		Intent status = new Intent("socblue.action.CALLING_STATUS_EVT");
		status.putExtra("state", (byte) 1);
		// A start 65000 ms back is 65 s, which the status formats as hours, minutes and seconds:
		// 00:01:05.
		status.putExtra("startTick", System.currentTimeMillis() - 65000L);
		status.putExtra("dstNumber", "10086");
		status.putExtra("idSim", (byte) 1);
		app.sendBroadcast(status);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("In call 00:01:05", text(a, R.id.dial_status));

		receive("NOTIFY_RECEIVE_CALL_END", null, null);
		assertTrue(a.isFinishing());
	}

	@Test
	public void callEndsOnReplyOrDisconnect() {
		DialCallActivity a = start(1, (byte) 1, "10086");
		receive("REPLYID_END_CALL", null, null);
		assertTrue(a.isFinishing());
		a = start(1, (byte) 1, "10086");
		// A connection change with status 3 must close the screen and also send an end-call
		// request.
		receive("CONNECT_CHANGE_EVT", "status", 3);
		assertTrue(a.isFinishing());
		assertTrue(sent("socblue.ACTION.REQUESTID_END_CALL") != null);
	}

	@Test
	public void buttonsSendTheirRequests() {
		DialCallActivity a = start(0, (byte) 1, "10086");
		receive("ENTRY_IN_CALL_EVENT", null, null);
		a.findViewById(R.id.dial_mute_button).performClick();
		assertTrue(sent("socblue.ACTION.REQUESTID_MUTE").getBooleanExtra("mute", false));
		a.findViewById(R.id.dial_handsfree_button).performClick();
		assertTrue(sent("socblue.ACTION.REQUESTID_HANDFREE").getBooleanExtra("handfree", false));
		a.findViewById(R.id.dial_payqi_handfree_button).performClick();
		assertTrue(sent("socblue.ACTION.HAND_FREE_PAY_QI").getBooleanExtra("isHandFree", false));
		a.findViewById(R.id.dial_mute_button).performClick();
		// The second mute click turns mute off again. A default of true proves false was actually
		// sent.
		assertFalse(sent("socblue.ACTION.REQUESTID_MUTE").getBooleanExtra("mute", true));

		View keypad = a.findViewById(R.id.dial_keypad);
		a.findViewById(R.id.dial_showhide_button).performClick();
		assertEquals(View.VISIBLE, keypad.getVisibility());
		ArrayList<View> keys = new ArrayList<View>();
		keypad.findViewsWithText(keys, "#", View.FIND_VIEWS_WITH_TEXT);
		keys.get(0).performClick();
		// The "#" key sends its character as the byte extra "number".
		assertEquals('#', sent("socblue.ACTION.REQUESTID_KEY_IN_CALL").getByteExtra("number", (byte) 0));

		a.findViewById(R.id.dial_end_button).performClick();
		assertTrue(sent("socblue.ACTION.REQUESTID_END_CALL") != null);
	}

	@Test
	public void dialReplyTurnsOnHandsFreeOrShowsAnErrorThatHangsUp() {
		DialCallActivity a = start(1, (byte) 1, "10086");
		// A status 0 reply switches the hands-free toggle on, shows it selected and broadcasts
		// isHandFree true.
		receive("REPLYID_MAKE_CALL", "status", (byte) 0);
		assertTrue(a.handsFreePayQiToggle.getChecked());
		assertTrue(StateSet.stateSetMatches(new int[] { android.R.attr.state_selected }, a.handsFreePayQiToggle.getDrawableState()));
		assertTrue(sent("socblue.ACTION.HAND_FREE_PAY_QI").getBooleanExtra("isHandFree", false));

		// A status 5 reply shows an alert. End-call is sent only after its positive button is
		// pressed.
		receive("REPLYID_MAKE_CALL", "status", (byte) 5);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(null, sent("socblue.ACTION.REQUESTID_END_CALL"));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertTrue(sent("socblue.ACTION.REQUESTID_END_CALL") != null);
	}

	@Test
	public void modeTwoShowsTheHeldCallAndKeepsTheToolbar() {
		DialCallActivity first = start(0, (byte) 1, "10086");
		receive("ENTRY_IN_CALL_EVENT", null, null);
		first.finish();
		// The test edits the CallStatusEvent held by the state manager that the first activity
		// used. Mode 2 then reads number and SIM from it rather than from the intent's -2 and
		// null.
		CallStatusEvent call = DeviceStateManager.peekInstance().getCallState();
		call.type = 2;
		call.number = "10086";
		call.simId = 2;
		DialCallActivity a = start(2, (byte) -2, null);
		assertEquals("Call on hold", text(a, R.id.dial_status));
		assertEquals("Alice", text(a, R.id.dial_number));
		assertEquals("SIM2", text(a, R.id.dial_sim));
		assertEquals(null, sent("socblue.ACTION.REQUESTID_MAKE_CALL"));
		// Changing the type after launch still leaves all four toggles clickable.
		call.type = 3;
		for (int id : TOGGLES) assertTrue(a.findViewById(id).isClickable());
	}

	@Test
	public void nearSensorBlanksTheScreen() {
		Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
		// With a maximum range of 5, a reading of 0 counts as near and hides the content. A
		// reading of 5 restores it.
		shadowOf(sensor).setMaximumRange(5f);
		SensorManager manager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(manager).addSensor(sensor);
		DialCallActivity a = start(1, (byte) 1, "10086");
		View content = a.getWindow().findViewById(android.R.id.content);
		shadowOf(manager).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, new float[] { 0f }).build());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, content.getVisibility());
		shadowOf(manager).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, new float[] { 5f }).build());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, content.getVisibility());
	}
}
