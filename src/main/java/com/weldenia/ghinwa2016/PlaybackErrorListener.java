/*
 * Tied to one audio item: a loaded track passes the item and its StreamMetadata to
 * audio.postTrackInfo, and an error with code -1 or -3 records the url in audio.lastFetchedHtml;
 * other error codes change nothing.
 */
package com.weldenia.ghinwa2016;

final class PlaybackErrorListener
        implements TrackLoadListener
{
    private final AudioItem item;
    private final Audio63245 audio;

    PlaybackErrorListener(Audio63245 audio, AudioItem item)
    {
        this.audio = audio;
        this.item = item;
    }

    @Override
    public final void onTrackLoaded(StreamMetadata streamMetadata)
    {
        Audio63245 audio = this.audio;
        AudioItem item = this.item;
        audio.postTrackInfo(item, streamMetadata);
    }

    @Override
    public final void onError(String url, int errorCode)
    {
        StringBuilder sb = new StringBuilder("onError: ");
        sb = sb.append(errorCode).append(" for: ").append(url);
        sb.toString();
        switch (errorCode)
        {
            // The two codes fall through to the same store.
            case -1:
            case -3:
                audio.lastFetchedHtml = url;
                break;
        }
    }
}
