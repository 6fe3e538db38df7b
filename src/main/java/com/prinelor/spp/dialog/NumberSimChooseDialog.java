/*
 * Full-height dialog that shows a list of strings and reports the tapped one to a Handler. The
 * what code given to the constructor both tags the reply and picks the setup in onCreate: for
 * 608841972 it appends SIM slot labels to the caller's list, two or four depending on the app
 * variant, and for 687411 it only sets the title over the caller's numbers. A tap sends the
 * position and string and then dismisses; the cancel text dismisses without sending.
 */
package com.prinelor.spp.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.prinelor.spp.R;
import com.prinelor.spp.helper.AppVariant;

import java.util.List;

public final class NumberSimChooseDialog extends Dialog implements AdapterView.OnItemClickListener {
    private ListView listView = null;
    private TextView cancelView = null;
    private TextView titleView = null;
    public int messageWhat;
    /**
     * Shared with the caller and with NumberSimAdapter; onCreate may append to it, so it must
     * accept add.
     */
    List numbers = null;
    private Handler handler = null;

    public NumberSimChooseDialog(Context context, Handler handler, int messageWhat, List numbers) {
        super(context, R.style.FullHeightDialog);
        this.handler = handler;
        this.messageWhat = messageWhat;
        this.numbers = numbers;
    }

    private void setTitleText(String title) {
        titleView.setText(title);
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_number_or_sim_choose);
        cancelView = (TextView) findViewById(R.id.txt_dialog_exiteOrApn_cancel);
        titleView = (TextView) findViewById(R.id.txt_dialog_exiteOrApn_title);
        listView = (ListView) findViewById(R.id.list_choose);
        cancelView.setOnClickListener(new ChooseCancelListener(this));
        switch (messageWhat) {
            // Any other code leaves the title as the layout defines it.
            default:
                break;
            case 608841972:
                // Labels are appended, so if the caller's list already holds entries the SIM
                // labels follow them and positions shift accordingly.
                numbers.add("Sim1");
                numbers.add("Sim2");
                if (AppVariant.is4SSeries(getContext())) {
                    numbers.add("Sim3");
                    numbers.add("Sim4");
                }
                setTitleText(getContext().getString(R.string.settings_choose));
                break;
            case 687411:
                setTitleText(getContext().getString(R.string.settings_choose));
        }
        listView.setOnItemClickListener(this);
        listView.setAdapter(new NumberSimAdapter(this));
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        // Example: with four SIM labels, tapping the third row sends arg1 2 and the string Sim3
        // under the key number.
        String number = (String) numbers.get(position);
        Message message = new Message();
        message.what = messageWhat;
        message.arg1 = position;
        message.getData().putString("number", number);
        handler.sendMessage(message);
        dismiss();
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is swallowed, so only cancel or a choice closes the dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
