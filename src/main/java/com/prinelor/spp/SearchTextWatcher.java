/*
 * Searches the contact list again on every change to the search text. Non-empty text is passed to
 * queryContacts as the key and empty text as null. The adapter is then told the data changed, so
 * the rows rebind to the new results.
 */
package com.prinelor.spp;

import android.text.Editable;
import android.text.TextWatcher;

final class SearchTextWatcher implements TextWatcher {
    final ContactsListActivity activity;


    SearchTextWatcher(ContactsListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
    }

    @Override
    public final void beforeTextChanged(CharSequence text, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence text, int start, int before, int count) {
        String key = text.toString();
        // Clearing the box passes null rather than an empty string, and queryContacts gets no
        // other key.
        if (key.length() != 0) {
            activity.queryContacts(key);
        } else {
            activity.queryContacts(null);
        }
        // Notifying after the query makes getCount and getView read the refilled results list.
        activity.adapter.notifyDataSetChanged();
    }
}
