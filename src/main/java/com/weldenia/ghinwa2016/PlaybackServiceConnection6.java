package com.weldenia.ghinwa2016;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection6 implements ServiceConnection {
final Audio85993 activity;

/**
 * Runs once the player service binds.
 */
public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
{
    activity.audioService = (AudioService)((ServiceBinder)ibinder).getService();
    activity.bound = true;
    activity.updateSeekBar();
    // With a paused player the current time starts blinking as soon as the binding completes.
    if (activity.audioService.getState() == PlayerState.Paused)
    {
    	activity.stopProgressTicker();
    }
    if (activity.playlist != null && activity.audioService != null)
    {
        Playlist playlist = activity.audioService.getPlaylist();
        // An empty service takes this screen's playlist. If the service already holds this very
        // list (sameAs), the screen and its adapter switch to it.
        if (playlist == null || playlist.size() == 0)
        {
        	activity.audioService.setPlaylist(activity.playlist);
        	activity.audioService.refresh();
        	activity.audioService.setAutoResume(Audio85993.sShowTrackInfoEnabled);
        } else
        if (activity.playlist.sameAs(playlist))
        {
        	activity.playlist = playlist;
        	activity.audioService.refresh();
        	activity.audioService.setAutoResume(Audio85993.sShowTrackInfoEnabled);
            PlaylistAdapter playlistadapter = (PlaylistAdapter)activity.getListAdapter();
            if (playlistadapter != null)
            {
                playlistadapter.setPlaylist(playlist);
            }
        }
    
		// Saved list and scroll positions are restored only while pendingPlaybackSync is set.
		if (activity.pendingPlaybackSync) {
			activity.bindPlaylistToList(activity.getListView());
		}
    }
    activity.updateModeIndicators();
}

/**
 * Only the bound flag is cleared here. The audioService field keeps its last value.
 */
public final void onServiceDisconnected(ComponentName componentname)
{
    activity.bound = false;
}

PlaybackServiceConnection6(Audio85993 audio85993)
{
    activity = audio85993;
    }
}
