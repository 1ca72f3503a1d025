/*
 * Reacts to the playlist manager service's broadcasts for the audio screen. When a playlist has
 * been loaded or expanded, it takes the manager's current playlist and gives it the screen's
 * stored repeat and shuffle modes. It then syncs that playlist with the audio service, redraws the
 * list and mode icons, and hides the refresh spinner. If loading fails, the receiver falls back to
 * expanding the playlist from resources.
 */
package com.weldenia.ghinwa2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio91937$PlaylistManagerReceiver extends BroadcastReceiver
{

    public void onReceive(Context context, Intent intent)
    {
        // The flag decides whether the new playlist is pushed to the audio service at the end. It
        // stays true only when the service is bound and either has no playlist or holds one
        // matching the screen's old playlist.
        boolean flag = true;
        String s = intent.getAction();
        if("com.weldenia.ghinwa2016.Audio91937.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(s))
        {
            // This check must run before activity.playlist is replaced, because it compares the
            // service's playlist with the old one. A null service clears the flag, so the
            // setPlaylist call below is never reached with a null service.
            if(activity.audioService == null || activity.audioService.getPlaylist() != null && !activity.audioService.getPlaylist().matches(activity.playlist))
                flag = false;
            // The modes are read before the swap so the loaded playlist takes the user's saved
            // repeat and shuffle modes rather than whatever was stored in the file.
            RepeatMode repeatmode = activity.getRepeatMode();
            PlaylistMode playlistmode = activity.getPlaylistMode();
            Playlist playlist = Audio91937_PlaylistManager.getCurrentPlaylist();
            if(playlist != null)
            {
                activity.playlist = playlist;
                activity.playlist.setRepeatMode(repeatmode);
                activity.playlist.setPlaylistMode(playlistmode);
                // syncServicePlaylist copies the service's current index and player state into the
                // new playlist before the service is handed it.
                Audio91937.syncServicePlaylist(activity, activity.playlist);
                activity.refreshList(activity.getListView());
                Audio91937.updateModeIndicators(activity);
                // After a load, the playlist is saved back through the manager with the modes just
                // applied.
                activity.savePlaylist();
                if(flag)
                {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
                activity.updateSeekBar();
                // If the service was left paused on this playlist, the time label resumes blinking
                // after reload.
                if(activity.audioService != null && activity.isPlayingPlaylist() && activity.audioService.getState() == PlayerState.Paused)
                    Audio91937.startTimeBlinking(activity);
            }
        } else
        if("com.weldenia.ghinwa2016.Audio91937.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(s))
        {
            // A failed load falls back to rebuilding the playlist from the resource arrays.
            activity.expandPlaylist();
        } else
        if("com.weldenia.ghinwa2016.Audio91937.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(s))
        {
            if(activity.audioService == null || activity.audioService.getPlaylist() != null && !activity.audioService.getPlaylist().matches(activity.playlist))
                flag = false;
            RepeatMode repeatmode1 = activity.getRepeatMode();
            PlaylistMode playlistmode1 = activity.getPlaylistMode();
            Playlist playlist4 = Audio91937_PlaylistManager.getCurrentPlaylist();
            if(playlist4 != null)
            {
                activity.playlist = playlist4;
                activity.playlist.setRepeatMode(repeatmode1);
                activity.playlist.setPlaylistMode(playlistmode1);
                Audio91937.syncServicePlaylist(activity, activity.playlist);
                activity.refreshList(activity.getListView());
                Audio91937.updateModeIndicators(activity);
                if(flag)
                {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.refresh();
                }
            }
            // The spinner is hidden even when the manager has no current playlist, so a failed
            // expansion never leaves it spinning.
            activity.hideRefreshProgress();
        } else
        if("com.weldenia.ghinwa2016.Audio91937.PlaylistManager.broadcast.ERROR".equals(s))
        {
            String s2 = intent.getStringExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.STATUS");
            if(s2 != null)
            {
                // valueOf throws if the status extra is not a PlaylistStatus name. Only
                // ERROR_EXPANDING gets a response; other error statuses are ignored.
                PlaylistStatus playliststatus = PlaylistStatus.valueOf(s2);
                switch(playliststatus)
                {
                case ERROR_EXPANDING: 
                    activity.hideRefreshProgress();
                    break;

                default:
                    break;
                }
            }
        }
    }

    final Audio91937 activity;

    public Audio91937$PlaylistManagerReceiver(Audio91937 activity1)
    {
        super();
        activity = activity1;
    }
}
