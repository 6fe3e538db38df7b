/*
 * Fills each mms_line view from its cursor column for MmsLineAdapter. The name column gives a
 * contact name or photo, idSim a SIM icon, atTime a date and type a status label. Handled columns
 * return true. Others return false and fall back to SimpleCursorAdapter's own binding.
 */
package com.prinelor.spp.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.prinelor.spp.R;
import com.prinelor.spp.helper.ContactPhotoCache;

import java.text.SimpleDateFormat;

final class MmsLineViewBinder implements SimpleCursorAdapter.ViewBinder {

    final MmsLineAdapter adapter;
    private final Context context;

    MmsLineViewBinder(MmsLineAdapter mAdapter, Context mContext) {
        this.adapter = mAdapter;
        this.context = mContext;
    }

    public final boolean setViewValue(View view, Cursor cursor,
            int columnIndex) {

        boolean rtnFlag = false;

        if (columnIndex == cursor.getColumnIndex("name")) {
            String number = cursor.getString(cursor
                    .getColumnIndexOrThrow("number"));
            // The name is resolved on every bind; there is no cache here.
            String displayName = SocBlueUris.resolveContactName(context, number);

            if (view.getId() == R.id.contact_img) {
                Bitmap photo = ContactPhotoCache.findContactPhoto(context,
                        displayName, number);
                ((ImageView) view).setImageBitmap(photo);
            } else {
                ((TextView) view).setText(displayName);
            }

            rtnFlag = true;
        } else if (columnIndex == cursor.
                getColumnIndex("idSim")) {
            int idSim = cursor.getInt(columnIndex); 
            // Other SIM ids leave the icon unchanged.
            if (idSim == 1) {
                ((ImageView) view)
                        .setImageResource(R.drawable.calllogs_sim1_2x);
            } else if (idSim == 2) {
                ((ImageView) view)
                        .setImageResource(R.drawable.calllogs_sim2_2x);
            }
            rtnFlag = true;
        } else if (columnIndex == cursor.
                getColumnIndex("atTime")) {
            long dateTimestamp = cursor.getLong(columnIndex);
            // Uses adapter.dateFormat with the default locale and time zone.
            String date = new SimpleDateFormat(adapter.dateFormat)
                    .format(dateTimestamp); 
            ((TextView) view).setText(date);
            rtnFlag = true;

        } else if (columnIndex == cursor.getColumnIndex("type")) {
            int type = cursor.getInt(columnIndex);
            // Types 1 and 4 clear the label, so a reused row drops an old status. Types 0, 2, 3
            // and 5 get the unread, draft, sending and failure strings. Other types keep whatever
            // text the view had.
            switch (type) {
            case 0:
                ((TextView) view).setText(R.string.mms_unread);
                break;
            case 1:
                ((TextView) view).setText("");
                break;
            case 2:
                ((TextView) view).setText(R.string.mms_draft);
                break;
            case 3:
                ((TextView) view).setText(R.string.mms_sending);
                break;
            case 4:
                ((TextView) view).setText("");
                break;
            case 5:
                ((TextView) view).setText(R.string.mms_send_failure);
                break; 
            default:
                break;
            }

            rtnFlag = true;
        } 

        return rtnFlag;
    }

}
