/*
 * Handles, for the dial tab, the same two message codes as the call log tab's handler, using the
 * dialer's context and handler. Code 1056671 carries a "Paramter" string list (index 0 an entry
 * id, 1 a number, 2 a name), an arg1 action from 0 to 4 and an arg2 SIM choice. The dial, message
 * and save-contact actions start an Intent. The delete actions open a SureOrCancelDialog with code
 * 3 or 4, and code 3456978 performs those deletes on the call log provider URI.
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

final class DialHandler extends Handler {

	    DialHandler(TabCallView tabcallview)
	    {
	        dialer = tabcallview;
	    }

	    final TabCallView dialer;

	    public final void handleMessage(Message message)
	    {
	        switch(message.what)
	        {
	        case 1056671:
                byte simId = 1;
                Intent intent = null;
                ArrayList<String> list = message.getData().getStringArrayList("Paramter");
                // Only arg2 of 2 picks SIM 2; every other value keeps SIM 1.
                if ((message.arg2 == 2))
                    simId = 2;

                // arg1 values outside 0 to 4 match no case and start nothing.
                switch(message.arg1) {
                case 0:
                    //Call the selected phone number
                    intent = DialCallActivity.createDialIntent(1, simId, list.get(1));
                    break;
                case 1:
                    intent = new Intent(dialer.getContext(),MmsThreadActivity.class);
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
                    // Code 3 later deletes just this one id.
                    new SureOrCancelDialog(dialer.context,dialer.handler,3, deleteIds).show();
                    break;
                case 4:
                    //delete all
                    new SureOrCancelDialog(dialer.context, dialer.handler, 4, null).show();
                    break;
                }

                // Only the first three actions set intent; the delete actions leave it null.
                if (intent != null)
                    dialer.context.startActivity(intent);
	        	break;
	        case 3456978:
                if (message.arg1 == 3) {
                    String[] selectionArgs = new String[1];
                    // The confirmed list is read under lowercase "paramter", unlike the request
                    // key.
                    ArrayList confirmedIds = message.getData().getStringArrayList("paramter");
                    selectionArgs[0] = (String)confirmedIds.get(0);
                    // Deletes the single row whose _id equals the first confirmed id.
                    dialer.context.getContentResolver().delete(SocBlueUris.callLogItemUri, "_id = ?", selectionArgs);
                } else if (message.arg1 == 4){
                    // A null selection deletes every call log row.
                    dialer.context.getContentResolver().delete(SocBlueUris.callLogItemUri, null, null);
                }
                break;
	        }
	    }

}
