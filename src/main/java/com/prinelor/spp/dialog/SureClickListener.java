/*
 * Confirm-button listener that makes its SureOrCancelDialog send a message with what 3456978 and
 * then close.
 */
package com.prinelor.spp.dialog;

import android.view.View;

final class SureClickListener implements View.OnClickListener {
    final SureOrCancelDialog dialog;

    SureClickListener(SureOrCancelDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        dialog.sendResult(3456978);
    }
}
