package com.weldenia.ghinwa2016;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection11 implements ServiceConnection
{

    final Audio91937 activity;


    PlayerServiceConnection11( Audio91937 activity )
    {
        super();
        this.activity = activity;
    }


    @Override
    public final void onServiceConnected( ComponentName arg0, IBinder service )
    {
        // The cast to ServiceBinder only works for a binder returned by a service in this process.
        activity.audioService = (AudioService)( (ServiceBinder)service ).getService();
        activity.serviceBound = true;

        // Update the seekbar
        activity.updateSeekBar();
        Audio91937.isDebugEnabled();

        // Restore a paused playback state
        if ( activity.audioService.getState() == PlayerState.Paused )
            activity.restorePlayerState();

        // Restore the playlist
        if ( activity.playlist != null  &&  activity.audioService != null ) {
            Playlist servicePlaylist = activity.audioService.getPlaylist();
            // A null or empty service playlist counts as none, and the activity's playlist is
            // pushed instead. A non-empty one wins and replaces the activity's playlist, but only
            // when the two differ; otherwise nothing is reassigned.
            if ( servicePlaylist != null  &&  servicePlaylist.size() != 0 ) {
                // If the service's playlist differs from the activity's one,
                // adopt the service's playlist
                if ( activity.playlist.differsFrom( servicePlaylist ) ) {
                    // The adapter is switched as well, so the list shows the same object the
                    // service plays from.
                    activity.playlist = servicePlaylist;
                    activity.audioService.notifyPlaylistChanged();
                    activity.audioService.setClientTag( Audio91937.getTag() );
                    Audio91937.getTag();

                    // Show the service's playlist in the list
                    PlaylistAdapter playlistAdapter = (PlaylistAdapter)activity.getListAdapter();
                    if ( playlistAdapter != null )
                        playlistAdapter.setPlaylist( servicePlaylist );
                }
            }
            else {
                // Push the playlist to the player service
                activity.audioService.setPlaylist( activity.playlist );
                activity.audioService.notifyPlaylistChanged();
                activity.audioService.setClientTag( Audio91937.getTag() );
            }
            Audio91937.getTag();

            // Scroll to the active item if requested
            if ( activity.needsInitialScroll ) {
                // Runs only when needsInitialScroll is set, and only if the activity has a
                // playlist.
                activity.scrollToActiveItem();
                activity.updateActiveItem();
            }
        }

        // Update the display
        activity.updateDisplay();
    }


    @Override
    public final void onServiceDisconnected( ComponentName arg0 )
    {
        // Only serviceBound is cleared; audioService keeps its reference.
        activity.serviceBound = false;
    }

}
