/*
 * Loads, expands and saves playlists on the IntentService worker thread, one queued intent at a
 * time, announcing each outcome by broadcast. onHandleIntent branches on the action. LOAD reads a
 * stored playlist through PlaylistStore and checks its age. EXPAND builds a new playlist from the
 * current one plus four string-array resources, optionally saving it. SAVE writes the current
 * playlist. LOAD and EXPAND publish into the static currentPlaylist that EXPAND and SAVE read, so
 * a LOAD or setCurrentPlaylist must precede them. Status changes are persisted to shared
 * preferences for the static readStatus helpers, and a CANCEL intent is handled in onStartCommand
 * through volatile fields the worker checks.
 */
package com.weldenia.ghinwa2016;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio63260_PlaylistManager extends IntentService {
	public static final String ACTION_LOAD = "com.weldenia.ghinwa2016.Audio63260.PlaylistManager.action.LOAD";
	public static final String ACTION_SAVE = "com.weldenia.ghinwa2016.Audio63260.PlaylistManager.action.SAVE";
	public static final String ACTION_EXPAND = "com.weldenia.ghinwa2016.Audio63260.PlaylistManager.action.EXPAND";
	public static final String ACTION_CANCEL = "com.weldenia.ghinwa2016.Audio63260.PlaylistManager.action.CANCEL";

	public static final String EXTRA_FILENAME = "com.weldenia.ghinwa2016.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_STATUS = "com.weldenia.ghinwa2016.PlaylistManager.extra.STATUS";
	public static final String EXTRA_PLAYLIST_ID = "com.weldenia.ghinwa2016.PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.weldenia.ghinwa2016.PlaylistManager.extra.MAX_AGE_MILLISECS";

	public static final String EXTRA_FILES_RES_ID = "com.weldenia.ghinwa2016.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = "com.weldenia.ghinwa2016.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.weldenia.ghinwa2016.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.weldenia.ghinwa2016.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.weldenia.ghinwa2016.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	
	public static final String BROADCAST_ACTION_ERROR = "com.weldenia.ghinwa2016.Audio63260.PlaylistManager.broadcast.ERROR";
	public static final String BROADCAST_ACTION_PLAYLIST_LOADED = "com.weldenia.ghinwa2016.Audio63260.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_ACTION_PLAYLIST_NOT_LOADED = "com.weldenia.ghinwa2016.Audio63260.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	public static final String BROADCAST_ACTION_PLAYLIST_EXPANDED = "com.weldenia.ghinwa2016.Audio63260.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_ACTION_PLAYLIST_SAVED = "com.weldenia.ghinwa2016.Audio63260.PlaylistManager.broadcast.PLAYLIST_SAVED";

	public static final String PREF_PACKAGE_NAME = "com.weldenia.ghinwa2016.Audio63260.PlaylistManager";
	public static final String PREF_STATUS = "STATUS";
	
	/**
	 * Tasks of the current request: a new store per load or save, a new expander per expand. They
	 * are volatile since the main thread (onStartCommand, onDestroy) and the worker thread
	 * (onHandleIntent) both use them.
	 */
	private volatile PlaylistStore store;
	private volatile PlaylistExpander expander;
	/**
	 * Only ever set true, by a CANCEL intent, and not reset in this class. After that, every LOAD
	 * in this instance ends as CANCELLED_LOADING and every EXPAND as CANCELLED_EXPANDING.
	 */
	private volatile boolean cancelRequested;
	/**
	 * The status most recently set here. Error and PLAYLIST_NOT_LOADED broadcasts send its name,
	 * and onDestroy checks it to let a save finish.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Static, so it survives from one service instance to the next. LOAD and EXPAND write it,
	 * EXPAND and SAVE read it, with no lock.
	 */
	private static Playlist currentPlaylist;

	public Audio63260_PlaylistManager() {
		super("Audio63260_PlaylistManager");
	}
	
	static Playlist getCurrentPlaylist() { return currentPlaylist; }

	/**
	 * The stored playlist comes back only when the load completed and its timestamp is within
	 * maxAgeMillisecs; otherwise null, with the status giving the reason. Example: maxAge 86400000
	 * and a timestamp 3600000 ms old give age below maxAge, so the status is FRESH and the
	 * playlist is returned. A maxAge of 0 or less disables the age test.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
		Playlist loadedPlaylist = null;
		store = new PlaylistStore();
		if (store != null) {
			try {
				// Read before load, so reading time does not count toward the age.
				long timeNow = System.currentTimeMillis();
				store.load(this, filename);
				// A cancelled load returns null and leaves the status at LOADING; a failed one
				// returns null with ERROR_LOADING.
				if (! (store.isCancelled() || store.hasFailed())) {
					long age = timeNow - store.timestamp;
					// A negative age, a timestamp later than now, also counts as stale.
					if (maxAgeMillisecs > 0 && (age < 0 || age > maxAgeMillisecs)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						loadedPlaylist = store.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
				} else if (store.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				// A missing file becomes NOT_FOUND, not an error, and the caller broadcasts
				// PLAYLIST_NOT_LOADED.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return loadedPlaylist;
	}
	
	/**
	 * Returns the status persisted by setStatus, or UNKNOWN when none is stored, so components
	 * with only a context can follow progress. valueOf throws IllegalArgumentException for stored
	 * text that is no PlaylistStatus name.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences(Audio63260_PlaylistManager.PREF_PACKAGE_NAME, Context.MODE_PRIVATE);
		if (prefs != null) {
			if (prefs.contains(Audio63260_PlaylistManager.PREF_STATUS)) {
				status = PlaylistStatus.valueOf(prefs.getString(Audio63260_PlaylistManager.PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
			}
		}
		return status;
	}
	
	static void setCurrentPlaylist(Playlist playlist) { currentPlaylist = playlist; }

	/**
	 * A null playlist, a null or empty filename, or an IOException each lead to ERROR_SAVING and
	 * an error broadcast with the filename. Only a finished save broadcasts PLAYLIST_SAVED.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		boolean finished = false;
		if (playlist != null) {
			if (filename != null && !"".equals(filename)) {
				// With SAVING set before the store is created, onDestroy will not mark this store
				// cancelled during the write.
				setStatus(PlaylistStatus.SAVING);
				store = new PlaylistStore(playlist);
				if (store != null) {
					try {
						store.save(this, filename);
						setStatus(PlaylistStatus.SAVED);
						finished = true;
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(BROADCAST_ACTION_PLAYLIST_SAVED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						broadcastIntent.putExtra(EXTRA_FILENAME, filename);
						sendBroadcast(broadcastIntent);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		if (!finished) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	/**
	 * commit() is synchronous, so readStatus sees the new value as soon as this returns.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		SharedPreferences prefs = getSharedPreferences(PREF_PACKAGE_NAME, Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(PREF_STATUS, status.name());
				editor.commit();
			}
		}
	}
	
	/**
	 * Sends the current status name, which is why setStatus is called before it. Filename and
	 * playlist id are attached only when non-null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_ACTION_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		sendBroadcast(broadcastIntent);		
	}
	
	/**
	 * These read the persisted status rather than the field, so they need no reference to the
	 * running service.
	 */
	static boolean isExpanding(ContextWrapper context) {
		return readStatus(context) == PlaylistStatus.EXPANDING;
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus readStatus = readStatus(context);
		return readStatus == PlaylistStatus.LOADING || readStatus == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus readStatus = readStatus(context);
		return readStatus == PlaylistStatus.SAVING || readStatus == PlaylistStatus.EXPANDING;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		// Cancel any unfinished loading or expanding; saving is left to complete.
		if (status != PlaylistStatus.SAVING) {
			if (store != null) {
				if (store.isRunning() || store.isPending()) {
					// The store is stopped by writing its state field; the expander is stopped
					// with cancel().
					store.state = TaskState.CANCELLED;
				}
			}
		}
		if (expander != null) {
			if (expander.isRunning() || expander.isPending()) {
				expander.cancel();
			}
		}
		super.onDestroy();
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		// Runs on the worker thread, one intent at a time, while onStartCommand may set
		// cancellation at any point.
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// 86400000 ms is 24 × 60 × 60 × 1000, one day.
				final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
				Playlist loadedPlaylist = null;
				if (filename != null && !"".equals(filename)) {
					loadedPlaylist = loadPlaylist(filename, maxAgeMillisecs);
					// Checked only after loadPlaylist returns, since a CANCEL can arrive on the
					// main thread during the load. A cancel overrides any playlist that was
					// loaded.
					if (cancelRequested || (store != null && store.isCancelled()) || (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else if (loadedPlaylist != null) {
						if (loadedPlaylist != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_ACTION_PLAYLIST_LOADED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Set before broadcasting, so a receiver calling getCurrentPlaylist
							// sees the new playlist.
							currentPlaylist = loadedPlaylist;
							broadcastIntent.putExtra(EXTRA_FILENAME, filename);
							sendBroadcast(broadcastIntent);
						}
					} else {
						// Covers STALE, NOT_FOUND, ERROR_LOADING and a null playlist from the
						// store. Receivers distinguish them by the status extra.
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(BROADCAST_ACTION_PLAYLIST_NOT_LOADED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						broadcastIntent.putExtra(EXTRA_STATUS, status.name());
						broadcastIntent.putExtra(EXTRA_FILENAME, filename);
						sendBroadcast(broadcastIntent);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {				
				setStatus(PlaylistStatus.EXPANDING);
				String playlistId = null;
				
				// Retrieve the parameters that were passed.
				Playlist playlist = currentPlaylist;
				// Without a playlist loaded or set through setCurrentPlaylist, the expand fails
				// immediately.
				if (playlist != null) {
					playlistId = playlist.getId();
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				// Each missing extra defaults to 0, which getStringArray cannot resolve
				// (Resources.NotFoundException), so all four array ids are required.
				final int filesArrayId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
				final int titlesArrayId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
				final int descriptionsArrayId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
				final int trackTypesArrayId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// "".equals(null) is false, so a null filename with the flag on still attempts a
				// save, which ends in ERROR_SAVING.
				final boolean saveAfterExpanding = (!"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
				Playlist expandedPlaylist = null;
				if (cancelRequested) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlist.getId());
				} else if (playlist != null) {
					Resources resources = getResources();
					if (resources != null) {
						expander = new PlaylistExpander(playlist.getId(), playlist.getName());
						if (expander != null) {
							String[] baseFileNames = resources.getStringArray(filesArrayId);
							String[] trackTitles = resources.getStringArray(titlesArrayId);
							String[] trackDescriptions = resources.getStringArray(descriptionsArrayId);
							String[] trackTypes = resources.getStringArray(trackTypesArrayId);
							// The builder copies source, playlist mode, repeat mode and owner from
							// the current playlist and adds the four track arrays. build() returns
							// the new playlist.
							expandedPlaylist = expander.setSource(playlist.getSource()).
										setPlaylistMode(playlist.getPlaylistMode()).
										setRepeatMode(playlist.getRepeatMode()).
										setOwner(playlist.getOwner()).
										addTracks(baseFileNames, trackTitles, trackDescriptions, trackTypes).build();
						}
					}
				}
				// A cancel from the main thread during build() takes precedence over any returned
				// playlist.
				if (expander != null && expander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
				} else if (expandedPlaylist != null) {
					setStatus(PlaylistStatus.EXPANDED);
					if (expandedPlaylist != null) {
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(BROADCAST_ACTION_PLAYLIST_EXPANDED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						currentPlaylist = expandedPlaylist;
						broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
						sendBroadcast(broadcastIntent);
					}
					if (saveAfterExpanding) {
						savePlaylist(expandedPlaylist, filename);
					}
				} else if (status != PlaylistStatus.CANCELLED_EXPANDING) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
				}
			} else if (ACTION_SAVE.equals(action)) {
				// Setting SAVING immediately keeps onDestroy from cancelling the store;
				// savePlaylist validates its inputs.
				setStatus(PlaylistStatus.SAVING);
				savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
			} else if (ACTION_CANCEL.equals(action)) {
				// Cancelling is handled in onStartCommand().
			}
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_CANCEL.equals(action)) {
				// Cancel any playlist loading or expanding.
				cancelRequested = true;
				if (store != null) {
					store.state = TaskState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				// Stopping triggers onDestroy, which also cancels an expander still running.
				stopSelf();
			}
		}
		// Let super figure out how to handle this intent
		return super.onStartCommand(intent, flags, startId);
	}
}
