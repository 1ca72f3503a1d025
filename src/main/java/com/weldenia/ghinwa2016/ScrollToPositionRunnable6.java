/*
 * Scrolls the given view to x 0 and the activity's trackInfoScrollY, reading the offset when run
 * executes.
 */
package com.weldenia.ghinwa2016;

import android.widget.ScrollView;

final class ScrollToPositionRunnable6 implements Runnable {

		final Audio63360 player;
		final ScrollView view;

		ScrollToPositionRunnable6(Audio63360 audio, ScrollView view) {
			this.player = audio;
			this.view = view;
		}

		public final void run() {
			view.scrollTo(0, player.trackInfoScrollY);
		}
	}
