/*
 * Each run sets the current-time view's visibility from the autoplay flag and then flips the flag;
 * it does not repost itself.
 */
package com.weldenia.ghinwa2016;

import android.view.View;

// Makes the current time blink by toggling its visibility
final class BlinkRunnable8 implements Runnable {

    final Audio74608 audio;

    BlinkRunnable8(Audio74608 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        if (audio.timeCurrentView != null) {
            if (audio.autoplay)
                audio.timeCurrentView.setVisibility(View.VISIBLE);
            else
                audio.timeCurrentView.setVisibility(View.INVISIBLE);
            // The flag doubles as the blink phase, so true shows the view now and hides it on the
            // next run.
            audio.autoplay = !audio.autoplay;
        }
    }
}
