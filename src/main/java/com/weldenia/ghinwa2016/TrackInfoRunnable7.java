package com.weldenia.ghinwa2016;

final class TrackInfoRunnable7 implements Runnable
{

    final Audio91937 activity;
    final AudioItem item;


    TrackInfoRunnable7( Audio91937 activity, AudioItem item )
    {
        super();
        this.activity = activity;
        this.item = item;
    }


    /**
     * Shows the dialog with only the item's title and description. Every other field is blanked, so
     * nothing from an earlier track remains.
     */
    public final void run()
    {
        // Remove the progress dialog
        activity.removeDialog( 3 );

        activity.pendingTrackItem = null;
        activity.pendingTask = null;

        // Show the track information dialog
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        activity.showingTrackInfo = true;
        activity.showDialog( 2 );
    }

}
