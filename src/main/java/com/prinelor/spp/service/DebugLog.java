/*
 * Writes messages to the Android log at debug level, under the tag the caller gives.
 */
package com.prinelor.spp.service;

import android.util.Log;

public final class DebugLog {

	public static void log(String tag, String msg) {
		Log.d(tag, msg);
	}
}
