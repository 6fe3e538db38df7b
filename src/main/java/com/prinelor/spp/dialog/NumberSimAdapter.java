/*
 * List adapter that draws each string of the dialog's numbers list as one text row, reading that
 * list live from the NumberSimChooseDialog so entries added in its onCreate show up. Rows are
 * recycled through a ViewHolder stored in each view's tag.
 */
package com.prinelor.spp.dialog;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prinelor.spp.R;

final class NumberSimAdapter extends BaseAdapter {
    final NumberSimChooseDialog dialog;

    NumberSimAdapter(final NumberSimChooseDialog instance) {
        this.dialog = instance;
    }

    @Override
    public final int getCount() {
        // Read on every call, so changes to the shared list count once the list view asks again.
        return this.dialog.numbers.size();
    }

    @Override
    public final Object getItem(final int position) {
        // Returns the position rather than the string; the dialog's click handler reads numbers
        // directly.
        return position;
    }

    @Override
    public final long getItemId(final int position) {
        return position;
    }

    @Override
    public final View getView(final int position, View convertView, final ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated only when none is offered for reuse; inflating with a null parent
        // means the layout root's own layout parameters are not applied.
        if (convertView == null) {
            convertView = LayoutInflater.from(this.dialog.getContext()).inflate(R.layout.dialog_number_sim_choose_item, null);
            holder = new ViewHolder(this.dialog);
            holder.numberView = (TextView) convertView.findViewById(R.id.txt_dialog_choose_number);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The cast requires every list element to be a CharSequence; anything else throws
        // ClassCastException.
        holder.numberView.setText((CharSequence) this.dialog.numbers.get(position));
        return convertView;
    }
}
