/*
 * Opens ContactsDetailActivity for a tapped contacts row. The name and id come from the row's own
 * TextViews, not from the adapter or the position.
 */
package com.prinelor.spp.widget;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.prinelor.spp.ContactsDetailActivity;
import com.prinelor.spp.R;

final class ContactsClickListener implements AdapterView.OnItemClickListener {

    ContactsClickListener(TabContactsView tabcontactsview)
    {
        contactsView = tabcontactsview;
    }

    final TabContactsView contactsView;

    public void onItemClick(AdapterView adapterview, View view, int i, long l)
    {
        Intent intent = new Intent(contactsView.getContext(), ContactsDetailActivity.class);
        String name = ((TextView)view.findViewById(R.id.contact_title)).getText().toString();
        intent.putExtra("name", name);
        // The hidden _id text is put as a Long extra, so text that is not a number throws
        // NumberFormatException, e.g. "" fails while "42" gives 42L.
        intent.putExtra("_id", Long.valueOf(((TextView)view.findViewById(R.id._id)).getText().toString()));
        contactsView.context.startActivity(intent);
    }
}
