/*
 * Hands a close-timeout task's owner to a fresh thread whose run calls restartAdapter, which can
 * poll for about 20 seconds.
 */
package com.prinelor.spp.service;

/**
 * Runs restartAdapter off the timer thread.
 */
final class AdapterRestartThread extends Thread {

    final CloseTimeoutTask timeoutTask;

    AdapterRestartThread(CloseTimeoutTask timeoutTask) {
        super();
        this.timeoutTask = timeoutTask;
    }

    @Override
    public final void run() {
        timeoutTask.owner.restartAdapter();
    }
}
