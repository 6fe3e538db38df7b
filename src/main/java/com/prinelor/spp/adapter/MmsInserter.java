/*
 * Packs one message record into ContentValues and inserts it at mmsUri, whose segment 1 routes it
 * to the Mms table, returning the URI the resolver reports for the new row.
 */
package com.prinelor.spp.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

public final class MmsInserter {
	public static Uri insertMms(Context context, int idSim, String number, int type, String mms, long atTime) {
		ContentValues values = new ContentValues();
		values.put("idSim", Integer.valueOf(idSim));
		values.put("number", number);
		values.put("type", Integer.valueOf(type));
		values.put("atTime", Long.valueOf(atTime));
		values.put("mms", mms);
		return context.getContentResolver().insert(SocBlueUris.mmsUri, values);
	}
}
