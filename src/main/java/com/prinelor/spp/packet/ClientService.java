package com.prinelor.spp.packet;

public final class ClientService {

	public static final byte STATUS_CONNECT_CHANGE_CONNECTED = TypeCodes.TYPE_TWO;
	public static final byte STATUS_CONNECT_CHANGE_DISCONNECTED = TypeCodes.TYPE_THREE;
}
