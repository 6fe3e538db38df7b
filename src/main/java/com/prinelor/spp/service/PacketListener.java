package com.prinelor.spp.service;

import com.prinelor.spp.packet.PacketBuffer;

/**
 * Takes the voice packets EncoderThread builds; the service sends them on channel 3.
 */
interface PacketListener {
    int sendData(PacketBuffer buf);
}
