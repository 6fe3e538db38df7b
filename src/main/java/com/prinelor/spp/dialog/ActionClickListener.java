/*
 * Handles each click inside CallLogDialog, keyed by an action code fixed at construction. Code -1
 * closes the dialog; once the dialog is initialized, codes 0 and 1 (and 2 in mode 105614) toggle
 * the call, message and resend sections as an accordion, opening one and closing the others. In
 * any other case the listener records a SIM choice, posts a Message carrying the dialog's mode, an
 * operation code, the SIM and the params list to the dialog's handler, then dismisses.
 */
package com.prinelor.spp.dialog;

import android.os.Message;
import android.view.View;

import com.prinelor.spp.R;

final class ActionClickListener implements android.view.View.OnClickListener {
    final CallLogDialog dialog;
    int action;
    
    public ActionClickListener(CallLogDialog callLogDialog, int act) {
    	dialog = callLogDialog;
        action = act;
    }

	@Override
	public final void onClick(View v) {
		if(action == -1) {
			dialog.dismiss();
			return;
		} else if(action == 0 && dialog.initialized) {
			if(dialog.callSection.getVisibility() == View.VISIBLE) {
				dialog.callSection.setVisibility(View.GONE);
				dialog.callStatus.setBackgroundResource(R.drawable.setting_parrent_close);
			} else {
				dialog.callSection.setVisibility(View.VISIBLE);
				dialog.msnSection.setVisibility(View.GONE);
				dialog.callStatus.setBackgroundResource(R.drawable.setting_parrent_open);
				dialog.msnStatus.setBackgroundResource(R.drawable.setting_parrent_close);
				// Only mode 105614 uses the resend section, so only then is it collapsed
				// alongside.
				if(dialog.mode == 105614) {
					dialog.reSendSection.setVisibility(View.GONE);
					dialog.reSendStatus.setBackgroundResource(R.drawable.setting_parrent_close);
				}
			}
			return;
		} else if(action == 1 && dialog.initialized) {
			if(dialog.msnSection.getVisibility() == View.VISIBLE) {
				dialog.msnSection.setVisibility(View.GONE);
				dialog.msnStatus.setBackgroundResource(R.drawable.setting_parrent_close);
			} else {
				dialog.msnSection.setVisibility(View.VISIBLE);
				dialog.callSection.setVisibility(View.GONE);
				dialog.msnStatus.setBackgroundResource(R.drawable.setting_parrent_open);
				dialog.callStatus.setBackgroundResource(R.drawable.setting_parrent_close);
				if(dialog.mode == 105614) {
					dialog.reSendSection.setVisibility(View.GONE);
					dialog.reSendStatus.setBackgroundResource(R.drawable.setting_parrent_close);
				}
			}
			return;
		} else if(action == 2 && dialog.initialized && dialog.mode == 105614) {
				if(dialog.reSendSection.getVisibility() == View.VISIBLE) {
					dialog.reSendSection.setVisibility(View.GONE);
					dialog.reSendStatus.setBackgroundResource(R.drawable.setting_parrent_close);
				} else {
					dialog.reSendSection.setVisibility(View.VISIBLE);
					dialog.callSection.setVisibility(View.GONE);
					dialog.msnSection.setVisibility(View.GONE);
					dialog.reSendStatus.setBackgroundResource(R.drawable.setting_parrent_open);
					dialog.callStatus.setBackgroundResource(R.drawable.setting_parrent_close);
					dialog.msnStatus.setBackgroundResource(R.drawable.setting_parrent_close);
			}
			return;
		}
		
		// Codes 5 to 16 form three groups of four, one code per SIM: for example 10 is the second
		// code of the message group, so selectedSim becomes 2 and arg1 becomes 1.
		if(action == 5 || action == 9 || action == 13)
			dialog.selectedSim = 1;
		if(action == 6 || action == 10 || action == 14)
			dialog.selectedSim = 2;
		if(action == 7 || action == 11 || action == 15)
			dialog.selectedSim = 3;
		if(action == 8 || action == 12 || action == 16)
			dialog.selectedSim = 4;
		
		
		Message msg = android.os.Message.obtain();
		msg.what = dialog.mode;
		
		// arg1 names the operation: 0 for call-section rows, 1 for message-section rows, 2 for
		// resend-section rows; other codes such as 3 or 4 pass through unchanged.
		if(action == 5 || action == 6 || action == 7 || action == 8)
			msg.arg1 = 0;
		else if(action == 9 || action == 10 || action == 11 || action == 12)
			msg.arg1 = 1;
		else if(action == 13 || action == 14 || action == 15 || action == 16)
			msg.arg1 = 2;
		else
			msg.arg1 = action;
		// For codes 3 and 4 no SIM was picked here, so arg2 carries the value onCreate set, 1.
		msg.arg2 = dialog.selectedSim;
		
		// Receivers must read the list under this exact key spelling.
		msg.getData().putStringArrayList("Paramter", dialog.params);
		dialog.handler.sendMessage(msg);
		
		dialog.dismiss();
	}

}
