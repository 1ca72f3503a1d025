/*
 * Scrolls the given view to x 0 and the activity's trackInfoScrollY. The offset is read when run
 * executes, not when the runnable is built.
 */
package com.weldenia.ghinwa2016;

import android.widget.ScrollView;

final class PlayerScrollRunnable implements Runnable {

		final Audio63363 player;
		final ScrollView view;

		PlayerScrollRunnable(Audio63363 audio, ScrollView view) {
			this.player = audio;
			this.view = view;
		}

		public final void run() {
			view.scrollTo(0, player.trackInfoScrollY);
		}
	}
