/*
 * Activity showing one playlist of audio tracks with play, pause, previous, next, shuffle and
 * repeat controls, a per-track context menu and a track info dialog. onStart binds AudioService
 * and registers three receivers that feed service and playlist-manager broadcasts back into the
 * UI. onStop unregisters them, unbinds and saves an expandable playlist. The playlist is either
 * built at once from resource arrays or loaded, expanded and saved through
 * Audio63245_PlaylistManager. Shuffle and repeat modes live in shared preferences and are pushed
 * to both the local and the service playlist.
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
import android.graphics.drawable.Drawable;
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

public class Audio63245 extends SherlockListActivity implements View.OnClickListener {

	// Theme id used for the action bar; -1 until it is resolved in onCreate.
	int selectedIndex = -1;

	PlaylistLoader pendingLoader;

	/**
	 * Running metadata fetch for the track info dialog; cleared by postTrackInfo or on an asset
	 * error, and cancelled in onDestroy.
	 */
	TrackInfoTask trackInfoTask;
	TextView timeCurrent;
	/**
	 * Looked up lazily and set to null in onStop; refreshSeekBar looks it up again on every call.
	 */
	SeekBar seekBar;
	/**
	 * List shown by the adapter and synced to the service. It is null until a static build or a
	 * manager result fills it, and PlaylistManagerReceiver replaces it wholesale.
	 */
	Playlist playlist;
	private StreamType playbackMode = StreamType.STREAM;
	/**
	 * Bound audio service; null before binding and after onDestroy, so every use checks it first.
	 */
	AudioService audioService;
	/**
	 * When null, download and delete requests go to AudioCacheService as intents instead of direct
	 * calls.
	 */
	AudioCacheService cacheService;
	/**
	 * One Toast reused by showToast, so a new mode message replaces the previous one instead of
	 * queueing behind it.
	 */
	private Toast toast = null;
	private Audio63245$SetRingtoneReceiver ringtoneReceiver;
	/**
	 * Cached title view. onStop and playTrackAt set it to null, and refreshSeekBar only sets the
	 * title when it is null, so the now-playing text gets reloaded.
	 */
	private TextView trackTitle;
	private TextView timeTotal;
	private ImageButton playButton, pauseButton;
	/**
	 * Inflated once by onCreateDialog for dialog 2 and filled by onPrepareDialog each time that
	 * dialog opens.
	 */
	private View trackInfoView;
	/**
	 * Scroll offset of the track info dialog, saved in onSaveInstanceState and read back in
	 * onCreate.
	 */
	int trackInfoScrollY;
	/**
	 * Text shown in the track info dialog; each value is saved and restored through the instance
	 * state bundle.
	 */
	String trackInfoTitle,
	trackInfoAlbum, trackInfoArtist, trackInfoYear, trackInfoShoutcast,
	trackInfoDescription;
	private ImageView backgroundImage;
	/**
	 * Item whose info is being fetched. It is set before dialog 3 opens, saved as
	 * GettingTrackInfo, and cleared once a result is posted.
	 */
	AudioItem pendingTrackItem;
	/**
	 * Last text passed to setTrackTitle; the receivers compare it with the no_track string to
	 * decide whether to blank the title.
	 */
	String statusText;
	/**
	 * Compared with a live stream URL by isDifferentFromLast; volatile so a write from any thread
	 * is seen by reads on the main thread.
	 */
	volatile String lastFetchedHtml;
	/**
	 * List scroll state captured on save or restore and applied once in onResume.
	 */
	private Parcelable savedListState;
	/**
	 * Added to list positions to get playlist indices in the click, context menu and selection
	 * handlers.
	 */
	private int listOffset;
	/**
	 * Refresh action item whose action view becomes a spinner; null before the menu exists or when
	 * the refresh item is removed.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Set when a spinner is requested before the menu exists, so onCreateOptionsMenu can show it
	 * later; saved across recreation.
	 */
	private boolean progressPending;
	/**
	 * serviceStarted is set as soon as a bind is requested. Together with serviceConnected it
	 * keeps onStart and playTrackAt from binding twice, and onStop resets both after unbinding.
	 */
	boolean serviceConnected = false;
	private boolean serviceStarted = false;
	boolean showingTrackInfo;
	/**
	 * Feature switches that gate the context menu entries and their handlers; all start true.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareVisible = true;
	boolean blinkVisible = false;
	/**
	 * True when the resource arrays describe an expandable playlist. It selects the manager path
	 * over the static build and enables saving in onStop.
	 */
	private boolean playlistExpandable;
	/**
	 * True between onRetainNonConfigurationInstance and the next onPause.
	 */
	private boolean retainingConfig;
	/**
	 * Keeps the refresh item in the options menu; set for expandable playlists and saved across
	 * recreation.
	 */
	private boolean needRefreshAction;
	/**
	 * One-shot flag read by bindListAdapter to start track 0 on an idle service; onCreate resets
	 * it to false.
	 */
	boolean needsRefresh;
	private CacheSyncTask metadataTask;
	boolean cacheBound;
	private Audio63245$PlaylistManagerReceiver playlistReceiver;
	private Audio63245$AudioServiceReceiver audioServiceReceiver;

	/**
	 * Created on the thread that constructs the activity, the UI thread, so posted runnables run
	 * where they may touch views.
	 */
	private final Handler handler = new Handler();
	/**
	 * Display rotation recorded at the end of onCreate.
	 */
	private int lastRotation = -1;
	private ServiceConnection audioConnection = new AudioServiceConnection(this);
	private ServiceConnection cacheConnection = new CacheServiceConnection(this);
	/**
	 * Ticker driving BlinkRunnable; hidePositionUpdater starts it and showPositionUpdater stops
	 * it.
	 */
	ProgressTicker positionUpdater = new ProgressTicker(new BlinkRunnable(this));
	/**
	 * Posted one second ahead by refreshSeekBar while the service is playing.
	 */
	Runnable progressRunnable = new ProgressUpdater(this);

	/**
	 * Shared across instances; decides whether the action bar shows home-as-up for the classic
	 * style.
	 */
	private static HomeAsUpChecker sStyleSelector = new HomeAsUpChecker();

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onBackPressed() {
		ActivityHooks.onBackPressed(this);
		super.onBackPressed();
	}

	static boolean sFirstRun = true;

	/**
	 * Builds the share text for a track. A non-empty title gets any of artist, album and year in
	 * parentheses, comma-joined in that order, then the URI when showsUri is true. An empty title
	 * falls back to the URI alone. For example, title Song, artist A, no album and year 1999 give
	 * Song (A, 1999). The result always passes through the listening_to format, so a null item
	 * still yields that string with an empty argument.
	 */
	private String describeItem(AudioItem item) {
		String itemDescription = "";
		if (item != null) {
			itemDescription = item.getTitle();
			
			if (itemDescription != null && itemDescription.length() > 0) {
				final String artist = item.getArtist();
				final String album = item.getAlbum();
				final String year = item.getYear();
				final boolean hasArtist = artist != null && artist.length() > 0;
				final boolean hasAlbum = album != null && album.length() > 0;
				final boolean hasYear = year != null && year.length() > 0;

				if (hasArtist || hasAlbum || hasYear) {
					// For example: Title (Artist, Album, Year)
					itemDescription = itemDescription + " (";
					if (hasArtist) {
						itemDescription = itemDescription + artist;
						if (hasAlbum) {
							itemDescription = itemDescription + ", " + album;
						}
						if (hasYear) {
							itemDescription = itemDescription + ", " + year;
						}
					} else if (hasAlbum) {
						itemDescription = itemDescription + album;
						if (hasYear) {
							itemDescription = itemDescription + ", " + year;
						}
					} else if (hasYear) {
						itemDescription = itemDescription + year;
					}
					itemDescription = itemDescription + ")";
				}
				// Only the titled branch checks showsUri; the untitled branch below uses the URI
				// whenever it is non-empty.
				if (item.showsUri()) {
					if (itemDescription.length() > 0) {
						itemDescription = itemDescription + " "; 
					}
					itemDescription = itemDescription + item.getUri();
				}
			} else {
				String url = item.getUri();
				if (url != null && url.length() > 0) {
					itemDescription = item.getUri();
				} else {
					itemDescription = "";
				}
			}
		}
		return getString(R.string.listening_to, itemDescription);
	}

	/**
	 * Checks, in order, that external storage is mounted, a playlist exists, the index is valid,
	 * the item is not live and, for the ringtone type, that there is a phone; each failed check
	 * shows its own toast. A passing item goes to SetRingtoneService with the playlist folder and
	 * type, and that service's result broadcasts reach SetRingtoneReceiver.
	 */
	private void setAsRingtone(int itemIndex, int ringtoneType) {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			if (playlist != null) {
				AudioItem item = null;
				if (playlist.isValidIndex(itemIndex)) {
					item = playlist.getItem(itemIndex);
				}
				if (item != null) {
					if (item.getMediaType().isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
					} else if (isPhoneAvailable() || ringtoneType != RingtoneManager.TYPE_RINGTONE) {
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.weldenia.ghinwa2016.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.weldenia.ghinwa2016.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.weldenia.ghinwa2016.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						startService(intent);
					} else {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the playlist manager to load the saved JSON playlist, passing the maximum age in
	 * milliseconds. The answer arrives at PlaylistManagerReceiver as PLAYLIST_LOADED or
	 * PLAYLIST_NOT_LOADED, and the latter starts expandPlaylist.
	 */
	private void loadPlaylist(long maximumPlaylistAgeMillis) {
		Intent intent = new Intent("com.weldenia.ghinwa2016.Audio63245.PlaylistManager.action.LOAD", null, this, Audio63245_PlaylistManager.class);
		intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.FILENAME", "Audio63245_playlist.json");
		intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.MAX_AGE_MILLISECS", maximumPlaylistAgeMillis);
		startService(intent);
	}

	/**
	 * Creates the adapter on first use and otherwise swaps its playlist, then restores the scroll
	 * position written by saveListPosition. The scroll is applied to getListView() rather than to
	 * the argument, which only guards against null.
	 */
	void bindListAdapter(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio63245));
			} else {
				PlaylistAdapter listAdapter = (PlaylistAdapter) getListAdapter();
				if (listAdapter != null) {
					listAdapter.setPlaylist(playlist);
				}
			}
			SharedPreferences preferences = getPreferences(MODE_PRIVATE);
			if (preferences != null) {
				int position = preferences.getInt("listIndex", 0);
				int topOffset = preferences.getInt("listTop", 0);
				getListView().setSelectionFromTop(position, topOffset);
			}
			if (needsRefresh && playlist != null && audioService != null) {
				boolean samePlaylist = playlist.matches(audioService.getPlaylist());
				// Reads as isIdle() || (isPaused() && !samePlaylist): an idle service always
				// starts track 0, and a paused one only does when it holds a different list.
				if (audioService.isIdle() || audioService.isPaused() && !samePlaylist) {
					playTrackAt(0);
				}
				// Cleared after one check so later rebinds do not restart playback.
				needsRefresh = false;
			}
		}
	}

	// Fills the track info fields for a live stream from its server metadata.
	void setTrackInfo(AudioItem item, StreamMetadata metadata) {
		// StreamMetadata.empty() is compared by identity, so only that shared instance counts as
		// no metadata.
		if (metadata != null && metadata != StreamMetadata.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			// With a song title, the dialog title becomes the stream title, a blank line and then
			// the song, for example Radio, an empty line, Tune.
			if (metadata.getSongTitle().length() > 0) {
				trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
			} else {
				trackInfoTitle = item.getTitle();
			}
			// A nonzero status reads as online; the listener, peak, max and bitrate lines follow,
			// one per line.
			trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0 ? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline)).append(lineSeparator)
					.append(getString(R.string.metadata_current_listeners,
							metadata.getCurrentListeners(), metadata.getUniqueListeners())).append(lineSeparator)
					.append(getString(R.string.metadata_peak_listeners,
							metadata.getPeakListeners())).append(lineSeparator)
					.append(getString(R.string.metadata_max_listeners,
							metadata.getMaxListeners())).append(lineSeparator)
					.append(getString(R.string.metadata_bitrate,
							metadata.getBitrate())).toString();
		} else {
			trackInfoTitle = item.getTitle();
			trackInfoShoutcast = "";
		}
		// Stream entries carry no artist, album or year, so those fields are emptied and their
		// dialog sections hide.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = item.getDescription();
	}

	/**
	 * Clears the task and the pending item before posting, so a state save after this point
	 * records no GettingTrackInfo and a recreated activity will not restart the fetch.
	 * TrackReadyRunnable runs on the handler's thread.
	 */
	void postTrackInfo(AudioItem item, StreamMetadata metadata) {
		trackInfoTask = null;
		pendingTrackItem = null;
		if (handler != null) {
			handler.post(new TrackReadyRunnable(this, item, metadata));
		}
	}

	/**
	 * True only with a bound cache service, a non-empty URI and an existing file at the path the
	 * service maps that URI to.
	 */
	boolean isTrackCached(String uri) {
		return cacheService != null && uri != null && uri.length() > 0 && new File(cacheService.getFilePath(uri)).exists();
	}

	// Hands the given playlist to the audio service, keeping the service's current track where possible.
	void syncServicePlaylist(Playlist newPlaylist) {
		// If the service holds another list that is not the activity's and doesn't match the new
		// one, the service is left untouched. Otherwise the new list takes the service's current
		// index and player state before being handed over.
		if (audioService != null && newPlaylist != null) {
			Playlist serviceList = audioService.getPlaylist();
			if (serviceList != null) {
				Playlist.validate();
				if (!serviceList.sameAs(playlist)) {
					if (!serviceList.matches(newPlaylist)) {
						return;
					}
					// The service list's index is trusted only if it points at the service's
					// current item. Otherwise the current item is looked up in the new list by
					// identity, then by URI, and -1 means it was not found.
					int newIndex = serviceList.getCurrentIndex();
					if (newIndex == -1 || !AudioItem.isSame(serviceList.getItem(newIndex), audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							newIndex = newPlaylist.indexOf(currentItem);
							if (newIndex == -1) {
								newIndex = newPlaylist.indexOfUri(currentItem.getUri());
							}
						} else {
							newIndex = -1;
						}
					}
					// A -1 or out-of-range index leaves the new list's own current index in place.
					if (newPlaylist.isValidIndex(newIndex)) {
						newPlaylist.setCurrentIndex(newIndex);
					}
				}
				newPlaylist.setPlayerState(audioService.getState());
			}
			// Also reached when the service had no list, so a fresh service always receives the
			// new one.
			audioService.setPlaylist(newPlaylist);
			audioService.refresh();
		}
	}

	/**
	 * Stops the ticker and leaves the current time showing; used while preparing, playing and
	 * stopped. Nothing happens until timeCurrent has been looked up.
	 */
	void showPositionUpdater() {
		if (positionUpdater != null && timeCurrent != null) {
			positionUpdater.stop();
			timeCurrent.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Starts the ticker; used for the paused state.
	 */
	void hidePositionUpdater() {
		if (positionUpdater != null) {
			positionUpdater.start();
		}
	}

	/**
	 * Looks the seek bar up again if onStop cleared it, then zeroes the bar and the time label.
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
	 * Play hands the playlist to the service and starts at its current index, or at 0 with no
	 * playlist. Previous and next go to the service when it holds this list; otherwise they only
	 * move the local cursor and redraw the list. Shuffle toggles between sequential and shuffle,
	 * and repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF.
	 */
	@Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					intent.putExtra("com.weldenia.ghinwa2016.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.weldenia.ghinwa2016.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
			} else if (id == R.id.prev) {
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
			} else if (id == R.id.next) {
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
			} else if (id == R.id.indicator_shuffle_box) {
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				RepeatMode repeatMode = getRepeatMode();
				switch (repeatMode) {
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
	 * The item id is the list position set in onCreateContextMenu, so listOffset is added back to
	 * get the playlist index; an id of -1 goes to super. Unknown groups return super's answer
	 * directly, and every known group reports handled. Groups 1 to 3 set sounds, 4 shares, 6 opens
	 * track info, 11 and 12 download with and without autoplay, 13 cancels a download, 14 and 15
	 * play, 16 pauses, 17 stops, 18 resets the saved position and 19 deletes the cached file.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		int itemId = item.getItemId();
		boolean eventHandled;
		if (itemId != -1) {
			int index = listOffset + itemId;
			switch (item.getGroupId()) {
			case 1:
				if (ringtoneEnabled) {
					setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				if (notificationEnabled) {
					setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				if (alarmEnabled) {
					setAsRingtone(index, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 4:
				if (shareEnabled) {
					Intent shareIntent;
					if (playlist != null) {
						AudioItem track = playlist.getItem(index);
						if (track != null) {
							String description = describeItem(track);
							// With an empty description the share text names the theme instead.
							String subject = description.length() == 0
									? getString(R.string.listening_to, ThemeHelper.getThemeName(this, selectedIndex))
									: description;
							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, subject);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							shareIntent = null;
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						shareIntent = null;
					}
					if (shareIntent != null) {
						startActivity(shareIntent);
					}
				}
				break;
			case 6:
				if (playlist != null) {
					AudioItem track = playlist.getItem(index);
					if (track != null) {
						track.getMediaType().isLiveStream();
						// Dialog 3 is the progress dialog; onPrepareDialog reads pendingTrackItem
						// and starts the fetch.
						pendingTrackItem = track;
						showDialog(3);
					}
				}
				break;
			case 11:
				if (playlist != null) {
					AudioItem track = playlist.getItem(index);
					// Downloads apply only to downloadable, non-live items. A bound cache service
					// is called directly; otherwise an intent carries the same URI and autoplay
					// flag.
					if (track != null && track.isDownloadable() && !track.getMediaType().isLiveStream()) {
						if (cacheService != null) {
							cacheService.startDownload(track.getUri(), false, true);
						} else {
							Intent intent = new Intent("com.weldenia.ghinwa2016.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.weldenia.ghinwa2016.extra.FROM_URI", track.getUri());
							intent.putExtra("com.weldenia.ghinwa2016.extra.AUTOPLAY", true);
							startService(intent);
						}
					}
				}
				break;
			case 12:
				if (playlist != null) {
					AudioItem track = playlist.getItem(index);
					if (track != null && track.isDownloadable() && !track.getMediaType().isLiveStream()) {
						if (cacheService != null) {
							cacheService.startDownload(track.getUri(), false, false);
						} else {
							Intent intent = new Intent("com.weldenia.ghinwa2016.AudioCache.action.DOWNLOAD", null,
									getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.weldenia.ghinwa2016.extra.FROM_URI", track.getUri());
							intent.putExtra("com.weldenia.ghinwa2016.extra.AUTOPLAY", false);
							startService(intent);
						}
					}
				}
				break;
			case 13:
				if (playlist != null && cacheService != null) {
					AudioItem track = playlist.getItem(index);
					if (track != null) {
						cacheService.cancelDownload(track.getUri());
					}
				}
				break;
			case 14:
				playTrackAt(index);
				break;
			case 15:
				playTrackAt(index);
				break;
			case 16:
				// Pause applies only when the chosen row is the current track of the list the
				// service holds; auto-resume is turned off first.
				if (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
					audioService.refresh();
					audioService.setAutoResume(false);
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
				break;
			case 17:
				if (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
					audioService.refresh();
					audioService.setAutoResume(false);
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
				break;
			case 18:
				if (audioService != null && playlist != null) {
					boolean positionReset;
					// The current track is also sought to 0 in the player. Any other track only
					// has its stored cache progress reset, which needs the cache service. The list
					// is redrawn only when something was reset.
					if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
						audioService.refresh();
						audioService.setAutoResume(false);
						audioService.seekTo(0);
						if (cacheService != null) {
							cacheService.setProgress(playlist.getUri(index), 0);
						}
						positionReset = true;
					} else if (cacheService != null) {
						cacheService.setProgress(playlist.getUri(index), 0);
						positionReset = true;
					} else {
						positionReset = false;
					}
					if (positionReset) {
						BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
						if (listAdapter != null) {
							listAdapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case 19:
				if (playlist != null) {
					AudioItem track = playlist.getItem(index);
					if (track != null) {
						if (cacheService != null) {
							// Deletion goes directly to a bound cache service, otherwise as a
							// DELETE intent.
							cacheService.deleteCachedFile(track.getUri());
						} else {
							Intent intent = new Intent("com.weldenia.ghinwa2016.AudioCache.action.DELETE", null,
									getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.weldenia.ghinwa2016.extra.FROM_URI", track.getUri());
							startService(intent);
						}
					}
				}
				break;
			default:
				return super.onContextItemSelected(item);
			}
			eventHandled = true;
		} else {
			eventHandled = super.onContextItemSelected(item);
		}
		return eventHandled;
	}

	/**
	 * Sets up the view, buttons, theme, action bar and background, and restores the saved fields.
	 * It then gets a playlist in one of three ways: load or expand it through the manager, build a
	 * static list from resources, or, when the manager is already running, wait for its broadcast.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		ViewStub viewStub = (ViewStub) findViewById(R.id.music_controls);
		if (viewStub != null) {
			viewStub.setLayoutResource(R.layout.music_controls);
			// -1 is View.NO_ID, so the inflated layout keeps its own root id.
			viewStub.setInflatedId(-1);
			View infoPanel = viewStub.inflate();
			if (infoPanel == null) {
				viewStub.setVisibility(View.GONE);
			} else {
				TextView titleView = (TextView) infoPanel.findViewById(R.id.track_title);
				if (titleView != null) {
					try {
						// An invalid color string is caught and the title keeps its layout color.
						titleView.setTextColor(ColorParser.parseColor("#bebebe"));
					} catch (IllegalArgumentException iae) {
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

		if (selectedIndex == -1) {
			// Remember what theme we were using when onCreate
			// was last called.
			selectedIndex = ThemeHelper.getThemeId(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ThemeHelper.setupActionBar(actionBar, false, sStyleSelector.shouldUseHomeAsUp(this, "classic"));
			ThemeHelper.applyTheme(this, actionBar, selectedIndex);
		}

		ListView listView = getListView();
		registerForContextMenu(listView);

		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.setImage(backgroundImage, getResources(), R.drawable.audio63245_background_image);
		}

		boolean showTrackInfo = false;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastFetchedHtml = savedInstanceState.getString("LastBad7Html");
			String message = "got mLastBad7Html: " + lastFetchedHtml;

			pendingTrackItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			// The track info dialog counts as active if it was showing or a fetch was still
			// pending.
			showTrackInfo = pendingTrackItem != null || showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");

			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				// Restoring the title also refills statusText through setTrackTitle.
				setTrackTitle(statusText);
			}
			progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		needsRefresh = false;
		if (!Audio63245_PlaylistManager.isRunning(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio63245_track_types, R.array.Audio63245_track_files);
			if (playlistExpandable) {
				// Automatically refresh the playlist if it is more
				// than a day old.
				needRefreshAction = true;
				// 24 * 60 * 60 * 1000 is 86,400,000 ms, one day; while the track info dialog is
				// active the age limit passed is 0 instead.
				loadPlaylist(showingTrackInfo || showTrackInfo ? 0 : 24 * 60 * 60 * 1000);
			} else {
				// Static playlist
				playlist = new PlaylistExpander(this)
				.setName("Audio63245/playlist_469901_499528_63245")
				.setTracks(this, 
						R.array.Audio63245_track_files,
						R.array.Audio63245_track_titles,
						R.array.Audio63245_track_descriptions,
						R.array.Audio63245_track_types)
						.setSource(PlaylistSource.AUTOMATIC)
						.setPlaylistMode(getPlaylistMode())
						.setRepeatMode(getRepeatMode())
						.setOwner(getClass().getName())
						.build();
				// A static playlist needs no manager round trip, so it is bound straight away.
				bindListAdapter(listView);
			}
		} else {
			// The manager is still working from an earlier instance, and its broadcast will
			// deliver the playlist. A restored bundle already supplies playlistExpandable and
			// needRefreshAction, so they are recomputed only on a fresh start.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Audio63245_track_types, R.array.Audio63245_track_files);
				needRefreshAction = playlistExpandable;
			}
			if (Audio63245_PlaylistManager.isExpanding(this)) {
				// Show a progress indicator in the action bar.
				showProgressAction();
			}
		}
		// Allow the volume rocker to adjust audio level
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityHooks.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
		WindowHelper.apply(this);

		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			lastRotation = display.getRotation();
		}
	}

	/**
	 * Adds menu entries only when the long-pressed row's index is valid in the playlist. Each
	 * entry uses the row position as item id and the action as group id, which
	 * onContextItemSelected decodes. The track info entry needs a non-null item, and the ringtone
	 * entry also needs telephony.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int index = info.position + listOffset;

		// Only allow context menu operations if
		// the user is examining an item in the
		// current playlist.
		if (playlist != null && playlist.isValidIndex(index)) {
			AudioItem item = playlist.getItem(index);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			if (ringtoneEnabled && isPhoneAvailable()) {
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
	 * The share provider gets an intent built from the current track at menu creation time. The
	 * refresh item is kept only when needRefreshAction is set, and any spinner requested earlier
	 * is shown now that the item exists.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();

		inflater.inflate(R.menu.audio_list_options_menu, menu);

		if (shareVisible) {
			MenuItem menuItem = menu.findItem(R.id.share);
			if (menuItem != null) {
				ShareActionProvider shareProvider = (ShareActionProvider) menuItem.getActionProvider();
				if (shareProvider != null) {
					shareProvider.setShareHistoryFileName("share_history.xml");
					shareProvider.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}

		inflater.inflate(R.menu.default_options_menu, menu);

		// Keep a reference so it can be switched to the
		// progress spinner.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressPending) {
				showProgressAction();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels any running track info fetch and drops the pending item and the service reference
	 * before releasing the background image.
	 */
	@Override
	protected void onDestroy() {
		ActivityHooks.onDestroy(this);
		super.onDestroy();

		AudioService service = audioService;
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingTrackItem = null;
		audioService = null;

		if (backgroundImage != null) {
			// Make sure all the callbacks and image resources are freed up.
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	/**
	 * Negative indices are ignored; any other row starts playback through playTrackAt.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int index = listOffset + position;
		if (index >= 0) {
			playTrackAt(index);
		}
		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Shuffle items set the mode but don't mark the event handled, so they also fall through to
	 * ThemeHelper and super. Repeat items count as handled only when there is a playlist. Go to
	 * current track scrolls to the service's current URI when the service holds this list, and
	 * otherwise shows a toast.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean eventHandled = false;

		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			}
			eventHandled = true;
			break;
		case R.id.refresh:
			saveListPosition();
			expandPlaylist();
			eventHandled = true;
			break;
		case R.id.share:
			startActivity(createShareIntent());
			eventHandled = true;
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
				eventHandled = true;
			}
			break;
		case R.id.repeat_mode_single:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				eventHandled = true;
			}
			break;
		case R.id.repeat_mode_all:
			if (playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				eventHandled = true;
			}
			break;
		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService service = audioService;
				if (isPlayingPlaylist() && service.getCurrentItem() != null) {
					getListView().setSelection(playlist.indexOfUri(service.getCurrentItem().getUri()));
					return true;
				}
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			eventHandled = true;
			break;
		}
		// Handled here first, then by ThemeHelper, then by the superclass.
		if (eventHandled || ThemeHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item)) {
			return true;
		}

		return false;
	}

	@Override
	protected void onPause() {
		ActivityHooks.onPause(this);
		super.onPause();

		// Persists the scroll and current track so bindListAdapter can restore the scroll later.
		saveListPosition();
		retainingConfig = false;
	}

	/**
	 * Dialog 2 fills the track info view from the trackInfo fields; dialog 3 starts the fetch for
	 * pendingTrackItem.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);

		switch (id) {
		case 2:
			// Each of the artist, album, year, stream and description sections shows its heading,
			// divider and text only when the value is non-empty, and hides all three otherwise. A
			// missing title shows track_has_no_title.
			if (showingTrackInfo && trackInfoView != null) {
				TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (textView != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						textView.setText(trackInfoTitle);
					} else {
						textView.setText(getString(R.string.track_has_no_title));
					}
				}
				View heading = trackInfoView.findViewById(R.id.artist_heading);
				View line = trackInfoView.findViewById(R.id.artist_line);
				textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoArtist);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				heading = trackInfoView.findViewById(R.id.album_heading);
				line = trackInfoView.findViewById(R.id.album_line);
				textView = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoAlbum);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				heading = trackInfoView.findViewById(R.id.year_heading);
				line = trackInfoView.findViewById(R.id.year_line);
				textView = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoYear);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				heading = trackInfoView.findViewById(R.id.shoutcast_heading);
				line = trackInfoView.findViewById(R.id.shoutcast_line);
				textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoShoutcast);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
				heading = trackInfoView.findViewById(R.id.description_heading);
				line = trackInfoView.findViewById(R.id.description_line);
				textView = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (textView != null) {
						textView.setText(trackInfoDescription);
						textView.setVisibility(View.VISIBLE);
						ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Posted so the saved scroll offset is applied after the text has been
							// laid out.
							scrollView.post(new ScrollRunnable(this, scrollView));
						}
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (textView != null) {
						textView.setVisibility(View.GONE);
					}
				}
			}
			break;
		case 3:
			AudioItem item = pendingTrackItem;
			if (item != null) {
				if (item.getMediaType().isLiveStream()) {
					// A live stream URL equal to lastFetchedHtml, or a null URL, skips the network
					// fetch and posts empty metadata at once.
					if (isDifferentFromLast(item.getUri())) {
						pendingTrackItem = item;
						PlaybackErrorListener listener = new PlaybackErrorListener(this, item);
						UrlInfoTask infoTask = new UrlInfoTask(listener);
						trackInfoTask = infoTask;
						infoTask.execute(item.getUri());
					} else {
						postTrackInfo(item, StreamMetadata.empty());
					}
				} else {
					pendingTrackItem = item;
					MetadataCallback listener = new MetadataCallback(this, item);
					if (item.isAsset()) {
						MetadataLoadTask loader = new MetadataLoadTask(listener);
						trackInfoTask = loader;
						try {
							// Asset names are joined to a non-empty playlist folder; folder audio
							// and URI a.mp3, for example, open audio/a.mp3.
							String assetName = item.getUri();
							String assetFolder = playlist != null ? playlist.getFolder() : null;
							if (assetFolder != null && !"".equals(assetFolder)) {
								assetName = assetFolder + '/' + assetName;
							}
							AssetFileDescriptor afd = getAssets().openFd(assetName);
							loader.execute(afd);
						} catch (IOException ioe) {
							ioe.printStackTrace();
							trackInfoTask = null;
							pendingTrackItem = null;
							if (handler != null) {
								handler.post(new TrackInfoRunnable(this, item));
							}
						}
					} else {
						// Non-asset tracks are read from their URI by StreamInfoTask.
						StreamInfoTask metadataTask = new StreamInfoTask(listener);
						this.trackInfoTask = metadataTask;
						metadataTask.execute(item.getUri());
					}
				}
			} else if (handler != null)  {
				// With no pending item, a toast runnable is posted instead.
				handler.post(new UnableToastRunnable(this));
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Shows exactly one of play and pause. Passing false forces the play button whatever the
	 * service does; true shows pause only while the service holds this playlist.
	 */
	void updatePlayPauseButtons(boolean rescan) {
		// If audio is playing, hide the play button and show the pause button.
		boolean audioPlaying = rescan && isPlayingPlaylist();
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (audioPlaying) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (audioPlaying) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}		
	}

	/**
	 * Checks the submenu entries matching the persisted shuffle and repeat modes; an unrecognized
	 * repeat mode checks off.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Update the state of the shuffle indicator
		MenuItem menuItem = menu.findItem(R.id.shuffle_mode);
		if (menuItem != null) {
			SubMenu subMenu = menuItem.getSubMenu();
			if (subMenu != null) {
				int menuItemId;
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					menuItemId = R.id.shuffle_mode_off;
				} else {
					menuItemId = R.id.shuffle_mode_on;
				}
				menuItem = subMenu.findItem(menuItemId);
				if (menuItem != null) {
					menuItem.setChecked(true);
				}
			}
		}
		// Update the state of the repeat indicator
		menuItem = menu.findItem(R.id.repeat_mode);
		if (menuItem != null) {
			SubMenu subMenu = menuItem.getSubMenu();
			if (subMenu != null) {
				int menuItemId;
				RepeatMode repeatMode = getRepeatMode();
				switch (repeatMode) {
				case OFF:
					menuItemId = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					menuItemId = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					menuItemId = R.id.repeat_mode_all;
					break;
				default:
					menuItemId = R.id.repeat_mode_off;
					break;
				}
				menuItem = subMenu.findItem(menuItemId);
				if (menuItem != null) {
					menuItem.setChecked(true);
				}
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * For expandable playlists it asks the manager's status: EXPANDED re-expands, SAVED reloads
	 * with a one-day limit, and any other status does nothing.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();

		if (playlistExpandable) {
			ActivityHooks.onRestart();
			PlaylistStatus status = Audio63245_PlaylistManager.getStatus(this);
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
		// Only the list state is read here; the other saved fields are read in onCreate.
		savedListState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Applied once and cleared, so later resumes keep the user's current scroll.
		if (savedListState != null) {
			getListView().onRestoreInstanceState(savedListState);
			savedListState = null;
		}
		ActivityHooks.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks that a configuration change is retaining state; onPause clears it.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Writes the keys that onCreate and onRestoreInstanceState read back. GettingTrackInfo is
	 * written only for a pending fetch, and the scroll offset only while the track info dialog is
	 * showing.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		savedListState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", savedListState);
		if (pendingTrackItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingTrackItem);
		}
		outState.putString("LastBad7Html", lastFetchedHtml);

		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View view = trackInfoView.findViewById(R.id.scrollview);
			if (view != null) {
				trackInfoScrollY = view.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", progressPending);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
	}

	/**
	 * Refreshes the theme and stream type, binds the audio service once, registers the service,
	 * ringtone and playlist receivers if they are not already registered, and syncs the seek bar.
	 * Each receiver field is null again after onStop, so each start registers each receiver once.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		ActivityHooks.onStart(this);
		ThemeHelper.updateActionBar(getSupportActionBar(), selectedIndex);

		playbackMode = PodcastPreferences.getStreamType(this);
		if (!serviceConnected && !serviceStarted) {
			serviceStarted = true;
			Intent intent = new Intent("com.weldenia.ghinwa2016.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.weldenia.ghinwa2016.extra.PLAYER_TYPE", 0);
			// BIND_AUTO_CREATE creates the service if needed; the START action and player type
			// ride on the bind intent.
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.weldenia.ghinwa2016.broadcast.STATE_CHANGED");
			filter.addAction("com.weldenia.ghinwa2016.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.weldenia.ghinwa2016.broadcast.POSITION_CHANGED");
			filter.addAction("com.weldenia.ghinwa2016.broadcast.TRACK_CHANGED");
			filter.addAction("com.weldenia.ghinwa2016.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio63245$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.weldenia.ghinwa2016.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.weldenia.ghinwa2016.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Audio63245$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}
		if (playlistReceiver == null) {
			IntentFilter filter = new IntentFilter("com.weldenia.ghinwa2016.Audio63245.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.weldenia.ghinwa2016.Audio63245.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.weldenia.ghinwa2016.Audio63245.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.weldenia.ghinwa2016.Audio63245.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.weldenia.ghinwa2016.Audio63245.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Audio63245$PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, filter);
			}
		}
		refreshSeekBar();
	}

	/**
	 * Saves an expandable playlist unless the manager is already saving or expanding; a static
	 * playlist is never saved, since onCreate rebuilds it from resources. It then cancels the
	 * metadata task, unbinds, unregisters all three receivers and clears cached views so onStart
	 * and refreshSeekBar find fresh ones.
	 */
	@Override
	protected void onStop() {
		super.onStop();

		// Skipped while the PlaylistManager is already saving or expanding.
		if (playlistExpandable && !Audio63245_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		if (metadataTask != null) {
			metadataTask.cancel(true);
			metadataTask = null;
		}
		if (serviceConnected) {
			unbindService(audioConnection);
			serviceConnected = false;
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
		// Make sure the activity is not holding anything up.
		trackTitle = null;
		seekBar = null;
		// Also drops any deferred spinner request so it is not replayed after the stop.
		hideProgressAction();
		ActivityHooks.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
		AudioService service = audioService;
	}

	/**
	 * Reads REPEAT_MODE from the shared preferences file, defaulting to OFF. Enum.valueOf either
	 * returns a constant or throws, so the playlist, service and OFF fallbacks apply only if no
	 * preferences object is returned. A stored name that is not a RepeatMode constant throws
	 * IllegalArgumentException.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;

		SharedPreferences savedPrefs = getSharedPreferences("com.weldenia.ghinwa2016.AudioActivity", MODE_PRIVATE);
		if (savedPrefs != null) {
			String spReturn = savedPrefs.getString("REPEAT_MODE", RepeatMode.OFF.name());
			repeatMode = RepeatMode.valueOf(spReturn);
		}
		if (repeatMode == null) {
			if (playlist != null) {
				repeatMode = playlist.getRepeatMode();
			} else {
				AudioService service = audioService;
				if (service != null) {
					repeatMode = service.getRepeatMode();
				} else {
					repeatMode = RepeatMode.OFF;
				}
			}
		}
		return repeatMode;
	}

	/**
	 * Same lookup as getRepeatMode, using PLAYLIST_MODE with SEQUENTIAL as the default.
	 */
	final PlaylistMode getPlaylistMode() {

		PlaylistMode playlistMode = null;

		SharedPreferences savedPrefs = getSharedPreferences("com.weldenia.ghinwa2016.AudioActivity", MODE_PRIVATE);
		if (savedPrefs != null) {
			String spReturn = savedPrefs.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name());
			playlistMode = PlaylistMode.valueOf(spReturn);
		}
		if (playlistMode == null) {
			if (playlist != null) {
				playlistMode = playlist.getPlaylistMode();
			} else {
				AudioService service = audioService;
				if (service != null) {
					playlistMode = service.getPlaylistMode();
				} else {
					playlistMode = PlaylistMode.SEQUENTIAL;
				}
			}
		}
		return playlistMode;
	}

	/**
	 * Any mode other than SHUFFLE shows the shuffle-off icon.
	 */
	private void updateShuffleIndicator(PlaylistMode mode) {
		ImageView imageView = (ImageView) findViewById(R.id.indicator_shuffle);
		if (imageView != null) {
			Drawable drawable;
			switch (mode) {
			case SEQUENTIAL:
				drawable = getResources().getDrawable(R.drawable.ic_indicator_shuffle_off);
				imageView.setImageDrawable(drawable);
				break;
			case SHUFFLE:
				drawable = getResources().getDrawable(R.drawable.ic_indicator_shuffle_on);
				imageView.setImageDrawable(drawable);
				break;
			default:
				drawable = getResources().getDrawable(R.drawable.ic_indicator_shuffle_off);
				imageView.setImageDrawable(drawable);
				break;
			}
		}
	}

	/**
	 * Any mode outside the three listed shows the repeat-off icon.
	 */
	private void updateRepeatIndicator(RepeatMode currentMode) {
		ImageView imageView = (ImageView) findViewById(R.id.indicator_repeat);
		if (imageView != null) {
			Drawable drawable;
			switch (currentMode) {
			case OFF:
				drawable = getResources().getDrawable(R.drawable.ic_indicator_repeat_off);
				imageView.setImageDrawable(drawable);
				break;
			case ONE_TRACK:
				drawable = getResources().getDrawable(R.drawable.ic_indicator_repeat_one);
				imageView.setImageDrawable(drawable);
				break;
			case ALL_TRACKS:
				drawable = getResources().getDrawable(R.drawable.ic_indicator_repeat_all);
				imageView.setImageDrawable(drawable);
				break;
			default:
				drawable = getResources().getDrawable(R.drawable.ic_indicator_repeat_off);
				imageView.setImageDrawable(drawable);
				break;
			}
		}
	}

	/**
	 * Applies the mode to the local list, shuffling it when switching to SHUFFLE, then to the
	 * service's list. The service list is shuffled only when its order differs from the local one
	 * or there is no local list. The mode is saved as PLAYLIST_MODE, and a toast appears only for
	 * a non-empty message, which the options menu path never passes.
	 */
	private void setPlaylistMode(PlaylistMode mode, String message) {
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
			if (mode == PlaylistMode.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist serviceList = null;
		if (audioService != null) {
			serviceList = audioService.getPlaylist();
		}
		if (serviceList != null) {
			serviceList.setPlaylistMode(mode);
			if (mode == PlaylistMode.SHUFFLE)	{
				if (playlist != null) {
					if (!serviceList.hasSameOrder(playlist)) {
						serviceList.shuffle();
					}
				} else {
					serviceList.shuffle();
				}
			}
		}
		updateShuffleIndicator(mode);
		SharedPreferences savedPrefs = getSharedPreferences("com.weldenia.ghinwa2016.AudioActivity", MODE_PRIVATE);
		if (savedPrefs != null) {
			SharedPreferences.Editor editor = savedPrefs.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	/**
	 * Pushes the mode to the service and the local list, updates the icon and saves REPEAT_MODE,
	 * so getRepeatMode returns it next time.
	 */
	private void setRepeatMode(RepeatMode currentMode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(currentMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(currentMode);
		}
		updateRepeatIndicator(currentMode);
		SharedPreferences savedPrefs = getSharedPreferences("com.weldenia.ghinwa2016.AudioActivity", MODE_PRIVATE);
		if (savedPrefs != null) {
			SharedPreferences.Editor editor = savedPrefs.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", currentMode.name());
				editor.commit();
			}
		}
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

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
	 * Marks the index as current, then looks the item up through the list adapter, which must
	 * already exist. With a bound service, the playlist is handed over, auto-resume is turned off
	 * and a play command is sent with TRACK_INDEX. trackTitle is cleared so the next
	 * refreshSeekBar shows the new now-playing text. Without a connection, the same intent is also
	 * used to bind.
	 */
	void playTrackAt(int index) {
		// A track has been selected. Start playing it.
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
			trackTitle = null;
			if (!serviceConnected) {
				serviceStarted = true;
				bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
			} else {
				refreshSeekBar();
			}
		}
	}

	/**
	 * Accepts only the three RingtoneManager types used by the context menu; any other value
	 * throws.
	 */
	private String ringtoneTypeLabel(int ringtoneType) {
		String description;
		switch (ringtoneType) {
		case RingtoneManager.TYPE_RINGTONE:
			description = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			description = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			description = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return description;
	}

	/**
	 * Finds the label on first use and skips the update if the layout has none.
	 */
	private void setTimeTotal(String totalTimeString) {
		if (timeTotal == null) {
			timeTotal = (TextView) findViewById(R.id.time_total);
		}
		if (timeTotal != null) {
			timeTotal.setText(totalTimeString);
		}
	}

	final void setTimeCurrent(String currentTimeString) {
		if (timeCurrent == null) {
			timeCurrent = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrent != null) {
			timeCurrent.setText(currentTimeString);
		}
	}

	/**
	 * A null URL counts as not different, so the caller posts empty metadata instead of fetching.
	 */
	boolean isDifferentFromLast(String metadataUrl) {
		return metadataUrl != null && !metadataUrl.equals(lastFetchedHtml);
	}

	/**
	 * Assumes a phone when there is no TelephonyManager; false only for PHONE_TYPE_NONE.
	 */
	private boolean isPhoneAvailable()	{
		boolean phoneAvailable = true;
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		if (telephonyManager != null) {
			if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
				phoneAvailable = false;
			}
		}
		return phoneAvailable;
	}

	/**
	 * Prefers the service's now-playing text, unless it equals no_track, plus the current item's
	 * URI when showsUri is set. With no service track it describes the playlist's current item,
	 * and an empty result falls back to the theme name. For example, text Tune and URI u give the
	 * listening_to text for Tune, a space, then u.
	 */
	private Intent createShareIntent() {
		String subject = "";
		AudioService service = audioService;
		if (service != null && service.hasTrack()) {
			String title = service.getNowPlayingText();
			if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
				subject = getString(R.string.listening_to, title);
			}
			AudioItem item = service.getCurrentItem();
			if (item != null && item.showsUri()) {
				if (subject.length() > 0) {
					subject = subject + " ";
				}
				subject = subject + item.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			subject = describeItem(playlist.getCurrentItem());
		}
		if (subject.length() == 0) {
			subject = getString(R.string.listening_to, ThemeHelper.getThemeName(this, selectedIndex));
		}
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, subject);
		return shareIntent;
	}

	// Tells the user when the playlist is being expanded
	private void showProgressAction() {
		// Without a menu item yet, the request is kept in progressPending and replayed by
		// onCreateOptionsMenu.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		} else {
			progressPending = true;
		}
	}

	/**
	 * Also cancels a deferred spinner request.
	 */
	final void hideProgressAction() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressPending = false;
	}

	// Runs when the user taps the refresh button, or when the
	// saved playlist could not be loaded.
	final void expandPlaylist() {
		// Create the PlaylistManager command
		Intent intent = new Intent("com.weldenia.ghinwa2016.Audio63245.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio63245_PlaylistManager.class);
		// The built playlist is passed to the manager through its static setter before the start
		// command. The extras name the four resource arrays, the save file and the
		// save-after-expanding flag. The result comes back as PLAYLIST_EXPANDED.
		Playlist expander = new PlaylistExpander(this).setName("Audio63245/playlist_469901_499528_63245")
				.setSource(PlaylistSource.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(getRepeatMode())
				.setOwner(getClass().getName())
				.build();
		if (expander != null) {
			Audio63245_PlaylistManager.setPlaylist(expander);
			intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.FILES_RES_ID", R.array.Audio63245_track_files);
			intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio63245_track_titles);
			intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio63245_track_descriptions);
			intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio63245_track_types);
			intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.FILENAME", "Audio63245_playlist.json");
			intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showProgressAction();
		}
		else {
			// If no playlist was built, the current list is rebound after the toast.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			bindListAdapter(getListView());
		}
	}

	/**
	 * statusText is updated even when the title view can't be found, so comparisons and saved
	 * state follow the latest title.
	 */
	final void setTrackTitle(String title) {
		statusText = title;
		if (trackTitle == null) {
			trackTitle = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitle != null) {
			trackTitle.setText(title);
		}
	}

	/**
	 * Saves the first visible row and its top pixel offset, which bindListAdapter feeds to
	 * setSelectionFromTop. When there is a playlist it also saves the player state and current
	 * index. It uses the activity-private preferences, unlike the mode settings.
	 */
	private void saveListPosition() {
		int position = getListView().getFirstVisiblePosition();
		int topOffset = 0;
		View itemView = getListView().getChildAt(0);
		if (itemView != null) {
			topOffset = itemView.getTop();
		}

		String playerState = null;
		int currentOffset = -1;
		SharedPreferences preferences = getPreferences(Audio63245.MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor prefsEditor = preferences.edit();
			if (prefsEditor != null) {
				prefsEditor.putInt("listIndex", position);
				prefsEditor.putInt("listTop", topOffset);

				if (playlist != null) {
					playerState = playlist.getPlayerState().name();
					currentOffset = playlist.getCurrentIndex();

					prefsEditor.putString("playerState", playerState);
					prefsEditor.putInt("currentTrack", currentOffset);
				}
				prefsEditor.commit();
			}
		}
	}

	/**
	 * True when the service's list matches this playlist, whatever the player state, so paused and
	 * stopped count too.
	 */
	final boolean isPlayingPlaylist() {
		return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
	}

	/**
	 * Looks the seek bar up on every call because onStop clears it. The bar is enabled only when
	 * the service holds this list; then max, position and times come from the service, with -1
	 * shown as 0:00, and a fresh SeekBarListener is attached. While playing, progressRunnable is
	 * posted one second ahead.
	 */
	final void refreshSeekBar() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			if (audioService != null && isPlayingPlaylist()) {
				seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
					seekBar.setMax(audioService.getDuration());
					// The title is filled only after trackTitle was cleared by onStop or
					// playTrackAt.
					if (trackTitle == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}

					int position = audioService.getPosition();
					if (position != -1) {
						seekBar.setProgress(position);
						setTimeCurrent(TimeFormatter.format(position));
					} else {
						seekBar.setProgress(0);
						setTimeCurrent("0:00");
					}

					int totalDuration = audioService.getDuration();

					if (totalDuration != -1) {
						setTimeTotal(TimeFormatter.format(totalDuration));
					} else {
						setTimeTotal("0:00");
					}

					if (audioService.isPlaying()) {
						seekBar.postDelayed(progressRunnable, 1000L);
					}
				} else {
					seekBar.setProgress(0);
				}
				// Set the listener
				seekBar.setOnSeekBarChangeListener(new SeekBarListener(this));
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}

	/**
	 * Hands the current playlist to the manager before the SAVE command, the same order
	 * expandPlaylist uses, and names the JSON file to write.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.weldenia.ghinwa2016.Audio63245.PlaylistManager.action.SAVE", null, this, Audio63245_PlaylistManager.class);
		intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.FILENAME", "Audio63245_playlist.json");
		Audio63245_PlaylistManager.setPlaylist(playlist);
		startService(intent);
	}

	/**
	 * Managed dialogs: 0 is the about box, 2 is the track info box whose view is kept in
	 * trackInfoView, and 3 is the indeterminate progress shown while track info loads.
	 * onPrepareDialog fills dialog 2 and starts the fetch for dialog 3 each time they open.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch(id) {
		case 0:
			dialog = AboutDialog.createAboutDialog(this);
			break;
		case 2:
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
			.setTitle(R.string.track_info_dialog_title)
			.setView(trackInfoView)	.setPositiveButton(android.R.string.ok, new DialogClickListener(this))
			.setOnCancelListener(new DialogCancelListener(this))
			.create();
			break;
		case 3:
			ProgressDialog loadDialog = new ProgressDialog(this);
			dialog = loadDialog;
			loadDialog.setMessage(getString(R.string.getting_track_info));
			loadDialog.setIndeterminate(true);
			loadDialog.setOnCancelListener(new LoadCancelListener(this));
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
}
