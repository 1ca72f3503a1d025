package com.weldenia.ghinwa2016;

final class TrackInfoCallback13 implements TrackInfoListener {
final Audio85993 activity;
final AudioItem item;

/**
 * Replaces loading dialog 3 with info dialog 2. A null trackinfo blanks artist, album and year, so
 * values from an earlier track never remain. The title and description always come from the item.
 */
public final void onTrackInfo(TrackInfo trackinfo)
{
    activity.removeDialog(3);
    activity.pendingTrackInfoItem = null;
    activity.trackInfoTitle = item.getTitle();
    if (trackinfo != null)
    {
    	activity.trackInfoArtist = trackinfo.getArtist();
    	activity.trackInfoAlbum = trackinfo.getAlbum();
    	activity.trackInfoYear = trackinfo.getYear();
    } else
    {
    	activity.trackInfoArtist = "";
    	activity.trackInfoAlbum = "";
    	activity.trackInfoYear = "";
    }
    activity.trackInfoShoutcast = "";
    activity.trackInfoDescription = item.getDescription();
    activity.showingTrackInfo = true;
    activity.trackInfoLoader = null;
    activity.showDialog(2);
}

TrackInfoCallback13(Audio85993 audio85993, AudioItem audioitem)
{
    activity = audio85993;
    item = audioitem;
    }
}
