/*
 * Removes dialog 3, stores the item and its metadata through setTrackInfo, sets showingTrackInfo
 * and then shows dialog 2.
 */
package com.weldenia.ghinwa2016;

final class PlaybackStartTask2 implements Runnable {
    final Audio74606 audio;
    final AudioItem item;
    final StreamMetadata result;

    PlaybackStartTask2(Audio74606 audio, AudioItem audioitem, StreamMetadata streammetadata) {
        this.audio = audio;
        item = audioitem;
        result = streammetadata;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        audio.setTrackInfo(item, result);
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
