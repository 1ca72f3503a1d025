/*
 * Names the failures of saving, loading or expanding a playlist.
 */
package com.weldenia.ghinwa2016;

public enum PlaylistError {
    ERROR_SAVING, ERROR_LOADING, ERROR_EXPANDING
}
