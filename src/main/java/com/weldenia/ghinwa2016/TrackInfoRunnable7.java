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
     * Shows the dialog with only the item's title and location. Every other field is blanked, so
     * nothing from an earlier track remains.
     */
    public final void run()
    {
        // Remove the progress dialog
        activity.removeDialog( 3 );

        activity.clearPendingTask();
        activity.releaseTrackInfoLoader();

        // Show the track information dialog
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoLocation = item.getLocation();
        activity.prepareTrackInfoDialog();
        activity.showingTrackInfo = true;
        activity.showDialog( 2 );
    }

}
