package com.prinelor.spp.service;

import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;

import com.prinelor.spp.packet.AppSettings;
import com.prinelor.spp.packet.Logger;

/**
 * Provides abstraction for sound and vibration alerts playback.
 */
public final class RingAlertManager {
    Context context;
    AppSettings settings;
    volatile boolean looping = false;
    volatile Thread ringThread = null;

    // ringtone vibration pattern
    long[] vibratePattern = {700, 300, 700, 300};

    private Vibrator vibrator;

    RingAlertManager(Context context) {
        this.context = context;
        this.settings = AppSettings.getInstance(context);
        this.vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    Uri getRingtoneUri(int ringId) {
        return RingtoneManager.getActualDefaultRingtoneUri(context, ringId);
    }

    /**
     * Instructs the class to stop all current alerts.
     */
    public final void stopAll() {
        // The ring thread sees looping go false within about 50 ms and stops; vibration is
        // cancelled at once.
        looping = false;
        vibrator.cancel();
    }

    /**
     * Plays alert as determined by payload flag.
     *
     * @param forMessage if TRUE the alert is played once as sms notifier, otherwise looped as ringing.
     */
    public final void playAlert(boolean forMessage) {
        // Vibration is decided first, independently of the ringtone switches below.
        if (forMessage) {
            startVibration();
        } else {
            if (AppSettings.isCallVibrator()) {
                // Repeat index 2 loops from the 700 ms pause, 700 ms off and 300 ms on, until
                // stopAll() cancels it.
                vibrator.vibrate(vibratePattern, 2);
            }
        }

        if (forMessage && !AppSettings.isOpenRingtoneSms()) {
            return;
        }
        if (!forMessage && !AppSettings.isOpenRingtoneCall()) {
            return;
        }
        // Only one ring thread runs at a time. A request while one is playing is logged and
        // dropped, not queued.
        if (ringThread != null) {
            Logger.logDebug("   Soc media, Playing ring task running.");
        } else {
            // Set before the thread starts, so a stopAll() that follows at once stops this playback.
            looping = true;
            ringThread = new RingPlayThread(this, forMessage);
            ringThread.setName("Media play ring");
            ringThread.start();
        }
    }

    public final void startVibration() {
        if (AppSettings.isSmsVibrator()) {
            // Plays the pattern once: a 700 ms delay, 300 ms on, 700 ms off, 300 ms on.
            vibrator.vibrate(vibratePattern, -1);
        }
    }

    /**
     * Plays notifier vibration for 100ms
     */
    public final void vibrateShort() {
        // Ignores the vibration settings.
        vibrator.vibrate(100);
    }
}
