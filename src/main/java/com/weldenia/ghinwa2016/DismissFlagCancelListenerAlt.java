/*
 * Clears Audio74605's showingTrackInfo flag when the attached dialog is cancelled, for example
 * with the Back key or an outside touch.
 */
package com.weldenia.ghinwa2016;

import android.content.DialogInterface;

final class DismissFlagCancelListenerAlt implements DialogInterface.OnCancelListener {
	
	final Audio74605 activity;
	
	DismissFlagCancelListenerAlt(Audio74605 activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog) {
		activity.showingTrackInfo = false;
	}
	
}
