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
		 * Swaps dialog 3 for dialog 2, setting showingTrackInfo first, then requests a download
		 * for the item's key.
		 */
		public final void run() {
			player.removeDialog(3);

			Audio63368.showTrackInfo(player, item, track);
			Audio63368.showProgressIndicator(player);

			player.showingTrackInfo = true;
			player.showDialog(2);

			Audio63368.requestDownload(player, item.getKey());
		}
	}
