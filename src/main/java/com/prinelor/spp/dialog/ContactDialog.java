/*
 * Builds a long-press menu of three actions for a contact (mode 1056179) or, in any other mode, a
 * two-action message menu, and hands the chosen action to the supplied handler through
 * ContactClickListener. onCreate binds the views, attaches listeners with codes -1 to 2, then
 * fills icons and labels per mode; the listener reads the package-visible mode, handler and number
 * fields.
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
import com.prinelor.spp.packet.DeviceStateManager;

public final class ContactDialog extends Dialog {
    private TextView firstLabel;
    private TextView secondLabel;
    private TextView thirdLabel;
	private TextView titleText;
	private TextView divider;
	
	private ImageView closeButton;
	
	private ImageView addIcon;
	private ImageView editIcon;
	private ImageView deleteIcon;
	
	private LinearLayout addRow;
	private LinearLayout editRow;
	private LinearLayout deleteRow;
	
	/**
	 * Phone number passed back with every posted action under the "Paramter" key.
	 */
	String number;
	
	/**
	 * 1056179 selects the contact layout; the value is also returned as Message.what.
	 */
	int mode;
	Handler handler;
	DeviceStateManager deviceManager = null;
	
	public ContactDialog(Context context, Handler mHandler, int mtype, String num) {
		super(context, R.style.FullHeightDialog);
		this.mode = mtype;
		handler = mHandler;
		number = num;
	}
	
	/**
	 * The third icon is always the delete image, and showThird shows or hides the third row
	 * together with its divider.
	 */
	private void setContactIcons(int firstIcon, int secondIcon, boolean showThird) {
		editIcon.setBackgroundResource(secondIcon);
		addIcon.setBackgroundResource(firstIcon);
		deleteIcon.setBackgroundResource(R.drawable.dialog_contact_delete);
		if(showThird) {
			deleteRow.setVisibility(View.VISIBLE);
			divider.setVisibility(View.VISIBLE);
		} else {
			deleteRow.setVisibility(View.GONE);
			divider.setVisibility(View.GONE);
		}
		
	}
	
	/**
	 * A null thirdText shows as empty, which is used when the third row is hidden.
	 */
	private void setContactLabels(String firstText, String secondText, String thirdText, String title) {
		firstLabel.setText(firstText);
		secondLabel.setText(secondText);
		thirdLabel.setText(thirdText == null ? "" : thirdText);
        titleText.setText(title);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// The views below come from this layout, so it must be set before any findViewById.
		setContentView(R.layout.dialog_contact_callog_mms_item_onlongclick_operation);
		
		deviceManager = DeviceStateManager.peekInstance();
		
		addRow = (LinearLayout) findViewById(R.id.linear_contactCollogMsn_1);
		editRow = (LinearLayout) findViewById(R.id.linear_contactCollogMsn_2);
		deleteRow = (LinearLayout) findViewById(R.id.linear_contactCollogMsn_3);
		
		addIcon = (ImageView) findViewById(R.id.image_contactCollogMsn_1);
		editIcon = (ImageView) findViewById(R.id.image_contactCollogMsn_2);
		deleteIcon = (ImageView) findViewById(R.id.image_contactCollogMsn_3);
		
		closeButton = (ImageView) findViewById(R.id.image_dialog_contactCollogMsnItem_comback);
		// Codes are row positions, not meanings: in message mode code 0 means delete and code 1
		// means add contact.
		closeButton.setOnClickListener(new ContactClickListener(this,-1));
		addRow.setOnClickListener(new ContactClickListener(this,0));
		editRow.setOnClickListener(new ContactClickListener(this,1));
		deleteRow.setOnClickListener(new ContactClickListener(this,2));
		
		titleText = (TextView) findViewById(R.id.txt_dialog_contactCollogMsnItem_title);
		firstLabel = (TextView) findViewById(R.id.txt_contactCollogMsn_1);
		secondLabel = (TextView) findViewById(R.id.txt_contactCollogMsn_2);
		thirdLabel = (TextView) findViewById(R.id.txt_contactCollogMsn_3);
		divider = (TextView) findViewById(R.id.txt_contactCollogMsn_diver_1);
		
		// Contact mode: add, edit and delete, with the third row shown.
		if(mode == 1056179) {
			setContactIcons(R.drawable.dialog_contact_add,R.drawable.dialog_contact_editor,true);
			setContactLabels(getContext().getString(R.string.call_log_dialog_add_contact),
					getContext().getString(R.string.edit_contact),
					getContext().getString(R.string.delete_contact),
					getContext().getString(R.string.dialog_contact_title));
		} else {
			// Other modes: delete and add contact only; the third row and its divider are GONE, so
			// code 2 cannot be clicked.
			setContactIcons(R.drawable.dialog_msn_delete,R.drawable.dialog_contact_add,false);
			setContactLabels(getContext().getString(R.string.delete),
					getContext().getString(R.string.call_log_dialog_add_contact),
					null,
					getContext().getString(R.string.dialog_msn_title));
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the dialog and reports the key as handled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			dismiss();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
