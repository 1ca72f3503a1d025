/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and announces each result through broadcasts. setStatus records every step both in the volatile
 * status field, which the outgoing error and not-loaded broadcasts read, and in a private
 * SharedPreferences file, which the static readStatus helpers read from other components. The
 * static currentPlaylist holds the last loaded or expanded playlist and is the input to EXPAND and
 * SAVE, so a LOAD or setCurrentPlaylist has to come first. CANCEL is caught on the main thread in
 * onStartCommand, where it sets flags that the worker checks after its long steps.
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

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Audio63254_PlaylistManager extends IntentService {
    /**
     * Actions handled by onHandleIntent; CANCEL acts earlier, in onStartCommand.
     */
    private static final String ACTION_LOAD =
            "com.weldenia.ghinwa2016.Audio63254.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND =
            "com.weldenia.ghinwa2016.Audio63254.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE =
            "com.weldenia.ghinwa2016.Audio63254.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL =
            "com.weldenia.ghinwa2016.Audio63254.PlaylistManager.action.CANCEL";

    /**
     * Outgoing broadcasts, each with CATEGORY_DEFAULT; ERROR includes the status name and, when
     * known, the file name or playlist id.
     */
    private static final String BROADCAST_PLAYLIST_LOADED =
            "com.weldenia.ghinwa2016.Audio63254.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED =
            "com.weldenia.ghinwa2016.Audio63254.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED =
            "com.weldenia.ghinwa2016.Audio63254.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED =
            "com.weldenia.ghinwa2016.Audio63254.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_ERROR =
            "com.weldenia.ghinwa2016.Audio63254.PlaylistManager.broadcast.ERROR";

    /**
     * These keys serve both incoming intents and outgoing broadcasts.
     */
    private static final String EXTRA_FILE_NAME =
            "com.weldenia.ghinwa2016.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS =
            "com.weldenia.ghinwa2016.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_STATUS =
            "com.weldenia.ghinwa2016.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID =
            "com.weldenia.ghinwa2016.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_FILES_RES_ID =
            "com.weldenia.ghinwa2016.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID =
            "com.weldenia.ghinwa2016.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID =
            "com.weldenia.ghinwa2016.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID =
            "com.weldenia.ghinwa2016.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE =
            "com.weldenia.ghinwa2016.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Default age limit when LOAD has no max-age extra: 24 × 60 × 60 × 1000 = 86,400,000 ms, one
     * day.
     */
    private static final long MAX_AGE_DAY_MILLISECS = 86400000L;

    /**
     * Private preferences file storing the last status under KEY_STATUS, so readStatus needs no
     * running service.
     */
    private static final String SHARED_PREFERENCES_FILE =
            "com.weldenia.ghinwa2016.Audio63254.PlaylistManager";
    private static final String KEY_STATUS = "STATUS";

    /**
     * Written on the main thread and read on the worker thread, hence volatile; nothing here
     * resets it, so it stays true for the rest of this service instance.
     */
    private volatile  boolean cancelRequested;
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Store for the current load or save; replaced per operation and marked cancelled from the
     * main thread by onStartCommand and onDestroy.
     */
    private volatile PlaylistStore playlistFile;
    /**
     * Expander for the current EXPAND request, held in a field so the main thread can cancel it
     * during build().
     */
    private volatile PlaylistExpander expander;

    /**
     * Static and shared across instances and the static accessors; set only by a successful load
     * or expansion, or by setCurrentPlaylist.
     */
    private static Playlist currentPlaylist;

    public Audio63254_PlaylistManager() {
        super("Audio63254_PlaylistManager");
    }

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Returns a playlist only when the store neither failed nor was cancelled and the file is
     * within maxAgeMillis; otherwise returns null with the reason in status. Example: a limit of
     * 86,400,000 and a file 25 hours old give fileAge 90,000,000, so status is STALE; a limit of 0
     * or less skips the age check.
     */
    private Playlist loadPlaylist(String fileName, long maxAgeMillis) {
        Playlist playlist = null;
        playlistFile = new PlaylistStore();

        if (playlistFile != null) {
            try {

                // Taken before load, so the age is counted from the start of the load.
                long now = System.currentTimeMillis();
                playlistFile.load(this, fileName);
                // If open() was cancelled, the status stays LOADING; if it failed without
                // throwing, the status becomes ERROR_LOADING. Either way null is returned.
                if (!playlistFile.isCancelled() && !playlistFile.hasFailed()) {
                    // A negative age, from a timestamp in the future, also counts as stale.
                    long fileAge = now - playlistFile.timestamp;
                        // Check if file is stale
                    if (maxAgeMillis > 0 && (fileAge < 0 || fileAge > maxAgeMillis))
                        setStatus(PlaylistStatus.STALE);
                    else {
                        playlist = playlistFile.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
                else if (!playlistFile.isCancelled())
                    setStatus(PlaylistStatus.ERROR_LOADING);

            }
            catch (FileNotFoundException fnfe) {
                // Must precede the IOException catch, because FileNotFoundException is a subclass
                // of it; NOT_FOUND reaches receivers in the not-loaded broadcast.
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException ioe) {
                ioe.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }

        }
        return playlist;
    }

    /**
     * UNKNOWN until a status has been written; the stored name is turned back into the enum with
     * valueOf.
     */
    static PlaylistStatus readStatus(ContextWrapper conxtext){
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences sp = conxtext.getSharedPreferences(SHARED_PREFERENCES_FILE,
                Context.MODE_PRIVATE);
        if (sp != null) {
            if (sp.contains(KEY_STATUS))
                status = PlaylistStatus.valueOf(sp.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /**
     * Based only on the persisted status, so it reflects the latest setStatus by any instance of
     * this service.
     */
    static boolean isLoadingOrExpanding(ContextWrapper conxtext){
        PlaylistStatus status = readStatus(conxtext);
        return (status == PlaylistStatus.LOADING ||
                status == PlaylistStatus.EXPANDING);
    }

    static boolean isExpanding(ContextWrapper conxtext){
        return (readStatus(conxtext) == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper conxtext){
        PlaylistStatus status = readStatus(conxtext);
        return (status == PlaylistStatus.SAVING ||
                status == PlaylistStatus.EXPANDING);
    }


    static Playlist getCurrentPlaylist(){
        return currentPlaylist;
    }

    @Override
    public void onCreate(){
        super.onCreate();
    }

    @Override
    public void onDestroy(){

        // A store that is saving is not cancelled, so destroying the service does not interrupt a
        // write; otherwise a pending or running store gets its state set to CANCELLED directly.
        if (this.status != PlaylistStatus.SAVING) {
            if (this.playlistFile != null) {
                if (this.playlistFile.isPending() || this.playlistFile.isRunning())
                    this.playlistFile.state = TaskState.CANCELLED;
            }
        }

        // The expander is cancelled through cancel(), whatever the status.
        if (this.expander != null) {
            if (this.expander.isPending() || this.expander.isRunning())
                this.expander.cancel();
        }

        super.onDestroy();
    }

    /**
     * Runs on the main thread ahead of the worker queue, so CANCEL reaches a request that
     * onHandleIntent is still processing.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_CANCEL.equals(action)) {
                cancelRequested = true;
                if (this.playlistFile != null)
                    this.playlistFile.state = TaskState.CANCELLED;
                if (this.expander != null)
                    this.expander.cancel();
                // super still receives the intent below, so it is queued too and later hits the
                // empty CANCEL branch of onHandleIntent.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);

    }

    /**
     * Every branch calls setStatus before broadcasting, because the broadcasts copy the status
     * field.
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        Playlist filePlaylist = null;
        boolean savePlaylist = false;

        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);

                final String fileName = intent.getStringExtra(EXTRA_FILE_NAME);
                final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                        MAX_AGE_DAY_MILLISECS);


                // A missing or empty name fails before any store is made.
                if (fileName == null || "".equals(fileName)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(fileName, null);
                }
                else {

                    filePlaylist = loadPlaylist(fileName, maxAgeMillis);

                    // Checked after loading and given priority over the result, so a playlist read
                    // just before CANCEL is dropped; a cancelled expander from an earlier EXPAND
                    // in this instance also triggers it.
                    if (cancelRequested|| (playlistFile != null && playlistFile.isCancelled()) ||
                            (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(fileName, null);
                    }
                    else {
                        if (filePlaylist != null) {

                            if (filePlaylist != null) {
                                Intent broadcast = new Intent();
                                broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
                                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                                // Status is already FRESH here; only a loaded playlist replaces
                                // currentPlaylist.
                                currentPlaylist = filePlaylist;
                                broadcast.putExtra(EXTRA_FILE_NAME, fileName);
                                sendBroadcast(broadcast);
                            }


                        }
                        else {

                            // Covers STALE, NOT_FOUND and ERROR_LOADING, which receivers tell
                            // apart by EXTRA_STATUS.
                            Intent broadcast = new Intent();
                            broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            broadcast.putExtra(EXTRA_STATUS, status.name());
                            broadcast.putExtra(EXTRA_FILE_NAME, fileName);
                            sendBroadcast(broadcast);
                        }
                    }
                }

            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist plist = null;
                // Expansion starts from the playlist currently held.
                Playlist source = currentPlaylist;

                if (source == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
                else {

                    // Taken before expansion so that each error broadcast names the source
                    // playlist.
                    String plistId = source.getId();
                    // Each extra is a string-array resource id, 0 when absent.
                    int filesId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titleId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionId =
                            intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypeId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

                    String fileName = intent.getStringExtra(EXTRA_FILE_NAME);
                    // A null name also passes, so a save may be requested without a name;
                    // savePlaylist then reports ERROR_SAVING.
                    if (!"".equals(fileName))
                        savePlaylist = intent.getBooleanExtra(EXTRA_SAVE,
                                false);

                    // An early cancel skips building, and the check below then sees only an
                    // expander left from a previous run.
                    if (cancelRequested) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, source.getId());
                    } else if (source != null) {
                        Resources resources = getResources();

                        if (resources != null) {
                            expander = new PlaylistExpander(source.getId(), source.getName());

                            if (expander != null) {

                                String[] lFileArray = resources.getStringArray(filesId);
                                String[] lTitleArray = resources.getStringArray(titleId);
                                String[] lDescriptionArray = resources.getStringArray(descriptionId);
                                String[] lTrackTypeArray = resources.getStringArray(trackTypeId);

                                // The result keeps the source's id, name, source, playlist mode,
                                // repeat mode and owner, with tracks from the four arrays in
                                // matching order.
                                plist = expander
                                        .setSource(source.getSource())
                                        .setPlaylistMode(source.getPlaylistMode())
                                        .setRepeatMode(source.getRepeatMode())
                                        .setOwner(source.getOwner())
                                        .addTracks(lFileArray,
                                                lTitleArray,
                                                lDescriptionArray,
                                                lTrackTypeArray)
                                        .build();
                            }
                        }
                    }

                    // Evaluated after build(), so a cancel during expansion overrides a produced
                    // playlist.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, plistId);
                    }
                    else {
                        // If plist is null, the status test on the else branch prevents an early
                        // cancel from also sending ERROR_EXPANDING.
                        if (plist != null) {
                            setStatus(PlaylistStatus.EXPANDED);

                            if (plist != null){
                                Intent broadcast = new Intent();
                                broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
                                broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                                // Set before sending, so receivers calling getCurrentPlaylist get
                                // the expanded playlist.
                                currentPlaylist = plist;
                                broadcast.putExtra(EXTRA_PLAYLIST_ID, plist.getId());
                                sendBroadcast(broadcast);
                            }

                            // Runs after the EXPANDED broadcast; status then goes to SAVING and on
                            // to SAVED or ERROR_SAVING, each with its own broadcast.
                            if (savePlaylist)
                                savePlaylist(plist, fileName);

                        } else if (status != PlaylistStatus.CANCELLED_EXPANDING) {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, plistId);
                        }
                    }
                }

            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                final String fileName = intent.getStringExtra(EXTRA_FILE_NAME);
                // Saves whatever currentPlaylist holds now.
                savePlaylist(currentPlaylist, fileName);

            } else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand
                ;
            }
        }

    }

    /**
     * Broadcasts SAVED after a successful write; a null playlist, a null or empty name, or an
     * IOException gives ERROR_SAVING and an error broadcast.
     */
    private void savePlaylist(Playlist playlist, String fileName) {
        if (playlist == null ||
                fileName == null ||
                "".equals(fileName)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(fileName, null);
        } else {

            setStatus(PlaylistStatus.SAVING);

            // The new store replaces playlistFile, so onStartCommand can cancel it; onDestroy
            // leaves it alone while status is SAVING.
            this.playlistFile = new PlaylistStore(playlist);
            if (playlistFile != null) {
                try {
                    playlistFile.save(this, fileName);
                    setStatus(PlaylistStatus.SAVED);

                    Intent broadcast = new Intent();
                    broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcast.putExtra(EXTRA_FILE_NAME, fileName);
                    sendBroadcast(broadcast);
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(fileName, null);
                }
            }
        }
    }

    /**
     * commit() is synchronous, so readStatus in a receiver of the next broadcast already sees this
     * value.
     */
    private void setStatus(PlaylistStatus newStatus){
        this.status = newStatus;
        SharedPreferences sp = getSharedPreferences(SHARED_PREFERENCES_FILE, Context.MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            if (editor != null) {
                editor.putString(KEY_STATUS, newStatus.name());
                editor.commit();
            }
        }
    }

    /**
     * The status field is copied into the broadcast, so callers set the failure status first; a
     * null file name or id is left out.
     */
    private void broadcastError(String fileName, String plistId){

        Intent errorBroadcast = new Intent();
        errorBroadcast.setAction(BROADCAST_ERROR);
        errorBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
        errorBroadcast.putExtra(EXTRA_STATUS, status.name());
        if (fileName != null)
            errorBroadcast.putExtra(EXTRA_FILE_NAME, fileName);
        if (plistId != null)
            errorBroadcast.putExtra(EXTRA_PLAYLIST_ID, plistId);
        sendBroadcast(errorBroadcast);

    }

}
