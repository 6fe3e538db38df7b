/*
 * Handles clicks in ContactDialog: code -1 only closes it, while other codes post a Message with
 * the dialog's mode as what, the code as arg1 and the number under key "Paramter", then close it.
 */
package com.prinelor.spp.dialog;

import android.os.Message;
import android.view.View;

final class ContactClickListener implements android.view.View.OnClickListener {
    final ContactDialog dialog;
    int action;
    
    public ContactClickListener(ContactDialog contactDialog, int act) {
    	dialog = contactDialog;
        action = act;
    }

	@Override
	public final void onClick(View v) {
		if(action == -1) {
			
		} else {
			Message msg = android.os.Message.obtain();
			msg.what = dialog.mode;
			msg.arg1 = action;
			msg.getData().putString("Paramter", dialog.number);
			dialog.handler.sendMessage(msg);
		}
		dialog.dismiss();
	}
}
