/*
 * Static logging helpers that send each message, according to level, to DebugLog, the Android log,
 * the standard streams and an appended text file. Every file write goes through writeLogFile,
 * which stamps the entry with the time and catches any Throwable, so file logging never throws to
 * the caller.
 */
package com.prinelor.spp.packet;

import android.util.Log;

import com.prinelor.spp.service.DebugLog;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class Logger {
	public static void logDebug(String message) {
			DebugLog.log("aa-println", "println()    " + message);
			System.out.println("##########" + message);
			writeLogFile(message, true);
	}

	public static void logInfo(String tag, String message) {
			DebugLog.log("aa-i", "i()    " + message);
			Log.i(tag, message);
			// In the file entry, tag and message are joined with "##".
			writeLogFile(tag + "##" + message, true);
	}

	public static void logError(String tag, String message) {
			DebugLog.log("aa-e", "i()    " + message);
			Log.e(tag, message);
			writeLogFile(tag + "##" + message, true);
	}

	public static void logWarn(String message) {
			System.err.println("##########" + message);
			writeLogFile(message, true);
	}

	public static void logRaw(String message) {
			System.out.print(message);
			writeLogFile(message, false);
	}

	/**
	 * Synchronized on the class so concurrent callers append whole entries. Once the file exceeds
	 * 3 MiB (3 × 1024 × 1024 = 3,145,728 bytes), it is deleted before the write, so the log starts
	 * over.
	 */
	private synchronized static void writeLogFile(String message,
			boolean useCRLF) {
		try {
			File file = new File("/sdcard/SocblueDebug/runtime.log");
			if (file.exists() && file.isFile()) {
				long length = file.length();
				if (length > 3 * 1024 * 1024)
					file.delete();
			}
			// The stamp holds month, day and time, with no year.
			final String timeTagFormat = "MM-dd HH:mm:ss";
			SimpleDateFormat dateFormat = new SimpleDateFormat(timeTagFormat);
			message = dateFormat.format(new Date()) + ": " + message;
			FileOutputStream fos = new FileOutputStream("/sdcard/SocblueDebug/runtime.log",
					true);
			try {
				fos.write(message.getBytes(), 0, message.getBytes().length);
				// logRaw passes false here so consecutive raw pieces join on one line.
				if (useCRLF) {
					fos.write("\n".getBytes(), 0, "\n".getBytes().length);
				}
				fos.flush();
			} finally {
				fos.close();
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only prints the stack trace; unlike the methods above, it writes nothing to the log file.
	 */
	public synchronized static void logException(Throwable throwable) {
			throwable.printStackTrace();
	}
}
