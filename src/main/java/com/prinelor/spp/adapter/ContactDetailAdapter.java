/*
 * Lists one contact's phone numbers, each row with a call button and an SMS button. Both buttons
 * get a new ContactDetailClickListener holding the row's number, and it picks the action from the
 * clicked view id. On a call it records the SIM states in sim1Signed and sim2Signed and may pass
 * handler to the SIM chooser dialog, after which DialHandler starts the call.
 */
package com.prinelor.spp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prinelor.spp.R;

import java.util.ArrayList;

public final class ContactDetailAdapter extends BaseAdapter {

    /**
     * 电话号码集合
     */
    private ArrayList numbers;
    public Context context;

    public String name;
    /**
     * ContactDetailClickListener writes these on each call click, just before it decides how to
     * dial.
     */
    boolean sim1Signed;
    boolean sim2Signed;

    /**
     * 联系人id
     */
    private long contactId;

    public ContactDetailAdapter(Context context, String name,
            ArrayList numbers, long contactId) {
        this.context = context;
        this.contactId = contactId;
        this.numbers = numbers;
        this.name = name;
    }

    public int getCount() {
        return numbers.size();
    }

    public Object getItem(int position) {
        return numbers.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A reused row keeps its old listeners until they are replaced below with ones carrying
        // this row's number.
        if (convertView == null) {
            view = LayoutInflater.from(this.context).inflate(
                    R.layout.contacts_detail_item, null);
        }
        ((TextView) view.findViewById(R.id.txt_number)).setText((String) numbers.get(position));
        // 电话点击监听
        view.findViewById(R.id.contact_detail_call).setOnClickListener(
                new ContactDetailClickListener(this,
                        (String) numbers.get(position)));
        // 短信点击监听
        view.findViewById(R.id.contact_detail_sms).setOnClickListener(
                new ContactDetailClickListener(this,
                        (String) numbers.get(position)));

        return view;
    }

    /**
     * Passed to MultiCallDialog; DialHandler starts the call from the message it receives.
     */
    DialHandler handler = new DialHandler(this, (byte) 0);

}
