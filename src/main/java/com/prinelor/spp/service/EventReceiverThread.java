/*
 * Runs SocBlueService.receiveEvents for one service on a thread of its own; like any Thread, it
 * can be started only once.
 */
package com.prinelor.spp.service;

final class EventReceiverThread extends Thread {
    final SocBlueService service;

    EventReceiverThread(SocBlueService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        SocBlueService.receiveEvents(service);
    }
}
