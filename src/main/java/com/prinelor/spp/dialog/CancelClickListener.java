/*
 * Cancel-button listener that makes its SureOrCancelDialog send a message with what 23564867 and
 * then close.
 */
package com.prinelor.spp.dialog;

import android.view.View;

final class CancelClickListener implements View.OnClickListener {
    final SureOrCancelDialog dialog;

    CancelClickListener(SureOrCancelDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        dialog.sendResult(23564867);
    }
}
