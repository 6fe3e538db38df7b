/*
 * Limits the thread reply text and updates its counter. For each edit Android calls
 * beforeTextChanged, onTextChanged and afterTextChanged in that order, so a limit hit in one edit
 * shows its toast on the next.
 */
package com.prinelor.spp;

import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.widget.Toast;

/**
 * Same 268-character cap as the composer watcher. Here the counter text is built by updateTextCounter.
 */
final class MmsThreadTextWatcher implements TextWatcher {
	private boolean withinLimit;
	private CharSequence previousText;

	final MmsThreadActivity activity;

	MmsThreadTextWatcher(MmsThreadActivity mmsthreadactivity) {
		activity = mmsthreadactivity;
		withinLimit = true;

	}

	public void afterTextChanged(Editable editable) {
		// Example: text that had 270 characters before the edit has the range 269 to 270 deleted,
		// and the flag is cleared.
		if (previousText.length() > 268) {
			withinLimit = false;
			editable.delete(previousText.length() - 1, previousText.length());
			activity.contentText.setText(editable);
		}
		else
			withinLimit = true;
		
	}

	public void beforeTextChanged(CharSequence charsequence, int start, int count, int after) {
		previousText = charsequence;
		
	}

	public void onTextChanged(CharSequence charsequence, int start, int before, int count) {
		// The flag checked here was set by the previous edit's afterTextChanged, because
		// onTextChanged runs before it.
		if (!withinLimit) {
			Toast.makeText(activity.context,
					activity.context.getString(R.string.msn_max),
					Toast.LENGTH_SHORT).show();
			Editable editable = activity.contentText.getEditableText();
			Selection.setSelection(editable, editable.length());
		}
		// The counter still updates when the limit toast is shown.
		activity.updateTextCounter(charsequence);

	}
}
