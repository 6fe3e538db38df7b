/*
 * Click listener for a dial-screen dialog: any button closes the dialog and broadcasts the
 * end-call command built by EndCallCommand.
 */
package com.prinelor.spp;

import android.content.DialogInterface;

import com.prinelor.spp.packet.EndCallCommand;

final class DialCallDialogListener implements android.content.DialogInterface.OnClickListener {
    final DialCallActivity activity;

    DialCallDialogListener(DialCallActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        dialoginterface.dismiss();
        activity.sendBroadcast(EndCallCommand.buildIntent());
    }
}
