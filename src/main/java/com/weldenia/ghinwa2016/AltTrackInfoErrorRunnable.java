/*
 * Runs when track info can't be fetched: closes dialog 3 and shows a long toast with the
 * unable_to_get_track_info string.
 */
package com.weldenia.ghinwa2016;

import android.widget.Toast;

final class AltTrackInfoErrorRunnable implements Runnable {
	final Audio85982 activity;

	AltTrackInfoErrorRunnable(Audio85982 activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info,
				Toast.LENGTH_LONG).show();
	}
}
