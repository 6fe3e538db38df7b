package com.prinelor.spp.service;

import com.prinelor.spp.packet.PacketBuffer;

/**
 * A queued command and the request action its reply is matched against.
 */
final class PendingCommand {
    final SocBlueService service;
    PacketBuffer packet;
    String action;

    PendingCommand(SocBlueService service) {
        this.service = service;
    }
}
