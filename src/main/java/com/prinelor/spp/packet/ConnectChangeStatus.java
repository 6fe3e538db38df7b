/*
 * Copies values from ConnectStatus when this class initialises, so later changes to ConnectStatus
 * don't show here.
 */
package com.prinelor.spp.packet;

public final class ConnectChangeStatus {

	public static final byte STATUS_CONNECT_CHANGE_CONNECTED = ConnectStatus.CONNECTED;
	public static final byte STATUS_CONNECT_CHANGE_DISCONNECTED = ConnectStatus.DISCONNECTED;
}
