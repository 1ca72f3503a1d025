/*
 * Holds one int array per enum, indexed by ordinal, that turns each constant into a fixed case
 * number starting at 1. The static initializer fills every array once, when the class is first
 * used, and any ordinal not listed stays 0.
 */
package com.weldenia.ghinwa2016;

// Ordinal lookup tables used by switch statements over the app's enums.
final class EnumSwitchMaps14 {

    /**
     * Sized from values().length when the class loads, so an enum with extra constants still fits;
     * those constants map to 0.
     */
    static final int[] $SwitchMap$com$weldenia$ghinwa2016$PlaylistMode = new int[PlaylistMode.values().length];
    static final int[] $SwitchMap$com$weldenia$ghinwa2016$PlaylistError;
    static final int[] $SwitchMap$com$weldenia$ghinwa2016$PlayerState;
    static final int[] $SwitchMap$com$weldenia$ghinwa2016$RepeatMode;

    static {
        // Each store sits in its own try, so a constant missing at run time raises a
        // NoSuchFieldError that is swallowed, leaving that slot 0 while the other entries still
        // fill.
        try {
            $SwitchMap$com$weldenia$ghinwa2016$PlaylistMode[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$weldenia$ghinwa2016$PlaylistMode[PlaylistMode.SHUFFLE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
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
        // Example: Paused stores 4 at index Paused.ordinal(), so a switch reading this table takes
        // case 4 for Paused whatever its ordinal is.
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
