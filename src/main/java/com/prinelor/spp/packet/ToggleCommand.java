/*
 * Carries a single enabled flag next to the inherited type byte, with no behaviour of its own.
 */
package com.prinelor.spp.packet;

public final class ToggleCommand extends Command {

    public boolean enabled;

}
