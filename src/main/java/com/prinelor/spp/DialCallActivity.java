/*
 * Runs the call screen: user actions on it become request broadcasts to the service (dial, answer,
 * hang up, mute, hands-free, DTMF keys), and call state arrives as CallStatusEvent values that
 * updateLabelText writes into the views. onCreate must find the views before startCall, because
 * startCall writes to them straight away. The toolbar toggles are clickable only while the static
 * buttonsEnabled is set; a new call clears it, and calling() sets it again. The proximity sensor
 * runs between onResume and onPause, and each near or far reading sets contentHidden and then
 * posts message 8962 to the handler.
 */
package com.prinelor.spp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.prinelor.spp.adapter.SocBlueUris;
import com.prinelor.spp.helper.ProximityCallback;
import com.prinelor.spp.helper.ProximitySensor;
import com.prinelor.spp.packet.CallStatusEvent;
import com.prinelor.spp.packet.DeviceStateManager;
import com.prinelor.spp.packet.EndCallCommand;
import com.prinelor.spp.packet.HandFreeRequest;
import com.prinelor.spp.packet.KeyInCallRequest;
import com.prinelor.spp.widget.CheckImageButton;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The call screen. Mode 0 is an incoming call, mode 1 dials out, mode 2 shows the current call
 * again. Everything it shows comes from the service's broadcasts, which DialCallReceiver hands on.
 */
public class DialCallActivity extends Activity implements View.OnClickListener, ProximityCallback {
	/**
	 * The four toolbar toggles: onCreate gives each one this click listener, and startCall sets
	 * all four to the same clickability.
	 */
	private static final int[] TOGGLES = { R.id.dial_mute_button, R.id.dial_handsfree_button,
			R.id.dial_showhide_button, R.id.dial_payqi_handfree_button };

	/**
	 * Static, so that the screen shown again during a call keeps its toolbar usable.
	 */
	static boolean buttonsEnabled = false;
	/**
	 * Set by onNear and onFar before message 8962 is posted, so the value is already in place when
	 * that message is handled.
	 */
	boolean contentHidden = false;
	View receiveButton;
	CheckImageButton handsFreePayQiToggle;
	private TextView statusText;
	private TextView numberText;
	private TextView simText;
	private View keypad;
	/**
	 * Receives message 8962 on every proximity change, whether near or far.
	 */
	private final DialCallHandler handler = new DialCallHandler(this);
	private final DialCallReceiver receiver = new DialCallReceiver(this, (byte) 0);
	private ProximitySensor proximitySensor;

	/**
	 * Builds an explicit intent by class name. NEW_TASK lets it start from a non-Activity context.
	 * startCall reads mode, sim and number back, and sim is put as a byte to match getByteExtra.
	 */
	public static Intent createDialIntent(int mode, byte sim, String number) {
		Intent intent = new Intent();
		intent.setClassName("com.prinelor.spp", "com.prinelor.spp.DialCallActivity");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("mode", mode);
		intent.putExtra("sim", sim);
		intent.putExtra("number", number);
		return intent;
	}

	/**
	 * Only sets the flag; the toggles become clickable the next time startCall runs its loop over
	 * them.
	 */
	static void calling() {
		buttonsEnabled = true;
	}

	/**
	 * Shows the call's state (state 1 with the time since startTick), the caller and the SIM.
	 * The answer button shows only while an incoming call rings.
	 */
	static void updateLabelText(DialCallActivity activity, CallStatusEvent evt) {
		if (evt.type == 0) {
			activity.statusText.setText(evt.outgoing ? R.string.dial_dialing : R.string.dial_ringing);
		} else if (evt.type == 1) {
			// Formatting the elapsed milliseconds as a time in UTC shows a duration rather than a
			// local clock time: 75000 ms shows as 00:01:15.
			SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss", Locale.US);
			formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
			// A timestamp of 0 means no start time, so the screen shows 00:00:00.
			long duration = evt.timestamp != 0L ? System.currentTimeMillis() - evt.timestamp : 0L;
			activity.statusText.setText(activity.getString(R.string.dial_incalling) + " " + formatter.format(duration));
		} else if (evt.type == 2) {
			activity.statusText.setText(R.string.dial_holdup);
		}
		// The answer button shows only for type 0 with outgoing false; dialing out and every other
		// state hide it.
		activity.receiveButton.setVisibility(evt.type == 0 && !evt.outgoing ? View.VISIBLE : View.GONE);
		activity.numberText.setText(SocBlueUris.resolveContactName(activity, evt.number));
		// simId is formatted into the dial_sim string, so SIM 1 shows as that string with 1.
		activity.simText.setText(activity.getString(R.string.dial_sim, evt.simId));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dial_call);
		statusText = (TextView) findViewById(R.id.dial_status);
		numberText = (TextView) findViewById(R.id.dial_number);
		simText = (TextView) findViewById(R.id.dial_sim);
		keypad = findViewById(R.id.dial_keypad);
		receiveButton = findViewById(R.id.dial_receive_button);
		handsFreePayQiToggle = (CheckImageButton) findViewById(R.id.dial_payqi_handfree_button);
		receiveButton.setOnClickListener(this);
		findViewById(R.id.dial_end_button).setOnClickListener(this);
		for (int id : TOGGLES) {
			findViewById(id).setOnClickListener(this);
		}

		IntentFilter filter = new IntentFilter();
		filter.addAction("socblue.action.NOTIFY_RECEIVE_CALL_END");
		filter.addAction("socblue.action.REPLYID_END_CALL");
		filter.addAction("socblue.action.CALLING_STATUS_EVT");
		filter.addAction("socblue.action.ENTRY_IN_CALL_EVENT");
		filter.addAction("socblue.action.CONNECT_CHANGE_EVT");
		filter.addAction("socblue.action.REPLYID_MAKE_CALL");
		// Registered here and unregistered in onDestroy; the two calls must stay paired.
		registerReceiver(receiver, filter);

		// This activity is its own callback, so readings arrive as onNear and onFar.
		proximitySensor = new ProximitySensor(this, this);
		// A re-created screen must not dial again: it shows the current call as mode 2 does.
		startCall(savedInstanceState == null ? getIntent() : new Intent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Storing the new intent makes later getIntent calls return it, not the intent the screen
		// first started with.
		setIntent(intent);
		startCall(intent);
	}

	/**
	 * A new call (mode 0 or 1) locks the toolbar until ENTRY_IN_CALL_EVENT. Mode 2 shows the call
	 * that DeviceStateManager holds.
	 */
	private void startCall(Intent intent) {
		// A missing mode counts as 2, which is why the empty Intent passed by a re-created screen
		// only shows the current call.
		int mode = intent.getIntExtra("mode", 2);
		if (mode == 2) {
			updateLabelText(this, DeviceStateManager.peekInstance().getCallState());
		} else {
			// Cleared before the clickability loop below, so a new call always starts with the
			// toolbar locked.
			buttonsEnabled = false;
			CallStatusEvent evt = new CallStatusEvent();
			evt.type = 0;
			evt.outgoing = mode == 1;
			evt.number = intent.getStringExtra("number");
			// SIM 1 is the default, the same as CallStatusEvent's default.
			evt.simId = intent.getByteExtra("sim", (byte) 1);
			updateLabelText(this, evt);
			if (mode == 1) {
				// Only an outgoing call (mode 1) asks the service to dial; an incoming one (mode
				// 0) only updates the labels.
				Intent dial = new Intent("socblue.ACTION.REQUESTID_MAKE_CALL");
				dial.putExtra("IS_CMD", true);
				dial.putExtra("simNum", evt.simId);
				dial.putExtra("number", evt.number);
				sendBroadcast(dial);
			}
		}
		// Runs for every mode; mode 2 keeps whatever buttonsEnabled already holds.
		for (int id : TOGGLES) {
			findViewById(id).setClickable(buttonsEnabled);
		}
	}

	@Override
	public void onClick(View view) {
		// False for views that are not CheckImageButtons, such as the answer and end buttons.
		boolean checked = view instanceof CheckImageButton && ((CheckImageButton) view).getChecked();
		switch (view.getId()) {
		case R.id.dial_receive_button:
			sendBroadcast(new Intent("socblue.ACTION.REQUESTID_PICK_CALL"));
			break;
		case R.id.dial_end_button:
			sendBroadcast(EndCallCommand.buildIntent());
			break;
		case R.id.dial_mute_button:
			sendBroadcast(new Intent("socblue.ACTION.REQUESTID_MUTE").putExtra("mute", checked));
			break;
		case R.id.dial_handsfree_button:
			sendBroadcast(new Intent("socblue.ACTION.REQUESTID_HANDFREE").putExtra("handfree", checked));
			break;
		case R.id.dial_payqi_handfree_button:
			sendBroadcast(HandFreeRequest.buildIntent(checked));
			break;
		case R.id.dial_showhide_button:
			// The keypad shows while the show/hide toggle is checked.
			keypad.setVisibility(checked ? View.VISIBLE : View.GONE);
			break;
		}
	}

	/**
	 * The key pad's buttons (android:onClick in the layout) send their character as the DTMF key.
	 */
	public void onKeyClick(View view) {
		// Sends the first character of the button text as a byte, so '5' goes as 0x35 and '#' as
		// 0x23.
		sendBroadcast(KeyInCallRequest.buildIntent((byte) ((Button) view).getText().charAt(0)));
	}

	/**
	 * A failed dial: the dialog's button hangs up, and REPLYID_END_CALL then closes the screen.
	 */
	void makeCallError(byte status) {
		// The failing status byte is formatted into the dialog's message.
		new AlertDialog.Builder(this).setTitle(R.string.error)
				.setMessage(getString(R.string.dial_call_error, status))
				.setPositiveButton(R.string.ok, new DialCallDialogListener(this)).show();
	}

	/**
	 * The dial went through: the device's own hands-free is turned on.
	 */
	void activatePayQiHandFree() {
		// Marks the toggle checked, so what it shows agrees with the hands-free request sent next.
		handsFreePayQiToggle.check();
		sendBroadcast(HandFreeRequest.buildIntent(true));
	}

	@Override
	public int onNear() {
		contentHidden = true;
		// Both proximity callbacks post the same message, so contentHidden is the only thing that
		// tells near from far.
		handler.sendEmptyMessage(8962);
		return 0;
	}

	@Override
	public int onFar() {
		contentHidden = false;
		handler.sendEmptyMessage(8962);
		return 0;
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// The sensor listens only while the screen is in the foreground.
		proximitySensor.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		proximitySensor.stop();
	}

	@Override
	protected void onDestroy() {
		// Unregistering before super.onDestroy pairs this with registerReceiver in onCreate.
		unregisterReceiver(receiver);
		super.onDestroy();
	}
}
