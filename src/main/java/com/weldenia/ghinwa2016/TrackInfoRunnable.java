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
     * Shows dialog 2 with only the item's title and url. Artist, album, year and shoutcast are set
     * to empty strings.
     */
    @Override
    public final void run()
    {
        audio.removeDialog(3);
        Audio63245.hideProgressAction(audio);
        // The reset comes before the fields are assigned, so it cannot overwrite them.
        Audio63245.resetTrackInfoState(audio);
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
        title = item.getUrl();
        audio.trackInfoUrl = title;
        Audio63245.prepareTrackInfoDialog(audio);
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
