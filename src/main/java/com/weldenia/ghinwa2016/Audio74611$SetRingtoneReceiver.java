/*
 * Receives the ringtone service's success and error broadcasts, which the activity registers for
 * while it is started; both are accepted and have no effect on the screen.
 */
package com.weldenia.ghinwa2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio74611$SetRingtoneReceiver extends BroadcastReceiver
{
	final Audio74611 activity;
	
	public Audio74611$SetRingtoneReceiver(Audio74611 activity)
	{
		this.activity = activity;
	}

	@Override
	public void onReceive(final Context context, final Intent intent)
	{
		final String action = intent.getAction();
		if ("com.weldenia.ghinwa2016.SetRingtoneService.RINGTONE_SET".equals(action))
		{
			// Nothing to do once the ringtone is set.
		}
		else if ("com.weldenia.ghinwa2016.SetRingtoneService.ERROR".equals(action))
		{
			// Errors are not reported here.
		}
	}
}
