/*
 * Receives the load result for one track on behalf of Audio63254. Loaded metadata goes to
 * postTrackInfo with the track this listener was built for. Error codes -3 and -1 store the url in
 * lastHtml, and other codes are ignored.
 */
package com.weldenia.ghinwa2016;

final class AudioItemListener2 implements TrackLoadListener {
    final Audio63254 activity;
    final AudioItem track;

    AudioItemListener2(Audio63254 audio, AudioItem audioitem) {
        activity = audio;
        track = audioitem;
    }

    @Override
    public final void onTrackLoaded(StreamMetadata result) {
        activity.postTrackInfo(track, result);
    }

    @Override
    public final void onError(String url, int error) {
        String errorMsg = (new StringBuilder("onError: ")).append(error).append(" for: ").append(url).toString();
        switch (error) {
        default:
            return;

        case -3: 
        case -1: 
            activity.lastHtml = url;
            return;
        }
    }
}
