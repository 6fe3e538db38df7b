/*
 * Plays the bundled conf_packet_tone once on the notification stream, using the owning
 * VoiceChannel's context. The thread waits at most about 900 ms for the tone to end, then stops
 * and releases the player. VoiceChannel.playTone starts a new thread for each tone, so tones can
 * overlap.
 */
package com.prinelor.spp.service;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

import com.prinelor.spp.R;
import com.prinelor.spp.packet.Logger;

final class TonePlayThread extends Thread {
    final VoiceChannel owner;

    TonePlayThread(VoiceChannel parent) {
        super();
        this.owner = parent;
    }

    public final void run() {
        Uri toneUri = Uri.parse("android.resource://com.prinelor.spp/" + R.raw.conf_packet_tone);
        MediaPlayer mp = new MediaPlayer();
        mp.setLooping(false);
        mp.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
        try {
            mp.setDataSource(owner.context, toneUri);
            mp.prepare();
        } catch (Exception ioe) {
            // Release and return on failure, so start() is never called on an unprepared player.
            Logger.logException(ioe);
            mp.release();
            return;
        }

        mp.start();
        // The pre-decrement gives 9 passes of 100 ms, about 900 ms at most.
        int ticks = 10; // wait for the end of playback for at most 1 second
        while ((--ticks) > 0) {
            if (!mp.isPlaying()) break;
            try {
                Thread.sleep(100);
            } catch (InterruptedException ie) {
            }
        }
        // stop() cuts off a tone longer than the wait.
        mp.stop();
        mp.release();
    }
}
