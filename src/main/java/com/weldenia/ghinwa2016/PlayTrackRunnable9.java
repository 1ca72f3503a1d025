package com.weldenia.ghinwa2016;

final class PlayTrackRunnable9 implements Runnable {

    @Override
    public final void run() {
        audio.removeDialog(3);
        // Fills the info fields from the stream metadata and shows dialog 2 before playback of the
        // item starts by key.
        Audio92310.applyStreamMetadata(audio, item, result);
        Audio92310.updateTrackInfoViews(audio);
        audio.showingTrackInfo = true;
        audio.showDialog(2);
        Audio92310.playTrackByKey(audio, item.getKey());
    }

    final Audio92310 audio;
    final AudioItem item;
    final StreamMetadata result;

    PlayTrackRunnable9(Audio92310 audio1, AudioItem audioitem, StreamMetadata streammetadata) {
        audio = audio1;
        item = audioitem;
        result = streammetadata;
    }
}
