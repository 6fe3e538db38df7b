/*
 * Confirm-button listener for SureDialog: warning type 8 only closes the dialog, while every other
 * type calls confirm so the handler is told.
 */
package com.prinelor.spp.dialog;

import android.view.View;

final class SureDialogClickListener implements View.OnClickListener {
    final SureDialog dialog;

    SureDialogClickListener(SureDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        if (dialog.warnType == 8) {
            dialog.dismiss();
        } else {
            dialog.confirm();
        }
    }
}
