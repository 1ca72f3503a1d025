/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each outcome through broadcasts. A load reads a stored playlist through
 * PlaylistStore, keeps it only if it is recent enough, and makes it the static current playlist.
 * An expand builds a larger copy of that current playlist from four string-array resources and can
 * then save it. A save writes the current playlist to a file. Each step records a PlaylistStatus
 * in a volatile field and in private SharedPreferences, and onStartCommand handles a cancel on the
 * main thread while the worker may still be busy.
 */
package com.weldenia.ghinwa2016;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * One instance can handle several intents; the volatile fields below are written by the worker
 * thread and by onStartCommand on the main thread.
 */
public class Audio74606_PlaylistManager extends IntentService {

	/**
	 * Actions accepted in start intents; CANCEL does its work in onStartCommand, not in the worker
	 * queue.
	 */
	private static final String ACTION_LOAD = "com.weldenia.ghinwa2016.Audio74606.PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND = "com.weldenia.ghinwa2016.Audio74606.PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE = "com.weldenia.ghinwa2016.Audio74606.PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL = "com.weldenia.ghinwa2016.Audio74606.PlaylistManager.action.CANCEL";

	/**
	 * Maximum age in milliseconds for a loaded playlist; when the extra is absent the limit is one
	 * day, and zero or less turns the age check off.
	 */
	private static final String EXTRA_MAX_AGE_MILLISECS = "com.weldenia.ghinwa2016.PlaylistManager.extra.MAX_AGE_MILLISECS";

	/**
	 * Resource ids of the four string arrays that an expand reads; an absent extra reads as 0,
	 * which names no resource, so a sender must supply all four.
	 */
	private static final String EXTRA_FILES_RES_ID = "com.weldenia.ghinwa2016.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = "com.weldenia.ghinwa2016.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.weldenia.ghinwa2016.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.weldenia.ghinwa2016.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.weldenia.ghinwa2016.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	/**
	 * Extras put on outgoing broadcasts: STATUS holds a PlaylistStatus constant name, and FILENAME
	 * or PLAYLIST_ID says which request it concerned; FILENAME is also read from incoming intents.
	 */
	private static final String EXTRA_STATUS = "com.weldenia.ghinwa2016.PlaylistManager.extra.STATUS";
	private static final String EXTRA_FILENAME = "com.weldenia.ghinwa2016.PlaylistManager.extra.FILENAME";
	private static final String EXTRA_PLAYLIST_ID = "com.weldenia.ghinwa2016.PlaylistManager.extra.PLAYLIST_ID";

	/**
	 * Outcome broadcasts, each sent with CATEGORY_DEFAULT; failures and cancellations go out as
	 * ERROR, except a load that finishes uncancelled without a playlist, which goes out as
	 * PLAYLIST_NOT_LOADED.
	 */
	private static final String BROADCAST_PLAYLIST_LOADED = "com.weldenia.ghinwa2016.Audio74606.PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.weldenia.ghinwa2016.Audio74606.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_SAVED = "com.weldenia.ghinwa2016.Audio74606.PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = "com.weldenia.ghinwa2016.Audio74606.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String BROADCAST_ERROR = "com.weldenia.ghinwa2016.Audio74606.PlaylistManager.broadcast.ERROR";

	/**
	 * Preferences file and key that hold the name of the last status; setStatus writes them and
	 * readStatus reads them.
	 */
	private static final String SHARED_PREFS_NAME = "com.weldenia.ghinwa2016.Audio74606.PlaylistManager";
	private static final String PREF_KEY_STATUS = "STATUS";

	/**
	 * Static, so a playlist set by a load or expand stays available through getCurrentPlaylist
	 * after this service instance is gone.
	 */
	private static Playlist currentPlaylist;
	/**
	 * Store for the current load or save; it is replaced on each one and read by onDestroy and
	 * onStartCommand to mark it cancelled.
	 */
	private volatile PlaylistStore playlistStore;
	private volatile PlaylistExpander expander;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set only in onStartCommand; the worker checks it after a load and before an expand builds.
	 */
	private volatile boolean cancelRequested;

	public Audio74606_PlaylistManager() {
		super(Audio74606_PlaylistManager.class.getSimpleName());
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Returns the stored playlist only when the load neither fails nor is cancelled and the data
	 * is recent enough. Otherwise it returns null and, except after a cancellation, leaves STALE,
	 * NOT_FOUND or ERROR_LOADING for the caller to broadcast.
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		Playlist playlist = null;
		playlistStore = new PlaylistStore();
		if (playlistStore != null) {
			try {
				// The clock is read before the load, so the time the load takes does not count
				// toward the age.
				long now = System.currentTimeMillis();
				playlistStore.load(this, filename);
				// If the store is cancelled, no status is set here and null is returned, and the
				// caller reports the cancellation. A failure without a throw sets ERROR_LOADING.
				if (!playlistStore.isCancelled() && !playlistStore.hasFailed()) {
					long ageMillis = (now - playlistStore.timestamp);
					// Example: with maxAge 86,400,000 and a timestamp 3,600,000 ms old, ageMillis
					// is 3,600,000, so the result is FRESH. A timestamp in the future gives a
					// negative age and STALE. A STALE result returns null without reading the
					// playlist.
					if ((maxAge <= 0) || (ageMillis >= 0 && ageMillis <= maxAge)) {
						playlist = playlistStore.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				} else if (playlistStore.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				// A missing file gets its own status rather than ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	/**
	 * Reads the last status written by any instance, or UNKNOWN if none has been stored yet.
	 */
	static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = contextWrapper.getSharedPreferences(SHARED_PREFS_NAME, MODE_PRIVATE);
		if (prefs != null && prefs.contains(PREF_KEY_STATUS)) {
			String statusString = prefs.getString(PREF_KEY_STATUS, PlaylistStatus.UNKNOWN.name());
			// valueOf throws IllegalArgumentException if the stored text names no PlaylistStatus
			// constant.
			status = PlaylistStatus.valueOf(statusString);
		}
		return status;
	}

	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}

	/**
	 * Writes the given playlist to filename and announces PLAYLIST_SAVED. A null playlist, a null
	 * or empty filename, or an IOException ends in ERROR_SAVING and an ERROR broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		// SAVING is stored before the store is created, and onDestroy does not mark the store
		// cancelled while this status holds.
		setStatus(PlaylistStatus.SAVING);
		playlistStore = new PlaylistStore(playlist);
		if (playlistStore == null) return;
		try {
			playlistStore.save(this, filename);
			setStatus(PlaylistStatus.SAVED);
			Intent broadcastIntent = new Intent();
			broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
			broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
			broadcastIntent.putExtra(EXTRA_FILENAME, filename);
			sendBroadcast(broadcastIntent);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	/**
	 * Updates the in-memory status first, which broadcastError reads, then persists its name so
	 * the static query methods can see it through any ContextWrapper.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		SharedPreferences prefs = getSharedPreferences(SHARED_PREFS_NAME, MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor prefsEditor = prefs.edit();
			if (prefsEditor != null) {
				prefsEditor.putString(PREF_KEY_STATUS, status.name());
				// commit writes synchronously, so the new status is stored before the next step or
				// broadcast runs.
				prefsEditor.commit();
			}
		}
	}

	/**
	 * Sends ERROR carrying the current status name, so setStatus must be called first; filename
	 * and playlistId are added only when they are not null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_ERROR);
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

	static boolean isExpanding(ContextWrapper contextWrapper) {
		return (readStatus(contextWrapper) == PlaylistStatus.EXPANDING);
	}

	/**
	 * True when the last recorded status is LOADING or EXPANDING.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
	}

	static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
		PlaylistStatus status = readStatus(contextWrapper);
		return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * Runs after stopSelf or when the system stops the service. It marks an unfinished store
	 * cancelled only when no save is under way, and cancels a pending or running expander.
	 */
	@Override
	public void onDestroy() {
		if (status != PlaylistStatus.SAVING && playlistStore != null && (playlistStore.isPending() || playlistStore.isRunning())) {
			playlistStore.state = TaskState.CANCELLED;
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Runs on the single worker thread, so intents are handled in order and a new one waits until
	 * the current action returns.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				// LOADING is stored first so isLoadingOrExpanding reports true while the load
				// runs.
				setStatus(PlaylistStatus.LOADING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
					return;
				}
				Playlist playlist = loadPlaylist(filename, maxAge);
				// Any of three cancel signals overrides the load result, even when a playlist was
				// loaded; onStartCommand can set the store's state while load is running.
				if ((cancelRequested) || (playlistStore != null && playlistStore.isCancelled()) || (expander != null && expander.isCancelled())) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(filename, null);
					return;
				}
				if (playlist != null) {
					if (playlist != null) {
						Intent playlistBroadcastIntent = new Intent();
						playlistBroadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
						playlistBroadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// The loaded playlist becomes the shared current playlist before listeners
						// are told.
						currentPlaylist = playlist;
						playlistBroadcastIntent.putExtra(EXTRA_FILENAME, filename);
						sendBroadcast(playlistBroadcastIntent);
					}
				} else {
					// Reached for STALE, NOT_FOUND and ERROR_LOADING; the status extra lets
					// receivers tell these apart.
					Intent playlistBroadcastIntent = new Intent();
					playlistBroadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
					playlistBroadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					playlistBroadcastIntent.putExtra(EXTRA_STATUS, status.name());
					playlistBroadcastIntent.putExtra(EXTRA_FILENAME, filename);
					sendBroadcast(playlistBroadcastIntent);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// This local shadows the static field; the static one is written only at the end,
				// on success.
				Playlist currentPlaylist = Audio74606_PlaylistManager.getCurrentPlaylist();
				Playlist playlist = null;
				String fromPlaylistId = null;
				int contentFilenamesResId = 0;
				int contentTitlesResId = 0;
				int contentDescriptionsResId = 0;
				int trackTypesResId = 0;
				boolean saveAfterExpanding = false;
				String filename = null;
				if (currentPlaylist != null) {
					fromPlaylistId = currentPlaylist.getId();
					contentFilenamesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					contentTitlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					contentDescriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					filename = intent.getStringExtra(EXTRA_FILENAME);
					// A null filename passes this test, so a save can still be requested and then
					// ends in ERROR_SAVING inside savePlaylist.
					if (!"".equals(filename)) {
						saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					}
					// This branch does not return; playlist stays null, and the check below sees
					// CANCELLED_EXPANDING and sends no second error.
					if (cancelRequested) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, currentPlaylist.getId());
					} else if (currentPlaylist != null) {
						Resources resources = getResources();
						if (resources != null) {
							// The expander starts from the current playlist's id and name, and the
							// chain below fills in the rest of the result.
							expander = new PlaylistExpander(currentPlaylist.getId(), currentPlaylist.getName());
							if (expander != null) {
								String[] filenames = resources.getStringArray(contentFilenamesResId);
								String[] titles = resources.getStringArray(contentTitlesResId);
								String[] descriptions = resources.getStringArray(contentDescriptionsResId);
								String[] trackTypeStrings = resources.getStringArray(trackTypesResId);
								// The result keeps the current playlist's id, name, source,
								// modes and owner, and gains the tracks
								// from the four arrays.
								playlist = expander.setSource(currentPlaylist.getSource()).setRepeatMode(currentPlaylist.getRepeatMode()).setPlaylistMode(currentPlaylist.getPlaylistMode()).setOwner(currentPlaylist.getOwner()).addTracks(filenames, titles, descriptions, trackTypeStrings).build();
							}
						}
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				// A cancel from onStartCommand during the build is reported with the id of the
				// playlist being expanded.
				if (expander != null && expander.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, fromPlaylistId);
					return;
				}
				if (playlist != null) {
					// EXPANDED is stored and broadcast before any save, so receivers learn of the
					// expansion even if the save then fails.
					setStatus(PlaylistStatus.EXPANDED);
					if (playlist != null) {
						Intent playlistBroadcastIntent = new Intent();
						playlistBroadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
						playlistBroadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						Audio74606_PlaylistManager.currentPlaylist = playlist;
						playlistBroadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
						sendBroadcast(playlistBroadcastIntent);
					}
					if (saveAfterExpanding) {
						// savePlaylist moves the status on to SAVED or ERROR_SAVING and sends its
						// own broadcast.
						savePlaylist(playlist, filename);
					}
				} else if (status != PlaylistStatus.CANCELLED_EXPANDING) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, fromPlaylistId);
				}
			} else if (ACTION_SAVE.equals(action)) {
				// savePlaylist sets SAVING again, or replaces it with ERROR_SAVING when there is
				// no current playlist or no filename.
				setStatus(PlaylistStatus.SAVING);
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(Audio74606_PlaylistManager.getCurrentPlaylist(), filename);
			} else if (ACTION_CANCEL.equals(action)) {
				// cancellation is handled in onStartCommand()
			}
		}
	}

	/**
	 * Runs on the main thread before the intent is queued, so a cancel reaches a store or expander
	 * the worker is still using.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			if (ACTION_CANCEL.equals(intent.getAction())) {
				cancelRequested = true;
				if (playlistStore != null) {
					playlistStore.state = TaskState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
				// stopSelf stops the service, which leads to onDestroy.
				stopSelf();
			}
		}
		// The cancel intent is still passed on and queued; onHandleIntent does nothing with it.
		return super.onStartCommand(intent, flags, startId);
	}
}
