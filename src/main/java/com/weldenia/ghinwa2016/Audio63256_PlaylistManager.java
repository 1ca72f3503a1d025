/*
 * Runs playlist loading, expanding and saving as queued background work in an IntentService,
 * reporting each outcome by broadcast and recording progress as a status name in private
 * SharedPreferences. onHandleIntent handles LOAD, EXPAND and SAVE one at a time on the worker
 * thread: LOAD reads a file through PlaylistStore and checks its age, EXPAND rebuilds the current
 * playlist with tracks from string-array resources through PlaylistExpander, and SAVE writes the
 * current playlist through PlaylistStore. A loaded or expanded playlist is kept in a static field
 * that EXPAND and SAVE read, so both need an earlier LOAD or a call to setCurrentPlaylist. CANCEL
 * is acted on in onStartCommand on the main thread, and onDestroy cancels unfinished work unless a
 * save is in progress. Static helpers read the persisted status so other components can poll
 * progress without a service instance.
 */
package com.weldenia.ghinwa2016;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Background file loading and saving of playlists.
 *
 * Intent actions:
 *      LOAD                        Loads a playlist from a file.
 *      EXPAND                      Expands the current playlist.
 *      SAVE                        Saves the current playlist to a file.
 *      CANCEL                      Cancels the work in progress.
 *      
 * Intent Broadcasts:
 *      PLAYLIST_LOADED             The playlist has loaded.
 *      PLAYLIST_NOT_LOADED         The playlist was not loaded (stale, not found or unreadable).
 *      PLAYLIST_SAVED              The playlist has saved.
 *      PLAYLIST_EXPANDED           The playlist has expanded. 
 *      ERROR                       Loading, saving or expanding failed or was cancelled.
 */
public class Audio63256_PlaylistManager extends IntentService {

	/**
	 * Name handed to IntentService by the constructor for its worker thread.
	 */
	private static final String THIS_NAME = "Audio63256_PlaylistManager";
	/**
	 * Prefix for the preference file name and for every action and broadcast name, so each manager
	 * class gets its own set.
	 */
	private static final String THIS_PACKAGE = "com.weldenia.ghinwa2016.Audio63256";
	/**
	 * Private SharedPreferences file holding the single STATUS entry that setStatus writes and
	 * readStatus reads.
	 */
	private static final String PLAYLIST_STATUS_PREFERENCES = THIS_PACKAGE + ".PlaylistManager";
	private static final String PLAYLIST_PREFERENCE_KEY_STATUS = "STATUS";
	private static final String ACTION_LOAD = THIS_PACKAGE + ".PlaylistManager.action.LOAD";
	private static final String ACTION_EXPAND = THIS_PACKAGE + ".PlaylistManager.action.EXPAND";
	private static final String ACTION_SAVE = THIS_PACKAGE + ".PlaylistManager.action.SAVE";
	private static final String ACTION_CANCEL = THIS_PACKAGE + ".PlaylistManager.action.CANCEL";
	/**
	 * Extra keys use a fixed literal prefix rather than THIS_PACKAGE, unlike the action and
	 * broadcast names.
	 */
	private static final String EXTRA_FILENAME = "com.weldenia.ghinwa2016.PlaylistManager.extra.FILENAME";
	/**
	 * Read as a long by LOAD; 0 or less turns the age check off in loadPlaylist.
	 */
	private static final String EXTRA_MAX_AGE_MILLISECS_ALLOWED = "com.weldenia.ghinwa2016.PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_FILES_RESOURCE_ID = "com.weldenia.ghinwa2016.PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RESOURCE_ID = "com.weldenia.ghinwa2016.PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RESOURCE_ID = "com.weldenia.ghinwa2016.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACKTYPES_RESOURCE_ID = "com.weldenia.ghinwa2016.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	/**
	 * Consulted by EXPAND only when the filename extra is not the empty string.
	 */
	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.weldenia.ghinwa2016.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	/**
	 * Carries the PlaylistStatus name on ERROR and PLAYLIST_NOT_LOADED broadcasts.
	 */
	private static final String EXTRA_STATUS = "com.weldenia.ghinwa2016.PlaylistManager.extra.STATUS";
	private static final String EXTRA_PLAYLIST_ID = "com.weldenia.ghinwa2016.PlaylistManager.extra.PLAYLIST_ID";
	private static final String BCAST_ACTION_PLAYLIST_LOADED = THIS_PACKAGE + ".PlaylistManager.broadcast.PLAYLIST_LOADED";
	private static final String BCAST_ACTION_PLAYLIST_SAVED = THIS_PACKAGE + ".PlaylistManager.broadcast.PLAYLIST_SAVED";
	private static final String BCAST_ACTION_PLAYLIST_EXPANDED = THIS_PACKAGE + ".PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	private static final String BCAST_ACTION_ERROR = THIS_PACKAGE + ".PlaylistManager.broadcast.ERROR";
	private static final String BCAST_ACTION_PLAYLIST_NOT_LOADED = THIS_PACKAGE + ".PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	/**
	 * 1000 * 60 * 60 * 24 = 86,400,000 ms, one day; the product fits in int before widening to
	 * long. Used when a LOAD intent has no max-age extra.
	 */
	private static final long DEFAULT_MAX_AGE_MILLISECS_ALLOWED = 1000 * 60 * 60 * 24;
	
	/**
	 * Static, so it outlives any one service instance and is shared with callers through the
	 * static accessors; LOAD and EXPAND replace it on success, while EXPAND and SAVE read it.
	 */
	private static Playlist currentPlaylist;
	
	/**
	 * Volatile because the worker thread assigns a new store per load or save, while
	 * onStartCommand and onDestroy read it on the main thread to cancel it.
	 */
	private volatile PlaylistStore storage;
	
	/**
	 * Volatile for the same reason as storage: built on the worker thread, cancelled from the main
	 * thread.
	 */
	private volatile PlaylistExpander expander;
	
	/**
	 * Set by a CANCEL in onStartCommand and not cleared anywhere in this class, so once true,
	 * later LOAD and EXPAND intents in this instance that pass their input checks report
	 * cancellation instead of a result.
	 */
	private volatile boolean cancelled;
	
	/**
	 * In-memory copy of the last status set; broadcastError and the NOT_LOADED broadcast read it,
	 * and onDestroy checks it for SAVING.
	 */
	private volatile PlaylistStatus /*@Nullable*/ status = PlaylistStatus.UNKNOWN;
	
	/**
	 * Default Constructor
	 */
	public Audio63256_PlaylistManager () {

		// IntentService runs onHandleIntent on a worker thread with this name, one queued intent
		// at a time.
		super (THIS_NAME);
		
	}
	
	
	/**
	 * Returns the playlist stored by the last successful LOAD or EXPAND or by setCurrentPlaylist;
	 * null until one of those happens.
	 */
	static Playlist /*@Nullable*/ getCurrentPlaylist()
	{
		return currentPlaylist;		
	}
	
	/**
	 * Lets callers supply the playlist that EXPAND expands and SAVE writes without a prior LOAD.
	 */
	static void setCurrentPlaylist(Playlist p)
	{
		currentPlaylist = p;
		
	}

	/**
	 * Reads the status persisted by setStatus, so any ContextWrapper can query it, even after the
	 * service has stopped; returns UNKNOWN when the key was never written. A stored name that is
	 * not a PlaylistStatus constant makes valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus readStatus(ContextWrapper ctx)
	{
		
        PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = ctx.getSharedPreferences(PLAYLIST_STATUS_PREFERENCES, MODE_PRIVATE);
        
        if (prefs != null) {
        
            if (prefs.contains(PLAYLIST_PREFERENCE_KEY_STATUS)) {
                
                String statusName = prefs.getString(
                		PLAYLIST_PREFERENCE_KEY_STATUS, 
                		PlaylistStatus.UNKNOWN.name());
                
                playlistStatus = PlaylistStatus.valueOf(statusName);
                
            }
        
        }
        
        return playlistStatus;
        
	}

    /**
     * Loads a previously saved playlist.
     * 
     * @param filename A filename of a previously saved playlist file.
     * @param maxAgeAllowedInMillisecs Maximum age of file in milliseconds (0 or less for no limit).
     * @return Returns a playlist that's at least as fresh as the maxAgeAllowedInMillisecs parameter, 
     *         OR null, if the file is too old, not found or could not be read.
     */
    private Playlist /*@Nullable*/ loadPlaylist (final String filename, long maxAgeAllowedInMillisecs) {

        // A fresh PlaylistStore is created for each load and published in the volatile field
        // before reading, so a CANCEL arriving mid-load can mark this store cancelled. Content is
        // returned only on the FRESH path; every other path returns null after recording STALE,
        // NOT_FOUND or ERROR_LOADING, or records nothing when cancelled.
        Playlist content = null;

        storage = new PlaylistStore();

        if (storage != null) {

            try {

                // Taken before the read, so time spent loading does not count toward the file's
                // age.
                long now = System.currentTimeMillis();

                storage.load(this, filename);

                // Cancelled content returns null and leaves the status as the caller set it, which
                // is LOADING for a LOAD intent. Empty content returns null with ERROR_LOADING.
                if (storage.isCancelled()) {

                    // Content not available.

                } else if (storage.hasFailed()) {

                    setStatus(PlaylistStatus.ERROR_LOADING);

                } else {

                    // Age is measured from the timestamp the store holds once load has returned.
                    long ageInMillisecs = now - storage.timestamp;

                    // Example: with the one-day default of 86,400,000 ms, a file stamped
                    // 90,000,000 ms ago is STALE and one stamped 3,600,000 ms ago is FRESH; a
                    // stamp later than now gives a negative age, which also counts as STALE while
                    // a limit is set.
                    if (maxAgeAllowedInMillisecs > 0 && (ageInMillisecs < 0 || ageInMillisecs > maxAgeAllowedInMillisecs)) {

                        setStatus(PlaylistStatus.STALE);

                    } else {

                        content = storage.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);

                    }

                }

            } catch (FileNotFoundException ex) {

                // FileNotFoundException extends IOException, so this catch must stay ahead of the
                // broader one; it maps a missing file to NOT_FOUND instead of ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);

            } catch (IOException ex) {

                ex.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);

            }

        }

        return content;

    }
    
    /**
     * Saves a playlist using a filename that is passed in.
     * 
     * @param p Playlist to save.
     * @param filename The filename to save under.
     */
    private void savePlaylist (final Playlist p, final String filename) {

        // Validates the inputs, writes through a new PlaylistStore, and reports either SAVED with
        // a PLAYLIST_SAVED broadcast or ERROR_SAVING with an ERROR broadcast. A null playlist, a
        // null filename or an empty filename skip the write and fall through to the error report.
        boolean saved = false;

        if (p == null || filename == null || "".equals(filename)) {

            // Error.

        }
        else
        {
        	
            // Set again here because EXPAND's save-after-expanding path reaches this method
            // without the SAVING that the SAVE action sets first; it also keeps onDestroy from
            // cancelling the write.
            setStatus(PlaylistStatus.SAVING);

            // The new store replaces the shared field; onDestroy leaves it alone while status is
            // SAVING, but a CANCEL in onStartCommand still sets its state.
            storage = new PlaylistStore(p);

            if (storage != null) {

                try {

                    storage.save(this, filename);
                    // saved flips only after save returns normally; an IOException leaves it false
                    // and reaches the error report below.
                    saved = true;
                    
                    setStatus(PlaylistStatus.SAVED);
                    
                    Intent intent = new Intent();
            		intent.setAction(BCAST_ACTION_PLAYLIST_SAVED);
            		intent.addCategory(Intent.CATEGORY_DEFAULT);
            		intent.putExtra(EXTRA_FILENAME, filename);
            		sendBroadcast(intent);

                } catch (IOException ex) {

                    ex.printStackTrace();

                }

            } else {

                return;

            }

        }

        // Reached on invalid input or a failed write. setStatus must run before broadcastError
        // because the broadcast carries the current status name.
        if (!saved) {

            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);

        }
        
    }

    
    /**
     * Updates the status - both as a stored property and in SharedPreferences.
     */
    private void setStatus(final PlaylistStatus x) {

        // Updates the volatile field first for in-process readers, then persists the name with
        // commit(), which writes synchronously, so readStatus sees the new value once this
        // returns.
        status = x;

        SharedPreferences prefs = getSharedPreferences(PLAYLIST_STATUS_PREFERENCES, MODE_PRIVATE);

        if (prefs != null) {

            SharedPreferences.Editor editor = prefs.edit();

            if (editor != null) {

                editor.putString(PLAYLIST_PREFERENCE_KEY_STATUS, x.name());
                editor.commit();

            }

        }

    }

    
    /**
     * Broadcasts an issue with loading, saving, or expanding.
     *
     * @param filename May be null.
     * @param playlistId May be null.
     */
    private void broadcastError (final /*@Nullable*/ String filename, final /*@Nullable*/ String playlistId) {

    	// Reads the status field, so callers set the specific error or cancellation status first;
    	// for example, LOAD with a null filename sets ERROR_LOADING and then sends ERROR with
    	// STATUS set to ERROR_LOADING and no FILENAME extra.
    	Intent intent = new Intent();
		intent.setAction(BCAST_ACTION_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		
		if (filename != null) {
			
        	intent.putExtra(EXTRA_FILENAME, filename);
        	
        }
        
        if (playlistId != null) {
        	
                intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
                
        }
        
        sendBroadcast(intent);
        
    }
    
    
    /**
     * Like the other two helpers, it reads the persisted status rather than the instance field, so
     * it works from any component and reflects the last status written, even by an instance that
     * has since stopped.
     */
    static boolean isExpanding(ContextWrapper ctx)
    {
    	
    	PlaylistStatus status = readStatus (ctx);
    	return status == PlaylistStatus.EXPANDING;
    	
    }
    
    /**
     * True during a LOAD until loadPlaylist records its outcome; a cancelled load keeps LOADING
     * until onHandleIntent writes CANCELLED_LOADING.
     */
    static boolean isLoadingOrExpanding(ContextWrapper ctx)
    {
    	
    	PlaylistStatus status = readStatus (ctx);
    	return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    	
    }
    
    /**
     * SAVE sets SAVING before calling savePlaylist, so this is true from dispatch until SAVED or
     * ERROR_SAVING is written.
     */
    static boolean isSavingOrExpanding(ContextWrapper ctx)
    {
    	
    	PlaylistStatus status = readStatus (ctx);
    	return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    	
    }

    /**
     * Called when the service is created.
     * (Override)
     */
    @Override
    public void onCreate () {
        
    	super.onCreate();
        
    }

    
    /**
     * Called when the service is destroyed.
     * (Override)
     */
    @Override
    public void onDestroy () {
        
    	// Check if currently saving.
    	
    	if (status == PlaylistStatus.SAVING) {

    		// Do not cancel saving, EVER.

    	} else {

    		// Ok to cancel.

    		if (storage != null) {

    			// Only a store that is pending or running is marked; its state field is set
    			// directly, and loadPlaylist notices it through isCancelled once load returns.
    			if (storage.isPending() || storage.isRunning()) {

    				storage.state = TaskState.CANCELLED;

    			}

    		}

    	}

    	// Unlike the store, the expander is cancelled whatever the status, provided it has not
    	// finished.
    	if (expander != null) {

    		if (expander.isPending() || expander.isRunning()) {

    			expander.cancel();

    		}

    	}
    	
        // IntentService's onDestroy quits its worker looper, so intents still queued are not
        // handled.
        super.onDestroy();
   
    }

    /**
     * Runs on the IntentService worker thread, one intent at a time, and branches on the action;
     * each branch sets a working status first so the static progress helpers report it, then ends
     * with a final status and a broadcast. CANCEL intents also arrive here after onStartCommand
     * has acted on them, and fall to the empty last branch.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
    	
        // Declared outside the branches but set and read only by EXPAND.
        boolean saveAfterExpanding = false;
        
        if (intent != null) {
        	
            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {
            	
            	// Written before the filename is validated, so isLoadingOrExpanding is true for
            	// the whole load.
            	setStatus(PlaylistStatus.LOADING);
            	
            	String filename = intent.getStringExtra(EXTRA_FILENAME);
            	// A missing extra means one day; 0 or a negative value disables the age check.
            	long maxAgeAllowed = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS_ALLOWED, DEFAULT_MAX_AGE_MILLISECS_ALLOWED);
            	
            	if (filename == null || "".equals(filename)) {
            		
            		setStatus(PlaylistStatus.ERROR_LOADING);
            		broadcastError(filename, null);
            		
            	} else {
            		
            		Playlist playlist = loadPlaylist(filename, maxAgeAllowed);
            		
            		// Checked before the playlist result, so a cancel that lands after a
            		// successful read still reports CANCELLED_LOADING and the loaded playlist
            		// never becomes current. The expander test covers a CANCEL that reached an
            		// expander left from an earlier EXPAND in this instance.
            		if (cancelled || (storage != null && storage.isCancelled()) || (expander != null && expander.isCancelled())) {
            			
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                        
                    }
            		else if (playlist != null)
                	{
                		
                		if (playlist != null) {
                			
                			Intent intent2 = new Intent();
                    		intent2.setAction(BCAST_ACTION_PLAYLIST_LOADED);
                    		intent2.addCategory(Intent.CATEGORY_DEFAULT);
                    		// The shared playlist is replaced before the broadcast goes out, so a
                    		// receiver calling getCurrentPlaylist gets the new one.
                    		setCurrentPlaylist(playlist);
                    		intent2.putExtra(EXTRA_FILENAME, filename);
                    		sendBroadcast(intent2);
                			
                		}
                	
                	}
                	else // Playlist was NOT loaded
                	{
                		
                		Intent intent2 = new Intent();
                		intent2.setAction(BCAST_ACTION_PLAYLIST_NOT_LOADED);
                		intent2.addCategory(Intent.CATEGORY_DEFAULT);
                		// Carries STALE, NOT_FOUND or ERROR_LOADING.
                		intent2.putExtra(EXTRA_STATUS, status.name());
                		intent2.putExtra(EXTRA_FILENAME, filename);
                		sendBroadcast(intent2);
                		
                	}
            		
            	}
            	
            } else if (ACTION_EXPAND.equals(action)) {
            	
            	// EXPANDING makes all three static progress helpers return true.
            	setStatus(PlaylistStatus.EXPANDING);
            	
            	// EXPAND works on whatever the shared playlist holds, normally the result of an
            	// earlier LOAD; with none it reports ERROR_EXPANDING carrying neither filename nor
            	// id.
            	Playlist importedPlaylist = getCurrentPlaylist();
            	
            	if (importedPlaylist == null) {
            		
            		setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    
            	} else {
            		
            		String importedPlaylistId = importedPlaylist.getId();
            		// Each resource id defaults to 0 when its extra is missing; the four ids name
            		// string-array resources passed to the expander.
            		int filesResourceId = intent.getIntExtra(EXTRA_FILES_RESOURCE_ID, 0);
            		int titlesResourceId = intent.getIntExtra(EXTRA_TITLES_RESOURCE_ID, 0);
            		int descriptionsResourceId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RESOURCE_ID, 0);
            		int trackTypesResourceId = intent.getIntExtra(EXTRA_TRACKTYPES_RESOURCE_ID, 0);
            		String filename = intent.getStringExtra(EXTRA_FILENAME);
            		
            		// A null filename also passes this test, since the empty string does not equal
            		// null; savePlaylist then rejects it and reports ERROR_SAVING after the
            		// expansion succeeds.
            		if (!"".equals(filename)) {
            			
            			saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false); 
            			
            		}
            		
            		Playlist expandedPlaylist = null;
            		
            		// A CANCEL handled earlier leaves the flag set, so expansion is skipped and
            		// reported as cancelled with the imported id.
            		if (cancelled) {
            			
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, importedPlaylist.getId());
                        
                    } else if (importedPlaylist != null) {
                    	
                        Resources resources = getResources();
                        
                        if (resources != null) {
                        	
                            // Published in the volatile field before the build, so a CANCEL or
                            // onDestroy during the build can cancel it.
                            expander = new PlaylistExpander(importedPlaylist.getId(), importedPlaylist.getName());
                            
                            if (expander != null) {
                            	
                                String[] filesList = resources.getStringArray(filesResourceId);
                                String[] titlesList = resources.getStringArray(titlesResourceId);
                                String[] descriptionsList = resources.getStringArray(descriptionsResourceId);
                                String[] trackTypesList = resources.getStringArray(trackTypesResourceId);
                                
                                // Copies the imported playlist's source, playlist mode, repeat
                                // mode and owner onto the expander, adds tracks from the four
                                // arrays, and builds the playlist that becomes current on success.
                                expandedPlaylist = expander.setSource(importedPlaylist.getSource())
                                    .setPlaylistMode(importedPlaylist.getPlaylistMode())
                                    .setRepeatMode(importedPlaylist.getRepeatMode())
                                    .setOwner(importedPlaylist.getOwner())
                                    .addTracks(filesList, titlesList, descriptionsList, trackTypesList)
                                    .build();
                                
                            }
                            
                        }
                        
                    }
            		
            		// Cancellation takes precedence over a built result, as in LOAD; the id
            		// captured earlier is used for the report.
            		if (expander != null && expander.isCancelled()) {
            			
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, importedPlaylistId);
                        
                    } else if (expandedPlaylist != null) {
                    	
                        setStatus(PlaylistStatus.EXPANDED);
                        
                        if (expandedPlaylist != null) {
                    		
                    		Intent intent2 = new Intent();
                    		intent2.setAction(BCAST_ACTION_PLAYLIST_EXPANDED);
                    		intent2.addCategory(Intent.CATEGORY_DEFAULT);
                    		// Made current before the broadcast, so receivers of PLAYLIST_EXPANDED
                    		// read the expanded playlist.
                    		setCurrentPlaylist(expandedPlaylist);
                    		intent2.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
                    		sendBroadcast(intent2);
                    		
                    	}
                        
                        // The save runs after the EXPANDED broadcast, so receivers see
                        // PLAYLIST_EXPANDED first and then PLAYLIST_SAVED, or ERROR with
                        // ERROR_SAVING.
                        if (saveAfterExpanding) {
                        	
                            savePlaylist(expandedPlaylist, filename);
                            
                        }
                        
                    } else if (status != PlaylistStatus.CANCELLED_EXPANDING) {
                    	
                        // The status guard keeps the early cancelled branch, which already
                        // broadcast CANCELLED_EXPANDING, from being followed by a second ERROR;
                        // otherwise a null build result ends as ERROR_EXPANDING.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, importedPlaylistId);
                        
                    }
                	
            	}
            	
            } else if (ACTION_SAVE.equals(action)) {
            	
            	// Set here as well as in savePlaylist so that an invalid playlist or filename,
            	// which skips savePlaylist's own SAVING, still moves from SAVING to ERROR_SAVING.
            	setStatus(PlaylistStatus.SAVING);
            	// Saves the shared playlist; a null one, for instance before any LOAD, ends as
            	// ERROR_SAVING.
            	savePlaylist(getCurrentPlaylist(), intent.getStringExtra(EXTRA_FILENAME));
            	
            } else if (ACTION_CANCEL.equals(action)) {
            	
            	// Handled in onStartCommand.
            	
            }
            
        }
        
    }

    /**
     * Called by Android when a service is started. It's automatically started by Android
     * when a client calls context.startService(PlaylistManager)
     *
     * @param intent Can be null, if the app was stopped and restarted.
     */
    @Override
    public int onStartCommand (final Intent intent, int flags, int startId) {
    	
        // Runs on the main thread as each intent arrives, before super queues it for
        // onHandleIntent, which is why CANCEL can reach work already running on the worker thread.
        // Other actions pass straight through.
        if (intent != null) {
        	
            final String action = intent.getAction();
            
            if (ACTION_CANCEL.equals(action)) {
            	
                // onHandleIntent checks this flag after a load and before an expansion.
                cancelled = true;
                
                if (storage != null) {
                	
                	// Sets the store's state directly, even while a save is running; only
                	// onDestroy spares a store during SAVING.
                	storage.state = TaskState.CANCELLED;
                	
                }
                
                if (expander != null) {
                	
                	expander.cancel();
                	
                }
                
                // Asks the system to stop the service, which leads to onDestroy and its
                // cancellation of unfinished work.
                stopSelf();
                
            }
            
        }
        
        // The CANCEL intent is still handed to IntentService and later reaches onHandleIntent,
        // where it does nothing.
        return super.onStartCommand(intent, flags, startId);
        
    }

}
