/*
 * Lookup tables that turn the ordinal of a PlaylistMode, PlaylistError, PlayerState or RepeatMode
 * constant into a fixed case number, so a switch over those enums can branch on small constants
 * that do not shift when the enums are reordered. Each array is sized to its enum's values() and
 * filled once in the static initializer; constants not listed keep the default 0.
 */
package com.weldenia.ghinwa2016;

final class EnumSwitchMaps13
{

    /**
     * Example: SEQUENTIAL maps to 1 and SHUFFLE to 2, whatever ordinals they hold; any other
     * constant reads 0, which matches no case.
     */
    static final int[] $SwitchMap$com$weldenia$ghinwa2016$PlaylistMode = new int[PlaylistMode.values().length];
    static final int[] $SwitchMap$com$weldenia$ghinwa2016$PlaylistError;
    static final int[] $SwitchMap$com$weldenia$ghinwa2016$PlayerState;
    static final int[] $SwitchMap$com$weldenia$ghinwa2016$RepeatMode;

    static
    {
        try {
            $SwitchMap$com$weldenia$ghinwa2016$PlaylistMode[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
        }
        catch ( NoSuchFieldError e ) {
            // A listed constant that is absent from the enum at run time raises NoSuchFieldError;
            // swallowing it leaves that slot at 0, so the class still loads.
            ;
        }
        try {
            $SwitchMap$com$weldenia$ghinwa2016$PlaylistMode[PlaylistMode.SHUFFLE.ordinal()] = 2;
        }
        catch ( NoSuchFieldError e ) {
            ;
        }
        // Each remaining array is created just before it is filled, and the assignments run in
        // textual order within the static initializer.
        $SwitchMap$com$weldenia$ghinwa2016$PlaylistError = new int[PlaylistError.values().length];
        try {
            $SwitchMap$com$weldenia$ghinwa2016$PlaylistError[PlaylistError.ERROR_SAVING.ordinal()] = 1;
        }
        catch ( NoSuchFieldError e ) {
            ;
        }
        try {
            $SwitchMap$com$weldenia$ghinwa2016$PlaylistError[PlaylistError.ERROR_LOADING.ordinal()] = 2;
        }
        catch ( NoSuchFieldError e ) {
            ;
        }
        try {
            $SwitchMap$com$weldenia$ghinwa2016$PlaylistError[PlaylistError.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch ( NoSuchFieldError e ) {
            ;
        }
        $SwitchMap$com$weldenia$ghinwa2016$PlayerState = new int[PlayerState.values().length];
        try {
            $SwitchMap$com$weldenia$ghinwa2016$PlayerState[PlayerState.Preparing.ordinal()] = 1;
        }
        catch ( NoSuchFieldError e ) {
            ;
        }
        try {
            $SwitchMap$com$weldenia$ghinwa2016$PlayerState[PlayerState.Stopped.ordinal()] = 2;
        }
        catch ( NoSuchFieldError e ) {
            ;
        }
        try {
            $SwitchMap$com$weldenia$ghinwa2016$PlayerState[PlayerState.Playing.ordinal()] = 3;
        }
        catch ( NoSuchFieldError e ) {
            ;
        }
        try {
            $SwitchMap$com$weldenia$ghinwa2016$PlayerState[PlayerState.Paused.ordinal()] = 4;
        }
        catch ( NoSuchFieldError e ) {
            ;
        }
        $SwitchMap$com$weldenia$ghinwa2016$RepeatMode = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$weldenia$ghinwa2016$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        }
        catch ( NoSuchFieldError e ) {
            ;
        }
        try {
            $SwitchMap$com$weldenia$ghinwa2016$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
        catch ( NoSuchFieldError e ) {
            ;
        }
        try {
            $SwitchMap$com$weldenia$ghinwa2016$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch ( NoSuchFieldError e ) {
            ;
        }
    }

}
