package com.weldenia.ghinwa2016;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Runs LOAD, SAVE and EXPAND one at a time on the IntentService worker thread; CANCEL is also
 * handled at once on the main thread in onStartCommand. Every status change is committed to this
 * class's own preferences file, so clients can poll it through readStatus.
 */
public class Audio63358_PlaylistManager extends IntentService {

    /**
     * Static, shared by all instances, and kept after the service stops while the process lives.
     * Receivers of PLAYLIST_LOADED or PLAYLIST_EXPANDED fetch the new playlist from here.
     */
    private static Playlist currentPlaylist = null;

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Called only on the worker thread, after a successful load or expansion and ahead of the
     * matching broadcast.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        Audio63358_PlaylistManager.currentPlaylist = playlist;
    }

    /**
     * Expander of the current playlist.
     *
     * Kept so that {@link #onStartCommand(Intent, int, int)} and {@link #onDestroy()}
     * can cancel the running expansion.
     */
    private volatile PlaylistExpander expander;

    /**
     * Store that loads and saves the playlist file.
     */
    private volatile PlaylistStore storage;

    /**
     * Status of the playlist being processed by the Audio63358_PlaylistManager.
     * Every change is also written to the shared preferences.
     *
     * @see #readStatus(ContextWrapper)
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Name of the private preferences file where PlaylistManager is storing its status.
     * Clients use this file to get the status of the current playlist being processed
     * by the Audio63358_PlaylistManager.
     *
     * @see #readStatus(ContextWrapper)
     */
    private static final String SHARED_PREFS_FILENAME = "com.weldenia.ghinwa2016.Audio63358.PlaylistManager";

    /**
     * Key name of the shared preference that Audio63358_PlaylistManager uses to store
     * the status of the current playlist being managed by the PlaylistManager.
     */
    private static final String SHARED_PREFS_STATUS_KEY = "STATUS";

    /**
     * Broadcast sent when a playlist has been loaded; the playlist is then available
     * from {@link #getCurrentPlaylist()}.
     */
    public static final String BROADCAST_EVENT_PLAYLIST_LOADED = "com.weldenia.ghinwa2016.Audio63358.PlaylistManager.broadcast.PLAYLIST_LOADED";

    /**
     * Broadcast sent when LOAD did not produce a playlist; carries the status and the filename.
     */
    public static final String BROADCAST_EVENT_PLAYLIST_NOT_LOADED = "com.weldenia.ghinwa2016.Audio63358.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";

    /**
     * Broadcast sent when a playlist has been saved; carries the filename.
     */
    public static final String BROADCAST_EVENT_PLAYLIST_SAVED = "com.weldenia.ghinwa2016.Audio63358.PlaylistManager.broadcast.PLAYLIST_SAVED";

    /**
     * Broadcast sent when a playlist has been expanded; carries the playlist ID.
     */
    public static final String BROADCAST_EVENT_PLAYLIST_EXPANDED = "com.weldenia.ghinwa2016.Audio63358.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

    /**
     * Created so that clients of this class can wire up to listen for the broadcast of any errors that occur.
     * Extras:
     *
     * <ol>
     *     <li> {@value PLAYLIST_FILENAME_EXTRA} :
     *          name of the file being loaded into the playlist at time of error (if there is one specified)
     *          - if there is no filename passed in when the {@value BROADCAST_EVENT_ERROR} is raised, this
     *          extra won't be used.
     *     </li>
     *
     *     <li> {@value PLAYLIST_ID_EXTRA} :
     *          ID of the playlist being operated on at the time of error (if there is one specified)
     *          - if there is no ID specified when the {@value BROADCAST_EVENT_ERROR} is raised, this
     *          extra won't be used.
     *     </li>
     *
     *     <li> {@value PLAYLIST_STATUS_EXTRA} :
     *          status of the PlaylistManager at time of error (string value of {@link PlaylistStatus}
     *          enum).
     *          This extra will always be present when {@value BROADCAST_EVENT_ERROR} is raised.
     *     </li>
     * </ol>
     */
    public static final String BROADCAST_EVENT_ERROR = "com.weldenia.ghinwa2016.Audio63358.PlaylistManager.broadcast.ERROR";

    /**
     * Key name for extra in broadcast-response to successful load of a playlist by the Audio63358_PlaylistManager
     *
     * @see #BROADCAST_EVENT_PLAYLIST_LOADED
     */
    public static final String PLAYLIST_FILENAME_EXTRA = "com.weldenia.ghinwa2016.PlaylistManager.extra.FILENAME";

    /**
     * Key name for extra in broadcast-response to when the Audio63358_PlaylistManager raises an error.
     *
     * @see #BROADCAST_EVENT_ERROR
     */
    public static final String PLAYLIST_ID_EXTRA = "com.weldenia.ghinwa2016.PlaylistManager.extra.PLAYLIST_ID";

    /**
     * Key name for extra in broadcast-response to when the Audio63358_PlaylistManager raises an error.
     *
     * @see #BROADCAST_EVENT_ERROR
     */
    public static final String PLAYLIST_STATUS_EXTRA = "com.weldenia.ghinwa2016.PlaylistManager.extra.STATUS";

    /**
     * Action to start loading a playlist from a file.
     * In the case of failure to load a playlist, the application must use the status information
     * to figure out why the load failed.  The statuses include the following:
     *
     * <ol>
     *     <li> <b>STALE</b> : if the file has expired (older than the maximum age in milliseconds) </li>
     *     <li> <b>NOT_FOUND</b> : if the file hasn't been found </li>
     *     <li> <b>ERROR_LOADING</b> : something went wrong when loading the file </li>
     *     <li> <b>CANCELLED_LOADING</b> : if the load was cancelled </li>
     * </ol>
     */
    private static final String ACTION_LOAD = "com.weldenia.ghinwa2016.Audio63358.PlaylistManager.action.LOAD";

    /**
     * Action to save the current playlist to a file.
     * The statuses include the following:
     *
     * <ol>
     *     <li> <b>SAVED</b> : the file has been successfully saved </li>
     *     <li> <b>ERROR_SAVING</b> : an error has occurred while saving the playlist </li>
     * </ol>
     */
    private static final String ACTION_SAVE = "com.weldenia.ghinwa2016.Audio63358.PlaylistManager.action.SAVE";

    /**
     * Action to expand the current playlist - the expanded playlist becomes the current playlist
     * and its ID is broadcast.
     * The statuses include the following:
     *
     * <ol>
     *     <li> <b>EXPANDED</b> : the playlist has been successfully expanded </li>
     *     <li> <b>ERROR_EXPANDING</b> : an error has occurred while expanding the playlist </li>
     *     <li> <b>CANCELLED_EXPANDING</b> : the expansion was cancelled </li>
     * </ol>
     */
    private static final String ACTION_EXPAND = "com.weldenia.ghinwa2016.Audio63358.PlaylistManager.action.EXPAND";

    /**
     * Action to cancel the current load or expansion.
     */
    private static final String ACTION_CANCEL = "com.weldenia.ghinwa2016.Audio63358.PlaylistManager.action.CANCEL";

    //Default max age for a playlist file: 1 day.
    private static final long DEFAULT_MAX_AGE_MILLISECS = 1000 * 60 * 60  * 24;

    /**
     * Extra name for the max age parameter on the intent.
     * If not specified on an intent, {@link #DEFAULT_MAX_AGE_MILLISECS} is used;
     * a value of zero or less turns the age check off.
     */
    private static final String MAX_AGE_MILLISECS_EXTRA = "com.weldenia.ghinwa2016.PlaylistManager.extra.MAX_AGE_MILLISECS";

    /**
     * Extra names for the IDs of the string-array resources used by EXPAND.
     */
    private static final String FILES_RESOURCE_ID_EXTRA = "com.weldenia.ghinwa2016.PlaylistManager.extra.FILES_RES_ID";
    private static final String TITLES_RESOURCE_ID_EXTRA = "com.weldenia.ghinwa2016.PlaylistManager.extra.TITLES_RES_ID";
    private static final String DESCRIPTIONS_RESOURCE_ID_EXTRA = "com.weldenia.ghinwa2016.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String TRACK_TYPES_RESOURCE_ID_EXTRA = "com.weldenia.ghinwa2016.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    /**
     * Extra name of the flag that makes EXPAND save the expanded playlist to the given file.
     */
    private static final String SAVE_AFTER_EXPANDING = "com.weldenia.ghinwa2016.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Set by CANCEL; later LOAD and EXPAND requests then end as cancelled.
     */
    private volatile boolean cancelRequested = false;

    /**
     * The name is given to the worker thread that runs onHandleIntent.
     */
    public Audio63358_PlaylistManager() {
        super("Audio63358_PlaylistManager");
    }

    /**
     * Loads a playlist from disk and returns it.
     *
     * This is called from the {@link #onHandleIntent(Intent)} method.
     *
     * @param filename The name of the playlist file to load.
     *
     * @param maxAgeMillisecs Maximum age for the loaded playlist in milliseconds - if the file
     *                    is older, the playlist isn't loaded.
     *
     * @return The loaded playlist.  If an error occurs during the loading this will be <code>NULL</code>.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        Playlist playlist = null;

        // Placed in the field before loading, so a CANCEL handled in onStartCommand can mark this
        // store cancelled during load.
        storage = new PlaylistStore();
        if (storage != null) {
            try {
                // Now is taken before load, so loading time is not counted in the age. Example:
                // now 90,000,000 and a file stamped 2,000,000 give an age of 88,000,000 ms, above
                // the default 86,400,000, so the file is STALE.
                long nowMels = System.currentTimeMillis(),
                     fileMels = 0,
                     ageMels = 0;

                storage.load(this, filename);
                // A store that reports cancelled sets no status here, leaving LOADING for the
                // caller's cancelled path; one that reports failure sets ERROR_LOADING.
                if (!(storage.isCancelled() || storage.hasFailed())) {
                    fileMels = storage.timestamp;
                    ageMels = nowMels - fileMels;

                    //A negative age (file time in the future) is treated as stale too.
                    if ((maxAgeMillisecs > 0) && (ageMels < 0 || ageMels > maxAgeMillisecs)) {
                        setStatus(PlaylistStatus.STALE);
                    }
                    else {
                        // Only a fresh file yields a playlist; a stale one returns null although
                        // load succeeded.
                        playlist = storage.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }

                } else if (!storage.isCancelled()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }

            } catch (FileNotFoundException e) {
                // Must precede the IOException clause, since FileNotFoundException is its subclass
                // and the reverse order does not compile.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Gets the last status of the PlaylistManager from the shared preferences store.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        // With nothing stored yet, the result is UNKNOWN.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences prefs = context.getSharedPreferences(SHARED_PREFS_FILENAME, context.MODE_PRIVATE);
        if (prefs != null) {
            if (prefs.contains(SHARED_PREFS_STATUS_KEY)) {
                // valueOf throws IllegalArgumentException when the stored text matches no
                // PlaylistStatus constant, so renaming or removing a constant breaks reading an
                // older stored status.
                status = PlaylistStatus.valueOf(
                                        prefs.getString(SHARED_PREFS_STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
            }
        }

        return status;
    }

    /**
     * Saves the playlist to a file and broadcasts the result.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        // A missing current playlist and a null or empty filename all end here; the filename extra
        // is left out only when it is null.
        if ((playlist == null) || (filename == null || "".equals(filename) )) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return ;
        }

        // Set again because EXPAND arrives here with status EXPANDED; onDestroy does not cancel
        // the store while the status is SAVING.
        setStatus(PlaylistStatus.SAVING);

        // Replaces the load store in the field, so a later cancel or onDestroy acts on this save
        // store.
        storage = new PlaylistStore(playlist);
        if (storage == null) {
            return ;
        }

        try {
            storage.save(this, filename);
            // SAVED is committed before the broadcast, so a receiver calling readStatus already
            // sees it.
            setStatus(PlaylistStatus.SAVED);

            Intent intent = new Intent();
            intent.setAction(BROADCAST_EVENT_PLAYLIST_SAVED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra(PLAYLIST_FILENAME_EXTRA, filename);
            this.sendBroadcast(intent);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * Stores the status in memory and in the shared preferences.
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;
        SharedPreferences prefs = getSharedPreferences(SHARED_PREFS_FILENAME, this.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(SHARED_PREFS_STATUS_KEY, newStatus.name());
                // commit() writes synchronously, so the value is stored before any broadcast that
                // follows; all callers are on the worker thread, keeping this blocking write off
                // the main thread.
                editor.commit();
            }
        }
    }

    /**
     * Reads the status field, so callers must set the failure status first for the extra to carry
     * the reason.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_EVENT_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(PLAYLIST_STATUS_EXTRA, status.name());

        if (filename != null) {
            intent.putExtra(PLAYLIST_FILENAME_EXTRA, filename);
        }

        if (playlistId != null) {
            intent.putExtra(PLAYLIST_ID_EXTRA, playlistId);
        }

        sendBroadcast(intent);
    }

    /**
     * These helpers read the persisted status rather than the field, so they work from any
     * component and give the last committed value even after the service has stopped.
     */
    static boolean isExpanding(ContextWrapper context) {
        final boolean result =
                PlaylistStatus.EXPANDING == readStatus(context);

        return result;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);

        final boolean result =
                PlaylistStatus.LOADING == status ||
                PlaylistStatus.EXPANDING == status;

        return result;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);

        final boolean result =
                PlaylistStatus.SAVING == status ||
                        PlaylistStatus.EXPANDING == status;

        return result;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Cancels a pending or running load (a save is left to finish) and a pending
     * or running expansion.
     */
    @Override
    public void onDestroy() {
        // Read once, since the worker thread may change the volatile field during this check.
        PlaylistStatus statusFinal = status;

        // A store in the middle of a save keeps running; only a load is cancelled.
        if (statusFinal != PlaylistStatus.SAVING) {
            if (storage != null) {
                if (storage.isPending() || storage.isRunning()) {
                    storage.state = TaskState.CANCELLED;
                }
            }
        }

        if (expander != null) {
            if (expander.isPending() || expander.isRunning()) {
                expander.cancel();
            }
        }

        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {
                // Set first, so isLoadingOrExpanding reports true for the whole request.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(PLAYLIST_FILENAME_EXTRA);
                // The default, 86,400,000 ms, is an int product; one past 2,147,483,647 (about
                // 24.8 days) would wrap before widening to long.
                final long maxAgeMillisecs = intent.getLongExtra(
                        MAX_AGE_MILLISECS_EXTRA, DEFAULT_MAX_AGE_MILLISECS);

                if ((filename != null) && !"".equals(filename)) {
                    final Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);

                    // A cancel outranks a loaded playlist: it is dropped and the current playlist
                    // is unchanged. Because of the expander check, a cancelled expansion earlier
                    // in this service's life also ends this load as cancelled.
                    if (cancelRequested
                            || ((storage != null) && storage.isCancelled())
                            || ((expander != null) && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        if (playlist != null) {
                            final Intent loadResponseIntent = new Intent();

                            loadResponseIntent.setAction(BROADCAST_EVENT_PLAYLIST_LOADED);
                            loadResponseIntent.addCategory(Intent.CATEGORY_DEFAULT);

                            // Set before the broadcast, so receivers can call getCurrentPlaylist
                            // on receipt.
                            setCurrentPlaylist(playlist);

                            loadResponseIntent.putExtra(PLAYLIST_FILENAME_EXTRA, filename);

                            this.sendBroadcast(loadResponseIntent);
                        }
                    } else {
                        // The status sent is whatever loadPlaylist left: STALE, NOT_FOUND or
                        // ERROR_LOADING.
                        final Intent loadErrorIntent = new Intent();

                        loadErrorIntent.setAction(BROADCAST_EVENT_PLAYLIST_NOT_LOADED);
                        loadErrorIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        loadErrorIntent.putExtra(PLAYLIST_STATUS_EXTRA, status.name());

                        loadErrorIntent.putExtra(PLAYLIST_FILENAME_EXTRA, filename);

                        this.sendBroadcast(loadErrorIntent);
                    }

                } else {
                    // Reached for a null or empty filename; only the empty one is sent as an
                    // extra.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Saves whatever playlist the last LOAD or EXPAND left in the static field.
                setStatus(PlaylistStatus.SAVING);
                Playlist playlist = getCurrentPlaylist();
                final String filename = intent.getStringExtra(PLAYLIST_FILENAME_EXTRA);

                savePlaylist(playlist, filename);
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = getCurrentPlaylist();

                if (playlist != null) {
                    // Taken before expansion, so error broadcasts keep the original ID after
                    // playlist is set to null.
                    String playlistId = playlist.getId();
                    // All four IDs must name string-array resources; a missing extra defaults to
                    // 0, never a valid resource ID, and getStringArray then throws
                    // Resources.NotFoundException.
                    int filesResId = intent.getIntExtra(FILES_RESOURCE_ID_EXTRA, 0);
                    int titlesResId = intent.getIntExtra(TITLES_RESOURCE_ID_EXTRA, 0);
                    int descriptionsResId = intent.getIntExtra(DESCRIPTIONS_RESOURCE_ID_EXTRA, 0);
                    int trackTypesResId = intent.getIntExtra(TRACK_TYPES_RESOURCE_ID_EXTRA, 0);
                    String filename = intent.getStringExtra(PLAYLIST_FILENAME_EXTRA);
                    // A null filename passes this test, so the flag stands and savePlaylist then
                    // reports ERROR_SAVING; only an empty filename turns saving off.
                    boolean saveAfterExpand = !"".equals(filename) ? intent.getBooleanExtra(Audio63358_PlaylistManager.SAVE_AFTER_EXPANDING, false) : false;

                    if (cancelRequested) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                        playlist = null;
                    } else if (playlist != null) {
                        Resources res = this.getResources();

                        if (res != null) {
                            // Stored in the field before building, so CANCEL or onDestroy can
                            // cancel it during build; the field still holds it after the request
                            // ends.
                            expander = new PlaylistExpander(playlist.getId(), playlist.getName());

                            if (expander != null) {
                                String[] files = res.getStringArray(filesResId);
                                String[] titles = res.getStringArray(titlesResId);
                                String[] descriptions = res.getStringArray(descriptionsResId);
                                String[] trackTypes = res.getStringArray(trackTypesResId);
                                playlist = expander.setSource(playlist.getSource()).setPlaylistMode(playlist.getPlaylistMode()).setRepeatMode(playlist.getRepeatMode()).setOwner(playlist.getOwner())
                                        .addTracks(files, titles, descriptions, trackTypes)
                                        .build();
                            } else {
                                playlist = null;
                            }
                        } else {
                            playlist = null;
                        }
                    }

                    // A cancel during build outranks its result: the expanded playlist is dropped
                    // and the current playlist keeps its earlier form.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (playlist != null) {
                        // EXPANDED is committed before the broadcast; an optional save then moves
                        // the stored status on to SAVING and then SAVED or ERROR_SAVING.
                        setStatus(PlaylistStatus.EXPANDED);

                        if (playlist != null) {
                            final Intent expandResponseIntent = new Intent();

                            expandResponseIntent.setAction(BROADCAST_EVENT_PLAYLIST_EXPANDED);
                            expandResponseIntent.addCategory(Intent.CATEGORY_DEFAULT);

                            setCurrentPlaylist(playlist);

                            expandResponseIntent.putExtra(PLAYLIST_ID_EXTRA, playlist.getId());

                            this.sendBroadcast(expandResponseIntent);
                        }

                        if (saveAfterExpand) {
                            savePlaylist(playlist, filename);
                        }
                    } else if (status != PlaylistStatus.CANCELLED_EXPANDING) {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    // No current playlist exists, so the error broadcast carries neither filename
                    // nor ID.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_CANCEL.equals(action)) {
                // Handled in onStartCommand.
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();

            // CANCEL is acted on here because onStartCommand runs on the main thread at once,
            // while onHandleIntent would see it only after the current request returned.
            if (ACTION_CANCEL.equals(action)) {
                cancelRequested = true;

                if (storage != null) {
                    storage.state = TaskState.CANCELLED;
                }

                if (expander != null) {
                    expander.cancel();
                }

                // stopSelf without a start ID stops the service even with requests still queued;
                // the request in progress runs on the worker thread until it returns.
                stopSelf();
            }

        }

        // The superclass still queues CANCEL for onHandleIntent, where it does nothing.
        return super.onStartCommand(intent, flags, startId);
    }
}
