/*
 * Handles playlist requests sent as intents, one at a time on an IntentService worker thread. LOAD
 * reads a stored playlist and accepts it only within a maximum age. EXPAND builds a new playlist
 * from the current one plus tracks listed in four string-array resources, and can save the result.
 * SAVE writes the current playlist to a file. Every status change is persisted to a private
 * SharedPreferences file read by the static helpers, and results are announced by broadcasts.
 * CANCEL is handled immediately on the main thread by flagging the service and cancelling the
 * running store or expander, and the worker tests those flags once a load or build returns.
 */
package com.weldenia.ghinwa2016;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio85994_PlaylistManager extends IntentService {
    /**
     * Static, so every instance of this class sees it. It is the input of EXPAND and SAVE and is
     * replaced by a successful LOAD or EXPAND or by setCurrentPlaylist.
     */
    private static Playlist currentPlaylist;
    /**
     * Holds the store of the current load or save. It is volatile because the main thread cancels
     * it through onStartCommand and onDestroy.
     */
    private volatile PlaylistStore store;
    /**
     * Set by each EXPAND and not cleared afterwards, so the LOAD branch also tests its cancelled
     * state.
     */
    private volatile PlaylistExpander expander;

    /**
     * Becomes true only on a CANCEL and is never reset within this instance.
     */
    private volatile boolean cancelled;
    /**
     * Mirrors the last status persisted by setStatus. It supplies the reason in error and
     * NOT_LOADED broadcasts and tells onDestroy whether a save is under way.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;


    /**
     * IntentService uses this name for its worker thread.
     */
    public Audio85994_PlaylistManager() { super("Audio85994_PlaylistManager"); }

    /**
     * Returns null until a LOAD, an EXPAND or setCurrentPlaylist has stored a playlist.
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Returns a playlist only when it loaded and is within validDuration. Otherwise it returns
     * null with NOT_FOUND, STALE or ERROR_LOADING set, or with the status untouched on a cancel.
     */
    private Playlist loadPlaylist(String fileName, long validDuration) {
        Playlist result = null;

        this.store = new PlaylistStore();
        if (this.store != null) {
            try {
                // The clock is read before loading, so a slow read does not push the playlist past
                // its age limit.
                long now = System.currentTimeMillis();
                this.store.load(this, fileName);

                // On a cancel, status is not touched here and stays LOADING when called from LOAD.
                // The caller detects a cancel by checking the store again. A failure sets
                // ERROR_LOADING.
                if (this.store.isCancelled()) {
                    return null;
                }
                if (this.store.hasFailed()) {
                    this.setStatus(PlaylistStatus.ERROR_LOADING);
                    return null;
                }

                // Example: with validDuration 3,600,000 ms and a timestamp 1,000,000 ms old, the
                // playlist is FRESH and returned. At 4,000,000 ms old it is STALE and null is
                // returned. A future timestamp gives a negative age and counts as STALE.
                long age = now - this.store.timestamp;

                // a non-positive duration means the stored playlist never goes stale
                if (validDuration <= 0L || (age >= 0L && age <= validDuration)) {
                    result = this.store.getPlaylist(this);
                    // This FRESH status is what remains after a successful LOAD, since that branch
                    // sets nothing further.
                    this.setStatus(PlaylistStatus.FRESH);
                } else {
                    this.setStatus(PlaylistStatus.STALE);
                }
            } catch (FileNotFoundException e) {
                // Kept separate from ERROR_LOADING, so the NOT_LOADED broadcast tells a missing
                // file from a broken one.
                this.setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                this.setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return result;
    }

    /**
     * Reads the persisted status, so callers need no reference to a running service. Returns
     * UNKNOWN if STATUS was never written, and the value remains after the service stops.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;

        // extract from Preferences
        SharedPreferences prefs = contextWrapper.getSharedPreferences("com.weldenia.ghinwa2016.Audio85994.PlaylistManager", MODE_PRIVATE);
        if (prefs != null && prefs.contains("STATUS")) {
            // The string came from status.name() in setStatus, so valueOf turns it back into the
            // same constant.
            result = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }

        return result;
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Writes playlist to fileName through a new store and announces SAVED. A null playlist, a null
     * or empty name, or an IOException during save all lead to ERROR_SAVING and an ERROR
     * broadcast.
     */
    private void savePlaylist(final Playlist playlist, final String fileName) {
        boolean   saved = false;

        if (playlist != null && fileName != null && !"".equals(fileName)) {

            this.setStatus(PlaylistStatus.SAVING);

            // Kept in the field, so a CANCEL can reach it. onDestroy spares it while the status is
            // SAVING.
            this.store = new PlaylistStore(playlist);

            if (this.store != null) {
                try {
                    this.store.save(this, fileName);
                    // Reached only if save did not throw, so the check below catches rejected
                    // arguments and write failures alike.
                    saved = true;

                    // Set before broadcasting, so a receiver calling readStatus sees SAVED.
                    this.setStatus(PlaylistStatus.SAVED);

                    // send SAVED broadcast
                    Intent intent = new Intent();
                    intent.setAction("com.weldenia.ghinwa2016.Audio85994.PlaylistManager.broadcast.PLAYLIST_SAVED");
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
     * The field and the preference are updated together. commit is synchronous, so the value is
     * readable through readStatus once this returns. broadcastError copies this status, so it must
     * be set first.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;

        // store in Preferences
        SharedPreferences prefs = this.getSharedPreferences("com.weldenia.ghinwa2016.Audio85994.PlaylistManager", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                editor.commit();
            }
        }
    }

    /**
     * Only non-null file name and playlist id values are added as extras, and the STATUS extra
     * always carries the current status.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction("com.weldenia.ghinwa2016.Audio85994.PlaylistManager.broadcast.ERROR");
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
        // Reflects the last status persisted by any instance, not only a running one.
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
        // A SAVE sets SAVING before savePlaylist starts, so destruction does not cancel a store
        // that is writing. A pending or running load store is cancelled.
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
     * Processes one queued intent on the worker thread. Unknown actions, and CANCEL, fall through
     * without effect.
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent != null) {
            final String action = intent.getAction();

            // LOAD - load from file, if available
            if ("com.weldenia.ghinwa2016.Audio85994.PlaylistManager.action.LOAD".equals(action)) {

                // Persisted before any work, so isLoadingOrExpanding reports true during the read.
                this.setStatus(PlaylistStatus.LOADING);

                final String fileName = intent.getStringExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.FILENAME");
                // The default maximum age is 86,400,000 ms, one day. A value of zero or below
                // disables the age check in loadPlaylist.
                final long   validityDuration = intent.getLongExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

                // A missing or empty name goes straight to ERROR_LOADING without touching the
                // store.
                if (fileName != null && !"".equals(fileName)) {
                    // load playlist
                    Playlist playlist = loadPlaylist(fileName, validityDuration);

                    // Checked before the result, so a CANCEL received after a successful read
                    // still discards the playlist and reports CANCELLED_LOADING. The expander test
                    // applies to an expander left by an earlier EXPAND in this instance.
                    if (this.cancelled || (this.store != null && this.store.isCancelled()) || (this.expander != null && this.expander.isCancelled())) {
                        // LOADING was cancelled
                        this.setStatus(PlaylistStatus.CANCELLED_LOADING);

                        // send ERROR broadcast
                        this.broadcastError(fileName, null);

                    } else if (playlist != null) {

                        if (playlist != null) {
                            // send LOADED broadcast
                            Intent result = new Intent();
                            result.setAction("com.weldenia.ghinwa2016.Audio85994.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            result.addCategory(Intent.CATEGORY_DEFAULT);

                            // Later EXPAND and SAVE requests work on this playlist.
                            currentPlaylist = playlist;

                            result.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.FILENAME", fileName);
                            sendBroadcast(result);
                        }

                    } else {
                        // send NOT_LOADED broadcast
                        Intent result = new Intent();
                        result.setAction("com.weldenia.ghinwa2016.Audio85994.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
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


            } else if ("com.weldenia.ghinwa2016.Audio85994.PlaylistManager.action.EXPAND".equals(action)) {
                // Persisted before the current playlist is checked, so the helpers report
                // EXPANDING even when none exists.
                this.setStatus(PlaylistStatus.EXPANDING);

                Playlist playlist = currentPlaylist;
                String playlistId = null;
                if (playlist != null) {
                    // Saved now because playlist is later overwritten with the built result or
                    // null, and the error broadcasts still need the source id.
                    playlistId = playlist.getId();
                    // Missing resource ids arrive as 0.
                    int filesRes = intent.getIntExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesRes = intent.getIntExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsRes = intent.getIntExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesRes = intent.getIntExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String fileName = intent.getStringExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.FILENAME");
                    boolean saveAfterExpanding = false;
                    // Only an empty name disables saving. A null name keeps the requested flag,
                    // and savePlaylist then reports ERROR_SAVING for it.
                    if (!"".equals(fileName)) {
                        saveAfterExpanding = intent.getBooleanExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    }

                    // A CANCEL received before building skips the expansion and reports it right
                    // away, leaving playlist null.
                    if (this.cancelled) {
                        // EXPANDING was cancelled
                        this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);

                        // send ERROR broadcast
                        this.broadcastError(null, playlist.getId());

                        playlist = null;
                    } else if (playlist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // Stored in the field before build, so CANCEL can interrupt the build
                            // through it.
                            this.expander = new PlaylistExpander(playlist.getId(), playlist.getName());
                            if (this.expander != null) {
                                String[] files = resources.getStringArray(filesRes);
                                String[] titles = resources.getStringArray(titlesRes);
                                String[] descriptions = resources.getStringArray(descriptionsRes);
                                String[] trackTypes = resources.getStringArray(trackTypesRes);

                                // The result keeps the original id, name, source, playlist mode,
                                // owner and repeat mode, with tracks added from the four resource
                                // arrays.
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

                    // A cancel during build is reported here. A cancel before build was already
                    // reported and is passed over by the status test on the last branch.
                    if (this.expander != null && this.expander.isCancelled()) {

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
                            result.setAction("com.weldenia.ghinwa2016.Audio85994.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            result.addCategory(Intent.CATEGORY_DEFAULT);

                            // Only a successful expansion replaces currentPlaylist, so on failure
                            // the previous playlist remains.
                            currentPlaylist = playlist;

                            result.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
                            sendBroadcast(result);
                        }

                        // Saving follows the EXPANDED broadcast, so the final status becomes SAVED
                        // or ERROR_SAVING.
                        if (saveAfterExpanding) {
                            this.savePlaylist(playlist, fileName);
                        }

                    } else if (this.status != PlaylistStatus.CANCELLED_EXPANDING) {
                        // Reached when nothing was built and no cancel was reported.
                        this.setStatus(PlaylistStatus.ERROR_EXPANDING);

                        // send ERROR broadcast
                        this.broadcastError(null, playlistId);
                    }

                } else {
                    // No current playlist to expand, so the error carries neither a file name nor
                    // an id.
                    this.setStatus(PlaylistStatus.ERROR_EXPANDING);

                    // send ERROR broadcast
                    this.broadcastError(null, null);
                }


            // SAVE - save current playlist
            } else if ("com.weldenia.ghinwa2016.Audio85994.PlaylistManager.action.SAVE".equals(action)) {
                // Set before savePlaylist validates its arguments, so even a rejected save passes
                // through SAVING before ERROR_SAVING.
                this.setStatus(PlaylistStatus.SAVING);
                this.savePlaylist(currentPlaylist, intent.getStringExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.FILENAME"));


            } else if ("com.weldenia.ghinwa2016.Audio85994.PlaylistManager.action.CANCEL".equals(action)) {
                // cancellation is handled in onStartCommand
            }
        }
    }

    /**
     * Called on the main thread for each arriving intent, before it is queued, so CANCEL acts
     * while an earlier job is still running on the worker.
     */
    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        if (intent != null) {
            String action = intent.getAction();

            if ("com.weldenia.ghinwa2016.Audio85994.PlaylistManager.action.CANCEL".equals(action)) {
                this.cancelled = true;

                // cancel slaves, if required
                if (this.store != null) {
                    // The store is cancelled by assigning its state, the expander by its cancel
                    // method.
                    this.store.state = TaskState.CANCELLED;
                }

                if (this.expander != null) {
                    this.expander.cancel();
                }

                // Stopping triggers onDestroy, which repeats the cancellation of the store and
                // expander if they are still pending or running.
                this.stopSelf();
            }
        }

        // Queues every intent, CANCEL included, for onHandleIntent.
        return super.onStartCommand(intent, flags, startId);
    }
}
