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
    public final void onTrackReady(StreamMetadata streamMetadata)
    {
        Audio63245 audio = this.audio;
        AudioItem item = this.item;
        // Delegates to Audio63245 together with the item captured at construction.
        Audio63245.handleTrackReady(audio, item, streamMetadata);
    }

    @Override
    public final void onPlaybackError(String url, int errorCode)
    {
        StringBuilder sb = new StringBuilder("onError: ");
        sb = sb.append(errorCode).append(" for: ").append(url);
        sb.toString();
        // Only error codes -1 and -3 store the url in lastFetchedHtml. All other codes leave the
        // state unchanged.
        switch (errorCode)
        {
            case -1:
            case -3:
                audio.lastFetchedHtml = url;
                break;
        }
    }
}
