package com.weldenia.ghinwa2016;

/**
 * Refreshes the seek bar and time label. It reposts itself every 1000 ms only while playing, so
 * after a pause or stop it must be posted again.
 */
final class ProgressUpdateRunnable10 implements Runnable
{

    final Audio91937 activity;


    ProgressUpdateRunnable10( Audio91937 activity )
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
                    // A position of -1 is still passed to the seek bar, while the label shows
                    // "0:00".
                    activity.seekBar.setProgress( position );

                    // Show the time in the time label
                    activity.setCurrentTime( "0:00" );
                }

                // If the music is playing, delay the next progress update
                if ( activity.audioService.isPlaying() )
                    activity.seekBar.postDelayed( activity.progressRunnable, 1000L );
            }
        }
    }

}
