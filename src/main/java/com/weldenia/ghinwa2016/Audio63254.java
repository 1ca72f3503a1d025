/*
 * A list screen that plays a bundled playlist through a bound audio service and keeps its seek
 * bar, play/pause buttons and track title in step with the service. onCreate either builds the
 * playlist directly from resource arrays or, when it is expandable, asks the playlist manager
 * service to load or expand it; the manager's broadcasts then install the result and push it into
 * the audio service through syncServicePlaylist. onStart binds the service and registers three
 * receivers; onStop unbinds, unregisters them and saves the playlist. Shuffle and repeat modes
 * live in shared preferences and are read from there each time they are needed. A long-press
 * context menu offers sound assignment, sharing and track info, each keyed by list position.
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
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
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

public class Audio63254 extends SherlockListActivity implements View.OnClickListener 
{
	/**
	 * Feature switches checked both when context menu entries are added and when they are acted
	 * on. shareMenuVisible decides whether the options menu keeps its share item.
	 */
	private boolean ringtoneAllowed = true;
	private boolean notificationAllowed = true;
	private boolean alarmAllowed = true;
	private boolean shareAllowed = true;
	private boolean shareMenuVisible = true;
	/**
	 * Replaced from preferences in every onStart.
	 */
	private StreamType streamType = StreamType.STREAM;
	/**
	 * A single toast reused by showToast, so a new message replaces the text shown instead of
	 * queueing another toast.
	 */
	private Toast toast = null;

	private ImageButton playButton;
	private ImageButton pauseButton;

	private View trackInfoView;
	/**
	 * Track info dialog state. onSaveInstanceState saves these fields and onCreate restores them,
	 * so an open dialog survives rotation.
	 */
	boolean showingTrackInfo;
	/**
	 * The item whose info is being fetched. onPrepareDialog reads it to start the fetch, and
	 * postTrackInfo or a failed asset open clears it.
	 */
	AudioItem pendingTrackItem;
	String trackInfoTitle;
	String trackInfoArtist;
	String trackInfoAlbum;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	int trackInfoScrollY;

	private MenuItem refreshMenuItem;

	/**
	 * Cancelled and cleared in onStop.
	 */
	private PlaylistCacheSyncTask trackInfoTask;
	/**
	 * The running info fetch. It is cancelled in onDestroy and cleared by postTrackInfo once a
	 * result is posted.
	 */
	TrackInfoTask infoTask;
	/**
	 * Compared by isNewHtml against a live stream's URI. It is written only from saved state and
	 * kept in the bundle across restarts.
	 */
	volatile String lastHtml;	
	/**
	 * Set when the spinner is requested before the refresh menu item exists. onCreateOptionsMenu
	 * applies it once the item is created.
	 */
	private boolean showRefreshProgress;
	/**
	 * Decides whether onCreateOptionsMenu keeps the refresh item. It is set only for expandable
	 * playlists.
	 */
	private boolean needRefreshAction;
	Playlist playlist;
	PlaylistLoader playlistLoader;

	/**
	 * Set in onRetainNonConfigurationInstance and cleared again in onPause.
	 */
	private boolean retainingConfig;
	private boolean playlistExpandable;
	/**
	 * Checked and cleared by bindListAdapter. onCreate resets it to false.
	 */
	boolean pendingAutoplay;

	// Offset added to list positions to get playlist indexes.
	private int listOffset;

	private Audio63254$PlaylistManagerReceiver playlistManagerReceiver;
	private Parcelable listState;
	
	static boolean firstRun = true;
	private static HomeAsUpChecker themeHelper = new HomeAsUpChecker();
	
	SeekBar        seekBar;
	TextView       timeCurrentView;
	private TextView trackTitleView;
	private TextView timeTotalView;
	private ImageView backgroundImage;
	/**
	 * -1 means not yet resolved. onCreate looks it up only then, and it is passed to every
	 * ThemeHelper call.
	 */
	int themeIndex = -1;
	
	AudioService   audioService;
	private Audio63254$AudioServiceReceiver audioServiceReceiver;
	AudioCacheService audioCacheService;
	/**
	 * Set only by code outside this class.
	 */
	boolean cacheServiceBound;
	boolean blinkOn = false;
	private Audio63254$SetRingtoneReceiver  setRingtoneReceiver;
	
    /**
     * serviceBound and serviceBinding together stop onStart and playTrackAt from binding twice.
     * serviceBinding covers the gap between bindService and the connection callback.
     */
    boolean serviceBound = false;
    private boolean serviceBinding = false;
    
	private static final String PLAYLIST_FILENAME = "Audio63254_playlist.json";
	private static final String PLAYLIST_FILES_ASSET = "Audio63254/playlist_469901_499528_63254";
	/**
	 * Created with the activity, so posted runnables run on the thread that constructed it.
	 */
	private final Handler handler = new Handler();
    /**
     * Recorded in onCreate and not read elsewhere in this class.
     */
    private int displayRotation = -1;

	/**
	 * Ids shared by showDialog, onCreateDialog and onPrepareDialog.
	 */
	private final static int DIALOG_ABOUT = 0;
    private final static int DIALOG_TRACK_INFO = 2;
    private final static int DIALOG_GET_TRACK_INFO = 3;

	/**
	 * Bundle keys for onSaveInstanceState and the matching reads in onCreate and
	 * onRestoreInstanceState.
	 */
	private final static String TOKEN_GET_TRACK_INFO = "GettingTrackInfo";
	private final static String TOKEN_TRACK_INFO_TITLE = "TrackInfoTitle";
	private final static String TOKEN_TRACK_INFO_ARTIST = "TrackInfoArtist";
	private final static String TOKEN_TRACK_INFO_ALBUM = "TrackInfoAlbum";
	private final static String TOKEN_TRACK_INFO_YEAR = "TrackInfoYear";
	private final static String TOKEN_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
	private final static String TOKEN_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
	private final static String TOKEN_TRACK_INFO_SCROLLY = "TrackInfoScrollY";
	private final static String TOKEN_LAST_BAD7_HTML = "LastBad7Html";
	private final static String TOKEN_LIST_STATE = "listState";
	private final static String TOKEN_SHOWING_TRACK_INFO = "ShowingTrackInfo";
    private final static String showRefreshProgressToken = "StartProgressWhenActionReady";
	private final static String needRefreshActionToken = "NeedRefreshAction";
	private final static String playlistExpandableToken = "PlaylistIsExpandable";
	private final static String statusTitleToken = "StatusText";
	private final static String listIndexKey = "listIndex";
	private final static String listTopKey = "listTop";

	/**
	 * Intent extras sent to the audio service, holding the playlist index to play and the player
	 * type.
	 */
	private static final String audioTrackKey = "com.weldenia.ghinwa2016.extra.TRACK_INDEX";
	private static final String audioPlayerTypeKey = "com.weldenia.ghinwa2016.extra.PLAYER_TYPE";

	/**
	 * Preferences file holding the playlist and repeat mode names. It is separate from
	 * getPreferences, which stores the list scroll position and player state.
	 */
	private static final String PREFS_FILE = "com.weldenia.ghinwa2016.AudioActivity";
	private static final String PLAYLIST_MODE = "PLAYLIST_MODE";
	private static final String REPEAT_MODE = "REPEAT_MODE";
	private static final String PLAYER_STATE = "playerState";
	private static final String CURRENT_TRACK = "currentTrack";
    String statusText;

	/**
	 * Connection objects passed to bindService. The player connection is unbound in onStop.
	 */
	private ServiceConnection playerConnection = new AudioServiceConnection6(this); 
	private ServiceConnection managerConnection = new CacheServiceConnection18(this); 
    /**
     * Started while paused and stopped in every other state. progressUpdater is posted one second
     * after refreshSeekBar runs during playback.
     */
    ProgressTicker progressTicker = new ProgressTicker(new BlinkRunnable11(this));
    Runnable progressUpdater = new ProgressUpdateRunnable9(this);
    
	/**
	 * Builds "title (artist, album, year)" with missing parts and their commas dropped, adds the
	 * URI for items that show it, and wraps the whole in the listening_to string. Example: title
	 * "Song", no artist, album "Best", year "2001" gives "Song (Best, 2001)". With no title only
	 * the URI is used, and a null or empty URI gives an empty inner text.
	 */
	private String buildNowPlayingText(AudioItem item) {
		String nowPlaying = "";
		boolean itemIsRemote = false;
		if (item != null) {
			String title = item.getTitle();
			if (title != null && title.length() > 0) {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				
				boolean haveArtist = (artist != null && artist.length() > 0);
				boolean haveAlbum = (album != null && album.length() > 0);
				boolean haveYear = (year != null && year.length() > 0);

				nowPlaying += title;
				if (haveArtist || haveAlbum || haveYear) {
					nowPlaying += " (";
					if (haveArtist) {
						nowPlaying += artist;
						if (haveAlbum) {
							nowPlaying += ", " + album;
						}
						if (haveYear) {
							nowPlaying += ", " + year;
						}
					}
					else if (haveAlbum) {
						nowPlaying += album;
						if (haveYear) {
							nowPlaying += ", " + year;
						}
					}
					else if (haveYear) {
						nowPlaying += year;
					}
					nowPlaying += ")";
				}
				itemIsRemote = item.showsUri();
				if (itemIsRemote) {
					if (nowPlaying.length() > 0) nowPlaying += " ";
					nowPlaying += item.getUri();
				}
			}
			else {
				nowPlaying = item.getUri();
				if (nowPlaying != null && nowPlaying.length() > 0) {
					nowPlaying = item.getUri();
				}
				else {
					nowPlaying = "";
				}
			}
		}
		
		String status = getString(R.string.listening_to, nowPlaying);
		return status;
	}
	
	/**
	 * Despite the variable name, this returns true when the string is non-null and differs from
	 * lastHtml. Null input always returns false.
	 */
	boolean isNewHtml(String testString) {
		boolean badHtml = (testString != null && !testString.equals(lastHtml));
		return badHtml;
	}

	// Fills the track info fields from the item and, when available, its stream metadata.
	void fillTrackInfo(AudioItem item, StreamMetadata metadata) {
		// Reference comparison: only the exact object returned by StreamMetadata.empty() counts as
		// no metadata. When metadata is present, the title gets the song title after a blank line
		// and the shoutcast field gets status, listener counts and bitrate, one per line. Artist,
		// album and year are always cleared, so onPrepareDialog hides those rows.
		if (metadata != null && metadata != StreamMetadata.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
			}
			else {
				trackInfoTitle = item.getTitle();
			}
			// A non-zero status reads as online and zero as offline.
			trackInfoShoutcast = new StringBuilder()
				.append(metadata.getStatus() != 0 ? getString(R.string.metadata_status_online) : getString(R.string.metadata_status_offline))
				.append(lineSeparator)
				.append(getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners()))
				.append(lineSeparator)
				.append(getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()))
				.append(lineSeparator)
				.append(getString(R.string.metadata_max_listeners, metadata.getMaxListeners()))
				.append(lineSeparator)
				.append(getString(R.string.metadata_bitrate, metadata.getBitrate()))
				.toString();
		}
		else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	/**
	 * Requires a bound cache service and a non-empty URI, then checks that the file exists at the
	 * path the service maps the URI to.
	 */
	boolean isCached(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getFilePath(uri)).exists();
	}

	/*
	 * Update the audio service with the new playlist attributes.
	 */
	void syncServicePlaylist(Playlist newPlaylist) {
		// With no service or a null playlist, nothing happens. If the service has no playlist, it
		// simply receives newPlaylist. Otherwise newPlaylist takes over the service's current
		// index and player state before being handed over.
		if (audioService != null && newPlaylist != null) {
			Playlist audioServicePlaylist = audioService.getPlaylist();
			if (audioServicePlaylist != null) {
				Playlist.validate();
				// This compares against the playlist field, not the argument. The manager receiver
				// assigns the argument to that field before calling, so both refer to the same
				// playlist there.
				if (!audioServicePlaylist.sameAs(playlist)) {
					// If the service's playlist is a different playlist from newPlaylist, the
					// method returns and the service keeps its own playlist.
					if (!audioServicePlaylist.matches(newPlaylist)) {
						return;
					}
					int currentIndex = audioServicePlaylist.getCurrentIndex(); 
					// The service's index is trusted only if its playlist holds the service's
					// current item at that index. Otherwise the item is looked up in newPlaylist,
					// first by identity and then by URI, and -1 means not found.
					if (currentIndex == -1 || !AudioItem.isSame(audioServicePlaylist.getItem(currentIndex), audioService.getCurrentItem())) {
						AudioItem item = audioService.getCurrentItem();
						if (item != null) {
							currentIndex = newPlaylist.indexOf(item);
							if (currentIndex == -1) {
								currentIndex = newPlaylist.indexOfUri(item.getUri());
							}
						}
						else {
							currentIndex = -1;
						}
					}
					// An invalid index such as -1 leaves newPlaylist's own current index
					// unchanged.
					if (newPlaylist.isValidIndex(currentIndex)) {
						newPlaylist.setCurrentIndex(currentIndex);
					}
				}
				newPlaylist.setPlayerState(audioService.getState());
			}
			// The refresh after setPlaylist follows the same order used everywhere the service's
			// playlist is replaced.
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

	/**
	 * Does nothing until timeCurrentView has been looked up, usually by setTimeCurrent. Otherwise
	 * it stops the ticker and leaves the current-time text visible.
	 */
	void stopProgressTicker() {
		if (progressTicker != null && timeCurrentView != null) {
			progressTicker.stop();
			timeCurrentView.setVisibility(View.VISIBLE);
		}
	}

	void startProgressTicker() {
		if (progressTicker != null) {
			progressTicker.start();
		}
	}

	/**
	 * The seek bar is looked up again when missing because onStop nulls the cached reference.
	 */
	void resetSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setTimeCurrent("0:00");
	}

	void updateModeIndicators() {
		updateShuffleIndicator(getPlaylistMode());
		updateRepeatIndicator(getRepeatMode());
	}
	
	/**
	 * Only the three RingtoneManager types are accepted. Any other value throws
	 * IllegalArgumentException, which setAsSound lets escape.
	 */
	private String getSoundTypeName (int soundType) {
		String name = null;
		switch (soundType) {
			case android.media.RingtoneManager.TYPE_RINGTONE: {
				name = getString(R.string.ringtone);
				break;
			}
			case android.media.RingtoneManager.TYPE_NOTIFICATION: {
				name = getString(R.string.notification_sound);
				break;
			}
			case android.media.RingtoneManager.TYPE_ALARM: {
				name = getString(R.string.alarm_sound);
				break;
			}
			default: {
				throw new IllegalArgumentException("Invalid type: " + soundType);
			}
		}
		
		return name;
	}
	
	/**
	 * The checks run in order: mounted external storage, a playlist, a valid index, not a live
	 * stream, and for ringtones isPhoneIdle. The first one that fails shows its toast. On success
	 * SetRingtoneService receives the item, the playlist folder and the type, and reports back
	 * through the actions SetRingtoneReceiver listens for.
	 */
	private void setAsSound(int position, int soundType) {
		boolean sdcard = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
		if (sdcard) {
			if (playlist != null) {
				AudioItem item = null;
				if (playlist.isValidIndex(position)) {
					// The position already includes listOffset, because onContextItemSelected adds
					// it.
					item = playlist.getItem(position);
				}
				if (item != null) {
					if (item.getMediaType().isLiveStream()) {
						String soundTypeName = getSoundTypeName(soundType);
						Toast.makeText(Audio63254.this, getString(R.string.unable_to_set_live_stream, soundTypeName), Toast.LENGTH_LONG).show();
					}
					else if (isPhoneIdle() || soundType != android.media.RingtoneManager.TYPE_RINGTONE) {
						Intent service = new Intent(Audio63254.this, SetRingtoneService.class);
						service.putExtra("com.weldenia.ghinwa2016.SetRingtoneService.AUDIO_ITEM", item);
						service.putExtra("com.weldenia.ghinwa2016.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						service.putExtra("com.weldenia.ghinwa2016.SetRingtoneService.RINGTONE_TYPE", soundType);
						startService(service);
					}
					else {
						Toast.makeText(Audio63254.this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					}
				}
				else {
					Toast.makeText(Audio63254.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			}
			else {
				Toast.makeText(Audio63254.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else {
			String soundTypeName = getSoundTypeName(soundType);
			Toast.makeText(Audio63254.this, getString(R.string.unable_to_set_no_external_storage, soundTypeName), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the manager to load the saved playlist file, accepting it only if it is no older than
	 * maxAgeMilliSeconds. The manager answers with the LOADED or NOT_LOADED broadcasts handled by
	 * the manager receiver.
	 */
	private void startPlaylistManagerLoad(long maxAgeMilliSeconds) {
		Intent intent = new Intent("com.weldenia.ghinwa2016.Audio63254.PlaylistManager.action.LOAD", null, this, Audio63254_PlaylistManager.class);
		intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliSeconds);
		startService(intent);
	}

	void bindListAdapter(ListView listView) {
		if (listView != null) {
			// The first call creates the adapter. Later calls swap the playlist into the existing
			// adapter, so the list keeps its adapter across reloads.
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(Audio63254.this, playlist, R.layout.audio_list_row_audio63254));
			}
			else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
    			if (adapter != null) {
					adapter.setPlaylist(playlist);
    			}
			}
						
			// These values are written by savePositionState. With none saved, the list starts at
			// row 0 with no offset.
			SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
			if (prefs != null) {
				int listIndex = prefs.getInt(listIndexKey, 0);
				int listTop = prefs.getInt(listTopKey, 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}

			// Autoplay starts track 0 only if the service is idle, or paused on a different
			// playlist. The flag is cleared once checked, so it fires at most once.
			if (pendingAutoplay && playlist != null && audioService != null) {
				boolean sameState = playlist.matches(audioService.getPlaylist());
				if (audioService.isIdle() || (audioService.isPaused() && !sameState)) {
					playTrackAt(0);
				}
				pendingAutoplay = false;
			}
		}
	}

	/**
	 * Clears the running task and pending item first, so a later onPrepareDialog does not treat
	 * the fetch as still pending. The result is then handed to the UI thread through the handler.
	 */
	void postTrackInfo(AudioItem item, StreamMetadata metadata)
	{
		infoTask = null;
		pendingTrackItem = null;
		if (handler != null) {
			handler.post(new PlayTrackRunnable7(this, item, metadata));
		}
	}

	/**
	 * statusText keeps the title so it survives rotation through the saved bundle. The receivers
	 * also compare it against no_track.
	 */
	final void setTrackTitle(String text)
	{
		statusText = text;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}

	/**
	 * The seek bar is looked up on every call because onStop nulls it. It is enabled only while
	 * the service is on this playlist. A position or duration of -1 shows 0:00. progressUpdater is
	 * posted after one second only while playing. A fresh listener is attached each time.
	 */
	final void refreshSeekBar()
	{
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService == null || !isPlayingPlaylist()) {
				seekBar.setEnabled(false);
			}
			else {
				seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
					seekBar.setMax(audioService.getDuration());
		        	// trackTitleView is null right after playTrackAt or onStop, so the title is
		        	// set from the service only then.
		        	if (trackTitleView == null) {
	        			setTrackTitle(audioService.getNowPlayingText());
		        	}
					int seekPosition = audioService.getPosition();
					if (seekPosition != -1) {
						seekBar.setProgress(seekPosition);
	                	setTimeCurrent(TimeFormatter.format(seekPosition));
					}
					else {
						seekBar.setProgress(0);
	                	setTimeCurrent("0:00");
					}
					int seekMax = audioService.getDuration();
					if (seekMax != -1) {
						setTimeTotal(TimeFormatter.format(seekMax));
					}
					else {
						setTimeTotal("0:00");
					}
	                if (audioService.isPlaying()) {
	                	seekBar.postDelayed(progressUpdater, 1000L);
	                }
				}
				else {
					seekBar.setProgress(0);
				}
				
				seekBar.setOnSeekBarChangeListener(new SeekBarListener9(this));
				updatePlayPauseButtons(audioService.isPlaying());
			}
		}
	}

	/**
	 * Sets the local index, hands the playlist to the service with auto-resume off, then starts
	 * the service's play action with the index. Clearing trackTitleView makes the next
	 * refreshSeekBar set the title. If the service is not bound yet it is bound now; otherwise the
	 * seek bar is refreshed at once.
	 */
	void playTrackAt(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		if ((AudioItem) getListAdapter().getItem(index) != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.refresh();
				audioService.setAutoResume(false);

				Intent intent = new Intent(audioService.getPlayAction(), null, Audio63254.this, audioService.getClass());
				intent.putExtra(Audio63254.audioTrackKey, index);
				startService(intent);
				trackTitleView = null;
				if (!serviceBound) {
					serviceBinding = true;
					bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
				}
				else {
					refreshSeekBar();
				}
			}
		}
	}

	/**
	 * Play sends the playlist's current index, or 0 when there is no playlist. Previous and next
	 * go to the service while it is on this playlist; otherwise they only move the local index and
	 * redraw the list.
	 */
	@Override
	public void onClick(View view)
	{
		if (view != null) {
			int id = view.getId();
			if (id == R.id.play) {
				if (audioService != null) {	
	                audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent intent = new Intent(audioService.getPlayAction(), null, Audio63254.this, audioService.getClass());
					int currentIndex = (playlist != null) ? playlist.getCurrentIndex() : 0;
					intent.putExtra(audioTrackKey, currentIndex);
					intent.putExtra(audioPlayerTypeKey, 0);
					startService(intent);
				}
			}
			else if (id == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(
						audioService.getPauseAction(),
						null,
						Audio63254.this,
						audioService.getClass()));
				}
			}
			else if (id == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(
						audioService.getStopAction(),
						null,
						Audio63254.this,
						audioService.getClass()));
				}
			}
			else if (id == R.id.prev) {
				if (isPlayingPlaylist()) {
					startService(new Intent(
						audioService.getPreviousAction(),
						null,
						Audio63254.this,
						audioService.getClass()));
				}
				else if (playlist != null) {
					playlist.previous();
					BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
					if (listAdapter != null) {
						listAdapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(Audio63254.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (id == R.id.next) {
				if (isPlayingPlaylist()) {
					startService(new Intent(
						audioService.getNextAction(),
						null,
						Audio63254.this,
						audioService.getClass()));
				}
				else if (playlist != null) {
					playlist.next(AdvanceReason.MANUAL);
					BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
					if (listAdapter != null) {
						listAdapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(Audio63254.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			}
			else if (id == R.id.indicator_shuffle_box) {
	        	// This toggles between SEQUENTIAL and SHUFFLE. Any mode other than SEQUENTIAL
	        	// switches to SEQUENTIAL.
	        	PlaylistMode mode = getPlaylistMode();
	        	if (mode == PlaylistMode.SEQUENTIAL) {
	        		setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
	        	}
	        	else {
	        		setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
	        	}
			}
			else if (id == R.id.indicator_repeat_box) {
	        	// This cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast naming
	        	// the new mode.
	        	RepeatMode repeatMode = getRepeatMode();
	        	switch (repeatMode) {
	        		case OFF:           setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song)); break;
	        		case ONE_TRACK:     setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs)); break;
	        		case ALL_TRACKS:    setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off)); break;
	        		default:            break;
	        	}
			}
		}
	}

	/**
	 * Modes outside the handled cases show the off icon. The method does nothing if the layout has
	 * no indicator.
	 */
	private void updateShuffleIndicator(PlaylistMode mode) {
		ImageView indicator = (ImageView) findViewById(R.id.indicator_shuffle);
		if (indicator != null) {
    		switch (mode) {
	    		case SEQUENTIAL:  
	    			indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off)); 
	    			break;
	    		case SHUFFLE: 
	    			indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on)); 
	    			break;
	    		default:        
	    			indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off)); 
	    			break;
    		}
		}
	}

	/**
	 * Modes outside the handled cases show the off icon.
	 */
	private void updateRepeatIndicator(RepeatMode mode) {
		ImageView indicator = (ImageView) findViewById(R.id.indicator_repeat);
		if (indicator != null) {
    		switch (mode) {
	    		case OFF:        
	    			indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off)); 
	    			break;
	    		case ONE_TRACK:  
	    			indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one)); 
	    			break;
	    		case ALL_TRACKS: 
	    			indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all)); 
	    			break;
	    		default:         
	    			indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off)); 
	    			break;
    		}
		}
	}

	/**
	 * The local playlist is reordered when shuffling. The service's playlist is reshuffled only if
	 * its order differs from the local one, so an order that already matches is not shuffled
	 * again. The mode name is committed to PREFS_FILE, which getPlaylistMode reads. A null or
	 * empty message, as sent from the options menu, shows no toast.
	 */
	private void setPlaylistMode(PlaylistMode mode, String msg) {
    	if (playlist != null) {
    		playlist.setPlaylistMode(mode);
    		if (mode == PlaylistMode.SHUFFLE) {
    			playlist.shuffle();
    		}
    	}

    	Playlist currentPlaylist = audioService != null ? audioService.getPlaylist() : null;
    	if (currentPlaylist != null) {
    		currentPlaylist.setPlaylistMode(mode);
    		if (mode == PlaylistMode.SHUFFLE) {
    			if (playlist == null || !currentPlaylist.hasSameOrder(playlist)) {
    				currentPlaylist.shuffle();
    			}
    		}
    	}
    	
    	updateShuffleIndicator(mode);

		SharedPreferences prefs = this.getSharedPreferences(PREFS_FILE, MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
			    editor.putString(PLAYLIST_MODE, mode.name());
			    editor.commit();
			}
		}

    	if (msg != null && msg.length() > 0) {
    		showToast(msg);
    	}
	}

	/**
	 * Applied to the service and the local playlist, then committed to PREFS_FILE for
	 * getRepeatMode.
	 */
	private void setRepeatMode(RepeatMode mode, String msg) {
    	if (audioService != null) {
    		audioService.setRepeatMode(mode);
    	}
		
    	if (playlist != null) {
    		playlist.setRepeatMode(mode);
    	}
    	
    	updateRepeatIndicator(mode);
		
		SharedPreferences prefs = this.getSharedPreferences(PREFS_FILE, MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
			    editor.putString(REPEAT_MODE, mode.name());
			    editor.commit();
			}
		}

    	if (msg != null && msg.length() > 0) {
    		showToast(msg);
    	}
	}

	/**
	 * The pause button is shown only when playing is true and the service is on this playlist.
	 * Otherwise the play button is shown. For example, if the service plays a different playlist,
	 * the play button stays visible even though playing is true.
	 */
	void updatePlayPauseButtons(boolean playing) {
		boolean showPlayPauseButtons = (playing && isPlayingPlaylist());
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
 		if (playButton != null) {
 			if (showPlayPauseButtons) {
 				playButton.setVisibility(View.GONE);
 			}
 			else {
 				playButton.setVisibility(View.VISIBLE);
 			}
 		}
 		if (pauseButton == null) {
 			pauseButton = (ImageButton) findViewById(R.id.pause);
 		}
 		if (pauseButton != null) {
 			if (showPlayPauseButtons) {
 				pauseButton.setVisibility(View.VISIBLE);
 			}
 			else {
 				pauseButton.setVisibility(View.GONE);
 			}
 		}
	}
	
	/**
	 * Builds an empty playlist for the asset name and stores it as the manager's current playlist,
	 * then starts EXPAND with the resource array ids and a request to save afterwards. The spinner
	 * stays until EXPANDED or ERROR arrives. If the build fails, the current playlist is bound as
	 * is.
	 */
	final void expandPlaylist()
	{
		Intent intent = new Intent("com.weldenia.ghinwa2016.Audio63254.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio63254_PlaylistManager.class);
        Playlist newPlaylist = new PlaylistExpander(this)
        	.setName(PLAYLIST_FILES_ASSET)
        	.setSource(PlaylistSource.AUTOMATIC)
        	.setPlaylistMode(getPlaylistMode())
        	.setRepeatMode(getRepeatMode())
        	.setOwner(getClass().getName())
        	.build();
       
        if (newPlaylist != null) {
			Audio63254_PlaylistManager.setCurrentPlaylist(newPlaylist);
			intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.FILES_RES_ID", R.array.Audio63254_track_files);
			intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio63254_track_titles);
			intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio63254_track_descriptions);
			intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio63254_track_types);
			intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
			intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshAction();
		}
		else {
			Toast.makeText(Audio63254.this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			bindListAdapter(getListView());
		}
	}

	/**
	 * Returns true when the telephony service is unavailable or the device's phone type is
	 * anything other than PHONE_TYPE_NONE. Call state is not consulted. The result gates the
	 * ringtone menu entry and ringtone assignment.
	 */
	private boolean isPhoneIdle() {
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}
	
	/**
	 * Also clears the pending flag, so a later onCreateOptionsMenu does not restart the spinner.
	 */
	final void hideRefreshAction()
	{
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		showRefreshProgress = false;
	}

	/**
	 * The bind happens once per start, guarded by serviceBound and serviceBinding. The receivers
	 * are created only when null, and onStop nulls them, so each start registers a fresh set. The
	 * final refreshSeekBar leaves the bar disabled until the service connection supplies
	 * audioService.
	 */
	@Override
	protected void onStart()
	{
		super.onStart();

		ActivityHooks.onStart(this);
		
		ThemeHelper.updateActionBar(getSupportActionBar(), themeIndex);

		streamType = PodcastPreferences.getStreamType(this);
        
    	if (!serviceBound && !serviceBinding) {
        	serviceBinding = true;
        	// START with player type 0 is the same player type onClick sends with play.
        	Intent intent = new Intent("com.weldenia.ghinwa2016.audio.action.START", null, this, AudioService.class);
        	intent.putExtra(audioPlayerTypeKey, 0);
            bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
    	}   
    	if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.weldenia.ghinwa2016.broadcast.STATE_CHANGED");
			filter.addAction("com.weldenia.ghinwa2016.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.weldenia.ghinwa2016.broadcast.POSITION_CHANGED");
			filter.addAction("com.weldenia.ghinwa2016.broadcast.TRACK_CHANGED");
			filter.addAction("com.weldenia.ghinwa2016.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			audioServiceReceiver = new Audio63254$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
        
    	if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.weldenia.ghinwa2016.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.weldenia.ghinwa2016.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			setRingtoneReceiver = new Audio63254$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}
        
    	if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.weldenia.ghinwa2016.Audio63254.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.weldenia.ghinwa2016.Audio63254.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.weldenia.ghinwa2016.Audio63254.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.weldenia.ghinwa2016.Audio63254.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.weldenia.ghinwa2016.Audio63254.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);

	    	playlistManagerReceiver = new Audio63254$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
 		}

		refreshSeekBar();
	}
	
	@Override
	public void onBackPressed()
	{
		ActivityHooks.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}


    /**
     * Inflates the controls, wires the buttons, applies the theme and restores dialog and refresh
     * state, then obtains the playlist. Expandable playlists are requested from the manager,
     * others are built directly from resource arrays and bound. If the manager is already busy,
     * nothing is requested and its broadcast supplies the playlist.
     */
    @Override
	public void onCreate(Bundle savedInstanceState)
	{
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        
		ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);
		if (controlsStub != null) {
			controlsStub.setLayoutResource(R.layout.music_controls);
			// NO_ID keeps the inflated layout's own id instead of replacing it with the stub's id.
			controlsStub.setInflatedId(View.NO_ID);
			
			View controlsView = controlsStub.inflate();
			if (controlsView == null) {
				controlsStub.setVisibility(View.GONE);
			}
			else {
				TextView tv = (TextView) controlsView.findViewById(R.id.track_title);
				if (tv != null) {
					// If the color fails to parse, the title keeps its layout color.
					try {
						tv.setTextColor(ColorParser.parseColor("#bebebe"));
					}
					catch (IllegalArgumentException e) {}
				}
			}
		}
        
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
        
        ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
        if (prevButton != null) {
        	prevButton.setOnClickListener(this);
        }
        ImageButton nextButton = (ImageButton) findViewById(R.id.next);
        if (nextButton != null) {
        	nextButton.setOnClickListener(this);
        }

        View shuffleBox = findViewById(R.id.indicator_shuffle_box);
        if (shuffleBox != null) {
        	shuffleBox.setOnClickListener(this);
        }
        View repeatBox = findViewById(R.id.indicator_repeat_box);
        if (repeatBox != null) {
        	repeatBox.setOnClickListener(this);
        }
        
		if (themeIndex == -1) {
			themeIndex = ThemeHelper.getThemeId(this);
		}

		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ThemeHelper.setupActionBar(actionBar, false, themeHelper.shouldUseHomeAsUp(this, "classic"));
			ThemeHelper.applyTheme(this, actionBar, themeIndex);
		}
		
		ListView listView = getListView();
		registerForContextMenu(listView);
		
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
    		ImageLoader.setImage(backgroundImage, getResources(), R.drawable.audio63254_background_image);
		}
		
    	boolean haveTrackInfo = false;
    	if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean(TOKEN_SHOWING_TRACK_INFO);
			lastHtml = savedInstanceState.getString(TOKEN_LAST_BAD7_HTML);
			String log = "got mLastBad7Html: " + lastHtml;
			pendingTrackItem = (AudioItem) savedInstanceState.getParcelable(TOKEN_GET_TRACK_INFO);
			// Either a pending fetch or an open dialog counts as restored track info. This forces
			// a fresh load below.
			haveTrackInfo = (pendingTrackItem != null) || showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString(TOKEN_TRACK_INFO_TITLE);
			trackInfoAlbum = savedInstanceState.getString(TOKEN_TRACK_INFO_ALBUM);
			trackInfoArtist = savedInstanceState.getString(TOKEN_TRACK_INFO_ARTIST);
			trackInfoYear = savedInstanceState.getString(TOKEN_TRACK_INFO_YEAR);
			trackInfoShoutcast = savedInstanceState.getString(TOKEN_TRACK_INFO_SHOUTCAST);
			trackInfoDescription = savedInstanceState.getString(TOKEN_TRACK_INFO_DESCRIPTION);
			trackInfoScrollY = savedInstanceState.getInt(TOKEN_TRACK_INFO_SCROLLY, 0);
			statusText = savedInstanceState.getString(statusTitleToken);
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			
            showRefreshProgress = savedInstanceState.getBoolean(showRefreshProgressToken);
	        needRefreshAction = savedInstanceState.getBoolean(needRefreshActionToken);
	        playlistExpandable = savedInstanceState.getBoolean(playlistExpandableToken);
    	}

    	// Autoplay is never requested here, so bindListAdapter's autoplay branch is skipped for
    	// this activity.
    	pendingAutoplay = false;
	    if (!Audio63254_PlaylistManager.isLoadingOrExpanding(this)) {
	        playlistExpandable = Playlist.isExpandable(this, R.array.Audio63254_track_types, R.array.Audio63254_track_files);
	        if (playlistExpandable) {
	        	needRefreshAction = true;
	        	// With track info restored, a max age of 0 forces a reload. Otherwise a file up to
	        	// 86400000 ms (24 hours) old is accepted.
	        	startPlaylistManagerLoad(showingTrackInfo || haveTrackInfo ? 0L : 86400000L);
	        }
	        else {
		    	playlist = new PlaylistExpander(this)
		    	.setName(PLAYLIST_FILES_ASSET)
		    	.setTracks(this, R.array.Audio63254_track_files, R.array.Audio63254_track_titles, R.array.Audio63254_track_descriptions, R.array.Audio63254_track_types)
	        	.setSource(PlaylistSource.AUTOMATIC)
	        	.setPlaylistMode(getPlaylistMode())
	        	.setRepeatMode(getRepeatMode())
	        	.setOwner(getClass().getName())
	        	.build();
	        	bindListAdapter(listView);
	        }
	    }
	    else {
	    	// This local firstRun shadows the static field and is true only when there is no saved
	    	// state. Only then are the expandable and refresh flags recomputed, since otherwise
	    	// they were restored above.
	    	boolean firstRun = (savedInstanceState == null);
	    	if (firstRun) {
	    		playlistExpandable = Playlist.isExpandable(this, R.array.Audio63254_track_types, R.array.Audio63254_track_files);
	    		needRefreshAction = playlistExpandable;
	    	}
	    	boolean isExpanding = Audio63254_PlaylistManager.isExpanding(this);
	    	if (isExpanding) {
	        	showRefreshAction();
	        }
	    }

		// The volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LinearLayout contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
		ActivityHooks.onCreate(this, contentLayout);
		
		WindowHelper.apply(this);

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
	}

	/**
	 * Each entry carries the clicked list position as its item id and the action as its group: 1
	 * ringtone, 2 notification, 3 alarm, 4 share, 6 track info. onContextItemSelected decodes
	 * them. No entries are added for an invalid index.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, view, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// listOffset converts the list position to a playlist index.
		int index = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(index)) {
	    	AudioItem item = playlist.getItem(index);
	    	if (item != null) {
	    		menu.setHeaderTitle(item.getTitle());
	    		menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			}
			else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
	    	
	    	if (ringtoneAllowed && isPhoneIdle()) {
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}
	    	if (notificationAllowed) {
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
	    	if (alarmAllowed) {
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
	    	if (shareAllowed) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * The track info dialog's view is kept in trackInfoView so onPrepareDialog and
	 * onSaveInstanceState can fill it and read its scroll position.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;
		switch (id) {
			case DIALOG_ABOUT: {
                dialog = AboutDialog.createAboutDialog(this);
                break;
            }
			case DIALOG_TRACK_INFO: {
    	        LayoutInflater factory = LayoutInflater.from(this);
    	        
    	        trackInfoView = factory.inflate(R.layout.audio_track_info, null);
    	        dialog = new AlertDialog.Builder(this)
		            .setTitle(R.string.track_info_dialog_title)
		            .setView(trackInfoView)
		            .setPositiveButton(android.R.string.ok, new ClickDismissListener22(this))
		            .setOnCancelListener(new CancelDismissListener2(this))
		            .create();
			    break;
			}
			case DIALOG_GET_TRACK_INFO: {
		    	ProgressDialog d = new ProgressDialog(this);
		    	dialog = d;
		    	d.setMessage(getString(R.string.getting_track_info));
		    	d.setIndeterminate(true);
		    	d.setOnCancelListener(new CancelTaskListener22(this));
				break;
			}
			default: {
				dialog = super.onCreateDialog(id);
				break;
			}
		}
		
		return dialog;
	}

	/**
	 * The share provider gets an intent built from what is playing at menu creation. The refresh
	 * item is kept only when needRefreshAction is set, and a spinner requested earlier is applied
	 * now that the item exists.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);

		if (shareMenuVisible) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider provider = (ShareActionProvider) item.getActionProvider();
				if (provider != null) {
					provider.setShareHistoryFileName("share_history.xml");
					provider.setShareIntent(buildShareIntent());
				}
			}
		}
		else {
    		menu.removeItem(R.id.share);
		}

		inflater.inflate(R.menu.default_options_menu, menu);
		
    	if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (showRefreshProgress) {
            	showRefreshAction();
            }
    	}
    	else {
    		refreshMenuItem = null;
    		menu.removeItem(R.id.refresh);
    	}

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels the info fetch and drops the service reference and background drawables. Unbinding
	 * is left to onStop.
	 */
	@Override
	protected void onDestroy()
	{
		ActivityHooks.onDestroy(this);
		
		super.onDestroy();
	    AudioService destroyService = audioService;
	    if (infoTask != null) {
	    	infoTask.cancel(true);
	    	infoTask = null;
	    }
	    pendingTrackItem = null;
	    audioService = null;
	    
	    if (backgroundImage != null) {
	    	backgroundImage.setImageDrawable(null);
	    	backgroundImage.setBackgroundDrawable(null);
	    	backgroundImage = null;
	    }
	}

	/**
	 * A negative index is ignored. playTrackAt is called before the superclass handler.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		int index = position + listOffset;
		if (index >= 0) {
			playTrackAt(index);
		}
		super.onListItemClick(l, v, position, id);
	}

	/**
	 * The shuffle items return unconsumed after setting the mode, so ThemeHelper and the
	 * superclass also see them. The repeat items are consumed only when a playlist exists. The
	 * current-track item selects the service's current URI in the list, or shows a toast when
	 * nothing from this playlist is playing.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean consumed = true;
		switch (item.getItemId()) {
	        case R.id.refresh: {
	        	savePositionState();
	            expandPlaylist();
	            break;
	        }
            case R.id.stop: {
            	if (audioService != null) {
	                startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            	}
                break;
            }
            case R.id.share: {
                startActivity(buildShareIntent());
                break;
            }
	        case R.id.shuffle_mode_on: {
	        	setPlaylistMode(PlaylistMode.SHUFFLE, null);
	        	consumed = false;
	        	break;
	        }
	        case R.id.shuffle_mode_off: {
	        	setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
	        	consumed = false;
	        	break;
	        }
	        case R.id.repeat_mode_off: {
	        	if (playlist != null) {
	        		setRepeatMode(RepeatMode.OFF, null);
	        	}
	        	else {
	        		consumed = false;
	        	}
	        	break;
	        }
	        case R.id.repeat_mode_single: {
	        	if (playlist != null) {
	        		setRepeatMode(RepeatMode.ONE_TRACK, null);
	        	}
	        	else {
	        		consumed = false;
	        	}
	        	break;
	        }
	        case R.id.repeat_mode_all: {
	        	if (playlist != null) {
	        		setRepeatMode(RepeatMode.ALL_TRACKS, null);
	        	}
	        	else {
	        		consumed = false;
	        	}
	        	break;
	        }
        	case R.id.goto_current_track: {
            	if (playlist != null) {
            		AudioService currentService = audioService;
            		// isPlayingPlaylist already guarantees currentService is non-null.
            		if (isPlayingPlaylist() && currentService.getCurrentItem() != null) {
            			getListView().setSelection(playlist.indexOfUri(currentService.getCurrentItem().getUri()));
            			return true;
            		}
            	}
            	Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            	break;
        	}
	        default: {
	            consumed = false;
	            break;
	        }
		}

		if (!consumed) {
			consumed = ThemeHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
		}

		return consumed;
	}
	
	/**
	 * The list position is saved on every pause so bindListAdapter can restore it later.
	 */
	@Override
	protected void onPause()
	{
		ActivityHooks.onPause(this);
		super.onPause();
		savePositionState();
		retainingConfig = false;
	}
	
	/**
	 * For track info, each optional section is shown only when its text is non-empty; an empty
	 * title shows track_has_no_title. For the fetch dialog, the task is picked by item type: a
	 * live stream whose URI differs from lastHtml gets UrlInfoTask, while a URI equal to lastHtml
	 * posts empty metadata at once. A non-live asset gets MetadataLoadTask, and other items get
	 * StreamInfoTask.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);
		if (id == DIALOG_TRACK_INFO) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleTextView = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (titleTextView != null) {
					if (trackInfoTitle == null || trackInfoTitle.length() == 0) {
						titleTextView.setText(getString(R.string.track_has_no_title));
					}
					else {
						titleTextView.setText(trackInfoTitle);
					}
				}

				View artistHeadingView = trackInfoView.findViewById(R.id.artist_heading);
				View artistLineView = trackInfoView.findViewById(R.id.artist_line);
				TextView artistTextView = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeadingView != null) {
						artistHeadingView.setVisibility(View.VISIBLE);
					}
					if (artistLineView != null) {
						artistLineView.setVisibility(View.VISIBLE);
					}
					if (artistTextView != null) {
						artistTextView.setText(trackInfoArtist);
						artistTextView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (artistHeadingView != null) {
						artistHeadingView.setVisibility(View.GONE);
					}
					if (artistLineView != null) {
						artistLineView.setVisibility(View.GONE);
					}
					if (artistTextView != null) {
						artistTextView.setVisibility(View.GONE);
					}
				}
				
				View albumHeadingView = trackInfoView.findViewById(R.id.album_heading);
				View albumLineView = trackInfoView.findViewById(R.id.album_line);
				TextView albumTextView = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeadingView != null) {
						albumHeadingView.setVisibility(View.VISIBLE);
					}
					if (albumLineView != null) {
						albumLineView.setVisibility(View.VISIBLE);
					}
					if (albumTextView != null) {
						albumTextView.setText(trackInfoAlbum);
						albumTextView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (albumHeadingView != null) {
						albumHeadingView.setVisibility(View.GONE);
					}
					if (albumLineView != null) {
						albumLineView.setVisibility(View.GONE);
					}
					if (albumTextView != null) {
						albumTextView.setVisibility(View.GONE);
					}
				}
				
				View yearHeadingView = trackInfoView.findViewById(R.id.year_heading);
				View yearLineView = trackInfoView.findViewById(R.id.year_line);
				TextView yearTextView = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeadingView != null) {
						yearHeadingView.setVisibility(View.VISIBLE);
					}
					if (yearLineView != null) {
						yearLineView.setVisibility(View.VISIBLE);
					}
					if (yearTextView != null) {
						yearTextView.setText(trackInfoYear);
						yearTextView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (yearHeadingView != null) {
						yearHeadingView.setVisibility(View.GONE);
					}
					if (yearLineView != null) {
						yearLineView.setVisibility(View.GONE);
					}
					if (yearTextView != null) {
						yearTextView.setVisibility(View.GONE);
					}
				}
				
				View shoutcastHeadingView = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLineView = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastTextView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastHeadingView != null) {
						shoutcastHeadingView.setVisibility(View.VISIBLE);
					}
					if (shoutcastLineView != null) {
						shoutcastLineView.setVisibility(View.VISIBLE);
					}
					if (shoutcastTextView != null) {
						shoutcastTextView.setText(trackInfoShoutcast);
						shoutcastTextView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (shoutcastHeadingView != null) {
						shoutcastHeadingView.setVisibility(View.GONE);
					}
					if (shoutcastLineView != null) {
						shoutcastLineView.setVisibility(View.GONE);
					}
					if (shoutcastTextView != null) {
						shoutcastTextView.setVisibility(View.GONE);
					}
				}
				
				View descriptionHeadingView = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLineView = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionTextView = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descriptionHeadingView != null) {
						descriptionHeadingView.setVisibility(View.VISIBLE);
					}
					if (descriptionLineView != null) {
						descriptionLineView.setVisibility(View.VISIBLE);
					}
					if (descriptionTextView != null) {
						descriptionTextView.setText(trackInfoDescription);
						descriptionTextView.setVisibility(View.VISIBLE);
						ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// The scroll is posted so it runs after the description text has been
							// laid out.
							scrollView.post(new ScrollToEndRunnable22(this, scrollView));
						}
					}
				}
				else {
					if (descriptionHeadingView != null) {
						descriptionHeadingView.setVisibility(View.GONE);
					}
					if (descriptionLineView != null) {
						descriptionLineView.setVisibility(View.GONE);
					}
					if (descriptionTextView != null) {
						descriptionTextView.setVisibility(View.GONE);
					}
				}
			}
		}
		else if (id == DIALOG_GET_TRACK_INFO) {
			final AudioItem item = pendingTrackItem;
			if (item != null) {
                if (item.getMediaType().isLiveStream()) {
                    String html = item.getUri();
                    boolean newHtml = isNewHtml(html);
					if (newHtml) {
						pendingTrackItem = item;
						TrackLoadListener listener = new AudioItemListener2(this, item);
						UrlInfoTask task = new UrlInfoTask(listener); 
						infoTask = task;
						task.execute(item.getUri());
					}
					else {
						postTrackInfo(item, StreamMetadata.empty());
					}
				}
				else {
					pendingTrackItem = item;
					TrackInfoListener callback = new TrackInfoCallback22(this, item);
					if (item.isAsset()) {
						MetadataLoadTask task = new MetadataLoadTask(callback);
						infoTask = task;

						try {
							String path = item.getUri();
							String folder = (playlist != null) ? playlist.getFolder() : null;
							if (folder != null && !"".equals(folder)) {
								// Assets live under the playlist folder. For example, folder
								// "music" and URI "a.mp3" open "music/a.mp3".
								path = folder + "/" + path;
							}
    						AssetFileDescriptor fd = getAssets().openFd(path);
    						task.execute(fd);
						} catch (IOException e) {
							// When the asset cannot be opened, the same clean-up as postTrackInfo
							// runs and the item is reported without metadata.
							e.printStackTrace();

							infoTask = null;
							pendingTrackItem = null;
							if (handler != null) {
								handler.post(new TrackReadyRunnable22(this, item));
							}
						}
					}
					else {
						StreamInfoTask task = new StreamInfoTask(callback);
						infoTask = task;
						task.execute(item.getUri());
					}
				}
			}
			else {
				if (handler != null) {
					// With no pending item, an error is posted instead of starting a fetch.
					handler.post(new TrackInfoErrorRunnable22(this));
				}
			}
		}
	}

	/**
	 * Checks the submenu entries that match the modes stored in preferences. Unknown repeat modes
	 * check the off entry.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
    	MenuItem item = menu.findItem(R.id.shuffle_mode);
    	if (item != null) {
    		SubMenu subMenu = item.getSubMenu();
    		if (subMenu != null) {
                PlaylistMode mode = getPlaylistMode();
    			int checkId = (mode == PlaylistMode.SEQUENTIAL) ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
    			item = subMenu.findItem(checkId);
    			if (item != null) {
		            item.setChecked(true);
    			}
    		}
    	}
    	
		item = menu.findItem(R.id.repeat_mode);
		if (item != null) {
    		SubMenu subMenu = item.getSubMenu();
    		if (subMenu != null) {
		    	RepeatMode mode = getRepeatMode();
    			int checkId;
    			switch (mode) {
	    			case OFF:           checkId = R.id.repeat_mode_off; break;
	    			case ONE_TRACK:     checkId = R.id.repeat_mode_single; break;
	    			case ALL_TRACKS:    checkId = R.id.repeat_mode_all; break;
	    			default:            checkId = R.id.repeat_mode_off; break;
    			}
    			item = subMenu.findItem(checkId);
    			if (item != null) {
		            item.setChecked(true);
    			}
    		}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * After the activity returns from stopped, an expandable playlist is refreshed according to
	 * the manager's last status. EXPANDED starts a new expansion, and SAVED reloads the file with
	 * a 24-hour max age.
	 */
	@Override
	protected void onRestart()
	{
		super.onRestart();

		if (playlistExpandable) {
			ActivityHooks.onRestart();
			PlaylistStatus status = Audio63254_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED) {
		    	startPlaylistManagerLoad(86400000L);
		    }
		}
	}

	/**
	 * The list state is only stored here. onResume applies it once the list is ready, then clears
	 * it.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		listState = savedInstanceState.getParcelable(TOKEN_LIST_STATE);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}

		ActivityHooks.onResume(this);
	}

	/**
	 * Only flags that a configuration change is under way. No object of its own is retained.
	 */
	@Override
	public Object onRetainNonConfigurationInstance() 
	{
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Writes every key that onCreate and onRestoreInstanceState read back. The dialog's scroll
	 * offset is captured only while the dialog is showing. Otherwise the last captured value is
	 * not written, and restore falls back to 0.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);
		listState = getListView().onSaveInstanceState();
		savedInstanceState.putParcelable(TOKEN_LIST_STATE, listState);
		if (pendingTrackItem != null) {
			savedInstanceState.putParcelable(TOKEN_GET_TRACK_INFO, pendingTrackItem);
		}
		savedInstanceState.putString(TOKEN_LAST_BAD7_HTML, lastHtml);
		savedInstanceState.putBoolean(TOKEN_SHOWING_TRACK_INFO, showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				savedInstanceState.putInt(TOKEN_TRACK_INFO_SCROLLY, trackInfoScrollY);
			}
		}
		savedInstanceState.putString(TOKEN_TRACK_INFO_TITLE, trackInfoTitle);
		savedInstanceState.putString(TOKEN_TRACK_INFO_ALBUM, trackInfoAlbum);
		savedInstanceState.putString(TOKEN_TRACK_INFO_ARTIST, trackInfoArtist);
		savedInstanceState.putString(TOKEN_TRACK_INFO_YEAR, trackInfoYear);
		savedInstanceState.putString(TOKEN_TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
		savedInstanceState.putString(TOKEN_TRACK_INFO_DESCRIPTION, trackInfoDescription);
        savedInstanceState.putBoolean(showRefreshProgressToken, showRefreshProgress);
		savedInstanceState.putBoolean(needRefreshActionToken, needRefreshAction);
		savedInstanceState.putBoolean(playlistExpandableToken, playlistExpandable);
		savedInstanceState.putString(statusTitleToken, statusText);
	}

	/**
	 * The playlist is saved only if it is expandable and the manager is not already saving or
	 * expanding. The service is unbound, and each receiver is unregistered and nulled so onStart
	 * registers it again. The cached title and seek bar views are dropped so they are looked up
	 * afresh, and the spinner is hidden.
	 */
	@Override
	protected void onStop()
	{
		super.onStop();

		if (playlistExpandable && !Audio63254_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
    	
    	if (serviceBound) {
    		unbindService(playerConnection);
    		serviceBound = false;
    		serviceBinding = false;
    	}
    	
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}

		if (setRingtoneReceiver != null) {
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}
		
		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}

		trackTitleView = null;
    	seekBar = null;

		hideRefreshAction();	
		ActivityHooks.onStop(this);
	}

	@Override
	protected void onUserLeaveHint()
	{
	    AudioService audioService = this.audioService;
	}

	/**
	 * The item id is the list position and listOffset turns it into a playlist index. The group
	 * picks the action. Groups 11 to 19 cover downloads, playback and cache actions. They work
	 * through the cache service when it is bound and fall back to an intent when it is not. An
	 * item id of -1 goes straight to the superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item)
	{
		boolean handled = true;
		int position = item.getItemId();
		if (position != -1) {
			position += listOffset;
			switch (item.getGroupId()) {
				case 1: {
					if (ringtoneAllowed) {
						setAsSound(position, android.media.RingtoneManager.TYPE_RINGTONE);
					}
					break;
				}
				case 2: {
					if (notificationAllowed) {
						setAsSound(position, android.media.RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				}
				case 3: {
					if (alarmAllowed) {
						setAsSound(position, android.media.RingtoneManager.TYPE_ALARM);
					}
	                break;
				}
				case 4: {
					if (shareAllowed) {
						Intent intent = null;
						if (playlist != null) {
							AudioItem playlistItem = playlist.getItem(position);
							if (playlistItem != null) {
								String nowPlaying = buildNowPlayingText(playlistItem);
								if (nowPlaying.length() == 0) {
									// Falls back to the theme name when the built text is empty.
									nowPlaying = getString(R.string.listening_to, ThemeHelper.getThemeName(this, themeIndex)); 
								}
				
								intent = new Intent(android.content.Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
							}
							else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
						}
						else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
	                    if (intent != null) {
			                startActivity(intent);
	                    }
					}
	                break;
				}
				case 6: {
					if (playlist != null) {
						AudioItem playlistItem = playlist.getItem(position);
						if (playlistItem != null) {
							playlistItem.getMediaType().isLiveStream();
                            // The item is stored before showDialog, because onPrepareDialog reads
                            // pendingTrackItem to start the fetch.
                            pendingTrackItem = playlistItem;
							showDialog(DIALOG_GET_TRACK_INFO);
						}
					}
					break;
				}
				// Groups 11 and 12 both download, with autoplay on and off respectively. Live
				// streams and items that are not downloadable are skipped.
				case 11: {
					if (playlist != null) {
						AudioItem playlistItem = playlist.getItem(position);
						if (playlistItem != null && playlistItem.isDownloadable() && !playlistItem.getMediaType().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.startDownload(playlistItem.getUri(), false, true);
							}
							else {
								Intent i = new Intent("com.weldenia.ghinwa2016.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
	    						i.putExtra("com.weldenia.ghinwa2016.extra.FROM_URI", playlistItem.getUri());
								i.putExtra("com.weldenia.ghinwa2016.extra.AUTOPLAY", true);
	    						startService(i);
							}
						}
					}
					break;
				}
				case 12: {
					if (playlist != null) {
						AudioItem playlistItem = playlist.getItem(position);
						if (playlistItem != null && playlistItem.isDownloadable() && !playlistItem.getMediaType().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.startDownload(playlistItem.getUri(), false, false);
							}
							else {
								Intent i = new Intent("com.weldenia.ghinwa2016.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
	    						i.putExtra("com.weldenia.ghinwa2016.extra.FROM_URI", playlistItem.getUri());
								i.putExtra("com.weldenia.ghinwa2016.extra.AUTOPLAY", false);
	    						startService(i);
							}
						}
					}
					break;
				}
				case 13: {
					if (playlist != null && audioCacheService != null) {
						AudioItem playlistItem = playlist.getItem(position);
						if (playlistItem != null) {
							audioCacheService.cancelDownload(playlistItem.getUri());
						}
					}
					break;
				}
				case 14: {
					playTrackAt(position);
					break;
				}
				case 15: {
					playTrackAt(position);
					break;
				}
				// Pause and stop act only when the service is on this playlist and the chosen row
				// is its current index. Otherwise nothing is sent.
				case 16: {
					if (audioService != null && playlist != null) {
						boolean active = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
						if (active) {
							audioService.refresh();
							audioService.setAutoResume(false);
							startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
						}
					}
					break;
				}
				case 17: {
					if (audioService != null && playlist != null) {
						boolean active = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
						if (active) {
							audioService.refresh();
							audioService.setAutoResume(false);
							startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
						}
					}
					break;
				}
				// Resets a track to the start. The active track is also seeked to 0, while any
				// other track only has its cached progress cleared. The list is redrawn when
				// either happened.
				case 18: {
					if (audioService != null && playlist != null) {
						boolean active = playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position);
						boolean update = false;
						if (active) {
							audioService.refresh();
							audioService.setAutoResume(false);
	            			audioService.seekTo(0);
							if (audioCacheService != null) {
								audioCacheService.setProgress(playlist.getUri(position), 0);
							}
							update = true;
						}
						else if (audioCacheService != null) {
							audioCacheService.setProgress(playlist.getUri(position), 0);
							update = true;
						}
						if (update) {
							BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
							if (listAdapter != null) {
								listAdapter.notifyDataSetChanged();
							}
						}
					}
					break;
				}
				// Deletes the cached file through the bound cache service, or asks the cache
				// service to do so by intent when it is not bound.
				case 19: {
					if (playlist != null) {
						AudioItem playlistItem = playlist.getItem(position);
						if (playlistItem != null) {
							if (audioCacheService != null) {
								audioCacheService.deleteCachedFile(playlistItem.getUri());
							}
							else {
								Intent i = new Intent("com.weldenia.ghinwa2016.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
	    						i.putExtra("com.weldenia.ghinwa2016.extra.FROM_URI", playlistItem.getUri());
	    						startService(i);
							}
						}
					}
					break;
				}
				default: {
					handled = super.onContextItemSelected(item);
					break;
				}
			}
		}
		else {
			handled = super.onContextItemSelected(item);
		}
		
		return handled;
	}

	/**
	 * The playlist is handed over through the manager's static current playlist before the SAVE
	 * action starts.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.weldenia.ghinwa2016.Audio63254.PlaylistManager.action.SAVE", null, this, Audio63254_PlaylistManager.class);
		intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		Audio63254_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	/**
	 * Stores the first visible row and its top pixel offset; for example, row 12 scrolled up by 30
	 * px stores 12 and -30. bindListAdapter restores them with setSelectionFromTop. The player
	 * state name and current index are stored too when a playlist exists. commit writes
	 * synchronously.
	 */
	private void savePositionState()
	{
		int listIndex = getListView().getFirstVisiblePosition();
		View topView = getListView().getChildAt(0);
		int listTop = topView == null ? 0 : topView.getTop();

		SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt(listIndexKey, listIndex);
				editor.putInt(listTopKey, listTop);
				if (playlist != null) {
					editor.putString(PLAYER_STATE, playlist.getPlayerState().name());
					editor.putInt(CURRENT_TRACK, playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * Empty or null text shows nothing.
	 */
	private void showToast(String text)
	{
		if (text != null && text.length() > 0) {
			if (toast == null) {
				int duration = Toast.LENGTH_SHORT;
				toast = Toast.makeText(this, "", duration);
			}
			if (toast != null) {
				toast.setText(text);
				toast.show();
			}
		}
	}

	/**
	 * True whenever the service holds a playlist matching this one, whether playing, paused or
	 * stopped. Most UI updates and the receiver's filter depend on it.
	 */
	final boolean isPlayingPlaylist()
	{
		boolean isPlayingPlaylist = (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()));
		return isPlayingPlaylist;
	}

	/**
	 * The view is looked up lazily because onStop does not clear this reference while other cached
	 * views are cleared.
	 */
	final void setTimeCurrent(String text)
	{
		if (timeCurrentView == null) {
			timeCurrentView = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(text);
		}
	}

	private void setTimeTotal(String text)
	{
		if (timeTotalView == null) {
			timeTotalView = (TextView) findViewById(R.id.time_total);
		}
		if (timeTotalView != null) {
			timeTotalView.setText(text);
		}
	}

	/**
	 * Reads the stored name, defaulting to SEQUENTIAL. A stored name that is not a PlaylistMode
	 * makes valueOf throw. The playlist or service fallback is reached only if
	 * getSharedPreferences returns null.
	 */
	final PlaylistMode getPlaylistMode() {
		SharedPreferences prefs = this.getSharedPreferences(PREFS_FILE, MODE_PRIVATE);
		PlaylistMode mode = (prefs != null) ? PlaylistMode.valueOf(prefs.getString(PLAYLIST_MODE, PlaylistMode.SEQUENTIAL.name())) : null;
		if (mode == null) {
			mode = playlist != null ? playlist.getPlaylistMode() :
				(audioService != null ? audioService.getPlaylistMode() : PlaylistMode.SEQUENTIAL);
		}

		return mode;
	}

	/**
	 * Works the same way as getPlaylistMode, with OFF as the default.
	 */
	final RepeatMode getRepeatMode() {
		SharedPreferences prefs = this.getSharedPreferences(PREFS_FILE, MODE_PRIVATE);
		RepeatMode mode = (prefs != null) ? RepeatMode.valueOf(prefs.getString(REPEAT_MODE, RepeatMode.OFF.name())) : null;
		if (mode == null) {
			mode = playlist != null ? playlist.getRepeatMode() :
				(audioService != null ? audioService.getRepeatMode() : RepeatMode.OFF);
		}

		return mode;
	}

	/**
	 * With a track loaded in the service, the text is listening_to plus the service's now-playing
	 * text (skipped when it is no_track), followed by the URI for items that show it. Without one,
	 * the playlist's current item is formatted. Text that is still empty falls back to the theme
	 * name.
	 */
	private Intent buildShareIntent() {
		String nowPlaying = "";
		if (audioService != null && audioService.hasTrack()) {
			String title = audioService.getNowPlayingText();
			if (title != null && title.length() > 0) {
				if (!title.equals(getString(R.string.no_track))) {
					nowPlaying = getString(R.string.listening_to, title);
				}
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null) {
				boolean itemIsRemote = item.showsUri();
				if (itemIsRemote) {
					if (nowPlaying.length() > 0) nowPlaying += " ";
					nowPlaying += item.getUri();
				}
			}
		}
		else if (playlist != null) {
			int index = playlist.getCurrentIndex();
			if (index != -1) {
				nowPlaying = buildNowPlayingText(playlist.getCurrentItem());
			}
		}
		if (nowPlaying.length() == 0) {
			nowPlaying = getString(R.string.listening_to, ThemeHelper.getThemeName(this, themeIndex)); 
		}

		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
		return intent;
	}

	/**
	 * Shows the spinner now if the refresh item exists. Otherwise it records the request for
	 * onCreateOptionsMenu.
	 */
	private void showRefreshAction()
	{
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			showRefreshProgress = false;
		}
		else {
			showRefreshProgress = true;
		}
	}
}
