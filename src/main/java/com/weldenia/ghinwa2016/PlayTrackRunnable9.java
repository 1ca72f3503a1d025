package com.weldenia.ghinwa2016;

final class PlayTrackRunnable9 implements Runnable {

    @Override
    public final void run() {
        audio.removeDialog(3);
        // Fills the info fields from the stream metadata and shows dialog 2 before playback of the
        // item starts.
        audio.fillTrackInfo(item, result);
        audio.showingTrackInfo = true;
        audio.showDialog(2);
        audio.playTrackAt(audio.playlist.indexOf(item));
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
