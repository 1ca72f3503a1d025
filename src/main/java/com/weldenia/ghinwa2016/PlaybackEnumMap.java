/*
 * Fills, once at class load, int tables indexed by enum ordinal for PlaylistMode, PlaylistError,
 * PlayerState and RepeatMode. Each listed constant maps to a fixed case number starting at 1, and
 * any constant not assigned a number reads 0.
 */
package com.weldenia.ghinwa2016;

// Ordinal lookup tables for switches over the playback enums
final class PlaybackEnumMap {
    /**
     * Only shuffleModeSwitch is sized in its declaration; the other three arrays are created in
     * the static block, each just before it is filled.
     */
    static final int[] shuffleModeSwitch = new int[PlaylistMode.values().length];
    static final int[] playlistErrorSwitch;
    static final int[] playerStateSwitch;
    static final int[] repeatModeSwitch;

    PlaybackEnumMap() {

    }

    static {
        // Each assignment has its own try, so a NoSuchFieldError for one missing constant leaves
        // only that slot at 0. For example, SHUFFLE still maps to 2 even if SEQUENTIAL is absent.
        try {
            shuffleModeSwitch[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError ex) {

        }
        try {
            shuffleModeSwitch[PlaylistMode.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError ex) {

        }
        playlistErrorSwitch = new int[PlaylistError.values().length];
        try {
            playlistErrorSwitch[PlaylistError.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError ex) {

        }
        try {
            playlistErrorSwitch[PlaylistError.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError ex) {

        }
        try {
            playlistErrorSwitch[PlaylistError.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError ex) {

        }
        // Every array is sized from values().length at load time, so any ordinal of the loaded
        // enum is a valid index.
        playerStateSwitch = new int[PlayerState.values().length];
        try {
            playerStateSwitch[PlayerState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError ex) {

        }
        try {
            playerStateSwitch[PlayerState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError ex) {

        }
        try {
            playerStateSwitch[PlayerState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError ex) {

        }
        try {
            playerStateSwitch[PlayerState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError ex) {

        }
        repeatModeSwitch = new int[RepeatMode.values().length];
        try {
            repeatModeSwitch[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError ex) {

        }
        try {
            repeatModeSwitch[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError ex) {

        }
        try {
            repeatModeSwitch[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError ex) {

        }
    }
}
