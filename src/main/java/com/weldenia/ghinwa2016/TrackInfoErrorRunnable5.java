/*
 * Removes dialog 3 and shows a long toast with the unable_to_get_track_info string, using the
 * activity as the context.
 */
package com.weldenia.ghinwa2016;

import android.widget.Toast;

final class TrackInfoErrorRunnable5 implements Runnable {

		final Audio63360 audio;

		TrackInfoErrorRunnable5(Audio63360 audio) {
			this.audio = audio;
		}

		public final void run() {
			audio.removeDialog(3);
			Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
		}
}
