/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each outcome through broadcasts plus a status kept both in a field and in private
 * SharedPreferences. A LOAD reads a stored file through PlaylistStore, refuses it when older than
 * the allowed age, and on success places it in the static currentPlaylist. EXPAND rebuilds
 * currentPlaylist through PlaylistExpander with tracks appended from four string-array resources
 * and can save the result, while SAVE writes currentPlaylist as it stands. Static helpers expose
 * the stored status and currentPlaylist to other components. A CANCEL handled in onStartCommand on
 * the main thread marks the worker's store and expander through volatile fields and stops the
 * service.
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
 * An {@link IntentService} subclass for loading, expanding and saving playlists in a background thread.
 */
public class Audio91937_PlaylistManager extends IntentService {

    // --- Constants -----------------------------------------------------------------------------
    private static final String PREFS_NAME = "com.weldenia.ghinwa2016.Audio91937.PlaylistManager";
    /**
     * Key under which setStatus commits the status name; getStoredStatus reads it, so the status
     * persists beyond a single service instance.
     */
    private static final String PREF_STATUS = "STATUS";
    /**
     * onHandleIntent compares these exactly; an intent with another action, or none, does nothing.
     */
    private static final String ACTION_LOAD = "com.weldenia.ghinwa2016.Audio91937.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.weldenia.ghinwa2016.Audio91937.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.weldenia.ghinwa2016.Audio91937.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.weldenia.ghinwa2016.Audio91937.PlaylistManager.action.CANCEL";
    /**
     * EXTRA_FILENAME is read from requests and also put on result broadcasts; EXTRA_PLAYLIST_ID
     * and EXTRA_STATUS are only put on broadcasts.
     */
    public static final String EXTRA_FILENAME = "com.weldenia.ghinwa2016.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_FILES_RES_ID = "com.weldenia.ghinwa2016.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "com.weldenia.ghinwa2016.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.weldenia.ghinwa2016.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.weldenia.ghinwa2016.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.weldenia.ghinwa2016.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_PLAYLIST_ID = "com.weldenia.ghinwa2016.PlaylistManager.extra.PLAYLIST_ID";
    /**
     * Allowed file age in milliseconds for LOAD; one day when absent, and zero or a negative value
     * disables the age check.
     */
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.weldenia.ghinwa2016.PlaylistManager.extra.MAX_AGE_MILLISECS";
    public static final String EXTRA_STATUS = "com.weldenia.ghinwa2016.PlaylistManager.extra.STATUS";
    /**
     * Every result broadcast goes out with CATEGORY_DEFAULT; LOADED and EXPANDED follow an update
     * of currentPlaylist, and ERROR carries the status set just before it.
     */
    public static final String ACTION_PLAYLIST_LOADED = "com.weldenia.ghinwa2016.Audio91937.PlaylistManager.broadcast.PLAYLIST_LOADED";
    public static final String ACTION_PLAYLIST_NOT_LOADED = "com.weldenia.ghinwa2016.Audio91937.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    public static final String ACTION_PLAYLIST_SAVED = "com.weldenia.ghinwa2016.Audio91937.PlaylistManager.broadcast.PLAYLIST_SAVED";
    public static final String ACTION_PLAYLIST_EXPANDED = "com.weldenia.ghinwa2016.Audio91937.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    public static final String ACTION_ERROR = "com.weldenia.ghinwa2016.Audio91937.PlaylistManager.broadcast.ERROR";

    // --- Member variables ----------------------------------------------------------------------
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Set on the worker thread and read or marked cancelled from onStartCommand and onDestroy on
     * the main thread, hence volatile; it refers to the store of the latest load or save.
     */
    private volatile PlaylistStore fileStore;
    /**
     * Not cleared when an expansion finishes, so later LOAD and EXPAND cancellation checks still
     * consult it.
     */
    private volatile PlaylistExpander expander;
    /**
     * Set by a CANCEL and never reset in this class, so later LOAD and EXPAND requests handled by
     * this instance report a cancellation.
     */
    private volatile boolean cancelled;
    /**
     * One value shared by all instances and by static callers; LOAD and EXPAND overwrite it, and
     * EXPAND and SAVE read it.
     */
    private static Playlist currentPlaylist;

    public Audio91937_PlaylistManager() {
        // Gives the IntentService worker thread its name.
        super("Audio91937_PlaylistManager");
    }

    static Playlist getCurrentPlaylist() {
        // Null until a load or expansion succeeds or a caller stores one through
        // setCurrentPlaylist.
        return currentPlaylist;
    }

    /**
     * Returns null when the file is missing, stale, unreadable or the open was cancelled or
     * failed. A cancelled open sets no status here, leaving LOADING; a failed one sets
     * ERROR_LOADING.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {

        Playlist playlist = null;

        // A fresh store per load, put in the volatile field so a CANCEL arriving while load runs
        // marks this one.
        fileStore = new PlaylistStore();
        if (fileStore != null) {

            try {
                // Taken before load, so time spent loading is not added to the file's age.
                long now = System.currentTimeMillis();
                // A missing file throws FileNotFoundException and ends as NOT_FOUND; any other
                // IOException ends as ERROR_LOADING; otherwise the store's flags decide.
                fileStore.load(this, filename);
                // When cancelled the status stays LOADING here, and onHandleIntent turns it into
                // CANCELLED_LOADING because the store reports isCancelled.
                if (fileStore.isCancelled()) {
                    // Loading was cancelled
                } else if (fileStore.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                } else {
                    long lastModified = fileStore.timestamp;
                    long age = now - lastModified;
                    // Example with the default maxAge of 86,400,000: a timestamp two days old
                    // gives age 172,800,000 and is STALE, a timestamp in the future gives a
                    // negative age and is STALE, and maxAge 0 accepts any age.
                    if (maxAge > 0 && (age < 0 || age > maxAge)) {
                        // Stored file is too old to use
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        // File is fresh enough to use
                        playlist = fileStore.getPlaylist(this);
                        // Set even if getPlaylist returns null; onHandleIntent then sends
                        // NOT_LOADED carrying FRESH.
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch (FileNotFoundException e) {
                // No stored file exists
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                // An error occurred reading the file
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }


    /**
     * Returns the status last committed by setStatus, usable from any component whether or not the
     * service runs; an absent key gives UNKNOWN, and a stored string matching no constant makes
     * valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus getStoredStatus(ContextWrapper context) {

        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences prefs = context.getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null  &&  prefs.contains(PREF_STATUS)) {
            String strStatus = prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name());
            status = PlaylistStatus.valueOf(strStatus);
        }

        return status;
    }

    /**
     * EXPAND and SAVE read their playlist from this static field rather than the intent, so this
     * is how callers supply one.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Rejects a null playlist or a null or empty filename with ERROR_SAVING and an ERROR
     * broadcast; otherwise it saves through a fresh store and sends PLAYLIST_SAVED, or ERROR after
     * an IOException.
     */
    private void savePlaylist(Playlist playlist, String filename) {

        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            // SAVING is committed before saving so onDestroy won't mark this store cancelled
            // mid-write.
            setStatus(PlaylistStatus.SAVING);
            // Takes the field's place so a CANCEL during the save reaches this store.
            fileStore = new PlaylistStore(playlist);
            if (fileStore == null) {
                // Nothing to save with
            } else {
                try {
                    fileStore.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);

                    Intent broadcast = new Intent();
                    broadcast.setAction(ACTION_PLAYLIST_SAVED);
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcast.putExtra(EXTRA_FILENAME, filename);
                    sendBroadcast(broadcast);

                } catch (IOException e) {
                    e.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        }
    }

    /**
     * The field is set first because broadcastError reads it; commit() writes synchronously, so
     * the stored status is current before any broadcast that follows.
     */
    private void setStatus(PlaylistStatus status) {

        this.status = status;
        SharedPreferences prefs = getSharedPreferences(
                PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(PREF_STATUS, status.name());
                editor.commit();
            }
        }
    }

    /**
     * Always reports the current status field, so callers set the status before calling; the
     * filename and playlist id are included only when non-null.
     */
    private void broadcastError(String filename, String playlistId) {

        Intent broadcast = new Intent();
        broadcast.setAction(ACTION_ERROR);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            broadcast.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(broadcast);
    }

    /**
     * Each of these reads the persisted status rather than an instance field, so it works from any
     * context; UNKNOWN or a finished status gives false.
     */
    static boolean isExpanding(ContextWrapper context) {
        return getStoredStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStoredStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStoredStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // A running save is not interrupted: the store is marked CANCELLED only when the status
        // isn't SAVING and the store is pending or running.
        if (status != PlaylistStatus.SAVING) {
            if (fileStore != null && (fileStore.isPending() || fileStore.isRunning())) {
                fileStore.state = TaskState.CANCELLED;
            }
        }
        // A pending or running expander is cancelled regardless of status.
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Runs on the worker thread, one intent at a time in arrival order, so requests never
        // overlap; onStartCommand and onDestroy run concurrently on the main thread.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // Committed before checking the filename, so isLoadingOrExpanding holds for the
                // whole request.
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // 24 * 60 * 60 * 1000 = 86,400,000, within int range before widening to long.
                final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                        24 * 60 * 60 * 1000); // Default is 1 day
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    Playlist playlist = loadPlaylist(filename, maxAge);
                    // Because && binds tighter than ||, this is true when the flag is set, the
                    // store is cancelled, or an expander from an earlier EXPAND is cancelled;
                    // cancellation takes precedence over a playlist that was read.
                    if (cancelled || fileStore != null && fileStore.isCancelled()
                            || expander != null && expander.isCancelled()) {
                        // The load was cancelled
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else {
                        if (playlist != null) {
                            // Broadcast the playlist has been loaded
                            if (playlist != null) {
                                Intent broadcast = new Intent();
                                broadcast.setAction(ACTION_PLAYLIST_LOADED);
                                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                                // Replaced before the broadcast so receivers can fetch the loaded
                                // playlist through getCurrentPlaylist.
                                currentPlaylist = playlist;
                                broadcast.putExtra(EXTRA_FILENAME, filename);
                                sendBroadcast(broadcast);
                            }

                        } else {
                            // Broadcast the playlist has not been loaded
                            Intent broadcast = new Intent();
                            broadcast.setAction(ACTION_PLAYLIST_NOT_LOADED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            // Carries whatever loadPlaylist left, such as STALE, NOT_FOUND or
                            // ERROR_LOADING.
                            broadcast.putExtra(EXTRA_STATUS, status.name());
                            broadcast.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(broadcast);
                        }
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                // Committed first so isExpanding reports true throughout the expansion.
                setStatus(PlaylistStatus.EXPANDING);

                // Expansion starts from the static currentPlaylist; the intent only names the
                // resource arrays and the save target.
                Playlist playlist = currentPlaylist;
                String playlistId = null;
                if (playlist == null) {
                    // No playlist to expand
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                } else {

                    // Saved separately since playlist may later be set to null while errors still
                    // report this id.
                    playlistId = playlist.getId();

                    // Missing extras leave 0, which is no resource id, so getStringArray below
                    // throws Resources.NotFoundException, and this method does not catch it.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename passes the empty-string test, so with SAVE_AFTER_EXPANDING
                    // true savePlaylist receives null and reports ERROR_SAVING after EXPANDED is
                    // sent.
                    boolean storeExpandedPlaylist = ! "".equals(filename) &&
                            intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    // The flag is read once before building; a later cancel shows only through
                    // expander.isCancelled below.
                    if (cancelled) {
                        // The expansion has been cancelled
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                        playlist = null;
                    } else {

                        if (playlist != null) {
                            Resources res = getResources();
                            if (res != null) {
                                // The expander is created with the current playlist's id and name
                                // before the chain copies the remaining properties.
                                expander = new PlaylistExpander(playlist.getId(), playlist.getName());
                                if (expander == null) {
                                    playlist = null;
                                } else {
                                    String[] playlistFiles = res.getStringArray(filesResId);
                                    String[] playlistTitles = res.getStringArray(titlesResId);
                                    String[] playlistDescriptions = res.getStringArray(descriptionsResId);
                                    String[] playlistTrackTypes = res.getStringArray(trackTypesResId);
                                    // The new playlist keeps the original id, name, source,
                                    // modes and owner, and adds tracks from the four
                                    // resource arrays.
                                    playlist = expander
                                            .setSource(playlist.getSource())
                                            .setPlaylistMode(playlist.getPlaylistMode())
                                            .setRepeatMode(playlist.getRepeatMode())
                                            .setOwner(playlist.getOwner())
                                            .addTracks(playlistFiles, playlistTitles, playlistDescriptions, playlistTrackTypes)
                                            .build();
                                }
                            } else {
                                // Resources are not available
                                playlist = null;
                            }
                        } else {
                            playlist = null;
                        }
                    }

                    // Set status and broadcast result
                    if (expander != null && expander.isCancelled()) {
                        // The expansion has been cancelled
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else {
                        // A null playlist here, not due to the early cancel, means resources were
                        // unavailable or the build produced nothing.
                        if (playlist != null) {
                            // The expansion was completed successfully
                            setStatus(PlaylistStatus.EXPANDED);

                            if (playlist != null) {
                                // Broadcast the playlist has been expanded
                                Intent broadcast = new Intent();
                                broadcast.setAction(ACTION_PLAYLIST_EXPANDED);
                                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                                // Replaced before sending so EXPANDED receivers read the new
                                // playlist through getCurrentPlaylist.
                                currentPlaylist = playlist;
                                broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
                                sendBroadcast(broadcast);
                            }

                            // Save the expanded playlist if requested
                            if (storeExpandedPlaylist) {
                                // Runs after the EXPANDED broadcast, moving the status through
                                // SAVING to SAVED or ERROR_SAVING, so EXPANDED does not remain the
                                // stored status when a save was requested.
                                savePlaylist(playlist, filename);
                            }
                        } else if (status != PlaylistStatus.CANCELLED_EXPANDING) {
                            // An error occurred expanding the playlist
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, playlistId);
                        }
                    }
                }
            } else if (ACTION_SAVE.equals(action)) {
                // savePlaylist sets SAVING again on valid input, or replaces it with ERROR_SAVING
                // when currentPlaylist is null or the filename is missing.
                setStatus(PlaylistStatus.SAVING);

                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));

            } else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand
            }
        }
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Runs on the main thread before the intent is queued, so a CANCEL acts while the worker
        // is busy; the intent still goes to super and reaches onHandleIntent as a no-op.
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;

                if (fileStore != null) {
                    // The state is written directly; onHandleIntent picks it up through
                    // isCancelled.
                    fileStore.state = TaskState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // stopSelf() without a start id stops the service even with intents still queued,
                // and onDestroy then cancels the remaining work other than a save.
                stopSelf();
            }
        }

        // Delegating to super lets IntentService queue the intent for the worker thread.
        return super.onStartCommand(intent, flags, startId);
    }
}
