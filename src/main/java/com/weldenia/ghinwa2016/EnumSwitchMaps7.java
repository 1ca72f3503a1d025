/*
 * Builds four lookup tables, one per enum, so other code can switch on a stable case number by
 * indexing a table with a constant's ordinal. Each table is sized to its enum's values() length at
 * run time and is filled once, in the static initializer, when the class first loads.
 */
package com.weldenia.ghinwa2016;

/**
 * Gives each enum constant a fixed case number starting at 1, independent of ordinal order. For
 * example, SHUFFLE maps to 2 wherever it sits in PlaylistMode.
 */
final class EnumSwitchMaps7 {

    /**
     * Indexed by PlaylistMode ordinal. SEQUENTIAL gives 1, SHUFFLE gives 2, and any other constant
     * keeps the default 0.
     */
    static final int playbackOrderMap[] = new int[PlaylistMode.values().length];

    static final int playlistErrorMap[];

    static final int playerStateMap[];

    static final int repeatModeMap[];

    static {
        // Each assignment has its own try block. If a constant is missing at run time,
        // NoSuchFieldError affects only that entry, which stays 0, and the remaining entries are
        // still filled.
        try {
            playbackOrderMap[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            playbackOrderMap[PlaylistMode.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        playlistErrorMap = new int[PlaylistError.values().length];
        try {
            playlistErrorMap[PlaylistError.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            playlistErrorMap[PlaylistError.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            playlistErrorMap[PlaylistError.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
        playerStateMap = new int[PlayerState.values().length];
        try {
            playerStateMap[PlayerState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            playerStateMap[PlayerState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            playerStateMap[PlayerState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            playerStateMap[PlayerState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {
        }
        // For example, RepeatMode.ALL_TRACKS gets 3 in its ordinal slot, so
        // repeatModeMap[ALL_TRACKS.ordinal()] returns 3.
        repeatModeMap = new int[RepeatMode.values().length];
        try {
            repeatModeMap[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            repeatModeMap[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            repeatModeMap[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
    }
}
