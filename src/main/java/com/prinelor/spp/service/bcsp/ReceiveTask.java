/*
 * Thread that reads bytes from the link's transport into a 400-byte array and feeds each one to
 * processRxByte. It runs at urgent-audio priority until receiveRunning is cleared or read returns
 * a negative count.
 */
package com.prinelor.spp.service.bcsp;

import android.os.Process;
import com.prinelor.spp.packet.Logger;

final class ReceiveTask extends Thread
{
	final BcspLink link;

	ReceiveTask( BcspLink link )
	{
		super();
		this.link = link;
	}

	//
	// receive and decode bcsp packets
	// 
	@Override
	public final void run()
	{
		Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
		byte[] rxPkt = new byte[400];
		
		Logger.logDebug("Soc msg, "+"create receive task!");

		while (this.link.receiveRunning)
		{
			int size = this.link.transport.read( rxPkt );
			if (size < 0)
			{
				break;
			}
			
			if (size == 0)
			{
				// nothing read: sleep before polling again
				try {
					// Sleeps ten seconds; an interrupt from stop() ends the sleep early, and the
					// loop then exits on its flag check.
					Thread.sleep(10000L);
				} catch (InterruptedException e) {
				}
				continue;
			}

			for (int index=0; index < size; index++)
			{
				this.link.processRxByte(rxPkt[index]);
			}

		}
		Logger.logDebug("   Soc msg, "+"bcsp receive task exit.");
	}
}
