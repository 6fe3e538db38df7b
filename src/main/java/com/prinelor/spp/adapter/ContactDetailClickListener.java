/*
 * Handles the call and SMS buttons of one ContactDetailAdapter row, for the number the listener
 * was built with. A call click reads both SIM states from DeviceStateManager. It then shows
 * MultiCallDialog when SmsSender.bothTrue accepts them, dials directly on whichever single SIM is
 * enabled, or shows a toast when neither is. An SMS click opens MmsThreadActivity with the contact
 * name and this number.
 */
package com.prinelor.spp.adapter;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.prinelor.spp.DialCallActivity;
import com.prinelor.spp.MmsThreadActivity;
import com.prinelor.spp.R;
import com.prinelor.spp.dialog.MultiCallDialog;
import com.prinelor.spp.helper.SmsSender;
import com.prinelor.spp.packet.DeviceStateManager;

import java.util.ArrayList;

final class ContactDetailClickListener implements View.OnClickListener {

    final ContactDetailAdapter adapter;

    private String number;

    ContactDetailClickListener(final ContactDetailAdapter contactDetailAdapter,
            String number) {
        this.adapter = contactDetailAdapter;
        this.number = number;
    }

    public final void onClick(View v) {
        switch (v.getId()) {
        case R.id.contact_detail_call:
            DeviceStateManager deviceStateManager = DeviceStateManager
                    .peekInstance();
            adapter.sim1Signed = deviceStateManager.isSimEnabled((byte) 1);
            adapter.sim2Signed = deviceStateManager.isSimEnabled((byte) 2);
            // The both-SIM check must come first; otherwise the SIM 1 branch would dial whenever
            // SIM 1 is enabled and the dialog would never show.
            if (SmsSender.bothTrue(adapter.sim1Signed, adapter.sim2Signed)) {
                // 只让所有sim卡都登录了， 才显示操作界面。
                ArrayList<String> mobileNumber = new ArrayList<String>();
                mobileNumber.add(number);
                // This message code must equal the one DialHandler switches on, or the chosen call
                // is never started.
                new MultiCallDialog(adapter.context, adapter.handler,
                        10590254, mobileNumber)
                        .show();
            } else if (deviceStateManager.isSimEnabled((byte) 1)) {
                // sim卡1登录状态
                adapter.context.startActivity(DialCallActivity.createDialIntent(1, (byte) 1, number));
            } else if (deviceStateManager.isSimEnabled((byte) 2)) {
                // sim卡2登录状态
                adapter.context.startActivity(DialCallActivity.createDialIntent(1, (byte) 2, number));
            } else {
                Toast.makeText(adapter.context,
                        adapter.context.getString(R.string.call_noSigin),
                        Toast.LENGTH_LONG).show();
            }

            break;
        case R.id.contact_detail_sms:
        	// The thread screen receives the contact name as well as the number, under the extras
        	// "name" and "number".
        	Intent smsIntent = new Intent(adapter.context, MmsThreadActivity.class);
        	smsIntent.putExtra("name", adapter.name);
        	smsIntent.putExtra("number", number);
        	adapter.context.startActivity(smsIntent);

            break;

        default:
            break;
        }
    }

}
