/*
 * Scrolls the given ScrollView to the vertical position saved in the activity's trackInfoScrollY,
 * keeping x at 0.
 */
package com.weldenia.ghinwa2016;

import android.widget.ScrollView;

final class ScrollRunnable2 implements Runnable {
	
	final Audio63368 activity;
	final ScrollView scrollView;
	
	ScrollRunnable2(Audio63368 activity, ScrollView scrollView) {
		this.activity = activity;
		this.scrollView = scrollView;
	}
	
	public final void run() {
		scrollView.scrollTo(0, activity.trackInfoScrollY);
	}
	
}
