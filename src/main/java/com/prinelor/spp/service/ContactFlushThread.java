/*
 * Calls the service's flushContacts off the caller's thread; the thread ends when that call
 * returns.
 */
package com.prinelor.spp.service;

final class ContactFlushThread extends Thread {
    final SocBlueService service;

    ContactFlushThread(SocBlueService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        service.flushContacts();
    }
}
