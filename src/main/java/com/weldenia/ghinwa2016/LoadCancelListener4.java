package com.weldenia.ghinwa2016;

import android.content.DialogInterface;

final class LoadCancelListener4 implements DialogInterface.OnCancelListener {
		final Audio63360 audio;

		LoadCancelListener4(Audio63360 audio) {
			this.audio = audio;
		}

		/**
		 * Does nothing without a trackTask; otherwise cancels it, interrupting if running, then
		 * resets state and closes dialog 3.
		 */
		public final void onCancel(final DialogInterface dialog) {
			if (audio.trackTask != null) {
				audio.trackTask.cancel(true);

				audio.trackTask = null;
				audio.pendingItem = null;

				audio.removeDialog(3);
			}
		}
}
