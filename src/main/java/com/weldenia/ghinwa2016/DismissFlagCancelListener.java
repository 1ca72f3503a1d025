/*
 * Clears Audio63368's showingTrackInfo flag when the attached dialog is cancelled, for example
 * with the Back key.
 */
package com.weldenia.ghinwa2016;

import android.content.DialogInterface;

final class DismissFlagCancelListener implements DialogInterface.OnCancelListener {
	
	final Audio63368 activity;
	
	DismissFlagCancelListener(Audio63368 activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog) {
		activity.showingTrackInfo = false;
	}
	
}
