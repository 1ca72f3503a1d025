/*
 * Cancelling the dialog this listener is attached to clears the activity's showingTrackInfo flag;
 * nothing else changes.
 */
package com.weldenia.ghinwa2016;

import android.content.DialogInterface;

final class DialogCancelResetListener implements DialogInterface.OnCancelListener {
		final Audio63360 audio;

		DialogCancelResetListener(Audio63360 audio) {
			this.audio = audio;
		}

		public final void onCancel(final DialogInterface dialog) {
			audio.showingTrackInfo = false;
		}
}
