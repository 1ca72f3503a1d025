/*
 * Passes a loaded track's StreamMetadata to applyMetadata together with the stored track; when
 * loading fails, it may record the source that failed.
 */
package com.weldenia.ghinwa2016;

final class Audio63259LoadCallback implements TrackLoadListener
{
    final Audio63259 auditory;
    final AudioItem track;

    Audio63259LoadCallback(Audio63259 audio, AudioItem audioitem)
    {
        auditory = audio;
        track = audioitem;
    }

    public final void onLoaded(StreamMetadata streammetadata)
    {
        Audio63259.applyMetadata(auditory, track, streammetadata);
    }

    public final void onError(String s, int i)
    {
        String message = (new StringBuilder("onError: ")).append(i).append(" for: ").append(s).toString();
        // Only codes -3 and -1 store s in errorSource; any other code returns and leaves
        // errorSource unchanged.
        switch (i)
        {
        default:
            return;

        case -3: 
        case -1: 
            auditory.errorSource = s;
            return;
        }
    }
}
