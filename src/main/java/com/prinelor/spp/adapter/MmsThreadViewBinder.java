/*
 * Turns raw message rows into display text: a status label from the type code, a formatted time
 * from the epoch milliseconds, and the text passed through highlightNumbers.
 */
package com.prinelor.spp.adapter;

import android.database.Cursor;
import android.view.View;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.prinelor.spp.R;

import java.text.SimpleDateFormat;

/**
 * Binds the type, atTime and mms columns itself. Returning false for any other column lets
 * SimpleCursorAdapter apply its default binding.
 */
final class MmsThreadViewBinder implements SimpleCursorAdapter.ViewBinder {
	final MmsThreadAdapter adapter;

	MmsThreadViewBinder(MmsThreadAdapter threadAdapter) {
		this.adapter = threadAdapter;
	}

	@Override
	public final boolean setViewValue(View view, Cursor cursor, int columnIndex) {
        long when;
		boolean result = false;

		if (columnIndex == cursor.getColumnIndex("type")) {
			switch (cursor.getInt(columnIndex)) {
			// Only type 3 (sending) and type 5 (failed) get a label; every other type, including
			// 4, shows empty text.
			case 3:
				((TextView) view).setText(R.string.mms_sending);
				break;
			case 5:
				((TextView) view).setText(R.string.mms_send_failure);
				((TextView) view).setVisibility(View.VISIBLE);
				break;
			default:
				((TextView) view).setText("");
				break;
			}
			result = true;
		} else if (columnIndex == cursor.getColumnIndex("atTime")) {
			when = cursor.getLong(columnIndex);

			// The time is formatted in the device's default time zone and locale.
			SimpleDateFormat mSdf = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");

			// The long value is boxed and read as epoch milliseconds.
			String str = mSdf.format(when);

			((TextView) view).setText(str);
			result = true;
		} else if (columnIndex == cursor.getColumnIndex("mms")) {
			((TextView) view).setText(MmsThreadAdapter.highlightNumbers(cursor.getString(columnIndex)));
			result = true;
		}

		return result;
	}
}
