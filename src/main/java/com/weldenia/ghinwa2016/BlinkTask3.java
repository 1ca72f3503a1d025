/*
 * Each run toggles the current-time view: it shows the view when trackInfoRequested is true and
 * hides it otherwise, then inverts the flag so the next run does the opposite.
 */
package com.weldenia.ghinwa2016;

import android.view.View;

final class BlinkTask3 implements Runnable {
    final Audio74606 audio;

    BlinkTask3(Audio74606 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        boolean flag = false;
        // While timeCurrentView is null, neither the view nor the flag changes.
        if (audio.timeCurrentView != null) {
            if (audio.trackInfoRequested) {
                audio.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                audio.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            Audio74606 audio74606 = audio;
            if (!audio.trackInfoRequested)
                flag = true;
            audio74606.trackInfoRequested = flag;
        }
    }
}
