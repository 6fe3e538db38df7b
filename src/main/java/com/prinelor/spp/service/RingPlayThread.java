package com.prinelor.spp.service;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.util.Log;

import com.prinelor.spp.packet.AppSettings;
import com.prinelor.spp.packet.Logger;

/**
 * Plays the configured sound once for incoming messages, or looped for calls, until stopAll() or
 * about one minute.
 */
final class RingPlayThread extends Thread {
    final RingAlertManager owner;

    private final boolean forMessage;

    RingPlayThread(RingAlertManager owner, boolean forMessage) {
        super();
        this.owner = owner;
        this.forMessage = forMessage;
    }

    public final void run() {
        // Gives this thread a Looper, since MediaPlayer delivers its events through the creating
        // thread's Looper.
        Looper.prepare();
        // MediaPlayer to play ringtone or event sound
        MediaPlayer mp = new MediaPlayer();
        int elapsed = 0;
        // initialize MediaPlayer
        String source = null;

        if (forMessage) {
            source = AppSettings.getNotificationRingtonePath();
        } else {
            source = AppSettings.getPhoneRingtonePath();
        }

        while (owner.looping) {
            if (!mp.isPlaying()) {
                // A one-shot sound that has started and finished ends the loop; elapsed is still 0
                // only on the first pass.
                if (forMessage && elapsed != 0) {
                    break;
                }
                if (!forMessage) {
                    mp.setLooping(true);
                }
                mp.setAudioStreamType(AudioManager.STREAM_RING);
                try {
                    // With no configured path, the system default URI for the type is used.
                    if (source == null) {
                        Log.i("t2", "========rington null======");
                        mp.setDataSource(owner.context, forMessage ? owner.getRingtoneUri(RingtoneManager.TYPE_NOTIFICATION) : owner.getRingtoneUri(RingtoneManager.TYPE_RINGTONE));
                    } else {
                        mp.setDataSource(owner.context, Uri.parse(source));
                    }
                    mp.prepare();
                } catch (Exception ioe) {
                    Logger.logException(ioe);
                    break;
                }
                mp.start();
            } else {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException ie) {
                    Logger.logException(ie);
                    break;
                }
                // give up after one minute of playback
                elapsed += 50;
                // elapsed counts sleep time only, so 1200 sleeps of 50 ms end playback, a little
                // after one minute of real time.
                if (elapsed > 60000)
                    owner.looping = false;
            }
        }
        // reset, unlike stop, is allowed in every state, also after a failed setDataSource or prepare
        mp.reset();
        mp.release();
        // Cleared so that playAlert() can start a new thread.
        owner.ringThread = null;
        Looper.myLooper().quit();
    }
}
