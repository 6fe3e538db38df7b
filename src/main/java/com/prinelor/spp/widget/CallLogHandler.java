/*
 * Carries out, on the call log tab's handler, an action picked for a call log entry and any
 * deletion confirmed afterwards. Message 1056671 brings a "Paramter" string list, in which index 0
 * is the entry id, 1 the number and 2 the name, plus an arg1 action and an arg2 SIM choice. The
 * dial, message and save-contact actions build an Intent that is started at the end. The delete
 * actions open a SureOrCancelDialog with code 3 or 4, and the 3456978 branch runs those same codes
 * against the call log provider URI.
 */
package com.prinelor.spp.widget;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.prinelor.spp.DialCallActivity;
import com.prinelor.spp.MmsThreadActivity;
import com.prinelor.spp.adapter.SocBlueUris;
import com.prinelor.spp.dialog.SureOrCancelDialog;

import java.util.ArrayList;

final class CallLogHandler extends Handler
{
    public void handleMessage(Message message)
    {

        switch (message.what)
        {
        case 1056671:
            byte simId = 1;
            Intent intent = null;
            ArrayList<String> list = message.getData().getStringArrayList("Paramter");
            // Only arg2 equal to 2 picks SIM 2; any other value, such as 0, keeps SIM 1.
            if ((message.arg2 == 2))
                simId = 2;

            // An arg1 outside 0 to 4 matches no case, so intent stays null and nothing starts.
            switch(message.arg1) {
            case 0:
                //Call the selected phone number
                intent = DialCallActivity.createDialIntent(1, simId, list.get(1));
                break;
            case 1:
                intent = new Intent(callLogView.getContext(),MmsThreadActivity.class);
                intent.putExtra("name", list.get(2));
                intent.putExtra("number", list.get(1));
                intent.putExtra("simId", simId);
                //Start the MMS messaging here
                break;
            case 2:
                //Save the number into phonebooks
                intent = new Intent("android.intent.action.INSERT_OR_EDIT");
                intent.setType("vnd.android.cursor.item/raw_contact");
                intent.putExtra("phone", list.get(1));
                break;
            case 3:
                //Delete dialog
                ArrayList deleteIds = new ArrayList();
                deleteIds.add(list.get(0));
                // Only this entry's id is passed, and code 3 selects the single-row delete below.
                new SureOrCancelDialog(callLogView.context,callLogView.handler,3, deleteIds).show();
                break;
            // No id list is passed, and code 4 selects the delete of every call log row.
            case 4:
                //delete all
                new SureOrCancelDialog(callLogView.context, callLogView.handler, 4, null).show();
                break;
            }

            // The delete choices leave intent null, so only the dial, message and save actions
            // start an activity.
            if (intent != null)
                callLogView.context.startActivity(intent);
            break;
        case 3456978:
            if (message.arg1 == 3) {
                String[] selectionArgs = new String[1];
                // The confirmed ids are read under the lowercase key "paramter", unlike the
                // request's "Paramter".
                ArrayList confirmedIds = message.getData().getStringArrayList("paramter");
                // Only the first id is used; an empty list throws here.
                selectionArgs[0] = (String)confirmedIds.get(0);
                callLogView.context.getContentResolver().delete(SocBlueUris.callLogItemUri, "_id = ?", selectionArgs);
            } else if (message.arg1 == 4){
                // A null selection removes every row at callLogItemUri.
                callLogView.context.getContentResolver().delete(SocBlueUris.callLogItemUri, null, null);
            }
            break;
        }
        return;
    }

    CallLogHandler(TabCallLogView tabcalllogview)
    {
        callLogView = tabcalllogview;
    }

    final TabCallLogView callLogView;

}
