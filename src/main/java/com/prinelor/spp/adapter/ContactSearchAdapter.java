/*
 * Binds cursor rows into contact_line_for_search views. ContactSearchViewBinder handles the photo
 * column and the default binding handles every other column.
 */
package com.prinelor.spp.adapter;

import android.content.Context;
import android.database.Cursor;
import android.widget.SimpleCursorAdapter;

import com.prinelor.spp.R;

public final class ContactSearchAdapter extends SimpleCursorAdapter {

    
    public ContactSearchAdapter(Context mContext, Cursor c, String[] from, int[] to) {
        super(mContext, R.layout.contact_line_for_search, c, from, to);
        setViewBinder(new ContactSearchViewBinder(this, mContext));
    }

}
