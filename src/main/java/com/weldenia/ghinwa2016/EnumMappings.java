/*
 * Holds four lookup tables, one per enum, each indexed by a constant's ordinal() and giving a case
 * number that starts at 1 and follows the listed order. The static initialiser fills them once
 * when the class loads, and constants that are not listed keep 0. For example,
 * RepeatMode.ONE_TRACK's slot holds 2 and PlayerState.Paused's holds 4.
 */
package com.weldenia.ghinwa2016;

final class EnumMappings {
    /**
     * Sized by values().length, so each table has exactly one slot per constant of its enum; the
     * other three tables are sized inside the initialiser.
     */
    static final int[] $SwitchMap$com$weldenia$ghinwa2016$PlaylistMode = new int[PlaylistMode.values().length];
    static final int[] $SwitchMap$com$weldenia$ghinwa2016$PlaylistError;
    static final int[] $SwitchMap$com$weldenia$ghinwa2016$PlayerState;
    static final int[] $SwitchMap$com$weldenia$ghinwa2016$RepeatMode;

    static {
        // Each assignment is wrapped on its own, so a NoSuchFieldError for one named constant
        // leaves only that slot at 0 while the rest still fill.
        try {
            $SwitchMap$com$weldenia$ghinwa2016$PlaylistMode[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
        }
        catch (NoSuchFieldError ex) {
        }

        try {
            $SwitchMap$com$weldenia$ghinwa2016$PlaylistMode[PlaylistMode.SHUFFLE.ordinal()] = 2;
        }
        catch (NoSuchFieldError ex) {
        }

        // Must be allocated before the writes below, or the first slot assignment would throw
        // NullPointerException.
        $SwitchMap$com$weldenia$ghinwa2016$PlaylistError = new int[PlaylistError.values().length];

        try {
            $SwitchMap$com$weldenia$ghinwa2016$PlaylistError[PlaylistError.ERROR_SAVING.ordinal()] = 1;
        }
        catch (NoSuchFieldError ex) {
        }

        try {
            $SwitchMap$com$weldenia$ghinwa2016$PlaylistError[PlaylistError.ERROR_LOADING.ordinal()] = 2;
        }
        catch (NoSuchFieldError ex) {
        }

        try {
            $SwitchMap$com$weldenia$ghinwa2016$PlaylistError[PlaylistError.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch (NoSuchFieldError ex) {
        }

        $SwitchMap$com$weldenia$ghinwa2016$PlayerState = new int[PlayerState.values().length];

        try {
            $SwitchMap$com$weldenia$ghinwa2016$PlayerState[PlayerState.Preparing.ordinal()] = 1;
        }
        catch (NoSuchFieldError ex) {
        }

        try {
            $SwitchMap$com$weldenia$ghinwa2016$PlayerState[PlayerState.Stopped.ordinal()] = 2;
        }
        catch (NoSuchFieldError ex) {
        }

        try {
            $SwitchMap$com$weldenia$ghinwa2016$PlayerState[PlayerState.Playing.ordinal()] = 3;
        }
        catch (NoSuchFieldError ex) {
        }

        try {
            $SwitchMap$com$weldenia$ghinwa2016$PlayerState[PlayerState.Paused.ordinal()] = 4;
        }
        catch (NoSuchFieldError ex) {
        }

        $SwitchMap$com$weldenia$ghinwa2016$RepeatMode = new int[RepeatMode.values().length];

        try {
            $SwitchMap$com$weldenia$ghinwa2016$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        }
        catch (NoSuchFieldError ex) {
        }

        try {
            $SwitchMap$com$weldenia$ghinwa2016$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
        catch (NoSuchFieldError ex) {
        }

        try {
            $SwitchMap$com$weldenia$ghinwa2016$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch (NoSuchFieldError ex) {
        }
    }
}
