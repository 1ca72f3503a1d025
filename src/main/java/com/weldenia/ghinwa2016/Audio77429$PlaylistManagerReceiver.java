package com.weldenia.ghinwa2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives broadcasts from the playlist manager.
 */
public class Audio77429$PlaylistManagerReceiver extends BroadcastReceiver
{

    /**
     * Activity to update
     */
    final Audio77429 audioActivity;

    /**
     * Initializes the new object.
     *
     * @param activity activity to control
     */
    public Audio77429$PlaylistManagerReceiver(Audio77429 activity)
    {
        audioActivity = activity;
    }

    /**
     * Receives the broadcast and responds appropriately.
     *
     * @param context receiver context
     * @param intent broadcast intent
     */
    @Override
    public void onReceive(Context context, Intent intent)
    {
        String ACTION = intent.getAction();
        // The restart flag is computed before the activity's playlist is replaced, so it compares
        // the service with the old playlist.
        if ("com.weldenia.ghinwa2016.Audio77429.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(ACTION))
        {
            // flag restart of player if appropriate
            boolean needsPlayerRestart = (audioActivity.audioService != null) &&
                ((audioActivity.audioService.getPlaylist() == null) ||
                        audioActivity.audioService.getPlaylist().matches(audioActivity.playlist));

            // record user's mode for repeat and shuffle modes
            RepeatMode repeatMode = audioActivity.getRepeatMode();
            // The user's stored modes are read first and override those in the loaded playlist.
            PlaylistMode playlistMode = audioActivity.getPlaylistMode();

            // get new playlist and copy user's modes to it
            Playlist playlist = Audio77429_PlaylistManager.getCurrentPlaylist();
            if (playlist != null)
            {
                audioActivity.playlist = playlist;
                audioActivity.playlist.setRepeatMode(repeatMode);
                // copyPlaylistToService runs next to carry over the playing track and state before
                // the list is refreshed.
                audioActivity.playlist.setPlaylistMode(playlistMode);

                // copy new playlist to service
                audioActivity.copyPlaylistToService(audioActivity.playlist);

                // display the new playlist and save it as a file
                audioActivity.updateListAdapter(audioActivity.getListView());
                audioActivity.updateModeIndicators();
                // The loaded playlist is saved again under the same file name.
                audioActivity.savePlaylist();

                // restart the player if it was playing the old playlist
                if (needsPlayerRestart)
                {
                    // Set again so the service holds the new playlist object even when
                    // copyPlaylistToService returned early.
                    audioActivity.audioService.setPlaylist(audioActivity.playlist);
                    audioActivity.audioService.refresh();
                }

                // keep player controls in proper state
                audioActivity.updateSeekBar();
                // Restarts the blink for a paused track, since updateSeekBar does not start it.
                if ((audioActivity.audioService != null) && audioActivity.isPlayingOurPlaylist()
                        && (audioActivity.audioService.getState() == PlayerState.Paused))
                {
                    audioActivity.blinkControls();
                }
            }
        }
        else if ("com.weldenia.ghinwa2016.Audio77429.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(ACTION))
        {
            // When no saved playlist loads, the playlist is expanded from resources.
            audioActivity.expandPlaylist();
        }
        else if ("com.weldenia.ghinwa2016.Audio77429.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(ACTION))
        {
            // flag restart of player if appropriate
            boolean needsPlayerRestart = (audioActivity.audioService != null) &&
                ((audioActivity.audioService.getPlaylist() == null) ||
                        audioActivity.audioService.getPlaylist().matches(audioActivity.playlist));

            // record user's mode for repeat and shuffle modes
            RepeatMode repeatMode = audioActivity.getRepeatMode();
            // Same steps as for a loaded playlist, except that no save is requested here, since
            // the manager saves after expanding.
            PlaylistMode playlistMode = audioActivity.getPlaylistMode();

            // get new playlist and copy user's modes to it
            Playlist playlist = Audio77429_PlaylistManager.getCurrentPlaylist();
            if (playlist != null)
            {
                audioActivity.playlist = playlist;
                audioActivity.playlist.setRepeatMode(repeatMode);
                audioActivity.playlist.setPlaylistMode(playlistMode);

                // copy new playlist to service
                audioActivity.copyPlaylistToService(audioActivity.playlist);

                // display the new playlist
                audioActivity.updateListAdapter(audioActivity.getListView());
                audioActivity.updateModeIndicators();

                // restart the player if it was playing the old playlist
                if (needsPlayerRestart)
                {
                    audioActivity.audioService.setPlaylist(audioActivity.playlist);
                    audioActivity.audioService.refresh();
                }
            }

            // The progress is hidden even when the manager returned no playlist.
            audioActivity.hideProgressAction();
        }
        else if ("com.weldenia.ghinwa2016.Audio77429.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(ACTION))
        {
        }
        else if ("com.weldenia.ghinwa2016.Audio77429.PlaylistManager.broadcast.ERROR".equals(ACTION))
        {
            // stop progress action if expanding failed
            String statusText = intent.getStringExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.STATUS");
            if (statusText != null)
            {
                // valueOf throws for a status name that PlaylistStatus does not have.
                PlaylistStatus status = PlaylistStatus.valueOf(statusText);
                switch (status)
                {
                    case ERROR_EXPANDING:
                    {
                        // Only expansion errors hide the progress; other statuses are ignored
                        // here.
                        audioActivity.hideProgressAction();
                        break;
                    }
                    default:
                    {
                        break;
                    }
                }
            }
        }
    }
}
