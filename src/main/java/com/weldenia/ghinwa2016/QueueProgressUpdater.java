/*
 * Copies the audio service position into the seek bar and current-time text, then reposts
 * seekUpdater after 1000 ms while the service is playing. A null audioService makes the run a
 * no-op.
 */
package com.weldenia.ghinwa2016;

final class QueueProgressUpdater implements Runnable {
    final Audio74611 audio;

    QueueProgressUpdater(Audio74611 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        if (this.audio.audioService != null) {
            if (this.audio.seekBar != null) {
                int newPos = this.audio.audioService.getPosition();
                // A position of -1 is still passed to setProgress, but the text reads 0:00 instead
                // of a formatted -1.
                if (newPos != -1) {
                    this.audio.seekBar.setProgress(newPos);
                    this.audio.setCurrentTimeText(TimeFormatter.format(newPos));
                } else {
                    this.audio.seekBar.setProgress(newPos);
                    this.audio.setCurrentTimeText("0:00");
                }
                if (this.audio.audioService.isPlaying()) {
                    this.audio.seekBar.postDelayed(this.audio.seekUpdater, 1000);
                    return;
                }
                return;
            }
            // With no seek bar it does not reschedule.
        }
    }
}
