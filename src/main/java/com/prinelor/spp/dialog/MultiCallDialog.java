/*
 * Offers up to four SIM slots for one action chosen by the type passed in, and reports the picked
 * slot through MultiCallClickListener to the caller's handler. onCreate binds the views and
 * mirrors them into the slots and labels arrays. It then greys out slots 0 and 1 when
 * deviceManager reports SIM 1 or SIM 2 disabled, and hides slots 3 and 4 outside the 4S series.
 * Last, it applies either the call-back or the send-message icons and strings.
 */
package com.prinelor.spp.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prinelor.spp.R;
import com.prinelor.spp.helper.AppVariant;
import com.prinelor.spp.packet.DeviceStateManager;

import java.util.ArrayList;

public final class MultiCallDialog extends Dialog {
	private boolean sim1Enabled;
	private boolean sim2Enabled;
	private LinearLayout[] slots;
	private TextView[] labels;
	/**
	 * Field initializers run before the constructor body, so slotCount is already 4 when it sizes
	 * the slots and labels arrays.
	 */
	private int slotCount = 4;
	private LinearLayout slot1;
	private LinearLayout slot2;
	private LinearLayout slot3;
	private LinearLayout slot4;
	private TextView titleView;
	private TextView label1;
	private TextView label2;
	private TextView label3;
	private TextView label4;
	private ImageView backButton;
	private ImageView icon1;
	private ImageView icon2;
	private ImageView icon3;
	private ImageView icon4;
	/**
	 * type serves twice: 10590254 selects the call-back texts, and the value becomes the what code
	 * of every slot message, so the caller tells replies apart by the type it passed in.
	 */
	int type;
	Handler handler;
	/**
	 * Not read here; only handed back in each slot message.
	 */
	ArrayList items;
	DeviceStateManager deviceManager = null;

	public MultiCallDialog(Context context,
			Handler handler, int type, ArrayList items) {
		super(context, R.style.FullHeightDialog);
		this.deviceManager = null;
		this.slots = new LinearLayout[this.slotCount];
		this.labels = new TextView[this.slotCount];
		this.type = type;
		this.handler = handler;
		this.items = items;
	}

	/**
	 * The slot stops taking clicks and its label gets a fixed colour value, while its icon is left
	 * as it was.
	 */
	private void disableSlot(int slot) {
		this.slots[slot].setClickable(false);
		this.labels[slot].setTextColor(-9868951);
	}

	/**
	 * Slots 3 and 4 always get the send icons, even for the call type.
	 */
	private void setIcons(int slot1Icon, int slot2Icon) {
		icon2.setBackgroundResource(slot2Icon);
		icon1.setBackgroundResource(slot1Icon);
		icon4.setBackgroundResource(R.drawable.dialog_msn_send_sim4);
		icon3.setBackgroundResource(R.drawable.dialog_msn_send_sim3);
	}

	private void setLabels(String label1Text, String label2Text,
			String label3Text, String label4Text, String titleText) {
		this.label1.setText(label1Text);
		this.label2.setText(label2Text);
		this.label3.setText(label3Text);
		this.label4.setText(label4Text);
		this.titleView.setText(titleText);
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_muti_call_or_msn);
		this.deviceManager = DeviceStateManager.peekInstance();
		this.slot1 = ((LinearLayout) findViewById(R.id.linear_contactCollogMsn_1));
		this.slot2 = ((LinearLayout) findViewById(R.id.linear_contactCollogMsn_2));
		this.icon1 = ((ImageView) findViewById(R.id.image_contactCollogMsn_1));
		this.icon2 = ((ImageView) findViewById(R.id.image_contactCollogMsn_2));
		this.slot3 = ((LinearLayout) findViewById(R.id.linear_contactCollogMsn_3));
		this.slot4 = ((LinearLayout) findViewById(R.id.linear_contactCollogMsn_4));
		this.icon3 = ((ImageView) findViewById(R.id.image_contactCollogMsn_3));
		this.icon4 = ((ImageView) findViewById(R.id.image_contactCollogMsn_4));
		this.backButton = ((ImageView) findViewById(R.id.image_dialog_contactCollogMsnItem_comback));
		this.backButton
				.setOnClickListener(new MultiCallClickListener(this, -1));
		this.slot1.setOnClickListener(new MultiCallClickListener(this, 0));
		this.slot2.setOnClickListener(new MultiCallClickListener(this, 1));
		this.slot3.setOnClickListener(new MultiCallClickListener(this, 2));
		this.slot4.setOnClickListener(new MultiCallClickListener(this, 3));
		this.titleView = ((TextView) findViewById(R.id.txt_dialog_contactCollogMsnItem_title));
		this.label1 = ((TextView) findViewById(R.id.txt_contactCollogMsn_1));
		this.label2 = ((TextView) findViewById(R.id.txt_contactCollogMsn_2));
		this.label3 = ((TextView) findViewById(R.id.txt_contactCollogMsn_3));
		this.label4 = ((TextView) findViewById(R.id.txt_contactCollogMsn_4));
		// Array index n matches the index given to that slot's MultiCallClickListener, so
		// disableSlot(n) acts on the slot that would report arg1 n.
		slots[0] = this.slot1;
		slots[1] = this.slot2;
		slots[2] = this.slot3;
		slots[3] = this.slot4;
		labels[0] = this.label1;
		labels[1] = this.label2;
		labels[2] = this.label3;
		labels[3] = this.label4;
		// Only SIM 1 and SIM 2 are checked; slots 3 and 4 stay clickable whenever they are
		// visible.
		this.sim1Enabled = this.deviceManager
				.isSimEnabled((byte) 1);
		this.sim2Enabled = this.deviceManager
				.isSimEnabled((byte) 2);
		// disableSlot must run after the listeners are attached, because setOnClickListener makes
		// a view clickable again and would undo it.
		if (!this.sim1Enabled)
			disableSlot(0);
		if (!this.sim2Enabled)
			disableSlot(1);
		
		
		// Outside the 4S series, slots 3 and 4 and their dividers take no space.
		if (!AppVariant.is4SSeries(this.getContext())) {
			this.findViewById(R.id.txt_diver_contactCollogMsn_4).setVisibility(
					View.GONE);
			this.findViewById(R.id.txt_diver_contactCollogMsn_3).setVisibility(
					View.GONE);
			this.slot3.setVisibility(View.GONE);
			this.slot4.setVisibility(View.GONE);
		}

		// Type 10590254 gets call-back icons for slots 1 and 2 and call-back strings for all four
		// labels and the title; any other type gets the send-message set.
		if (this.type == 10590254) {
			setIcons(R.drawable.dialog_msn_call_sim1,
					R.drawable.dialog_msn_call_sim2);
			setLabels(this.getContext().getString(R.string.call_log_dialog_call_back_with_sim1), this.getContext().getString(R.string.call_log_dialog_call_back_with_sim2), this.getContext().getString(R.string.call_log_dialog_call_back_with_sim3), this.getContext().getString(R.string.call_log_dialog_call_back_with_sim4), this.getContext().getString(R.string.call_log_dialog_call_back));
		} else {
			setIcons(R.drawable.dialog_msn_send_sim1,
					R.drawable.dialog_msn_send_sim2);
			setLabels(this.getContext().getString(R.string.call_log_send_with_sim1), this.getContext().getString(R.string.call_log_send_with_sim2), this.getContext().getString(R.string.call_log_send_with_sim3), this.getContext().getString(R.string.call_log_send_with_sim4), this.getContext().getString(R.string.call_log_dialog_send_message));
		}
	}

	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back dismisses without sending a message, just like the back button with index -1.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			dismiss();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
