/*
 * Handles arriving track info: it closes dialog 3, clears pendingItem and infoTask, fills the
 * track fields and then shows dialog 2 with showingTrackInfo set. Title and description always
 * come from the item, and trackShoutcast is always blanked.
 */
package com.weldenia.ghinwa2016;

final class TrackMetadataListener implements TrackInfoListener {


		final Audio63363 player;
		final AudioItem item;

		TrackMetadataListener(Audio63363 player, AudioItem item) {
			this.player = player;
			this.item = item;
		}

		public final void onTrackInfo(final TrackInfo info) {
			player.removeDialog(3);
			player.pendingItem = null;

			player.trackTitle = item.getTitle();

			// A null info blanks artist, album and year to empty strings rather than leaving
			// earlier values in place.
			if (info != null) {
				player.trackArtist = info.getArtist();
				player.trackAlbum = info.getAlbum();
				player.trackYear = info.getYear();

			} else {
				player.trackArtist = "";
				player.trackAlbum = "";

				player.trackYear = "";
			}

			player.trackShoutcast = "";
			player.trackDescription = item.getDescription();

			player.showingTrackInfo = true;
			player.infoTask = null;

			player.showDialog(2);
		}
	}
