/*
 * Drives a list screen for one fixed playlist of audio tracks. It builds or loads the playlist,
 * binds it to the list, and sends play, pause, stop, previous and next requests to a bound
 * AudioService as started-service intents. Loading and expansion run in
 * Audio63363_PlaylistManager, whose results return through a receiver registered in onStart and
 * removed in onStop, alongside receivers for player and ringtone broadcasts. Shuffle and repeat
 * choices are stored in shared preferences and copied into both the activity's and the service's
 * playlist. Scroll position and track-info dialog state survive restarts through preferences and
 * the saved bundle.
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

public class Audio63363 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * -1 means no theme chosen yet; onCreate then reads the theme id from ThemeHelper.
	 */
	int themeStyle = -1;
	static boolean initialized = true;
	private static HomeAsUpChecker themeSelector = new HomeAsUpChecker();
	private boolean retainingInstance;
	private Parcelable listState;
	private static final String LIST_STATE = "listState";
	private PlayerCacheRefreshTask metadataTask;
	private TextView trackTitleView;
	private ImageView backgroundImage;
	private MenuItem refreshItem;
	/**
	 * Records a request to show progress made before the options menu created refreshItem;
	 * onCreateOptionsMenu honours it later.
	 */
	private boolean progressPending;
	/**
	 * When true, the options menu keeps its refresh item; onCreate sets it for expandable
	 * playlists.
	 */
	private boolean needsRefresh;
	private boolean playlistExpandable;
	/**
	 * Added to each list or menu position to turn it into a playlist index.
	 */
	private int playlistOffset;
	Playlist playlist;
	PlaylistLoader playlistTask;
	private ImageButton playButton;
	private ImageButton pauseButton;
	SeekBar seekBar;
	TextView timeCurrentView;
	private TextView timeTotalView;
	private StreamType playerType = StreamType.STREAM;
	private Toast toast = null;
	
	boolean showingTrackInfo;
	String trackTitle;
	String trackAlbum;
	String trackArtist;
	String trackYear;
	String trackShoutcast;
	String trackDescription;
	private View trackInfoView;
	int trackInfoScrollY;
	/**
	 * Item whose details the PLAYER_LOAD_DIALOG is fetching; cleared once a result is shown or the
	 * fetch fails.
	 */
	AudioItem pendingItem;
	TrackInfoTask infoTask;
	/**
	 * Compared with a live stream's URI by isNewHtml to decide whether its info must be fetched
	 * again; kept across recreation in the saved bundle.
	 */
	volatile String lastHtml;
	
	AudioService audioService;
	boolean serviceBound = false;
	/**
	 * Keeps onStart from asking for a second bind while one is pending; onStop resets it together
	 * with serviceBound.
	 */
	private boolean bindRequested = false;
	AudioCacheService cacheService;
	boolean cacheServiceBound;
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareActionEnabled = true;
	
	boolean mediaReady = false;
	private final Handler uiHandler = new Handler();
	private int displayRotation = -1;
	
	/**
	 * Builds the label "title (artist, album, year)" inside the listening_to string, listing only
	 * the non-empty parts, and appends the URI when the item says it shows it. Without a title the
	 * URI alone is used; with no item or URI an empty label is wrapped. Example: title T, no
	 * artist, album A, year Y gives "T (A, Y)"; title T with artist R and year Y gives "T (R, Y)".
	 */
	private String formatTrackLabel(AudioItem item) {
		String title = "";

		if (item != null) {
			String itemTitle = item.getTitle();
			
			if (itemTitle != null && itemTitle.length() > 0) {
				String itemArtist = item.getArtist();
				String itemAlbum = item.getAlbum();
				String itemYear = item.getYear();
				
				boolean hasArtist = (itemArtist != null && itemArtist.length() > 0);
				boolean hasAlbum = (itemAlbum != null && itemAlbum.length() > 0);
				boolean hasYear = (itemYear != null && itemYear.length() > 0);
				
				title = itemTitle;

				if (hasArtist || hasAlbum || hasYear) {
					title += " (";
					
					if (hasArtist) {
						title += itemArtist;
						
						if (hasAlbum) {
							title += ", " + itemAlbum;
						}
						
						if (hasYear) {
							title += ", " + itemYear;
						}
					} else if (hasAlbum) {
						title += itemAlbum;
						
						if (hasYear) {
							title += ", " + itemYear;
						}
					} else if (hasYear) {
						title += itemYear;
					}
					
					title += ")";
				}
				
				if (item.showsUri()) {
					if (title.length() > 0) title += " ";
					title += item.getUri();
				}
			} else {
				String uri = item.getUri();
				
				if (uri != null && uri.length() > 0) {
					title = item.getUri();
				} else {
					title = "";
				}
			}
			
		} else {
			title = "";
		}
		
		return getString(R.string.listening_to, title);
	}
	
	/**
	 * Checks conditions before handing the item at a playlist position to SetRingtoneService.
	 * External storage must be mounted, the position must hold an item, live streams are refused,
	 * and a phone ringtone needs telephony. Each refusal shows a long toast, and ringtoneTypeName
	 * throws for a type other than the three RingtoneManager constants.
	 */
	private void setRingtoneFromItem(int position, int type) {
		boolean ready = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
		
		if (ready) {
			if (playlist != null) {
				AudioItem item = null;
				
				if (playlist.isValidIndex(position)) {
					item = playlist.getItem(position);
				}
				
				if (item != null) {
					if (item.getMediaType().isLiveStream()) {
						String toastMessage = getString(R.string.unable_to_set_live_stream, ringtoneTypeName(type));
						Toast.makeText(this, toastMessage, Toast.LENGTH_LONG).show();
					} else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.weldenia.ghinwa2016.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.weldenia.ghinwa2016.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.weldenia.ghinwa2016.SetRingtoneService.RINGTONE_TYPE", type);
						startService(intent);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			String toastMessage = getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(type));
			Toast.makeText(this, toastMessage, Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Asks the playlist manager service to load the saved playlist file, passing maxAge as the
	 * allowed age in milliseconds; the receiver's LOADED and NOT_LOADED branches handle the
	 * outcome.
	 */
	private void loadPlaylist(long maxAge) {
		Intent intent = new Intent("com.weldenia.ghinwa2016.Audio63363.PlaylistManager.action.LOAD", null, this, Audio63363_PlaylistManager.class);
		intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.FILENAME", "Audio63363_playlist.json");
		intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(intent);
	}
	
	/**
	 * On first use it creates the PlaylistAdapter; afterwards it only swaps the playlist into the
	 * existing adapter. It then restores the scroll position that savePlaybackPosition stored,
	 * defaulting to row 0 at offset 0. If autoplay was requested, it starts track 0 when the
	 * service is idle, or paused on another playlist. autoPlayPending stays set until both the
	 * playlist and the service exist.
	 */
	void bindListAdapter(ListView list) {
		if (list != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio63363));
			} else {
				PlaylistAdapter playlistAdapter = (PlaylistAdapter) getListAdapter();
				
				if (playlistAdapter != null) {
					playlistAdapter.setPlaylist(playlist);
				}
			}

			SharedPreferences pref = getPreferences(MODE_PRIVATE);
			
			if (pref != null) {
				int index = pref.getInt("listIndex", 0);
				int top = pref.getInt("listTop", 0);
				
				getListView().setSelectionFromTop(index, top);
			}
			
			if (autoPlayPending) {
				if (playlist != null && audioService != null) {
					boolean isSharedPlaylist = playlist.matches(audioService.getPlaylist());
					
					// Starts the first track when the service is waiting to be started, or when it is
					// paused on another playlist.
					if (audioService.isIdle() || (audioService.isPaused() && !isSharedPlaylist)) {
						playTrackAt(0);
					}
					
					autoPlayPending = false;
				}
			}
		}
	}
	
	/**
	 * When set, the next bindListAdapter call that has both a playlist and a service may start
	 * track 0; onCreate clears it.
	 */
	boolean autoPlayPending;
	
	// Fills the track info fields from the item and, when available, its stream metadata
	void applyTrackMetadata(AudioItem item, StreamMetadata metadata) {
		// The empty-metadata check uses reference comparison, so only the shared
		// StreamMetadata.empty() instance counts as having no metadata.
		if (metadata != null && metadata != StreamMetadata.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			
			if (metadata.getSongTitle().length() > 0) {
				// The stream's current song appears two line separators below the item's own
				// title.
				trackTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
			} else {
				trackTitle = item.getTitle();
			}
			
			// Produces five lines: online or offline (status 0 means offline), current and unique
			// listeners, peak listeners, maximum listeners and bitrate.
			trackShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0 ? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline)).append(lineSeparator)
					.append(getString(R.string.metadata_current_listeners,
							Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners()))).append(lineSeparator)
					.append(getString(R.string.metadata_peak_listeners,
							Integer.valueOf(metadata.getPeakListeners()))).append(lineSeparator)
					.append(getString(R.string.metadata_max_listeners,
							Integer.valueOf(metadata.getMaxListeners()))).append(lineSeparator)
					.append(getString(R.string.metadata_bitrate,
							Integer.valueOf(metadata.getBitrate()))).toString();
		} else {
			trackTitle = item.getTitle();
			trackShoutcast = "";
		}
		
		// Artist, album and year are always cleared here, so onPrepareDialog hides those sections
		// for items filled this way.
		trackArtist = "";
		trackAlbum = "";
		trackYear = "";
		trackDescription = item.getDescription();
	}
	
	/**
	 * True only when the cache service is bound, the URI is non-empty, and a file exists at the
	 * path the service maps it to.
	 */
	boolean isCached(String uri) {
		return cacheService != null && uri != null && uri.length() > 0 && new File(cacheService.getFilePath(uri)).exists();
	}
	
	/**
	 * Shows exactly one of play and pause. Pause appears only when playing is requested and this
	 * screen's playlist is the service's, so a service playing another playlist still leaves play
	 * visible here. The buttons are looked up the first time they are needed.
	 */
	void updatePlayPauseButtons(boolean playing) {
		boolean isPlaying = playing && isPlayingPlaylist();
		
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		
		if (playButton != null) {
			if (isPlaying) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
	
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		
		if (pauseButton != null) {
			if (isPlaying) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * A null URL is never new; any other URL is new when it differs from lastHtml.
	 */
	boolean isNewHtml(String url) {
		return (url != null && !url.equals(lastHtml));
	}
	
	/**
	 * Clears the running task and pending item first, then posts the display work to uiHandler,
	 * which was created with the activity.
	 */
	void showTrackInfo(AudioItem item, StreamMetadata metadata) {
		infoTask = null;
		pendingItem = null;
		
		if (uiHandler != null) {
			uiHandler.post(new TrackLoadedRunnable2(this, item, metadata));
		}
	}
	
	/**
	 * Any mode other than SHUFFLE shows the off image.
	 */
	void updateShuffleIndicator(PlaylistMode mode) {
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
	 * Applies the mode to both the activity's playlist and the service's, shuffling each on
	 * SHUFFLE. The service playlist is reshuffled only when hasSameOrder reports that its order
	 * differs from the local one just shuffled. The mode is committed under PLAYLIST_MODE, where
	 * getShuffleMode reads it, and a non-empty toastMessage is shown.
	 */
	private void setShuffleMode(PlaylistMode mode, String toastMessage) {
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
			
			if (mode == PlaylistMode.SHUFFLE) {
				playlist.shuffle();
			}
		}
		
		Playlist servicePlaylist = null;
		
		if (audioService != null) {
			servicePlaylist = audioService.getPlaylist();
		}
		
		if (servicePlaylist != null) {
			servicePlaylist.setPlaylistMode(mode);
			
			if (mode == PlaylistMode.SHUFFLE) {
				boolean alreadyShuffled = (playlist != null ? servicePlaylist.hasSameOrder(playlist) : false);
				
				if (!alreadyShuffled) {
					servicePlaylist.shuffle();
				}
			}
		}
		
		updateShuffleIndicator(mode);
		
		SharedPreferences settings = getSharedPreferences("com.weldenia.ghinwa2016.AudioActivity", MODE_PRIVATE);
		
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}
		
		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}
	
	void updateRepeatIndicator(RepeatMode mode) {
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
	 * Sets the mode on the service and the playlist, updates the icon, and commits the name under
	 * REPEAT_MODE, which getRepeatMode reads back.
	 */
	private void setRepeatMode(RepeatMode mode, String toastMessage) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}
		
		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		
		updateRepeatIndicator(mode);
		
		// Save the new mode in preferences
		SharedPreferences settings = getSharedPreferences("com.weldenia.ghinwa2016.AudioActivity", MODE_PRIVATE);
		
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			
			if (editor != null) {
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		
		if (toastMessage != null && toastMessage.length() > 0) {
			showToast(toastMessage);
		}
	}
	
	/**
	 * Moves the playlist to position, hands the playlist to the service, and sends its play action
	 * with that index. Nothing is sent unless the adapter returns an item there and audioService
	 * is set; the adapter itself must be non-null. When not yet bound, the same intent is used to
	 * bind; otherwise the seek bar is refreshed at once.
	 */
	void playTrackAt(int position) {
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}
		
		AudioItem item = (AudioItem) getListAdapter().getItem(position);
		
		if (item != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoResume(false);
			
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.weldenia.ghinwa2016.extra.TRACK_INDEX", position);
			startService(intent);

			// Cleared so the next refreshSeekBar, which fills the title only while this view is
			// null, writes the new track's title.
			trackTitleView = null;
			
			if (!serviceBound) {
				bindRequested = true;
				bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
			} else {
				refreshSeekBar();
			}
		}
	}
	
	/**
	 * Reuses a single Toast and updates its text instead of creating one per message; empty text
	 * shows nothing.
	 */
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
	
	/**
	 * Maps the three RingtoneManager types to their display strings and throws
	 * IllegalArgumentException for any other value.
	 */
	private String ringtoneTypeName(int type) {
		String result = "";
		
		switch (type) {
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
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		
		return result;
	}

	/**
	 * Preferences win: a missing key yields OFF, so the playlist and service fallbacks run only
	 * when getSharedPreferences returns null. valueOf throws if the stored name is not a
	 * RepeatMode constant.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode mode = null;
		
		SharedPreferences settings = getSharedPreferences("com.weldenia.ghinwa2016.AudioActivity", MODE_PRIVATE);
		
		if (settings != null) {
			mode = RepeatMode.valueOf(settings.getString("REPEAT_MODE", RepeatMode.OFF.name()));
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
	 * Same lookup as getRepeatMode, with SEQUENTIAL as the default and PLAYLIST_MODE as the key.
	 */
	final PlaylistMode getShuffleMode() {
		PlaylistMode mode = null;
		
		SharedPreferences settings = getSharedPreferences("com.weldenia.ghinwa2016.AudioActivity", MODE_PRIVATE);
		
		if (settings != null) {
			mode = PlaylistMode.valueOf(settings.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));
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
	 * Stores the first visible row and its pixel offset under listIndex and listTop, which
	 * bindListAdapter reads back, plus the playlist's player state and current index. Example:
	 * with row 4 first and its top 12 px above the list, it stores listIndex 4 and listTop -12.
	 */
	private void savePlaybackPosition() {
		int index = getListView().getFirstVisiblePosition();
		int top = 0;
		
		View v = getListView().getChildAt(0);
		top = (v == null) ? 0 : v.getTop();
		
		SharedPreferences pref = getPreferences(MODE_PRIVATE);
		
		if (pref != null) {
			SharedPreferences.Editor editor = pref.edit();
			
			if (editor != null) {
				editor.putInt("listIndex", index);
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
	 * True only with a service whose playlist matches this activity's; controls and receivers use
	 * it to tell this screen's playback apart from another playlist's.
	 */
	final boolean isPlayingPlaylist() {
		return (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()));
	}
	
	/**
	 * A missing TelephonyManager counts as telephony, so only a reported PHONE_TYPE_NONE removes
	 * the ringtone option.
	 */
	private boolean hasTelephony() {
		TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		return (telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}
	
	/**
	 * Prefers the service's now-playing text, unless it is the no-track string, and adds the URI
	 * when the item shows it. Without a service track, it uses the playlist's current item. If the
	 * text is still empty, the theme name is used; every option is wrapped in listening_to.
	 */
	private Intent createShareIntent() {
		String title = "";
		
		if (audioService != null && audioService.hasTrack()) {
			String svcTitle = audioService.getNowPlayingText();
			
			if (svcTitle != null && svcTitle.length() > 0 && !svcTitle.equals(getString(R.string.no_track))) {
				title = getString(R.string.listening_to, svcTitle);
			}
			
			AudioItem item = audioService.getCurrentItem();
			if (item != null && item.showsUri()) {
				if (title.length() > 0) {
					title += " ";	
				}
				
				title += item.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			title = formatTrackLabel(playlist.getCurrentItem());
		}
		
		if (title.length() == 0) {
			title = getString(R.string.listening_to, ThemeHelper.getThemeName(this, themeStyle));
		}
		
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, title);
		
		return intent;
	}
	
	/**
	 * Before the options menu exists, it only records the request; onCreateOptionsMenu shows the
	 * progress once refreshItem is found.
	 */
	private void showProgressAction() {
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		} else {
			progressPending = true;
		}
	}
	
	/**
	 * Also clears any recorded request, so a menu created later does not show progress.
	 */
	final void hideProgressAction() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		
		progressPending = false;
	}
	
	String statusText;
	
	/**
	 * statusText is updated even when the view cannot be found, so receivers still compare against
	 * the latest text and it can be saved.
	 */
	final void setTrackTitle(String text) {
		statusText = text;
		
		if (trackTitleView == null) trackTitleView = (TextView) findViewById(R.id.track_title);
		
		if (trackTitleView != null) trackTitleView.setText(text);
	}

	private void setTotalTime(String text) {
		if (timeTotalView == null) timeTotalView = (TextView) findViewById(R.id.time_total);
		
		if (timeTotalView != null) timeTotalView.setText(text);
	}
	
	/**
	 * Caches the found view in timeCurrentView, which the receivers also test before changing its
	 * visibility.
	 */
	final void setCurrentTime(String text) {
		if (timeCurrentView == null) timeCurrentView = (TextView) findViewById(R.id.time_current);
		
		if (timeCurrentView != null) timeCurrentView.setText(text);
	}
	
	/**
	 * Looks the seek bar up each time and enables it only when the service plays this playlist.
	 * With a track loaded, max becomes the duration and progress and labels the position, and -1
	 * for either is shown as 0:00. While playing, progressRunnable is posted to run after 1000 ms.
	 * A new listener is attached on each call and the buttons are refreshed.
	 */
	final void refreshSeekBar() {		
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		
		if (seekBar != null) {
			if (audioService != null && isPlayingPlaylist()) {
				seekBar.setEnabled(true);
				
				if (audioService.hasTrack()) {
					seekBar.setMax(audioService.getDuration());
					
					// Fills the title only when no title view is cached, which playTrackAt and
					// onStop arrange by clearing it.
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}
					
					final int position = audioService.getPosition();
					
					if (position != -1) {
						seekBar.setProgress(position);
						setCurrentTime(TimeFormatter.format(position));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
					
					final int duration = audioService.getDuration();

					if (duration != -1) {
						setTotalTime(TimeFormatter.format(duration));
					} else {
						setTotalTime("0:00");
					}
					
					if (audioService.isPlaying()) {
						seekBar.postDelayed(progressRunnable, 1000);
					}
				} else {
					seekBar.setProgress(0);
				}
				
				seekBar.setOnSeekBarChangeListener(new SeekBarListener5(this));
				
				updatePlayPauseButtons(audioService.isPlaying());
			} else {
				seekBar.setEnabled(false);
			}
		}
	}
	
	/**
	 * Builds a named playlist without setTracks, using the current modes, and stores it as the
	 * manager's current playlist. It then asks the manager to fill it from the four track resource
	 * arrays and save it afterwards. The receiver's EXPANDED or ERROR branch hides the progress
	 * shown here. If the builder returns null, a toast appears and the list is bound to the
	 * existing playlist.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.weldenia.ghinwa2016.Audio63363.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio63363_PlaylistManager.class);
		
		PlaylistExpander expander = new PlaylistExpander(this);
		Playlist expandedPlaylist = expander.setName("Audio63363/playlist_469901_499528_63363")
						.setSource(PlaylistSource.AUTOMATIC)
						.setPlaylistMode(getShuffleMode())
						.setRepeatMode(getRepeatMode())
						.setOwner(getClass().getName())
						.build();

		if (expandedPlaylist != null) {
			Audio63363_PlaylistManager.setCurrentPlaylist(expandedPlaylist);
			
			intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.FILES_RES_ID", R.array.Audio63363_track_files);
			intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio63363_track_titles);
			intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio63363_track_descriptions);
			intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio63363_track_types);
			intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.FILENAME", "Audio63363_playlist.json");
			intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			
			startService(intent);
			
			showProgressAction();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			
			bindListAdapter(getListView());
		}
	}
	
	/**
	 * The playlist reaches the manager through its static current-playlist slot rather than the
	 * intent, so it is set before the service is started.
	 */
	final void savePlaylist() {
		Intent intent = new Intent("com.weldenia.ghinwa2016.Audio63363.PlaylistManager.action.SAVE", null, this, Audio63363_PlaylistManager.class);
		intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.FILENAME", "Audio63363_playlist.json");
		Audio63363_PlaylistManager.setCurrentPlaylist(playlist);
		
		startService(intent);
	}
	
	/**
	 * Registered in onStart and unregistered and cleared in onStop.
	 */
	private Audio63363$PlaylistManagerReceiver playlistReceiver;
	
	/**
	 * Binds with the START action and player type 0. BIND_AUTO_CREATE creates the service if it is
	 * not running, and bindRequested blocks a second bind from onStart until onStop resets it.
	 */
	private void bindAudioService() {
		Intent intent = new Intent("com.weldenia.ghinwa2016.audio.action.START", null, this, AudioService.class);
		intent.putExtra("com.weldenia.ghinwa2016.extra.PLAYER_TYPE", 0);
		
		bindRequested = true;
		
		bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
	}
	
	private Audio63363$AudioServiceReceiver audioServiceReceiver;
	
	private Audio63363$SetRingtoneReceiver ringtoneReceiver;
	
	ProgressTicker progressTimer = new ProgressTicker(new BlinkRunnable7(this));
	
	/**
	 * Posted on the seek bar by refreshSeekBar one second ahead while the service is playing.
	 */
	Runnable progressRunnable = new ProgressUpdateRunnable4(this);
	
	private ServiceConnection cacheConnection = new CacheServiceConnection9(this);

	private ServiceConnection audioConnection = new AudioServiceConnection4(this);
	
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
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();
			
			// Play hands over the playlist first so the requested index refers to this playlist;
			// with no playlist index 0 is sent.
			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();
					
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					intent.putExtra("com.weldenia.ghinwa2016.extra.TRACK_INDEX", (playlist != null ? playlist.getCurrentIndex() : 0));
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
				// When the service plays another playlist or none, previous and next only move
				// this playlist's cursor and redraw the list, without starting playback.
				if (isPlayingPlaylist()) {
					startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.previous();
					
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isPlayingPlaylist()) {
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.next(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Shuffle toggles between the two modes; repeat cycles OFF, ONE_TRACK, ALL_TRACKS
				// and back to OFF, each with a toast.
				if (getShuffleMode() == PlaylistMode.SEQUENTIAL) {
					setShuffleMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setShuffleMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				RepeatMode mode = getRepeatMode();
				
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
	 * Menu items carry the list position as item id and the action as group id, and the position
	 * is shifted by playlistOffset before use. Groups: 1 to 3 set the ringtone, notification and
	 * alarm sounds; 4 shares; 6 opens the track-info loader; 11 and 12 download with and without
	 * autoplay. 13 cancels a download, 14 and 15 play, 16 pauses, 17 stops, 18 rewinds and 19
	 * deletes the cached file.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		int position = item.getItemId();
		boolean result = false;
		
		if (position != -1) {
			position += playlistOffset;
			
			switch (item.getGroupId()) {
			case 1:
				// The enable flag is checked again here; the item is reported handled either way.
				if (ringtoneEnabled) {
					setRingtoneFromItem(position, RingtoneManager.TYPE_RINGTONE);
				}
				
				result = true;
				break;
			case 2:
				if (notificationEnabled) {
					setRingtoneFromItem(position, RingtoneManager.TYPE_NOTIFICATION);
				}
				
				result = true;
				break;
			case 3:
				if (alarmEnabled) {
					setRingtoneFromItem(position, RingtoneManager.TYPE_ALARM);
				}
				
				result = true;
				break;
			case 4:
				if (shareEnabled) {
					Intent intent = null;
					
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(position);
						
						if (audioItem != null) {
							String title = formatTrackLabel(audioItem);
							
							if (title.length() == 0) {
								title = getString(R.string.listening_to, ThemeHelper.getThemeName(this, themeStyle));
							}
							
							intent = new Intent(android.content.Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, title);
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
				
				result = true;
				
				break;
			case 6:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					
					if (audioItem != null) {
						audioItem.getMediaType().isLiveStream();
						
						// onPrepareDialog for PLAYER_LOAD_DIALOG reads pendingItem to start
						// fetching its details.
						pendingItem = audioItem;
						
						showDialog(PLAYER_LOAD_DIALOG);
					}
				}
				
				result = true;
				break;
			case 11:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					
					if (audioItem != null) {
						// Only downloadable, non-live items are fetched. With the cache service
						// bound the request goes directly; otherwise a DOWNLOAD intent starts the
						// service with the URI and autoplay flag.
						if (audioItem.isDownloadable() && !audioItem.getMediaType().isLiveStream()) {
							if (cacheService != null) {
								cacheService.startDownload(audioItem.getUri(), false, true);
							} else {
								Intent intent = new Intent("com.weldenia.ghinwa2016.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
	
								intent.putExtra("com.weldenia.ghinwa2016.extra.FROM_URI", audioItem.getUri());
								intent.putExtra("com.weldenia.ghinwa2016.extra.AUTOPLAY", true);
								startService(intent);
							}
						}
					}
				}
				result = true;
				break;
			case 12:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					
					if (audioItem != null) {
						if (audioItem.isDownloadable() && !audioItem.getMediaType().isLiveStream()) {
							if (cacheService != null) {
								cacheService.startDownload(audioItem.getUri(), false, false);
							} else {
								Intent intent = new Intent("com.weldenia.ghinwa2016.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
	
								intent.putExtra("com.weldenia.ghinwa2016.extra.FROM_URI", audioItem.getUri());
								intent.putExtra("com.weldenia.ghinwa2016.extra.AUTOPLAY", false);
								startService(intent);
							}
						}
					}
				}
				result = true;
				break;
			case 13:
	            if (playlist != null && cacheService != null) {
	            	AudioItem item2 = playlist.getItem(position);
	            	
	            	if (item2 != null) {
	            		cacheService.cancelDownload(item2.getUri());
	            	}
	            }
				result = true;
				break;
			case 14:
				playTrackAt(position);
				result = true;
				break;
			case 15:
				playTrackAt(position);
				result = true;
				break;
			case 16:
				// Pause and stop act only when the chosen row is the current track of this
				// playlist inside the service.
				if (audioService != null && playlist != null &&
					playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
					audioService.refresh();
					audioService.setAutoResume(false);
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
				
				result = true;
				
				break;
			case 17:
				if (audioService != null && playlist != null &&
					playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
					audioService.refresh();
					audioService.setAutoResume(false);
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
				
				result = true;
				
				break;
			case 18:
				if (audioService != null && playlist != null) {
					boolean playerReset = false;
					
					// For the current track the player seeks to 0 and any cached progress is
					// zeroed. For other tracks only cached progress is reset, which needs the
					// cache service. The list is redrawn only when something was reset.
					if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
						audioService.refresh();
						audioService.setAutoResume(false);
						audioService.seekTo(0);
						playerReset = true;
						
						if (cacheService != null) {
							cacheService.setProgress(playlist.getUri(position), 0);
							playerReset = true;
						}
					} else if (cacheService != null) {
						cacheService.setProgress(playlist.getUri(position), 0);
						playerReset = true;
					}
	
					if (playerReset) {
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				
				result = true;
				
				break;
			case 19:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					
					if (audioItem != null) {
						if (cacheService != null) {
							cacheService.deleteCachedFile(audioItem.getUri());
						} else {
							// Without a bound cache service, deletion is requested through a
							// DELETE intent that starts the service.
							Intent intent = new Intent("com.weldenia.ghinwa2016.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
	
							intent.putExtra("com.weldenia.ghinwa2016.extra.FROM_URI", audioItem.getUri());
							startService(intent);
						}
					}
				}
				
				result = true;
				break;
			default:
				// Unknown groups return the superclass result directly.
				return super.onContextItemSelected(item);
			}
		} else {
			result = super.onContextItemSelected(item);
		}
		
		return result;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);
		
		// The controls layout is inflated into the stub; -1 is View.NO_ID, which leaves the
		// inflated root with its own id.
		ViewStub viewStub = (ViewStub) findViewById(R.id.music_controls);
		
		if (viewStub != null) {
			viewStub.setLayoutResource(R.layout.music_controls);
			viewStub.setInflatedId(-1);
			
			View contentView = viewStub.inflate();
			
			if (contentView == null) {
				viewStub.setVisibility(View.GONE);
			} else {
				TextView titleView = (TextView) contentView.findViewById(R.id.track_title);
				
				if (titleView != null) {
					try {
						titleView.setTextColor(ColorParser.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {
						// Keep the default colour if it can't be parsed
					}
				}
			}
		}
		
		// Play and pause are kept in fields because updatePlayPauseButtons toggles them; the other
		// controls are only wired to onClick.
		if (playButton == null) playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null) playButton.setOnClickListener(this);
		if (pauseButton == null) pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null) pauseButton.setOnClickListener(this);
		
		ImageButton button = (ImageButton) findViewById(R.id.prev);
		if (button != null) button.setOnClickListener(this);
		button = (ImageButton) findViewById(R.id.next);
		if (button != null) button.setOnClickListener(this);
		
		View v = findViewById(R.id.indicator_shuffle_box);
		if (v != null) v.setOnClickListener(this);
		v = findViewById(R.id.indicator_repeat_box);
		if (v != null) v.setOnClickListener(this);
		
        // Load the current theme
 	   if (themeStyle == -1) {
 		   themeStyle = ThemeHelper.getThemeId(this);
 	   }

 	   // Set the current theme info in the action bar
       final ActionBar bar = getSupportActionBar();
       
       if (bar != null) {
           ThemeHelper.setupActionBar(bar, false, themeSelector.shouldUseHomeAsUp(this, "classic"));
           
    	   ThemeHelper.applyTheme(this, bar, themeStyle);
       }
		
		final ListView list = getListView();
		registerForContextMenu(list);
		
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		
		if (backgroundImage != null) {
			ImageLoader.setImage(backgroundImage, getResources(), R.drawable.audio63363_background_image);
		}
		
		// Restores the track-info, title and progress state that onSaveInstanceState writes under
		// the same keys.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastHtml = savedInstanceState.getString("LastBad7Html");
			
			pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
			
			trackTitle = savedInstanceState.getString("TrackInfoTitle");
			trackAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackArtist = savedInstanceState.getString("TrackInfoArtist");
			trackYear = savedInstanceState.getString("TrackInfoYear");
			trackShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackDescription = savedInstanceState.getString("TrackInfoDescription");
			
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			
			statusText = savedInstanceState.getString("StatusText");
			
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			
			progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needsRefresh = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		
		autoPlayPending = false;
		
		// If the manager is already loading or expanding, no new request is sent, and the result
		// arrives through playlistReceiver. On a fresh start the expandability flag is computed
		// here because no bundle supplied it.
		if (Audio63363_PlaylistManager.isLoadingOrExpanding(this)) {
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, 
						R.array.Audio63363_track_types,
						R.array.Audio63363_track_files);
				needsRefresh = playlistExpandable;
			}
			
			if (Audio63363_PlaylistManager.isExpanding(this)) {
				showProgressAction();
			}
		} else {
			// An expandable playlist is loaded from its file with a maximum age of 86,400,000 ms
			// (one day), or 0 when track info was being shown or fetched. Other playlists are
			// built straight from the resource arrays and bound at once.
			playlistExpandable = Playlist.isExpandable(this, R.array.Audio63363_track_types, R.array.Audio63363_track_files);
			
			if (playlistExpandable) {
				needsRefresh = true;
				loadPlaylist((showingTrackInfo || pendingItem != null) ? 0L : 86400000L);
			} else {
				PlaylistExpander expander = new PlaylistExpander(this);
				playlist = expander.setName("Audio63363/playlist_469901_499528_63363")
								.setTracks(this, 
											R.array.Audio63363_track_files, 
											R.array.Audio63363_track_titles, 
											R.array.Audio63363_track_descriptions, 
											R.array.Audio63363_track_types)
								.setSource(PlaylistSource.AUTOMATIC)
								.setPlaylistMode(getShuffleMode())
								.setRepeatMode(getRepeatMode())
								.setOwner(getClass().getName())
								.build();
				
				bindListAdapter(list);
			}
		}
		
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ActivityHooks.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
		WindowHelper.apply(this);
		
		Display d = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		
		if (d != null) {
			displayRotation = d.getRotation();
		}
	}

	/**
	 * Each entry's item id is the raw list position and its group id the action that
	 * onContextItemSelected reads. Rows without a valid playlist index get no entries. The
	 * track-info entry needs a non-null item, and the ringtone entry also needs telephony.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		
		final int menuPosition = info.position + playlistOffset;
		
		if (playlist == null || !playlist.isValidIndex(menuPosition)) return;
		
		AudioItem item = playlist.getItem(menuPosition);
		
		if (item != null) {
			menu.setHeaderTitle(item.getTitle());
			menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
		} else {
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
	
	// Dialog IDs
	private static final int ABOUT_DIALOG = 0;
	private static final int PLAYER_LOAD_DIALOG = 3;
	private static final int TRACK_INFO_DIALOG = 2;
	
	/**
	 * PLAYER_LOAD_DIALOG is an indeterminate progress dialog whose preparation starts the fetch.
	 * TRACK_INFO_DIALOG inflates trackInfoView; onPrepareDialog fills it and onSaveInstanceState
	 * reads its scroll offset.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		LayoutInflater inflater;
		
		switch (id) {
			case PLAYER_LOAD_DIALOG:
				dialog = new ProgressDialog(this);
				ProgressDialog plDialog = (ProgressDialog) dialog;
				plDialog.setMessage(getString(R.string.getting_track_info));
				plDialog.setIndeterminate(true);
				plDialog.setOnCancelListener(new PlayerLoadCancelListener2(this));
				break;
			case ABOUT_DIALOG:
				dialog = AboutDialog.createAboutDialog(this);
				break;
			case TRACK_INFO_DIALOG:
				inflater = LayoutInflater.from(this);
				trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView).setPositiveButton(android.R.string.ok, new PlayerDialogOkListener(this))
					.setOnCancelListener(new PlayerDialogCancelListener(this)).create();
				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		final MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		
		if (shareActionEnabled) {
			// Set up the shareActionProvider

			final MenuItem shareItem = menu.findItem(R.id.share);
			
			if (shareItem != null) {
				ShareActionProvider shareActionProvider = (ShareActionProvider)shareItem.getActionProvider();
				
				if (shareActionProvider != null) {
					shareActionProvider.setShareHistoryFileName("share_history.xml");
					// The share intent is built once when the menu is created, so it describes the
					// track playing at that moment.
					shareActionProvider.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		
		inflater.inflate(R.menu.default_options_menu, menu);
		
		// refreshItem exists only when a refresh is needed; a progress request made before the
		// menu existed is shown now.
		if (needsRefresh) {
			refreshItem = menu.findItem(R.id.refresh);
			
			if (progressPending) {
				showProgressAction();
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

		AudioService currentAudioService = audioService;
		
		// Cancels an info fetch that is still running and clears pendingItem and audioService.
		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}
		
		pendingItem = null;
		
		audioService = null;
		
		// Removes both drawables from the background view before dropping the reference.
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Positions that are negative after adding playlistOffset are ignored.
		int trackPosition = position + playlistOffset;
		
		if (trackPosition >= 0) {
			playTrackAt(trackPosition);
		}
		
		super.onListItemClick(l, v, position, id);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		
		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			}
			result = true;
			break;
		case R.id.refresh:
			// Refresh saves the scroll position first, because bindListAdapter restores it when
			// the expanded playlist is bound.
			savePlaybackPosition();
			expandPlaylist();
			
			result = true;
			break;
		case R.id.share:
			startActivity(createShareIntent());
			result = true;
			break;
		// Shuffle items leave result false, so the item is still offered to ThemeHelper and the
		// superclass.
		case R.id.shuffle_mode_on:
			setShuffleMode(PlaylistMode.SHUFFLE, null);
			break;
		case R.id.shuffle_mode_off:
			setShuffleMode(PlaylistMode.SEQUENTIAL, null);
			break;
		// Repeat items count as handled only when a playlist exists.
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
			if (playlist != null) {
				AudioService currentAudioService = audioService;
				// Selects the row whose URI matches the service's current item; in every other
				// case a toast reports that there is no current track.
				if (isPlayingPlaylist() && currentAudioService.getCurrentItem() != null) {
					getListView().setSelection(playlist.indexOfUri(currentAudioService.getCurrentItem().getUri()));
					return true;
				}
			}
			
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			
			result = true;
			break;
		}
		
		// Items not handled above go to ThemeHelper first and to the superclass only if
		// ThemeHelper declines them.
		if (!result) {
			if (!ThemeHelper.handleOptionsItem(this, item)) {
				result = super.onOptionsItemSelected(item);
			} else {
				result = true;
			}
		}
		
		return result;
	}
	
	@Override
	protected void onPause() {
		ActivityHooks.onPause(this);

		super.onPause();
		
		// Saves the list position and playback state each time the screen leaves the foreground.
		savePlaybackPosition();

		retainingInstance = false;
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		
		if (id == TRACK_INFO_DIALOG) {
			// Nothing is filled unless track info is being shown and its view has been inflated.
			if (!showingTrackInfo || trackInfoView == null) return;
			
			TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
			
			if (titleView != null) {
				if (trackTitle == null || trackTitle.length() == 0) {
					titleView.setText(getString(R.string.track_has_no_title));
				} else {
					titleView.setText(trackTitle);
				}
			}
			
			final View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
			final View artistLine = trackInfoView.findViewById(R.id.artist_line);
			TextView artistTextView = (TextView) trackInfoView.findViewById(R.id.artist_text);

			// Each section (artist, album, year, stream info, description) shows its heading, rule
			// and text only when its value is non-empty, and hides all three otherwise.
			if (trackArtist != null && trackArtist.length() > 0) {
				if (artistHeading != null) artistHeading.setVisibility(View.VISIBLE);
				if (artistLine != null) artistLine.setVisibility(View.VISIBLE);
				if (artistTextView != null) {
					artistTextView.setText(trackArtist);
					artistTextView.setVisibility(View.VISIBLE);
				}
				
			} else {
				if (artistHeading != null) artistHeading.setVisibility(View.GONE);
				if (artistLine != null) artistLine.setVisibility(View.GONE);
				if (artistTextView != null) artistTextView.setVisibility(View.GONE);
			}
			
			final View albumHeading = trackInfoView.findViewById(R.id.album_heading);
			final View albumLine = trackInfoView.findViewById(R.id.album_line);
			TextView albumTextView = (TextView) trackInfoView.findViewById(R.id.album_text);
			
			if (trackAlbum != null && trackAlbum.length() > 0) {
				if (albumHeading != null) albumHeading.setVisibility(View.VISIBLE);
				if (albumLine != null) albumLine.setVisibility(View.VISIBLE);
				if (albumTextView != null) {
					albumTextView.setText(trackAlbum);
					albumTextView.setVisibility(View.VISIBLE);
				}
			} else {
				if (albumHeading != null) albumHeading.setVisibility(View.GONE);
				if (albumLine != null) albumLine.setVisibility(View.GONE);
				if (albumTextView != null) albumTextView.setVisibility(View.GONE);
			}
			
			final View yearHeading = trackInfoView.findViewById(R.id.year_heading);
			final View yearLine = trackInfoView.findViewById(R.id.year_line);
			TextView yearTextView = (TextView) trackInfoView.findViewById(R.id.year_text);
			
			if (trackYear != null && trackYear.length() > 0) {
				if (yearHeading != null) yearHeading.setVisibility(View.VISIBLE);
				if (yearLine != null) yearLine.setVisibility(View.VISIBLE);
				if (yearTextView != null) {
					yearTextView.setText(trackYear);
					yearTextView.setVisibility(View.VISIBLE);
				}
			} else {
				if (yearHeading != null) yearHeading.setVisibility(View.GONE);
				if (yearLine != null) yearLine.setVisibility(View.GONE);
				if (yearTextView != null) yearTextView.setVisibility(View.GONE);
			}
			
			final View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
			final View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
			TextView shoutcastTextView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
			
			if (trackShoutcast != null && trackShoutcast.length() > 0) {
				if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.VISIBLE);
				if (shoutcastLine != null) shoutcastLine.setVisibility(View.VISIBLE);
				if (shoutcastTextView != null) {
					shoutcastTextView.setText(trackShoutcast);
					shoutcastTextView.setVisibility(View.VISIBLE);
				}
			} else {
				if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.GONE);
				if (shoutcastLine != null) shoutcastLine.setVisibility(View.GONE);
				if (shoutcastTextView != null) shoutcastTextView.setVisibility(View.GONE);
			}
			
			final View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
			final View descriptionLine = trackInfoView.findViewById(R.id.description_line);
			TextView descriptionTextView = (TextView) trackInfoView.findViewById(R.id.description_text);
			
			if (trackDescription != null && trackDescription.length() > 0) {
				if (descriptionHeading != null) descriptionHeading.setVisibility(View.VISIBLE);
				if (descriptionLine != null) descriptionLine.setVisibility(View.VISIBLE);
				
				if (descriptionTextView != null) {
					descriptionTextView.setText(trackDescription);
					descriptionTextView.setVisibility(View.VISIBLE);
					
					final ScrollView scrollview = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
					
					if (scrollview != null) {
						// The scroll is posted so it runs after this pass, restoring the offset
						// onSaveInstanceState stored.
						scrollview.post(new Runnable() {
							@Override
							public void run() {
								scrollview.scrollTo(0, trackInfoScrollY);
							}
						});
					}
				}
			} else {
				if (descriptionHeading != null) descriptionHeading.setVisibility(View.GONE);
				if (descriptionLine != null) descriptionLine.setVisibility(View.GONE);
				if (descriptionTextView != null) descriptionTextView.setVisibility(View.GONE);
			}
		} else if (id == PLAYER_LOAD_DIALOG) {
			// Without a pending item there is nothing to fetch, so a failure runnable is posted
			// and the method returns.
			if (pendingItem == null) {
				if (uiHandler != null) {
					uiHandler.post(new TrackInfoFailureRunnable(this));
				}
				
				return;
			}

			final AudioItem item = pendingItem;
			final boolean isLiveStream = item.getMediaType().isLiveStream();
			
			// Live streams fetch info again only when their URI differs from lastHtml; otherwise
			// they are shown at once with empty metadata. Other items use MetadataLoadTask for
			// assets and StreamInfoTask for other URIs. Each task is stored in infoTask so
			// onDestroy can cancel it.
			if (isLiveStream) {
				boolean isNewHtml = isNewHtml(item.getUri());
				
				if (isNewHtml) {
					pendingItem = item;
					
					TrackLoadListener3 listener = new TrackLoadListener3(this, item);
					
					UrlInfoTask urlTask = new UrlInfoTask(listener);
					infoTask = urlTask;
					urlTask.execute(item.getUri());
				} else {
					showTrackInfo(item, StreamMetadata.empty());
				}
			} else {
				pendingItem = item;
				
				TrackMetadataListener metadataListener = new TrackMetadataListener(this, item);
				
				if (item.isAsset()) {
					final MetadataLoadTask metadataTask = new MetadataLoadTask(metadataListener);
					infoTask = metadataTask;
					
					try {
						String uri = item.getUri();
						String folder = playlist != null ? playlist.getFolder() : null;
						// Assets live under the playlist folder when it is non-empty; for example
						// folder music and URI a.mp3 open music/a.mp3.
						String fileName = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
						
						metadataTask.execute(getAssets().openFd(fileName));
					} catch (IOException e) {
						e.printStackTrace();
						
						infoTask = null;
						pendingItem = null;
						
						if (uiHandler != null) {
							uiHandler.post(new TrackResetRunnable(this, item));
						}
					}
				} else {
					final StreamInfoTask streamTask = new StreamInfoTask(metadataListener); 
					infoTask = streamTask;
					
					streamTask.execute(item.getUri());
				}
			}
		}
	}

	/**
	 * Each time the menu is shown, it checks the submenu entries that match the stored shuffle and
	 * repeat modes.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem item = menu.findItem(R.id.shuffle_mode);
		
		if (item != null) {
			SubMenu subMenu = item.getSubMenu();
			
			if (subMenu != null) {
				MenuItem shuffleItem = subMenu.findItem(getShuffleMode() == PlaylistMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				
				if (shuffleItem != null) shuffleItem.setChecked(true);
			}
		}
		
		item = menu.findItem(R.id.repeat_mode);
		
		if (item != null) {
			SubMenu subMenu = item.getSubMenu();
			
			if (subMenu != null) {
				RepeatMode mode = getRepeatMode();
				int resId;
				
				switch (mode) {
				case OFF:
					resId = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					resId = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					resId = R.id.repeat_mode_all;
					break;
				default:
					resId = R.id.repeat_mode_off;
					break;
				}
				
				MenuItem repeatItem = subMenu.findItem(resId);
				
				if (repeatItem != null) repeatItem.setChecked(true);
			}
		}
		
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		
		// For expandable playlists the manager's status is read again: EXPANDED starts a new
		// expansion, SAVED reloads the file with a one-day age limit, and other statuses do
		// nothing.
		if (playlistExpandable) {
			ActivityHooks.onRestart();
			
			PlaylistStatus playlistStatus = Audio63363_PlaylistManager.readStatus(this);
			
			if (playlistStatus == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (playlistStatus == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// The list state is only held here; onResume applies it and then clears it so it is used
		// once.
		listState = savedInstanceState.getParcelable(LIST_STATE);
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
		// Marks that the instance is being retained for a configuration change; onPause clears the
		// flag.
		retainingInstance = true;

		return super.onRetainNonConfigurationInstance();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Writes the keys onCreate reads back; the track-info scroll offset is refreshed only
		// while that dialog is showing and its view exists.
		super.onSaveInstanceState(outState);

		listState = getListView().onSaveInstanceState();
		
		outState.putParcelable(LIST_STATE, listState);
		
		if (pendingItem != null) outState.putParcelable("GettingTrackInfo", pendingItem);
		outState.putString("LastBad7Html", lastHtml);
		
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		
		outState.putString("TrackInfoTitle", trackTitle);
		outState.putString("TrackInfoAlbum", trackAlbum);
		outState.putString("TrackInfoArtist", trackArtist);
		outState.putString("TrackInfoYear", trackYear);
		outState.putString("TrackInfoShoutcast", trackShoutcast);
		outState.putString("TrackInfoDescription", trackDescription);
		outState.putBoolean("StartProgressWhenActionReady", progressPending);
		outState.putBoolean("NeedRefreshAction", needsRefresh);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		
		outState.putString("StatusText", statusText);
	}
	
	@Override
	protected void onStart() {
		super.onStart();

		ActivityHooks.onStart(this);
		
		ThemeHelper.updateActionBar(getSupportActionBar(), themeStyle);
		
		playerType = PodcastPreferences.getStreamType(this);
		
		// Binds only when neither bound nor already requested, so repeated starts do not stack
		// bind requests.
		if (!serviceBound && !bindRequested) {
  		   bindAudioService();
		}

		// Each receiver is registered once per start and removed in onStop, so broadcasts sent
		// while the activity is stopped are not handled.
		if (audioServiceReceiver == null) {
			IntentFilter audioIntentFilter = new IntentFilter("com.weldenia.ghinwa2016.broadcast.STATE_CHANGED");
			audioIntentFilter.addAction("com.weldenia.ghinwa2016.broadcast.NOW_PLAYING_TEXT_CHANGED");
			audioIntentFilter.addAction("com.weldenia.ghinwa2016.broadcast.POSITION_CHANGED");
			audioIntentFilter.addAction("com.weldenia.ghinwa2016.broadcast.TRACK_CHANGED");
			audioIntentFilter.addAction("com.weldenia.ghinwa2016.broadcast.ERROR");
			audioIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			
			audioServiceReceiver = new Audio63363$AudioServiceReceiver(this);
			
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, audioIntentFilter);
			}
		}
		
		if (ringtoneReceiver == null) {
			IntentFilter ringtoneIntentFilter = new IntentFilter("com.weldenia.ghinwa2016.SetRingtoneService.RINGTONE_SET");
			ringtoneIntentFilter.addAction("com.weldenia.ghinwa2016.SetRingtoneService.ERROR");
			ringtoneIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			
			ringtoneReceiver = new Audio63363$SetRingtoneReceiver(this);
			
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, ringtoneIntentFilter);
			}
		}
		
		if (playlistReceiver == null) {
			IntentFilter playlistIntentFilter = new IntentFilter("com.weldenia.ghinwa2016.Audio63363.PlaylistManager.broadcast.PLAYLIST_LOADED");
			playlistIntentFilter.addAction("com.weldenia.ghinwa2016.Audio63363.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			playlistIntentFilter.addAction("com.weldenia.ghinwa2016.Audio63363.PlaylistManager.broadcast.PLAYLIST_SAVED");
			playlistIntentFilter.addAction("com.weldenia.ghinwa2016.Audio63363.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			playlistIntentFilter.addAction("com.weldenia.ghinwa2016.Audio63363.PlaylistManager.broadcast.ERROR");
			playlistIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			
			playlistReceiver = new Audio63363$PlaylistManagerReceiver(this);
			
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, playlistIntentFilter);
			}
		}
		
		// Runs after registration so the screen shows the service's current position before the
		// next broadcast arrives.
		refreshSeekBar();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		// An expandable playlist is saved unless the manager is already saving or expanding.
		if (playlistExpandable && !Audio63363_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}
		
		if (metadataTask != null) {
			metadataTask.cancel(true);
			metadataTask = null;
		}
		
		// Unbinding resets both flags so the next onStart binds again.
		if (serviceBound) {
			unbindService(audioConnection);
			serviceBound = false;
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
		
		// Cached views are dropped so setTrackTitle and refreshSeekBar look them up again after a
		// restart, and receivers see null until then.
		trackTitleView = null;
		seekBar = null;
		
		// Also clears any pending progress request, since the menu item may not exist when the
		// screen returns.
		hideProgressAction();
		
		ActivityHooks.onStop(this);
	}
	
	@Override
	protected void onUserLeaveHint() {
		AudioService currentAudioService = audioService;
	}
}
