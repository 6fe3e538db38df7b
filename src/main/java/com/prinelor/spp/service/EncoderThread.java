/*
 * Sends captured voice as compressed packets. The thread takes 160-sample PCM blocks from the
 * channel's capture queue and GSM-encodes each into 33 bytes. It packs five frames into a pooled
 * buffer and hands each full 165-byte packet to the channel's PacketListener. interrupt() both
 * sets the stop flag and wakes a blocked take(), which ends the thread.
 */
package com.prinelor.spp.service;

import com.raldatec.SocBlueService.utils.Gsm;
import com.prinelor.spp.packet.Logger;
import com.prinelor.spp.packet.PacketBuffer;

final class EncoderThread extends Thread {
    final VoiceChannel owner;
    boolean stopRequested = false;

    public EncoderThread(VoiceChannel parent) {
        super();
        this.owner = parent;
        setName("EncoderThread");
    }

    /**
     * The flag alone would not wake a thread blocked in take(); the interrupt makes take() throw
     * so the loop exits.
     */
    public final void interrupt() {
        stopRequested = true;
        super.interrupt();
    }

    public final void run() {
        int i = 0;
        byte[] encodeBuffer = new byte[33];
        byte[] encodedBytes = null;
        try {

            while (!stopRequested) {
                short[] pcm = (short[]) owner.captureQueue.take();
                if ((i) == 0) {
                    // A buffer is acquired only at the start of each group of five frames; a
                    // partial group is never sent when the thread stops.
                    encodedBytes = owner.bufferPool.acquire();
                }

                Gsm.encode(pcm, encodeBuffer);
                // Frame i lands at byte i*33, so frame 4 ends at byte 165, inside the 170-byte
                // pool buffers.
                System.arraycopy(encodeBuffer, 0, encodedBytes, i * (33), encodeBuffer.length);

                i++;
                // five GSM frames make up one packet
                if(i >= 5)
                {
                	// 165 = 5 frames × 33 bytes, the same layout DecoderThread splits apart.
                	owner.sink.sendData(PacketBuffer.wrap(encodedBytes, 165));
                	i=0;
                	
                }
            }
        } catch (InterruptedException ie) {
        }
        Logger.logDebug(" Exit the sender thread.");
    }

    /**
     * Clears the stop flag first, so a thread object that was interrupted before starting still
     * runs.
     */
    public final void start() {
        stopRequested = false;
        super.start();
    }
}
