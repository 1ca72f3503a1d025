/*
 * Reacts only to user-made progress changes while an audio service is set, seeking the service and
 * updating the time label.
 */
package com.weldenia.ghinwa2016;

import android.widget.SeekBar;

final class ProgressSeekListenerTwo implements SeekBar.OnSeekBarChangeListener
{

	final Audio74609 audio;

	ProgressSeekListenerTwo(Audio74609 audio)
	{
		this.audio = audio;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		if (fromUser && audio.audioService != null)
		{
			// Seeks only when this playlist is the one playing, but the label still follows the
			// thumb.
			if (audio.isPlayingPlaylist())
				audio.audioService.seekTo(progress);
			audio.setTimeCurrent(TimeFormatter.format(progress));
		}
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar)
	{
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar)
	{
	}

}
