/*
 * Holds an outgoing SMS and serializes it into fixed-size fields. encode writes type, SIM and a
 * little-endian transaction id, then the number as 44 bytes and the text as 160 bytes of
 * zero-padded UTF-16LE, 208 bytes in all. encodeMultipart puts total, seq and a text length byte
 * between number and text for one part of a long message, 211 bytes in all. buildIntent carries
 * the same fields as intent extras.
 */
package com.prinelor.spp.packet;

import android.content.Intent;
import android.util.Log;

import java.io.UnsupportedEncodingException;

public final class SmsRequest extends Command {
	public byte simNum;
	public boolean isLongSms = false;
	public short transId;
	public String number;
	public byte total, seq;
	public String content;

	public String idAtDBString;

	public static Intent buildIntent(boolean isLongSms, byte simNum,
			String number, short transId, byte total, byte seq,
			String content) {
		Intent i = new Intent();

		i.putExtra("simNum", simNum);
		i.putExtra("number", number);
		i.putExtra("trans_id", transId);
		i.putExtra("total", total);
		i.putExtra("seq", seq);
		i.putExtra("content", content);
		// The cast picks the String overload of putExtra, so an explicit null id is stored.
		i.putExtra("idAtDBString", (String) null);

		i.putExtra("isLongSms", isLongSms);

		i.setAction("socblue.ACTION.REQUESTID_SMS");
		return i;
	}

	public final PacketBuffer encode() {

		PacketBuffer buffer = new PacketBuffer();
		buffer.writeByte(this.type);
		buffer.writeByte(this.simNum);
		// transId 0x0102 goes out as 0x02, 0x01.
		buffer.writeShort(this.transId);

		try {
			// phone as string
			byte[] numBufferString = new byte[44];
			byte[] tmp = number.getBytes("UTF-16LE");
			java.util.Arrays.fill(numBufferString, (byte) 0x00);
                    // The number field holds at most 22 UTF-16 characters; longer numbers are cut
                    // and shorter ones end in zeros.
                    int length = numBufferString.length < tmp.length
                            ? numBufferString.length
                            : tmp.length;
                    System.arraycopy(tmp, 0, numBufferString, 0, length);

			buffer.writeBytes(numBufferString, numBufferString.length);

			// text
			byte[] textBuffer = new byte[160];
			java.util.Arrays.fill(textBuffer, (byte) 0x00);
			tmp = content.getBytes("UTF-16LE");
                    // The text field holds at most 80 UTF-16 characters; anything beyond is cut.
                    length = textBuffer.length < tmp.length
                            ? textBuffer.length
                            : tmp.length;
                    System.arraycopy(tmp, 0, textBuffer, 0, length);

			buffer.writeBytes(textBuffer, textBuffer.length);
		} catch (UnsupportedEncodingException ex) {
		}

		return buffer;
	}

	public final PacketBuffer encodeMultipart() {

		PacketBuffer buffer = new PacketBuffer();
		buffer.writeByte(this.type);
		buffer.writeByte(this.simNum);
		buffer.writeShort(this.transId);

		try {
			// phone as string
			byte[] numBufferString = new byte[44];
			byte[] tmp = number.getBytes("UTF-16LE");
			java.util.Arrays.fill(numBufferString, (byte) 0x00);
                    int length = numBufferString.length < tmp.length
                            ? numBufferString.length
                            : tmp.length;
                    System.arraycopy(tmp, 0, numBufferString, 0, length);

			buffer.writeBytes(numBufferString, numBufferString.length);
			buffer.writeByte(total);
                    buffer.writeByte(seq);
			// Byte length of the text in UTF-16LE, taken from the whole content rather than the
			// 160-byte field and cast to byte: "hi" gives 4, while 128 characters give 256, which
			// wraps to 0.
			buffer.writeByte((byte) (this.content.length() * 2));

			// text
			byte[] textBuffer = new byte[160];
			java.util.Arrays.fill(textBuffer, (byte) 0x00);
			tmp = content.getBytes("UTF-16LE");
                    length = textBuffer.length < tmp.length
                            ? textBuffer.length
                            : tmp.length;
                    System.arraycopy(tmp, 0, textBuffer, 0, length);

			// Logs the field size, part numbers and length byte at info level under the tag t9.
			Log.i("t9", "uicoude err :" + textBuffer.length + "=="
					+ "total:" + total + "==seq:" + seq + "=="
					+ "size" + (byte) (this.content.length() * 2));
			buffer.writeBytes(textBuffer, textBuffer.length);
		} catch (UnsupportedEncodingException ex) {
		}

		return buffer;
	}
}
