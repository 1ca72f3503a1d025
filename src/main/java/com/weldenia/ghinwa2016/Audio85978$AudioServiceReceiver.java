/*
 * Turns broadcasts from the audio service into updates of the activity's seek bar, time display,
 * play and pause buttons and track title. Every broadcast is dropped unless isPlayingPlaylist()
 * reports that the activity's playlist matches the one the service holds, so a service busy with
 * another playlist never drives this screen. STATE_CHANGED switches on the PlayerState name
 * carried in its extra and then redraws the list. POSITION_CHANGED moves the seek bar.
 * NOW_PLAYING_TEXT_CHANGED and ERROR set the title text. The receiver only reads and calls into
 * the activity it is built with.
 */
package com.weldenia.ghinwa2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio85978$AudioServiceReceiver extends BroadcastReceiver
{
    /**
     * Activity whose views, service reference and status text every branch reads; set once by the
     * constructor.
     */
    final Audio85978 activity;

    public Audio85978$AudioServiceReceiver(Audio85978 activity)
    {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        // Guard shared by all actions: when the playlists differ, nothing below runs and no view
        // is touched.
        if (this.activity.isPlayingPlaylist())
        {
            if ("com.weldenia.ghinwa2016.broadcast.STATE_CHANGED".equals(action))
            {
                String state = intent.getStringExtra("com.weldenia.ghinwa2016.extra.STATE");
                intent.getIntExtra("com.weldenia.ghinwa2016.extra.PLAYER_TYPE", 0);
                // PlayerState.valueOf throws IllegalArgumentException for a name that is not a
                // constant and NullPointerException when the STATE extra is missing, so a
                // STATE_CHANGED broadcast has to carry a valid state name.
                switch (PlayerState.valueOf(state))
                {
                    case Stopped:
                        Audio85978.resetSeekBar(this.activity);
                        Audio85978.showPlayPause(this.activity, false);
                        Audio85978.stopTimeBlink(this.activity);
                        // The title is cleared only when it shows something other than the
                        // no-track text, so that placeholder survives a stop.
                        if ((this.activity.statusText != null) && (!this.activity.statusText.equals(this.activity.getString(R.string.no_track))))
                            this.activity.setTrackTitle("");
                        break;
                    case Preparing:
                        // Before the new track reports a position, the title comes from the
                        // service and the bar and clock are reset to the start.
                        if (this.activity.audioService != null)
                            this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
                        Audio85978.showPlayPause(this.activity, true);
                        Audio85978.stopTimeBlink(this.activity);
                        if (this.activity.seekBar != null)
                            this.activity.seekBar.setProgress(0);
                        this.activity.setCurrentTime("0:00");
                        break;
                    case Paused:
                        Audio85978.showPlayPause(this.activity, false);
                        // Paused is the only case that starts the blinking time display; Stopped,
                        // Preparing and Playing all stop it.
                        Audio85978.startTimeBlink(this.activity);
                        break;
                    case Playing:
                    {
                        Audio85978 current = this.activity;
                        Audio85978.playingFlag();
                        // updateSeekBar rereads duration and position from the service and, while
                        // playing, schedules the periodic progress update.
                        this.activity.updateSeekBar();
                        Audio85978.showPlayPause(this.activity, true);
                        Audio85978.stopTimeBlink(this.activity);
                        break;
                    }
                    default:
                        break;
                }
                // The rows are redrawn after any state change so the list reflects the new state;
                // the cast requires the adapter to be a BaseAdapter.
                BaseAdapter listAdapter = (BaseAdapter)this.activity.getListAdapter();
                if (listAdapter != null)
                    listAdapter.notifyDataSetChanged();
            }
            else if ("com.weldenia.ghinwa2016.broadcast.POSITION_CHANGED".equals(action))
            {
                // Without a seek bar (not yet looked up, or cleared in onStop) the position is not
                // shown at all.
                if (this.activity.seekBar != null)
                {
                    // The position extra defaults to 0 and is given unchanged to both the bar and
                    // formatTime.
                    int position = intent.getIntExtra("com.weldenia.ghinwa2016.extra.SEEK_POSITION", 0);
                    this.activity.seekBar.setProgress(position);
                    this.activity.setCurrentTime(Audio85978.formatTime(position));
                }
                else
                {
                    Audio85978 current = this.activity;
                    Audio85978.positionFlag();
                }
            }
            else if ("com.weldenia.ghinwa2016.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
            {
                Audio85978 current = this.activity;
                Audio85978.nowPlayingFlag();
                String nowPlayingText = intent.getStringExtra("com.weldenia.ghinwa2016.extra.NOW_PLAYING_TEXT");
                // A non-empty text is replaced by an empty one when the service is stopped and the
                // title shows something other than the no-track text; an empty or missing text
                // becomes the no-track string.
                if ((nowPlayingText != null) && (nowPlayingText.length() != 0))
                {
                    if ((this.activity.audioService != null) && (this.activity.audioService.getState() == PlayerState.Stopped) && (this.activity.statusText != null) && (!this.activity.statusText.equals(this.activity.getString(R.string.no_track))))
                        nowPlayingText = "";
                }
                else
                    nowPlayingText = this.activity.getString(R.string.no_track);
                this.activity.setTrackTitle(nowPlayingText);
            }
            else if (!"com.weldenia.ghinwa2016.broadcast.TRACK_CHANGED".equals(action)
                    && "com.weldenia.ghinwa2016.broadcast.ERROR".equals(action))
            {
                String errorMessage = intent.getStringExtra("com.weldenia.ghinwa2016.extra.ERROR_MESSAGE");
                // An error broadcast without a message leaves the current title in place.
                if (errorMessage != null)
                    this.activity.setTrackTitle(errorMessage);
            }
        }
    }
}
