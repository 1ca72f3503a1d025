/*
 * Copies the audio service position into Audio85990's seek bar and elapsed text, then posts
 * activity.progressUpdater after 1000 ms while playing; this forms a one-second loop when that
 * field holds this runnable.
 */
package com.weldenia.ghinwa2016;

final class ProgressRunnable2 implements Runnable {
    final Audio85990 activity;

    ProgressRunnable2(Audio85990 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if(this.activity.audioService != null) {
            if(this.activity.seekBar != null) {
                int progress = this.activity.audioService.getPosition();
                // A position of -1 still goes to the seek bar, but the text shows 0:00 instead of
                // a formatted time.
                if(progress != -1) {
                    this.activity.seekBar.setProgress(progress);
                    String posString = Audio85990.access$3000(progress);
                    this.activity.setElapsedText(posString);
                } else {
                    this.activity.seekBar.setProgress(progress);
                    this.activity.setElapsedText("0:00");
                }

                if(this.activity.audioService.isPlaying()) {
                    this.activity.seekBar.postDelayed(this.activity.progressUpdater, 1000L);
                }
            } else {
                // With no seek bar, access$4000 is called instead and nothing is rescheduled.
                Audio85990.access$4000();
            }
        }

    }
}
