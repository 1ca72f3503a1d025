/*
 * Closes dialog 3, fills the track info from the given metadata, shows dialog 2 and then starts
 * playback of the item at its playlist position.
 */
package com.weldenia.ghinwa2016;

final class PlaybackStartTask implements Runnable {
    final Audio63263 audio;
    final AudioItem item;
    final StreamMetadata result;

    PlaybackStartTask(Audio63263 audio, AudioItem audioItem, StreamMetadata streamMetadata) {
        this.audio = audio;
        this.item = audioItem;
        this.result = streamMetadata;
    }

    @Override
    public final void run() {
        this.audio.removeDialog(3);
        this.audio.applyTrackInfo(this.item, this.result);
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(2);
        // indexOf looks the item up in the screen's playlist at run time, not when the task was
        // built.
        this.audio.playTrackAt(this.audio.playlist.indexOf(this.item));
    }
}
