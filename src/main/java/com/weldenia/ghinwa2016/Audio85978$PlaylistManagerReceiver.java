/*
 * Applies the replies of the playlist manager service to the activity. LOADED and EXPANDED both
 * take the manager's current playlist, reapply the repeat and shuffle modes read from preferences,
 * hand it to the audio service through syncServicePlaylist, rebind the list and refresh the mode
 * icons; LOADED also saves the playlist and restores the seek bar and the paused blink. NOT_LOADED
 * falls back to expandPlaylist, which sends an EXPAND request to the manager. The refresh spinner
 * is hidden after an expansion or an expansion error.
 */
package com.weldenia.ghinwa2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio85978$PlaylistManagerReceiver extends BroadcastReceiver
{
    final Audio85978 activity;

    public Audio85978$PlaylistManagerReceiver(Audio85978 activity)
    {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Decides whether the explicit setPlaylist and refresh on the service run after
        // syncServicePlaylist; cleared when there is no service or the service holds a different,
        // non-matching playlist.
        boolean attachToService = true;
        String action = intent.getAction();
        if ("com.weldenia.ghinwa2016.Audio85978.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
        {
            // The comparison uses the activity's old playlist, because it runs before the loaded
            // one replaces it.
            if ((this.activity.audioService == null) || ((this.activity.audioService.getPlaylist() != null) && (!this.activity.audioService.getPlaylist().matches(this.activity.playlist))))
                attachToService = false;
            // Modes are read from preferences before the swap and then forced onto the loaded
            // playlist, so the user's stored choice wins over whatever the loaded playlist
            // carries.
            RepeatMode repeatMode = this.activity.getRepeatMode();
            PlaylistMode playlistMode = this.activity.getShuffleMode();
            Playlist loadedPlaylist = Audio85978_PlaylistManager.getCurrentPlaylist();
            // With no current playlist in the manager, nothing else in this branch runs.
            if (loadedPlaylist != null)
            {
                this.activity.playlist = loadedPlaylist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlaylistMode(playlistMode);
                Audio85978.syncServicePlaylist(this.activity, this.activity.playlist);
                Audio85978.showList(this.activity, this.activity.getListView());
                Audio85978.updateModeIcons(this.activity);
                // Sends the loaded playlist, with the modes just applied, back to the manager to
                // be written to its file.
                this.activity.savePlaylist();
                if (attachToService)
                {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.refresh();
                }
                Audio85978 current = this.activity;
                Audio85978.playingFlag();
                this.activity.updateSeekBar();
                Audio85978 current1 = this.activity;
                Audio85978.positionFlag();
                // A playlist loaded while the service is paused on it restarts the blinking time
                // display used for the paused state.
                if ((this.activity.audioService != null) && (this.activity.isPlayingPlaylist()) && (this.activity.audioService.getState() == PlayerState.Paused))
                    Audio85978.startTimeBlink(this.activity);
                Audio85978 current2 = this.activity;
                Audio85978.cacheFlag();
            }
        }
        else if ("com.weldenia.ghinwa2016.Audio85978.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
        {
            // No stored playlist could be loaded, so it is rebuilt from the resource arrays
            // instead.
            this.activity.expandPlaylist();
        }
        else if ("com.weldenia.ghinwa2016.Audio85978.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
        {
            // Same test as for a loaded playlist, again against the activity's playlist before it
            // is replaced.
            if ((this.activity.audioService == null) || ((this.activity.audioService.getPlaylist() != null) && (!this.activity.audioService.getPlaylist().matches(this.activity.playlist))))
                attachToService = false;
            RepeatMode repeatMode = this.activity.getRepeatMode();
            PlaylistMode playlistMode = this.activity.getShuffleMode();
            Playlist expandedPlaylist = Audio85978_PlaylistManager.getCurrentPlaylist();
            if (expandedPlaylist != null)
            {
                this.activity.playlist = expandedPlaylist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlaylistMode(playlistMode);
                Audio85978.syncServicePlaylist(this.activity, this.activity.playlist);
                Audio85978.showList(this.activity, this.activity.getListView());
                Audio85978.updateModeIcons(this.activity);
                if (attachToService)
                {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.refresh();
                }
                Audio85978 current = this.activity;
                Audio85978.cacheFlag();
            }
            // Runs whether or not a playlist was produced, ending the spinner that expandPlaylist
            // started.
            this.activity.hideRefreshProgress();
        }
        else if (!"com.weldenia.ghinwa2016.Audio85978.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                && "com.weldenia.ghinwa2016.Audio85978.PlaylistManager.broadcast.ERROR".equals(action))
        {
            String status = intent.getStringExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.STATUS");
            if (status != null)
            {
                // valueOf throws IllegalArgumentException for a status string that is not a
                // PlaylistStatus name.
                PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                switch (playlistStatus)
                {
                    // Only an expansion error removes the spinner; any other status leaves the
                    // screen unchanged.
                    case ERROR_EXPANDING:
                        this.activity.hideRefreshProgress();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
