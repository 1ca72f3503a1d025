package com.weldenia.ghinwa2016;

import android.view.View;

final class VisibilityBlinkRunnable
        implements Runnable {
    final Audio77429 playerActivity;

    VisibilityBlinkRunnable(Audio77429 activity) {
        this.playerActivity = activity;
    }

    /**
     * Each run shows the time view when playRequested is true, hides it (4 is INVISIBLE) when
     * false, then flips the flag, so repeated runs make it blink. Without a view, nothing changes.
     */
    @Override
    public final void run() {
        boolean visible = false;
        if (this.playerActivity.currentTimeView != null) {
            if (this.playerActivity.playRequested) {
                this.playerActivity.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                this.playerActivity.currentTimeView.setVisibility(View.INVISIBLE);
            }
            if (!this.playerActivity.playRequested) {
                visible = true;
            }
            this.playerActivity.playRequested = visible;
        }
    }
}
