/*
 * Loads, expands and saves playlists on the IntentService worker thread, one intent at a time, and
 * reports each outcome as a broadcast. The status is kept in a field and also written to
 * SharedPreferences, so the static getStatus helpers can read it from any context. A successful
 * load or expand stores the result in the static currentPlaylist, which SAVE and EXPAND then read,
 * so both fail with an error broadcast unless a playlist was loaded or set first. CANCEL is
 * handled at once in onStartCommand by flagging the running store or expander; onHandleIntent then
 * checks those flags after the work returns.
 */
package com.weldenia.ghinwa2016;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio63251_PlaylistManager extends IntentService {

    /**
     * SharedPreferences file and key under which setStatus stores the status as its enum name.
     */
    private static final String PREFS_FILE_NAME = "com.weldenia.ghinwa2016.Audio63251.PlaylistManager";
    private static final String PLAYLIST_MANAGER_STATUS = "STATUS";

    private static final String ACTION_LOAD = "com.weldenia.ghinwa2016.Audio63251.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.weldenia.ghinwa2016.Audio63251.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.weldenia.ghinwa2016.Audio63251.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL = "com.weldenia.ghinwa2016.Audio63251.PlaylistManager.action.CANCEL";

    private static final String BROADCAST_PLAYLIST_LOADED = "com.weldenia.ghinwa2016.Audio63251.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.weldenia.ghinwa2016.Audio63251.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_SAVED = "com.weldenia.ghinwa2016.Audio63251.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.weldenia.ghinwa2016.Audio63251.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_ERROR = "com.weldenia.ghinwa2016.Audio63251.PlaylistManager.broadcast.ERROR";

    private static final String EXTRA_FILENAME = "com.weldenia.ghinwa2016.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MSECS = "com.weldenia.ghinwa2016.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_STATUS = "com.weldenia.ghinwa2016.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = "com.weldenia.ghinwa2016.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_FILES_RES_ID = "com.weldenia.ghinwa2016.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.weldenia.ghinwa2016.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.weldenia.ghinwa2016.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.weldenia.ghinwa2016.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.weldenia.ghinwa2016.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    // 24 hours
    private static final long DEFAULT_MAX_AGE_MILLISECS = 86400000L;

    /**
     * Static, so it outlives a single service instance and is shared with package code through the
     * getter and setter; only notifyPlaylistLoaded, notifyPlaylistExpanded and setCurrentPlaylist
     * replace it.
     */
    private static Playlist currentPlaylist = null;
    /**
     * Copied into the EXTRA_STATUS extra of not-loaded and error broadcasts.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * These fields are volatile because onHandleIntent writes them on the worker thread while
     * onStartCommand and onDestroy read them on the main thread.
     */
    private volatile PlaylistStore playlistStore;
    private volatile PlaylistExpander playlistExpander;
    /**
     * Set only by a CANCEL intent; LOAD checks it after loading and EXPAND checks it before
     * building.
     */
    private volatile boolean cancelled;

    public Audio63251_PlaylistManager() {
        super("Audio63251_PlaylistManager");
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist cp) {
        currentPlaylist = cp;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // A pending or running store is marked cancelled unless the status is SAVING, so a save in
        // progress is left to finish; the expander is cancelled in every case.
        if (status != PlaylistStatus.SAVING && playlistStore != null
                && (playlistStore.isPending() || playlistStore.isRunning())) {
            playlistStore.state = TaskState.CANCELLED;
        }

        if (playlistExpander != null && (playlistExpander.isPending() || playlistExpander.isRunning())) {
            playlistExpander.cancel();
        }

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null) {
            final String action = intent.getAction();
            // CANCEL must act here on the main thread: onHandleIntent runs queued intents one by
            // one, so it would reach the cancel only after the current task had finished.
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (playlistStore != null) {
                    playlistStore.state = TaskState.CANCELLED;
                }
                if (playlistExpander != null) {
                    playlistExpander.cancel();
                }
                stopSelf();
            }
        }

        // CANCEL is still passed on and queued; onHandleIntent ignores it.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // When the extra is absent the default is 24 hours.
                final long maxAgeMsecs = intent.getLongExtra(EXTRA_MAX_AGE_MSECS,
                        DEFAULT_MAX_AGE_MILLISECS);
                // A missing or empty filename is reported as ERROR_LOADING, and the error
                // broadcast then has no filename extra.
                if (filename != null && !"".equals(filename)) {
                    Playlist pl = loadPlaylist(filename, maxAgeMsecs);
                    // Checked after loadPlaylist returns, so a CANCEL that arrived during the load
                    // discards the result. A cancelled expander left over from an earlier EXPAND
                    // also counts.
                    if (cancelled || (playlistStore != null && playlistStore.isCancelled())
                            || (playlistExpander != null && playlistExpander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (pl != null) {
                        notifyPlaylistLoaded(filename, pl);
                    } else {
                        // The status extra tells receivers why: STALE, NOT_FOUND or ERROR_LOADING.
                        notifyPlaylistNotLoaded(filename);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }

            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);

                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Saves the static currentPlaylist, not a playlist carried by the intent;
                // savePlaylist reports ERROR_SAVING if it is null.
                savePlaylist(currentPlaylist, filename);

            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                boolean cancel = false;
                Playlist base = currentPlaylist;
                Playlist pl = null;

                String plId = null;

                if (base != null) {
                    plId = base.getId();

                    // All four array ids must be supplied; 0 is the default when an extra is
                    // absent, and Resources.getStringArray throws Resources.NotFoundException for
                    // an id it cannot resolve.
                    final int filesid = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesid = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descsid = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int typesid = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // An empty filename turns saving off here. A null filename passes this check
                    // and is left to savePlaylist, which reports ERROR_SAVING for it.
                    final boolean saveAfter = !"".equals(filename) &&
                            intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    if (cancelled) {
                        cancel = true;
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, base.getId());
                    } else if (base != null) {
                        Resources res = getResources();
                        if (res != null) {
                            // A new expander is made for each EXPAND and kept in the field, so
                            // onStartCommand and onDestroy can cancel it while build runs.
                            playlistExpander = new PlaylistExpander(base.getId(), base.getName());
                            if (playlistExpander != null) {
                                String[] files  = res.getStringArray(filesid);
                                String[] titles = res.getStringArray(titlesid);
                                String[] descs  = res.getStringArray(descsid);
                                String[] types  = res.getStringArray(typesid);
                                // The base playlist's source, modes and owner are carried over, then the resource arrays
                                // are appended as new tracks.
                                pl = playlistExpander.setSource(base.getSource())
                                        .setPlaylistMode(base.getPlaylistMode())
                                        .setRepeatMode(base.getRepeatMode())
                                        .setOwner(base.getOwner())
                                        .addTracks(files, titles, descs, types)
                                        .build();
                            }
                        }
                    }

                    // A cancellation during build overrides any result: pl is not broadcast, and
                    // cancel stops the save after expanding.
                    if (playlistExpander != null && playlistExpander.isCancelled()) {
                        cancel = true;
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, plId);
                    } else if (pl != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (pl != null) {
                            notifyPlaylistExpanded(pl);
                        }
                    } else if (status != PlaylistStatus.CANCELLED_EXPANDING) {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, plId);
                    }

                    // Saves the expanded playlist directly; by this point notifyPlaylistExpanded
                    // has already made it the current playlist.
                    if (!cancel && pl != null && saveAfter) {
                        savePlaylist(pl, filename);
                    }
                } else {
                    // Without a current playlist there is nothing to expand, so the error carries
                    // neither a filename nor an id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }

            } else if (ACTION_CANCEL.equals(action)) {
                // no action
            }
        }
    }

    /**
     * Returns the playlist only when it loads and is fresh. Otherwise it returns null and leaves
     * the reason in status. If the load was cancelled but did not fail, status stays LOADING and
     * the caller reports the cancellation.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist pl = null;

        playlistStore = new PlaylistStore();
        if (playlistStore != null) {
            try {
                // The time is taken before load, so the time spent loading does not add to the
                // age.
                long now = System.currentTimeMillis();
                playlistStore.load(this, filename);
                if (!playlistStore.isCancelled() && !playlistStore.hasFailed()) {
                    long diff = now - playlistStore.timestamp;
                    // Example with maxAge 86400000: a timestamp 2 hours old gives diff 7200000,
                    // which is FRESH; one 25 hours old gives 90000000, which is STALE. A negative
                    // diff (a timestamp in the future) is also STALE, and a maxAge of 0 or less
                    // turns the check off.
                    if (maxAgeMillis > 0 && (diff < 0 || diff > maxAgeMillis)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        pl = playlistStore.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                } else if (playlistStore.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException fnfe) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioe) {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return pl;
    }

    /**
     * Success sends a saved broadcast. A null playlist, a missing or empty filename, or an
     * IOException falls through to the ERROR_SAVING broadcast at the end.
     */
    private void savePlaylist(Playlist base, String filename) {
        if (base != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // Replaces the store field; onDestroy leaves it alone while the status is SAVING.
            playlistStore = new PlaylistStore(base);
            if (playlistStore == null) {
                return;
            }
            try {
                playlistStore.save(this, filename);
                setStatus(PlaylistStatus.SAVED);

                notifyPlaylistSaved(filename);
                return;
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * The field is set first, so broadcasts built next carry the new status. commit writes
     * synchronously, so getStatus sees the value as soon as this returns.
     */
    private void setStatus(PlaylistStatus s) {
        status = s;
        SharedPreferences sp = getSharedPreferences(PREFS_FILE_NAME, MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor e = sp.edit();
            if (e != null) {
                e.putString(PLAYLIST_MANAGER_STATUS, s.name());
                e.commit();
            }
        }
    }

    /**
     * Reads the stored value rather than the field, so it works without a service instance. It
     * returns UNKNOWN when nothing has been stored yet.
     */
    static PlaylistStatus getStatus(ContextWrapper cw) {
        PlaylistStatus res = PlaylistStatus.UNKNOWN;
        SharedPreferences sp = cw.getSharedPreferences(PREFS_FILE_NAME, MODE_PRIVATE);
        if (sp != null && sp.contains(PLAYLIST_MANAGER_STATUS)) {
            String name = sp.getString(PLAYLIST_MANAGER_STATUS, PlaylistStatus.UNKNOWN.name());
            res = PlaylistStatus.valueOf(name);
        }
        return res;
    }

    /**
     * Each of these helpers compares the stored status, so it reflects the last setStatus call,
     * even from a service instance that has since been destroyed.
     */
    static boolean isLoadingOrExpanding(ContextWrapper cw) {
        PlaylistStatus s = getStatus(cw);
        return s == PlaylistStatus.LOADING || s == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper cw) {
        PlaylistStatus s = getStatus(cw);
        return s == PlaylistStatus.SAVING || s == PlaylistStatus.EXPANDING;
    }

    static boolean isExpanding(ContextWrapper cw) {
        return getStatus(cw) == PlaylistStatus.EXPANDING;
    }

    private void notifyPlaylistLoaded(String filename, Playlist pl) {
        if (pl != null) {
            Intent i = new Intent();
            i.setAction(BROADCAST_PLAYLIST_LOADED);
            i.addCategory(Intent.CATEGORY_DEFAULT);
            // The playlist is stored before the broadcast is sent, so receivers can fetch it with
            // getCurrentPlaylist; the intent itself carries only the filename.
            currentPlaylist = pl;
            i.putExtra(EXTRA_FILENAME, filename);
            sendBroadcast(i);
        }
    }

    private void notifyPlaylistNotLoaded(String filename) {
        Intent i = new Intent();
        i.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        // Receivers read this to learn the reason: STALE, NOT_FOUND, ERROR_LOADING, or LOADING
        // after a cancelled load that was not caught as cancelled.
        i.putExtra(EXTRA_STATUS, status.name());
        i.putExtra(EXTRA_FILENAME, filename);
        sendBroadcast(i);
    }

    private void notifyPlaylistSaved(String filename) {
        Intent i = new Intent();
        i.setAction(BROADCAST_PLAYLIST_SAVED);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra(EXTRA_FILENAME, filename);
        sendBroadcast(i);
    }

    private void notifyPlaylistExpanded(Playlist pl) {
        if (pl != null) {
            Intent i = new Intent();
            i.setAction(BROADCAST_PLAYLIST_EXPANDED);
            i.addCategory(Intent.CATEGORY_DEFAULT);
            currentPlaylist = pl;
            // Only the id is sent; receivers fetch the expanded playlist through
            // getCurrentPlaylist.
            i.putExtra(EXTRA_PLAYLIST_ID, pl.getId());
            sendBroadcast(i);
        }
    }

    /**
     * Every error carries the status; the filename and playlist id are added only when non-null,
     * so a receiver may get neither, one or both.
     */
    private void broadcastError(String filename, String plId) {
        Intent i = new Intent();
        i.setAction(BROADCAST_ERROR);
        i.addCategory(Intent.CATEGORY_DEFAULT);
        i.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            i.putExtra(EXTRA_FILENAME, filename);
        }
        if (plId != null) {
            i.putExtra(EXTRA_PLAYLIST_ID, plId);
        }
        sendBroadcast(i);
    }
}
