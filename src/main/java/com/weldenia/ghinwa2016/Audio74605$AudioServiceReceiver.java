/*
 * Updates the playback controls of an Audio74605 activity from the broadcasts sent by the audio
 * service. Each broadcast is dropped unless the activity's playlist matches the service's, so
 * events about another playlist never touch this screen. A state change adjusts the play/pause
 * buttons, the seek bar, the blinking elapsed-time label and the title, and then redraws the list
 * rows. A position change moves the seek bar and the elapsed time. Text and error broadcasts only
 * set the title shown above the controls.
 */
package com.weldenia.ghinwa2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio74605$AudioServiceReceiver extends BroadcastReceiver {
        final Audio74605 activity;

        public Audio74605$AudioServiceReceiver(Audio74605 activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {            
        	String action = intent.getAction();
        	// isPlayingPlaylist needs a bound service and a playlist that matches the service's
        	// one; a broadcast arriving before binding finishes is ignored as well.
        	if (activity.isPlayingPlaylist()) {
            	if ("com.weldenia.ghinwa2016.broadcast.STATE_CHANGED".equals(action)) { 
            		// Enum valueOf throws IllegalArgumentException for an unknown name and
            		// NullPointerException when the STATE extra is missing.
            		PlayerState newState = PlayerState.valueOf(intent.getStringExtra("com.weldenia.ghinwa2016.extra.STATE"));
            		intent.getIntExtra("com.weldenia.ghinwa2016.extra.PLAYER_TYPE", 0);
            		if (newState == PlayerState.Preparing) {
            			if (activity.audioService != null) {
            				activity.setTrackTitle(activity.audioService.getNowPlayingText());
            			}
            			// While preparing, the pause button is shown, any blink is stopped and the
            			// time is reset to 0:00 before a new duration is known.
            			Audio74605.showPlayState(activity, true);
            			Audio74605.stopTimeBlink(activity);
            			if (activity.seekBar != null) {
            				activity.seekBar.setProgress(0);	
            			}
            			activity.setTimeCurrent("0:00");
            		}
            		else if (newState == PlayerState.Stopped) {
            			Audio74605.resetSeekBar(activity);
            			Audio74605.showPlayState(activity, false);
            			Audio74605.stopTimeBlink(activity);
            			// A "no track" title is left alone; any other title is cleared, so a
            			// stopped screen shows neither a stale track nor a blank over the no-track
            			// message.
            			if (activity.statusText != null && activity.statusText.equals(activity.getString(R.string.no_track)) == false) {
            				activity.setTrackTitle("");
            			}
            		}
            		else if (newState == PlayerState.Playing) {
            			Audio74605.shouldRefreshPlayback();
            			activity.updatePlaybackUi();
            			Audio74605.showPlayState(activity, true);
            			Audio74605.stopTimeBlink(activity);
            		}
            		else if (newState == PlayerState.Paused) {
            			Audio74605.showPlayState(activity, false);
            			Audio74605.startTimeBlink(activity);
            		}
                	// Rows are redrawn after every state change so each row's indicator follows
                	// the new state.
                	BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                	if (adapter != null) {
                		adapter.notifyDataSetChanged();
            		}
            	}
            	else if ("com.weldenia.ghinwa2016.broadcast.POSITION_CHANGED".equals(action)) {
                    if (activity.seekBar != null) {
                    	// The position uses the same unit as the seek bar's maximum, which
                    	// updatePlaybackUi sets from the service's duration, and is formatted as
                    	// text for the label.
                    	int seekPosition = intent.getIntExtra("com.weldenia.ghinwa2016.extra.SEEK_POSITION", 0);
                    	activity.seekBar.setProgress(seekPosition);
                    	activity.setTimeCurrent(Audio74605.formatTime(seekPosition));
                    }
                    else {
                    	Audio74605.shouldReportMissingSeekBar();
                    }
            	}
            	else if ("com.weldenia.ghinwa2016.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            		Audio74605.shouldShowNowPlayingText();
                    String nowPlaying = intent.getStringExtra("com.weldenia.ghinwa2016.extra.NOW_PLAYING_TEXT");
                    // A missing or empty text shows the no-track string. A real text is blanked
                    // when the service has stopped and the title is not already the no-track
                    // string.
                    if (nowPlaying == null || nowPlaying.length() == 0) {
                    	nowPlaying = activity.getString(R.string.no_track);
                    }
                    else if (activity.audioService != null &&
                    		activity.audioService.getState() == PlayerState.Stopped && activity.statusText != null &&
                    		activity.statusText.equals(activity.getString(R.string.no_track)) == false) {
                       	// playback has stopped, so don't show the track as playing
                    	nowPlaying = "";
                    }
                    activity.setTrackTitle(nowPlaying);
            	}
                else if ("com.weldenia.ghinwa2016.broadcast.TRACK_CHANGED".equals(action)) {
            	}
                else if ("com.weldenia.ghinwa2016.broadcast.ERROR".equals(action)) {
                    String msg = intent.getStringExtra("com.weldenia.ghinwa2016.extra.ERROR_MESSAGE");
                    // An error without a message keeps the current title.
                    if (msg != null) {
                        activity.setTrackTitle(msg);
                    }
            	}
        	}
        }
	}
