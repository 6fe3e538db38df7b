package com.prinelor.spp.widget;

import android.database.ContentObserver;
import android.os.Handler;

/**
 * Refilters the contacts list with the current search text whenever the observed data changes.
 */
final class ContactsObserver extends ContentObserver {

	
    ContactsObserver(TabContactsView entrytextview,Handler handler)
    {
    	super(handler);
        contactsView = entrytextview;
    }
    final TabContactsView contactsView;
    public void onChange(boolean b) {
        // Runs on the thread of the handler passed to the constructor.
        contactsView.filter(contactsView.searchInput.getText().toString());
    }
}
