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
			player.pendingItem = null;

			// The task is dropped before the fields are filled; only title and description keep values,
			// the rest are blanked.
			player.infoTask = null;
			player.trackTitle = item.getTitle();
			player.trackArtist = "";
			player.trackAlbum = "";
			player.trackYear = "";
			player.trackShoutcast = "";
			player.trackDescription = item.getDescription();

			player.showingTrackInfo = true;
			player.showDialog(2);
		}
	}
