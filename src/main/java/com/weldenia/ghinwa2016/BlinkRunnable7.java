/*
 * Each run shows the current-time view when mediaReady is true and hides it otherwise, then flips
 * mediaReady, so repeated runs make the view blink. A null view ends the run without flipping.
 */
package com.weldenia.ghinwa2016;

import android.view.View;

final class BlinkRunnable7 implements Runnable {


		final Audio63363 audio;

		BlinkRunnable7(Audio63363 audio) {
			this.audio = audio;
		}

		public final void run() {
			if (audio.timeCurrentView == null) {
				return;
			}

			if (audio.mediaReady == true) {
				audio.timeCurrentView.setVisibility(View.VISIBLE);

			} else {
				audio.timeCurrentView.setVisibility(View.INVISIBLE);
			}

			if (audio.mediaReady == true) {
				audio.mediaReady = false;

			} else {
				audio.mediaReady = true;
			}
		}
	}
