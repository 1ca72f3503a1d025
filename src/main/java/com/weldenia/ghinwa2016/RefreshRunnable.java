/*
 * Expands the host player's playlist and then refreshes the player, in that order.
 */
package com.weldenia.ghinwa2016;

final class RefreshRunnable implements Runnable {


	final PlayerHost host;

	RefreshRunnable(PlayerHost host) {
		this.host = host;
	}

	public final void run() {
		host.player.expandPlaylist();
		host.player.refresh();
	}
}
