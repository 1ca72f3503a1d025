package com.weldenia.ghinwa2016;

import android.view.View;

/**
 * Each run shows or hides the time view by the flag, then flips it, so successive runs alternate.
 */
final class IndicatorBlinkRunnableAlt implements Runnable {
	
	final Audio74604 activity;
	
	IndicatorBlinkRunnableAlt(Audio74604 activity) {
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
