/*
 * Plays a short alert on its own thread, either as a sound or as a vibration. When ringing is
 * requested or the shared PayQiAplication.checked flag is set, it plays a bundled raw sound once
 * on the notification stream and waits briefly for it to end. Otherwise it vibrates once. A
 * non-ringing play consumes the checked flag, so the next non-ringing alert vibrates instead of
 * sounding.
 */
package com.prinelor.spp.service;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Vibrator;

import com.prinelor.spp.PayQiAplication;
import com.prinelor.spp.R;
import com.prinelor.spp.packet.Logger;

final class AlertThread extends Thread {
    private final boolean ringing;
    private final Context context;

    AlertThread(boolean playAsRinging, Context context) {
        super();
        this.ringing = playAsRinging;
        this.context = context;
    }

    public final void run() {
        if (ringing || PayQiAplication.checked) {
            // MediaPlayer to play a ringtone or event sound
            MediaPlayer mp = new MediaPlayer();
            mp.setLooping(false);
            mp.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
            Uri toneUri = ringing ? Uri.parse("android.resource://com.prinelor.spp/" + R.raw.ringing_sound) : Uri.parse("android.resource://com.prinelor.spp/" + R.raw.notify_sound);

            // The flag is cleared before playback, so one set flag yields one notification sound;
            // a ringing alert leaves it set.
            if (!ringing && PayQiAplication.checked) {
                PayQiAplication.checked = false;
            }

            try {
                mp.setDataSource(context, toneUri);
                mp.prepare();
            } catch (Exception ioe) {
                Logger.logException(ioe);
                // Release and return on failure, so start() is never called on an unprepared
                // player.
                mp.release();
                return;
            }

            mp.start();

            // The pre-decrement gives 9 passes of 100 ms, so the wait is at most about 900 ms
            // before stop() cuts off a longer sound.
            int ticks = 10;    // wait for the end of playback for at most 1 second
            while ((--ticks) > 0) {
                if (!mp.isPlaying()) break;
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ie) {

                }
            }
            mp.stop();
            mp.release();
        } else {
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            // Off and on times alternate, starting with a delay: wait 100 ms, buzz 10 ms, wait 100
            // ms, buzz 1000 ms; -1 plays the pattern once.
            long[] pattern = {100, 10, 100, 1000};
            vibrator.vibrate(pattern, -1);
        }
    }
}
