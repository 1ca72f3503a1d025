/*
 * Removes dialog 3 from Audio74605, then shows the unable_to_get_track_info string as a long
 * toast.
 */
package com.weldenia.ghinwa2016;

import android.widget.Toast;

final class TrackInfoErrorToastAlt implements Runnable {
	
	final Audio74605 activity;
	
	TrackInfoErrorToastAlt(Audio74605 activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.removeDialog(3);
		Toast toast = Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG);
		toast.show();
	}
	
}
