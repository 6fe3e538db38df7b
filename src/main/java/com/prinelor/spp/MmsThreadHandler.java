/*
 * Handles the replies from the dialogs opened by the message thread screen. Code 105614 carries
 * the row id and text plus an action in arg1: copy, forward, delete, call, resend or exit. Code
 * 687411 opens the number dialog for a picked number. Code 103091 sends the box text on the SIM
 * chosen in the SIM dialog. All work goes through the activity's fields, so the handler must be
 * built with the activity that opened the dialog.
 */
package com.prinelor.spp;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.prinelor.spp.packet.SmsRequest;
import com.prinelor.spp.helper.SmsSender;
import com.prinelor.spp.adapter.SocBlueUris;

import java.util.List;

final class MmsThreadHandler extends Handler {
    final MmsThreadActivity activity;

    private MmsThreadHandler(MmsThreadActivity activity) {
        this.activity = activity;
    }

    MmsThreadHandler(MmsThreadActivity activity, byte ignored) {
        this(activity);
    }

    @Override
    public final void handleMessage(Message message) {
        switch (message.what) {
            case 105614:
                // The list read under this exact key holds the row id at index 0 and the row text
                // at index 1.
                List<String> paramter = message.getData().getStringArrayList("Paramter");
                byte simId = 1;
                // Here arg2 of 2 means SIM 2, and any other value means SIM 1. The SIM dialog
                // below encodes the choice in arg1 instead.
                if(message.arg2 == 2){
                    simId = 2;
                }
                String _id = paramter.get(0);
                String content = paramter.get(1);
                // arg1 picks the action: 3 copies, 2 forwards, 4 deletes, 0 calls and 1 resends.
                // Other values do nothing.
                switch (message.arg1) {
                    case 3:
                        activity.clipboard.setText(content);
                        break;

                    case 2:
                        Intent mmsFwIntent = new Intent(activity.context, MmsCreaterActivity.class);
                        mmsFwIntent.putExtra("simId", simId);
                        mmsFwIntent.putExtra("MMS_DEFAULT_CONTENT", content);
                        activity.context.startActivity(mmsFwIntent);
                        break;

                    case 4:
                        // Deletes the single row by its id. The cursor the screen manages then
                        // shows the change.
                        activity.context.getContentResolver().delete(
                                SocBlueUris.mmsUri,
                                "_id="+_id,
                                null);
                        break;

                    case 0:
                        // Calls the thread's cleaned number, not a number found in the row text.
                        activity.context.startActivity(DialCallActivity.createDialIntent(1, simId,activity.number));
                        break;

                    // Resend goes out only when the row text is under 70 characters: this row's
                    // text on the chosen SIM.
                    case 1:
                        // A transaction id is drawn even when the length check below stops the
                        // resend.
                        short transId = SmsSender.randomTransactionId();
                        if(content.length()<70){

                                activity.sendBroadcast(
                                        SmsRequest.buildIntent(
                                                false,
                                                simId,
                                                activity.number,
                                                transId,
                                                (byte)1,
                                                (byte)0,
                                                content));
                        }
                        break;
                    // This exit code is read from arg1 inside the row-action switch, and it ends
                    // the whole process.
                    case 101010:
                        System.exit(1);
                        break;
                }
                break;
            case 687411:
                // The chooser puts the picked number under the "number" key.
                String number = message.getData().getString("number");
                activity.showNumberDialog(number);
                break;
            case 103091:
                // An arg1 of 1 means SIM 2, and 0 or any other value means SIM 1.
                int sim = 1;
                if(message.arg1 == 1){
                    sim = 2;
                }
                // The result of sendMessage is ignored, so unlike the click path the screen stays
                // open after a successful send.
                activity.sendMessage((byte)sim);
                break;
        }
    }
}
