/*
 * A command with only the inherited type byte and no behaviour of its own.
 */
package com.prinelor.spp.packet;

public final class NoopCommand extends Command {

    public NoopCommand() {
    }

}
