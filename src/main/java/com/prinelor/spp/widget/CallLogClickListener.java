/*
 * Item click listener that TabCallLogView.loadCallLog attaches to the call log list; it keeps a
 * reference to that view.
 */
package com.prinelor.spp.widget;

import android.view.View;
import android.widget.AdapterView;

final class CallLogClickListener implements AdapterView.OnItemClickListener {

    CallLogClickListener(TabCallLogView tabcalllogview)
    {
        callLogView = tabcalllogview;
    }

    final TabCallLogView callLogView;

    public void onItemClick(AdapterView adapterview, View view, int i, long l)
    {}
}
