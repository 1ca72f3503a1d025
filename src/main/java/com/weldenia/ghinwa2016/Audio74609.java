/*
 * A list activity that shows a playlist and drives a bound audio playback service. The playlist is
 * either built from resource arrays or loaded and expanded by a playlist manager service. onStart
 * binds to the service and registers three receivers, and onStop saves the playlist, unbinds and
 * unregisters them, so the receivers update the UI only between those calls. Three playlist
 * references must agree: this activity's playlist field, the service's playlist, and the manager's
 * static current playlist; syncServicePlaylist and the receivers keep them aligned. Shuffle and
 * repeat modes live in shared preferences and are copied onto the playlists whenever they change.
 */
package com.weldenia.ghinwa2016;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

public class Audio74609 extends SherlockListActivity  implements View.OnClickListener{
	static boolean debug = true;
	/**
	 * Shared by all instances; consulted once in onCreate to decide whether the action bar shows
	 * home-as-up.
	 */
	private static HomeAsUpChecker styler = new HomeAsUpChecker();
	/**
	 * -1 means the theme is not resolved yet; onCreate fills it, and the share text falls back to
	 * the theme name.
	 */
	private int themeId = -1;
	// Playlist
	Playlist playlist;

	// Player lifecycle
	private StreamType sourceType_new=StreamType.STREAM;
	
	// Player and buffering
	boolean serviceBound;
	/**
	 * Set as soon as bindService is called, so onStart and playTrack do not bind a second time
	 * while a connection is pending; onStop clears it together with serviceBound.
	 */
	private boolean bindRequested;
	/**
	 * Null until the player connection supplies it, and again after onDestroy; callers test it
	 * directly or through isPlayingPlaylist before use.
	 */
	AudioService audioService;
	boolean ready;
	/**
	 * When null, download and delete commands are sent to AudioCacheService as intents instead of
	 * direct calls.
	 */
	AudioCacheService cacheService;
	/**
	 * Created in the constructor and bound in onStart or playTrack; onStop unbinds it.
	 */
	private ServiceConnection playerConnection;
	private ServiceConnection cacheConnection;
	// Options and features
	private boolean ringtoneEnabled;
	/**
	 * This and the next flags gate context-menu entries and their handlers; the constructor turns
	 * all of them on.
	 */
	private boolean notificationEnabled;
	private boolean alarmEnabled;
	private boolean shareEnabled;
	private boolean shareActionEnabled;
	boolean autoplayOverride;
	// UI
	private Toast toast;
	/**
	 * refreshSeekBar looks this up again on every call, and onStop clears it.
	 */
	SeekBar seekBar;
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	/**
	 * Found lazily by setTimeCurrent; the service receiver makes it visible again after stopping
	 * the ticker.
	 */
	TextView timeCurrentView;
	private TextView timeTotalView;
	private TextView trackTitleView;
	/**
	 * Inflated by onCreateDialog for id 2 and filled by onPrepareDialog; its scroll offset is
	 * saved across rotation.
	 */
	private View trackInfoView;
	/**
	 * Saved and restored with the instance state; onPrepareDialog fills the info dialog only while
	 * this is true.
	 */
	boolean showingTrackInfo;
	/**
	 * This and the following strings are the info dialog's contents, filled by showTrackInfoLater
	 * and saved in onSaveInstanceState so the dialog survives rotation.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Scroll offset of the info dialog, captured in onSaveInstanceState only while the dialog is
	 * showing.
	 */
	int trackInfoScrollY;
	// Lifecycle and thread management
	private PlaybackCacheRefreshTask expandTask;
	/**
	 * Item whose info the loading dialog is fetching. A restored value tells onCreate that a fetch
	 * was interrupted, and it is cleared when the result arrives.
	 */
	AudioItem pendingItem;
	/**
	 * The running info task; onDestroy cancels it.
	 */
	TrackInfoTask infoTask;
	/**
	 * Compared with a live stream's address by hasNewTrack, so only a different address triggers a
	 * new query. volatile makes a write from another thread visible to the UI thread.
	 */
	volatile String lastBad7Html;
	/**
	 * True when the track resources need the playlist manager; the playlist is then loaded,
	 * expanded and saved through it in onCreate, onRestart and onStop.
	 */
	private boolean playlistExpandable;
	/**
	 * When true, the next bindList with a connected service may start track 0; bindList clears it
	 * after checking.
	 */
	boolean listNeedsRefresh;
	private boolean activityPaused;
	/**
	 * List scroll state handed from onRestoreInstanceState to onResume, applied once and then
	 * dropped.
	 */
	private Parcelable listState;
	/**
	 * Created with the activity, so runnables posted to it run on the activity's own thread, later
	 * in its queue.
	 */
	private final Handler handler = new Handler();
	/**
	 * Wraps BlinkRunnableTwo; the receivers start it on pause and stop it on play, prepare and
	 * stop.
	 */
	ProgressTicker ticker;
	/**
	 * Posted on the seek bar one second after refreshSeekBar whenever the service is playing.
	 */
	Runnable progressRunnable;
	PlaylistLoader infoRequest;
	// Receivers
	private Audio74609$AudioServiceReceiver audioServiceReceiver;
	/**
	 * Each receiver is created and registered in onStart only while null, and unregistered and
	 * nulled in onStop, so it is registered once per start.
	 */
	private Audio74609$SetRingtoneReceiver ringtoneReceiver;
	private Audio74609$PlaylistManagerReceiver playlistManagerReceiver;
	// Options menu
	String statusText;
	/**
	 * Set only when needRefreshAction was true at menu creation; the progress view is attached to
	 * it.
	 */
	private MenuItem refreshMenuItem;
	// Actionbar progress indicator
	private int rotationValue;
	/**
	 * Means progress was requested before the refresh item existed; onCreateOptionsMenu then shows
	 * it. It is false once progress is shown or hidden.
	 */
	private boolean progressVisible;
	/**
	 * Keeps the refresh item in the options menu; it is set when the playlist is expandable and
	 * survives rotation.
	 */
	private boolean needRefreshAction;
	// Playlist scroll position
	private int listOffset;

	/**
	 * Most assignments repeat the field initialisers or Java defaults; the feature flags and
	 * rotationValue get their values here. The connections, ticker and progress updater are
	 * created once per instance, each holding this activity.
	 */
	public Audio74609() {
		themeId = -1;
		sourceType_new = StreamType.STREAM;
		toast = null;
		serviceBound = false;
		bindRequested = false;
		ringtoneEnabled = true;
		notificationEnabled = true;
		alarmEnabled = true;
		shareEnabled = true;
		shareActionEnabled = true;
		autoplayOverride = false;
		rotationValue = -1;
		playerConnection = new PlayerServiceConnectionTwo(this);
		cacheConnection = new CacheServiceConnectionTwo(this);
		ticker = new ProgressTicker(new BlinkRunnableTwo(this));
		progressRunnable = new ProgressUpdaterTwo(this);
	}

	/**
	 * Builds the 'listening to' text: the title, then the known album, artist and year in
	 * parentheses, then the URI if the item asks for it. Example: title Song, no album, artist X
	 * and year 1999 gives "Song (X, 1999)". With no title, the URI alone is used, and a null item
	 * formats an empty string.
	 */
	private String buildTrackTitle(AudioItem currentItem) {
		String trackTitle = "";
		if (currentItem != null) {
			trackTitle = currentItem.getTitle();

			if (trackTitle != null && trackTitle.length() > 0) {
				// Add extra info about the track, such as album, artist, etc.
				// if it's known.
				String album = currentItem.getAlbum();
				String artist = currentItem.getArtist();
				String year = currentItem.getYear();

				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasYear = year != null && year.length() > 0;

				if (hasAlbum || hasArtist || hasYear) {
					trackTitle += " (";

					if (hasAlbum) {
						trackTitle += album;

						if (hasArtist) {
							trackTitle += ", " + artist;
						}

						if (hasYear) {
							trackTitle += ", " + year;
						}
					} else if (hasArtist) {
						trackTitle += artist;

						if (hasYear) {
							trackTitle += ", " + year;
						}
					} else if (hasYear) {
						trackTitle += year;
					}

					trackTitle += ")";
				}

				// Append the item's URI where the item asks for it.
				if (currentItem.showsUri()) {
					if (trackTitle.length() > 0) {
						trackTitle += " ";
					}

					trackTitle += currentItem.getUri();
				}
			} else {
				// No title: fall back to the URI, or to an empty string if that is missing too.
				String uri = currentItem.getUri();
				if (uri != null && uri.length() > 0) {
					trackTitle = currentItem.getUri();
				} else {
					trackTitle = "";
				}
			}
		}

		return getString(R.string.listening_to, trackTitle);
	}

	/**
	 * Checks in order that external storage is mounted, a playlist exists, the index is valid, the
	 * item is not a live stream, and telephony is present for a ringtone. Each failed check shows
	 * a long toast. On success, the item, folder and type go to SetRingtoneService, whose result
	 * is broadcast to the ringtone receiver.
	 */
	private void setAsRingtone(int trackIndex, int ringtoneType) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			final Playlist currentPlaylist = playlist;
			if (currentPlaylist != null) {
				AudioItem selectedItem = currentPlaylist.isValidIndex(trackIndex) ? currentPlaylist
						.getItem(trackIndex) : null;
				if (selectedItem != null) {
					if (selectedItem.getMediaType().isLiveStream()) {
						final Toast toast = Toast.makeText(this,
								getString(R.string.unable_to_set_live_stream, ringtoneTypeName(ringtoneType)),
								Toast.LENGTH_LONG);
						if (toast != null) {
							toast.show();
						}
					} else if (!hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
						final Toast toast = Toast.makeText(this,
								R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG);
						if (toast != null) {
							toast.show();
						}
					} else {
						final Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.weldenia.ghinwa2016.SetRingtoneService.AUDIO_ITEM", selectedItem);
						intent.putExtra("com.weldenia.ghinwa2016.SetRingtoneService.AUDIO_FOLDER",
								currentPlaylist.getFolder());
						intent.putExtra("com.weldenia.ghinwa2016.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						startService(intent);
					}
				} else {
					final Toast toast = Toast.makeText(this, R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG);
					if (toast != null) {
						toast.show();
					}
				}
			} else {
				final Toast toast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
				if (toast != null) {
					toast.show();
				}
			}
		} else {
			// ringtoneTypeName throws IllegalArgumentException here and in the live-stream toast
			// if the type is not one of the three RingtoneManager types.
			final Toast toast = Toast.makeText(this,
					getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(ringtoneType)),
					Toast.LENGTH_LONG);
			if (toast != null) {
				toast.show();
			}
		}
	}

	/**
	 * Fills the info dialog fields from the item and optional stream metadata. With metadata, a
	 * non-empty song title is placed two line breaks below the item title. The shoutcast text then
	 * lists online status, current and unique listeners, peak, maximum and bitrate, one per line.
	 */
	void showTrackInfoLater(final AudioItem item, final StreamMetadata metadata) {
		// The == test matches only the exact object returned by StreamMetadata.empty(); any other
		// metadata object takes the metadata branch.
		if (metadata == null || metadata == StreamMetadata.empty()) {
			// No metadata is available, so only the item's own title is shown.
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		} else {
			// Prepare a title which includes the channel name and track title.
			final String newline = System.getProperty("line.separator");

			// getSongTitle() must not return null here, because its length is read directly.
			if (metadata.getSongTitle().length() > 0) {
				// Show both the item title and the stream's title.
				trackInfoTitle = item.getTitle() + newline + newline + metadata.getSongTitle();
			} else {
				// Show the item title only.
				trackInfoTitle = item.getTitle();
			}

			// Prepare formatted metadata information for display.
			trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0 ? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline)).append(newline)
					.append(getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(),
							metadata.getUniqueListeners())).append(newline)
					.append(getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()))
					.append(newline)
					.append(getString(R.string.metadata_max_listeners, metadata.getMaxListeners()))
					.append(newline)
					.append(getString(R.string.metadata_bitrate, metadata.getBitrate())).toString();
		}

		// Clear the tags that streams don't provide.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";

		// The description comes from the item in both branches; onPrepareDialog hides its row when
		// empty.
		trackInfoDescription = item.getDescription();
	}

	/**
	 * Clears the task and pending item first, so a rotation from now on does not restart the
	 * fetch. The result is then posted to the handler rather than handled inside the caller.
	 */
	void onTrackInfoLoaded(final AudioItem item, final StreamMetadata metadata) {
		infoTask = null;
		pendingItem = null;
		if (handler != null) {
			handler.post(new QueuedTrackRunnableTwo(this, item, metadata));
		}
	}

	/**
	 * Only SHUFFLE shows the 'on' drawable, and every other mode shows 'off'. A null mode throws
	 * at the switch.
	 */
	void updateShuffleIcon(final PlaylistMode mode) {
		final ImageView indicator = (ImageView) findViewById(R.id.indicator_shuffle);
		if (indicator != null) {
			switch (mode) {
			case SEQUENTIAL:
				indicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				indicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				indicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}

	/**
	 * Applies the mode to the activity's playlist, shuffling it for SHUFFLE, then to the service's
	 * playlist. It then updates the icon, stores the mode under PLAYLIST_MODE, and shows the alert
	 * if it is non-empty. Options-menu callers pass null, so those changes are silent.
	 */
	private void setPlaylistMode(final PlaylistMode mode, final String alert) {
		// Apply the mode change to the activity's playlist.
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
			if (mode == PlaylistMode.SHUFFLE) {
				playlist.shuffle();
			}
		}

		// Apply the mode change to the playlist the audio service is currently
		// playing. It is only shuffled if it doesn't share its tracks with the
		// activity's playlist.
		final Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
		if (servicePlaylist != null) {
			servicePlaylist.setPlaylistMode(mode);
			if (mode == PlaylistMode.SHUFFLE) {
				final Playlist activityPlaylist = playlist;
				// A null activity playlist also makes the service playlist shuffle itself.
				if (activityPlaylist == null || !servicePlaylist.hasSameOrder(activityPlaylist)) {
					servicePlaylist.shuffle();
				}
			}
		}

		updateShuffleIcon(mode);

		// Save the new playlist mode setting to shared preferences.
		final SharedPreferences appPrefs = getSharedPreferences(
				"com.weldenia.ghinwa2016.AudioActivity", Context.MODE_PRIVATE);
		if (appPrefs != null) {
			final SharedPreferences.Editor editor = appPrefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				// commit() writes before returning, and getPlaylistMode reads this key on every
				// call, so the next shuffle toggle sees the new mode.
				editor.commit();
			}
		}

		if (alert != null && alert.length() > 0) {
			showToast(alert);
		}
	}

	/**
	 * Maps OFF, ONE_TRACK and ALL_TRACKS to their drawables; a null mode throws at the switch.
	 */
	void updateRepeatIcon(final RepeatMode mode) {
		final ImageView indicator = (ImageView) findViewById(R.id.indicator_repeat);
		if (indicator != null) {
			switch (mode) {
			case OFF:
				indicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				indicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				indicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_all));
				break;
			default:
				indicator.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}

	/**
	 * Unlike setPlaylistMode, the service itself receives the repeat mode before the playlist
	 * does. The mode is stored under REPEAT_MODE in the same preferences file.
	 */
	private void setRepeatMode(final RepeatMode mode, final String alert) {
		// Apply the mode change to both the playlist and audio playback service.
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}

		updateRepeatIcon(mode);

		// Save the new mode settings to app preferences.
		final SharedPreferences appPrefs = getSharedPreferences(
				"com.weldenia.ghinwa2016.AudioActivity", Context.MODE_PRIVATE);
		if (appPrefs != null) {
			final SharedPreferences.Editor editor = appPrefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}

		if (alert != null && alert.length() > 0) {
			showToast(alert);
		}
	}

	/**
	 * Exactly one of play and pause is visible. Playback of another playlist counts as not
	 * playing, so play stays visible then.
	 */
	void updatePlayPauseButtons(final boolean playing) {
		// Only show the pause button if we're playing this activity's playlist.
		final boolean showPause = playing && isPlayingPlaylist();

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setVisibility(showPause ? View.GONE : View.VISIBLE);
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setVisibility(showPause ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * True only for a non-null address that differs from the last bad one; for example, a null
	 * lastBad7Html and any non-null address give true.
	 */
	boolean hasNewTrack(final String address) {
		return address != null && !address.equals(lastBad7Html);
	}

	/**
	 * Checks the cache service's file path for the URI on disk; false without a cache service or
	 * with a null or empty URI.
	 */
	boolean isCached(final String uri) {
		return cacheService != null && uri != null && uri.length() > 0
				&& new File(cacheService.getFilePath(uri)).exists();
	}

	/**
	 * Hands newPlaylist to the service after matching its state. When the service's playlist is
	 * not the activity's current one but matches newPlaylist, the current track index is carried
	 * over. If the tracks do not match, it returns without touching the service. With no service
	 * playlist, the new one is set without any index or state transfer.
	 */
	void syncServicePlaylist(final Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			final Playlist servicePlaylist = audioService.getPlaylist();

			if (servicePlaylist != null) {
				Playlist.validate();

				if (!servicePlaylist.sameAs(playlist)) {
					if (!servicePlaylist.matches(newPlaylist)) {
						return;
					}

					// Try to find the current index among the new playlist's tracks.
					int trackIndex = servicePlaylist.getCurrentIndex();
					// Example: the service index is 3, but item 3 is no longer the service's
					// current item, or the index is -1. newPlaylist is then searched by item, then
					// by URI, giving -1 if the item is still absent.
					if (trackIndex == -1
							|| !AudioItem.isSame(servicePlaylist.getItem(trackIndex),
									audioService.getCurrentItem())) {
						final AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							trackIndex = newPlaylist.indexOf(currentItem);
							if (trackIndex == -1) {
								trackIndex = newPlaylist.indexOfUri(currentItem.getUri());
							}
						} else {
							trackIndex = -1;
						}
					}

					// A -1 index fails isValidIndex, leaving newPlaylist's own current index in
					// place.
					if (newPlaylist.isValidIndex(trackIndex)) {
						newPlaylist.setCurrentIndex(trackIndex);
					}
				}

				// Set the play list's state to match the service's.
				newPlaylist.setPlayerState(audioService.getState());
			}

			// Every path that reaches here replaces the service's playlist and re-syncs it.
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

	/**
	 * Stores the index in the playlist. If the adapter has an item there and a service exists, the
	 * service gets the playlist with auto-resume off and is started with TRACK_INDEX. Without a
	 * service, only the index changes. getListAdapter() is called unchecked, so the list must
	 * already be bound.
	 */
	void playTrack(final int index) {
		// Store the selected track index in the playlist.
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}

		if ((AudioItem) getListAdapter().getItem(index) != null) {
			// We're suppose to start playing a new AudioItem.
			if (audioService != null) {
				// We have a running AudioService we can communicate with. Configure
				// it for the play request.
				audioService.setPlaylist(playlist);
				audioService.refresh();
				audioService.setAutoResume(false);

				// Start playing the track that was selected in the list.
				final Intent intent = new Intent(audioService.getPlayAction(), null, this,
						audioService.getClass());
				intent.putExtra("com.weldenia.ghinwa2016.extra.TRACK_INDEX",
						index);
				startService(intent);

				// Look up the track title view again on the next refresh.
				trackTitleView = null;

				// Request a connection if we don't have one.
				if (!serviceBound) {
					// Marked before binding so onStart won't issue a second bind while this one is
					// pending; the same intent both starts and connects the service.
					bindRequested = true;
					bindService(intent, playerConnection, Service.BIND_AUTO_CREATE);
				} else {
					// We already have a connection to the service, so
					// reset the play/pause/seek controls.
					refreshSeekBar();
				}
			}
		}
	}

	/**
	 * One toast is created lazily and reused, with its text replaced on each call; null or empty
	 * messages are ignored.
	 */
	private void showToast(final String message) {
		if (message != null && message.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}

			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}

	/**
	 * Names the ringtone type for messages; any value other than the three RingtoneManager types
	 * throws.
	 */
	private String ringtoneTypeName(final int ringtoneType) {
		switch (ringtoneType) {
		case RingtoneManager.TYPE_RINGTONE:
			return getString(R.string.ringtone);
		case RingtoneManager.TYPE_NOTIFICATION:
			return getString(R.string.notification_sound);
		case RingtoneManager.TYPE_ALARM:
			return getString(R.string.alarm_sound);
		default:
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
	}

	/**
	 * Finds the total-time view lazily and keeps it; a missing view is skipped silently.
	 */
	private void setTimeTotal(final String time) {
		if (timeTotalView == null) {
			timeTotalView = (TextView) findViewById(R.id.time_total);
		}

		if (timeTotalView != null) {
			timeTotalView.setText(time);
		}
	}

	final void setTimeCurrent(final String time) {
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}

		if (timeCurrentView != null) {
			timeCurrentView.setText(time);
		}
	}

	/**
	 * Asks the playlist manager to build the playlist from the four resource arrays and save it to
	 * the JSON file. A template playlist carrying the current modes is placed in the manager's
	 * static slot first. The result returns as PLAYLIST_EXPANDED or ERROR to the manager receiver.
	 */
	final void expandPlaylist() {
		// Configure and show the playlist manager's progress in the action bar.
		final Intent intent = new Intent("com.weldenia.ghinwa2016.Audio74609.PlaylistManager.action.EXPAND",
				null, getApplicationContext(), Audio74609_PlaylistManager.class);
		final Playlist templatePlaylist = new PlaylistExpander(this)
				.setName("Audio74609/playlist_469901_499528_74609")
				.setSource(PlaylistSource.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(getRepeatMode())
				.setOwner(this.getClass().getName())
				.build();

		// If no template could be built, a toast appears and the existing playlist is rebound
		// instead.
		if (templatePlaylist != null) {
			Audio74609_PlaylistManager.setCurrentPlaylist(templatePlaylist);

			intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio74609_track_files);
			intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio74609_track_titles);
			intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio74609_track_descriptions);
			intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio74609_track_types);
			intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.FILENAME",
					"Audio74609_playlist.json");
			intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);

			// The manager receiver hides this again on PLAYLIST_EXPANDED or on an ERROR_EXPANDING
			// status.
			showProgressAction();
		} else {
			final Toast toast = Toast.makeText(this, R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG);
			if (toast != null) {
				toast.show();
			}

			bindList(getListView());
		}
	}

	/**
	 * refreshSeekBar treats a null cached view as a title not yet shown. playTrack and onStop
	 * clear it, so the next refresh sets the title from the service.
	 */
	final void setTrackTitle(final String title) {
		// Note: We store the parameter as the current status text so we can
		// refresh the status
		// after rotation.
		statusText = title;

		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}

		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	/**
	 * Reads the mode from preferences, defaulting to SEQUENTIAL. valueOf never returns null, so
	 * the playlist and service fallbacks run only if getSharedPreferences returns null. A stored
	 * name with no matching constant throws IllegalArgumentException.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode mode = null;
		final SharedPreferences appPrefs = getSharedPreferences(
				"com.weldenia.ghinwa2016.AudioActivity", Context.MODE_PRIVATE);
		if (appPrefs != null) {
			mode = PlaylistMode.valueOf(appPrefs.getString(
					"PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));
		}

		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getPlaylistMode();
			} else if (audioService != null) {
				mode = audioService.getPlaylistMode();
			} else {
				mode = PlaylistMode.SEQUENTIAL;
			}
		}

		return mode;
	}

	/**
	 * Same lookup as getPlaylistMode under REPEAT_MODE, defaulting to OFF.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode mode = null;
		final SharedPreferences appPrefs = getSharedPreferences(
				"com.weldenia.ghinwa2016.AudioActivity", Context.MODE_PRIVATE);
		if (appPrefs != null) {
			mode = RepeatMode.valueOf(appPrefs.getString(
					"REPEAT_MODE", RepeatMode.OFF.name()));
		}

		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getRepeatMode();
			} else if (audioService != null) {
				mode = audioService.getRepeatMode();
			} else {
				mode = RepeatMode.OFF;
			}
		}

		return mode;
	}

	/**
	 * Stores the first visible row and its pixel offset under listIndex and listTop, which
	 * bindList reads back, plus the playlist's player state and current index. With an empty list,
	 * the first child is null and the offset is 0.
	 */
	private void saveListPosition() {
		final int position = getListView().getFirstVisiblePosition();
		final View firstView = getListView().getChildAt(0);
		final int top = firstView == null ? 0 : firstView.getTop();
		final SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		if (preferences != null) {
			final SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putInt("listIndex", position);
				editor.putInt("listTop", top);
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * True when the service's playlist is this activity's playlist, whether or not
	 * anything is actually playing.
	 */
	final boolean isPlayingPlaylist() {
		// False when either the service or the playlist is null.
		return audioService != null && playlist != null
				&& playlist.matches(audioService.getPlaylist());
	}

	/**
	 * A missing TelephonyManager counts as having telephony; only PHONE_TYPE_NONE returns false.
	 */
	private boolean hasTelephony() {
		final TelephonyManager manager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		return manager == null || TelephonyManager.PHONE_TYPE_NONE != manager.getPhoneType();
	}

	/**
	 * The text prefers the service's now-playing text, unless it is the no-track string, plus the
	 * current item's URI when shown. Otherwise it uses the playlist's current item. If both give
	 * nothing, it says 'listening to' the theme name. Example: a service with a track but an empty
	 * title and no shown URI falls through to the theme name.
	 */
	private Intent buildShareIntent() {
		String displayName = "";

		if (audioService != null && audioService.hasTrack()) {
			final String trackTitle = audioService.getNowPlayingText();
			if (trackTitle != null && trackTitle.length() > 0
					&& !trackTitle.equals(getString(R.string.no_track))) {
				displayName = getString(R.string.listening_to, trackTitle);
			}

			final AudioItem item = audioService.getCurrentItem();
			if (item != null && item.showsUri()) {
				if (displayName.length() > 0) {
					displayName += " ";
				}

				displayName += item.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			displayName = buildTrackTitle(playlist.getCurrentItem());
		}

		if (displayName.length() == 0) {
			displayName = getString(R.string.listening_to, ThemeHelper.getThemeName(this, themeId));
		}

		final Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, displayName);

		return shareIntent;
	}

	/**
	 * With a refresh item, the progress view replaces it at once and the pending flag clears.
	 * Without one, the request is remembered for onCreateOptionsMenu.
	 */
	private void showProgressAction() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressVisible = false;
		} else {
			progressVisible = true;
		}
	}

	/**
	 * Removes the progress view and cancels any pending request made before the menu existed.
	 */
	final void hideProgressAction() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressVisible = false;
	}

	/**
	 * Looks up the seek bar on each call. It is enabled only while the service plays this
	 * playlist. The maximum is then the duration, and progress and times come from the service. A
	 * position or duration of -1 shows as 0:00. While playing, progressRunnable is posted after
	 * 1000 ms, which keeps the slider moving. A new seek listener is attached each time.
	 */
	final void refreshSeekBar() {
		// Initialize or update the play/pause/seek controls.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null && isPlayingPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
					// The seek range is the track duration.
					seekBar.setMax(audioService.getDuration());

					// Update the track title if it hasn't been set yet.
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}

					// Get the current and total playback times.
					final int position = audioService.getPosition();
					if (position != -1) {
						seekBar.setProgress(position);
						setTimeCurrent(TimeFormatter.format(position));
					} else {
						seekBar.setProgress(0);
						setTimeCurrent("0:00");
					}

					final int duration = audioService.getDuration();
					if (duration != -1) {
						setTimeTotal(TimeFormatter.format(duration));
					} else {
						setTimeTotal("0:00");
					}

					// Refresh the progress slider.
					if (audioService.isPlaying()) {
						seekBar.postDelayed(progressRunnable, 1000L);
					}
				} else {
					seekBar.setProgress(0);
				}

				// Update the play/pause/stop buttons.
				seekBar.setOnSeekBarChangeListener(new ProgressSeekListenerTwo(this));
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * The playlist travels through the manager's static slot, not the intent, so it is set before
	 * startService.
	 */
	final void savePlaylist() {
		final Intent intent = new Intent("com.weldenia.ghinwa2016.Audio74609.PlaylistManager.action.SAVE",
				null, this, Audio74609_PlaylistManager.class);
		intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.FILENAME", "Audio74609_playlist.json");
		Audio74609_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}
	
	/**
	 * Callers pass the maximum age in milliseconds: 86400000 is one day, and onCreate passes 0
	 * while an info dialog or fetch was in progress.
	 */
	private void loadPlaylist(final long maximumAge) {
		// Ask the playlist manager to load the saved playlist.
		final Intent intent = new Intent("com.weldenia.ghinwa2016.Audio74609.PlaylistManager.action.LOAD",
				null, this, Audio74609_PlaylistManager.class);
		intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.FILENAME", "Audio74609_playlist.json");
		intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.MAX_AGE_MILLISECS", maximumAge);
		startService(intent);
	}

	/**
	 * Creates the adapter the first time, otherwise swaps the playlist into it, then restores the
	 * saved scroll position. If listNeedsRefresh is set and a service exists, track 0 starts when
	 * the service is idle or paused on a different playlist. Paused on this same playlist does not
	 * restart it. The flag is cleared even when nothing plays.
	 */
	void bindList(final ListView list) {
		if (list != null) {
			// Bind the playlist to the current activity.
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist,
						R.layout.audio_list_row_audio74609));
			} else {
				final PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}

			final SharedPreferences preferences = getPreferences(MODE_PRIVATE);
			if (preferences != null) {
				final int index = preferences.getInt("listIndex", 0);
				final int top = preferences.getInt("listTop", 0);
				// Uses the values written by saveListPosition; the defaults 0 and 0 put the list
				// at the top.
				getListView().setSelectionFromTop(index, top);
			}

			// Start playing the first track if the service is idle, or paused
			// on another playlist.
			if (listNeedsRefresh && playlist != null && audioService != null) {
				final boolean samePlaylist = playlist.matches(audioService
						.getPlaylist());

				// && binds tighter than ||, so this reads: idle, or paused on a different
				// playlist.
				if (audioService.isIdle() || audioService.isPaused() && !samePlaylist) {
					playTrack(0);
				}

				listNeedsRefresh = false;
			}
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * The hooks run before the default handling finishes the activity.
	 */
	@Override
	public void onBackPressed() {
		ActivityHooks.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Handles the playback control buttons and the shuffle and repeat indicators. Prev and next go
	 * through the service only when it plays this playlist; otherwise they move the playlist's
	 * current index and redraw the list.
	 */
	@Override
	public void onClick(final View v) {
		if (v != null) {
			final int id = v.getId();
			if (id == R.id.play) {
				// Start playing the current track of the playlist. Without an audio
				// service, we do nothing.
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();

					// Try to start playing immediately.
					final Intent intent = new Intent(audioService.getPlayAction(), null, this,
							audioService.getClass());
					// The index sent is the playlist's current one, or 0 with no playlist.
					intent.putExtra("com.weldenia.ghinwa2016.extra.TRACK_INDEX",
							playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.weldenia.ghinwa2016.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
			} else if (id == R.id.pause) {
				// Try to pause playback.
				if (audioService != null) {
					final Intent intent = new Intent(audioService.getPauseAction(), null, this,
							audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.stop) {
				// Try to stop playback.
				if (audioService != null) {
					final Intent intent = new Intent(audioService.getStopAction(), null, this,
							audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.prev) {
				// "Previous" button.
				if (isPlayingPlaylist()) {
					// isPlayingPlaylist already ensures audioService is non-null here.
					final Intent intent = new Intent(audioService.getPreviousAction(), null, this,
							audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					// No playback, so just update the current track.
					playlist.previous();

					// Refresh the displayed playlist to indicate the new current
					// track.
					final BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					final Toast toast = Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG);
					if (toast != null) {
						toast.show();
					}
				}
			} else if (id == R.id.next) {
				// "Next" button.
				if (isPlayingPlaylist()) {
					final Intent intent = new Intent(audioService.getNextAction(), null, this,
							audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					// No playback, so just update the current track.
					playlist.next(AdvanceReason.MANUAL);

					// Refresh the displayed playlist to indicate the new current
					// track.
					final BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					final Toast toast = Toast.makeText(this, R.string.error_no_playlist,
							Toast.LENGTH_LONG);
					if (toast != null) {
						toast.show();
					}
				}
			} else if (id == R.id.indicator_shuffle_box) {
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE,
							getString(R.string.audio_shuffle_is_on));
				} else {
					// Any other mode is toggled back to SEQUENTIAL.
					setPlaylistMode(PlaylistMode.SEQUENTIAL,
							getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				// Step through the available repeat modes when the button is
				// clicked.
				final RepeatMode mode = getRepeatMode();

				// The cycle is OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF, with a
				// toast at each step.
				switch (mode) {
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK,
							getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS,
							getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * The item id is the clicked row's position and the group id selects the action, so listOffset
	 * plus the id gives the playlist index. onCreateContextMenu adds groups 1 to 4 and 6. An id of
	 * -1, or a group not listed here, goes to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(final android.view.MenuItem item) {
		boolean handled;
		final int index = item.getItemId();
		if (index != -1) {
			switch (item.getGroupId()) {
			// The enabled flag is checked again here as well as when the menu is built.
			case 1:
				// Set the playlist item as ringtone.
				if (ringtoneEnabled) {
					setAsRingtone(listOffset + index, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				if (notificationEnabled) {
					setAsRingtone(listOffset + index, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				if (alarmEnabled) {
					setAsRingtone(listOffset + index, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4:
				// Share the playlist item via Intent.
				if (shareEnabled) {
					Intent shareIntent = null;

					// The shared text is the item's title line built by buildTrackTitle, or the
					// theme-name text if that comes out empty.
					final int groupIndex = listOffset + index;
					final Playlist currentPlaylist = playlist;
					if (currentPlaylist != null) {
						final AudioItem selectedItem = currentPlaylist.getItem(groupIndex);
						if (selectedItem != null) {
							final String displayName = buildTrackTitle(selectedItem);
							final String finalName = displayName.length() == 0 ? getString(
									R.string.listening_to, ThemeHelper.getThemeName(this, themeId))
									: displayName;

							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, finalName);
						} else {
							final Toast toast = Toast.makeText(this,
									R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG);
							if (toast != null) {
								toast.show();
							}
						}
					} else {
						final Toast toast = Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG);
						if (toast != null) {
							toast.show();
						}
					}

					if (shareIntent != null) {
						startActivity(shareIntent);
					}
				}
				break;
			case 6:
				// Show the selected item's track info dialog.
				final Playlist currentPlaylist = playlist;
				if (currentPlaylist != null) {
					final AudioItem selectedItem = currentPlaylist
							.getItem(listOffset + index);
					if (selectedItem != null) {
						selectedItem.getMediaType().isLiveStream();
						pendingItem = selectedItem;
						// Dialog 3 is the loading dialog; onPrepareDialog for id 3 starts the
						// fetch for pendingItem.
						showDialog(3);
					}
				}
				break;
			case 11:
				// Download the item in the background, then play it.
				final Playlist currentPlaylist1 = playlist;
				if (currentPlaylist1 != null) {
					final AudioItem selectedItem = currentPlaylist1
							.getItem(listOffset + index);
					if (selectedItem != null && selectedItem.isDownloadable()
							&& !selectedItem.getMediaType().isLiveStream()) {
						if (cacheService != null) {
							// The last argument matches the AUTOPLAY extra of the intent fallback
							// below: true here, false for group 12.
							cacheService.startDownload(selectedItem.getUri(), false, true);
						} else {
							// With no connected cache service, the same request goes to
							// AudioCacheService as a DOWNLOAD intent.
							final Intent intent = new Intent(
									"com.weldenia.ghinwa2016.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.weldenia.ghinwa2016.extra.FROM_URI",
									selectedItem.getUri());
							intent.putExtra("com.weldenia.ghinwa2016.extra.AUTOPLAY", true);
							startService(intent);
						}
					}
				}
				break;
			case 12:
				// Download the item in the background without playing it.
				final Playlist currentPlaylist2 = playlist;
				if (currentPlaylist2 != null) {
					final AudioItem selectedItem = currentPlaylist2
							.getItem(listOffset + index);
					if (selectedItem != null && selectedItem.isDownloadable()
							&& !selectedItem.getMediaType().isLiveStream()) {
						if (cacheService != null) {
							cacheService.startDownload(selectedItem.getUri(), false, false);
						} else {
							final Intent intent = new Intent(
									"com.weldenia.ghinwa2016.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.weldenia.ghinwa2016.extra.FROM_URI",
									selectedItem.getUri());
							intent.putExtra("com.weldenia.ghinwa2016.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
				break;
			case 13:
				final Playlist currentPlaylist3 = playlist;
				// Cancelling needs a connected cache service; there is no intent fallback.
				if (currentPlaylist3 != null && cacheService != null) {
					final AudioItem selectedItem = currentPlaylist3
							.getItem(listOffset + index);
					if (selectedItem != null) {
						cacheService.cancelDownload(selectedItem.getUri());
					}
				}
				break;
			// Groups 14 and 15 both play the selected track.
			case 14:
				playTrack(listOffset + index);
				break;
			case 15:
				// Start playing the specified track now.
				playTrack(listOffset + index);
				break;
			case 16:
				// Pause playback if this item belongs to the playing playlist.
				if (audioService != null
						&& playlist != null
						&& playlist.matches(audioService.getPlaylist())
						&& playlist.isCurrentIndex(listOffset + index)) {
					// Disable autoplay before pausing.
					audioService.refresh();
					audioService.setAutoResume(false);

					startService(new Intent(audioService.getPauseAction(), null, this,
							audioService.getClass()));
				}
				break;
			case 17:
				// Stop playback if this item belongs to the playing playlist.
				if (audioService != null
						&& playlist != null
						&& playlist.matches(audioService.getPlaylist())
						&& playlist.isCurrentIndex(listOffset + index)) {
					// Disable autoplay before stopping.
					audioService.refresh();
					audioService.setAutoResume(false);

					// Stop playback.
					startService(new Intent(audioService.getStopAction(), null, this,
							audioService.getClass()));
				}
				break;
			case 18:
				// Reset the saved progress of the item, rewinding it if it belongs to
				// the playing playlist.
				if (audioService != null && playlist != null) {
					// For the item the service is currently playing from this playlist: rewind,
					// turn off auto-resume, and zero its cached progress. Any other item only has
					// its cached progress zeroed, and only when a cache service exists. The list
					// redraws only if something changed.
					boolean needRefresh = false;
					if (playlist.matches(audioService.getPlaylist())
							&& playlist.isCurrentIndex(listOffset + index)) {
						audioService.refresh();
						audioService.setAutoResume(false);
						audioService.seekTo(0);
						if (cacheService != null) {
							cacheService.setProgress(playlist.getUri(listOffset + index), 0);
						}
						needRefresh = true;
					} else if (cacheService != null) {
						cacheService.setProgress(playlist.getUri(listOffset + index), 0);
						needRefresh = true;
					}

					if (needRefresh) {
						final BaseAdapter baseAdapter = (BaseAdapter) getListAdapter();
						if (baseAdapter != null) {
							baseAdapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case 19:
				// Delete cached item from the cache directory.
				final Playlist currentPlaylist4 = playlist;
				if (currentPlaylist4 != null) {
					final AudioItem selectedItem = currentPlaylist4
							.getItem(listOffset + index);
					if (selectedItem != null) {
						// As with downloads, a missing cache service turns the call into a DELETE
						// intent.
						if (cacheService != null) {
							cacheService.deleteCachedFile(selectedItem.getUri());
						} else {
							final Intent intent = new Intent(
									"com.weldenia.ghinwa2016.AudioCache.action.DELETE", null,
									getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.weldenia.ghinwa2016.extra.FROM_URI",
									selectedItem.getUri());
							startService(intent);
						}
					}
				}
				break;
			default:
				// Groups not listed here return the superclass result directly.
				return super.onContextItemSelected(item);
			}
			handled = true;
		} else {
			handled = super.onContextItemSelected(item);
		}

		return handled;
	}

	/**
	 * Inflates the controls stub, wires the buttons to onClick, applies the theme, and restores
	 * dialog, title and action-bar state from the bundle. It then builds or loads the playlist. If
	 * the manager is already loading or expanding, nothing new is requested, and the result
	 * arrives later through the manager receiver.
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		final ViewStub musicStub = (ViewStub) findViewById(R.id.music_controls);
		if (musicStub != null) {
			musicStub.setLayoutResource(R.layout.music_controls);
			// NO_ID lets the inflated controls keep the ids from their own layout instead of
			// taking the stub's id.
			musicStub.setInflatedId(ViewStub.NO_ID);

			final View musicControls = musicStub.inflate();
			if (musicControls == null) {
				// Hide if there was a problem inflating it.
				musicStub.setVisibility(View.GONE);
			} else {
				final TextView trackTitle = (TextView) musicControls.findViewById(R.id.track_title);
				if (trackTitle != null) {
					try {
						trackTitle.setTextColor(ColorParser.parseColor("#bebebe"));
					} catch (final IllegalArgumentException ignore) {
						// Leave the track title color as is if there is a problem.
					}
				}
			}
		}

		// Configure all buttons in the playback control area.
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}

		final ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
		if (prevButton != null) {
			prevButton.setOnClickListener(this);
		}

		final ImageButton nextButton = (ImageButton) findViewById(R.id.next);
		if (nextButton != null) {
			nextButton.setOnClickListener(this);
		}

		// Playback mode buttons, such as shuffle and repeat.
		final View shuffleButton = findViewById(R.id.indicator_shuffle_box);
		if (shuffleButton != null) {
			shuffleButton.setOnClickListener(this);
		}

		final View repeatButton = findViewById(R.id.indicator_repeat_box);
		if (repeatButton != null) {
			repeatButton.setOnClickListener(this);
		}

		// Resolve the theme and style the action bar with it.
		if (themeId == -1) {
			// Only an unresolved theme (-1) is looked up.
			themeId = ThemeHelper.getThemeId(this);
		}

		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ThemeHelper.setupActionBar(actionBar, false,
					styler.shouldUseHomeAsUp(this, "classic"));
			ThemeHelper.applyTheme(this, actionBar, themeId);
		}

		final ListView list = getListView();
		// A long press on a row opens the menu built in onCreateContextMenu.
		registerForContextMenu(list);

		// Load the background image.
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.setImage(backgroundImage, getResources(),
					R.drawable.audio74609_background_image);

		}

		boolean gettingTrackInfo = false;

		if (savedInstanceState != null) {
			// Restore the "current track info" dialog if it's open.
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");

			// Restore the last bad HTML response marker.
			lastBad7Html = savedInstanceState.getString("LastBad7Html");
			final String lastHtml = "got mLastBad7Html: " + lastBad7Html;

			// Restore any AudioItem that we were downloading track information
			// for before the orientation changed.
			pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
			// A restored pending item means a fetch was interrupted; that makes the playlist load
			// below use age 0.
			gettingTrackInfo = pendingItem != null;

			// Restore any existing dialog strings.
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

			// Restore the status text.
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}

			// Restore actionbar state to the way it was before the rotation.
			progressVisible = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			// Restores the action-bar flags so onCreateOptionsMenu can keep the refresh item and
			// show pending progress.
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		// Initialize the activity. Load the saved playlist if the playlist is
		// expandable, else build it from the resources and bind the list.
		listNeedsRefresh = false;
		// Expandability is recomputed only when the manager is idle.
		if (!Audio74609_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio74609_track_types,
					R.array.Audio74609_track_files);
			if (!playlistExpandable) {
				playlist = new PlaylistExpander(this)
						.setName("Audio74609/playlist_469901_499528_74609")
						.setTracks(this, R.array.Audio74609_track_files,
								R.array.Audio74609_track_titles,
								R.array.Audio74609_track_descriptions,
								R.array.Audio74609_track_types)
						.setSource(PlaylistSource.AUTOMATIC)
						.setPlaylistMode(getPlaylistMode())
						.setRepeatMode(getRepeatMode())
						.setOwner(this.getClass().getName()).build();

				// Bind the play list to the activity.
				bindList(list);
			} else {
				// Load the saved playlist. A fresh load ignores saved copies older
				// than one day.
				needRefreshAction = true;
				// Age 0 is used while the info dialog is showing or a fetch was pending; otherwise
				// one day.
				loadPlaylist(showingTrackInfo || gettingTrackInfo ? 0L : 86400000L);
			}
		} else {
			// The playlist manager is still busy.
			if (savedInstanceState == null) {
				// Only a fresh start computes these here; after rotation both flags come from the
				// bundle.
				needRefreshAction = playlistExpandable = Playlist.isExpandable(this,
						R.array.Audio74609_track_types, R.array.Audio74609_track_files);
			}

			// Show the progress icon while the playlist is being expanded.
			if (Audio74609_PlaylistManager.isExpanding(this)) {
				// Expansion is still running, so the progress indicator is requested again for the
				// new instance.
				showProgressAction();
			}
		}
		// Let the volume keys control the music stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// The hooks get the content layout after the playlist setup has been started.
		ActivityHooks.onCreate(this,
				(LinearLayout) findViewById(R.id.contentLayout));

		WindowHelper.apply(this);

		final WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		final Display display = wm.getDefaultDisplay();
		if (display != null) {
			rotationValue = display.getRotation();
		}
	}
	
	/**
	 * Builds the long-press menu for a row. Entries are added only for a valid playlist index, and
	 * the track-info entry needs a non-null item.
	 */
	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View v,
			final ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		// Show a context menu for the selected item.
		final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// The item ids store the bare row position, and onContextItemSelected adds listOffset
		// back.
		final int index = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(index)) {
			final AudioItem selectedItem = playlist.getItem(index);
			if (selectedItem != null) {
				menu.setHeaderTitle(selectedItem.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			// The ringtone entry also needs telephony, matching the check in setAsRingtone.
			if (ringtoneEnabled && hasTelephony()) {
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Id 0 is the about dialog. Id 2 is the track info view, filled in by onPrepareDialog. Id 3 is
	 * an indeterminate loading dialog whose cancel listener handles an abort. Other ids go to the
	 * superclass.
	 */
	@Override
	protected Dialog onCreateDialog(final int id) {
		Dialog dialog;

		switch (id) {
		case 0:
			dialog = AboutDialog.createAboutDialog(this);
			break;
		case 2:
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok,
							new PlaybackDialogClickListener(this))
					.setOnCancelListener(new PlaybackDialogCancelListener(this)).create();
			break;
		case 3:
			final ProgressDialog loadingDialog = new ProgressDialog(this);

			dialog = loadingDialog;
			loadingDialog.setMessage(getString(R.string.getting_track_info));
			loadingDialog.setIndeterminate(true);
			loadingDialog.setOnCancelListener(new PlaybackLoadCancelListener(this));

			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;

	}

	/**
	 * Inflates the audio and default menus. The share item is removed unless shareActionEnabled.
	 */
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		final MenuInflater actionMenuInflater = getSupportMenuInflater();

		actionMenuInflater.inflate(R.menu.audio_list_options_menu, menu);

		if (shareActionEnabled) {
			final MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				final ShareActionProvider nativeProvider = (ShareActionProvider) item.getActionProvider();
				if (nativeProvider != null) {
					nativeProvider.setShareHistoryFileName("share_history.xml");
					// The share intent is built now, so it reflects the track playing when the
					// menu is created.
					nativeProvider.setShareIntent(buildShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		actionMenuInflater.inflate(R.menu.default_options_menu, menu);

		// The refresh item is kept only when needRefreshAction is set, and a progress request made
		// before the menu existed is applied here.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressVisible) {
				showProgressAction();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		ActivityHooks.onDestroy(this);
		super.onDestroy();
		final AudioService currentService = audioService;

		// Cancel the track info task if it is running.
		if (infoTask != null) {
			// true allows the running task to be interrupted.
			infoTask.cancel(true);
			infoTask = null;
		}

		pendingItem = null;
		audioService = null;

		// The background drawables are cleared and the view dropped once the activity is
		// destroyed.
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	/**
	 * A negative index is ignored; any other click plays that track.
	 */
	@Override
	protected void onListItemClick(final ListView l, final View v, final int position, final long id) {
		// Play the item the user presses.
		final int index = listOffset + position;
		if (index >= 0) {
			playTrack(index);
		}

		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Handles the options menu. The shuffle items leave handled false, so they also reach
	 * ThemeHelper and the superclass. The repeat items count as handled only when a playlist
	 * exists.
	 */
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean handled = false;

		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				final Intent intent = new Intent(audioService.getStopAction(), null, this,
						audioService.getClass());
				startService(intent);
			}
			handled = true;
			break;
		case R.id.refresh:
			saveListPosition();
			expandPlaylist();
			handled = true;
			break;
		case R.id.share:
			startActivity(buildShareIntent());
			handled = true;
			break;
		case R.id.shuffle_mode_on:
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			break;
		case R.id.repeat_mode_off:
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
			break;
		case R.id.goto_current_track:
			if (playlist != null) {
				final AudioService currentService = audioService;
				// Scrolls to the service's current item, found by URI; when that is not possible,
				// a toast shows instead.
				if (isPlayingPlaylist() && currentService.getCurrentItem() != null) {
					getListView().setSelection(playlist.indexOfUri(currentService.getCurrentItem().getUri()));
					return true;
				}
			}
			final Toast toast = Toast.makeText(this, R.string.no_current_track,
					Toast.LENGTH_LONG);
			toast.show();
			handled = true;
			break;
		default:
			handled = false;
			break;
		}

		if (!handled) {
			// ThemeHelper is tried first, and the superclass only when it declines.
			handled = ThemeHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
		}

		return handled;
	}

	/**
	 * The list position is saved on every pause so bindList can restore it.
	 */
	@Override
	protected void onPause() {
		ActivityHooks.onPause(this);
		super.onPause();
		saveListPosition();
		activityPaused = false;
	}

	/**
	 * Runs each time a managed dialog is shown. For id 2, each section is filled, and its heading,
	 * separator and text are hidden when the value is empty. For id 3, the fetch for pendingItem
	 * starts. A live stream with a new address gets a network query, a bundled asset is read
	 * through a file descriptor, and anything else uses a stream info task. Results return through
	 * the callbacks.
	 */
	@Override
	protected void onPrepareDialog(final int id, final Dialog d) {
		super.onPrepareDialog(id, d);
		if (id == 2) {
			if (showingTrackInfo) {
				if (trackInfoView != null) {
					final TextView titleTextView = (TextView) trackInfoView
							.findViewById(R.id.title_text);
					if (titleTextView != null) {
						if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
							titleTextView.setText(trackInfoTitle);
						} else {
							titleTextView.setText(getString(R.string.track_has_no_title));
						}
					}

					// Artist
					final View artistHeadingView = trackInfoView
							.findViewById(R.id.artist_heading);
					final View artistSeparatorView = trackInfoView
							.findViewById(R.id.artist_line);
					final TextView artistTextView = (TextView) trackInfoView
							.findViewById(R.id.artist_text);
					// The same show-or-hide pattern repeats below for album, year, shoutcast and
					// description.
					if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
						if (artistHeadingView != null) {
							artistHeadingView.setVisibility(View.VISIBLE);
						}
						if (artistSeparatorView != null) {
							artistSeparatorView.setVisibility(View.VISIBLE);
						}
						if (artistTextView != null) {
							artistTextView.setText(trackInfoArtist);
							artistTextView.setVisibility(View.VISIBLE);
						}
					} else {
						if (artistHeadingView != null) {
							artistHeadingView.setVisibility(View.GONE);
						}
						if (artistSeparatorView != null) {
							artistSeparatorView.setVisibility(View.GONE);
						}
						if (artistTextView != null) {
							artistTextView.setVisibility(View.GONE);
						}
					}

					// Album
					final View albumHeadingView = trackInfoView.findViewById(R.id.album_heading);
					final View albumSeparatorView = trackInfoView.findViewById(R.id.album_line);
					final TextView albumTextView = (TextView) trackInfoView
							.findViewById(R.id.album_text);
					if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
						if (albumHeadingView != null) {
							albumHeadingView.setVisibility(View.VISIBLE);
						}
						if (albumSeparatorView != null) {
							albumSeparatorView.setVisibility(View.VISIBLE);
						}
						if (albumTextView != null) {
							albumTextView.setText(trackInfoAlbum);
							albumTextView.setVisibility(View.VISIBLE);
						}
					} else {
						if (albumHeadingView != null) {
							albumHeadingView.setVisibility(View.GONE);
						}
						if (albumSeparatorView != null) {
							albumSeparatorView.setVisibility(View.GONE);
						}
						if (albumTextView != null) {
							albumTextView.setVisibility(View.GONE);
						}
					}

					// Year
					final View yearHeadingView = trackInfoView.findViewById(R.id.year_heading);
					final View yearSeparatorView = trackInfoView.findViewById(R.id.year_line);
					final TextView yearTextView = (TextView) trackInfoView
							.findViewById(R.id.year_text);
					if (trackInfoYear != null && trackInfoYear.length() > 0) {
						if (yearHeadingView != null) {
							yearHeadingView.setVisibility(View.VISIBLE);
						}
						if (yearSeparatorView != null) {
							yearSeparatorView.setVisibility(View.VISIBLE);
						}
						if (yearTextView != null) {
							yearTextView.setText(trackInfoYear);
							yearTextView.setVisibility(View.VISIBLE);
						}
					} else {
						if (yearHeadingView != null) {
							yearHeadingView.setVisibility(View.GONE);
						}
						if (yearSeparatorView != null) {
							yearSeparatorView.setVisibility(View.GONE);
						}
						if (yearTextView != null) {
							yearTextView.setVisibility(View.GONE);
						}
					}

					// Shoutcast
					final View shoutcastHeadingView = trackInfoView
							.findViewById(R.id.shoutcast_heading);
					final View shoutcastSeparatorView = trackInfoView
							.findViewById(R.id.shoutcast_line);
					final TextView shoutcastTextView = (TextView) trackInfoView
							.findViewById(R.id.shoutcast_text);
					if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
						if (shoutcastHeadingView != null) {
							shoutcastHeadingView.setVisibility(View.VISIBLE);
						}
						if (shoutcastSeparatorView != null) {
							shoutcastSeparatorView.setVisibility(View.VISIBLE);
						}
						if (shoutcastTextView != null) {
							shoutcastTextView.setText(trackInfoShoutcast);
							shoutcastTextView.setVisibility(View.VISIBLE);
						}
					} else {
						if (shoutcastHeadingView != null) {
							shoutcastHeadingView.setVisibility(View.GONE);
						}
						if (shoutcastSeparatorView != null) {
							shoutcastSeparatorView.setVisibility(View.GONE);
						}
						if (shoutcastTextView != null) {
							shoutcastTextView.setVisibility(View.GONE);
						}
					}

					// Description
					final View descriptionHeadingView = trackInfoView
							.findViewById(R.id.description_heading);
					final View descriptionSeparatorView = trackInfoView
							.findViewById(R.id.description_line);
					final TextView descriptionTextView = (TextView) trackInfoView
							.findViewById(R.id.description_text);
					if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
						if (descriptionHeadingView != null) {
							descriptionHeadingView.setVisibility(View.VISIBLE);
						}
						if (descriptionSeparatorView != null) {
							descriptionSeparatorView.setVisibility(View.VISIBLE);
						}
						if (descriptionTextView != null) {
							descriptionTextView.setText(trackInfoDescription);
							descriptionTextView.setVisibility(View.VISIBLE);
							final ScrollView scrollView = (ScrollView) trackInfoView
									.findViewById(R.id.scrollview);
							if (scrollView != null) {
								// Posted so the scroll work runs after the scroll view has laid
								// out the new text.
								scrollView.post(new PlaybackScrollRunnable(
										this, scrollView));
							}
						}
					} else {
						if (descriptionHeadingView != null) {
							descriptionHeadingView.setVisibility(View.GONE);
						}
						if (descriptionSeparatorView != null) {
							descriptionSeparatorView.setVisibility(View.GONE);
						}
						if (descriptionTextView != null) {
							descriptionTextView.setVisibility(View.GONE);
						}
					}
				}
			}
		} else if (id == 3) {
			// The item restored in onCreate also lands here, restarting an interrupted fetch after
			// rotation.
			final AudioItem item = pendingItem;

			if (item != null) {
				// Live streams are queried by URL.
				if (item.getMediaType().isLiveStream()) {
					// Only query a live stream whose address differs from the last bad one.
					if (hasNewTrack(item.getUri())) {
						pendingItem = item;

						final PlaybackItemCallback callback = new PlaybackItemCallback(
								this, item);
						final UrlInfoTask task = new UrlInfoTask(callback);
						infoTask = task;
						task.execute(new String[] { item.getUri() });
					} else {
						// Same address as the last bad one: the network is skipped and empty
						// metadata is reported at once.
						onTrackInfoLoaded(item, StreamMetadata.empty());
					}
				} else {
					pendingItem = item;
					final PlaybackDetailsReceiver callback = new PlaybackDetailsReceiver(
							this, item);

					// Bundled assets are read from the APK.
					if (item.isAsset()) {
						// Read the details from the bundled asset file.
						final MetadataLoadTask task = new MetadataLoadTask(callback);

						infoTask = task;
						try {
							String assetName = item.getUri();
							final Playlist currentPlaylist = playlist;
							final String assetRoot = currentPlaylist != null ? currentPlaylist
									.getFolder() : null;
							// Assets live under the playlist's folder when it has one; for
							// example, folder a and URI b.mp3 open a/b.mp3.
							if (assetRoot != null && !"".equals(assetRoot)) {
								assetName = assetRoot + "/" + assetName;
							}
							task.execute(new AssetFileDescriptor[] { getAssets().openFd(assetName) });
						} catch (final IOException e) {
							e.printStackTrace();

							// On failure to open the asset, the same cleanup as onTrackInfoLoaded
							// runs, and PlaybackItemLoadedTask is posted instead.
							infoTask = null;
							pendingItem = null;
							if (handler != null) {
								handler.post(new PlaybackItemLoadedTask(this, item));
							}
						}
					} else {
						final StreamInfoTask task = new StreamInfoTask(callback);
						infoTask = task;
						task.execute(new String[] { item.getUri() });
					}
				}
			} else {
				// No pending item: an error runnable is posted instead of starting a fetch.
				if (handler != null) {
					handler.post(new PlaybackTrackInfoError(this));
				}
			}
		}
	}

	/**
	 * Ticks the submenu entries that match the current modes before the menu opens.
	 */
	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		// Check the menu items of the current playlist and repeat modes.
		MenuItem menuItem = menu.findItem(R.id.shuffle_mode);
		if (menuItem != null) {
			SubMenu subMenu = menuItem.getSubMenu();
			if (subMenu != null) {
				// Any mode other than SEQUENTIAL ticks the shuffle-on entry.
				final PlaylistMode mode = getPlaylistMode();
				final MenuItem item = subMenu
						.findItem(mode == PlaylistMode.SEQUENTIAL ? R.id.shuffle_mode_off
								: R.id.shuffle_mode_on);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}

		menuItem = menu.findItem(R.id.repeat_mode);
		if (menuItem != null) {
			final SubMenu subMenu = menuItem.getSubMenu();
			if (subMenu != null) {
				final RepeatMode mode = getRepeatMode();

				int id = R.id.repeat_mode_off;
				switch (mode) {
				case OFF:
					id = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					id = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					id = R.id.repeat_mode_all;
					break;
				default:
					id = R.id.repeat_mode_off;
				}

				final MenuItem item = subMenu.findItem(id);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Only expandable playlists react on restart.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			// Expand or re-load the playlist depending on the manager's status.
			ActivityHooks.onRestart();
			// EXPANDED expands again, and SAVED reloads copies up to one day old. Any other status
			// leaves the playlist as is.
			final PlaylistStatus status = Audio74609_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}

	/**
	 * The list state is kept until onResume, which applies it once.
	 */
	@Override
	protected void onRestoreInstanceState(final Bundle state) {
		super.onRestoreInstanceState(state);

		// Restore the list position state.
		listState = state.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Restore the list position state once.
		if (listState != null) {
			// Applied once, then dropped so later resumes keep the current scroll.
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		ActivityHooks.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		activityPaused = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Saves everything onCreate restores: list state, pending item, last bad address, dialog
	 * contents and scroll offset, action-bar flags and status text.
	 */
	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);

		// Save the list position state.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);

		// Save pending requests to retrieve media file info so we can start
		// retrieving it as soon as the
		// activity is restored.
		if (pendingItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingItem);
		}

		outState.putString("LastBad7Html", lastBad7Html);

		// Save the "current track info" dialog if it's open.
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is refreshed only while the dialog shows; otherwise the last stored
		// value is written.
		if (showingTrackInfo) {
			if (trackInfoView != null) {
				final View scrollview = trackInfoView.findViewById(R.id.scrollview);
				if (scrollview != null) {
					trackInfoScrollY = scrollview.getScrollY();
					outState.putInt("TrackInfoScrollY", trackInfoScrollY);
				}
			}
		}

		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);

		// Save the action bar's status.
		outState.putBoolean("StartProgressWhenActionReady", progressVisible);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

		// Save the title bar's status.
		outState.putString("StatusText", statusText);
	}

	/**
	 * Binds to AudioService unless a bind is already pending, then registers the three receivers
	 * and refreshes the controls. Registration happens on each start because onStop removes the
	 * receivers.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		ActivityHooks.onStart(this);

		ThemeHelper.updateActionBar(getSupportActionBar(), themeId);

		// The stream type is read from podcast preferences on each start.
		sourceType_new = PodcastPreferences.getStreamType(this);

		// Bind to the audio service unless bound or already requested.
		if (!serviceBound && !bindRequested) {
			// Set before binding so playTrack won't bind again while this request is pending.
			bindRequested = true;

			Intent intent = new Intent("com.weldenia.ghinwa2016.audio.action.START", null,
					this, AudioService.class);
			intent.putExtra("com.weldenia.ghinwa2016.extra.PLAYER_TYPE", 0);
			// BIND_AUTO_CREATE creates the service if it isn't running.
			bindService(intent, playerConnection, Service.BIND_AUTO_CREATE);
		}

		// Start listening to audio service broadcasts to keep the UI in sync.
		if (audioServiceReceiver == null) {
			// These actions match those handled by the service receiver.
			final IntentFilter actionFilter = new IntentFilter(
					"com.weldenia.ghinwa2016.broadcast.STATE_CHANGED");
			actionFilter.addAction("com.weldenia.ghinwa2016.broadcast.NOW_PLAYING_TEXT_CHANGED");
			actionFilter.addAction("com.weldenia.ghinwa2016.broadcast.POSITION_CHANGED");
			actionFilter.addAction("com.weldenia.ghinwa2016.broadcast.TRACK_CHANGED");
			actionFilter.addAction("com.weldenia.ghinwa2016.broadcast.ERROR");
			actionFilter.addCategory(Intent.CATEGORY_DEFAULT);

			audioServiceReceiver = new Audio74609$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, actionFilter);
			}
		}

		// Register a receiver for ringtone setting broadcasts.
		if (ringtoneReceiver == null) {
			final IntentFilter ringtoneFilter = new IntentFilter(
					"com.weldenia.ghinwa2016.SetRingtoneService.RINGTONE_SET");
			ringtoneFilter.addAction("com.weldenia.ghinwa2016.SetRingtoneService.ERROR");
			ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Audio74609$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, ringtoneFilter);
			}
		}

		if (playlistManagerReceiver == null) {
			final IntentFilter playlistManagerFilter = new IntentFilter(
					"com.weldenia.ghinwa2016.Audio74609.PlaylistManager.broadcast.PLAYLIST_LOADED");
			playlistManagerFilter.addAction(
					"com.weldenia.ghinwa2016.Audio74609.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			playlistManagerFilter.addAction(
					"com.weldenia.ghinwa2016.Audio74609.PlaylistManager.broadcast.PLAYLIST_SAVED");
			playlistManagerFilter.addAction(
					"com.weldenia.ghinwa2016.Audio74609.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			playlistManagerFilter.addAction(
					"com.weldenia.ghinwa2016.Audio74609.PlaylistManager.broadcast.ERROR");
			playlistManagerFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio74609$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, playlistManagerFilter);
			}
		}

		// Initialize the play/pause/seek controls.
		refreshSeekBar();
	}

	/**
	 * Saves, unbinds and unregisters in that order, then forgets cached views so they are looked
	 * up again on the next start. Only the player connection is unbound here.
	 */
	@Override
	protected void onStop() {
		super.onStop();

		// Ensure the play list has been saved.
		if (playlistExpandable && !Audio74609_PlaylistManager.isSavingOrExpanding(this)) {
			// Skipped while the manager is already saving or expanding, so a second save request
			// is not issued on top of it.
			savePlaylist();
		}

		// Cancels the expand task with interruption allowed.
		if (expandTask != null) {
			expandTask.cancel(true);
			expandTask = null;
		}

		// Unbind the playback service if we are bound to it.
		if (serviceBound) {
			// Only unbound when a connection was recorded.
			unbindService(playerConnection);
			serviceBound = false;
			bindRequested = false;
		}

		// Unregister our audio broadcast receiver.
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		// Unregister our ringtone receiver.
		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}

		// Unregister the play list manager receiver.
		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		// Drop the cached views.
		trackTitleView = null;
		// Dropped so refreshSeekBar and the receivers find the view again.
		seekBar = null;

		// Removes any progress view from the refresh item.
		hideProgressAction();
		ActivityHooks.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		final AudioService currentService = audioService;
	}
}
