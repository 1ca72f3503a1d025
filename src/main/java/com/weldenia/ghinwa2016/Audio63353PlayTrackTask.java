/*
 * Removes dialog 3, fills the track info from the item and its stream metadata, opens dialog 2 and
 * then starts playback at the item's playlist index.
 */
package com.weldenia.ghinwa2016;

final class Audio63353PlayTrackTask implements Runnable {
    final Audio63353 activity;
    final AudioItem item;
    final StreamMetadata metadata;

    Audio63353PlayTrackTask(Audio63353 audio63353, AudioItem audioItem, StreamMetadata streamMetadata) {
        this.activity = audio63353;
        this.item = audioItem;
        this.metadata = streamMetadata;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        this.activity.setTrackInfo(this.item, this.metadata);
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
        // indexOf gives -1 when the item is not in the playlist; playTrack gets that value
        // unchanged.
        this.activity.playTrack(this.activity.playlist.indexOf(this.item));
    }
}
