package com.weldenia.ghinwa2016;

final class TrackLoadedRunnable22 implements Runnable {
    final AudioItem item;
    final StreamMetadata metadata;
    final Audio85994 activity;

    /**
     * Dialog 3 is replaced by dialog 2 after the metadata is filled in, so the dialog opens
     * already filled; then the item plays.
     */
    public final void run()
    {
        activity.removeDialog(3);
        Audio85994.fillTrackInfo(activity, item, metadata);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
        activity.playTrack(activity.playlist.indexOf(item));
    }
    
    TrackLoadedRunnable22(Audio85994 audio85994, AudioItem audioitem, StreamMetadata streammetadata)
    {
        activity = audio85994;
        item = audioitem;
        metadata = streammetadata;
    }
}
