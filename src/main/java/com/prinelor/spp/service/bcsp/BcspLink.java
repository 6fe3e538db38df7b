/*
 * Frames outgoing payloads and unframes incoming bytes over a Transport, using 0xC0-delimited,
 * escaped frames that start with a four-byte header. Callers put payloads in a priority queue or a
 * bounded normal queue; the send thread loops through awaitPacket, takePacket and transmitPacket.
 * The receive thread passes each byte to processRxByte, whose state machine hands them on to
 * receiveByte. receiveByte puts each valid frame on its channel's queue, where readChannel and
 * availableChannels find it. queueLock guards the outgoing queues and channelLock the incoming
 * ones, and reset() must run first because it creates the channel queues.
 */
package com.prinelor.spp.service.bcsp;

import com.prinelor.spp.packet.Logger;
import com.prinelor.spp.packet.PacketBuffer;
import com.prinelor.spp.service.ByteBufferPool;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public final class BcspLink
{
	private Thread        sendTask = null;
	private Thread        receiveTask = null;
	private LinkedList<BcspPacket> priorityQueue = new LinkedList<BcspPacket>();
	private LinkedList<BcspPacket> normalQueue   = new LinkedList<BcspPacket>();
	private Lock          queueLock = new ReentrantLock();
	private Condition     queueCondition = queueLock.newCondition();
	
	RxState rxState = RxState.RXSTATE_NOSYNC;
	/**
	 * Collects the first four unescaped bytes of a frame; every later byte goes to payloadBuf.
	 */
	private PacketBuffer headerBuf = new PacketBuffer(BcspHeader.MessageHeaderLength); 
	private final int maxPayloadSize = 4096;
	private PacketBuffer payloadBuf = new PacketBuffer(maxPayloadSize); 
	private boolean escapeNext = false;
	private Lock channelLock = new ReentrantLock();
	private Condition channelCondition = channelLock.newCondition();
		
	/**
	 * Set when a packet whose ackNumber is not -1 is written, and cleared by any valid received
	 * frame.
	 */
	private Boolean pendingAck = false;
		
	boolean receiveRunning = true;
	boolean sendRunning = true;
	Transport transport;

	private PanicLevel panicLevel;

	private ByteBufferPool  bufferPool = new ByteBufferPool(200);

	/**
	 * One queue for each 4-bit channel number; the entries stay null until reset() fills them.
	 */
	private LinkedList<PacketBuffer>[] channelQueues = new LinkedList[BcspConstants.BCSP_MAX_CHANNELS];

	// called by receive thread.
	private int receiveByte( byte c )
	{
		// A delimiter closes the frame, and only a complete header with a good checksum is
		// delivered. Every delimiter ends in resetRx, which drops back to NOSYNC, so the next
		// frame must open with its own delimiter.
		if (c == BcspConstants.BCSP_PKT_DELIMITER) {
			if (headerBuf.size()==BcspHeader.MessageHeaderLength) {
				if (BcspHeader.isChecksumValid(headerBuf)) {
					final int channel = BcspHeader.getChannel(headerBuf);
					
					switch (channel) {
					// Channels 0 and 1 are logged and dropped, but they still count as a valid
					// frame below.
					case BcspConstants.BCSP_LINK_CTRL_CHAN:
						Logger.logWarn("unsupport ack channel");
						break;
	
					case BcspConstants.BCSP_LINK_SYNC_CHAN:
						Logger.logWarn("unsupport sync channel");
						break;
						
					default:
						PacketBuffer packet;
						byte[] buf = null;
						// Only the voice channel draws from the pool. If acquire gives null or an
						// array shorter than the payload, a copy of payloadBuf is queued instead,
						// because payloadBuf is reused for the next frame.
						if( channel == BcspConstants.BCSP_VOICE_CHAN ) {
							buf = bufferPool.acquire();
						}
						if( buf != null && payloadBuf.size() <= buf.length ) {
							System.arraycopy( payloadBuf.getBuffer(), 0, buf, 0, payloadBuf.size() );
							packet = PacketBuffer.wrap(buf, payloadBuf.size());
						}else {
							packet = payloadBuf.copy();
						}
						channelLock.lock();
						channelQueues[channel].addLast(packet);
						
						try {
							channelCondition.signalAll();
						} finally {
							channelLock.unlock();
						}
						break;
					}

					// Any valid frame clears pendingAck and wakes the send thread; with nothing
					// queued, takePacket returns null and the thread waits again.
					setPendingAck(false);
					queueLock.lock();
					try {
						queueCondition.signalAll();
					} finally {
						queueLock.unlock();
					}
				}
			} 
			resetRx();
		}
		else
		if (c == BcspConstants.BCSP_PKT_ESCAPE)
		{
			// The marker itself is not stored; the next byte decides what it stands for, and a
			// second 0xDB simply restarts the escape.
			escapeNext = true;
		}
		else
		{
			if (escapeNext)
			{
				escapeNext = false;
				// 0xDC after the marker restores 0xC0 and 0xDD restores 0xDB. Any other byte
				// abandons the frame and returns 1, a value processRxByte ignores.
				switch(c) {
				case BcspConstants.BCSP_PKT_DELIMITER_SUB:
					c = BcspConstants.BCSP_PKT_DELIMITER;
					break;
					
				case BcspConstants.BCSP_PKT_ESCAPE_SUB:
					c = BcspConstants.BCSP_PKT_ESCAPE;
					break;

				default:
					resetRx();
					return 1;
				}
			}
			
			if (headerBuf.size()<BcspHeader.MessageHeaderLength) {
				headerBuf.writeByte(c);
				// The header is checked as soon as its fourth byte arrives. On a bad checksum
				// resetRx drops to NOSYNC, so the rest of the frame is skipped until the next
				// delimiter.
				if (headerBuf.size()==BcspHeader.MessageHeaderLength) {
					if (!BcspHeader.isChecksumValid(headerBuf)) {
						Logger.logWarn("Soc msg, "+" the checksum of header error!");
						byte[] buf = headerBuf.getBuffer();
						int size = headerBuf.size();
						Logger.logRaw("Soc msg, "+" the error header buf"+" size: "+size+", buf:");
						for (int i=0; i< size; i++) {
							Logger.logRaw(" 0x"+Integer.toHexString(buf[i]&0xff));
						}
						Logger.logRaw("\n");
	
						resetRx();
					}
				}
			} else {
				// Keeps up to 4096 payload bytes: when the buffer already holds 4096, 4096+1
				// exceeds the limit, so header and payload are both cleared instead of the byte
				// being stored.
				if (payloadBuf.size()+1> maxPayloadSize) {
	    			Logger.logDebug("Soc err, btEngine data too large. max: "+maxPayloadSize+" but: "+payloadBuf.size());
		    		headerBuf.clear();
		    		payloadBuf.clear();
	    		}else {
	    			payloadBuf.writeByte(c);
	    		}
			}
		}
		return 0;
	}

	/**
	 * Writes len bytes of dat, turning 0xC0 into 0xDB 0xDC and 0xDB into 0xDB 0xDD so no delimiter
	 * appears inside a frame. For null or zero length it writes nothing and returns 1;
	 * transmitPacket ignores that, so an empty payload yields a frame with only the header.
	 */
	private static int escapeBytes( PacketBuffer buffer, byte[] dat, int len )
	{
		int err=0;
		byte esc[][] = {{BcspConstants.BCSP_PKT_ESCAPE,BcspConstants.BCSP_PKT_ESCAPE_SUB},
				{BcspConstants.BCSP_PKT_ESCAPE,BcspConstants.BCSP_PKT_DELIMITER_SUB}};
		if (dat == null || len == 0) {
			err = 1;
		}else {
			for( int i=0;i<len;i++) {
				if (dat[i] == BcspConstants.BCSP_PKT_DELIMITER) {
					buffer.writeByte(esc[1][0]);
					buffer.writeByte(esc[1][1]);
				}else if (dat[i] == BcspConstants.BCSP_PKT_ESCAPE) {
					buffer.writeByte(esc[0][0]);
					buffer.writeByte(esc[0][1]);
				}else {
					buffer.writeByte(dat[i]);
				}
			}
		}
		return err;
	}

	// called by receive task for every received byte; drives the rx state machine.
	int processRxByte( byte data )
	{
		// NOSYNC waits for a delimiter. In SYNCED, further delimiters are idle fill, and the first
		// other byte switches to PAYLOAD_START, where every byte, delimiters included, goes to
		// receiveByte. UNINIT answers -1, and the remaining states drop the byte.
		switch(rxState) {
			case RXSTATE_UNINIT:
				return -1;
			case RXSTATE_NOSYNC:
				if (data==BcspConstants.BCSP_PKT_DELIMITER) {
					rxState = RxState.RXSTATE_SYNCED;
				}
				return 0;
			case RXSTATE_SYNCED:
				if (data==BcspConstants.BCSP_PKT_DELIMITER) {
					return 0;
				}
				rxState = RxState.RXSTATE_PAYLOAD_START;
				break;
			case RXSTATE_PAYLOAD_START:
				break;
			default:
				return 0;
		}
		receiveByte(data);
		return 0;
	}

	// called by send task.
	int transmitPacket(BcspPacket packet) {
	
		byte[] hdr=new byte[BcspHeader.MessageHeaderLength];
		
		Arrays.fill(hdr, (byte) 0);
		hdr[0] = 0x00; // SEQ+ACK, left zero

		// Byte 1 holds the low nibble of the payload length above the channel, and byte 2 the next
		// eight length bits. For 300 bytes (0x12C) on channel 3, byte 1 is 0xC3, byte 2 is 0x12
		// and byte 3 is ~(0x00+0xC3+0x12)&0xFF = 0x2A, which isChecksumValid accepts.
		hdr[1] = (byte)((packet.payload.size())<<4);
		hdr[1] |= packet.channel;
		hdr[2] = (byte)((packet.payload.size())>>4);
		hdr[3] = (byte)(~(hdr[0]+hdr[1]+hdr[2])&0xff);

		PacketBuffer buf = new PacketBuffer();
		
		// write delimiter
		buf.writeByte(BcspConstants.BCSP_PKT_DELIMITER);
		escapeBytes(buf, hdr, hdr.length);
		escapeBytes(buf, packet.payload.getBuffer(), packet.payload.size());
		buf.writeByte(BcspConstants.BCSP_PKT_DELIMITER);
		
		// The transport result is returned unchanged, and the send thread stops on a negative
		// value.
		int retValue = transport.write( buf.getBuffer(), buf.size() );
		if( packet.ackNumber != -1 ) {
			setPendingAck(true);
		}
		return retValue;
	}
	
	private void setPendingAck( boolean state )
	{
		synchronized (pendingAck) {
			pendingAck = state;
		}
	}


	/* Wait for an outgoing packet to be ready. */
	final boolean awaitPacket()
	{
		queueLock.lock();
		try
		{
			// Returns true at once if either queue holds a packet. Otherwise it waits for one
			// signal and returns true even if the queues are still empty, which is why takePacket
			// may return null. Only an interrupt, as from stop(), gives false.
			if (normalQueue.isEmpty() && priorityQueue.isEmpty())
			{
				try
				{
					queueCondition.await();
					return true;
				}
				catch (InterruptedException e) {
				}
			}
			else
			{
				return true;
			}

		}
		finally
		{
			queueLock.unlock();
		}

		return false;
	}

	/* Take the next outgoing packet from the queue.  May return NULL. */
	final BcspPacket takePacket()
	{
		queueLock.lock();
		try
		{
			// Every reliable packet goes out before any unreliable one.
			if (!priorityQueue.isEmpty())
			{
				return priorityQueue.removeFirst();
			}
			else
			if (normalQueue.isEmpty())
			{
				return null;
			}
			else
			{
				return normalQueue.removeFirst();
			}
		}
		finally
		{
			queueLock.unlock();
		}
	}

	// reset BCSP link to unsyncied state for resynchronisation
	private void resetRx() {
		headerBuf.clear();
		payloadBuf.clear();
		escapeNext = false;
		rxState = RxState.RXSTATE_NOSYNC;
	}
	
	// reset BCSP link to unsyncied state for resynchronisation
	public final int reset() {
		// reset BCSP state
		BcspState.reset();
		priorityQueue.clear();
		normalQueue.clear();
		
		escapeNext = false;
		rxState = RxState.RXSTATE_NOSYNC;
		

		// Creates a fresh queue for each channel; the receive path, readChannel, availableChannels
		// and stop all index these entries.
		for(int i=0; i<BcspConstants.BCSP_MAX_CHANNELS; i++) {
			channelQueues[i] = new LinkedList<PacketBuffer>();
		}
		
		// Leaves the shared enabled flag false; stop() sets it back to true.
		BcspState.setEnabled(false);

		headerBuf.clear();
		payloadBuf.clear();
		 
		channelLock.lock();
		for (int i=0; i<BcspConstants.BCSP_MAX_CHANNELS; ++i) {
			channelQueues[i].clear();
		}
		channelLock.unlock();
		
		Logger.logDebug( "Soc msg, "+" BCSP init." );
		
		return 0;
	}

	public final int readChannel( PacketBuffer packetBuffer, int channel )
	{
		channelLock.lock();
		try
		{
			// Returns 1 at once on an empty queue instead of waiting; channel must be 0 to 15, or
			// the array index throws.
			if (channelQueues[channel].isEmpty())
			{
				return 1;
			}

			PacketBuffer buffer = channelQueues[channel].removeFirst();
			buffer.transferTo( packetBuffer );
		}
		finally
		{
			channelLock.unlock();
		}
			
		return 0;
	}

	public final int enqueuePacket( PacketBuffer payload, boolean reliable, int channel )
	{
		BcspPacket packet = new BcspPacket();
		packet.channel = channel;
		// The caller's buffer is held by reference and framed later by the send thread.
		packet.payload = payload;
		packet.retryCount = 0;
		// -1 keeps transmitPacket from setting pendingAck for packets queued here.
		packet.ackNumber = -1;
		packet.label = "normal";
		
		queueLock.lock();
		try
		{
			// put the packet in the right queue
			if (reliable)
			{
				priorityQueue.addLast(packet);
			}
			else
			{
				normalQueue.addLast(packet);
				// drop the oldest packet when the queue grows too long
				if ( normalQueue.size()>40 ) {
					normalQueue.removeFirst();
				}
			}

		}
		finally
		{
			queueCondition.signalAll();
			queueLock.unlock();
		}

		return 0;
	}

	public final int start()
	{
		// Each call starts a new pair of threads; the flags are set first so that neither loop
		// exits at once.
		sendRunning = true;
		receiveRunning = true;
		
		sendTask = new SendTask( this );
		sendTask.setName( "Bcsp send task" );
		receiveTask = new ReceiveTask( this );
		receiveTask.setName( "Bcsp receive task" );
		sendTask.start();
		receiveTask.start();
		
		panicLevel = PanicLevel.PANIC_NONE;
		return 0;
	}

	public final void stop()
	{
		BcspState.setEnabled(true);
		
		if (sendTask != null)
		{
			sendRunning = false;
			// The interrupt wakes the send thread from awaitPacket, and the receive thread from
			// its sleep; each then sees its cleared flag and exits.
			sendTask.interrupt();
			sendTask = null;
		}
		if (receiveTask != null)
		{
			receiveRunning = false;
			receiveTask.interrupt();
			receiveTask = null;
		}
		
		queueLock.lock();
		try
		{
			priorityQueue.clear();
			normalQueue.clear();
			queueCondition.signalAll();
		}
		finally
		{
			queueLock.unlock();
		}
		
		channelLock.lock();
		try
		{
			for (int i=0; i<BcspConstants.BCSP_MAX_CHANNELS; ++i)
			{
				channelQueues[i].clear();
			}
			// Threads waiting in availableChannels wake, find every queue empty and wait again;
			// only an interrupt makes them return.
			channelCondition.signalAll();
		}
		finally
		{
			channelLock.unlock();
		}
	}

	public final short availableChannels( )
	{
		try {
			channelLock.lock();
			while(true)
			{
				short channels = 0;
				// Bit i is set when channel i has a packet, so data on channels 3 and 5 gives 8 |
				// 32 = 40; bit 15 makes the short negative.
				for (int i=0; i<BcspConstants.BCSP_MAX_CHANNELS; ++i)
				{
					if (!channelQueues[i].isEmpty())
					{
						channels |= (short) (1 << i);
					}
				}
				if (channels != 0)
				{
					return channels;
				}
				else
				{
					try
					{
						// Blocks until receiveByte signals a newly queued packet; an interrupt
						// returns 0.
						channelCondition.await();
					}
					catch (InterruptedException e)
					{
						return 0;
					}
				}
			}
		} finally {
			channelLock.unlock();
		}
	}
	
	public BcspLink(Transport transport)
	{
		this.transport = transport;
	}

}
