package com.weldenia.ghinwa2016;

/**
 * Passes stream metadata for one item to the activity's listening text.
 */
final class PlayerItemPlaybackCallback implements TrackLoadListener
{
    final Audio74607 audio;
    final AudioItem item;

    PlayerItemPlaybackCallback(Audio74607 audio74607, AudioItem audioitem)
    {
        audio = audio74607;
        item = audioitem;
    }

    @Override
    public final void onMetadata(StreamMetadata streammetadata)
    {
        audio.buildListeningText(item, streammetadata);
    }

    @Override
    public final void onError(String s, int i)
    {
        String s1 = (new StringBuilder("onError: ")).append(i).append(" for: ").append(s).toString();
        switch (i) {
            // Error codes -3 and -1 keep the failing string in lastBadHtml; every other code is
            // ignored.
            case -3:
            case -1:
                audio.lastBadHtml = s;
                break;
            default:
                break;
        }
    }
}
