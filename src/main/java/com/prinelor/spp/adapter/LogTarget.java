/*
 * Maps a content URI's second path segment to a table: "0" selects CallLog with type 0, "1"
 * selects Mms with type 1, and anything else throws IllegalArgumentException.
 */
package com.prinelor.spp.adapter;

import android.net.Uri;

final class LogTarget {
	public final String tableName;
	public final int tableType;

	LogTarget(Uri uri) {
		String segment = uri.getPathSegments().get(1);
		if (segment.compareTo("0") == 0) {
			this.tableName = "CallLog";
			this.tableType = 0;
		} else if (segment.compareTo("1") == 0) {
			this.tableName = "Mms";
			this.tableType = 1;
		} else {
			throw new IllegalArgumentException("Invalid Uri: " + uri);
		}

	}

}
