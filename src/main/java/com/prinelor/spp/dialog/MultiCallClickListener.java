/*
 * Turns a tap on a MultiCallDialog slot into a message with the dialog's type as what, the slot
 * index 0 to 3 as arg1 and its items under "paramter", then closes the dialog; index -1, used by
 * the back button, closes without sending.
 */
package com.prinelor.spp.dialog;

import android.os.Message;
import android.view.View;

final class MultiCallClickListener
    implements android.view.View.OnClickListener
{

    @Override
    public final void onClick(View v)
    {
        if(which != -1)
        {
            Message msg = Message.obtain();
            msg.what = callDialog.type;
            msg.arg1 = which;
            msg.getData().putStringArrayList("paramter", callDialog.items);
            callDialog.handler.sendMessage(msg);
        }
        callDialog.dismiss();
    }

    final MultiCallDialog callDialog;
    int which;

    public MultiCallClickListener(MultiCallDialog dlg, int which)
    {
        super();
        callDialog = dlg;
        this.which = which;
    }
}
