/*
 * Runs SocBlueService.sendCommands for one service on a thread of its own; like any Thread, it can
 * be started only once.
 */
package com.prinelor.spp.service;

final class CommandSenderThread extends Thread {
    final SocBlueService service;

    CommandSenderThread(SocBlueService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        SocBlueService.sendCommands(service);
    }
}
