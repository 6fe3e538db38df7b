package com.prinelor.spp.packet;

public final class TypeCodes {

	/**
	 * Public and not final, so any caller can change these values.
	 */
	public static byte TYPE_TWO = 0x02;
	public static byte TYPE_THREE = 0x03;
	public static byte TYPE_ONE = 0x01;
}
