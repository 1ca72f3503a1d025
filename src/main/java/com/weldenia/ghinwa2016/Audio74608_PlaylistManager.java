/*
 * Background service that loads, expands and saves a playlist, one queued request at a time, and
 * reports each outcome by broadcast. onHandleIntent dispatches on the intent action. LOAD reads a
 * stored playlist through a PlaylistStore and checks its age. EXPAND builds a new playlist from
 * the current one plus four string-array resources through a PlaylistExpander, and SAVE writes the
 * current playlist. The result lives in a static field, so EXPAND and SAVE act on whatever an
 * earlier LOAD, EXPAND or setCurrentPlaylist left there, and every status change is persisted to
 * shared preferences so the static query helpers can read it from any context.
 */
package com.weldenia.ghinwa2016;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio74608_PlaylistManager extends IntentService {


    /**
     * Expander from the latest EXPAND, kept in a volatile field so onStartCommand and onDestroy,
     * which run on the main thread, can cancel it while the worker thread is building.
     */
    private volatile PlaylistExpander playlistExpander;
    /**
     * Static, so the playlist outlives a single service instance and is shared with the static
     * getter and setter; EXPAND and SAVE read it, LOAD and EXPAND replace it.
     */
    private static Playlist currentPlaylist;



    /**
     * Store used by the most recent load or save; each call to loadPlaylist or savePlaylist
     * replaces it, and cancellation marks its state as cancelled.
     */
    private volatile PlaylistStore playlistFile;
    /**
     * Set only by a CANCEL in onStartCommand and never cleared, so every later LOAD or EXPAND
     * handled by this instance ends as cancelled.
     */
    private volatile boolean cancelled;
    /**
     * In-memory copy of the last status passed to setStatus; broadcastError and the not-loaded
     * broadcast send its name, and onDestroy checks it before cancelling the store.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    
    

    public Audio74608_PlaylistManager() {
        super("Audio74608_PlaylistManager");
    }

    
    
    

    /**
     * Returns the stored playlist only when the store opens without stopping or failing and the
     * file is young enough; otherwise returns null and leaves the reason in the status (STALE,
     * NOT_FOUND or ERROR_LOADING).
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        long now;
        long age;
        Playlist playlist = null;

        this.playlistFile = new PlaylistStore();
        if (this.playlistFile != null) {
            try {
                // The clock is read before open, so the measured age leaves out the time spent
                // opening the file.
                now = System.currentTimeMillis();

                this.playlistFile.open(this, filename);
                if (!this.playlistFile.isStopped() && !this.playlistFile.isFailed()) {
                    // Example: with the default maxAge of 86400000 and lastModified 90000000 ms
                    // before now, age exceeds maxAge and the result is STALE with a null playlist;
                    // a negative age (timestamp ahead of the clock) is also stale.
                    age = now - this.playlistFile.lastModified;
                    // a non-positive max age accepts any stored playlist
                    if (maxAge <= 0L || (maxAge > 0L && age >= 0L && age <= maxAge)) {
                        // FRESH is recorded only after read succeeds; an IOException from read
                        // lands in the catch below and sets ERROR_LOADING instead.
                        playlist = this.playlistFile.read(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                } else {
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
     * Returns UNKNOWN when no status has ever been stored; the stored name comes from setStatus
     * via name(), so valueOf maps it back to the same constant.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences;

        preferences = context.getSharedPreferences("com.weldenia.ghinwa2016.Audio74608.PlaylistManager", 0);
        if (preferences != null && preferences.contains("STATUS")) {
            String statusName = preferences.getString("STATUS", "UNKNOWN");
            status = PlaylistStatus.valueOf(statusName);
        }

        return status;
    }


    


    static void setCurrentPlaylist(Playlist playlist) {
        Audio74608_PlaylistManager.currentPlaylist = playlist;
    }


    



    /**
     * Needs a non-null playlist and a non-empty filename; otherwise it records ERROR_SAVING and
     * sends the error broadcast carrying whatever filename was given.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        Intent intent;

        if (playlist != null && filename != null && !"".equals(filename)) {

            setStatus(PlaylistStatus.SAVING);

            // Replaces the loading store with one wrapping the playlist; because status is SAVING
            // from here until write returns, onDestroy leaves this store running.
            this.playlistFile = new PlaylistStore(playlist);
            if (this.playlistFile != null) {
                try {
                    this.playlistFile.write(this, filename);

                    // SAVED is persisted before PLAYLIST_SAVED is sent, so a receiver calling
                    // readStatus sees the finished state.
                    setStatus(PlaylistStatus.SAVED);

                    intent = new Intent();
                    intent.setAction("com.weldenia.ghinwa2016.Audio74608.PlaylistManager.broadcast.PLAYLIST_SAVED");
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
     * commit writes synchronously, so by the time a caller sends the next broadcast the new status
     * is already readable through readStatus.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;

        SharedPreferences preferences = getSharedPreferences("com.weldenia.ghinwa2016.Audio74608.PlaylistManager", 0);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                editor.commit();
            }
        }
    }



    /**
     * The STATUS extra is taken from the field, so callers must call setStatus first; the filename
     * and playlist id extras are added only when non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent intent;

        intent = new Intent();
        intent.setAction("com.weldenia.ghinwa2016.Audio74608.PlaylistManager.broadcast.ERROR");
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
     * Reads the persisted status, so it answers without touching a running instance; if the
     * process ends mid-expansion the stored value stays EXPANDING until the next setStatus.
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
     * Cancels a busy store unless a save is under way, so a write already in progress is not cut
     * short, then cancels an expander that is still active or busy.
     */
    @Override
    public void onDestroy() {

        if (status != PlaylistStatus.SAVING && playlistFile != null && (playlistFile.isRunning() || playlistFile.isPending())) {
            this.playlistFile.state = TaskState.CANCELLED;
        }

        if (this.playlistExpander != null && (this.playlistExpander.isActive() || this.playlistExpander.isBusy())) {
            this.playlistExpander.cancel();
        }

        super.onDestroy();
    }



    /**
     * IntentService calls this on its worker thread, one intent at a time, so LOAD, EXPAND and
     * SAVE never overlap within one instance.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        String action;

        if (intent != null) {
            action = intent.getAction();

            if ("com.weldenia.ghinwa2016.Audio74608.PlaylistManager.action.LOAD".equals(action)) {
                // LOADING is persisted first so isLoadingOrExpanding reports true for the whole
                // load.
                setStatus(PlaylistStatus.LOADING);

                String filename = intent.getStringExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.FILENAME");
                // The default of 86400000 ms is 24 hours; a zero or negative value disables the
                // age check in loadPlaylist.
                long maxAge = intent.getLongExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

                if (filename != null && !"".equals(filename)) {
                    Playlist playlist = loadPlaylist(filename, maxAge);

                    // Any cancel signal after loading, whether the flag, a stopped store or a
                    // cancelled expander left from an earlier EXPAND, turns the outcome into
                    // CANCELLED_LOADING even when a playlist was read.
                    if (!this.cancelled && (this.playlistFile == null || !this.playlistFile.isStopped()) && (this.playlistExpander == null || !this.playlistExpander.isCancelled())) {
                        if (playlist != null) {
                            if (playlist != null) {
                                intent = new Intent();
                                intent.setAction("com.weldenia.ghinwa2016.Audio74608.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                intent.addCategory(Intent.CATEGORY_DEFAULT);
                                // The playlist becomes the shared current one before the
                                // broadcast, so receivers can fetch it with getCurrentPlaylist.
                                Audio74608_PlaylistManager.currentPlaylist = playlist;
                                intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.FILENAME", filename);
                                sendBroadcast(intent);
                            }
                        } else {
                            // The not-loaded broadcast carries the status loadPlaylist left, such
                            // as STALE or NOT_FOUND, so receivers can tell why nothing was loaded.
                            intent = new Intent();
                            intent.setAction("com.weldenia.ghinwa2016.Audio74608.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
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

            } else if ("com.weldenia.ghinwa2016.Audio74608.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                // The expansion starts from the shared current playlist; with none present the
                // request ends as ERROR_EXPANDING with neither filename nor id in the broadcast.
                Playlist prototype = Audio74608_PlaylistManager.getCurrentPlaylist();
                
                if (prototype != null) {
                    String playlistId  = prototype.getId();
                    Playlist playlist = null;

                    // Each missing resource id defaults to 0; getStringArray throws
                    // Resources.NotFoundException for an id that names no array.
                    int filesResId = intent.getIntExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = intent.getIntExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResId = intent.getIntExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResId = intent.getIntExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String filename = intent.getStringExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.FILENAME");
                    // Saving needs the flag set and a filename other than the empty string; a null
                    // filename passes this test and savePlaylist then reports ERROR_SAVING.
                    boolean saveExpandedList = !("".equals(filename)) && intent.getBooleanExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

                    // The cancel flag is checked once before building; a CANCEL arriving during
                    // the build is caught afterwards through the expander's isCancelled.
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

                                // The expander is stored in the field before building so a
                                // concurrent CANCEL or onDestroy can reach it mid-build.
                                this.playlistExpander = new PlaylistExpander(prototype.getId(), prototype.getName());
                                if (this.playlistExpander != null) {
                                    files = resources.getStringArray(filesResId);
                                    titles = resources.getStringArray(titlesResId);
                                    descriptions = resources.getStringArray(descriptionsResId);
                                    trackTypes = resources.getStringArray(trackTypesResId);

                                    playlist = this.playlistExpander
                                            .withTitle(prototype.getTitle())
                                            .withArtist(prototype.getArtist())
                                            .withAlbum(prototype.getAlbum())
                                            .withUrl(prototype.getUrl())
                                            .withEntries(files, titles, descriptions, trackTypes)
                                            .build();
                                }
                            }
                        }
                    }

                    // Outcomes are tested in order: already reported as cancelled, cancelled
                    // during the build, then built or not built.
                    if (this.status == PlaylistStatus.CANCELLED_EXPANDING) {
                        // already reported as cancelled above
                    } else if (this.playlistExpander != null && this.playlistExpander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else {
                        if (playlist != null) {
                            // EXPANDED is persisted and the new playlist replaces the prototype as
                            // current before PLAYLIST_EXPANDED is sent.
                            setStatus(PlaylistStatus.EXPANDED);

                            if (playlist != null) {
                                intent = new Intent();
                                intent.setAction("com.weldenia.ghinwa2016.Audio74608.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                                intent.addCategory(Intent.CATEGORY_DEFAULT);
                                Audio74608_PlaylistManager.currentPlaylist = playlist;
                                intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
                                sendBroadcast(intent);
                            }

                            // The save runs synchronously in this handler, so the status moves
                            // EXPANDED, SAVING, then SAVED or ERROR_SAVING, and any PLAYLIST_SAVED
                            // follows PLAYLIST_EXPANDED.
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

            } else if ("com.weldenia.ghinwa2016.Audio74608.PlaylistManager.action.SAVE".equals(action)) {
                // SAVING is persisted before the checks in savePlaylist, so a null current
                // playlist or filename still passes through SAVING before ending as ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                Playlist playlist = Audio74608_PlaylistManager.currentPlaylist;
                String filename = intent.getStringExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.FILENAME");
                savePlaylist(playlist, filename);
                
            } else if ("com.weldenia.ghinwa2016.Audio74608.PlaylistManager.action.CANCEL".equals(action)) {
                // cancelling is handled in onStartCommand
            }
        }
    }

    /**
     * Runs on the main thread as each intent arrives, before IntentService queues it, so CANCEL
     * takes effect at once instead of waiting behind the current request; super still queues the
     * CANCEL intent, which onHandleIntent ignores.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null && "com.weldenia.ghinwa2016.Audio74608.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
            this.cancelled = true;
            if (this.playlistFile != null) {
                this.playlistFile.state = TaskState.CANCELLED;
            }
            if (this.playlistExpander != null) {
                this.playlistExpander.cancel();
            }
            // stopSelf with no start id stops the service regardless of requests still waiting in
            // the queue.
            stopSelf();
        }

        return super.onStartCommand(intent, flags, startId);
    }

}
