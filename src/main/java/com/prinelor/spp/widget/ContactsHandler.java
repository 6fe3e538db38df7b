/*
 * Carries out, on the contacts tab's handler, a contact action picked from a dialog and the
 * deletion confirmed afterwards. Message 1056179 brings the contact id as a string under
 * "Paramter" and an arg1 choice: 0 opens the system insert screen, 1 edits, and 2 asks for
 * confirmation. Message 3456978 with arg1 5 then deletes that raw contact's data rows.
 */
package com.prinelor.spp.widget;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;

import com.prinelor.spp.dialog.SureOrCancelDialog;

import java.util.ArrayList;

final class ContactsHandler extends Handler {

    ContactsHandler(TabContactsView tabcontactsview)
    {
        contactsView = tabcontactsview;
    }

    final TabContactsView contactsView;

    public final void handleMessage(Message message)
    {
        switch(message.what)
        {
        case 1056179:
            // The id is parsed before arg1 is checked, so even the add choice needs a numeric
            // string; null or non-numeric text throws NumberFormatException.
            long contactsId = Long.parseLong(message.getData().getString("Paramter"));

            switch(message.arg1)
            {
            case 0:
                //Add new contact
                Intent addContactIntent = new Intent("android.intent.action.INSERT");
                addContactIntent.setType("vnd.android.cursor.dir/contact");
                contactsView.context.startActivity(addContactIntent);
                break;
            case 1:
                TabContactsView.editContact(contactsView, contactsId);
                break;
            case 2:
                //delete the contact
                ArrayList deleteIds = new ArrayList();
                deleteIds.add((new StringBuilder()).append(contactsId).toString());
                // The confirmation comes back to this handler with arg1 5.
                new SureOrCancelDialog(contactsView.context, contactsView.handler, 5, deleteIds).show();
                break;
            default:
                break;
            }
            break;
        case 3456978:
            if(message.arg1 == 5)
            {
                ArrayList confirmedIds = message.getData().getStringArrayList("paramter");
                long confirmedId= Long.parseLong((String)confirmedIds.get(0));
                // Removes every ContactsContract.Data row whose raw_contact_id equals the
                // confirmed id, e.g. id 42 gives the selection raw_contact_id=42.
                contactsView.context.getContentResolver().delete(ContactsContract.Data.CONTENT_URI, "raw_contact_id="+confirmedId, null);
            }
            break;
        }
    }

}
