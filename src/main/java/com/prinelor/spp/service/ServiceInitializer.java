package com.prinelor.spp.service;

/**
 * Called once as the service is created, before its init(). Nothing in the code shows more work
 * for it than that call.
 */
final class ServiceInitializer {
    static void init() {
    }
}
