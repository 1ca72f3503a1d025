/*
 * Listens for one item's track load. A loaded result goes, with the item, to the activity's static
 * helper access$3700.
 */
package com.weldenia.ghinwa2016;

final class TrackLoadCallback4
        implements TrackLoadListener {

    final Audio74614 activity;
    final AudioItem item;

    TrackLoadCallback4(Audio74614 audio, AudioItem audioItem) {
        super();
        activity = audio;
        item = audioItem;
    }

    @Override
    public final void onError(String s, int i) {
        String message = "onError: " + i + " for: " + s;
        // Codes -1 and -3 store s in the activity's lastHtml; any other code returns with no
        // effect.
        switch (i) {
            default:
                return;

            case -1:
            case -3:
                activity.lastHtml = s;
                break;
        }
    }

    @Override
    public final void onTrackLoaded(StreamMetadata metadata) {
        Audio74614.access$3700(activity, item, metadata);
    }
}
