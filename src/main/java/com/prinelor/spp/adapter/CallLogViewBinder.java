/*
 * Fills each call_log_line view from its cursor column for CallLogAdapter. The name column becomes
 * a contact name or photo, idSim a SIM icon, type a call icon, length an hours, minutes and
 * seconds duration, and startTime a short date. Each handled column returns true so
 * SimpleCursorAdapter skips its own binding. Any other column returns false and gets the default
 * text binding. Resolved names are shared with the adapter through its numberNameCache.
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
import java.util.Locale;
import java.util.TimeZone;

final class CallLogViewBinder implements SimpleCursorAdapter.ViewBinder {

    final CallLogAdapter adapter;
    private final Context context;

    CallLogViewBinder(CallLogAdapter mAdapter, Context mContext) {
        this.adapter = mAdapter;
        this.context = mContext;
    }

    public final boolean setViewValue(View view, Cursor cursor,
            int columnIndex) {

        boolean rtnFlag = false;

        // The name column is bound to two views, the photo and the text. Both resolve the name
        // from the row's number column.
        if (columnIndex == cursor.getColumnIndex("name")) {
            String number = cursor.getString(cursor
                    .getColumnIndexOrThrow("number"));
            String displayName = null;
            // The keySet check is used instead of a null get, so a number that resolved to a null
            // name is also cached and not resolved again.
            if (adapter.numberNameCache.keySet().contains(number)) {
                displayName = (String) adapter.numberNameCache.get(number);
            } else {
                displayName = SocBlueUris.resolveContactName(context, number);
                adapter.numberNameCache.put(number, displayName);
            }

            if (view.getId() == R.id.contact_img) {
                Bitmap photo = ContactPhotoCache.findContactPhoto(context,
                        displayName, number);
                ((ImageView) view).setImageBitmap(photo);
            } else {
                ((TextView) view).setText(displayName);
            }

            rtnFlag = true;
        } else if (columnIndex == cursor.getColumnIndex("idSim")) {
            int idSim = cursor.getInt(columnIndex);
            // Other SIM ids leave the image view as it was.
            if (idSim == 1) {
                ((ImageView) view).setImageResource(R.drawable.calllogs_sim1_2x);
            } else if (idSim == 2) {
                ((ImageView) view).setImageResource(R.drawable.calllogs_sim2_2x);
            }

            rtnFlag = true;
        } else if (columnIndex == cursor.getColumnIndex("type")) {
            int type = cursor.getInt(columnIndex);
            // Types 1 and 2 show the refused icon when the call length is 0. Any type other than
            // 0, 1 and 2 leaves the image unchanged.
            switch (type) {
            case 0:
                ((ImageView) view).setImageResource(R.drawable.tab_call_log_miss);
                break;
            case 1:
                long length = cursor.getLong(cursor
                        .getColumnIndex("length"));
                if (length == 0) {
                    ((ImageView) view)
                            .setImageResource(R.drawable.tab_call_log_refused);
                } else {
                    ((ImageView) view).setImageResource(R.drawable.tab_call_log_in);
                }
                break;
            case 2:
                long durationOut = cursor.getLong(cursor
                        .getColumnIndex("length"));
                if (durationOut == 0) {
                    ((ImageView) view)
                            .setImageResource(R.drawable.tab_call_log_refused);
                } else {
                    ((ImageView) view).setImageResource(R.drawable.tab_call_log_out);
                }
                break;
            default:
                break;
            }

            rtnFlag = true;
        } else if (columnIndex == cursor.getColumnIndex("length")) {
            long length = cursor.getLong(columnIndex);
            // Zero length hides the view. VISIBLE is set again below for nonzero rows because row
            // views are reused.
            if (length == 0) {
                view.setVisibility(View.GONE);
            } else {
                // calls shorter than a second are shown as one second
                if (length < 1000L) {
                    length = 1000L;
                }
                view.setVisibility(View.VISIBLE);
                String durationText = "";
                // Each pattern formats the millisecond count as a UTC time, so the minute and
                // second fields give only the part within the hour and the minute. For 3,725,000
                // ms the parts are hour "1", minute "2" and second "5", each followed by its unit
                // string. For 90,000 ms the hour part is skipped and the text is "1" minute "30"
                // second.
                if (length >= 3600000L) {
                    SimpleDateFormat hoursFormat = new SimpleDateFormat("h",
                            Locale.US);
                    hoursFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                    durationText = durationText
                            + (hoursFormat.format(length))
                            + adapter.context.getString(R.string.hour);
                }

                if (length >= 60000L) {
                    SimpleDateFormat minutesFormat = new SimpleDateFormat("m",
                            Locale.US);
                    minutesFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                    durationText = durationText
                            + (minutesFormat.format(length))
                            + adapter.context.getString(R.string.minute);
                }

                SimpleDateFormat secondsFormat = new SimpleDateFormat("s", Locale.US);
                secondsFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                durationText = durationText + (secondsFormat.format(length))
                        + adapter.context.getString(R.string.second);

                ((TextView) view).setText(durationText);
            }

            rtnFlag = true;
        } else if (columnIndex == cursor.getColumnIndex("startTime")) {
            long dateTimestamp = cursor.getLong(columnIndex);
            // Formats the start timestamp in milliseconds using the default locale and time zone.
            String date = new SimpleDateFormat(adapter.timeFormat)
                    .format(dateTimestamp);
            ((TextView) view).setText(date);

            rtnFlag = true;

        }

        return rtnFlag;
    }

}
