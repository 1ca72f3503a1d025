/*
 * Keeps at most one MediaPlayer and replaces it for every track: load releases the old player,
 * prepares a new one asynchronously, and onPrepared starts it. Every state change goes through
 * setState, which copies the state into the playlist and broadcasts STATE_CHANGED with the player
 * type. Completion asks the playlist to advance, then loads its current item or stops. Any failure
 * to open or play a track stops the player and broadcasts ERROR.
 */
package com.weldenia.ghinwa2016;

import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.IBinder;

import java.io.IOException;

/**
 * Plays the playlist a screen hands it, one track at a time, with a MediaPlayer. Screens bind it
 * with the START action, give it their playlist (setPlaylist, then refresh) and start it with the
 * command actions below; it tells them what it does by the broadcasts their receivers read.
 * The playlist holds the current track, the play order and the repeat mode: the service moves
 * through it with next and previous.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    private static final String ACTION_PLAY = "com.weldenia.ghinwa2016.audio.action.PLAY";
    private static final String ACTION_PAUSE = "com.weldenia.ghinwa2016.audio.action.PAUSE";
    private static final String ACTION_STOP = "com.weldenia.ghinwa2016.audio.action.STOP";
    private static final String ACTION_NEXT = "com.weldenia.ghinwa2016.audio.action.NEXT";
    private static final String ACTION_PREVIOUS = "com.weldenia.ghinwa2016.audio.action.PREVIOUS";
    private static final String EXTRA_TRACK_INDEX = "com.weldenia.ghinwa2016.extra.TRACK_INDEX";
    private static final String EXTRA_PLAYER_TYPE = "com.weldenia.ghinwa2016.extra.PLAYER_TYPE";

    private final ServiceBinder binder = new ServiceBinder(this);
    private MediaPlayer player;
    private Playlist playlist;
    private AudioItem currentItem;
    private PlayerState state = PlayerState.Stopped;
    /**
     * Taken from the bind intent, overwritten by a PLAY intent that carries it, and sent with
     * every STATE_CHANGED broadcast.
     */
    private int playerType;
    /** Until a screen plays, pauses or stops something itself, an idle service asks to be started. */
    private boolean autoResume = true;

    @Override
    public IBinder onBind(Intent intent) {
        playerType = intent.getIntExtra(EXTRA_PLAYER_TYPE, 0);
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Null or unknown actions do nothing. NEXT and PREVIOUS are ignored until a playlist has
        // been set.
        String action = intent != null ? intent.getAction() : null;
        if (ACTION_PLAY.equals(action)) {
            playerType = intent.getIntExtra(EXTRA_PLAYER_TYPE, playerType);
            // -1 when no index is given; play then falls back to track 0.
            play(intent.getIntExtra(EXTRA_TRACK_INDEX, -1));
        } else if (ACTION_PAUSE.equals(action)) {
            pause();
        } else if (ACTION_STOP.equals(action)) {
            stop();
        } else if (ACTION_NEXT.equals(action) && playlist != null) {
            playlist.next(AdvanceReason.MANUAL);
            playCurrent();
        } else if (ACTION_PREVIOUS.equals(action) && playlist != null) {
            playlist.previous();
            playCurrent();
        }
        // The system does not recreate the service with a null intent if its process is killed.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Only the player is released; no STATE_CHANGED is sent on destroy.
        release();
        super.onDestroy();
    }

    public String getPlayAction() {
        return ACTION_PLAY;
    }

    public String getPauseAction() {
        return ACTION_PAUSE;
    }

    public String getStopAction() {
        return ACTION_STOP;
    }

    public String getNextAction() {
        return ACTION_NEXT;
    }

    public String getPreviousAction() {
        return ACTION_PREVIOUS;
    }

    /** Null until a screen hands one over. */
    public Playlist getPlaylist() {
        return playlist;
    }

    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
    }

    /** Brings the playlist just handed over in step with the player: its saved state is the service's. */
    public void refresh() {
        if (playlist != null)
            playlist.setPlayerState(state);
    }

    public void setAutoResume(boolean autoResume) {
        this.autoResume = autoResume;
    }

    /** Stopped and still waiting for a screen to start it. */
    public boolean isIdle() {
        return autoResume && state == PlayerState.Stopped;
    }

    public PlayerState getState() {
        return state;
    }

    /** The track last loaded; it stays after stop. Null before the first. */
    public AudioItem getCurrentItem() {
        return currentItem;
    }

    public boolean isPlaying() {
        return state == PlayerState.Playing;
    }

    public boolean isPaused() {
        return state == PlayerState.Paused;
    }

    /** A track is loaded: preparing, playing or paused. */
    public boolean hasTrack() {
        return state != PlayerState.Stopped;
    }

    /** Played from its URL (a remote file or a live stream) rather than from a bundled asset. */
    public boolean isStreaming() {
        return currentItem != null && !currentItem.isAsset();
    }

    /** The loaded track's title, or the no_track placeholder. */
    public String getNowPlayingText() {
        // hasTrack implies currentItem is set, since only load moves the state out of Stopped,
        // after assigning it.
        return hasTrack() ? currentItem.getTitle() : getString(R.string.no_track);
    }

    /** Milliseconds into the track, -1 while none is ready. */
    public int getPosition() {
        // The state check keeps position queries away from a player that is not yet prepared or
        // already released.
        return isReady() ? player.getCurrentPosition() : -1;
    }

    /** Milliseconds, -1 while no track is ready. */
    public int getDuration() {
        return isReady() ? player.getDuration() : -1;
    }

    public void seekTo(int position) {
        if (isReady()) {
            // The requested position is broadcast right away, without waiting for the seek to
            // complete.
            player.seekTo(position);
            broadcast(new Intent("com.weldenia.ghinwa2016.broadcast.POSITION_CHANGED")
                    .putExtra("com.weldenia.ghinwa2016.extra.SEEK_POSITION", position));
        }
    }

    public RepeatMode getRepeatMode() {
        return playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
    }

    public void setRepeatMode(RepeatMode repeatMode) {
        if (playlist != null)
            playlist.setRepeatMode(repeatMode);
    }

    public PlaylistMode getPlaylistMode() {
        return playlist != null ? playlist.getPlaylistMode() : PlaylistMode.SEQUENTIAL;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Preparing becomes Playing only here, once the asynchronous prepare has finished.
        mp.start();
        setState(PlayerState.Playing);
    }

    /** The playlist says what comes next: the following track, the same one, or none (stop). */
    @Override
    public void onCompletion(MediaPlayer mp) {
        // With no playlist, playCurrent finds no item and stops.
        if (playlist != null)
            playlist.next(AdvanceReason.COMPLETED);
        playCurrent();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        fail();
        // Returning true marks the error as handled, so the MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    /** Resumes the paused track if it is track index, else loads track index (the first if none). */
    private void play(int index) {
        if (playlist == null)
            return;
        // Example: a PLAY without an index sends -1, which becomes 0. If 0 is also invalid, as in
        // an empty playlist, nothing loads.
        if (!playlist.isValidIndex(index))
            index = 0;
        // Resuming requires the paused item to be the same track as the requested index; any other
        // track is loaded afresh.
        if (state == PlayerState.Paused && AudioItem.isSame(playlist.getItem(index), currentItem)) {
            player.start();
            setState(PlayerState.Playing);
        } else if (playlist.isValidIndex(index)) {
            playlist.setCurrentIndex(index);
            load(playlist.getItem(index));
        }
    }

    private void playCurrent() {
        AudioItem item = playlist != null ? playlist.getCurrentItem() : null;
        if (item != null)
            load(item);
        else
            stop();
    }

    private void load(AudioItem item) {
        // The old player is released before the new one is created, so at most one MediaPlayer is
        // held.
        release();
        currentItem = item;
        player = new MediaPlayer();
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        try {
            if (item.isAsset()) {
                // Example: folder "songs" and URI "a.mp3" open "songs/a.mp3". A null or empty
                // folder opens the URI at the asset root.
                String folder = playlist.getFolder();
                AssetFileDescriptor fd = getAssets().openFd(folder == null || folder.length() == 0
                        ? item.getUri() : folder + "/" + item.getUri());
                player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                // Closing the descriptor right after setDataSource leaves the player with its own
                // reference to the data.
                fd.close();
            } else {
                player.setDataSource(item.getUri());
            }
            player.prepareAsync();
        } catch (IOException | IllegalArgumentException e) {
            fail();
            // Returning skips Preparing and the track broadcasts, so screens see Stopped followed
            // by ERROR.
            return;
        }
        // Preparing is broadcast before TRACK_CHANGED and the title; Playing follows later, from
        // onPrepared.
        setState(PlayerState.Preparing);
        broadcast(new Intent("com.weldenia.ghinwa2016.broadcast.TRACK_CHANGED"));
        broadcast(new Intent("com.weldenia.ghinwa2016.broadcast.NOW_PLAYING_TEXT_CHANGED")
                .putExtra("com.weldenia.ghinwa2016.extra.NOW_PLAYING_TEXT", item.getTitle()));
    }

    private void pause() {
        // Ignored unless playing, including while a track is still preparing.
        if (state == PlayerState.Playing) {
            player.pause();
            setState(PlayerState.Paused);
        }
    }

    private void stop() {
        release();
        setState(PlayerState.Stopped);
    }

    /** The current track cannot be played: the screens get an ERROR naming it, and the player stops. */
    private void fail() {
        stop();
        // currentItem is always set here, because load assigns it before anything can fail.
        broadcast(new Intent("com.weldenia.ghinwa2016.broadcast.ERROR").putExtra(
                "com.weldenia.ghinwa2016.extra.ERROR_MESSAGE", getString(R.string.unable_to_play_track, currentItem.getTitle())));
    }

    private boolean isReady() {
        // Preparing is excluded, because position and duration are not available until the player
        // is prepared.
        return state == PlayerState.Playing || state == PlayerState.Paused;
    }

    private void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private void setState(PlayerState state) {
        this.state = state;
        // The playlist gets a copy on every change, as refresh gives one to a playlist handed over
        // later.
        if (playlist != null)
            playlist.setPlayerState(state);
        broadcast(new Intent("com.weldenia.ghinwa2016.broadcast.STATE_CHANGED")
                .putExtra("com.weldenia.ghinwa2016.extra.STATE", state.name())
                .putExtra("com.weldenia.ghinwa2016.extra.PLAYER_TYPE", playerType));
    }

    private void broadcast(Intent intent) {
        // Every broadcast gets CATEGORY_DEFAULT, as the other services here add to theirs.
        sendBroadcast(intent.addCategory(Intent.CATEGORY_DEFAULT));
    }
}
