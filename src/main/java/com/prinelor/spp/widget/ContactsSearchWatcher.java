/*
 * Filters the contacts tab on each keystroke in the search box, rather than after editing ends.
 */
package com.prinelor.spp.widget;

import android.text.Editable;
import android.text.TextWatcher;

final class ContactsSearchWatcher implements TextWatcher {


    ContactsSearchWatcher(TabContactsView tabcontactsview)
    {
        contactsView = tabcontactsview;
    }
    final TabContactsView contactsView;

    public final void afterTextChanged(Editable editable)
    {

    }

    public final void beforeTextChanged(CharSequence charsequence, int i, int j, int k)
    {

    }

    public final void onTextChanged(CharSequence charsequence, int i, int j, int k)
    {
        // Empty text filters with null rather than "", e.g. deleting the last letter passes null.
        if(charsequence.length()!=0)
        {
        	contactsView.filter(charsequence.toString());
        	return;
        }
    	contactsView.filter(null);
    }
}
