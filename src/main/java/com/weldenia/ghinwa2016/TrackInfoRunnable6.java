package com.weldenia.ghinwa2016;

final class TrackInfoRunnable6 implements Runnable {
final Audio85993 activity;
final AudioItem item;

/**
 * Fallback display that fills only the title and URL. Every other field is blanked, so no values
 * from an earlier track remain.
 */
public final void run()
{
    activity.removeDialog(3);
    Audio85993.stopInfoLoading(activity);
    Audio85993.clearTrackInfo(activity);
    activity.trackInfoTitle = item.getTitle();
    activity.trackInfoArtist = "";
    activity.trackInfoAlbum = "";
    activity.trackInfoYear = "";
    activity.trackInfoShoutcast = "";
    activity.trackInfoUrl = item.getUrl();
    Audio85993.updateTrackInfoViews(activity);
    activity.showingTrackInfo = true;
    activity.showDialog(2);
}

TrackInfoRunnable6(Audio85993 audio85993, AudioItem audioitem)
{
	activity = audio85993;
    item = audioitem;
    }
}
