/*
 * Hands out 80 preallocated 160-element short arrays in rotation, so an array returned by
 * nextBuffer comes back again after 80 more calls.
 */
package com.prinelor.spp.service;

public final class ShortRingBuffer {
    private short[][] buffers = null;
    private int index = 0;
    private int bufferLength = 0;
    private static final int NUMBER_OF_BUFFERS = 80;

    public ShortRingBuffer() {
        bufferLength = 160;
        buffers = new short[NUMBER_OF_BUFFERS][bufferLength];
    }

    public final short[] nextBuffer() {
        short[] buffer = buffers[index];
        index = (index + 1) % NUMBER_OF_BUFFERS;
        return buffer;
    }


}
