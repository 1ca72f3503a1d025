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
    Audio85993.ensureServiceState();
    // A paused player is resumed as soon as the binding completes.
    if (activity.audioService.getPlayerState() == PlayerState.Paused)
    {
    	Audio85993.resumePlayback(activity);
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
        	activity.audioService.playTrack(Audio85993.getCurrentTrackIndex());
        } else
        if (activity.playlist.differsFrom(playlist))
        {
        	activity.playlist = playlist;
        	activity.audioService.reload();
        	activity.audioService.playTrack(Audio85993.getCurrentTrackIndex());
            Audio85993.getCurrentTrackIndex();
            PlaylistAdapter playlistadapter = (PlaylistAdapter)activity.getListAdapter();
            if (playlistadapter != null)
            {
                playlistadapter.setPlaylist(playlist);
            }
        }
    
		Audio85993.getCurrentTrackIndex();
		// Saved list and scroll positions are restored only while pendingPlaybackSync is set.
		if (activity.pendingPlaybackSync) {
			Audio85993.restoreListPosition(activity);
			Audio85993.restoreScrollPosition(activity);
		}
    }
    Audio85993.finishServiceSetup(activity);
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
