/*
 * Handles seek bar drags for Audio63261: a user move always relabels the current time, and seeks
 * the player only while the activity's playlist is the one playing.
 */
package com.weldenia.ghinwa2016;

import android.widget.SeekBar;

final class ProgressSeekListenerAlt2 implements SeekBar.OnSeekBarChangeListener
{
	final Audio63261 activity;
	
	ProgressSeekListenerAlt2( final Audio63261 activity )
	{
		this.activity = activity;
	}
	
	@Override
	public void onProgressChanged( final SeekBar bar, final int position,
			final boolean fromUser )
	{
		// Programmatic setProgress calls arrive with fromUser false and are ignored, as are moves
		// made before a player is bound.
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
