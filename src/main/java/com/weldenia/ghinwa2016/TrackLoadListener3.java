/*
 * Passes a loaded track together with its item to showTrackInfo. On error, codes -3 and -1 store
 * the url in player.lastHtml, and any other code leaves the player unchanged.
 */
package com.weldenia.ghinwa2016;

final class TrackLoadListener3 implements TrackLoadListener {


		final Audio63363 player;
		final AudioItem item;

		TrackLoadListener3(Audio63363 player, AudioItem item) {
			this.player = player;
			this.item = item;
		}

		
		public final void onTrackLoaded(final StreamMetadata track) {
			player.showTrackInfo(item, track);
		}

		public final void onError(final String url, final int errorCode) {
			String msg;

			msg = "onError: " + errorCode + " for: " + url;

			switch (errorCode) {

			case -3:
			case -1:
				player.lastHtml = url;
				break;

			default:
				break;
			}
		}
	}
