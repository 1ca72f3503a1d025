/*
 * Runs playlist jobs one intent at a time on the IntentService worker thread. LOAD reads a saved
 * playlist and keeps it only if it is young enough. EXPAND rebuilds the current playlist with
 * tracks from four string-array resources and may then save it, and SAVE writes the current
 * playlist to a file. The result sits in a static field that outlives this instance and is what
 * EXPAND and SAVE work on. Every state change goes through setStatus, which also persists it for
 * the static is* helpers, and outcomes go out as broadcasts.
 */
package com.weldenia.ghinwa2016;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Handles playlist tasks on a background thread: loading a playlist from
 * storage, expanding the current playlist with data from app resources,
 * and saving it to storage.<br>
 * <br>
 * Results are reported through broadcasts, and the current status is kept
 * in shared preferences so other components can query it.
 */
public class Audio85977_PlaylistManager extends IntentService {

    /**
     * Shared by every instance in the process. LOAD and EXPAND replace it on success, and EXPAND
     * and SAVE read it, so a SAVE with nothing set yet finds null and reports ERROR_SAVING.
     */
    private static Playlist currentPlaylist;
    /**
     * The store of the current load or save. It is volatile because onStartCommand and onDestroy
     * mark it cancelled from the main thread while onHandleIntent uses it on the worker thread.
     */
    private volatile PlaylistStore fileStore;
    /**
     * The builder of the current expansion, cancelled from the main thread in the same way. It is
     * kept after build, and LOAD also checks it for cancellation.
     */
    private volatile PlaylistExpander expander;
    /**
     * Set only by a CANCEL intent in onStartCommand. LOAD and EXPAND read it to report a cancelled
     * outcome.
     */
    private volatile boolean cancelled;
    /**
     * The last status this instance set, starting as UNKNOWN. broadcastError and the
     * PLAYLIST_NOT_LOADED broadcast copy its name, and onDestroy checks it for SAVING.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;


    public Audio85977_PlaylistManager() {
        super("Audio85977_PlaylistManager");
    }


    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }


    /**
     * Returns the stored playlist only when its timestamp is within cacheDuration of the moment
     * loading began; otherwise it returns null. Apart from cancellation inside the store, the
     * reason is recorded as STALE, NOT_FOUND or ERROR_LOADING. Assigning fileStore first lets a
     * CANCEL reach this load.
     */
    private Playlist loadPlaylist(final String filename, final long cacheDuration) {
        Playlist playlist = null;
        fileStore = new PlaylistStore();

        if (fileStore != null) {

            try {
                // Taken before load, so the age is measured from the start of the load rather than
                // its end.
                long currentTime = System.currentTimeMillis();
                fileStore.load(this, filename);

                // If the store reports cancellation without throwing, no status is set here and the
                // caller's LOADING stays in place. A failure without throwing sets ERROR_LOADING.
                if (!(fileStore.isCancelled() || fileStore.hasFailed())) {
                    // With the default cacheDuration of 86400000 ms, a timestamp 3600000 ms before
                    // currentTime gives fileAge 3600000, so the playlist is read and marked FRESH.
                    // A timestamp 90000000 ms old is STALE, and null is returned.
                    long fileAge = currentTime - fileStore.timestamp;
                    // A cacheDuration of zero or less turns the age check off. A negative fileAge,
                    // meaning a timestamp later than currentTime, counts as stale.
                    if ((cacheDuration <= 0) || ((fileAge >= 0) && (fileAge <= cacheDuration))) {
                        playlist = fileStore.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                } else if (fileStore.hasFailed()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            } catch (FileNotFoundException fnf) {
                // FileNotFoundException is a subclass of IOException, so its clause must come
                // first to report NOT_FOUND instead of ERROR_LOADING.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }


    /**
     * Reads the status last committed by setStatus in any instance, or UNKNOWN if none was stored.
     * valueOf throws IllegalArgumentException if the stored text is not a PlaylistStatus constant
     * name.
     */
    static PlaylistStatus readStatus(final ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        // Uses the same file name and key as setStatus; the two must stay in step.
        SharedPreferences prefs = context.getSharedPreferences("com.weldenia.ghinwa2016.Audio85977.PlaylistManager", MODE_PRIVATE);

        if (prefs != null) {
            if (prefs.contains("STATUS")) {
                String statusValue = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
                status = PlaylistStatus.valueOf(statusValue);
            }
        }

        return status;
    }


    static void setCurrentPlaylist(final Playlist playlist) {
        currentPlaylist = playlist;
    }


    /**
     * A null playlist, a null or empty filename, or an IOException falls through to ERROR_SAVING
     * and an error broadcast carrying filename. Only a completed save reaches SAVED and
     * PLAYLIST_SAVED.
     */
    private void savePlaylist(final Playlist playlist, final String filename) {
        if  (playlist != null && filename != null && !"".equals(filename)) {

            setStatus(PlaylistStatus.SAVING);
            // Replacing fileStore with the saving store means a later CANCEL or onDestroy acts on
            // this save, not on an earlier load.
            fileStore = new PlaylistStore(playlist);

            if (fileStore != null) {
                try {
                    // save() does not declare IOException but may still throw it
                    if (false) {
                        throw (IOException) null;
                    }
                    fileStore.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);

                    Intent intent = new Intent();
                    intent.setAction("com.weldenia.ghinwa2016.Audio85977.PlaylistManager.broadcast.PLAYLIST_SAVED");
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.FILENAME", filename);
                    sendBroadcast(intent);
                    // Returning here keeps the success path away from the ERROR_SAVING code below.
                    return;
                } catch (IOException saveError) {
                    saveError.printStackTrace();
                }
            }
        }

        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }


    /**
     * The field is set first so that broadcasts built right afterwards carry the new value.
     * commit() writes synchronously, so readStatus in another component sees the value once this
     * returns.
     */
    private void setStatus(final PlaylistStatus newStatus) {
        status = newStatus;

        SharedPreferences prefs = getSharedPreferences("com.weldenia.ghinwa2016.Audio85977.PlaylistManager", MODE_PRIVATE);

        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();

            if (editor != null) {
                editor.putString("STATUS", newStatus.name());
                editor.commit();
            }
        }
    }


    /**
     * The STATUS extra is read from the field, so callers must set the status before calling this.
     * The FILENAME and PLAYLIST_ID extras are added only when non-null.
     */
    private void broadcastError(final String filename, final String playlistId) {
        Intent intent = new Intent();
        intent.setAction("com.weldenia.ghinwa2016.Audio85977.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        sendBroadcast(intent);
    }


    /**
     * Reads the persisted value, so it reflects the last status committed by any instance, even
     * one that has since stopped.
     */
    static boolean isExpanding(final ContextWrapper context) {
        return (readStatus(context) == PlaylistStatus.EXPANDING);
    }


    static boolean isLoadingOrExpanding(final ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
    }


    static boolean isSavingOrExpanding(final ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
    }


    @Override
    public void onCreate() {
        super.onCreate();
    }


    @Override
    public void onDestroy() {
        // While the status is SAVING the store is left alone so the save can finish; the expander
        // is cancelled in every case.
        if (status != PlaylistStatus.SAVING) {
            if (fileStore != null) {
                if (fileStore.isPending() || fileStore.isRunning()) {
                    // The store is cancelled by setting its state field directly, whereas the
                    // expander has a cancel() method.
                    fileStore.state = TaskState.CANCELLED;
                }
            }
        }

        if (expander != null) {
            if (expander.isPending() || expander.isRunning()) {
                expander.cancel();
            }
        }

        super.onDestroy();
    }


    @Override
    protected void onHandleIntent(final Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

            // LOAD requires FILENAME. MAX_AGE_MILLISECS defaults to 86400000 ms, which is 24
            // hours.
            if ("com.weldenia.ghinwa2016.Audio85977.PlaylistManager.action.LOAD".equals(action)) {
                setStatus(PlaylistStatus.LOADING);

                String filename = intent.getStringExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.FILENAME");
                long cacheDurationMillisecs = intent.getLongExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.MAX_AGE_MILLISECS",
                        86400000L);

                // A null or empty filename skips loading entirely and reports ERROR_LOADING.
                if ((filename != null) && !"".equals(filename)) {
                    Playlist playlist = loadPlaylist(filename, cacheDurationMillisecs);
                    // Checked after loading. The cancel flag, a cancelled store or a cancelled
                    // expander turns any result, even a loaded playlist, into CANCELLED_LOADING.
                    if (!cancelled && (fileStore == null || !fileStore.isCancelled()) && (expander == null || !expander.isCancelled())) {

                        if (playlist != null) {
                            if (playlist != null) {
                                Intent broadcast = new Intent();
                                broadcast.setAction("com.weldenia.ghinwa2016.Audio85977.PlaylistManager.broadcast.PLAYLIST_LOADED");
                                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                                // Published as current before the broadcast is sent, so receivers
                                // can fetch it with getCurrentPlaylist.
                                setCurrentPlaylist(playlist);
                                broadcast.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.FILENAME", filename);
                                sendBroadcast(broadcast);
                            }
                        } else {
                            // With no playlist and no cancellation, STATUS carries the reason
                            // loadPlaylist set, for example STALE for an old file or NOT_FOUND for
                            // a missing one.
                            Intent broadcast = new Intent();
                            broadcast.setAction("com.weldenia.ghinwa2016.Audio85977.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            broadcast.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.STATUS", status.name());
                            broadcast.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.FILENAME", filename);
                            sendBroadcast(broadcast);
                        }
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if ("com.weldenia.ghinwa2016.Audio85977.PlaylistManager.action.EXPAND".equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                // This local shadows the static field and is a snapshot, so the expansion builds
                // from whichever playlist is current at this moment.
                Playlist currentPlaylist = getCurrentPlaylist();

                if (currentPlaylist != null) {
                    final Playlist playlist;
                    String currentPlaylistId = currentPlaylist.getId();

                    // Each of the four resource ids is 0 when its extra is absent, so callers pass
                    // all four.
                    int filesResId = intent.getIntExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.FILES_RES_ID", 0);

                    int titlesResId = intent.getIntExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.TITLES_RES_ID", 0);

                    int descriptionsResId = intent.getIntExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);

                    int trackTypesResId = intent.getIntExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);

                    String filename = intent.getStringExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.FILENAME");

                    // An empty filename turns saving off. A null filename keeps the extra's value,
                    // and savePlaylist then reports ERROR_SAVING.
                    boolean saveAfterExpanding = "".equals(filename) ? false
                            : intent.getBooleanExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

                    // The cancelled flag is set from onStartCommand and never reset.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPlaylist.getId());
                        playlist = null;
                    } else {
                        Resources resources = getResources();
                        if (resources != null) {
                            // The expander is stored in the field so onStartCommand or onDestroy
                            // can cancel it during build.
                            expander = new PlaylistExpander(currentPlaylist.getId(), currentPlaylist.getName());
                            if (expander != null) {
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);
                                // The id and name go to the constructor, and source, both modes
                                // and owner are copied from the current playlist. The resource
                                // arrays are then added as tracks in one call.
                                playlist = expander
                                        .setSource(currentPlaylist.getSource())
                                        .setPlaylistMode(currentPlaylist.getPlaylistMode())
                                        .setRepeatMode(currentPlaylist.getRepeatMode())
                                        .setOwner(currentPlaylist.getOwner())
                                        .addTracks(files, titles, descriptions, trackTypes)
                                        .build();
                            } else {
                                playlist = null;
                            }
                        } else {
                            playlist = null;
                        }
                    }

                    // A cancel arriving during build wins over a finished build: the playlist is
                    // dropped and CANCELLED_EXPANDING is reported.
                    if ((expander != null) && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, currentPlaylistId);
                    } else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);

                        if (playlist != null) {
                            Intent intentExpanded = new Intent();
                            intentExpanded.setAction("com.weldenia.ghinwa2016.Audio85977.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            intentExpanded.addCategory(Intent.CATEGORY_DEFAULT);
                            // Replaced before broadcasting, so receivers reading the current
                            // playlist get the expanded one.
                            setCurrentPlaylist(playlist);
                            intentExpanded.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
                            sendBroadcast(intentExpanded);
                        }

                        // Saving runs after EXPANDED has been broadcast, so the status then moves
                        // on to SAVING and then SAVED or ERROR_SAVING.
                        if (saveAfterExpanding) {
                            savePlaylist(playlist, filename);
                        }
                    } else if (status != PlaylistStatus.CANCELLED_EXPANDING) {
                        // Reached only when the status is not already CANCELLED_EXPANDING, so the
                        // cancelled-flag branch is not reported twice.
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, currentPlaylistId);
                    }
                } else {
                    // With no current playlist there is no id, so the error broadcast carries only
                    // its STATUS extra.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ("com.weldenia.ghinwa2016.Audio85977.PlaylistManager.action.SAVE".equals(action)) {
                // Set before validation, so the status reads SAVING until savePlaylist settles on
                // SAVED or ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                savePlaylist(getCurrentPlaylist(), intent.getStringExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.FILENAME"));
            } else if ("com.weldenia.ghinwa2016.Audio85977.PlaylistManager.action.CANCEL".equals(action)) {
                // Cancellation is handled in onStartCommand.
            }
        }
    }


    /**
     * Runs on the main thread before the intent is queued, so a CANCEL takes effect at once even
     * while the worker is busy with an earlier intent.
     */
    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        if (intent != null) {
            if ("com.weldenia.ghinwa2016.Audio85977.PlaylistManager.action.CANCEL".equals(intent.getAction())) {
                cancelled = true;

                if (fileStore != null) {
                    fileStore.state = TaskState.CANCELLED;
                }

                if (expander != null) {
                    expander.cancel();
                }

                // stopSelf leads to onDestroy, which cancels pending or running tasks again unless
                // the status is SAVING.
                stopSelf();
            }
        }

        // The CANCEL intent is still passed on and queued, and onHandleIntent takes no action for
        // it.
        return super.onStartCommand(intent, flags, startId);
    }

}
