/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * chosen by the intent action, and reports each outcome in a broadcast carrying a filename,
 * playlist id or status name. A loaded or expanded playlist is kept in the static currentPlaylist,
 * so EXPAND and SAVE act on whatever the last LOAD or setCurrentPlaylist left there. Each status
 * change goes through setStatus, which also persists it for the static is* helpers. A CANCEL
 * intent is caught in onStartCommand on the calling thread and sets volatile flags that the worker
 * checks after each long step.
 */
package com.weldenia.ghinwa2016;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio74604_PlaylistManager extends IntentService {

    /**
     * Store used by the latest load or save, replaced on each call to either; onStartCommand and
     * onDestroy read it from another thread to mark it cancelled, hence volatile.
     */
    private volatile PlaylistStore fileStore;
    /**
     * Builder for the latest expansion; only EXPAND creates it, so on an instance that has only
     * loaded it stays null and the LOAD cancel check passes over it.
     */
    private volatile PlaylistExpander expander;
    /**
     * Set by a CANCEL intent and never cleared, so once true, each later LOAD on this instance
     * ends as CANCELLED_LOADING, and so does each EXPAND that finds a current playlist, as
     * CANCELLED_EXPANDING.
     */
    private volatile boolean cancelled;
    /**
     * In-memory copy of the last status given to setStatus; the error and NOT_LOADED broadcasts
     * send its name, and onDestroy reads it to spare a running save.
     */
    private volatile PlaylistStatus status;
    /**
     * Shared by all instances and callers of this class and not persisted, so it lasts only as
     * long as the process; LOAD and EXPAND replace it, and EXPAND and SAVE read it.
     */
    private static Playlist currentPlaylist;

    static Playlist getCurrentPlaylist() { return Audio74604_PlaylistManager.currentPlaylist; }

    /**
     * Returns the store's playlist only when the store was neither cancelled nor failed and its
     * timestamp is within the age limit. Example: with the default limit of 86,400,000 ms, a file
     * stamped 90,000,000 ms ago gives diff > limit and STALE; a stamp in the future gives a
     * negative diff and also STALE; a limit of 0 or less skips the age test and reads regardless
     * of age.
     */
    private Playlist loadPlaylist(String filename, long age_limit_millisecs) {

        Playlist result = null;
        // Assigned to the field before open so that a CANCEL arriving during the read can reach
        // this store.
        this.fileStore = new PlaylistStore();
        if (this.fileStore != null) {
            try {
                String file_path = filename;
                long now_millisecs = System.currentTimeMillis();

                this.fileStore.open(this, file_path);

                if (!this.fileStore.isCancelled()) {
                    if (!this.fileStore.isFailed()) {
                        long filestamp_millisecs = this.fileStore.timestamp;

                        long diff = now_millisecs - filestamp_millisecs;

                        if (age_limit_millisecs > 0 && (diff < 0 || diff > age_limit_millisecs)) {
                            setStatus(PlaylistStatus.STALE);
                        } else {
                            result = this.fileStore.readPlaylist(this);
                            setStatus(PlaylistStatus.FRESH);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_LOADING);
                    }
                }
            }
            catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        // Returns null when the file is stale, missing, unreadable, failed or cancelled. For
        // cancelled the status is not changed here.
        return result;
    }

    /**
     * Reads the status last persisted by setStatus, using the same preferences file and key, and
     * falls back to UNKNOWN when nothing has been written yet; the stored string is turned back
     * into the enum by name.
     */
    static PlaylistStatus readStoredStatus(ContextWrapper context) {

        PlaylistStatus stored_status = PlaylistStatus.UNKNOWN;

        SharedPreferences status_mgr = context.getSharedPreferences("com.weldenia.ghinwa2016.Audio74604.PlaylistManager", 0);
        if (status_mgr != null) {
            if (status_mgr.contains("STATUS")) {
                String status_name = status_mgr.getString("STATUS", PlaylistStatus.UNKNOWN.name());
                stored_status = PlaylistStatus.valueOf(status_name);
            }
        }
        return stored_status;
    }
    /**
     * Lets a caller place a playlist before sending EXPAND or SAVE, which take their input only
     * from the static field.
     */
    static void setCurrentPlaylist(Playlist playlist) {

        Audio74604_PlaylistManager.currentPlaylist = playlist;
    }
    /**
     * Writes the playlist through a new PlaylistStore, and success becomes true only after write
     * returns without an IOException. A null playlist or a null or empty filename skips the write,
     * so each of these, like a failed write, ends in ERROR_SAVING and an error broadcast that
     * carries the filename when there is one.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        boolean success = false;

        if (playlist != null && filename != null && !filename.equals("")) {

            setStatus(PlaylistStatus.SAVING);

            // Held in the field so a CANCEL can mark it; onDestroy leaves it alone while the
            // status is SAVING.
            this.fileStore = new PlaylistStore(playlist);
            if (this.fileStore != null) {
                try {
                    this.fileStore.write(this, filename);
                    // SAVED is stored before the broadcast, so receivers that query the persisted
                    // status already see it.
                    setStatus(PlaylistStatus.SAVED);
                    success = true;

                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                    broadcastIntent.putExtra(PLAYLISTMANAGER_EXTRA_FILENAME, filename);

                    sendBroadcast(broadcastIntent);
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (!success) {

            setStatus(PlaylistStatus.ERROR_SAVING);

            broadcastError(filename, null);
        }

    }
    /**
     * Updates the field and writes the enum name to shared preferences with commit, which writes
     * synchronously, so the static readers see the change once this returns.
     */
    private void setStatus(PlaylistStatus new_status) {

        this.status = new_status;

        SharedPreferences status_mgr = getSharedPreferences("com.weldenia.ghinwa2016.Audio74604.PlaylistManager", 0);
        if (status_mgr != null) {
            SharedPreferences.Editor status_editor = status_mgr.edit();
            if (status_editor != null) {
                status_editor.putString("STATUS", new_status.name());
                status_editor.commit();
            }
        }
    }
    /**
     * Sends BROADCAST_ERROR with the current status name, so the error status must be set before
     * calling; filename and playlist id are added only when non-null, letting receivers tell which
     * request failed.
     */
    private void broadcastError(String filename, String playlist_id) {

        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_ERROR);

        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

        // Include what went wrong
        broadcastIntent.putExtra(PLAYLISTMANAGER_EXTRA_STATUS, this.status.name());

        // Include the filename, if one was provided
        if (filename != null) {
            broadcastIntent.putExtra(PLAYLISTMANAGER_EXTRA_FILENAME, filename);
        }

        // Include the playlist id, if one was provided
        if (playlist_id != null) {
            broadcastIntent.putExtra(PLAYLISTMANAGER_EXTRA_PLAYLIST_ID, playlist_id);
        }

        sendBroadcast(broadcastIntent);
    }

    /**
     * These helpers only read the persisted status, so they report the last status any instance
     * wrote rather than whether a worker is running right now.
     */
    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus stored_status = readStoredStatus(context);
        return (stored_status == PlaylistStatus.EXPANDING);
    }
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus stored_status = readStoredStatus(context);
        return (    stored_status == PlaylistStatus.LOADING ||
                stored_status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus stored_status = readStoredStatus(context);
        return (    stored_status == PlaylistStatus.SAVING ||
                stored_status == PlaylistStatus.EXPANDING);
    }

    /**
     * IntentService needs a worker thread name; status starts as UNKNOWN so status.name() has a
     * value even before the first setStatus.
     */
    public Audio74604_PlaylistManager() {
        super("Audio74604_PlaylistManager");
        this.status = PlaylistStatus.UNKNOWN;
    }

    // Tells the service to cancel the current operation
    private static final String ACTION_CANCEL = "com.weldenia.ghinwa2016.Audio74604.PlaylistManager.action.CANCEL";

    // Broadcast Actions
    static final String BROADCAST_ERROR = "com.weldenia.ghinwa2016.Audio74604.PlaylistManager.broadcast.ERROR";
    static final String BROADCAST_PLAYLIST_LOADED = "com.weldenia.ghinwa2016.Audio74604.PlaylistManager.broadcast.PLAYLIST_LOADED";
    static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.weldenia.ghinwa2016.Audio74604.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    static final String BROADCAST_PLAYLIST_SAVED = "com.weldenia.ghinwa2016.Audio74604.PlaylistManager.broadcast.PLAYLIST_SAVED";
    static final String BROADCAST_PLAYLIST_EXPANDED = "com.weldenia.ghinwa2016.Audio74604.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

    // Actions to execute
    static final String ACTION_SAVE = "com.weldenia.ghinwa2016.Audio74604.PlaylistManager.action.SAVE";
    static final String ACTION_LOAD = "com.weldenia.ghinwa2016.Audio74604.PlaylistManager.action.LOAD";
    static final String ACTION_EXPAND = "com.weldenia.ghinwa2016.Audio74604.PlaylistManager.action.EXPAND";

    // Parameters
    private static final String PLAYLISTMANAGER_EXTRA_STATUS = "com.weldenia.ghinwa2016.PlaylistManager.extra.STATUS";
    private static final String PLAYLISTMANAGER_EXTRA_FILENAME = "com.weldenia.ghinwa2016.PlaylistManager.extra.FILENAME";
    private static final String PLAYLISTMANAGER_EXTRA_MAX_AGE_MILLISECS = "com.weldenia.ghinwa2016.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String PLAYLISTMANAGER_EXTRA_FILES_RES_ID = "com.weldenia.ghinwa2016.PlaylistManager.extra.FILES_RES_ID";
    private static final String PLAYLISTMANAGER_EXTRA_TITLES_RES_ID = "com.weldenia.ghinwa2016.PlaylistManager.extra.TITLES_RES_ID";
    private static final String PLAYLISTMANAGER_EXTRA_DESCRIPTIONS_RES_ID = "com.weldenia.ghinwa2016.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String PLAYLISTMANAGER_EXTRA_TRACK_TYPES_RES_ID = "com.weldenia.ghinwa2016.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String PLAYLISTMANAGER_EXTRA_SAVE_AFTER_EXPANDING = "com.weldenia.ghinwa2016.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String PLAYLISTMANAGER_EXTRA_PLAYLIST_ID = "com.weldenia.ghinwa2016.PlaylistManager.extra.PLAYLIST_ID";

    @Override
    public void onCreate() {
        super.onCreate();
    }
    /**
     * Stops work still pending or running when the service is torn down. A store is left untouched
     * while the status is SAVING so that a write in progress can finish; otherwise it is marked
     * CANCELLED through its state field. The expander is stopped through its cancel method.
     */
    @Override
    public void onDestroy() {

        if (this.status != PlaylistStatus.SAVING) {
            if (this.fileStore != null) {
                if (this.fileStore.isPending() || this.fileStore.isRunning()) {
                    this.fileStore.state = TaskState.CANCELLED;
                }
            }
        }
        if (this.expander != null) {
            if (this.expander.isPending() || this.expander.isRunning()) {
                this.expander.cancel();
            }
        }
        super.onDestroy();
    }

    /**
     * Runs on the IntentService worker thread, one intent at a time, and dispatches on the action;
     * a null intent or an unmatched action does nothing.
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        Playlist expanded_playlist = null;
        String filename = null;

        if (intent != null) {
            final String action = intent.getAction();
            if ( ACTION_LOAD.equals(action) ) {

                // LOADING is stored first so isLoadingOrExpanding reports true for the whole read.
                setStatus(PlaylistStatus.LOADING);

                filename = intent.getStringExtra(PLAYLISTMANAGER_EXTRA_FILENAME);
                // The default limit is 24*60*60*1000 = 86,400,000 ms, one day; a caller can pass 0
                // or a negative value to accept a file of any age.
                long age_limit_millisecs = intent.getLongExtra(PLAYLISTMANAGER_EXTRA_MAX_AGE_MILLISECS, 24*60*60*1000);

                // Check parameters
                if (    filename == null ||
                        filename.equals("") ) {

                    setStatus(PlaylistStatus.ERROR_LOADING);

                    broadcastError(filename, null);
                }
                else {

                    Playlist playlist = this.loadPlaylist(filename, age_limit_millisecs);

                    // All three cancel signals are checked because a CANCEL can arrive on another
                    // thread at any time: the instance flag, the store's own state, and an
                    // expander left from an earlier EXPAND on this instance. If any is set, the
                    // load is reported as CANCELLED_LOADING even when a playlist was read.
                    if (!this.cancelled &&
                            (this.fileStore == null || !this.fileStore.isCancelled()) &&
                            (this.expander == null || !this.expander.isCancelled())) {

                        if (playlist != null) {
                            if (playlist != null) {

                                Intent broadcastIntent = new Intent();
                                broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);

                                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                                // The loaded playlist becomes the input for later EXPAND and SAVE
                                // intents.
                                Audio74604_PlaylistManager.currentPlaylist = playlist;

                                broadcastIntent.putExtra(PLAYLISTMANAGER_EXTRA_FILENAME, filename);

                                sendBroadcast(broadcastIntent);
                            }
                        } else {

                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);

                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                            // The status left by loadPlaylist, such as STALE, NOT_FOUND or
                            // ERROR_LOADING, tells receivers why nothing was loaded.
                            broadcastIntent.putExtra(PLAYLISTMANAGER_EXTRA_STATUS, this.status.name());

                            broadcastIntent.putExtra(PLAYLISTMANAGER_EXTRA_FILENAME, filename);

                            sendBroadcast(broadcastIntent);
                        }
                    }
                    else {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);

                        broadcastError(filename, null);
                    }
                }
            }
            else if ( ACTION_EXPAND.equals(action) ) {

                // EXPANDING is stored before any work so that the static helpers report it during
                // the build.
                setStatus(PlaylistStatus.EXPANDING);

                // Expand the playlist
                Playlist unexpanded_playlist = Audio74604_PlaylistManager.getCurrentPlaylist();

                // Check that the playlist isn't null
                if (unexpanded_playlist == null) {

                    // With no current playlist there is nothing to expand, so the error carries
                    // neither filename nor id; a LOAD or setCurrentPlaylist has to come first.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);

                    broadcastError(null, null);
                }
                else {

                    // The id is taken before the build so the cancel and error broadcasts below
                    // can name the playlist even when expansion yields nothing.
                    String playlist_id = unexpanded_playlist.getId();

                    // Each of the four string-array resource ids defaults to 0, which names no
                    // resource, so callers must supply all four before getStringArray uses them
                    // below.
                    int files_res_id = intent.getIntExtra(PLAYLISTMANAGER_EXTRA_FILES_RES_ID, 0);
                    int titles_res_id = intent.getIntExtra(PLAYLISTMANAGER_EXTRA_TITLES_RES_ID, 0);
                    int descriptions_res_id = intent.getIntExtra(PLAYLISTMANAGER_EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int track_types_res_id = intent.getIntExtra(PLAYLISTMANAGER_EXTRA_TRACK_TYPES_RES_ID, 0);

                    filename = intent.getStringExtra(PLAYLISTMANAGER_EXTRA_FILENAME);
                    // Saving is requested only when the flag extra is true and the filename is not
                    // empty; a missing filename still passes this test, and savePlaylist then
                    // reports ERROR_SAVING.
                    boolean save_after_expanding = (!("".equals(filename)) && intent.getBooleanExtra(PLAYLISTMANAGER_EXTRA_SAVE_AFTER_EXPANDING, false));

                    // A cancel that arrived before the build skips it and stores
                    // CANCELLED_EXPANDING, which the last branch below checks so it is not
                    // replaced by ERROR_EXPANDING.
                    if (this.cancelled) {

                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);

                        broadcastError(null, unexpanded_playlist.getId());
                    }
                    else if (unexpanded_playlist != null) {

                        Resources res = getResources();
                        if (res != null) {
                            // Stored in the field before building so a CANCEL during the build can
                            // reach it through cancel().
                            this.expander = new PlaylistExpander(unexpanded_playlist.getId(), unexpanded_playlist.getName());

                            if (this.expander != null) {

                                String[] file_names = res.getStringArray(files_res_id);
                                String[] titles = res.getStringArray(titles_res_id);
                                String[] descriptions = res.getStringArray(descriptions_res_id);
                                String[] track_types = res.getStringArray(track_types_res_id);

                                // The builder is given the unexpanded playlist's description,
                                // image, tracks and category, then the tracks from the four
                                // resource arrays, and build returns the expanded playlist.
                                expanded_playlist = this.expander
                                        .setDescription(unexpanded_playlist.getDescription())
                                        .setImage(unexpanded_playlist.getImage())
                                        .addTracks(unexpanded_playlist.getTracks())
                                        .setCategory(unexpanded_playlist.getCategory())
                                        .addTrackArrays(file_names, titles, descriptions, track_types)
                                        .build();
                            }
                        }
                    }
                    // Checked before the result, so a cancelled build is reported as cancelled
                    // whatever build returned.
                    if (this.expander != null && this.expander.isCancelled()) {

                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);

                        this.broadcastError(null, playlist_id);
                    }
                    else if (expanded_playlist != null) {

                        setStatus(PlaylistStatus.EXPANDED);

                        if (expanded_playlist != null) {

                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);

                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

                            // The expanded playlist replaces the unexpanded one, so a following
                            // SAVE writes the expanded form.
                            Audio74604_PlaylistManager.currentPlaylist = expanded_playlist;

                            broadcastIntent.putExtra(PLAYLISTMANAGER_EXTRA_PLAYLIST_ID, expanded_playlist.getId());

                            sendBroadcast(broadcastIntent);
                        }
                        // The save runs on this same worker thread after the EXPANDED broadcast,
                        // so receivers hear of the expansion before SAVED or the save error.
                        if (save_after_expanding) {
                            this.savePlaylist(expanded_playlist, filename);
                        }
                    }
                    else if (this.status != PlaylistStatus.CANCELLED_EXPANDING) {

                        // Reached when no playlist was built and nothing was cancelled, for
                        // instance when getResources returned null.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);

                        this.broadcastError(null, playlist_id);
                    }
                }
            }
            else if ( ACTION_SAVE.equals(action) ) {

                // SAVING is stored before savePlaylist checks its inputs, so the status reads
                // SAVING even for a call that then fails that check.
                setStatus(PlaylistStatus.SAVING);

                Playlist playlist = Audio74604_PlaylistManager.getCurrentPlaylist();
                filename = intent.getStringExtra(PLAYLISTMANAGER_EXTRA_FILENAME);

                this.savePlaylist(playlist, filename);
            }
            else if ( ACTION_CANCEL.equals(action) ) {

                // Cancellation is handled in onStartCommand
            }
        }
    }
    /**
     * Runs on the main thread before the intent is queued for the worker; it is the only place a
     * CANCEL can act while another intent is still being handled, since queued intents wait for
     * the current one to finish.
     */
    @Override
    public int onStartCommand(Intent intent,
                              int flags,
                              int startId) {

        // See if this is a request to stop currently running lengthy operations
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {

                // Tell lengthy operations to stop
                this.cancelled = true;
                // The live store and expander are marked as well as the flag, so the isCancelled
                // checks in onHandleIntent see the request even after the flag check has already
                // passed.
                if (this.fileStore != null) {
                    this.fileStore.state = TaskState.CANCELLED;
                }
                if (this.expander != null) {
                    this.expander.cancel();
                }

                // stopSelf asks the service to stop, which leads to onDestroy and its own cancel
                // steps; the CANCEL intent is still handed to super below and reaches
                // onHandleIntent, where it does nothing.
                stopSelf();
            }
        }
        int result = super.onStartCommand(intent,
                flags,
                startId);
        return result;
    }
}
