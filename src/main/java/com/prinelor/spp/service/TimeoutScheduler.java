package com.prinelor.spp.service;

import java.util.Timer;
import java.util.TimerTask;

/**
 * One-shot timer for the service: kind 0 is the command reply timeout, kind 2 the phonebook entry
 * timeout. Cancelling the returned Timer drops it.
 */
final class TimeoutScheduler extends TimerTask {
    private final SocBlueService service;
    private final int kind;
    private final Timer timer;

    private TimeoutScheduler(SocBlueService service, int kind, Timer timer) {
        this.service = service;
        this.kind = kind;
        this.timer = timer;
    }

    static Timer schedule(SocBlueService service, long delayMs, int kind) {
        Timer timer = new Timer();
        timer.schedule(new TimeoutScheduler(service, kind, timer), delayMs);
        return timer;
    }

    @Override
    public final void run() {
        // the timer thread ends once its one task has run
        timer.cancel();
        if (kind == 0) {
            SocBlueService.retryCommand(service);
        } else if (kind == 2) {
            SocBlueService.phonebookTimeout(service);
        }
    }
}
