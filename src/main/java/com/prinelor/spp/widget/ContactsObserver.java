/*
 * Reruns the contacts filter with the current search box text whenever the observed content
 * changes, so the list keeps the user's query.
 */
package com.prinelor.spp.widget;

import android.database.ContentObserver;
import android.os.Handler;

final class ContactsObserver extends ContentObserver {

	
    ContactsObserver(TabContactsView tabcontactsview,Handler handler)
    {
    	super(handler);
        contactsView = tabcontactsview;
    }
    final TabContactsView contactsView;
    public void onChange(boolean b) {
        contactsView.filter(contactsView.searchInput.getText().toString());
    }
}
