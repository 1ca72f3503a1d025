/*
 * Lets the user drag the seek bar: user moves update the time label and, only while the activity
 * is playing its own playlist, also seek the player.
 */
package com.weldenia.ghinwa2016;

import android.widget.SeekBar;

final class ProgressSeekListener3 implements SeekBar.OnSeekBarChangeListener
{
	final Audio63260 activity;

	ProgressSeekListener3( final Audio63260 activity )
	{
		this.activity = activity;
	}

	@Override
	public void onProgressChanged( final SeekBar bar, final int position, final boolean fromUser )
	{
		// fromUser is false for setProgress calls such as ProgressUpdateRunnable's, so those never
		// seek or relabel here.
		if ( fromUser && activity.audioService != null )
		{
			if ( activity.isPlayingPlaylist() )
			{
				activity.audioService.seekTo( position );
			}

			activity.setCurrentTime( TimeFormatter.format( position ) );
		}
	}

	@Override
	public void onStartTrackingTouch( final SeekBar bar )
	{
	}

	@Override
	public void onStopTrackingTouch( final SeekBar bar )
	{
	}
}
