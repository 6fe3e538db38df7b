package com.prinelor.spp.host;

import com.raldatec.SocBlueService.utils.Gsm;
import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host stand-in for the app's native GSM 06.10 codec (libsocgsm, not in the tree): a Robolectric
 * shadow of Gsm whose static native methods hand on to Debian's libgsm (package libgsm1) through
 * JNA. The encoder and decoder keep separate states across frames; init() renews both.
 */
@Implements(Gsm.class)
public class ShadowGsm {

	public interface Lib extends Library {
		Lib INSTANCE = Native.load("gsm", Lib.class);

		Pointer gsm_create();

		void gsm_destroy(Pointer g);

		void gsm_encode(Pointer g, short[] source160, byte[] frame33);

		int gsm_decode(Pointer g, byte[] frame33, short[] target160);
	}

	private static Pointer encoder, decoder;

	@Implementation
	protected static synchronized int init() {
		if (encoder != null) {
			Lib.INSTANCE.gsm_destroy(encoder);
			Lib.INSTANCE.gsm_destroy(decoder);
		}
		encoder = Lib.INSTANCE.gsm_create();
		decoder = Lib.INSTANCE.gsm_create();
		return 0;
	}

	@Implementation
	protected static synchronized int encode(short[] in, byte[] out) {
		if (encoder == null) init();
		Lib.INSTANCE.gsm_encode(encoder, in, out);
		return 33;
	}

	@Implementation
	protected static synchronized int decode(byte[] in, short[] out) {
		if (decoder == null) init();
		return Lib.INSTANCE.gsm_decode(decoder, in, out) == 0 ? 160 : -1;
	}
}
