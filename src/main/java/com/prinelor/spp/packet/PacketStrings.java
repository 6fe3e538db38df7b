/*
 * Helpers for pulling strings and shorts out of packet bytes. Each string reader copies bytes
 * until a zero terminator or a fixed limit and returns null if the packet ends first.
 */
package com.prinelor.spp.packet;

import java.io.UnsupportedEncodingException;

public final class PacketStrings {

	static String readName(PacketBuffer buffer) {
		try {
			// The name starts at byte 52 and is read for up to 160 bytes; reaching the end of the
			// packet before a zero byte returns null.
			byte[] nameBuffer = new byte[160];

			// should be a null-terminated string
			int i = 0;
			for (i = 0; i < nameBuffer.length; i++) {
				if (buffer.readByte(i + 52) != 0) {

					nameBuffer[i] = buffer.readByte(i + 52);
				} else {
					break;
				}
			}

			// Decodes with the platform default charset, using only the i bytes before the
			// terminator.
			return  new String(nameBuffer, 0, i);

		} catch (IndexOutOfBoundsException e) {
			Logger.logException(e);
			return null;
		}
	}

	// little-endian: lo is the first byte on the wire
	static short readShort(byte lo, byte hi) {
		// lo 0x34 and hi 0x12 give 0x1234; the masks keep a negative byte such as 0xFF from
		// filling the high bits.
		return (short) ((hi & 0xFF) << 8 | lo & 0xFF);
	}

	// for text as unicode
	static String readUnicodeString(PacketBuffer buffer, int offset, int length) {
		// Odd lengths are rounded down to whole UTF-16 units, so length 7 reads at most 6 bytes;
		// under 2 bytes, or a packet too short for offset plus that length, returns null.
		if ((length & ~1) >= 2 && buffer.size() >= (offset + (length & ~1))) {
			// prefix a little-endian byte order mark
			byte[] stringBuffer = new byte[(length & ~1) + 2];
			stringBuffer[0] = (byte) 0xFF;
			stringBuffer[1] = (byte) 0xFE;

			try {

				int i = 0;
				for (i = 0; i < (length & ~1); i += 2) {
					// text is a NULL-TERMINATED STRING
					if (buffer.readByte(offset + i) != 0
							|| buffer.readByte(offset + i + 1) != 0) {
						stringBuffer[i + 2] = buffer.readByte(offset + i);
						stringBuffer[i + 2 + 1] = buffer.readByte(offset + i
								+ 1);
					} else {
						break;
					}
				}
				// i + 2 covers the two order-mark bytes plus the i text bytes copied before a zero
				// pair or the limit.
				return new String(stringBuffer, 0, i + 2, "unicode");
			} catch (UnsupportedEncodingException exu) {
				Logger.logException(exu);
			} catch (IndexOutOfBoundsException e) {
				Logger.logDebug("   Soc err, stream size: " + buffer.size()
						+ " offset: " + offset + " read len: " + (length & ~1));
				Logger.logException(e);
			}
		}

		return null;
	}

}
