package com.weldenia.ghinwa2016;

/**
 * Each run flips blinkView between VISIBLE and INVISIBLE; INVISIBLE keeps its space, so the layout
 * does not shift.
 */
final class PlayerBlinkTask implements Runnable {
    final Audio74607 audio;

    PlayerBlinkTask(Audio74607 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        boolean flag = false;
        if (audio.blinkView != null) {
            if (audio.blinkVisible) {
                audio.blinkView.setVisibility(0);
            } else {
                audio.blinkView.setVisibility(4);
            }
            Audio74607 audio74607 = audio;
            if (!audio.blinkVisible)
                flag = true;
            audio74607.blinkVisible = flag;
        }
    }
}
