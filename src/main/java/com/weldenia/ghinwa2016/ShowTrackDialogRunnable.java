package com.weldenia.ghinwa2016;

final class ShowTrackDialogRunnable implements Runnable {
    final Audio63360 activity;
    final AudioItem item;
    final StreamMetadata metadata;

    ShowTrackDialogRunnable(Audio63360 audio63360, AudioItem audioItem, StreamMetadata streamMetadata) {
        this.activity = audio63360;
        this.item = audioItem;
        this.metadata = streamMetadata;
    }

    @Override
    public final void run() {
        // Closes the loading dialog and fills the fields from the metadata. It then opens dialog 2
        // before loading more info by the item's key.
        this.activity.removeDialog(3);
        Audio63360.applyTrackInfo(this.activity, this.item, this.metadata);
        Audio63360.prepareTrackDialog(this.activity);
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
        Audio63360.loadTrackInfo(this.activity, this.item.getKey());
    }
}
