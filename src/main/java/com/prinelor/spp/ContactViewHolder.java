/*
 * Keeps the four child views of one inflated contact row, so the list adapter can rebind a
 * recycled row without calling findViewById again.
 */
package com.prinelor.spp;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

final class ContactViewHolder {
    public ImageView avatar;
    public CheckBox checkBox;
    public TextView nameView;
    public TextView phoneView;
    final ContactsListActivity activity;

    ContactViewHolder(ContactsListActivity activity) {
        this.activity = activity;
    }
}
