/*
 * Copies the audio service's position to the seek bar and time text. While the service is playing,
 * it reposts progressUpdater on the seek bar one second later, so updates repeat until playback
 * stops. Nothing happens without both a service and a seek bar.
 */
package com.weldenia.ghinwa2016;

final class ProgressUpdateRunnable7
        implements Runnable {
    final Audio77429 playerActivity;

    ProgressUpdateRunnable7(Audio77429 activity) {
        this.playerActivity = activity;
    }

    @Override
    public final void run() {
        if (!(this.playerActivity.audioService == null || this.playerActivity.seekBar == null)) {
            int position = this.playerActivity.audioService.getPosition();
            // A position of -1 still goes to the seek bar, but the text shows 0:00 rather than a
            // formatted value.
            if (position == -1) {
                this.playerActivity.seekBar.setProgress(position);
                this.playerActivity.setCurrentTimeText("0:00");
            } else {
                this.playerActivity.seekBar.setProgress(position);
                this.playerActivity.setCurrentTimeText(TimeFormatter.format(position));
            }
            if (this.playerActivity.audioService.isPlaying()) {
                this.playerActivity.seekBar.postDelayed(this.playerActivity.progressUpdater, 1000L);
            }
            return;
        }
    }
}
