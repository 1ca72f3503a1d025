package com.weldenia.ghinwa2016;

/**
 * Passes stream metadata for one item to the activity's track info.
 */
final class PlayerItemPlaybackCallback implements TrackLoadListener
{
    final Audio63360 audio;
    final AudioItem item;

    PlayerItemPlaybackCallback(Audio63360 audio63360, AudioItem audioitem)
    {
        audio = audio63360;
        item = audioitem;
    }

    @Override
    public final void onTrackLoaded(StreamMetadata streammetadata)
    {
        audio.buildTrackLabel(item, streammetadata);
    }

    @Override
    public final void onError(String s, int i)
    {
        String s1 = (new StringBuilder("onError: ")).append(i).append(" for: ").append(s).toString();
        switch (i) {
            // Error codes -3 and -1 keep the failing string in lastHtml; every other code is
            // ignored.
            case -3:
            case -1:
                audio.lastHtml = s;
                break;
            default:
                break;
        }
    }
}
