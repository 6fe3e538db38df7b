package com.prinelor.spp.service.bcsp;

import com.prinelor.spp.packet.Logger;

/**
 * Sends one packet per wake-up, priority queue first. Runs until sendRunning is cleared or a write
 * fails.
 */
final class SendTask extends Thread
{
	final BcspLink manager;

	SendTask( BcspLink manager )
	{
		super();
		this.manager = manager;
	}

	@Override
	public final void run()
	{
		while (this.manager.sendRunning)
		{

			// wait for a packet to be available (or we get interrupted)
			if (this.manager.awaitPacket())
			{
				// get the highest priority packet available and transmit it
				
				BcspPacket packet = this.manager.takePacket();
				if (packet != null )
				{
					int ret = manager.transmitPacket( packet );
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
