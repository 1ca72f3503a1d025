/*
 * Runs on Audio63254 once a track's metadata is ready. It removes dialog 3, fills the track-info
 * fields via fillTrackInfo, shows dialog 2, then calls playTrackAt with the track's playlist
 * index.
 */
package com.weldenia.ghinwa2016;

final class PlayTrackRunnable7 implements Runnable {
    final Audio63254 activity;
    final AudioItem track;
    final StreamMetadata result;

    PlayTrackRunnable7(Audio63254 audio, AudioItem audioitem, StreamMetadata streammetadata) {
        activity = audio;
        track = audioitem;
        result = streammetadata;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        activity.fillTrackInfo(track, result);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
        activity.playTrackAt(activity.playlist.indexOf(track));
    }
}
