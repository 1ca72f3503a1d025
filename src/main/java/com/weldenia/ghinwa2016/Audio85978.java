/*
 * Shows a playlist of audio tracks and controls playback through a bound AudioService, with
 * AudioCacheService handling cached downloads and deletions. An expandable playlist comes from the
 * Audio85978_PlaylistManager service, whose load, expand and save replies arrive as broadcasts at
 * receivers registered in onStart and unregistered in onStop; a fixed one is built directly from
 * resource arrays. Many controls act on the service only when isPlayingPlaylist() shows its
 * playlist matches the activity's, and on the local playlist otherwise. Shuffle and repeat modes
 * live in shared preferences and are reapplied to each playlist received. Static helpers let
 * receiver and callback classes reach private state.
 */
package com.weldenia.ghinwa2016;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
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

/** The main audio list activity. */
public class Audio85978 extends SherlockListActivity implements View.OnClickListener {

	// Stuff for the action bar.
	private static HomeAsUpChecker themeStyler = new HomeAsUpChecker();

	static boolean shuffleDefault = true;
	
	/**
	 * Text shown by the TRACK_INFO dialog in onPrepareDialog; setTrackInfo fills these fields, and
	 * they are written to and restored from the instance state so an open dialog survives
	 * recreation.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Track whose info is being fetched; set before TRACK_INFO_WAIT is shown, saved in the
	 * instance state, and cleared by loadTrackInfo, clearPendingItem, the asset failure path and
	 * onDestroy.
	 */
	AudioItem pendingItem;
	private Audio85978$SetRingtoneReceiver ringtoneReceiver;
	private Audio85978$PlaylistManagerReceiver playlistReceiver;
	
	/**
	 * Background task fetching track info; replaced in onPrepareDialog, cancelled in onDestroy and
	 * nulled when its result is posted or by clearInfoTask.
	 */
	TrackInfoTask infoTask;
	private CacheRefreshTask8 loadTask;
	/**
	 * Compared in isDifferentHtml: a live stream whose uri equals this value skips the network
	 * fetch and shows empty metadata. It is kept across recreation through the instance state.
	 */
	volatile String lastBad7Html;

	/**
	 * True when the track resources call for the playlist manager; decides whether onRestart
	 * reloads and onStop saves the playlist.
	 */
	private boolean playlistExpandable;
	/**
	 * When set, the next bindList with a service and a playlist may start track 0; onCreate clears
	 * it and bindList clears it after use.
	 */
	boolean needsListRefresh;
	boolean coldStart;
	
	/**
	 * Copy of the text last given to setTrackTitle; the receivers read it to detect the no-track
	 * placeholder and it is saved across recreation.
	 */
	String statusText;
	
	/**
	 * List scroll state from the saved instance, applied once in onResume and then dropped.
	 */
	private Parcelable listState;

	// The action bar refresh icon and whether we need to start a progress
	// animation when onCreateOptionsMenu() is called.
	private MenuItem refreshItem;
	private boolean progressPending;

	// True if we need to set up an action bar refresh action.
	private boolean needRefreshAction;
	
	/**
	 * Non-null only between registration in onStart and unregistration in onStop.
	 */
	private Audio85978$AudioServiceReceiver audioServiceReceiver;
	
	PlaylistLoader pendingLoader;
	SeekBar seekBar;
	/**
	 * Dialog ids for showDialog: TRACK_INFO_WAIT starts the fetch in onPrepareDialog and
	 * TRACK_INFO displays its result.
	 */
	private static final int DIALOG_ABOUT = 0;
	private static final int TRACK_INFO = 2;
	private static final int TRACK_INFO_WAIT = 3;
	
	private Toast toast = null;
	/**
	 * When null, play, pause, stop and the context-menu playback commands are skipped; onDestroy
	 * sets it to null.
	 */
	AudioService audioService;
	/**
	 * When null, downloads and deletions fall back to intents sent to AudioCacheService,
	 * cancellations are skipped, and isCached reports false.
	 */
	AudioCacheService cacheService;
	/**
	 * serviceStarted marks that a bind has been requested so onStart and playTrack do not bind
	 * twice; onStop resets both flags after unbinding.
	 */
	boolean serviceBound = false;
	private boolean serviceStarted = false;

	/**
	 * Switches that gate the context-menu entries and the share action provider; they start out
	 * true.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareActionEnabled = true;
	
	boolean loadingTrack = false;
	TextView timeCurrent;
	
	// Handler for posting track info results.
	private final Handler handler = new Handler();

	// Handle ServiceConnection to AudioService.
	private ServiceConnection serviceConnection = new AudioServiceConnection5(this);
	
	private ServiceConnection secondaryConnection = new CacheServiceConnection15(this);

	// Timer that toggles the current time display while paused.
	ProgressTicker progressTimer = new ProgressTicker(new VisibilityToggler(this));

	// Handler to update progress bar and current time.
	Runnable seekRunnable = new ProgressUpdater5(this);
	
	private TextView timeTotal;

	/**
	 * -1 until onCreate reads the theme id; used for the action bar and as the share text
	 * fallback.
	 */
	int themeIndex = -1;

	private StreamType streamType = StreamType.STREAM;
	private View trackInfoView;
	/**
	 * Scroll offset of the track info dialog, taken in onSaveInstanceState while the dialog shows
	 * and zeroed by resetTrackInfoScroll.
	 */
	int trackInfoScrollY;
	/**
	 * Cached title view; playTrack and onStop set it to null so the next setTrackTitle looks it up
	 * again, and updateSeekBar treats null as a title that still needs setting.
	 */
	private TextView trackTitleView;
	private ImageView backgroundImage;
	/**
	 * Looked up lazily in onCreate and updatePlayPause, since the controls come from an inflated
	 * stub.
	 */
	private ImageButton playButton;
	private ImageButton pauseButton;
	
	/**
	 * Playlist shown in the list; stays null until it is built from resources or a manager
	 * broadcast supplies one, so most uses check for null.
	 */
	Playlist playlist;

	static String formatTime(int time) {
		return TimeFormatter.format(time);
	}
	
	/**
	 * Builds the share line for one item: the title, then any non-empty artist, album and year in
	 * parentheses joined by commas, then the uri when the item shows it. For example title Song,
	 * no artist, album A and year 1999 give Song (A, 1999). An untitled item uses its uri alone,
	 * and a null item an empty string; the result is always wrapped in the listening_to string.
	 */
	private String buildTitle(AudioItem pendingItem2) {
		String title = "";
		if (pendingItem2 != null) {
			title = pendingItem2.getTitle();
			if (title != null && title.length() > 0) {
				String pendingArtist = pendingItem2.getArtist();
				String pendingAlbum = pendingItem2.getAlbum();
				String pendingYear = pendingItem2.getYear();

				boolean hasArtist = pendingArtist != null && pendingArtist.length() > 0;
				boolean hasAlbum = pendingAlbum != null && pendingAlbum.length() > 0;
				boolean hasYear = pendingYear != null && pendingYear.length() > 0;
				
				if (hasArtist || hasAlbum || hasYear) {
					title += " (";
					if (hasArtist) {
						title += pendingArtist;
						if (hasAlbum) title += ", " + pendingAlbum;
						if (hasYear) title += ", " + pendingYear;
					} else if (hasAlbum) {
						title += pendingAlbum;
						if (hasYear) title += ", " + pendingYear;
					} else if (hasYear) {
						title += pendingYear;						
					}
					title += ")";
				}
				
				if (pendingItem2.showsUri()) {
					if (title.length() > 0) title += " ";
					title += pendingItem2.getUri();
				}
				
			} else {
				// Untitled items fall back to the uri; a null or empty uri becomes empty text.
				title = pendingItem2.getUri();
				if (title == null || title.length() <= 0) title = "";
				else title = pendingItem2.getUri();
			}
		}
		return getString(R.string.listening_to, title);
	}

	/**
	 * Checks in order that external storage is mounted, that the index gives an item, that the
	 * item is not a live stream and, for a ringtone, that the device has a phone, showing a toast
	 * and stopping at the first failure. Otherwise SetRingtoneService is started with the item,
	 * the playlist folder and the type.
	 */
	private void setAsSound(int index, int type) {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(type)),
					Toast.LENGTH_LONG).show();
			return;
		}
		if (this.playlist != null) {
			AudioItem pendingItem2 = null;
			if (playlist.isValidIndex(index)) {
				pendingItem2 = playlist.getItem(index);
			}
			// An invalid index leaves the item null and ends in the could-not-get-item toast.
			if (pendingItem2 != null) {
				if (pendingItem2.getMediaType().isLiveStream()) {
					Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName(type)),
							Toast.LENGTH_LONG).show();
					return;
				}
				if (!isPhoneAvailable() && type == RingtoneManager.TYPE_RINGTONE) {
					Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					return;
				}
				Intent intent = new Intent(this, SetRingtoneService.class);
				intent.putExtra("com.weldenia.ghinwa2016.SetRingtoneService.AUDIO_ITEM", pendingItem2);
				intent.putExtra("com.weldenia.ghinwa2016.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
				intent.putExtra("com.weldenia.ghinwa2016.SetRingtoneService.RINGTONE_TYPE", type);
				startService(intent);
			} else {
				Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Asks the playlist manager to load the saved JSON playlist, passing maxAgeMillis through;
	 * onCreate passes 0 when restoring track info and otherwise one day (24*60*60*1000 =
	 * 86,400,000 ms). The receiver acts on the PLAYLIST_LOADED or PLAYLIST_NOT_LOADED reply.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		Intent intent = new Intent("com.weldenia.ghinwa2016.Audio85978.PlaylistManager.action.LOAD", null, this,
				Audio85978_PlaylistManager.class);
		intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.FILENAME", "Audio85978_playlist.json");
		intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}

	/**
	 * Creates the adapter on the first call and otherwise swaps the playlist into the existing
	 * one, then restores the scroll position saved by saveListPosition. If needsListRefresh is set
	 * and the service is idle, or paused on another playlist, track 0 is started. A null listView
	 * does nothing.
	 */
	private void bindList(ListView listView) {
		
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio85978));
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) adapter.setPlaylist(playlist);
			}
			SharedPreferences state = getPreferences(MODE_PRIVATE);
			if (state != null) {
				int index = state.getInt("listIndex", 0);
				int top = state.getInt("listTop", 0);
				// Both values default to 0, so a first run shows the top of the list; for example
				// index 5 and top -20 put row 5 at the top, scrolled 20 pixels up.
				getListView().setSelectionFromTop(index, top);
			}
			if (needsListRefresh && playlist != null && audioService != null) {
				boolean onList = playlist.matches(audioService.getPlaylist());
				
				if (audioService.isIdle()
						|| (audioService.isPaused() && !onList)) {
					playTrack(0);
				}
				
				needsListRefresh = false;
			}
		}
	}

	static void showList(Audio85978 activity, ListView listView) {
		activity.bindList(listView);
	}

	/**
	 * Fills the dialog fields from an item and optional stream metadata. With metadata, the title
	 * gets the current song appended after a blank line, and the shoutcast text lists status,
	 * listeners, peak, maximum and bitrate one per line; without it only the item title is used.
	 * Artist, album and year are always cleared, and the description always comes from the item.
	 */
	static void setTrackInfo(Audio85978 activity, AudioItem item, StreamMetadata metadata) {
		// The empty metadata value is recognised by identity with StreamMetadata.empty(), not by
		// comparing contents.
		if (metadata != null && metadata != StreamMetadata.empty()) {
			String separator = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0) {
				activity.trackInfoTitle = item.getTitle() + separator + separator + metadata.getSongTitle();
			} else {
				activity.trackInfoTitle = item.getTitle();
			}
			// A status of 0 reads as offline and any other value as online.
			activity.trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0 ? activity.getString(R.string.metadata_status_online)
							: activity.getString(R.string.metadata_status_offline)).append(separator)
					.append(activity.getString(R.string.metadata_current_listeners,
							Integer.valueOf(metadata.getCurrentListeners()),
							Integer.valueOf(metadata.getUniqueListeners()))).append(separator)
					.append(activity.getString(R.string.metadata_peak_listeners,
							Integer.valueOf(metadata.getPeakListeners()))).append(separator)
					.append(activity.getString(R.string.metadata_max_listeners,
							Integer.valueOf(metadata.getMaxListeners()))).append(separator)
					.append(activity.getString(R.string.metadata_bitrate,
							Integer.valueOf(metadata.getBitrate()))).toString();
		} else {
			activity.trackInfoTitle = item.getTitle();
			activity.trackInfoShoutcast = "";
		}
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoDescription = item.getDescription();
	}
	
	/**
	 * True for a non-null value that differs from lastBad7Html; null never counts as different.
	 */
	private boolean isDifferentHtml(String html) {
		return html != null && !html.equals(lastBad7Html);
	}
	
	/**
	 * Ends a fetch: drops the task and the pending item, then posts the result to the UI handler
	 * instead of touching the dialog directly.
	 */
	private void loadTrackInfo(AudioItem item, StreamMetadata metadata) {
		infoTask = null;
		pendingItem = null;
		if (handler != null) {
			handler.post(new PlayTrackRunnable6(this, item, metadata));
		}
	}
	
	/**
	 * Any mode other than SHUFFLE shows the off icon.
	 */
	private void updateShuffleIcon(PlaylistMode mode) {
		ImageView imageView = (ImageView)findViewById(R.id.indicator_shuffle);
		if (imageView != null) {
			switch (mode) {
				case SEQUENTIAL: imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off)); break;
				case SHUFFLE: imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on)); break;
				default: imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off)); break;
			}
		}
	}

	/**
	 * Applies the mode to the activity's playlist, reshuffling it when shuffle is turned on, then
	 * to the service's playlist, which is shuffled separately only when there is no activity
	 * playlist or its order differs from the activity's. The icon is updated, the mode name is
	 * stored under PLAYLIST_MODE for getShuffleMode, and a non-empty message is toasted.
	 */
	private void setShuffleMode(PlaylistMode mode, String message) {
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
			if (mode == PlaylistMode.SHUFFLE) playlist.shuffle();
		}
		
		Playlist serviceList = null;
		if (audioService != null)
			serviceList = audioService.getPlaylist();
		if (serviceList != null) {
			serviceList.setPlaylistMode(mode);
			if (mode == PlaylistMode.SHUFFLE && (playlist == null || !serviceList.hasSameOrder(playlist)))
				serviceList.shuffle();
		}
		
		updateShuffleIcon(mode);
		
		SharedPreferences preferences = getSharedPreferences(AUDIO_ACTIVITY_PREFS, MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) showToast(message);
	}
	
	private void updateRepeatIcon(RepeatMode mode) {
		ImageView imageView = (ImageView)findViewById(R.id.indicator_repeat);
		if (imageView != null) {
			switch (mode) {
				case OFF: imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off)); break;
				case ONE_TRACK: imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one)); break;
				case ALL_TRACKS: imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all)); break;
				default: imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off)); break;
			}
		}
	}

	/**
	 * Pushes the mode to the service and to the activity's playlist, updates the icon and stores
	 * the name under REPEAT_MODE, where getRepeatMode reads it back.
	 */
	private void setRepeatMode(RepeatMode mode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		if (playlist != null) playlist.setRepeatMode(mode);
		updateRepeatIcon(mode);
		
		SharedPreferences preferences = getSharedPreferences(AUDIO_ACTIVITY_PREFS, MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) showToast(message);
	}
	
	/**
	 * Pause shows and play hides only when the flag is true and the service is on this activity's
	 * playlist; in every other case play shows, so a service busy with another playlist never
	 * shows pause here.
	 */
	private void updatePlayPause(boolean isPlaying) {
		boolean visible = isPlaying && isPlayingPlaylist();
		
		if (playButton == null) playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null) {
			if (visible) playButton.setVisibility(View.GONE);
			else playButton.setVisibility(View.VISIBLE);
		}
		
		if (pauseButton == null) pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null) {
			if (visible) pauseButton.setVisibility(View.VISIBLE);
			else pauseButton.setVisibility(View.GONE);
		}
		
	}

	static boolean playingFlag() {
		return true;
	}

	// True if the cache service holds a downloaded copy of the given uri.
	static boolean isCached(Audio85978 activity, String uri) {
		// No cache service or a null or empty uri gives false without touching the file system.
		return activity.cacheService != null && uri != null && uri.length() > 0
				&& new File(activity.cacheService.getFilePath(uri)).exists();
	}
	
	/**
	 * One Toast is reused, so each new message replaces the text of the same toast; null and empty
	 * messages are ignored.
	 */
	private void showToast(String message) {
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
	 * Selects the track in the playlist, hands the playlist to the service and starts the
	 * service's play action with TRACK_INDEX. The item is read from the list adapter at the same
	 * position, so the adapter has to be set. Nothing is sent when the item or the service is
	 * null.
	 */
	private void playTrack(int position) {
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}
		AudioItem pendingItem = (AudioItem)getListAdapter().getItem(position);
		if (pendingItem != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoResume(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.weldenia.ghinwa2016.extra.TRACK_INDEX", position);
			startService(intent);
			
			// Forces setTrackTitle to look the title view up again.
			trackTitleView = null;
			// The play intent doubles as the bind intent when no bind exists yet; serviceStarted
			// keeps onStart from binding a second time.
			if (!serviceBound) {
				serviceStarted = true;
				bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
			} else {
				updateSeekBar();
			}
		}

	}

	/**
	 * Static entry used by callback classes to finish a track info fetch.
	 */
	static void postTrackInfo(Audio85978 activity, AudioItem item, StreamMetadata metadata) {
		activity.loadTrackInfo(item, metadata);
	}

	// Hands the given playlist to the audio service, keeping the service's current track selected.
	static void syncServicePlaylist(Audio85978 activity, Playlist playlist) {
		// A service playlist that matches this one but is not the same object has its track
		// selection carried over: the service's own index if it still points at its current item,
		// otherwise that item's position here found by indexOf, then by uri. For example a service
		// on track 3 whose item is unchanged selects track 3 here. A non-matching service playlist
		// is left alone and the method returns without installing anything.
		if (activity.audioService != null && playlist != null) {
			Playlist servicePlaylist = activity.audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.validate();
				if (!servicePlaylist.sameAs(activity.playlist)) {
					if (!servicePlaylist.matches(playlist)) {
						return;
					}
					int index = servicePlaylist.getCurrentIndex();
					if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index), activity.audioService.getCurrentItem())) {
						AudioItem currentItem = activity.audioService.getCurrentItem();
						if (currentItem != null) {
							index = playlist.indexOf(currentItem);
							// Falls back to matching by uri when indexOf finds no equal item.
							if (index == -1) {
								index = playlist.indexOfUri(currentItem.getUri());
							}
						} else {
							index = -1;
						}
					}
					// An index of -1 or one outside the playlist leaves its current index
					// unchanged.
					if (playlist.isValidIndex(index)) {
						playlist.setCurrentIndex(index);
					}
				}
				// The player state is copied from the service only when the service had a playlist
				// to compare with.
				playlist.setPlayerState(activity.audioService.getState());
			}
			activity.audioService.setPlaylist(playlist);
			activity.audioService.refresh();
		}
	}

	static void showPlayPause(Audio85978 activity, boolean isPlaying) {
		activity.updatePlayPause(isPlaying);
	}

	static boolean positionFlag() {
		return false;
	}

	static boolean isNewHtml(Audio85978 activity, String html) {
		return activity.isDifferentHtml(html);
	}
	
	private void setTotalTime(String totalTime) {
		if (timeTotal == null) timeTotal = (TextView) findViewById(R.id.time_total);
		if (timeTotal != null) timeTotal.setText(totalTime);
	}

	/**
	 * Maps a RingtoneManager type to its display name; any other type throws
	 * IllegalArgumentException.
	 */
	private String ringtoneTypeName(int type) {
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			return getString(R.string.ringtone);
		case RingtoneManager.TYPE_NOTIFICATION:
			return getString(R.string.notification_sound);
		case RingtoneManager.TYPE_ALARM:
			return getString(R.string.alarm_sound);
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
	}

	static boolean nowPlayingFlag() {
		return true;
	}

	static int resetTrackInfoScroll(Audio85978 activity) {
		activity.trackInfoScrollY = 0;
		return 0;
	}

	// This must run in the ui thread.
	final void setCurrentTime(String timeString) {
		if (timeCurrent == null) {
			timeCurrent = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrent != null)
			timeCurrent.setText(timeString);
	}

	static boolean cacheFlag() {
		return false;
	}

	/**
	 * Static helpers such as this one let listener and runnable classes clear activity state; each
	 * returns the value it just stored.
	 */
	static AudioItem clearPendingItem(Audio85978 activity) {
		activity.pendingItem = null;
		return null;
	}

	final void expandPlaylist() {
		// Create a playlist expander
		Intent intent = new Intent("com.weldenia.ghinwa2016.Audio85978.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Audio85978_PlaylistManager.class);
		// Builds a playlist named by the base path with the stored shuffle and repeat modes and
		// this class as owner; its tracks are not set here.
		Playlist newPlaylist = new PlaylistExpander(this).setName(Audio85978_BASE_PATH)
			.setSource(PlaylistSource.AUTOMATIC)
			.setPlaylistMode(getShuffleMode())
			.setRepeatMode(getRepeatMode())
			.setOwner(getClass().getName())
			.build();

		if (newPlaylist != null) {
			// Stored as the manager's current playlist before the EXPAND request is sent; the
			// receiver later reads the playlist from the same slot.
			Audio85978_PlaylistManager.setCurrentPlaylist(newPlaylist);
	
			// The request carries the ids of the four track resource arrays, the file to save to,
			// and a flag to save after expanding.
			intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.FILES_RES_ID", R.array.Audio85978_track_files);
			intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio85978_track_titles);
			intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio85978_track_descriptions);
			intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio85978_track_types);
			intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.FILENAME", "Audio85978_playlist.json");
			intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		} else {
			// If the builder returns null, the list is rebound to whatever playlist the activity
			// already has.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			bindList(getListView());
		}

	}

	/**
	 * statusText is updated even when the view can't be found, so saved state and the receivers
	 * still see the text.
	 */
	final void setTrackTitle(String title) {
		statusText = title;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null)
			trackTitleView.setText(title);
	}

	static TrackInfoTask clearInfoTask(Audio85978 activity) {
		activity.infoTask = null;
		return null;
	}

	/**
	 * The stored name, defaulting to OFF, always yields a mode, so the playlist and service
	 * fallbacks below apply only when getSharedPreferences returns null. A stored name that is not
	 * a RepeatMode constant makes valueOf throw.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode currentMode = null;
		SharedPreferences preferences = getSharedPreferences(AUDIO_ACTIVITY_PREFS, MODE_PRIVATE);
		if (preferences != null) {
			currentMode = RepeatMode.valueOf(preferences.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		}
		
		if (currentMode == null) {
			if (playlist != null) {
				currentMode = playlist.getRepeatMode();
			} else if (audioService != null) {
				currentMode = audioService.getRepeatMode();
			} else {
				currentMode = RepeatMode.OFF;
			}
		}
		
		return currentMode;
	}
	
	/**
	 * Same order as getRepeatMode: the stored PLAYLIST_MODE, defaulting to SEQUENTIAL, wins over
	 * the playlist and the service.
	 */
	final PlaylistMode getShuffleMode() {
		PlaylistMode mode = null;
		SharedPreferences preferences = getSharedPreferences(AUDIO_ACTIVITY_PREFS, MODE_PRIVATE);
		if (preferences != null) {
			mode = PlaylistMode.valueOf(preferences.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));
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

	// Saves the list scroll position and the playlist state.
	private void saveListPosition() {
		// The first visible row and its top offset (negative when partly scrolled off) are what
		// bindList later passes to setSelectionFromTop.
		int currentIndex = getListView().getFirstVisiblePosition();
		View childView = getListView().getChildAt(0);
		int topOfList = 0;
		if (childView != null) {
			topOfList = childView.getTop();
		}

		SharedPreferences state = getPreferences(MODE_PRIVATE);
		if (state != null) {
			SharedPreferences.Editor editor = state.edit();
			if (editor != null) {
				editor.putInt("listIndex", currentIndex);
				editor.putInt("listTop", topOfList);
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}
	
	/**
	 * Gate used by the receivers and controls: true only with both a service and a playlist, and
	 * the playlist matching the service's.
	 */
	final boolean isPlayingPlaylist() {
		if (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()))
			return true;
		
		return false;
	}

	/**
	 * Stops the ticker and forces the time visible, since a blink may have left it hidden; does
	 * nothing when the time view was never looked up.
	 */
	static void stopTimeBlink(Audio85978 activity) {
		if (activity.progressTimer != null && activity.timeCurrent != null) {
			activity.progressTimer.stop();
			activity.timeCurrent.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Only a device reporting PHONE_TYPE_NONE counts as having no phone; a missing
	 * TelephonyManager counts as available.
	 */
	private boolean isPhoneAvailable() {
		TelephonyManager telephony = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		if (telephony != null && telephony.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
			return false;
		}
		return true;
	}
	
	/**
	 * Saved and restored across recreation; when true, onCreate loads the playlist with a max age
	 * of 0 and onPrepareDialog fills the TRACK_INFO dialog.
	 */
	boolean showingTrackInfo;
	/**
	 * Prefers the service's now-playing text, unless it is the no-track placeholder, plus the
	 * current item's uri when it shows it. Without a service track, the activity playlist's
	 * current item goes through buildTitle, and as a last resort the theme name is used. Returns a
	 * plain-text ACTION_SEND intent.
	 */
	private Intent buildShareIntent() {
		String shareText = "";
		
		if (audioService != null && audioService.hasTrack()) {
			String trackTitle = audioService.getNowPlayingText();
			if (trackTitle != null && trackTitle.length() > 0
					&& !trackTitle.equals(getString(R.string.no_track))) {
				shareText = getString(R.string.listening_to, trackTitle);
			}
			AudioItem info = audioService.getCurrentItem();
			if (info != null && info.showsUri()) {
				if (shareText.length() > 0) shareText += " ";
				shareText += info.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			shareText = buildTitle(playlist.getCurrentItem());
		}
		
		if (shareText.length() == 0) {
			shareText = getString(R.string.listening_to, ThemeHelper.getThemeName(this, themeIndex));
		}
		
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, shareText);
		return intent;
	}
	
	// **************** Refresh indicator ****************
	
	private void showRefreshProgress() {
		// Before the menu exists, the request is kept in progressPending and onCreateOptionsMenu
		// starts the spinner once refreshItem is found.
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		} else {
			progressPending = true;
		}
	}

	/**
	 * Looks the bar up if needed, then puts bar and clock back to the start.
	 */
	static void resetSeekBar(Audio85978 activity) {
		if (activity.seekBar == null) {
			activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
		}
		if (activity.seekBar != null) {
			activity.seekBar.setProgress(0);
		}
		activity.setCurrentTime("0:00");
	}

	/**
	 * Clears the pending request too, so a later menu creation won't restart the spinner.
	 */
	final void hideRefreshProgress() {
		if (refreshItem != null) refreshItem.setActionView(null);
		progressPending = false;
	}
	
	// **************** Actions ****************
	
	final void updateSeekBar() {
		
		// The bar is looked up afresh on each call and disabled unless the service is on this
		// playlist. With a track loaded, max is set to the duration, position and total are shown
		// (a -1 from the service shows 0:00), and while playing seekRunnable is posted after 1000
		// ms; without a track the bar sits at 0. The drag listener and the play and pause buttons
		// are also synced.
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null) {
			
			if (audioService == null || !isPlayingPlaylist()) {
				seekBar.setEnabled(false);
			} else {
				seekBar.setEnabled(true);
				
				if (audioService.hasTrack()) {
					seekBar.setMax(audioService.getDuration());
					if (trackTitleView == null) setTrackTitle(audioService.getNowPlayingText());
					int progressValue = audioService.getPosition();
					if (progressValue != -1) {
						seekBar.setProgress(progressValue);
						String timeCurrentStr = TimeFormatter.format(progressValue);
						setCurrentTime(timeCurrentStr);
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					progressValue = audioService.getDuration();
					if (progressValue != -1) {
						String timeTotalStr = TimeFormatter.format(progressValue);
						setTotalTime(timeTotalStr);
					} else {
						setTotalTime("0:00");
					}
					if (audioService.isPlaying()) seekBar.postDelayed(seekRunnable, 1000);
				} else {
					seekBar.setProgress(0);
				}
				seekBar.setOnSeekBarChangeListener(new ProgressSeekBarListener2(this));
				updatePlayPause(audioService.isPlaying());
			}
		}
	}
	
	/**
	 * Puts the activity's playlist in the manager's current slot and asks the manager to write it
	 * to the JSON file.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.weldenia.ghinwa2016.Audio85978.PlaylistManager.action.SAVE", null,
				this, Audio85978_PlaylistManager.class);
		intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.FILENAME", "Audio85978_playlist.json");
		Audio85978_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	static void startTimeBlink(Audio85978 activity) {
		if (activity.progressTimer != null) {
			activity.progressTimer.start();
		}
	}

	/**
	 * Reads both modes from preferences, so the icons show the stored modes rather than a
	 * playlist's own.
	 */
	static void updateModeIcons(Audio85978 activity) {
		activity.updateShuffleIcon(activity.getShuffleMode());
		activity.updateRepeatIcon(activity.getRepeatMode());
	}

	static void playFirstTrack(Audio85978 activity) {
		activity.playTrack(0);
	}

	static boolean clearListRefresh(Audio85978 activity) {
		activity.needsListRefresh = false;
		return false;
	}

	static PlaylistLoader clearPendingLoader(Audio85978 activity) {
		activity.pendingLoader = null;
		return null;
	}

	/**
	 * Added to list positions to get playlist indexes; it is never changed from 0 in this class,
	 * so list and playlist positions coincide.
	 */
	private int listOffset;
	
	// **************** Actions ****************

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// The hooks run before the default back handling finishes the activity.
		ActivityHooks.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View view) {
		if (view != null) {
			int resId = view.getId();
			// Play reinstalls the activity's playlist in the service and asks it to play the
			// playlist's current index, or 0 with no playlist.
			if (resId == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					intent.putExtra("com.weldenia.ghinwa2016.extra.TRACK_INDEX",
							playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.weldenia.ghinwa2016.extra.PLAYER_TYPE", 0);

					startService(intent);
				}
			} else if (resId == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
			} else if (resId == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
			} else if (resId == R.id.prev) {
				// When the service is on this playlist it moves tracks; otherwise only the local
				// selection moves and the list redraws to show it.
				if (isPlayingPlaylist()) {
					startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.previous();
					BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
					if (listAdapter != null) {
						listAdapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (resId == R.id.next) {
				if (isPlayingPlaylist()) {
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.next(AdvanceReason.MANUAL);
					BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
					if (listAdapter != null) {
						listAdapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (resId == R.id.indicator_shuffle_box) {
				// Toggles between the two modes; any mode other than SEQUENTIAL switches to
				// SEQUENTIAL.
				if (getShuffleMode() == PlaylistMode.SEQUENTIAL) {
					setShuffleMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setShuffleMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (resId == R.id.indicator_repeat_box) {
				RepeatMode mode = getRepeatMode();
				// Repeat cycles from OFF to ONE_TRACK to ALL_TRACKS and back to OFF, each step
				// with its own toast.
				switch (mode) {
					case OFF: setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song)); break;
					case ONE_TRACK: setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs)); break;
					case ALL_TRACKS: setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off)); break;
					default: break;
				}
			}
		}

	}

	// Context menu listener
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled;
		// The item id carries the list position and the group id picks the action, as set up in
		// onCreateContextMenu; an id of -1 goes to the superclass.
		int index = item.getItemId();
		if (index != -1) {
				
				int realIndex = index + listOffset;
				int groupId = item.getGroupId();
				// Groups 14 and 15 both play the track; 16 and 17 pause or stop only when the
				// chosen row is the current track of the service's matching playlist.
				switch (groupId) {
				case 14:
					playTrack(realIndex);
					break;
				case 15:
					playTrack(realIndex);
					break;
				case 16:
					if (audioService != null &&
							playlist != null) {
							if (playlist.matches(audioService.getPlaylist()) &&
									playlist.isCurrentIndex(realIndex)) {
								audioService.refresh();
								audioService.setAutoResume(false);
							
								Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this,
										audioService.getClass());
								startService(pauseIntent);
							}
					}
					break;
				case 17:
					if (audioService != null &&
							playlist != null) {
							if (playlist.matches(audioService.getPlaylist()) &&
									playlist.isCurrentIndex(realIndex)) {
								audioService.refresh();
								audioService.setAutoResume(false);
							
								Intent stopIntent = new Intent(audioService.getStopAction(), null, this,
										audioService.getClass());
								startService(stopIntent);
							}
					}
					break;
				case 18:
					if (audioService != null &&
							playlist != null) {
							
							// updated makes the rows redraw only after a change; a row that isn't
							// playing still has its cached progress set to 0 when a cache service
							// is bound.
							boolean updated = false;
							if (playlist.matches(audioService.getPlaylist()) &&
									playlist.isCurrentIndex(realIndex)) {
								audioService.refresh();
								audioService.setAutoResume(false);
								audioService.seekTo(0);
								if (cacheService != null)
									cacheService.setProgress(playlist.getUri(realIndex), 0);
							
								updated = true;
							} else if (cacheService != null) {
								cacheService.setProgress(playlist.getUri(realIndex), 0);
								updated = true;
							}
							if (updated) {
								BaseAdapter adapter = (BaseAdapter)getListAdapter();
								if (adapter != null) adapter.notifyDataSetChanged();
							}
					}
					break;
				case 11:
					// Download the file
					if (playlist != null) {
						// Live streams and items that aren't downloadable are skipped. Without a
						// bound cache service the request goes to AudioCacheService as an intent;
						// group 11 passes AUTOPLAY true here, and group 12 passes false in both
						// paths.
						AudioItem currentTrack = playlist.getItem(realIndex);
						if (currentTrack != null && currentTrack.isDownloadable()) {
							if (!currentTrack.getMediaType().isLiveStream()) {
								if (cacheService != null) {
									cacheService.startDownload(currentTrack.getUri(), false, true);
								} else {
									Intent intent = new Intent("com.weldenia.ghinwa2016.AudioCache.action.DOWNLOAD", null,
											getApplicationContext(), AudioCacheService.class);
									intent.putExtra("com.weldenia.ghinwa2016.extra.FROM_URI", currentTrack.getUri());
									intent.putExtra("com.weldenia.ghinwa2016.extra.AUTOPLAY", true);
									startService(intent);
								}
							}
						}
					}
					break;
				case 12:
					// Download the file
					if (playlist != null) {
						AudioItem currentTrack = playlist.getItem(realIndex);
						if (currentTrack != null && currentTrack.isDownloadable()) {
							if (!currentTrack.getMediaType().isLiveStream()) {
								if (cacheService != null) {
									cacheService.startDownload(currentTrack.getUri(), false, false);
								} else {
									Intent intent = new Intent("com.weldenia.ghinwa2016.AudioCache.action.DOWNLOAD", null,
											getApplicationContext(), AudioCacheService.class);
									intent.putExtra("com.weldenia.ghinwa2016.extra.FROM_URI", currentTrack.getUri());
									intent.putExtra("com.weldenia.ghinwa2016.extra.AUTOPLAY", false);
									startService(intent);
								}
							}
							
						}
					}
					break;
				case 13:
					// Cancel the download
					if (playlist != null) {
						// A cancellation needs the bound cache service; without it nothing
						// happens.
						if (cacheService != null) {
							AudioItem currentTrack = playlist.getItem(realIndex);
							if (currentTrack != null) {
								cacheService.cancelDownload(currentTrack.getUri());
							}
						}
					}
					break;
				// Deletes the cached copy, through the bound service if there is one or otherwise
				// by intent.
				case 19:
					if (playlist != null) {
						AudioItem currentTrack = playlist.getItem(realIndex);
						if (currentTrack != null) {
							if (cacheService != null) {
								cacheService.deleteCachedFile(currentTrack.getUri());
							} else {
								Intent intent = new Intent("com.weldenia.ghinwa2016.AudioCache.action.DELETE", null,
										getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.weldenia.ghinwa2016.extra.FROM_URI", currentTrack.getUri());
								startService(intent);
							}
						}
					}
					break;
				// Groups 1 to 3 set the track as ringtone, notification or alarm sound, each only
				// while its switch is on.
				case 1:
					if (ringtoneEnabled) {
						setAsSound(realIndex, RingtoneManager.TYPE_RINGTONE);
					}
					break;
				case 2:
					if (notificationEnabled) {
						setAsSound(realIndex, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				case 3:
					if (alarmEnabled) {
						setAsSound(realIndex, RingtoneManager.TYPE_ALARM);
					}
					break;
				case 4:
					// Shares the chosen row's title line; a missing playlist or item shows a toast
					// and starts nothing.
					if (shareEnabled) {
						Intent intent = null;
						if (playlist != null) {
							AudioItem selected = playlist.getItem(realIndex);
							if (selected != null) {
								String shareText = buildTitle(selected);
								if (shareText.length() == 0) {
									shareText = getString(R.string.listening_to, ThemeHelper.getThemeName(this, themeIndex));
								}
								
								intent = new Intent(Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(Intent.EXTRA_TEXT, shareText);
							} else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
						if (intent != null) {
							startActivity(intent);
						}
					}
					break;
				// The item goes into pendingItem before showDialog, because onPrepareDialog reads
				// it from there to start the fetch.
				case 6:
					if (playlist != null) {
						final AudioItem selected = playlist.getItem(realIndex);
						if (selected != null) {
							selected.getMediaType().isLiveStream();
							pendingItem = selected;
							showDialog(TRACK_INFO_WAIT);
						}
					}
					break;
				// Unknown groups return the superclass result directly and skip setting handled.
				default:
					return super.onContextItemSelected(item);
				}
				handled = true;
		} else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);
		
		// The music controls come from a stub; View.NO_ID keeps the inflated layout's own id, so
		// lookups by the control ids still work.
		ViewStub controls = (ViewStub)findViewById(R.id.music_controls);
		if (controls != null) {
			controls.setLayoutResource(R.layout.music_controls);
			controls.setInflatedId(View.NO_ID);
			View controlsView = controls.inflate();
			if (controlsView == null) {
				controls.setVisibility(View.GONE);
			} else {
				TextView trackTitle = (TextView)controlsView.findViewById(R.id.track_title);
				if (trackTitle != null) {
					try {
						// A parse failure leaves the layout's own colour.
						trackTitle.setTextColor(ColorParser.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {}
				}
			}
		}
		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
		if (prevButton != null)
			prevButton.setOnClickListener(this);
		ImageButton nextButton = (ImageButton) findViewById(R.id.next);
		if (nextButton != null)
			nextButton.setOnClickListener(this);

		// Set up shuffle/repeat listeners.
		View shuffleBox = findViewById(R.id.indicator_shuffle_box);
		if (shuffleBox != null)
			shuffleBox.setOnClickListener(this);
		View repeatBox = findViewById(R.id.indicator_repeat_box);
		if (repeatBox != null)
			repeatBox.setOnClickListener(this);

		// The theme is read once; -1 means it has not been set yet.
		if (themeIndex == -1) {
			themeIndex = ThemeHelper.getThemeId(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ThemeHelper.setupActionBar(actionBar, false, themeStyler.shouldUseHomeAsUp(this, "classic"));
			ThemeHelper.applyTheme(this, actionBar, themeIndex);
		}

		ListView listView = this.getListView();
		registerForContextMenu(listView);

		// Set background picture.
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.setImage(backgroundImage, getResources(), R.drawable.audio85978_background_image);
		}

		boolean savedBadTrack = false;
		// Restores the dialog text, the pending info item and the action bar flags saved by
		// onSaveInstanceState; a restored pending item shortens the playlist load's max age below.
		if (savedInstanceState != null) {

			showingTrackInfo = savedInstanceState.getBoolean(SAVED_SHOWING_TRACK_INFO);
			lastBad7Html = savedInstanceState.getString(SAVED_TRACK_INFO_HTML);
			String test = "got mLastBad7Html: " + lastBad7Html;
			final AudioItem trackInfoTrack = savedInstanceState.getParcelable(SAVED_GETTING_TRACK_INFO);
			pendingItem = trackInfoTrack;
			savedBadTrack |= trackInfoTrack != null;
			trackInfoTitle = savedInstanceState.getString(SAVED_TRACK_INFO_TITLE);
			trackInfoAlbum = savedInstanceState.getString(SAVED_TRACK_INFO_ALBUM);
			trackInfoArtist = savedInstanceState.getString(SAVED_TRACK_INFO_ARTIST);
			trackInfoYear = savedInstanceState.getString(SAVED_TRACK_INFO_YEAR);
			trackInfoShoutcast = savedInstanceState.getString(SAVED_TRACK_INFO_SHOUTCAST);
			trackInfoDescription = savedInstanceState.getString(SAVED_TRACK_INFO_DESCRIPTION);
			trackInfoScrollY = savedInstanceState.getInt(SAVED_TRACK_INFO_SCROLL, 0);
			
			statusText = savedInstanceState.getString(SAVED_STATUS_TEXT);
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			progressPending = savedInstanceState.getBoolean(SAVED_PROGRESS_PENDING);
			needRefreshAction = savedInstanceState.getBoolean(SAVED_REFRESH_ACTION);
			playlistExpandable = savedInstanceState.getBoolean(SAVED_PLAYLIST_EXPANDABLE);
			
		}
		needsListRefresh = false;
		
		// When the manager isn't loading or expanding, an expandable playlist is requested from it
		// with max age 0 if track info is being restored, otherwise one day, while a fixed
		// playlist is built straight from the resource arrays and bound. While the manager is
		// busy, the playlist waits for its broadcast.
		if (!Audio85978_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio85978_track_types, R.array.Audio85978_track_files);
			if (playlistExpandable) {
				
				needRefreshAction = true;
				loadPlaylist(showingTrackInfo ||
	    				savedBadTrack ? 0 : 24 * 60 * 60 * 1000);
			} else {
				PlaylistExpander expander = new PlaylistExpander(this);
				playlist = expander.setName(Audio85978_BASE_PATH)
						.setTracks(this, R.array.Audio85978_track_files,
								R.array.Audio85978_track_titles,
								R.array.Audio85978_track_descriptions,
								R.array.Audio85978_track_types)
						.setSource(PlaylistSource.AUTOMATIC)
						.setPlaylistMode(getShuffleMode())
						.setRepeatMode(getRepeatMode())
						.setOwner(getClass().getName()).build();
						
				bindList(listView);

			}
		} else {
			// The flags are recomputed only on a fresh start; after recreation the values restored
			// above are kept.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio85978_track_types,
						R.array.Audio85978_track_files);
				needRefreshAction = playlistExpandable;
			}
					
			if (Audio85978_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
			
		}

		// The hardware volume keys adjust music volume while this screen shows.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		ActivityHooks.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));
		WindowHelper.apply(this);
		
		Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) displayRotation = display.getRotation();
	}
	
	private int displayRotation = -1;
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		
		// Each entry uses the list position as its item id and an action number as its group id,
		// which onContextItemSelected decodes. Entries appear only for a valid playlist index,
		// track info only when the item exists, and the ringtone entry only on a device with a
		// phone.
		final int pos = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(pos)) {
			AudioItem currentTrack = playlist.getItem(pos);
			if (currentTrack != null) {
				menu.setHeaderTitle(currentTrack.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneEnabled && isPhoneAvailable()) menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			if (notificationEnabled) menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			if (alarmEnabled) menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			if (shareEnabled) menu.add(4, info.position, 0, R.string.audio_context_menu_share);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {
		case DIALOG_ABOUT:
			dialog = AboutDialog.createAboutDialog(this);
			break;
			
		// The inflated view is kept in trackInfoView so onPrepareDialog and onSaveInstanceState
		// can reach its fields and scroll position.
		case TRACK_INFO:
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(android.R.string.ok, new ClickDismissListener(this)).setOnCancelListener(new DismissCancelListener(this)).create();
			break;
		case TRACK_INFO_WAIT:
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			// Cancelling the wait dialog goes through CancelTaskListener6.
			progressDialog.setOnCancelListener(new CancelTaskListener6(this));
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);

		// The share provider gets an intent built now, so it reflects the track at the time the
		// menu is created.
		if (shareActionEnabled) {
			MenuItem shareMenuItem1 = menu.findItem(R.id.share);
			if (shareMenuItem1 != null) {
				ShareActionProvider shareProvider = (ShareActionProvider) shareMenuItem1.getActionProvider();
				if (shareProvider != null) {
					shareProvider.setShareHistoryFileName("share_history.xml");
					shareProvider.setShareIntent(buildShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		
		inflater.inflate(R.menu.default_options_menu, menu);
		
		// refreshItem is kept only while a refresh action is wanted; a spinner requested earlier
		// starts once the item exists.
		if (!needRefreshAction) {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		} else {
			refreshItem = menu.findItem(R.id.refresh);
			if (progressPending) showRefreshProgress();
		}
		
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		ActivityHooks.onDestroy(this);
		super.onDestroy();
		AudioService audioServiceTemp = audioService;
		// Cancels any info fetch and drops references; the service is unbound in onStop, not here.
		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}
		pendingItem = null;
		audioService = null;
		// Clears both drawables so the view no longer holds the background image.
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
		
	}

	// Listener for clicks on items in the ListView.
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// A negative adjusted position is ignored.
		if (position + listOffset >= 0)
			playTrack(position + listOffset);
		super.onListItemClick(l, v, position, id);
	}

	// Options menu listener.
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		
		 switch (item.getItemId()) {
		 	case R.id.stop: {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
		 		handled = true;
		 		break;
		 	}
		 	case R.id.refresh: {
				// The scroll position is saved first so bindList can restore it when the rebuilt
				// playlist arrives.
				saveListPosition();
				expandPlaylist();
				handled = true;
		 		break;
		 	}
		 	case R.id.share: {
		 		startActivity(buildShareIntent());
		 		handled = true;
		 		break;
		 	}
		 	case R.id.shuffle_mode_on: {
		 		setShuffleMode(PlaylistMode.SHUFFLE, null);
		 		break;
		 	}
		 	case R.id.shuffle_mode_off: {
		 		setShuffleMode(PlaylistMode.SEQUENTIAL, null);
		 		break;
		 	}
		 	case R.id.repeat_mode_off: {
		 		// Repeat choices need a playlist; without one they are not marked handled and fall
		 		// through.
		 		if (playlist != null) {
		 			setRepeatMode(RepeatMode.OFF, null);
		 			handled = true;
		 		}
		 		break;
		 	}
		 	case R.id.repeat_mode_single: {
		 		if (playlist != null) {
		 			setRepeatMode(RepeatMode.ONE_TRACK, null);
		 			handled = true;
		 		}
		 		break;
		 	}
		 	case R.id.repeat_mode_all: {
		 		if (playlist != null) {
		 			setRepeatMode(RepeatMode.ALL_TRACKS, null);
		 			handled = true;
		 		}
		 		break;
		 	}
		 	case R.id.goto_current_track: {
		 		// Scrolls to the service's current item by uri; if the service isn't on this
		 		// playlist or has no item, a toast says so.
		 		if (playlist != null) {
		 			AudioService serviceOnPlaylist = audioService;
		 			if (isPlayingPlaylist() && serviceOnPlaylist.getCurrentItem() != null) {
		 				getListView().setSelection(playlist.indexOfUri(serviceOnPlaylist.getCurrentItem().getUri()));
		 				return true;
		 			}
		 		}
		 		Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
		 		handled = true;
		 		break;
		 	}
		 	default: {
				break;
		 	}
		 }
		 
		 // Unhandled items are offered to ThemeHelper, then to the superclass.
		 return handled || ThemeHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		ActivityHooks.onPause(this);
		super.onPause();
		// The scroll position is saved on every pause so bindList can restore it.
		saveListPosition();
		retainingConfig = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
	
		switch (id) {
			// Filled only while showingTrackInfo is true: each of artist, album, year, shoutcast
			// and description shows with its heading and line when its text is non-empty and is
			// hidden otherwise; an empty title shows track_has_no_title.
			case TRACK_INFO: {
				if (showingTrackInfo && trackInfoView != null) {
					TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
					if (titleText != null) {
						if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
							titleText.setText(trackInfoTitle);
						} else {
							titleText.setText(getString(R.string.track_has_no_title));
						}
					}
					View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
					View artistLine = trackInfoView.findViewById(R.id.artist_line);
					TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
					if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
						if (artistHeading != null) artistHeading.setVisibility(View.VISIBLE);
						if (artistLine != null) artistLine.setVisibility(View.VISIBLE);
						if (artistText != null) {
							artistText.setText(trackInfoArtist);
							artistText.setVisibility(View.VISIBLE);
						}
					} else {
						if (artistHeading != null) artistHeading.setVisibility(View.GONE);
						if (artistLine != null) artistLine.setVisibility(View.GONE);
						if (artistText != null) artistText.setVisibility(View.GONE);
					}

					View albumHeading = trackInfoView.findViewById(R.id.album_heading);
					View albumLine = trackInfoView.findViewById(R.id.album_line);
					TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
					if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
						if (albumHeading != null) albumHeading.setVisibility(View.VISIBLE);
						if (albumLine != null) albumLine.setVisibility(View.VISIBLE);
						if (albumText != null) {
							albumText.setText(trackInfoAlbum);
							albumText.setVisibility(View.VISIBLE);
						}
					} else {
						if (albumHeading != null) albumHeading.setVisibility(View.GONE);
						if (albumLine != null) albumLine.setVisibility(View.GONE);
						if (albumText != null) albumText.setVisibility(View.GONE);
					}
					View yearHeading = trackInfoView.findViewById(R.id.year_heading);
					View yearLine = trackInfoView.findViewById(R.id.year_line);
					TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
					if (trackInfoYear != null && trackInfoYear.length() > 0) {
						if (yearHeading != null) yearHeading.setVisibility(View.VISIBLE);
						if (yearLine != null) yearLine.setVisibility(View.VISIBLE);
						if (yearText != null) {
							yearText.setText(trackInfoYear);
							yearText.setVisibility(View.VISIBLE);
						}
					} else {
						if (yearHeading != null) yearHeading.setVisibility(View.GONE);
						if (yearLine != null) yearLine.setVisibility(View.GONE);
						if (yearText != null) yearText.setVisibility(View.GONE);
					}
					
					View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
					View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
					TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
					if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
						if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.VISIBLE);
						if (shoutcastLine != null) shoutcastLine.setVisibility(View.VISIBLE);
						if (shoutcastText != null) {
							shoutcastText.setText(trackInfoShoutcast);
							shoutcastText.setVisibility(View.VISIBLE);
						}
					} else {
						if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.GONE);
						if (shoutcastLine != null) shoutcastLine.setVisibility(View.GONE);
						if (shoutcastText != null) shoutcastText.setVisibility(View.GONE);
					}
					
					View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
					View descriptionLine = trackInfoView.findViewById(R.id.description_line);
					TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
					if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
						if (descriptionHeading != null) descriptionHeading.setVisibility(View.VISIBLE);
						if (descriptionLine != null) descriptionLine.setVisibility(View.VISIBLE);
						if (descriptionText != null) {
							descriptionText.setText(trackInfoDescription);
							descriptionText.setVisibility(View.VISIBLE);
							ScrollView scroller = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
							if (scroller != null) {
								// The scroll is applied in a posted runnable, after the new text
								// has been laid out.
								scroller.post(new ScrollRunnable4(this, scroller));
							}
						}
					} else {
						if (descriptionHeading != null) descriptionHeading.setVisibility(View.GONE);
						if (descriptionLine != null) descriptionLine.setVisibility(View.GONE);
						if (descriptionText != null) descriptionText.setVisibility(View.GONE);
					}
				}
				break;
			}
			case TRACK_INFO_WAIT: {
				// Picks the fetch that suits the item: a live stream whose uri differs from
				// lastBad7Html gets a UrlInfoTask, otherwise empty metadata at once; an asset is
				// opened from the app's assets for MetadataLoadTask; any other item goes to
				// StreamInfoTask by uri. Each task is kept in infoTask so it can be cancelled.
				final AudioItem pendingTrack = pendingItem;
				if (pendingTrack != null) {
					if (pendingTrack.getMediaType().isLiveStream()) {
						if (isDifferentHtml(pendingTrack.getUri())) {
							final AudioItem pendingL1 = pendingTrack;
							pendingItem = pendingL1;
							ItemPlaybackListener callback = new ItemPlaybackListener(this, pendingL1);
							UrlInfoTask infoTask = new UrlInfoTask(callback);
							this.infoTask = infoTask;
							infoTask.execute(pendingL1.getUri());
						} else {
							loadTrackInfo(pendingTrack, StreamMetadata.empty());
						}
					} else {
						this.pendingItem = pendingTrack;
						TrackInfoCallback11 callback = new TrackInfoCallback11(this, pendingTrack);
						if (pendingTrack.isAsset()) {
							MetadataLoadTask infoTask = new MetadataLoadTask(callback);
							this.infoTask = infoTask;
							try {
								String path = pendingTrack.getUri();
								String folder = playlist != null ? playlist.getFolder() : null;
								// The playlist folder prefixes the asset name, so folder F and uri
								// a.mp3 open F/a.mp3.
								if (folder != null && !"".equals(folder)) {
									path = folder + "/" + path;
								}
								infoTask.execute(getAssets().openFd(path));
							} catch (IOException e) {
								e.printStackTrace();
								this.infoTask = null;
								this.pendingItem = null;
								if (handler != null) {
									handler.post(new TrackInfoRunnable4(Audio85978.this, pendingTrack));
								}
								
							}
						} else {
							StreamInfoTask infoTask = new StreamInfoTask(callback);
							this.infoTask = infoTask;
							String imageUrl = pendingTrack.getUri();
							infoTask.execute(imageUrl);
						}
					}
				} else {
					// With no pending item, an error runnable is posted instead of starting any
					// task.
					if (handler != null) {
						handler.post(new TrackInfoErrorRunnable8(this));
					}
				}
				break;
			}
		}
		
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem shuffleSubmenu = menu.findItem(R.id.shuffle_mode);
		if (shuffleSubmenu != null) {
			SubMenu submenu = shuffleSubmenu.getSubMenu();
			if (submenu != null) {
				// Checks the entry matching the stored mode; any shuffle mode other than
				// SEQUENTIAL checks the on entry.
				PlaylistMode mode = getShuffleMode();
				MenuItem item = submenu.findItem(mode == PlaylistMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}
		MenuItem repeatSubmenu = menu.findItem(R.id.repeat_mode);
		if (repeatSubmenu != null) {
			SubMenu submenu = repeatSubmenu.getSubMenu();
			if (submenu != null) {
				int submenuItemId = 0;
				RepeatMode mode = getRepeatMode();
				// Any mode without its own entry checks the off entry.
				switch (mode) {
					case OFF: submenuItemId = R.id.repeat_mode_off; break;
					case ONE_TRACK: submenuItemId = R.id.repeat_mode_single; break;
					case ALL_TRACKS: submenuItemId = R.id.repeat_mode_all; break;
					default: submenuItemId = R.id.repeat_mode_off; break;
				}
				MenuItem item = submenu.findItem(submenuItemId);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}
		
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// For an expandable playlist the manager's stored status is read again: an expanded
		// playlist is expanded anew and a saved one reloaded with a one-day max age; other
		// statuses do nothing.
		if (playlistExpandable) {
			ActivityHooks.onRestart();
			PlaylistStatus status = Audio85978_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(24 * 60 * 60 * 1000);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Held until onResume, by which time the list has its adapter.
		listState = savedInstanceState.getParcelable(SAVED_LIST_STATE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Applied once, then dropped so a later resume doesn't jump back.
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		ActivityHooks.onResume(this);
	}

	private boolean retainingConfig;

	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();
		outState.putParcelable(SAVED_LIST_STATE, listState);
		if (pendingItem != null) outState.putParcelable(SAVED_GETTING_TRACK_INFO, pendingItem);
		outState.putString(SAVED_TRACK_INFO_HTML, lastBad7Html);
		outState.putBoolean(SAVED_SHOWING_TRACK_INFO, showingTrackInfo);
		// The dialog's scroll offset is read only while it shows; otherwise no offset is saved and
		// onCreate reads 0.
		if (showingTrackInfo && trackInfoView != null) {
			View scroller = trackInfoView.findViewById(R.id.scrollview);
			if (scroller != null) {
				trackInfoScrollY = scroller.getScrollY();
				outState.putInt(SAVED_TRACK_INFO_SCROLL, trackInfoScrollY);
			}
		}
		outState.putString(SAVED_TRACK_INFO_TITLE, trackInfoTitle);
		outState.putString(SAVED_TRACK_INFO_ALBUM, trackInfoAlbum);
		outState.putString(SAVED_TRACK_INFO_ARTIST, trackInfoArtist);
		outState.putString(SAVED_TRACK_INFO_YEAR, trackInfoYear);
		outState.putString(SAVED_TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
		outState.putString(SAVED_TRACK_INFO_DESCRIPTION, trackInfoDescription);
		
		outState.putBoolean(SAVED_PROGRESS_PENDING, progressPending);
		outState.putBoolean(SAVED_REFRESH_ACTION, needRefreshAction);
		outState.putBoolean(SAVED_PLAYLIST_EXPANDABLE, playlistExpandable);
		outState.putString(SAVED_STATUS_TEXT, statusText);
	}

	/**
	 * Bundle keys for the instance state; a key must match between onSaveInstanceState and
	 * onCreate or the value is lost.
	 */
	private static final String SAVED_GETTING_TRACK_INFO = "GettingTrackInfo";
	private static final String SAVED_TRACK_INFO_HTML = "LastBad7Html";
	private static final String SAVED_LIST_STATE = "listState";
	private static final String SAVED_PROGRESS_PENDING = "StartProgressWhenActionReady";
	private static final String SAVED_REFRESH_ACTION = "NeedRefreshAction";
	private static final String SAVED_PLAYLIST_EXPANDABLE = "PlaylistIsExpandable";
	private static final String SAVED_SHOWING_TRACK_INFO = "ShowingTrackInfo";

	/**
	 * Preferences file holding REPEAT_MODE and PLAYLIST_MODE; renaming it resets both modes to
	 * their defaults.
	 */
	private static final String AUDIO_ACTIVITY_PREFS = "com.weldenia.ghinwa2016.AudioActivity";
	private static final String SAVED_STATUS_TEXT = "StatusText";
	private static final String SAVED_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
	private static final String SAVED_TRACK_INFO_TITLE = "TrackInfoTitle";
	private static final String SAVED_TRACK_INFO_ALBUM = "TrackInfoAlbum";
	private static final String SAVED_TRACK_INFO_ARTIST = "TrackInfoArtist";
	private static final String SAVED_TRACK_INFO_YEAR = "TrackInfoYear";
	private static final String SAVED_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
	private static final String SAVED_TRACK_INFO_SCROLL = "TrackInfoScrollY";
	/**
	 * Name given to both playlists built in this class.
	 */
	private static final String Audio85978_BASE_PATH = "Audio85978/playlist_469901_499528_85978";

	@Override
	protected void onStart() {
		super.onStart();
		ActivityHooks.onStart(this);
		ThemeHelper.updateActionBar(getSupportActionBar(), themeIndex);
		streamType = PodcastPreferences.getStreamType(this);

		// Set up and bind the audio service.
		if (!serviceBound && !serviceStarted) {
			// serviceStarted is set before binding so a second onStart before the connection
			// arrives doesn't bind again; onStop clears both flags.
			serviceStarted = true;
			Intent intent = new Intent("com.weldenia.ghinwa2016.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.weldenia.ghinwa2016.extra.PLAYER_TYPE", 0);
			bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
		}
		
		// Set up and register the receivers.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.weldenia.ghinwa2016.broadcast.STATE_CHANGED");
			filter.addAction("com.weldenia.ghinwa2016.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.weldenia.ghinwa2016.broadcast.POSITION_CHANGED");
			filter.addAction("com.weldenia.ghinwa2016.broadcast.TRACK_CHANGED");
			filter.addAction("com.weldenia.ghinwa2016.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			
			audioServiceReceiver = new Audio85978$AudioServiceReceiver(this);
			if (audioServiceReceiver != null)
				registerReceiver(audioServiceReceiver, filter);
		}
		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.weldenia.ghinwa2016.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.weldenia.ghinwa2016.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			
			ringtoneReceiver = new Audio85978$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null)
				registerReceiver(ringtoneReceiver, filter);
		}
		
		if (playlistReceiver == null) {
			IntentFilter filter = new IntentFilter("com.weldenia.ghinwa2016.Audio85978.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.weldenia.ghinwa2016.Audio85978.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.weldenia.ghinwa2016.Audio85978.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.weldenia.ghinwa2016.Audio85978.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.weldenia.ghinwa2016.Audio85978.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			
			playlistReceiver = new Audio85978$PlaylistManagerReceiver(this);
			if (playlistReceiver != null)
				registerReceiver(playlistReceiver, filter);
		}

		// Syncs the seek bar with the service; with no service yet, the bar is just disabled.
		updateSeekBar();

	}

	@Override
	protected void onStop() {
		super.onStop();
		// The playlist is saved unless the manager is already saving or expanding it.
		if (playlistExpandable && !Audio85978_PlaylistManager.isSavingOrExpanding(this)) savePlaylist();
		
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		// Unbinds only when bound; both flags reset so the next onStart binds again.
		if (serviceBound) {
			unbindService(serviceConnection);
			serviceBound = false;
			serviceStarted = false;
		}
	
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		// Cached views are dropped so they are looked up afresh after a restart.
		trackTitleView = null;
		seekBar = null;
		// Hiding the spinner also clears any pending request.
		hideRefreshProgress();
		ActivityHooks.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService currentService = audioService;
	}
}
