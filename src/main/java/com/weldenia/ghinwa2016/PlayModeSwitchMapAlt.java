/*
 * Keeps four static int arrays, one each for PlaylistMode, PlaylistError, PlayerState and
 * RepeatMode, sized by values().length and filled once when the class initializes. A switch looks
 * up a constant's ordinal and branches on the number found. Unlisted constants keep 0, which no
 * case uses. Each store has its own try so that a constant absent at run time throws
 * NoSuchFieldError for that store alone and the rest still fill.
 */
package com.weldenia.ghinwa2016;

/**
 * Lookup tables from enum ordinal to a dense case number 1..n for switches over PlaylistMode,
 * PlaylistError, PlayerState and RepeatMode.
 */
final class PlayModeSwitchMapAlt {

	/**
	 * The PlaylistMode array is built here; the static block builds each later array right before
	 * storing into it.
	 */
	static final int[] $SwitchMap$com$weldenia$ghinwa2016$PlaylistMode = new int[PlaylistMode.values().length];
	static final int[] $SwitchMap$com$weldenia$ghinwa2016$PlaylistError;
	static final int[] $SwitchMap$com$weldenia$ghinwa2016$PlayerState;
	static final int[] $SwitchMap$com$weldenia$ghinwa2016$RepeatMode;

	static {
		try {
			$SwitchMap$com$weldenia$ghinwa2016$PlaylistMode[PlaylistMode.SEQUENTIAL.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$weldenia$ghinwa2016$PlaylistMode[PlaylistMode.SHUFFLE.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}
		$SwitchMap$com$weldenia$ghinwa2016$PlaylistError = new int[PlaylistError.values().length];
		try {
			$SwitchMap$com$weldenia$ghinwa2016$PlaylistError[PlaylistError.ERROR_SAVING.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$weldenia$ghinwa2016$PlaylistError[PlaylistError.ERROR_LOADING.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$weldenia$ghinwa2016$PlaylistError[PlaylistError.ERROR_EXPANDING.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
		}
		$SwitchMap$com$weldenia$ghinwa2016$PlayerState = new int[PlayerState.values().length];
		try {
			// Case numbers follow listing order: Preparing 1, Stopped 2, Playing 3, Paused 4,
			// whatever ordinals the enum gives them.
			$SwitchMap$com$weldenia$ghinwa2016$PlayerState[PlayerState.Preparing.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$weldenia$ghinwa2016$PlayerState[PlayerState.Stopped.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$weldenia$ghinwa2016$PlayerState[PlayerState.Playing.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$weldenia$ghinwa2016$PlayerState[PlayerState.Paused.ordinal()] = 4;
		} catch (NoSuchFieldError e) {
		}
		$SwitchMap$com$weldenia$ghinwa2016$RepeatMode = new int[RepeatMode.values().length];
		try {
			// Example: if ONE_TRACK had ordinal 0, entry 0 would hold 2, and any added RepeatMode
			// constant would read 0.
			$SwitchMap$com$weldenia$ghinwa2016$RepeatMode[RepeatMode.OFF.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$weldenia$ghinwa2016$RepeatMode[RepeatMode.ONE_TRACK.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}
		try {
			$SwitchMap$com$weldenia$ghinwa2016$RepeatMode[RepeatMode.ALL_TRACKS.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
		}
	}
	
}
