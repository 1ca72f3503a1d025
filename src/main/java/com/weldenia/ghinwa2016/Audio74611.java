/*
 * Shows one fixed playlist as a list with play, pause, previous and next controls, a seek bar and
 * shuffle/repeat indicators, while playback itself runs in a bound AudioService driven by
 * startService intents. On start it binds the service and registers three broadcast receivers,
 * which write playback, playlist-manager and ringtone results back into this activity's fields and
 * views; on stop it unbinds, unregisters and saves. The playlist is either built directly from
 * resource arrays or, when it is expandable, loaded, expanded and saved through the playlist
 * manager service, with the handoff going through a static slot on the manager. Shuffle and repeat
 * modes live in shared preferences and are applied to both the activity's playlist and the
 * service's playlist.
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
import android.widget.ListAdapter;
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

/**
 * Fields without the private modifier are read and written directly by the receivers and the
 * helper runnables and listeners in this package.
 */
public class Audio74611 extends SherlockListActivity implements View.OnClickListener
{
	/**
	 * One filename is passed to the manager for load, save and expand, so all three act on the
	 * same stored playlist.
	 */
	private static final String PLAYLIST_FILENAME = "Audio74611_playlist.json";
	static boolean defaultEnabled = true;
	private static final HomeAsUpChecker themeHelper = new HomeAsUpChecker();
	/**
	 * -1 means not yet resolved; onCreate fills it once from ThemeHelper.
	 */
	int themeId = -1;
	/**
	 * Cancelled, with interruption allowed, and dropped in onStop.
	 */
	private PlaybackSyncTask loadTask;
	private Audio74611$PlaylistManagerReceiver playlistReceiver;
	/**
	 * True when the resource arrays allow expansion. It gates saving in onStop and reloading in
	 * onRestart, and it survives recreation through the saved state.
	 */
	private boolean playlistExpandable;
	/**
	 * Offset from a list position to a playlist index. It is private and keeps its default of 0 in
	 * this class, so positions and indices coincide.
	 */
	private int listOffset;
	/**
	 * Set when the activity hands itself over for a configuration change, and cleared in onPause.
	 */
	private boolean retainedForConfigChange;
	/**
	 * List scroll state captured in onRestoreInstanceState and applied once in onResume, then
	 * cleared.
	 */
	private Parcelable savedListState;
	/**
	 * The refresh action item. It is null before the menu is built or when refresh was removed,
	 * and both progress methods check it.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Remembers a spinner request made before the refresh item existed, so onCreateOptionsMenu can
	 * replay it.
	 */
	private boolean progressPending;
	/**
	 * Whether the menu keeps its refresh item; it follows playlistExpandable when set in onCreate.
	 */
	private boolean refreshNeeded;
	
	// Saved instance state keys
	private static final String KEY_GETTING_TRACK_INFO = "GettingTrackInfo";
	private static final String KEY_LAST_BAD7_HTML = "LastBad7Html";
	private static final String KEY_SHOWING_TRACK_INFO = "ShowingTrackInfo";
	private static final String KEY_TRACK_INFO_TITLE = "TrackInfoTitle";
	private static final String KEY_TRACK_INFO_ALBUM = "TrackInfoAlbum";
	private static final String KEY_TRACK_INFO_ARTIST = "TrackInfoArtist";
	private static final String KEY_TRACK_INFO_YEAR = "TrackInfoYear";
	private static final String KEY_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
	private static final String KEY_TRACK_INFO_DESC = "TrackInfoDescription";
	private static final String KEY_TRACK_INFO_SCROLLY = "TrackInfoScrollY";
	private static final String KEY_START_PROGRESS = "StartProgressWhenActionReady";
	private static final String KEY_REFRESH_NEEDED = "NeedRefreshAction";
	private static final String KEY_EXPANDABLE = "PlaylistIsExpandable";
	private static final String KEY_STATUS_TEXT = "StatusText";
	/**
	 * Managed dialog ids shared by showDialog, onCreateDialog and onPrepareDialog.
	 */
	private static final int DIALOG_ABOUT = 0;
	private static final int DIALOG_TRACK_INFO = 2;
	private static final int DIALOG_GET_TRACK_INFO = 3;
	/**
	 * The last text passed to setTrackTitle. The receivers compare it with the no-track string,
	 * and it is restored across recreation.
	 */
	String statusText;
	/**
	 * The item whose details are being fetched for the info dialog. When it is non-null at save
	 * time, onCreate treats a fetch as in progress.
	 */
	AudioItem pendingTrackInfoItem;
	TextView timeCurrentView;
	SeekBar seekBar;
	/**
	 * Posted on the seek bar one second ahead by updateSeekBar while the service is playing.
	 */
	Runnable seekUpdater;
	private View trackInfoView;
	/**
	 * Gates filling the info dialog in onPrepareDialog, and makes onCreate load with a zero age
	 * limit.
	 */
	boolean showingTrackInfo;
	/**
	 * isNewMetadata compares values against this field; volatile makes any write visible to other
	 * threads at once.
	 */
	volatile String lastMetadataHtml;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/** If the track info dialog is currently displayed and has scrollable content, this is the Y-position to start at. */
	int trackInfoScrollY;

	/**
	 * Refreshed from PodcastPreferences on every onStart.
	 */
	private StreamType podcastPreferences = StreamType.STREAM;
	
	private TextView trackTitleView;
	private TextView timeTotalView;
	private Audio74611$AudioServiceReceiver audioServiceReceiver;
	boolean cacheServiceBound;
	/**
	 * Null until the cache connection sets it. Download and delete actions then fall back to
	 * starting AudioCacheService with an intent.
	 */
	AudioCacheService cacheService;
	private Audio74611$SetRingtoneReceiver setRingtoneReceiver;
	/**
	 * A single toast is reused, so rapid mode toggles replace its text instead of stacking new
	 * toasts.
	 */
	private Toast toast = null;
	/**
	 * onStart checks both serviceBound and bindPending so it issues no second bindService while
	 * one is outstanding; onStop clears both.
	 */
	boolean serviceBound = false;
	private boolean bindPending = false;
	AudioService audioService;
	/**
	 * Feature switches for the context menu and share action. All start true, and nothing in this
	 * class changes them.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationSoundEnabled = true;
	private boolean alarmSoundEnabled = true;
	private boolean shareContextEnabled = true;
	private boolean shareOptionEnabled = true;
	boolean trackingEnabled = false;
	/**
	 * The playlist shown by the list. The playlist receiver may replace it, and it is compared
	 * with the service's playlist through sameAs and matches.
	 */
	Playlist playlist;
	/**
	 * Created while the activity is constructed on the main thread, so runnables posted to it run
	 * on the main thread.
	 */
	private final Handler uiHandler = new Handler();
	private ImageView backgroundImage;
	ImageLoader imageLoader;
	/**
	 * The rotation recorded at the end of onCreate, or -1 before that.
	 */
	private int displayRotation = -1;
	
	private ServiceConnection audioConnection;
	private ServiceConnection cacheConnection;
	
	TrackInfoTask infoTask;
	
	private ImageButton playButton;
	private ImageButton pauseButton;
	
	ProgressTicker positionTicker;
	
	/**
	 * 1000 * 60 * 60 * 24 = 86,400,000 ms. The int product stays below 2,147,483,648, so it does
	 * not overflow before widening to long.
	 */
	private static final long DAY_MILLIS = 1000 * 60 * 60 * 24;
	/**
	 * The maximum age passed to the manager when loading, one day.
	 */
	private static final long RELEASE_EXPIRATION_MILLIS = DAY_MILLIS;

	/**
	 * Creates the service connections, the ticker and the seek updater, each pointing back at this
	 * activity, so that onStart can bind at once.
	 */
	public Audio74611()
	{
		audioConnection = new QueueServiceConnection(this);
		cacheConnection = new QueueCacheServiceConnection(this);
		positionTicker = new ProgressTicker(new QueueBlinkRunnable(this));
		seekUpdater = new QueueProgressUpdater(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed()
	{
		// The hook runs before the default back handling.
		ActivityHooks.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Applies the mode to the activity's playlist and to the service's playlist, stores it and
	 * optionally shows a toast. The activity's playlist is shuffled unconditionally; the service's
	 * copy is reshuffled only when hasSameOrder reports that its order differs from the activity's
	 * playlist.
	 */
	private void setShuffleMode(PlaylistMode playlistMode, String toastMessage)
	{
		if (playlist != null)
		{
			playlist.setPlaylistMode(playlistMode);
			if (playlistMode == PlaylistMode.SHUFFLE)
				playlist.shuffle();
		}
		Playlist servicePlaylist = null;
		if (audioService != null)
			servicePlaylist = audioService.getPlaylist();
		if (servicePlaylist != null)
		{
			servicePlaylist.setPlaylistMode(playlistMode);
			if (playlistMode == PlaylistMode.SHUFFLE)
			{
				boolean shouldShuffle = true;
				if (playlist != null && servicePlaylist.hasSameOrder(playlist))
					shouldShuffle = false;
				if (shouldShuffle)
				{
					servicePlaylist.shuffle();
				}
			}
		}
		updateShuffleIcon(playlistMode);
		// Uses the same preferences file and key that getPlaylistMode reads; commit writes before
		// it returns.
		SharedPreferences pref = getSharedPreferences("com.weldenia.ghinwa2016.AudioActivity", MODE_PRIVATE);
		if (pref != null)
		{
			SharedPreferences.Editor edit = pref.edit();
			if (edit != null)
			{
				edit.putString("PLAYLIST_MODE", playlistMode.name());
				edit.commit();
			}
		}
		// A null or empty message means a silent change, which the options menu uses.
		if (toastMessage != null && toastMessage.length() > 0)
		{
			showToast(toastMessage);
		}
	}
	
	/**
	 * Any mode other than SHUFFLE shows the off icon.
	 */
	private void updateShuffleIcon(PlaylistMode playlistMode)
	{
		final ImageView shuffleIcon = (ImageView) findViewById(R.id.indicator_shuffle);
		if (shuffleIcon != null)
		{
			switch (playlistMode)
			{
				case SHUFFLE: shuffleIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on)); break;
				case SEQUENTIAL: shuffleIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off)); break;
				default: shuffleIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off)); break;
			}
		}
	}

	/**
	 * Sets the mode on the service and on the playlist independently, stores it under REPEAT_MODE,
	 * then updates the icon and the optional toast.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String toastMessage)
	{
		if (audioService != null)
			audioService.setRepeatMode(repeatMode);
		if (playlist != null)
			playlist.setRepeatMode(repeatMode);
		updateRepeatIcon(repeatMode);
		SharedPreferences pref = getSharedPreferences("com.weldenia.ghinwa2016.AudioActivity", MODE_PRIVATE);
		if (pref != null)
		{
			SharedPreferences.Editor edit = pref.edit();
			if (edit != null)
			{
				edit.putString("REPEAT_MODE", repeatMode.name());
				edit.commit();
			}
		}
		if (toastMessage != null && toastMessage.length() > 0)
		{
			showToast(toastMessage);
		}
	}

	private void updateRepeatIcon(RepeatMode repeatMode)
	{
		final ImageView repeatIcon = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeatIcon != null)
		{
			switch (repeatMode)
			{
				case OFF: repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off)); break;
				case ONE_TRACK: repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one)); break;
				case ALL_TRACKS: repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all)); break;
				default: repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off)); break;
			}
		}
	}

	/**
	 * Both modes are read from preferences, not from the playlist.
	 */
	void updateModeIcons()
	{
		updateShuffleIcon(getPlaylistMode());
		updateRepeatIcon(getRepeatMode());
	}

	/**
	 * Shows exactly one of play and pause. Pause shows only when the caller passes true and the
	 * service is playing this playlist; for example, true while another playlist plays still shows
	 * play.
	 */
	void updatePlayPauseButtons(boolean startButtonEnabled)
	{
		boolean playButtonEnabled = true;
		boolean pauseButtonEnabled = false;
		if (startButtonEnabled)
		{
			if (isPlayingThisPlaylist())
			{
				playButtonEnabled = false;
				pauseButtonEnabled = true;
			}
		}
		else
		{
			playButtonEnabled = true;
			pauseButtonEnabled = false;
		}
		// The buttons are looked up lazily and cached; a null result is retried on the next call.
		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null)
		{
			if (playButtonEnabled)
				playButton.setVisibility(View.VISIBLE);
			else
				playButton.setVisibility(View.GONE);
		}
		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null)
		{
			if (pauseButtonEnabled)
				pauseButton.setVisibility(View.VISIBLE);
			else
				pauseButton.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Selects the index, hands the playlist to the service with auto-resume off, and starts
	 * playback with a play intent that carries TRACK_INDEX. Nothing happens if the adapter item is
	 * null or there is no service, though the playlist's index has already moved.
	 */
	void playTrack(int trackIndex)
	{
		if (playlist != null)
		{
			playlist.setCurrentIndex(trackIndex);
		}
		AudioItem item = (AudioItem) getListAdapter().getItem(trackIndex);
		if (item != null && audioService != null)
		{
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoResume(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, Audio74611.this, audioService.getClass());
			intent.putExtra("com.weldenia.ghinwa2016.extra.TRACK_INDEX", trackIndex);
			startService(intent);

			// Dropped so that the next updateSeekBar looks the title view up again and resets the
			// title from the service.
			trackTitleView = null;
			// When not yet bound, it binds with the same play intent and marks the bind as
			// pending; when bound, it updates the seek bar now.
			if (! serviceBound)
			{
				bindPending = true;
				bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
			}
			else
			{
				updateSeekBar();
			}
		}
	}
	
	/**
	 * Creates the adapter on the first call and otherwise swaps the playlist into it, then
	 * restores the scroll position that savePlaylistState stored. A null listView skips
	 * everything, including the auto-start.
	 */
	void refreshListAdapter(ListView listView)
	{
		if (listView != null)
		{
			ListAdapter listAdapter = getListAdapter();
			if (listAdapter == null)
			{
				listAdapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio74611);
				setListAdapter(listAdapter);
			}
			else
			{
				// Assumes that any existing adapter is the PlaylistAdapter created above.
				PlaylistAdapter adapter = (PlaylistAdapter) listAdapter;
				if (adapter != null)
					adapter.setPlaylist(playlist);
			}

			final SharedPreferences preferences = getPreferences(MODE_PRIVATE);
			if (preferences != null)
			{
				// Defaults of 0 put the list at the top on the first run.
				int listIndex = preferences.getInt("listIndex", 0);
				int listTop = preferences.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}
			// Auto-start runs at most once per pendingResume. Because && binds tighter than ||, it
			// starts track 0 when the service is idle, or when it is paused on a different
			// playlist.
			if (pendingResume && playlist != null && audioService != null)
			{
				boolean playingThisPlaylist = playlist.matches(audioService.getPlaylist());
				if (audioService.isIdle() || audioService.isPaused() && ! playingThisPlaylist)
				{
					playTrack(0);
				}
				pendingResume = false;
			}
		}
	}

	/**
	 * Fills the info dialog fields from an item and optional stream metadata. Artist, album and
	 * year always end up empty here, so onPrepareDialog hides those rows. For example, title
	 * "Radio" with song "Song" gives "Radio", two line separators, then "Song".
	 */
	void setTrackInfo(AudioItem item, StreamMetadata metadata)
	{
		// StreamMetadata.empty() is compared by identity, so only that exact instance counts as
		// empty.
		if (metadata != null && metadata != StreamMetadata.empty())
		{
			String lineSeparator = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0)
				trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
			else
				trackInfoTitle = item.getTitle();
			// A status of 0 reads as offline and any other value as online, followed by listener
			// counts and bitrate on separate lines.
			trackInfoShoutcast = new StringBuilder()
				.append(metadata.getStatus() != 0
					? getString(R.string.metadata_status_online)
					: getString(R.string.metadata_status_offline))
				.append(lineSeparator)
				.append(getString(R.string.metadata_current_listeners,
					Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())))
				.append(lineSeparator)
				.append(getString(R.string.metadata_peak_listeners, Integer.valueOf(metadata.getPeakListeners())))
				.append(lineSeparator)
				.append(getString(R.string.metadata_max_listeners, Integer.valueOf(metadata.getMaxListeners())))
				.append(lineSeparator)
				.append(getString(R.string.metadata_bitrate, Integer.valueOf(metadata.getBitrate())))
				.toString();
		}
		else
		{
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	/**
	 * Clears the in-flight task and the pending item before posting, so saved state no longer
	 * records a fetch; the dialog work happens in the posted runnable on the main thread.
	 */
	void postTrackInfo(AudioItem item, StreamMetadata metadata)
	{
		infoTask = null;
		pendingTrackInfoItem = null;
		if (uiHandler != null)
		{
			uiHandler.post(new QueueItemStartRunnable(this, item, metadata));
		}
	}

	/**
	 * Makes the service use newPlaylist while keeping its current track. When the service's
	 * playlist is not the activity's playlist but matches newPlaylist, the playing index is
	 * carried over. The index is kept if it still points at the service's current item; otherwise
	 * it is searched for in newPlaylist, first by item and then by URI. A service playlist that
	 * matches neither makes the method return without touching the service.
	 */
	void syncServicePlaylist(Playlist newPlaylist)
	{
		if (audioService != null && newPlaylist != null)
		{
			Playlist audioServicePlaylist = audioService.getPlaylist();
			if (audioServicePlaylist != null)
			{
				Playlist.validate();
				if (! audioServicePlaylist.sameAs(playlist))
				{
					if (! audioServicePlaylist.matches(newPlaylist))
						return;
					int playingIndex = audioServicePlaylist.getCurrentIndex();
					// An index of -1, or a slot that holds a different item from the service's
					// current one, means the index is not trusted.
					if (playingIndex == -1 || ! AudioItem.isSame(audioServicePlaylist.getItem(playingIndex), audioService.getCurrentItem()))
					{
						// Find the playing item, falling back to its URI
						AudioItem nowPlayingItem = audioService.getCurrentItem();
						if (nowPlayingItem != null)
						{
							playingIndex = newPlaylist.indexOf(nowPlayingItem);
							if (playingIndex == -1)
							{
								playingIndex = newPlaylist.indexOfUri(nowPlayingItem.getUri());
							}
						}
						else
						{
							playingIndex = -1;
						}
					}
					// An index that is still -1 or that falls outside newPlaylist leaves
					// newPlaylist's current index unchanged.
					if (newPlaylist.isValidIndex(playingIndex))
						newPlaylist.setCurrentIndex(playingIndex);
				}
				// The service's player state is copied even when the two playlists were already
				// the same.
				newPlaylist.setPlayerState(audioService.getState());
			}
			// Reached whenever the service exists and newPlaylist is non-null, except after the
			// early return.
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}
	
	/**
	 * True for any non-null value that differs from lastMetadataHtml; null returns false.
	 * onPrepareDialog calls it with a stream URI.
	 */
	boolean isNewMetadata(String html)
	{
		boolean result = false;
		if (html != null && ! html.equals(lastMetadataHtml))
			result = true;
		return result;
	}

	/**
	 * False without a cache service or with a null or empty URI; otherwise true only if a file
	 * exists at the service's path for that URI.
	 */
	boolean isCached(String uri)
	{
		return cacheService != null && uri != null && uri.length() > 0 && new File(cacheService.getFilePath(uri)).exists();
	}

	
	private void showToast(final String message)
	{
		if (message != null && message.length() > 0)
		{
			if (toast == null)
			{
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null)
			{
				toast.setText(message);
				toast.show();
			}
		}
	}

	/**
	 * Records the title even when no view is found, so it can still be saved and compared later.
	 */
	void setTrackTitle(final String title)
	{
		statusText = title;
		if (trackTitleView == null)
		{
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null)
		{
			trackTitleView.setText(title);
		}
	}
	
	private void setTotalTimeText(final String text)
	{
		if (timeTotalView == null)
			timeTotalView = (TextView) findViewById(R.id.time_total);
		if (timeTotalView != null)
			timeTotalView.setText(text);
	}
	
	/**
	 * Maps the three RingtoneManager types to labels. Any other type throws, so callers pass only
	 * those constants.
	 */
	private String getRingtoneTypeName(final int ringtoneType)
	{
		String typeName = "";
		switch (ringtoneType)
		{
			case RingtoneManager.TYPE_ALARM: typeName = getString(R.string.alarm_sound); break;
			case RingtoneManager.TYPE_NOTIFICATION: typeName = getString(R.string.notification_sound); break;
			case RingtoneManager.TYPE_RINGTONE: typeName = getString(R.string.ringtone); break;
			default: throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return typeName;
	}
	
	/**
	 * Checks, in order, that external storage is mounted, that the index is valid, that the item
	 * is not a live stream and, for ringtones, that the device has telephony, and shows a toast
	 * for the first failure. Otherwise it hands the item, the playlist folder and the type to
	 * SetRingtoneService.
	 */
	private void setTrackAsSound(int position, int ringtoneType)
	{
		String sdcardState = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(sdcardState))
		{
			// Find audio file URI from AudioItem in playlist
			AudioItem item = null;
			if (playlist != null)
			{
				// An invalid index leaves item null and produces the could-not-get-item toast.
				if (playlist.isValidIndex(position))
					item = playlist.getItem(position);
				if (item != null)
				{
					if (item.getMediaType().isLiveStream())
					{
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
					}
					else if (! hasTelephony() && ringtoneType == RingtoneManager.TYPE_RINGTONE)
					{
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					}
					else
					{
						Intent setRingtoneIntent = new Intent(this, SetRingtoneService.class);
						setRingtoneIntent.putExtra("com.weldenia.ghinwa2016.SetRingtoneService.AUDIO_ITEM", item);
						setRingtoneIntent.putExtra("com.weldenia.ghinwa2016.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						setRingtoneIntent.putExtra("com.weldenia.ghinwa2016.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						startService(setRingtoneIntent);
					}
				}
				else
				{
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			}
			else
			{
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else
		{
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * The menu item id carries the list position and the group id selects the action, as set in
	 * onCreateContextMenu. An id of -1 defers to the superclass, and a group that is not listed
	 * returns the superclass result directly.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item)
	{
		boolean handled = false;
		int playIndex = item.getItemId();
		if (playIndex != -1)
		{
			// Converts the list position to a playlist index.
			playIndex += listOffset;
			switch (item.getGroupId())
			{
				case 1:
					if (ringtoneEnabled) setTrackAsSound(playIndex, RingtoneManager.TYPE_RINGTONE);
					break;
				case 2:
					if (notificationSoundEnabled) setTrackAsSound(playIndex, RingtoneManager.TYPE_NOTIFICATION);
					break;
				case 3:
					if (alarmSoundEnabled) setTrackAsSound(playIndex, RingtoneManager.TYPE_ALARM);
					break;
				case 4: // Share context
					if (shareContextEnabled)
					{
						Intent intent = null;
						String nowPlayingText = "";
						if (playlist != null)
						{
							AudioItem shareItem = playlist.getItem(playIndex);
							if (shareItem != null)
							{
								nowPlayingText = buildNowPlayingText(shareItem);
								if (nowPlayingText.length() == 0)
									nowPlayingText = getString(R.string.listening_to, ThemeHelper.getThemeName(this, themeId));
								intent = new Intent(android.content.Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(android.content.Intent.EXTRA_TEXT, nowPlayingText);
							}
							else
							{
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
						}
						else
						{
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
						if (intent != null)
							startActivity(intent);
					}
					break;
				// Showing the progress dialog triggers onPrepareDialog, which starts the fetch for
				// pendingTrackInfoItem.
				case 6: // Track info
					if (playlist != null)
					{
						AudioItem shareItem = playlist.getItem(playIndex);
						if (shareItem != null)
						{
							boolean streaming = shareItem.getMediaType().isLiveStream();
							pendingTrackInfoItem = shareItem;
							showDialog(DIALOG_GET_TRACK_INFO);
						}
					}
					break;
				// Downloads with autoplay, through the bound cache service when there is one,
				// otherwise through a DOWNLOAD intent to AudioCacheService carrying the URI and
				// AUTOPLAY true. Live streams and items that are not downloadable are ignored.
				case 11: // Download and play
					if (playlist != null)
					{
						AudioItem downloadItem = playlist.getItem(playIndex);
						if (downloadItem != null && downloadItem.isDownloadable())
						{
							if (! downloadItem.getMediaType().isLiveStream())
							{
								if (cacheService != null)
									cacheService.startDownload(downloadItem.getUri(), false, true);
								else
								{
									Intent intent = new Intent("com.weldenia.ghinwa2016.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
									intent.putExtra("com.weldenia.ghinwa2016.extra.FROM_URI", downloadItem.getUri());
									intent.putExtra("com.weldenia.ghinwa2016.extra.AUTOPLAY", true);
									startService(intent);
								}
							}
						}
					}
					break;
				// Uses the same two paths as download-and-play, with autoplay false.
				case 12: // Download in background
					if (playlist != null)
					{
						AudioItem downloadItem = playlist.getItem(playIndex);
						if (downloadItem != null && downloadItem.isDownloadable())
						{
							if (! downloadItem.getMediaType().isLiveStream())
							{
								if (cacheService != null)
									cacheService.startDownload(downloadItem.getUri(), false, false);
								else
								{
									Intent intent = new Intent("com.weldenia.ghinwa2016.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
									intent.putExtra("com.weldenia.ghinwa2016.extra.FROM_URI", downloadItem.getUri());
									intent.putExtra("com.weldenia.ghinwa2016.extra.AUTOPLAY", false);
									startService(intent);
								}
							}
						}
					}
					break;
				// Cancelling needs the bound cache service; there is no intent fallback.
				case 13: // Cancel download
					if (playlist != null && cacheService != null)
					{
						AudioItem cancelItem = playlist.getItem(playIndex);
						if (cancelItem != null)
						{
							String cancelUri = cancelItem.getUri();
							cacheService.cancelDownload(cancelUri);
						}
					}
					break;
				case 14: // Play option
					playTrack(playIndex);
					break;
				case 15: // Play option
					playTrack(playIndex);
					break;
				// Pause, like stop below, acts only when the service plays this playlist and the
				// chosen row is its current index.
				case 16: // Pause context menu
					if (audioService != null)
					{
						if (playlist != null)
						{
							boolean playingThis = playlist.sameAs(audioService.getPlaylist());
							if (playingThis && playlist.isCurrentIndex(playIndex))
							{
								audioService.refresh();
								audioService.setAutoResume(false);
								startService(new Intent(audioService.getPauseAction(), null, Audio74611.this, audioService.getClass()));
							}
						}
					}
					break;
				case 17: // Stop context menu
					if (audioService != null)
					{
						if (playlist != null)
						{
							boolean playingThis = playlist.sameAs(audioService.getPlaylist());
							if (playingThis && playlist.isCurrentIndex(playIndex))
							{
								audioService.refresh();
								audioService.setAutoResume(false);
								startService(new Intent(audioService.getStopAction(), null, Audio74611.this, audioService.getClass()));
							}
						}
					}
					break;
				// For the current track of this playlist, seeks to 0 and clears the cached
				// progress. For any other row, it clears only the cached progress, which needs the
				// cache service. The rows redraw only when one of these happened.
				case 18: // Reset context menu
					if (audioService != null)
					{
						if (playlist != null)
						{
							boolean playingThis = playlist.sameAs(audioService.getPlaylist());
							boolean refresh = false;
							if (playingThis && playlist.isCurrentIndex(playIndex))
							{
								audioService.refresh();
								audioService.setAutoResume(false);
								audioService.seekTo(0);
								refresh = true;
								if (cacheService != null)
								{
									cacheService.setProgress(playlist.getUri(playIndex), 0);
								}
							}
							else if (cacheService != null)
							{
								cacheService.setProgress(playlist.getUri(playIndex), 0);
								refresh = true;
							}
							if (refresh)
							{
								ListAdapter adapter = getListAdapter();
								if (adapter != null)
								{
									BaseAdapter baseAdapter = (BaseAdapter) adapter;
									baseAdapter.notifyDataSetChanged();
								}
							}
						}
					}
					break;
				// Deletes the cached file through the bound cache service, or otherwise through a
				// DELETE intent.
				case 19: // Delete cache
					if (playlist != null)
					{
						AudioItem deleteItem = playlist.getItem(playIndex);
						if (deleteItem != null)
						{
							if (cacheService != null)
								cacheService.deleteCachedFile(deleteItem.getUri());
							else
							{
								Intent intent = new Intent("com.weldenia.ghinwa2016.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.weldenia.ghinwa2016.extra.FROM_URI", deleteItem.getUri());
								startService(intent);
							}
						}
					}
					break;
				default:
					return super.onContextItemSelected(item);
			}
			handled = true;
		}
		// handled is true whenever a listed case ran, even if its feature switch or null checks
		// skipped the work.
		return handled ? handled : super.onContextItemSelected(item);
	}

	/**
	 * Builds the menu for one row. Each item's id is the list position, so onContextItemSelected
	 * can recover the row, and its group id selects the action. Rows outside the playlist get no
	 * header and no items.
	 */
	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);

		// The cast assumes the menu was opened on the list registered in onCreate.
		AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int playIndex = adapterMenuInfo.position + listOffset;
		if (playlist != null && playlist.isValidIndex(playIndex))
		{
			AudioItem item = playlist.getItem(playIndex);
			if (item != null)
			{
				menu.setHeaderTitle(item.getTitle());
				menu.add(6, adapterMenuInfo.position, 0, R.string.audio_context_menu_track_info);
			}
			else
			{
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// Ringtone is offered only on devices with telephony, matching the check in
			// setTrackAsSound.
			if (ringtoneEnabled && hasTelephony())
			{
				menu.add(1, adapterMenuInfo.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationSoundEnabled)
			{
				menu.add(2, adapterMenuInfo.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmSoundEnabled)
			{
				menu.add(3, adapterMenuInfo.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareContextEnabled)
			{
				menu.add(4, adapterMenuInfo.position, 0, R.string.audio_context_menu_share);
			}
		}
	}
	
	/**
	 * Assumes telephony when the service is unavailable; only PHONE_TYPE_NONE counts as absent.
	 */
	private boolean hasTelephony()
	{
		boolean result = true;
		TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (telephony != null)
		{
			int phoneType = telephony.getPhoneType();
			if (phoneType == TelephonyManager.PHONE_TYPE_NONE)
				result = false;
		}
		return result;
	}
	
	/**
	 * Inflates the layout and controls, applies the theme and background, and restores saved
	 * fields. It then obtains the playlist: a load through the manager when the resource arrays
	 * are expandable, a direct build otherwise, or, when the manager is already loading, only the
	 * refresh flags and spinner.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
        setContentView(R.layout.audio_list);

        // Replaces the controls stub with the music controls layout. With an inflated id of -1,
        // the inflated root keeps the id from its own layout.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null)
        {
	        stub.setLayoutResource(R.layout.music_controls);
	        stub.setInflatedId(-1);
	        View replacement = stub.inflate();
	        if (replacement == null)
	        	stub.setVisibility(View.GONE);
	        else
	        {
	        	TextView trackTitleView = (TextView) replacement.findViewById(R.id.track_title);
	        	if (trackTitleView != null)
	        	{
		        	try
		        	{
		        		trackTitleView.setTextColor(ColorParser.parseColor("#bebebe"));
		        	}
		        	catch (IllegalArgumentException e)
		        	{
		        		// Incorrect color format. This shouldn't occur since the color format
		        		// is in the code, not read from an external source.
		        	}
	        	}
	        }
        }
        
        // Every control click goes to onClick, which tells them apart by view id.
        if (playButton == null)
        	playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null)
        	playButton.setOnClickListener(this);
        if (pauseButton == null)
        	pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null)
        	pauseButton.setOnClickListener(this);
        final ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
        if (prevButton != null)
        	prevButton.setOnClickListener(this);
        final ImageButton nextButton = (ImageButton) findViewById(R.id.next);
        if (nextButton != null)
        	nextButton.setOnClickListener(this);
        final View indicatorShuffleBox = findViewById(R.id.indicator_shuffle_box);
        if (indicatorShuffleBox != null)
        	indicatorShuffleBox.setOnClickListener(this);
        final View indicatorRepeatBox = findViewById(R.id.indicator_repeat_box);
        if (indicatorRepeatBox != null)
        	indicatorRepeatBox.setOnClickListener(this);

        // The theme is resolved only once per instance.
        if (themeId == -1)
        {
        	themeId = ThemeHelper.getThemeId(this);
        }
        
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
        	ThemeHelper.setupActionBar(actionBar, false, themeHelper.shouldUseHomeAsUp(this, "classic"));
        	ThemeHelper.applyTheme(this, actionBar, themeId);
        }
        
		final ListView listView = getListView();
        registerForContextMenu(listView);
        
        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null)
        {
        	ImageLoader.setImage(backgroundImage, getResources(), R.drawable.audio74611_background_image);
        }
        
        long expirationMillis = RELEASE_EXPIRATION_MILLIS;

		boolean gettingTrackInfo = false;
		// Restores dialog and title state first, so the load below can tell whether a track-info
		// dialog was showing or being fetched.
		if (savedInstanceState != null)
		{
			showingTrackInfo = savedInstanceState.getBoolean(KEY_SHOWING_TRACK_INFO);
			lastMetadataHtml = savedInstanceState.getString(KEY_LAST_BAD7_HTML);
			String message = "got mLastBad7Html: " + lastMetadataHtml;
			pendingTrackInfoItem = (AudioItem) savedInstanceState.getParcelable(KEY_GETTING_TRACK_INFO);
			if (pendingTrackInfoItem != null)
				gettingTrackInfo = true;
			
			trackInfoTitle = savedInstanceState.getString(KEY_TRACK_INFO_TITLE);
			trackInfoAlbum = savedInstanceState.getString(KEY_TRACK_INFO_ALBUM);
			trackInfoArtist = savedInstanceState.getString(KEY_TRACK_INFO_ARTIST);
			trackInfoYear = savedInstanceState.getString(KEY_TRACK_INFO_YEAR);
			trackInfoShoutcast = savedInstanceState.getString(KEY_TRACK_INFO_SHOUTCAST);
			trackInfoDescription = savedInstanceState.getString(KEY_TRACK_INFO_DESC);
			trackInfoScrollY = savedInstanceState.getInt(KEY_TRACK_INFO_SCROLLY, 0);
			statusText = savedInstanceState.getString(KEY_STATUS_TEXT);
			if (statusText != null)
				setTrackTitle(statusText);
			progressPending = savedInstanceState.getBoolean(KEY_START_PROGRESS);
			refreshNeeded = savedInstanceState.getBoolean(KEY_REFRESH_NEEDED);
			playlistExpandable = savedInstanceState.getBoolean(KEY_EXPANDABLE);
		}
		pendingResume = false;
		// When the manager is idle, this decides how to get the playlist; when it is already
		// loading, no second request is sent and only the refresh state is restored.
		if (! Audio74611_PlaylistManager.isLoading(this))
		{
			final boolean fileExists =
				Playlist.isExpandable(this, R.array.Audio74611_track_types, R.array.Audio74611_track_files);
			playlistExpandable = fileExists;
			if (fileExists)
			{
				refreshNeeded = true;
				// The age sent to the manager is 0 when a track-info dialog was showing or being
				// fetched, and otherwise one day, 86,400,000 ms.
				long loadExpirationMillis = 0;
				if (! (showingTrackInfo || gettingTrackInfo))
					loadExpirationMillis = expirationMillis;
				loadPlaylist(loadExpirationMillis);
			}
			else
			{
				// Not expandable: builds the playlist synchronously from the resource arrays with
				// the stored modes and binds the list at once, without any receiver callback.
				playlist = new PlaylistExpander(this).setName("Audio74611/playlist_469901_499528_74611").setTracks(this, R.array.Audio74611_track_files, R.array.Audio74611_track_titles, R.array.Audio74611_track_descriptions, R.array.Audio74611_track_types).setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(this.getPlaylistMode()).setRepeatMode(getRepeatMode()).setOwner(this.getClass().getName()).build();
				refreshListAdapter(listView);
			}
		}
		else
		{
			// Only a fresh start recomputes expandability; a recreated activity keeps the restored
			// flags.
			if (savedInstanceState == null)
			{
				final boolean fileExists =
					Playlist.isExpandable(this, R.array.Audio74611_track_types, R.array.Audio74611_track_files);
				playlistExpandable = fileExists;
				refreshNeeded = playlistExpandable;
			}
			final boolean refreshInProgress = Audio74611_PlaylistManager.isExpanding(this);
			// If the menu is not built yet, the spinner request is kept in progressPending.
			if (refreshInProgress)
			{
				showRefreshProgress();
			}
		}
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		ActivityHooks.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
        
        WindowHelper.apply(this);
        
		// Remember the current display rotation
		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null)
        {
        	displayRotation = display.getRotation();
        }
	}
	
	
	/**
	 * Each dialog is created once per id and then reused, and its content is filled in
	 * onPrepareDialog every time it is shown.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;
		switch (id)
		{
			case DIALOG_ABOUT:
				dialog = AboutDialog.createAboutDialog(this);
				break;
			case DIALOG_TRACK_INFO:
				// Kept in a field so that onPrepareDialog and onSaveInstanceState can reach its
				// views.
				trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				dialog =
					new AlertDialog.Builder(this)
						.setTitle(R.string.track_info_dialog_title)
						.setView(trackInfoView)
						.setPositiveButton(android.R.string.ok, new QueueDialogClickListener(this))
						.setOnCancelListener(new QueueDialogCancelListener(this))
						.create();
				break;
			case DIALOG_GET_TRACK_INFO:
				final ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new QueueLoadCancelListener(this));
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);
		
		// In the info dialog, the artist, album, year, stream status and description rows each
		// show their heading, line and text only when the value is non-empty; otherwise all three
		// are GONE. Nothing is filled unless showingTrackInfo is set.
		if (id == DIALOG_TRACK_INFO)
		{
			if (showingTrackInfo && trackInfoView != null)
			{
				TextView titleTextView = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (titleTextView != null)
				{
					// A null or empty title falls back to the "no title" string.
					if (trackInfoTitle == null || trackInfoTitle.length() == 0)
					{
						titleTextView.setText(getString(R.string.track_has_no_title));
					}
					else
					{
						titleTextView.setText(trackInfoTitle);
					}
				}
				
				View artistHeader = trackInfoView.findViewById(R.id.artist_heading);
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				TextView artistTextView = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0)
				{
					if (artistHeader != null)
						artistHeader.setVisibility(View.VISIBLE);
					if (artistLine != null)
						artistLine.setVisibility(View.VISIBLE);
					if (artistTextView != null)
					{
						artistTextView.setText(trackInfoArtist);
						artistTextView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (artistHeader != null)
						artistHeader.setVisibility(View.GONE);
					if (artistLine != null)
						artistLine.setVisibility(View.GONE);
					if (artistTextView != null)
						artistTextView.setVisibility(View.GONE);
				}
				
				View albumHeader = trackInfoView.findViewById(R.id.album_heading);
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				TextView albumTextView = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
				{
					if (albumHeader != null)
						albumHeader.setVisibility(View.VISIBLE);
					if (albumLine != null)
						albumLine.setVisibility(View.VISIBLE);
					if (albumTextView != null)
					{
						albumTextView.setText(trackInfoAlbum);
						albumTextView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (albumHeader != null)
						albumHeader.setVisibility(View.GONE);
					if (albumLine != null)
						albumLine.setVisibility(View.GONE);
					if (albumTextView != null)
						albumTextView.setVisibility(View.GONE);
				}
				
				View yearHeader = trackInfoView.findViewById(R.id.year_heading);
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				TextView yearTextView = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0)
				{
					if (yearHeader != null)
						yearHeader.setVisibility(View.VISIBLE);
					if (yearLine != null)
						yearLine.setVisibility(View.VISIBLE);
					if (yearTextView != null)
					{
						yearTextView.setText(trackInfoYear);
						yearTextView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (yearHeader != null)
						yearHeader.setVisibility(View.GONE);
					if (yearLine != null)
						yearLine.setVisibility(View.GONE);
					if (yearTextView != null)
						yearTextView.setVisibility(View.GONE);
				}

				View shoutcastHeader = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastTextView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
				{
					if (shoutcastHeader != null)
						shoutcastHeader.setVisibility(View.VISIBLE);
					if (shoutcastLine != null)
						shoutcastLine.setVisibility(View.VISIBLE);
					if (shoutcastTextView != null)
					{
						shoutcastTextView.setText(trackInfoShoutcast);
						shoutcastTextView.setVisibility(View.VISIBLE);
					}
				}
				else
				{
					if (shoutcastHeader != null)
						shoutcastHeader.setVisibility(View.GONE);
					if (shoutcastLine != null)
						shoutcastLine.setVisibility(View.GONE);
					if (shoutcastTextView != null)
						shoutcastTextView.setVisibility(View.GONE);
				}

				View descriptionHeader = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionTextView = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0)
				{
					if (descriptionHeader != null)
						descriptionHeader.setVisibility(View.VISIBLE);
					if (descriptionLine != null)
						descriptionLine.setVisibility(View.VISIBLE);
					if (descriptionTextView != null)
					{
						descriptionTextView.setText(trackInfoDescription);
						descriptionTextView.setVisibility(View.VISIBLE);
						
						// The scroll is posted so that it runs after the newly set text has been
						// laid out.
						final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null)
							scrollView.post(new QueueScrollRunnable(this, scrollView));
					}
				}
				else
				{
					if (descriptionHeader != null)
						descriptionHeader.setVisibility(View.GONE);
					if (descriptionLine != null)
						descriptionLine.setVisibility(View.GONE);
					if (descriptionTextView != null)
						descriptionTextView.setVisibility(View.GONE);
				}
			}
		}
		else if (id == DIALOG_GET_TRACK_INFO)
		{
			// Starts the fetch for the item chosen in the context menu. Live streams use
			// UrlInfoTask, assets read metadata from the packaged file, and anything else uses
			// StreamInfoTask; results come back through the callback objects given to each task.
			if (pendingTrackInfoItem != null)
			{
				AudioItem item = pendingTrackInfoItem;
				if (item.getMediaType().isLiveStream())
				{
					// isNewMetadata compares the URI with lastMetadataHtml; a match posts empty
					// metadata instead of fetching.
					if (isNewMetadata(item.getUri()))
					{
						pendingTrackInfoItem = item;
						QueueItemCallback callback = new QueueItemCallback(this, item);
						UrlInfoTask urlTask = new UrlInfoTask(callback);
						infoTask = urlTask;
						urlTask.execute(item.getUri());
					}
					else
					{
						postTrackInfo(item, StreamMetadata.empty());
					}
				}
				else
				{
					pendingTrackInfoItem = item;
					QueueDetailsReceiver receiver = new QueueDetailsReceiver(this, item);
					if (item.isAsset())
					{
						MetadataLoadTask localTask = new MetadataLoadTask(receiver);
						infoTask = localTask;

						try
						{
							String fileUri = item.getUri();
							String folder = playlist != null ? playlist.getFolder() : null;
							// An asset path is relative to the playlist folder when one is set;
							// for example, folder "a" and file "b.mp3" open "a/b.mp3".
							if (folder != null && ! "".equals(folder))
								fileUri = folder + "/" + fileUri;
							localTask.execute(getAssets().openFd(fileUri));
						}
						catch (IOException e)
						{
							e.printStackTrace();
							infoTask = null;
							pendingTrackInfoItem = null;
							if (uiHandler != null)
							{
								uiHandler.post(new QueueItemLoadedTask(this, item));
							}
						}
					}
					else
					{
						StreamInfoTask streamTask =  new StreamInfoTask(receiver);
						infoTask = streamTask;
						streamTask.execute(item.getUri());
					}
				}
			}
			else
			{
				if (uiHandler != null)
				{
					uiHandler.post(new QueueTrackInfoError(this));
				}
			}
		}
	}

	/**
	 * The share provider receives an intent built at the moment the menu is created, describing
	 * what is playing then.
	 */
	@Override
	public boolean onCreateOptionsMenu(final Menu menu)
	{
		MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        if (shareOptionEnabled)
        {
	        MenuItem shareItem = menu.findItem(R.id.share);
	        if (shareItem != null)
	        {
		        ShareActionProvider shareProvider = (ShareActionProvider) shareItem.getActionProvider();
		        if (shareProvider != null)
		        {
		        	// Set file with share history to the provider and set the share intent.
		        	shareProvider.setShareHistoryFileName("share_history.xml");
		        	shareProvider.setShareIntent(createShareIntent());
		        }
	        }
        }
        else menu.removeItem(R.id.share);
        
        inflater.inflate(R.menu.default_options_menu, menu);
		// The refresh item is kept only when refreshNeeded is set, and a spinner requested before
		// the menu existed is replayed here.
		if (refreshNeeded)
		{
	        refreshMenuItem = menu.findItem(R.id.refresh);
	        if (progressPending)
	        {
	        	showRefreshProgress();
	        }
		}
		else
		{
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item)
	{
		boolean handled = false;
		switch (item.getItemId())
		{
			case R.id.goto_current_track:
				if (playlist != null)
				{
					AudioService service = audioService;
					// isPlayingThisPlaylist is true only when audioService is non-null, so service
					// is never null past this check.
					if (isPlayingThisPlaylist() && service.getCurrentItem() != null)
					{
						getListView().setSelection(playlist.indexOfUri(service.getCurrentItem().getUri()));
						return true;
					}
				}
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				handled = true;
				break;
			case R.id.stop:
				if (audioService != null)
				{
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
				handled = true;
				break;
			case R.id.refresh:
				{
					// Saves the scroll position first so the rebuilt list returns to it.
					savePlaylistState();
					expandPlaylist();
					handled = true;
				}
				break;
			case R.id.share:
				{
					startActivity(createShareIntent());
					handled = true;
				}
				break;
			// The shuffle items leave handled false, so after the mode is set the result still
			// falls through to ThemeHelper and the superclass.
			case R.id.shuffle_mode_off:
				setShuffleMode(PlaylistMode.SEQUENTIAL, null);
				break;
			case R.id.shuffle_mode_on:
				setShuffleMode(PlaylistMode.SHUFFLE, null);
				break;
			case R.id.repeat_mode_off:
				// Each repeat item counts as handled only when a playlist exists; without one,
				// nothing changes.
				if (playlist != null)
				{
					setRepeatMode(RepeatMode.OFF, null);
					handled = true;
				}
				break;
			case R.id.repeat_mode_single:
				if (playlist != null)
				{
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					handled = true;
				}
				break;
			case R.id.repeat_mode_all:
				if (playlist != null)
				{
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					handled = true;
				}
				break;
			default:
				handled = false;
				break;
		}
		// The order is: own handling first, then ThemeHelper, then the superclass.
		return handled ? handled : ThemeHelper.handleOptionsItem(this, item) ? true : super.onOptionsItemSelected(item);
	}

	/**
	 * Checks the submenu items that match the stored modes; any playlist mode other than
	 * SEQUENTIAL checks "on".
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		MenuItem shuffleMenu = menu.findItem(R.id.shuffle_mode);
		if (shuffleMenu != null)
		{
			SubMenu shuffleSubMenu = shuffleMenu.getSubMenu();
			if (shuffleSubMenu != null)
			{
				int shuffleCheckId = R.id.shuffle_mode_on;
				PlaylistMode mode = getPlaylistMode();
				if (mode == PlaylistMode.SEQUENTIAL)
				{
					shuffleCheckId = R.id.shuffle_mode_off;
				}
				MenuItem checkItem = shuffleSubMenu.findItem(shuffleCheckId);
				if (checkItem != null)
					checkItem.setChecked(true);
			}
		}
		MenuItem repeatMenu = menu.findItem(R.id.repeat_mode);
		if (repeatMenu != null)
		{
			SubMenu repeatSubMenu = repeatMenu.getSubMenu();
			if (repeatSubMenu != null)
			{
				RepeatMode mode = getRepeatMode();
				int repeatCheckId = R.id.repeat_mode_off;
				switch (mode)
				{
					case OFF:
						repeatCheckId = R.id.repeat_mode_off;
						break;
					case ONE_TRACK:
						repeatCheckId = R.id.repeat_mode_single;
						break;
					case ALL_TRACKS:
						repeatCheckId = R.id.repeat_mode_all;
						break;
					default:
						repeatCheckId = R.id.repeat_mode_off;
						break;
				}
				MenuItem checkItem = repeatSubMenu.findItem(repeatCheckId);
				if (checkItem != null)
					checkItem.setChecked(true);
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onListItemClick(final ListView l, final View v, final int position, final long id)
	{
		// A negative index is ignored.
		int playIndex = position + listOffset;
		if (playIndex >= 0)
		{
			playTrack(playIndex);
		}
		super.onListItemClick(l, v, position, id);
	}

	/**
	 * False when either the service or the playlist is missing; otherwise sameAs decides.
	 */
	final boolean isPlayingThisPlaylist()
	{
		boolean result = false;
		if (audioService != null && playlist != null)
		{
			final Playlist audioServicePlaylist = audioService.getPlaylist();
			result = playlist.sameAs(audioServicePlaylist);
		}
		return result;
	}

	@Override
	public void onClick(final View v)
	{
		if (v != null)
		{
			final int id = v.getId();
			if (id == R.id.play)
			{
				if (audioService != null)
				{
					// Play hands this playlist to the service and starts at its current index, or
					// at 0 when there is no playlist.
					audioService.setPlaylist(playlist);
					audioService.refresh();
					final Intent intent = new Intent(audioService.getPlayAction(), null, Audio74611.this, audioService.getClass());
					intent
						.putExtra(
							"com.weldenia.ghinwa2016.extra.TRACK_INDEX",
							playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.weldenia.ghinwa2016.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
			}
			else if (id == R.id.pause)
			{
				if (audioService != null)
				{
					startService(new Intent(audioService.getPauseAction(), null, Audio74611.this, audioService.getClass()));
				}
			}
			else if (id == R.id.stop)
			{
				if (audioService != null)
				{
					startService(new Intent(audioService.getStopAction(), null, Audio74611.this, audioService.getClass()));
				}
			}
			else if (id == R.id.prev)
			{
				// When the service plays another playlist or none, previous and next only move
				// this playlist's cursor and redraw the rows, without starting playback.
				if (isPlayingThisPlaylist())
				{
					startService(new Intent(audioService.getPreviousAction(), null, Audio74611.this, audioService.getClass()));
				}
				else if (playlist != null)
				{
					playlist.previous();
					BaseAdapter playlistAdapter = (BaseAdapter) getListAdapter();
					if (playlistAdapter != null)
						playlistAdapter.notifyDataSetChanged();
				}
				else
				{
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (id == R.id.next)
			{
				if (isPlayingThisPlaylist())
				{
					startService(new Intent(audioService.getNextAction(), null, Audio74611.this, audioService.getClass()));
				}
				else if (playlist != null)
				{
					playlist.next(AdvanceReason.MANUAL);
					BaseAdapter playlistAdapter = (BaseAdapter) getListAdapter();
					if (playlistAdapter != null)
						playlistAdapter.notifyDataSetChanged();
				}
				else
				{
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (id == R.id.indicator_shuffle_box)
			{
				PlaylistMode playlistMode = getPlaylistMode();
				if (playlistMode == PlaylistMode.SEQUENTIAL)
				{
					setShuffleMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				}
				else
				{
					setShuffleMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			}
			else if (id == R.id.indicator_repeat_box)
			{
				// Cycles from OFF to ONE_TRACK to ALL_TRACKS and back to OFF, showing a toast for
				// each new mode.
				RepeatMode repeatMode = getRepeatMode();
				switch (repeatMode)
				{
					case OFF: setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song)); break;
					case ONE_TRACK: setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs)); break;
					case ALL_TRACKS: setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off)); break;
				}
			}
		}
	}

	/**
	 * Looks the seek bar up again on every call and disables it unless the service plays this
	 * playlist. Otherwise it sets the maximum, the progress, both time labels and the listener
	 * from the service, and while playing it posts seekUpdater one second ahead. A position or
	 * duration of -1 is shown as 0:00.
	 */
	final void updateSeekBar()
	{
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null)
		{
			if (audioService == null || ! isPlayingThisPlaylist())
			{
				seekBar.setEnabled(false);
			}
			else
			{
				seekBar.setEnabled(true);
				if (audioService.hasTrack())
				{
					seekBar.setMax(audioService.getDuration());
					if (trackTitleView == null)
					{
						setTrackTitle(audioService.getNowPlayingText());
					}
					int seekPosition = audioService.getPosition();
					if (seekPosition != -1)
					{
						seekBar.setProgress(seekPosition);
						setCurrentTimeText(TimeFormatter.format(seekPosition));
					}
					else
					{
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
					int totalTime = audioService.getDuration();
					if (totalTime != -1)
						setTotalTimeText(TimeFormatter.format(totalTime));
					else
						setTotalTimeText("0:00");
					if (audioService.isPlaying())
						seekBar.postDelayed(seekUpdater, 1000);
				}
				else
					seekBar.setProgress(0);
				seekBar.setOnSeekBarChangeListener(new QueueSeekBarListener(this));
				// Button state follows the service's own playing flag here.
				updatePlayPauseButtons(audioService.isPlaying());
			}
		}
	}

	final void setCurrentTimeText(final String text)
	{
		if (timeCurrentView == null)
		{
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null)
		{
			timeCurrentView.setText(text);
		}
	}

	/**
	 * Reuses the cached seek bar when there is one, unlike updateSeekBar.
	 */
	void resetSeekBar()
	{
		if (seekBar == null)
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null)
			seekBar.setProgress(0);
		setCurrentTimeText("0:00");
	}

	void startTicker()
	{
		if (positionTicker != null)
			positionTicker.start();
	}

	/**
	 * Does nothing until the time view has been looked up; then it stops the ticker and leaves the
	 * time view visible.
	 */
	void stopTicker()
	{
		if (positionTicker != null && timeCurrentView != null)
		{
			positionTicker.stop();
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Saves the scroll position and track state on every pause, so refreshListAdapter can restore
	 * the position on return.
	 */
	@Override
	protected void onPause()
	{
		ActivityHooks.onPause(this);
		super.onPause();
		
		savePlaylistState();
		
		retainedForConfigChange = false;
	}

	/**
	 * For expandable playlists, rereads the manager's status: EXPANDED starts a fresh expansion
	 * and SAVED a load with the one-day age, while other statuses do nothing.
	 */
	@Override
	protected void onRestart()
	{
		super.onRestart();
		
		if (playlistExpandable)
		{
			ActivityHooks.onRestart();
			PlaylistStatus status = Audio74611_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED)
			{
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED)
			{
				loadPlaylist(RELEASE_EXPIRATION_MILLIS);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);

		savedListState = savedInstanceState.getParcelable("listState");
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		if (savedListState != null)
		{
			// Applied once and then dropped, so later resumes keep the live scroll position.
			getListView().onRestoreInstanceState(savedListState);
			savedListState = null;
		}
		
		ActivityHooks.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance()
	{
		// Set here and cleared in the next onPause.
		retainedForConfigChange = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Saves the list scroll state, the track-info dialog contents and scroll offset, the refresh
	 * flags and the title, so that onCreate can rebuild the screen.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		savedListState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", savedListState);
		
		// Written only while a fetch is pending; onCreate reads its presence as gettingTrackInfo.
		if (pendingTrackInfoItem != null)
			outState.putParcelable(KEY_GETTING_TRACK_INFO, pendingTrackInfoItem);
		outState.putString(KEY_LAST_BAD7_HTML, lastMetadataHtml);
		outState.putBoolean(KEY_SHOWING_TRACK_INFO, showingTrackInfo);
		if (showingTrackInfo)
		{
			if (trackInfoView != null)
			{
				View scrollView = trackInfoView.findViewById(R.id.scrollview);
				if (scrollView != null)
				{
					trackInfoScrollY = scrollView.getScrollY();
					outState.putInt(KEY_TRACK_INFO_SCROLLY, trackInfoScrollY);
				}
			}
		}
		
		// Save track info for dialog
		outState.putString(KEY_TRACK_INFO_TITLE, trackInfoTitle);
		outState.putString(KEY_TRACK_INFO_ALBUM, trackInfoAlbum);
		outState.putString(KEY_TRACK_INFO_ARTIST, trackInfoArtist);
		outState.putString(KEY_TRACK_INFO_YEAR, trackInfoYear);
		outState.putString(KEY_TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
		outState.putString(KEY_TRACK_INFO_DESC, trackInfoDescription);
		outState.putBoolean(KEY_START_PROGRESS, progressPending);
		outState.putBoolean(KEY_REFRESH_NEEDED, refreshNeeded);
		outState.putBoolean(KEY_EXPANDABLE, playlistExpandable);
		outState.putString(KEY_STATUS_TEXT, statusText);
	}

	/**
	 * Binds the audio service unless it is already bound or binding, then registers each of the
	 * three receivers that is not yet registered. onStop undoes each step, so starts and stops
	 * stay paired.
	 */
	@Override
	protected void onStart()
	{
		super.onStart();
		
		ActivityHooks.onStart(this);
		
		ThemeHelper.updateActionBar(getSupportActionBar(), themeId);
		
		podcastPreferences = PodcastPreferences.getStreamType(this);
		
		Intent intent;
		if (! serviceBound && ! bindPending)
		{
			bindPending = true;
			intent = new Intent("com.weldenia.ghinwa2016.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.weldenia.ghinwa2016.extra.PLAYER_TYPE", 0);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}

		if (audioServiceReceiver == null)
		{
			// Only these five actions, with the default category, reach the playback receiver.
			IntentFilter filter = new IntentFilter("com.weldenia.ghinwa2016.broadcast.STATE_CHANGED");
			filter.addAction("com.weldenia.ghinwa2016.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.weldenia.ghinwa2016.broadcast.POSITION_CHANGED");
			filter.addAction("com.weldenia.ghinwa2016.broadcast.TRACK_CHANGED");
			filter.addAction("com.weldenia.ghinwa2016.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio74611$AudioServiceReceiver(this);
			if (audioServiceReceiver != null)
				registerReceiver(audioServiceReceiver, filter);
		}
		
		if (setRingtoneReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.weldenia.ghinwa2016.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.weldenia.ghinwa2016.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Audio74611$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null)
				registerReceiver(setRingtoneReceiver, filter);
		}

		if (playlistReceiver == null)
		{
			IntentFilter filter = new IntentFilter("com.weldenia.ghinwa2016.Audio74611.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.weldenia.ghinwa2016.Audio74611.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.weldenia.ghinwa2016.Audio74611.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.weldenia.ghinwa2016.Audio74611.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.weldenia.ghinwa2016.Audio74611.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Audio74611$PlaylistManagerReceiver(this);
			if (playlistReceiver != null)
				registerReceiver(playlistReceiver, filter);
		}
		// If audioService is still null at this point, this only disables the seek bar.
		updateSeekBar();
	}

	@Override
	protected void onStop()
	{
		super.onStop();

		// Saves the playlist unless the manager is already saving or expanding it.
		if (playlistExpandable)
		{
			final boolean savingOrExpanding = Audio74611_PlaylistManager.isSavingOrExpanding(this);
			if (! savingOrExpanding)
			{
				savePlaylistToFile();
			}
		}
		
		if (loadTask != null)
		{
			// Cancelled with interruption allowed.
			loadTask.cancel(true);
			loadTask = null;
		}
		
		if (serviceBound)
		{
			unbindService(audioConnection);
			serviceBound = false;
			bindPending = false;
		}
		if (audioServiceReceiver != null)
		{
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (setRingtoneReceiver != null)
		{
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}
		if (playlistReceiver != null)
		{
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}

		// The cached views are dropped so they are looked up again after a restart.
		trackTitleView = null;
		seekBar = null;

		// Clears the spinner and any pending spinner request.
		hideRefreshProgress();
		ActivityHooks.onStop(this);
	}

	@Override
	protected void onDestroy()
	{
		ActivityHooks.onDestroy(this);
		super.onDestroy();
		
		// Cancels the info fetch and drops the service reference and the background drawables.
		AudioService service = audioService;
		// Cancel non-UI operations
		if (infoTask != null)
		{
			infoTask.cancel(true);
			infoTask = null;
		}
		pendingTrackInfoItem = null;
		// Nulled so that callbacks still holding this activity see no service.
		audioService = null;
		
		if (backgroundImage != null)
		{
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}
	
	@Override
	protected void onUserLeaveHint()
	{
		AudioService service = audioService;
	}
	
	/**
	 * Only the filename goes in the intent; the playlist itself is placed in the manager's static
	 * slot before the SAVE intent is sent.
	 */
	final void savePlaylistToFile()
	{
		Intent intent = new Intent("com.weldenia.ghinwa2016.Audio74611.PlaylistManager.action.SAVE", null, Audio74611.this, Audio74611_PlaylistManager.class);
		intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		Audio74611_PlaylistManager.setPlaylist(playlist);
		startService(intent);
	}
	
	/**
	 * Builds a named playlist with the stored modes and no tracks set, puts it in the manager's
	 * slot, and asks the manager to expand it from the four resource arrays and save it
	 * afterwards. The playlist receiver hides the spinner on EXPANDED or ERROR_EXPANDING. If the
	 * build returns null, a toast appears and the list is rebound to the current playlist.
	 */
	final void expandPlaylist()
	{
		Intent intent = new Intent("com.weldenia.ghinwa2016.Audio74611.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio74611_PlaylistManager.class);
		// This local shadows the field; the activity's playlist is replaced only when the receiver
		// installs the result.
		Playlist playlist = new PlaylistExpander(this).setName("Audio74611/playlist_469901_499528_74611").setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
		if (playlist != null)
		{
			Audio74611_PlaylistManager.setPlaylist(playlist);
			intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.FILES_RES_ID", R.array.Audio74611_track_files);
			intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio74611_track_titles);
			intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio74611_track_descriptions);
			intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio74611_track_types);
			intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
			intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		}
		else
		{
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshListAdapter(getListView());
		}
	}
	
	/**
	 * Prefers the service's now-playing text, ignoring the no-track placeholder, and appends the
	 * URI when the item shows it. Without a service track, it describes the playlist's current
	 * item. If the text is still empty, it says "listening to" the theme name.
	 */
	private final Intent createShareIntent()
	{
		String nowPlayingText = "";
		if (audioService != null && audioService.hasTrack())
		{
			String title = audioService.getNowPlayingText();
			if (title != null && title.length() > 0 && ! title.equals(getString(R.string.no_track)))
			{
				nowPlayingText = getString(R.string.listening_to, title);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null)
			{
				if (item.showsUri())
				{
					if (nowPlayingText.length() > 0)
						nowPlayingText += " ";
					nowPlayingText += item.getUri();
				}
			}
		}
		else if (playlist != null && playlist.getCurrentIndex() != -1)
		{
			AudioItem item = playlist.getCurrentItem();
			nowPlayingText = buildNowPlayingText(item);
		}
		if (nowPlayingText.length() == 0)
		{
			nowPlayingText = getString(R.string.listening_to, ThemeHelper.getThemeName(Audio74611.this, themeId));
		}

		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(android.content.Intent.EXTRA_TEXT, nowPlayingText);
		return intent;
	}

	/**
	 * Formats the title with up to three details (artist, album, year) in parentheses, then the
	 * URI if the item shows it, and wraps the result in the listening_to string. For example,
	 * title T with artist A and year Y gives "T (A, Y)". Without a title, the URI alone is used.
	 */
	private final String buildNowPlayingText(AudioItem item)
	{
		String result = "";
		if (item != null)
		{
			String title = item.getTitle();
			if (title != null && title.length() > 0)
			{
				result = title;
				String artistName = item.getArtist();
				String composerName = item.getAlbum();
				String writerName = item.getYear();
				boolean hasArtistName = true;
				if (artistName == null || artistName.length() == 0)
					hasArtistName = false;
				boolean hasComposerName = true;
				if (composerName == null || composerName.length() == 0)
					hasComposerName = false;
				boolean hasWriterName = true;
				if (writerName == null || writerName.length() == 0)
					hasWriterName = false;
				if (hasArtistName || hasComposerName || hasWriterName)
				{
					result = result + " (";
					if (hasArtistName)
					{
						result = result + artistName;
						if (hasComposerName)
							result = result + ", " + composerName;
						if (hasWriterName)
							result = result + ", " + writerName;
					}
					else if (hasComposerName)
					{
						result = result + composerName;
						if (hasWriterName)
							result = result + ", " + writerName;
					}
					else if (hasWriterName)
					{
						result = result + writerName;
					}
					result = result + ")";
				}
				if (item.showsUri())
				{
					if (result.length() > 0)
						result = result + " ";
					result = result + item.getUri();
				}
			}
			else
			{
				String fileUri = item.getUri();
				if (fileUri != null && fileUri.length() > 0)
					result = item.getUri();
			}
		}
		result = getString(R.string.listening_to, result);
		return result;
	}
	
	/**
	 * When the refresh item does not exist yet, the request is remembered in progressPending, and
	 * onCreateOptionsMenu shows the spinner once the item appears.
	 */
	final void showRefreshProgress()
	{
		if (refreshMenuItem != null)
		{
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		}
		else
		{
			progressPending = true;
		}
	}
	
	final void hideRefreshProgress()
	{
		if (refreshMenuItem != null)
		{
			refreshMenuItem.setActionView(null);
		}
		progressPending = false;
	}
	
	/**
	 * Reads the stored mode, or SEQUENTIAL when unset; the stored string must be a constant name,
	 * which setShuffleMode ensures by storing name(). Because valueOf never returns null, the
	 * fallback chain is reached only when preferences are unavailable.
	 */
	final PlaylistMode getPlaylistMode()
	{
		PlaylistMode result = null;
		SharedPreferences preferences = getSharedPreferences("com.weldenia.ghinwa2016.AudioActivity", MODE_PRIVATE);
		if (preferences != null)
		{
			result = PlaylistMode.valueOf(preferences.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));
		}
		if (result == null)
		{
			if (playlist != null)
				result = playlist.getPlaylistMode();
			else if (audioService != null)
				result = audioService.getPlaylistMode();
			else
				result = PlaylistMode.SEQUENTIAL;
		}
		return result;
	}

	/**
	 * Mirrors getPlaylistMode for REPEAT_MODE, with OFF as the default.
	 */
	final RepeatMode getRepeatMode()
	{
		RepeatMode result = null;
		SharedPreferences preferences = getSharedPreferences("com.weldenia.ghinwa2016.AudioActivity", MODE_PRIVATE);
		if (preferences != null)
		{
			result = RepeatMode.valueOf(preferences.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		}
		if (result == null)
		{
			if (playlist != null)
				result = playlist.getRepeatMode();
			else if (audioService != null)
				result = audioService.getRepeatMode();
			else
				result = RepeatMode.OFF;
		}
		return result;
	}

	/**
	 * A request to auto-start the first track on the next list refresh; onCreate clears it and
	 * refreshListAdapter consumes it.
	 */
	boolean pendingResume;

	/**
	 * Asks the manager to load the stored file with the given maximum age; the playlist receiver
	 * handles PLAYLIST_LOADED and PLAYLIST_NOT_LOADED.
	 */
	private void loadPlaylist(long maxAgeMillis)
	{
		Intent intent = new Intent("com.weldenia.ghinwa2016.Audio74611.PlaylistManager.action.LOAD", null, Audio74611.this, Audio74611_PlaylistManager.class);
		intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}

	/**
	 * Stores the first visible row and its pixel offset, which refreshListAdapter passes to
	 * setSelectionFromTop. For example, row 12 scrolled 30 px up is stored as listIndex 12 and
	 * listTop -30. It also stores the playlist's player state and current index.
	 */
	private void savePlaylistState()
	{
		int index;
		int top;
		index = getListView().getFirstVisiblePosition();
		View firstView = getListView().getChildAt(0);
		top = (firstView == null) ? 0 : firstView.getTop();
		final SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		if (preferences != null)
		{
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null)
			{
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				if (playlist != null)
				{
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}
}
