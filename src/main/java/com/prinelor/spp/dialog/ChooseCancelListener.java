/*
 * Closes a NumberSimChooseDialog when clicked without telling its handler anything, so a cancelled
 * choice sends no message at all.
 */
package com.prinelor.spp.dialog;

import android.view.View;

final class ChooseCancelListener implements View.OnClickListener {
    final NumberSimChooseDialog dialog;

    ChooseCancelListener(final NumberSimChooseDialog instance) {
        this.dialog = instance;
    }

    @Override
    public final void onClick(final View view) {
        this.dialog.dismiss();
    }
}
