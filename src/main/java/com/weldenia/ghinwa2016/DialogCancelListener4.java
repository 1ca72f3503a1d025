/*
 * Cancelling the dialog clears the activity's showingTrackInfo flag, the same effect a button
 * click has in DialogClickListener3.
 */
package com.weldenia.ghinwa2016;

import android.content.DialogInterface;

final class DialogCancelListener4 implements DialogInterface.OnCancelListener
{
	final Audio63260 activity;

	DialogCancelListener4( final Audio63260 activity )
	{
		this.activity = activity;
	}

	@Override
	public void onCancel( final DialogInterface dialog )
	{
		activity.showingTrackInfo = false;
	}
}
