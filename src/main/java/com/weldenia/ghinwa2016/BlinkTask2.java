/*
 * Toggles the current-time view on each run, using the screen's fromIntent flag as the blink
 * phase: the flag picks the visibility and is then inverted for the next run.
 */
package com.weldenia.ghinwa2016;

import android.view.View;

final class BlinkTask2 implements Runnable {
    final Audio63261 audio;

    BlinkTask2(Audio63261 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        boolean z = false;
        // Without a time view nothing changes, not even the flag.
        if (this.audio.currentTimeView != null) {
            if (this.audio.fromIntent) {
                // View.INVISIBLE keeps the view's layout space
                // while hidden.
                this.audio.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                this.audio.currentTimeView.setVisibility(View.INVISIBLE);
            }
            Audio63261 audio63261 = this.audio;
            if (!this.audio.fromIntent) {
                z = true;
            }
            // Storing the inverse makes runs alternate, e.g. true shows the view now and leaves
            // false, so the next run hides it.
            audio63261.fromIntent = z;
        }
    }
}
