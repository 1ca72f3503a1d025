/*
 * When the dialog is cancelled, stops a running track-info task with interruption, clears the task
 * and pending item, and removes dialog 3; with no task it does nothing.
 */
package com.weldenia.ghinwa2016;

import android.content.DialogInterface;

final class CancelTaskListener3 implements DialogInterface.OnCancelListener {
	
	final Audio63368 activity;
	
	CancelTaskListener3(Audio63368 activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog) {
		if (activity.trackInfoTask != null) {
			activity.trackInfoTask.cancel(true);
			activity.trackInfoTask = null;
			activity.pendingTrackItem = null;
			activity.removeDialog(3);
		}
	}

}
