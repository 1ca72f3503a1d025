/*
 * Refreshes the seek bar and current-time label from the audio service's position, formatted by
 * TimeFormatter, and posts progressRunnable again one second later while playing. Without a
 * service or a seek bar it does nothing.
 */
package com.weldenia.ghinwa2016;

final class Audio63353ProgressTask implements Runnable {
    final Audio63353 activity;

    Audio63353ProgressTask(Audio63353 audio63353) {
        this.activity = audio63353;
    }

    @Override
    public final void run() {
        if (this.activity.audioService == null) {
            return;
        }
        if (this.activity.seekBar != null) {
            int position = this.activity.audioService.getPosition();
            // For a position of -1, the label reads 0:00 and the bar still receives -1.
            if (position != -1) {
                this.activity.seekBar.setProgress(position);
                this.activity.setCurrentTime(TimeFormatter.format(position));
            } else {
                this.activity.seekBar.setProgress(position);
                this.activity.setCurrentTime("0:00");
            }
            if (this.activity.audioService.isPlaying()) {
                this.activity.seekBar.postDelayed(this.activity.progressRunnable, 1000);
            }
        }
    }
}
