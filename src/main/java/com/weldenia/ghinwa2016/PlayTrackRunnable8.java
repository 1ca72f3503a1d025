package com.weldenia.ghinwa2016;

/**
 * Shows the track info for item, then starts playback of it. The info dialog is already up when
 * playTrack is called.
 */
final class PlayTrackRunnable8 implements Runnable
{

    final Audio91937 activity;
    final AudioItem item;
    final StreamMetadata result;


    PlayTrackRunnable8( Audio91937 activity, AudioItem item, StreamMetadata result )
    {
        super();
        this.activity = activity;
        this.item = item;
        this.result = result;
    }


    public final void run()
    {
        // Remove the progress dialog
        activity.removeDialog( 3 );

        Audio91937.setTrackInfo( activity, item, result );
        activity.showingTrackInfo = true;
        activity.showDialog( 2 );
        activity.playTrack( activity.playlist.indexOf( item ) );
    }

}
