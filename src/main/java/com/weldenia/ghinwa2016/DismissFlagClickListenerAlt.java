/*
 * Clears Audio74605's showingTrackInfo flag when any button of the attached dialog is clicked,
 * whatever its which value.
 */
package com.weldenia.ghinwa2016;

import android.content.DialogInterface;

final class DismissFlagClickListenerAlt implements DialogInterface.OnClickListener {

	final Audio74605 activity;
	
	DismissFlagClickListenerAlt(Audio74605 activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.showingTrackInfo = false;
	}
	
}
