/*
 * Sets the seek bar and current-time label from the player's position, and reschedules itself
 * through progressUpdater every 1000 ms while the player is playing.
 */
package com.weldenia.ghinwa2016;

final class Progress2Task implements Runnable {
    final Audio63263 audio;

    Progress2Task(Audio63263 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        // With no service or no seek bar the run ends without rescheduling, which stops the chain.
        if (this.audio.audioService != null) {
            if (this.audio.seekBar == null) {
                return;
            }
            int position = this.audio.audioService.getPosition();
            // A position of -1 shows 0:00, though the bar still receives -1 as its progress.
            if (position != -1) {
                this.audio.seekBar.setProgress(position);
                this.audio.setCurrentTime(TimeFormatter.format(position));
            } else {
                this.audio.seekBar.setProgress(position);
                this.audio.setCurrentTime("0:00");
            }
            // Once playback stops the chain ends, and only a new post of progressUpdater starts it
            // again.
            if (this.audio.audioService.isPlaying()) {
                this.audio.seekBar.postDelayed(this.audio.progressUpdater, 1000);
            }
        }
    }
}
