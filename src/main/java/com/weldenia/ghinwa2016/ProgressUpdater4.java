/*
 * Each run copies the service's playback position to the seek bar and time label, then reposts
 * itself one second later while playback continues. With no seek bar, it asks for a player UI
 * update instead.
 */
package com.weldenia.ghinwa2016;

final class ProgressUpdater4 implements Runnable {
    final Audio74608 audio;

    ProgressUpdater4(Audio74608 audio) {
        this.audio = audio;
    }

    @Override
    public final void run() {
        if (audio.audioService != null) {
            if (audio.seekBar != null) {
                final int current = audio.audioService.getPosition();
                // A position of -1 still goes to the bar, but the label reads 0:00.
                if (current != -1) {
                    audio.seekBar.setProgress(current);
                    audio.setTimeCurrent(Audio74608.formatTime(current));
                } else {
                    audio.seekBar.setProgress(current);
                    audio.setTimeCurrent("0:00");
                }
                // Once playback stops, the loop ends until something posts progressRunnable again.
                if (audio.audioService.isPlaying())
                    audio.seekBar.postDelayed(audio.progressRunnable, 1000L);
            } else {
                Audio74608.updatePlayerUi();
            }
        }
    }
}
