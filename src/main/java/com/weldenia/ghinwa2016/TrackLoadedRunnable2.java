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
		 * Swaps dialog 3 for dialog 2, setting showingTrackInfo first, then requests a download
		 * for the item's key.
		 */
		public final void run() {
			audio.removeDialog(3);

			Audio63363.showTrackInfo(audio, item, track);
			Audio63363.showProgressAction(audio);

			audio.showingTrackInfo = true;
			audio.showDialog(2);

			Audio63363.requestDownload(audio, item.getKey());
		}
	}
