/*
 * Binds the activity's results list of ContactEntry objects to contact rows and keeps the
 * activity's selected list in step with each row's checkbox. getView reuses recycled rows through
 * ContactViewHolder. It loads and caches a missing photo into the entry, and it ticks the checkbox
 * when an entry with the same id is already selected. onCheckedChanged finds the row again from
 * the position stored in the checkbox tag, then adds or removes the entry by id. The adapter reads
 * and writes the activity's lists directly, so after the activity replaces results it must call
 * notifyDataSetChanged.
 */
package com.prinelor.spp;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.prinelor.spp.packet.Logger;
import com.prinelor.spp.helper.ContactPhotoCache;

final class ContactsListAdapter extends BaseAdapter implements CheckBox.OnCheckedChangeListener {
    final ContactsListActivity activity;
    private LayoutInflater inflater;
    private Context context;


    public ContactsListAdapter(ContactsListActivity activity, Context context) {
        super();
        this.activity = activity;
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
    }

    @Override
    public final int getCount() {
        // The row count comes straight from the activity's current results, so it changes when a
        // search refills that list.
        return activity.results.size();
    }

    @Override
    public final Object getItem(int i) {
        // Returns the position itself rather than the entry. Callers that need the data read
        // activity.results.
        return i;
    }

    @Override
    public final long getItemId(int i) {
        return i;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup viewgroup) {
        ContactViewHolder viewHolder;
        // A null convertView means no recycled row is available: inflate one and store its holder
        // in the tag. Otherwise reuse the holder saved earlier.
        if (convertView == null) {
            viewHolder = new ContactViewHolder(activity);
            convertView = inflater.inflate(R.layout.contact_item, null);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.contact_name);
            viewHolder.phoneView = (TextView) convertView.findViewById(R.id.contact_phoneNumber);
            viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox_isCheck);
            viewHolder.avatar = (ImageView) convertView.findViewById(R.id.contact_head);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ContactViewHolder) convertView.getTag();
        }
        String name = null;
        String number = null;
        Bitmap avatar = null;
        // These defaults apply only when position is past the end of results. An id of -1 then
        // matches no selected entry unless one really has id -1.
        long id = -1L;
        if (position < activity.results.size()) {
            ContactEntry entry = activity.results.get(position);
            name = entry.name;
            number = entry.number;
            avatar = entry.photo;
            id = entry.id;
        }
        // The position is stored on the checkbox so onCheckedChanged can find the entry. A
        // recycled checkbox gets its new row's position here.
        viewHolder.checkBox.setTag(position);
        // The listener is attached before setChecked below. If a recycled box flips state,
        // onCheckedChanged runs for this row, but the box was set from the selection, so the add
        // or remove finds nothing to change.
        viewHolder.checkBox.setOnCheckedChangeListener(this);

        if (avatar != null) {
            viewHolder.avatar.setImageBitmap(avatar);
        } else {
            Bitmap bmpAvatar;
            // The looked-up photo is stored back into the entry, so later binds of this row take
            // the branch above and skip the lookup.
            bmpAvatar = ContactPhotoCache.findContactPhoto(context, name, number);
            activity.results.get(position).photo = bmpAvatar;
            viewHolder.avatar.setImageBitmap(bmpAvatar);
        }
        boolean isCheck = false;
        // Selection is matched by id, not by object, because a new search builds new entry objects
        // for the same contacts.
        for (int j = 0; j < activity.selected.size(); j++) {
            if (id == activity.selected.get(j).id) {
                isCheck = true;
                break;
            }
        }
        viewHolder.checkBox.setChecked(isCheck);
        // A null name is shown as an empty string. The number is passed through as is.
        viewHolder.nameView.setText(name == null ? "" : name);
        viewHolder.phoneView.setText(number);
        return convertView;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundbutton, boolean isChecked) {
        Logger.logDebug("   Maia Contacts Check Changed");
        // The tag was set to the row position in getView, so the entry comes from the current
        // results.
        int position = (Integer) compoundbutton.getTag();
        ContactEntry entry = activity.results.get(position);
        if (isChecked) {
            // Checking scans selected for the same id first, so ticking twice never adds a
            // duplicate entry.
            boolean exist = false;
            for (int i = 0; i < activity.selected.size(); i++) {
                if (entry.id == activity.selected.get(i).id) {
                    exist = true;
                    break;
                }
            }
            if (!exist) {
                activity.selected.add(entry);
            }
        } else {
            // Removed by id: a search builds new entries, so the picked one may be another object.
            for (int i = 0; i < activity.selected.size(); i++) {
                if (entry.id == activity.selected.get(i).id) {
                    activity.selected.remove(i);
                    break;
                }
            }
        }
    }
}
