/*
 * Reschedules itself on the main looper, calling blink each time, until stop clears the flag.
 */
package com.weldenia.ghinwa2016;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a screen's blink Runnable every half second while the player is paused, so the current
 * time label blinks.
 */
final class ProgressTicker implements Runnable {
    private static final long BLINK_INTERVAL = 500;

    /**
     * The main looper means blink always runs on the UI thread, whatever thread calls start.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable blink;
    private boolean blinking;

    ProgressTicker(Runnable blink) {
        this.blink = blink;
    }

    void start() {
        // The guard keeps a repeated start from queuing a second callback, which would double the
        // blink rate.
        if (!blinking) {
            blinking = true;
            handler.postDelayed(this, BLINK_INTERVAL);
        }
    }

    /** The caller shows the label again afterwards. */
    void stop() {
        blinking = false;
        // The cleared flag also stops a run that was already taken off the queue.
        handler.removeCallbacks(this);
    }

    @Override
    public void run() {
        if (blinking) {
            blink.run();
            handler.postDelayed(this, BLINK_INTERVAL);
        }
    }
}
