/*
 * Fills the owning screen's track-info fields when track information arrives for item, then opens
 * dialog 2 after dismissing dialog 3.
 */
package com.weldenia.ghinwa2016;

final class TrackInfoCallback15 implements TrackInfoListener
{

    final Audio91937 activity;
    final AudioItem item;


    TrackInfoCallback15( Audio91937 activity, AudioItem item )
    {
        super();
        this.activity = activity;
        this.item = item;
    }


    @Override
    public final void onTrackInfo( TrackInfo trackInfo )
    {
        // Remove the progress dialog
        activity.removeDialog( 3 );

        // Clearing the pending item here, and the pending task below, means a later cancel handled
        // by CancelTaskOnCancelListener3 finds no task to cancel.
        activity.pendingTrackItem = null;

        // Show the track information dialog
        activity.trackInfoTitle = item.getTitle();
        if ( trackInfo != null ) {
            activity.trackInfoArtist = trackInfo.getArtist();
            activity.trackInfoAlbum = trackInfo.getAlbum();
            activity.trackInfoYear = trackInfo.getYear();
        }
        else {
            // A null trackInfo blanks artist, album and year instead of leaving the values of an
            // earlier track.
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        // Shoutcast is always blank on this path; title and description come from the item.
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        activity.showingTrackInfo = true;
        activity.pendingTask = null;
        activity.showDialog( 2 );
    }

}
