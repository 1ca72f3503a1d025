package com.weldenia.ghinwa2016;

import android.content.DialogInterface;

final class PlayerLoadCancelListener2 implements DialogInterface.OnCancelListener {
		final Audio63363 audio;

		PlayerLoadCancelListener2(Audio63363 audio) {
			this.audio = audio;
		}

		/**
		 * Does nothing without a trackInfoTask; otherwise cancels it, interrupting if running,
		 * then resets state and closes dialog 3.
		 */
		public final void onCancel(final DialogInterface dialog) {
			if (audio.trackInfoTask != null) {
				audio.trackInfoTask.cancel(true);

				Audio63363.resetTrackInfo(audio);
				Audio63363.hideProgressAction(audio);

				audio.removeDialog(3);
			}
		}
}
