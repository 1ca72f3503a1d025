package com.weldenia.ghinwa2016;

import android.content.DialogInterface;

final class CancelTaskListenerAlt implements DialogInterface.OnCancelListener {
	
	final Audio74604 activity;
	
	CancelTaskListenerAlt(Audio74604 activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog) {
		// With no trackInfoTask nothing happens; otherwise the task is cancelled, possibly
		// interrupting it, and its state is cleared.
		if (activity.trackInfoTask != null) {
			activity.trackInfoTask.cancel(true);
			activity.resetTrackInfoView();
			activity.clearTrackInfo();
			activity.removeDialog(3);
		}
	}

}
