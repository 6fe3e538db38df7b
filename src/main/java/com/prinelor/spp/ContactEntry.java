/*
 * One contact row for the list screen: id, name, number, and a photo the list adapter fills in on
 * first display.
 */
package com.prinelor.spp;

import android.graphics.Bitmap;

final class ContactEntry {
    long id;
    String name;
    Bitmap photo;
    String number;
    final ContactsListActivity activity;

    public ContactEntry(ContactsListActivity activity) {
        this.activity = activity;
    }
}
