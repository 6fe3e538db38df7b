/*
 * Exposes native GSM encode, decode and init calls from the socgsm library, which is loaded at
 * class initialization; any load error is logged.
 */
package com.raldatec.SocBlueService.utils;

import com.prinelor.spp.packet.Logger;

/**
 * gsm codec
 */
public class Gsm {

	static {
		try {
			System.loadLibrary("socgsm");
		} catch (Throwable e) {
			Logger.logException(e);
		}
	}

	public native static int encode(short[] in, byte[] out);

	public native static int decode(byte[] in, short[] out);

	public native static int init();
}
