/*
 * Runs once a track's stream metadata has loaded. It removes dialog 3, plays the item with that
 * result, refreshes the display, shows dialog 2 with infoDialogShown set, and finally requests
 * track info for the item's URL.
 */
package com.weldenia.ghinwa2016;

final class PlayTrackRunnable2 implements Runnable
{
    final Audio63259 auditory;
    final AudioItem track;
    final StreamMetadata result;

    PlayTrackRunnable2(Audio63259 audio, AudioItem audioitem, StreamMetadata streammetadata)
    {
        auditory = audio;
        track = audioitem;
        result = streammetadata;
    }

    public final void run()
    {
        auditory.removeDialog(3);
        Audio63259.playItem(auditory, track, result);
        Audio63259.refreshTrackDisplay(auditory);
        auditory.infoDialogShown = true;
        auditory.showDialog(2);
        Audio63259.requestTrackInfo(auditory, track.getUrl());
    }
}
