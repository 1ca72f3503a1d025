/*
 * Cancelling the dialog only clears the activity's showingTrackInfo flag, matching what
 * DialogClickListener7 does on a click.
 */
package com.weldenia.ghinwa2016;

import android.content.DialogInterface;

final class DialogCancelListener7
implements DialogInterface.OnCancelListener {
	final Audio85993 activity;

	public final void onCancel(DialogInterface dialoginterface) {
		activity.showingTrackInfo = false;
	}

	DialogCancelListener7(Audio85993 audio85993) {
		activity = audio85993;
	}
}
