/*
 * Opens MmsCreaterActivity from the MMS list tab's context when the create view is clicked; the
 * clicked view itself is not used.
 */
package com.prinelor.spp.widget;

import android.content.Intent;
import android.view.View;

import com.prinelor.spp.MmsCreaterActivity;

final class MmsCreateClickListener implements View.OnClickListener {


    MmsCreateClickListener(TabMmsListView tabmmslistview)
    {
    	mmsView = tabmmslistview;
    }

    final TabMmsListView mmsView;

    public final void onClick(View view)
    {
        Intent intent = new Intent(mmsView.context, MmsCreaterActivity.class);
        mmsView.context.startActivity(intent);
    }
}
