/*
 * Copies the audio service's position to the seek bar and time label, then posts the activity's
 * progressRunnable again after 1000 ms while playback continues. Once the service stops playing,
 * updates stop until the runnable is posted again.
 */
package com.weldenia.ghinwa2016;

/**
 * Runnable class for progress updates.
 */
final class ProgressUpdateRunnable8 implements Runnable {
    final Audio85977 audio;
    
    /**
     * Constructor.
     * @param activity Audio activity instance
     */
    ProgressUpdateRunnable8(Audio85977 activity) {
        audio = activity;
    }

    @Override
    public void run() {
        if (audio.audioService != null) {
            if (audio.seekBar != null) {
                int position = audio.audioService.getPosition();
            
                // A position of -1 still goes to the bar as is, while the label shows 0:00 instead
                // of a formatted time.
                if (position != -1) {
                    audio.seekBar.setProgress(position);
                    audio.setCurrentTime(TimeFormatter.format(position));
                } else {
                    audio.seekBar.setProgress(position);
                    audio.setCurrentTime("0:00");
                }

                if (audio.audioService.isPlaying()) {
                    audio.seekBar.postDelayed(audio.progressRunnable, 1000);
                }
            }
        }
    }
}
