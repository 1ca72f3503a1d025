/*
 * Acts only on user drags while audioService is bound. It seeks the service to the new progress
 * when isPlayingPlaylist is true, and shows the formatted progress as the current time either way.
 * Touch start and stop do nothing.
 */
package com.weldenia.ghinwa2016;

import android.widget.SeekBar;

final class SeekBarListener5 implements SeekBar.OnSeekBarChangeListener {


		final Audio63363 audio;

		SeekBarListener5(Audio63363 audio) {
			this.audio = audio;
		}

		public final void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
			if (fromUser == true && audio.audioService != null) {
				if (audio.isPlayingPlaylist() == true) {
					audio.audioService.seekTo(progress);
				}

				audio.setCurrentTime(TimeFormatter.format(progress));
			}
		}

		public final void onStartTrackingTouch(final SeekBar seekBar) {

		}

		public final void onStopTrackingTouch(final SeekBar seekBar) {

		}
	}
