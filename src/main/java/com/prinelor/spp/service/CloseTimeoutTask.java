/*
 * Watchdog for closing the Bluetooth socket: scheduleTimeout starts a new Timer that runs this
 * task once after 10 s, and closeSocket cancels that Timer when close returns. If it fires first,
 * the adapter is disabled and restarted on a separate thread.
 */
package com.prinelor.spp.service;

import com.prinelor.spp.packet.Logger;

import java.util.Timer;
import java.util.TimerTask;

final class CloseTimeoutTask extends TimerTask {
    SppConnection owner;
    private int timeoutState;

    private CloseTimeoutTask(SppConnection owner) {
        super();
        this.owner = owner;
        timeoutState = 1;
    }

    static Timer scheduleTimeout(SppConnection spp) {
        Timer timer = new Timer();
        timer.schedule(new CloseTimeoutTask(spp), 10000);
        return timer;
    }

    @Override
    public final void run() {
        if (timeoutState == 1) {
            Logger.logDebug("   Soc msg, close timeout, restart bluetooth adapter.");
            owner.bluetoothAdapter.disable();
            new AdapterRestartThread(this).start();
        }
    }
}
