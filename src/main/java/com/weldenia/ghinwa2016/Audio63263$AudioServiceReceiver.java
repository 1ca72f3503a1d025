/*
 * Turns the audio service's broadcasts into updates on the activity's screen: the play and pause
 * buttons, the seek bar, the current time, the track title and the list rows. Audio63263 registers
 * it in onStart for the state, now-playing text, position, track and error actions, and
 * unregisters it in onStop. It reads and writes the activity's package-visible fields directly,
 * such as audioService, seekBar and statusText. It calls the activity's helper methods directly as
 * well. Every update is skipped unless the activity's playlist matches the one the service is
 * playing.
 */
package com.weldenia.ghinwa2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio63263$AudioServiceReceiver extends BroadcastReceiver {

  /** The activity spawning this receiver. */
  final Audio63263 activity;

  public Audio63263$AudioServiceReceiver(Audio63263 activity) {
      this.activity = activity;
  }

  /** Receives playback state and progress updates from the audio service. */
  @Override
  public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();

      // Broadcasts about another playlist are ignored, so a screen showing a different list keeps
      // its own controls. isPlaylistActive is also false while the service is unbound, which rules
      // out a null audioService in every branch below except where it is checked again.
      if (activity.isPlaylistActive()) {
          if ("com.weldenia.ghinwa2016.broadcast.STATE_CHANGED".equals(action)) {
              // New audio state received from service - apply it and refresh display.
              String message = intent.getStringExtra("com.weldenia.ghinwa2016.extra.STATE");
              int playerTypeOrdinal = intent.getIntExtra("com.weldenia.ghinwa2016.extra.PLAYER_TYPE", 0);
              // The STATE extra must be the exact name of a PlayerState constant; Enum.valueOf
              // throws for any other value, including null.
              PlayerState state = PlayerState.valueOf(message);

              switch (state) {
                  // A new track is being prepared: the title is taken from the service, the pause
                  // button is shown, and the seek bar and the time label restart from zero.
                  case Preparing:
                      if (activity.audioService != null) {
                          activity.setTrackTitle(activity.audioService.getNowPlayingText());
                      }
                      activity.updatePlayPauseButtons(true);
                      activity.stopControlsFader();
                      if (activity.seekBar != null) {
                          activity.seekBar.setProgress(0);
                      }
                      activity.setCurrentTime("0:00");
                      break;

                  // The title is blanked only when it does not already show the "no track" string,
                  // so that placeholder stays visible after a stop.
                  case Stopped:
                      activity.resetSeekBar();
                      activity.updatePlayPauseButtons(false /* playing */);
                      activity.stopControlsFader();
                      if (activity.statusText != null &&
                              !activity.statusText.equals(activity.getString(R.string.no_track))) {
                          activity.setTrackTitle("");
                      }
                      break;

                  case Playing:
                      activity.refreshSeekBar();
                      activity.updatePlayPauseButtons(true);
                      activity.stopControlsFader();
                      break;

                  // Paused is the only state that starts the controls fader; Preparing, Stopped
                  // and Playing stop it.
                  case Paused:
                      activity.updatePlayPauseButtons(false /* playing */);
                      activity.startControlsFader();
                      break;

                  default:
                      break;
              }
              // Each state change redraws the list rows so they render against the service's new
              // state.
              BaseAdapter listAdapter = (BaseAdapter)activity.getListAdapter();
              if (listAdapter != null) {
                  listAdapter.notifyDataSetChanged();
              }
          } else if ("com.weldenia.ghinwa2016.broadcast.POSITION_CHANGED"
                  .equals(action)) {

              // Update time indicator on the seek bar.
              if (activity.seekBar != null) {
                  // The position uses the same units as the seek bar's maximum, which
                  // refreshSeekBar sets from audioService.getDuration(). It defaults to 0 when the
                  // extra is missing.
                  int seekPosition = intent.getIntExtra("com.weldenia.ghinwa2016.extra.SEEK_POSITION", 0);
                  activity.seekBar.setProgress(seekPosition);
                  activity.setCurrentTime(TimeFormatter.format(seekPosition));
              }
          } else if ("com.weldenia.ghinwa2016.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
              String text = intent.getStringExtra("com.weldenia.ghinwa2016.extra.NOW_PLAYING_TEXT");
              // A null or empty text falls back to the "no track" string. Example: when the
              // service reports Stopped and the title currently reads "Song A", a new text "Song
              // B" is replaced by "", so nothing shows while stopped.
              if (text == null || text.length() == 0) {

                  text = activity.getString(R.string.no_track);
              } else if (activity.audioService != null) {
                  // Clear the text while the player is stopped.
                  PlayerState state = activity.audioService.getState();
                  if (state == PlayerState.Stopped) {
                      if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                          text = "";
                      }
                  }
              }
              activity.setTrackTitle(text);
          } else if ("com.weldenia.ghinwa2016.broadcast.TRACK_CHANGED"
                  .equals(action)) {
              // Track changes need no update here.
          } else if ("com.weldenia.ghinwa2016.broadcast.ERROR"
                  .equals(action)) {
              // A null error message leaves the current title unchanged.
              String msg = intent.getStringExtra("com.weldenia.ghinwa2016.extra.ERROR_MESSAGE");
              if (msg != null) {
                  activity.setTrackTitle(msg);
              }
          }
      }
  }
}
