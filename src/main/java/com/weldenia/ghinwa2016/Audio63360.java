/*
 * Shows one playlist as a list screen with play, pause, previous, next, shuffle and repeat
 * controls, a seek bar, and per-track context menus for ringtones, sharing, track info and
 * caching. Playback is handed to AudioService, which is bound in onStart and commanded through
 * startService intents. The list comes either straight from resource arrays or, when
 * Playlist.isExpandable holds, from Audio63360_PlaylistManager, whose LOAD, EXPAND and SAVE
 * requests answer through PlaylistManagerReceiver. The three receivers registered in onStart write
 * back into the package-visible fields here, so fields such as seekBar, statusText and
 * repeatingTimer are shared state. Shuffle and repeat modes persist in the AudioActivity shared
 * preferences, and the list's scroll position persists in the activity's own preferences.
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

public class Audio63360 extends SherlockListActivity
		implements View.OnClickListener {
	/**
	 * Static and shared by every instance. It is used only in onCreate, to decide the home-as-up
	 * setting for the "classic" value.
	 */
	private static HomeAsUpChecker sThemeHelper = new HomeAsUpChecker();

	private ImageView backgroundImage;
	private ImageButton playButton, pauseButton;
	private TextView trackTitleView, timeTotalView;
	TextView timeCurrentView;
	private View trackInfoView;
	SeekBar seekBar;
	/**
	 * Saved list view state, held from onRestoreInstanceState until onResume applies it and sets
	 * it back to null so it is applied once.
	 */
	private Parcelable listState;
	/**
	 * Added to a list row to get a playlist index in onListItemClick, onCreateContextMenu and
	 * onContextItemSelected, so all three stay aligned.
	 */
	private int listOffset;
	/**
	 * currentIndex stays -1 until onCreate first resolves it through ThemeHelper.getThemeId, and it
	 * is only resolved while it is still -1.
	 */
	int currentIndex = -1, trackInfoScrollY;
	Playlist playlist;

	/**
	 * refreshPending keeps the refresh item in the options menu. showRefreshProgress remembers a
	 * spinner that was requested before that item existed. Both are written to the saved state and
	 * read back in onCreate.
	 */
	private boolean playlistExpandable, refreshPending, showRefreshProgress, 
			serviceBinding = false, savingState;
	/**
	 * When needsSync is set, the next updateListAdapter call that has both a list and a service
	 * may start track 0 and then clears the flag. onCreate resets it to false.
	 */
	boolean serviceBound = false, showingTrackInfo, needsSync;
	private boolean ringtoneEnabled = true, notificationEnabled = true,
			alarmEnabled = true, shareEnabled = true, shareMenuEnabled = true;

	boolean seekingActive = false;

	/**
	 * Null whenever refresh is not offered. showRefreshIndicator and hideRefreshIndicator swap its
	 * action view between the progress layout and none.
	 */
	private MenuItem refreshItem;
	AudioService audioService;
	AudioCacheService cacheService;
	boolean cacheBound;

	private final Handler uiHandler = new Handler();
	/**
	 * hasNewHtml compares this value with a live stream's URI to decide whether a UrlInfoTask
	 * runs. It is persisted across recreation under the LastBad7Html key.
	 */
	volatile String lastHtml;
	/**
	 * The display rotation read at the end of onCreate. It stays -1 when no default display is
	 * returned.
	 */
	private int displayRotation = -1;
	/**
	 * The item whose track info is being fetched. When it is present in the saved state, onCreate
	 * treats the fetch as still running and loads the list with a maximum age of 0.
	 */
	AudioItem pendingItem;
	private CacheRefreshTask4 metadataTask;
	TrackInfoTask trackTask;
	private StreamType streamType = StreamType.STREAM;
	/**
	 * One Toast is created lazily and reused by showToast, so each new message replaces the text
	 * of the previous one.
	 */
	private Toast toast = null;
	/**
	 * statusText holds whatever setTrackTitle last wrote. The trackInfo strings feed the track
	 * info dialog in onPrepareDialog, and all of them are saved in onSaveInstanceState.
	 */
	String statusText, trackInfoTitle, trackInfoAlbum, trackInfoArtist,
			trackInfoYear, trackInfoShoutcast, trackInfoDescription;

	private ServiceConnection playerConnection = new PlayerServiceConnection3(
			this);
	private ServiceConnection cacheConnection = new CacheConnection(this);

	private Audio63360$AudioServiceReceiver audioServiceReceiver;
	private Audio63360$SetRingtoneReceiver ringtoneReceiver;
	private Audio63360$PlaylistManagerReceiver playlistManagerReceiver;

	/**
	 * AudioServiceReceiver starts this timer on Paused and stops it on Playing, Preparing and
	 * Stopped. PlaylistManagerReceiver also starts it when a loaded list finds the service paused.
	 */
	ProgressTicker repeatingTimer = new ProgressTicker(
			new PlayerBlinkTask(this));
	/**
	 * updateSeekBar posts this updater to the seek bar 1000 ms later whenever the service is
	 * playing this list.
	 */
	Runnable seekBarUpdater = new PlayerProgressUpdateTask(this);

	/**
	 * Builds the share line for one item. Example: title "Song", artist "A", no album, year "C"
	 * gives "Song (A, C)". With artist, album and year all empty it gives just "Song". When
	 * showsUri() holds, the URI is added after a space. When the title is empty, only the URI is
	 * used and nothing is added after it. A
	 * null item leaves the inner text empty. The result is always wrapped in listening_to.
	 */
	private String buildListeningText(AudioItem item) {
		String result = "";
		if (item != null) {
			String title = item.getTitle();
			if (title == null || title.length() <= 0) {
				title = item.getUri();
				if (title != null && title.length() > 0)
					result = item.getUri();
			} else {
				String buildDate = item.getArtist();
				String forecastDate = item.getAlbum();
				String recDate = item.getYear();
				boolean hasBuildDate = (buildDate != null && buildDate.length() > 0);
				boolean hasForecastDate = (forecastDate != null && forecastDate
						.length() > 0);
				boolean hasRecDate = (recDate != null && recDate.length() > 0);
				if (hasBuildDate || hasForecastDate || hasRecDate) {
					if (hasBuildDate) {
						result = title + " (" + buildDate;
						if (hasForecastDate) {
							result += ", " + forecastDate;
						}
						if (hasRecDate) {
							result += ", " + recDate;
						}
					} else if (hasForecastDate) {
						result = title + " (" + forecastDate;
						if (hasRecDate) {
							result += ", " + recDate;
						}
					} else if (hasRecDate) {
						result = title + " (" + recDate;
					} else {
						result = title + " (";
					}
					result += ")";
				} else {
					result = title;
				}
				if (item.showsUri()) {
					if (result.length() > 0) {
						result += " ";
					}
					result += item.getUri();
				}
			}
		}
		return getString(R.string.listening_to, result);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		ActivityHooks.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			// The activity's list is handed to the service before the play intent, so TRACK_INDEX
			// refers to this list. With no list, index 0 is sent. Nothing happens while the
			// service is unbound.
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent intent = new Intent(audioService.getPlayAction(), null, this,
							audioService.getClass());
					intent.putExtra("com.weldenia.ghinwa2016.extra.TRACK_INDEX",
							playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra(
							"com.weldenia.ghinwa2016.extra.PLAYER_TYPE",
							0);
					startService(intent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null, this,
							audioService.getClass()));
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this,
							audioService.getClass()));
				}
			} else if (id == R.id.prev) {
				// When the service plays this list, the command goes to the service. Otherwise
				// only the list's cursor moves and the rows are redrawn, without starting
				// playback.
				if (isPlayingPlaylist()) {
					startService(new Intent(audioService.getPreviousAction(), null, this,
							audioService.getClass()));
				} else {
					if (playlist != null) {
						playlist.previous();
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.next) {
				if (isPlayingPlaylist()) {
					startService(new Intent(audioService.getNextAction(), null, this,
							audioService.getClass()));
				} else {
					if (playlist != null) {
						playlist.next(AdvanceReason.MANUAL);
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Any mode other than SEQUENTIAL counts as on, so a click from any such mode
				// returns to SEQUENTIAL.
				if (this.getShuffleMode() == PlaylistMode.SEQUENTIAL) {
					setShuffleMode(PlaylistMode.SHUFFLE,
							getString(R.string.audio_shuffle_is_on));
				} else {
					setShuffleMode(PlaylistMode.SEQUENTIAL,
							getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				RepeatMode repeatMode = this.getRepeatMode();
				// Clicks cycle OFF, ONE_TRACK, ALL_TRACKS and back to OFF, each with its own
				// toast.
				switch (repeatMode) {
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK,
							getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS,
							getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF,
							getString(R.string.repeat_is_off));
					break;
				}
			}
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean result = false;
		final int requestedPosition = item.getItemId();
		// An item id of -1 skips every case and falls through to super. Any other id whose group
		// is handled returns true.
		if (requestedPosition != -1) {
			result = true;
			// The row is shifted by listOffset to get the playlist index. onCreateContextMenu
			// applies the same shift when it checks isValidIndex(position).
			final int position = listOffset + requestedPosition;
			switch (item.getGroupId()) {
			case 1: // set as ringtone
				// The enabled flags are checked again on selection, not only when the menu is
				// built.
				if (ringtoneEnabled) {
					setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
				}
				break;

			case 2: // set as notification sound
				if (notificationEnabled) {
					setAsRingtone(position,
							RingtoneManager.TYPE_NOTIFICATION);
				}
				break;

			case 3: // set as alarm sound
				if (alarmEnabled) {
					setAsRingtone(position, RingtoneManager.TYPE_ALARM);
				}
				break;

			case 4: // share
				if (shareEnabled) {
					Intent intent = null;
					AudioItem audioItem = null;
					if (playlist != null) {
						audioItem = playlist.getItem(position);
						if (audioItem != null) {
							String shareText2 = buildListeningText(audioItem);
							if (shareText2.length() == 0) {
								shareText2 = getString(R.string.listening_to,
										ThemeHelper.getThemeName(Audio63360.this,
												currentIndex));
							}
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, shareText2);
						} else {
							Toast.makeText(this,
									R.string.error_could_not_get_selected_item,
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist,
								Toast.LENGTH_LONG).show();
					}
					if (intent != null) {
						startActivity(intent);
					}
				}
				break;

			case 6: // track info
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						audioItem.getMediaType().isLiveStream();
						// pendingItem must be set before showDialog(3), because onPrepareDialog
						// reads it for id 3 to pick the fetch task.
						pendingItem = audioItem;
						showDialog(3);
					}
				}
				break;

			case 11: // download to the cache and play
			case 12: // download to the cache
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					// Items that cannot be downloaded and live streams are ignored. Group 11 asks
					// for playback once the download ends, and group 12 only downloads.
					if (audioItem != null && audioItem.isDownloadable()) {
						if (!audioItem.getMediaType().isLiveStream()) {
							final boolean autoplay = (item.getGroupId() == 11);
							if (cacheService != null) {
								cacheService.startDownload(audioItem.getUri(), false,
										autoplay);
							} else {
								Intent intent = new Intent(
										"com.weldenia.ghinwa2016.AudioCache.action.DOWNLOAD", null,
										Audio63360.this.getApplicationContext(),
										AudioCacheService.class);
								intent.putExtra(
										"com.weldenia.ghinwa2016.extra.FROM_URI",
										audioItem.getUri());
								intent.putExtra(
										"com.weldenia.ghinwa2016.extra.AUTOPLAY",
										autoplay);
								startService(intent);
							}
						}
					}
				}
				break;

			case 13:
				if (playlist != null) {
					// Cancelling needs a bound cache service. Unlike downloading and deleting,
					// there is no intent fallback.
					if (cacheService != null) {
						final AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null) {
							cacheService.cancelDownload(audioItem.getUri());
						}
					}
				}
				break;

			case 14:
				// Groups 14 and 15 both start the selected track through playTrack.
				playTrack(position);
				break;

			case 15:
				playTrack(position);
				break;

			case 16: // pause when this is the playing track
				// Acts only when the service holds this list and isCurrentIndex(position) holds. Otherwise the
				// menu choice does nothing.
				if (audioService != null && playlist != null) {
					boolean isCurrentPlaylist = playlist
							.matches(audioService.getPlaylist())
							&& playlist.isCurrentIndex(position);
					if (isCurrentPlaylist) {
						audioService.refresh();
						audioService.setAutoResume(false);
						startService(new Intent(audioService.getPauseAction(), null,
								this, audioService.getClass()));
					}
				}
				break;

			case 17: // stop when this is the playing track
				if (audioService != null && playlist != null) {
					boolean isCurrentPlaylist = playlist
							.matches(audioService.getPlaylist())
							&& playlist.isCurrentIndex(position);
					if (isCurrentPlaylist) {
						audioService.refresh();
						audioService.setAutoResume(false);
						startService(new Intent(audioService.getStopAction(), null,
								this, audioService.getClass()));
					}
				}
				break;

			// Calls seekTo(0) on the service only when this list is the one playing. The cache entry
			// gets setProgress(..., 0) in both branches. Rows are redrawn only when one of the branches ran.
			case 18:
				if (audioService != null && playlist != null) {
					boolean refreshList = false;
					if (playlist.matches(audioService.getPlaylist())
							&& playlist.isCurrentIndex(position)) {
						audioService.refresh();
						audioService.setAutoResume(false);
						audioService.seekTo(0);
						refreshList = true;
						if (cacheService != null) {
							cacheService
									.setProgress(playlist.getUri(position), 0);
						}
					} else if (cacheService != null) {
						cacheService
								.setProgress(playlist.getUri(position), 0);
						refreshList = true;
					}
					if (refreshList) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;

			case 19: // delete the cached file
				if (playlist != null) {
					final AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						if (cacheService != null) {
							cacheService.deleteCachedFile(audioItem.getUri());
						} else {
							Intent intent = new Intent(
									"com.weldenia.ghinwa2016.AudioCache.action.DELETE", null,
									Audio63360.this.getApplicationContext(),
									AudioCacheService.class);
							intent.putExtra("com.weldenia.ghinwa2016.extra.FROM_URI",
									audioItem.getUri());
							startService(intent);
						}
					}
				}
				break;

			default:
				// Unknown groups return super's result directly instead of true.
				return super.onContextItemSelected(item);
			}
		}
		return result || super.onContextItemSelected(item);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before any of the findViewById lookups below.
		setContentView(R.layout.audio_list);

		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			// With -1 (View.NO_ID), the inflated controls keep the id from their own layout.
			stub.setInflatedId(-1);
			View inflated = stub.inflate();
			if (inflated == null) {
				stub.setVisibility(View.GONE);
			} else {
				TextView view = (TextView) inflated
						.findViewById(R.id.track_title);
				if (view != null) {
					try {
						// If ColorParser.parseColor throws, the track title keeps its default colour.
						view.setTextColor(ColorParser.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {

					}
				}
			}
		}
		// Each button is looked up once and gets this activity as its listener. The null checks
		// let a layout leave a control out.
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
		ImageButton button = (ImageButton) findViewById(R.id.prev);
		if (button != null) {
			button.setOnClickListener(this);
		}
		button = (ImageButton) findViewById(R.id.next);
		if (button != null) {
			button.setOnClickListener(this);
		}
		View view = findViewById(R.id.indicator_shuffle_box);
		if (view != null) {
			view.setOnClickListener(this);
		}
		view = findViewById(R.id.indicator_repeat_box);
		if (view != null) {
			view.setOnClickListener(this);
		}
		if (currentIndex == -1) {
			currentIndex = ThemeHelper.getThemeId(this);
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			// sThemeHelper decides whether the action bar shows home-as-up.
			ThemeHelper.setupActionBar(actionBar, false, sThemeHelper.shouldUseHomeAsUp(this,
					"classic"));
			ThemeHelper.applyTheme(this, actionBar, currentIndex);
		}

		ListView listView = getListView();
		registerForContextMenu(listView);
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.setImage(backgroundImage, getResources(),
					R.drawable.audio63360_background_image);
		}
		boolean startProgressDialog = false;
		// The keys read here are the ones onSaveInstanceState writes. A missing key yields null,
		// false or 0.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastHtml = savedInstanceState
					.getString("LastBad7Html");

			String msg = "got mLastBad7Html: " + lastHtml;
			pendingItem = savedInstanceState
					.getParcelable("GettingTrackInfo");
			// A saved pending item means a track info fetch was under way, which forces a fresh
			// load below.
			if (pendingItem != null) {
				startProgressDialog = true;
			}
			trackInfoTitle = savedInstanceState
					.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState
					.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState
					.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState
					.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState
					.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState
					.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState
					.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState
					.getString("StatusText");
			if (statusText != null) {
				// The restored text is shown again through setTrackTitle, which also sets
				// statusText once more.
				setTrackTitle(statusText);
			}
			showRefreshProgress = savedInstanceState
					.getBoolean("StartProgressWhenActionReady");
			refreshPending = savedInstanceState
					.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState
					.getBoolean("PlaylistIsExpandable");
		}

		needsSync = false;
		// The manager is idle here. An expandable list is loaded through it, while any other list
		// is built at once from the four resource arrays with the stored modes, and the adapter is
		// bound immediately.
		if (!Audio63360_PlaylistManager
				.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist
					.isExpandable(this,
							R.array.Audio63360_track_types,
							R.array.Audio63360_track_files);
			if (playlistExpandable) {
				refreshPending = true;
				// a saved playlist is used for up to one day
				loadPlaylist((showingTrackInfo || startProgressDialog) ? 0l
						: 86400000L);
			} else {
				playlist = new PlaylistExpander(this)
						.setName("Audio63360/playlist_469901_499528_63360")
						.setTracks(this, R.array.Audio63360_track_files,
								R.array.Audio63360_track_titles,
								R.array.Audio63360_track_descriptions,
								R.array.Audio63360_track_types)
						.setSource(PlaylistSource.AUTOMATIC)
						.setPlaylistMode(this.getShuffleMode())
						.setRepeatMode(this.getRepeatMode())
						.setOwner(getClass().getName()).build();
				this.updateListAdapter(listView);
			}
		} else {
			// While the manager is already loading or expanding, no request is started here.
			// Values restored from a bundle are kept, and the flags are computed only on a fresh
			// start.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist
						.isExpandable(this,
								R.array.Audio63360_track_types,
								R.array.Audio63360_track_files);
				refreshPending = playlistExpandable;
			}
			if (Audio63360_PlaylistManager.isExpanding(this)) {
				// If the options menu is not built yet, this only sets showRefreshProgress, and
				// onCreateOptionsMenu shows the spinner later.
				showRefreshIndicator();
			}
		}

		// Volume keys on this screen adjust the music stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityHooks.onCreate(this,
				(LinearLayout) findViewById(R.id.contentLayout));
		WindowHelper.apply(this);
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		// The menu item id is the raw row (info.position), not the shifted index.
		// onContextItemSelected adds listOffset back. No entries are added when isValidIndex(position) fails.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int position = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem audioItem = playlist.getItem(position);
			if (audioItem != null) {
				menu.setHeaderTitle(audioItem.getTitle());
				// The track info entry is offered only when the row has an item. Without one, the
				// header falls back to the generic title.
				menu.add(6, info.position, 0,
						R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			// The ringtone entry also needs a phone radio, through hasTelephony, while
			// notification and alarm sounds do not.
			if (ringtoneEnabled && hasTelephony()) {
				menu.add(1, info.position, 0,
						R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(2, info.position,
						0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(3, info.position, 0,
						R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(4, info.position, 0,
						R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		// Dialog ids used here: 0 is about, 3 is the progress dialog shown while track info is
		// read, and 2 is the track info dialog. Other ids go to super.
		switch (id) {
		case 0: // about
			dialog = AboutDialog.createAboutDialog(this);
			break;

		case 3: // progress while the track info is read
			ProgressDialog progress = new ProgressDialog(this);
			progress.setMessage(getString(R.string.getting_track_info));
			progress.setIndeterminate(true);
			progress.setOnCancelListener(new LoadCancelListener4(this));
			dialog = progress;
			break;

		case 2: // track info
			LayoutInflater inflater = LayoutInflater.from(this);
			// onPrepareDialog fills trackInfoView, and onSaveInstanceState reads its scroll offset
			// from it.
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
			AlertDialog.Builder builder = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok,
							new DialogOkResetListener(this))
					.setOnCancelListener(new DialogCancelResetListener(this));
			dialog = builder.create();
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
		// The share provider receives the intent built when the menu is created, so its text
		// reflects the player at that moment. When sharing is disabled, the share item is removed.
		if (shareMenuEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareProvider = (ShareActionProvider) shareItem
						.getActionProvider();
				if (shareProvider != null) {
					shareProvider.setShareHistoryFileName("share_history.xml");
					shareProvider.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		// The refresh item is kept only while refreshPending holds. A spinner that was requested
		// before the menu existed is applied now that refreshItem is set.
		if (refreshPending) {
			refreshItem = menu.findItem(R.id.refresh);
			if (showRefreshProgress) {
				showRefreshIndicator();
			}
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		ActivityHooks.onDestroy(this);
		super.onDestroy();

		AudioService player = audioService;
		// A running track info fetch is cancelled and pendingItem is cleared, so nothing of it
		// remains after the activity is gone.
		if (trackTask != null) {
			trackTask.cancel(true);
			trackTask = null;
		}
		pendingItem = null;
		audioService = null;
		// Dropping both drawables means the view no longer refers to the background image.
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView listView, View v, int position,
			long id) {
		// The row is shifted by listOffset. A negative result starts nothing.
		final int listPosition = listOffset + position;
		if (listPosition >= 0) {
			playTrack(listPosition);
		}
		super.onListItemClick(listView, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
		case R.id.stop:
			result = true;
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), null, this,
						audioService.getClass()));
			}
			break;

		case R.id.refresh:
			result = true;
			// The scroll position is stored first, so updateListAdapter can restore it when the
			// expanded list arrives.
			savePlaybackPosition();
			expandPlaylist();
			break;

		case R.id.share:
			result = true;
			startActivity(createShareIntent());
			break;

		// The shuffle items leave result false, so the item is also offered to
		// ThemeHelper.handleOptionsItem and super. The repeat items count as handled only when a
		// list exists.
		case R.id.shuffle_mode_on:
			setShuffleMode(PlaylistMode.SHUFFLE, null);
			break;

		case R.id.shuffle_mode_off:
			setShuffleMode(PlaylistMode.SEQUENTIAL, null);
			break;

		case R.id.repeat_mode_off:
			if (playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				result = true;
			}
			break;

		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				result = true;
			}
			break;

		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				result = true;
			}
			break;

		case R.id.goto_current_track:
			// The row holding the service's current URI is selected. When the service is not
			// playing this list or has no current item, no_current_track is shown instead.
			if (isPlayingPlaylist() && audioService.getCurrentItem() != null) {
				getListView().setSelection(playlist.indexOfUri(audioService.getCurrentItem().getUri()));
				return true;
			}
			Toast.makeText(this, R.string.no_current_track,
					Toast.LENGTH_LONG).show();
			result = true;
			break;
		}
		return result || ThemeHelper.handleOptionsItem(this, item)
				|| super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		ActivityHooks.onPause(this);
		super.onPause();
		savePlaybackPosition();
		// Clears the flag that onRetainNonConfigurationInstance sets.
		savingState = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 2) {
			// The track info dialog is filled only while showingTrackInfo holds and its view
			// exists. An empty title shows track_has_no_title.
			if (showingTrackInfo && trackInfoView != null) {
				TextView trackInfo = (TextView) trackInfoView
						.findViewById(R.id.title_text);
				if (trackInfo != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						trackInfo.setText(trackInfoTitle);
					} else {
						trackInfo.setText(getString(R.string.track_has_no_title));
					}
				}
				// Artist, album, year, stream metadata and description each show their heading,
				// line and text only when the field is non-empty. Otherwise all three views are
				// hidden.
				View header = trackInfoView.findViewById(R.id.artist_heading);
				View line = trackInfoView.findViewById(R.id.artist_line);
				TextView text = (TextView) trackInfoView
						.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (header != null)
						header.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (text != null) {
						text.setText(trackInfoArtist);
						text.setVisibility(View.VISIBLE);
					}
				} else {
					if (header != null)
						header.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (text != null)
						text.setVisibility(View.GONE);
				}
				header = trackInfoView.findViewById(R.id.album_heading);
				line = trackInfoView.findViewById(R.id.album_line);
				text = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (header != null)
						header.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (text != null) {
						text.setText(trackInfoAlbum);
						text.setVisibility(View.VISIBLE);
					}
				} else {
					if (header != null)
						header.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (text != null)
						text.setVisibility(View.GONE);
				}
				header = trackInfoView.findViewById(R.id.year_heading);
				line = trackInfoView.findViewById(R.id.year_line);
				text = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (header != null)
						header.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (text != null) {
						text.setText(trackInfoYear);
						text.setVisibility(View.VISIBLE);
					}
				} else {
					if (header != null)
						header.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (text != null)
						text.setVisibility(View.GONE);
				}
				header = trackInfoView
						.findViewById(R.id.shoutcast_heading);
				line = trackInfoView.findViewById(R.id.shoutcast_line);
				text = (TextView) trackInfoView
						.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (header != null)
						header.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (text != null) {
						text.setText(trackInfoShoutcast);
						text.setVisibility(View.VISIBLE);
					}
				} else {
					if (header != null)
						header.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (text != null)
						text.setVisibility(View.GONE);
				}
				header = trackInfoView
						.findViewById(R.id.description_heading);
				line = trackInfoView.findViewById(R.id.description_line);
				text = (TextView) trackInfoView
						.findViewById(R.id.description_text);
				if (trackInfoDescription != null
						&& trackInfoDescription.length() > 0) {
					if (header != null)
						header.setVisibility(View.VISIBLE);
					if (line != null)
						line.setVisibility(View.VISIBLE);
					if (text != null) {
						text.setText(trackInfoDescription);
						text.setVisibility(View.VISIBLE);
						View scrollView = trackInfoView
								.findViewById(R.id.scrollview);
						if (scrollView != null) {
							ScrollView scroller = (ScrollView) scrollView;
							// The runnable is posted rather than run now, so it runs after the
							// current work on the UI thread finishes.
							scroller.post(new ScrollToPositionRunnable6(this,
									scroller));
						}
					}
				} else {
					if (header != null)
						header.setVisibility(View.GONE);
					if (line != null)
						line.setVisibility(View.GONE);
					if (text != null)
						text.setVisibility(View.GONE);
				}
			}
		} else if (id == 3) {
			// The fetch is chosen by kind. Live streams use UrlInfoTask on the URI, assets use
			// MetadataLoadTask on an asset file descriptor, and any other item uses StreamInfoTask
			// on its URI. trackTask is kept so onDestroy can cancel it.
			AudioItem item = pendingItem;
			if (item != null) {
				if (item.getMediaType().isLiveStream()) {
					// The UrlInfoTask runs only when getUri() differs from lastHtml. Otherwise the
					// label is built at once with StreamMetadata.empty(), which setTrackInfo treats as
					// having no metadata.
					if (hasNewHtml(item.getUri())) {
						pendingItem = item;
						PlayerItemPlaybackCallback callback = new PlayerItemPlaybackCallback(
								this, item);
						UrlInfoTask task = new UrlInfoTask(callback);
						trackTask = task;
						task.execute(item.getUri());
					} else {
						buildTrackLabel(item, StreamMetadata.empty());
					}
				} else {
					pendingItem = item;
					PlayerTrackInfoCallback callback = new PlayerTrackInfoCallback(
							this, item);
					if (item.isAsset()) {
						MetadataLoadTask task = new MetadataLoadTask(callback);
						trackTask = task;
						try {
							String fn = item.getUri();
							String folder = playlist != null ? playlist.getFolder() : null;
							// Example: folder "audio" and URI "a.mp3" open the asset
							// "audio/a.mp3". A null or empty folder opens the URI unchanged.
							if (folder != null && !"".equals(folder)) {
								fn = folder + "/" + fn;
							}
							task.execute(getAssets().openFd(fn));
						} catch (IOException x) {
							// When the asset cannot be opened, the task and pending item are
							// dropped and PlayerTrackInfoLoadedTask is posted for the item without
							// any metadata being read.
							x.printStackTrace();
							trackTask = null;
							pendingItem = null;
							if (uiHandler != null) {
								uiHandler
										.post(new PlayerTrackInfoLoadedTask(
												this, item));
							}
						}
					} else {
						StreamInfoTask task = new StreamInfoTask(callback);
						trackTask = task;
						String id3Source = item.getUri();
						task.execute(id3Source);
					}
				}
			} else {
				// With no pending item there is nothing to fetch, so TrackInfoErrorRunnable5 is posted.
				if (uiHandler != null) {
					uiHandler.post(new TrackInfoErrorRunnable5(this));
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The checked entry is recomputed from preferences each time the menu is shown, so it
		// follows clicks made on the on-screen indicators.
		MenuItem item = menu.findItem(R.id.shuffle_mode);
		if (item != null) {
			SubMenu subMenu = item.getSubMenu();
			if (subMenu != null) {
				PlaylistMode pm = this.getShuffleMode();
				int id = pm == PlaylistMode.SEQUENTIAL ? R.id.shuffle_mode_off
						: R.id.shuffle_mode_on;
				item = subMenu.findItem(id);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}
		item = menu.findItem(R.id.repeat_mode);
		if (item != null) {
			SubMenu subMenu = item.getSubMenu();
			if (subMenu != null) {
				RepeatMode rm = this.getRepeatMode();
				int id;
				switch (rm) {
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
					break;
				}
				item = subMenu.findItem(id);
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
		// Only expandable lists are reloaded. An EXPANDED status asks for a new expansion, SAVED
		// loads the saved list with the one-day limit, and any other status does nothing.
		if (playlistExpandable) {
			ActivityHooks.onRestart();
			PlaylistStatus status = Audio63360_PlaylistManager
					.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		ActivityHooks.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		savingState = true;
		// Marks that the activity is being recreated. onPause clears the flag.
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		// pendingItem is written only when non-null, so onCreate restarts a fetch only when one
		// was actually pending.
		if (pendingItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingItem);
		}
		outState.putString("LastBad7Html",	lastHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The scroll offset is read from the live dialog only while it is shown. Otherwise no
		// TrackInfoScrollY is written, and onCreate reads 0.
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast",
				trackInfoShoutcast);
		outState.putString("TrackInfoDescription",
				trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady",
				showRefreshProgress);
		outState.putBoolean("NeedRefreshAction", refreshPending);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();
		ActivityHooks.onStart(this);
		ActionBar actionBar = getSupportActionBar();
		ThemeHelper.updateActionBar(actionBar, currentIndex);
		// The stream type is read from preferences on every start.
		streamType = PodcastPreferences
				.getStreamType(this);
		Intent intent;
		// serviceBinding marks a bind request in flight, so a second onStart before the connection
		// arrives does not bind again. onStop clears both flags after unbinding.
		if (!serviceBound && !serviceBinding) {
			serviceBinding = true;
			intent = new Intent("com.weldenia.ghinwa2016.audio.action.START", null, this,
					AudioService.class);
			intent.putExtra("com.weldenia.ghinwa2016.extra.PLAYER_TYPE",
					0);
			bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
		}
		// Each receiver is created and registered only when its field is null. onStop unregisters
		// them and nulls the fields, so every start registers each receiver exactly once.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.weldenia.ghinwa2016.broadcast.STATE_CHANGED");
			filter.addAction("com.weldenia.ghinwa2016.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.weldenia.ghinwa2016.broadcast.POSITION_CHANGED");
			filter.addAction("com.weldenia.ghinwa2016.broadcast.TRACK_CHANGED");
			filter.addAction("com.weldenia.ghinwa2016.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio63360$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter(
					"com.weldenia.ghinwa2016.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.weldenia.ghinwa2016.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Audio63360$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}
		if (playlistManagerReceiver == null) {
			IntentFilter filter =
				new IntentFilter("com.weldenia.ghinwa2016.Audio63360.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.weldenia.ghinwa2016.Audio63360.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.weldenia.ghinwa2016.Audio63360.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.weldenia.ghinwa2016.Audio63360.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.weldenia.ghinwa2016.Audio63360.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio63360$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}

		}
		// Refreshes the controls. While the service is not bound yet, this disables the seek bar.
		updateSeekBar();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The list is saved only when it is expandable and the manager is not already saving or
		// expanding.
		if (playlistExpandable && !Audio63360_PlaylistManager
				.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		if (metadataTask != null) {
			metadataTask.cancel(true);
			metadataTask = null;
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
		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		// Nulling these makes setTrackTitle and updateSeekBar look the views up again. A null
		// trackTitleView also makes the next updateSeekBar rewrite the title from the service.
		trackTitleView = null;
		seekBar = null;
		// Also clears any pending spinner request.
		hideRefreshIndicator();
		ActivityHooks.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService player = audioService;

	}

	/**
	 * Needs mounted external storage. A live stream (getMediaType().isLiveStream()) is refused with
	 * unable_to_set_live_stream. TYPE_RINGTONE also needs telephony, while notification and alarm
	 * sounds do not. The result returns as a broadcast to SetRingtoneReceiver.
	 */
	private void setAsRingtone(int position, int ringtoneType) {
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			if (playlist != null) {
				// An invalid index is treated like a missing item and shows
				// error_could_not_get_selected_item.
				AudioItem item = playlist.isValidIndex(position) ? playlist
						.getItem(position) : null;
				if (item != null) {
					if (item.getMediaType().isLiveStream()) {
						Toast.makeText(
								this,
								getString(
										R.string.unable_to_set_live_stream,
										getRingtoneTypeName(ringtoneType)),
								Toast.LENGTH_LONG).show();
					} else if (hasTelephony()
							|| ringtoneType != RingtoneManager.TYPE_RINGTONE) {
						Intent intent = new Intent(this,
								SetRingtoneService.class);
						// The service receives the item, the list's folder and the ringtone type.
						intent.putExtra(
								"com.weldenia.ghinwa2016.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra(
								"com.weldenia.ghinwa2016.SetRingtoneService.AUDIO_FOLDER",
								playlist.getFolder());
						intent.putExtra(
								"com.weldenia.ghinwa2016.SetRingtoneService.RINGTONE_TYPE",
								ringtoneType);
						startService(intent);
					} else {
						Toast.makeText(this,
								R.string.unable_to_set_ringtone_on_wifi,
								Toast.LENGTH_LONG).show();						
					}
				} else {
					Toast.makeText(this,
							R.string.error_could_not_get_selected_item,
							Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist,
						Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(
					this,
					getString(R.string.unable_to_set_no_external_storage,
							getRingtoneTypeName(ringtoneType)),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * maxAge is a limit in milliseconds. The file name Audio63360_playlist.json is the same one
	 * that expandPlaylist and savePlaylist use.
	 */
	private void loadPlaylist(long maxAge) {
		Intent intent = new Intent("com.weldenia.ghinwa2016.Audio63360.PlaylistManager.action.LOAD", null,
				this, Audio63360_PlaylistManager.class);
		intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.FILENAME",
				"Audio63360_playlist.json");
		intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}

	void updateListAdapter(ListView list) {
		if (list != null) {
			// The first call creates the adapter. Later calls swap the list into the existing
			// adapter, so the ListView keeps a single adapter.
			if (this.getListAdapter() == null) {
				PlaylistAdapter adapter = new PlaylistAdapter(this,
						playlist, R.layout.audio_list_row_audio63360);
				setListAdapter(adapter);
			} else {
				PlaylistAdapter adapter = (PlaylistAdapter) this
						.getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			// The scroll position stored by savePlaybackPosition is restored. Example: listIndex
			// 12 and listTop -30 show row 12 with 30 pixels scrolled off the top.
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int listIndex = prefs.getInt("listIndex", 0);
				int listTop = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}
			// Runs only after needsSync is set and only once, because the flag is cleared
			// afterwards whatever the outcome.
			if (needsSync && playlist != null && audioService != null) {
				boolean sameList = playlist
						.matches(audioService.getPlaylist());
                // This reads as isIdle() || (isPaused() && !sameList). When true, playback restarts from track
                // 0 of this list.
                boolean replaceList = audioService.isIdle()
					|| audioService.isPaused() && !sameList;
				if (replaceList) {
                    playTrack(0);
				}
				needsSync = false;
			}
		}
	}

	void buildTrackLabel(AudioItem item, StreamMetadata result) {
		// Clearing the task and item first means a later onSaveInstanceState no longer records the
		// finished fetch as pending.
		trackTask = null;
		pendingItem = null;
		if (uiHandler != null) {
			uiHandler.post(new ShowTrackDialogRunnable(this, item, result));
		}
	}

	/**
	 * Fills the track info texts from the item and, when there is any, from
	 * the server metadata.
	 */
	void setTrackInfo(AudioItem item, StreamMetadata metadata) {
		// StreamMetadata.empty() is compared by identity and counts as no metadata. When the song title is
		// non-empty, the title becomes the item's title, a blank line, then the song title.
		if (metadata != null && metadata != StreamMetadata.empty()) {
			String newline = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + newline + newline + metadata.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}
			// Five lines: online when getStatus() is non-zero and offline when it is 0, then
			// current and unique listeners, peak listeners, maximum listeners and bitrate.
			trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0 ? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline))
					.append(newline)
					.append(getString(R.string.metadata_current_listeners,
							metadata.getCurrentListeners(), metadata.getUniqueListeners()))
					.append(newline)
					.append(getString(R.string.metadata_peak_listeners,
							metadata.getPeakListeners()))
					.append(newline)
					.append(getString(R.string.metadata_max_listeners,
							metadata.getMaxListeners()))
					.append(newline)
					.append(getString(R.string.metadata_bitrate,
							metadata.getBitrate()))
					.toString();
		} else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		// Artist, album and year are always emptied here, so their sections stay hidden in the
		// dialog. The description comes from the item.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	void updateShuffleIndicator(PlaylistMode shuffleMode) {
		ImageView view = (ImageView) findViewById(R.id.indicator_shuffle);
		if (view != null) {
			// Any mode other than SHUFFLE shows the off icon.
			switch (shuffleMode) {
			case SEQUENTIAL:
				view.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				view.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				view.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}
	/**
	 * The mode goes to both this list and the service's list. The service's list is shuffled only
	 * when p.hasSameOrder(playlist) does not already hold. The mode is stored by enum name, which
	 * getShuffleMode reads back with valueOf.
	 */
	private void setShuffleMode(PlaylistMode mode, String message) {
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
			if (mode == PlaylistMode.SHUFFLE) {
				// shuffle() runs on every call with SHUFFLE, even when the list was already
				// shuffled.
				playlist.shuffle();
			}
		}
		Playlist p = null;
		if (audioService != null) {
			p = audioService.getPlaylist();
		}
		if (p != null) {
			p.setPlaylistMode(mode);
			if (mode == PlaylistMode.SHUFFLE) {
				// When the service's list already has the activity list's order, it is left alone,
				// so both lists keep one order.
				boolean alreadyShuffled = playlist != null && p.hasSameOrder(playlist);
				if (!alreadyShuffled) {
					p.shuffle();
				}
			}
		}
		updateShuffleIndicator(mode);
		SharedPreferences prefs = getSharedPreferences(
				"com.weldenia.ghinwa2016.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	void updateRepeatIndicator(RepeatMode repeatMode) {
		ImageView view = (ImageView) findViewById(R.id.indicator_repeat);
		if (view != null) {
			switch (repeatMode) {
			case OFF:
				view.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				view.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				view.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_all));
				break;
			default:
				view.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}
	/**
	 * The mode goes to the service, to the activity's list, to the indicator and to REPEAT_MODE in
	 * preferences. Menu callers pass a null message, so no toast appears for them.
	 */
	private void setRepeatMode(RepeatMode mode, String message) {
		AudioService player = audioService;
		if (player != null) {
			player.setRepeatMode(mode);
		}
		Playlist list = playlist;
		if (list != null) {
			list.setRepeatMode(mode);
		}
		updateRepeatIndicator(mode);
		SharedPreferences prefs = getSharedPreferences(
				"com.weldenia.ghinwa2016.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	void updatePlayPauseButtons(boolean playInProgress) {
		// Pause shows only while playback is in progress and the service holds this list.
		// Otherwise play shows. Exactly one of the two is visible when both exist.
		boolean visible = playInProgress && isPlayingPlaylist();
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (visible) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (visible) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/** Tells whether the cache service holds a file for the given track. */
	boolean isCached(String uri) {
		// An empty or null URI counts as not cached. The file's existence is checked on every
		// call.
		return cacheService != null && uri != null && uri.length() > 0
				&& new File(cacheService.getFilePath(uri)).exists();
	}

	boolean hasNewHtml(String newText) {
		// Example: when lastHtml already equals the stream's URI, this returns false and no new
		// fetch runs. A null argument also returns false.
		return newText != null && !newText.equals(this.lastHtml);
	}
	void playTrack(int position) {
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}
		// The item is read from the adapter at the same position used for the list cursor, so
		// adapter rows and playlist indexes must line up.
		AudioItem item = (AudioItem) getListAdapter().getItem(position);
		if (item != null && audioService != null) {
			// The service gets this list, auto-resume is turned off, and a play intent with
			// TRACK_INDEX is sent.
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoResume(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, this,
					audioService.getClass());
			intent.putExtra("com.weldenia.ghinwa2016.extra.TRACK_INDEX",
					position);
			startService(intent);
			// Nulling the title view makes the next updateSeekBar write the service's now-playing
			// text.
			trackTitleView = null;
			// While unbound, the play intent itself is used to bind, and the seek bar is refreshed
			// later. When bound, the seek bar is refreshed at once.
			if (!serviceBound) {
				serviceBinding = true;
				bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
			} else {
				updateSeekBar();
			}
		}
	}

	/**
	 * Hands the given playlist to the audio service, carrying over the
	 * service's current track and player state.
	 */
	void syncServicePlaylist(Playlist list) {
		if (audioService != null && list != null) {
			Playlist p = audioService.getPlaylist();
			if (p != null) {
				Playlist.validate();
				// sameAs is checked against the playlist field, not the argument. A service list
				// that does not match list makes the method return without changing either list.
				if (!p.sameAs(playlist)) {
					if (!p.matches(list)) {
						return;
					}
					// When the service list's current item is the service's current item, that
					// index is reused in list as it is. Otherwise the item is looked up in list
					// first directly and then by URI. Example: the service plays URI u, and u sits
					// at index 5 in list, so list's cursor moves to 5.
					int index = p.getCurrentIndex();
					if (index == -1 || !AudioItem.isSame(
							p.getItem(index),
							audioService.getCurrentItem())) {
						AudioItem sipCurrent = audioService
								.getCurrentItem();
						if (sipCurrent != null) {
							index = list.indexOf(sipCurrent);
							if (index == -1) {
								index = list.indexOfUri(sipCurrent
										.getUri());
							}
						} else {
							index = -1;
						}
					}
					// An index of -1 or one out of range leaves list's cursor where it was.
					if (list.isValidIndex(index)) {
						list.setCurrentIndex(index);
					}
				}
				// The service's player state is copied even when sameAs holds. When the service
				// has no list at all, list is handed over directly.
				list.setPlayerState(audioService.getState());
			}
			audioService.setPlaylist(list);
			audioService.refresh();
		}
	}

	private void showToast(String text) {
		if (text != null && text.length() > 0) {
			if (toast == null) {
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}
			if (toast != null) {
				toast.setText(text);
				toast.show();
			}
		}
	}
	private String getRingtoneTypeName(int ringtoneType) {
		String result = null;
		switch (ringtoneType) {
		case RingtoneManager.TYPE_RINGTONE:
			result = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			result = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			result = getString(R.string.alarm_sound);
			break;
		default:
			// Only the three RingtoneManager types have names. Any other value throws, and the
			// callers here pass only these three.
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return result;
	}
	private void setTotalTimeText(String time) {
		// The view is looked up once and kept. onStop does not reset it.
		if (timeTotalView == null) {
			TextView textView = (TextView) findViewById(R.id.time_total);
			timeTotalView = textView;
		}
		if (timeTotalView != null) {
			timeTotalView.setText(time);
		}
	}
	final void setCurrentTimeText(String time) {
		// The view is looked up once and kept. onStop does not reset it, and AudioServiceReceiver
		// reads the same field.
		if (timeCurrentView == null) {
			TextView textView = (TextView) findViewById(R.id.time_current);
			timeCurrentView = textView;
		}
		if (timeCurrentView != null) {
			timeCurrentView.setText(time);
		}
	}
	final void expandPlaylist() {
		Intent intent = new Intent("com.weldenia.ghinwa2016.Audio63360.PlaylistManager.action.EXPAND", null,
				this.getApplicationContext(), Audio63360_PlaylistManager.class);
		// Unlike onCreate, no tracks are set on the builder. The four resource array ids travel in
		// the intent instead, and the list reaches the manager through setCurrentPlaylist.
		Playlist playlist = new PlaylistExpander(
				this)
				.setName("Audio63360/playlist_469901_499528_63360")
				.setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(this.getShuffleMode())
				.setRepeatMode(this.getRepeatMode())
				.setOwner(Audio63360.this.getClass().getName()).build();
		// When the builder returns no list, a toast is shown and the adapter is rebound to the
		// current list.
		if (playlist != null) {
			Audio63360_PlaylistManager.setCurrentPlaylist(playlist);
			intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.FILES_RES_ID",
				R.array.Audio63360_track_files);
			intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.TITLES_RES_ID",
				R.array.Audio63360_track_titles);
			intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
				R.array.Audio63360_track_descriptions);
			intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.TRACK_TYPES_RES_ID",
				R.array.Audio63360_track_types);
			intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.FILENAME",
				"Audio63360_playlist.json");
			intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshIndicator();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist,
					Toast.LENGTH_LONG).show();
			updateListAdapter(this.getListView());
		}
	}
	final void setTrackTitle(String title) {
		// statusText is updated even when the view is missing, so saved state and the receivers
		// see the newest title.
		statusText = title;
		if (trackTitleView == null) {
			TextView textView = (TextView) findViewById(R.id.track_title);
			trackTitleView = textView;
		}
		if (trackTitleView != null) {
			trackTitleView.setText(title);
		}
	}

	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;
		SharedPreferences prefs = getSharedPreferences(
			"com.weldenia.ghinwa2016.AudioActivity",
			MODE_PRIVATE);
		if (prefs != null) {
			// valueOf throws for a stored name that is not a RepeatMode constant. The fallbacks
			// below apply only when getSharedPreferences returns null.
			repeatMode = RepeatMode.valueOf(
				prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		}
		if (repeatMode == null) {
			if (playlist != null) {
				repeatMode = playlist.getRepeatMode();
			} else if (audioService != null) {
				repeatMode = audioService.getRepeatMode();
			} else {
				repeatMode = RepeatMode.OFF;
			}
		}
		return repeatMode;
	}

	final PlaylistMode getShuffleMode() {
		PlaylistMode shuffleMode = null;
		SharedPreferences prefs = getSharedPreferences(
			"com.weldenia.ghinwa2016.AudioActivity",
			MODE_PRIVATE);
		if (prefs != null) {
			// valueOf throws for a stored name that is not a PlaylistMode constant. The fallbacks
			// below apply only when getSharedPreferences returns null.
			shuffleMode = PlaylistMode.valueOf(
				prefs.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));
		}
		if (shuffleMode == null) {
			if (playlist != null) {
				shuffleMode = playlist.getPlaylistMode();
			} else if (audioService != null) {
				shuffleMode = audioService.getPlaylistMode();
			} else {
				shuffleMode = PlaylistMode.SEQUENTIAL;
			}
		}
		return shuffleMode;
	}

	private void savePlaybackPosition() {
		int index = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		// top is the first visible row's offset. It is negative when that row is partly scrolled
		// off, and 0 when the list shows no rows.
		int top = (v == null) ? 0 : v.getTop();
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				Playlist list = playlist;
				if (list != null) {
					// The list's player state and current index are stored next to the scroll
					// position when a list exists.
					editor.putString("playerState",
							list.getPlayerState().name());
					editor.putInt("currentTrack", list.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}
	final boolean isPlayingPlaylist() {
        Playlist p = audioService != null ? audioService.getPlaylist() : null;
		// This is false without a service or a list. Otherwise it depends on whether this list
		// matches the service's list.
		return (audioService != null && playlist != null
				&& playlist.matches(p));
	}
	private boolean hasTelephony() {
		// Without a TelephonyManager the device counts as having telephony. Only PHONE_TYPE_NONE
		// returns false.
		boolean result = true;
		TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		if (tm != null && tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
			result = false;
		}
		return result;
	}
	private Intent createShareIntent() {
		String shareText = "";
		// While hasTrack() holds, the service's now-playing text is used, unless it equals no_track, plus the URI of
		// its current item when showsUri() holds. Otherwise the list's current item is used when its index is not -1. The
		// ThemeHelper.getThemeName label is the last fallback.
		if (audioService != null && audioService.hasTrack()) {
			AudioService player = audioService;
			String title = player.getNowPlayingText();
			if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
				shareText = getString(R.string.listening_to, title);
			}
			AudioItem sipItem = audioService.getCurrentItem();
			// The URI follows the text after a single space, or stands alone when there is no
			// text.
			if (sipItem != null && sipItem.showsUri()) {
				if (shareText.length() > 0) {
					shareText += " ";
				}
				shareText += sipItem.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			shareText = buildListeningText(playlist.getCurrentItem());
		}
		if (shareText.length() == 0) {
			shareText = getString(R.string.listening_to,
					ThemeHelper.getThemeName(this, currentIndex));
		}
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
		return shareIntent;
	}
	private void showRefreshIndicator() {
		// When the menu item does not exist yet, the request is kept in showRefreshProgress and
		// onCreateOptionsMenu applies it.
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			showRefreshProgress = false;
		} else {
			showRefreshProgress = true;
		}
	}
	final void hideRefreshIndicator() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		// Also cancels a spinner request that is still waiting for the menu.
		showRefreshProgress = false;
	}
	final void updateSeekBar() {
		// The bar is looked up again on every call because onStop nulls the field.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null && isPlayingPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
					// The maximum is the track's duration, so progress and the time text use the
					// same units.
					seekBar.setMax(audioService.getDuration());
					if (this.trackTitleView == null) {
						this.setTrackTitle(audioService.getNowPlayingText());
					}
					int position = audioService.getPosition();
					// A reading of -1 from getPosition() or getDuration() is shown as "0:00".
					if (position != -1) {
						seekBar.setProgress(position);
						setCurrentTimeText(TimeFormatter.format(position));
					} else {
						seekBar.setProgress(0);
						setCurrentTimeText("0:00");
					}
					int total = audioService.getDuration();
					if (total != -1) {
						setTotalTimeText(TimeFormatter.format(total));
					} else {
						setTotalTimeText("0:00");
					}
					// Progress polling starts only while the service plays, with the first update after
					// 1000 ms.
					if (audioService.isPlaying()) {
						seekBar.postDelayed(seekBarUpdater, 1000);
					}
				} else {
					seekBar.setProgress(0);
				}
				// A new listener is installed on every call, and the buttons follow whether the
				// service is playing.
				seekBar.setOnSeekBarChangeListener(new SeekBarHandler(this));
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				// The bar is disabled while the service is unbound or plays another list.
				seekBar.setEnabled(false);
			}
		}
	}
	final void savePlaylist() {
		Intent intent = new Intent("com.weldenia.ghinwa2016.Audio63360.PlaylistManager.action.SAVE", null, this,
				Audio63360_PlaylistManager.class);
		intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.FILENAME",
				"Audio63360_playlist.json");
		// The list is handed over through setCurrentPlaylist, not in the intent. Only the file
		// name travels in the intent.
		Audio63360_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}
}
