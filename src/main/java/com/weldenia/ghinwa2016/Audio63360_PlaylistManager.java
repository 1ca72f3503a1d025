/*
 * Runs playlist load, expand and save requests one at a time on a background worker thread and
 * reports each outcome through broadcasts. The playlist that was loaded or expanded is kept in a
 * static field, so any code in the process can read it with getCurrentPlaylist once
 * PLAYLIST_LOADED or PLAYLIST_EXPANDED arrives. Each step also records a status in shared
 * preferences, which the static status checks read from any context. EXPAND works on whatever
 * playlist is current, so it must follow a successful LOAD or a setCurrentPlaylist call, and SAVE
 * writes that same playlist. A CANCEL request takes effect as soon as it arrives, by flagging this
 * instance and its running store and expander.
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

public class Audio63360_PlaylistManager extends IntentService {

    /**
     * Request actions handled by onHandleIntent; CANCEL takes effect in onStartCommand instead.
     */
    final static String ACTION_CANCEL = "com.weldenia.ghinwa2016.Audio63360.PlaylistManager.action.CANCEL";
    final static String ACTION_EXPAND = "com.weldenia.ghinwa2016.Audio63360.PlaylistManager.action.EXPAND";
    final static String ACTION_LOAD = "com.weldenia.ghinwa2016.Audio63360.PlaylistManager.action.LOAD";
    final static String ACTION_SAVE = "com.weldenia.ghinwa2016.Audio63360.PlaylistManager.action.SAVE";

    /**
     * Preference file and key under which setStatus persists the status name and readStatus reads
     * it back.
     */
    final static String PREF_NAME = "com.weldenia.ghinwa2016.Audio63360.PlaylistManager";
    final static String PREF_STATUS = "STATUS";

    /**
     * Broadcast actions, each sent with CATEGORY_DEFAULT; ERROR and PLAYLIST_NOT_LOADED also carry
     * the status name in EXTRA_STATUS.
     */
    final static String ACTION_ERROR = "com.weldenia.ghinwa2016.Audio63360.PlaylistManager.broadcast.ERROR";
    final static String ACTION_PLAYLIST_LOADED = "com.weldenia.ghinwa2016.Audio63360.PlaylistManager.broadcast.PLAYLIST_LOADED";
    final static String ACTION_PLAYLIST_NOT_LOADED = "com.weldenia.ghinwa2016.Audio63360.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    final static String ACTION_PLAYLIST_SAVED = "com.weldenia.ghinwa2016.Audio63360.PlaylistManager.broadcast.PLAYLIST_SAVED";
    final static String ACTION_PLAYLIST_EXPANDED = "com.weldenia.ghinwa2016.Audio63360.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

    /**
     * Extra keys used both in requests and in broadcasts: the four resource-id extras feed EXPAND,
     * and MAX_AGE applies only to LOAD.
     */
    final static String EXTRA_DESCRIPTIONS_RES_ID = "com.weldenia.ghinwa2016.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    final static String EXTRA_FILENAME = "com.weldenia.ghinwa2016.PlaylistManager.extra.FILENAME";
    final static String EXTRA_FILES_RES_ID = "com.weldenia.ghinwa2016.PlaylistManager.extra.FILES_RES_ID";
    final static String EXTRA_MAX_AGE_MILLISECS = "com.weldenia.ghinwa2016.PlaylistManager.extra.MAX_AGE_MILLISECS";
    final static String EXTRA_PLAYLIST_ID = "com.weldenia.ghinwa2016.PlaylistManager.extra.PLAYLIST_ID";
    final static String EXTRA_SAVE_AFTER_EXPANDING = "com.weldenia.ghinwa2016.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    final static String EXTRA_STATUS = "com.weldenia.ghinwa2016.PlaylistManager.extra.STATUS";
    final static String EXTRA_TITLES_RES_ID = "com.weldenia.ghinwa2016.PlaylistManager.extra.TITLES_RES_ID";
    final static String EXTRA_TRACK_TYPES_RES_ID = "com.weldenia.ghinwa2016.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    /**
     * Static, so the playlist outlives each service instance and is shared with every caller in
     * the process; it is written only by setCurrentPlaylist and by successful LOAD and EXPAND
     * requests.
     */
    static private Playlist currentPlaylist = null;

    /**
     * Volatile because onStartCommand and onDestroy touch these on the main thread while
     * onHandleIntent runs on the worker thread. Nothing here resets cancelled, so once set it
     * affects every later request this instance handles.
     */
    private volatile boolean cancelled;
    private volatile PlaylistExpander expander;
    /**
     * In-memory copy of the last status set here; broadcasts and the final expand check read this
     * field rather than the preferences.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile PlaylistStore storage;

    public Audio63360_PlaylistManager() {
        super("Audio63360_PlaylistManager");
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Returns the stored playlist only when the store loaded it and it is young enough; otherwise
     * it returns null and leaves the reason in the status. The clock is read before the load, so
     * age is measured from the start of the request. Example: now 1,000, timestamp 400, maxAge 500
     * gives age 600, over the limit, so the status is STALE and the result is null. A maxAge of 0
     * or less accepts any age; a negative age, with the timestamp after now, counts as stale
     * unless the limit is off.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        Playlist playlist = null;

        // Kept in the field so onStartCommand and onDestroy can cancel this load while it runs.
        storage = new PlaylistStore();
        if (storage != null) {
            try {
                long now = System.currentTimeMillis();
                storage.load(this, filename);
                // A load that is cancelled leaves the status as the caller set it. A load that
                // fails without throwing reports ERROR_LOADING.
                if (!storage.isCancelled() && !storage.hasFailed()) {
                    long age = now - storage.timestamp;
                    if (maxAge <= 0 || (age >= 0 && age <= maxAge)) {
                        playlist = storage.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                } else if (storage.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    /**
     * Lets callers outside the service check progress; returns UNKNOWN when no status has been
     * stored yet.
     */
    static PlaylistStatus readStatus(final ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences statusPrefs = context.getSharedPreferences(
                Audio63360_PlaylistManager.PREF_NAME, Context.MODE_PRIVATE);
        if (statusPrefs != null && statusPrefs.contains(PREF_STATUS)) {
            status = PlaylistStatus.valueOf(statusPrefs.getString(
                    PREF_STATUS, PlaylistStatus.UNKNOWN.name()
            ));
        }
        return status;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Writes the playlist through a new store and, on success, broadcasts PLAYLIST_SAVED with the
     * filename. A null playlist, a null or empty filename, or an IOException all end in
     * ERROR_SAVING plus an ERROR broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);

            // Kept in the field like a load's store; onDestroy leaves it running while the status
            // is SAVING.
            storage = new PlaylistStore(playlist);
            if (storage == null) {
                return;
            }
            try {
                storage.save(this, filename);
                setStatus(PlaylistStatus.SAVED);

                Intent broadcast = new Intent();
                broadcast.setAction(ACTION_PLAYLIST_SAVED);
                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                broadcast.putExtra(EXTRA_FILENAME, filename);
                sendBroadcast(broadcast);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The status is set before broadcastError because the broadcast copies the current status
        // field.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * Updates the field and persists the name with commit, which writes synchronously, so a
     * readStatus call made after this returns sees the new value.
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;
        SharedPreferences statusPrefs = getSharedPreferences(
                Audio63360_PlaylistManager.PREF_NAME, Context.MODE_PRIVATE);
        if (statusPrefs != null) {
            SharedPreferences.Editor editor = statusPrefs.edit();
            if (editor != null) {
                editor.putString(PREF_STATUS, newStatus.name());
                editor.commit();
            }
        }
    }

    /**
     * Filename and playlist id are added only when non-null, so receivers must treat both extras
     * as optional.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent broadcast = new Intent();
        broadcast.setAction(ACTION_ERROR);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_STATUS, status.name());
        if (filename != null)
            broadcast.putExtra(EXTRA_FILENAME, filename);
        if (playlistId != null)
            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        sendBroadcast(broadcast);
    }

    /**
     * These checks read the persisted status rather than the field, so they work from any
     * component that has a context.
     */
    static boolean isExpanding(final ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(final ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING
                || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(final ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING
                || status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * A store in the middle of a save is left alone so the write can finish; a running load is
     * cancelled by setting its state, and a running expander is cancelled whatever the status.
     */
    @Override
    public void onDestroy() {
        if (status != PlaylistStatus.SAVING) {
            if (this.storage != null) {
                if (this.storage.isRunning() || this.storage.isPending()) {
                    this.storage.state = TaskState.CANCELLED;
                }
            }
        }
        if (this.expander != null) {
            if (this.expander.isRunning() || this.expander.isPending()) {
                this.expander.cancel();
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Each intent runs to completion on the single worker thread, so LOAD, EXPAND and SAVE
        // never overlap within one instance.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is recorded before the filename is checked, so isLoadingOrExpanding
                // turns true as soon as the request is picked up.
                setStatus(PlaylistStatus.LOADING);

                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Defaults to 86,400,000 ms when the extra is missing; passing 0 or less accepts a
                // stored playlist of any age.
                long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);

                if (filename != null && !"".equals(filename)) {
                    Playlist playlist = loadPlaylist(filename, maxAgeMillis);
                    // Any of the three cancel signals turns the result into CANCELLED_LOADING,
                    // even when a playlist was returned, and the current playlist is then left
                    // unchanged.
                    if (!this.cancelled && (this.storage == null || !this.storage.isCancelled())
                            && (this.expander == null || !this.expander.isCancelled())) {
                        if (playlist != null) {
                            currentPlaylist = playlist;
                            if (currentPlaylist != null) {
                                Intent broadcast = new Intent();
                                broadcast.setAction(ACTION_PLAYLIST_LOADED);
                                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                                broadcast.putExtra(EXTRA_FILENAME, filename);
                                sendBroadcast(broadcast);
                            }
                        } else {
                            // Sent when the load ran but produced no playlist; EXTRA_STATUS
                            // carries the reason loadPlaylist recorded, such as STALE, NOT_FOUND
                            // or ERROR_LOADING.
                            Intent broadcast = new Intent();
                            broadcast.setAction(ACTION_PLAYLIST_NOT_LOADED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            broadcast.putExtra(EXTRA_STATUS, status.name());
                            broadcast.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(broadcast);
                        }
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                } else {
                    // Null or empty filename: an empty one is still copied into the error
                    // broadcast, a null one is not.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                // Works from a snapshot of the static playlist; with none there is nothing to
                // expand, and ERROR_EXPANDING goes out with no id.
                Playlist playlist = currentPlaylist;
                if (playlist != null) {
                    String playlistId = playlist.getId();

                    // Each id falls back to 0 when its extra is missing, so callers should supply
                    // all four.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // An empty filename turns saving off; a null one does not, and savePlaylist
                    // then reports ERROR_SAVING.
                    boolean saveAfterExpanding = "".equals(filename) ? false
                            : intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    Resources resources;

                    // A cancel seen before building skips the work, and setting playlist to null
                    // keeps the checks below from producing an EXPANDED result.
                    if (this.cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                        playlist = null;
                    } else if (playlist != null && (resources = getResources()) != null) {
                        // Stored in the field before the build starts so a CANCEL arriving
                        // mid-build can reach it.
                        this.expander = new PlaylistExpander(playlist.getId(), playlist.getName());
                        if (this.expander != null) {
                            String[] files = resources.getStringArray(filesResId);
                            String[] titles = resources.getStringArray(titlesResId);
                            String[] descriptions = resources.getStringArray(descriptionsResId);
                            String[] trackTypes = resources.getStringArray(trackTypesResId);

                            // Copies the current playlist's source, modes and owner into the expander,
                            // then adds tracks from the four resource arrays.
                            playlist = expander
                                    .setSource(playlist.getSource())
                                    .setPlaylistMode(playlist.getPlaylistMode())
                                    .setRepeatMode(playlist.getRepeatMode())
                                    .setOwner(playlist.getOwner())
                                    .addTracks(files, titles, descriptions, trackTypes)
                                    .build();
                        } else {
                            playlist = null;
                        }
                    } else {
                        playlist = null;
                    }

                    // A cancelled expander wins over a built playlist: the result is discarded and
                    // the current playlist stays as it was.
                    if (this.expander != null && this.expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (playlist != null) {
                        // Only a successful build replaces the static playlist, and
                        // PLAYLIST_EXPANDED carries the new playlist's id.
                        setStatus(PlaylistStatus.EXPANDED);

                        if (playlist != null) {
                            currentPlaylist = playlist;
                            if (currentPlaylist != null) {
                                Intent broadcast = new Intent();
                                broadcast.setAction(ACTION_PLAYLIST_EXPANDED);
                                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                                broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
                                sendBroadcast(broadcast);
                            }
                        }

                        // The save runs after the EXPANDED broadcast, so receivers hear of the new
                        // playlist before SAVED or a save error.
                        if (saveAfterExpanding) {
                            savePlaylist(playlist, filename);
                        }
                    } else if (status != PlaylistStatus.CANCELLED_EXPANDING) {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // SAVING is recorded before savePlaylist validates its inputs; that call then
                // replaces it with SAVED or ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);

                String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(Audio63360_PlaylistManager.currentPlaylist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                this.cancelled = true;
                if (this.storage != null)
                    this.storage.state = TaskState.CANCELLED;
                if (this.expander != null)
                    this.expander.cancel();

                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
