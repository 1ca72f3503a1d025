package com.weldenia.ghinwa2016;

final class PlayTrackRunnable22 implements Runnable
{

    final Audio92023 activity;
    final AudioItem item;
    final StreamMetadata result;


    PlayTrackRunnable22( Audio92023 activity, AudioItem item, StreamMetadata result )
    {
        super();
        this.activity = activity;
        this.item = item;
        this.result = result;
    }


    /**
     * The info dialog is opened before playback starts. playTrack receives the item's index in
     * the playlist.
     */
    public final void run()
    {
        // Remove the progress dialog
        activity.removeDialog( 3 );

        // Show the track information dialog
        activity.setTrackInfo( item, result );
        activity.showingTrackInfo = true;
        activity.showDialog( 2 );

        // Play the selection
        activity.playTrack( activity.playlist.indexOf( item ) );
    }

}
