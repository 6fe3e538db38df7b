/*
 * Packs one call record into ContentValues and inserts it through the content resolver at
 * callLogItemUri, whose path segment 0 routes it to the CallLog table.
 */
package com.prinelor.spp.adapter;

import android.content.ContentValues;
import android.content.Context;

public final class CallLogInserter {
	public static void insertCallLog(Context context, int idSim, String number, int type, long startTime, long length) {
		ContentValues values = new ContentValues();
		// Keys match the CallLog column names created by DatabaseHelper.
		values.put("idSim", Integer.valueOf(idSim));
		values.put("number", number);
		values.put("type", Integer.valueOf(type));
		values.put("startTime", Long.valueOf(startTime));
		values.put("length", Long.valueOf(length));
		context.getContentResolver().insert(SocBlueUris.callLogItemUri,
				values);
	}
}
