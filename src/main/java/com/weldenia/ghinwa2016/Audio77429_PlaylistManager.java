/*
 * Runs playlist load, expand and save jobs on the IntentService worker thread, one queued intent
 * at a time, around one static current playlist. LOAD reads a file through PlaylistStore and keeps
 * it as current only when its timestamp is within the maximum age. EXPAND feeds the current
 * playlist and four string-array resources to PlaylistExpander, and may save the result. SAVE
 * writes the current playlist out. Each step records its status in a field and in private shared
 * preferences, read by the static helpers, and announces its outcome by broadcast. CANCEL is
 * intercepted in onStartCommand, which flags the worker and cancels the active store or expander.
 */
package com.weldenia.ghinwa2016;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audio77429_PlaylistManager extends IntentService {

    /**
     * Latest status, also persisted by setStatus. It is volatile because the worker writes it and
     * onDestroy reads it on the main thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * The store of the latest load or save. The main thread marks it CANCELLED through this field
     * while the worker may still be using it.
     */
    private volatile PlaylistStore playlistStore;
    private volatile PlaylistExpander expander;
    /**
     * Set only by CANCEL and never reset here, so every later LOAD or EXPAND on this instance ends
     * as cancelled.
     */
    private volatile boolean cancelled;
    /**
     * Static so that it survives the service stopping between intents. LOAD and EXPAND replace it,
     * while EXPAND and SAVE read it.
     */
    private static Playlist currentPlaylist;


    public Audio77429_PlaylistManager()
    {
        super("Audio77429_PlaylistManager");
    }


    static Playlist getCurrentPlaylist()
    {
        return currentPlaylist;
    }

    /**
     * Returns null unless the file loaded and is fresh enough. A cancelled load that throws
     * nothing leaves the caller's status in place; a failed one sets ERROR_LOADING.
     */
    private Playlist loadPlaylist(final String filename, final long maxAge)
    {
        Playlist playlist = null;
        playlistStore = new PlaylistStore();
        if (playlistStore == null)
            return playlist;

        try {
            // The time is taken before the load, so the age is measured from when loading began.
            long now = System.currentTimeMillis();
            playlistStore.load(this, filename);
            // A store that was cancelled without failing sets no status, which leaves LOADING for
            // the caller to replace.
            if (! playlistStore.isCancelled() && ! playlistStore.hasFailed())
            {
                long age = now - playlistStore.timestamp;
                // A maxAge of 0 or less accepts any age. With maxAge 86400000 ms and a file
                // stamped 3600000 ms before now, the age is within range and gives FRESH. A future
                // timestamp makes the age negative, which gives STALE.
                if (maxAge <= 0 || (age >= 0 && age <= maxAge))
                {
                    playlist = playlistStore.getPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);   // file loaded OK
                }
                else
                {
                    setStatus(PlaylistStatus.STALE);   // file loaded but old
                }
            }
            else if (playlistStore.hasFailed())
            {
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        catch (FileNotFoundException e)
        {
            setStatus(PlaylistStatus.NOT_FOUND);
        }
        catch (IOException e)
        {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }

        return playlist;
    }

    /**
     * Returns UNKNOWN until setStatus has written a value. valueOf throws if the stored text names
     * no constant.
     */
    static PlaylistStatus readStatus(final ContextWrapper contextWrapper)
    {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = contextWrapper.getSharedPreferences("com.weldenia.ghinwa2016.Audio77429.PlaylistManager", MODE_PRIVATE);
        if (prefs != null  &&  prefs.contains("STATUS"))
        {
            String statusString = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
            status = PlaylistStatus.valueOf(statusString);
        }

        return status;
    }

    static void setCurrentPlaylist(final Playlist playlist)
    {
        currentPlaylist = playlist;
    }

    /**
     * Requires a non-null playlist and a non-empty filename. If either is missing, or save throws
     * IOException, it falls through to ERROR_SAVING and the error broadcast. Success broadcasts
     * PLAYLIST_SAVED and returns early.
     */
    private void savePlaylist(final Playlist playlist, final String filename)
    {
        if (playlist != null  &&  filename != null  &&  ! "".equals(filename))
        {
            // SAVE has already set this. It matters after an expand, where the status was EXPANDED
            // until now.
            setStatus(PlaylistStatus.SAVING);
            playlistStore = new PlaylistStore(playlist);
            if (playlistStore == null)
                return;
            try {
                playlistStore.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                Intent intent = new Intent();
                intent.setAction("com.weldenia.ghinwa2016.Audio77429.PlaylistManager.broadcast.PLAYLIST_SAVED");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.FILENAME", filename);
                sendBroadcast(intent);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Error saving file.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    /**
     * commit is synchronous, so the value is stored before any broadcast that follows this call.
     */
    private void setStatus(PlaylistStatus status)
    {
        this.status = status;
        SharedPreferences prefs = getSharedPreferences("com.weldenia.ghinwa2016.Audio77429.PlaylistManager", MODE_PRIVATE);
        if (prefs != null)
        {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null)
            {
                editor.putString("STATUS", status.name());
                editor.commit();
            }
        }
    }

    /**
     * The status field is sent as the reason, so callers set the status first.
     */
    private void broadcastError(final String filename, final String playlistId)
    {
        Intent intent = new Intent();
        intent.setAction("com.weldenia.ghinwa2016.Audio77429.PlaylistManager.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.STATUS", status.name());
        if (filename != null)
            intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.FILENAME", filename);
        if (playlistId != null)
            intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        sendBroadcast(intent);
    }

    /**
     * These read the persisted status, so they reflect the last recorded step even when no
     * instance of the service is running.
     */
    static boolean isExpanding(ContextWrapper contextWrapper)
    {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper)
    {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.LOADING  ||  status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper)
    {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.SAVING  ||  status == PlaylistStatus.EXPANDING;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
    }

    @Override
    public void onDestroy()
    {
        // A store in use is cancelled unless the status is SAVING, which lets a save in progress
        // complete.
        if (status != PlaylistStatus.SAVING  &&  playlistStore != null  &&  (playlistStore.isPending() || playlistStore.isRunning()))
        {
            playlistStore.state = TaskState.CANCELLED;
        }

        if (expander != null  &&  (expander.isPending() || expander.isRunning()))
        {
            expander.cancel();
        }

        super.onDestroy();
    }

    /**
     * Runs on the worker thread. Intents are handled one after another in arrival order.
     */
    @Override
    protected void onHandleIntent(final Intent intent)
    {
        if (intent == null)
            return;

        final String action = intent.getAction();

        if ("com.weldenia.ghinwa2016.Audio77429.PlaylistManager.action.LOAD".equals(action))
        {
            setStatus(PlaylistStatus.LOADING);
            String filename = intent.getStringExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.FILENAME");
            // The default maximum age is 86400000 ms, which is 24 × 60 × 60 × 1000, one day.
            long maxAge = intent.getLongExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

            if (filename == null  ||  "".equals(filename))
            {
                // Missing or blank filename extra in intent.
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
                return;
            }
            Playlist playlist = loadPlaylist(filename, maxAge);

            // Cancellation is checked after the load and replaces whatever status loadPlaylist
            // set, including FRESH.
            if (cancelled  ||  (playlistStore != null  &&  playlistStore.isCancelled())  ||  (expander != null  &&  expander.isCancelled()))
            {
                // We were told to cancel.
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(filename, null);
                return;
            }

            if (playlist != null)
            {
                if (playlist != null)
                {
                    // Loaded OK: Broadcast a notification of success.
                    Intent succeededIntent = new Intent();
                    succeededIntent.setAction("com.weldenia.ghinwa2016.Audio77429.PlaylistManager.broadcast.PLAYLIST_LOADED");
                    succeededIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // This is assigned before the broadcast, so receivers reading
                    // getCurrentPlaylist see the loaded playlist.
                    Audio77429_PlaylistManager.currentPlaylist = playlist;
                    succeededIntent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.FILENAME", filename);
                    sendBroadcast(succeededIntent);
                }
            }
            else
            {
                // Did not load OK: Broadcast a notification of failure.
                Intent failedIntent = new Intent();
                failedIntent.setAction("com.weldenia.ghinwa2016.Audio77429.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                failedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                // STATUS tells why: NOT_FOUND, STALE or ERROR_LOADING.
                failedIntent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.STATUS", status.name());
                failedIntent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.FILENAME", filename);
                sendBroadcast(failedIntent);
            }
        }
        else if ("com.weldenia.ghinwa2016.Audio77429.PlaylistManager.action.EXPAND".equals(action))
        {
            setStatus(PlaylistStatus.EXPANDING);
            Playlist newPlaylist = null;
            Playlist initialPlaylist = Audio77429_PlaylistManager.currentPlaylist;

            // Needs a current playlist from an earlier LOAD or from setCurrentPlaylist.
            if (initialPlaylist == null)
            {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }
            String initialPlaylistId = initialPlaylist.getId();

            // Handle intent parameters
            int filesId = intent.getIntExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.FILES_RES_ID", 0);
            int titlesId = intent.getIntExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.TITLES_RES_ID", 0);
            int descriptionsId = intent.getIntExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
            int trackTypesId = intent.getIntExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
            String filename = intent.getStringExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.FILENAME");
            // A null filename passes the empty check. With the flag set, the later savePlaylist
            // call then reports ERROR_SAVING.
            boolean saveAfterExpanding = (! "".equals(filename)  &&  intent.getBooleanExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false));

            // There is no return here, so control falls through to the result checks below with
            // newPlaylist still null.
            if (cancelled)
            {
                // We were asked to cancel before starting
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, initialPlaylist.getId());
            }
            else if (initialPlaylist != null)
            {
                // Expand playlist.
                Resources resources = getResources();
                if (resources != null)
                {
                    expander = new PlaylistExpander(initialPlaylist.getId(), initialPlaylist.getName());
                    if (expander != null)
                    {
                        String[] files = resources.getStringArray(filesId);
                        String[] titles = resources.getStringArray(titlesId);
                        String[] descriptions = resources.getStringArray(descriptionsId);
                        String[] trackTypes = resources.getStringArray(trackTypesId);

                        // The new playlist keeps the initial id, name, source, owner and modes,
                        // and takes its tracks from the four parallel arrays.
                        newPlaylist = expander.setSource(initialPlaylist.getSource())
                                .setOwner(initialPlaylist.getOwner())
                                .setPlaylistMode(initialPlaylist.getPlaylistMode())
                                .setRepeatMode(initialPlaylist.getRepeatMode())
                                .addTracks(files, titles, descriptions, trackTypes)
                                .build();
                    }
                }
            }

            // The expander can be cancelled from the main thread while build runs. That case wins
            // even if build returned a playlist.
            if (expander != null  &&  expander.isCancelled())
            {
                // We were told to cancel.
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, initialPlaylistId);
            }
            else if (newPlaylist != null)
            {
                // The old playlist was expanded OK. It becomes the current (latest) playlist.
                setStatus(PlaylistStatus.EXPANDED);

                if (newPlaylist != null)
                {
                    // Broadcast a notification of success.
                    Intent succeededIntent = new Intent();
                    succeededIntent.setAction("com.weldenia.ghinwa2016.Audio77429.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                    succeededIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // This is assigned before the broadcast, so receivers see the expanded
                    // playlist as current.
                    Audio77429_PlaylistManager.currentPlaylist = newPlaylist;
                    succeededIntent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.PLAYLIST_ID", newPlaylist.getId());
                    sendBroadcast(succeededIntent);
                }
                // The save follows the success broadcast, moving the status from EXPANDED to SAVED
                // or ERROR_SAVING.
                if (saveAfterExpanding)
                {
                    savePlaylist(newPlaylist, filename);
                }
            }
            else if (status != PlaylistStatus.CANCELLED_EXPANDING)
            {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null,  initialPlaylistId);
            }
        }
        else if ("com.weldenia.ghinwa2016.Audio77429.PlaylistManager.action.SAVE".equals(action))
        {
            setStatus(PlaylistStatus.SAVING);
            savePlaylist(currentPlaylist, intent.getStringExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.FILENAME"));
        }
        else if ("com.weldenia.ghinwa2016.Audio77429.PlaylistManager.action.CANCEL".equals(action))
        {
            // The overridden onStartCommand() will intercept this before onHandleIntent() is called.
        }
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId)
    {
        // Runs on the main thread as the intent arrives, ahead of the queue, so cancelling does
        // not wait for the running job. stopSelf leads to onDestroy. The CANCEL intent still
        // reaches super, and onHandleIntent ignores it.
        if (intent != null  &&  "com.weldenia.ghinwa2016.Audio77429.PlaylistManager.action.CANCEL".equals(intent.getAction()))
        {
            // Intercept cancel command here.
            cancelled = true;
            if (playlistStore != null)
            {
                playlistStore.state = TaskState.CANCELLED;
            }
            if (expander != null)
            {
                expander.cancel();
            }
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
