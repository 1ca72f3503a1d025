/*
 * Removes dialog 3 and shows a long toast saying the track info could not be fetched.
 */
package com.weldenia.ghinwa2016;

import android.widget.Toast;

final class UnableToGetInfoRunnable implements Runnable {
final Audio85993 activity;

public final void run()
{
	activity.removeDialog(3);
    Toast.makeText(activity, R.string.unable_to_get_track_info, 1).show();
}

UnableToGetInfoRunnable(Audio85993 audio85993)
{
    activity = audio85993;
    }
}
