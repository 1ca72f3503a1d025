package com.weldenia.ghinwa2016;

final class TrackLoadedRunnable22 implements Runnable {
    final AudioItem item;
    final StreamMetadata metadata;
    final Audio85994 activity;

    /**
     * Dialog 3 is replaced by dialog 2 after the metadata is posted and the views are updated, so
     * the dialog opens already filled.
     */
    public final void run()
    {
        activity.removeDialog(3);
        Audio85994.postTrackInfo(activity, item, metadata);
        Audio85994.updateTrackInfoViews(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
        Audio85994.setTrackTitle(activity, item.getName());
    }
    
    TrackLoadedRunnable22(Audio85994 audio85994, AudioItem audioitem, StreamMetadata streammetadata)
    {
        activity = audio85994;
        item = audioitem;
        metadata = streammetadata;
    }
}
