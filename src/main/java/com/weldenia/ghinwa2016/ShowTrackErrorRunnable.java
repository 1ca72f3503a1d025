/*
 * Removes dialog 3 and shows the unable_to_get_track_info string as a long toast.
 */
package com.weldenia.ghinwa2016;

import android.widget.Toast;

final class ShowTrackErrorRunnable implements Runnable
{
	final Audio63260 activity;

	ShowTrackErrorRunnable( final Audio63260 activity )
	{
		this.activity = activity;
	}

	@Override
	public void run()
	{
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}

}
