/*
 * Builds four static tables that turn enum ordinals into small case numbers from 1 upward, one
 * table per enum. Arrays take their length from values(), so unlisted constants map to 0. Every
 * assignment sits in its own NoSuchFieldError catch, so a listed constant absent at run time just
 * leaves a 0 and the other entries are still filled.
 */
package com.weldenia.ghinwa2016;

final class SwitchMapHolderTwo {
    /**
     * Example: SEQUENTIAL reads 1 and SHUFFLE reads 2, however PlaylistMode orders its constants.
     */
    static final int[] $SwitchMap$com$weldenia$ghinwa2016$PlaylistMode = new int[PlaylistMode.values().length];
    static final int[] $SwitchMap$com$weldenia$ghinwa2016$PlaylistError;
    static final int[] $SwitchMap$com$weldenia$ghinwa2016$PlayerState;
    static final int[] $SwitchMap$com$weldenia$ghinwa2016$RepeatMode;

    static {
        try {
            $SwitchMap$com$weldenia$ghinwa2016$PlaylistMode[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$weldenia$ghinwa2016$PlaylistMode[PlaylistMode.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        // PlaylistError table: ERROR_SAVING 1, ERROR_LOADING 2, ERROR_EXPANDING 3.
        $SwitchMap$com$weldenia$ghinwa2016$PlaylistError = new int[PlaylistError.values().length];
        try {
            $SwitchMap$com$weldenia$ghinwa2016$PlaylistError[PlaylistError.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$weldenia$ghinwa2016$PlaylistError[PlaylistError.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$weldenia$ghinwa2016$PlaylistError[PlaylistError.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        // PlayerState table: Preparing 1, Stopped 2, Playing 3, Paused 4; other constants read 0.
        $SwitchMap$com$weldenia$ghinwa2016$PlayerState = new int[PlayerState.values().length];
        try {
            $SwitchMap$com$weldenia$ghinwa2016$PlayerState[PlayerState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$weldenia$ghinwa2016$PlayerState[PlayerState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$weldenia$ghinwa2016$PlayerState[PlayerState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$weldenia$ghinwa2016$PlayerState[PlayerState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$weldenia$ghinwa2016$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$weldenia$ghinwa2016$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$weldenia$ghinwa2016$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$weldenia$ghinwa2016$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
