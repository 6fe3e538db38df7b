/*
 * Three packet kinds; each new BcspPacket starts as PACKET_TYPE_NONE.
 */
package com.prinelor.spp.service.bcsp;

enum PacketType {
	PACKET_TYPE_NONE,
	PACKET_TYPE_INIT,
	PACKET_TYPE_NORMAL
}
