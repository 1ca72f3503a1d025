package com.weldenia.ghinwa2016;

import android.view.View;

/**
 * Each run flips timeCurrentView between VISIBLE and INVISIBLE; INVISIBLE keeps its space, so the
 * layout does not shift.
 */
final class PlayerBlinkTask implements Runnable {
    final Audio63360 audio;

    PlayerBlinkTask(Audio63360 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        boolean flag = false;
        if (audio.timeCurrentView != null) {
            if (audio.seekingActive) {
                audio.timeCurrentView.setVisibility(View.VISIBLE);
            } else {
                audio.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            Audio63360 audio63360 = audio;
            if (!audio.seekingActive)
                flag = true;
            audio63360.seekingActive = flag;
        }
    }
}
