/*
 * A SimpleCursorAdapter over call_log_line rows that hands column binding to CallLogViewBinder,
 * which reads the two package fields below.
 */
package com.prinelor.spp.adapter;

import android.content.Context;
import android.database.Cursor;
import android.widget.SimpleCursorAdapter;

import com.prinelor.spp.R;

import java.util.HashMap;
import java.util.Map;

public final class CallLogAdapter extends SimpleCursorAdapter {

    /**
     * Pattern for the startTime column: MM is the month and mm the minutes.
     */
    final String timeFormat = "MM-dd HH:mm";
    Context context;
    /**
     * Maps a phone number to its resolved contact name. CallLogViewBinder fills it and nothing
     * here clears it, so each number is resolved once per adapter.
     */
    Map numberNameCache = new HashMap();
    
    public CallLogAdapter(Context mContext, Cursor c, String[] from, int[] to) {
        super(mContext, R.layout.call_log_line, c, from, to);
        context = mContext;
        setViewBinder(new CallLogViewBinder(this, mContext));
    }

}
