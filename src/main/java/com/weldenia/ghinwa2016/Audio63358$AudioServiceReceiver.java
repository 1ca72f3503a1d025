/*
 * Updates the activity's player controls from the audio service's broadcasts, but only while the
 * activity's playlist matches the service's playlist, so playback of another playlist leaves this
 * screen untouched. State changes toggle the play/pause buttons, the ticker and the seek bar, and
 * then redraw the list. Position, now-playing text and error broadcasts update the seek bar, the
 * elapsed time and the title.
 */
package com.weldenia.ghinwa2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio63358$AudioServiceReceiver extends BroadcastReceiver
{
final Audio63358 owner;

public Audio63358$AudioServiceReceiver(Audio63358 owner)
{
    super();
    this.owner = owner;
}

public void onReceive(Context context, Intent intent)
{
    String track;

    String action = intent.getAction();

    // isPlayingPlaylist is false while the service is unbound, so broadcasts that arrive before
    // binding are dropped.
    if(this.owner.isPlayingPlaylist()) {
        if("com.weldenia.ghinwa2016.broadcast.STATE_CHANGED".equals(action)) {
            String stateName = intent.getStringExtra("com.weldenia.ghinwa2016.extra.STATE");
            int playerType = intent.getIntExtra("com.weldenia.ghinwa2016.extra.PLAYER_TYPE", 0);

            // PlayerState.valueOf throws if the STATE extra is missing or names no constant, so
            // the sender must always include a valid state name.
            switch(PlayerState.valueOf(stateName)) {
                case Playing:
                    Audio63358.showsPlaybackControls();
                    this.owner.refreshPlayerControls();
                    Audio63358.setPlayPauseState(this.owner, true);
                    // resumeTicker stops the ticker and makes the elapsed-time view visible;
                    // stopTicker, used for Paused below, starts it.
                    Audio63358.resumeTicker(this.owner);
                    break;
                // A track is starting, so its title is taken from the service and the seek bar and
                // elapsed time are reset to the start.
                case Preparing:
                if(this.owner.audioService != null) {
                    this.owner.setTrackTitle(this.owner.audioService.getNowPlayingText());
                }
                Audio63358.setPlayPauseState(this.owner, true);
                Audio63358.resumeTicker(this.owner);

                if(this.owner.seekBar != null) {
                    this.owner.seekBar.setProgress(0);
                }

                this.owner.setCurrentTime("0:00");
                break;
                case Paused:
                    Audio63358.setPlayPauseState(this.owner, false);
                    Audio63358.stopTicker(this.owner);
                    break;
                case Stopped:
                    // Stopped rewinds the seek bar and clears the title, unless the title already
                    // shows the no-track text.
                    Audio63358.resetSeekBar(this.owner);
                    Audio63358.setPlayPauseState(this.owner, false);
                    Audio63358.resumeTicker(this.owner);

                    if(this.owner.statusText != null && !this.owner.statusText.equals(this.owner.getString(R.string.no_track))) {
                        this.owner.setTrackTitle("");
                    }
                    break;
                default:
                    break;
            }

            // Redrawn after every state change so the rows are rebuilt against the new state.
            BaseAdapter adapter = (BaseAdapter)this.owner.getListAdapter();
            if(adapter != null) {
                adapter.notifyDataSetChanged();
            }

        } else if("com.weldenia.ghinwa2016.broadcast.POSITION_CHANGED".equals(action)) {
            if(this.owner.seekBar != null) {
                // The same SEEK_POSITION value drives the seek bar and the elapsed-time text;
                // without a seek bar the position is dropped.
                int position = intent.getIntExtra("com.weldenia.ghinwa2016.extra.SEEK_POSITION", 0);
                this.owner.seekBar.setProgress(position);
                this.owner.setCurrentTime(Audio63358.formatTime(position));
            }
            else
            {
                Audio63358.isDebugEnabled();
            }
        }
        else if("com.weldenia.ghinwa2016.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
        {
            Audio63358.showsNowPlayingText();
            track = intent.getStringExtra("com.weldenia.ghinwa2016.extra.NOW_PLAYING_TEXT");
            // An empty or missing text falls back to the no-track string. While the service is
            // stopped, a real title is blanked unless the title already shows no-track.
            if(track == null || track.length() == 0) {
                track = this.owner.getString(R.string.no_track);
            } else if(this.owner.audioService != null && this.owner.audioService.getState() == PlayerState.Stopped) {
                if(this.owner.statusText != null && !this.owner.statusText.equals(this.owner.getString(R.string.no_track))) {
                    track = "";
                }
            }

            this.owner.setTrackTitle(track);
        } else if("com.weldenia.ghinwa2016.broadcast.ERROR".equals(action)) {
            // Error messages replace the title; a missing message leaves the title unchanged.
            track = intent.getStringExtra("com.weldenia.ghinwa2016.extra.ERROR_MESSAGE");
            if(track != null) {
                this.owner.setTrackTitle(track);
            }
        }

    }

}
}
