package com.weldenia.ghinwa2016;

import android.view.View;

/**
 * Flips the current time view between shown and hidden on each run, so repeated runs make it
 * blink.
 */
final class Blink2Task implements Runnable {
    final Audio63263 audio;

    Blink2Task(Audio63263 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        boolean z = false;
        if (this.audio.currentTimeView != null) {
            if (this.audio.playbackRequested) {
                // View.INVISIBLE keeps the view's layout space
                // while hidden.
                this.audio.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                this.audio.currentTimeView.setVisibility(View.INVISIBLE);
            }
            Audio63263 audio63263 = this.audio;
            if (!this.audio.playbackRequested) {
                z = true;
            }
            // Inverts playbackRequested, so the next run shows the opposite state.
            audio63263.playbackRequested = z;
        }
    }
}
