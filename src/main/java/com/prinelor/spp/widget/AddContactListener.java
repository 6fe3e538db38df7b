package com.prinelor.spp.widget;

import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;

/**
 * Opens the system editor for a new contact, as the contact tab's insert button does.
 */
final class AddContactListener implements View.OnClickListener {

    AddContactListener(TabContactsView tabcontactsview)
    {
        contactsView = tabcontactsview;
    }

    final TabContactsView contactsView;

    public final void onClick(View view)
    {
        Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
        intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
        contactsView.context.startActivity(intent);
    }
}
