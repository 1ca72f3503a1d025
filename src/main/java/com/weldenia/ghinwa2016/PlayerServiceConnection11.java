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

        // Restore a paused playback state
        if ( activity.audioService.getState() == PlayerState.Paused )
            Audio91937.startTimeBlinking( activity );

        // Restore the playlist
        if ( activity.playlist != null  &&  activity.audioService != null ) {
            Playlist servicePlaylist = activity.audioService.getPlaylist();
            // A null or empty service playlist counts as none, and the activity's playlist is
            // pushed instead. A non-empty one is adopted only when it is this very list (sameAs);
            // otherwise the screen keeps its own list unchanged.
            if ( servicePlaylist != null  &&  servicePlaylist.size() != 0 ) {
                // If the service's playlist is the activity's one, adopt it
                if ( activity.playlist.sameAs( servicePlaylist ) ) {
                    // The adapter is switched as well, so the list shows the same object the
                    // service plays from.
                    activity.playlist = servicePlaylist;
                    activity.audioService.refresh();
                    activity.audioService.setAutoResume( Audio91937.debugFlag );

                    // Show the service's playlist in the list
                    PlaylistAdapter playlistAdapter = (PlaylistAdapter)activity.getListAdapter();
                    if ( playlistAdapter != null )
                        playlistAdapter.setPlaylist( servicePlaylist );
                }
            }
            else {
                // Push the playlist to the player service
                activity.audioService.setPlaylist( activity.playlist );
                activity.audioService.refresh();
                activity.audioService.setAutoResume( Audio91937.debugFlag );
            }

            // Scroll to the active item if requested
            if ( activity.needsInitialScroll ) {
                // Runs only when needsInitialScroll is set, and only if the activity has a
                // playlist.
                activity.refreshList( activity.getListView() );
            }
        }

        // Update the display
        Audio91937.updateModeIndicators( activity );
    }


    @Override
    public final void onServiceDisconnected( ComponentName arg0 )
    {
        // Only serviceBound is cleared; audioService keeps its reference.
        activity.serviceBound = false;
    }

}
