/*
 * Shares the framing bytes BcspLink uses to delimit and escape frames, the 16-queue channel count
 * and the channels it handles specially.
 */
package com.prinelor.spp.service.bcsp;

public final class BcspConstants
{
	final static int BCSP_MAX_CHANNELS = 16;
	final static byte BCSP_PKT_DELIMITER = (byte)0xc0;
	final static byte BCSP_PKT_DELIMITER_SUB = (byte)0xdc;
	final static byte BCSP_PKT_ESCAPE = (byte)0xdb;
	final static byte BCSP_PKT_ESCAPE_SUB = (byte)0xdd;
	final static int  BCSP_LINK_CTRL_CHAN = 0;
	final static int  BCSP_LINK_SYNC_CHAN = 1;
	final static int  BCSP_VOICE_CHAN = 3;
}
