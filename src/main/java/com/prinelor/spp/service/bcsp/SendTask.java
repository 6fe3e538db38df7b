package com.prinelor.spp.service.bcsp;

import com.prinelor.spp.packet.Logger;

/**
 * Sends one packet per wake-up, priority queue first. Runs until sendRunning is cleared or a write
 * fails.
 */
final class SendTask extends Thread
{
	final BcspLink link;

	SendTask( BcspLink link )
	{
		super();
		this.link = link;
	}

	@Override
	public final void run()
	{
		while (this.link.sendRunning)
		{

			// wait for a packet to be available (or we get interrupted)
			if (this.link.awaitPacket())
			{
				// get the highest priority packet available and transmit it
				
				BcspPacket packet = this.link.takePacket();
				if (packet != null )
				{
					int ret = link.transmitPacket( packet );
					// A failed write ends this thread for good; only start() creates a new one.
					if( ret < 0 ) {
						break;
					}
				}
				Thread.yield();
			}
		}
		Logger.logDebug("   Soc msg, "+"bcsp sender task exit.");
	}
}
