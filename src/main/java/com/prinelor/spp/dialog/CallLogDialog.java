/*
 * Builds a long-press action dialog for either a call-log entry (mode 1056671) or a message entry
 * (any other mode), capturing three text values from the pressed list row into params at
 * construction. onCreate binds the views, wires each row to an ActionClickListener with its action
 * code, sets icons and labels per mode, and then greys out actions according to the device's
 * connection status and which SIMs are enabled. The listeners read the package-visible fields
 * (sections, status icons, mode, initialized, selectedSim, params, handler) directly, and the
 * chosen action leaves the dialog as a Message to the supplied handler.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prinelor.spp.R;
import com.prinelor.spp.packet.DeviceStateManager;
import com.prinelor.spp.packet.ConnectStatus;

import java.util.ArrayList;

public final class CallLogDialog extends Dialog {
    private TextView firstLabel;
    private TextView secondLabel;
    private TextView thirdLabel;
    private TextView fourthLabel;
    private TextView fifthLabel;
	private TextView titleText; 
	private ImageView backButton;
	
	private RelativeLayout firstRow;
	private RelativeLayout secondRow;
	private RelativeLayout thirdRow;
	private RelativeLayout fourthRow;
	private RelativeLayout fifthRow;
	/**
	 * Selects the layout variant: 1056671 gives call-log content, 105614 also enables the resend
	 * section; the value is sent back as Message.what.
	 */
	int mode;
	     
	private LinearLayout callSim1Row;
	private LinearLayout callSim2Row;
	private LinearLayout msnSim1Row;
	private LinearLayout msnSim2Row;
	private LinearLayout reSendSim1Row;
	private LinearLayout reSendSim2Row;
	
	private TextView callSim1Text;
	private TextView callSim2Text;
	private TextView msnSim1Text;
	private TextView msnSim2Text;
	private TextView reSendSim1Text;
	private TextView reSendSim2Text;
	
	/**
	 * The three expandable sections toggled by ActionClickListener; all start GONE in onCreate.
	 */
	LinearLayout callSection;
	LinearLayout msnSection;
	LinearLayout reSendSection;
	
	private ImageView callIcon;
	private ImageView msnIcon;
	private ImageView forwardIcon;
	private ImageView copyIcon;
	private ImageView deleteIcon;
	
	/**
	 * Open or closed arrows beside the first three rows, kept in step with section visibility by
	 * the listener.
	 */
	ImageView callStatus;
	ImageView msnStatus;
	ImageView reSendStatus;
	
	boolean initialized;
	/**
	 * SIM number chosen by the last slot click; onCreate resets it to 1 and the listener sends it
	 * as arg2.
	 */
	byte selectedSim;
	private boolean sim1Enabled;
	private boolean sim2Enabled;
	private View divider;
	
	/**
	 * Length of the per-slot arrays below, index 0 for SIM 1 and index 1 for SIM 2; field
	 * initializers run in declaration order, so it must stay above the arrays.
	 */
	private int slotCount = 2;
	DeviceStateManager deviceManager = null;
	/**
	 * Three strings taken from the pressed row in the constructor: id, number and title for call
	 * logs, or id, content and state for messages.
	 */
	ArrayList params = new ArrayList();
	private TextView callTexts[] = new TextView[slotCount];
	private TextView msnTexts[] = new TextView[slotCount];
	private TextView reSendTexts[] = new TextView[slotCount];
	
	private LinearLayout callRows[] = new LinearLayout[slotCount];
	private LinearLayout msnRows[] = new LinearLayout[slotCount];
	private LinearLayout reSendRows[] = new LinearLayout[slotCount];
	
	
	/**
	 * Receives the action Message posted by ActionClickListener.
	 */
	Handler handler;
	/**
	 * Reads the three texts from v immediately, so params reflects the row as it was when the
	 * dialog was created; v must hold _id plus the call-log or message text views matching mtype.
	 */
	public CallLogDialog(Context context, Handler mHandler, int mtype, View v) {
		super(context, R.style.FullHeightDialog);
		this.mode = mtype;
		handler = mHandler;
		if(mtype == 1056671) {
			//call log
			params.add(((TextView)v.findViewById(R.id._id)).getText().toString());
			params.add(((TextView)v.findViewById(R.id.contact_number)).getText().toString());
			params.add(((TextView)v.findViewById(R.id.contact_title)).getText().toString());
		} else {
			params.add(((TextView)v.findViewById(R.id._id)).getText().toString());
			params.add(((TextView)v.findViewById(R.id.mms_content)).getText().toString());
			params.add(((TextView)v.findViewById(R.id.mms_state)).getText().toString());
		}
	}
	
	/**
	 * Makes one SIM slot unusable in all three sections: its rows stop taking clicks and their
	 * texts turn grey; idx 0 is SIM 1 and idx 1 is SIM 2.
	 */
	private void disableSlot(int idx) {
		callRows[idx].setClickable(false);
		msnRows[idx].setClickable(false);
		reSendRows[idx].setClickable(false);
		callTexts[idx].setTextColor(0xFF696969);
	    msnTexts[idx].setTextColor(0xFF696969);
	    reSendTexts[idx].setTextColor(0xFF696969);
	}
	
	/**
	 * Sets only the third to fifth row icons; the first two are set later from device state, and
	 * in mode 105614 the third is replaced too.
	 */
	private void setIcons(int thirdIcon, int fourthIcon, int fifthIcon) {
		forwardIcon.setBackgroundResource(thirdIcon);
        copyIcon.setBackgroundResource(fourthIcon);
        deleteIcon.setBackgroundResource(fifthIcon);
	}
	
	/**
	 * Null third to fifth texts show as empty strings; the first, second and title texts are set
	 * as given.
	 */
	private void setLabels(String firstText, String secondText, String thirdText, String fourthText, String fifthText, String title) {
		firstLabel.setText(firstText);
        secondLabel.setText(secondText);
        thirdLabel.setText(thirdText == null ? "" : thirdText);
		fourthLabel.setText(fourthText == null ? "" : fourthText);
        fifthLabel.setText(fifthText == null ? "" : fifthText);
        titleText.setText(title);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		byte status;
		super.onCreate(savedInstanceState);
		// Every view looked up below comes from this layout, so setContentView must come before
		// any findViewById.
		setContentView(R.layout.dialog_callog_mms_item_onlongclick_operation);
		
		// onCreate requires a DeviceStateManager instance to exist, since isSimEnabled and
		// getConnectStatus are called on it below.
		deviceManager = DeviceStateManager.peekInstance();
		
		callSim1Row = (LinearLayout) findViewById(R.id.linear_callog_sim1);
		callSim2Row = (LinearLayout) findViewById(R.id.linear_callog_sim2);
		
		msnSim1Row = (LinearLayout) findViewById(R.id.linear_msn_sim1);
		msnSim2Row = (LinearLayout) findViewById(R.id.linear_msn_sim2);
		
		reSendSim1Row = (LinearLayout) findViewById(R.id.linear_reSend_sim1);
		reSendSim2Row = (LinearLayout) findViewById(R.id.linear_reSend_sim2);
		
		callSection = (LinearLayout) findViewById(R.id.linear_callogMsn_item_call);
		msnSection = (LinearLayout) findViewById(R.id.linear_callogMsn_item_msn);
		reSendSection = (LinearLayout) findViewById(R.id.linear_callogMsn_item_reSend);
		
		callIcon = (ImageView) findViewById(R.id.image_callogMsn_1);
		msnIcon   = (ImageView) findViewById(R.id.image_callogMsn_2);
		forwardIcon = (ImageView) findViewById(R.id.image_callogMsn_3);
		copyIcon = (ImageView) findViewById(R.id.image_callogMsn_4);
		deleteIcon = (ImageView) findViewById(R.id.image_callogMsn_5);
		
		callStatus = (ImageView) findViewById(R.id.image_callogMsn_status_1);
		msnStatus = (ImageView) findViewById(R.id.image_callogMsn_status_2);
		reSendStatus = (ImageView) findViewById(R.id.image_callogMsn_status_3);
		
		titleText = (TextView) findViewById(R.id.txt_dialog_callogMsnItem_title);
		firstLabel = (TextView) findViewById(R.id.txt_callogMsn_1);
		secondLabel = (TextView) findViewById(R.id.txt_callogMsn_2);
		thirdLabel = (TextView) findViewById(R.id.txt_callogMsn_3);
		fourthLabel = (TextView) findViewById(R.id.txt_callogMsn_4);
		fifthLabel = (TextView) findViewById(R.id.txt_callogMsn_5);
		
		callSim1Text = (TextView) findViewById(R.id.txt_call_sim1);
		callSim2Text = (TextView) findViewById(R.id.txt_call_sim2);
		msnSim1Text = (TextView) findViewById(R.id.txt_msn_sim1);
		reSendSim1Text = (TextView) findViewById(R.id.txt_reSend_sim1);
		msnSim2Text = (TextView) findViewById(R.id.txt_msn_sim2);
		reSendSim2Text = (TextView) findViewById(R.id.txt_reSend_sim2);
		
		divider = findViewById(R.id.txt_callogMsn_diver);
		
		firstRow = (RelativeLayout) findViewById(R.id.relative_callogMsn_1);
		secondRow = (RelativeLayout) findViewById(R.id.relative_callogMsn_2);
		thirdRow = (RelativeLayout) findViewById(R.id.relative_callogMsn_3);
		fourthRow = (RelativeLayout) findViewById(R.id.relative_callogMsn_4);
		fifthRow = (RelativeLayout) findViewById(R.id.relative_callogMsn_5);
		
		backButton = (ImageView) findViewById(R.id.image_dialog_callogMsnItem_comback);
		
		callTexts[0] = callSim1Text;
		callTexts[1] = callSim2Text;
		
		msnTexts[0] = msnSim1Text;
		msnTexts[1] = msnSim2Text;
		
	    reSendTexts[0] = reSendSim1Text;
	    reSendTexts[1] = reSendSim2Text;
	    
	    callRows[0] = callSim1Row;
	    callRows[1] = callSim2Row;
	    
	    msnRows[0] = msnSim1Row;
	    msnRows[1] = msnSim2Row;
	    
	    reSendRows[0] = reSendSim1Row;
	    reSendRows[1] = reSendSim2Row;
	    
		
		// Codes match ActionClickListener: -1 back, 0 to 4 the five rows, 5 and 6 call per SIM, 9
		// and 10 message per SIM, 13 and 14 resend per SIM.
		backButton.setOnClickListener(new ActionClickListener(this,-1));
		firstRow.setOnClickListener(new ActionClickListener(this,0));
		secondRow.setOnClickListener(new ActionClickListener(this,1));
		thirdRow.setOnClickListener(new ActionClickListener(this,2));
		fourthRow.setOnClickListener(new ActionClickListener(this,3));
		fifthRow.setOnClickListener(new ActionClickListener(this,4));
		callSim1Row.setOnClickListener(new ActionClickListener(this,5));
		callSim2Row.setOnClickListener(new ActionClickListener(this,6));
		msnSim1Row.setOnClickListener(new ActionClickListener(this,9));
		msnSim2Row.setOnClickListener(new ActionClickListener(this,10));
		reSendSim1Row.setOnClickListener(new ActionClickListener(this,13));
		reSendSim2Row.setOnClickListener(new ActionClickListener(this,14));
		
		
		// Call-log mode: the third to fifth rows become add contact, delete item and delete all.
		if(mode == 1056671) {
			divider.setVisibility(View.VISIBLE);
			setIcons(R.drawable.dialog_contact_add,R.drawable.dialog_callog_delete,R.drawable.dialog_callog_delete_clear);
			setLabels(getContext().getString(R.string.call_log_dialog_call_back),
					getContext().getString(R.string.call_log_dialog_send_message),
					getContext().getString(R.string.call_log_dialog_add_contact),
					getContext().getString(R.string.call_log_dialog_delete_the_item),
					getContext().getString(R.string.call_log_dialog_delete_all),
					getContext().getString(R.string.dialog_callog_title));
			thirdRow.setClickable(true);
		} else {
			// Message mode: the rows become call back, resend, forward, copy and delete, and the
			// fifth row is forced visible.
			divider.setVisibility(View.VISIBLE);
			fifthRow.setVisibility(View.VISIBLE);
			setIcons(R.drawable.dialog_msn_resend,R.drawable.dialog_msn_copy,R.drawable.dialog_msn_delete);
			setLabels(getContext().getString(R.string.call_log_dialog_call_back),
					getContext().getString(R.string.mms_resend),
					getContext().getString(R.string.mms_forward),
					getContext().getString(R.string.mms_copy),
					getContext().getString(R.string.delete),
					getContext().getString(R.string.dialog_msn_title));
		}
		
		// The SIM 1 and SIM 2 states decide below whether slot
		// 0 and slot 1 stay usable.
		sim1Enabled = deviceManager.isSimEnabled((byte)1);
		sim2Enabled = deviceManager.isSimEnabled((byte)2);
		// Default SIM for actions that carry no SIM choice, such as rows 3 and 4.
		selectedSim = 1;
		status = deviceManager.getConnectStatus();
		
		// In call-log mode the third row is a direct action rather than an expander, so its arrow
		// is hidden; INVISIBLE keeps the arrow's space in the layout.
		if(mode == 1056671) {
			this.reSendStatus.setVisibility(View.INVISIBLE);
		} else {
			this.reSendStatus.setVisibility(View.VISIBLE);
		}
		
		this.callSection.setVisibility(View.GONE);
		this.msnSection.setVisibility(View.GONE);
		this.reSendSection.setVisibility(View.GONE);
		
		// Device actions stay usable only when the connect status is CONNECTED and at least one SIM
		// is enabled. Otherwise the first two rows (and the third in mode 105614) are greyed out
		// and unclickable.
		if(status == ConnectStatus.CONNECTED && (sim1Enabled || sim2Enabled)) {
			
			// The forward icon gets its usable image only in mode 105614, where the third row
			// expands the resend section.
			if(mode == 105614)
				forwardIcon.setBackgroundResource(R.drawable.dialog_msn_foward);
			
			callIcon.setBackgroundResource(R.drawable.dialog_msn_call);
			msnIcon.setBackgroundResource(R.drawable.dialog_msn_foward);
			
			// With at least one SIM enabled, only a disabled SIM's slot is greyed; for example SIM
			// 2 off disables index 1 in all three sections.
			if(!sim1Enabled) disableSlot(0);
			if(!sim2Enabled)  disableSlot(1);
			
		} else {
			// The SIM rows sit inside sections that stay GONE while their header rows cannot be
			// clicked.
			firstRow.setClickable(false);
			secondRow.setClickable(false);
			
			if(mode == 105614) {
				thirdRow.setClickable(false);
				thirdLabel.setTextColor(0xFF696969);
			}
			
			firstLabel.setTextColor(0xFF696969);
			secondLabel.setTextColor(0xFF696969);
			
			msnIcon.setBackgroundResource(R.drawable.dialog_msn_resend_unuseful);
		    callIcon.setBackgroundResource(R.drawable.dialog_msn_call_unuseful);
		    
			if(mode == 105614)
				forwardIcon.setBackgroundResource(R.drawable.dialog_msn_foward_unusefull);
		}
		
		initialized = true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the dialog and consumes the key; other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			dismiss();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
