/*
 * Searches phone contacts as digits are typed in the dial field and shows the matching numbers in
 * the dialer's list. Each non-empty change runs a fresh query on Phone.CONTENT_URI for numbers
 * that contain the text. It hands the cursor to the activity to manage and binds it through a new
 * ContactSearchAdapter. Empty text, or no match, hides the list.
 */
package com.prinelor.spp.widget;

import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.prinelor.spp.R;
import com.prinelor.spp.adapter.ContactSearchAdapter;

final class  DialTextWatcher  implements TextWatcher {

    DialTextWatcher(TabCallView tabcallview)
    {
        dialer = tabcallview;
    }
    final TabCallView dialer;

    public final void afterTextChanged(Editable editable)
    {
    }

    public final void beforeTextChanged(CharSequence charsequence, int i, int j, int k)
    {
    }

    public final void onTextChanged(CharSequence charsequence, int i, int j, int k)
    {
        if(charsequence.length()==0)
        {
        	dialer.hideContactList();
        }else{
        	String number = charsequence.toString();
                // The listener is set again on each change, so a tapped match copies its number
                // into the field.
                dialer.listView.setOnItemClickListener(new DialContactClickListener(dialer));
                String filter = null;
                String[] filterArgs = null;
                if (number != null)
                {
                    filter = "data1 like ?";
                    // Wildcards on both sides match the text anywhere in the number, e.g. 123
                    // matches 0123456.
                    filterArgs = new String[] { "%" + number + "%" };
                }
                Cursor cursor = dialer.context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    null,filter, filterArgs, null);

                // With no match the cursor is closed and the list hidden, so no stale result stays.
                if (cursor != null && cursor.getCount() > 0) {
                    // startManagingCursor ties the cursor to the activity's lifecycle, which is
                    // why it is not closed here.
                    dialer.activity.startManagingCursor(cursor);

                    // Columns map to views by position: the photo id to the image, the raw contact
                    // id to the hidden _id view, the name to the title and the number to the
                    // number view.
                    ContactSearchAdapter contactsearchadapter = new ContactSearchAdapter(dialer.context, cursor, new String[] {
                        "photo_id", "raw_contact_id","display_name", "data1"
                    }, new int[] {
                        R.id.contact_img, R.id._id, R.id.contact_title, R.id.contact_number
                    });

                    dialer.listView.setAdapter(contactsearchadapter);
                    dialer.listView.setVisibility(View.VISIBLE);
                } else {
                    if (cursor != null)
                        cursor.close();
                    dialer.hideContactList();
                }
        }
    }
}
