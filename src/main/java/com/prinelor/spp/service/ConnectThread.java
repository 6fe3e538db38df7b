/*
 * Connect worker that ConnectionStateThread starts and joins, with a 30 s limit, for each attempt;
 * on result 0 from connectDevice it builds, resets and starts a BcspLink over the connection as
 * the shared engine.
 */
package com.prinelor.spp.service;

import com.prinelor.spp.packet.Logger;
import com.prinelor.spp.service.bcsp.BcspLink;

final class ConnectThread extends Thread {
    final SppConnection owner;
    String macAddress;

    ConnectThread(SppConnection owner, String macAddress) {
        super();
        this.owner = owner;
        this.macAddress = macAddress;
    }

    @Override
    public final void run() {
        byte result = owner.connectDevice(macAddress);
        if (result == 0) {
            Logger.logDebug("   Soc msg, spp connect success, mac is: " + macAddress);

            Logger.logDebug("   Soc msg, Start bluetooth network.");
            SppConnection.engine = new BcspLink(owner);
            SppConnection.engine.reset();
            SppConnection.engine.start();
        }
        else {
            Logger.logDebug("!!!Soc err, spp connect error, mac is: " + macAddress);
        }
        // Written last, so a 0 seen after join means the engine is already running.
        owner.connectResult = result;
    }
}
