package com.weldenia.ghinwa2016;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo on a click, whichever button was pressed.
 */
final class DismissFlagClickListenerAlt implements DialogInterface.OnClickListener {

	final Audio74604 activity;
	
	DismissFlagClickListenerAlt(Audio74604 activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.showingTrackInfo = false;
	}
	
}
