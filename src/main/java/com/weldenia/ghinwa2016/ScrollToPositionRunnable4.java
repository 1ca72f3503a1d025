/*
 * Scrolls the given view to x 0 and the activity's trackInfoScrollY, which is read when run rather
 * than when the runnable is built.
 */
package com.weldenia.ghinwa2016;

import android.widget.ScrollView;

final class ScrollToPositionRunnable4 implements Runnable
{
	final Audio63260 activity;
	final ScrollView scrollView;

	ScrollToPositionRunnable4( final Audio63260 activity, final ScrollView scrollView )
	{
		this.activity = activity;
		this.scrollView = scrollView;
	}

	@Override
	public void run()
	{
		scrollView.scrollTo( 0, activity.trackInfoScrollY );
	}
}
