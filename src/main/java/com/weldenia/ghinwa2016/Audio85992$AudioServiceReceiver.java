/*
 * Mirrors the audio service's broadcasts onto the list screen's controls. State changes switch the
 * play and pause buttons, the seek bar, the time field and its pause blinker. Position updates
 * move the seek bar, and now-playing text and error broadcasts set the title line. It reads and
 * writes the screen's package-private fields directly, and it acts only while the service holds
 * the screen's own playlist.
 */
package com.weldenia.ghinwa2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio85992$AudioServiceReceiver extends BroadcastReceiver {
    final Audio85992 activity;

    /**
     * Keeps the screen it updates; the screen creates one in onStart and drops it in onStop.
     */
    public Audio85992$AudioServiceReceiver(Audio85992 activity) {
		super();
		this.activity = activity;
	}

    @Override
	public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Broadcasts are ignored unless the service holds this screen's playlist, so playback of
        // another list leaves these controls alone.
        if (activity.isPlayingOurPlaylist()) {
            if ("com.weldenia.ghinwa2016.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.weldenia.ghinwa2016.extra.STATE");
                intent.getIntExtra(
                    "com.weldenia.ghinwa2016.extra.PLAYER_TYPE",
                    0);
                // The STATE extra must be the exact name of a PlayerState constant; a missing or
                // unknown name makes valueOf throw.
                switch (PlayerState.valueOf(state)) {
                case Preparing:
                    if (activity.audioService != null) {
                        activity.setTrackTitle(activity.audioService.getNowPlayingText());
                    }
                    activity.updatePlayPauseButtons(true);
                    if (activity.progressController != null) {
                        // The blinker is stopped and the time field is forced visible, so a blink
                        // cannot leave the field hidden.
                        if (activity.currentTimeView != null) {
                            activity.progressController.stop();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                    }
                    if (activity.seekBar != null) {
                        activity.seekBar.setProgress(0);
                    }
                    activity.setCurrentTimeText("0:00");
                    break;
                case Stopped:
                    // onStop may have nulled the seek bar, so it is looked up again here.
                    if (activity.seekBar == null) {
                        activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
                    }
                    if (activity.seekBar != null) {
                        activity.seekBar.setProgress(0);
                    }
                    activity.setCurrentTimeText("0:00");
                    activity.updatePlayPauseButtons(false);
                    if (activity.progressController != null) {
                        if (activity.currentTimeView != null) {
                            activity.progressController.stop();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                    }
                    // On stop the title is blanked unless it already shows the no-track
                    // placeholder; a null title is left as it is.
                    if (activity.statusText != null
                            && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                        activity.setTrackTitle("");
                    }
                    break;
                case Playing:
                    // updateSeekBar reloads duration and position and schedules the periodic
                    // refresh while playing.
                    activity.updateSeekBar();
                    activity.updatePlayPauseButtons(true);
                    if (activity.progressController != null) {
                        if (activity.currentTimeView != null) {
                            activity.progressController.stop();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                case Paused:
                    activity.updatePlayPauseButtons(false);
                    if (activity.progressController != null) {
                        // Paused playback starts the blinker on the time field.
                        activity.progressController.start();
                    }
                    break;
                default:
                    break;
                }
                // The rows are redrawn after each state change so the list shows the new state.
                BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.weldenia.ghinwa2016.broadcast.POSITION_CHANGED".equals(action)) {
                // Without a seek bar the position is dropped; a missing extra counts as 0.
                if (activity.seekBar != null) {
                    int position = intent.getIntExtra(
                        "com.weldenia.ghinwa2016.extra.SEEK_POSITION",
                        0);
                    activity.seekBar.setProgress(position);
                    activity.setCurrentTimeText(TimeFormatter.format(position));
                }
            } else if ("com.weldenia.ghinwa2016.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.weldenia.ghinwa2016.extra.NOW_PLAYING_TEXT");
                // Empty text shows the placeholder. New text while the service is stopped blanks
                // the title unless the title shows the placeholder: with title "Song A" and new
                // text "Song B", the title becomes "".
                if (state == null || state.length() == 0) {
                    state = activity.getString(R.string.no_track);
                } else {
                    if (activity.audioService != null) {
                        if (activity.audioService.getState() == PlayerState.Stopped) {
                            if (activity.statusText != null
                                    && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                                state = "";
                            }
                        }
                    }
                }
                activity.setTrackTitle(state);
            } else if ("com.weldenia.ghinwa2016.broadcast.ERROR".equals(action)) {
                String message = intent.getStringExtra("com.weldenia.ghinwa2016.extra.ERROR_MESSAGE");
                // A missing message leaves the title unchanged.
                if (message != null) {
                    activity.setTrackTitle(message);
                }
            }
        }
    }
}
