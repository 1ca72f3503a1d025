/*
 * Relays playback broadcasts from the audio service to the activity's player controls, and ignores
 * every broadcast unless the service's playlist is the one the activity shows. A state change sets
 * the play/pause buttons, the seek bar, the elapsed-time ticker and the title, then redraws the
 * list. Position, now-playing text and error broadcasts each update one piece of the display. The
 * receiver reads and writes the activity's package-visible fields (audioService, seekBar,
 * statusText) directly. Because it is registered without a handler, onReceive runs on the main
 * thread, the same thread on which the activity touches those fields.
 */
package com.weldenia.ghinwa2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio74611$AudioServiceReceiver extends BroadcastReceiver
{
	/**
	 * The activity whose views and service reference this receiver updates; it is set once, at
	 * construction.
	 */
	final Audio74611 activity;
			
	public Audio74611$AudioServiceReceiver(Audio74611 activity)
	{
		this.activity = activity;
	}

	@Override
	public void onReceive(final Context context, final Intent intent)
	{
		String action = intent.getAction();
		// Gates on playlist identity, so broadcasts about another playlist that the service is
		// playing never move this screen's controls.
		if (activity.isPlayingThisPlaylist())
		{
            if ("com.weldenia.ghinwa2016.broadcast.STATE_CHANGED".equals(action))
            {
            	String state = intent.getStringExtra("com.weldenia.ghinwa2016.extra.STATE");
            	int playerType = intent.getIntExtra("com.weldenia.ghinwa2016.extra.PLAYER_TYPE", 0);
            	// The STATE extra must name a PlayerState constant, because valueOf throws for a
            	// null or unknown name.
            	switch (PlayerState.valueOf(state))
            	{
            		case Playing:
            			activity.updateSeekBar();

    					activity.updatePlayPauseButtons(true);
            			
            			// A Playing state stops the ticker that runs while paused, and stopTicker
            			// also makes the elapsed-time view visible again.
            			activity.stopTicker();
            			break;
            		case Paused:
            			activity.updatePlayPauseButtons(false);

            			// The ticker started here keeps running until a Playing, Preparing or
            			// Stopped broadcast stops it.
            			activity.startTicker();
            		    break;
            		// A new track is loading: take its title from the service, show the pause
            		// button, and zero the position display before any POSITION_CHANGED arrives.
            		case Preparing:
                		if (activity.audioService != null)
                		{
                			activity.setTrackTitle(activity.audioService.getNowPlayingText());
                		}

            			activity.updatePlayPauseButtons(true);

            			activity.stopTicker();
            			
            			if (activity.seekBar != null)
            				activity.seekBar.setProgress(0);
            			activity.setCurrentTimeText("0:00");
            			break;
            		case Stopped:
            			activity.resetSeekBar();

            			activity.updatePlayPauseButtons(false);
            			
            			activity.stopTicker();
            			
            			// Clears the title only when it is not already the no-track text, so that
            			// placeholder survives a stop.
            			if (activity.statusText != null && ! activity.statusText.equals(activity.getString(R.string.no_track)))
            			{
            				activity.setTrackTitle("");
            			}
            		    break;
            	}
				// Every handled state change redraws the list rows; the cast assumes the list
				// adapter is a BaseAdapter.
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null)
				{
					adapter.notifyDataSetChanged();
				}
            }
            else if ("com.weldenia.ghinwa2016.broadcast.POSITION_CHANGED".equals(action))
            {
            	if (activity.seekBar != null)
            	{
                	// The position is in the same units as the seek bar maximum, which
                	// updateSeekBar takes from getDuration.
                	int seekPosition = intent.getIntExtra("com.weldenia.ghinwa2016.extra.SEEK_POSITION", 0);
            		activity.seekBar.setProgress(seekPosition);
	            	activity.setCurrentTimeText(TimeFormatter.format(seekPosition));
            	}
            }
            else if ("com.weldenia.ghinwa2016.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
            {
				String text = intent.getStringExtra("com.weldenia.ghinwa2016.extra.NOW_PLAYING_TEXT");
				// Empty text falls back to the no-track string. Otherwise, if the service is
				// stopped and the title is not already the placeholder, the title is blanked, as
				// in the Stopped case.
				if (text == null || text.length() == 0)
					text = activity.getString(R.string.no_track);
				else if (activity.audioService != null
						&& activity.audioService.getState() == PlayerState.Stopped
						&& activity.statusText != null && ! activity.statusText
							.equals(activity.getString(R.string.no_track)))
				{
					text = "";
				}
				activity.setTrackTitle(text);
            }
            else if ("com.weldenia.ghinwa2016.broadcast.TRACK_CHANGED".equals(action))
            {
            	// Nothing to update when the track changes.
            }
            else if ("com.weldenia.ghinwa2016.broadcast.ERROR".equals(action))
            {
            	String error = intent.getStringExtra("com.weldenia.ghinwa2016.extra.ERROR_MESSAGE");
            	// A null message leaves the current title in place.
            	if (error != null)
            	{
                	activity.setTrackTitle(error);
            	}
            }
		}
	}
	
}
