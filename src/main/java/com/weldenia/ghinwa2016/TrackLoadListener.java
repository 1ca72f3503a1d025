package com.weldenia.ghinwa2016;

/**
 * Receives a live stream's server statistics from UrlInfoTask, on the main thread.
 */
public interface TrackLoadListener {
    /** metadata is StreamMetadata.empty() when the statistics could not be read. */
    void onTrackLoaded(StreamMetadata metadata);

    /**
     * Called before onTrackLoaded when the statistics could not be read: code is
     * UrlInfoTask.ERROR_NO_PAGE (-1), ERROR_IO (-2) or ERROR_BAD_PAGE (-3); url is the stream's.
     */
    void onError(String url, int code);
}
