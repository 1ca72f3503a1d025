/*
 * When the dialog is cancelled while a track-info task exists, cancels that task with
 * interruption, forgets it and the pending item, and removes dialog 3.
 */
package com.weldenia.ghinwa2016;

import android.content.DialogInterface;

final class CancelTaskListener implements DialogInterface.OnCancelListener
{
	final Audio63260 activity;

	CancelTaskListener( final Audio63260 activity )
	{
		this.activity = activity;
	}

	@Override
	public void onCancel( final DialogInterface dialog )
	{
		if ( activity.infoTask != null )
		{
			activity.infoTask.cancel( true );
			activity.infoTask = null;
			activity.pendingItem = null;
			activity.removeDialog(3);
		}
	}
}
