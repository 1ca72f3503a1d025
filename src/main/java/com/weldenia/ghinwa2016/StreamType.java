/*
 * The three ways a track is delivered to the player.
 */
package com.weldenia.ghinwa2016;

/**
 * How a track reaches the player: LOCAL from a bundled asset (or a downloaded copy), STREAM from
 * a remote file URL, LIVE from a live stream URL. PodcastPreferences keeps the one chosen for
 * podcast episodes.
 */
public enum StreamType {
    LOCAL, STREAM, LIVE;

    /**
     * True only for LIVE.
     */
    public boolean isLiveStream() {
        return this == LIVE;
    }
}
