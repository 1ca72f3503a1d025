/*
 * After a track's metadata loads, removes dialog 3 and fills the info fields before showing dialog
 * 2, so the dialog opens already filled. It then plays the item at its position in the playlist.
 */
package com.weldenia.ghinwa2016;

final class TrackLoadedRunnable3 implements Runnable {
    final AudioItem item;
    final StreamMetadata metadata;
    final Audio85993 activity;

    public final void run()
    {
        activity.removeDialog(3);
        activity.setTrackInfo(item, metadata);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
        activity.playTrackAt(activity.playlist.indexOf(item));
    }
    
    TrackLoadedRunnable3(Audio85993 audio85993, AudioItem audioitem, StreamMetadata streammetadata)
    {
        activity = audio85993;
        item = audioitem;
        metadata = streammetadata;
    }
}
