/*
 * Runs playlist work on the IntentService worker thread, one intent at a time. LOAD reads a stored
 * playlist and refuses it when older than the allowed age. EXPAND builds a new playlist from the
 * current one and string-array resources, and SAVE writes the current playlist to a file. Actions,
 * broadcasts and the preferences file use the Audio63351 namespace, while all extra keys share one
 * namespace. The static currentPlaylist carries results between intents, each step persists its
 * state via setStatus for the static status checks, and CANCEL is handled in onStartCommand so it
 * can interrupt work that onHandleIntent is still running.
 */
package com.weldenia.ghinwa2016;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio63351_PlaylistManager extends IntentService {
    /**
     * An IntentService must always have a constructor that calls the super constructor. The
     * string supplied to the super constructor is used to give a name to the IntentService's
     * background thread.
     * 
     */
	
	private volatile PlaylistStatus status;
	/**
	 * Held in volatile fields because onStartCommand and onDestroy on the main thread cancel them
	 * while the worker thread is using them.
	 */
	private volatile PlaylistStore playlistStore;
	private volatile PlaylistExpander playlistExpander;
	/**
	 * Once a CANCEL sets this it stays true for this instance, so LOAD and EXPAND intents handled
	 * afterwards report cancellation.
	 */
	private volatile boolean cancelled;
	/**
	 * Static so the playlist survives between service instances and is visible to getPlaylist and
	 * setPlaylist callers.
	 */
	private static Playlist currentPlaylist;
    
	/**
	 * This in-memory status is never written to preferences, so readStatus still returns the last
	 * state an earlier instance persisted.
	 */
	public Audio63351_PlaylistManager() {
		super("Audio63351_PlaylistManager");
		status = PlaylistStatus.UNKNOWN;
	}
    
	/**
	 * Returns null until a LOAD succeeds or setPlaylist supplies a playlist.
	 */
	static Playlist getPlaylist() {
		return currentPlaylist;
	}
	
	/**
	 * Returns a playlist only for a fresh, successful load. Otherwise it returns null with status
	 * NOT_FOUND, ERROR_LOADING or STALE explaining why. Cancellation leaves the status alone, so
	 * the caller checks the store itself.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
    	Playlist playlist = null;
		playlistStore = new PlaylistStore();
		if(playlistStore != null) {
			try {
				// Captured before loading, so time spent reading the file does not count toward
				// the playlist's age.
				long currentTime = System.currentTimeMillis();
				playlistStore.load(this, filename);
				// A cancelled load returns null and keeps the LOADING status; a failed load returns
				// null with ERROR_LOADING.
				if(playlistStore.isCancelled()) return playlist;
				if(playlistStore.isFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					return playlist;
				}
				// With maxAgeMillis 3600000, a timestamp 7200000 ms old gives an age over the
				// limit, so the result is STALE and null is returned. A negative age, with the
				// timestamp in the future, is also STALE. A maxAgeMillis of 0 or less disables the
				// check.
				long ageInMillis = currentTime - playlistStore.timestamp;
				if(maxAgeMillis > 0 && (ageInMillis < 0 || ageInMillis > maxAgeMillis))
					setStatus(PlaylistStatus.STALE);
				else {
					playlist = playlistStore.getPlaylist(this);
					setStatus(PlaylistStatus.FRESH);
				}
			} catch(FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
    	return playlist;
	}
	
	/**
	 * Uses the persisted value, so callers need only a context, not the service. Returns UNKNOWN
	 * when no status was ever stored. The preferences name must equal the one in setStatus, and a
	 * stored string that is no constant name makes Enum.valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences("com.weldenia.ghinwa2016.Audio63351.PlaylistManager", Context.MODE_PRIVATE);
		if(prefs != null && prefs.contains("STATUS")) status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		return status;
	}
	
	/**
	 * Lets a caller provide the playlist for a later EXPAND or SAVE without loading one.
	 */
	static void setPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	/**
	 * Rejects a null playlist or a null or empty filename with ERROR_SAVING and an error
	 * broadcast. Otherwise it writes through a new store and broadcasts PLAYLIST_SAVED with the
	 * filename.
	 */
	private void savePlaylist(Playlist playlist, final String filename) {
		if(playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		// Needed because EXPAND calls this with status EXPANDED. onDestroy leaves the store alone
		// only while the status is SAVING.
		setStatus(PlaylistStatus.SAVING);
		playlistStore = new PlaylistStore(playlist);
		if(playlistStore == null) return;
		try {
			playlistStore.save(this, filename);
			// Persisted before broadcasting so a receiver reading the status sees SAVED.
			setStatus(PlaylistStatus.SAVED);
			Intent intentBroadcast = new Intent();
			intentBroadcast.setAction("com.weldenia.ghinwa2016.Audio63351.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
			intentBroadcast.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.FILENAME", filename);
			sendBroadcast(intentBroadcast);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}
	
	/**
	 * The field is updated before anything else because broadcastError reads it next. commit
	 * writes synchronously, so readStatus called after this returns sees the new value.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		SharedPreferences prefs = getSharedPreferences("com.weldenia.ghinwa2016.Audio63351.PlaylistManager", Context.MODE_PRIVATE);
		if(prefs != null) {
			Editor editor = prefs.edit();
			if(editor != null) {
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}
	
	/**
	 * Must follow setStatus, since the STATUS extra is the current field value. A null filename or
	 * playlist id is left out of the extras.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intentBroadcast = new Intent();
		intentBroadcast.setAction("com.weldenia.ghinwa2016.Audio63351.PlaylistManager.broadcast.ERROR");
		intentBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
		intentBroadcast.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.STATUS", status.name());
		if(filename != null) intentBroadcast.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.FILENAME", filename);
		if(playlistId != null) intentBroadcast.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		sendBroadcast(intentBroadcast);
	}
	
	/**
	 * Like the two checks below, this uses the persisted status and so works from any component
	 * holding a context.
	 */
	static boolean isExpanding(ContextWrapper context) {
		return (readStatus(context) == PlaylistStatus.EXPANDING);
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}
	
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}
	
	// When the IntentService was created
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		// A running or pending store is cancelled only when no save is in progress, so an
		// unfinished write is allowed to complete.
		if(status != PlaylistStatus.SAVING && (playlistStore != null && (playlistStore.isRunning() || playlistStore.isPending())))
			playlistStore.state = TaskState.CANCELLED;
		if(playlistExpander != null && (playlistExpander.isRunning() || playlistExpander.isPending())) playlistExpander.cancel();
		super.onDestroy();
	}

    /**
     * In an IntentService, onHandleIntent is run on a background thread. As it
     * runs, it broadcasts its current status using sendBroadcast.
     * 
     * @param intent Work to be done.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            if("com.weldenia.ghinwa2016.Audio63351.PlaylistManager.action.LOAD".equals(intent.getAction())) {
            	// Stored first so isLoadingOrExpanding is true for the whole load.
            	setStatus(PlaylistStatus.LOADING);
            	String filename = intent.getStringExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.FILENAME");
            	// Defaults to one day
            	long maxAgeInMillis = intent.getLongExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
            	// Fails before touching storage. An empty filename is still sent in the error
            	// extras, while a null one is dropped.
            	if(filename == null || "".equals(filename)) {
            		setStatus(PlaylistStatus.ERROR_LOADING);
            		broadcastError(filename, null);
            		return;
            	}
            	Playlist playlist = loadPlaylist(filename, maxAgeInMillis);
            	// Checked after the load because a CANCEL may arrive through onStartCommand while
            	// it runs. An expander kept from an earlier EXPAND in this instance is tested as
            	// well.
            	if(cancelled || (playlistStore != null && playlistStore.isCancelled()) || (playlistExpander != null && playlistExpander.isCancelled())) {
            		setStatus(PlaylistStatus.CANCELLED_LOADING);
            		broadcastError(filename, null);
            		return;
            	}
            	if(playlist == null) {
            		Intent intentBroadcast = new Intent();
            		intentBroadcast.setAction("com.weldenia.ghinwa2016.Audio63351.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            		intentBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
            		// The status extra explains the failure, for example STALE for an old playlist
            		// or NOT_FOUND for a missing file.
            		intentBroadcast.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.STATUS", status.name());
            		intentBroadcast.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.FILENAME", filename);
            		sendBroadcast(intentBroadcast);
            		return;
            	}
				if(playlist != null) {
					Intent intentBroadcast = new Intent();
					intentBroadcast.setAction("com.weldenia.ghinwa2016.Audio63351.PlaylistManager.broadcast.PLAYLIST_LOADED");
					intentBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
					// Set before the broadcast so receivers calling getPlaylist see the loaded
					// playlist.
					currentPlaylist = playlist;
					intentBroadcast.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.FILENAME", filename);
					sendBroadcast(intentBroadcast);
				}
            }
            else if("com.weldenia.ghinwa2016.Audio63351.PlaylistManager.action.EXPAND".equals(intent.getAction())) {
                setStatus(PlaylistStatus.EXPANDING);
                // Read once into a local so the null check and the build use the same playlist.
                Playlist sourcePlaylist = currentPlaylist;
                if(sourcePlaylist == null) {
                	setStatus(PlaylistStatus.ERROR_EXPANDING);
                	broadcastError((String)null, (String)null);
                	return;
                }
                String playlistId = sourcePlaylist.getId();
                // Get input file list
                int filesResId = intent.getIntExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.FILES_RES_ID", 0);
                // All four resource ids default to 0 when their extras are missing. The arrays
                // read from them go to withTracks in the same order.
                int titlesResId = intent.getIntExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.TITLES_RES_ID", 0);
                int descriptionsResId = intent.getIntExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                int trackTypesResId = intent.getIntExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                String filename = intent.getStringExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.FILENAME");
                // For an empty filename the flag is false regardless of the extra. For a null
                // filename the extra decides, and savePlaylist later fails with ERROR_SAVING.
                boolean saveAfterExpanding = "".equals(filename) ? false : intent.getBooleanExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                Playlist playlist = null;
                // On cancel, playlist stays null and status becomes CANCELLED_EXPANDING. The final
                // branch sees that status and skips a second error broadcast.
                if(cancelled) {
                	setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                	broadcastError((String)null, playlistId);
                }
				else {
                    Resources resources = getResources();
                    if(resources != null) {
						// Stored in the field so a CANCEL or onDestroy can stop it during build.
						playlistExpander = new PlaylistExpander(sourcePlaylist.getId(), sourcePlaylist.getName());
						if(playlistExpander != null) {
							String[] files = resources.getStringArray(filesResId);
							String[] titles = resources.getStringArray(titlesResId);
							String[] descriptions = resources.getStringArray(descriptionsResId);
							String[] trackTypes = resources.getStringArray(trackTypesResId);
							// Takes the source, artist, description and artwork from the source
							// playlist, then adds the tracks from the arrays. A null result counts
							// as an expansion error below.
							playlist = playlistExpander.
							withSource(sourcePlaylist.getSource()).
							with(sourcePlaylist.getArtist()).
							with(sourcePlaylist.getDescription()).
							with(sourcePlaylist.getArtwork()).
							withTracks(files, 
									titles, 
									descriptions,
									trackTypes).
							build();
						}
                    }
                }
				// An expander cancelled during build ends as CANCELLED_EXPANDING even if it
				// returned a playlist.
				if(playlistExpander == null || !playlistExpander.isCancelled())
				{
					if(playlist != null) {
		            	setStatus(PlaylistStatus.EXPANDED);
						if(playlist != null) {
							Intent intentBroadcast = new Intent();
							intentBroadcast.setAction("com.weldenia.ghinwa2016.Audio63351.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							intentBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
							// The expanded playlist replaces the shared one before the broadcast,
							// and its id goes into the extras.
							currentPlaylist = playlist;
							intentBroadcast.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
							sendBroadcast(intentBroadcast);
						}
						// Saving happens after the EXPANDED broadcast, so listeners then see
						// SAVING followed by SAVED or ERROR_SAVING.
						if(saveAfterExpanding)
							savePlaylist(playlist, filename);
					} else if(status != PlaylistStatus.CANCELLED_EXPANDING) {
		            	// Reached when the build yielded nothing and no cancellation was already
		            	// reported.
		            	setStatus(PlaylistStatus.ERROR_EXPANDING);
		            	broadcastError((String)null, playlistId);
					}
				}
				else
				{
	            	setStatus(PlaylistStatus.CANCELLED_EXPANDING);
	            	broadcastError((String)null, playlistId);
				}
            }
            else if("com.weldenia.ghinwa2016.Audio63351.PlaylistManager.action.SAVE".equals(intent.getAction())) {
            	setStatus(PlaylistStatus.SAVING);
                // When no playlist is current, savePlaylist reports ERROR_SAVING.
                Playlist playlist = currentPlaylist;
                String filename = intent.getStringExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.FILENAME");
                savePlaylist(playlist, filename);
            }
            else if ("com.weldenia.ghinwa2016.Audio63351.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
            }
        }
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Check if the request is to cancel the current work
        if (intent != null) {
            // Runs on the main thread for each start request, before the intent is queued, so it
            // can interrupt work the worker thread is doing.
            if ("com.weldenia.ghinwa2016.Audio63351.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
                cancelled = true;
                if(playlistStore != null) playlistStore.state = TaskState.CANCELLED;
                if(playlistExpander != null) playlistExpander.cancel();
                // Requests the stop, after which onDestroy cancels any task still running or
                // pending.
                this.stopSelf();
            }
        }
        // The superclass queues the intent anyway, so CANCEL also arrives at onHandleIntent, whose
        // branch for it is empty.
        return super.onStartCommand(intent, flags, startId);
    }
}
