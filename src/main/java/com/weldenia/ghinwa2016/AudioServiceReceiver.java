/*
 * Applies audio service broadcasts to an Audio74606 activity's controls, and acts only while that
 * activity's isPlayingPlaylist is true, so another playlist's events never touch it. STATE_CHANGED
 * picks button, seek bar, clock and title updates by PlayerState and then redraws the list;
 * POSITION_CHANGED moves the seek bar and clock; NOW_PLAYING_TEXT_CHANGED sets the title; ERROR
 * shows its message. It reads and writes the activity's package-visible fields directly, and the
 * activity registers it in onStart and unregisters it in onStop.
 */
package com.weldenia.ghinwa2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class AudioServiceReceiver extends BroadcastReceiver {

    /**
     * Fixed at construction, so onReceive works on this one activity only.
     */
    final Audio74606 audio;

    public AudioServiceReceiver(Audio74606 audio) {
        this.audio = audio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // If the active playlist is the playlist associated with this
        // activity, handle the broadcasts. Otherwise, ignore.
        if ((audio.isPlayingPlaylist())) {
            if ("com.weldenia.ghinwa2016.broadcast.STATE_CHANGED".equals(action)) {
                PlayerState state;

                String stateName = intent.getStringExtra("com.weldenia.ghinwa2016.extra.STATE");
                intent.getIntExtra("com.weldenia.ghinwa2016.extra.PLAYER_TYPE", 0);

                // valueOf throws NullPointerException when the STATE extra is missing and
                // IllegalArgumentException for an unknown name.
                state = PlayerState.valueOf(stateName);

                switch (state) {
                    // Preparing already shows Pause and resets the bar and clock to 0:00, before
                    // any position is known.
                    case Preparing:
                        if (audio.audioService != null) {
                            audio.setTrackTitleText(audio.audioService.getNowPlayingText());
                        }
                        audio.updatePlayPauseButtons(true);
                        // timeCurrentView is looked up only by setCurrentTimeText, which runs
                        // below. On a first broadcast the blinking may therefore not stop here.
                        if ((audio.progressPoller != null ) && (audio.timeCurrentView != null)) {
                            audio.progressPoller.stop();
                            audio.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        if (audio.seekBar != null) {
                            audio.seekBar.setProgress(0);
                        }
                        audio.setCurrentTimeText("0:00");
                        break;

                    case Playing:
                        audio.updateSeekBar();
                        audio.updatePlayPauseButtons(true);
                        if ((audio.progressPoller != null ) && (audio.timeCurrentView != null)) {
                            audio.progressPoller.stop();
                            audio.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        break;

                    // Paused starts the poller that blinks the elapsed time; Preparing, Playing
                    // and Stopped stop it and force the clock visible.
                    case Paused:
                        audio.updatePlayPauseButtons(false);
                        if ((audio.progressPoller != null )) {
                            audio.progressPoller.start();
                        }
                        break;

                    case Stopped:
                        // Reset the seek bar and elapsed time
                        if (audio.seekBar == null) {
                            // Looked up again because onStop clears the cached seek bar.
                            audio.seekBar = (SeekBar) audio.findViewById(R.id.seekbar);
                        }
                        if (audio.seekBar != null) {
                            audio.seekBar.setProgress(0);
                        }
                        audio.setCurrentTimeText("0:00");
                        audio.updatePlayPauseButtons(false);
                        if ((audio.progressPoller != null ) && (audio.timeCurrentView != null)) {
                            audio.progressPoller.stop();
                            audio.timeCurrentView.setVisibility(View.VISIBLE);
                        }
                        // Clears the title after a stop unless it already shows the no_track
                        // placeholder. Example: "Song" becomes empty, while the placeholder stays.
                        if ((audio.statusText != null) && audio.statusText.equals(audio.getString(R.string.no_track)) == false) {
                            audio.setTrackTitleText("");
                        }
                        break;
                }

                // Redrawn after every state change so the rows reflect the new state.
                BaseAdapter adapter = (BaseAdapter) audio.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.weldenia.ghinwa2016.broadcast.POSITION_CHANGED".equals(action)) {
                if (audio.seekBar != null) {
                    // A missing position extra counts as 0.
                    int seekPosition = intent.getIntExtra("com.weldenia.ghinwa2016.extra.SEEK_POSITION", 0);
                    audio.seekBar.setProgress(seekPosition);
                    audio.setCurrentTimeText(TimeFormatter.format(seekPosition));
                }
            } else if ("com.weldenia.ghinwa2016.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String message = intent.getStringExtra("com.weldenia.ghinwa2016.extra.NOW_PLAYING_TEXT");
                // Empty text becomes the no_track placeholder. Non-empty text that arrives while
                // the service is stopped and the title is not the placeholder is replaced by an
                // empty string, so a stopped player shows no title.
                if ((message == null) || (message.length() == 0)) {
                    message = audio.getString(R.string.no_track);
                } else if ((audio.audioService != null)
                        && (audio.audioService.getState() == PlayerState.Stopped)
                        && ((audio.statusText != null) && audio.statusText.equals(audio.getString(R.string.no_track)) == false)) {
                    message = "";
                }

                audio.setTrackTitleText(message);
            } else if (!"com.weldenia.ghinwa2016.broadcast.TRACK_CHANGED".equals(action)
                    && "com.weldenia.ghinwa2016.broadcast.ERROR".equals(action)) {
                // Only ERROR reaches this branch, and TRACK_CHANGED changes nothing. A null
                // message leaves the title as it was.
                String message = intent.getStringExtra("com.weldenia.ghinwa2016.extra.ERROR_MESSAGE");
                if (message != null) {
                    audio.setTrackTitleText(message);
                }
            }
        }
    }
}
