package com.weldenia.ghinwa2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Receives broadcasts from the set ringtone service. */
public class Audio85994$SetRingtoneReceiver extends BroadcastReceiver
{
	final Audio85994 activity;

	/** Default constructor just saves its argument. */
	public Audio85994$SetRingtoneReceiver(Audio85994 activity) { this.activity = activity; }
	
	/** Respond to intent broadcasts. */
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Both RINGTONE_SET and ERROR arrive here, and neither one changes the UI. Other actions
		// are ignored as well.
		String action = intent.getAction();
		if (! "com.weldenia.ghinwa2016.SetRingtoneService.RINGTONE_SET".equals(action)) {
			"com.weldenia.ghinwa2016.SetRingtoneService.ERROR".equals(action);
		}
	}
}
