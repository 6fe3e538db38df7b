/*
 * Declares native init, deinit, setData and getData calls from the socnet library, loaded at class
 * initialization; load errors are printed, not rethrown.
 */
package com.raldatec.SocBlueService.utils;

import com.prinelor.spp.packet.Logger;

public class Socnet {

	static {

		try {
			System.loadLibrary("socnet");

		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			Logger.logDebug("load socnet success.");
		}

	}

	public native static int init();

	public native static int deinit();

	public native static int setData(short[] in);

	public native static int getData(short[] out);

}
