package com.prinelor.spp.service;

/**
 * Told by the connection state thread before each connect attempt.
 */
interface StatusListener {
    int onConnecting();
}
