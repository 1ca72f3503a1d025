/*
 * Each run shows timeCurrentView when listLoadPending is true and hides it when false, then flips
 * the flag, so repeated posts make it blink. With no view, nothing changes.
 */
package com.weldenia.ghinwa2016;

import android.view.View;

final class IndicatorBlinkRunnable implements Runnable {
	
	final Audio63368 activity;
	
	IndicatorBlinkRunnable(Audio63368 activity) {
		this.activity = activity;
	}
	
	public final void run() {
		if (activity.timeCurrentView != null) {
			if (activity.listLoadPending) {
				activity.timeCurrentView.setVisibility(View.VISIBLE);
			} else {
				activity.timeCurrentView.setVisibility(View.INVISIBLE);
			}
			activity.listLoadPending = !activity.listLoadPending;
		}
	}
	
}
