/*
 * A command with only the inherited type byte and no fields or methods of its own.
 */
package com.prinelor.spp.packet;

public final class EmptyCommand extends Command {

    public EmptyCommand() {
    }

}
