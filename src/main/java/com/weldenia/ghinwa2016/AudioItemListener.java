/*
 * Receives the load result for one track on behalf of Audio85994. Loaded metadata goes to the
 * static deliverTrackInfo together with the activity and the track. Error codes -3 and -1 store
 * the url in lastHtml, and any other code is ignored.
 */
package com.weldenia.ghinwa2016;

final class AudioItemListener implements TrackLoadListener {
    final Audio85994 activity;
    final AudioItem track;

    AudioItemListener(Audio85994 audio, AudioItem item) {
        activity = audio;
        track = item;
    }

    @Override
    public final void onTrackLoaded(StreamMetadata result) {
        Audio85994.deliverTrackInfo(activity, track, result);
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
