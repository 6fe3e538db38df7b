/*
 * Copies a tapped search result's number into the dial field. DialTextWatcher attaches this
 * listener while matches are shown.
 */
package com.prinelor.spp.widget;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.prinelor.spp.R;

final class DialContactClickListener implements AdapterView.OnItemClickListener {

    DialContactClickListener(TabCallView tabcallview)
    {
        dialer = tabcallview;
    }

    final TabCallView dialer;

    public void onItemClick(AdapterView adapterview, View view, int i, long l)
    {
        // Setting the text fires DialTextWatcher again, which searches with the full number.
        dialer.digits.setText(((TextView)view.findViewById(R.id.contact_number)).getText());
    }
}
