/*
 * Opens a ContactDialog on a long press of a contacts row. It passes the row's hidden _id text,
 * the tab's context and handler, and code 1056179, which ContactsHandler acts on.
 */
package com.prinelor.spp.widget;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.prinelor.spp.R;
import com.prinelor.spp.dialog.ContactDialog;

final class ContactsLongClickListener implements AdapterView.OnItemLongClickListener {
    ContactsLongClickListener(TabContactsView tabcontactsview)
    {
        contactsView = tabcontactsview;
    }
    final TabContactsView contactsView;
    public boolean onItemLongClick(AdapterView adapterview, View view, int i, long l)
    {
        String contactId = ((TextView)view.findViewById(R.id._id)).getText().toString();
        (new ContactDialog(contactsView.context, contactsView.handler, 1056179, contactId)).show();
        // Returning true consumes the long press, so no plain item click follows it.
        return true;
    }
}
