/*
 * Background service that keeps one shared playlist and works on it through queued requests,
 * announcing each result by broadcast. onHandleIntent routes LOAD to a PlaylistStore read that
 * rejects files older than a maximum age. It routes EXPAND to a PlaylistExpander that combines the
 * current playlist with four string-array resources, and SAVE to a store write. Loaded and
 * expanded playlists replace a static current playlist that later EXPAND and SAVE requests read,
 * and setStatus mirrors each state into shared preferences for the static status queries. A CANCEL
 * request is acted on in onStartCommand, which flags the service and cancels the store and
 * expander in use.
 */
package com.weldenia.ghinwa2016;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio74609_PlaylistManager extends IntentService {


    /**
     * Volatile because the worker thread assigns it during EXPAND while onStartCommand and
     * onDestroy read it on the main thread to cancel the build.
     */
    private volatile PlaylistExpander playlistExpander;
    /**
     * Static current playlist shared by all instances; LOAD and EXPAND overwrite it and EXPAND and
     * SAVE take their input from it.
     */
    private static Playlist currentPlaylist;



    /**
     * Holds whichever store the last load or save created; cancellation works by setting its state
     * field to CANCELLED.
     */
    private volatile PlaylistStore playlistFile;
    /**
     * Raised by CANCEL in onStartCommand and never lowered, so later LOAD and EXPAND requests on
     * this instance all finish as cancelled.
     */
    private volatile boolean cancelled;
    /**
     * Last status set through setStatus, read by the broadcasts and by onDestroy.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    
    

    public Audio74609_PlaylistManager() {
        super("Audio74609_PlaylistManager");
    }

    
    
    

    /**
     * Returns the stored playlist when loading succeeds and it is within maxAge, otherwise null. A
     * cancelled store that has not failed sets no status here, leaving LOADING for onHandleIntent
     * to turn into CANCELLED_LOADING.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        long now;
        long age;
        Playlist playlist = null;

        this.playlistFile = new PlaylistStore();
        if (this.playlistFile != null) {
            try {
                // Reading the clock before load keeps the time spent loading out of the computed
                // age.
                now = System.currentTimeMillis();

                this.playlistFile.load(this, filename);
                if (!this.playlistFile.isCancelled() && !this.playlistFile.hasFailed()) {
                    // Example: maxAge 3600000 with a timestamp 1800000 ms old gives FRESH; a
                    // timestamp 7200000 ms old gives STALE and a null result.
                    age = now - this.playlistFile.timestamp;
                    // a non-positive max age accepts any stored playlist
                    if (maxAge <= 0L || (maxAge > 0L && age >= 0L && age <= maxAge)) {
                        // FRESH is set only after getPlaylist returns; if it throws IOException
                        // the catch records ERROR_LOADING.
                        playlist = this.playlistFile.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                } else if (this.playlistFile.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException fnfe) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ioe) {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return  playlist;
    }


    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }


    /**
     * Gives UNKNOWN until setStatus has stored a value; setStatus stores name(), which valueOf
     * turns back into the same constant.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences;

        preferences = context.getSharedPreferences("com.weldenia.ghinwa2016.Audio74609.PlaylistManager", 0);
        if (preferences != null && preferences.contains("STATUS")) {
            String statusName = preferences.getString("STATUS", "UNKNOWN");
            status = PlaylistStatus.valueOf(statusName);
        }

        return status;
    }


    


    static void setCurrentPlaylist(Playlist playlist) {
        Audio74609_PlaylistManager.currentPlaylist = playlist;
    }


    



    /**
     * With a null playlist, a null filename or an empty filename it skips writing and reports
     * ERROR_SAVING with the given filename.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        Intent intent;

        if (playlist != null && filename != null && !"".equals(filename)) {

            setStatus(PlaylistStatus.SAVING);

            // A new store wrapping the playlist replaces any loading store; while status is
            // SAVING, onDestroy does not cancel it.
            this.playlistFile = new PlaylistStore(playlist);
            if (this.playlistFile != null) {
                try {
                    this.playlistFile.save(this, filename);

                    // SAVED is recorded before PLAYLIST_SAVED goes out, so receivers querying
                    // status see the final value.
                    setStatus(PlaylistStatus.SAVED);

                    intent = new Intent();
                    intent.setAction("com.weldenia.ghinwa2016.Audio74609.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.FILENAME", filename);
                    sendBroadcast(intent);
                } catch (IOException ioe) {
                    ioe.printStackTrace();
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
     * Updates the field, then persists with a blocking commit so the next broadcast's receivers
     * read the new value via readStatus.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;

        SharedPreferences preferences = getSharedPreferences("com.weldenia.ghinwa2016.Audio74609.PlaylistManager", 0);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                editor.commit();
            }
        }
    }



    /**
     * Sends the current status name, so callers set the status first; filename and playlist id
     * extras appear only when non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent;

        intent = new Intent();
        intent.setAction("com.weldenia.ghinwa2016.Audio74609.PlaylistManager.broadcast.ERROR");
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






    /**
     * Works from the persisted value, so it can be called without the service running; the answer
     * reflects the last setStatus, even from an instance that has since stopped.
     */
    static boolean isExpanding(ContextWrapper context) {
        return (readStatus(context) == PlaylistStatus.EXPANDING);
    }


    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }


    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }





    @Override
    public void onCreate() {
        super.onCreate();
    }



    /**
     * Leaves an in-progress save alone but cancels a running or pending load, then cancels a
     * pending or running expansion.
     */
    @Override
    public void onDestroy() {

        if (status != PlaylistStatus.SAVING && playlistFile != null && (playlistFile.isRunning() || playlistFile.isPending())) {
            this.playlistFile.state = TaskState.CANCELLED;
        }

        if (this.playlistExpander != null && (this.playlistExpander.isPending() || this.playlistExpander.isRunning())) {
            this.playlistExpander.cancel();
        }

        super.onDestroy();
    }



    /**
     * Called on IntentService's single worker thread, so requests run strictly one after another.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        String action;

        if (intent != null) {
            action = intent.getAction();

            if ("com.weldenia.ghinwa2016.Audio74609.PlaylistManager.action.LOAD".equals(action)) {
                // Persisting LOADING first makes isLoadingOrExpanding true throughout the load.
                setStatus(PlaylistStatus.LOADING);

                String filename = intent.getStringExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.FILENAME");
                // Default maximum age 86400000 ms (24 hours); zero or less accepts a playlist of
                // any age.
                long maxAge = intent.getLongExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

                if (filename != null && !"".equals(filename)) {
                    Playlist playlist = loadPlaylist(filename, maxAge);

                    // A set flag, a cancelled store or a cancelled expander left over from an
                    // earlier EXPAND all make the load end as CANCELLED_LOADING, discarding any
                    // playlist read.
                    if (!this.cancelled && (this.playlistFile == null || !this.playlistFile.isCancelled()) && (this.playlistExpander == null || !this.playlistExpander.isCancelled())) {
                        if (playlist != null) {
                            if (playlist != null) {
                                intent = new Intent();
                                intent.setAction("com.weldenia.ghinwa2016.Audio74609.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                intent.addCategory(Intent.CATEGORY_DEFAULT);
                                // Stored as the shared current playlist before broadcasting so
                                // receivers can retrieve it with getCurrentPlaylist.
                                Audio74609_PlaylistManager.currentPlaylist = playlist;
                                intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.FILENAME", filename);
                                sendBroadcast(intent);
                            }
                        } else {
                            // Carries the status loadPlaylist left, for example STALE or
                            // NOT_FOUND, so receivers learn why no playlist arrived.
                            intent = new Intent();
                            intent.setAction("com.weldenia.ghinwa2016.Audio74609.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.STATUS", this.status.name());
                            intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(intent);
                        }
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }

            } else if ("com.weldenia.ghinwa2016.Audio74609.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                // Uses the shared current playlist as the prototype; if there is none the request
                // ends as ERROR_EXPANDING with no extras.
                Playlist prototype = Audio74609_PlaylistManager.getCurrentPlaylist();
                
                if (prototype != null) {
                    String playlistId  = prototype.getId();
                    Playlist playlist = null;

                    // Resource ids fall back to 0 when absent; getStringArray throws
                    // Resources.NotFoundException for an id with no array behind it.
                    int filesResId = intent.getIntExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = intent.getIntExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResId = intent.getIntExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResId = intent.getIntExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String filename = intent.getStringExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.FILENAME");
                    // Save only if the flag is set and the filename is not the empty string; a
                    // null filename still passes and savePlaylist then records ERROR_SAVING.
                    boolean saveExpandedList = !("".equals(filename)) && intent.getBooleanExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

                    // Checked only before the build starts; a cancel during the build shows up
                    // through the expander's isCancelled below.
                    if (this.cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, prototype.getId());
                    } else {
                        if (prototype != null) {
                            Resources resources = getResources();
                            if (resources != null) {
                                String[] files;
                                String[] titles;
                                String[] descriptions;
                                String[] trackTypes;

                                // Assigned to the field before building so onStartCommand or
                                // onDestroy can cancel it while it works.
                                this.playlistExpander = new PlaylistExpander(prototype.getId(), prototype.getName());
                                if (this.playlistExpander != null) {
                                    files = resources.getStringArray(filesResId);
                                    titles = resources.getStringArray(titlesResId);
                                    descriptions = resources.getStringArray(descriptionsResId);
                                    trackTypes = resources.getStringArray(trackTypesResId);

                                    playlist = this.playlistExpander
                                            .setSource(prototype.getSource())
                                            .setPlaylistMode(prototype.getPlaylistMode())
                                            .setRepeatMode(prototype.getRepeatMode())
                                            .setOwner(prototype.getOwner())
                                            .addTracks(files, titles, descriptions, trackTypes)
                                            .build();
                                }
                            }
                        }
                    }

                    // A cancelled expander wins; otherwise a status of CANCELLED_EXPANDING means
                    // the early check already reported, so nothing more is sent.
                    if (this.playlistExpander != null && this.playlistExpander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (this.status != PlaylistStatus.CANCELLED_EXPANDING) {
                        if (playlist != null) {
                            // EXPANDED is persisted and the result replaces the shared playlist
                            // before PLAYLIST_EXPANDED is sent with its id.
                            setStatus(PlaylistStatus.EXPANDED);

                            if (playlist != null) {
                                intent = new Intent();
                                intent.setAction("com.weldenia.ghinwa2016.Audio74609.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                                intent.addCategory(Intent.CATEGORY_DEFAULT);
                                Audio74609_PlaylistManager.currentPlaylist = playlist;
                                intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
                                sendBroadcast(intent);
                            }

                            // Saving happens synchronously in this same request, so the status
                            // passes EXPANDED, SAVING, then SAVED or ERROR_SAVING.
                            if (saveExpandedList) {
                                savePlaylist(playlist, filename);
                            }
                        } else {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, playlistId);
                        }
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }

            } else if ("com.weldenia.ghinwa2016.Audio74609.PlaylistManager.action.SAVE".equals(action)) {
                // SAVING is persisted before validation, so a missing playlist or filename still
                // shows SAVING briefly before savePlaylist sets ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                Playlist playlist = Audio74609_PlaylistManager.currentPlaylist;
                String filename = intent.getStringExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.FILENAME");
                savePlaylist(playlist, filename);
                
            } else if ("com.weldenia.ghinwa2016.Audio74609.PlaylistManager.action.CANCEL".equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }

    /**
     * Runs on the main thread as each intent is delivered, ahead of the worker queue, so CANCEL
     * reaches the work in progress at once; super still queues it and onHandleIntent ignores it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null && "com.weldenia.ghinwa2016.Audio74609.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
            this.cancelled = true;
            if (this.playlistFile != null) {
                this.playlistFile.state = TaskState.CANCELLED;
            }
            if (this.playlistExpander != null) {
                this.playlistExpander.cancel();
            }
            // stopSelf without a start id stops the service even if other requests are still
            // queued.
            stopSelf();
        }

        return super.onStartCommand(intent, flags, startId);
    }

}
