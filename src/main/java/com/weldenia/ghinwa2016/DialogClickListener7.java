/*
 * A click on any button, whatever its index i, only clears showingTrackInfo; cancelling is handled
 * by DialogCancelListener7.
 */
package com.weldenia.ghinwa2016;

import android.content.DialogInterface;

final class DialogClickListener7 implements DialogInterface.OnClickListener {
	final Audio85993 activity;

	public final void onClick(DialogInterface dialoginterface, int i) {
		activity.showingTrackInfo = false;
	}

	DialogClickListener7(Audio85993 audio85993) {
		activity = audio85993;
	}
}
