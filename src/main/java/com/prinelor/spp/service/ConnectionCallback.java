package com.prinelor.spp.service;

/**
 * Told by the connection state thread once the socket of a connection is closed.
 */
interface ConnectionCallback {
    int onDisconnected();
}
