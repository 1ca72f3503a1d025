/*
 * Relays audio service broadcasts to the activity it is built with, updating the title, the play
 * and pause buttons, the seek bar, the time text and the progress ticker. Every action is ignored
 * unless the activity's isPlayingFromPlaylist reports that the service holds the activity's
 * playlist, so events for another playlist never touch this screen. Each state change ends with a
 * list adapter refresh so rows can redraw.
 */
package com.weldenia.ghinwa2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio63353$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * Set once in the constructor; onStart builds the receiver with the activity and onStop
     * unregisters it again.
     */
    final Audio63353 activity;

    public Audio63353$AudioServiceReceiver(Audio63353 audioActivity) {
        super();

        activity = audioActivity;
    }

    @Override
    public void onReceive(Context context,
                          Intent intent) {
        String action = intent.getAction();

        if (activity.isPlayingFromPlaylist()) {
            if ("com.weldenia.ghinwa2016.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.weldenia.ghinwa2016.extra.STATE");
                int player = intent.getIntExtra("com.weldenia.ghinwa2016.extra.PLAYER_TYPE", 0);

                // The state extra must hold the name of a PlayerState constant; a missing or
                // unknown name makes valueOf throw.
                switch (PlayerState.valueOf(stateName)) {
                    case Preparing: {
                        if (activity.audioService != null) {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }

                        activity.updatePlayButtons(true);

                        // Stopping the ticker and then forcing the time view visible overrides
                        // whatever visibility the ticker last set.
                        if (activity.progressTicker != null) {
                            if (activity.currentTimeView != null) {
                                activity.progressTicker.stop();
                                activity.currentTimeView.setVisibility(View.VISIBLE);
                            }
                        }

                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        // Preparing resets the displayed position to 0:00 before the new track
                        // reports any position of its own.
                        activity.setCurrentTime("0:00");

                        break;
                    }
                    case Playing: {
                        activity.updateSeekBar();
                        activity.updatePlayButtons(true);

                        if (activity.progressTicker != null) {
                            if (activity.currentTimeView != null) {
                                activity.progressTicker.stop();
                                activity.currentTimeView.setVisibility(View.VISIBLE);
                            }
                        }
                        break;
                    }
                    // Paused is the only state that starts the ticker; the other handled states
                    // stop it.
                    case Paused: {
                        activity.updatePlayButtons(false);

                        if (activity.progressTicker != null) {
                            activity.progressTicker.start();
                        }

                        break;
                    }
                    case Stopped: {
                        // The seek bar is looked up here because onStop clears the field, and the
                        // reset to 0 must still apply.
                        if (activity.seekBar == null) {
                            activity.seekBar = (SeekBar)(activity.findViewById(R.id.seekbar));
                        }
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setCurrentTime("0:00");

                        activity.updatePlayButtons(false);

                        if (activity.progressTicker != null) {
                            if (activity.currentTimeView != null) {
                                activity.progressTicker.stop();
                                activity.currentTimeView.setVisibility(View.VISIBLE);
                            }
                        }

                        // A real title is cleared on stop, but the no-track text is left showing;
                        // a null statusText is also left alone.
                        if (activity.statusText == null || activity.statusText.equals(activity.getString(R.string.no_track))) {
                        } else {
                            activity.setTrackTitle("");
                        }

                        break;
                    }
                    default:
                        break;
                }

                // The adapter refresh runs after every state change, including states the switch
                // does not handle.
                BaseAdapter adapter = ((BaseAdapter) activity.getListAdapter());
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.weldenia.ghinwa2016.broadcast.POSITION_CHANGED".equals(action)) {
                if (activity.seekBar != null) {
                    // The seek position extra defaults to 0 when absent and is used both as the
                    // bar progress and as the value passed to TimeFormatter.
                    int secondsPlayed = intent.getIntExtra("com.weldenia.ghinwa2016.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(secondsPlayed);
                    activity.setCurrentTime(TimeFormatter.format(secondsPlayed));
                }
            } else if ("com.weldenia.ghinwa2016.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlaying = intent.getStringExtra("com.weldenia.ghinwa2016.extra.NOW_PLAYING_TEXT");
                // An empty or missing text shows the no-track string. Otherwise, if the service
                // has stopped and the screen already shows a real title, the title is blanked
                // instead, matching what the Stopped case does.
                if (nowPlaying == null || nowPlaying.length() == 0) {
                    nowPlaying = activity.getString(R.string.no_track);
                } else {
                    if (activity.audioService != null && 
                        activity.audioService.getState() == PlayerState.Stopped) {
                        if (activity.statusText == null || activity.statusText.equals(activity.getString(R.string.no_track))) {
                        } else {
                            nowPlaying = "";
                        }
                    }
                }

                activity.setTrackTitle(nowPlaying);
            } else if ("com.weldenia.ghinwa2016.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.weldenia.ghinwa2016.broadcast.ERROR".equals(action)) {
                // Error text replaces the track title only when the broadcast carries one.
                String message = intent.getStringExtra("com.weldenia.ghinwa2016.extra.ERROR_MESSAGE");
                if (message != null) {
                    activity.setTrackTitle(message);
                }
            }
        }
    }
}
