/*
 * Turns broadcasts from the audio service into updates on the owning Audio63261 screen: the play
 * and pause buttons, the seek bar, the elapsed time, the track title and the list rows. Every
 * action is ignored unless the activity reports that the service is playing the activity's own
 * playlist, so broadcasts about any other playlist leave this screen alone. Player states arrive
 * as enum names in a string extra, and positions arrive as integers. The receiver keeps no state
 * of its own and reads and writes the activity's package-visible fields directly.
 */
package com.weldenia.ghinwa2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * A receiver that allows the service component of this activity to broadcast
 * information about the specific state of the audio service.
 */
public class Audio63261$AudioServiceReceiver extends BroadcastReceiver {
  /**
   * Set once by the constructor. The handlers reach straight into this activity's fields, such as
   * audioService, seekBar and statusText.
   */
  final Audio63261 activity;

  public Audio63261$AudioServiceReceiver(Audio63261 activity) {
    super();
    this.activity = activity;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();

    // If we are playing our play list
    if (this.activity.isPlayingPlaylist()) {
      // If the service is telling us that it has changed states.
      if ("com.weldenia.ghinwa2016.broadcast.STATE_CHANGED".equals(action)) {
        // Get the current state of the media player
        String stateName = intent.getStringExtra("com.weldenia.ghinwa2016.extra.STATE");

        int playerType = intent.getIntExtra("com.weldenia.ghinwa2016.extra.PLAYER_TYPE", 0);

        // The STATE extra must hold the exact name of a PlayerState constant, because Enum.valueOf
        // throws on a null or unknown name.
        switch (PlayerState.valueOf(stateName)) {
          // A new track is loading, so the title is taken from the service, the pause button is
          // shown, and the seek bar and elapsed time go back to zero.
          case Preparing:
            if (this.activity.audioService != null) {
              String title = this.activity.audioService.getNowPlayingText();

              this.activity.setTrackTitle(title);
            }

            this.activity.updatePlayPauseButtons(true);
            this.activity.stopTicker();

            if (this.activity.seekBar != null) {
              this.activity.seekBar.setProgress(0);
            }

            this.activity.setCurrentTime("0:00");

            break;

          // refreshSeekBar reloads the duration and position and restarts the periodic progress
          // updates. The ticker runs only while paused, so it is stopped here.
          case Playing: {
            // Refresh the state of the media controller.
            Audio63261 act = this.activity;

            act.refreshSeekBar();

            this.activity.updatePlayPauseButtons(true);
            this.activity.stopTicker();

            break;
          }

          // Paused is the only state that starts the ticker; every other handled state stops it.
          case Paused:
            this.activity.updatePlayPauseButtons(false);
            this.activity.startTicker();
            break;

          // The title is cleared to an empty string only when it does not already show the
          // no-track text, so that placeholder survives a stop.
          case Stopped:
            this.activity.resetSeekBar();
            this.activity.updatePlayPauseButtons(false);
            this.activity.stopTicker();

            String itemText = "";

            if ((this.activity.statusText != null)
                    && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))
            ) {
              this.activity.setTrackTitle(itemText);
            }

            break;

          default:
            break;
        }

        // Rows are redrawn after every state change so that each row's playing indicator follows
        // the service. The cast requires the list adapter to be a BaseAdapter.
        BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
      } else if ("com.weldenia.ghinwa2016.broadcast.POSITION_CHANGED".equals(action)) {
        if (this.activity.seekBar != null) {
          // The position is in the same units as the seek bar's maximum, which refreshSeekBar sets
          // from getDuration. A missing extra counts as 0.
          int seekPosition = intent.getIntExtra("com.weldenia.ghinwa2016.extra.SEEK_POSITION",
                  0);

          this.activity.seekBar.setProgress(seekPosition);

          String displayPosition = TimeFormatter.format(seekPosition);

          this.activity.setCurrentTime(displayPosition);
        }
      } else if ("com.weldenia.ghinwa2016.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
        Audio63261 act = this.activity;
        String itemText = intent.getStringExtra("com.weldenia.ghinwa2016.extra.NOW_PLAYING_TEXT");

        // Empty or missing text becomes the no-track string. Non-empty text is blanked when the
        // service is stopped and the title is not already no-track, so a stopped player does not
        // keep showing the last track's name.
        if (itemText != null && itemText.length() != 0) {
          if ((this.activity.audioService != null)
                  && (this.activity.audioService.getState() == PlayerState.Stopped)
                  && (this.activity.statusText != null)
                  && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
            itemText = "";
          }
        } else {
          itemText = this.activity.getString(R.string.no_track);
        }

        this.activity.setTrackTitle(itemText);
      } else if ("com.weldenia.ghinwa2016.broadcast.TRACK_CHANGED".equals(action)) {
        // Nothing to do here.
      } else if ("com.weldenia.ghinwa2016.broadcast.ERROR".equals(action)) {
        // The error message takes the title's place. A broadcast without a message leaves the
        // title unchanged.
        String errorMsg = intent.getStringExtra("com.weldenia.ghinwa2016.extra.ERROR_MESSAGE");

        if (errorMsg != null) {

          this.activity.setTrackTitle(errorMsg);
        }
      }
    }
  }
}
