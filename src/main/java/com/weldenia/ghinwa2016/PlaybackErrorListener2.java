/*
 * Load callback for one item on the Audio63261 screen: a loaded stream's metadata goes to
 * applyMetadata together with the item, and errors are sorted by their code.
 */
package com.weldenia.ghinwa2016;

final class PlaybackErrorListener2 implements TrackLoadListener {
    final Audio63261 audio;
    final AudioItem item;

    PlaybackErrorListener2(Audio63261 audio, AudioItem audioItem) {
        this.audio = audio;
        this.item = audioItem;
    }

    @Override
    public final void onTrackLoaded(StreamMetadata streamMetadata) {
        // applyMetadata receives the item this listener was built for, not whatever the screen
        // shows now.
        this.audio.applyMetadata(this.item, streamMetadata);
    }

    @Override
    public final void onError(String str, int i) {
        String message = "onError: " + i + " for: " + str;
        // Only codes -3 and -1 store str in lastHtml; every other code is ignored.
        switch (i) {
            case -3:
            case -1:
                this.audio.lastHtml = str;
                return;
            default:
                return;
        }
    }
}
