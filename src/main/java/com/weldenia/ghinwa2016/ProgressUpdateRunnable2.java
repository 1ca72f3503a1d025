/*
 * Seek-bar updater for an Audio63264 screen. Each run copies the service's position into the seek
 * bar and time label, and reposts progressUpdater one second later while playing.
 */
package com.weldenia.ghinwa2016;

final class ProgressUpdateRunnable2 implements Runnable {
    final Audio63264 audio;

    ProgressUpdateRunnable2(Audio63264 audio) {
        this.audio = audio;
    }

    public final void run() {
        if(this.audio.audioService == null) {
            return;
        }
        if(this.audio.seekBar != null) {
            int position = this.audio.audioService.getPosition();
            // A position of -1 still goes to setProgress, but the label reads 0:00 instead of a
            // formatted time.
            if(position != -1) {
                this.audio.seekBar.setProgress(position);
                this.audio.setCurrentTime(Audio63264.formatTime(position));
            } else {
                this.audio.seekBar.setProgress(position);
                this.audio.setCurrentTime("0:00");
            }
            if(this.audio.audioService.isPlaying()) {
                this.audio.seekBar.postDelayed(this.audio.progressUpdater, 1000L);
            }
        } else {
            // Without a seek bar, the status is refreshed instead and no repost is scheduled.
            Audio63264.refreshStatus();
        }
    }
}
