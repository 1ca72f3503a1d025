package com.weldenia.ghinwa2016;

final class TrackInfoRunnable6 implements Runnable {
final Audio85993 activity;
final AudioItem item;

/**
 * Fallback display that fills only the title and description. Every other field is blanked, so no values
 * from an earlier track remain.
 */
public final void run()
{
    activity.removeDialog(3);
    activity.pendingTrackInfoItem = null;
    activity.trackInfoLoader = null;
    activity.trackInfoTitle = item.getTitle();
    activity.trackInfoArtist = "";
    activity.trackInfoAlbum = "";
    activity.trackInfoYear = "";
    activity.trackInfoShoutcast = "";
    activity.trackInfoDescription = item.getDescription();
    activity.showingTrackInfo = true;
    activity.showDialog(2);
}

TrackInfoRunnable6(Audio85993 audio85993, AudioItem audioitem)
{
	activity = audio85993;
    item = audioitem;
    }
}
