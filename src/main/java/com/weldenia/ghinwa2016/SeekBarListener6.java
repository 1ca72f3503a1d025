/*
 * Applies user drags on the seek bar to Audio74605's player. The time text follows the thumb, but
 * the service seeks only when isPlayingPlaylist() holds. Changes from code (fromUser false), or
 * drags while no service is bound, are ignored.
 */
package com.weldenia.ghinwa2016;

import android.widget.SeekBar;

final class SeekBarListener6 implements SeekBar.OnSeekBarChangeListener {
	
	final Audio74605 activity;
	
	SeekBarListener6(Audio74605 activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (fromUser && (activity.audioService != null)) {
			if (activity.isPlayingPlaylist())
				activity.audioService.seekTo(progress);
			activity.setTimeCurrent(Audio74605.formatTime(progress));
		}
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {}
	
	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {}
	
}
