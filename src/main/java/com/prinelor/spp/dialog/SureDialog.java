/*
 * Single-button warning dialog whose title and message onCreate picks from warnType, a public
 * field that starts at 1 and must be set before the dialog is first shown to get another text. The
 * button goes through SureDialogClickListener, which either just closes the dialog or calls
 * confirm to post a message carrying warnType to the caller's Handler. Back is ignored, so the
 * button is the only way out.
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
import com.prinelor.spp.helper.AppVariant;

public final class SureDialog extends Dialog {
    private TextView sureButton = null;
    private TextView messageText = null;
    private TextView titleText = null;
    /**
     * Read when onCreate runs and again on each click; values 1 to 9 pick a text, and any other
     * value keeps the layout's own texts.
     */
    public int warnType;
    private Handler handler = null;

    public SureDialog(Context context, Handler handler) {
        super(context, R.style.FullHeightDialog);
        this.handler = handler;
        warnType = 1;
    }

    private void setTitleAndMessage(String title, String messageBody) {
        titleText.setText(title);
        messageText.setText(messageBody);
    }

    /**
     * Posts what 349638 with arg1 set to warnType so the handler can tell which warning was
     * acknowledged, then closes the dialog.
     */
    public final void confirm() {
        Message message = new Message();
        message.what = 349638;
        message.arg1 = warnType;
        handler.sendMessage(message);
        dismiss();
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_sure);
        sureButton = ((TextView) findViewById(R.id.txt_dialog_exiteOrApn_sure));
        messageText = ((TextView) findViewById(R.id.txt_dialog_exiteOrApn_msg));
        titleText = ((TextView) findViewById(R.id.txt_dialog_exiteOrApn_title));
        sureButton.setOnClickListener(new SureDialogClickListener(this));
        // The code-to-text mapping is not in slot order: 5, 6, 7 and 9 carry the SIM 1 to SIM 4
        // texts, while 8 is the device text.
        switch (warnType) {
            default:
                return;
            case 1:
                setTitleAndMessage(getContext().getString(R.string.setting_warn), getContext().getString(R.string.dialog_callog_number_invlid));
                return;
            case 2:
                setTitleAndMessage(getContext().getString(R.string.setting_warn), getContext().getString(R.string.setting_apn_open_faile));
                return;
            case 3:
                setTitleAndMessage(getContext().getString(R.string.setting_warn), getContext().getString(R.string.setting_apn_close_faile));
                return;
            case 4:
                setTitleAndMessage(getContext().getString(R.string.setting_warn), getContext().getString(R.string.setting_apn_no_root));
                return;
            case 5:
                // Only the SIM 1 text has a variant-specific wording.
                if (AppVariant.isSocBlueSeries(getContext())) {
                    setTitleAndMessage(getContext().getString(R.string.setting_warn), getContext().getString(R.string.single_vesion_sim1_unavailable));
                    return;
                } else {
                    setTitleAndMessage(getContext().getString(R.string.setting_warn), getContext().getString(R.string.setting_sim1_unavailable));
                    return;
                }
            case 6:
                setTitleAndMessage(getContext().getString(R.string.setting_warn), getContext().getString(R.string.setting_sim2_unavailable));
                return;
            case 7:
                setTitleAndMessage(getContext().getString(R.string.setting_warn), getContext().getString(R.string.setting_sim3_unavailable));
                return;
            case 8:
                setTitleAndMessage(getContext().getString(R.string.setting_warn), getContext().getString(R.string.dev_unAvaible));
                return;
            case 9:
                setTitleAndMessage(getContext().getString(R.string.setting_warn), getContext().getString(R.string.setting_sim4_unavailable));
                return;
        }
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes back, so the dialog stays up until its button is pressed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
