package com.weldenia.ghinwa2016;

final class AudioLoadCallback implements TrackLoadListener {
    final Audio63256 auditory;
    final AudioItem track;

    AudioLoadCallback(Audio63256 audio, AudioItem item) {
        auditory = audio;
        track = item;
    }

    public final void onTrackLoaded(StreamMetadata metadata) {
        auditory.postTrackInfoUpdate(track, metadata);
    }

    /**
     * Only codes -3 and -1 store the failing source in lastBad7Html; any other code is ignored.
     */
    public final void onError(String s, int i) {
        String message = "onError: " + i + " for: " + s;
        switch (i) {
            case -3: 
            case -1: 
                auditory.lastBad7Html = s;
                return;
        }
    }
}
