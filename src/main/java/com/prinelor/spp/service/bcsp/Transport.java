/*
 * Byte I/O under the link; a negative read or write result ends the receive or send loop.
 */
package com.prinelor.spp.service.bcsp;

public interface Transport
{
	int read( byte[] bytes );
	int write( byte[] bytes, int length );
}
