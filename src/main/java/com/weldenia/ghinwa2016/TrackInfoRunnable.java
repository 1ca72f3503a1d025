/*
 * Ends a pending track-info lookup for one item and opens dialog 2 from the item's own title and
 * description.
 */
package com.weldenia.ghinwa2016;

final class TrackInfoRunnable
        implements Runnable
{
    private final AudioItem item;
    private final Audio63245 audio;

    TrackInfoRunnable(Audio63245 audio, AudioItem item)
    {
        this.audio = audio;
        this.item = item;
    }

    /**
     * Shows dialog 2 with only the item's title and description. Artist, album, year and shoutcast are set
     * to empty strings.
     */
    @Override
    public final void run()
    {
        audio.removeDialog(3);
        audio.pendingTrackItem = null;
        // The task is cleared before the fields are filled and dialog 2 is shown.
        audio.trackInfoTask = null;
        String title = item.getTitle();
        audio.trackInfoTitle = title;
        title = "";
        audio.trackInfoArtist = title;
        title = "";
        audio.trackInfoAlbum = title;
        title = "";
        audio.trackInfoYear = title;
        title = "";
        audio.trackInfoShoutcast = title;
        title = item.getDescription();
        audio.trackInfoDescription = title;
        // DialogCancelListener and DialogClickListener set this flag back to false.
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
