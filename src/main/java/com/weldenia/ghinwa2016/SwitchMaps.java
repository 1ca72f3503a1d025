/*
 * Fills four int tables once, in the static initializer, that a switch indexes by an enum
 * constant's ordinal to get its case number. Each slot is written in its own try block, so a
 * constant missing at run time throws NoSuchFieldError for that slot only and the others are still
 * filled. Every table is sized from values() of its enum, so any ordinal of that enum is a valid
 * index.
 */
package com.weldenia.ghinwa2016;

/**
 * These tables map enum ordinals to 1-based case numbers for switches on PlaylistMode, PlaylistError,
 * PlayerState and RepeatMode. For example, PlayerState.Paused maps to 4. Any constant not listed
 * keeps 0, which matches no case.
 */
final class SwitchMaps
{
    /**
     * Field initializers and the static block run in textual order, so this array exists before
     * the block writes to it; the other three are created inside the block.
     */
    static final int[] $SwitchMap$com$weldenia$ghinwa2016$PlaylistMode = new int[PlaylistMode.values().length];
    /**
     * final fixes only the array references; the slots stay writable.
     */
    static final int[] $SwitchMap$com$weldenia$ghinwa2016$PlaylistError;
    static final int[] $SwitchMap$com$weldenia$ghinwa2016$PlayerState;
    static final int[] $SwitchMap$com$weldenia$ghinwa2016$RepeatMode;
    static
    {
        try
        {
            // Example: if SEQUENTIAL has ordinal 0, slot 0 becomes 1, and a switch's case 1 then
            // matches SEQUENTIAL.
            $SwitchMap$com$weldenia$ghinwa2016$PlaylistMode[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
        }
        catch (NoSuchFieldError e)
        {
        }
        try
        {
            $SwitchMap$com$weldenia$ghinwa2016$PlaylistMode[PlaylistMode.SHUFFLE.ordinal()] = 2;
        }
        catch (NoSuchFieldError e)
        {
        }
        $SwitchMap$com$weldenia$ghinwa2016$PlaylistError = new int[PlaylistError.values().length];
        try
        {
            $SwitchMap$com$weldenia$ghinwa2016$PlaylistError[PlaylistError.ERROR_SAVING.ordinal()] = 1;
        }
        catch (NoSuchFieldError e)
        {
        }
        try
        {
            $SwitchMap$com$weldenia$ghinwa2016$PlaylistError[PlaylistError.ERROR_LOADING.ordinal()] = 2;
        }
        catch (NoSuchFieldError e)
        {
        }
        try
        {
            $SwitchMap$com$weldenia$ghinwa2016$PlaylistError[PlaylistError.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch (NoSuchFieldError e)
        {
        }
        $SwitchMap$com$weldenia$ghinwa2016$PlayerState = new int[PlayerState.values().length];
        try
        {
            $SwitchMap$com$weldenia$ghinwa2016$PlayerState[PlayerState.Preparing.ordinal()] = 1;
        }
        catch (NoSuchFieldError e)
        {
        }
        try
        {
            $SwitchMap$com$weldenia$ghinwa2016$PlayerState[PlayerState.Stopped.ordinal()] = 2;
        }
        catch (NoSuchFieldError e)
        {
        }
        try
        {
            $SwitchMap$com$weldenia$ghinwa2016$PlayerState[PlayerState.Playing.ordinal()] = 3;
        }
        catch (NoSuchFieldError e)
        {
        }
        try
        {
            $SwitchMap$com$weldenia$ghinwa2016$PlayerState[PlayerState.Paused.ordinal()] = 4;
        }
        catch (NoSuchFieldError e)
        {
        }
        $SwitchMap$com$weldenia$ghinwa2016$RepeatMode = new int[RepeatMode.values().length];
        try
        {
            $SwitchMap$com$weldenia$ghinwa2016$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        }
        catch (NoSuchFieldError e)
        {
        }
        try
        {
            $SwitchMap$com$weldenia$ghinwa2016$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
        catch (NoSuchFieldError e)
        {
        }
        try
        {
            $SwitchMap$com$weldenia$ghinwa2016$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch (NoSuchFieldError e)
        {
        }
    }
}
