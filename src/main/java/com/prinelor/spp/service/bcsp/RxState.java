/*
 * Receive parser states; BcspLink moves between NOSYNC, SYNCED and PAYLOAD_START.
 */
package com.prinelor.spp.service.bcsp;

enum RxState
{
	RXSTATE_UNINIT,
	RXSTATE_NOSYNC,
	RXSTATE_SYNCED,
	RXSTATE_PAYLOAD_START,
	RXSTATE_END,
	RXSTATE_MISSEQ,
	RXSTATE_CONSUME
};
