package com.weldenia.ghinwa2016;

import android.widget.SeekBar;

final class ProgressSeekListener22
implements SeekBar.OnSeekBarChangeListener
{

    final Audio92023 activity;


    ProgressSeekListener22( Audio92023 activity )
    {
        super();
        this.activity = activity;
    }


    /**
     * Only user drags act. Updater calls to setProgress report fromUser as false. Seeking depends
     * on isPlaying(), but the label always follows the thumb.
     */
    @Override
    public final void onProgressChanged( SeekBar seekBar, int progress, boolean fromUser )
    {
        // If the service is bound and the media is playing from the playlist,
        // set the track position to that indicated by the seek control
        if ( fromUser  &&  activity.audioService != null ) {
            if ( activity.isPlaying() )
                activity.audioService.seekTo( progress );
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
