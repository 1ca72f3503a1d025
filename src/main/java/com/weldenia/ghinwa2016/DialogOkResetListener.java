/*
 * A click on any button of the dialog clears the activity's showingTrackInfo flag; the which
 * argument is not consulted.
 */
package com.weldenia.ghinwa2016;

import android.content.DialogInterface;

final class DialogOkResetListener implements DialogInterface.OnClickListener {

		final Audio63360 audio;

		DialogOkResetListener(Audio63360 audio) {
			this.audio = audio;
		}

		public final void onClick(final DialogInterface dialog, final int which) {
			audio.showingTrackInfo = false;
		}

	}
