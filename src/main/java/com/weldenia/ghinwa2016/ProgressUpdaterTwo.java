/*
 * Polls the service position, copies it into the seek bar and time label, and reschedules
 * progressRunnable every 1000 ms while the service is playing.
 */
package com.weldenia.ghinwa2016;

final class ProgressUpdaterTwo implements Runnable
{
	final Audio74609 audio;

	ProgressUpdaterTwo(Audio74609 audio)
	{
		this.audio = audio;
	}

	@Override
	public final void run()
	{
		if (audio.audioService != null)
		{
			if (audio.seekBar != null)
			{
				final int current = audio.audioService.getPosition();
				// For -1 the bar is set to -1 and the label shows 0:00 instead of a formatted
				// time.
				if (current != -1)
				{
					audio.seekBar.setProgress(current);
					audio.setTimeCurrent(TimeFormatter.format(current));
				}
				else
				{
					audio.seekBar.setProgress(current);
					audio.setTimeCurrent("0:00");
				}
				if (audio.audioService.isPlaying())
					audio.seekBar.postDelayed(audio.progressRunnable, 1000L);
			}
		}
	}

}
