/*
 * Any button of the dialog, whatever its which value, clears the activity's showingTrackInfo flag,
 * as cancelling does in DialogCancelListener4.
 */
package com.weldenia.ghinwa2016;

import android.content.DialogInterface;

final class DialogClickListener3 implements DialogInterface.OnClickListener
{
	final Audio63260 activity;

	DialogClickListener3( final Audio63260 activity )
	{
		this.activity = activity;
	}

	@Override
	public void onClick( final DialogInterface dialog, final int which )
	{
		activity.showingTrackInfo = false;
	}
}
