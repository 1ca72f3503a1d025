/*
 * Whether playback repeats nothing, the current track, or the whole list.
 */
package com.weldenia.ghinwa2016;

public enum RepeatMode {
    OFF, ONE_TRACK, ALL_TRACKS
}
