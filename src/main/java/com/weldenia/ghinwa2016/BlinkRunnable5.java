/*
 * Each run flips the Audio63264 screen's current-time view between visible and invisible, using
 * the shared blinkVisible flag to pick the state to apply.
 */
package com.weldenia.ghinwa2016;

import android.view.View;

final class BlinkRunnable5 implements Runnable {
    final Audio63264 audio;

    BlinkRunnable5(Audio63264 audio) {
        this.audio = audio;
    }

    public final void run() {
        if(this.audio.currentTimeView != null) {
            if(this.audio.blinkVisible) {
                this.audio.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                this.audio.currentTimeView.setVisibility(View.INVISIBLE);
            }

            // The flag flips only after it is applied, so repeated runs alternate; a null view
            // leaves both view and flag as they are.
            this.audio.blinkVisible = !this.audio.blinkVisible;
        }
    }
}
