/*
 * Hosts the call log tab. It inflates the list layout, and loadCallLog queries the call log
 * provider URI, binds the rows through a CallLogAdapter and attaches click and long-click
 * listeners. The package-private handler and context are read by those listeners and by
 * CallLogHandler to open dialogs and start activities.
 */
package com.prinelor.spp.widget;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.prinelor.spp.R;
import com.prinelor.spp.adapter.CallLogAdapter;
import com.prinelor.spp.adapter.SocBlueUris;

public final class TabCallLogView extends FrameLayout
    implements android.view.View.OnClickListener
{

    CallLogHandler handler;
    Context context;
    private ListView listView;
    private Activity activity;

    public TabCallLogView(Context context, Activity activity)
    {
        super(context);
        handler = new CallLogHandler(this);
        this.activity = activity;
        View view = LayoutInflater.from(context).inflate(R.layout.tab_calllog, null);
        addView(view);
        listView = (ListView)view.findViewById(R.id.calllog_list);
        this.context = context;
    }

    public static void reset(){}

    public final void loadCallLog(Context context)
    {
        // The context passed in must be an Activity, because the cursor is handed to it to manage;
        // a plain Context throws ClassCastException.
        Cursor cursor = context.getContentResolver().query(SocBlueUris.callLogItemUri, null, null, null, null);

        ((Activity)context).startManagingCursor(cursor);

        // Columns map to views by position: name feeds both the image and the title, and type also
        // feeds the image.
        CallLogAdapter calllogadapter = new CallLogAdapter(context, cursor, new String[] {
            "name", "_id", "name", "type", "number", "startTime", "idSim", "length"
        }, new int[] {
            R.id.contact_img, R.id._id, R.id.contact_title, R.id.contact_img, R.id.contact_number, R.id.calllog_datetime, R.id.calllog_sim_id, R.id.calllog_incall_length
        });
        // Each call installs new listeners and a new adapter over a fresh cursor, so calling it
        // again reloads the list.
        listView.setOnItemClickListener(new CallLogClickListener(this));
        listView.setOnItemLongClickListener(new CallLogLongClickListener(this));
        listView.setAdapter(calllogadapter);
    }

    public final void onClick(View view)
    {
        view.getId();
    }
}
