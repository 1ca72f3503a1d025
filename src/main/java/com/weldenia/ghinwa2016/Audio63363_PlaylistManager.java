package com.weldenia.ghinwa2016;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

import static com.weldenia.ghinwa2016.PlaylistStatus.*;

/**
 * A service to build, load and save playlists on demand for a stack
 */
public class Audio63363_PlaylistManager extends IntentService {
    /**
     * Actions, broadcasts and the preferences file all include STACK_NAME, so each stack's service
     * has its own action names, broadcast names and status store.
     */
    private static final String PACKAGE_PREFIX = "com.weldenia.ghinwa2016.";
    private static final String STACK_NAME = "Audio63363";
    private static final String SUBCLASS_NAME = "PlaylistManager";

    /** Playlist Manager - Stuff related to the PlaylistManager service */
    private static final String PLAYLIST_MANAGER_SHARED_PREFS = PACKAGE_PREFIX + STACK_NAME + "." + SUBCLASS_NAME;
    private static final String PLAYLIST_MANAGER_STATUS_KEY = "STATUS";

    /* --- Playlist Manager: Broadcasts --- */
    private static final String PLAYLIST_MANAGER_BROADCAST = PACKAGE_PREFIX + STACK_NAME + "." + SUBCLASS_NAME + ".broadcast.";
    public static final String PLAYLIST_MANAGER_BROADCAST_PLAYLIST_LOADED = PLAYLIST_MANAGER_BROADCAST + "PLAYLIST_LOADED";
    public static final String PLAYLIST_MANAGER_BROADCAST_PLAYLIST_EXPANDED = PLAYLIST_MANAGER_BROADCAST + "PLAYLIST_EXPANDED";
    public static final String PLAYLIST_MANAGER_BROADCAST_PLAYLIST_SAVED = PLAYLIST_MANAGER_BROADCAST + "PLAYLIST_SAVED";
    public static final String PLAYLIST_MANAGER_BROADCAST_PLAYLIST_NOT_LOADED = PLAYLIST_MANAGER_BROADCAST + "PLAYLIST_NOT_LOADED";
    public static final String PLAYLIST_MANAGER_BROADCAST_ERROR = PLAYLIST_MANAGER_BROADCAST + "ERROR";

    /* --- Playlist Manager: Actions --- */
    private static final String PLAYLIST_MANAGER_ACTION = PACKAGE_PREFIX + STACK_NAME + "." + SUBCLASS_NAME + ".action.";
    public static final String PLAYLIST_MANAGER_ACTION_LOAD = PLAYLIST_MANAGER_ACTION + "LOAD";
    public static final String PLAYLIST_MANAGER_ACTION_EXPAND = PLAYLIST_MANAGER_ACTION + "EXPAND";
    public static final String PLAYLIST_MANAGER_ACTION_SAVE = PLAYLIST_MANAGER_ACTION + "SAVE";
    public static final String PLAYLIST_MANAGER_ACTION_CANCEL = PLAYLIST_MANAGER_ACTION + "CANCEL";

    /* --- Playlist Manager: Extras --- */
    private static final String PLAYLIST_MANAGER_EXTRA = PACKAGE_PREFIX + SUBCLASS_NAME + "." + "extra.";
    /**
     * Extra keys are built without STACK_NAME, so the extra names are the same for every stack and
     * senders fill them the same way whichever stack they target.
     */
    public static final String PLAYLIST_MANAGER_EXTRA_FILES_RES_ID = PLAYLIST_MANAGER_EXTRA + "FILES_RES_ID";
    public static final String PLAYLIST_MANAGER_EXTRA_TITLES_RES_ID = PLAYLIST_MANAGER_EXTRA + "TITLES_RES_ID";
    public static final String PLAYLIST_MANAGER_EXTRA_DESCRIPTIONS_RES_ID = PLAYLIST_MANAGER_EXTRA + "DESCRIPTIONS_RES_ID";
    public static final String PLAYLIST_MANAGER_EXTRA_TRACK_TYPES_RES_ID = PLAYLIST_MANAGER_EXTRA + "TRACK_TYPES_RES_ID";
    public static final String PLAYLIST_MANAGER_EXTRA_PLAYLIST_ID = PLAYLIST_MANAGER_EXTRA + "PLAYLIST_ID";
    public static final String PLAYLIST_MANAGER_EXTRA_FILENAME = PLAYLIST_MANAGER_EXTRA + "FILENAME";
    public static final String PLAYLIST_MANAGER_EXTRA_MAX_AGE_MILLISECS = PLAYLIST_MANAGER_EXTRA + "MAX_AGE_MILLISECS";
    public static final String PLAYLIST_MANAGER_EXTRA_SAVE_AFTER_EXPANDING = PLAYLIST_MANAGER_EXTRA + "SAVE_AFTER_EXPANDING";
    public static final String PLAYLIST_MANAGER_EXTRA_STATUS = PLAYLIST_MANAGER_EXTRA + "STATUS";

    /* --- Members --- */
    private volatile PlaylistStore playlistFile;
    private volatile PlaylistExpander expander;
    /**
     * Static, so the playlist outlives this service instance, which IntentService destroys once
     * its queue is empty; a later EXPAND or SAVE works on what an earlier LOAD or EXPAND left
     * here.
     */
    private static Playlist currentPlaylist;    // Currently loaded or expanded playlist
    /**
     * Volatile because the worker thread writes it while onDestroy reads it on the main thread.
     */
    private volatile PlaylistStatus status = UNKNOWN;
    /**
     * Written on the main thread in onStartCommand and read on the worker thread between steps of
     * a request.
     */
    private volatile boolean cancelled;    // Set when a cancel request arrives.

    /**
     *  Get the Currently loaded or expanded playlist for the stack.
     *
     * @return The current playlist
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     *  Creates the service with the name of its worker thread.
     */
    public Audio63363_PlaylistManager() {
        // The name is given to the worker thread that runs onHandleIntent.
        super("Audio63363_PlaylistManager");
    }

    /**
     *  Load the playlist with the requested name.
     *
     * @param fileName The filename of the playlist to load
     *
     * @param maxAgeMilliseconds Return NULL if the playlist was created longer ago than given
     *
     * @return The Playlist if loaded and up-to-date, NULL if error or expired.
     */
    private Playlist loadPlaylist(String fileName, long maxAgeMilliseconds) {
        Playlist playlist = null;
        playlistFile = new PlaylistStore();
        if (playlistFile != null) {
            try {
                // The clock is read before the file, so the time spent reading does not count
                // toward the playlist's age.
                long currentTime = System.currentTimeMillis();
                playlistFile.load(Audio63363_PlaylistManager.this, fileName);
                // A cancelled read returns null without touching status, which stays as the caller
                // set it, LOADING; a failed read returns null with ERROR_LOADING.
                if (playlistFile.isCancelled()) {
                    return playlist;
                }
                else if (playlistFile.hasFailed()) {
                    updateStatus(ERROR_LOADING);
                    return playlist;
                }
                else {
                    // Example: maxAge 86,400,000 (one day) and a file created 25 hours ago gives
                    // an age of 90,000,000, so it is STALE.
                    long creationAge = currentTime - playlistFile.timestamp;
                    // A creation time in the future gives a negative age and is STALE too; a
                    // maxAge of zero or less skips the check.
                    if ((maxAgeMilliseconds > 0) && ((creationAge < 0) || (creationAge > maxAgeMilliseconds))) {
                        updateStatus(STALE);
                    }
                    else {
                        playlist = playlistFile.getPlaylist(Audio63363_PlaylistManager.this);
                        updateStatus(FRESH);
                    }
                }
            }
            catch (FileNotFoundException fNFE) {
                // FileNotFoundException is a subclass of IOException, so its catch must stay first
                // or a missing file would be reported as ERROR_LOADING.
                updateStatus(NOT_FOUND);
            }
            catch (IOException iOE) {
                iOE.printStackTrace();
                updateStatus(ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Reads the status persisted by updateStatus, so callers see the last state written even after
     * the service has stopped; UNKNOWN if none was ever written.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = UNKNOWN;
        SharedPreferences playlistManagerSettings = context.getSharedPreferences(PLAYLIST_MANAGER_SHARED_PREFS, Context.MODE_PRIVATE);
        if (playlistManagerSettings != null) {
            if (playlistManagerSettings.contains(PLAYLIST_MANAGER_STATUS_KEY)) {
                String statusName = playlistManagerSettings.getString(PLAYLIST_MANAGER_STATUS_KEY, UNKNOWN.name());
                // valueOf throws IllegalArgumentException if the stored name matches no
                // PlaylistStatus constant, so renaming a constant breaks reading a value stored
                // earlier.
                status = PlaylistStatus.valueOf(statusName);
            }
        }
        return status;
    }

    /**
     *  Set the Currently loaded or expanded playlist for the stack.
     *
     *  @param playlist The current playlist
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     *  Save the playlist with the requested name.
     *
     * @param playlist The playlist to save
     * @param fileName The filename under which to save the playlist
     */
    private void savePlaylist(Playlist playlist, String fileName) {
        // A null playlist or a null or empty file name skips the write and ends in ERROR_SAVING
        // with an error broadcast.
        if (playlist != null && fileName!= null && !"".equals(fileName)) {
            // Set again here because the EXPAND path reaches this method without passing through
            // the SAVE action.
            updateStatus(SAVING);
            playlistFile = new PlaylistStore(playlist);
            if (playlistFile == null) {
                return;
            }
            try {
                playlistFile.save(Audio63363_PlaylistManager.this, fileName);
                updateStatus(SAVED);

                Intent savedIntent = new Intent();
                savedIntent.setAction(PLAYLIST_MANAGER_BROADCAST_PLAYLIST_SAVED);
                savedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                savedIntent.putExtra(PLAYLIST_MANAGER_EXTRA_FILENAME, fileName);
                sendBroadcast(savedIntent);
                // Returning here keeps a successful save out of the error path below.
                return;
            }
            catch (IOException iOE) {
                // A failed write falls through to ERROR_SAVING and an error broadcast.
                iOE.printStackTrace();
            }
        }
        updateStatus(ERROR_SAVING);
        broadcastError(fileName, null);
    }

    /**
     *  Update the current status in the shared preferences.
     *
     * @param status The new status of the service
     */
    private void updateStatus(PlaylistStatus status) {
        // The field is set first because broadcastError reads it to fill the status extra.
        this.status = status;
        SharedPreferences playlistManagerSettings = getSharedPreferences(PLAYLIST_MANAGER_SHARED_PREFS, Context.MODE_PRIVATE);
        if (playlistManagerSettings != null) {
            SharedPreferences.Editor playlistManagerSettingsEditor = playlistManagerSettings.edit();
            if (playlistManagerSettingsEditor != null) {
                playlistManagerSettingsEditor.putString(PLAYLIST_MANAGER_STATUS_KEY, status.name());
                // commit() writes synchronously, so the new status is stored before any broadcast
                // that follows and receivers calling readStatus see it.
                playlistManagerSettingsEditor.commit();
            }
        }
    }

    /**
     * Always reports the current status field, so updateStatus must be called first. A null file
     * name or id is left out of the intent.
     */
    private void broadcastError(String fileName, String playlistId) {
        Intent cancelIntent = new Intent();
        cancelIntent.setAction(PLAYLIST_MANAGER_BROADCAST_ERROR);
        cancelIntent.addCategory(Intent.CATEGORY_DEFAULT);
        cancelIntent.putExtra(PLAYLIST_MANAGER_EXTRA_STATUS, status.name());
        if (fileName != null) {
            cancelIntent.putExtra(PLAYLIST_MANAGER_EXTRA_FILENAME, fileName);
        }
        if (playlistId != null) {
            cancelIntent.putExtra(PLAYLIST_MANAGER_EXTRA_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(cancelIntent);
    }

    static boolean isExpanding(ContextWrapper context) {
        return (readStatus(context) == EXPANDING);
    }

    /**
     * These helpers read the persisted value, which stays as written until the next updateStatus,
     * even if the process ended mid-work.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == LOADING || status == EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == SAVING || status == EXPANDING);
    }

    /* ================================ Methods ================================ */

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // A store in the middle of a save is left running; only a pending or running load is
        // cancelled when the service goes down.
        if (status != SAVING) {
            if (playlistFile != null && (playlistFile.isPending() || playlistFile.isRunning())) {
                playlistFile.state = TaskState.CANCELLED;
            }
        }
        if (expander != null) {
            if (expander.isPending() || expander.isRunning()) {
                expander.cancel();
            }
        }
        super.onDestroy();
    }

    /**
     *  This method is invoked on the worker thread with a request to process.
     *  Only one Intent is processed at a time, but the processing happens on a
     *  worker thread that runs independently from other application logic.
     *  So, if this code takes a long time, it will hold up other requests to
     *  the same IntentService, but it will not hold up anything else.
     *  When all requests have been handled, the IntentService stops itself,
     *  so you should not call {@link #stopSelf}.
     *
     *  @param intent The value passed to {@link
     *  android.content.Context#startService(Intent)}.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (PLAYLIST_MANAGER_ACTION_LOAD.equals(action)) {
                updateStatus(LOADING);
                String fileName = intent.getStringExtra(PLAYLIST_MANAGER_EXTRA_FILENAME);

                // A playlist file older than maxAge is treated as stale and not loaded.
                // Set maxAge zero or negative to disable.
                long maxAge = intent.getLongExtra(PLAYLIST_MANAGER_EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);

                // Without the extra, maxAge defaults to one day, 86,400,000 ms.
                Playlist playlist = null;
                if (fileName != null && !"".equals(fileName)) {
                    playlist = loadPlaylist(fileName, maxAge);
                    // A cancel can arrive on the main thread while the file is read, so the flag
                    // and the store's state are both checked after loading.
                    if (cancelled || playlistFile != null && playlistFile.isCancelled() || expander != null && expander.isCancelled()) {
                        updateStatus(CANCELLED_LOADING);
                        broadcastError(fileName, null);
                    }
                    else {
                        if (playlist != null) {
                            if (playlist != null) {
                                Intent loadedIntent = new Intent();
                                loadedIntent.setAction(PLAYLIST_MANAGER_BROADCAST_PLAYLIST_LOADED);
                                loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                // Only a successful load replaces the current playlist, and it
                                // does so before the broadcast so receivers reading
                                // getCurrentPlaylist see it. A stale, missing or failed load keeps
                                // the previous one.
                                setCurrentPlaylist(playlist);
                                loadedIntent.putExtra(PLAYLIST_MANAGER_EXTRA_FILENAME, fileName);
                                sendBroadcast(loadedIntent);
                            }
                        } else {
                            // Report the failed load together with the current status
                            Intent notLoadedIntent = new Intent();
                            notLoadedIntent.setAction(PLAYLIST_MANAGER_BROADCAST_PLAYLIST_NOT_LOADED);
                            notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Carries whatever loadPlaylist left, such as STALE or NOT_FOUND.
                            notLoadedIntent.putExtra(PLAYLIST_MANAGER_EXTRA_STATUS, status.name());
                            notLoadedIntent.putExtra(PLAYLIST_MANAGER_EXTRA_FILENAME, fileName);
                            sendBroadcast(notLoadedIntent);
                        }
                    }
                }
                else {
                    // Reached with a null or empty file name.
                    updateStatus(ERROR_LOADING);
                    broadcastError(fileName, null);
                }
            }
            else if (PLAYLIST_MANAGER_ACTION_EXPAND.equals(action)) {
                updateStatus(EXPANDING);
                // EXPAND needs a playlist left by an earlier LOAD or EXPAND; without one it ends
                // in ERROR_EXPANDING with no id.
                Playlist playlist = getCurrentPlaylist();
                String playlistId = null;
                if (playlist != null) {
                    // Captured before expanding so error broadcasts can still name the playlist
                    // when expansion yields null.
                    playlistId = playlist.getId();
                    // Resource IDs of the string arrays describing the tracks
                    int filesResId = intent.getIntExtra(PLAYLIST_MANAGER_EXTRA_FILES_RES_ID, 0);
                    // A missing extra gives 0, which getStringArray rejects with
                    // Resources.NotFoundException, so all four IDs must be supplied.
                    int titlesResId = intent.getIntExtra(PLAYLIST_MANAGER_EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(PLAYLIST_MANAGER_EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(PLAYLIST_MANAGER_EXTRA_TRACK_TYPES_RES_ID, 0);
                    String fileName = intent.getStringExtra(PLAYLIST_MANAGER_EXTRA_FILENAME);
                    // A null file name passes this test, since "".equals(null) is false;
                    // savePlaylist then rejects it with ERROR_SAVING.
                    boolean saveAfterExpanding = (!"".equals(fileName) && intent.getBooleanExtra(PLAYLIST_MANAGER_EXTRA_SAVE_AFTER_EXPANDING, false));

                    // A cancel received before this point skips the expansion entirely.
                    if (cancelled) {
                        updateStatus(CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                        playlist = null;
                    }
                    else {
                        // Expand
                        if (playlist != null) {
                            Resources appResources = getResources();
                            if (appResources != null) {
                                // Stored in the field before building so onStartCommand and
                                // onDestroy can cancel it while build runs.
                                expander = new PlaylistExpander(playlist.getId(), playlist.getName());
                                if (expander != null) {
                                    String[] files = appResources.getStringArray(filesResId);
                                    String[] titles = appResources.getStringArray(titlesResId);
                                    String[] descriptions = appResources.getStringArray(descriptionsResId);
                                    String[] trackTypes = appResources.getStringArray(trackTypesResId);
                                    // The new playlist starts from the current one's source,
                                    // modes and owner, then appends the tracks from
                                    // the four arrays.
                                    playlist = expander.setSource(playlist.getSource()).setPlaylistMode(playlist.getPlaylistMode()).setRepeatMode(playlist.getRepeatMode()).setOwner(playlist.getOwner()).addTracks(files, titles, descriptions, trackTypes).build();
                                }
                                else {
                                    playlist = null;
                                }
                            }
                            else {
                                playlist = null;
                            }
                        }
                    }

                    // Don't report or save the playlist if the expansion was cancelled
                    if (expander != null && expander.isCancelled()) {
                        updateStatus(CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                    else if (playlist != null) {
                        updateStatus(EXPANDED);
                        if (playlist != null) {
                            Intent expandedIntent = new Intent();
                            expandedIntent.setAction(PLAYLIST_MANAGER_BROADCAST_PLAYLIST_EXPANDED);
                            expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The expanded playlist becomes current before the broadcast, so
                            // receivers reading getCurrentPlaylist see it.
                            setCurrentPlaylist(playlist);
                            expandedIntent.putExtra(PLAYLIST_MANAGER_EXTRA_PLAYLIST_ID, playlist.getId());
                            sendBroadcast(expandedIntent);
                        }
                        // Save the expanded playlist if requested
                        if (saveAfterExpanding) {
                            // The EXPANDED broadcast has already gone out, so receivers get it
                            // even if this save then fails.
                            savePlaylist(playlist, fileName);
                        }
                    }
                    else if (status != CANCELLED_EXPANDING) {
                        updateStatus(ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                }
                else {
                    updateStatus(ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            }
            else if (PLAYLIST_MANAGER_ACTION_SAVE.equals(action)) {
                // Saves whatever playlist is current; if none is, the result is ERROR_SAVING.
                updateStatus(SAVING);
                Playlist playlist = getCurrentPlaylist();
                String fileName = intent.getStringExtra(PLAYLIST_MANAGER_EXTRA_FILENAME);
                savePlaylist(playlist, fileName);
            }
            else if (PLAYLIST_MANAGER_ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand.
            }
        }
    }

    /**
     *  This method is called every time a client starts the service by calling
     *  {@link android.content.Context#startService}, passing it an Intent.
     *
     *  @param intent The Intent supplied to {@link
     *  android.content.Context#startService}, as given.
     *  @param flags Additional data about this start request.  Currently either
     *  0, {@link #START_FLAG_REDELIVERY}, or {@link #START_FLAG_RETRY}.
     *  @param startId A unique integer representing this specific request to
     *  start.  Use with {@link #stopSelfResult(int)}.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            // onStartCommand runs on the main thread before the intent is queued, so a cancel acts
            // at once instead of waiting behind the request it is meant to stop.
            if (PLAYLIST_MANAGER_ACTION_CANCEL.equals(action)) {
                // Try to stop any ongoing operation
                cancelled = true;
                if (playlistFile != null) {
                    playlistFile.state = TaskState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // stopSelf ends the service through onDestroy, which also cancels a running
                // expander.
                stopSelf();
            }
        }

        // The CANCEL intent is still queued by super; onHandleIntent does nothing with it.
        return super.onStartCommand(intent, flags, startId);
    }
}
