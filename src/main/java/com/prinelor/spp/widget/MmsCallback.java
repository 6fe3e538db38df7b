package com.prinelor.spp.widget;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.prinelor.spp.adapter.SocBlueUris;

/**
 * Runs the action chosen in the message list's long-press dialog: row 0 deletes the conversation
 * with that number, row 1 adds the number as a contact.
 */
final class MmsCallback extends Handler {
    final TabMmsListView mmsView;

    /**
     * The byte argument is ignored.
     */
    MmsCallback(TabMmsListView tabmmslistview, byte unused) {
        mmsView = tabmmslistview;
    }

    public final void handleMessage(Message message) {
        switch (message.what) {
        case 1059814:
            String number = message.getData().getString("Paramter");
            if (message.arg1 == 0) {
                mmsView.context.getContentResolver().delete(SocBlueUris.mmsUri, "number=?", new String[] { number });
            } else if (message.arg1 == 1) {
                Intent intent = new Intent("android.intent.action.INSERT_OR_EDIT");
                intent.setType("vnd.android.cursor.item/raw_contact");
                intent.putExtra("phone", number);
                mmsView.context.startActivity(intent);
            }
            break;
        }
    }
}
