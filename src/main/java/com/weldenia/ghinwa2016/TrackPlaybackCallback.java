package com.weldenia.ghinwa2016;

/**
 * TrackListener for metadata fetch when playing a track.
 */
final class TrackPlaybackCallback implements TrackLoadListener {
    final Audio85977 audio;
    final AudioItem item;
    
    /**
     * Constructor.
     * @param activity Audio activity instance
     * @param track AudioItem to play
     */
    TrackPlaybackCallback(Audio85977 activity, AudioItem track) {
        audio = activity;
        item = track;
    }

    @Override
    public void onTrackLoaded(StreamMetadata metadata) {
        // Metadata goes straight to postTrackMetadata along with the item this callback was created
        // for.
        audio.postTrackMetadata(item, metadata);
    }

    @Override
    public void onError(String url, int errorId) {
        String err = "onError: " + errorId + " for: " + url;
        
        // Only error ids -3 and -1 record the url in lastHtml; every other id is ignored.
        switch (errorId) {
        case -3:
        case -1:
            audio.lastHtml = url;
            break;
            
        default:
            break;
        }
    }
}
