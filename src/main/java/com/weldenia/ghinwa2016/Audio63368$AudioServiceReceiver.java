/*
 * Turns the audio service's broadcasts into screen updates on the owning activity. State changes
 * switch the play and pause buttons, the seek bar and the blinking time; position updates move the
 * seek bar; now-playing text becomes the track title; errors replace it. Every broadcast is
 * ignored unless the activity's playlist is the one the service holds. The activity registers it
 * in onStart and unregisters it in onStop, and it reads and writes the activity's package fields
 * directly.
 */
package com.weldenia.ghinwa2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio63368$AudioServiceReceiver extends BroadcastReceiver
{
  /**
   * Owning activity, whose fields and UI methods are used on every broadcast.
   */
  final Audio63368 activity;

  public Audio63368$AudioServiceReceiver(Audio63368 activity)
  {
    super();
    this.activity = activity;
  }

  /**
   * Returns null for a null or unknown state name instead of letting valueOf throw, so the state
   * switch is skipped.
   */
  private static PlayerState parseState(String state)
  {
    if (state == null)
      return null;
    try
    {
      return PlayerState.valueOf(state);
    }
    catch (IllegalArgumentException e)
    {
      return null;
    }
  }

  public void onReceive(Context context, Intent intent)
  {
    String action = intent.getAction();
    // Every action is dropped unless the activity's playlist matches the one the service holds.
    if (this.activity.isPlayingPlaylist())
    {
      if ("com.weldenia.ghinwa2016.broadcast.STATE_CHANGED".equals(action))
      {
        String state = intent.getStringExtra("com.weldenia.ghinwa2016.extra.STATE");
        intent.getIntExtra("com.weldenia.ghinwa2016.extra.PLAYER_TYPE", 0);

        PlayerState playerState = parseState(state);
        if (playerState != null)
        switch (playerState)
        {
        // Preparing shows the new title and the pause button, and sets the seek bar and time back
        // to zero.
        case Preparing:
          if (this.activity.audioService != null)
            this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
          this.activity.updatePlayPauseButtons(true);
          this.activity.stopTimeBlink();
          if (this.activity.seekBar != null)
            this.activity.seekBar.setProgress(0);
          this.activity.setCurrentTimeText("0:00");
          break;
        // Stopped blanks the title unless it shows the no_track placeholder, which is kept.
        case Stopped:
          this.activity.resetSeekBar();
          this.activity.updatePlayPauseButtons(false);
          this.activity.stopTimeBlink();
          if ((this.activity.statusText != null) && (!this.activity.statusText.equals(this.activity.getString(R.string.no_track))))
            this.activity.setTrackTitle("");
          break;
        case Playing:
          this.activity.refreshSeekBar();
          this.activity.updatePlayPauseButtons(true);
          this.activity.stopTimeBlink();
          break;
        // Only Paused starts the blinking current time; Preparing, Stopped and Playing stop it.
        case Paused:
          this.activity.updatePlayPauseButtons(false);
          this.activity.startTimeBlink();
          break;
        default:
          break;
        }

        // List rows are redrawn after every STATE_CHANGED broadcast, even one whose state name did
        // not parse.
        BaseAdapter adapter = (BaseAdapter)this.activity.getListAdapter();
        if (adapter != null)
          adapter.notifyDataSetChanged();
      }
      else if ("com.weldenia.ghinwa2016.broadcast.POSITION_CHANGED".equals(action))
      {
        if (this.activity.seekBar != null)
        {
          // Position defaults to 0 when the extra is missing and drives both the bar and the time
          // text.
          int position = intent.getIntExtra("com.weldenia.ghinwa2016.extra.SEEK_POSITION", 0);
          this.activity.seekBar.setProgress(position);
          this.activity.setCurrentTimeText(TimeFormatter.format(position));
        }
      }
      else if ("com.weldenia.ghinwa2016.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
      {
        String text = intent.getStringExtra("com.weldenia.ghinwa2016.extra.NOW_PLAYING_TEXT");
        // An empty or missing text shows no_track; a stopped player blanks the title unless it
        // already shows no_track.
        if ((text == null) || (text.length() == 0))
        {
          text = this.activity.getString(R.string.no_track);
        }
        else if ((this.activity.audioService != null) && (this.activity.audioService.getState() == PlayerState.Stopped) && (this.activity.statusText != null) && (!this.activity.statusText.equals(this.activity.getString(R.string.no_track))))
        {
          text = "";
        }
        this.activity.setTrackTitle(text);
      }
      else if ((!"com.weldenia.ghinwa2016.broadcast.TRACK_CHANGED".equals(action))
          && ("com.weldenia.ghinwa2016.broadcast.ERROR".equals(action)))
      {
        // Only the ERROR action reaches this branch; a null message leaves the title unchanged.
        String errorMessage = intent.getStringExtra("com.weldenia.ghinwa2016.extra.ERROR_MESSAGE");
        if (errorMessage != null)
          this.activity.setTrackTitle(errorMessage);
      }
    }
  }
}
