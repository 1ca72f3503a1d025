package com.weldenia.ghinwa2016;

/**
 * Replaces dialog 3 with dialog 2 for the item and its metadata, then calls access$4100 with the
 * item's key.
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

        Audio85992.access$3200(audio, item, result);
        Audio85992.access$4600(audio);

        audio.showingTrackInfo = true;
        audio.showDialog(2);

        Audio85992.access$4100(audio, item.getKey());
    }
}
