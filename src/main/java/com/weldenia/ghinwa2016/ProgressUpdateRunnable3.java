/*
 * Pushes the service's playback position into the seek bar and the time label. While playing, it
 * then re-posts activity.progressUpdater on the seek bar after 1000 ms, so updates stop once
 * playback stops and need a fresh post to resume.
 */
package com.weldenia.ghinwa2016;

final class ProgressUpdateRunnable3 implements Runnable {
    final Audio63358 activity;

    ProgressUpdateRunnable3(Audio63358 audio63358) {
        this.activity = audio63358;
    }

    @Override
    public final void run() {
        if (this.activity.audioService != null) {
            if (this.activity.seekBar != null) {
                int position = this.activity.audioService.getPosition();
                // A position of -1 shows 0:00 instead of a formatted time.
                if (position != -1) {
                    this.activity.seekBar.setProgress(position);
                    this.activity.setCurrentTime(Audio63358.formatTime(position));
                } else {
                    this.activity.seekBar.setProgress(position);
                    this.activity.setCurrentTime("0:00");
                }
                if (this.activity.audioService.isPlaying()) {
                    this.activity.seekBar.postDelayed(this.activity.progressUpdater, 1000);
                }
            }
        }
    }
}
