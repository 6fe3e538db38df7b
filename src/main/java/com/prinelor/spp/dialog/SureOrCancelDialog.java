/*
 * Two-button confirmation dialog that reports the user's answer to a Handler. The public type
 * field picks the title and message in onCreate and is echoed as arg1 of the reply, so one handler
 * can serve several prompts. SureClickListener and CancelClickListener both call sendResult with
 * different what codes; it attaches the caller's parameter list and dismisses. Back is swallowed,
 * so one of the two buttons must be pressed.
 */
package com.prinelor.spp.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.TextView;

import com.prinelor.spp.R;

import java.util.ArrayList;

public final class SureOrCancelDialog extends Dialog {
    private TextView sureButton = null;
    private TextView cancelButton = null;
    private TextView messageText = null;
    /**
     * The empty default is replaced by the constructor argument, which is returned in the reply as
     * given.
     */
    private ArrayList paramList = new ArrayList();
    private TextView titleText = null;
    private Handler handler = null;
    public int type;

    public SureOrCancelDialog(Context context, Handler handler, int type, ArrayList paramList) {
        super(context, R.style.FullHeightDialog);
        this.handler = handler;
        this.type = type;
        this.paramList = paramList;
    }

    private void setTitleAndMessage(String title, String messageBody) {
        titleText.setText(title);
        messageText.setText(messageBody);
    }

    /**
     * Example: confirming a type 3 prompt sends what 3456978, arg1 3 and the list; cancel sends
     * what 23564867 with the same arg1 and list.
     */
    public final void sendResult(int what) {
        Message message = new Message();
        message.what = what;
        message.arg1 = type;
        // The key is spelled paramter, and the handler must read it with that exact spelling.
        message.getData().putStringArrayList("paramter", paramList);
        handler.sendMessage(message);
        dismiss();
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_sure_or_cancel);
        sureButton = ((TextView) findViewById(R.id.txt_dialog_exiteOrApn_sure));
        cancelButton = ((TextView) findViewById(R.id.txt_dialog_exiteOrApn_cancel));
        messageText = ((TextView) findViewById(R.id.txt_dialog_exiteOrApn_msg));
        titleText = ((TextView) findViewById(R.id.txt_dialog_exiteOrApn_title));
        sureButton.setOnClickListener(new SureClickListener(this));
        cancelButton.setOnClickListener(new CancelClickListener(this));
        // Types 1 to 5 and 7 have texts; type 6 or any other value keeps the layout's defaults.
        switch (type) {
            default:
                return;
            case 2:
                setTitleAndMessage(getContext().getString(R.string.setting_warn), getContext().getString(R.string.setting_apn_network_open_warn));
                return;
            case 7:
                setTitleAndMessage(getContext().getString(R.string.setting_warn), getContext().getString(R.string.setting_apn_open_condition));
                return;
            case 3:
                setTitleAndMessage(getContext().getString(R.string.delete), getContext().getString(R.string.call_log_delete_msg));
                return;
            case 4:
                setTitleAndMessage(getContext().getString(R.string.delete), getContext().getString(R.string.call_log_delete_all_msg));
                return;
            case 5:
                setTitleAndMessage(getContext().getString(R.string.setting_warn), getContext().getString(R.string.contact_delete_msg));
                return;
            case 1:
                setTitleAndMessage(getContext().getString(R.string.dialog_exit_title), getContext().getString(R.string.dialog_exit_msg));
                return;
        }
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
