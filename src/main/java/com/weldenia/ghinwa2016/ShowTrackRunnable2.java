package com.weldenia.ghinwa2016;

final class ShowTrackRunnable2 implements Runnable {
    final Audio63358 activity;
    final AudioItem item;
    final StreamMetadata metadata;

    ShowTrackRunnable2(Audio63358 audio63358, AudioItem audioItem, StreamMetadata streamMetadata) {
        this.activity = audio63358;
        this.item = audioItem;
        this.metadata = streamMetadata;
    }

    @Override
    public final void run() {
        // Closes the loading dialog and fills the fields from the metadata. It then opens dialog 2
        // and plays the item.
        this.activity.removeDialog(3);
        Audio63358.fillTrackInfo(this.activity, this.item, this.metadata);
        Audio63358.resetTrackInfoScroll(this.activity);
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
        this.activity.playTrackAt(this.activity.playlist.indexOf(this.item));
    }
}
