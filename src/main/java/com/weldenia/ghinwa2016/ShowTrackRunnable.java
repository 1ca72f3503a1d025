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
     * Shows dialog 2 from cached stream metadata. The image load for the item's URL starts only
     * after the dialog is up.
     */
    @Override public final void run() {
        activity.removeDialog(3);
        Audio63253.fillTrackInfo(activity, item, cacheResult);
        Audio63253.updateTrackFields(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
        Audio63253.loadTrackImage(activity, item.getUrl());
    }
}
