package com.weldenia.ghinwa2016;

import android.view.View;

final class AudioBlinkTask implements Runnable {
    final Audio63256 auditory;

    AudioBlinkTask(Audio63256 audio) {
        auditory = audio;
    }

    /**
     * Each run applies forceRefresh to currentTimeView and then flips it, so repeated runs alternate;
     * nothing happens while currentTimeView is null.
     */
    public final void run() {
        if (auditory.currentTimeView != null) {
            if (auditory.forceRefresh) {
                auditory.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                auditory.currentTimeView.setVisibility(View.INVISIBLE);
            }

            auditory.forceRefresh = auditory.forceRefresh == false;
        }
    }
}
