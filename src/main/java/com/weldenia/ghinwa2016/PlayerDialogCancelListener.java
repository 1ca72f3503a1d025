/*
 * Cancelling the dialog this listener is attached to clears the activity's showingTrackInfo flag
 * and does nothing more.
 */
package com.weldenia.ghinwa2016;

import android.content.DialogInterface;

final class PlayerDialogCancelListener implements DialogInterface.OnCancelListener {
		final Audio63363 audio;

		PlayerDialogCancelListener(Audio63363 audio) {
			this.audio = audio;
		}

		public final void onCancel(final DialogInterface dialog) {
			audio.showingTrackInfo = false;
		}
}
