/*
 * Reads the four-byte frame header. The checksum test needs the bitwise NOT of the 8-bit sum of
 * bytes 0 to 2 to equal byte 3, and the channel is the low nibble of byte 1. When the buffer is
 * too short, both log the exception and answer false or channel 0.
 */
package com.prinelor.spp.service.bcsp;

import com.prinelor.spp.packet.Logger;
import com.prinelor.spp.packet.PacketBuffer;

public final class BcspHeader
{

	public final static int MessageHeaderLength = 4;

	public static boolean isChecksumValid( PacketBuffer packetBuffer ) {
		boolean result = true;
		byte msgSum;
		
		try {
			byte chkSum = (byte)(packetBuffer.readByte(0)+packetBuffer.readByte(1)+packetBuffer.readByte(2));
			chkSum = (byte) ~chkSum;
			msgSum = packetBuffer.readByte(3);

			if (chkSum!=msgSum) {
				result = false;
			}
		} 
		catch( IndexOutOfBoundsException e) {
			Logger.logException(e);
			result = false;
		}
		
		return result;
	}
	
	public static int getChannel( PacketBuffer packetBuffer ) {
		int result = 0;
		
		try {
			result = packetBuffer.readByte(1) & 0x0F;
		} 
		catch( IndexOutOfBoundsException e) {
			Logger.logException(e);
		}
		
		return result;
	}
}
