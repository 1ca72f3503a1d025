/*
 * Lists the playback states a playlist records for its player.
 */
package com.weldenia.ghinwa2016;

public enum PlayerState {
    Preparing, Playing, Paused, Stopped
}
