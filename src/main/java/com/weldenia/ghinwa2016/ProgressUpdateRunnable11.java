/*
 * Updates the seek bar and time label from the player position, then reposts progressUpdater after
 * 1000 ms while playing, so the loop ends by itself once playback stops.
 */
package com.weldenia.ghinwa2016;

final class ProgressUpdateRunnable11 implements Runnable {

    @Override
    public final void run() {
        if (audio.audioService != null) {
            if (audio.seekBar != null) {
                int i = audio.audioService.getPosition();
                // A position of -1 still goes to the seek bar, but the label shows 0:00 instead of
                // a formatted time.
                if (i != -1) {
                    audio.seekBar.setProgress(i);
                    audio.setCurrentTime(TimeFormatter.format(i));
                } else {
                    audio.seekBar.setProgress(i);
                    audio.setCurrentTime("0:00");
                }
                if (audio.audioService.isPlaying()) {
                    // Nothing is posted when the player is not playing; a new run must be posted
                    // to restart the loop.
                    audio.seekBar.postDelayed(audio.progressUpdater, 1000L);
                }
            }
        }
    }

    final Audio92310 audio;

    ProgressUpdateRunnable11(Audio92310 audio1) {
        audio = audio1;
    }
}
