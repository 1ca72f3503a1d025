/*
 * Copies the service's playback position to the seek bar and the current-time label, then reposts
 * audio.progressRunnable one second later on the seek bar while the service is still playing; when
 * it is not, the chain of posts ends.
 */
package com.weldenia.ghinwa2016;

final class ProgressUpdater
        implements Runnable
{
    final Audio63245 audio;

    ProgressUpdater(Audio63245 audio)
    {
        this.audio = audio;
    }

    @Override
    public final void run()
    {
        // Without a service or seek bar it returns without reposting, so the updates stop.
        if (audio.audioService == null)
        {
            return;
        }
        if (audio.seekBar == null)
        {
            return;
        }
        int progress = audio.audioService.getPosition();
        // A position of -1 shows "0:00", and the bar still receives -1, which ProgressBar clamps
        // to its minimum.
        if (progress != -1)
        {
            String formattedTime;
            audio.seekBar.setProgress(progress);
            formattedTime = TimeFormatter.format(progress);
            audio.setTimeCurrent(formattedTime);
        }
        else
        {
            String timeZero = "0:00";
            audio.seekBar.setProgress(progress);
            audio.setTimeCurrent(timeZero);
        }
        boolean playing = audio.audioService.isPlaying();
        if (playing)
        {
            audio.seekBar.postDelayed(audio.progressRunnable, 1000L);
        }
    }
}
