/*
 * Handles playlist load, expand and save requests in sequence on a background worker and announces
 * each result with a broadcast. A successful load or expansion is placed in a static field that
 * other code reads through getCurrentPlaylist. Every step writes a status name to shared
 * preferences, so the static checks can report progress from any context even when this service is
 * not running. EXPAND and SAVE both operate on the current playlist, so one has to be set by an
 * earlier LOAD or by setCurrentPlaylist. CANCEL is acted on when it is delivered, by flagging this
 * instance and cancelling its store and expander.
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

public class Audio63361_PlaylistManager extends IntentService {

    /**
     * Actions understood by onHandleIntent; CANCEL is acted on in onStartCommand.
     */
    final static String ACTION_CANCEL = "com.weldenia.ghinwa2016.Audio63361.PlaylistManager.action.CANCEL";
    final static String ACTION_EXPAND = "com.weldenia.ghinwa2016.Audio63361.PlaylistManager.action.EXPAND";
    final static String ACTION_LOAD = "com.weldenia.ghinwa2016.Audio63361.PlaylistManager.action.LOAD";
    final static String ACTION_SAVE = "com.weldenia.ghinwa2016.Audio63361.PlaylistManager.action.SAVE";

    /**
     * Preferences file and key where the status name is stored between calls.
     */
    final static String PREF_NAME = "com.weldenia.ghinwa2016.Audio63361.PlaylistManager";
    final static String PREF_STATUS = "STATUS";

    /**
     * Broadcasts use CATEGORY_DEFAULT; ERROR and PLAYLIST_NOT_LOADED add the status name as
     * EXTRA_STATUS.
     */
    final static String ACTION_ERROR = "com.weldenia.ghinwa2016.Audio63361.PlaylistManager.broadcast.ERROR";
    final static String ACTION_PLAYLIST_LOADED = "com.weldenia.ghinwa2016.Audio63361.PlaylistManager.broadcast.PLAYLIST_LOADED";
    final static String ACTION_PLAYLIST_NOT_LOADED = "com.weldenia.ghinwa2016.Audio63361.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    final static String ACTION_PLAYLIST_SAVED = "com.weldenia.ghinwa2016.Audio63361.PlaylistManager.broadcast.PLAYLIST_SAVED";
    final static String ACTION_PLAYLIST_EXPANDED = "com.weldenia.ghinwa2016.Audio63361.PlaylistManager.broadcast.PLAYLIST_EXPANDED";

    /**
     * Extra keys shared by requests and broadcasts; the resource-id extras are read only by
     * EXPAND, and MAX_AGE only by LOAD.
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
     * Static, so it survives from one service instance to the next and is visible to every caller
     * in the process; writes come only from setCurrentPlaylist and successful LOAD and EXPAND
     * requests.
     */
    static private Playlist currentPlaylist = null;

    /**
     * Volatile because the main thread (onStartCommand, onDestroy) and the worker thread
     * (onHandleIntent) both use these. Nothing here clears cancelled, so after a CANCEL every
     * later request on this instance sees it.
     */
    private volatile boolean cancelled;
    private volatile PlaylistExpander expander;
    /**
     * Last status set by this instance; broadcasts read this field, not the preferences.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile PlaylistStore storage;

    public Audio63361_PlaylistManager() {
        super("Audio63361_PlaylistManager");
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Gives back the stored playlist only if the load succeeded and the file's lastModified time
     * is within maxAge; otherwise null, with the reason left in the status. Example: now 10,000,
     * lastModified 9,200, maxAge 1,000 gives age 800, so the status is FRESH and the playlist is
     * returned; with maxAge 500 it would be STALE and null. A maxAge of 0 or less disables the
     * check, and a lastModified later than now counts as stale while the check is on.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        Playlist playlist = null;

        // Held in the field so a CANCEL or onDestroy can mark this load cancelled.
        storage = new PlaylistStore();
        if (storage != null) {
            try {
                // Read before load so the age is measured from when the request started, not from
                // when reading finished.
                long now = System.currentTimeMillis();
                storage.load(this, filename);
                // If the load is cancelled, the status set by the caller stays. A failure without
                // an exception records ERROR_LOADING.
                if (!storage.isCancelled() && !storage.hasFailed()) {
                    long age = now - storage.lastModified;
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
     * Returns UNKNOWN until some status has been stored; lets activities query progress without
     * binding to the service.
     */
    static PlaylistStatus readStatus(final ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences statusPrefs = context.getSharedPreferences(
                Audio63361_PlaylistManager.PREF_NAME, Context.MODE_PRIVATE);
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
     * Both invalid input (no playlist, null or empty filename) and an IOException fall through to
     * ERROR_SAVING and an ERROR broadcast; success returns early after PLAYLIST_SAVED.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);

            // Stored in the field; onDestroy does not cancel it while the status is SAVING.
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
        // Order matters: broadcastError copies the status field, so it must already be
        // ERROR_SAVING.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * commit writes synchronously, so once this returns, readStatus in any component sees the new
     * name.
     */
    private void setStatus(PlaylistStatus newStatus) {
        status = newStatus;
        SharedPreferences statusPrefs = getSharedPreferences(
                Audio63361_PlaylistManager.PREF_NAME, Context.MODE_PRIVATE);
        if (statusPrefs != null) {
            SharedPreferences.Editor editor = statusPrefs.edit();
            if (editor != null) {
                editor.putString(PREF_STATUS, newStatus.name());
                editor.commit();
            }
        }
    }

    /**
     * Filename and id are optional in the ERROR broadcast; each is added only when non-null.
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
     * These read the preferences instead of the field, so they answer for any context, not just
     * this instance.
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
     * An active save is allowed to finish; an active load has its state set to cancelled, and an
     * active expander is cancelled in every case.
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
        // The worker thread handles one intent at a time, so requests never overlap within this
        // instance.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // Set before the filename check so isLoadingOrExpanding reports true right away.
                setStatus(PlaylistStatus.LOADING);

                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Falls back to 86,400,000 ms; a value of 0 or less means any age is accepted.
                long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);

                if (filename != null && !"".equals(filename)) {
                    Playlist playlist = loadPlaylist(filename, maxAgeMillis);
                    // If the instance, the store or the expander was cancelled, a returned
                    // playlist is ignored and CANCELLED_LOADING is reported instead.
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
                            // The load finished without a playlist; EXTRA_STATUS gives the reason,
                            // such as STALE, NOT_FOUND or ERROR_LOADING.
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
                    // Reached for a null or empty filename; only a non-null filename is put into
                    // the error broadcast.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                // Without a current playlist the request fails at once with ERROR_EXPANDING and no
                // playlist id.
                Playlist playlist = currentPlaylist;
                if (playlist != null) {
                    String playlistId = playlist.getId();

                    // Each missing extra falls back to 0, so all four ids must be supplied by the
                    // caller.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // Only an empty filename disables the save; a null filename leads savePlaylist
                    // to report ERROR_SAVING.
                    boolean saveAfterExpanding = "".equals(filename) ? false
                            : intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    Resources resources;

                    // A cancel flagged before the build skips it and sets playlist to null, so no
                    // EXPANDED result follows.
                    if (this.cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                        playlist = null;
                    } else if (playlist != null && (resources = getResources()) != null) {
                        // Assigned to the field before building so onStartCommand can cancel it
                        // mid-build.
                        this.expander = new PlaylistExpander(playlist.getId(), playlist.getTitle());
                        if (this.expander != null) {
                            String[] files = resources.getStringArray(filesResId);
                            String[] titles = resources.getStringArray(titlesResId);
                            String[] descriptions = resources.getStringArray(descriptionsResId);
                            String[] trackTypes = resources.getStringArray(trackTypesResId);

                            // The new playlist copies description, author and image, and setTracks
                            // is called before addTracks so the existing tracks are handed to the
                            // expander ahead of the ones read from resources.
                            playlist = expander
                                    .setDescription(playlist.getDescription())
                                    .setAuthor(playlist.getAuthor())
                                    .setImage(playlist.getImage())
                                    .setTracks(playlist.getTracks())
                                    .addTracks(files, titles, descriptions, trackTypes)
                                    .build();
                        } else {
                            playlist = null;
                        }
                    } else {
                        playlist = null;
                    }

                    // Cancellation takes priority over a finished build; the built playlist is
                    // dropped and the current one is kept.
                    if (this.expander != null && this.expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);

                        if (playlist != null) {
                            // A successful build becomes the current playlist, and
                            // PLAYLIST_EXPANDED carries its id.
                            currentPlaylist = playlist;
                            if (currentPlaylist != null) {
                                Intent broadcast = new Intent();
                                broadcast.setAction(ACTION_PLAYLIST_EXPANDED);
                                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                                broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
                                sendBroadcast(broadcast);
                            }
                        }

                        // Saving happens after the EXPANDED broadcast, so SAVED or a save error
                        // always follows it.
                        if (saveAfterExpanding) {
                            savePlaylist(playlist, filename);
                        }
                    } else if (this.status != PlaylistStatus.CANCELLED_EXPANDING) {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Recorded before savePlaylist checks the playlist and filename; that call then
                // overwrites it with SAVED or ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);

                String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(Audio63361_PlaylistManager.currentPlaylist, filename);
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
