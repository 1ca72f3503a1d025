/*
 * Holds an item and its loaded StreamMetadata so that run can apply them through applyTrackInfo
 * and then start playback of that item.
 */
package com.weldenia.ghinwa2016;

final class PlayerTrackLoadedRunnable2 implements Runnable {


		final Audio63368 player;
		final AudioItem item;
		final StreamMetadata track;

		PlayerTrackLoadedRunnable2(Audio63368 player, AudioItem item, StreamMetadata track) {
			this.player = player;
			this.item = item;
			this.track = track;
		}

		/**
		 * Swaps dialog 3 for dialog 2, setting showingTrackInfo first, then plays the item.
		 */
		public final void run() {
			player.removeDialog(3);

			player.applyTrackInfo(item, track);

			player.showingTrackInfo = true;
			player.showDialog(2);

			// indexOf looks the item up in the playlist current at run time, not when the runnable
			// was built.
			player.playTrack(player.playlist.indexOf(item));
		}
	}
