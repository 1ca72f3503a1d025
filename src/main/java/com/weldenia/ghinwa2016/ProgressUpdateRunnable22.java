package com.weldenia.ghinwa2016;

/**
 * Updates the seek bar and time label. It reposts every 1000 ms only while playing, so it must be
 * posted again after a pause or stop.
 */
final class ProgressUpdateRunnable22 implements Runnable
{

    final Audio92023 activity;


    ProgressUpdateRunnable22( Audio92023 activity )
    {
        super();
        this.activity = activity;
    }


    public final void run()
    {
        // Move the progress slider
        if ( activity.audioService != null ) {
            // Ensure the seekbar is available
            if ( activity.seekBar != null ) {
                int position = activity.audioService.getPosition();
                if ( position != -1 ) {
                    activity.seekBar.setProgress( position );
                    activity.setCurrentTime( TimeFormatter.format( position ) );
                }
                else {
                    // -1 is still handed to the seek bar, while the label reads "0:00".
                    activity.seekBar.setProgress( position );

                    // Show the time in the time label
                    activity.setCurrentTime( "0:00" );
                }

                // If the music is playing, delay the next progress update
                if ( activity.audioService.isPlaying() )
                    activity.seekBar.postDelayed( activity.progressUpdater, 1000L );
            }
        }
    }

}
