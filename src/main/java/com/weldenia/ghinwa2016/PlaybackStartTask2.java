package com.weldenia.ghinwa2016;

final class PlaybackStartTask2 implements Runnable {
    final Audio74607 audio;
    final AudioItem item;
    final StreamMetadata result;

    PlaybackStartTask2(Audio74607 audio, AudioItem audioitem, StreamMetadata streammetadata) {
        this.audio = audio;
        item = audioitem;
        result = streammetadata;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        audio.fillTrackInfo(item, result);
        audio.refreshTrackInfo();
        audio.showingTrackInfo = true;
        audio.showDialog(2);
        // After the dialog shows the metadata at hand, a track info load starts for the item's
        // key.
        audio.startTrackInfoLoad(item.getKey());
    }
}
