/*
 * A playlist's origin, saved by name in its stored JSON.
 */
package com.weldenia.ghinwa2016;

/** Where a playlist came from: AUTOMATIC is built by the app from a screen's track arrays. */
public enum PlaylistSource {
    AUTOMATIC
}
