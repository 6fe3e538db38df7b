package com.prinelor.spp.host;

import android.media.AudioTrack;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;

/**
 * Host stand-in for the sound output: Robolectric's AudioTrack takes byte writes only, and this
 * shadow plays 16-bit sample writes as their little-endian bytes, so that
 * ShadowAudioTrack.addAudioDataListener hears what the app plays.
 */
@Implements(AudioTrack.class)
public class ShadowPcmTrack extends ShadowAudioTrack {

	@Implementation
	protected int native_write_short(short[] data, int offset, int size, int format, boolean blocking) {
		ByteBuffer bytes = ByteBuffer.allocate(2 * size).order(ByteOrder.LITTLE_ENDIAN);
		bytes.asShortBuffer().put(data, offset, size);
		return native_write_byte(bytes.array(), 0, 2 * size, format, blocking) / 2;
	}
}
