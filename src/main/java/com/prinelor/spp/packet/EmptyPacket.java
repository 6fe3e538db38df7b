/*
 * Command subtype that adds no fields, for packets with no payload.
 */
package com.prinelor.spp.packet;

public final class EmptyPacket extends Command {
}
