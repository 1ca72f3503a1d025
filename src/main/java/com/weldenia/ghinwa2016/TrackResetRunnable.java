package com.weldenia.ghinwa2016;

final class TrackResetRunnable implements Runnable {


		final Audio63363 player;
		final AudioItem item;

		TrackResetRunnable(Audio63363 player, AudioItem item) {
			this.player = player;
			this.item = item;
		}

		public final void run() {
			player.removeDialog(3);
			Audio63363.hideProgressAction(player);

			// resetTrackInfo runs before the fields are filled; only title and url keep values,
			// the rest are blanked.
			Audio63363.resetTrackInfo(player);
			player.trackTitle = item.getTitle();
			player.trackArtist = "";
			player.trackAlbum = "";
			player.trackYear = "";
			player.trackShoutcast = "";
			player.trackUrl = item.getUrl();

			Audio63363.showProgressAction(player);

			player.showingTrackInfo = true;
			player.showDialog(2);
		}
	}
