/*
 * Processes playlist load, expand and save requests one at a time on a background worker thread.
 * Each result is announced by a broadcast and by a status string kept in shared preferences. LOAD
 * reads a playlist file through PlaylistStore and rejects it if too old. EXPAND rebuilds the
 * current playlist with tracks from string-array resources via PlaylistExpander and can save it
 * afterwards. SAVE writes the current playlist to a file. Playlists are handed back through the
 * static currentPlaylist, not inside the broadcast, and a CANCEL intent is handled in
 * onStartCommand on the main thread, flagging the running store or expander as cancelled.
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

public class Audio63263_PlaylistManager extends IntentService {
    /**
     * Gives the playlist most recently published by a successful LOAD or EXPAND or passed to
     * setCurrentPlaylist; null before any of those.
     */
    static Playlist getCurrentPlaylist() { return currentPlaylist; }

    /**
     * Loads the playlist from the specified file.
     * @param filename Name of file to load playlist from.
     * @param maxAge Max age of playlist (in milliseconds). Playlist will be ignored if older than that.
     * @return The loaded playlist, or null if it was not loaded or is stale.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        Playlist playlist = null;
        // Kept in the field before load begins so a CANCEL on the main thread, or onDestroy, can
        // flag it cancelled while load blocks the worker.
        playlistStore = new PlaylistStore();
        if (playlistStore != null) {
            try {
                // Taken before loading, so the age computed below excludes the load's own
                // duration.
                long cur = System.currentTimeMillis();
                playlistStore.load(this, filename);
                // A cancelled load leaves the caller's LOADING status untouched, a failed one sets
                // ERROR_LOADING; both return null.
                if (!playlistStore.isCancelled()  &&  !playlistStore.hasFailed()) {    // Playlist has been loaded?
                    long age = cur - playlistStore.timestamp;   // Age (in ms) of playlist
                    // Zero or negative maxAge turns the check off. With the default 86400000 ms, a
                    // timestamp 3600000 ms before cur gives age 3600000 and FRESH, 90000000 ms
                    // before gives STALE, and a timestamp after cur gives a negative age and also
                    // STALE.
                    if (maxAge <= 0  ||  (age >= 0  &&  age <= maxAge)) {  // Max age not set or not exceeded?
                        playlist = playlistStore.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else  // Playlist is stale
                        setStatus(PlaylistStatus.STALE);
                } else if (playlistStore.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                // FileNotFoundException extends IOException, so it must be caught first for a
                // missing file to be reported as NOT_FOUND instead of ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        // Null stands for stale, missing, failed and cancelled loads; only the status set above
        // distinguishes them.
        return playlist;
    }

    /**
     * Lets any component read the status without holding the service, also after it has stopped;
     * UNKNOWN when nothing has been stored. setStatus stores name(), so valueOf turns the text
     * back into the same constant.
     */
    static PlaylistStatus readStatus(ContextWrapper ctx) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        // Must name the same file and key as setStatus, otherwise the result is always UNKNOWN.
        SharedPreferences prefs = ctx.getSharedPreferences("com.weldenia.ghinwa2016.Audio63263.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null  &&  prefs.contains("STATUS"))
            status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        return status;
    }

    /**
     * Sets the playlist that subsequent EXPAND and SAVE intents operate on.
     */
    static void setCurrentPlaylist(Playlist playlist) { currentPlaylist = playlist; }

    /**
     * Ends as SAVED with a PLAYLIST_SAVED broadcast holding the filename, or as ERROR_SAVING with
     * an error broadcast; a null playlist or a null or empty filename fails before any store is
     * made.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null  &&  filename != null  &&  !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // Kept in the field while status is SAVING, the condition under which onDestroy leaves
            // the write alone.
            playlistStore = new PlaylistStore(playlist);
            if (playlistStore != null) {
                try {
                    playlistStore.save(this, filename);
                    // Stored before the broadcast so a receiver calling readStatus already sees
                    // SAVED.
                    setStatus(PlaylistStatus.SAVED);
                    // Broadcast PLAYLIST_SAVED
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction("com.weldenia.ghinwa2016.Audio63263.PlaylistManager.broadcast.PLAYLIST_SAVED");   // Playlist saved successfully
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastIntent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.FILENAME", filename);
                    sendBroadcast(broadcastIntent);
                } catch (IOException e) {
                    e.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);    // Error saving playlist
                    broadcastError(filename, null);
                }
            }
        } else {
            setStatus(PlaylistStatus.ERROR_SAVING);   // Error saving playlist
            broadcastError(filename, null);               // Broadcast status & filename
        }
    }

    /**
     * Sets the in-memory status read by broadcastError and onDestroy and persists it for
     * readStatus. commit writes synchronously, so readers see the new value once this returns; its
     * boolean result is ignored.
     */
    private void setStatus(PlaylistStatus status) {
        Audio63263_PlaylistManager.this.status = status;
        SharedPreferences prefs = getSharedPreferences("com.weldenia.ghinwa2016.Audio63263.PlaylistManager", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                editor.commit();
            }
        }
    }

    /**
     * Puts the current status field's name in the intent, so the caller must set the error status
     * before calling; filename and playlist id are included only when non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction("com.weldenia.ghinwa2016.Audio63263.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.FILENAME", filename);
        if (playlistId != null) intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        sendBroadcast(intent);
    }

    /**
     * These read the persisted value, so they reflect whatever status was last written; nothing
     * here clears it when the service stops, so LOADING, SAVING or EXPANDING can remain stored
     * until the next setStatus.
     */
    static boolean isExpanding(ContextWrapper ctx) {
        return (readStatus(ctx) == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper ctx) {
        PlaylistStatus status = readStatus(ctx);
        return (status == PlaylistStatus.LOADING  ||  status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper ctx) {
        PlaylistStatus status = readStatus(ctx);
        return (status == PlaylistStatus.SAVING  ||  status == PlaylistStatus.EXPANDING);
    }

    /**
     * IntentService uses this name for its worker thread.
     */
    public Audio63263_PlaylistManager() {
        super("Audio63263_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // Under SAVING the store keeps running; otherwise a load still pending or running is
        // cancelled via its state field, while the expander below is cancelled in any status.
        if (status != PlaylistStatus.SAVING) {  // Don't cancel a save in progress
            if (playlistStore != null  &&  (playlistStore.isPending() || playlistStore.isRunning()))
                playlistStore.state = TaskState.CANCELLED;
        }
        if (expander != null  &&  (expander.isPending()  ||  expander.isRunning()))
            expander.cancel();
        super.onDestroy();
    }

    /**
     * Executes on the IntentService worker, one intent at a time, branching on the action; an
     * unmatched action, including a queued CANCEL, is a no-op.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        String filename;
        long maxAge;
        Playlist playlist = null;
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.weldenia.ghinwa2016.Audio63263.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);   // Currently loading playlist
                filename = intent.getStringExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.FILENAME");
                // One day, 86400000 ms, when the extra is missing; a value of zero or less accepts
                // any age.
                maxAge = intent.getLongExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);
                if (filename != null  &&  !"".equals(filename)) {
                    playlist = loadPlaylist(filename, maxAge);      // Load playlist & get playlist if not stale or max age not exceeded
                    // Tested after loading, so a cancel that came in during the load overrides a
                    // loaded result, which is discarded without becoming current. The flag also
                    // covers a CANCEL that arrived before this store was created.
                    if (cancelled
                            ||  playlistStore != null  &&  playlistStore.isCancelled()
                            ||  expander != null  &&  expander.isCancelled()) {                                // Cancelled loading playlist?
                        setStatus(PlaylistStatus.CANCELLED_LOADING);   // Loading playlist cancelled
                        broadcastError(filename, null);
                    } else if (playlist != null) {                                      // Playlist loaded?
                        // Broadcast PLAYLIST_LOADED to return playlist to caller
                        if (playlist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.weldenia.ghinwa2016.Audio63263.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Set before sending so receivers calling getCurrentPlaylist get this
                            // playlist; the broadcast only carries the filename.
                            currentPlaylist = playlist;     // Set playlist as current playlist for application
                            broadcastIntent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(broadcastIntent);
                        }
                    } else {    // Playlist not loaded
                        // Broadcast PLAYLIST_NOT_LOADED to notify caller
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction("com.weldenia.ghinwa2016.Audio63263.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Carries STALE, NOT_FOUND or ERROR_LOADING.
                        broadcastIntent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.STATUS", status.name());
                        broadcastIntent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(broadcastIntent);
                    }
                } else {
                    // The store is never used for a null or empty filename.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if ("com.weldenia.ghinwa2016.Audio63263.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);     // Currently expanding playlist
                // Expansion starts from the current playlist, so a LOAD or setCurrentPlaylist has
                // to happen first; otherwise the last else reports ERROR_EXPANDING without an id.
                playlist = currentPlaylist;
                String playlistId = null;
                if (playlist != null) {
                    playlistId = playlist.getId();
                    // Missing extras default to 0; all four must be string-array resource ids, as
                    // getStringArray throws Resources.NotFoundException for an id with no
                    // resource.
                    int filesResId = intent.getIntExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = intent.getIntExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descsResId = intent.getIntExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResId = intent.getIntExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    filename = intent.getStringExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.FILENAME");
                    // An empty filename disables saving; a null one keeps the extra's value, and
                    // savePlaylist then sets ERROR_SAVING.
                    boolean saveAfterExpanding = "".equals(filename) ? false : intent.getBooleanExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    // A cancel noticed before building skips the expander; the null playlist then
                    // reaches the final status check, which stops ERROR_EXPANDING overwriting
                    // CANCELLED_EXPANDING.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);   // Expanding playlist cancelled
                        broadcastError(null, playlist.getId());
                        playlist = null;
                    } else if (playlist != null) {
                        Resources res = getResources();
                        if (res != null) {
                            expander = new PlaylistExpander(playlist.getId(), playlist.getName());
                            if (expander != null) {
                                String[] dataFiles = res.getStringArray(filesResId);
                                String[] titles = res.getStringArray(titlesResId);
                                String[] descriptions = res.getStringArray(descsResId);
                                String[] trackTypes = res.getStringArray(trackTypesResId);
                                // Creates a playlist with the same id and name, taking source,
                                // playlist mode, repeat mode and owner from the current one and
                                // adding tracks from the four resource arrays.
                                playlist = expander.setSource(playlist.getSource()).setPlaylistMode(playlist.getPlaylistMode()).setRepeatMode(playlist.getRepeatMode()).setOwner(playlist.getOwner())
                                        .addTracks(dataFiles, titles, descriptions, trackTypes).build();
                            } else
                                playlist = null;
                        } else
                            playlist = null;
                    } else
                        playlist = null;
                    // A CANCEL while building flags the expander cancelled, so the built result is
                    // not published.
                    if (expander != null  &&  expander.isCancelled()) {                   // Cancelled expanding playlist?
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);   // Expanding playlist cancelled
                        broadcastError(null, playlistId);
                    } else if (playlist != null) {                      // Playlist created?
                        setStatus(PlaylistStatus.EXPANDED);
                        // Broadcast PLAYLIST_EXPANDED to return playlist to caller
                        if (playlist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.weldenia.ghinwa2016.Audio63263.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Made current before the broadcast, which only carries the id; an
                            // optional save afterwards writes this playlist.
                            currentPlaylist = playlist;     // Set playlist as current playlist for application
                            broadcastIntent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
                            sendBroadcast(broadcastIntent);
                        }
                        // The save follows the EXPANDED broadcast, so status advances to SAVING
                        // and then SAVED or ERROR_SAVING.
                        if (saveAfterExpanding)
                            savePlaylist(playlist, filename);
                    } else if (status != PlaylistStatus.CANCELLED_EXPANDING) {    // Playlist not created
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);     //  Error expanding playlist
                    broadcastError(null, null);
                }
            } else if ("com.weldenia.ghinwa2016.Audio63263.PlaylistManager.action.SAVE".equals(action)) {
                setStatus(PlaylistStatus.SAVING);   // Currently saving playlist
                // SAVING is stored first in every case, yet a missing current playlist or filename
                // makes savePlaylist finish with ERROR_SAVING.
                savePlaylist(currentPlaylist, intent.getStringExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.FILENAME"));
            }
        }
    }

    /**
     * @see android.app.Service#onStartCommand(android.content.Intent, int, int)
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Executes on the main thread before the intent is queued, so CANCEL takes effect while
        // the worker is busy rather than after it.
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.weldenia.ghinwa2016.Audio63263.PlaylistManager.action.CANCEL".equals(action)) {
                // Never reset here, so it remains true for the rest of this instance.
                cancelled = true;
                if (playlistStore != null)
                    playlistStore.state = TaskState.CANCELLED;
                if (expander != null)
                    expander.cancel();
                // Stopping triggers onDestroy, which cancels any store or expander still pending
                // or running.
                stopSelf();
            }
        }
        // The CANCEL intent is queued anyway and ignored by onHandleIntent.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Volatile since onDestroy reads it on the main thread while the worker thread writes it.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Static, so the published playlist survives this service instance and is shared with the app
     * through the accessors.
     */
    private static Playlist currentPlaylist;
    /**
     * The latest store and expander are volatile so the main thread can see them to cancel them.
     */
    private volatile PlaylistStore playlistStore;
    private volatile PlaylistExpander expander;
    /**
     * Set by CANCEL on the main thread, read by the worker.
     */
    private volatile boolean cancelled;
}
