/*
 * Turns audio-service broadcasts into updates of the Audio63251 screen. Audio63251.onStart
 * registers it for the state, position, now-playing-text, track and error actions, and onStop
 * unregisters it. Every broadcast is ignored unless the activity's playlist matches the service's
 * playlist, so a service playing some other list cannot move this screen's seek bar or title.
 * State changes switch the play/pause buttons, the time ticker and the seek bar, then redraw the
 * list. Position changes move the seek bar and time text, and error and text broadcasts rewrite
 * the title line.
 */
package com.weldenia.ghinwa2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.SeekBar;

public class Audio63251$AudioServiceReceiver
        extends BroadcastReceiver {

    /**
     * Activity whose views and fields this receiver writes; set once by the constructor, so one
     * receiver serves one activity.
     */
    final Audio63251 activity;

    public Audio63251$AudioServiceReceiver(Audio63251 value) {
        activity = value;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action;

        action = intent.getAction();

        if (activity.isPlayingPlaylist()) {
            if (Audio63251.STATE_CHANGED.equals(action)) {
                String state;

                state = intent.getStringExtra("com.weldenia.ghinwa2016.extra.STATE");
                intent.getIntExtra("com.weldenia.ghinwa2016.extra.PLAYER_TYPE", 0);

                // PlayerState.valueOf throws if the STATE extra is missing or is not a constant
                // name, so each STATE_CHANGED broadcast must carry one.
                switch (PlayerState.valueOf(state)) {
                    // A new track is starting: take its title from the service, show pause, stop
                    // the ticker with the time visible, and reset progress to 0:00.
                    case Preparing:
                        if (activity.audioService != null) {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        Audio63251.setPlayingState(activity, true);
                        if (activity.progressTimer != null && activity.currentTimeView != null) {
                            activity.progressTimer.stop();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setCurrentTimeText("0:00");
                        break;
                    // The seek bar is looked up again because onStop nulls it. The title is
                    // blanked only when it shows real text, so the no-track placeholder survives a
                    // stop.
                    case Stopped:
                        if (activity.seekBar == null) {
                            activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
                        }
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setCurrentTimeText("0:00");
                        Audio63251.setPlayingState(activity, false);
                        if (activity.progressTimer != null && activity.currentTimeView != null) {
                            activity.progressTimer.stop();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }
                        break;
                    // updateSeekBar re-reads duration and position and, while playing, posts the
                    // progress updater for one second later.
                    case Playing:
                        activity.updateSeekBar();
                        Audio63251.setPlayingState(activity, true);
                        if (activity.progressTimer != null && activity.currentTimeView != null) {
                            activity.progressTimer.stop();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        break;
                    // Starts the ticker, which the Preparing, Stopped and Playing branches stop
                    // again after making the current-time view visible.
                    case Paused:
                        Audio63251.setPlayingState(activity, false);
                        if (activity.progressTimer != null) {
                            activity.progressTimer.start();
                        }
                        break;
                }

                // The list is redrawn after every state change so rows follow the new player
                // state; the cast expects the adapter to be a BaseAdapter.
                ListAdapter la = activity.getListAdapter();
                BaseAdapter ba = (BaseAdapter)la;
                if (ba != null) {
                    ba.notifyDataSetChanged();
                }
            } else if (Audio63251.POSITION_CHANGED.equals(action)) {
                // Position broadcasts are dropped while the seek bar field is null, for example
                // before updateSeekBar has first found it.
                if (activity.seekBar != null) {
                    int position;

                    position = intent.getIntExtra("com.weldenia.ghinwa2016.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(position);
                    activity.setCurrentTimeText(TimeFormatter.format(position));
                }
            } else if (Audio63251.NOW_PLAYING_TEXT_CHANGED.equals(action)) {
                String text = intent.getStringExtra("com.weldenia.ghinwa2016.extra.NOW_PLAYING_TEXT");
                // Empty or missing text shows the no-track placeholder. Otherwise, if the service
                // reports Stopped while a real title is showing, the title is blanked, matching
                // the Stopped branch.
                if (text == null || text.length() == 0) {
                    text = activity.getString(R.string.no_track);
                }
                else if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped) {
                    if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                        text = "";
                    }
                }
                activity.setTrackTitle(text);
            } else if (Audio63251.TRACK_CHANGED.equals(action)) {
                // Nothing
            } else if (Audio63251.ERROR.equals(action)) {
                String message;

                // A null message leaves the current title unchanged.
                message = intent.getStringExtra(Audio63251.ERROR_MESSAGE_PARAM);

                if (message != null) {
                    activity.setTrackTitle(message);
                }
            }
        }
    }
}
