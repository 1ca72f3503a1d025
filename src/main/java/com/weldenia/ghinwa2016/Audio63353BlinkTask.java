/*
 * Toggles the current-time view between visible and invisible on each run by flipping the
 * activity's seeking field, so repeated posting makes the time blink; a null view leaves seeking
 * unchanged.
 */
package com.weldenia.ghinwa2016;

import android.view.View;

final class Audio63353BlinkTask implements Runnable {
    final Audio63353 activity;

    Audio63353BlinkTask(Audio63353 audio63353) {
        this.activity = audio63353;
    }

    @Override
    public final void run() {
        if (this.activity.currentTimeView != null) {
            if (this.activity.seeking) {
                this.activity.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                this.activity.currentTimeView.setVisibility(View.INVISIBLE);
            }
            this.activity.seeking = !this.activity.seeking;
        }
    }
}
