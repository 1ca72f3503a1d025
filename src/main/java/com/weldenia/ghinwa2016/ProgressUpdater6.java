/*
 * Updates Audio85991's seek bar and current-time text from the player's position. While playback
 * continues it posts progressUpdater again on the seek bar after 1000 ms. It does nothing until
 * both the service and the seek bar exist.
 */
package com.weldenia.ghinwa2016;

final class ProgressUpdater6 implements Runnable {

    final Audio85991 audio;

    ProgressUpdater6(Audio85991 activity) {
        super();
        this.audio = activity;
    }

    @Override
    public final void run() {
        if (audio.audioService != null) {
            if (audio.seekBar != null) {
                int cpos = audio.audioService.getPosition();
                // A position of -1 is not formatted: the bar gets -1 and the text reads 0:00.
                if (cpos != -1) {
                    audio.seekBar.setProgress(cpos);
                    audio.setCurrentTime(TimeFormatter.format(cpos));
                } else {
                    audio.seekBar.setProgress(cpos);
                    audio.setCurrentTime("0:00");
                }
                // Once playback stops the loop ends until progressUpdater is posted again.
                if (audio.audioService.isPlaying()) {
                    audio.seekBar.postDelayed(audio.progressUpdater, 1000);
                }
            }
        }
    }
}
