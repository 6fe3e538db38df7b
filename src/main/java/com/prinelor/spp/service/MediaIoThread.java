/*
 * Drives the sound hardware for a call at urgent-audio priority. Each pass writes the next decoded
 * block to the player through writeNextFrame and reads 160 microphone samples. Unless sending is
 * muted or suspended, it passes the played and recorded blocks through Socnet and queues the
 * recorded one for EncoderThread. The loop runs until ioStopped is set.
 */
package com.prinelor.spp.service;

import android.os.Process;

import com.raldatec.SocBlueService.utils.Socnet;
import com.prinelor.spp.packet.Logger;

final class MediaIoThread extends Thread {
    final VoiceChannel owner;

    MediaIoThread(VoiceChannel parent) {
        super();
        owner = parent;
        setName("MediaIOThread");
    }

    public final void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);

        // start recording
        owner.recorder.startRecording();

        // clear the playback buffer
        synchronized (owner.playQueue) {
            // With underrun set, writeNextFrame returns null until DecoderThread finds the queue
            // full and clears it, so playback starts from a filled buffer.
            owner.underrun = true;
            owner.playQueue.clear();
        }

        while (!owner.ioStopped) {
            short[] pcm = owner.capturePool.nextBuffer();
            short[] playback = owner.writeNextFrame();

            // The read happens even while muted or suspended, so the recorder keeps being drained;
            // the block is then discarded.
            owner.recorder.read(pcm, 0, 160);
            if ((owner.sendMuted) || (owner.suspended)) continue;

            // pass the played and the recorded frame through Socnet
            if (playback != null) {
                // Socnet gets the played block only when one was actually written, then updates
                // the recorded block in place.
                Socnet.setData(playback);
                Socnet.getData(pcm);
            }

            // At most 12 blocks wait for the encoder; extra recorded blocks are dropped.
            if (owner.captureQueue.size() < owner.maxQueueSize)
                owner.captureQueue.add(pcm);
        }

        Logger.logDebug("   Soc msg, Exit the voice recorder.");
    }
}
