/*
 * Runs playlist jobs one intent at a time on an IntentService worker thread. LOAD reads a stored
 * playlist and keeps it only if it is young enough. EXPAND rebuilds the current playlist with
 * tracks taken from four string-array resources, and can save it afterwards. SAVE writes the
 * current playlist to a named file. Each step's status is written to a private SharedPreferences
 * file, where the static helpers can read it from any context, and each outcome goes out as a
 * broadcast carrying the file name, playlist id or status. CANCEL is acted on at once in
 * onStartCommand on the main thread, and the worker checks the resulting flags after a load or
 * build returns.
 */
package com.weldenia.ghinwa2016;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio85993_PlaylistManager extends IntentService {
    /**
     * Shared by every instance of this class. A successful LOAD or EXPAND replaces it, as does
     * setCurrentPlaylist, and EXPAND and SAVE read it as their input.
     */
    private static Playlist currentPlaylist;
    /**
     * Replaced by each load or save. onStartCommand and onDestroy reach it from the main thread to
     * cancel it, which is why it is volatile.
     */
    private volatile PlaylistStore store;
    /**
     * Created by each EXPAND and kept afterwards, so a later LOAD in the same instance also tests
     * its cancelled state.
     */
    private volatile PlaylistExpander expander;

    /**
     * Set only by a CANCEL in onStartCommand and never reset, so every job that checks it later in
     * this instance reports a cancel.
     */
    private volatile boolean cancelled;
    /**
     * In-memory copy of the last status given to setStatus. broadcastError and the NOT_LOADED
     * broadcast send it as the reason, and onDestroy reads it to leave a save running.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;


    /**
     * The name passed to IntentService names its worker thread.
     */
    public Audio85993_PlaylistManager() { super("Audio85993_PlaylistManager"); }

    /**
     * Null until a LOAD, an EXPAND or setCurrentPlaylist has stored a playlist.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Returns the playlist only when it is fresh. Every other outcome returns null, with status
     * NOT_FOUND, STALE or ERROR_LOADING, or with the status left unchanged on a cancel.
     */
    private Playlist loadPlaylist(String fileName, long validDuration) {
        Playlist result = null;

        this.store = new PlaylistStore();
        if (this.store != null) {
            try {
                // now is taken before load, so the time spent reading does not count toward the
                // playlist's age.
                long now = System.currentTimeMillis();
                this.store.load(this, fileName);

                // On a cancel, status is left as it was (LOADING when called from LOAD). The caller
                // tells a cancel apart by checking the store again. A failure sets ERROR_LOADING.
                if (this.store.isCancelled()) {
                    return null;
                }
                if (this.store.hasFailed()) {
                    this.setStatus(PlaylistStatus.ERROR_LOADING);
                    return null;
                }

                // Example: with the default window of 86,400,000 ms and a timestamp 90,000,000 ms
                // before now, age exceeds the window, so the result is STALE and null. A timestamp
                // later than now gives a negative age, which is also STALE unless the window is
                // non-positive.
                long age = now - this.store.timestamp;

                // a non-positive duration means the stored playlist never goes stale
                if (validDuration <= 0L || (age >= 0L && age <= validDuration)) {
                    result = this.store.getPlaylist(this);
                    // FRESH stays as the final status of a successful LOAD, since that branch sets
                    // no other status.
                    this.setStatus(PlaylistStatus.FRESH);
                } else {
                    this.setStatus(PlaylistStatus.STALE);
                }
            } catch (FileNotFoundException e) {
                // A missing file is reported as NOT_FOUND rather than ERROR_LOADING, so receivers
                // of NOT_LOADED can tell the two apart.
                this.setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                this.setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return result;
    }

    /**
     * Reads the status persisted by setStatus, so any component can query it without binding to
     * the service. Returns UNKNOWN when nothing has been stored, and the stored value outlives the
     * service.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;

        // extract from Preferences
        SharedPreferences prefs = contextWrapper.getSharedPreferences("com.weldenia.ghinwa2016.Audio85993.PlaylistManager", MODE_PRIVATE);
        if (prefs != null && prefs.contains("STATUS")) {
            // The stored string is always a PlaylistStatus name written by setStatus, so valueOf
            // maps it back.
            result = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }

        return result;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Saves playlist under fileName and announces SAVED. A null playlist, a null or empty name, or
     * an IOException from the store all end in ERROR_SAVING plus an ERROR broadcast that carries
     * the name.
     */
    private void savePlaylist(final Playlist playlist, final String fileName) {
        boolean   saved = false;

        if (playlist != null && fileName != null && !"".equals(fileName)) {

            this.setStatus(PlaylistStatus.SAVING);

            // The store is kept in the field so a CANCEL can reach it, although onDestroy leaves
            // it alone while the status is SAVING.
            this.store = new PlaylistStore(playlist);

            if (this.store != null) {
                try {
                    this.store.save(this, fileName);
                    // saved becomes true only when save returns without throwing, so the check
                    // below covers both rejected arguments and failed writes.
                    saved = true;

                    // The status is set before the broadcast, so receivers that call readStatus
                    // already see SAVED.
                    this.setStatus(PlaylistStatus.SAVED);

                    // send SAVED broadcast
                    Intent intent = new Intent();
                    intent.setAction("com.weldenia.ghinwa2016.Audio85993.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.FILENAME", fileName);
                    sendBroadcast(intent);

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // error saving file
        if (!saved) {
            this.setStatus(PlaylistStatus.ERROR_SAVING);
            this.broadcastError(fileName, null);
        }

    }


    /**
     * commit writes synchronously, so readStatus sees the new value as soon as this returns.
     * Callers must set the status before calling broadcastError, which copies it into the intent.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;

        // store in Preferences
        SharedPreferences prefs = this.getSharedPreferences("com.weldenia.ghinwa2016.Audio85993.PlaylistManager", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                editor.commit();
            }
        }
    }

    /**
     * The file name and playlist id extras are added only when non-null, so a receiver must expect
     * either one to be absent.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction("com.weldenia.ghinwa2016.Audio85993.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.STATUS", this.status.name());
        if (filename != null) {
            intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        sendBroadcast(intent);
    }


    // status Helpers
    static boolean isExpanding(ContextWrapper contextWrapper) {
        // The answer is the last status written, even by an instance that has since stopped.
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }


    // lifecycle
    @Override
    public void onCreate() { super.onCreate();  }

    @Override
    public void onDestroy() {
        // The SAVE branch sets SAVING before savePlaylist runs, so a store created for a save is
        // not cancelled when the service is destroyed. Only a pending or running load is.
        if (this.status != PlaylistStatus.SAVING) {
            if (this.store != null && (this.store.isPending() || this.store.isRunning())) {
                this.store.state = TaskState.CANCELLED;
            }
        }

        if (this.expander != null && (this.expander.isPending() || this.expander.isRunning())) {
            this.expander.cancel();
        }

        super.onDestroy();
    }



    /**
     * Runs on the worker thread for each queued intent. Any action other than LOAD, EXPAND or
     * SAVE, including CANCEL, does nothing here.
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent != null) {
            final String action = intent.getAction();

            // LOAD - load from file, if available
            if ("com.weldenia.ghinwa2016.Audio85993.PlaylistManager.action.LOAD".equals(action)) {

                // LOADING is persisted first, so isLoadingOrExpanding reports true while the file
                // is read.
                this.setStatus(PlaylistStatus.LOADING);

                final String fileName = intent.getStringExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.FILENAME");
                // The maximum age defaults to 86,400,000 ms, which is one day. Zero or a negative
                // value makes loadPlaylist accept any age.
                final long   validityDuration = intent.getLongExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

                if (fileName != null && !"".equals(fileName)) {
                    // load playlist
                    Playlist playlist = loadPlaylist(fileName, validityDuration);

                    // A cancel takes precedence over the result. Even a fresh playlist loaded
                    // before CANCEL arrived is dropped, leaving currentPlaylist unchanged. The
                    // expander test covers an expander kept from an earlier EXPAND in this
                    // instance.
                    if (this.cancelled || (this.store != null && this.store.isCancelled()) || (this.expander != null && this.expander.isCancelled())) {
                        // LOADING was cancelled
                        this.setStatus(PlaylistStatus.CANCELLED_LOADING);

                        // send ERROR broadcast
                        this.broadcastError(fileName, null);

                    } else if (playlist != null) {

                        if (playlist != null) {
                            // send LOADED broadcast
                            Intent result = new Intent();
                            result.setAction("com.weldenia.ghinwa2016.Audio85993.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            result.addCategory(Intent.CATEGORY_DEFAULT);

                            // The loaded playlist becomes the input for later EXPAND and SAVE
                            // requests.
                            currentPlaylist = playlist;

                            result.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.FILENAME", fileName);
                            sendBroadcast(result);
                        }

                    } else {
                        // send NOT_LOADED broadcast
                        Intent result = new Intent();
                        result.setAction("com.weldenia.ghinwa2016.Audio85993.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        result.addCategory(Intent.CATEGORY_DEFAULT);
                        // The reason is STALE, NOT_FOUND or ERROR_LOADING.
                        result.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.STATUS", this.status.name());
                        result.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.FILENAME", fileName);
                        sendBroadcast(result);
                    }
                } else {
                    this.setStatus(PlaylistStatus.ERROR_LOADING);
                    // send ERROR broadcast
                    this.broadcastError(fileName, null);
                }


            } else if ("com.weldenia.ghinwa2016.Audio85993.PlaylistManager.action.EXPAND".equals(action)) {
                // EXPANDING is persisted before currentPlaylist is read, so the status helpers
                // report it even when there is nothing to expand.
                this.setStatus(PlaylistStatus.EXPANDING);

                Playlist playlist = currentPlaylist;
                String playlistId = null;
                if (playlist != null) {
                    // The id is kept apart from playlist, which is replaced below by the built
                    // result or null, so the error broadcasts can still name the source.
                    playlistId = playlist.getId();
                    // Each resource id defaults to 0 when its extra is missing.
                    int filesRes = intent.getIntExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesRes = intent.getIntExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsRes = intent.getIntExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesRes = intent.getIntExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String fileName = intent.getStringExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.FILENAME");
                    boolean saveAfterExpanding = false;
                    boolean cancelledBeforeBuild = false;
                    // Only an empty name turns saving off. A null name keeps the flag from the
                    // intent, and savePlaylist then rejects it with ERROR_SAVING.
                    if (!"".equals(fileName)) {
                        saveAfterExpanding = intent.getBooleanExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    }

                    if (this.cancelled) {
                        // EXPANDING was cancelled
                        this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);

                        // send ERROR broadcast
                        this.broadcastError(null, playlist.getId());

                        // This flag keeps the checks below from reporting a second outcome for the
                        // same request.
                        cancelledBeforeBuild = true;
                        playlist = null;
                    } else if (playlist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // The expander is stored in the field before building, so a CANCEL can
                            // stop it mid-build.
                            this.expander = new PlaylistExpander(playlist.getId(), playlist.getName());
                            if (this.expander != null) {
                                String[] files = resources.getStringArray(filesRes);
                                String[] titles = resources.getStringArray(titlesRes);
                                String[] descriptions = resources.getStringArray(descriptionsRes);
                                String[] trackTypes = resources.getStringArray(trackTypesRes);

                                // The built playlist carries over the source playlist's id, name,
                                // source, mode, owner and repeat mode, together with the tracks
                                // from the four arrays.
                                playlist = this.expander.setSource(playlist.getSource())
                                        .setPlaylistMode(playlist.getPlaylistMode())
                                        .setOwner(playlist.getOwner())
                                        .setRepeatMode(playlist.getRepeatMode())
                                        .addTracks(files, titles, descriptions, trackTypes)
                                        .build();
                            } else {
                                playlist = null;
                            }

                        } else {
                            playlist = null;
                        }

                    } else {
                        playlist = null;
                    }

                    // Exactly one outcome is reported: a cancel before building, a cancel during
                    // building, success, or ERROR_EXPANDING when no playlist was built.
                    if (cancelledBeforeBuild) {
                        // already reported as cancelled above
                    } else if (this.expander != null && this.expander.isCancelled()) {

                        // EXPANDING was cancelled
                        this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);

                        // send ERROR broadcast
                        this.broadcastError(null, playlistId);

                    } else if (playlist != null) {

                        // playlist successfully expanded
                        this.setStatus(PlaylistStatus.EXPANDED);

                        if (playlist != null) {
                            // send EXPANDED broadcast
                            Intent result = new Intent();
                            result.setAction("com.weldenia.ghinwa2016.Audio85993.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            result.addCategory(Intent.CATEGORY_DEFAULT);

                            // currentPlaylist is replaced only here, so a failed or cancelled
                            // expansion leaves the previous playlist in place.
                            currentPlaylist = playlist;

                            result.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
                            sendBroadcast(result);
                        }

                        // The save runs after EXPANDED is broadcast, so the final status becomes
                        // SAVED or ERROR_SAVING.
                        if (saveAfterExpanding) {
                            this.savePlaylist(playlist, fileName);
                        }

                    } else {
                        this.setStatus(PlaylistStatus.ERROR_EXPANDING);

                        // send ERROR broadcast
                        this.broadcastError(null, playlistId);
                    }

                } else {
                    this.setStatus(PlaylistStatus.ERROR_EXPANDING);

                    // send ERROR broadcast
                    this.broadcastError(null, null);
                }


            // SAVE - save current playlist
            } else if ("com.weldenia.ghinwa2016.Audio85993.PlaylistManager.action.SAVE".equals(action)) {
                // SAVING is set before savePlaylist checks its arguments, so a missing playlist or
                // name passes through SAVING before ERROR_SAVING.
                this.setStatus(PlaylistStatus.SAVING);
                this.savePlaylist(currentPlaylist, intent.getStringExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.FILENAME"));


            } else if ("com.weldenia.ghinwa2016.Audio85993.PlaylistManager.action.CANCEL".equals(action)) {
                // cancellation is handled in onStartCommand
            }
        }
    }

    /**
     * Runs on the main thread as each intent arrives, before it is queued, so a CANCEL takes
     * effect while an earlier job is still running in onHandleIntent.
     */
    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        if (intent != null) {
            String action = intent.getAction();

            if ("com.weldenia.ghinwa2016.Audio85993.PlaylistManager.action.CANCEL".equals(action)) {
                this.cancelled = true;

                // cancel slaves, if required
                if (this.store != null) {
                    // The store is cancelled by setting its state field directly, while the
                    // expander is cancelled through its own method.
                    this.store.state = TaskState.CANCELLED;
                }

                if (this.expander != null) {
                    this.expander.cancel();
                }

                // stopSelf leads to onDestroy, which checks the store and expander once more.
                this.stopSelf();
            }
        }

        // The super call queues the intent, CANCEL included, for onHandleIntent on the worker
        // thread.
        return super.onStartCommand(intent, flags, startId);
    }
}
