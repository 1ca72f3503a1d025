/*
 * Runs playlist work on the IntentService worker thread, handling one intent at a time. LOAD reads
 * a stored playlist and rejects it if it is too old. EXPAND builds a new playlist from the current
 * one plus track data taken from string-array resources, and SAVE writes the current playlist to a
 * file. The static currentPlaylist is replaced by LOAD and EXPAND and read by EXPAND and SAVE, so
 * those two need an earlier LOAD or setPlaylist call. Each step records its state through
 * setStatus in private SharedPreferences, where the static readStatus-based checks let other
 * components query it, and outcomes go out as broadcasts; CANCEL is acted on in onStartCommand
 * because onHandleIntent only reaches an intent after the one it is running.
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

public class Audio63264_PlaylistManager extends IntentService {
    /**
     * An IntentService must always have a constructor that calls the super constructor. The
     * string supplied to the super constructor is used to give a name to the IntentService's
     * background thread.
     * 
     */
	
	private volatile PlaylistStatus status;
	/**
	 * Store and expander of the task in progress. They are volatile because onStartCommand and
	 * onDestroy cancel them on the main thread while onHandleIntent uses them on the worker
	 * thread.
	 */
	private volatile PlaylistStore playlistStore;
	private volatile PlaylistExpander playlistExpander;
	/**
	 * Set only by a CANCEL in onStartCommand and never cleared, so every later LOAD or EXPAND
	 * handled by this instance ends as cancelled.
	 */
	private volatile boolean cancelled;
	/**
	 * Shared by all instances and by callers of getPlaylist and setPlaylist, so it outlives the
	 * service between intents.
	 */
	private static Playlist currentPlaylist;
    
	/**
	 * The status set here lives only in memory and is not persisted, so readStatus keeps returning
	 * whatever an earlier instance last stored.
	 */
	public Audio63264_PlaylistManager() {
		super("Audio63264_PlaylistManager");
		status = PlaylistStatus.UNKNOWN;
	}
    
	/**
	 * Null until a LOAD succeeds or setPlaylist is called.
	 */
	static Playlist getPlaylist() {
		return currentPlaylist;
	}
	
	/**
	 * Returns the playlist only when it loads and is fresh. Every other outcome returns null and
	 * leaves the reason in status: NOT_FOUND for a missing file, ERROR_LOADING for an I/O error or
	 * a failed store, STALE when it is too old. The caller detects cancellation by asking the
	 * store.
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
    	Playlist playlist = null;
		playlistStore = new PlaylistStore();
		if(playlistStore != null) {
			try {
				// Taken before the load, so the age is measured from when the request started, not
				// from when reading finished.
				long currentTime = System.currentTimeMillis();
				playlistStore.load(this, filename);
				// A cancelled load returns null and leaves the status at LOADING; a failed load
				// returns null with ERROR_LOADING.
				if(playlistStore.isCancelled()) return playlist;
				if(playlistStore.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					return playlist;
				}
				// With maxAgeMillis 86400000, a timestamp 90000000 ms old is over the limit, so
				// the result is STALE and null. A negative age, where the timestamp is later than
				// now, is also STALE. A maxAgeMillis of 0 or less skips the check and accepts any
				// age.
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
	 * Reads the persisted status, so any component can query it without a reference to the
	 * service, even after the service is gone. Returns UNKNOWN when nothing is stored. The
	 * preferences name must match setStatus, and Enum.valueOf throws IllegalArgumentException for
	 * a stored string that is not a constant name.
	 */
	static PlaylistStatus readStatus(ContextWrapper context) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = context.getSharedPreferences("com.weldenia.ghinwa2016.Audio63264.PlaylistManager", Context.MODE_PRIVATE);
		if(prefs != null && prefs.contains("STATUS")) status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
		return status;
	}
	
	/**
	 * Lets callers supply the playlist that EXPAND and SAVE work on without a LOAD.
	 */
	static void setPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	/**
	 * A null playlist or a null or empty filename ends in ERROR_SAVING plus an error broadcast,
	 * whose filename extra is omitted when the name is null. Otherwise the playlist is written and
	 * PLAYLIST_SAVED is broadcast with the filename.
	 */
	private void savePlaylist(Playlist playlist, final String filename) {
		if(playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
			return;
		}
		// Set again here because EXPAND arrives with status EXPANDED. onDestroy leaves the store
		// running only while the status is SAVING, so a write in progress is not cut off.
		setStatus(PlaylistStatus.SAVING);
		playlistStore = new PlaylistStore(playlist);
		if(playlistStore == null) return;
		try {
			playlistStore.save(this, filename);
			// SAVED is stored before the broadcast, so a receiver that calls readStatus sees the
			// final state.
			setStatus(PlaylistStatus.SAVED);
			Intent intentBroadcast = new Intent();
			intentBroadcast.setAction("com.weldenia.ghinwa2016.Audio63264.PlaylistManager.broadcast.PLAYLIST_SAVED");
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
	 * The field is set first because broadcastError and the PLAYLIST_NOT_LOADED broadcast read it.
	 * commit writes synchronously, so a readStatus on any thread after this returns sees the new
	 * value.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		SharedPreferences prefs = getSharedPreferences("com.weldenia.ghinwa2016.Audio63264.PlaylistManager", Context.MODE_PRIVATE);
		if(prefs != null) {
			Editor editor = prefs.edit();
			if(editor != null) {
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}
	
	/**
	 * The STATUS extra comes from the current field, so setStatus must run before this. The
	 * filename and playlist id extras are added only when they are non-null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intentBroadcast = new Intent();
		intentBroadcast.setAction("com.weldenia.ghinwa2016.Audio63264.PlaylistManager.broadcast.ERROR");
		intentBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
		intentBroadcast.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.STATUS", status.name());
		if(filename != null) intentBroadcast.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.FILENAME", filename);
		if(playlistId != null) intentBroadcast.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		sendBroadcast(intentBroadcast);
	}
	
	/**
	 * Like the two checks below, this uses the persisted status rather than the field, so it works
	 * without a running service instance.
	 */
	static boolean isExpanding(ContextWrapper context) {
		return (Audio63264_PlaylistManager.readStatus(context) == PlaylistStatus.EXPANDING);
	}
	
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = Audio63264_PlaylistManager.readStatus(context);
		return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
	}
	
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = Audio63264_PlaylistManager.readStatus(context);
		return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
	}
	
	// When the IntentService was created
	@Override
	public void onCreate() {
		super.onCreate();
	}
	
	@Override
	public void onDestroy() {
		// The store is marked cancelled only when no save is under way and it is still running or
		// pending, so a write finishes and a completed task is left alone.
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
            if("com.weldenia.ghinwa2016.Audio63264.PlaylistManager.action.LOAD".equals(intent.getAction())) {
            	// Persisted before any work so isLoadingOrExpanding reports the load at once.
            	setStatus(PlaylistStatus.LOADING);
            	String filename = intent.getStringExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.FILENAME");
            	// Defaults to one day
            	long maxAgeInMillis = intent.getLongExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
            	// A missing or empty filename fails before any store is created. An empty name
            	// still appears in the error extras, while a null name is dropped by
            	// broadcastError.
            	if(filename == null || "".equals(filename)) {
            		setStatus(PlaylistStatus.ERROR_LOADING);
            		broadcastError(filename, null);
            		return;
            	}
            	Playlist playlist = loadPlaylist(filename, maxAgeInMillis);
            	// Checked after the load because a CANCEL can arrive mid-load through
            	// onStartCommand. The expander test also sees an expander left over from an
            	// earlier EXPAND in this instance.
            	if(cancelled || (playlistStore != null && playlistStore.isCancelled()) || (playlistExpander != null && playlistExpander.isCancelled())) {
            		setStatus(PlaylistStatus.CANCELLED_LOADING);
            		broadcastError(filename, null);
            		return;
            	}
            	if(playlist == null) {
            		Intent intentBroadcast = new Intent();
            		intentBroadcast.setAction("com.weldenia.ghinwa2016.Audio63264.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            		intentBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
            		// Carries the reason set by loadPlaylist, for example STALE or NOT_FOUND.
            		intentBroadcast.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.STATUS", status.name());
            		intentBroadcast.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.FILENAME", filename);
            		sendBroadcast(intentBroadcast);
            		return;
            	}
				if(playlist != null) {
					Intent intentBroadcast = new Intent();
					intentBroadcast.setAction("com.weldenia.ghinwa2016.Audio63264.PlaylistManager.broadcast.PLAYLIST_LOADED");
					intentBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
					// Published before the broadcast so receivers that call getPlaylist get the
					// new playlist.
					currentPlaylist = playlist;
					intentBroadcast.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.FILENAME", filename);
					sendBroadcast(intentBroadcast);
				}
            }
            else if("com.weldenia.ghinwa2016.Audio63264.PlaylistManager.action.EXPAND".equals(intent.getAction())) {
                setStatus(PlaylistStatus.EXPANDING);
                // The source is copied to a local so the null check and the build use the same
                // playlist even if setPlaylist changes the field meanwhile.
                Playlist sourcePlaylist = currentPlaylist;
                if(sourcePlaylist == null) {
                	setStatus(PlaylistStatus.ERROR_EXPANDING);
                	broadcastError((String)null, (String)null);
                	return;
                }
                String playlistId = sourcePlaylist.getId();
                // Get input file list
                int filesResId = intent.getIntExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.FILES_RES_ID", 0);
                // Each resource id falls back to 0 when its extra is absent. The four arrays are
                // handed to addTracks in the same order as read.
                int titlesResId = intent.getIntExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.TITLES_RES_ID", 0);
                int descriptionsResId = intent.getIntExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                int trackTypesResId = intent.getIntExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                String filename = intent.getStringExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.FILENAME");
                // An empty filename forces false whatever the extra says. A null filename lets the
                // flag through, and savePlaylist then ends in ERROR_SAVING.
                boolean saveAfterExpanding = "".equals(filename) ? false : intent.getBooleanExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                Playlist playlist = null;
                // On cancel, playlist stays null and the status becomes CANCELLED_EXPANDING. The
                // final branch below tests that status so it does not send a second error
                // broadcast.
                if(cancelled) {
                	setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                	broadcastError((String)null, playlistId);
                }
				else {
                    Resources resources = getResources();
                    if(resources != null) {
						// Kept in the field so onStartCommand and onDestroy can cancel it while
						// build runs.
						playlistExpander = new PlaylistExpander(sourcePlaylist.getId(), sourcePlaylist.getName());
						if(playlistExpander != null) {
							String[] files = resources.getStringArray(filesResId);
							String[] titles = resources.getStringArray(titlesResId);
							String[] descriptions = resources.getStringArray(descriptionsResId);
							String[] trackTypes = resources.getStringArray(trackTypesResId);
							// Source, playlist mode, repeat mode and owner are copied from the
							// source playlist before the tracks are added. A null result is
							// treated as an expansion error below.
							playlist = playlistExpander.
							setSource(sourcePlaylist.getSource()).
							setPlaylistMode(sourcePlaylist.getPlaylistMode()).
							setRepeatMode(sourcePlaylist.getRepeatMode()).
							setOwner(sourcePlaylist.getOwner()).
							addTracks(files, 
									titles, 
									descriptions,
									trackTypes).
							build();
						}
                    }
                }
				// An expander cancelled during build overrides any result and ends as
				// CANCELLED_EXPANDING.
				if(playlistExpander == null || !playlistExpander.isCancelled())
				{
					if(playlist != null) {
		            	setStatus(PlaylistStatus.EXPANDED);
						if(playlist != null) {
							Intent intentBroadcast = new Intent();
							intentBroadcast.setAction("com.weldenia.ghinwa2016.Audio63264.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							intentBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
							// Replaces the shared playlist before receivers are told. The id extra
							// comes from the new playlist.
							currentPlaylist = playlist;
							intentBroadcast.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
							sendBroadcast(intentBroadcast);
						}
						// The save runs after the EXPANDED broadcast, so listeners see EXPANDED
						// first and then SAVED or ERROR_SAVING.
						if(saveAfterExpanding)
							savePlaylist(playlist, filename);
					} else if(status != PlaylistStatus.CANCELLED_EXPANDING) {
		            	// Reached when the build produced nothing and cancellation was not already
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
            else if("com.weldenia.ghinwa2016.Audio63264.PlaylistManager.action.SAVE".equals(intent.getAction())) {
            	setStatus(PlaylistStatus.SAVING);
                // A null current playlist makes savePlaylist fail with ERROR_SAVING.
                Playlist playlist = currentPlaylist;
                String filename = intent.getStringExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.FILENAME");
                savePlaylist(playlist, filename);
            }
            else if ("com.weldenia.ghinwa2016.Audio63264.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
            }
        }
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Check if the request is to cancel the current work
        if (intent != null) {
            // onStartCommand runs on the main thread for every start request, before the intent is
            // queued, so it can reach the running task at once.
            if ("com.weldenia.ghinwa2016.Audio63264.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
                cancelled = true;
                if(playlistStore != null) playlistStore.state = TaskState.CANCELLED;
                if(playlistExpander != null) playlistExpander.cancel();
                // Stopping the service leads to onDestroy, which repeats the cancellation for
                // running or pending tasks.
                this.stopSelf();
            }
        }
        // The superclass still queues the intent, so CANCEL also reaches onHandleIntent, where its
        // branch does nothing.
        return super.onStartCommand(intent, flags, startId);
    }
}
