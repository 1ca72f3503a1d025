/*
 * Mirrors the audio service's broadcasts onto the activity's controls. State changes switch the
 * play/pause buttons, the progress ticker and the seek bar; position updates move the seek bar and
 * current-time text; now-playing and error text goes to the title. Every broadcast is ignored
 * unless the activity's playlist matches the service's, so playback of another playlist never
 * touches this screen. The receiver reads and writes the activity's package-visible fields, such
 * as seekBar, statusText and audioService, directly.
 */
package com.weldenia.ghinwa2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio63254$AudioServiceReceiver extends BroadcastReceiver {
                final Audio63254 activity;

                public Audio63254$AudioServiceReceiver(Audio63254 activity) {
                    this.activity = activity;
                }

                @Override
                public void onReceive(Context context, Intent intent) {
                    final String action = intent.getAction();
                    // isPlayingPlaylist is false when the service is unbound or holds a different
                    // playlist, so this one check filters all five actions.
                    if (!activity.isPlayingPlaylist()) return;

                    if ("com.weldenia.ghinwa2016.broadcast.STATE_CHANGED".equals(action)) {
                        final String stateName = intent.getStringExtra("com.weldenia.ghinwa2016.extra.STATE");
                        final int playerType = intent.getIntExtra("com.weldenia.ghinwa2016.extra.PLAYER_TYPE", 0);
                        // The extra must name a PlayerState constant exactly; a missing extra or
                        // an unknown name makes valueOf throw instead of falling through to
                        // default.
                        final PlayerState state = PlayerState.valueOf(stateName);

                        switch (state) {
                            // Paused shows the play button and starts the ticker. Every other
                            // handled state stops it, so the ticker runs only while paused.
                            case Paused:
                                activity.updatePlayPauseButtons(false);
                                activity.startProgressTicker();
                                break;
                            // The title is cleared only when it holds real text. A title already
                            // showing the no_track string, or a null statusText, is left as it is.
                            case Stopped:
                                activity.resetSeekBar();
                                activity.updatePlayPauseButtons(false);
                                activity.stopProgressTicker();
                                if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                                    activity.setTrackTitle("");
                                }
                                break;
                            case Playing:
                                activity.refreshSeekBar();
                                activity.updatePlayPauseButtons(true);
                                activity.stopProgressTicker();
                                break;
                            // Preparing shows the new track's text and the pause button, and
                            // rewinds the seek bar and time to zero before any position broadcast
                            // arrives.
                            case Preparing:
                                if (activity.audioService != null) {
                                    activity.setTrackTitle(activity.audioService.getNowPlayingText());
                                }
                                activity.updatePlayPauseButtons(true);
                                activity.stopProgressTicker();
                                if (activity.seekBar != null) {
                                    activity.seekBar.setProgress(0);
                                }
                                activity.setTimeCurrent("0:00");
                                break;
                            default:
                                break;
                        }

                        // The list is redrawn after every state change, including unhandled
                        // states, so rows that depend on the player state refresh.
                        final BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else if ("com.weldenia.ghinwa2016.broadcast.POSITION_CHANGED".equals(action)) {
                        if (activity.seekBar != null) {
                            // The position is in the same units as the seek bar's max, which
                            // refreshSeekBar sets from the service duration, and TimeFormatter
                            // formats it. A missing extra counts as 0.
                            final int seekPosition = intent.getIntExtra("com.weldenia.ghinwa2016.extra.SEEK_POSITION", 0);
                            activity.seekBar.setProgress(seekPosition);
                            activity.setTimeCurrent(TimeFormatter.format(seekPosition));
                        }
                    } else if ("com.weldenia.ghinwa2016.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                        String nowPlaying = intent.getStringExtra("com.weldenia.ghinwa2016.extra.NOW_PLAYING_TEXT");
                        // Empty or missing text becomes the no_track string. While the service is
                        // stopped, any other text becomes an empty title unless the title already
                        // reads no_track.
                        if (nowPlaying == null || nowPlaying.length() == 0) {
                            nowPlaying = activity.getString(R.string.no_track);
                        } else if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped && activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            nowPlaying = "";
                        }

                        activity.setTrackTitle(nowPlaying);
                    } else if ("com.weldenia.ghinwa2016.broadcast.TRACK_CHANGED".equals(action)) {
                    } else if ("com.weldenia.ghinwa2016.broadcast.ERROR".equals(action)) {
                        final String message = intent.getStringExtra("com.weldenia.ghinwa2016.extra.ERROR_MESSAGE");
                        // A null message leaves the current title unchanged.
                        if (message != null) {
                            activity.setTrackTitle(message);
                        }
                    }
                }
            }
