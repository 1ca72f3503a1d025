/*
 * AudioService passes MANUAL for a next command and COMPLETED when a track ends.
 */
package com.weldenia.ghinwa2016;

/** Why the playlist moves to the next track: a user's MANUAL request, or the track COMPLETED. */
public enum AdvanceReason {
    MANUAL, COMPLETED
}
