/*
 * Turns the player service's broadcasts into screen updates on the activity: state changes drive
 * the title, play/pause buttons, seek bar and paused-state ticker; position broadcasts move the
 * seek bar and clock; text and error broadcasts replace the title. The activity registers it in
 * onStart and unregisters it in onStop, so it only reaches the views between those calls.
 */
package com.weldenia.ghinwa2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio92023$AudioServiceReceiver extends BroadcastReceiver {

   final Audio92023 activity;

   public Audio92023$AudioServiceReceiver(Audio92023 activity) {
      this.activity = activity;
   }

   @Override
   public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      // isPlaying() compares playlists, not audio output, so a paused or stopped service still
      // passes while it holds this activity's playlist; broadcasts about any other playlist never
      // touch this screen.
      if (activity.isPlaying()) {
         if ("com.weldenia.ghinwa2016.broadcast.STATE_CHANGED".equals(action)) {
            String state = intent.getStringExtra("com.weldenia.ghinwa2016.extra.STATE");
            int playerType = intent.getIntExtra("com.weldenia.ghinwa2016.extra.PLAYER_TYPE", 0);
            // The STATE extra must hold the exact name of a PlayerState constant, since
            // Enum.valueOf throws for any other text and for a missing extra.
            PlayerState playerState = PlayerState.valueOf(state);
            switch (playerState) {
               // A new track is being prepared: show its title, show the pause button, and put the
               // seek bar and clock back to zero before the first position broadcast arrives.
               case Preparing:
                  if (activity.audioService != null) {
                     activity.setTrackTitle(activity.audioService.getNowPlayingText());
                  }
                  activity.updatePlayPauseButtons(true);
                  activity.stopBlinking();
                  if (activity.seekBar != null) {
                     activity.seekBar.setProgress(0);
                  }
                  activity.setCurrentTime("0:00");
                  break;
               case Stopped:
                  activity.resetSeekBar();
                  activity.updatePlayPauseButtons(false);
                  activity.stopBlinking();
                  if (activity.statusText != null) {
                     // statusText holds the last text passed to setTrackTitle, so on stop the
                     // title is cleared unless it is already the no-track message.
                     if (!activity.statusText.equals(activity.getString(R.string.no_track))) {
                        activity.setTrackTitle("");
                     }
                  }
                  break;
               case Playing:
                  activity.updateSeekBar();
                  activity.updatePlayPauseButtons(true);
                  activity.stopBlinking();
                  break;
               // Paused shows the play button and starts the ticker; the other three handled
               // states stop it.
               case Paused:
                  activity.updatePlayPauseButtons(false);
                  activity.startBlinking();
                  break;
               default:
                  break;
            }
            // The list is redrawn after every state change, whatever the state, so its rows follow
            // the new player state; the cast expects a BaseAdapter.
            BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
            if (adapter != null) {
               adapter.notifyDataSetChanged();
            }
         }
         else if ("com.weldenia.ghinwa2016.broadcast.POSITION_CHANGED".equals(action)) {
            if (activity.seekBar != null) {
               // The position uses the same scale as the seek bar maximum, which updateSeekBar
               // takes from the service's duration; a missing extra shows 0.
               int seekPosition = intent.getIntExtra("com.weldenia.ghinwa2016.extra.SEEK_POSITION", 0);
               activity.seekBar.setProgress(seekPosition);
               activity.setCurrentTime(TimeFormatter.format(seekPosition));
            }
         }
         else if ("com.weldenia.ghinwa2016.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            String nowPlayingText = intent.getStringExtra("com.weldenia.ghinwa2016.extra.NOW_PLAYING_TEXT");
            if (nowPlayingText == null || nowPlayingText.length() == 0) {
               nowPlayingText = activity.getString(R.string.no_track);
            }
            else {
               if (activity.audioService != null) {
                  // With the service stopped, real text is blanked unless the no-track message is
                  // already shown, which matches the Stopped branch above.
                  if (activity.audioService.getState() == PlayerState.Stopped) {
                     if (activity.statusText != null) {
                        if (!activity.statusText.equals(activity.getString(R.string.no_track))) {
                           nowPlayingText = "";
                        }
                     }
                  }
               }
            }
            activity.setTrackTitle(nowPlayingText);
         }
         else if ("com.weldenia.ghinwa2016.broadcast.TRACK_CHANGED".equals(action)) {
         }
         else if ("com.weldenia.ghinwa2016.broadcast.ERROR".equals(action)) {
            String errorMessage = intent.getStringExtra("com.weldenia.ghinwa2016.extra.ERROR_MESSAGE");
            if (errorMessage != null) {
               activity.setTrackTitle(errorMessage);
            }
         }
      }
   }
}
