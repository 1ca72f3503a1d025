package com.weldenia.ghinwa2016;

final class AudioLoadCallback implements TrackLoadListener {
    final Audio63258 auditory;
    final AudioItem track;

    AudioLoadCallback(Audio63258 audio, AudioItem item) {
        auditory = audio;
        track = item;
    }

    public final void onLoaded(StreamMetadata metadata) {
        Audio63258.applyMetadata(auditory, track, metadata);
    }

    /**
     * Only codes -3 and -1 store the failing source in errorSource; any other code is ignored.
     */
    public final void onError(String s, int i) {
        String message = "onError: " + i + " for: " + s;
        switch (i) {
            case -3: 
            case -1: 
                auditory.errorSource = s;
                return;
        }
    }
}
