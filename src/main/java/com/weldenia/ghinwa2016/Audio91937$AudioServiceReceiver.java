/*
 * Receives the audio service's broadcasts and mirrors them onto the owning audio screen. It
 * updates the play/pause buttons, seek bar, time labels and track title, but only while the
 * screen's playlist matches the one the service holds. Four actions are handled: state change,
 * position change, now-playing text change and error. Every UI change goes through methods and
 * fields of the activity passed to the constructor.
 */
package com.weldenia.ghinwa2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio91937$AudioServiceReceiver extends BroadcastReceiver
{

    public void onReceive(Context context, Intent intent)
    {
        String s = intent.getAction();
        // Broadcasts about a different playlist are dropped, so another screen's playback never
        // changes this screen's controls.
        if(activity.isPlayingPlaylist())
        {
            if("com.weldenia.ghinwa2016.broadcast.STATE_CHANGED".equals(s))
            {
                String s1 = intent.getStringExtra("com.weldenia.ghinwa2016.extra.STATE");
                intent.getIntExtra("com.weldenia.ghinwa2016.extra.PLAYER_TYPE", 0);
                // Enum valueOf throws if the state extra is missing or is not a PlayerState name.
                switch(PlayerState.valueOf(s1))
                {
                case Preparing:
                    // For Preparing, the title comes from the service. The pause button is shown
                    // because updatePlayPauseButtons(true) passes its isPlayingPlaylist check
                    // here. Blinking stops and the position is reset to 0:00 before playback
                    // begins.
                    if(activity.audioService != null)
                        activity.setTrackTitle(activity.audioService.getNowPlayingText());
                    activity.updatePlayPauseButtons(true);
                    Audio91937.stopTimeBlinking(activity);
                    if(activity.seekBar != null)
                        activity.seekBar.setProgress(0);
                    activity.setCurrentTime("0:00");
                    break;

                case Stopped:
                    // resetSeekBar looks the seek bar up again if the field was cleared, for
                    // example after onStop.
                    Audio91937.resetSeekBar(activity);
                    activity.updatePlayPauseButtons(false);
                    Audio91937.stopTimeBlinking(activity);
                    // The title is blanked unless it already shows the no-track text, so that
                    // placeholder survives a stop.
                    if(activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
                        activity.setTrackTitle("");
                    break;

                case Playing:
                    // updateSeekBar reloads duration and position from the service. It also
                    // schedules the one-second progress update while playing.
                    activity.updateSeekBar();
                    activity.updatePlayPauseButtons(true);
                    Audio91937.stopTimeBlinking(activity);
                    break;

                case Paused:
                    activity.updatePlayPauseButtons(false);
                    // A paused player makes the current-time label blink until another state stops
                    // it.
                    Audio91937.startTimeBlinking(activity);
                    break;

                default:
                    break;
                }
                // The list is redrawn after every state change so each row reflects the new player
                // state.
                BaseAdapter baseadapter = (BaseAdapter)activity.getListAdapter();
                if(baseadapter != null)
                    baseadapter.notifyDataSetChanged();
            } else
            if("com.weldenia.ghinwa2016.broadcast.POSITION_CHANGED".equals(s))
            {
                if(activity.seekBar != null)
                {
                    // The seek bar and the time label receive the same position value, which keeps
                    // them in step.
                    int i = intent.getIntExtra("com.weldenia.ghinwa2016.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(i);
                    activity.setCurrentTime(TimeFormatter.format(i));
                }
            } else
            if("com.weldenia.ghinwa2016.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(s))
            {
                String s3 = intent.getStringExtra("com.weldenia.ghinwa2016.extra.NOW_PLAYING_TEXT");
                // Empty or missing text shows the no-track string. Real text is replaced by a
                // blank when the service is stopped and the title is not already the no-track
                // string.
                if(s3 == null || s3.length() == 0)
                    s3 = activity.getString(R.string.no_track);
                else
                if(activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped && activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
                    s3 = "";
                activity.setTrackTitle(s3);
            } else
            if("com.weldenia.ghinwa2016.broadcast.ERROR".equals(s))
            {
                String s2 = intent.getStringExtra("com.weldenia.ghinwa2016.extra.ERROR_MESSAGE");
                // Error broadcasts without a message leave the current title unchanged.
                if(s2 != null)
                    activity.setTrackTitle(s2);
            }
        }
    }

    /**
     * This is the screen whose views and service reference each broadcast updates; it is fixed at
     * construction.
     */
    final Audio91937 activity;

    public Audio91937$AudioServiceReceiver(Audio91937 activity1)
    {
        super();
        activity = activity1;
    }
}
