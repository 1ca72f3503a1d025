/*
 * Immutable holder of the seven comma-separated values UrlInfoTask parses from a stream server's
 * page; a shared empty instance marks a failed read.
 */
package com.weldenia.ghinwa2016;

/**
 * A live stream server's statistics, in the order its 7.html page gives them.
 */
public class StreamMetadata {
    /**
     * Because callers compare by identity, a real page whose values are all zero still builds a
     * separate instance and is not taken for "no metadata".
     */
    private static final StreamMetadata EMPTY = new StreamMetadata(0, 0, 0, 0, 0, 0, "");

    private final int currentListeners;
    private final int status;
    private final int peakListeners;
    private final int maxListeners;
    private final int uniqueListeners;
    private final int bitrate;
    private final String songTitle;

    /**
     * The arguments follow the page's field order; UrlInfoTask passes fields 0 to 6 in exactly
     * this order.
     */
    public StreamMetadata(int currentListeners, int status, int peakListeners, int maxListeners,
            int uniqueListeners, int bitrate, String songTitle) {
        this.currentListeners = currentListeners;
        this.status = status;
        this.peakListeners = peakListeners;
        this.maxListeners = maxListeners;
        this.uniqueListeners = uniqueListeners;
        this.bitrate = bitrate;
        this.songTitle = songTitle;
    }

    /** "No metadata": callers compare with this very instance. */
    public static StreamMetadata empty() {
        return EMPTY;
    }

    public int getCurrentListeners() {
        return currentListeners;
    }

    /** 1 while the stream is online, 0 when it is offline. */
    public int getStatus() {
        return status;
    }

    public int getPeakListeners() {
        return peakListeners;
    }

    public int getMaxListeners() {
        return maxListeners;
    }

    public int getUniqueListeners() {
        return uniqueListeners;
    }

    public int getBitrate() {
        return bitrate;
    }

    public String getSongTitle() {
        return songTitle;
    }
}
