/*
 * Carries a single state byte next to the inherited type, with no behaviour of its own.
 */
package com.prinelor.spp.packet;

public final class StateCommand extends Command {

    public byte state;
}
