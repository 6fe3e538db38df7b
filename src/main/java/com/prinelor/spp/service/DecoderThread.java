/*
 * Turns received voice packets into playable audio for a VoiceChannel. It blocks on the channel's
 * packet queue, splits each payload into five 33-byte GSM frames, decodes each into 160 samples
 * and appends them to the shared play queue, which MediaIoThread drains into the player. It runs
 * at urgent-audio priority until decoderStopped is set or an interrupt ends a wait.
 */
package com.prinelor.spp.service;

import android.os.Process;

import com.raldatec.SocBlueService.utils.Gsm;
import com.prinelor.spp.packet.Logger;

final class DecoderThread extends Thread {
    final VoiceChannel owner;
    short[] pcmCache = new short[800];
    int cntr = 0;
    /**
     * Scratch holding one GSM frame for the decoder; each copy fills its first 33 bytes.
     */
    byte[] encodedFrame = new byte[34];

    DecoderThread(VoiceChannel owner) {
        super();
        this.owner = owner;
        setName("DecoderThread");
    }

    private int decodeFrames(byte[] encodedBytes) {
        int j = 5;
        int i = 0;

        // One pool buffer receives every decoder output for this packet, so each frame is copied
        // into a fresh 160-sample array; queued arrays must not change when the buffer is reused.
        short[] pcm = owner.decodePool.nextBuffer();
        while (i < j) {

            // Frame offsets are 0, 33, 66, 99 and 132, so the payload needs at least 165 bytes; a
            // shorter one throws here, run() logs it, and frames already queued stay.
            System.arraycopy(encodedBytes, 33 * i, this.encodedFrame, 0, 33);
            Gsm.decode(this.encodedFrame, pcm);
            short[] decodedPCM = new short[160];
            System.arraycopy(pcm, 0, decodedPCM, 0, 160);

            synchronized (owner.playQueue) {
                // With 12 blocks queued a new block is dropped and underrun is cleared, which lets
                // writeNextFrame start taking blocks again; playback thus resumes only once the
                // queue has filled.
                if (owner.playQueue.size() < owner.maxQueueSize)
                    owner.playQueue.add(decodedPCM);
                else {
                    owner.underrun = false;
                }
            }
            i++;
        }
        return 0;
    }

    public final void run() {
        // Negative values raise the thread priority; urgent audio is near the top of the range.
        Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
        // Requires start() to have created the player before this thread starts.
        owner.player.play();
        byte[] encodedBytes = null;
        short[] pcm = null;
        while (!owner.decoderStopped) {
            SocFrame frame = null;

            try {
                // take() blocks until a packet arrives; the interrupt from VoiceChannel.stop()
                // lands here and ends the loop.
                frame = (SocFrame) owner.packetQueue.take();

                // While playback is muted, packets are taken and discarded, so stale audio does
                // not pile up.
                if ((owner.playbackMuted) || (frame == null)) {
                    Thread.sleep(2);
                    continue;
                }
            } catch (InterruptedException ie) {
                break;
            }

            try {
                pcm = this.pcmCache;
                encodedBytes = frame.payload;
                decodeFrames(encodedBytes);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }
}
