package com.weldenia.ghinwa2016;

final class ShowTrackRunnable implements Runnable {

    final Audio63253 activity;
    final AudioItem item;
    final StreamMetadata cacheResult;

    ShowTrackRunnable(Audio63253 activity, AudioItem item, StreamMetadata cacheResult) {
        this.activity = activity;
        this.item = item;
        this.cacheResult = cacheResult;
    }

    /**
     * Shows dialog 2 from the stream metadata. The track starts playing only after the dialog is
     * up.
     */
    @Override public final void run() {
        activity.removeDialog(3);
        activity.setTrackInfo(item, cacheResult);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
        activity.playTrack(activity.playlist.indexOf(item));
    }
}
