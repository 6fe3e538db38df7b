/*
 * Caps the composer's text and keeps its length counter current. For each edit Android calls
 * beforeTextChanged, then onTextChanged, then afterTextChanged. The first keeps the text it is
 * given, the last trims and sets the limit flag, and onTextChanged reads that flag on the next
 * edit.
 */
package com.prinelor.spp;

import android.telephony.SmsMessage;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.widget.Toast;

final class MmsCreaterTextWatcher implements TextWatcher {
	private boolean withinLimit;
	private CharSequence previousText;

	final MmsCreaterActivity activity;

	MmsCreaterTextWatcher(MmsCreaterActivity mmscreateractivity) {
		activity = mmscreateractivity;
		withinLimit = true;
	}

	public void afterTextChanged(Editable editable) {
		// The test uses the length from before the edit. For example, 269 characters before the
		// edit gives delete(268, 269) on the edited text.
		if (previousText.length() > 268) {
			withinLimit = false;
			editable.delete(previousText.length() - 1, previousText.length());
			activity.contentView.setText(editable);
		}
		else
			withinLimit = true;
		
	}

	public void beforeTextChanged(CharSequence charsequence, int start, int count, int after) {
		previousText = charsequence;
		
	}

	public void onTextChanged(CharSequence charsequence, int start, int before, int count) {
		String counter;
		// The flag was set by the previous edit's afterTextChanged, because onTextChanged runs
		// before it.
		if (!withinLimit) {
			Toast.makeText(activity.context,
					activity.context.getString(R.string.msn_max),
					Toast.LENGTH_SHORT).show();
			Editable editable = activity.contentView.getEditableText();
			Selection.setSelection(editable, editable.length());
		}
		// In calculateLength's result, index 0 is the number of SMS parts and index 2 is the code
		// units left. Text that needs two parts with 12 units left shows "12 / 2"; text that fits
		// in one part shows only the remaining count.
		int lengthInfo[] = SmsMessage.calculateLength(charsequence, false);
		if (lengthInfo[0] > 1) {
			counter = (new StringBuilder(String.valueOf(lengthInfo[2]))).append(" / ")
					.append(lengthInfo[0]).toString();
		} else {
			counter = String.valueOf(lengthInfo[2]);
		}
		activity.counterView.setText(counter);
		
	}
}
