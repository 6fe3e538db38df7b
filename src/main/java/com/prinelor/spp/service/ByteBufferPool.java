package com.prinelor.spp.service;

/**
 * 80 preallocated byte buffers of the given size, handed out in turn like ShortRingBuffer. The 81st
 * call returns the first buffer again, so a caller must be done with a buffer within 80 further
 * calls.
 */
public final class ByteBufferPool {
    private byte[][] buffers = null;
    private int index = 0;
    private static final int NUMBER_OF_BUFFERS = 80;

    public ByteBufferPool(int bufferSize) {
        buffers = new byte[NUMBER_OF_BUFFERS][bufferSize];
    }

    public final synchronized byte[] acquire() {
        byte[] buffer = buffers[index];
        index = (index + 1) % NUMBER_OF_BUFFERS;
        return buffer;
    }
}
