/*
 * Holds four arrays, one per enum, each sized by that enum's values() and indexed by ordinal,
 * mapping constants to case numbers starting at 1. Ordinals without an entry stay 0. The static
 * initializer fills them once, when the class loads.
 */
package com.weldenia.ghinwa2016;

// Ordinal lookup tables used by switch statements over enums.
final class EnumSwitchMaps11
{
    /**
     * Allocated inline, unlike the other three arrays, which the static block allocates just
     * before filling them.
     */
    static final int $SwitchMap$com$weldenia$ghinwa2016$PlaylistMode[] = new int[PlaylistMode.values().length];
    static final int $SwitchMap$com$weldenia$ghinwa2016$PlaylistError[];
    static final int $SwitchMap$com$weldenia$ghinwa2016$PlayerState[];
    static final int $SwitchMap$com$weldenia$ghinwa2016$RepeatMode[];

    static 
    {
        // Each write sits in its own try, so a NoSuchFieldError for one missing constant leaves
        // only that slot at 0 while the rest are still filled.
        try
        {
            // For example, SEQUENTIAL maps to 1 and SHUFFLE to 2, so a switch looks up
            // mode.ordinal() here and branches on 1 or 2.
            $SwitchMap$com$weldenia$ghinwa2016$PlaylistMode[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
        }
        catch (NoSuchFieldError nosuchfielderror)
        {
        }
        try{
        $SwitchMap$com$weldenia$ghinwa2016$PlaylistMode[PlaylistMode.SHUFFLE.ordinal()] = 2;
        }
        catch (NoSuchFieldError nosuchfielderror)
        {
        }
        // The allocation has to come before the writes below, which would otherwise throw
        // NullPointerException.
        $SwitchMap$com$weldenia$ghinwa2016$PlaylistError = new int[PlaylistError.values().length];
        try{
        $SwitchMap$com$weldenia$ghinwa2016$PlaylistError[PlaylistError.ERROR_SAVING.ordinal()] = 1;
        }
        catch (NoSuchFieldError nosuchfielderror)
        {
        }
        try{
        $SwitchMap$com$weldenia$ghinwa2016$PlaylistError[PlaylistError.ERROR_LOADING.ordinal()] = 2;
        }
        catch (NoSuchFieldError nosuchfielderror)
        {
        }
        try{
        $SwitchMap$com$weldenia$ghinwa2016$PlaylistError[PlaylistError.ERROR_EXPANDING.ordinal()] = 3;
        }
        catch (NoSuchFieldError nosuchfielderror)
        {
        }
        // PlayerState: Preparing 1, Stopped 2, Playing 3, Paused 4.
        $SwitchMap$com$weldenia$ghinwa2016$PlayerState = new int[PlayerState.values().length];
        try{
        $SwitchMap$com$weldenia$ghinwa2016$PlayerState[PlayerState.Preparing.ordinal()] = 1;
        }
        catch (NoSuchFieldError nosuchfielderror)
        {
        }
        try{
        $SwitchMap$com$weldenia$ghinwa2016$PlayerState[PlayerState.Stopped.ordinal()] = 2;
        }
        catch (NoSuchFieldError nosuchfielderror)
        {
        }
        try{
        $SwitchMap$com$weldenia$ghinwa2016$PlayerState[PlayerState.Playing.ordinal()] = 3;
        }
        catch (NoSuchFieldError nosuchfielderror)
        {
        }
        try{
        $SwitchMap$com$weldenia$ghinwa2016$PlayerState[PlayerState.Paused.ordinal()] = 4;
        }
        catch (NoSuchFieldError nosuchfielderror)
        {
        }
        // RepeatMode: OFF 1, ONE_TRACK 2, ALL_TRACKS 3; any other constant reads 0.
        $SwitchMap$com$weldenia$ghinwa2016$RepeatMode = new int[RepeatMode.values().length];
        try{
        $SwitchMap$com$weldenia$ghinwa2016$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
        }
        catch (NoSuchFieldError nosuchfielderror)
        {
        }
        try{
        $SwitchMap$com$weldenia$ghinwa2016$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
        }
        catch (NoSuchFieldError nosuchfielderror)
        {
        }
        try{
        $SwitchMap$com$weldenia$ghinwa2016$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        }
        catch (NoSuchFieldError nosuchfielderror)
        {
        }
    }
}
