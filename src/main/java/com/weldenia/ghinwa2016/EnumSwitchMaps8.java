/*
 * Holds four tables that turn an enum constant's ordinal into a small case number, so a switch can
 * be written as switch (MAP[value.ordinal()]). Each table is sized from the enum's values() and
 * filled once in the static initializer. Listed constants get 1, 2, 3 and so on in the order
 * given, and any constant not listed keeps 0, which matches no numbered case. For example,
 * PLAYER_STATE_MAP[PlayerState.Paused.ordinal()] holds 4.
 */
package com.weldenia.ghinwa2016;

/**
 * Lookup tables for switch statements on PlaylistMode, PlaylistError, PlayerState and RepeatMode values.
 */
final class EnumSwitchMaps8 {
    static final int[] SHUFFLE_MODE_MAP = new int[PlaylistMode.values().length];
    static final int[] ERROR_TYPE_MAP;
    static final int[] PLAYER_STATE_MAP;
    static final int[] REPEAT_MODE_MAP;

    static {
        // Each store sits in its own try block, so a constant missing from the enum at run time
        // throws NoSuchFieldError only for that entry, which then stays 0 while the others are
        // still filled.
        try {
            SHUFFLE_MODE_MAP[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) { }
        try {
            SHUFFLE_MODE_MAP[PlaylistMode.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError e) { }
        ERROR_TYPE_MAP = new int[PlaylistError.values().length];
        try {
            ERROR_TYPE_MAP[PlaylistError.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) { }
        try {
            ERROR_TYPE_MAP[PlaylistError.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) { }
        try {
            ERROR_TYPE_MAP[PlaylistError.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) { }
        PLAYER_STATE_MAP = new int[PlayerState.values().length];
        try {
            PLAYER_STATE_MAP[PlayerState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError e) { }
        try {
            PLAYER_STATE_MAP[PlayerState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError e) { }
        try {
            PLAYER_STATE_MAP[PlayerState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError e) { }
        try {
            PLAYER_STATE_MAP[PlayerState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError e) { }
        REPEAT_MODE_MAP = new int[RepeatMode.values().length];
        try {
            REPEAT_MODE_MAP[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) { }
        try {
            REPEAT_MODE_MAP[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) { }
        try {
            REPEAT_MODE_MAP[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) { }
    }
}
