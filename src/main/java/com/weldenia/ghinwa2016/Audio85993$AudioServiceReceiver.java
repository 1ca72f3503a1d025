/*
 * Turns playback broadcasts from the audio service into updates of the activity's title, seek bar,
 * time text and play/pause buttons. onReceive drops every broadcast unless the activity's playlist
 * is the one the service is playing. It then handles state changes, position ticks, now-playing
 * text and error messages by writing through the activity's package-visible fields and methods.
 * The activity registers it in onStart and unregisters it in onStop, so updates only arrive while
 * the activity is started.
 */
package com.weldenia.ghinwa2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio85993$AudioServiceReceiver extends BroadcastReceiver {
    final Audio85993 activity;

    public Audio85993$AudioServiceReceiver(Audio85993 activity) {
        super();
        this.activity = activity;
    }

    /**
     * Returns null both when the extra is absent and when the name matches no constant, so
     * onReceive can drop such broadcasts instead of throwing.
     */
    private static PlayerState parsePlayerState(String state) {
        if (state == null) {
            return null;
        }
        try {
            return PlayerState.valueOf(state);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Broadcasts about another playlist are ignored so they cannot overwrite this screen's
        // controls. isPlayingThisPlaylist is also false when no service is bound or no playlist is
        // loaded.
        if (this.activity.isPlayingThisPlaylist()) {
            if ("com.weldenia.ghinwa2016.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.weldenia.ghinwa2016.extra.STATE");
                intent.getIntExtra("com.weldenia.ghinwa2016.extra.PLAYER_TYPE", 0);
                PlayerState playerState = parsePlayerState(state);
                if (playerState == null) {
                    return;
                }
                // Preparing zeroes the bar and time and shows the pause button, Stopped clears the
                // bar, and Playing syncs the bar from the service. Paused swaps the buttons and
                // calls stopProgressTicker, which starts the activity's timer.
                switch (playerState) {
                    case Preparing:
                        if (this.activity.audioService != null) {
                            this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
                        }
                        this.activity.updatePlayPauseButtons(true);
                        this.activity.startProgressTicker();
                        if (this.activity.seekBar != null) {
                            this.activity.seekBar.setProgress(0);
                        }
                        this.activity.setCurrentTimeText("0:00");
                        break;
                    case Stopped:
                        this.activity.resetSeekBar();
                        this.activity.updatePlayPauseButtons(false);
                        this.activity.startProgressTicker();
                        // The title is blanked only while it holds real text; when it already
                        // shows the no-track string it is left as is.
                        if (this.activity.statusText != null &&
                                !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                            this.activity.setTrackTitle("");
                        }
                        break;
                    case Playing:
                        this.activity.updateSeekBar();
                        this.activity.updatePlayPauseButtons(true);
                        this.activity.startProgressTicker();
                        break;
                    case Paused:
                        this.activity.updatePlayPauseButtons(false);
                        this.activity.stopProgressTicker();
                        break;
                    default:
                        break;
                }
                // The adapter is null until the activity binds a playlist, hence the check before
                // redrawing the rows.
                BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.weldenia.ghinwa2016.broadcast.POSITION_CHANGED".equals(action)) {
                if (this.activity.seekBar != null) {
                    // The position extra defaults to 0, and the same value drives both the bar and
                    // the formatted current-time text.
                    int position = intent.getIntExtra("com.weldenia.ghinwa2016.extra.SEEK_POSITION", 0);
                    this.activity.seekBar.setProgress(position);
                    this.activity.setCurrentTimeText(TimeFormatter.format(position));
                }
            } else if ("com.weldenia.ghinwa2016.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = intent.getStringExtra("com.weldenia.ghinwa2016.extra.NOW_PLAYING_TEXT");
                String title;
                // Empty or missing text shows the no-track string. Otherwise the text is used,
                // unless the service is Stopped and the title holds something other than the
                // no-track string; then the title is blanked. For example, Stopped with title
                // "Song" gives "", while Stopped with the no-track title gives the new text.
                if (nowPlayingText != null && nowPlayingText.length() != 0) {
                    if (this.activity.audioService != null) {
                        if (this.activity.audioService.getState() != PlayerState.Stopped) {
                            title = nowPlayingText;
                        } else if (this.activity.statusText == null) {
                            title = nowPlayingText;
                        } else if (!this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                            title = "";
                        } else {
                            title = nowPlayingText;
                        }
                    } else {
                        title = nowPlayingText;
                    }
                } else {
                    title = this.activity.getString(R.string.no_track);
                }
                this.activity.setTrackTitle(title);
            } else if ("com.weldenia.ghinwa2016.broadcast.ERROR".equals(action)) {
                String msg = intent.getStringExtra("com.weldenia.ghinwa2016.extra.ERROR_MESSAGE");
                if (msg != null) {
                    this.activity.setTrackTitle(msg);
                }
            }
        }
    }
}
