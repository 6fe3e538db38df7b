/*
 * Byte codes for a connection's state; AppFixture waits until getConnectStatus() equals CONNECTED.
 */
package com.prinelor.spp.packet;

public final class ConnectStatus {

	public static byte CONNECTED = 0x02;
	public static byte DISCONNECTED = 0x03;
	public static byte CONNECTING = 0x01;
}
