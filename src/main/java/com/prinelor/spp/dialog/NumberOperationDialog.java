/*
 * Full-height dialog listing the actions for one phone number: dial through SIM 1 or SIM 2, send a
 * message, or add the number to contacts. onCreate looks the number up in the contacts provider; a
 * match shows the contact's name and photo and hides the add-contact row, while no match shows a
 * placeholder picture and an unknown label. Each row gets a NumberOperationClickListener with its
 * own action code, and that listener reads number, contactName and the two dial rows' clickability
 * back from this dialog, which is why those fields are package-visible.
 */
package com.prinelor.spp.dialog;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prinelor.spp.R;
import com.prinelor.spp.helper.ContactPhotoCache;
import com.prinelor.spp.packet.DeviceStateManager;

public final class NumberOperationDialog extends Dialog {
    /**
     * Clickability of these two rows doubles as the record of which SIM slots are enabled;
     * NumberOperationClickListener checks it before allowing a message.
     */
    LinearLayout dialSim1Option = null;
    LinearLayout dialSim2Option = null;
    DeviceStateManager simManagerHolder = null;
    String number = null;
    /**
     * Stays null unless the contacts lookup matches; the listener then falls back to the number as
     * the recipient's name.
     */
    String contactName = null;
    private ImageView backButton = null;
    private ImageView sim1Icon = null;
    private ImageView sim2Icon = null;
    private TextView nameText = null;
    private TextView numberText = null;
    private ImageView headImage = null;
    private LinearLayout addContactsOption = null;
    private LinearLayout sendSmsOption = null;
    private LinearLayout divider = null;
    private DeviceStateManager simManager = null;

    public NumberOperationDialog(Context context, String number) {
        super(context, R.style.FullHeightDialog);
        this.number = number;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_number_operation);
        this.simManager = DeviceStateManager.peekInstance();
        this.dialSim1Option = (LinearLayout) findViewById(R.id.number_option_dial_with_sim1);
        this.dialSim1Option.setOnClickListener(new NumberOperationClickListener(this, 1));
        this.dialSim2Option = (LinearLayout) findViewById(R.id.number_option_dial_with_sim2);
        this.dialSim2Option.setOnClickListener(new NumberOperationClickListener(this, 2));
        this.sendSmsOption = (LinearLayout) findViewById(R.id.number_option_send_sms);
        this.addContactsOption = (LinearLayout) findViewById(R.id.number_option_add_contacts);
        this.addContactsOption.setOnClickListener(new NumberOperationClickListener(this, 5));
        this.sendSmsOption.setOnClickListener(new NumberOperationClickListener(this, 3));
        this.sim1Icon = (ImageView) findViewById(R.id.image_call_sim1);
        this.sim2Icon = (ImageView) findViewById(R.id.image_call_sim2);
        this.backButton = (ImageView) findViewById(R.id.image_number_operation_comback);
        this.divider = (LinearLayout) findViewById(R.id.linear_number_operation_diver);
        // Code 4 matches no branch in the listener, so the back image simply dismisses the dialog.
        this.backButton.setOnClickListener(new NumberOperationClickListener(this, 4));
        this.numberText = (TextView) findViewById(R.id.txt_number_operation_number);
        this.nameText = (TextView) findViewById(R.id.txt_number_operation_name);
        this.headImage = (ImageView) findViewById(R.id.image_number_operation_head);
        // Exact match of phone data rows against the number string as given, so a number stored
        // with different formatting, such as spaces or a country prefix, does not match. The
        // projection lists display_name twice; the reads below go by column name.
        Cursor cursor = getContext().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[]{"display_name", "contact_id", "display_name", "data1"}, "data1=?", new String[]{String.valueOf(this.number)}, null);
        if ((cursor != null) && (cursor.moveToFirst())) {
            // Only the first matching row is used when several contacts share the number.
            this.contactName = cursor.getString(cursor.getColumnIndex("display_name"));
            this.nameText.setText(contactName);
            long contactId = cursor.getLong(cursor.getColumnIndex("contact_id"));
            // The photo is fetched from ContactPhotoCache by contact id and set as the head
            // image's background.
            this.headImage.setBackgroundDrawable(new BitmapDrawable(ContactPhotoCache.getContactPhoto(getContext(), contactId)));
            // A known contact needs no add option, so that row and its divider are hidden.
            this.addContactsOption.setVisibility(View.GONE);
            this.nameText.setText(contactName);
            this.divider.setVisibility(View.GONE);
        } else {
            this.headImage.setBackgroundResource(R.drawable.ic_contact_picture);
            this.addContactsOption.setVisibility(View.VISIBLE);
            this.nameText.setText(getContext().getString(R.string.unknown));
            this.divider.setVisibility(View.VISIBLE);
        }
        this.numberText.setText(this.number);
        // Slots 1 and 2 are asked separately; a disabled slot gets an unclickable row and the
        // invalid icon, which also blocks messaging if both are off.
        if (this.simManager.isSimEnabled((byte) 1)) {
            this.dialSim1Option.setClickable(true);
            this.sim1Icon.setBackgroundResource(R.drawable.dialog_msn_call_sim1);
        } else {
            this.dialSim1Option.setClickable(false);
            this.sim1Icon.setBackgroundResource(R.drawable.dialog_msn_call_sim1_invalid);
        }
        if (this.simManager.isSimEnabled((byte) 2)) {
            this.dialSim2Option.setClickable(true);
            this.sim2Icon.setBackgroundResource(R.drawable.dialog_msn_call_sim2);
        } else {
            this.dialSim2Option.setClickable(false);
            this.sim2Icon.setBackgroundResource(R.drawable.dialog_msn_call_sim2_invalid);
        }
        // Closed here, after the name and id were copied out into fields and views.
        if (cursor != null) {
            cursor.close();
        }
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back dismisses this dialog directly, whereas the other dialogs in this package swallow
        // it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dismiss();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
