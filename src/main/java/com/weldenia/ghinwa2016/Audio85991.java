/*
 * Shows an audio playlist as a list with player controls and drives a playback service and a cache
 * service through intents and direct calls. The playlist is either built at once from string-array
 * resources or obtained from a playlist manager service that loads, expands and saves a JSON file
 * and answers with broadcasts. PlaylistManagerReceiver handles those broadcasts by swapping in the
 * new playlist, syncing it into the player and rebinding the list adapter. The player is bound in
 * onStart and unbound in onStop together with three receivers, so audioService can be null at
 * almost any point and most methods check it first. Shuffle and repeat modes persist in a named
 * preferences file, and the track info dialog's fields survive rotation through the saved instance
 * state.
 */
package com.weldenia.ghinwa2016;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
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

public class Audio85991 extends SherlockListActivity implements View.OnClickListener 
{
	/**
	 * Dialog ids passed to showDialog; onCreateDialog builds each dialog, onPrepareDialog fills
	 * TRACK_INFO_DIALOG and starts the info lookup for PROGRESS_DIALOG.
	 */
	private static final int ABOUT_DIALOG = 0;
	private static final int TRACK_INFO_DIALOG = 2;
	private static final int PROGRESS_DIALOG = 3;
	
	// Context menu groups.
	private static final int RINGTONE = 1;
	/**
	 * Each group id maps to a RingtoneManager type in onContextItemSelected; the menu item id
	 * carries the list row, and positionOffset is added back when the item is handled.
	 */
	private static final int NOTIFICATION_SOUND = 2;
	private static final int ALARM_SOUND = 3;
	private static final int SHARE = 4;
	private static final int TRACK_INFO = 6;
	private static final int CACHE = 11;
	private static final int RESTORE = 12;
	private static final int SUSPEND = 13;
	private static final int PLAY = 14;
	private static final int RESUME = 15;
	private static final int PAUSE = 16;
	private static final int STOP = 17;
	private static final int REWIND = 18;
	private static final int DELETE = 19;
	
	/**
	 * Prefixed with "Audio85991/" wherever a playlist is built, in onCreate and in expandPlaylist.
	 */
	private static final String PLAYLIST_NAME = "playlist_469901_499528_85991";
	/**
	 * Ids of string arrays given to PlaylistExpander.setTracks and passed as extras to the
	 * playlist manager; Playlist.isExpandable is asked about TYPES and FILES together.
	 */
	private static final int FILES = R.array.Audio85991_track_files;
	private static final int TITLES = R.array.Audio85991_track_titles;
	private static final int TYPES = R.array.Audio85991_track_types;
	private static final int DESCRIPTIONS = R.array.Audio85991_track_descriptions;
	
	static boolean trackingEnabled = true;
	/**
	 * Static, so every instance of this activity shares one checker; onCreate asks it whether the
	 * action bar's home button acts as up.
	 */
	private static HomeAsUpChecker homeAsUpChecker = new HomeAsUpChecker();
	
	/**
	 * Passed to ShareActionProvider so it keeps its record of chosen share targets in this file.
	 */
	private static final String SHARE_HISTORY_FILE_NAME = "share_history.xml";
	
	// Menu item that we keep a reference to, so we can swap in/out the
	// progress indicator.
	private MenuItem refreshItem;
	
	// If the progress indicator is requested before the refresh item is
	// ready, set a flag here so it will be shown once the menu is created.
	private boolean startProgressWhenReady;
	
	// Flag to say we need a refresh icon.
	private boolean needRefreshAction;
	
	// Set while the track info dialog is showing, so it can be restored
	// after a configuration change.
	boolean showingTrackInfo;
	
	// Views from track info dialog so we can populate them.
	private View trackInfoView;
	
	// The strings to display in the track info dialog - we'll keep these
	// around so we can populate the views if the device is rotated while
	// the dialog is up.
	String trackInfoTitle;
	/**
	 * showStreamMetadata sets album, artist and year to empty strings, so for streams
	 * onPrepareDialog hides those rows; all three are saved and restored across rotation.
	 */
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * Vertical scroll offset of the track info ScrollView, read in onSaveInstanceState only while
	 * the dialog shows and restored in onCreate with 0 as default.
	 */
	int trackInfoScrollY;
	
	// If we're in the middle of getting metadata when the device is
	// rotated, remember which item was supposed to be used.
	AudioItem pendingItem;
	
	// Task used to get media info; canceled when the activity is destroyed.
	TrackInfoTask trackInfoTask;
	
	// Last link that gave bad results, so it isn't queried again.
	volatile String lastHtml;
	
	// Flag to say if the playlist may be expanded.
	private boolean playlistExpandable;
	
	// Set to start the first track once the playlist is bound, unless
	// something else is already playing.
	boolean pendingScroll;
	
	// Set if we're recreating the activity as a result of a configuration 
	// change (i.e., device rotation).
	private boolean retainingInstance;
	
	// Offset added to list positions to get the playlist position.
	private int positionOffset;
	
	// Current playlist for this library.
	Playlist playlist;
	
	// Current text to display in the player view.
	String statusText;
	
	// Remember list state across a config change (rotation).
	private Parcelable listState;
	
	PlaylistLoader loader;
	
	/**
	 * Looked up lazily; onStop sets it to null and updateSeekBar looks it up again on every call.
	 */
	SeekBar seekBar;
	
	/**
	 * Cached on the first setCurrentTime call; startTicker does nothing until this view has been
	 * found.
	 */
	TextView currentTimeView;
	private TextView totalTimeView;
	/**
	 * Set to null by playTrackAt and onStop so the next setTrackTitle finds the view again;
	 * updateSeekBar treats null as "no title shown yet" and fills in the player's text.
	 */
	private TextView trackTitleView;
	private ImageView backgroundView;
	
	/**
	 * updatePlayPauseButtons keeps exactly one of these two buttons visible.
	 */
	private ImageButton playButton;
	private ImageButton pauseButton;
	
	// Bound audio playback service.
	AudioService audioService;
	
	// Theme in use; -1 until it has been looked up.
	int theme = -1;
	
	// Bound audio cache service.
	boolean cacheServiceBound;
	/**
	 * When this is null, the cache actions in onContextItemSelected start AudioCacheService with
	 * an intent instead of calling it directly.
	 */
	AudioCacheService cacheService;
	
	// Stream type from the preferences.
	private StreamType streamType = StreamType.STREAM;
	
	/**
	 * One Toast reused by showMessage, so quick repeated mode toggles replace the text rather than
	 * queue several toasts.
	 */
	private Toast toast = null;
    
    // Broadcast receivers for audio playback, ringtone and playlist loading.
	private AudioServiceReceiver playbackReceiver;
	/**
	 * Each receiver is created and registered in onStart only while null, then unregistered and
	 * set back to null in onStop, which keeps registration balanced across start and stop cycles.
	 */
	private SetRingtoneReceiver ringtoneReceiver;
	private PlaylistManagerReceiver playlistReceiver;
	
	/**
	 * Canceled with interruption and cleared in onStop.
	 */
	private CacheRefreshTask9 trackInfoRefresh;
	      
    // Track connection to the audio player.
	boolean serviceBound = false;
	/**
	 * Set before bindService so onStart doesn't issue a second bind while the first is still
	 * pending; onStop clears it only when serviceBound is set.
	 */
	private boolean bindRequested = false;
    
    // Set if we allow setting as ringtone.
	private boolean ringtoneAllowed = true;
	
	// Set if we allow setting as notification sound.
	private boolean notificationAllowed = true;
	
	// Set if we allow setting as alarm sound.
	private boolean alarmAllowed = true;
	
	// Set if we allow sharing.
	private boolean shareAllowed = true;
	
	// Set if we show a Share menu item.
	private boolean shareMenuEnabled = true;
	
	boolean initialized = false;
	/**
	 * Created with the activity, so runnables posted to it run on the thread that created the
	 * activity; track info results are handed over this way.
	 */
	private final Handler handler = new Handler();
  
    // The display rotation used during the last display setup.
    private int displayRotation = -1;
    
    /**
     * Kept as a field because unbindService in onStop must receive the same connection object that
     * was given to bindService.
     */
    private ServiceConnection playbackConnection = new PlayerConnectionAlt(this);
    private ServiceConnection cacheConnection = new CacheConnectionAlt(this);
    
    // Ticks to update the progress display while reading streamed media.
    ProgressTicker progressTicker = new ProgressTicker(new BlinkRunnableAlt(this));
    
    // Periodically updates the seek bar while playing.
    Runnable progressUpdater = new ProgressUpdater6(this);
	
    /**
     * Builds the "listening to" text for one item: the title followed by a bracketed list of the
     * non-empty album, artist and year, then the URI if the item shows it. For title "Song", empty
     * album, artist "A" and year "1999" the inner text is "Song (A, 1999)". With no title the URI
     * alone is used, and with a null item the format string still gets an empty argument.
     */
    private String nowPlayingText(AudioItem item)
    {
    	String text = "";
    	if (item != null)
    	{
			String shoutcast = item.getTitle();
			if (shoutcast != null && shoutcast.length() > 0)
			{
				String album = item.getAlbum();
	    		String artist = item.getArtist();
	    		String year = item.getYear();
	    		
	    		// Each flag is true only for a non-null, non-empty value, so an empty string
	    		// counts as missing.
	    		boolean hasAlbum = album != null && album.length() > 0 ? true : false;
	    		boolean hasArtist = artist != null && artist.length() > 0 ? true : false;
	    		boolean hasYear = year != null && year.length() > 0 ? true : false;
	    		
	    		// The bracket is added only when at least one part exists, so a bare title never
	    		// gets "()".
	    		if (hasAlbum || hasArtist || hasYear)
	    		{
	    			// Separators go before every part after the first: album leads if present,
	    			// else artist, else year, which keeps commas from opening the bracket.
	    			String infoText = shoutcast + " (";
	    			if (hasAlbum)
	    			{
	    				infoText += album;
	    				if (hasArtist) infoText += ", " + artist;
	    				if (hasYear) infoText += ", " + year;
	    			}
	    			else if (hasArtist)
	    			{
	    				infoText += artist;
	    				if (hasYear) infoText += ", " + year;
	    			}
	    			else if (hasYear)
	    			{
	    				infoText += year;
	    			}
	    			infoText += ")";
	    			shoutcast = infoText;
	    		}
	    		text = shoutcast;
	    		// The URI is appended with a single space, and only for items whose showsUri is
	    		// true.
	    		if (item.showsUri())
	    		{
	    			if (text.length() > 0) text += " ";
					text += item.getUri();
	    		}
			}
			else
			{
				// No title, so use the item's URI.
				String trackText = item.getUri();
				// An empty or null URI leaves text as "", so the result is the format string with
				// an empty argument.
				if (trackText != null && trackText.length() > 0) 
					text = item.getUri();
			}
    	}
    	return getString(R.string.listening_to, text);
    }
    
	/**
	 * Set the selected item as a sound.
	 *
	 * @param position Position of the item in the current list.
	 * @param type Type of sound (RingtoneManager.TYPE_RINGTONE, etc.).
	 */
	private void setAsSound(int position, int type)
	{
		// The sound can only be set while the external storage is mounted.
		String storageState = Environment.getExternalStorageState();
		// Storage state is checked first because the error message for that case needs the type
		// name from describeType.
		if (Environment.MEDIA_MOUNTED.equals(storageState))
		{
			if (playlist != null)
			{
				// Get the item that was selected.
				AudioItem selectedItem = null;
				// The index is checked with isValidIndex before getItem, so an out-of-range
				// position ends in the "could not get selected item" toast.
				boolean selected = playlist.isValidIndex(position);
				if (selected) selectedItem = playlist.getItem(position);
				if (selectedItem != null)
				{
					// A live stream can't be made a sound.
					StreamType parsedStreamType = selectedItem.getMediaType();
					// Live streams have no file to use as a sound, so they are refused with a
					// message naming the requested sound type.
					boolean isStreaming = parsedStreamType.isLiveStream();
					if (isStreaming)
					{
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
								describeType(type)), Toast.LENGTH_LONG).show();
					}
					else
					{
						// Devices without a phone can't use a ringtone.
						boolean phone = hasPhoneFeature();
						// Only a ringtone needs a phone; notification and alarm sounds are allowed
						// on devices without one.
						if (phone || type != RingtoneManager.TYPE_RINGTONE)
						{
							// The actual work is done by SetRingtoneService, which receives the
							// item, the playlist folder and the RingtoneManager type as extras;
							// its RINGTONE_SET and ERROR broadcasts reach SetRingtoneReceiver.
							Intent setIntent = new Intent(this, SetRingtoneService.class);
							setIntent.putExtra("com.weldenia.ghinwa2016.SetRingtoneService.AUDIO_ITEM", selectedItem);
							setIntent.putExtra("com.weldenia.ghinwa2016.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							setIntent.putExtra("com.weldenia.ghinwa2016.SetRingtoneService.RINGTONE_TYPE", type);
					    	startService(setIntent);
						}		
						else
						{
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
									Toast.LENGTH_LONG).show();
						}
					}
				}
				else
				{
					Toast.makeText(this, R.string.error_could_not_get_selected_item, 
							Toast.LENGTH_LONG).show();
				}
			}
			else
			{
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else
		{
			// describeType throws for any type other than the three RingtoneManager constants;
			// onContextItemSelected passes only those three.
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
					describeType(type)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Ask the playlist manager to load the saved playlist.
	 * 
	 * @param maxAgeMilliseconds Maximum age of the saved playlist.
	 */
    private void loadPlaylist(long maxAgeMilliseconds)
    {
    	// Sends LOAD to the playlist manager for the JSON file; the answer arrives as
    	// PLAYLIST_LOADED or PLAYLIST_NOT_LOADED in PlaylistManagerReceiver, and the latter leads
    	// to expandPlaylist.
    	Intent intent = new Intent(
    			"com.weldenia.ghinwa2016.Audio85991.PlaylistManager.action.LOAD", 
    			null,
    			this,
    			Audio85991_PlaylistManager.class);
		intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.FILENAME", "Audio85991_playlist.json");
		// onCreate passes one day, 86,400,000 ms (24 × 60 × 60 × 1000), or 0 when track info state
		// is being restored; onRestart passes one day.
		intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliseconds);
     	startService(intent);
    }
    
    /**
     * Creates the adapter on the first call and only swaps in the current playlist on later calls,
     * so the list keeps its adapter across reloads. It then restores the scroll position stored by
     * saveListPosition and may start the first track.
     */
    void bindListAdapter(ListView lv)
    {
    	if (lv != null)
    	{
    		// If this list doesn't have an adapter yet, create one.
	    	if (getListAdapter() == null)
	    	{
	       		int itemLayout = R.layout.audio_list_row_audio85991;
	      		// Each row uses this activity's own row layout; the adapter holds a reference to
	      		// the playlist it was given.
	      		setListAdapter(new PlaylistAdapter(this, playlist, itemLayout));
	    	}
	    	else
	    	{
	    		// Otherwise just give the existing adapter the current playlist.
	    		PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
	    		if (adapter != null) adapter.setPlaylist(playlist);
	    	}
	
	    	// Restore the previous list scrolling position.
	   		SharedPreferences settings = getPreferences(MODE_PRIVATE);
	   		if (settings != null)
	   		{
	   			// Keys written by saveListPosition; the defaults 0 and 0 put the first row at the
	   			// top when nothing was saved.
	   			int idx = settings.getInt("listIndex", 0);
	   			int top = settings.getInt("listTop", 0);
				getListView().setSelectionFromTop(idx, top);
	   		}
	
			// If pendingScroll is set, play the top-most item unless the
			// player is already busy with this playlist.
			if (pendingScroll && playlist != null && audioService != null)
			{
				// True when the player already holds a playlist that matches this one.
				boolean pending = playlist.matches(audioService.getPlaylist());
				// Starts the first track only if the player is idle, or is paused on a
				// different playlist. A player paused on this playlist is left for the user to
				// resume.
				if (audioService.isIdle() || (audioService.isPaused() && !pending))
				{
					int top = 0;
	     			playTrackAt(top);
				}
				// Cleared after one attempt so a later rebind, such as after the playlist is
				// expanded, does not start playback again.
				pendingScroll = false;
			}
    	}
    }
    
    /**
     * Fill the track info fields from a stream's metadata.
     * 
     * @param item Item whose info is shown.
     * @param metadata Metadata of the stream, if any.
     */
    void showStreamMetadata(AudioItem item, StreamMetadata metadata)
    {
    	// StreamMetadata.empty() is compared by reference, so only that shared instance counts as
    	// "no metadata"; a null also takes the else branch.
    	if (metadata != null && metadata != StreamMetadata.empty())
    	{
    		String newline = System.getProperty("line.separator");
    		if (metadata.getSongTitle().length() > 0)
    		{
    			// The title block becomes the item title, a blank line and the song title, e.g.
    			// "Radio X", blank line, "Song Y".
    			trackInfoTitle = item.getTitle() + newline + newline + metadata.getSongTitle();
    		}
    		else
    		{
    			trackInfoTitle = item.getTitle();
    		}
    		// Five lines: online or offline depending on whether getStatus is nonzero, then
    		// current and unique listeners, peak listeners, maximum listeners and bitrate.
    		trackInfoShoutcast = new StringBuilder()
    			.append(metadata.getStatus() != 0 ? getString(R.string.metadata_status_online)
    					: getString(R.string.metadata_status_offline))
    			.append(newline)
    			.append(getString(R.string.metadata_current_listeners,
    					metadata.getCurrentListeners(), metadata.getUniqueListeners()))
    			.append(newline)
    			.append(getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()))
    			.append(newline)
    			.append(getString(R.string.metadata_max_listeners, metadata.getMaxListeners()))
    			.append(newline)
    			.append(getString(R.string.metadata_bitrate, metadata.getBitrate()))
    			.toString();
    	}
    	else
    	{
    		trackInfoTitle = item.getTitle();
    		trackInfoShoutcast = "";
    	}
    	// Album, artist and year are always cleared here, so onPrepareDialog hides those three
    	// sections for this item.
    	trackInfoArtist = "";
    	trackInfoAlbum = "";
    	trackInfoYear = "";
    	// The description always comes from the item, not from the stream metadata.
    	trackInfoDescription = item.getDescription();
    }
    
    /**
     * Post the retrieved media info on the handler so the main thread can 
     * display it. 
     * 
     * @param item Item whose media info we got.
     */
    void postTrackInfo(AudioItem item, StreamMetadata metadata)
    {
    	// Clears the running task and the pending item before posting, so onSaveInstanceState no
    	// longer saves a pending item and a rotation after the result does not start the lookup
    	// again.
    	trackInfoTask = null;
    	pendingItem = null;
    	if (handler != null)
    	{
    		// The runnable runs on the handler's thread and receives the item and the metadata,
    		// which may be StreamMetadata.empty().
    		handler.post(new PlayPrepareRunnableAlt(this, item, metadata));
    	}
    }

	// Method to set icon properly for shuffle state.
    void updateShuffleIndicator(PlaylistMode mode)
    {
       	ImageView shuffleIndicator = (ImageView)findViewById(R.id.indicator_shuffle);
     	if (shuffleIndicator != null)
    	{
        	// Any mode other than SHUFFLE shows the "off" icon, including future enum values
        	// reaching the default branch.
        	switch (mode)
        	{
        	case SEQUENTIAL:
                shuffleIndicator.setImageDrawable
   					(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
        		break;
        	case SHUFFLE:
                shuffleIndicator.setImageDrawable
					(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
        		break;
    		default:
                shuffleIndicator.setImageDrawable
                	(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
    			break;
        	}
        }
    }
    
    /**
     * Set the playlist's mode to sequential or shuffle.
     * 
     * @param mode Mode that was set.
     * @param msg Feedback to show the user (null if none).
     */
    private void setPlaylistMode(PlaylistMode mode, String msg)
    {
       	// The UI playlist is reshuffled every time SHUFFLE is chosen, even if it was already in
       	// shuffle mode.
       	if (playlist != null) 
        {
    		playlist.setPlaylistMode(mode);
    		if (mode == PlaylistMode.SHUFFLE) playlist.shuffle();
        }

    	Playlist playerPlaylist = null;
    	if (audioService != null) playerPlaylist = audioService.getPlaylist();
    	if (playerPlaylist != null)
    	{
    		playerPlaylist.setPlaylistMode(mode);
    		if (mode == PlaylistMode.SHUFFLE)
    		{
    			// The player's copy is shuffled only when it is not already in the same order as
    			// the UI playlist, so a player that shares the order just produced above is not
    			// reshuffled a second time.
    			if (playlist == null || !playerPlaylist.hasSameOrder(playlist)) playerPlaylist.shuffle();
    		}
    	}
    	
	    // Update the indicator icon.
    	updateShuffleIndicator(mode);
		
		// Persist it.
		SharedPreferences settings = 
			getSharedPreferences("com.weldenia.ghinwa2016.AudioActivity", MODE_PRIVATE);
		if (settings != null)
		{
	    	SharedPreferences.Editor editor = settings.edit();
	    	if (editor != null)
			{
				// Stored as the enum constant's name and read back with valueOf in
				// getPlaylistMode, so renaming a constant makes valueOf throw for values already
				// stored.
				editor.putString("PLAYLIST_MODE", mode.name());
				editor.commit();
			}
		}

    	// A null or empty message, as sent from the options menu, skips the toast.
    	if (msg != null && msg.length() > 0) showMessage(msg);
    }
    
	// Method to set icon properly for loop state.
    void updateRepeatIndicator(RepeatMode mode)
    {
       	// Each RepeatMode has its own icon; the default branch falls back to the "off" icon.
       	ImageView repeatIndicator = (ImageView)findViewById(R.id.indicator_repeat);
     	if (repeatIndicator != null)
    	{
    		switch (mode)
    		{
    		case OFF:
    	        repeatIndicator.setImageDrawable
  					(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
    			break;
    		case ONE_TRACK:
    	        repeatIndicator.setImageDrawable
    	        	(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
    			break;
    		case ALL_TRACKS:
    	        repeatIndicator.setImageDrawable
	        		(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
    			break;
    		default:
    	        repeatIndicator.setImageDrawable
    	        	(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
    			break;
    		}
        }
    }
    
    /**
     * Set the repeat mode in the player, the UI and the persisted setting.
     * 
     * @param mode Loop mode to set.
     * @param msg Feedback to show the user (null if none).
     */
    private void setRepeatMode(RepeatMode mode, String msg)
    {
       	// The mode is pushed to the player and to the UI playlist separately, since they may hold
       	// different playlist objects.
       	if (audioService != null) audioService.setRepeatMode(mode);
       	
       	if (playlist != null) playlist.setRepeatMode(mode);
		
       	// Update the UI's visual indicator.
        updateRepeatIndicator(mode);

		SharedPreferences settings = 
			getSharedPreferences("com.weldenia.ghinwa2016.AudioActivity", MODE_PRIVATE);
		if (settings != null)
		{
	    	SharedPreferences.Editor editor = settings.edit();
	    	if (editor != null)
			{
				// Same storage rule as the playlist mode: the enum name is written with commit and
				// parsed by valueOf in getRepeatMode.
				editor.putString("REPEAT_MODE", mode.name());
				editor.commit();
			}
		}
		if (msg != null && msg.length() > 0) showMessage(msg);
    }

    // Show the pause button while this playlist plays, the play button otherwise.
    private void updatePlayPauseButtons(boolean show)
    {
		// With show false the play button is always shown; with show true the pause button appears
		// only when the player is on this activity's playlist.
		boolean currentList = false;
		if (show && audioService != null) 
		{
			currentList = isPlayingCurrentPlaylist();
		}
		
    	// Both buttons are looked up lazily and cached, so this works even before onCreate has
    	// stored them.
    	if (playButton == null) playButton = (ImageButton)findViewById(R.id.play);
    	if (playButton != null)
    	{
    		if (currentList)
    		{
    			playButton.setVisibility(View.GONE);
    		}
    		else
    		{
    			playButton.setVisibility(View.VISIBLE);
    		}
    	}
    	 
    	if (pauseButton == null) pauseButton = (ImageButton)findViewById(R.id.pause);
    	if (pauseButton != null)
    	{
    		if (currentList)
    		{
    			pauseButton.setVisibility(View.VISIBLE);
    		}
    		else
    		{
    			pauseButton.setVisibility(View.GONE);
    		}
    	}
    }
    
    // True if the cached file for the given URI exists.
    boolean isCached(String uri)
    {
    	// Null or empty URIs and an unbound cache service return false before any path is built;
    	// otherwise the answer is whether the file at the service's path exists.
    	return cacheService != null && uri != null && uri.length() > 0 
    			&& new File(cacheService.getFilePath(uri)).exists();
    }
     
    private boolean isNewHtml(String html)
    {
    	// A null link returns false, which sends onPrepareDialog down the "no metadata" path just
    	// as a link equal to lastHtml does.
    	return (html != null && !html.equals(lastHtml)) ? true : false;
    }
   
    // Starts the specified item by first loading the playlist and then sending the 
    // start message to the player service.
    void playTrackAt(int position)
    {
    	// The playlist's current index is set before the player is loaded, so the player receives
    	// it with the index already moved.
    	if (playlist != null) playlist.setCurrentIndex(position);

    	// The item comes from the list adapter, so an adapter must already be bound; a null item
    	// or unbound player leaves only the index change.
    	AudioItem selectedItem = (AudioItem)getListAdapter().getItem(position);
		if (selectedItem != null && audioService != null)
		{
			// Load the player with the playlist and tell it the position
			// we want it to start playing.
			audioService.setPlaylist(playlist);
			audioService.refresh();
			audioService.setAutoResume(false);
			// The intent uses the service's own play action and class, with the chosen position in
			// TRACK_INDEX.
			Intent playServiceIntent = new Intent
					(audioService.getPlayAction(), null, this, audioService.getClass());
	       	playServiceIntent.putExtra("com.weldenia.ghinwa2016.extra.TRACK_INDEX", position);
	       	startService(playServiceIntent);
	       	// Dropping the cached title view makes updateSeekBar set the new track's title.
	       	trackTitleView = null;
	
	       	// Bind to the player if we aren't bound yet.
			if (!serviceBound) 
			{
				// When not yet bound, the same intent is used to bind; autoCreate is always true
				// here, so BIND_AUTO_CREATE is always passed.
				bindRequested = true;
				boolean autoCreate = true;
				bindService(playServiceIntent, playbackConnection, autoCreate ? BIND_AUTO_CREATE : 0); 
			}
    	    else
		    {
		    	// When already bound the seek bar is refreshed at once; otherwise the connection
		    	// callback is left to do it.
		    	updateSeekBar();
		    }
		}
    }
     
	/** 
	 * Sync the given UI playlist with the player's playlist and then load it
	 * into the player.
	 * 
	 * @param uiPlaylist Current playlist being used by the UI.
	 */
    private void syncPlayerPlaylist(Playlist uiPlaylist)
    {
       	// Carries the player's current track and state into a freshly loaded or expanded playlist,
       	// then hands that playlist to the player.
       	if (audioService != null && uiPlaylist != null)
       	{
       		Playlist playerPlaylist = audioService.getPlaylist();
       		if (playerPlaylist != null)
       		{
       			Playlist.validate();
       			// When the player's playlist is reported the same as the activity's, the index
       			// search below is skipped.
       			if (!playerPlaylist.sameAs(playlist))
       			{
       				// If the two playlists aren't the same, don't try
       				// to merge them.
       				if (!playerPlaylist.matches(uiPlaylist)) return;
       				
       				// Find the player's current item in the newly loaded list.
   					int position = playerPlaylist.getCurrentIndex();
   					// The player's index is trusted only if it is valid and points at the item the
   					// player says is current; otherwise the item is searched for in the new list,
   					// first as an item and then by URI.
   					if (position == -1 || !AudioItem.isSame(playerPlaylist.getItem(position), audioService.getCurrentItem()))
   					{
   						AudioItem current = audioService.getCurrentItem();
   						if (current != null)
   						{
   		    				position = uiPlaylist.indexOf(current);
   		    				if (position == -1)
   		    				{
   		    					// Example: the player is on "a.mp3" at index 4, but the new list
   		    					// has it at index 2; indexOf fails on the new object and
   		    					// indexOfUri returns 2.
   		    					position = uiPlaylist.indexOfUri(current.getUri());
   		    				}
   	        			}
   						else
   						{
   							position = -1;
   						}
   					}
   					// A position of -1 fails isValidIndex, so the UI playlist keeps its own
   					// current index.
   					if (uiPlaylist.isValidIndex(position)) uiPlaylist.setCurrentIndex(position);
       			}
       			
       			// Take over the player's state.
    			uiPlaylist.setPlayerState(audioService.getState());
       		}
       		// Reached when the player has no playlist or its playlist matches; the player then
       		// uses the UI playlist object.
       		audioService.setPlaylist(uiPlaylist);
       		audioService.refresh();
       	}
    }
       
    /**
     * Display the specified message to the user, reusing the toast if there's 
     * already one.
     * 
     * @param msg Message to display.
     */
    private void showMessage(String msg)
    {
    	if (msg != null && msg.length() > 0)
    	{
	    	// The toast is created once with empty text and then only its text is changed.
	    	if (toast == null) toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
	    	if (toast != null)
	    	{
	    		toast.setText(msg);
	            toast.show();
	    	}
    	}
    }
    
    /**
     * Return a translated string describing the specified ringtone type.
     * 
     * @param type Ringtone type specifier.
     * @return Translated string describing the specified type.
     */
    private String describeType(int type)
    {
 		String name;
   		// Maps a RingtoneManager type to its localized name for messages; any other value throws
   		// IllegalArgumentException.
   		switch (type)
    	{
     	case RingtoneManager.TYPE_RINGTONE:
    		name = getString(R.string.ringtone);
    		break;
    	case RingtoneManager.TYPE_NOTIFICATION:
    		name = getString(R.string.notification_sound);
    		break;
    	case RingtoneManager.TYPE_ALARM:
    		name = getString(R.string.alarm_sound);
    		break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);	
    	}
    	return name;
    }
     
    /**
     * Show the specified text in the 'time total' field.
     * 
     * @param time Time value to display.
     */
    private void setTotalTime(String time)
    {
    	// Looked up once and cached; a missing view makes this a no-op.
    	if (totalTimeView == null) totalTimeView = 
    			(TextView)findViewById(R.id.time_total);
    	if (totalTimeView != null) totalTimeView.setText(time);
    }
     
    /**
     * Show the specified text in the 'time current' field.
     * 
     * @param time Time value to display.
     */
    final void setCurrentTime(String time)
    {
		if (currentTimeView == null) currentTimeView = 
				(TextView)findViewById(R.id.time_current);
		if (currentTimeView != null) currentTimeView.setText(time);
    }
    
    /**
     * Ask the playlist manager to expand the playlist.
     */
    final void expandPlaylist()
    {
    	// Asks the playlist manager to rebuild the playlist from the array resources, save it and
    	// broadcast PLAYLIST_EXPANDED or ERROR.
    	Intent expandIntent = new Intent(
    			"com.weldenia.ghinwa2016.Audio85991.PlaylistManager.action.EXPAND", 
    			null,
    			getApplicationContext(),
    			Audio85991_PlaylistManager.class);
    	PlaylistMode mode = getPlaylistMode();
    	RepeatMode loop = getRepeatMode();
   
    	// The builder gets name, source, modes and owner but no tracks; the manager receives the
    	// resource ids as extras instead.
    	Playlist defaultPlaylist = new PlaylistExpander(this)
    		.setName("Audio85991/" + PLAYLIST_NAME)
    		.setSource(PlaylistSource.AUTOMATIC)
    		.setPlaylistMode(mode)
    		.setRepeatMode(loop)
    		.setOwner(getClass().getName())
    		.build();
    	
    	if (defaultPlaylist != null)
    	{
	    	// The playlist is handed over through a static setter, which must happen before the
	    	// intent is sent so the manager finds it.
	    	Audio85991_PlaylistManager.setCurrentPlaylist(defaultPlaylist);
	    	expandIntent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.FILES_RES_ID", FILES);
	    	expandIntent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.TITLES_RES_ID", TITLES);
	    	expandIntent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.DESCRIPTIONS_RES_ID", DESCRIPTIONS);
	    	expandIntent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.TRACK_TYPES_RES_ID", TYPES);
	    	expandIntent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.FILENAME", "Audio85991_playlist.json");
			// Asks the manager to write the expanded playlist to the same file that loadPlaylist
			// reads.
			expandIntent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
	     	startService(expandIntent);
	     	
	     	// Set the refresh action to show progress.
	    	showRefresh();
    	}
    	else
    	{
    		// If the builder returns null, the user is told and the list is rebound with whatever
    		// playlist is already held.
    		Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
    		
    		// Rebind the list with the current playlist.
    		bindListAdapter(getListView());
    	}
    }
     
    /**
     * Set the title of the currently-playing track.
     * 
     * @param title Title to display.
     */
    final void setTrackTitle(String title)
    {
    	// statusText survives rotation through onSaveInstanceState, and a restored value is shown
    	// again in onCreate.
    	statusText = title;
		if (trackTitleView == null) trackTitleView = 
				(TextView)findViewById(R.id.track_title);
		if (trackTitleView != null) trackTitleView.setText(title);
    }

    /**
     * Get the last repeat mode from persisted storage.
     */
	final RepeatMode getRepeatMode()
	{
		// Reads the stored enum name with OFF as default; valueOf never returns null, so the
		// fallbacks below run only when the preferences object is null.
		RepeatMode mode = null;
		SharedPreferences settings = 
			getSharedPreferences("com.weldenia.ghinwa2016.AudioActivity", MODE_PRIVATE);
		if (settings != null)
		{
			String defaultMode = RepeatMode.OFF.name();
			mode = RepeatMode.valueOf(settings.getString(
					"REPEAT_MODE", defaultMode));
		}
		if (mode == null)
		{
			if (playlist != null)
			{
				mode = playlist.getRepeatMode();
			}
			else if (audioService != null)
			{
				mode = audioService.getRepeatMode();
			}
			else
			{
				mode = RepeatMode.OFF;
			}
		}
		return mode;
	}
	
	/**
     * Get the last playlist mode (shuffle or sequential) from persisted storage.
     */
	final PlaylistMode getPlaylistMode()
	{
		// Same lookup as getRepeatMode, with SEQUENTIAL as default; an unknown stored name makes
		// valueOf throw.
		PlaylistMode mode = null;
		SharedPreferences settings = 
			getSharedPreferences("com.weldenia.ghinwa2016.AudioActivity", MODE_PRIVATE);
		if (settings != null)
		{
			String defaultMode = PlaylistMode.SEQUENTIAL.name();
			mode = PlaylistMode.valueOf(settings.getString(
					"PLAYLIST_MODE", defaultMode));
		}
		if (mode == null)
		{
			if (playlist != null)
			{
				mode = playlist.getPlaylistMode();
			}
			else if (audioService != null)
			{
				mode = audioService.getPlaylistMode();
			}
			else
			{
				mode = PlaylistMode.SEQUENTIAL;
			}
		}
		return mode;
	}

    private void saveListPosition()
    {
		// Stores the first visible row and the pixel offset of its top edge, which is negative
		// when the row is partly scrolled off; for row 7 with 20 px hidden this saves listIndex 7
		// and listTop -20, which bindListAdapter passes to setSelectionFromTop.
		int idx = getListView().getFirstVisiblePosition();
		int top = 0;
		View v = getListView().getChildAt(0);
		if (v != null)
		{
			top = v.getTop();
		}
		
		// getPreferences is private to this activity, unlike the named file used for the shuffle
		// and repeat modes.
		SharedPreferences settings = getPreferences(MODE_PRIVATE);
		if (settings != null)
		{
			SharedPreferences.Editor edit = settings.edit();
			if (edit != null)
			{
				edit.putInt("listIndex", idx);
				edit.putInt("listTop", top);
				
				// Save currently playing position too.
				if (playlist != null)
				{
					// The player state is saved as its enum name together with the current index.
					edit.putString("playerState", playlist.getPlayerState().name());
					edit.putInt("currentTrack", playlist.getCurrentIndex());
				}
				edit.commit();
			}
		}
    }
    
	/**
	 * Return true if the class playlist is what's currently playing, false 
	 * otherwise.
	 */
	final boolean isPlayingCurrentPlaylist()
	{
		// False whenever the player is unbound or there is no playlist; otherwise true only if the
		// player's playlist matches this one.
		return (audioService == null || playlist == null || 
				!playlist.matches(audioService.getPlaylist())) ? false : true;
	}
	
    // Stop the blinking and show the current time.
    private void startTicker()
    {
    	// Does nothing until currentTimeView has been looked up; then it stops the ticker and
    	// makes sure the time is visible.
    	if (progressTicker != null && currentTimeView != null)
    	{
    		progressTicker.stop();
			currentTimeView.setVisibility(View.VISIBLE);
    	}
    }
    
	private boolean hasPhoneFeature()
	{
		// Assumes a phone when no TelephonyManager is available; only PHONE_TYPE_NONE counts as no
		// phone.
		boolean hasPhone = true;
   		TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
   		if (tm != null)
   		{
        	int phoneType = tm.getPhoneType();
			if (phoneType == TelephonyManager.PHONE_TYPE_NONE) hasPhone = false;
   		}
   		return hasPhone;
	}
    
	/**
	 * Return intent for sharing.
	 * 
	 * @return Intent for sharing.
	 */
	private Intent createShareIntent()
	{
       	// The text comes from the first source that has one: the player's now-playing text, then
       	// the playlist's current item, then a default naming the theme.
       	String text = "";
       	if (audioService != null && audioService.hasTrack())
    	{
			String title = audioService.getNowPlayingText();
			// The player's "no track" placeholder is not shared as a title.
			if (title != null && title.length() > 0 && 
					!title.equals(getString(R.string.no_track)))
			{
				text = getString(R.string.listening_to, title);
			}

			AudioItem item = audioService.getCurrentItem();
			if (item != null)
			{
				// The URI is appended to the player's text only for items whose showsUri is true,
				// matching nowPlayingText.
				if (item.showsUri())
				{
					if (text.length() > 0) text += " ";
					text += item.getUri();
				}
			}
		}
    	else if (playlist != null  && playlist.getCurrentIndex() != -1)
    	{
    		// Used when the player is unbound or has no track but the playlist has a current
    		// index.
    		text = nowPlayingText(playlist.getCurrentItem());
    	}
       	
    	// If there's no track info to share, share a default text.
    	if (text.length() == 0)
    	{
    		// An empty text falls back to the theme's name inside the "listening to" format.
    		text = getString(R.string.listening_to, ThemeHelper.getThemeName(this, theme));
    	}
		
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		return intent;
	}
	
    /**
     * refreshItem exists only when onCreateOptionsMenu kept the refresh item, so early calls just
     * set the flag.
     */
    private void showRefresh()
    {
    	// Display a progress indicator in place of the refresh button.
		if (refreshItem != null)
		{
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			startProgressWhenReady = false;
		}
		else
		{
			// Show it once onCreateOptionsMenu() has set up the item.
			startProgressWhenReady = true;
		}
    }

    private void resetProgressDisplay()
    {
    	// Puts the seek bar at 0 and the time at "0:00"; used when the player reports Stopped.
    	if (seekBar == null) seekBar = (SeekBar)findViewById(R.id.seekbar);
    	if (seekBar != null) seekBar.setProgress(0);
        setCurrentTime("0:00");
    }

    // Remove the progress indicator from the refresh item.
    final void hideRefresh()
    {
 		if (refreshItem != null) refreshItem.setActionView(null);
		// Clears the pending flag too, so a menu built later does not show progress again.
		startProgressWhenReady = false;
    }

	final void updateSeekBar()
	{
    	// Looked up on every call rather than using the cached field, since onStop sets the field
    	// to null.
    	seekBar = (SeekBar)findViewById(R.id.seekbar);
		if (seekBar != null)
		{
	   		// The bar is enabled only while the player is on this activity's playlist; otherwise
	   		// it is disabled and left as it is.
	   		if (audioService != null && isPlayingCurrentPlaylist())
	    	{
    	    	seekBar.setEnabled(true);
	    		if (audioService.hasTrack())
		    	{
	    	    	// The maximum is the player's duration, in the same unit that
	    	    	// TimeFormatter.format receives for the labels.
	    	    	seekBar.setMax(audioService.getDuration());
	    	    	
	    	    	// Update the title if there isn't one.
	    			if (trackTitleView == null)
	    			{
	    				setTrackTitle(audioService.getNowPlayingText());
	    			}
	    			
	    			// Update current position.
	        		int currentPosition = audioService.getPosition();
	    	    	// -1 stands for an unknown position and shows as 0 and "0:00".
	    	    	if (currentPosition != -1)
	    	    	{
	    		    	seekBar.setProgress(currentPosition);
	    		    	setCurrentTime(TimeFormatter.format(currentPosition));
	    	    	}
	    	    	else
	    	    	{
	    		    	seekBar.setProgress(0);
	    		        setCurrentTime("0:00");
	    	    	}
	
	    	    	// Update total time field.
	    	        int duration = audioService.getDuration();
	    	        // An unknown duration of -1 shows "0:00" as total time.
	    	        if (duration != -1 )
	    	        {
	    	       		setTotalTime(TimeFormatter.format(duration));
	    	        }
	    	        else
	    	        {
	    	       		setTotalTime("0:00");
	    	        }
	    	        if (audioService.isPlaying())
	    	        {
	    	        	// Schedules one run of progressUpdater one second from now, and only while
	    	        	// playing.
	    	        	seekBar.postDelayed(progressUpdater, 1000);
	    	        }
		    	}
	    		else
	    		{
    		    	seekBar.setProgress(0);
	    		}
		    	// A new listener is attached on each call, replacing the previous one.
		    	seekBar.setOnSeekBarChangeListener(new ProgressSeekListenerAlt4(this));
				// The pause button shows while the player is playing, the play button otherwise.
				updatePlayPauseButtons(audioService.isPlaying());
	    	}
	    	else
	    	{
	    		seekBar.setEnabled(false);
	    	}
		}
	}
	
	final void savePlaylistToFile()
	{
		// Sends SAVE for the same JSON file that loadPlaylist reads; the playlist to save is
		// handed over through the static setter first, so the setter must come before the intent
		// is sent.
		Intent saveIntent = 
				new Intent("com.weldenia.ghinwa2016.Audio85991.PlaylistManager.action.SAVE", 
					null,
					this,
					Audio85991_PlaylistManager.class);
		saveIntent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.FILENAME", "Audio85991_playlist.json");
 		Audio85991_PlaylistManager.setCurrentPlaylist(playlist);
		startService(saveIntent);
	}
	
	// Blink the current time while the player is paused.
    void stopTicker()
    {
        if (progressTicker != null) progressTicker.start();
    }
    
	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
   		super.onActivityResult(requestCode, resultCode, data);
    }
	
	@Override public void onBackPressed() 
	{
    	// The hook runs before the default back handling, which may finish the activity.
    	ActivityHooks.onBackPressed(this);
		super.onBackPressed();
	}

    /**
     * Handle click events from the player controls.
     */
    @Override
	public void onClick(View view) 
    {
    	// Routes clicks from the player controls and the two indicator boxes; the buttons send
    	// intents to the player's own actions rather than calling it directly.
    	if (view != null)
    	{
	    	int id = view.getId();
	    	if (id == R.id.play)
	    	{
		    	if (audioService != null)
		    	{
		    		// Play loads this playlist into the player and starts at the playlist's
		    		// current index, or 0 when there is no playlist, with player type 0.
		    		audioService.setPlaylist(playlist);
		    		audioService.refresh();
		   			Intent playServiceIntent = new Intent
		   					(audioService.getPlayAction(), null, this, audioService.getClass());
		   	       	int trackIndex = playlist != null ? playlist.getCurrentIndex() : 0;
		   	       	playServiceIntent.putExtra("com.weldenia.ghinwa2016.extra.TRACK_INDEX", trackIndex);
		   	       	playServiceIntent.putExtra("com.weldenia.ghinwa2016.extra.PLAYER_TYPE", 0);
		   	        startService(playServiceIntent);
		    	}
	    	}
	    	else if (id == R.id.pause)
	    	{
		    	if (audioService != null)
		    	{
		   			// Pause and stop go to the player regardless of which playlist it is playing.
		   			Intent playServiceIntent = new Intent
		   					(audioService.getPauseAction(), null, this, audioService.getClass());
		   	        startService(playServiceIntent);
		    	}
	    	}
	    	else if (id == R.id.stop)
	    	{
		    	if (audioService != null)
		    	{
		   			Intent playServiceIntent = new Intent
		   					(audioService.getStopAction(), null, this, audioService.getClass());
		   	        startService(playServiceIntent);
		    	}
	    	}
	    	else if (id == R.id.prev)
	    	{
	         	// Ask the player to go back if it plays this playlist; otherwise
	         	// just move the playlist's current index.
	    		if (isPlayingCurrentPlaylist())
		    	{
		   			Intent previousIntent = new Intent
		   					(audioService.getPreviousAction(), null, this, audioService.getClass());
		   	        startService(previousIntent);
		    	}
		    	else if (playlist != null)
		     	{
		    		playlist.previous();
			        BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
			    	if (listAdapter != null) listAdapter.notifyDataSetChanged();
		      	}
		    	else
		    	{
		  			Toast.makeText(this, R.string.error_no_playlist, 
		   					Toast.LENGTH_LONG).show();
		    	}
	    	}
	    	else if (id == R.id.next)
	    	{
	         	if (isPlayingCurrentPlaylist())
		    	{
		   			Intent nextIntent = new Intent
		   					(audioService.getNextAction(), null, this, audioService.getClass());
		   	        startService(nextIntent);
		    	}
		    	else if (playlist != null)
		     	{
		 			// A manual advance is marked with AdvanceReason.MANUAL.
		 			playlist.next(AdvanceReason.MANUAL);
			        BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
			    	if (listAdapter != null) listAdapter.notifyDataSetChanged();
		      	}
		    	else
		    	{
		  			Toast.makeText(this, R.string.error_no_playlist, 
		   					Toast.LENGTH_LONG).show();
		    	}
	    	}
			else if (id == R.id.indicator_shuffle_box)
			{
				// Toggles between the two modes; any mode other than SEQUENTIAL switches to
				// SEQUENTIAL.
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL)
				{
					setPlaylistMode(PlaylistMode.SHUFFLE, 
							getString(R.string.audio_shuffle_is_on));
				}
				else
				{
					setPlaylistMode(PlaylistMode.SEQUENTIAL, 
							getString(R.string.audio_shuffle_is_off));
				}
			}
			else if (id == R.id.indicator_repeat_box)
			{
		    	RepeatMode mode = getRepeatMode();
				// Cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF, showing a message
				// for each step.
				switch (mode)
				{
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
				default:
					break;
				}
			}
    	}
    }

    /**
     * Respond to a user's long-touch on the playlist item.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) 
    {
      	boolean handled;
    	// The item id is the adapter position set in onCreateContextMenu; -1 means the item did
    	// not come from that menu and goes to the superclass.
    	int index = item.getItemId();
    	if (index != -1)
    	{
    		// The offset turns the list row back into a playlist position; with an offset of 0,
    		// row 3 is playlist item 3.
    		index += positionOffset;
    		
        	switch (item.getGroupId())
        	{
        	case RINGTONE:
        		// Each allow flag is checked again here, so a disabled action does nothing even if
        		// its group arrives.
        		if (ringtoneAllowed)
        		{
        			setAsSound(index, RingtoneManager.TYPE_RINGTONE);
        		}
    			break;
        	case NOTIFICATION_SOUND:
        		if (notificationAllowed)
        		{
        			setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
        		}
    			break;
        	case ALARM_SOUND:
        		if (alarmAllowed)
        		{
        			setAsSound(index, RingtoneManager.TYPE_ALARM);
        		}
        		break;
        	case SHARE:
        		if (shareAllowed)
        		{
					// Shares the long-pressed item, not the track now playing; nowPlayingText
					// builds the text.
					Intent intent = null;

			       	if (playlist != null)
			       	{
			       		AudioItem selectedItem = playlist.getItem(index);
			       		if (selectedItem != null)
			       		{
					       	String text = nowPlayingText(selectedItem);
					    	// An empty text falls back to the theme-name default used by
					    	// createShareIntent.
					    	if (text.length() == 0)
					    	{
					    		text = getString(R.string.listening_to, 
					    				ThemeHelper.getThemeName(this, theme));
					    	}
					    	intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, text);
			       		}
			       		else
			       		{
				    		Toast.makeText(this, R.string.error_could_not_get_selected_item, 
				    				Toast.LENGTH_LONG).show();
			       		}
		       		}
		       		else
		       		{
			    		Toast.makeText(this, R.string.error_no_playlist, 
			    				Toast.LENGTH_LONG).show();
		       		}
    		
		       		if (intent != null) startActivity(intent);
        		}
        		break;
        	case TRACK_INFO:
        		// Remember the item and show the progress dialog, which
        		// starts retrieving its info.
       			if (playlist != null)
       			{
       	    		AudioItem selectedItem = playlist.getItem(index);
       	    		if (selectedItem != null)
       	    		{
      	    			StreamType type = selectedItem.getMediaType();
               			boolean isStream = type.isLiveStream();
 	    	    		if (isStream)
	    	    		{
           			   		pendingItem = selectedItem;
           	                showDialog(PROGRESS_DIALOG);
           				}
            			else
           				{
           					pendingItem = selectedItem;
  	                	    showDialog(PROGRESS_DIALOG);
           				}
       	    		}
       			}
	    		break;
        	case CACHE:
        		if (playlist != null)
        		{
            		AudioItem selectedItem = playlist.getItem(index); 
            		if (selectedItem != null)
        			{	
            			// Only downloadable items that are not live streams are cached.
            			if (selectedItem.isDownloadable())
            			{
	    			       	if (!selectedItem.getMediaType().isLiveStream())
	    			       	{
	    		        	   	if (cacheService != null) 
	    	        		   	{
	    		        			// A bound cache service is called directly; otherwise a
	    		        			// DOWNLOAD intent starts it with the URI and AUTOPLAY true.
	    		        			cacheService.startDownload(selectedItem.getUri(), false, true);
	    	        		   	}
	    		       			else
	    		       			{
		    			       		// Start the audio cache service if it's not bound.
		    	       	    		Intent downloadService = new Intent(
		    	       	    				"com.weldenia.ghinwa2016.AudioCache.action.DOWNLOAD",
		    	       	    				null,
		    	       	    				getApplicationContext(),
		    	       	    				AudioCacheService.class);
		    	       	   			downloadService.putExtra("com.weldenia.ghinwa2016.extra.FROM_URI", selectedItem.getUri());
		    	       	   			downloadService.putExtra("com.weldenia.ghinwa2016.extra.AUTOPLAY", true);
		    	       	   			startService(downloadService);
	    		       			}
	    			       	}
            			}
        			}
        		}
    			break;
        	case RESTORE:
        		if (playlist != null)
        		{
            		AudioItem selectedItem = playlist.getItem(index); 
            		if (selectedItem != null)
        			{	
            			if (selectedItem.isDownloadable())
            			{
	    			       	if (!selectedItem.getMediaType().isLiveStream())
	    			       	{
	    		        	   	if (cacheService != null) 
	    	        		   	{
	    		        			// Same as caching but with different flags on the direct call
	    		        			// and AUTOPLAY false on the intent.
	    		        			cacheService.startDownload(selectedItem.getUri(), false, false);
	    	        		   	}
	    		       			else
	    		       			{
	    		       	    		// Start the audio cache service if it's not bound.
		       	    				Intent downloadService = new Intent(
		       	    						"com.weldenia.ghinwa2016.AudioCache.action.DOWNLOAD",
		       	    						null,
		       	    						getApplicationContext(),
		       	    						AudioCacheService.class);
	    		       	   			downloadService.putExtra("com.weldenia.ghinwa2016.extra.FROM_URI", selectedItem.getUri());
	    		       	   			downloadService.putExtra("com.weldenia.ghinwa2016.extra.AUTOPLAY", false);
	    		       	   			startService(downloadService);
	    		       			}
	    			       	}
            			}
        			}
        		}
     			break;
         	case SUSPEND:
        		// Cancelling needs a bound cache service; without one this does nothing.
        		if (playlist != null && cacheService != null)
        		{
            		AudioItem selectedItem = playlist.getItem(index);
                   	if (selectedItem != null) 
            		{
               			cacheService.cancelDownload(selectedItem.getUri());
            		}
        		}
        		break;
        	case PLAY:
        		// Play and resume both restart the item through playTrackAt, which reloads the
        		// player with this playlist.
        		playTrackAt(index);
        		break;
        	case RESUME:
        		playTrackAt(index);
        		break;
        	case PAUSE:
        		if (audioService != null && playlist != null)
    			{
    				boolean playing = isPlayingCurrentPlaylist();
        			// Pause and stop act only when the player is on this playlist and the
        			// long-pressed row is the current track.
        			if (playing && playlist.isCurrentIndex(index))
        			{
        				audioService.refresh();
        				audioService.setAutoResume(false);
		   	        	startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
        			}
        		}
        		break;
        	case STOP:
        		if (audioService != null && playlist != null)
    			{
    				boolean playing = isPlayingCurrentPlaylist();
        			if (playing && playlist.isCurrentIndex(index))
        			{
        				audioService.refresh();
        				audioService.setAutoResume(false);
	   	      			startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
        			}
        		}
    			break;
        	case REWIND:
        		if (audioService != null && playlist != null)
        		{
              		boolean cancelDownload = false;
              		boolean playing = isPlayingCurrentPlaylist();
        			// For the current track the player seeks to 0 and the cached progress is
        			// reset; for any other track only the cached progress is reset, and only when
        			// the cache service is bound.
        			if (playing && playlist.isCurrentIndex(index))
    				{
        				// The selected track is the one being played.
        				audioService.refresh();
        				audioService.setAutoResume(false);
        				audioService.seekTo(0);
        	       		if (cacheService != null)
        	    		{
        	    			cacheService.setProgress(playlist.getUri(index), 0);
        	    		}
        		   		cancelDownload = true;
    				}
        	  		// Reset the position the cache service keeps.
       			   	else if (cacheService != null)
    				{
    					cacheService.setProgress(playlist.getUri(index), 0);
    			   		cancelDownload = true;
    				}
        	  		// cancelDownload records whether something changed, and only then are the rows
        	  		// redrawn.
        	  		if (cancelDownload)
        	  		{
    			       	BaseAdapter listAdapter = (BaseAdapter)getListAdapter();
    			    	if (listAdapter != null) listAdapter.notifyDataSetChanged();
        	  		}
        		}
    			break;
        	case DELETE:
        		if (playlist != null)
    			{
            		AudioItem current = playlist.getItem(index);
            		if (current != null)
            		{
        	       		// A bound cache service deletes the file directly; otherwise a DELETE
        	       		// intent starts the service with the URI.
        	       		if (cacheService != null)
        	    		{
        	       			cacheService.deleteCachedFile(current.getUri());
        	    		}
        	       		else
        	       		{
	    		    		// Start the audio cache service if it's not bound.
	    		    		Intent deleteService = new Intent(
	    		    				"com.weldenia.ghinwa2016.AudioCache.action.DELETE",
	    		    				null,
	    		    				getApplicationContext(),
	    		    				AudioCacheService.class);
	    		    		deleteService.putExtra("com.weldenia.ghinwa2016.extra.FROM_URI", current.getUri());
	    		    		startService(deleteService);
        	       		}
              		}
    			}
        		break;
        	default:
        		// Unknown groups go to the superclass and return its answer without setting
        		// handled.
        		return super.onContextItemSelected(item);
        	}
        	handled = true;
    	}
    	else
    	{
    		handled = super.onContextItemSelected(item);
    	}
        return handled;
    }

	@Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        // Sets the list layout; the player controls are then inflated into the ViewStub below it.
        setContentView(R.layout.audio_list);
        
     	ViewStub controls = (ViewStub)findViewById(R.id.music_controls);
     	if (controls != null)
     	{
     		// Inflate the player controls.
     		controls.setLayoutResource(R.layout.music_controls);
     		// With NO_ID the inflated root keeps the id from its own layout, so the lookups by
     		// control id below still work.
     		controls.setInflatedId(View.NO_ID);
     		View controlView = controls.inflate();
     		if (controlView != null)
     		{
       			TextView tv = (TextView)controlView.findViewById(R.id.track_title);
       			if (tv != null)
       			{
    	       		try
    		       	{
    		       		// A color string that fails to parse throws IllegalArgumentException,
    		       		// which is caught so the title keeps its default color.
    		       		tv.setTextColor(ColorParser.parseColor("#bebebe"));
    		       	}
    	       		catch (IllegalArgumentException e)
    	       		{
    	       			// Keep the default color.
    	       		}
       			}
     		}
     		else
     		{
     			// When inflation returns no view the stub is hidden.
     			controls.setVisibility(View.GONE);
     		}
     	}
   
        // Set up the buttons/indicators the user can click.
        if (playButton == null) playButton = (ImageButton)findViewById(R.id.play);
     	// All six controls share this activity as click listener; onClick tells them apart by view
     	// id.
     	if (playButton != null) playButton.setOnClickListener(this);
     	if (pauseButton == null) pauseButton = (ImageButton)findViewById(R.id.pause);
     	if (pauseButton != null) pauseButton.setOnClickListener(this);
      	ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
     	if (prevButton != null) prevButton.setOnClickListener(this);
    	ImageButton nextButton = (ImageButton)findViewById(R.id.next);
     	if (nextButton != null) nextButton.setOnClickListener(this);
     	View indicatorButton = findViewById(R.id.indicator_shuffle_box);
      	if (indicatorButton != null) indicatorButton.setOnClickListener(this);
     	indicatorButton = findViewById(R.id.indicator_repeat_box);
      	if (indicatorButton != null) indicatorButton.setOnClickListener(this);

      	// Look up the theme and apply it to the action bar.
      	if (this.theme == -1) this.theme = ThemeHelper.getThemeId(this);
       	ActionBar actionBar = getSupportActionBar();
     	if (actionBar != null)
    	{
	       	boolean homeAsUp = homeAsUpChecker.shouldUseHomeAsUp(this, "classic");
	       	ThemeHelper.setupActionBar(actionBar, false, homeAsUp);
	       	ThemeHelper.applyTheme(this, actionBar, this.theme);
    	}
	    
        ListView lv = getListView();
        // Long-presses on the list open the menu built in onCreateContextMenu.
        registerForContextMenu(lv);
        
        // Set up the background.
        backgroundView = (ImageView)findViewById(R.id.background_image);
        if (backgroundView != null)
        {
        	ImageLoader.setImage(backgroundView, getResources(), R.drawable.audio85991_background_image);
        }
        
        // Restore the saved state, if any.
        boolean gettingTrackInfo;
        if (savedInstanceState != null)
        {
        	// Restores the track info dialog state saved in onSaveInstanceState, under the same
        	// keys.
        	showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
        	
        	lastHtml = savedInstanceState.getString("LastBad7Html");
        	String message = "got mLastBad7Html: " + lastHtml;
            
        	pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
        	// True when a lookup was in progress at save time or the dialog was showing.
        	gettingTrackInfo = pendingItem != null ? true : showingTrackInfo;
      			
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");   
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");   
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");   
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");   
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");    
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            
           	statusText = savedInstanceState.getString("StatusText");
        	// A restored title is shown at once; setTrackTitle looks up the view itself.
        	if (statusText != null) setTrackTitle(statusText);
            
         	startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
        	needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
	    	playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        else
        {
        	gettingTrackInfo = false;
        }

        // Cleared on every create, so bindListAdapter only starts a track after something sets it
        // again.
        pendingScroll = false;
        // When the manager is idle this decides how to get the playlist; when it is busy, the
        // result will arrive by broadcast.
        if (!Audio85991_PlaylistManager.isLoadingOrExpanding(this))
        {
        	playlistExpandable = Playlist.isExpandable(this, TYPES, FILES);
        	if (playlistExpandable)
        	{
        		// Load the saved playlist; the refresh action shows its progress.
				needRefreshAction = true;
				// A one-day maximum age normally; 0 when the track info dialog or its lookup is
				// being restored.
				long maxAge = (!showingTrackInfo && !gettingTrackInfo) ? 86400000L : 0L;
				loadPlaylist(maxAge);
			}
    		// Build the playlist from the XML resources.
    		else
    		{
    			// A non-expandable playlist is built directly from the four array resources with
    			// the stored modes and bound to the list at once.
    			playlist = new PlaylistExpander(this)
    				.setName("Audio85991/" + PLAYLIST_NAME)
    				.setTracks(this, FILES, TITLES, DESCRIPTIONS, TYPES)
    	    		.setSource(PlaylistSource.AUTOMATIC)
    				.setPlaylistMode(getPlaylistMode())
    	     		.setRepeatMode(getRepeatMode())
    				.setOwner(getClass().getName())
    	        	.build();
    			
				bindListAdapter(lv);
    		}
        }
        else
        {    
        	// On a fresh start while the manager is busy, expandability is computed again; after a
        	// rotation the restored flags are kept.
        	if (savedInstanceState == null)
        	{
        		playlistExpandable = Playlist.isExpandable(this, TYPES, FILES);
 	        	needRefreshAction = playlistExpandable;		
        	}
        	
	    	if (Audio85991_PlaylistManager.isExpanding(this))
	    	{
	    		// Shows progress while an expansion started earlier is still running.
	    		showRefresh();
	    	}
        }
    
    	// Volume keys control the music volume.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityHooks.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));
		
		WindowHelper.apply(this);
		
    	// Remember the display rotation.
        Display display = ((WindowManager)getSystemService(
        		Context.WINDOW_SERVICE)).getDefaultDisplay();
        // The rotation is read once at creation and kept in displayRotation.
        if (display != null) displayRotation = display.getRotation();
    } 

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo info) 
	{
		super.onCreateContextMenu(menu, view, info);
		// The cast holds because the menu was registered on the ListView, which supplies
		// AdapterContextMenuInfo.
		AdapterView.AdapterContextMenuInfo adapterInfo = (AdapterView.AdapterContextMenuInfo)info;
		// Every item added below uses the raw adapter position as its id; the offset is added
		// again in onContextItemSelected.
		int index = adapterInfo.position + positionOffset; 
		
		// An invalid index gives no items at all, so the menu is empty.
		if (playlist != null && playlist.isValidIndex(index))
		{
			AudioItem selectedItem = playlist.getItem(index);
			if (selectedItem != null)
			{
				menu.setHeaderTitle(selectedItem.getTitle());
		   		// Add the option that lets us get track info.
				menu.add(TRACK_INFO, adapterInfo.position, 0, R.string.audio_context_menu_track_info);
			}
			else
			{
				// Use the generic title.
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
	
			// Only offer ringtones on devices that have a phone.
			if (ringtoneAllowed)
			{
	           	boolean hasPhone = hasPhoneFeature();
           		// The ringtone entry is added only on devices with a phone, matching the check in
           		// setAsSound.
           		if (hasPhone) menu.add(RINGTONE, adapterInfo.position, 0, R.string.audio_context_menu_ringtone);
			}
	    	if (notificationAllowed)
			{
         		menu.add(NOTIFICATION_SOUND, adapterInfo.position, 0, R.string.audio_context_menu_notification_sound);
			}
	    	if (alarmAllowed)
			{
         		menu.add(ALARM_SOUND, adapterInfo.position, 0, R.string.audio_context_menu_alarm_sound);
			}
	    	if (shareAllowed)
			{
         		menu.add(SHARE, adapterInfo.position, 0, R.string.audio_context_menu_share);
			}
		}
	}
	
	@Override protected Dialog onCreateDialog(int id) 
	{
		Dialog dialog;
		switch(id) 
		{
		case ABOUT_DIALOG:
			dialog = AboutDialog.createAboutDialog(this);
			break;
		case TRACK_INFO_DIALOG:
		{
	       	// The view is kept so onPrepareDialog can fill it and onSaveInstanceState can read its
	       	// scroll position.
	       	trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
		  
		   	dialog = new AlertDialog.Builder(this)
		   		.setTitle(R.string.track_info_dialog_title)
		   		.setView(trackInfoView)
				.setPositiveButton(android.R.string.ok, new DialogClickListener6(this))
				.setOnCancelListener(new DialogCancelListener6(this))
		   		.create();		
		   	break;
		}
		case PROGRESS_DIALOG:
        	// An indeterminate spinner; canceling it runs TaskCancelListener2 with this activity.
        	dialog = new ProgressDialog(this);
    		ProgressDialog d = (ProgressDialog)dialog;
        	d.setMessage(getString(R.string.getting_track_info));
           	d.setIndeterminate(true);
           	d.setOnCancelListener(new TaskCancelListener2(this));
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
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		
  		// The share provider gets an intent built now, so its text reflects the track at the time
  		// the menu is created.
  		if (shareMenuEnabled)
  		{
          	// Give the share action provider the share intent.
           	MenuItem item = menu.findItem(R.id.share);
          	if (item != null)
          	{                     		
          		ShareActionProvider action = (ShareActionProvider)item.getActionProvider();
          		if (action != null)
          		{
           			action.setShareHistoryFileName(SHARE_HISTORY_FILE_NAME);
        	    	action.setShareIntent(createShareIntent());
          		}
          	}
  		}	
  		else
  		{
  			menu.removeItem(R.id.share);
  		}	
		// The default menu is appended after the list menu, so its refresh item exists for the
		// lookup below.
		inflater.inflate(R.menu.default_options_menu, menu);

		// refreshItem is kept only when a refresh action is needed; otherwise the item is removed
		// and showRefresh just sets its flag.
		if (needRefreshAction)
		{
			// Keep this to swap in/out a progress indicator.
			refreshItem = menu.findItem(R.id.refresh);

			// Show progress now if it was requested before the item existed.
			if (startProgressWhenReady) showRefresh();
		}
		else
		{
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}
		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	protected void onDestroy() 
	{
    	// The hook runs before the superclass tears down the activity.
    	ActivityHooks.onDestroy(this);
		super.onDestroy();
		
		AudioService service = audioService;
		// A running lookup is canceled with interruption so it does not report to a destroyed
		// activity.
		if (trackInfoTask != null)
		{
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingItem = null;
		audioService = null;
		
		// The background drawable is detached from the view before the reference is dropped.
		if (backgroundView != null) 
		{ 
			backgroundView.setImageDrawable(null);
			backgroundView.setBackgroundDrawable(null);
			backgroundView = null;
		}
	}
    
	// Called if the user selects an item from the list.
    @Override
    protected void onListItemClick (ListView l, View v, int position, long id) 
    {
    	// The offset maps a list row to a playlist position; a negative result is ignored.
    	int index = position + positionOffset;
    	   	
    	if (index >= 0)
    	{	
    		playTrackAt(index);
    	}
    	super.onListItemClick(l, v, position, id);
    }
	
    @Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		int id = item.getItemId();
		boolean responded = false;
   		// Stop goes to the player whatever playlist it plays, and is marked handled even without a
   		// player.
   		if (id == R.id.stop)
		{
			if (audioService != null)
			{
		  		Intent playServiceIntent = new Intent
		   					(audioService.getStopAction(), null, this, audioService.getClass());
	  			startService(playServiceIntent);
			}
			responded = true;
		}
   		else if (id == R.id.refresh)
		{
			// The scroll position is saved first so the rebound list returns to the same place
			// after expansion.
			saveListPosition();
			expandPlaylist();
			responded = true;
		}
   		else if (id == R.id.share)
		{
  			startActivity(createShareIntent());
			responded = true;
		}
   		else if (id == R.id.shuffle_mode_on)
   		{
   			// Shuffle choices leave responded false, so the item is also offered to ThemeHelper
   			// and the superclass.
   			setPlaylistMode(PlaylistMode.SHUFFLE, null);
   		}
   		else if (id == R.id.shuffle_mode_off)
   		{
   			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
   		}
   		else if (id == R.id.repeat_mode_off)
		{
			// Repeat choices are handled only with a playlist; without one they fall through.
			if (playlist != null) 
			{
	   			setRepeatMode(RepeatMode.OFF, null);
	   			responded = true;
			}
		}
		else if (id == R.id.repeat_mode_single)
		{
			if (playlist != null) 
			{
	   			setRepeatMode(RepeatMode.ONE_TRACK, null);
	   			responded = true;
			}
		}
		else if (id == R.id.repeat_mode_all)
		{
			if (playlist != null) 
			{
	   			setRepeatMode(RepeatMode.ALL_TRACKS, null);
	   			responded = true;
			}
		}
	   	else if (id == R.id.goto_current_track)
		{
			boolean haveTrack = false;
			if (playlist != null)
			{
				AudioService service = audioService;
				// isPlayingCurrentPlaylist is true only with a bound player, so service is
				// non-null when getCurrentItem is called.
				if (isPlayingCurrentPlaylist() && service.getCurrentItem() != null)
				{
					getListView().setSelection(playlist.indexOfUri(service.getCurrentItem().getUri()));
					haveTrack = true;
				}
			}
		   	
		   	// If no current track, tell user.
			if (!haveTrack)
			{
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			}
   			responded = true;
		}
		// Unhandled items go to ThemeHelper first and then to the superclass.
		return responded || ThemeHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
	}
	 
    @Override
	protected void onPause() 
	{
    	ActivityHooks.onPause(this);
    	super.onPause();
    	// The list position is saved every time the activity pauses, so bindListAdapter can
    	// restore it.
    	saveListPosition();
    	retainingInstance = false;
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) 
	{
		super.onPrepareDialog(id, dialog);
		
		if (id == TRACK_INFO_DIALOG)
		{
    		// The fields are filled only while showingTrackInfo is set and the dialog view exists.
    		// Each of the five sections has a heading, a divider line and a text view, shown or
    		// hidden together depending on whether its value is non-empty.
    		if (showingTrackInfo && trackInfoView != null)
    		{
    			// Fill the dialog's fields with the saved info, hiding the
    			// fields that have none.
        		TextView tv = (TextView)trackInfoView.findViewById(R.id.title_text);
        		if (tv != null)
				{
        			if (trackInfoTitle != null && trackInfoTitle.length() > 0)
        			{
        				tv.setText(trackInfoTitle);
        			}
        			else
        			{	
        				// An empty title shows the "no title" placeholder instead of hiding the
        				// row.
        				tv.setText(getString(R.string.track_has_no_title));
        			}
				}
        		View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
        		View artistLine = trackInfoView.findViewById(R.id.artist_line);
        		tv = (TextView)trackInfoView.findViewById(R.id.artist_text);
  	    		if (trackInfoArtist != null && trackInfoArtist.length() > 0)
        		{
        			if (artistHeading != null) artistHeading.setVisibility(View.VISIBLE);
        			if (artistLine != null) artistLine.setVisibility(View.VISIBLE);
            		if (tv != null)
    				{
                		tv.setText(trackInfoArtist);
                		tv.setVisibility(View.VISIBLE);
    				}
        		}
        		else
        		{
        			if (artistHeading != null) artistHeading.setVisibility(View.GONE);
        			if (artistLine != null) artistLine.setVisibility(View.GONE);
            		if (tv != null) tv.setVisibility(View.GONE);
        		}
   
        		View albumHeading = trackInfoView.findViewById(R.id.album_heading);
        		View albumLine = trackInfoView.findViewById(R.id.album_line);        		
        		tv = (TextView)trackInfoView.findViewById(R.id.album_text);
        		if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
        		{
        			if (albumHeading != null) albumHeading.setVisibility(View.VISIBLE);
        			if (albumLine != null) albumLine.setVisibility(View.VISIBLE);
        			if (tv != null)
        			{
        				tv.setText(trackInfoAlbum);
        				tv.setVisibility(View.VISIBLE);
        			}
        		}
        		else
        		{
        			if (albumHeading != null) albumHeading.setVisibility(View.GONE);
        			if (albumLine != null) albumLine.setVisibility(View.GONE);
        			if (tv != null) tv.setVisibility(View.GONE);
        		}
        		
        		View yearHeading = trackInfoView.findViewById(R.id.year_heading);
        		View yearLine = trackInfoView.findViewById(R.id.year_line);
        		tv = (TextView)trackInfoView.findViewById(R.id.year_text);
        		if (trackInfoYear != null && trackInfoYear.length() > 0)
        		{
        			if (yearHeading != null) yearHeading.setVisibility(View.VISIBLE);
        			if (yearLine != null) yearLine.setVisibility(View.VISIBLE);
          			if (tv != null)
        			{
          				tv.setText(trackInfoYear);
          				tv.setVisibility(View.VISIBLE);
        			}
        		}
        		else
        		{
        			if (yearHeading != null) yearHeading.setVisibility(View.GONE);
        			if (yearLine != null) yearLine.setVisibility(View.GONE);
        			if (tv != null) tv.setVisibility(View.GONE);
        		}
        		
        		View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
        		View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
        		tv = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
        		if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
        		{
        			if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.VISIBLE);
        			if (shoutcastLine != null) shoutcastLine.setVisibility(View.VISIBLE);
         			if (tv != null)
        			{
         				tv.setText(trackInfoShoutcast);
         				tv.setVisibility(View.VISIBLE);
        			}
        		}
        		else
        		{
        			if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.GONE);
        			if (shoutcastLine != null) shoutcastLine.setVisibility(View.GONE);
        			if (tv != null) tv.setVisibility(View.GONE);
        		}
    						
        		View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
        		View descriptionLine = trackInfoView.findViewById(R.id.description_line);
        		tv = (TextView)trackInfoView.findViewById(R.id.description_text);
        		if (trackInfoDescription != null && trackInfoDescription.length() > 0)
        		{
        			if (descriptionHeading != null) descriptionHeading.setVisibility(View.VISIBLE);
        			if (descriptionLine != null) descriptionLine.setVisibility(View.VISIBLE);
        			if (tv != null)
        			{
        				tv.setText(trackInfoDescription);
        				tv.setVisibility(View.VISIBLE);
        				
        				// Scroll once the layout has settled.
        				ScrollView sv = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
        				if (sv != null)
        				{
            				// Scrolling is posted so it runs after the dialog has laid out its
            				// text.
            				sv.post(new ScrollToPositionTask2(this, sv));
        				}
        			}
        		}
        		else
        		{
        			if (descriptionHeading != null) descriptionHeading.setVisibility(View.GONE);
        			if (descriptionLine != null) descriptionLine.setVisibility(View.GONE);
        			if (tv != null) tv.setVisibility(View.GONE);
        		}
        	}
		}
		// Get the media info for the pending item.
   		else if (id == PROGRESS_DIALOG)
   		{
   			// The lookup task is chosen by item type: live streams query their link, assets read
   			// their file and other items read their URI; with no pending item an error is posted.
   			AudioItem item = pendingItem;
   			if (item != null)
        	{
       			StreamType type = item.getMediaType();
       			boolean isStream = type.isLiveStream();
           		if (isStream)
        		{
					// Don't query a link that already gave bad results.
					String address = item.getUri();
					// A link equal to lastHtml, or a null one, is not queried and gets empty
					// metadata at once.
					if (isNewHtml(item.getUri()))
					{
						pendingItem = item;
						PlayerCallback callback = new PlayerCallback(this, item);
	           			UrlInfoTask td = new UrlInfoTask(callback);
	           			// The task is stored so onDestroy can cancel it.
	           			trackInfoTask = td;
	           			td.execute(address);
					}
					else
					{
						postTrackInfo(item, StreamMetadata.empty());
					}
        		}
        		else
        		{
           	        pendingItem = item;
           	        TrackInfoCallback12 callback = new TrackInfoCallback12(this, item);
           			if (item.isAsset())
       				{
           				// Read the metadata from the asset file.
          				MetadataLoadTask td = new MetadataLoadTask(callback);
           				trackInfoTask = td;
           				try 
	           			{
		           			String assetName = item.getUri();
		            		String dir = playlist != null ? playlist.getFolder() : null;
		            		// Asset names are relative to the playlist folder when one is set;
		            		// folder "tracks" and URI "a.mp3" give "tracks/a.mp3".
		            		if (dir != null && !"".equals(dir)) assetName = dir + "/" + assetName;
			           		AssetFileDescriptor descriptor = getAssets().openFd(assetName);
			           		td.execute(descriptor);
    		        	} 
		           		catch (IOException e) 
		           		{
			           		// If the asset can't be opened, the lookup state is cleared and
			           		// TrackReadyTask is posted instead of a task result.
			           		e.printStackTrace();
			    			trackInfoTask = null;
   			    			pendingItem = null;
	 	            		if (handler != null) handler.post(new TrackReadyTask(this, item));
		           		}
           			}
           			else
           			{
           				// Other items are read from their URI by a StreamInfoTask.
           				StreamInfoTask td = new StreamInfoTask(callback);
           				trackInfoTask = td;
           				td.execute(item.getUri());
           			}
        		}
        	}
        	else if (handler != null)
        	{
        		// With no pending item there is nothing to look up, so an error runnable is posted
        		// to the handler.
        		handler.post(new TrackInfoErrorTask3(this));
        	}
      }
   }
    
    @Override
	public boolean onPrepareOptionsMenu(Menu menu) 
	{
     	// Set shuffle on/off indicator.
    	MenuItem shuffle = menu.findItem(R.id.shuffle_mode);
    	if (shuffle != null)
		{
       		SubMenu shuffleMenu = shuffle.getSubMenu();
    	  	if (shuffleMenu != null)
			{
    		 	// Checks the submenu entry that matches the stored playlist mode.
    		 	shuffle = shuffleMenu.findItem(getPlaylistMode() == 
           				PlaylistMode.SEQUENTIAL ? 
           				R.id.shuffle_mode_off : 
           				R.id.shuffle_mode_on);
    			if (shuffle != null) shuffle.setChecked(true);
			}
		}
      
    	// Check the item for the current repeat mode.
		MenuItem loop = menu.findItem(R.id.repeat_mode);
    	if (loop != null)
		{
    		SubMenu loopMenu = loop.getSubMenu();
    		if (loopMenu != null)
			{
    			RepeatMode playerMode = getRepeatMode();
   				int id;
    			// Maps each repeat mode to its submenu entry; unknown modes check "off".
    			switch (playerMode)
    			{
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
    			loop = loopMenu.findItem(id);
    			if (loop != null) loop.setChecked(true);
			}
		}
		
		return super.onPrepareOptionsMenu(menu);
	}
	
    @Override
	protected void onRestart() 
	{
		super.onRestart();
		// Only an expandable playlist is refreshed on restart.
		if (playlistExpandable)
		{
			// Reload or expand the playlist depending on the manager's state.
			ActivityHooks.onRestart();
			PlaylistStatus status = Audio85991_PlaylistManager.readStatus(this);
    		// EXPANDED runs the expansion again, SAVED reloads the file with a one-day maximum
    		// age, and other statuses do nothing.
    		if (status == PlaylistStatus.EXPANDED)
    		{
    			expandPlaylist();
    		}
    		else if (status == PlaylistStatus.SAVED)
    		{
    			long maxAge = 86400000L;
    			loadPlaylist(maxAge);
    		}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) 
	{
		super.onRestoreInstanceState(savedInstanceState);
        // Kept until onResume, which gives it to the ListView and clears it.
        listState = savedInstanceState.getParcelable("listState");
	}
    
    @Override 
    protected void onResume()
    {
    	super.onResume();
    	
		if (listState != null)
		{
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		
    	ActivityHooks.onResume(this);
    }

	@Override
	public Object onRetainNonConfigurationInstance() 
	{
		// Set when the activity is being recreated for a configuration change; onPause clears it.
		retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}
	
	@Override
    public void onSaveInstanceState(Bundle outState) 
    {
        super.onSaveInstanceState(outState);
        
        // The list's own state is saved alongside the preference-based position from
        // saveListPosition.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        
        // Save the item whose info is being retrieved.
        if (pendingItem != null) outState.putParcelable("GettingTrackInfo", pendingItem);
        outState.putString("LastBad7Html", lastHtml);
        
        // Save the dialog state.
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll position is read from the live dialog only while it is shown; otherwise the
        // earlier value is not written.
        if (showingTrackInfo && trackInfoView != null)
        {
     		View sv = trackInfoView.findViewById(R.id.scrollview);
     		if (sv != null) 
     		{
     			trackInfoScrollY = sv.getScrollY();
     			outState.putInt("TrackInfoScrollY", trackInfoScrollY);
     		}
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);		
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        
        // Save status text.
        outState.putString("StatusText", statusText);
    }
	
	@Override protected void onStart() 
	{
		super.onStart();

    	ActivityHooks.onStart(this);
    	
		final ActionBar actionBar = getSupportActionBar();
    	// The action bar is updated with the theme looked up in onCreate.
    	ThemeHelper.updateActionBar(actionBar, theme);

       	// Get the stream type in case it was modified in the preferences.
       	streamType = PodcastPreferences.getStreamType(this);
       	
        // Start the service and bind so we can set up the UI with the
        // current track if there is one.
        if (!serviceBound && !bindRequested)
        {
			bindRequested = true;
        	Intent playServiceIntent = new Intent
        			("com.weldenia.ghinwa2016.audio.action.START", null, this, AudioService.class);
        	playServiceIntent.putExtra("com.weldenia.ghinwa2016.extra.PLAYER_TYPE", 0);
			boolean autoCreate = true;
			bindService(playServiceIntent, playbackConnection, 
					autoCreate ? BIND_AUTO_CREATE : 0);
        }
        	
        // Receiver for the player's broadcasts.
        if (playbackReceiver == null)
        {
        	// Player broadcasts: state, now-playing text, position, track change and error.
        	IntentFilter intentFilter = new IntentFilter("com.weldenia.ghinwa2016.broadcast.STATE_CHANGED");
        	intentFilter.addAction("com.weldenia.ghinwa2016.broadcast.NOW_PLAYING_TEXT_CHANGED");
        	intentFilter.addAction("com.weldenia.ghinwa2016.broadcast.POSITION_CHANGED");
           	intentFilter.addAction("com.weldenia.ghinwa2016.broadcast.TRACK_CHANGED");
        	intentFilter.addAction("com.weldenia.ghinwa2016.broadcast.ERROR");
    	   	intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

        	playbackReceiver = new AudioServiceReceiver(this);
        	if (playbackReceiver != null) registerReceiver(playbackReceiver, intentFilter);
        }
	   	
    	// Receiver for the set-as-ringtone operation.
       	if (ringtoneReceiver == null)
    	{
	       	// Replies from SetRingtoneService.
	       	IntentFilter intentFilter = new IntentFilter("com.weldenia.ghinwa2016.SetRingtoneService.RINGTONE_SET");
	       	intentFilter.addAction("com.weldenia.ghinwa2016.SetRingtoneService.ERROR");
	    	intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
	    	ringtoneReceiver = new SetRingtoneReceiver(this);
	    	if (ringtoneReceiver != null) registerReceiver(ringtoneReceiver, intentFilter);
    	}
       	
		// Receiver for the playlist manager.
		if (playlistReceiver == null)
		{
	       	// Playlist manager replies; a reply is handled only while the activity is between
	       	// onStart and onStop.
	       	IntentFilter intentFilter = new IntentFilter("com.weldenia.ghinwa2016.Audio85991.PlaylistManager.broadcast.PLAYLIST_LOADED");
	       	intentFilter.addAction("com.weldenia.ghinwa2016.Audio85991.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
	       	intentFilter.addAction("com.weldenia.ghinwa2016.Audio85991.PlaylistManager.broadcast.PLAYLIST_SAVED");
	       	intentFilter.addAction("com.weldenia.ghinwa2016.Audio85991.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
	       	intentFilter.addAction("com.weldenia.ghinwa2016.Audio85991.PlaylistManager.broadcast.ERROR");
	       	intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
	       	playlistReceiver = new PlaylistManagerReceiver(this);
	       	if (playlistReceiver != null) registerReceiver(playlistReceiver, intentFilter);
		}
	       	   	
       	// Refreshes the seek bar with whatever the player already knows.
       	updateSeekBar();
	}	
	
	@Override protected void onStop() 
	{
		super.onStop();
    	
		// Save an expandable playlist unless it's already saved.
		if (playlistExpandable && !Audio85991_PlaylistManager.isSavingOrExpanding(this))
	    {
	    	savePlaylistToFile();
	    }
		
		if (trackInfoRefresh != null)
    	{
    		trackInfoRefresh.cancel(true);
    		trackInfoRefresh = null;
    	}
		
		// Unbinds only when bound, and then clears bindRequested so the next onStart binds again.
		if (serviceBound) 
		{
			unbindService(playbackConnection);
			serviceBound = false;
			bindRequested = false;
		}
		if (playbackReceiver != null)
		{
			unregisterReceiver(playbackReceiver);
			playbackReceiver = null;
		}
		if (ringtoneReceiver != null)
		{
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistReceiver != null)
    	{
        	unregisterReceiver(playlistReceiver);
        	playlistReceiver = null;
    	}
	
		// Cached views are dropped so they are looked up again after the next start.
		trackTitleView = null;
		seekBar = null;
   
   		// Remove the progress indicator from the refresh item.
		hideRefresh();
    	
    	ActivityHooks.onStop(this);
	}
	
    @Override protected void onUserLeaveHint()
    {
		AudioService service = audioService;
    }

	/**
	 * Handles broadcasts from the audio service and updates the player views.
	 */
	public static class AudioServiceReceiver extends BroadcastReceiver
	{
		/**
		 * Holds the activity so each broadcast can update its views and fields directly.
		 */
		final Audio85991 audio;
		
		public AudioServiceReceiver(Audio85991 audio)
		{
			super();
			this.audio = audio;
		}
		
		@Override public void onReceive(Context context, Intent intent)
		{
	    	String action = intent.getAction();
	    	
	    	// Only react while the player plays this activity's playlist.
	    	if (audio.isPlayingCurrentPlaylist())
	    	{
		    	if ("com.weldenia.ghinwa2016.broadcast.STATE_CHANGED".equals(action))
		    	{
		       		String stateName = intent.getStringExtra("com.weldenia.ghinwa2016.extra.STATE");
		       		intent.getIntExtra("com.weldenia.ghinwa2016.extra.PLAYER_TYPE", 0);
		       		// valueOf throws if the STATE extra is missing or names no PlayerState
		       		// constant.
		       		PlayerState state = PlayerState.valueOf(stateName);
		       		switch (state)
		       		{
		       		// Preparing shows the new title, the pause button and time "0:00" with the
		       		// seek bar at 0.
		       		case Preparing:    
		 	    		if (audio.audioService != null)
		 	    		{
		 	    			audio.setTrackTitle(audio.audioService.getNowPlayingText());
		 	    		}
		       			audio.updatePlayPauseButtons(true);
		       			audio.startTicker();
		       			if (audio.seekBar != null) audio.seekBar.setProgress(0);
		       			audio.setCurrentTime("0:00");
		       			break;
		       		case Stopped:
		 	    		audio.resetProgressDisplay();
		        		audio.updatePlayPauseButtons(false);
		       			audio.startTicker();
		 	    		// On stop the title is cleared unless it already shows the "no track"
		 	    		// text.
		 	    		if (audio.statusText != null && !audio.statusText.equals(audio.getString(R.string.no_track)))
		 	    		{
		 	    			audio.setTrackTitle("");
		 	    		}
		       			break;
		       		case Playing:
       		       		audio.updateSeekBar();          
		       			audio.updatePlayPauseButtons(true);
		       			audio.startTicker();
		       			break;
		       		// Paused shows the play button and starts the blinking time.
		       		case Paused:
		         		audio.updatePlayPauseButtons(false);
	          			audio.stopTicker();
	          			break;
	          		default:
	          			break;
		       		}
		       		// Rows are redrawn after every state change so the list shows the new state.
		       		BaseAdapter listAdapter = (BaseAdapter)audio.getListAdapter();
		       		if (listAdapter != null) listAdapter.notifyDataSetChanged();
		    	}
		    	else if ("com.weldenia.ghinwa2016.broadcast.POSITION_CHANGED".equals(action))
		    	{
	        		if (audio.seekBar != null)
	        		{
	        			// The position is applied only when the seek bar has been looked up; a
	        			// missing extra gives 0.
	        			int position = intent.getIntExtra("com.weldenia.ghinwa2016.extra.SEEK_POSITION", 0);
	        			audio.seekBar.setProgress(position);
	        			audio.setCurrentTime(TimeFormatter.format(position));
	        		}
		    	}
		    	else if ("com.weldenia.ghinwa2016.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
		    	{
		    		String text = intent.getStringExtra("com.weldenia.ghinwa2016.extra.NOW_PLAYING_TEXT");
		       		// An empty or missing text shows the "no track" placeholder.
		       		if (text == null || text.length() == 0)
	           		{
		       			text = audio.getString(R.string.no_track);
	           		}
		    		else 
		    		{
		    			// Clear the title while the player is stopped.
		    			if (audio.audioService != null)
		    			{
		    				// While the player is stopped, a new text clears the title unless it
		    				// already shows the placeholder.
		    				if (audio.audioService.getState() == PlayerState.Stopped && 
		    						audio.statusText != null && !audio.statusText.equals(audio.getString(R.string.no_track)))
		    				{
		    					text = "";
		    				}
		    			}
		    		}
		    		audio.setTrackTitle(text);
		    	}
		    	else if ("com.weldenia.ghinwa2016.broadcast.TRACK_CHANGED".equals(action))
		    	{
		    		// Nothing to do.
		    	}
		    	else if ("com.weldenia.ghinwa2016.broadcast.ERROR".equals(action))
		    	{
		       		String message = intent.getStringExtra("com.weldenia.ghinwa2016.extra.ERROR_MESSAGE");
		       		// A non-null error message replaces the track title.
		       		if (message != null)
		       		{
    	       			audio.setTrackTitle(message);
		       		}
		    	}
	    	}
		}
	}
	
	/**
	 * Receives the replies of SetRingtoneService.
	 */
	public static class SetRingtoneReceiver extends BroadcastReceiver
	{
		final Audio85991 audio;
		
		public SetRingtoneReceiver(Audio85991 audio)
		{
			super();
			this.audio = audio;
		}
		
		@Override public void onReceive(Context context, Intent intent)
		{
	       	String action = intent.getAction();
	    	if ("com.weldenia.ghinwa2016.SetRingtoneService.RINGTONE_SET".equals(action))
	    	{
	    		// Nothing to do.
	    	}
	    	else if ("com.weldenia.ghinwa2016.SetRingtoneService.ERROR".equals(action))
	    	{
	    		// Nothing to do.
	    	}
		}
	}
	
	/**
	 * Handles broadcasts from the playlist manager (loaded, not loaded, 
	 * saved, expanded, error).
	 */
	public static class PlaylistManagerReceiver extends BroadcastReceiver
	{
		final Audio85991 audio;
		
		public PlaylistManagerReceiver(Audio85991 audio)
		{
			super();
			this.audio = audio;
		}
		
		@Override public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if ("com.weldenia.ghinwa2016.Audio85991.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
			{
				// Reload the player too unless it plays another playlist.
				boolean samePlaylist = true;
				// samePlaylist is false when the player is unbound or holds a playlist that
				// doesn't match; a player with no playlist counts as same.
				if (audio.audioService == null || (audio.audioService.getPlaylist() != null 
						&& !audio.audioService.getPlaylist().matches(audio.playlist)))
				{
					samePlaylist = false;
				}
				
				// Keep the user's shuffle and loop modes.
	    		RepeatMode loop = audio.getRepeatMode();
				PlaylistMode mode = audio.getPlaylistMode();
				
				// Replace the playlist with the loaded version.
				Playlist playlist = Audio85991_PlaylistManager.getCurrentPlaylist();
				// Without a playlist from the manager nothing changes.
				if (playlist != null)
				{
					audio.playlist = playlist;
					audio.playlist.setRepeatMode(loop);
					audio.playlist.setPlaylistMode(mode);
					
					audio.syncPlayerPlaylist(audio.playlist);
		 			audio.bindListAdapter(audio.getListView());
	     			audio.updateShuffleIndicator(audio.getPlaylistMode());
					audio.updateRepeatIndicator(audio.getRepeatMode());
					
	    			// The loaded playlist is written back to its file through the manager.
	    			audio.savePlaylistToFile();
					
					// Only a player on this playlist, or with none, gets the new playlist;
					// samePlaylist true implies a bound player.
					if (samePlaylist)
					{
						audio.audioService.setPlaylist(audio.playlist);
						audio.audioService.refresh();
					}
					audio.updateSeekBar(); 
					
					if (audio.audioService != null)
					{
						if (audio.isPlayingCurrentPlaylist())
						{
							if (audio.audioService.getState() == PlayerState.Paused)
							{
								// A player paused on this playlist gets the blinking time again
								// after the reload.
								audio.stopTicker();
							}
						}
					}
				}
			}
			else if ("com.weldenia.ghinwa2016.Audio85991.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
			{
				// A missing or too old file leads to a fresh expansion.
				audio.expandPlaylist();
			}
			else if ("com.weldenia.ghinwa2016.Audio85991.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
			{
				// Reload the player too unless it plays another playlist.
				boolean samePlaylist = true;
				if (audio.audioService == null || (audio.audioService.getPlaylist() != null 
						&& !audio.audioService.getPlaylist().matches(audio.playlist)))
				{
					samePlaylist = false;
				}

				// Keep the user's shuffle and loop modes.
	    		RepeatMode loop = audio.getRepeatMode();
				PlaylistMode mode = audio.getPlaylistMode();
				
				// Replace the playlist with the expanded version.
				Playlist playlist = Audio85991_PlaylistManager.getCurrentPlaylist();
				if (playlist != null)
				{
					audio.playlist = playlist;
					audio.playlist.setRepeatMode(loop);
					audio.playlist.setPlaylistMode(mode);
					
					audio.syncPlayerPlaylist(audio.playlist);
		 			audio.bindListAdapter(audio.getListView());
	     			audio.updateShuffleIndicator(audio.getPlaylistMode());
					audio.updateRepeatIndicator(audio.getRepeatMode());
					
					if (samePlaylist)
					{
						audio.audioService.setPlaylist(audio.playlist);
						audio.audioService.refresh();
					}
				}
		    	// Progress is hidden whether or not a playlist came back.
		    	audio.hideRefresh();
			}
			else if ("com.weldenia.ghinwa2016.Audio85991.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
			{
				// Nothing to do.
			}
			else if ("com.weldenia.ghinwa2016.Audio85991.PlaylistManager.broadcast.ERROR".equals(action))
			{
		       	String status = intent.getStringExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.STATUS");
		       	if (status != null)
		       	{
		       		// valueOf throws on an unknown STATUS; only ERROR_EXPANDING is acted on, by
		       		// hiding the progress indicator.
		       		PlaylistStatus setStatus = PlaylistStatus.valueOf(status);
		       		switch (setStatus)
		       		{
		       		case ERROR_EXPANDING:
		       			// The expand failed, so stop showing progress.
			       		audio.hideRefresh();
		       			break;
		       		default:
		       			break;
		       		}
		       	}
			}
		}
	}
	
	/**
	 * Receiver for broadcasts from the audio cache service.
	 */
	public static class AudioCacheServiceReceiver extends BroadcastReceiver 
	{
		Audio85991 audio;
		
		@Override public void onReceive(Context context, Intent intent) 
		{
		}
	}
}
