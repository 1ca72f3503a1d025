/*
 * Two orders a playlist can play its tracks in.
 */
package com.weldenia.ghinwa2016;

public enum PlaylistMode {
    SEQUENTIAL, SHUFFLE
}
