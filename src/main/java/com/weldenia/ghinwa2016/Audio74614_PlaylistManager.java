/*
 * Handles playlist LOAD, EXPAND and SAVE intents in order on the IntentService worker thread;
 * CANCEL is acted on earlier, in onStartCommand on the main thread. Every status set through
 * setStatus goes both into a field and into a private SharedPreferences file, which the static
 * readStatus and is... helpers read from any context. LOAD reads a file with a PlaylistStore and
 * checks its age. EXPAND builds a new playlist from the static current playlist plus four
 * string-array resources with a PlaylistExpander and may save it, and SAVE writes the current
 * playlist. Each outcome is announced by a broadcast.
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

/**
 * <p>A service to expand, load and save playlists.
 * 
 * <p>The current status is kept in SharedPreferences, so {@link #readStatus(ContextWrapper)}
 * can be called from outside the service.</p>
 */
public class Audio74614_PlaylistManager extends IntentService {

	/**
	 * the playlist last loaded or expanded
	 */
	private static Playlist currentPlaylist = null;
	
	/**
	 * Replaced by each load and save; volatile because the main thread reads it in onStartCommand
	 * and onDestroy while the worker thread assigns it.
	 */
	private volatile PlaylistStore store;
	/**
	 * Set only by EXPAND and kept afterwards, so later LOAD and EXPAND requests check the last
	 * expander for cancellation too.
	 */
	private volatile PlaylistExpander expander;
	/**
	 * Mirrors the last status set; read by broadcastError, by the NOT_LOADED broadcast and by
	 * onDestroy.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set only in onStartCommand and never cleared in this code, so after a CANCEL each later LOAD
	 * with a filename, and each later EXPAND with a current playlist, in this instance ends as
	 * cancelled.
	 */
	private volatile boolean cancelled; // set by a cancel action to skip further expanding or loading
		
	public Audio74614_PlaylistManager() {
		super("Audio74614_PlaylistManager");
	}

	/**
	 * @return {@link #currentPlaylist currentPlaylist}
	 */
	static Playlist getPlaylist() {
		// Static, so every instance and outside callers share it.
		return currentPlaylist;
	}
	
	/**
	 * Load a playlist from a local file.
	 * @param playlistFile name of file where the playlist is saved
	 * @param account maximum age in milliseconds; 0 or less accepts any age
	 * @return the playlist, or null if it was not found, stale, cancelled or could not be loaded
	 */
	private Playlist loadPlaylist(final String playlistFile, final long account) {
		Playlist result = null;
		store = new PlaylistStore();
		if (store != null) {
			try {
				// Read before loading so the age counts from the start of the request rather than
				// after the I/O.
				final long start = System.currentTimeMillis();
				store.load(this, playlistFile);
				// If the store ends cancelled, no status is set here and the caller's
				// LOADING status stays; a failed store sets ERROR_LOADING.
				if (!store.isCancelled() && !store.isFailed()) {
					final long stored = store.timestamp;
					// Example: start 5,000,000 with a stored timestamp of 4,000,000 gives
					// 1,000,000 ms, under the one-day default of 86,400,000, so FRESH; a stored
					// time after start gives a negative duration, STALE unless account is 0 or
					// less.
					final long duration = (start - stored);
					if (account <= 0 || (duration >= 0 && duration <= account)) {
						result = store.readPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					}
					else {
						setStatus(PlaylistStatus.STALE);
					}
				}
				else if (store.isFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException fnf) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException io) {
				io.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return result;
	}
	
	/**
	 * Read the status stored by {@link #setStatus(PlaylistStatus)}. 
	 * @param context
	 * @return {@link PlaylistStatus#UNKNOWN} if no status is stored, else the stored status
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus result = PlaylistStatus.UNKNOWN;
		// Name and "STATUS" key must match setStatus; the context is a parameter because this
		// static method can be called outside the service.
		final SharedPreferences prefs = context.getSharedPreferences("com.weldenia.ghinwa2016.Audio74614.PlaylistManager", Context.MODE_PRIVATE);
		if ((prefs != null) && prefs.contains("STATUS")) {
			// valueOf throws IllegalArgumentException for text that is not an enum constant name,
			// so only setStatus should write this key.
			return PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		}
		return result;
	}

	/**
	 * @param playlist
	 */
	static void setPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	/**
	 * Save a playlist to a local file.
	 * @param playlist
	 * @param playlistFile
	 */
	private void savePlaylist(final Playlist playlist, final String playlistFile) {
		// A null playlist, a null filename or an empty filename skips straight to ERROR_SAVING and
		// an error broadcast.
		if (playlist != null && playlistFile != null && !"".equals(playlistFile)) {
			setStatus(PlaylistStatus.SAVING);
			// Kept in the field so onDestroy sees this save and, while status is SAVING, does not
			// cancel it.
			store = new PlaylistStore(playlist);
			if (store == null) return;
			
			try {
				store.save(this, playlistFile);
				setStatus(PlaylistStatus.SAVED);
				// broadcast a message
				final Intent intent = new Intent();
				intent.setAction("com.weldenia.ghinwa2016.Audio74614.PlaylistManager.broadcast.PLAYLIST_SAVED");
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.FILENAME", playlistFile);
				sendBroadcast(intent);
				return;
			} catch (IOException io) {
				io.printStackTrace();
			}
		}
		
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(playlistFile, null);
	}
	
	private void setStatus(PlaylistStatus newStatus) {
		// Field first, so an immediate broadcastError carries this status; commit is synchronous,
		// so readStatus sees it after return.
		status = newStatus;
		SharedPreferences prefs = getSharedPreferences("com.weldenia.ghinwa2016.Audio74614.PlaylistManager", Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("STATUS", newStatus.name());
				editor.commit();
			}
		}
	}
	
	/**
	 * Carries the status field, so callers set the error status first; the filename and id extras
	 * are added only when non-null.
	 */
	private void broadcastError(String filename, String playlistId) {
		final Intent intent = new Intent();
		intent.setAction("com.weldenia.ghinwa2016.Audio74614.PlaylistManager.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.STATUS", status.name());
		if (filename != null) {
			intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.FILENAME", filename);
		}
		if (playlistId != null) {
			intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		sendBroadcast(intent);
	}
	
	static boolean isExpanding(ContextWrapper context) {
		final PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isLoading(ContextWrapper context) {
		final PlaylistStatus status = readStatus(context);
		// An expansion also counts as loading.
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSavingOrExpanding(ContextWrapper context) {
		final PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	/**
	 * Cancels a running load or expansion.
	 */
	@Override
    public void onDestroy() {
		// A save in progress is never interrupted; any other pending or running store is marked
		// CANCELLED.
		if (status != PlaylistStatus.SAVING && store != null && (store.isPending() || store.isRunning())) {
			// a save is not in progress, so abort the store
			store.state = TaskState.CANCELLED;
		}
		if (expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
    }

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.weldenia.ghinwa2016.Audio74614.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.FILENAME");
				// 24 * 60 * 60 * 1000 is 86,400,000 ms, one day, and fits in an int before
				// widening.
				final long maxAge = intent.getLongExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.MAX_AGE_MILLISECS", 24 * 60 * 60 * 1000);
				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
				else {
					// After this, status holds FRESH, STALE, NOT_FOUND or ERROR_LOADING, which the
					// NOT_LOADED broadcast reports.
					final Playlist playlist = loadPlaylist(filename, maxAge);
					// Any cancellation overrides the result, so currentPlaylist keeps its old
					// value.
					if (cancelled || (store != null && store.isCancelled()) || (expander != null && expander.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else {
						if (playlist != null) {
							// broadcast a message
							final Intent intentBroadcast = new Intent();
							intentBroadcast.setAction("com.weldenia.ghinwa2016.Audio74614.PlaylistManager.broadcast.PLAYLIST_LOADED");
							intentBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
							// Assigned before broadcasting so receivers calling getPlaylist see
							// it.
							currentPlaylist = playlist;
							intentBroadcast.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(intentBroadcast);
						}
						else {
							// broadcast a message
							final Intent intentBroadcast = new Intent();
							intentBroadcast.setAction("com.weldenia.ghinwa2016.Audio74614.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							intentBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
							intentBroadcast.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.STATUS", status.name());
							intentBroadcast.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(intentBroadcast);
						}
					}
				}
			}
			else {
				if ("com.weldenia.ghinwa2016.Audio74614.PlaylistManager.action.EXPAND".equals(action)) {
					setStatus(PlaylistStatus.EXPANDING);
					// A local copy so the expansion uses one playlist even if setPlaylist is
					// called meanwhile.
					final Playlist partialPlaylist = currentPlaylist; // the playlist to expand
					if (partialPlaylist != null) {
						final String playlistId = partialPlaylist.getId();
						// A missing extra gives 0, not a valid resource id, so getStringArray
						// would throw Resources.NotFoundException.
						final int filesResource = intent.getIntExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.FILES_RES_ID", 0);
						final int titlesResource = intent.getIntExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.TITLES_RES_ID", 0);
						final int descriptionsResource = intent.getIntExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
						final int trackTypesResource = intent.getIntExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
						final String filename = intent.getStringExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.FILENAME");
						// Only an empty filename disables saving; a null filename with the flag on
						// makes savePlaylist report ERROR_SAVING.
						final boolean saving = ("".equals(filename)) ? false : intent.getBooleanExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
						final Playlist playlist;
						if (cancelled) {
							playlist = null;
							setStatus(PlaylistStatus.CANCELLED_EXPANDING);
							broadcastError(null, partialPlaylist.getId());
						}
						else if (partialPlaylist != null) {
							final Resources resources = getResources();
							if (resources != null) {
								// Assigned to the field before expanding so a CANCEL can reach it.
								expander = new PlaylistExpander(partialPlaylist.getId(), partialPlaylist.getTitle());
								if (expander != null) {
									final String[] files = resources.getStringArray(filesResource);
									final String[] titles = resources.getStringArray(titlesResource);
									final String[] descriptions = resources.getStringArray(descriptionsResource);
									final String[] trackTypes = resources.getStringArray(trackTypesResource);
									// Copies description, image, author and category from the
									// partial playlist, adds tracks from the four arrays, then
									// expands.
									playlist = expander.withDescription(
											partialPlaylist.getDescription())
											.withImage(
													partialPlaylist.getImage())
													.withAuthor(partialPlaylist.getAuthor())
													.withCategory(partialPlaylist.getCategory())
													.withTracks(files, titles, descriptions, trackTypes).expand();
								}
								else { // not expanding
									playlist = null;
								}
							}
							else {
								playlist = null;
							}
						}
						else { // no playlist
							playlist = null;
						}
						// Checked after expand returns, so a cancel during it yields
						// CANCELLED_EXPANDING regardless of the result.
						if (expander != null && expander.isCancelled()) {
							setStatus(PlaylistStatus.CANCELLED_EXPANDING);
							broadcastError(null, playlistId);
						}
						else if (playlist == null) {
							// Leaves an earlier CANCELLED_EXPANDING and its broadcast in place.
							if (status != PlaylistStatus.CANCELLED_EXPANDING) {
								setStatus(PlaylistStatus.ERROR_EXPANDING);
								broadcastError(null, playlistId);
							}
						}
						else {
							setStatus(PlaylistStatus.EXPANDED);
							if (playlist != null) {
								// broadcast a message
								final Intent intentBroadcast = new Intent();
								intentBroadcast.setAction("com.weldenia.ghinwa2016.Audio74614.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
								intentBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
								currentPlaylist = playlist;
								intentBroadcast.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
								sendBroadcast(intentBroadcast);
							}
							// Runs on the same worker thread: status goes EXPANDED, SAVING, then
							// SAVED or ERROR_SAVING.
							if (saving) {
								// save the expanded playlist
								savePlaylist(playlist, filename);
							}
						}
					}
					else {
						// Without a current playlist there is nothing to expand.
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, null);
					}
				}
				else {
					if ("com.weldenia.ghinwa2016.Audio74614.PlaylistManager.action.SAVE".equals(action)) {
						setStatus(PlaylistStatus.SAVING);
						final String filename = intent.getStringExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.FILENAME");
						savePlaylist(currentPlaylist, filename);
					}
					else if ("com.weldenia.ghinwa2016.Audio74614.PlaylistManager.action.CANCEL".equals(action)) {
						// cancelling is handled in onStartCommand
					}
				}
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Runs on the main thread while the worker may be busy, so cancellation hits the running
		// task immediately.
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.weldenia.ghinwa2016.Audio74614.PlaylistManager.action.CANCEL".equals(action)) {
				cancelled = true;
				if (store != null) store.state = TaskState.CANCELLED;
				if (expander != null) expander.cancel();
				// Stopping triggers onDestroy, which cancels any store or expander still pending
				// or running.
				stopSelf();
			}
		}
		// The CANCEL intent still enters the queue; onHandleIntent ignores it.
		return super.onStartCommand(intent, flags, startId);
	}
}
