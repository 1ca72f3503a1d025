package com.weldenia.ghinwa2016;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection22 implements ServiceConnection {
final Audio85994 activity;

/**
 * Runs once the player service binds.
 */
public final void onServiceConnected(ComponentName componentname, IBinder ibinder)
{
    activity.audioService = (AudioService)((ServiceBinder)ibinder).getService();
    activity.serviceBound = true;
    activity.refreshSeekBar();
    Audio85994.ensureServiceState();
    // A paused player is resumed as soon as the binding completes.
    if (activity.audioService.getPlayerState() == PlayerState.Paused)
    {
    	Audio85994.resumePlayback(activity);
    }
    if (activity.playlist != null && activity.audioService != null)
    {
        Playlist playlist = activity.audioService.getPlaylist();
        // An empty service takes this screen's playlist. If the service already holds a different
        // one, the service's list wins: the screen and its adapter switch to it.
        if (playlist == null || playlist.size() == 0)
        {
        	activity.audioService.setPlaylist(activity.playlist);
        	activity.audioService.reload();
        	activity.audioService.playTrack(Audio85994.getCurrentTrackIndex());
        } else
        if (activity.playlist.differsFrom(playlist))
        {
        	activity.playlist = playlist;
        	activity.audioService.reload();
        	activity.audioService.playTrack(Audio85994.getCurrentTrackIndex());
            Audio85994.getCurrentTrackIndex();
            PlaylistAdapter playlistadapter = (PlaylistAdapter)activity.getListAdapter();
            if (playlistadapter != null)
            {
                playlistadapter.setPlaylist(playlist);
            }
        }
    
		Audio85994.getCurrentTrackIndex();
		// Saved list and scroll positions are restored only while pendingScroll is set.
		if (activity.pendingScroll) {
			Audio85994.restoreListPosition(activity);
			Audio85994.restoreScrollPosition(activity);
		}
    }
    Audio85994.finishServiceSetup(activity);
}

/**
 * Only the bound flag is cleared here. The audioService field keeps its last value.
 */
public final void onServiceDisconnected(ComponentName componentname)
{
    activity.serviceBound = false;
}

PlaybackServiceConnection22(Audio85994 audio85994)
{
    activity = audio85994;
    }
}
