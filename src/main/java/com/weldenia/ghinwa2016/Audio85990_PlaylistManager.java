/*
 * Accepts playlist load, expand and save requests, handles each in turn on the IntentService
 * worker thread, and announces the result by broadcast. LOAD reads a stored playlist with
 * PlaylistStore and keeps it in a static field only when its timestamp is recent enough. EXPAND
 * combines that playlist with string-array resources through PlaylistExpander and can save the
 * result, while SAVE writes the static playlist to a file. Each status change is persisted by
 * setStatus so static helpers can query it, and CANCEL is handled on the main thread by
 * onStartCommand.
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

public class Audio85990_PlaylistManager extends IntentService {

	/**
	 * Only LOAD, EXPAND and SAVE reach a branch in onHandleIntent; CANCEL is handled in
	 * onStartCommand.
	 */
	public static final String ACTION_LOAD = "com.weldenia.ghinwa2016.Audio85990.PlaylistManager.action.LOAD";
	public static final String ACTION_EXPAND = "com.weldenia.ghinwa2016.Audio85990.PlaylistManager.action.EXPAND";
	public static final String ACTION_SAVE = "com.weldenia.ghinwa2016.Audio85990.PlaylistManager.action.SAVE";
	public static final String ACTION_CANCEL = "com.weldenia.ghinwa2016.Audio85990.PlaylistManager.action.CANCEL";

	public static final String EXTRA_FILENAME = "com.weldenia.ghinwa2016.PlaylistManager.extra.FILENAME";
	public static final String EXTRA_STATUS = "com.weldenia.ghinwa2016.PlaylistManager.extra.STATUS";
	public static final String EXTRA_PLAYLIST_ID = "com.weldenia.ghinwa2016.PlaylistManager.extra.PLAYLIST_ID";
	public static final String EXTRA_MAX_AGE_MILLISECS = "com.weldenia.ghinwa2016.PlaylistManager.extra.MAX_AGE_MILLISECS";
	public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.weldenia.ghinwa2016.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

	/**
	 * Ids of the string arrays an EXPAND request supplies to the expander.
	 */
	public static final String EXTRA_FILES_RES_ID = "com.weldenia.ghinwa2016.PlaylistManager.extra.FILES_RES_ID";
	public static final String EXTRA_TITLES_RES_ID = "com.weldenia.ghinwa2016.PlaylistManager.extra.TITLES_RES_ID";
	public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.weldenia.ghinwa2016.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	public static final String EXTRA_TRACK_TYPES_RES_ID = "com.weldenia.ghinwa2016.PlaylistManager.extra.TRACK_TYPES_RES_ID";

	/**
	 * Every outcome broadcast uses CATEGORY_DEFAULT; ERROR adds the triggering status as
	 * EXTRA_STATUS.
	 */
	public static final String BROADCAST_PLAYLIST_LOADED = "com.weldenia.ghinwa2016.Audio85990.PlaylistManager.broadcast.PLAYLIST_LOADED";
	public static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.weldenia.ghinwa2016.Audio85990.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";

	public static final String BROADCAST_PLAYLIST_EXPANDED = "com.weldenia.ghinwa2016.Audio85990.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	public static final String BROADCAST_PLAYLIST_SAVED = "com.weldenia.ghinwa2016.Audio85990.PlaylistManager.broadcast.PLAYLIST_SAVED";
	public static final String BROADCAST_ERROR = "com.weldenia.ghinwa2016.Audio85990.PlaylistManager.broadcast.ERROR";

	/**
	 * SharedPreferences file name; the status is kept there under the key "STATUS".
	 */
	private static final String MANAGER_NAME = "com.weldenia.ghinwa2016.Audio85990.PlaylistManager";

	/**
	 * Static, so it is shared across instances in the process and survives the service; only a
	 * successful load or expansion, or setPlaylist, changes it.
	 */
	private static Playlist currentPlaylist;
	
	//Shared between the main thread (onStartCommand, onDestroy) and the worker thread (onHandleIntent)
	private volatile PlaylistStore loader;
	private volatile PlaylistExpander expander;
	/**
	 * Written only when a CANCEL arrives and never reset, so later LOAD and EXPAND requests in
	 * this instance all report a cancellation.
	 */
	private volatile boolean cancelled;
	/**
	 * Last value given to setStatus; broadcasts read it, so the status is always set before they
	 * are sent.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	
	public Audio85990_PlaylistManager() {
		super("Audio85990_PlaylistManager");
	}

	static Playlist getPlaylist() {
		return currentPlaylist;
	}

	/**
	 * Gives back the playlist only for a successful load within maxAge, status FRESH; otherwise
	 * null with STALE, NOT_FOUND or ERROR_LOADING, or LOADING still set if the load was cancelled.
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		Playlist loadedList = null;
		loader = new PlaylistStore();
		if (loader != null) {
			try {
				// Read before load, so age counts from when the request began.
				long now = System.currentTimeMillis();
				loader.load(this, filename);
				// A cancelled load sets no status here and returns null, so LOADING stays in
				// place for onHandleIntent to report. A failed load sets ERROR_LOADING.
				if (!loader.isCancelled() && !loader.hasFailed()) {
					long age = now - loader.timestamp;
					// Example: with maxAge 86,400,000 ms, a timestamp 60,000 ms old is FRESH and
					// one 100,000,000 ms old is STALE. A timestamp in the future gives a negative
					// age and is STALE, while any maxAge of 0 or less skips the check.
					if (maxAge <= 0
							|| (age >= 0 && age <= maxAge)) {
						loadedList = loader.readPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				} else if (loader.hasFailed()) {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				// Reported as NOT_FOUND; this catch precedes the IOException one because
				// FileNotFoundException extends it.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return loadedList;
	}
    
	/**
	 * Works from the persisted value, so no service instance is needed, and gives UNKNOWN if none
	 * is stored. valueOf throws IllegalArgumentException for a stored string that names no
	 * PlaylistStatus constant.
	 */
	static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
    	SharedPreferences settings = context.getSharedPreferences(MANAGER_NAME, Context.MODE_PRIVATE);
    	if (settings != null && settings.contains("STATUS")) {
    		status = PlaylistStatus.valueOf(settings.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    	}
        return status;
    }
    
    /**
     * The playlist set here is what EXPAND and SAVE operate on.
     */
    static void setPlaylist(Playlist playlist) {
    	currentPlaylist = playlist;
    }

	/**
	 * On a successful write sets SAVED and sends PLAYLIST_SAVED; a null playlist, null or empty
	 * filename, or IOException leads to ERROR_SAVING and an error broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		boolean saved = false;
		if (playlist != null && filename != null && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			// Putting the store in the loader field lets a CANCEL reach it; onDestroy skips it
			// while SAVING.
			loader = new PlaylistStore(playlist);
			if (loader != null) {
				try {
					loader.save(this, filename);
					saved = true;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		if (saved) {
			setStatus(PlaylistStatus.SAVED);

			// Broadcast that the playlist was saved
			Intent broadcastIntent = new Intent();
			broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
			broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
			broadcastIntent.putExtra(EXTRA_FILENAME, filename);
			sendBroadcast(broadcastIntent);
		} else {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		}
	}

	/**
	 * commit is synchronous, so once this returns getStatus sees the new status.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
    	SharedPreferences settings = getSharedPreferences(MANAGER_NAME, Context.MODE_PRIVATE);
    	if (settings != null) {
    	    SharedPreferences.Editor editor = settings.edit();
    	    if (editor != null) {
    		    editor.putString("STATUS", status.name());
    		    editor.commit();
    	    }
    	}
	}

	/**
	 * Filename and playlist id appear only when non-null, so receivers cannot rely on either.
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
	
	/**
	 * They test the persisted status rather than a field, so any component with a ContextWrapper
	 * can use them.
	 */
	static boolean isExpanding(ContextWrapper context) {
		return getStatus(context) == PlaylistStatus.EXPANDING;
	}

	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}
	
	@Override
    public void onCreate() {
        super.onCreate();
    }
	
	@Override
	public void onDestroy() {
		// During SAVING the loader field holds the store doing the write, so it is left to finish.
		if (status != PlaylistStatus.SAVING) {
			//Cancel an unfinished load unless a save is in progress
			if (loader != null && (loader.isRunning() || loader.isPending())) {
				loader.state = TaskState.CANCELLED;
			}
		}
		if (expander != null && (expander.isRunning() || expander.isPending())) {
			expander.cancel();
		}
		super.onDestroy();
	}

    @Override
    protected void onHandleIntent(Intent intent) {
    	
    	if (intent == null) {
    		return;
    	}
    	
        final String action = intent.getAction();
        if (ACTION_LOAD.equals(action)) {
        	// Persisted before the filename is checked, so isLoadingOrExpanding is true
        	// throughout.
        	setStatus(PlaylistStatus.LOADING);
    		String filename = intent.getStringExtra(EXTRA_FILENAME);
    		// Default of 24*60*60*1000 = 86,400,000 ms, one day.
    		long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24*60*60*1000);

        	if (filename == null || "".equals(filename)) {
        		setStatus(PlaylistStatus.ERROR_LOADING);
        		broadcastError(filename, null);
        		return;
        	}

        	//Load playlist from filename
    		Playlist loadedList = loadPlaylist(filename, maxAge);

        	//Report a cancellation, or else broadcast the result of the load
        	if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
        		// Any cancellation sign overrides the status loadPlaylist set; the expander may
        		// remain from an earlier EXPAND in this instance.
        		setStatus(PlaylistStatus.CANCELLED_LOADING);
            	broadcastError(filename, null);       		
            } else {
            	// Non-null only when loadPlaylist set FRESH, which remains the persisted status.
            	if (loadedList != null) {
	    
		            //Store the playlist in the static field
					if (loadedList != null) {
		            	// Broadcast that this playlist is loaded
		            	Intent broadcastIntent = new Intent();
		            	broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
		                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		                // Assigned before sendBroadcast so receivers calling getPlaylist see this
		                // playlist.
		                currentPlaylist = loadedList;
		                broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		                sendBroadcast(broadcastIntent);
		            }            		
            	} else {
            		//Broadcast that no playlist was loaded, keeping the stored playlist
                	Intent broadcastIntent = new Intent();
	            	broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
	                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
	                // Carries the reason set by loadPlaylist: STALE, NOT_FOUND or ERROR_LOADING.
	                broadcastIntent.putExtra(EXTRA_STATUS, status.name());
	                broadcastIntent.putExtra(EXTRA_FILENAME, filename);
	                sendBroadcast(broadcastIntent);
            	}
            }
        } else if (ACTION_EXPAND.equals(action)) {
        	setStatus(PlaylistStatus.EXPANDING);
    		Playlist playlist = currentPlaylist;
    		// A playlist must already be loaded or set; otherwise the error broadcast has neither
    		// filename nor id.
    		if (playlist == null) {
    			setStatus(PlaylistStatus.ERROR_EXPANDING);
    			broadcastError(null, null);
    			return;
    		}
    		String playlistId = playlist.getId();
    		// A missing id extra becomes 0, which getStringArray cannot resolve, so all four must
    		// be sent.
    		int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
    		int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
    		int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
    		int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
    		String filename = intent.getStringExtra(EXTRA_FILENAME);
    		// A null filename also passes this test; the save is then attempted and ends in
    		// ERROR_SAVING.
    		boolean saveOnCompletion = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
    		Playlist expandedList;
    		if (cancelled) {
    			// This status makes the later check skip the ERROR_EXPANDING broadcast, so only
    			// one broadcast goes out.
    			setStatus(PlaylistStatus.CANCELLED_EXPANDING);
    			broadcastError(null, playlist.getId());
    			expandedList = null;
    		} else if (playlist != null) {
	        	//Get resources
	    		Resources res = getResources();
	    		if (res != null) {
	            	// Assigned to the shared field before building, so a cancel arriving
	            	// mid-expansion can reach it.
	            	expander = new PlaylistExpander(playlist.getId(), playlist.getName());
            		if (expander != null) {
            			//Expand playlist
	            		String[] files = res.getStringArray(filesResId);
	            		String[] titles = res.getStringArray(titlesResId);
	            		String[] descriptions = res.getStringArray(descriptionsResId);
	            		String[] trackTypes = res.getStringArray(trackTypesResId);
		            	// Carries tracks, artwork, description and category over from the current
		            	// playlist, then adds the resource entries from the four arrays in that
		            	// order.
		            	expandedList = expander.withTracks(playlist.getTracks())
		            		.withArtwork(playlist.getArtwork())
		            		.withDescription(playlist.getDescription())
		            		.withCategory(playlist.getCategory())
		            		.withResources(files, titles, descriptions, trackTypes)
		            		.build();
            		} else {
            			expandedList = null;
            		}
	    		} else {
	    			expandedList = null;
	    		}
    		} else {
    			expandedList = null;
    		}
    		
        	//Report a cancellation, or else broadcast the result of the expansion
    		if ((expander != null && expander.isCancelled())) {
    			setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            	broadcastError(null, playlistId);       		
            } else {
            	if (expandedList != null) {
            		// Set ahead of the broadcast and any save, which moves the status to SAVING
            		// and then SAVED or ERROR_SAVING.
            		setStatus(PlaylistStatus.EXPANDED);
	    
		            //Store the playlist in the static field
					if (expandedList != null) {
		            	// Broadcast that this expanded playlist is available
		            	Intent broadcastIntent = new Intent();
		            	broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
		                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		                // Replaced before broadcasting so receivers read the expanded playlist.
		                currentPlaylist = expandedList;
		                broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedList.getId());
		                sendBroadcast(broadcastIntent);
		            }

					//Save results if requested
	            	if (saveOnCompletion) {
	            		savePlaylist(expandedList, filename);
	            	}
            	} else if (status != PlaylistStatus.CANCELLED_EXPANDING) {
            		//Broadcast that the playlist was not expanded, keeping the stored playlist
            		setStatus(PlaylistStatus.ERROR_EXPANDING);
            		// Skipped when a cancellation was already reported, so a request never gets
            		// both broadcasts.
            		broadcastError(null, playlistId);
            	}
            }
        } else if (ACTION_SAVE.equals(action)) {
        	// Saves whatever the static field holds, possibly null; savePlaylist then turns SAVING
        	// into ERROR_SAVING.
        	setStatus(PlaylistStatus.SAVING);
        	savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
        }
        
    } 
    
    //A cancel request is handled here, on the main thread, so that it can reach a task running in onHandleIntent()
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // On the main thread, ahead of queuing, so a cancel reaches a request onHandleIntent is
        // still processing.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
         	   cancelled = true;
         	   if (loader != null) {
         		   // The store's state field is set directly, while the expander is cancelled
         		   // through its method.
         		   loader.state = TaskState.CANCELLED;
         	   }
         	   if (expander != null) {
         		   expander.cancel();
         	   }
         	   // Stopping the service brings on onDestroy, which cancels any loader or expander
         	   // still running or pending.
         	   stopSelf();
            }
        }
        // The cancel intent still goes to super and is queued; onHandleIntent has no branch that
        // matches it.
        return super.onStartCommand(intent, flags, startId);
    }

}
