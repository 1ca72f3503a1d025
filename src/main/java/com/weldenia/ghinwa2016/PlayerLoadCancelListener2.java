/*
 * Cancelling the dialog stops infoTask with interruption allowed, clears infoTask and pendingItem
 * and removes dialog 3. When no infoTask exists, nothing happens.
 */
package com.weldenia.ghinwa2016;

import android.content.DialogInterface;

final class PlayerLoadCancelListener2 implements DialogInterface.OnCancelListener {
		final Audio63363 audio;

		PlayerLoadCancelListener2(Audio63363 audio) {
			this.audio = audio;
		}

		public final void onCancel(final DialogInterface dialog) {
			if (audio.infoTask != null) {
				audio.infoTask.cancel(true);

				audio.infoTask = null;
				audio.pendingItem = null;

				audio.removeDialog(3);
			}
		}
}
