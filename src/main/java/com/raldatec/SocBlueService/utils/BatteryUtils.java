package com.raldatec.SocBlueService.utils;

public final class BatteryUtils {

	/**
	 * Maps the device's battery value, a percentage, to the nearest level that has an icon: 0,
	 * 20, 40, 60, 80 or 100. Values outside 0..100 are clamped.
	 */
	public static int getBatteryLevel(int battery) {
		int percent = Math.max(0, Math.min(100, battery));
		return (percent + 10) / 20 * 20;
	}
}
