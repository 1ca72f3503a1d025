/*
 * Lifecycle of loading, expanding and saving a playlist, including each step's failure and
 * cancellation.
 */
package com.weldenia.ghinwa2016;

/** Status of a playlist manager, stored under its STATUS preference and sent as extra STATUS. */
public enum PlaylistStatus {
    UNKNOWN,
    LOADING, FRESH, STALE, NOT_FOUND, ERROR_LOADING, CANCELLED_LOADING,
    EXPANDING, EXPANDED, ERROR_EXPANDING, CANCELLED_EXPANDING,
    SAVING, SAVED, ERROR_SAVING
}
