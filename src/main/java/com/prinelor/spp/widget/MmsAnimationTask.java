/*
 * Drives a sending animation from a background thread. It advances one frame every 100 ms and asks
 * the view to redraw. It stops when the animation's stopped flag is set, the task is cancelled, or
 * 200 frames have run, about 20 seconds.
 */
package com.prinelor.spp.widget;

import android.os.AsyncTask;

import com.prinelor.spp.packet.Logger;

final class MmsAnimationTask extends AsyncTask {

    MmsAnimationTask(MmsSendingAnimation mmssendinganimation) {
        animation = mmssendinganimation;
        frame = 0;
    }
    final MmsSendingAnimation animation;
    int frame;
    private Void runAnimation() {
        do {
            if (animation.stopped || isCancelled() || frame >= 200)
                break;
            MmsSendingAnimation.nextFrame(animation);
            // postInvalidate is used because this loop runs off the UI thread.
            animation.postInvalidate();
            frame = 1 + frame;
            try {
                Thread.sleep(100);
            } catch (InterruptedException interruptedexception) {
                // An interrupt is only logged; the loop keeps going until stopped, cancelled or
                // out of frames.
                Logger.logException(interruptedexception);
            }
        } while (true);
        return null;

}

    @Override
    protected Object doInBackground(Object... params) {
        return runAnimation();
    }
}
