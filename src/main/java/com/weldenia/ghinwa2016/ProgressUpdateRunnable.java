/*
 * Refreshes the seek bar and time label from the player position, then reposts
 * activity.progressRunnable on the seek bar after 1000 ms while playing, so ticking stops once
 * playback stops.
 */
package com.weldenia.ghinwa2016;

final class ProgressUpdateRunnable implements Runnable
{
	final Audio63260 activity;

	ProgressUpdateRunnable( final Audio63260 activity )
	{
		this.activity = activity;
	}

	@Override
	public void run()
	{
		if ( activity.audioService != null )
		{
			if ( activity.seekBar != null )
			{
				final int pos = activity.audioService.getPosition();
				// A position of -1 is still passed to setProgress, but the label reads 0:00.
				if ( pos != -1 )
				{
					activity.seekBar.setProgress( pos );
					activity.setCurrentTime( TimeFormatter.format( pos ) );
				}
				else
				{
					activity.seekBar.setProgress( pos );
					activity.setCurrentTime( "0:00" );
				}

				// keep updating once a second while playing
				if ( activity.audioService.isPlaying() )
				{
					activity.seekBar.postDelayed( activity.progressRunnable, 1000 );
				}
			}
		}
	}
}
