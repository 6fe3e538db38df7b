/*
 * Holds a recycled row's text view so NumberSimAdapter can refill it without another lookup.
 */
package com.prinelor.spp.dialog;

import android.widget.TextView;

final class ViewHolder {
    public TextView numberView;
    final NumberSimChooseDialog dialog;

    ViewHolder(NumberSimChooseDialog dialog) {
        super();
        this.dialog = dialog;
    }
}
