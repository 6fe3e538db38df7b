package com.prinelor.spp.host;

import com.raldatec.SocBlueService.utils.Socnet;
import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host stand-in for the app's native echo canceller (libsocnet, not in the tree): a Robolectric
 * shadow of Socnet whose static native methods hand on to Debian's speexdsp (package libspeexdsp1)
 * through JNA. setData gives the 160-sample frame just played, getData cancels its echo from the
 * captured frame in place.
 */
@Implements(Socnet.class)
public class ShadowSocnet {

	public interface Lib extends Library {
		Lib INSTANCE = Native.load("speexdsp", Lib.class);

		Pointer speex_echo_state_init(int frameSize, int filterLength);

		void speex_echo_state_destroy(Pointer state);

		void speex_echo_cancellation(Pointer state, short[] rec, short[] play, short[] out);
	}

	private static final int FRAME = 160;
	private static Pointer state;
	private static short[] played;

	@Implementation
	protected static synchronized int init() {
		deinit();
		state = Lib.INSTANCE.speex_echo_state_init(FRAME, 8 * FRAME);
		return 0;
	}

	@Implementation
	protected static synchronized int deinit() {
		if (state != null) Lib.INSTANCE.speex_echo_state_destroy(state);
		state = null;
		played = null;
		return 0;
	}

	@Implementation
	protected static synchronized int setData(short[] in) {
		played = java.util.Arrays.copyOf(in, FRAME);
		return 0;
	}

	@Implementation
	protected static synchronized int getData(short[] out) {
		if (state == null || played == null) return -1;
		short[] clean = new short[FRAME];
		Lib.INSTANCE.speex_echo_cancellation(state, out, played, clean);
		System.arraycopy(clean, 0, out, 0, FRAME);
		played = null;
		return 0;
	}
}
