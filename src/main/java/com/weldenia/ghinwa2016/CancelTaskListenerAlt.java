/*
 * On cancel, stops Audio74605's running track-info task with interruption, clears task and item
 * through the activity's static helpers, and removes dialog 3; otherwise does nothing.
 */
package com.weldenia.ghinwa2016;

import android.content.DialogInterface;

final class CancelTaskListenerAlt implements DialogInterface.OnCancelListener {
	
	final Audio74605 activity;
	
	CancelTaskListenerAlt(Audio74605 activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog) {
		if (activity.trackInfoTask != null) {
			activity.trackInfoTask.cancel(true);
			Audio74605.clearTrackInfoTask(activity);
			Audio74605.clearTrackInfoItem(activity);
			activity.removeDialog(3);
		}
	}

}
