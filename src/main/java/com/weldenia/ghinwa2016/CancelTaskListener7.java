/*
 * When the dialog is cancelled, cancels the running track-info loader, forgets the pending item
 * and removes dialog 3. With no loader, it does nothing at all.
 */
package com.weldenia.ghinwa2016;

import android.content.DialogInterface;

final class CancelTaskListener7 implements DialogInterface.OnCancelListener {
	final Audio85993 activity;

	public final void onCancel(DialogInterface dialoginterface) {
		if (activity.trackInfoLoader != null) {
			activity.trackInfoLoader.cancel(true);
			activity.trackInfoLoader = null;
			activity.pendingTrackInfoItem = null;
			activity.removeDialog(3);
		}
	}

	CancelTaskListener7(Audio85993 audio85993) {
		activity = audio85993;
	}
}
