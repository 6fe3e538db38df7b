/*
 * Click handler shared by the options of NumberOperationDialog; the action code given at
 * construction picks what a click does. Codes 1 and 2 build a dial intent for that SIM slot, 3
 * opens MmsThreadActivity with the name and number, and 5 opens the contacts insert-or-edit screen
 * with the number filled in. Any other code, such as the back image's 4, builds no intent, so that
 * click only dismisses the dialog.
 */
package com.prinelor.spp.dialog;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.prinelor.spp.DialCallActivity;
import com.prinelor.spp.MmsThreadActivity;
import com.prinelor.spp.R;

final class NumberOperationClickListener implements View.OnClickListener {
    int action = 0;
    final NumberOperationDialog dialog;

    public NumberOperationClickListener(NumberOperationDialog dialog, int action) {
        this.dialog = dialog;
        this.action = action;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = null;
        if (action == 3) {
            // The dialog sets each dial row's clickability from SIM state, so messaging is allowed
            // only when at least one slot is enabled; otherwise a toast shows and the dialog stays
            // open.
            if ((dialog.dialSim1Option.isClickable()) || (dialog.dialSim2Option.isClickable())) {
                intent = new Intent(dialog.getContext(), MmsThreadActivity.class);
                // With no matched contact the number itself serves as the display name.
                if (dialog.contactName == null) {
                    intent.putExtra("name", dialog.number);
                } else {
                    intent.putExtra("name", dialog.contactName);
                }
                intent.putExtra("number", dialog.number);
            } else {
                Toast.makeText(dialog.getContext(), dialog.getContext().getString(R.string.send_mms_noSigin), Toast.LENGTH_SHORT).show();
                return;
            }
        } else if (action == 1) {
            intent = DialCallActivity.createDialIntent(1, (byte) 1, dialog.number);
        } else if (action == 2) {
            intent = DialCallActivity.createDialIntent(1, (byte) 2, dialog.number);
        } else if (action == 5) {
            intent = new Intent("android.intent.action.INSERT_OR_EDIT");
            intent.setType("vnd.android.cursor.item/raw_contact");
            intent.putExtra("phone", dialog.number);
        }
        if (intent != null) {
            // A new task lets the start succeed when the dialog's context is not an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            dialog.getContext().startActivity(intent);
        }
        // Reached on every path except the no-SIM toast, so any handled option closes the dialog
        // after starting its screen.
        dialog.dismiss();
    }
}
