package com.weldenia.ghinwa2016;

import android.widget.SeekBar;

final class ProgressSeekListener7
implements SeekBar.OnSeekBarChangeListener
{

    final Audio91937 activity;


    ProgressSeekListener7( Audio91937 activity )
    {
        super();
        this.activity = activity;
    }


    /**
     * Only user drags are handled. setProgress calls from the progress updater report fromUser as
     * false, so they never trigger a seek.
     */
    @Override
    public final void onProgressChanged( SeekBar seekBar, int progress, boolean fromUser )
    {
        // If the service is bound and the media is playing from the playlist,
        // set the track position to that indicated by the seek control
        if ( fromUser  &&  activity.audioService != null ) {
            if ( activity.isPlayingPlaylist() )
                activity.audioService.seekTo( progress );
            // The label follows the thumb even when no seek happens.
            activity.setCurrentTime( TimeFormatter.format( progress ) );
        }
    }


    @Override
    public final void onStartTrackingTouch( SeekBar seekBar )
    {
    }


    @Override
    public final void onStopTrackingTouch( SeekBar seekBar )
    {
    }

}
