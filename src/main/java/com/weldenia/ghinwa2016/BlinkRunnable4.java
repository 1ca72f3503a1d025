/*
 * Toggles the current-time view between visible and invisible on each run, using the activity's
 * finishing flag as the blink phase; nothing happens while that view is null.
 */
package com.weldenia.ghinwa2016;

import android.view.View;

final class BlinkRunnable4 implements Runnable
{
	final Audio63260 activity;

	BlinkRunnable4( final Audio63260 activity )
	{
		this.activity = activity;
	}

	@Override
	public void run()
	{
		if ( activity.timeCurrentView != null )
		{
			if ( activity.finishing )
			{
				activity.timeCurrentView.setVisibility( View.VISIBLE );
			}
			else
			{
				activity.timeCurrentView.setVisibility( View.INVISIBLE );
			}

			activity.finishing = !activity.finishing;
		}
	}
}
