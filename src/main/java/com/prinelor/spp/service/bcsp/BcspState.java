/*
 * Keeps process-wide link flags as static fields. reset() restores their defaults while holding
 * the class monitor, and the setters change enabled or stopped under a separate shared lock.
 * BcspLink.reset() clears enabled and BcspLink.stop() sets it again.
 */
package com.prinelor.spp.service.bcsp;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public final class BcspState
{
	private static boolean enabled = true;
	private static boolean started = true;
	private static boolean stopped = false;
	private static boolean errored = false;
	private static boolean flushed = false;
	private static Lock lock = new ReentrantLock();

	public synchronized static void reset() {
		enabled = true;
		started = true;
		stopped = false;
		errored = false;
		flushed = false;
	}

	public static void setEnabled(boolean newEnabled)
	{
		lock.lock();
		try
		{
			enabled = newEnabled;
		}
		finally
		{
			lock.unlock();
		}
	}

	public static void setStopped(boolean newStopped)
	{
		lock.lock();
		try
		{
			stopped = newStopped;
		}
		finally
		{
			lock.unlock();
		}
	}

}
