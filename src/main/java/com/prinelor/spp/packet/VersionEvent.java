package com.prinelor.spp.packet;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class VersionEvent extends EventBase {

	public String version;
	public String date;

	/**
	 * The version is bytes 1 to 40 and the date bytes 41 to 60, each read up to a zero byte. Both
	 * stay null if the buffer ends first.
	 */
	public static VersionEvent fromBuffer(PacketBuffer buffer) {
		VersionEvent evt = new VersionEvent();

		try {
			byte[] versionBuffer = new byte[40];
			java.util.Arrays.fill(versionBuffer, (byte) 0x00);
			int i = 0;
			for (i = 0; i < versionBuffer.length; i++) {
				byte _b = buffer.readByte(i + 1);
				if (_b != 0)
					versionBuffer[i] = _b;
				else
					break;
			}

			byte[] releasedateBuffer = new byte[20];
			java.util.Arrays.fill(releasedateBuffer, (byte) 0x00);
			int j = 0;
			for (j = 0; j < releasedateBuffer.length; j++) {
				byte _b = buffer.readByte(j + 41);
				if (_b != 0)
					releasedateBuffer[j] = _b;
				else
					break;
			}

			// finally, generate a string from the buffer.
			evt.version = new String(versionBuffer, 0, i);

			// Also generate the build date metadata
			evt.date = new String(releasedateBuffer, 0, j);
		} catch (IndexOutOfBoundsException e) {
			Logger.logException(e);
		}

		return evt;
	}

	/**
	 * False only when the date parses and falls before the fixed cutoff. A date that is missing or
	 * cannot be parsed counts as supported.
	 */
	public final boolean supportsVoiceEnhance() {
		SimpleDateFormat format = new SimpleDateFormat(
				"yyyy/MM/dd HH:mm");
		Date compareDate;
		Date releaseDate;
		try {
			compareDate = format.parse("2012/06/08 23:59");
			releaseDate = format.parse(this.date != null ? this.date : "");

			if (compareDate.getTime() > releaseDate.getTime()) {
				Logger.logDebug("   Soc msg, not support voice enhance.");
				return false;
			}
		} catch (ParseException e) {

			Logger.logException(e);
		}

		Logger.logDebug("   Soc msg, support voice input.");
		return true;
	}
}
