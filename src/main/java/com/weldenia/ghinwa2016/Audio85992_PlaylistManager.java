/*
 * Handles playlist loading, expansion and saving one request at a time on a background worker,
 * announcing each result by broadcast and saving the newest PlaylistStatus to private
 * SharedPreferences, where readStatus and the is* helpers read it. Every start intent passes
 * through onStartCommand on the main thread before being queued, which lets a cancel flag the
 * store or expander already at work. onHandleIntent then dispatches LOAD, EXPAND and SAVE in the
 * order they arrived. The static currentPlaylist ties the steps together: a successful load or
 * expansion replaces it, and expand and save read it, so one must be loaded or set first.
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

public class Audio85992_PlaylistManager extends IntentService {

    /**
     * Holds whatever setStatus last stored. It is volatile since onDestroy reads it from the main
     * thread, and broadcastError copies it into each error broadcast.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * These point at the task most recently started on the worker. They are volatile so
     * onStartCommand and onDestroy, on the main thread, see the current one when cancelling.
     */
    private volatile PlaylistStore playlistStore;
    private volatile PlaylistExpander playlistExpander;
    /**
     * Only ever assigned true in this class, by an ACTION_CANCEL start. LOAD and EXPAND both
     * consult it.
     */
    private volatile boolean cancelled;

    /**
     * Shared across instances and with callers of the static accessors. LOAD and a successful
     * EXPAND overwrite it, and SAVE persists it.
     */
    private static Playlist currentPlaylist;

    /**
     * Gives back the stored playlist only when the read neither failed nor was cancelled and its
     * age is acceptable. Otherwise it returns null with a status recording the reason. A
     * maxAgeMillis of zero or below disables the age check.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist playlist = null;
        playlistStore = new PlaylistStore();
        if (playlistStore != null) {
            try {
                // Captured before reading, so the age counts from the start of the load.
                long now = System.currentTimeMillis();
                playlistStore.load(this, filename);
                if (!playlistStore.isCancelled() && !playlistStore.hasFailed()) {
                    long age = now - playlistStore.timestamp;
                    // Example: with a 3,600,000 ms limit and a timestamp 4,000,000 ms before now,
                    // the age is over the limit, so the status becomes STALE and null is returned.
                    // A negative age, from a timestamp ahead of now, is stale as well.
                    if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = playlistStore.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                } else if (playlistStore.hasFailed()) {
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
     * Swaps playlistStore for a store wrapping the playlist, which makes this save the target of
     * onDestroy and cancellation. A null playlist or a null or empty filename skips the write and
     * yields ERROR_SAVING plus an error broadcast. A successful write yields SAVED and a
     * PLAYLIST_SAVED broadcast with the filename.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            playlistStore = new PlaylistStore(playlist);
            if (playlistStore != null) {
                try {
                    playlistStore.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    Intent in = new Intent();
                    in.setAction(Audio85992_PlaylistManager.BROADCAST_PLAYLIST_SAVED);
                    in.addCategory(Intent.CATEGORY_DEFAULT);
                    in.putExtra(Audio85992_PlaylistManager.EXTRA_FILENAME, filename);
                    sendBroadcast(in);
                } catch (IOException e) {
                    e.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        } else {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        }
    }

    /**
     * commit() finishes writing before it returns, so receivers of the next broadcast read the new
     * status through readStatus.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences preferences = getSharedPreferences(PREF_STATUS, Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString(PREF_PLAYLIST_STATUS, status.name());
                editor.commit();
            }
        }
    }

    /**
     * Includes the current status name every time, so callers set the precise status first. The
     * filename and playlist id are attached only when they are non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent in = new Intent();
        in.setAction(Audio85992_PlaylistManager.BROADCAST_ERROR);
        in.addCategory(Intent.CATEGORY_DEFAULT);
        in.putExtra(Audio85992_PlaylistManager.EXTRA_STATUS, status.name());
        if (filename != null) {
            in.putExtra(Audio85992_PlaylistManager.EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            in.putExtra(Audio85992_PlaylistManager.EXTRA_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(in);
    }

    /**
     * PREF_STATUS is this class's preferences file name, and PREF_PLAYLIST_STATUS is the key
     * storing the status name.
     */
    public static final String
        PREF_STATUS = "com.weldenia.ghinwa2016.Audio85992.PlaylistManager",
        PREF_PLAYLIST_STATUS = "STATUS"
    ;

    private static final String
            ACTION_PREFIX = "com.weldenia.ghinwa2016.Audio85992.PlaylistManager.action.",
            BROADCAST_PREFIX = "com.weldenia.ghinwa2016.Audio85992.PlaylistManager.broadcast."
                    ;

    /**
     * Actions and broadcasts use this class's prefix, while EXTRA_PREFIX has no class part, so the
     * extra keys are identical strings whichever class builds them.
     */
    public static final String
        ACTION_LOAD = ACTION_PREFIX + "LOAD",
        ACTION_EXPAND = ACTION_PREFIX + "EXPAND",
        ACTION_SAVE = ACTION_PREFIX + "SAVE",
        ACTION_CANCEL = ACTION_PREFIX + "CANCEL",
        BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED",
        BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED",
        BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED",
        BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED",
        BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR",
        EXTRA_PREFIX = "com.weldenia.ghinwa2016.PlaylistManager.extra.",
        EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME",
        EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID",
        EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID",
        EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID",
        EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID",
        EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING",
        EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + "MAX_AGE_MILLISECS",
        EXTRA_STATUS = EXTRA_PREFIX + "STATUS",
        EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Allows a playlist to be handed in for EXPAND or SAVE without loading one.
     */
    static void setCurrentPlaylist(Playlist playlist) {
        Audio85992_PlaylistManager.currentPlaylist = playlist;
    }

    /**
     * Gives UNKNOWN before anything is stored. setStatus is the only writer and stores enum names,
     * which valueOf needs; an unmatched string would make valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences = contextWrapper.getSharedPreferences(PREF_STATUS, Context.MODE_PRIVATE);
        if (preferences != null && preferences.contains(PREF_PLAYLIST_STATUS)) {
            status = PlaylistStatus.valueOf(preferences.getString(PREF_PLAYLIST_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    /**
     * The string becomes the name of the IntentService worker thread.
     */
    public Audio85992_PlaylistManager() {
        super("Audio85992_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * A store is not cancelled while the status is SAVING, so a save under way can complete. A
     * running or pending expander is cancelled in every case.
     */
    @Override
    public void onDestroy() {
        if (status != PlaylistStatus.SAVING && playlistStore != null && (playlistStore.isRunning() || playlistStore.isPending())) {
            playlistStore.state = TaskState.CANCELLED;
        }
        if (playlistExpander != null && (playlistExpander.isRunning() || playlistExpander.isPending())) {
            playlistExpander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Runs on the worker thread and handles queued intents strictly one after another, so a later
     * LOAD waits for an earlier EXPAND to finish.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // If the extra is absent, 86,400,000 ms, which is 24 hours, is the limit.
                long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 86400000L);
                if (filename != null && !"".equals(filename)) {
                    Playlist playlist = loadPlaylist(filename, maxAgeMillis);
                    // Any cancellation overrides the result: a playlist that did load is thrown
                    // away and currentPlaylist keeps its old value.
                    if (cancelled || (playlistStore != null && playlistStore.isCancelled()) || (playlistExpander != null && playlistExpander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        if (playlist != null) {
                            Intent in = new Intent();
                            in.setAction(Audio85992_PlaylistManager.BROADCAST_PLAYLIST_LOADED);
                            in.addCategory(Intent.CATEGORY_DEFAULT);
                            // Set before broadcasting so a receiver calling getCurrentPlaylist
                            // finds the freshly loaded playlist.
                            currentPlaylist = playlist;
                            in.putExtra(Audio85992_PlaylistManager.EXTRA_FILENAME, filename);
                            sendBroadcast(in);
                        }
                    } else {
                        // Passes on the status loadPlaylist left, for example STALE, NOT_FOUND or
                        // ERROR_LOADING, so receivers learn why nothing loaded.
                        Intent in = new Intent();
                        in.setAction(Audio85992_PlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED);
                        in.addCategory(Intent.CATEGORY_DEFAULT);
                        in.putExtra(Audio85992_PlaylistManager.EXTRA_STATUS, status.name());
                        in.putExtra(Audio85992_PlaylistManager.EXTRA_FILENAME, filename);
                        sendBroadcast(in);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Shadowing the static field with a local copy keeps this pass on a single
                // snapshot even if setCurrentPlaylist runs during it.
                Playlist currentPlaylist = Audio85992_PlaylistManager.currentPlaylist;
                if (currentPlaylist != null) {
                    String currentPlaylistId = currentPlaylist.getId();
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, Resources.ID_NULL);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, Resources.ID_NULL);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, Resources.ID_NULL);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, Resources.ID_NULL);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // An empty filename forces this to false. A null filename still follows the
                    // extra and then ends in ERROR_SAVING inside savePlaylist.
                    boolean saveAfterExpanding = "".equals(filename) ? false : intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    Playlist playlist;
                    // A cancel received before work begins is reported here. The later status
                    // check stops the error branch from sending another broadcast.
                    if (cancelled) {
                        playlist = null;
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPlaylist.getId());
                    } else if (currentPlaylist != null) {
                        playlist = null;
                        Resources resources = getResources();
                        if (resources != null) {
                            // The expander takes the current playlist's id and name, copies its
                            // source, playlist mode, repeat mode and owner, and adds tracks from
                            // the four string arrays. build() then produces the new playlist.
                            playlistExpander = new PlaylistExpander(currentPlaylist.getId(), currentPlaylist.getName());
                            if (playlistExpander != null) {
                                String[] sampleFiles = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);
                                playlist = playlistExpander.setSource(currentPlaylist.getSource()).setPlaylistMode(currentPlaylist.getPlaylistMode()).setRepeatMode(currentPlaylist.getRepeatMode()).setOwner(currentPlaylist.getOwner()).addTracks(sampleFiles, titles, descriptions, trackTypes).build();
                            }
                        }
                    } else {
                        playlist = null;
                    }
                    // The order is fixed: expander cancellation, then success, then an error that
                    // is reported only if the early cancel branch has not already done so.
                    if (playlistExpander != null && playlistExpander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPlaylistId);
                    } else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (playlist != null) {
                            Intent in = new Intent();
                            in.setAction(Audio85992_PlaylistManager.BROADCAST_PLAYLIST_EXPANDED);
                            in.addCategory(Intent.CATEGORY_DEFAULT);
                            // Overwritten before broadcasting, and the broadcast carries the
                            // expanded playlist's id.
                            Audio85992_PlaylistManager.currentPlaylist = playlist;
                            in.putExtra(Audio85992_PlaylistManager.EXTRA_PLAYLIST_ID, playlist.getId());
                            sendBroadcast(in);
                        }
                        // Saving comes after the expand broadcast, so the status runs EXPANDED,
                        // SAVING, then SAVED or ERROR_SAVING, and PLAYLIST_SAVED arrives after
                        // PLAYLIST_EXPANDED.
                        if (saveAfterExpanding) {
                            savePlaylist(playlist, filename);
                        }
                    } else if (status != PlaylistStatus.CANCELLED_EXPANDING) {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, currentPlaylistId);
                    }
                } else {
                    // With no current playlist there is nothing to expand from, so the error
                    // broadcast has no filename and no id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // savePlaylist repeats SAVING, then ends at SAVED, or at ERROR_SAVING for a null
                // currentPlaylist or a null or empty filename.
                setStatus(PlaylistStatus.SAVING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(currentPlaylist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Do nothing. Cancellation is dealt with by onStartCommand()
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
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
        // The cancel intent still goes to super and gets queued; onHandleIntent then ignores it.
        return super.onStartCommand(intent, flags, startId);
    }
}
