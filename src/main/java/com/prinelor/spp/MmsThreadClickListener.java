/*
 * Click listener that closes the message thread activity when its view is clicked.
 */
package com.prinelor.spp;

import android.view.View;

final class MmsThreadClickListener implements View.OnClickListener {
	final MmsThreadActivity activity;

	MmsThreadClickListener(MmsThreadActivity mmsthreadactivity) {
		activity = mmsthreadactivity;

	}

	public void onClick(View view) {
		activity.finish();
	}
}
