/*
 * Lists one playlist's tracks and controls their playback. The playlist comes either from the
 * Audio74605_PlaylistManager service, which loads, expands and saves it and answers through
 * broadcasts handled by the receiver classes, or straight from resource arrays when it cannot be
 * expanded. Buttons, list taps and menu items become start-service intents whose actions come from
 * the bound AudioService, and that service's broadcasts drive the seek bar, time labels and title.
 * Track info flows from a context-menu choice through trackInfoItem and a progress dialog whose
 * preparation starts a background task, into fields the info dialog then shows.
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

/**
 * Activity that lists a playlist's tracks and drives AudioService through start intents. onStart
 * binds the service and registers three receivers, and onStop undoes both. Shuffle and repeat
 * modes are kept by enum name in the shared preferences file
 * "com.weldenia.ghinwa2016.AudioActivity", so they outlive both the activity and the playlist
 * object.
 */
public class Audio74605 extends SherlockListActivity implements View.OnClickListener {	
	static boolean autoAdvance = true;
	/**
	 * Shared by all instances; onCreate asks it whether the action bar shows the home-as-up
	 * affordance for the "classic" style.
	 */
	private static HomeAsUpChecker styleHelper = new HomeAsUpChecker();
	
	/**
	 * -1 marks a theme not yet resolved; onCreate replaces it through ThemeHelper, and share texts
	 * use the theme's name as a fallback.
	 */
	int themeId = -1;
	/**
	 * Null when no service is bound; callers check it directly or through isPlayingPlaylist, and
	 * onDestroy clears it.
	 */
	AudioService audioService;
	/**
	 * When null, download and delete actions fall back to start-service intents sent to
	 * AudioCacheService, and removing a download does nothing.
	 */
	AudioCacheService cacheService;
	PlaylistLoader cacheHelper;
	/**
	 * The activity's own playlist; it is compared with the service's playlist through matches, and
	 * receivers may replace it after a load or expansion.
	 */
	Playlist playlist;
	/**
	 * Refreshed from PodcastPreferences on every onStart.
	 */
	private StreamType playerType = StreamType.STREAM;
    /**
     * Whether the options menu keeps its refresh item; saved and restored across recreation.
     */
    private boolean needRefreshAction;
    /**
     * Set when the refresh spinner was requested before the menu existed, so onCreateOptionsMenu
     * can show it later.
     */
    private boolean progressWhenReady;
	/**
	 * Whether the playlist can be expanded from resources; it decides whether onStop saves and
	 * onRestart reloads the playlist.
	 */
	private boolean playlistExpandable;

	/**
	 * Rebuilds the seek bar, time labels and play/pause buttons from the service state. The seek
	 * bar is looked up on each call because onStop drops the reference. It stays disabled unless
	 * the service plays this playlist. Example: position 65000 and duration 180000 with a
	 * millisecond-based TimeFormatter would show 1:05 of 3:00; a position or duration of -1 shows
	 * 0:00. A fresh seek listener is set on each call.
	 */
	final void updatePlaybackUi() {
		// get the seekbar and play/pause button, then update the seekbar and buttons
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService == null || isPlayingPlaylist() == false) {
				seekBar.setEnabled(false);
			}
			else {
				seekBar.setEnabled(true);

				if (audioService.hasTrack()) {
					int max = audioService.getDuration();
					seekBar.setMax(max);
					// The title is taken from the service only when the title view is not cached,
					// which is the case after onStop or playTrack clears it.
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					// set the initial value of the seekbar
					int val = audioService.getPosition();
					if (val != -1) {
						seekBar.setProgress(val);
						setTimeCurrent(TimeFormatter.format(val));
					}
					else {
						seekBar.setProgress(0);
						setTimeCurrent("0:00");
					}
					// set the total time
					val = audioService.getDuration();
					if (val != -1) {
						setTimeTotal(TimeFormatter.format(val));
					}
					else {
						setTimeTotal("0:00");
					}
					if (audioService.isPlaying()) {
						// Schedules the first position update one second later, only while the
						// service is playing.
						seekBar.postDelayed(positionUpdater, 1000L);
					}
				}
				else {
					seekBar.setProgress(0);
				}

				seekBar.setOnSeekBarChangeListener(new SeekBarListener6(this));

				updatePlayPauseButtons(audioService.isPlaying());
			}
		}
	}

	private Audio74605$PlaylistManagerReceiver playlistReceiver;
	private Audio74605$SetRingtoneReceiver ringtoneReceiver;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// The hook runs before the default back handling finishes the activity.
		ActivityHooks.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Dispatches the music controls by view id. Play hands the activity's playlist to the service
	 * and starts its play action at the current index, or 0 without a playlist. Previous and next
	 * go through the service when it plays this playlist; otherwise they only move the activity's
	 * playlist cursor and redraw the rows. The shuffle box toggles the mode, and the repeat box
	 * cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF.
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();
					// The action string and target class both come from the bound service
					// instance, so the intent reaches the running service.
					Intent intent = new Intent(audioService.getPlayAction(), null, Audio74605.this, audioService.getClass());
					intent.putExtra("com.weldenia.ghinwa2016.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.weldenia.ghinwa2016.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
			}
			else if (id == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null, Audio74605.this, audioService.getClass()));				                	
				}
			}
			else if (id == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, Audio74605.this, audioService.getClass()));				                	
				}
			}
			else if (id == R.id.prev) {			                
				if (isPlayingPlaylist()) {
					startService(new Intent(audioService.getPreviousAction(), null, Audio74605.this, audioService.getClass()));
				}
				else {
					// Without a matching service nothing plays; only the highlighted row changes.
					if (playlist != null) {
						playlist.previous();
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
					else {
						Toast.makeText(Audio74605.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			}
			else if (id == R.id.next) {
				if (isPlayingPlaylist()) {
					startService(new Intent(audioService.getNextAction(), null, Audio74605.this, audioService.getClass()));
				}
				else {
					if (playlist != null) {
						playlist.next(AdvanceReason.MANUAL);
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
					else {
						Toast.makeText(Audio74605.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			}
			else if (id == R.id.indicator_shuffle_box) {
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setShuffleMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				}
				else {
					setShuffleMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			}
			else if (id == R.id.indicator_repeat_box) {
				RepeatMode mode = getRepeatMode();
				// A mode outside the three known ones leaves repeat unchanged.
				switch (mode) {
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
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
	 * Runs the chosen context-menu entry. onCreateContextMenu puts the row position in the item
	 * id, and listOffset is added back to get the playlist index. The group id selects the action.
	 * Handled groups return true, unknown groups go to the parent, and an item id of -1 means the
	 * list header.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean result = false;
		int itemId = item.getItemId();
		if (itemId != -1) {
			int position = listOffset + itemId;

			int groupId = item.getGroupId();
			switch (groupId) {
			case 1:
				// set as ringtone
				if (ringtoneEnabled) {
					setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				// set as notification sound
				if (notificationEnabled) {
					setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				// set as alarm sound
				if (alarmEnabled) {
					setAsRingtone(position, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4:
				// share
				Intent shareIntent = null;
				if (shareEnabled) { 
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null) {
							String text = buildNowPlayingText(audioItem);
							// An empty share text falls back to "listening to" plus the theme
							// name.
							if (text.length() == 0) {
								text = getString(R.string.listening_to, ThemeHelper.getThemeName(this, themeId));
							}
							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, text);
						}
						else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					}
					else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
					if (shareIntent != null) {
						startActivity(shareIntent);
					}
				}
				break;
			case 6:
				// track info
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						audioItem.getMediaType().isLiveStream();
						// The item is remembered before the progress dialog opens, because
						// onPrepareDialog reads trackInfoItem to start the lookup.
						trackInfoItem = audioItem;
						showDialog(DIALOG_TRACK_INFO_IN_PROGRESS);
					}
				}                	
				break;
			case 11:
				// download and play
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						// Live streams and items that cannot be downloaded are skipped without a
						// message. With the cache service bound the download starts directly with
						// autoplay on; otherwise an intent carries the URI and the autoplay flag.
						if (audioItem.isDownloadable() && audioItem.getMediaType().isLiveStream() == false) {
							if (cacheService != null) {
								cacheService.startDownload(audioItem.getUri(), false, true);
							}
							else {
								Intent intent = new Intent("com.weldenia.ghinwa2016.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.weldenia.ghinwa2016.extra.FROM_URI", audioItem.getUri());
								intent.putExtra("com.weldenia.ghinwa2016.extra.AUTOPLAY", true);
								startService(intent);
							}
						}
					}
				}
				break;
			case 12:
				// download
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						if (audioItem.isDownloadable() && audioItem.getMediaType().isLiveStream() == false) {
							if (cacheService != null) {
								cacheService.startDownload(audioItem.getUri(), false, false);
							}
							else {
								Intent intent = new Intent("com.weldenia.ghinwa2016.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.weldenia.ghinwa2016.extra.FROM_URI", audioItem.getUri());
								intent.putExtra("com.weldenia.ghinwa2016.extra.AUTOPLAY", false);
								startService(intent);
							}
						}
					}
				}
				break;
			case 13:
				// remove download
				if (playlist != null && cacheService != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						cacheService.cancelDownload(audioItem.getUri());
					}
				}
				break;
			case 14:
				// play now
				playTrack(position);
				break;
			case 15:
				// play next
				playTrack(position);
				break;
			case 16:
				// resume
				if (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist())) {
					if (playlist.isCurrentIndex(position)) {
						audioService.refresh();
						audioService.setAutoResume(false);
						startService(new Intent(audioService.getPauseAction(), null, Audio74605.this, audioService.getClass()));				                	
					}
				}
				break;
			case 17:
				// stop playing
				if (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist())) {
					if (playlist.isCurrentIndex(position)) {
						audioService.refresh();
						audioService.setAutoResume(false);
						startService(new Intent(audioService.getStopAction(), null, Audio74605.this, audioService.getClass()));				                	
					}
				}
				
				break;
			case 18:
				// remove bookmark
				if (audioService != null && playlist != null) {
					boolean viewChanged = false;

					// For the service's current track the saved position is rewound by seeking to
					// 0 and by clearing the cached progress; for any other row only the cached
					// progress is cleared, which needs the cache service. Rows are redrawn only
					// when something changed.
					if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
						audioService.refresh();
						audioService.setAutoResume(false);
						audioService.seekTo(0);
						if (cacheService != null) {
							cacheService.setProgress(playlist.getUri(position), 0);
						}
						viewChanged = true;
					}
					else if (cacheService != null) {
						cacheService.setProgress(playlist.getUri(position), 0);
						viewChanged = true;
					}
					if (viewChanged) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case 19:
				// remove all downloaded files
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						// Deletes through the bound cache service, or through a DELETE intent when
						// none is bound.
						if (cacheService != null) {
							cacheService.deleteCachedFile(audioItem.getUri());
						}
						else {
							Intent intent = new Intent("com.weldenia.ghinwa2016.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.weldenia.ghinwa2016.extra.FROM_URI", audioItem.getUri());
							startService(intent);
						}
					}
				}
				break;
			default:
				// Returns at once, so unknown groups skip setting result to true.
				return super.onContextItemSelected(item);
			}
			result = true;
		}
		else {
			// list header selected, call parent
			result = super.onContextItemSelected(item);
		}

		return result;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			stub.setLayoutResource(R.layout.music_controls);
			// NO_ID keeps the id set in the inflated layout instead of replacing it.
			stub.setInflatedId(View.NO_ID);
			View inflatedStub = stub.inflate();
			if (inflatedStub == null) {
				stub.setVisibility(View.GONE);
			}
			else {
				TextView title = (TextView) inflatedStub.findViewById(R.id.track_title);
				if (title != null) {
					try {
						// An IllegalArgumentException from the parser leaves the title in its
						// default color.
						title.setTextColor(ColorParser.parseColor("#bebebe"));
					} 
					catch (IllegalArgumentException e) {
					}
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

		ImageButton prevBtn = (ImageButton) findViewById(R.id.prev);
		if (prevBtn != null) {
			prevBtn.setOnClickListener(this);
		}
		ImageButton nextBtn = (ImageButton) findViewById(R.id.next);
		if (nextBtn != null) {
			nextBtn.setOnClickListener(this);
		}
		View shuffleBox = findViewById(R.id.indicator_shuffle_box);
		if (shuffleBox != null) {
			shuffleBox.setOnClickListener(this);
		}
		View repeatBox = findViewById(R.id.indicator_repeat_box);
		if (repeatBox != null) {
			repeatBox.setOnClickListener(this);
		}
		
		// Keeps a theme already resolved for this instance instead of resolving it again.
		if (themeId == -1) {
			themeId = ThemeHelper.getThemeId(this);
		}

		final ActionBar bar = getSupportActionBar();
		if (bar != null) {
			ThemeHelper.setupActionBar(bar, false, styleHelper.shouldUseHomeAsUp(this, "classic"));
			ThemeHelper.applyTheme(this, bar, themeId);
		}

		ListView listview = getListView();

		// Long presses on rows open the menu built in onCreateContextMenu.
		registerForContextMenu(listview);
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.setImage(backgroundImage, getResources(), R.drawable.audio74605_background_image);
		}
		
		boolean getInfoAfterLoad = false;
		
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			getInfoAfterLoad = showingTrackInfo;
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            String msg = "got mLastBad7Html: " + lastBadHtml;
            trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			// A saved trackInfoItem means a lookup was running, so info is needed again once
			// loading finishes.
			if (trackInfoItem != null) {
				getInfoAfterLoad = true;
			}
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            // The restored title is shown at once, before the service reports anything.
            if (statusText != null) {
            	setTrackTitle(statusText);
            }
            progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		refreshPending = false;
		// While the manager is loading or expanding, its broadcast will deliver the playlist.
		// Expandability is computed only on a fresh start, because a recreated activity restored
		// it above, and the spinner appears only for an expansion.
		if (Audio74605_PlaylistManager.isLoadingOrExpanding(this)) {
			if (savedInstanceState == null) {
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Audio74605_track_types, R.array.Audio74605_track_files);
            }
			if (Audio74605_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
		}
		else {
			// no saved playlist is available, so either expand the playlist or
			// show the one built into the app
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio74605_track_types, R.array.Audio74605_track_files);
            
            // Loads the saved playlist with a maximum age of 86400000 ms (24 × 60 × 60 × 1000, one
            // day); when track info is showing or pending, 0 is passed instead.
            if (playlistExpandable) {
            	needRefreshAction = true;
            	loadPlaylist((showingTrackInfo || getInfoAfterLoad)
            			? 0L : 86400000L);
            }
            else {
            	// A playlist that cannot be expanded is built directly from the resource arrays
            	// and shown right away, with no manager round trip.
            	playlist = new PlaylistExpander(this)
                .setName("Audio74605/playlist_469901_499528_74605")
				.setTracks(this, R.array.Audio74605_track_files, 
    					R.array.Audio74605_track_titles, 
    					R.array.Audio74605_track_descriptions, 
    					R.array.Audio74605_track_types)
				.setSource(PlaylistSource.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(getRepeatMode())
				.setOwner(getClass().getName())
				.build();
            	updateListView(listview);
            }
		}
		
		// Volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		LinearLayout contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
		ActivityHooks.onCreate(this, contentLayout);
		
		WindowHelper.apply(this);
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		if (display != null) {
			// Stays -1 when no default display is returned.
			displayRotation = display.getRotation();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		
		int position = info.position + listOffset;

		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem item = playlist.getItem(position);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			}
			else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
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

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {
		case DIALOG_ABOUT:
			// create the About dialog
			dialog = AboutDialog.createAboutDialog(this);
			break;
		case DIALOG_TRACK_INFO:
			LayoutInflater inflater = LayoutInflater.from(Audio74605.this);
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			dialog = builder.setTitle(R.string.track_info_dialog_title)
			.setView(trackInfoView)
			.setPositiveButton(android.R.string.ok, new DismissFlagClickListenerAlt(this))
			.setOnCancelListener(new DismissFlagCancelListenerAlt(this))
			.create();
			break;
		case DIALOG_TRACK_INFO_IN_PROGRESS:
			ProgressDialog progress = new ProgressDialog(this);
			progress.setMessage(getString(R.string.getting_track_info));
			progress.setIndeterminate(true);        
			progress.setOnCancelListener(new CancelTaskListenerAlt(this));
			dialog = progress;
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
		if (shareMenuEnabled) 
		{
			MenuItem shareMenuItem = menu.findItem(R.id.share);
			if (shareMenuItem != null) {
				// set share history filename
				ShareActionProvider shareActionProvider = (ShareActionProvider) shareMenuItem.getActionProvider();
				if (shareActionProvider != null) {
					shareActionProvider.setShareHistoryFileName("share_history.xml");
				}
				// set share intent
				if (shareActionProvider != null) {
					shareActionProvider.setShareIntent(createShareIntent());
				}
			}
		}
		else {
			// remove share menu item
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);		
		if (needRefreshAction) {
			// refreshItem must be set before showRefreshProgress, which checks it.
			refreshItem = menu.findItem(R.id.refresh);
			if (progressWhenReady) {
				showRefreshProgress();
			}			
		}
		else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
    	return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		ActivityHooks.onDestroy(this);
		super.onDestroy();

		AudioService restingService = this.audioService;
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		trackInfoItem = null;

		this.audioService = null;
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
        // With listOffset at 0, the row position is the playlist index; negative indices are
        // ignored.
        int index = listOffset + position;
        if (index >= 0) {
            playTrack(index);
        }
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {

		case R.id.stop:
			if (audioService != null) {
				 startService(new Intent(audioService.getStopAction(), null, Audio74605.this, audioService.getClass()));		                	                    
			}
			handled = true;
			break;

		case R.id.refresh:
			// save the list offset so the list is positioned correctly after the new list is loaded
			savePosition();
			expandPlaylist();                	
			handled = true;
			break;
			
		case R.id.share:
			startActivity(createShareIntent());                	
			handled = true;
			break;

		case R.id.shuffle_mode_on:
			setShuffleMode(PlaylistMode.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			setShuffleMode(PlaylistMode.SEQUENTIAL, null);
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
				AudioService service = audioService;
				// Scrolls to the service's current track only when it plays this playlist;
				// otherwise a no-current-track toast is shown.
				if (isPlayingPlaylist() && service.getCurrentItem() != null) {
					getListView().setSelection(playlist.indexOfUri(service.getCurrentItem().getUri()));
					return true;
				}
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;

		default:
			break;
		}

		return handled || ThemeHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	}

	@Override
    protected void onPause() {
		ActivityHooks.onPause(this);

        super.onPause();
        
        // Saves the scroll position on every pause so updateListView can restore it.
        savePosition();
        // Cleared here and set by onRetainNonConfigurationInstance.
        retainingConfig = false;
    }

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		if (id == DIALOG_TRACK_INFO) {
			if (showingTrackInfo) {
				if (trackInfoView != null) {
					TextView title = (TextView) trackInfoView.findViewById(R.id.title_text);
					if (title != null) {
						// An empty or missing title shows the no-title string rather than hiding
						// the row.
						if (trackInfoTitle == null || trackInfoTitle.length() <= 0) {
							title.setText(getString(R.string.track_has_no_title));
						}
						else {
							title.setText(trackInfoTitle);
						}
					}
					View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
					View artistLine = trackInfoView.findViewById(R.id.artist_line);
					TextView artist = (TextView) trackInfoView.findViewById(R.id.artist_text);
					if (trackInfoArtist == null || trackInfoArtist.length() <= 0) {
						if (artistHeading != null) {
							artistHeading.setVisibility(View.GONE);
						}
						if (artistLine != null) {
							artistLine.setVisibility(View.GONE);
						}
						if (artist != null) {
							artist.setVisibility(View.GONE);
						}
					}
					else {
						if (artistHeading != null) {
							artistHeading.setVisibility(View.VISIBLE);
						}
						if (artistLine != null) {
							artistLine.setVisibility(View.VISIBLE);
						}
						if (artist != null) {
							artist.setText(trackInfoArtist);
							artist.setVisibility(View.VISIBLE);
						}
					}
					View albumHeading = trackInfoView.findViewById(R.id.album_heading);
					View albumLine = trackInfoView.findViewById(R.id.album_line);
					TextView album = (TextView) trackInfoView.findViewById(R.id.album_text);
					if (trackInfoAlbum == null || trackInfoAlbum.length() <= 0) {
						if (albumHeading != null) {
							albumHeading.setVisibility(View.GONE);
						}
						if (albumLine != null) {
							albumLine.setVisibility(View.GONE);
						}
						if (album != null) {
							album.setVisibility(View.GONE);
						}
					}
					else {
						if (albumHeading != null) {
							albumHeading.setVisibility(View.VISIBLE);
						}
						if (albumLine != null) {
							albumLine.setVisibility(View.VISIBLE);
						}
						if (album != null) {
							album.setText(trackInfoAlbum);
							album.setVisibility(View.VISIBLE);
						}
					}
					View yearHeading = trackInfoView.findViewById(R.id.year_heading);
					View yearLine = trackInfoView.findViewById(R.id.year_line);
					TextView year = (TextView) trackInfoView.findViewById(R.id.year_text);
					if (trackInfoYear == null || trackInfoYear.length() <= 0) {
						if (yearHeading != null) {
							yearHeading.setVisibility(View.GONE);
						}
						if (yearLine != null) {
							yearLine.setVisibility(View.GONE);
						}
						if (year != null) {
							year.setVisibility(View.GONE);
						}
					}
					else {
						if (yearHeading != null) {
							yearHeading.setVisibility(View.VISIBLE);
						}
						if (yearLine != null) {
							yearLine.setVisibility(View.VISIBLE);
						}
						if (year != null) {
							year.setText(trackInfoYear);
							year.setVisibility(View.VISIBLE);
						}
					}
					View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
					View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
					TextView shoutcast = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
					if (trackInfoShoutcast == null || trackInfoShoutcast.length() <= 0) {
						if (shoutcastHeading != null) {
							shoutcastHeading.setVisibility(View.GONE);
						}
						if (shoutcastLine != null) {
							shoutcastLine.setVisibility(View.GONE);
						}
						if (shoutcast != null) {
							shoutcast.setVisibility(View.GONE);
						}
					}
					else {
						if (shoutcastHeading != null) {
							shoutcastHeading.setVisibility(View.VISIBLE);
						}
						if (shoutcastLine != null) {
							shoutcastLine.setVisibility(View.VISIBLE);
						}
						if (shoutcast != null) {
							shoutcast.setText(trackInfoShoutcast);
							shoutcast.setVisibility(View.VISIBLE);
						}
					}
					View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
					View descriptionLine = trackInfoView.findViewById(R.id.description_line);
					TextView description = (TextView) trackInfoView.findViewById(R.id.description_text);
					if (trackInfoDescription == null || trackInfoDescription.length() <= 0) {
						if (descriptionHeading != null) {
							descriptionHeading.setVisibility(View.GONE);
						}
						if (descriptionLine != null) {
							descriptionLine.setVisibility(View.GONE);
						}
						if (description != null) {
							description.setVisibility(View.GONE);
						}
					}
					else {
						if (descriptionHeading != null) {
							descriptionHeading.setVisibility(View.VISIBLE);
						}
						if (descriptionLine != null) {
							descriptionLine.setVisibility(View.VISIBLE);
						}
						if (description != null) {
							description.setText(trackInfoDescription);
							description.setVisibility(View.VISIBLE);
							final ScrollView sv = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
							if (sv != null) {
								// Posted to the scroll view, so it runs on a later turn of the UI
								// thread instead of during preparation.
								sv.post(new ScrollToPositionRunnable(this, sv));
							}
						}
					}
				}
			}
		}
		else if (id == DIALOG_TRACK_INFO_IN_PROGRESS) {
			AudioItem item = trackInfoItem;
			if (item != null) {
				if (item.getMediaType().isLiveStream()) {
					// live stream, so get the stream's metadata unless the last try failed
					if (differsFromLast(item.getUri())) {
						trackInfoItem = item;
						UrlInfoTask task = new UrlInfoTask(
								new TrackLoadListenerAlt(this, item));
						trackInfoTask = task;
						task.execute(item.getUri());
					}
					else {
						postTrackInfoTask(item, StreamMetadata.empty());
					}
				}
				else {
					trackInfoItem = item;
					TrackInfoCallbackAlt callback = new TrackInfoCallbackAlt(this, item);
					
					if (item.isAsset()) {
						// read the metadata from the asset file
						MetadataLoadTask task = new MetadataLoadTask(callback);
						trackInfoTask = task;
						
						try {
							String fromUri = item.getUri();
							String folder = playlist != null ? playlist.getFolder() : null;
							// Assets in a folder are opened by folder and URI; for example, folder
							// "music" and URI "a.mp3" open "music/a.mp3".
							if (folder != null && !"".equals(folder)) {
								fromUri = folder + "/" + fromUri;
							}
							task.execute(getAssets().openFd(fromUri));
						}
						catch (IOException e) {
							// When the asset cannot be opened, the task and item are cleared and
							// an updater is posted to the UI thread.
							e.printStackTrace();
							trackInfoTask = null;
							trackInfoItem = null;
							if (uiHandler != null) {
								uiHandler.post(new TrackInfoUpdaterAlt(this, item));
							}
						}
					}
					else {
						StreamInfoTask task = new StreamInfoTask(callback);
						trackInfoTask = task;
						task.execute(item.getUri());
					}
				}
			}
			else {
				// no track is available
				if (uiHandler != null) {
					uiHandler.post(new TrackInfoErrorToastAlt(this));
				}
			}
		}
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem subMenu = menu.findItem(R.id.shuffle_mode);
		if (subMenu != null) {
			SubMenu shuffleMenu = subMenu.getSubMenu();
			if (shuffleMenu != null) {
				MenuItem menuItem = shuffleMenu.findItem(getPlaylistMode() == PlaylistMode.SEQUENTIAL ?
						R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				if (menuItem != null) {
					menuItem.setChecked(true);
				}
			}
		}
		subMenu = menu.findItem(R.id.repeat_mode);
		if (subMenu != null) {
			SubMenu repeatMenu = subMenu.getSubMenu();
			if (repeatMenu != null) {
				RepeatMode mode = getRepeatMode();
				int id;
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
					break;                	
				}
				MenuItem menuItem = repeatMenu.findItem(id);
				if (menuItem != null) {
					menuItem.setChecked(true);
				}
			}
		}
		
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			ActivityHooks.onRestart();

			PlaylistStatus status = Audio74605_PlaylistManager.readStoredStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			}
			else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}		
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
		// the list state is restored in onResume
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		if (listState != null) {
			// Applied once and then cleared, so a later resume does not jump back.
			getListView().onRestoreInstanceState(listState);
        	listState  = null;
        }
		        
		ActivityHooks.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks that the activity is being recreated for a configuration change; onPause clears
		// it.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

		listState = getListView().onSaveInstanceState();
        savedInstanceState.putParcelable("listState", listState);

        if (trackInfoItem != null) {
        	savedInstanceState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        savedInstanceState.putString("LastBad7Html", lastBadHtml);
        savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
        	View v = trackInfoView.findViewById(R.id.scrollview);
        	if (v != null) {
            	trackInfoScrollY = v.getScrollY();
            	savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
        	}
        }
        savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
        savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
        savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
        savedInstanceState.putString("TrackInfoYear", trackInfoYear);
        savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
        savedInstanceState.putBoolean("StartProgressWhenActionReady", progressWhenReady);
        savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
        savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        savedInstanceState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();

		ActivityHooks.onStart(this);		
		ThemeHelper.updateActionBar(getSupportActionBar(), themeId);
		playerType = PodcastPreferences.getStreamType(this);
        
		 // bindRequested stops a second bind while the first connection is still pending.
		 if (serviceBound == false && bindRequested == false) {
	        	bindRequested = true;
	        	Intent serviceIntent = new Intent("com.weldenia.ghinwa2016.audio.action.START", null, Audio74605.this, AudioService.class);
	        	serviceIntent.putExtra("com.weldenia.ghinwa2016.extra.PLAYER_TYPE", 0);
	    		bindService(serviceIntent, audioConnection, BIND_AUTO_CREATE);
	        }
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.weldenia.ghinwa2016.broadcast.STATE_CHANGED");
            filter.addAction("com.weldenia.ghinwa2016.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.weldenia.ghinwa2016.broadcast.POSITION_CHANGED");
            filter.addAction("com.weldenia.ghinwa2016.broadcast.TRACK_CHANGED");
            filter.addAction("com.weldenia.ghinwa2016.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            this.audioServiceReceiver = new Audio74605$AudioServiceReceiver(this);
            if (this.audioServiceReceiver != null) {
            	registerReceiver(this.audioServiceReceiver, filter);
            }
        }
        
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.weldenia.ghinwa2016.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.weldenia.ghinwa2016.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            this.ringtoneReceiver = new Audio74605$SetRingtoneReceiver(this);
            if (this.ringtoneReceiver != null) {
            	registerReceiver(this.ringtoneReceiver, filter);
            }
        }
 
        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.weldenia.ghinwa2016.Audio74605.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.weldenia.ghinwa2016.Audio74605.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.weldenia.ghinwa2016.Audio74605.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.weldenia.ghinwa2016.Audio74605.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.weldenia.ghinwa2016.Audio74605.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            this.playlistReceiver = new Audio74605$PlaylistManagerReceiver(this);
            if (this.playlistReceiver != null) {
            	registerReceiver(this.playlistReceiver, filter);
            }
        }
        
 		updatePlaybackUi();
	}

	@Override
	protected void onStop() {
		super.onStop();

		if (playlistExpandable && !Audio74605_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}

		if (serviceBound) {
			unbindService(audioConnection);
			serviceBound = false;
			// Reset together with serviceBound, so onStart may bind again.
			bindRequested = false;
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

		// With the title view dropped, the next updatePlaybackUi takes the title from the service.
		trackTitleView = null;
		seekBar = null;
		hideRefreshProgress();
		ActivityHooks.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
        AudioService service = audioService;
	}
	
    /**
     * Builds "title (artist, album, year)", listing only the parts present, and appends the URI
     * when the item shows it. With no title the URI is used, or an empty string when it is also
     * empty. The result is wrapped in the listening_to string. Example: title "Song", artist "A",
     * no album, year "2000" gives "Song (A, 2000)".
     */
    private String buildNowPlayingText(AudioItem currentItem) {
    	String currentTitle = "";
    	
    	if (currentItem != null) {
    		currentTitle = currentItem.getTitle();
    		if (currentTitle != null && currentTitle.length() > 0) {
        		String artist = currentItem.getArtist();
        		String album = currentItem.getAlbum();
        		String year = currentItem.getYear();
    			boolean hasArtist = (artist != null && artist.length() > 0);
    			boolean hasAlbum = (album != null && album.length() > 0);
    			boolean hasYear = (year != null && year.length() > 0);
        		if (hasArtist || hasAlbum || hasYear) {
        			// the text is "title (artist, album, year)"
                	currentTitle += " (";
                	if (hasArtist) {
                		currentTitle += artist;
                		if (hasAlbum) {
                			currentTitle += ", " + album;
                		}
                		if (hasYear) {
                			currentTitle += ", " + year;
                		}
                	}
                	else if (hasAlbum) {
                		currentTitle += album;
                		if (hasYear) {
                			currentTitle += ", " + year;
                		}
                	}
                	else if (hasYear) {
                		currentTitle += year;
                	}
                	currentTitle += ")";
                }

                if (currentItem.showsUri()) {
                	if (currentTitle.length() > 0) {
                		currentTitle += " ";
                	}
            		currentTitle += currentItem.getUri();
            	}

    		}
    		else {
    			// there is no track title available, fall back to the file name
    			currentTitle = currentItem.getUri();
    			if (currentTitle == null || currentTitle.length() <= 0) {
    				currentTitle = "";
    			}
    			else {
                    currentTitle = currentItem.getUri();
    			}
    		}
    	}
    	currentTitle = getString(R.string.listening_to, currentTitle);
    	return currentTitle;
    }

    /**
     * Hands the track to SetRingtoneService for the chosen type. External storage must be mounted,
     * the index valid and the track not a live stream, and a phone ringtone also needs telephony.
     * Each failed check shows a toast. The service's result broadcasts reach SetRingtoneReceiver.
     */
    private void setAsRingtone(int position, int type) {
        if ("mounted".equals(Environment.getExternalStorageState())) {
        	if (playlist != null) {
                AudioItem audioItem;
                if (playlist.isValidIndex(position)) {
                    audioItem = playlist.getItem(position);
                }
                else {
                    audioItem = null;
                }
                if (audioItem != null) {
                    if (audioItem.getMediaType().isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeLabel(type)), Toast.LENGTH_LONG).show();
                    }
                    else if (hasTelephony() == false && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    }
                    else {
                        Intent intent = new Intent(Audio74605.this, SetRingtoneService.class);
                        intent.putExtra("com.weldenia.ghinwa2016.SetRingtoneService.AUDIO_ITEM", audioItem);
                        intent.putExtra("com.weldenia.ghinwa2016.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("com.weldenia.ghinwa2016.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            }
			else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
        }
        else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeLabel(type)), Toast.LENGTH_LONG).show();
        }
	}

    /**
     * Applies the mode to the activity's playlist and to the service's playlist, shuffling each
     * when SHUFFLE is chosen. The mode is then stored in preferences so getPlaylistMode returns
     * it. A null or empty toast text shows nothing.
     */
    private void setShuffleMode(PlaylistMode mode, String toastText) {
    	if (playlist != null) {
    		playlist.setPlaylistMode(mode);
    		if (mode == PlaylistMode.SHUFFLE) {
    			playlist.shuffle();
    		}
    	}
    	// This local shadows the field, so this.playlist below still refers to the activity's
    	// playlist.
    	Playlist playlist = (audioService != null) ? audioService.getPlaylist() : null;
    	if (playlist != null) {
    		playlist.setPlaylistMode(mode);
    		if (mode == PlaylistMode.SHUFFLE && (this.playlist == null || 
    				playlist.hasSameOrder(this.playlist) == false)) {
    			// shuffle the service's playlist only if it doesn't share the
    			// order of the activity's playlist, which was shuffled above
    			playlist.shuffle();
    		}
    	}
		updateShuffleIndicator(mode);
		
    	// Mode 0 is MODE_PRIVATE; commit writes synchronously before the toast appears.
    	SharedPreferences prefs = getSharedPreferences(
    			"com.weldenia.ghinwa2016.AudioActivity", 0); 		
    	if (prefs != null) {
    		SharedPreferences.Editor editor = prefs.edit();
    		if (editor != null) {
    			editor.putString("PLAYLIST_MODE", mode.name());
    			editor.commit();
    		}
    	}

		if (toastText != null && toastText.length() > 0) {
    		showToast(toastText);
    	}
    }
    
    /**
     * Sets the repeat mode on the service and on the activity's playlist, updates the indicator
     * and stores the mode under REPEAT_MODE for getRepeatMode.
     */
    private void setRepeatMode(RepeatMode mode, String toastText) {
    	if (audioService != null) {
    		audioService.setRepeatMode(mode);
    	}
    	if (playlist != null) {
    		playlist.setRepeatMode(mode);
    	}
		updateRepeatIndicator(mode);
		
    	SharedPreferences prefs = getSharedPreferences(
    			"com.weldenia.ghinwa2016.AudioActivity", 0); 		
    	if (prefs != null) {
    		SharedPreferences.Editor editor = prefs.edit();
    		if (editor != null) {
    			editor.putString("REPEAT_MODE", mode.name());
    			editor.commit();
    		}
    	}
    	if (toastText != null && toastText.length() > 0) {
    		showToast(toastText);
    	}
    }
    
	/**
	 * Shows the spinner now, or records that it should appear once onCreateOptionsMenu has the
	 * refresh item.
	 */
	private void showRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressWhenReady = false;
		}
		else {
			// the menu isn't ready yet, show the progress once it is
			progressWhenReady = true;
		}
	}

	final void hideRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);			
		}
		// Always clears the pending flag, so a menu built later does not show a spinner.
		progressWhenReady = false;
	}

	/**
	 * Posted by updatePlaybackUi one second after playback is found running.
	 */
	Runnable positionUpdater = new ProgressUpdateRunnableAlt(this);

	/**
	 * True only when both a service and a playlist exist and the playlist matches the service's;
	 * most playback controls are routed through this check.
	 */
	final boolean isPlayingPlaylist() {
		return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
	}

	/**
	 * audioConnection is the connection passed to bindService in onStart and playTrack, and to
	 * unbindService in onStop.
	 */
	private ServiceConnection audioConnection = new PlayerServiceConnection5(this);
	private ServiceConnection cacheConnection = new CacheServiceConnection10(this);

	/**
	 * Started and stopped by startTimeBlink and stopTimeBlink while playback is paused.
	 */
	ProgressTicker progressTimer = new ProgressTicker(new IndicatorBlinkRunnableAlt(this));

	/**
	 * One Toast is created lazily and reused, with its text replaced on each call.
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
	 * Maps the RingtoneManager type to a label for toasts; any other type throws
	 * IllegalArgumentException.
	 */
	private String ringtoneTypeLabel(int type) {
		if (type == RingtoneManager.TYPE_RINGTONE) {
			return getString(R.string.ringtone);
		}
		if (type == RingtoneManager.TYPE_NOTIFICATION) {
			return getString(R.string.notification_sound);
		}
		if (type == RingtoneManager.TYPE_ALARM) {
			return getString(R.string.alarm_sound);
		}
		throw new IllegalArgumentException("Invalid type: " + type);
	}

	private void setTimeTotal(String text) {
		// The view is looked up once and cached, and the text is dropped when the layout has no
		// such view.
		if (timeTotal == null) {
			timeTotal = (TextView) findViewById(R.id.time_total);
		}
		if (timeTotal != null) {
			timeTotal.setText(text);
		}
    }

    final void setTimeCurrent(String text) {
		if (timeCurrent == null) {
			timeCurrent = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrent != null) {
			timeCurrent.setText(text);
		}
    }

	/**
	 * statusText is updated even when the view is missing, so onSaveInstanceState still saves the
	 * latest title.
	 */
	final void setTrackTitle(String newTitle) {
		statusText = newTitle;
		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(newTitle);
		}
	}

    /**
     * Reads REPEAT_MODE from preferences with OFF as default; valueOf throws for a stored name the
     * enum lacks. The fallback through the playlist, then the service, then OFF applies only when
     * the preferences object is null.
     */
    final RepeatMode getRepeatMode() {
    	RepeatMode mode = null;
		SharedPreferences prefs = getSharedPreferences("com.weldenia.ghinwa2016.AudioActivity", 0);
		if (prefs != null) {
			String modeName = prefs.getString("REPEAT_MODE", RepeatMode.OFF.name());
			mode = RepeatMode.valueOf(modeName);
		}

		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getRepeatMode();
			}
			else if (audioService != null) {
				mode = audioService.getRepeatMode();
			}
			else {
				mode = RepeatMode.OFF;
			}
		}

		return mode;
	}

	/**
	 * Same scheme as getRepeatMode, with PLAYLIST_MODE and SEQUENTIAL as the default.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode mode = null;
		
		SharedPreferences prefs = getSharedPreferences("com.weldenia.ghinwa2016.AudioActivity", 0);
		if (prefs != null) {
			String modeName = prefs.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name());
			mode = PlaylistMode.valueOf(modeName);
		}

		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getPlaylistMode();
			}
			else if (audioService != null) {
				mode = audioService.getPlaylistMode();
			}
			else {
				mode = PlaylistMode.SEQUENTIAL;
			}
		}

		return mode;
	}
	
	private void savePosition() {
    	// save the top row and its offset so the list can be restored
    	// with setSelectionFromTop
        int i = getListView().getFirstVisiblePosition();
        View v;
        
        v = getListView().getChildAt(0);
        
        // An empty list has no child, so an offset of 0 is stored.
        int top = (v == null) ? 0 : v.getTop();
        SharedPreferences settings;
    	settings = getPreferences(MODE_PRIVATE);
        if (settings != null) {
        	SharedPreferences.Editor editor = settings.edit();
        	if (editor != null) {
        		editor.putInt("listIndex", i);
        		editor.putInt("listTop", top);
                if (playlist != null) {
                	// Also stores the playlist's player state and current index in the same
                	// private preferences.
                	editor.putString("playerState", playlist.getPlayerState().name());
                	editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
        		editor.commit();
        	}
        }
	}

	/**
	 * Asks the manager to read the saved JSON file if it is no older than maxAge milliseconds; the
	 * answer arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast.
	 */
	private void loadPlaylist(long maxAge) {
		Intent intent = new Intent("com.weldenia.ghinwa2016.Audio74605.PlaylistManager.action.LOAD", null, this,
				Audio74605_PlaylistManager.class);
		intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.FILENAME", "Audio74605_playlist.json");
		intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}

	/**
	 * Creates the adapter once and afterwards only swaps its playlist, then restores the scroll
	 * position saved by savePosition. A pending refresh is consumed only when a playlist and a
	 * service are present; otherwise it waits for a later call.
	 */
	private void updateListView(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio74605));
			}
			else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			SharedPreferences settings = getPreferences(MODE_PRIVATE);
			if (settings != null) {
				int index = settings.getInt("listIndex", 0);
				int top = settings.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}
			if (refreshPending && playlist != null && audioService != null) {
				boolean samePlaylist = playlist.matches(audioService.getPlaylist());
				// Precedence makes this read "idle, or paused on a different playlist". In either
				// case a pending refresh starts the first track.
				if (audioService.isIdle() || audioService.isPaused() && !samePlaylist) {
					playTrack(0);
				}
				refreshPending = false;
			}
		}
	}

	/**
	 * Task and item are cleared before posting, so a new lookup can start while the result is
	 * being shown.
	 */
	private void postTrackInfoTask(AudioItem item, StreamMetadata metadata) {
		trackInfoTask = null;
		trackInfoItem = null;
		if (uiHandler != null) {
			uiHandler.post(new TrackReadyRunnable2(this, item, metadata));
		}
	}

	/**
	 * Any mode other than SHUFFLE shows the "off" icon.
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
	 * Modes other than the three known ones show the "off" icon.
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
	 * Exactly one of the two buttons is visible; pause appears only when playback is running and
	 * belongs to this playlist.
	 */
	private void updatePlayPauseButtons(boolean playing) {
		boolean showPause = playing && isPlayingPlaylist();
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (showPause) {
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
			if (showPause) {
				pauseButton.setVisibility(View.VISIBLE);
			}
			else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * False for null, so a missing URI never triggers a new lookup.
	 */
	private boolean differsFromLast(String html) {
		return html != null && !html.equals(lastBadHtml);
	}

	/**
	 * Moves the activity's playlist to the index, then sends the service its play action for that
	 * index after handing over the playlist with auto-resume off. The item is read from the list
	 * adapter at the same index. When the service is not bound yet, the play intent also binds it;
	 * otherwise the controls are refreshed at once.
	 */
	private void playTrack(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		AudioItem item = (AudioItem) getListAdapter().getItem(index);
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoResume(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.weldenia.ghinwa2016.extra.TRACK_INDEX", index);
			startService(intent);
			// Dropping the title view makes the next updatePlaybackUi take the new track's title.
			trackTitleView = null;
			if (!serviceBound) {
				bindRequested = true;
				bindService(intent, audioConnection, BIND_AUTO_CREATE);
			}
			else {
				updatePlaybackUi();
			}
		}
	}

	/**
	 * Registers an empty playlist with the manager under the fixed name and asks it to fill the
	 * playlist from the resource arrays and save the result; the answer comes as a
	 * PLAYLIST_EXPANDED or ERROR broadcast. The spinner starts only when the request was sent;
	 * otherwise a toast appears and the current list is shown again.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.weldenia.ghinwa2016.Audio74605.PlaylistManager.action.EXPAND", null,
				getApplicationContext(), Audio74605_PlaylistManager.class);
		Playlist newPlaylist = new PlaylistExpander(this)
				.setName("Audio74605/playlist_469901_499528_74605")
				.setSource(PlaylistSource.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(getRepeatMode())
				.setOwner(getClass().getName())
				.build();
		if (newPlaylist != null) {
			Audio74605_PlaylistManager.setCurrentPlaylist(newPlaylist);
			intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.FILES_RES_ID",
					R.array.Audio74605_track_files);
			intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Audio74605_track_titles);
			intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Audio74605_track_descriptions);
			intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Audio74605_track_types);
			intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.FILENAME", "Audio74605_playlist.json");
			intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		}
		else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateListView(getListView());
		}
	}

	/**
	 * Only PHONE_TYPE_NONE counts as no telephony; a missing TelephonyManager counts as having it.
	 */
	private boolean hasTelephony() {
		TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return telephony == null || telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

	/**
	 * Prefers the service's now-playing text unless it is empty or the no-track string, appending
	 * the URI when the item shows it. Without a service track it uses the activity playlist's
	 * current item. An empty result becomes "listening to" plus the theme name.
	 */
	private Intent createShareIntent() {
		String text = "";
		if (audioService != null && audioService.hasTrack()) {
			String nowPlaying = audioService.getNowPlayingText();
			if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track))) {
				text = getString(R.string.listening_to, nowPlaying);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.showsUri()) {
				if (text.length() > 0) {
					text = text + " ";
				}
				text = text + item.getUri();
			}
		}
		else if (playlist != null && playlist.getCurrentIndex() != -1) {
			text = buildNowPlayingText(playlist.getCurrentItem());
		}
		String shareText = text.length() == 0 ? getString(R.string.listening_to, ThemeHelper.getThemeName(this, themeId)) : text;
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, shareText);
		return intent;
	}

	/**
	 * The playlist is handed to the manager through its static setter before the SAVE request,
	 * since the intent carries only the file name.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.weldenia.ghinwa2016.Audio74605.PlaylistManager.action.SAVE", null, this,
				Audio74605_PlaylistManager.class);
		intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.FILENAME", "Audio74605_playlist.json");
		Audio74605_PlaylistManager.setCurrentPlaylist(playlist);
		startService(intent);
	}

	// helpers used by the receivers and callbacks of this activity

	static String formatTime(int millis) {
		return TimeFormatter.format(millis);
	}

	static void showList(Audio74605 activity, ListView listView) {
		activity.updateListView(listView);
	}

	/**
	 * Fills the info fields for a live stream. With real metadata the title becomes the item
	 * title, two line breaks and the song title, and a shoutcast block lists status (online when
	 * nonzero), listeners, peak, maximum and bitrate. Artist, album and year are always cleared.
	 * Example: title "Radio", song "X" gives "Radio", a blank line, then "X".
	 */
	static void fillTrackInfo(Audio74605 activity, AudioItem item, StreamMetadata metadata) {
		if (metadata != null && metadata != StreamMetadata.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0) {
				activity.trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
			}
			else {
				activity.trackInfoTitle = item.getTitle();
			}
			activity.trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0 ? activity.getString(R.string.metadata_status_online)
							: activity.getString(R.string.metadata_status_offline)).append(lineSeparator)
					.append(activity.getString(R.string.metadata_current_listeners,
							Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners()))).append(lineSeparator)
					.append(activity.getString(R.string.metadata_peak_listeners,
							Integer.valueOf(metadata.getPeakListeners()))).append(lineSeparator)
					.append(activity.getString(R.string.metadata_max_listeners,
							Integer.valueOf(metadata.getMaxListeners()))).append(lineSeparator)
					.append(activity.getString(R.string.metadata_bitrate,
							Integer.valueOf(metadata.getBitrate()))).toString();
		}
		else {
			activity.trackInfoTitle = item.getTitle();
			activity.trackInfoShoutcast = "";
		}
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoDescription = item.getDescription();
	}

	static boolean shouldRefreshPlayback() {
		return true;
	}

	static boolean isCached(Audio74605 activity, String uri) {
		// True only with a bound cache service, a non-empty URI and an existing file at the path
		// the service gives for it.
		return activity.cacheService != null && uri != null && uri.length() > 0
				&& new File(activity.cacheService.getFilePath(uri)).exists();
	}

	static void postTrackInfo(Audio74605 activity, AudioItem item, StreamMetadata metadata) {
		activity.postTrackInfoTask(item, metadata);
	}

	/**
	 * Hands a new playlist to the service while keeping the track it plays. When the service holds
	 * a playlist other than the activity's, it must match the new one or nothing is handed over.
	 * The service's current index is kept if it still points at the playing item; otherwise the
	 * item is searched in the new playlist by identity, then by URI. The service's state is copied
	 * before the handover. Receivers assign activity.playlist before calling this, so sameAs
	 * compares against the new playlist.
	 */
	static void syncServicePlaylist(Audio74605 activity, Playlist playlist) {
		if (activity.audioService != null && playlist != null) {
			Playlist servicePlaylist = activity.audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.validate();
				if (!servicePlaylist.sameAs(activity.playlist)) {
					if (!servicePlaylist.matches(playlist)) {
						// A service playing an unrelated playlist keeps it.
						return;
					}
					int index = servicePlaylist.getCurrentIndex();
					if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index), activity.audioService.getCurrentItem())) {
						// find the track the service is playing in the new playlist
						AudioItem track = activity.audioService.getCurrentItem();
						if (track != null) {
							index = playlist.indexOf(track);
							if (index == -1) {
								index = playlist.indexOfUri(track.getUri());
							}
						}
						else {
							index = -1;
						}
					}
					// An index of -1 or out of range leaves the new playlist's current index as it
					// was.
					if (playlist.isValidIndex(index)) {
						playlist.setCurrentIndex(index);
					}
				}
				playlist.setPlayerState(activity.audioService.getState());
			}
			activity.audioService.setPlaylist(playlist);
			activity.audioService.refresh();
		}
	}

	static void showPlayState(Audio74605 activity, boolean playing) {
		activity.updatePlayPauseButtons(playing);
	}

	static boolean shouldReportMissingSeekBar() {
		return false;
	}

	static boolean isNewBadHtml(Audio74605 activity, String html) {
		return activity.differsFromLast(html);
	}

	static boolean shouldShowNowPlayingText() {
		return true;
	}

	static int resetTrackInfoScrollY(Audio74605 activity) {
		activity.trackInfoScrollY = 0;
		return 0;
	}

	static boolean shouldUpdateCacheStatus() {
		return false;
	}

	static AudioItem clearTrackInfoItem(Audio74605 activity) {
		activity.trackInfoItem = null;
		return null;
	}

	static TrackInfoTask clearTrackInfoTask(Audio74605 activity) {
		activity.trackInfoTask = null;
		return null;
	}

	/**
	 * The timer is stopped only together with making the label visible, so nothing happens before
	 * timeCurrent has been looked up.
	 */
	static void stopTimeBlink(Audio74605 activity) {
		if (activity.progressTimer != null && activity.timeCurrent != null) {
			activity.progressTimer.stop();
			activity.timeCurrent.setVisibility(View.VISIBLE);
		}
	}

	static void resetSeekBar(Audio74605 activity) {
		// The seek bar is looked up again because onStop drops the reference.
		if (activity.seekBar == null) {
			activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
		}
		if (activity.seekBar != null) {
			activity.seekBar.setProgress(0);
		}
		activity.setTimeCurrent("0:00");
	}

	static void startTimeBlink(Audio74605 activity) {
		if (activity.progressTimer != null) {
			activity.progressTimer.start();
		}
	}

	static void refreshModeIndicators(Audio74605 activity) {
		activity.updateShuffleIndicator(activity.getPlaylistMode());
		activity.updateRepeatIndicator(activity.getRepeatMode());
	}

	static void playFirstTrack(Audio74605 activity) {
		activity.playTrack(0);
	}

	static boolean clearRefreshPending(Audio74605 activity) {
		activity.refreshPending = false;
		return false;
	}

	static PlaylistLoader clearCacheHelper(Audio74605 activity) {
		activity.cacheHelper = null;
		return null;
	}

	/**
	 * When true, the next updateListView with a playlist and service starts track 0 if the service
	 * is idle or paused on another playlist, then clears it.
	 */
	boolean refreshPending;
    /**
     * Added to list positions to get playlist indices; at its default of 0 the two are the same.
     */
    private int listOffset;

    private Audio74605$AudioServiceReceiver audioServiceReceiver;
    /**
     * -1 until onCreate reads the default display's rotation.
     */
    private int displayRotation = -1;
    private boolean retainingConfig;
	
    /**
     * Dialog ids handled by onCreateDialog and onPrepareDialog; ids without a case go to the
     * parent.
     */
    private static final int DIALOG_ABOUT = 0;
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_TRACK_INFO_IN_PROGRESS = 3;

    /**
     * Switches for the context-menu entries; each is checked both when the menu is built and when
     * an entry is chosen.
     */
    private boolean ringtoneEnabled = true;

    private boolean notificationEnabled = true;

    private boolean alarmEnabled = true;

    private boolean shareEnabled = true;

    private boolean shareMenuEnabled = true;

    /**
     * Saved and restored; while true, onPrepareDialog fills the info dialog.
     */
    boolean showingTrackInfo;
    /**
     * onStop unbinds only while this is true.
     */
    boolean serviceBound = false;
    private boolean bindRequested = false;
    /**
     * A URI equal to this value skips the live-stream lookup; it is saved and restored with the
     * instance state.
     */
    volatile String lastBadHtml;
    int trackInfoScrollY;

	boolean loadingTrack;

    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose info is being fetched; it is saved as a Parcelable so the lookup can start again
     * after recreation.
     */
    AudioItem trackInfoItem;
    /**
     * Cancelled in onDestroy and cleared whenever a result is posted.
     */
    TrackInfoTask trackInfoTask;
    /**
     * Null until the menu is built, or when the refresh item was removed.
     */
    private MenuItem refreshItem;

	/**
	 * Created during construction on the main thread, so its posts run on the UI thread.
	 */
	private final Handler uiHandler = new Handler();
	/**
	 * Cancelled and cleared in onStop.
	 */
	private CacheSyncTaskCopy loadTask;

    private TextView trackTitleView;
	boolean pendingAdvance = false;

    private Toast toast = null;
	private ImageView backgroundImage;

	/**
	 * Cleared in onStop and looked up again by updatePlaybackUi and resetSeekBar.
	 */
	SeekBar seekBar;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private TextView timeTotal;
    TextView timeCurrent;
    /**
     * Last title passed to setTrackTitle; it is compared with the no-track string and kept across
     * recreation.
     */
    String statusText;
    private View trackInfoView;
	/**
	 * Set by onSaveInstanceState and onRestoreInstanceState, and applied and cleared in onResume.
	 */
	private Parcelable listState;
}
