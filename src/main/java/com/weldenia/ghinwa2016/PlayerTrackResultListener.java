/*
 * Passes the outcome of one track load to Audio92310: metadata goes to postTrackInfo for the item
 * this listener was built with. On error codes -1 and -3 the failing string is kept in
 * lastBadHtml, and other codes are ignored.
 */
package com.weldenia.ghinwa2016;

final class PlayerTrackResultListener implements TrackLoadListener {

    @Override
    public final void onTrackLoaded(StreamMetadata streammetadata) {
        audio.postTrackInfo(item, streammetadata);
    }

    @Override
    public final void onError(String s, int i) {
        String s1 = (new StringBuilder()).append("onError: ").append(i).append(" for: ").append(s).toString();
        // Codes -1 and -3 share one branch, and each such error overwrites the value stored before
        // it.
        switch (i) {
            case -1:
            case -3:
                audio.lastBadHtml = s;
                break;

            default:
                break;
        }
    }

    final Audio92310 audio;
    final AudioItem item;

    PlayerTrackResultListener(Audio92310 audio1, AudioItem audioitem) {
        audio = audio1;
        item = audioitem;
    }
}
