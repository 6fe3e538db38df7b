/*
 * Holds a fixed protocol version of 2, set once at construction.
 */
package com.prinelor.spp.packet;

public final class ProtocolVersionCommand extends Command {

    public final byte protocolVersion;

    public ProtocolVersionCommand() {
    	this.protocolVersion = 2;
    }

}
