/*
 * Receives the outcome of a track load for one item. Metadata goes to buildListeningText together
 * with that item. Error codes -3 and -1 keep the failing string in lastBadHtml.
 */
package com.weldenia.ghinwa2016;

/**
 * Passes stream metadata for one item to the activity, which shows it in the info dialog.
 */
final class ItemPlaybackCallback implements TrackLoadListener
{
    final Audio74606 audio;
    final AudioItem item;

    ItemPlaybackCallback(Audio74606 audio, AudioItem audioitem)
    {
        this.audio = audio;
        item = audioitem;
    }

    @Override
    public final void onTrackLoaded(StreamMetadata streammetadata)
    {
        // The item given at construction is passed with the metadata, so the text is built for the
        // item the load was started for.
        audio.buildListeningText(item, streammetadata);
    }

    @Override
    public final void onError(String s, int i)
    {
        String s1 = (new StringBuilder("onError: ")).append(i).append(" for: ").append(s).toString();
        // Any code other than -3 or -1 leaves the activity unchanged.
        switch (i) {
            case -3:
            case -1:
                audio.lastBadHtml = s;
                break;
            default:
                break;
        }
    }
}
