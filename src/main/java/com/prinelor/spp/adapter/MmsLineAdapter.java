package com.prinelor.spp.adapter;

import android.content.Context;
import android.database.Cursor;
import android.widget.SimpleCursorAdapter;

import com.prinelor.spp.R;

public final class MmsLineAdapter extends SimpleCursorAdapter {

    /**
     * HH is the 24-hour field. MmsLineViewBinder formats atTime with this pattern.
     */
    final String dateFormat = "MM-dd HH:mm:ss";

    public MmsLineAdapter(Context mContext, Cursor c, String[] from, int[] to) {
        super(mContext, R.layout.mms_line, c, from, to);
        setViewBinder(new MmsLineViewBinder(this, mContext));
    }

}
