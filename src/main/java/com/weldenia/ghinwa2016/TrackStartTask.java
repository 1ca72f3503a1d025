package com.weldenia.ghinwa2016;

/**
 * Replaces dialog 3 with dialog 2 for the item and its metadata, then plays the item.
 */
final class TrackStartTask implements Runnable {

    final AudioItem item;
    final Audio85992 audio;
    final StreamMetadata result;

    TrackStartTask(Audio85992 activity, AudioItem item, StreamMetadata metadata) {
        super();
        this.audio = activity;
        this.item = item;
        this.result = metadata;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);

        audio.setTrackInfo(item, result);

        audio.showingTrackInfo = true;
        audio.showDialog(2);

        audio.playTrack(audio.playlist.indexOf(item));
    }
}
