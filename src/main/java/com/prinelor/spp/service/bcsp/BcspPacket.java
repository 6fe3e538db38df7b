/*
 * One outgoing frame: its channel, the payload buffer, and the ack number that decides whether
 * sending it sets pendingAck.
 */
package com.prinelor.spp.service.bcsp;

import com.prinelor.spp.packet.PacketBuffer;

final class BcspPacket
{
	int channel;
	int ackNumber;
	int retryCount;
	PacketType packetType;
	PacketBuffer payload;
	String label;

	BcspPacket( )
	{
		this.channel = 1;
		this.ackNumber = 0;
		this.retryCount = 0;
		this.packetType = PacketType.PACKET_TYPE_NONE;
	}	
}
