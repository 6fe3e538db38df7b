/*
 * Opens a CallLogDialog for a long-pressed call log row. It gives the dialog the row view, the
 * tab's context and handler, and code 1056671, which CallLogHandler acts on.
 */
package com.prinelor.spp.widget;

import android.view.View;
import android.widget.AdapterView;

import com.prinelor.spp.dialog.CallLogDialog;

final class CallLogLongClickListener implements AdapterView.OnItemLongClickListener {

    CallLogLongClickListener(TabCallLogView tabcalllogview)
    {
        callLogView = tabcalllogview;
    }

    final TabCallLogView callLogView;

    public boolean onItemLongClick(AdapterView adapterview, View view, int i, long l)
    {
        (new CallLogDialog(callLogView.context, callLogView.handler, 1056671, view)).show();
        return true;
    }
}
