/*
 * Relays player-service broadcasts into the owning activity's controls. State changes swap the
 * play and pause buttons, reset or restart the elapsed-time ticker and redraw the list; position
 * changes move the seek bar; now-playing text and error broadcasts set the title line. Every
 * broadcast is dropped unless the activity reports that the service is playing the activity's own
 * playlist, so broadcasts about another list leave this screen untouched. The receiver reads and
 * writes the activity's package-visible fields (seekBar, progressTimer, currentTimeView,
 * statusText, audioService) directly, which is why the activity registers it in onStart and
 * unregisters it in onStop.
 */
package com.weldenia.ghinwa2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.SeekBar;

public class Audio92310$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * The activity whose views and service references every branch updates; it is set once by the
     * constructor, and the receiver does nothing without it.
     */
    final Audio92310 activity;

    public Audio92310$AudioServiceReceiver(Audio92310 audio92310) {
        super();
        activity = audio92310;
    }

    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        // isPlayingPlaylist needs a bound service and a non-null activity playlist that matches
        // the service's list. When either is missing, or the service is on another list, all five
        // actions are ignored.
        if(activity.isPlayingPlaylist()) {
            if("com.weldenia.ghinwa2016.broadcast.STATE_CHANGED".equals(action)) {
                final String stateName = intent.getStringExtra("com.weldenia.ghinwa2016.extra.STATE");
                final int playerId = intent.getIntExtra("com.weldenia.ghinwa2016.extra.PLAYER_TYPE", 0);
                // A state broadcast with no state name carries nothing to apply, so the handler
                // returns before it reaches the list redraw below.
                if(stateName == null) {
                    return;
                }
                PlayerState state;
                // The extra must spell a PlayerState constant exactly. For example, "Playing"
                // parses and "playing" does not. An unknown name makes valueOf throw, and the
                // broadcast is then dropped without any view change.
                try {
                    state = PlayerState.valueOf(stateName);
                } catch(IllegalArgumentException e) {
                    return;
                }
                switch((PlayerState) state) {
                    default: {
                        break;
                    }
                    // Paused: the play button returns, and the ticker is started instead of
                    // stopped. Every other state stops it, so only while paused does the ticker
                    // keep acting on the elapsed-time view.
                    case Paused: {
                        boolean isPlaying = false;
                        activity.updatePlayPauseButtons(isPlaying);
                        if(activity.progressTimer != null) {
                            activity.progressTimer.start();
                            break;
                        }
                        break;
                    }
                    // Preparing: a track is being loaded. The title is taken from the service when
                    // one is bound, the pause button is shown, the ticker is stopped with the time
                    // made visible, and the bar and the elapsed text are set back to the start
                    // before the first position broadcast.
                    case Preparing: {
                        if(activity.audioService != null) {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        boolean isPlaying = true;
                        activity.updatePlayPauseButtons(isPlaying);
                        if(activity.progressTimer != null && activity.currentTimeView != null) {
                            activity.progressTimer.stop();
                            // the time is shown again after the blinking stops
                            int visibility = 0;
                            activity.currentTimeView.setVisibility(visibility);
                        }
                        if(activity.seekBar != null) {
                            int progress = 0;
                            activity.seekBar.setProgress(progress);
                        }
                        final String timeText = "0:00";
                        activity.setCurrentTime(timeText);
                        break;
                    }
                    // Playing: updateSeekBar re-reads duration and position from the service and
                    // reschedules the periodic updater. The buttons then show pause, and the
                    // ticker is stopped with the elapsed time left visible.
                    case Playing: {
                        activity.updateSeekBar();
                        boolean isPlaying = true;
                        activity.updatePlayPauseButtons(isPlaying);
                        if(activity.progressTimer != null && activity.currentTimeView != null) {
                            activity.progressTimer.stop();
                            int visibility = 0;
                            activity.currentTimeView.setVisibility(visibility);
                            break;
                        }
                        break;
                    }
                    // Stopped: onStop sets seekBar to null, so the bar is looked up again here
                    // before it is reset. This branch also shows the play button and stops the
                    // ticker.
                    case Stopped: {
                        if(activity.seekBar == null) {
                            final int seekBarId = R.id.seekbar;
                            activity.seekBar = (SeekBar) activity.findViewById(seekBarId);
                        }
                        if(activity.seekBar != null) {
                            int progress = 0;
                            activity.seekBar.setProgress(progress);
                        }
                        final String timeText = "0:00";
                        activity.setCurrentTime(timeText);
                        boolean isPlaying = false;
                        activity.updatePlayPauseButtons(isPlaying);
                        if(activity.progressTimer != null && activity.currentTimeView != null) {
                            activity.progressTimer.stop();
                            int visibility = 0;
                            activity.currentTimeView.setVisibility(visibility);
                        }
                        // The title is cleared only when some status text is set and it is not the
                        // no_track placeholder, so the placeholder survives a stop. The
                        // NOW_PLAYING_TEXT_CHANGED branch below applies the same rule.
                        if(activity.statusText != null && !activity.statusText.equals(activity.getString(com.weldenia.ghinwa2016.R.string.no_track))) {
                            final String emptyText = "";
                            activity.setTrackTitle(emptyText);
                        }
                        break;
                    }
                }
                // Every parsed state, the default branch included, ends here, so list rows redraw
                // whatever per-row state they show. A list with no adapter yet is skipped.
                final ListAdapter listAdapter = activity.getListAdapter();
                BaseAdapter adapter = null;
                if(listAdapter != null) {
                    adapter = (BaseAdapter) listAdapter;
                }
                if(adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if("com.weldenia.ghinwa2016.broadcast.POSITION_CHANGED".equals(action)) {
                // Position updates are ignored while no seek bar is held, for example after onStop
                // has cleared it. The same extra value drives both the bar progress and the
                // formatted elapsed-time text. A missing extra counts as position 0.
                if(activity.seekBar != null) {
                    final String extraName = "com.weldenia.ghinwa2016.extra.SEEK_POSITION";
                    int progress = 0;
                    final int positionSeconds = intent.getIntExtra(extraName, progress);
                    activity.seekBar.setProgress(positionSeconds);
                    final String timeText = com.weldenia.ghinwa2016.TimeFormatter.format(positionSeconds);
                    activity.setCurrentTime(timeText);
                }
            } else if("com.weldenia.ghinwa2016.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                final String extraName = "com.weldenia.ghinwa2016.extra.NOW_PLAYING_TEXT";
                String text = intent.getStringExtra(extraName);
                // A missing or empty text shows the no_track string. A non-empty text is blanked
                // when the service reports Stopped and the current title is not already the
                // placeholder, which matches what the Stopped state branch does to the title.
                if(text == null || text.length() == 0) {
                    final int noTrackId = com.weldenia.ghinwa2016.R.string.no_track;
                    text = activity.getString(noTrackId);
                } else if(activity.audioService != null) {
                    final PlayerState state = activity.audioService.getState();
                    if(state == PlayerState.Stopped && activity.statusText != null && !activity.statusText.equals(activity.getString(com.weldenia.ghinwa2016.R.string.no_track))) {
                        final String emptyText = "";
                        text = emptyText;
                    }
                }
                activity.setTrackTitle(text);
            } else if("com.weldenia.ghinwa2016.broadcast.TRACK_CHANGED".equals(action)) {
                // track changes need no handling here
            } else if("com.weldenia.ghinwa2016.broadcast.ERROR".equals(action)) {
                final String extraName = "com.weldenia.ghinwa2016.extra.ERROR_MESSAGE";
                final String errorText = intent.getStringExtra(extraName);
                // An error broadcast without a message leaves the title alone. When a message is
                // present it replaces both the visible title and statusText, so
                // onSaveInstanceState keeps the message across recreation.
                if(errorText != null) {
                    activity.setTrackTitle(errorText);
                }
            }
        }
    }
}
