/*
 * Runs on the dial screen's thread and handles three message codes. One shows or hides the whole
 * content view according to the activity's contentHidden flag, one broadcasts the end-call
 * command, and one exits the process.
 */
package com.prinelor.spp;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.prinelor.spp.packet.EndCallCommand;

final class DialCallHandler extends Handler {
    final DialCallActivity activity;

    DialCallHandler(DialCallActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message message) {
        super.handleMessage(message);
        switch (message.what) {
            case 8962:
                // When contentHidden is true the content view becomes GONE, so it takes no layout
                // space. False restores VISIBLE.
                if (!activity.contentHidden) {
                    (activity.getWindow().findViewById(android.R.id.content)).setVisibility(
                            View.VISIBLE);
                } else {
                    (activity.getWindow().findViewById(android.R.id.content)).setVisibility(
                            View.GONE);
                }
                break;
            case 10012:
                activity.sendBroadcast(EndCallCommand.buildIntent());
                break;

            case 101010:
                // System.exit ends the whole process with status 1, not just this screen.
                System.exit(1);
                break;
        }
    }

}
