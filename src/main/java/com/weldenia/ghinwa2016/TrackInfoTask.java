/*
 * Common cancel handle for the track info lookups.
 */
package com.weldenia.ghinwa2016;

/**
 * A running track info lookup (MetadataLoadTask, StreamInfoTask or UrlInfoTask), held so it can be
 * cancelled. AsyncTask.cancel implements it.
 */
public interface TrackInfoTask {
    boolean cancel(boolean mayInterruptIfRunning);
}
