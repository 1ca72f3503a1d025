/*
 * Lookup tables that turn an enum constant's ordinal into a small case number, so a switch can
 * branch on int values that do not depend on declaration order. Each table is sized from its
 * enum's values() and filled in the static initializer. The listed constants get 1, 2, 3 in the
 * order written, and any other slot stays 0.
 */
package com.weldenia.ghinwa2016;

// Ordinal lookup tables for switches over these enums.
final class EnumSwitchMaps4 {

		/**
		 * Only this table is created at its declaration; the other three are allocated in the
		 * static block just before they are filled.
		 */
		static final int[] $SwitchMap$com$weldenia$ghinwa2016$PlaylistMode = new int[PlaylistMode.values().length];
		static final int[] $SwitchMap$com$weldenia$ghinwa2016$PlaylistError;
		static final int[] $SwitchMap$com$weldenia$ghinwa2016$PlayerState;
		static final int[] $SwitchMap$com$weldenia$ghinwa2016$RepeatMode;

		static {
			try {
				// Each assignment has its own try, so a NoSuchFieldError for one absent constant
				// leaves that slot 0 while the remaining ones still fill.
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
				// Example: PlayerState.Paused maps to 4, so a switch through this table takes its
				// fourth case for a paused player.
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
