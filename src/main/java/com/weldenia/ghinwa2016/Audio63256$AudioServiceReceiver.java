/*
 * Receives playback broadcasts from the audio service and mirrors them onto the Audio63256
 * activity's controls by reading and writing that activity's package-visible fields (seek bar,
 * progress timer, time view, status text, service reference) directly. State broadcasts set the
 * play/pause buttons, seek bar, time text and title for each player state and then redraw the
 * list. Position broadcasts move the slider, and now-playing text and error broadcasts update the
 * title. Every branch is skipped unless the activity's playlist is the one the service is playing.
 */
package com.weldenia.ghinwa2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio63256$AudioServiceReceiver
  extends BroadcastReceiver
{
  /**
   * Activity whose fields this receiver updates in place.
   */
  final Audio63256 activity;


  public Audio63256$AudioServiceReceiver(Audio63256 activity)
  {
    this.activity = activity;
  }

  @Override
  public void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();

    // Only react while the service plays this activity's playlist
    if (this.activity.isPlayingPlaylist())
    {
      /*
       * Toggle play/pause button state if playback state changes.
       */
      if ("com.weldenia.ghinwa2016.broadcast.STATE_CHANGED".equals(action))
      {
        final String  extraState  =
          intent.getStringExtra("com.weldenia.ghinwa2016.extra.STATE");
        final int     playerType  = intent.getIntExtra("com.weldenia.ghinwa2016.extra.PLAYER_TYPE", 0);

        // valueOf throws NullPointerException when the STATE extra is missing and
        // IllegalArgumentException for an unknown name; a state with no case changes nothing
        // before the list refresh below.
        switch (PlayerState.valueOf(extraState))
        {
          // updateSeekBar resyncs the duration and position and may schedule the progress updater;
          // the progress timer that Paused starts is stopped, and the time view is left visible.
          case Playing:
            this.activity.updateSeekBar();
            this.activity.updatePlayPauseButtons(true);
            if ((this.activity.progressTimer != null) && (this.activity.currentTimeView != null))
            {
              this.activity.progressTimer.stop();
              this.activity.currentTimeView.setVisibility(View.VISIBLE);
            }
            break;
          // A track is being prepared: the title comes from the service's now-playing text, the
          // buttons show the playing layout, and the slider and time reset to zero.
          case Preparing:
            if (this.activity.audioService != null)
            {
              this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
            }
            this.activity.updatePlayPauseButtons(true);
            if ((this.activity.progressTimer != null) && (this.activity.currentTimeView != null))
            {
              this.activity.progressTimer.stop();
              this.activity.currentTimeView.setVisibility(View.VISIBLE);
            }
            if (this.activity.seekBar != null)
            {
              this.activity.seekBar.setProgress(0);
            }
            this.activity.setCurrentTime("0:00");
            break;
          case Stopped:
            // onStop nulls the seek bar field, so it is looked up again before being reset.
            if (this.activity.seekBar == null)
            {
              this.activity.seekBar = (SeekBar) this.activity.findViewById(R.id.seekbar);
            }
            if (this.activity.seekBar != null)
            {
              this.activity.seekBar.setProgress(0);
            }
            this.activity.setCurrentTime("0:00");
            this.activity.updatePlayPauseButtons(false);
            if ((this.activity.progressTimer != null) && (this.activity.currentTimeView != null))
            {
              this.activity.progressTimer.stop();
              this.activity.currentTimeView.setVisibility(View.VISIBLE);
            }
            // The title is blanked unless it already shows the no_track text, which is kept.
            if ((this.activity.statusText != null) &&
                !this.activity.statusText.equals(this.activity.getString(R.string.no_track)))
            {
              this.activity.setTrackTitle("");
            }
            break;
          // Paused is the only state that starts the progress timer; the other three stop it.
          case Paused:
            this.activity.updatePlayPauseButtons(false);
            if (this.activity.progressTimer != null)
            {
              this.activity.progressTimer.start();
            }
            break;
        }
        // Redraws the rows so the list reflects the new state of the current track.
        BaseAdapter listAdapter = (BaseAdapter) this.activity.getListAdapter();

        if (listAdapter != null)
        {
          listAdapter.notifyDataSetChanged();
        }
      }
      /*
       * Update position slider if playback position changes.
       */
      else if ("com.weldenia.ghinwa2016.broadcast.POSITION_CHANGED".equals(action))
      {
        if (this.activity.seekBar != null)
        {
          // The same value drives both the slider and the time text; it defaults to 0 when the
          // extra is missing.
          final int position =
            intent.getIntExtra("com.weldenia.ghinwa2016.extra.SEEK_POSITION", 0);

          this.activity.seekBar.setProgress(position);
          this.activity.setCurrentTime(TimeFormatter.format(position));
        }
      }
      else if ("com.weldenia.ghinwa2016.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
      {
        String text = intent.getStringExtra("com.weldenia.ghinwa2016.extra.NOW_PLAYING_TEXT");

        // Empty or null text shows no_track. Otherwise, while the service is stopped and the title
        // is not no_track, the title is blanked, so text that arrives after Stopped has cleared
        // the title leaves it empty.
        if ((text == null) || (text.length() == 0))
        {
          text = this.activity.getString(R.string.no_track);
        }
        else if ((activity.audioService != null) &&
                 (activity.audioService.getState() == PlayerState.Stopped) &&
                 (this.activity.statusText != null) &&
                 !this.activity.statusText.equals(this.activity.getString(R.string.no_track)))
        {
          text = "";
        }
        this.activity.setTrackTitle(text);
      }
      else if ("com.weldenia.ghinwa2016.broadcast.TRACK_CHANGED".equals(action))
      {
      }
      else if ("com.weldenia.ghinwa2016.broadcast.ERROR".equals(action))
      {
        final String message = intent.getStringExtra("com.weldenia.ghinwa2016.extra.ERROR_MESSAGE");

        // A null message leaves the current title unchanged.
        if (message != null)
        {
          this.activity.setTrackTitle(message);
        }
      }
    }
  }
}
