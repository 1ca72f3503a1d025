package com.weldenia.ghinwa2016;

import android.content.DialogInterface;

final class LoadCancelListener4 implements DialogInterface.OnCancelListener {
		final Audio63361 audio;

		LoadCancelListener4(Audio63361 audio) {
			this.audio = audio;
		}

		/**
		 * Does nothing without an infoTask; otherwise cancels it, interrupting if running, then
		 * resets state and closes dialog 3.
		 */
		public final void onCancel(final DialogInterface dialog) {
			if (audio.infoTask != null) {
				audio.infoTask.cancel(true);

				Audio63361.resetTrackInfo(audio);
				Audio63361.hideProgressAction(audio);

				audio.removeDialog(3);
			}
		}
}
