/*
 * Each run shows timeCurrent when pendingAdvance is true and hides it when false, then flips the
 * flag, so repeated posts make it blink. With no view, the flag stays as it is.
 */
package com.weldenia.ghinwa2016;

import android.view.View;

final class IndicatorBlinkRunnableAlt implements Runnable {
	
	final Audio74605 activity;
	
	IndicatorBlinkRunnableAlt(Audio74605 activity) {
		this.activity = activity;
	}
	
	public final void run() {
		if (activity.timeCurrent != null) {
			if (activity.pendingAdvance) {
				activity.timeCurrent.setVisibility(View.VISIBLE);
			} else {
				activity.timeCurrent.setVisibility(View.INVISIBLE);
			}
			activity.pendingAdvance = !activity.pendingAdvance;
		}
	}
	
}
