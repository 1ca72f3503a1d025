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
        // and plays the item.
        this.activity.removeDialog(3);
        this.activity.setTrackInfo(this.item, this.metadata);
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
        this.activity.playTrack(this.activity.playlist.indexOf(this.item));
    }
}
