package com.weldenia.ghinwa2016;

final class MetadataCallback
        implements TrackInfoListener
{
    private final AudioItem item;
    private final Audio63245 audio;

    MetadataCallback(Audio63245 audio, AudioItem item)
    {
        this.audio = audio;
        this.item = item;
    }

    /**
     * Title and description always come from the item, and the shoutcast field is always cleared. Artist,
     * album and year come from info, or are empty strings when info is null.
     */
    @Override
    public final void onTrackInfo(TrackInfo info)
    {
        audio.removeDialog(3);
        audio.pendingTrackItem = null;
        String title = item.getTitle();
        audio.trackInfoTitle = title;
        if (info != null)
        {
            title = info.getArtist();
            audio.trackInfoArtist = title;
            title = info.getAlbum();
            audio.trackInfoAlbum = title;
            title = info.getYear();
            audio.trackInfoYear = title;
        }
        else
        {
            title = "";
            audio.trackInfoArtist = title;
            title = "";
            audio.trackInfoAlbum = title;
            title = "";
            audio.trackInfoYear = title;
        }
        title = "";
        audio.trackInfoShoutcast = title;
        title = item.getDescription();
        audio.trackInfoDescription = title;
        audio.showingTrackInfo = true;
        // Here the task is dropped after the fields are filled and just before dialog 2 is
        // shown. TrackInfoRunnable drops it before filling them.
        audio.trackInfoTask = null;
        audio.showDialog(2);
    }
}
