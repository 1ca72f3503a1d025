/*
 * Clears Audio63368's showingTrackInfo flag when any button of the attached dialog is clicked,
 * whatever its which value.
 */
package com.weldenia.ghinwa2016;

import android.content.DialogInterface;

final class DismissFlagClickListener implements DialogInterface.OnClickListener {

	final Audio63368 activity;
	
	DismissFlagClickListener(Audio63368 activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.showingTrackInfo = false;
	}
	
}
