/*
 * Turns audio-service broadcasts into updates of the player screen. The intent's action picks a
 * branch, which reads that action's extras and calls the activity's helpers, such as
 * setTrackTitle, updatePlayPauseButtons and updateSeekBar. The receiver holds the activity it
 * updates and reads and writes that activity's fields directly. The activity registers it in
 * onStart and unregisters it in onStop.
 */
package com.weldenia.ghinwa2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Responds to broadcasts from the audio service.
 */
public class Audio77429$AudioServiceReceiver extends BroadcastReceiver
{

    /** Activity to update */
    final Audio77429 audioActivity;

    /**
     * Initializes the object.
     */
    public Audio77429$AudioServiceReceiver(Audio77429 activity)
    {
        // The receiver keeps no state of its own; every branch works on this activity's fields and
        // helpers.
        audioActivity = activity;
    }

    /**
     * Receives a broadcast.  If the service plays the activity's playlist, updates the controls.
     *
     * @param context context
     * @param intent intent
     */
    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        // Every action is gated here: isPlayingOurPlaylist is false while the service is unbound
        // or is playing another playlist, and then the broadcast changes nothing on this screen.
        if (audioActivity.isPlayingOurPlaylist())
        {
            if ("com.weldenia.ghinwa2016.broadcast.STATE_CHANGED".equals(action))
            {
                // get new state
                String state = intent.getStringExtra("com.weldenia.ghinwa2016.extra.STATE");

                // get player type
                int playerType = intent.getIntExtra("com.weldenia.ghinwa2016.extra.PLAYER_TYPE", 0);

                // update main UI
                switch (PlayerState.valueOf(state))
                {
                    // A new track is loading. The title is refreshed from the service, the pause
                    // button is shown, any blinking stops, and the seek bar and time restart at
                    // 0:00 before the first position update arrives.
                    case Preparing:
                    {
                        if (audioActivity.audioService != null)
                        {
                            audioActivity.setTrackTitle(audioActivity.audioService.getNowPlayingText());
                        }
                        audioActivity.updatePlayPauseButtons(true);
                        audioActivity.showCurrentTime();
                        if (audioActivity.seekBar != null)
                        {
                            audioActivity.seekBar.setProgress(0);
                        }
                        audioActivity.setCurrentTimeText("0:00");
                        break;
                    }
                    case Stopped:
                    {
                        // A stop rewinds the display to 0:00 and shows the play button; the total
                        // time is left as it was.
                        audioActivity.resetSeekBar();
                        audioActivity.updatePlayPauseButtons(false);
                        audioActivity.showCurrentTime();
                        // The title is cleared only when it is not already the no-track text, so
                        // that placeholder survives a stop.
                        if ((audioActivity.statusText != null) &&
                                !audioActivity.statusText.equals(audioActivity.getString(R.string.no_track)))
                        {
                            audioActivity.setTrackTitle("");
                        }
                        break;
                    }
                    case Playing:
                    {
                        // updateSeekBar re-reads the duration and position from the service and,
                        // while playing, schedules the progress updater one second later.
                        audioActivity.updateSeekBar();
                        audioActivity.updatePlayPauseButtons(true);
                        audioActivity.showCurrentTime();
                        break;
                    }
                    case Paused:
                    {
                        // On pause the play button comes back and the controls start blinking; the
                        // other states call showCurrentTime, which stops the blinking again.
                        audioActivity.updatePlayPauseButtons(false);
                        audioActivity.blinkControls();
                        break;
                    }
                    default:
                    {
                        break;
                    }
                }

                // forward change to list adapter
                BaseAdapter adapter = (BaseAdapter) audioActivity.getListAdapter();
                if (adapter != null)
                {
                    // After every state change the list adapter is notified, so the rows are
                    // rebuilt.
                    adapter.notifyDataSetChanged();
                }
            }
            else if ("com.weldenia.ghinwa2016.broadcast.POSITION_CHANGED".equals(action))
            {
                if (audioActivity.seekBar != null)
                {
                    // A missing extra gives 0, which is shown as the start of the track.
                    int position = intent.getIntExtra("com.weldenia.ghinwa2016.extra.SEEK_POSITION", 0);
                    audioActivity.seekBar.setProgress(position);
                    audioActivity.setCurrentTimeText(TimeFormatter.format(position));
                }
            }
            else if ("com.weldenia.ghinwa2016.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
            {
                String statusText = intent.getStringExtra("com.weldenia.ghinwa2016.extra.NOW_PLAYING_TEXT");
                // Non-empty text is blanked while the service is stopped and the title is not the
                // no-track placeholder, which matches the Stopped branch. Null or empty text
                // becomes the placeholder itself.
                if ((statusText != null) && (statusText.length() != 0))
                {
                    if ((audioActivity.audioService != null) &&
                            (audioActivity.audioService.getState() == PlayerState.Stopped))
                    {
                        if ((audioActivity.statusText != null) &&
                                !audioActivity.statusText.equals(audioActivity.getString(R.string.no_track)))
                        {
                            statusText = "";
                        }
                    }
                }
                else
                {
                    statusText = audioActivity.getString(R.string.no_track);
                }
                audioActivity.setTrackTitle(statusText);
            }
            else if ("com.weldenia.ghinwa2016.broadcast.TRACK_CHANGED".equals(action))
            {
                // track changes need no update here
            }
            else if ("com.weldenia.ghinwa2016.broadcast.ERROR".equals(action))
            {
                String message = intent.getStringExtra("com.weldenia.ghinwa2016.extra.ERROR_MESSAGE");
                // The error text replaces the title; a broadcast without a message leaves the
                // title as it was.
                if (message != null)
                {
                    audioActivity.setTrackTitle(message);
                }
            }
        }
    }
}
