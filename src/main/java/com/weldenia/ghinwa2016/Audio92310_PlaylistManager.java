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
 * Manages loading, expanding and saving of a {@link com.weldenia.ghinwa2016.Playlist} in the background in a
 * worker thread instead of the main/UI thread.
 * 
 * This class processes multiple commands queued up with {@link android.content.Context#startService(android.content.Intent)}
 * calls.
 *
 */
public class Audio92310_PlaylistManager extends IntentService {
    /**
     * Static, so the playlist outlives any one service instance and is shared through getPlaylist
     * and setPlaylist; LOAD and EXPAND replace it only on success, just before their broadcast
     * goes out.
     */
    private static Playlist playlist;

    /**
     * Volatile because onStartCommand runs on the main thread while onHandleIntent runs on the
     * single worker thread, and both touch these fields.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile PlaylistStore store;
    private volatile PlaylistExpander expander;
    private volatile boolean cancelled;

    public Audio92310_PlaylistManager() {
        super(Audio92310_PlaylistManager.class.getSimpleName());
    }

    /**
     * Gets the loaded playlist ready for playing.
     * @return a {@link com.weldenia.ghinwa2016.Playlist}
     */
    static Playlist getPlaylist() {
        return playlist;
    }

    /**
     * Loads a {@link Playlist} from the named file and records the resulting status.
     * No playlist is returned if the file is older than {@code maxAgeMillis}.
     *
     * @param filename          the name of the playlist file to be loaded
     * @param maxAgeMillis      the maximum age of the file; zero or less accepts any age
     * @return the loaded {@link Playlist}, or {@code null} if none was loaded
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillis) {
        Playlist playlist = null;

        // A fresh store replaces any earlier one, so onDestroy and CANCEL act on the current load.
        store = new PlaylistStore();
        if (store != null) {
            // FileNotFoundException is caught ahead of IOException, its superclass, so a missing
            // file reports NOT_FOUND rather than ERROR_LOADING.
            try {
                // Taken before loading, so the age is measured from when the load began.
                long now = System.currentTimeMillis();
                store.load(this, filename);
                // If the store was cancelled, no status is set here and the caller's LOADING
                // stays in place while null is returned. A failed store sets ERROR_LOADING.
                if (!store.isCancelled() && !store.hasFailed()) {
                    long age = now - store.timestamp;
                    // With the default 86,400,000 ms, a file modified 25 hours earlier has age
                    // 90,000,000 and is stale; a modification time in the future gives a negative
                    // age and is stale too.
                    if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
                        // Playlist file is stale...
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = store.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                } else if (store.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException fnfe) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioe) {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Reads the most recent status of the {@code PlaylistManager} from {@code SharedPreferences}.
     *
     * @param context the {@link ContextWrapper} calling into the {@code PlaylistManager}
     * @return the most recent {@link PlaylistStatus}
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        // The preference file name and STATUS key must match setStatus. A stored value that is not
        // a PlaylistStatus constant makes valueOf throw IllegalArgumentException.
        final SharedPreferences sp = context.getSharedPreferences("com.weldenia.ghinwa2016.Audio92310.PlaylistManager",
                Context.MODE_PRIVATE);
        if (sp != null) {
            if (sp.contains("STATUS")) {
                status = PlaylistStatus.valueOf(sp.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
            }
        }

        return status;
    }

    /**
     * Sets the {@link Playlist} to be played next.
     *
     * @param playlist the {@link Playlist} to use for playback
     */
    static void setPlaylist(Playlist playlist) {
        Audio92310_PlaylistManager.playlist = playlist;
    }

    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null) {
            // A null or empty filename falls through to the ERROR_SAVING path below.
            if (filename != null && !"".equals(filename)) {
                setStatus(PlaylistStatus.SAVING);
                store = new PlaylistStore(playlist);
                if (store == null) {
                    return;
                }
                try {
                    store.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);

                    // Let interested parties know the playlist has been saved.
                    final Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction("com.weldenia.ghinwa2016.Audio92310.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastIntent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.FILENAME", filename);
                    sendBroadcast(broadcastIntent);
                    return;
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                }
            }
        }
        // Reached when there is no playlist, no filename, or the save threw.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    private void setStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences sp = getSharedPreferences("com.weldenia.ghinwa2016.Audio92310.PlaylistManager",
                Context.MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor ed = sp.edit();
            if (ed != null) {
                ed.putString("STATUS", status.name());
                // commit writes synchronously, so the static status checks see the new value once
                // this returns.
                ed.commit();
            }
        }
    }

    private void broadcastError(String filename, String playlistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.weldenia.ghinwa2016.Audio92310.PlaylistManager.broadcast.ERROR");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // The broadcast reports the current status, so callers set the status before calling this.
        broadcastIntent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            broadcastIntent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        sendBroadcast(broadcastIntent);
    }

    /**
     * Determines whether this {@code PlaylistManager} is expanding a playlist.
     *
     * @param context the {@link ContextWrapper} calling into {@code PlaylistManager}
     * @return {@code true} if a playlist is being expanded; {@code false} otherwise.
     */
    static boolean isExpanding(ContextWrapper context) {
        // Reads the persisted status, not the instance field, so it works without a service
        // instance; the value stays until the next setStatus, even after the service stops.
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.EXPANDING);
    }

    /**
     * Determines whether this {@code PlaylistManager} is either loading or expanding a playlist.
     *
     * @param context the {@link ContextWrapper} calling into {@code PlaylistManager}
     * @return {@code true} if a playlist is being loaded or expanded; {@code false} otherwise.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    /**
     * Determines whether this {@code PlaylistManager} is either saving or expanding a playlist.
     *
     * @param context the {@link ContextWrapper} calling into {@code PlaylistManager}
     * @return {@code true} if a playlist is being saved or expanded; {@code false} otherwise.
     */
    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // A store that is saving is left to finish; only a running or queued one is cancelled.
        if (status != PlaylistStatus.SAVING && store != null && (store.isRunning() || store.isPending())) {
            // Store is loading...
            store.state = TaskState.CANCELLED;
        }
        if (expander != null && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            // Actions carry this manager's own prefix, while extra keys use the shared
            // PlaylistManager prefix.
            if ("com.weldenia.ghinwa2016.Audio92310.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String filename = intent.getStringExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.FILENAME");
                // 24*60*60*1000 = 86,400,000 ms; a value of zero or less turns the age check off.
                long maxAgeMillisecs = intent.getLongExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.MAX_AGE_MILLISECS",
                        24*60*60*1000L);// 24 hrs
                if (filename != null && !"".equals(filename)) {
                    Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);
                    // Cancellation is tested first, so a cancelled load reports CANCELLED_LOADING
                    // even if a playlist came back. A store still loading after loadPlaylist
                    // returns counts as cancelled.
                    if (cancelled || (store != null && store.isCancelled()) ||
                            (expander != null && expander.isCancelled())) {
                        // Load playlist was cancelled...
                        setStatus (PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        // Now let interested parties know that a new playlist has been loaded.
                        if (playlist != null) {
                            final Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.weldenia.ghinwa2016.Audio92310.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            Audio92310_PlaylistManager.playlist = playlist;
                            broadcastIntent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(broadcastIntent);
                        }
                    } else {
                        // Send broadcast that playlist could not be loaded!
                        final Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction("com.weldenia.ghinwa2016.Audio92310.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Normally STALE, NOT_FOUND or ERROR_LOADING as recorded by loadPlaylist.
                        broadcastIntent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.STATUS", status.name());
                        broadcastIntent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(broadcastIntent);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if ("com.weldenia.ghinwa2016.Audio92310.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // EXPAND works on the shared playlist, so a LOAD or setPlaylist must come first;
                // without one, ERROR_EXPANDING goes out with no id.
                Playlist playlist = Audio92310_PlaylistManager.playlist;
                if (playlist != null) {
                    // Captured before expansion so error broadcasts still carry the id when the
                    // result is null.
                    String playlistId = playlist.getId();
                    // Each id must name a string-array resource; an absent extra leaves 0, which
                    // getStringArray rejects with Resources.NotFoundException.
                    int filesResId = intent.getIntExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = intent.getIntExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResId = intent.getIntExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResId = intent.getIntExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String filename = intent.getStringExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.FILENAME");
                    // Saving follows only when the flag is set and the filename is not empty;
                    // savePlaylist separately rejects a null name.
                    boolean saveAfterExpanding = (!"".equals(filename) && intent.getBooleanExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.getId());
                        playlist = null;
                    } else if (playlist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            expander = new PlaylistExpander(playlist.getId(), playlist.getName());
                            if (expander != null) {
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);
                                playlist = expander.setSource(playlist.getSource())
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
                    }
                    // A cancelled expander wins over any result it returned.
                    if (expander != null && expander.isCancelled()) {
                        // Expand playlist was cancelled...
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // Now let interested parties know that the playlist has been expanded.
                        if (playlist != null) {
                            final Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction("com.weldenia.ghinwa2016.Audio92310.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            Audio92310_PlaylistManager.playlist = playlist;
                            broadcastIntent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
                            sendBroadcast(broadcastIntent);
                        }
                        // The save runs after the EXPANDED broadcast, so listeners hear of the
                        // expansion before SAVED or the save error.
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
            } else if ("com.weldenia.ghinwa2016.Audio92310.PlaylistManager.action.SAVE".equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                Playlist playlist = Audio92310_PlaylistManager.playlist;
                String filename = intent.getStringExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.FILENAME");
                savePlaylist(playlist, filename);
            } else if ("com.weldenia.ghinwa2016.Audio92310.PlaylistManager.action.CANCEL".equals(action)){
                // Cancelling is handled in onStartCommand.
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.weldenia.ghinwa2016.Audio92310.PlaylistManager.action.CANCEL".equals(action)) {
                // This runs on the main thread before the intent is queued, so CANCEL takes effect
                // while the worker is busy; the flag lasts for the life of this service instance.
                cancelled = true;
                if (store != null) {
                    store.state = TaskState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // Stopping leads to onDestroy, which also cancels a running store or expander.
                stopSelf();
            }
        }
        // The CANCEL intent is still queued, and onHandleIntent does nothing with it.
        return super.onStartCommand(intent, flags, startId);
    }
}
