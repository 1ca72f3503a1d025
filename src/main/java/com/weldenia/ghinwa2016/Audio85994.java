/*
 * Runs a list screen for one bundled playlist and drives playback through a bound AudioService. On
 * creation it either builds the playlist directly from resource arrays or, when the resources are
 * expandable, asks Audio85994_PlaylistManager to load or expand a JSON copy; the manager answers
 * by broadcast, and the receiver classes write the result back into the playlist field and rebind
 * the list. onStart binds the service and registers the receivers, and onStop unbinds and
 * unregisters them. The package-level static helpers give those receivers and listener classes
 * access to private members. Shuffle and repeat modes are stored in a shared preferences file, and
 * the list position is stored in the activity's own preferences.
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

public class Audio85994 extends SherlockListActivity implements View.OnClickListener
{
	static boolean defaultEnabled = true;
	/**
	 * Shared by every instance; onCreate asks it whether the action bar should show home-as-up for
	 * the "classic" theme.
	 */
	private static HomeAsUpChecker themeResolver = new HomeAsUpChecker();
	
	/**
	 * Non-null only between onStart and onStop; the null check in onStart stops a second
	 * registration when onStart runs again without an onStop in between.
	 */
	private Audio85994$PlaylistManagerReceiver playlistReceiver;
	/**
	 * Cancelled and cleared in onStop if it is set.
	 */
	private CacheRefreshTask10 metadataLoadTask;
	/** contents of track info dialog */
	private View trackInfoView;

	// Saved dialog state.
	int trackInfoScrollY;
	/**
	 * The trackInfo fields hold the text for dialog 2. fillTrackInfo sets them,
	 * onSaveInstanceState and onCreate carry them across recreation, and onPrepareDialog reads
	 * them to show or hide each row.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Item whose track info is being fetched. It is saved in the bundle as "GettingTrackInfo", so
	 * after recreation onCreate treats the fetch as still in progress and onPrepareDialog(3) can
	 * start it again.
	 */
	AudioItem pendingItem;

	/**
	 * The running info fetch, if any. postTrackInfo and the IOException path clear it, and
	 * onDestroy cancels it.
	 */
	TrackInfoTask loadTask;
	/**
	 * Restored from and saved to the bundle under "LastBad7Html". hasNewHtml compares a live
	 * stream's URI against it to decide whether the stream must be queried again.
	 */
	volatile String lastHtml;
	
	/**
	 * True when the playlist resources can be expanded. It selects load-versus-build in onCreate,
	 * enables the reload in onRestart, and makes onStop save the playlist.
	 */
	private boolean playlistExpandable;
	/**
	 * Consumed by bindListAdapter: while it is set and both the playlist and the service exist,
	 * the first bind may start track 0, and then it is cleared.
	 */
	boolean pendingScroll;
	private boolean retainingConfig;
	/**
	 * List scroll state from the bundle, applied once in onResume and then dropped.
	 */
	private Parcelable listState;		// First item visible in audio track list.
	/**
	 * Set only while the options menu has a refresh item; the spinner methods do nothing to the
	 * menu while it is null.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * Remembers a spinner request made before the menu existed, so onCreateOptionsMenu can show it
	 * once refreshMenuItem is known.
	 */
	private boolean progressWhenReady;
	/**
	 * The refresh item is kept in the options menu only while this is true.
	 */
	private boolean needRefreshAction;
	/**
	 * True while the track info dialog is meant to be shown; it is saved in the bundle and tested
	 * before dialog 2 is filled.
	 */
	boolean showingTrackInfo;
	/** how much to add to the list index when playing tracks within playlist */
	private int indexOffset;

	/**
	 * The activity's own playlist. Its mode, repeat setting and current index are kept in step
	 * with the service's playlist, and the list adapter displays it.
	 */
	Playlist playlist;
	CacheRefreshTask10 cacheTask;
	/**
	 * Cached widget, dropped in onStop and found again by refreshSeekBar and resetSeekBar, so code
	 * that uses it must allow for null.
	 */
	SeekBar seekBar;
	TextView currentTimeView;
	private TextView totalTimeView;
	private TextView trackTitleView;
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	String statusText;				// Copy of the text currently displayed.
	
	/** The playback service, or null. */
	AudioService audioService;
	private Audio85994$AudioServiceReceiver audioReceiver;
	boolean cacheBound;
	/**
	 * May be null. The context-menu download and delete actions then fall back to sending intents
	 * to AudioCacheService.
	 */
	AudioCacheService cacheService;
	private Audio85994$SetRingtoneReceiver ringtoneReceiver;
	
	/**
	 * -1 means not yet resolved; onCreate fills it from ThemeHelper the first time.
	 */
	int themeId = -1;
	private StreamType streamType = StreamType.STREAM;
	/**
	 * One Toast is reused, so a new message replaces the text of the one on screen instead of
	 * queuing another.
	 */
	private Toast toast = null;
	/**
	 * serviceBound and serviceBinding together stop onStart and playTrack from binding twice;
	 * onStop resets both after unbinding.
	 */
	boolean serviceBound = false;
	private boolean serviceBinding = false;
	
	/**
	 * These flags decide which context-menu entries are added, and they are checked again when an
	 * entry is chosen.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean showShareAction = true;

	boolean debugFlag = false;
	/**
	 * Created on the thread that builds the activity. Finished info loads are posted through it so
	 * that the dialog is updated there.
	 */
	private final Handler handler = new Handler();
	
	// Screen orientation, used to detect rotation that doesn't reset the activity.
	private int rotation = -1;
	
	/** Playback Service connection. */
	private ServiceConnection serviceConnection = new PlaybackServiceConnection22(this);
	/**
	 * Connection used for AudioCacheService; the listener class behind it fills cacheService.
	 */
	private ServiceConnection cacheServiceConnection = new CacheServiceConnection22(this);
	
	/**
	 * startBlinking and stopBlinking start and stop this ticker. The paused state starts it, and
	 * the preparing, playing and stopped states stop it.
	 */
	ProgressTicker seekTimer = new ProgressTicker(new BlinkRunnable22(this));
	/**
	 * refreshSeekBar posts this on the seek bar one second later while the service is playing.
	 */
	Runnable progressTicker = new ProgressUpdater22(this);
	
	/**
	 * Shared by the receivers to format seek positions in the same way as refreshSeekBar.
	 */
	static String formatTime(int time)
	{
		return TimeFormatter.format(time);
	}
	
	/** Return a description of a track suitable for a share action. */
	private String describeTrack(AudioItem item) 
	{
		// Builds "Title (album, artist, year)" from only the parts that are present, then adds the
		// URI when the item asks for it. For example, title "Song", no album, artist "Band" and
		// year "1999" give "Song (Band, 1999)". With no title the URI alone is used, and a null
		// item gives an empty description.
		String description;
		
		// Append just the title, or the title and notes.
		if (item != null) {
			description = item.getTitle();
			if (description != null && description.length() > 0) {
				String album = item.getAlbum();
				String artist = item.getArtist();
				String year = item.getYear();
				boolean hasAlbum = (album != null && album.length() > 0);
				boolean hasArtist = (artist != null && artist.length() > 0);
				boolean hasYear = (year != null && year.length() > 0);
				// The comma placement depends on which part comes first, so each combination of
				// present parts has its own branch.
				if (hasAlbum || hasArtist || hasYear) {
					description += " (";
					if (hasAlbum) {
						description += album;
						if (hasArtist) description += ", " + artist;
						if (hasYear) description += ", " + year;
					} else if (hasArtist) {
						description += artist;
						if (hasYear) description += ", " + year;
					} else if (hasYear) description += year;
					description += ")";
				}
				// A space is added only when the description is not empty, so the URI never starts
				// with a blank.
				if (item.showsUri()) {
					if (description.length() > 0) description += " ";
					description += item.getUri();
				}
			} else {
				description = item.getUri();		// use the URL as a placeholder - better than null
				if (description == null || description.length() <= 0)
					description = "";
				else description = item.getUri();
			}
		} else {
			description = "";
		}
		
		// Prefix it with "Listening to".
		String listening = getString(R.string.listening_to, description);
		return listening;
	}

	// UI FUNCTIONS
	
	private void setAsRingtone(int position, int ringtone) 
	{
		// Checks run in order: external storage is mounted, a playlist exists, the index is valid,
		// the item is not a live stream, and a ringtone-type request passes isPhoneIdle. Each
		// failed check shows its own toast. The work itself is done by SetRingtoneService.
		String storageState = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(storageState)) {
			AudioItem item = null;
			if (playlist != null) {
				if (playlist.isValidIndex(position))
					item = playlist.getItem(position);
				if (item != null) {
					if (item.getMediaType().isLiveStream()) {
						// A live stream cannot be used as a ringtone.
						String message = 
								getString(R.string.unable_to_set_live_stream, ringtoneTypeName(ringtone));
						Toast.makeText(this, message, Toast.LENGTH_LONG).show();
					} else if (isPhoneIdle() || ringtone != RingtoneManager.TYPE_RINGTONE) {
						// Set item as ringtone.
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.weldenia.ghinwa2016.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.weldenia.ghinwa2016.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.weldenia.ghinwa2016.SetRingtoneService.RINGTONE_TYPE", ringtone);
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
			// Fail if no external storage available.
			String message = 
					getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(ringtone));
			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		}
	}
	
	/** Ask the playlist manager service to load the saved playlist. */
	private void loadPlaylist(long expiration) 
	{
		// The manager answers with PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and the receiver
		// expands the bundled playlist on NOT_LOADED. The expiration is sent as the maximum age in
		// milliseconds.
		Intent loadIntent = new Intent("com.weldenia.ghinwa2016.Audio85994.PlaylistManager.action.LOAD",
				null, this, 
				Audio85994_PlaylistManager.class);
		loadIntent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.FILENAME", "Audio85994_playlist.json");
		loadIntent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.MAX_AGE_MILLISECS", expiration);
		startService(loadIntent);
	}
	
	/** Create the list adapter, or else update it, and bind it to the view. */
	private void bindListAdapter(ListView listView) 
	{
		// Creates the PlaylistAdapter on the first call and later only swaps its playlist, so the
		// list view keeps one adapter for the life of the activity.
		if (listView != null) {
			PlaylistAdapter playlistAdapter;
			if (getListAdapter() == null) {
				playlistAdapter = 
						new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio85994);
				setListAdapter(playlistAdapter);
			} else {
				// Update the adapter's playlist.
				playlistAdapter = (PlaylistAdapter) getListAdapter();
				if (playlistAdapter != null)
					playlistAdapter.setPlaylist(playlist);
			}
			
			// Restore the saved first-item position.
			SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
			// Applies the "listIndex" and "listTop" values written by savePosition. Both default
			// to 0, so a first run opens at the top.
			if (settings != null ) {
				int index = settings.getInt("listIndex", 0);
				int top = settings.getInt("listTop", 0);
				ListView list = getListView();
				list.setSelectionFromTop(index, top);
			}
			
			// If we meant to play from this tab but couldn't load the playlist, play now.
			if (pendingScroll && playlist != null
				&& audioService != null) {
				Playlist servicePlaylist = audioService.getPlaylist();
				boolean usingPlaylist = playlist.matches(servicePlaylist);
				// Starts track 0 only if the service is idle, or is paused on a different
				// playlist. Playback of this same playlist is left alone.
				if (audioService.isIdle() || (audioService.isPaused() && ! usingPlaylist))
					playTrack(0);
				pendingScroll = false;
			}
		}
	}
	
	/**
	 * Package-level entry point so Audio85994$PlaylistManagerReceiver can rebind after a new
	 * playlist arrives.
	 */
	static void rebindListAdapter(Audio85994 audio, ListView listView)
	{
		audio.bindListAdapter(listView);
	}
	
	/** Fill in the track info dialog's fields from an item and its stream metadata. */
	static void fillTrackInfo(Audio85994 audio, AudioItem item, StreamMetadata metadata)
	{
		// Checks identity against the shared empty() instance, so a separately built empty
		// metadata object would still take the first branch. With a song title of "Live set", the
		// dialog title becomes the item title, two line separators, then "Live set". item must be
		// non-null.
		if (metadata != null && metadata != StreamMetadata.empty()) {
			String separator = System.getProperty("line.separator");
			if (metadata.getSongTitle().length() > 0)
				audio.trackInfoTitle = item.getTitle() + separator + separator + metadata.getSongTitle();
			else audio.trackInfoTitle = item.getTitle();
			// Five lines: online or offline (any non-zero status counts as online), current and
			// unique listeners, peak listeners, maximum listeners, and bitrate, joined with the
			// platform line separator.
			audio.trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0 ? audio.getString(R.string.metadata_status_online)
							: audio.getString(R.string.metadata_status_offline)).append(separator)
					.append(audio.getString(R.string.metadata_current_listeners,
							metadata.getCurrentListeners(), metadata.getUniqueListeners())).append(separator)
					.append(audio.getString(R.string.metadata_peak_listeners,
							metadata.getPeakListeners())).append(separator)
					.append(audio.getString(R.string.metadata_max_listeners,
							metadata.getMaxListeners())).append(separator)
					.append(audio.getString(R.string.metadata_bitrate,
							metadata.getBitrate())).toString();
		} else {
			audio.trackInfoTitle = item.getTitle();
			audio.trackInfoShoutcast = "";
		}
		// Artist, album and year are always blanked here, so onPrepareDialog hides those three
		// rows for any info filled by this method.
		audio.trackInfoArtist = "";
		audio.trackInfoAlbum = "";
		audio.trackInfoYear = "";
		audio.trackInfoDescription = item.getDescription();
	}

	/** Clear the pending load, then post the loaded track info to the UI thread. */
	private void postTrackInfo(AudioItem item, StreamMetadata metadata)
	{
		// Clear what we were loading.
		loadTask = null;
		// Clears the load state before posting, so a second request made while the result is
		// pending is not taken for the one still running.
		pendingItem = null;
		
		if (handler != null)
			handler.post(new TrackLoadedRunnable22(this, item, metadata));
	}
	
	private void updateShuffleIndicator(PlaylistMode playlistMode)
	{
		// Any mode other than SHUFFLE shows the shuffle-off icon, and nothing happens if the
		// layout lacks the indicator.
		ImageView indicator = 
				(ImageView) findViewById(R.id.indicator_shuffle);
		if (indicator != null) {
			switch (playlistMode) {
			case SEQUENTIAL:
				indicator.setImageDrawable(this.getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				indicator.setImageDrawable(this.getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				indicator.setImageDrawable(this.getResources().getDrawable(
						R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}
	
	/** Set the playlist mode on both playlists, update the indicator and preferences,
	 *  and optionally show a toast message. */
	private void applyPlaylistMode(PlaylistMode mode, String message)
	{
		// Turning shuffle on reshuffles the activity's playlist each time, even if it was already
		// in SHUFFLE mode.
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
			if (mode == PlaylistMode.SHUFFLE)
				playlist.shuffle();
		}
		
		// If there is a service, change everything on its side as well.
		Playlist servicePlaylist = audioService != null
				? audioService.getPlaylist() : null;
		if (servicePlaylist != null) {
			servicePlaylist.setPlaylistMode(mode);
			// The service's playlist is reshuffled only when it does not already have the same
			// order as the activity's playlist, or when there is no activity playlist.
			if (mode == PlaylistMode.SHUFFLE && (playlist == null || ! servicePlaylist.hasSameOrder(playlist)))
				servicePlaylist.shuffle();
		}

		updateShuffleIndicator(mode);
		
		// Set the shared preference to the current mode.
		SharedPreferences settings = getSharedPreferences("com.weldenia.ghinwa2016.AudioActivity", Context.MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				// Stores the enum name. playlistMode() reads it back with valueOf, so renaming a
				// constant would make stored values fail to parse.
				editor.putString("PLAYLIST_MODE", mode.name()); 
				editor.commit();
			}
		}
		
		// Show a toast with the message specified if there is one.
		if (message != null && message.length() > 0)
			showToast(message);
	}
	
	private void updateRepeatIndicator(RepeatMode repeatMode)
	{
		ImageView indicator = 
				(ImageView) findViewById(R.id.indicator_repeat);
		if (indicator != null) {
			switch (repeatMode) {
			case OFF:
				indicator.setImageDrawable(this.getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				indicator.setImageDrawable(this.getResources().getDrawable(
						R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				indicator.setImageDrawable(this.getResources().getDrawable(
						R.drawable.ic_indicator_repeat_all));
				break;
			default:
				indicator.setImageDrawable(this.getResources().getDrawable(
						R.drawable.ic_indicator_repeat_off));
				break;
			}
		}
	}
	
	/**
	 * Sets the mode on the service before the playlist, updates the icon, then stores the enum
	 * name for repeatMode() to read back.
	 */
	private void applyRepeatMode(RepeatMode repeatMode, String message)
	{
		if (audioService != null)
			audioService.setRepeatMode(repeatMode);
		if (playlist != null)
			playlist.setRepeatMode(repeatMode);
		updateRepeatIndicator(repeatMode);
		// Set the shared preference to the current mode.
		SharedPreferences settings = getSharedPreferences("com.weldenia.ghinwa2016.AudioActivity", Context.MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name()); 
				editor.commit();
			}
		}
		if (message != null && message.length() > 0)
			showToast(message);
	}

	/**
	 * The pause button is shown only when the service is playing this activity's playlist.
	 * Otherwise play is shown, even if the service is playing another playlist.
	 */
	private void updatePlayPauseButtons(boolean isPlaying)
	{
		// Show the pause button when playing the current playlist.
		boolean playingPlaylist = isPlaying && isPlayingPlaylist();

		// Hide Play button if we're playing the playlist.
		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		// Exactly one of the two buttons is visible whenever both are found.
		if (playButton != null) {
			if (playingPlaylist) playButton.setVisibility(View.GONE);
			else playButton.setVisibility(View.VISIBLE);
		}

		// Show Pause button if we're playing the playlist.
		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null) {
			if (playingPlaylist) pauseButton.setVisibility(View.VISIBLE);
			else pauseButton.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Always true; callers ignore the result.
	 */
	static boolean shouldRefreshOnPlay()
	{
		return true;
	}
	
	/** Return true if the audio cache service holds a file for this URI. */
	static boolean isCached(Audio85994 audio, String uri)
	{
		// A null or empty URI, or no bound cache service, counts as not cached without touching
		// the file system.
		return audio.cacheService != null && uri != null && uri.length() > 0
				&& new File(audio.cacheService.getFilePath(uri)).exists();
	}
	
	/** Return true if this HTML response differs from the last one handled. */
	private boolean hasNewHtml(String html) 
	{
		// A null html is never new. Any non-null html is new while lastHtml is still null.
		return (html != null && ! html.equals(lastHtml));
	}

	// END UI FUNCTIONS

	// PLAYBACK FUNCTIONS
	
	/** Start playback of the index in the current playlist. */
	void playTrack(int index) 
	{
		// The item comes from the list adapter, so the adapter must already be bound. If no item
		// exists or the service is not bound, only the playlist's current index changes.
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		
		// Hand the playlist to the service and start playing the item.
		AudioItem item = (AudioItem) getListAdapter().getItem(index);
		if (item != null && audioService != null) {
			
			// The service is given the current playlist before the play intent is sent, so the
			// TRACK_INDEX extra refers to this playlist.
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoResume(false);

			Intent intent = new Intent(audioService.getPlayAction(), 
					null, Audio85994.this, audioService.getClass());
			intent.putExtra("com.weldenia.ghinwa2016.extra.TRACK_INDEX", index);
			
			// startService delivers the play command. bindService below is only for getting the
			// service object back if there is not one yet.
			startService(intent);

			// Clear the stored title view, so that refreshSeekBar() will populate 
			// it with new text.
			trackTitleView = null;
			
			// Bind the service if not bound yet; otherwise just update the seek bar.
			if (! serviceBound) {
				serviceBinding = true;
				bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
			} else {
				refreshSeekBar();
			}
		}		
	}
	
	/**
	 * Package-level entry point for loader callbacks to hand back a finished result.
	 */
	static void deliverTrackInfo(Audio85994 audio, AudioItem item, StreamMetadata metadata)
	{
		audio.postTrackInfo(item, metadata);
	}
	
	/** Carry the service's current track over to a newly loaded playlist, then hand it to the service. */
	static void syncServicePlaylist(Audio85994 audio, Playlist playlist)
	{
		// If the service already has a different playlist object with the same identity, its
		// current track is carried over. The index is kept if it still points at the service's
		// current item; otherwise the item is searched for by equality, then by URI. For example,
		// an item at index 4 in the old copy that is found at 2 in the new one becomes index 2. A
		// playlist that does not match returns before the service is touched.
		if (audio.audioService != null && playlist != null) {
			Playlist servicePlaylist = audio.audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.validate();
				// Only when the service holds the very same content as audio.playlist is the index
				// search skipped; the player state is still copied.
				if (! servicePlaylist.sameAs(audio.playlist)) {
					if (! servicePlaylist.matches(playlist)) {
						return;
					}
					int index = servicePlaylist.getCurrentIndex();
					if (index == -1 || ! AudioItem.isSame(servicePlaylist.getItem(index), audio.audioService.getCurrentItem())) {
						AudioItem item = audio.audioService.getCurrentItem();
						if (item != null) {
							index = playlist.indexOf(item);
							if (index == -1)
								index = playlist.indexOfUri(item.getUri());
						} else {
							index = -1;
						}
					}
					// An index of -1, meaning the item was not found, fails isValidIndex, so the
					// new playlist keeps its own current index.
					if (playlist.isValidIndex(index))
						playlist.setCurrentIndex(index);
				}
				playlist.setPlayerState(audio.audioService.getState());
			}
			audio.audioService.setPlaylist(playlist);
			audio.audioService.refresh();
		}
	}
	
	static void updatePlayPause(Audio85994 audio, boolean isPlaying)
	{
		audio.updatePlayPauseButtons(isPlaying);
	}

	/** Show message in a toast. */
	private void showToast(String message)
	{
		// Empty or null messages are ignored. The lazily created Toast is reused with only its
		// text replaced.
		if (message != null && message.length() > 0) {
			if (toast == null) toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			if (toast != null) {
				toast.setText(message);
				toast.show();
			}
		}
	}
	
	/**
	 * Always false; callers ignore the result.
	 */
	static boolean shouldReportMissingSeekBar()
	{
		return false;
	}
	
	static boolean isNewHtml(Audio85994 audio, String html)
	{
		return audio.hasNewHtml(html);
	}
	
	private String ringtoneTypeName(int ringtone) 
	{
		String name;
		// Only the three RingtoneManager types have names; any other value throws, which would
		// surface when a message is built.
		switch (ringtone) {
		case RingtoneManager.TYPE_RINGTONE:
			name = getString(R.string.ringtone); break;
		case RingtoneManager.TYPE_NOTIFICATION:
			name = getString(R.string.notification_sound); break;
		case RingtoneManager.TYPE_ALARM:
			name = getString(R.string.alarm_sound); break;
		default:
			throw new IllegalArgumentException("Invalid type: " + ringtone);
		}
		return name;
	}
	
	private void setTotalTime(String text)
	{	
		// Finds the view the first time and does nothing if the layout has no total-time field.
		if (totalTimeView == null)
			totalTimeView = (TextView) findViewById(R.id.time_total);
		if (totalTimeView != null)
			totalTimeView.setText(text);
	}
	
	/**
	 * Always true; callers ignore the result.
	 */
	static boolean shouldShowNowPlaying()
	{
		return true;
	}
	
	/**
	 * Lets a listener class reset the dialog's scroll position, which onSaveInstanceState later
	 * overwrites with the live value.
	 */
	static int resetTrackInfoScroll(Audio85994 audio)
	{
		audio.trackInfoScrollY = 0;
		return 0;
	}

	final void setCurrentTime(String text) 
	{
		// Finds and caches the view lazily, and ignores the call if the layout lacks it.
		if (currentTimeView == null)
			currentTimeView = (TextView) findViewById(R.id.time_current);
		if (currentTimeView != null)
			currentTimeView.setText(text);		
	}
	
	static boolean shouldReportCacheChange()
	{
		return false;
	}
	
	/**
	 * Package-level clearers like this one return a null-typed value so callers can use them in an
	 * expression.
	 */
	static AudioItem clearPendingItem(Audio85994 audio)
	{
		audio.pendingItem = null;
		return null;
	}
	
	/** Launch the PlaylistManager service to expand the bundled playlist. */
	final void expandPlaylist()
	{
		// The skeleton playlist is placed in the manager's static slot before the service starts,
		// so the service expands that object using the four resource arrays and saves it
		// afterwards. PLAYLIST_EXPANDED, or an ERROR with ERROR_EXPANDING, later hides the spinner
		// that is shown here.
		Intent loadIntent = new Intent("com.weldenia.ghinwa2016.Audio85994.PlaylistManager.action.EXPAND", 
				null, getApplicationContext(), 
				Audio85994_PlaylistManager.class);
		Playlist playlist = new PlaylistExpander(this)
				.setName("Audio85994/playlist_469901_499528_85994")
				.setSource(PlaylistSource.AUTOMATIC)
				.setPlaylistMode(playlistMode())
				.setRepeatMode(repeatMode())
				.setOwner(this.getClass().getName())
				.build();
		if (playlist != null) {
			Audio85994_PlaylistManager.setCurrentPlaylist(playlist);
			loadIntent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.FILES_RES_ID", R.array.Audio85994_track_files);
			loadIntent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio85994_track_titles);
			loadIntent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio85994_track_descriptions);
			loadIntent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio85994_track_types);
			loadIntent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.FILENAME", "Audio85994_playlist.json");
			loadIntent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(loadIntent);
			showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			bindListAdapter(getListView());
		}
	}
	
	final void setTrackTitle(String text)
	{
		// statusText is updated even when the view is missing, so the bundle and the placeholder
		// checks in the receivers see the intended text.
		statusText = text;
		if (trackTitleView == null)
			trackTitleView = (TextView) findViewById(R.id.track_title);
		if (trackTitleView != null)
			trackTitleView.setText(text);		
	}
	
	static TrackInfoTask clearLoadTask(Audio85994 audio)
	{
		audio.loadTask = null;
		return null;
	}
	
	/** Determine the Repeat mode: read from shared preference file, or 
	 *  from the playlist or an active audio service, or just return default. */
	final RepeatMode repeatMode() 
	{
		// The preference always yields a value (OFF by default), and valueOf throws
		// IllegalArgumentException for a stored name that is not a RepeatMode constant.
		RepeatMode repeat = null;
		SharedPreferences settings = getSharedPreferences("com.weldenia.ghinwa2016.AudioActivity", Context.MODE_PRIVATE);
		if (settings != null) 
			repeat = RepeatMode.valueOf(
					settings.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		if (repeat == null) {
			if (playlist != null)
				repeat = playlist.getRepeatMode();
			else if (audioService != null)
				repeat = audioService.getRepeatMode();
			else repeat = RepeatMode.OFF;
		}
		return repeat;
	}
	
	/** Determine the playlist mode: read from shared preference file, 
	 *  from the playlist or an active audio service, or just return default. */
	final PlaylistMode playlistMode()
	{
		// Works like repeatMode() with SEQUENTIAL as the default; an unknown stored name makes
		// valueOf throw IllegalArgumentException.
		PlaylistMode mode = null;
		SharedPreferences settings = getSharedPreferences(
				"com.weldenia.ghinwa2016.AudioActivity", Context.MODE_PRIVATE);
		if (settings != null) 
			mode = PlaylistMode.valueOf(
					settings.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));
		if (mode == null) {
			if (playlist != null)
				mode = playlist.getPlaylistMode();
			else if (audioService != null)
				mode = audioService.getPlaylistMode();
			else mode = PlaylistMode.SEQUENTIAL;
		}
		return mode;
	}
	
	/** Store the top-most list item, playerState and currentTrack as preferences. */
	private void savePosition()
	{
		// Get the index of the top-most item.
		ListView listView = getListView();
		// Stores the first visible row and its pixel offset. For example, row 12 scrolled up by 30
		// pixels gives listIndex 12 and listTop -30, which setSelectionFromTop restores exactly.
		int index = listView.getFirstVisiblePosition();
		View view = listView.getChildAt(0);
		int top = (view == null) ? 0 : view.getTop();

		// Update the shared preferences file with playing track and position.
		SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
		if (settings != null) {
			SharedPreferences.Editor editor = settings.edit();
			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);
				// The player state and current track are written only when there is a playlist;
				// the list position is always written.
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}		
	}

	/** Return true if the service is playing this activity's playlist. */
	final boolean isPlayingPlaylist() 
	{
		// False when either side is missing. Otherwise Playlist.matches decides whether the
		// service's playlist counts as this one.
		return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
	}
	
	/** Stop the title blinker and show the current time. */
	static void stopBlinking(Audio85994 audio)
	{
		// Does nothing unless both the ticker and the time view exist. After stopping, it leaves
		// the current-time view visible.
		if (audio.seekTimer != null && audio.currentTimeView != null) {
			audio.seekTimer.stop();
			audio.currentTimeView.setVisibility(View.VISIBLE);
		}
	}
	
	// END PLAYBACK FUNCTIONS

	private boolean isPhoneIdle() 
	{
		// Returns true when there is no TelephonyManager or the device reports a phone type other
		// than PHONE_TYPE_NONE.
		TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		return (manager == null || manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
	}

	/** Build a Share intent. */
	private Intent buildShareIntent() 
	{
		// Uses the service's now-playing text when the service has a track, adding the item URI if
		// it asks for one. Otherwise it describes the playlist's current item. If both give
		// nothing, it falls back to "listening to" with the theme name.
		String status = "";
		
		// Use the service's now-playing text, or else describe the playlist's current track.
		if (audioService != null && audioService.hasTrack()) {
			String description = audioService.getNowPlayingText();
			// The no_track placeholder is excluded so a share never says "listening to" the
			// placeholder text.
			if (description != null && description.length() > 0 && ! description.equals(getString(R.string.no_track)))
				status = getString(R.string.listening_to, description);
			AudioItem currentItem = audioService.getCurrentItem();
			if (currentItem != null && currentItem.showsUri()) {
				if (status.length() > 0)
					status += " ";
				status += currentItem.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			AudioItem currentItem = playlist.getCurrentItem();
			status = describeTrack(currentItem);
		}
		if (status.length() == 0) {
			status = getString(R.string.listening_to, ThemeHelper.getThemeName(this, themeId));
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, status);
		return intent;
	}

	/** Start the refresh action's spinner. */
	private void showRefreshProgress() 
	{
		// Before the options menu exists it only records the request; onCreateOptionsMenu calls
		// back in once refreshMenuItem is set.
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);

			progressWhenReady = false;
		} else progressWhenReady = true;		
	}
	
	/**
	 * Finds the seek bar again if onStop dropped it, then shows position zero.
	 */
	static void resetSeekBar(Audio85994 audio)
	{
		if (audio.seekBar == null)
			audio.seekBar = (SeekBar) audio.findViewById(R.id.seekbar);
		if (audio.seekBar != null)
			audio.seekBar.setProgress(0);
		audio.setCurrentTime("0:00");
	}
	
	/** Hide the refresh action's spinner. */
	final void hideRefreshProgress()
	{
		// Also clears progressWhenReady, so a pending request is not replayed when the menu is
		// built later.
		if (refreshMenuItem != null)
			refreshMenuItem.setActionView(null);
		progressWhenReady = false;
	}
	
	/* Sync the seek bar to the playback service. */
	final void refreshSeekBar()
	{
		// Looks up the view on every call because onStop clears the cached reference.
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
			// User input is enabled only while the service is playing this playlist; otherwise the
			// bar is disabled and left as it is.
			if (audioService != null && isPlayingPlaylist()) {
				seekBar.setEnabled(true);
				
				if (audioService.hasTrack()) {
					
					// Set the total time.
					int duration = audioService.getDuration();
					seekBar.setMax(duration);

					// playTrack nulls trackTitleView so that this branch reloads the title from
					// the service after a new track is chosen.
					if (trackTitleView == null) {
						String trackTitle = audioService.getNowPlayingText();
						setTrackTitle(trackTitle);
					}
					
					// Set the current position.
					int currentPosition = audioService.getPosition();
					// A position of -1 is shown as 0:00, and the total time falls back to 0:00 in
					// the same way.
					if (currentPosition != -1) {
						seekBar.setProgress(currentPosition);
						String timeString = TimeFormatter.format(currentPosition);
						setCurrentTime(timeString);
					} else {
						seekBar.setProgress(0);
						String timeString = "0:00";
						setCurrentTime(timeString);
					}
					int totalTime = audioService.getDuration();
					if (totalTime != -1) {
						String timeString = TimeFormatter.format(totalTime);
						setTotalTime(timeString);
					} else {
						setTotalTime("0:00");
					}
					
					// Keep the seek bar moving while the service plays.
					if (audioService.isPlaying()) {
						// Schedules one progress update one second later while the service plays.
						seekBar.postDelayed(progressTicker, 1000L);
					}
				} else {
					seekBar.setProgress(0);
				}

				// Set a listener to respond to seek bar position changes. 
				seekBar.setOnSeekBarChangeListener(new PlayerSeekListener2(this));
				
				// Now set the play and pause buttons.
				updatePlayPauseButtons(audioService.isPlaying());
				
			} else {
				// If not playing this playlist, just disable user input.
				seekBar.setEnabled(false);
			}
		}
	}
	
	/* Launch the PlaylistManager service to save the current playlist. */
	final void savePlaylist()
	{
		// The playlist goes into the manager's static slot before the service starts; the service
		// saves whatever is in that slot under the JSON file name.
		Intent loadIntent = new Intent("com.weldenia.ghinwa2016.Audio85994.PlaylistManager.action.SAVE", 
				null, this, 
				Audio85994_PlaylistManager.class);
		loadIntent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.FILENAME", "Audio85994_playlist.json");
		Audio85994_PlaylistManager.setCurrentPlaylist(playlist);
		startService(loadIntent);
	}
	
	static void startBlinking(Audio85994 audio)
	{
		if (audio.seekTimer != null)
			audio.seekTimer.start();
	}
	
	/**
	 * Reads both modes from preferences, not from the playlist, so the icons follow the stored
	 * settings.
	 */
	static void updateIndicators(Audio85994 audio)
	{
		audio.updateShuffleIndicator(audio.playlistMode());
		audio.updateRepeatIndicator(audio.repeatMode());
	}
	
	static void playFirstTrack(Audio85994 audio)
	{
		audio.playTrack(0);
	}
	
	static boolean clearPendingScroll(Audio85994 audio)
	{
		audio.pendingScroll = false;
		return false;
	}
	
	static CacheRefreshTask10 clearCacheTask(Audio85994 audio)
	{
		audio.cacheTask = null;
		return null;
	}
	
	// Activity-Specific Overrides
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed()
	{
		// The hook runs before the default back handling finishes the activity.
		ActivityHooks.onBackPressed(this);
		super.onBackPressed();
	}
	
	@Override
	public void onClick(View view) 
	{
		// Play resends the current index, or 0 without a playlist. Pause and stop act on whatever
		// the service is doing. Previous and next go through the service only while it plays this
		// playlist; otherwise they just move the playlist's index and redraw the list.
		if (view != null) {
			int id = view.getId();
			if (id == R.id.play) {
				// The playlist is handed to the service first, so the index in the intent refers
				// to this playlist.
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refresh();
					Intent intent = new Intent(audioService.getPlayAction(), 
							null, Audio85994.this, audioService.getClass());
					intent.putExtra("com.weldenia.ghinwa2016.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.weldenia.ghinwa2016.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(), 
							null, Audio85994.this, audioService.getClass()));
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), 
							null, Audio85994.this, audioService.getClass()));
				}
			} else if (id == R.id.prev) {
				if (isPlayingPlaylist()) {
					startService(new Intent(audioService.getPreviousAction(), 
							null, Audio85994.this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.next) {
				if (isPlayingPlaylist()) {
					startService(new Intent(audioService.getNextAction(), 
							null, Audio85994.this, audioService.getClass()));
				} else if (playlist != null) {
					playlist.next(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Any mode other than SEQUENTIAL switches to SEQUENTIAL, so the toggle always
				// returns to a known state.
				PlaylistMode playlistMode = playlistMode();
				if (playlistMode == PlaylistMode.SEQUENTIAL) {
					applyPlaylistMode(PlaylistMode.SHUFFLE, 
							getString(R.string.audio_shuffle_is_on));
				} else {
					applyPlaylistMode(PlaylistMode.SEQUENTIAL, 
							getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				RepeatMode repeatMode = repeatMode();
				// Cycles OFF, then ONE_TRACK, then ALL_TRACKS, then OFF again, with a toast for
				// each new mode.
				switch (repeatMode) {
				case OFF:
					applyRepeatMode(RepeatMode.ONE_TRACK, 
							getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					applyRepeatMode(RepeatMode.ALL_TRACKS, 
							getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					applyRepeatMode(RepeatMode.OFF, 
							getString(R.string.repeat_is_off));
					break;
				default:
					break;
				}
			}
		}
	}
	
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) 
	{
		// The menu item id carries the list position (onCreateContextMenu passes info.position),
		// so indexOffset is added here to get the playlist index. The group id picks the action.
		int index = item.getItemId();
		boolean superCalled = false;
		if (index != -1) {
			index += indexOffset;
			AudioItem audioItem;
			switch (item.getGroupId()) {
			// Saves the item, then shows dialog 3, whose onPrepareDialog branch starts the fetch
			// for pendingItem.
			case 6:		// track info
				if (playlist != null) {
					audioItem = playlist.getItem(index);
					if (audioItem != null) {
						audioItem.getMediaType().isLiveStream();
						// Keep the item in pendingItem in case of rotation.
						pendingItem = audioItem;
						showDialog(3);
					}
				}
				break;
			case 11:	// download and play
				if (playlist != null) {
					audioItem = playlist.getItem(index);
					// Only downloadable, non-live items are fetched. The bound cache service is
					// used directly; otherwise an intent starts AudioCacheService with the
					// AUTOPLAY extra.
					if (audioItem != null && audioItem.isDownloadable() && ! audioItem.getMediaType().isLiveStream()) {
						if (cacheService != null) {
							cacheService.startDownload(audioItem.getUri(), 
								false, true);
						} else {
							Intent intent = new Intent("com.weldenia.ghinwa2016.AudioCache.action.DOWNLOAD", 
									null, getApplicationContext(), 
									AudioCacheService.class);
							intent.putExtra("com.weldenia.ghinwa2016.extra.FROM_URI", audioItem.getUri());
							intent.putExtra("com.weldenia.ghinwa2016.extra.AUTOPLAY", true);
							startService(intent);						
						}
					}
				}
				break;
			case 12:	// download
				if (playlist != null) {
					audioItem = playlist.getItem(index);
					if (audioItem != null && audioItem.isDownloadable() && ! audioItem.getMediaType().isLiveStream()) {
						if (cacheService != null) {
							cacheService.startDownload(audioItem.getUri(), false, false);
						} else {
							Intent intent = new Intent("com.weldenia.ghinwa2016.AudioCache.action.DOWNLOAD", 
									null, getApplicationContext(), 
									AudioCacheService.class);
							intent.putExtra("com.weldenia.ghinwa2016.extra.FROM_URI", audioItem.getUri());
							intent.putExtra("com.weldenia.ghinwa2016.extra.AUTOPLAY", false);
							startService(intent);	
						}
					}
				}
				break;
			case 13:	// cancel download
				if (playlist != null && cacheService != null) {
					audioItem = playlist.getItem(index);
					if (audioItem != null) {
						cacheService.cancelDownload(audioItem.getUri());
					}
				}
				break;
			case 14:	// play
				playTrack(index);
				break;
			case 15:	// play selected
				playTrack(index);
				break;
			case 16:	// pause
				if (audioService != null && playlist != null) {
					Playlist servicePlaylist = audioService.getPlaylist();
					// Pause, stop and the clearing of the resume point act on the service only
					// when it holds this playlist and the chosen row is the current track.
					if (playlist.matches(servicePlaylist) && playlist.isCurrentIndex(index)) {
						audioService.refresh();
						audioService.setAutoResume(false);
						startService(new Intent(audioService.getPauseAction(), 
								null, Audio85994.this, audioService.getClass()));
					}
				}
				break;
			case 17:	// stop
				if (audioService != null && playlist != null) {
					Playlist servicePlaylist = audioService.getPlaylist();
					if (playlist.matches(servicePlaylist) && playlist.isCurrentIndex(index)) {
						audioService.refresh();
						audioService.setAutoResume(false);
						startService(new Intent(audioService.getStopAction(), 
								null, Audio85994.this, audioService.getClass()));
					}
				}
				break;
			case 18:	// clear resume position
				if (audioService != null && playlist != null) {
					Playlist servicePlaylist = audioService.getPlaylist();
					boolean changedResume = false;
					if (playlist.matches(servicePlaylist) && playlist.isCurrentIndex(index)) {
						audioService.refresh();
						audioService.setAutoResume(false);
						audioService.seekTo(0);
						// The resume point is set to zero both in the player and in the cache
						// service; for a track that is not current, only the cache entry is reset.
						if (cacheService != null) cacheService.setProgress(playlist.getUri(index), 0);
						changedResume = true;
					} else if (cacheService != null) {
						cacheService.setProgress(playlist.getUri(index), 0);
						changedResume = true;
					}
					// Redraws the list so the row no longer shows a resume point.
					if (changedResume) {
						// Reset the display of the resume point.
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null)
							adapter.notifyDataSetChanged();
					}
				}
				break;
			case 19:	// delete cached file
				if (playlist != null) {
					audioItem = playlist.getItem(index);
					if (audioItem != null) {
						if (cacheService != null) {
							cacheService.deleteCachedFile(audioItem.getUri());
						} else {
							Intent intent = new Intent("com.weldenia.ghinwa2016.AudioCache.action.DELETE", 
									null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.weldenia.ghinwa2016.extra.FROM_URI", audioItem.getUri());
							startService(intent);	
						}
					}
				}
				break;
			case 1:		// ringtone
				if (ringtoneEnabled)
					setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
				break;
			case 2:		// notification sound
				if (notificationEnabled)
					setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
				break;
			case 3:		// alarm sound
				if (alarmEnabled)
					setAsRingtone(index, RingtoneManager.TYPE_ALARM);
				break;
			case 4:		// share
				{
					if (shareEnabled) {
						Intent intent = null;
						if (playlist != null) {
							AudioItem item2 = playlist.getItem(index);
							if (item2 != null) {
								String status = describeTrack(item2);
								// describeTrack always returns text wrapped in listening_to, so
								// this fallback is reached only if that format string yields an
								// empty result.
								if (status.length() == 0) {
									status = getString(R.string.listening_to, ThemeHelper.getThemeName(this, themeId));
								}
								intent = new Intent(Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(Intent.EXTRA_TEXT, status);
							} else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item, 
										Toast.LENGTH_LONG).show();						
							}
						} else {
							Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						}
						if (intent != null) startActivity(intent);
					}
				}
				break;
			default:
				superCalled = true;
			}
		} else superCalled = true;
		// Unknown groups and an id of -1 go to the superclass; every handled group returns true.
		return superCalled ? super.onContextItemSelected(item) : true;
	}

	/** Called once on creation, perhaps having a state bundle. */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		// The music controls are inflated from a ViewStub; if inflation gives no view, the stub is
		// hidden.
		setContentView(R.layout.audio_list);
		// Add in music controls.
	    ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);
	    if (controlsStub != null) {
	    	controlsStub.setLayoutResource(R.layout.music_controls);
	    	controlsStub.setInflatedId(-1);
	    	View controls = controlsStub.inflate();
	    	if (controls == null) {
	    		controlsStub.setVisibility(View.GONE);
	    	} else {
	    		TextView textView = (TextView) controls.findViewById(R.id.track_title);
	    		if (textView != null)
	    			try {
	    				// A colour that ColorParser rejects leaves the title in its default colour
	    				// instead of stopping creation.
	    				textView.setTextColor(ColorParser.parseColor("#bebebe"));
	    			} catch (IllegalArgumentException ex) { /** leave default color */ }
	    	}
	    }
		
		// Save widget references.
		if (playButton == null)
			playButton = (ImageButton) findViewById(R.id.play);
		if (playButton != null) playButton.setOnClickListener(this);
		if (pauseButton == null)
			pauseButton = (ImageButton) findViewById(R.id.pause);
		if (pauseButton != null) pauseButton.setOnClickListener(this);
		ImageView prevIcon = (ImageButton) findViewById(R.id.prev);
		if (prevIcon != null) prevIcon.setOnClickListener(this);
		ImageView nextIcon = (ImageButton) findViewById(R.id.next);
		if (nextIcon != null) nextIcon.setOnClickListener(this);

		View indicatorBox = findViewById(R.id.indicator_shuffle_box);
		if (indicatorBox != null) indicatorBox.setOnClickListener(this);
		indicatorBox = findViewById(R.id.indicator_repeat_box);
		if (indicatorBox != null) indicatorBox.setOnClickListener(this);

		// Set themeId if it needs initialization.
		if (themeId == -1)
			themeId = ThemeHelper.getThemeId(this);

		// Set the theme on the action bar.
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ThemeHelper.setupActionBar(actionBar, false, themeResolver.shouldUseHomeAsUp(this, "classic"));
			ThemeHelper.applyTheme(this, actionBar, themeId);
		}
		
		ListView listView = getListView();
		registerForContextMenu(listView);
		
		// Load the background image.
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null)
			ImageLoader.setImage(backgroundImage, getResources(), 
					R.drawable.audio85994_background_image);
		
		// See if there is a saved state bundle, and retrieve what we may have saved in it. 
		boolean gettingTrackInfo = false;
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastHtml = savedInstanceState.getString("LastBad7Html");
			String message = "got mLastBad7Html: " + lastHtml;
			pendingItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
			// A dialog is still pending if an item was being fetched or the info dialog was
			// showing.
			gettingTrackInfo = pendingItem != null ? true : showingTrackInfo;
			
			// Restore the pieces we need for the track info dialog.
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			
			// Get text status message and replace it.
			statusText = savedInstanceState.getString("StatusText");
			// Restores the title text through setTrackTitle so the view and statusText agree.
			if (statusText != null) setTrackTitle(statusText);
			
			// Restore the values we need for playlist expansion.
			progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		// Cleared on every creation, so the automatic play in bindListAdapter is not triggered
		// here.
		pendingScroll = false;
		
		// Decides how the playlist is obtained only when the manager is idle; while it is busy,
		// its later broadcast delivers the playlist.
		if (! Audio85994_PlaylistManager.isLoadingOrExpanding(this)) {

			// See whether the playlist resource is expandable.
			playlistExpandable = Playlist.isExpandable(this, 
					R.array.Audio85994_track_types, R.array.Audio85994_track_files);
			if (playlistExpandable) {
				needRefreshAction = true;
				// A pending dialog forces a maximum age of 0, so a reload is requested. Otherwise
				// a saved copy up to 86400000 ms (24 hours) old is accepted.
				long expiration = (showingTrackInfo || gettingTrackInfo) ? 0L : 86400000L;
				loadPlaylist(expiration);
			} else {
				// Build the playlist from the bundled playlist resources.
				playlist = new PlaylistExpander(this)
					.setName("Audio85994/playlist_469901_499528_85994")
					.setTracks(this, R.array.Audio85994_track_files, R.array.Audio85994_track_titles, 
						R.array.Audio85994_track_descriptions, R.array.Audio85994_track_types)
					.setSource(PlaylistSource.AUTOMATIC)
					.setPlaylistMode(playlistMode())
					.setRepeatMode(repeatMode())
					.setOwner(this.getClass().getName())
					.build();
				bindListAdapter(listView);
			}
		} else {
			// After a restart from a bundle these flags were already restored, so they are
			// recomputed only on a fresh start.
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, 
						R.array.Audio85994_track_types, R.array.Audio85994_track_files);
				needRefreshAction = playlistExpandable;
			}
			// Show a progress bar if the playlist manager is currently busy.
			if (Audio85994_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		// Set the context to the volume control.
		setVolumeControlStream(android.media.AudioManager.STREAM_MUSIC);

		ActivityHooks.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
		
		WindowHelper.apply(this);

		// Remember the display's rotation.
		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null)
			rotation = display.getRotation();
	}

	/** Build the context menu for a list item. */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) 
	{
		// Items are added only for a valid playlist index. The track info entry needs a non-null
		// item, and the ringtone entry also needs isPhoneIdle.
		super.onCreateContextMenu(menu, view, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int index = info.position + indexOffset;
		
		if (playlist != null && playlist.isValidIndex(index)) {
			AudioItem audioItem = playlist.getItem(index);
			if (audioItem != null) {
				menu.setHeaderTitle(audioItem.getTitle());
				// The item id is the raw list position, and onContextItemSelected adds indexOffset
				// later.
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneEnabled && isPhoneIdle())
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			if (notificationEnabled)
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			if (alarmEnabled)
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			if (shareEnabled)
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog;
		// Ids: 0 is the about box, 2 is the track info dialog, and 3 is the progress dialog shown
		// while info loads; any other id goes to the superclass.
		switch (id) {
		case 0:		// about
			dialog = AboutDialog.createAboutDialog(this);
			break;
		case 2:		// track info
			// Inflates the view into a field so that onPrepareDialog and onSaveInstanceState can
			// reach its rows and scroll view.
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null); 
			dialog = new AlertDialog.Builder(this)
			.setTitle(R.string.track_info_dialog_title)
			.setView(trackInfoView)
			.setPositiveButton(android.R.string.ok, new ClickDismissListener2(this))
			.setOnCancelListener(new CancelDismissListener(this)).create();
			break;
		case 3:		// getting track info
			ProgressDialog progress = new ProgressDialog(this);
			dialog = progress;
			progress.setMessage(getString(R.string.getting_track_info));
			progress.setIndeterminate(true);
			progress.setOnCancelListener(new CancelTaskListener8(this));
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// The share provider gets its intent when the menu is built, so it describes the track
		// current at that moment.
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);

		// Set up the share intent for use with the provider.
		if (showShareAction) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider provider = (ShareActionProvider) shareItem.getActionProvider();
				if (provider != null) {
					provider.setShareHistoryFileName("share_history.xml");
					provider.setShareIntent(buildShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		
		// The default menu is inflated after the share item, so the refresh item can be found or
		// removed below.
		inflater.inflate(R.menu.default_options_menu, menu);
		
		// Turn refresh icon on or off as needed.
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (progressWhenReady)
				showRefreshProgress();
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() 
	{
		// Cancels any info fetch and drops the service and background drawable, so the finished
		// activity keeps no references to them.
		ActivityHooks.onDestroy(this);
		super.onDestroy();
		
		AudioService service = audioService;
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
		pendingItem = null;
		audioService = null;
		
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	} 

	/** Play the clicked track. */
	@Override
	protected void onListItemClick(ListView view, View item, int position, long id)
	{
		// The tapped position plus indexOffset is the playlist index; a negative result is
		// ignored.
		int index = position + indexOffset;
		if (index >= 0) {
			playTrack(index);
		}
		
		super.onListItemClick(view, item, position, id);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled;
		// The shuffle items return false even after applying the mode, so ThemeHelper and the
		// superclass still see them. The repeat items count as handled only when a playlist
		// exists.
		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), 
						null, this, audioService.getClass()));
			}
			handled = true;
			break;
		case R.id.refresh:
			// The list position is saved before expanding, so bindListAdapter can restore it when
			// the new playlist arrives.
			savePosition();
			expandPlaylist();
			handled = true;
			break;
		case R.id.share:
			startActivity(buildShareIntent());
			handled = true;
			break;
		case R.id.shuffle_mode_on:
			applyPlaylistMode(PlaylistMode.SHUFFLE, null);
			handled = false;
			break;
		case R.id.shuffle_mode_off:
			applyPlaylistMode(PlaylistMode.SEQUENTIAL, null);
			handled = false;
			break;
		case R.id.repeat_mode_off:
			handled = false;
			if (playlist != null) {
				applyRepeatMode(RepeatMode.OFF, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_single:
			handled = false;
			if (playlist != null) {
				applyRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			}
			break;
		case R.id.repeat_mode_all:
			handled = false;
			if (playlist != null) {
				applyRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
			break;
		case R.id.goto_current_track:
			if (playlist != null) {
				AudioService service = audioService;
				// The list scrolls to the row matching the service's current URI; without a match
				// a toast says there is no current track.
				if (isPlayingPlaylist() && service.getCurrentItem() != null) {
					getListView().setSelection(playlist.indexOfUri(service.getCurrentItem().getUri()));
					return true;
				}
			}
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			handled = true;
			break;
		default:
			handled = false;
			break;
		}
		// Items not handled here go to ThemeHelper, then to the superclass.
		return handled || ThemeHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() 
	{ 
		// The list position is written on every pause, so a later bind can restore it.
		ActivityHooks.onPause(this);
		super.onPause();

		// Save the list position.
		savePosition();

		retainingConfig = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) 
	{
		super.onPrepareDialog(id, dialog);
		// Dialog 2 fills each optional row from its field and hides the heading, divider and text
		// together when the value is empty. Dialog 3 starts the matching info loader for
		// pendingItem.
		if (id == 2) {
			if (showingTrackInfo && trackInfoView != null) {
				String subtitle;
				TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (textView != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						subtitle = trackInfoTitle;
						textView.setText(subtitle);
					} else {
						textView.setText(getString(R.string.track_has_no_title));
					}
				}
				View heading = trackInfoView.findViewById(R.id.artist_heading);
				View line = trackInfoView.findViewById(R.id.artist_line);
				textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (heading != null) heading.setVisibility(View.VISIBLE);
					if (line != null) line.setVisibility(View.VISIBLE);
					if (textView != null) {
						subtitle = trackInfoArtist;
						textView.setText(subtitle);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) heading.setVisibility(View.GONE);
					if (line != null) line.setVisibility(View.GONE);
					if (textView != null) textView.setVisibility(View.GONE);
				}
				heading = trackInfoView.findViewById(R.id.album_heading);
				line = trackInfoView.findViewById(R.id.album_line);
				textView = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (heading != null) heading.setVisibility(View.VISIBLE);
					if (line != null) line.setVisibility(View.VISIBLE);
					if (textView != null) {
						subtitle = trackInfoAlbum;
						textView.setText(subtitle);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) heading.setVisibility(View.GONE);
					if (line != null) line.setVisibility(View.GONE);
					if (textView != null) textView.setVisibility(View.GONE);
				}
				heading = trackInfoView.findViewById(R.id.year_heading);
				line = trackInfoView.findViewById(R.id.year_line);
				textView = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (heading != null) heading.setVisibility(View.VISIBLE);
					if (line != null) line.setVisibility(View.VISIBLE);
					if (textView != null) {
						subtitle = trackInfoYear;
						textView.setText(subtitle);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) heading.setVisibility(View.GONE);
					if (line != null) line.setVisibility(View.GONE);
					if (textView != null) textView.setVisibility(View.GONE);
				}
				heading = trackInfoView.findViewById(R.id.shoutcast_heading);
				line = trackInfoView.findViewById(R.id.shoutcast_line);
				textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (heading != null) heading.setVisibility(View.VISIBLE);
					if (line != null) line.setVisibility(View.VISIBLE);
					if (textView != null) {
						subtitle = trackInfoShoutcast;
						textView.setText(subtitle);
						textView.setVisibility(View.VISIBLE);
					}
				} else {
					if (heading != null) heading.setVisibility(View.GONE);
					if (line != null) line.setVisibility(View.GONE);
					if (textView != null) textView.setVisibility(View.GONE);
				}
				heading = trackInfoView.findViewById(R.id.description_heading);
				line = trackInfoView.findViewById(R.id.description_line);
				textView = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (heading != null) heading.setVisibility(View.VISIBLE);
					if (line != null) line.setVisibility(View.VISIBLE);
					if (textView != null) {
						subtitle = trackInfoDescription;
						textView.setText(subtitle);
						textView.setVisibility(View.VISIBLE);
						
						// The scroll is posted so it runs after the dialog's layout pass.
						final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null)
							scrollView.post(new ScrollToEndRunnable3(this, scrollView));
					}
				} else {
					if (heading != null) heading.setVisibility(View.GONE);
					if (line != null) line.setVisibility(View.GONE);
					if (textView != null) textView.setVisibility(View.GONE);
				}
			}
		} else if (id == 3) {
			AudioItem item = pendingItem;
			if (item != null) {
				// A live stream is queried through UrlInfoTask only when its URI differs from
				// lastHtml; otherwise empty metadata is posted at once.
				if (item.getMediaType().isLiveStream()) {
					// Only query a stream again if it differs from the last one handled.
					String uri = item.getUri();
					if (hasNewHtml(uri)) {
						pendingItem = item;
						AudioItemListener listener = new AudioItemListener(this, item);
						UrlInfoTask uat = new UrlInfoTask(listener);
						loadTask = uat;
						uat.execute(new String[] { item.getUri() });
					} else {
						StreamMetadata metadata = StreamMetadata.empty();
						postTrackInfo(item, metadata);
					}
				} else {
					// Read the metadata from the asset file, or else from the stream.
					pendingItem = item;
					TrackInfoCallback14 listener = new TrackInfoCallback14(this, item);
					if (item.isAsset()) {
						MetadataLoadTask task = new MetadataLoadTask(listener);
						loadTask = task;
						try {
							String filename = item.getUri();
							String folder = playlist != null ? playlist.getFolder() : null;
							// The asset path joins the folder and the file name, for example
							// "audio" and "a.mp3" give "audio/a.mp3"; a null or empty folder
							// leaves the name alone.
							String filepath = (folder == null || "".equals(folder))
									? filename : folder + "/" + filename;
							task.execute(new AssetFileDescriptor[] { getAssets().openFd(filepath) });
						} catch (IOException e) {
							e.printStackTrace();
							loadTask = null;
							pendingItem = null;
							if (handler != null)
								handler.post(new TrackReadyRunnable3(this, item));
						}
					} else {
						StreamInfoTask task = new StreamInfoTask(listener);
						loadTask = task;
						task.execute(new String[] { item.getUri() });
					}
				}
			} else {
				// With no pending item, an error runnable is posted instead of starting a load.
				if (handler != null)
					handler.post(new TrackInfoErrorRunnable9(this));
			}
		}
	}

	/** Called from options menu just before displaying it. */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
        // Ticks the submenu entries that match the stored shuffle and repeat modes each time the
        // menu opens.
        MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleItem != null) {
        	SubMenu shuffleModes = shuffleItem.getSubMenu();
        	if (shuffleModes != null) {
        		int currentShuffle = 
        			playlistMode() == PlaylistMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
				MenuItem checkedItem = shuffleModes.findItem(currentShuffle);
				if (checkedItem != null)
					checkedItem.setChecked(true);
        	}
        }
        
        MenuItem playItem = menu.findItem(R.id.repeat_mode);
        if (playItem != null) {
        	SubMenu playModes = playItem.getSubMenu();
        	if (playModes != null) {

        		int currentRepeat;
        		RepeatMode repeatMode = repeatMode();
        		switch (repeatMode) {
        		case OFF: currentRepeat = R.id.repeat_mode_off; break;
        		case ONE_TRACK: currentRepeat = R.id.repeat_mode_single; break;
        		case ALL_TRACKS: currentRepeat = R.id.repeat_mode_all; break;
        		default: currentRepeat = R.id.repeat_mode_off; break;
        		}
				MenuItem checkedItem = playModes.findItem(currentRepeat);
				if (checkedItem != null)
					checkedItem.setChecked(true);
        	}
       }

		return super.onPrepareOptionsMenu(menu);
	}

	/** Expand or reload the playlist according to the playlist manager's state. */
	@Override
	protected void onRestart()
	{
		super.onRestart();
		
		// Only expandable playlists are refreshed. An EXPANDED status reruns the expansion and a
		// SAVED status reloads the file with a one-day maximum age.
		if (playlistExpandable) {
			ActivityHooks.onRestart();

			PlaylistStatus state = Audio85994_PlaylistManager.readStatus(this);
			if (state == PlaylistStatus.EXPANDED) { 
				expandPlaylist();
			} else if (state == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}	

	@Override
	protected void onRestoreInstanceState(Bundle state) 
	{
		super.onRestoreInstanceState(state);
		// Kept until onResume, which applies it to the list view after the list has been set up.
		listState = state.getParcelable("listState");
	}

	/** Restore the list position, if saved. */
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

	/** Make a note if we're retaining this activity for a subsequent instance. */
	@Override
	public Object onRetainNonConfigurationInstance()
	{
		// Records that a configuration change is retaining this instance; onPause clears the flag.
		retainingConfig = true;
		Object state = super.onRetainNonConfigurationInstance();
		return state;
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)  
	{
		// Saves the list scroll state, the dialog fields and the expansion flags so onCreate can
		// rebuild the same screen.
		super.onSaveInstanceState(savedInstanceState);
		
		// Save the current position.
		listState = getListView().onSaveInstanceState();
		savedInstanceState.putParcelable("listState", listState);

		// Save dialog state. 
		if (pendingItem != null) {
			savedInstanceState.putParcelable("GettingTrackInfo", pendingItem);
		}
		savedInstanceState.putString("LastBad7Html", lastHtml);
		savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		// The live scroll offset is read only while the info dialog is showing; otherwise the
		// stored field is not updated.
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
		savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
		savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
		savedInstanceState.putString("TrackInfoYear", trackInfoYear);
		savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
		
		// Save Bundle data for playlist expansion.
		savedInstanceState.putBoolean("StartProgressWhenActionReady", progressWhenReady);
		savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
		savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		savedInstanceState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() 
	{
		// Binds the playback service unless a bind is done or in progress, registers the three
		// receivers, then syncs the seek bar.
		super.onStart();
		
		ActivityHooks.onStart(this);
		
		// Set the theme actionbar settings.
		ActionBar actionBar = getSupportActionBar();
		ThemeHelper.updateActionBar(actionBar, themeId);

		streamType = PodcastPreferences.getStreamType(this);

		// Bind to the Audio Service.
		if (! (serviceBound || serviceBinding)) {
			serviceBinding = true;
			Intent serviceIntent = new Intent("com.weldenia.ghinwa2016.audio.action.START", 
					null, this, AudioService.class);
			serviceIntent.putExtra("com.weldenia.ghinwa2016.extra.PLAYER_TYPE", 0);
			bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
		}
		// Register for audio service broadcasts.
		if (audioReceiver == null) {
			IntentFilter filter = new IntentFilter("com.weldenia.ghinwa2016.broadcast.STATE_CHANGED");
			filter.addAction("com.weldenia.ghinwa2016.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.weldenia.ghinwa2016.broadcast.POSITION_CHANGED");
			filter.addAction("com.weldenia.ghinwa2016.broadcast.TRACK_CHANGED");
			filter.addAction("com.weldenia.ghinwa2016.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new Audio85994$AudioServiceReceiver(this);
			if (audioReceiver != null)
				registerReceiver(audioReceiver, filter);
		}
		
		// Register for broadcasts from the set ringtone service.
		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.weldenia.ghinwa2016.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.weldenia.ghinwa2016.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Audio85994$SetRingtoneReceiver(this);
			if (ringtoneReceiver != null)
				registerReceiver(ringtoneReceiver, filter);
		}
		
		// Register for playlist loading and saving broadcasts.
		if (playlistReceiver == null) {
			IntentFilter playlistFilter = new IntentFilter("com.weldenia.ghinwa2016.Audio85994.PlaylistManager.broadcast.PLAYLIST_LOADED");
			playlistFilter.addAction("com.weldenia.ghinwa2016.Audio85994.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			playlistFilter.addAction("com.weldenia.ghinwa2016.Audio85994.PlaylistManager.broadcast.PLAYLIST_SAVED");
			playlistFilter.addAction("com.weldenia.ghinwa2016.Audio85994.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			playlistFilter.addAction("com.weldenia.ghinwa2016.Audio85994.PlaylistManager.broadcast.ERROR");
			playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Audio85994$PlaylistManagerReceiver(this);
			if (playlistReceiver != null)
				registerReceiver(playlistReceiver, playlistFilter);
		}
		
		// Runs after the bind request, so the bar may stay disabled until the service connects.
		refreshSeekBar();
	}

	/** On stop, unbind the audio service and unregister the receivers.*/
	@Override
	protected void onStop()
	{
		// Saves an expandable playlist unless the manager is already saving or expanding, then
		// unbinds the service, unregisters the receivers and drops cached views.
		super.onStop();

		// Save an expandable playlist unless the manager is already handling it.
		if (playlistExpandable && ! Audio85994_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		if (metadataLoadTask != null) {
			metadataLoadTask.cancel(true);
			metadataLoadTask = null;
		}
		
		// Unbind service.
		if (serviceBound) {
			// Both flags are reset so the next onStart binds again.
			unbindService(serviceConnection);
			serviceBound = false;
			serviceBinding = false;
		}
		if (audioReceiver != null) {
			unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}
		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		
		// Clear views.
		trackTitleView = null;
		seekBar = null;
		
		// Turn off progress bar.
		hideRefreshProgress();
		
		ActivityHooks.onStop(this);
	}
	
	@Override
	protected void onUserLeaveHint()
	{
		AudioService service = audioService;
	}
}
