/*
 * Keeps the audio activity's controls in step with broadcasts from the audio service. onReceive
 * reads the action and does nothing unless the service is playing this activity's playlist.
 * Otherwise, state changes reset or refresh the seek bar, current time, title, play/pause buttons
 * and ticker. Position updates move the seek bar, and text and error broadcasts set the title. It
 * writes straight into the activity's package-visible fields, relying on receivers registered
 * through registerReceiver running on the main thread.
 */
package com.weldenia.ghinwa2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio74609$AudioServiceReceiver extends BroadcastReceiver {
	final Audio74609 activity;

	public Audio74609$AudioServiceReceiver(final Audio74609 activity) {
		super();
		this.activity = activity;
	}

	/**
	 * Turns the STATE extra into a PlayerState. A missing extra or a name with no matching
	 * constant gives null, and the caller then ignores the broadcast instead of letting valueOf
	 * throw.
	 */
	private static PlayerState parseState(final String state) {
		if (state == null) {
			return null;
		}
		try {
			return PlayerState.valueOf(state);
		} catch (final IllegalArgumentException e) {
			return null;
		}
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		final String action = intent.getAction();

		final Audio74609 currentActivity = activity;
		// Broadcasts about any other playlist are dropped entirely, including position updates and
		// errors.
		if (currentActivity.isPlayingPlaylist()) {
			if ("com.weldenia.ghinwa2016.broadcast.STATE_CHANGED".equals(action)) {
				final String state = intent.getStringExtra("com.weldenia.ghinwa2016.extra.STATE");
				intent.getIntExtra("com.weldenia.ghinwa2016.extra.PLAYER_TYPE", 0);
				final PlayerState playerState = parseState(state);
				if (playerState == null) {
					return;
				}
				switch (playerState) {
				// The ticker started here keeps running until a Playing, Preparing or Stopped
				// broadcast stops it.
				case Paused:
					currentActivity.updatePlayPauseButtons(false);

					if (currentActivity.ticker != null) {
						currentActivity.ticker.start();
					}

					break;
				case Playing:
					currentActivity.refreshSeekBar();
					currentActivity.updatePlayPauseButtons(true);

					// After stopping the ticker, the time view is made visible so the current time
					// shows whatever state the ticker left it in.
					if (currentActivity.ticker != null
							&& currentActivity.timeCurrentView != null) {
						currentActivity.ticker.stop();
						currentActivity.timeCurrentView.setVisibility(View.VISIBLE);
					}
					break;
				// A new track is being prepared: the title comes from the service, pause is shown,
				// and the seek bar and time restart at zero.
				case Preparing:
					if (currentActivity.audioService != null) {
						currentActivity.setTrackTitle(currentActivity.audioService.getNowPlayingText());
					}
					currentActivity.updatePlayPauseButtons(true);
					if (currentActivity.ticker != null && currentActivity.timeCurrentView != null) {
						currentActivity.ticker.stop();
						currentActivity.timeCurrentView.setVisibility(View.VISIBLE);
					}
					if (currentActivity.seekBar != null) {
						currentActivity.seekBar.setProgress(0);
					}
					currentActivity.setTimeCurrent("0:00");
					break;
				case Stopped:
					// onStop drops the cached seek bar, so it may need looking up again here.
					if (currentActivity.seekBar == null) {
						currentActivity.seekBar = (SeekBar) currentActivity.findViewById(R.id.seekbar);
					}
					if (currentActivity.seekBar != null) {
						currentActivity.seekBar.setProgress(0);
					}
					currentActivity.setTimeCurrent("0:00");
					currentActivity.updatePlayPauseButtons(false);

					if (currentActivity.ticker != null && currentActivity.timeCurrentView != null) {
						currentActivity.ticker.stop();
						currentActivity.timeCurrentView.setVisibility(View.VISIBLE);
					}

					// Clears the title unless it already shows the no-track text; statusText holds
					// whatever setTrackTitle last set.
					if (currentActivity.statusText != null
							&& !currentActivity.statusText.equals(currentActivity
									.getString(R.string.no_track))) {
						currentActivity.setTrackTitle("");
					}

					break;
				default:
					break;
				}

				// The list rows are redrawn after every recognised state so they reflect the new
				// player state.
				final BaseAdapter adapter = (BaseAdapter) currentActivity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.weldenia.ghinwa2016.broadcast.POSITION_CHANGED".equals(action)) {
				// Without a seek bar, neither the progress nor the time text is updated.
				if (currentActivity.seekBar != null) {
					// Update the seek bar's progress.
					final int position = intent.getIntExtra(
							"com.weldenia.ghinwa2016.extra.SEEK_POSITION", 0);
					currentActivity.seekBar.setProgress(position);

					// Update the current timestamp display.
					currentActivity.setTimeCurrent(TimeFormatter.format(position));
				}
			} else if ("com.weldenia.ghinwa2016.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String trackTitle = intent.getStringExtra(
						"com.weldenia.ghinwa2016.extra.NOW_PLAYING_TEXT");
				// Null or empty text shows the no-track string.
				if (trackTitle == null || trackTitle.length() == 0) {
					trackTitle = currentActivity.getString(R.string.no_track);
				} else {
					// Do not overwrite previous state if we are stopped.
					if (currentActivity.audioService != null
							&& currentActivity.audioService.getState() == PlayerState.Stopped) {
						// Example: the service is Stopped, a non-empty title arrives, and the
						// title currently shows a track name, so it is blanked instead.
						if (currentActivity.statusText != null
								&& !currentActivity.statusText.equals(currentActivity
										.getString(R.string.no_track))) {
							trackTitle = "";
						}
					}
				}

				currentActivity.setTrackTitle(trackTitle);
			} else if ("com.weldenia.ghinwa2016.broadcast.TRACK_CHANGED".equals(action)) {

			} else if ("com.weldenia.ghinwa2016.broadcast.ERROR".equals(action)) {
				// An error message replaces the title; a null message leaves the title unchanged.
				final String errorMessage = intent
						.getStringExtra("com.weldenia.ghinwa2016.extra.ERROR_MESSAGE");
				if (errorMessage != null) {
					currentActivity.setTrackTitle(errorMessage);
				}
			}
		}
	}
}
