/*
 * Holds an item and its StreamMetadata so that run can apply them with applyTrackMetadata and
 * start playback of that item in the activity's playlist.
 */
package com.weldenia.ghinwa2016;

final class TrackLoadedRunnable2 implements Runnable {


		final Audio63363 audio;
		final AudioItem item;
		final StreamMetadata track;

		TrackLoadedRunnable2(Audio63363 audio, AudioItem item, StreamMetadata track) {
			this.audio = audio;
			this.item = item;
			this.track = track;
		}

		/**
		 * Swaps dialog 3 for dialog 2, setting showingTrackInfo first, then plays the item.
		 */
		public final void run() {
			audio.removeDialog(3);

			audio.applyTrackMetadata(item, track);

			audio.showingTrackInfo = true;
			audio.showDialog(2);

			// The playlist position comes from indexOf at run time, so it reflects the playlist
			// held when run executes.
			audio.playTrackAt(audio.playlist.indexOf(item));
		}
	}
