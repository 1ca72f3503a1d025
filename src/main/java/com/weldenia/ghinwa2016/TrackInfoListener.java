package com.weldenia.ghinwa2016;

/**
 * Receives a track's tags from MetadataLoadTask or StreamInfoTask, on the main thread.
 */
public interface TrackInfoListener {
    /** trackInfo may be TrackInfo.empty() when the track could not be read. */
    void onTrackInfo(TrackInfo trackInfo);
}
