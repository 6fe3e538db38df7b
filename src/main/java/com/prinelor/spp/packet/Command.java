/*
 * Base for the packet commands; type holds the header byte that each toPacket writes first.
 */
package com.prinelor.spp.packet;

public abstract class Command {

    public byte type;
}
