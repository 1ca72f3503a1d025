/*
 * Shows the tracks of one playlist in a list with play, pause, stop, previous, next, shuffle,
 * repeat and seek controls, and drives a separate playback service that does the actual playing. A
 * playlist is either built at once from resource arrays in onCreate or loaded or expanded by the
 * playlist manager service, which answers with broadcasts that PlaylistManagerReceiver turns into
 * a new playlist, a refreshed adapter and a synchronized service. User actions become either
 * direct calls on the bound AudioService or Intents started at it, while AudioServiceReceiver
 * keeps the seek bar, time labels, buttons and title in step with the service. Shuffle and repeat
 * modes are kept in shared preferences and pushed to both the displayed and the service's
 * playlist. Binding and receiver registration happen in onStart and are undone in onStop, which
 * also saves the playlist.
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
 * Most state is package-private so the nested receivers and the helper runnables, listeners and
 * tasks that are built with this activity can read and write it directly. Several view fields are
 * found lazily and cleared in onStop, so code must look them up again before use rather than
 * assume they are set.
 */
public class Audio63253 extends SherlockListActivity implements View.OnClickListener {
  /**
   * Load, save and expand requests all pass this same name to the playlist manager, so a load
   * reads back the file that the last save or save-after-expand wrote.
   */
  private static final String SAVE_FILENAME = "Audio63253_playlist.json";
  
  // Dialog box IDs
  static final int HELP_DIALOG = 0;
  /**
   * Used with showDialog: onCreateDialog builds the dialog for each ID and onPrepareDialog fills
   * in or starts the work for TRACK_INFO_DIALOG and TRACK_INFO_PROGRESS each time one is shown.
   */
  static final int TRACK_INFO_DIALOG = 2;
  static final int TRACK_INFO_PROGRESS = 3;
  
  // Handler for Runnable
  private final Handler handler = new Handler();
  
  /**
   * Set true in onRetainNonConfigurationInstance and reset to false in onPause.
   */
  private boolean retainingInstance;                        // True if we're retaining our state on the next activity instance
  /**
   * Written in onSaveInstanceState and onRestoreInstanceState, then applied to the ListView and
   * cleared in onResume, so the scroll state is restored only once per recreation.
   */
  private Parcelable listState;                             // ListView state for save/restore
  
  /**
   * Null until onCreate builds it or a PLAYLIST_LOADED or PLAYLIST_EXPANDED broadcast installs the
   * manager's playlist, so nearly every method checks it first.
   */
  Playlist playlist;  // The actual folder or playlist being used
  /**
   * -1 means no theme chosen yet; onCreate fills it from ThemeHelper only in that case.
   */
  int activity = -1;  // Theme index
      
  private boolean playlistIsExpandable;                     // TRUE if the playlist is expandable, which makes the list load asynchronously
  /**
   * onCreate resets this to false; when it is true, updateListAdapter may start track 0 and then
   * clears it, so that check runs at most once.
   */
  boolean restorePending;                                   // TRUE if we need to synchronize service and list-view after the first reload
  private AudioServiceReceiver audioServiceReceiver;        // Our receiver for requests from the playback service
  private SetRingtoneReceiver setRingtoneReceiver;          // Our receiver to be notified when the ringtone has been set
  private PlaylistManagerReceiver playlistManagerReceiver;  // Our receiver for requests from the playlist manager

  boolean blinkVisible = false;
  private MenuItem refreshItem;                             // Refresh action, replaced by a progress view while busy
  /**
   * Lets a busy indicator requested before the options menu exists be shown later:
   * onCreateOptionsMenu calls showProgress again when this is set, and it is saved across
   * recreation.
   */
  private boolean progressPending;                          // True if the progress bar hasn't appeared yet 
  /**
   * Decides whether onCreateOptionsMenu keeps the refresh item; the busy spinner can only appear
   * while that item exists.
   */
  private boolean needRefreshAction;                        // TRUE if we should show a REFRESH button

  // Offset of the first list row within the playlist
  private int indexOffset;
  // Playback Service: If bound, we have a connection to this.
  AudioService audioService;
  /**
   * bound is set by the connection object; bindRequested stops onStart or playTrack from calling
   * bindService a second time while a bind is still pending. onStop resets both after unbinding.
   */
  boolean bound = false;
  private boolean bindRequested = false;
  private ServiceConnection playbackConnection = new PlaybackServiceConnection2(this);
  /**
   * Each flag gates one context-menu entry both when the menu is built and again when the entry is
   * chosen.
   */
  private boolean alarmEnabled = true;
  private boolean notificationEnabled = true;
  private boolean ringtoneEnabled = true;
  private boolean shareEnabled = true;
  private boolean shareProviderEnabled = true;
  // Cache Service: If bound, we have a connection to this.
  boolean cacheBound;
  /**
   * Null when the cache service is not connected; download and delete actions then fall back to
   * starting AudioCacheService with an Intent instead of calling it.
   */
  AudioCacheService audioCacheService;
  private ServiceConnection cacheConnection = new CacheServiceConnection3(this);

  // Views in layout
  ProgressTicker ticker = new ProgressTicker(new BlinkRunnable3(this));
  /**
   * View references are looked up on first use, so a null here means "not found yet" rather than
   * "absent from the layout".
   */
  private ImageView backgroundImage;
  TextView timeCurrentView;
  private TextView timeTotalView;
  private TextView trackTitleView;
  /**
   * Read by AudioServiceReceiver as well; updateSeekBar looks it up again on every call and onStop
   * sets it to null.
   */
  SeekBar seekBar;
  private View trackInfoView;                        // The layout for the dialog
  private ImageButton playButton;
  private ImageButton pauseButton;

  // Main thread Runnable to update the time display
  Runnable seekUpdater = new ProgressRunnable(this);

  // Track info stuff
  boolean showingTrackInfo;     // TRUE if we were showing Track Info: we use this to know if a dialog we're about to show is track-info or not
  /**
   * Compared by isNewTrack so a live stream whose URL already gave no usable info is not queried
   * again; volatile makes a write from another thread visible to the main thread. Saved and
   * restored under the key LastBad7Html.
   */
  volatile String lastBadHtml;                      // The last URL we couldn't get expected info from
  /**
   * Set from the context menu before the progress dialog is shown, read in onPrepareDialog to
   * start the lookup, cleared by showTrackInfo or on failure, and kept across recreation under the
   * key GettingTrackInfo.
   */
  AudioItem pendingItem;                    // Audio item we need to lookup info on
  /**
   * The running lookup task; onDestroy cancels it with interruption and showTrackInfo clears it
   * when the result arrives.
   */
  TrackInfoTask trackInfoTask;   // AsyncTask to get Track Info
  /**
   * The trackInfo strings are filled by setTrackInfo, shown by onPrepareDialog and saved one by
   * one in onSaveInstanceState; a null or empty value hides that section of the dialog.
   */
  String trackInfoTitle;
  String trackInfoAlbum;
  String trackInfoArtist;
  String trackInfoYear;
  String trackInfoShoutcast;
  String trackInfoDescription;
  /**
   * Vertical scroll position of the track info text, captured in onSaveInstanceState only while
   * that dialog is showing and read back in onCreate with a default of 0.
   */
  int trackInfoScrollY;
  
  // Text for status line
  String statusText;  // Text on the status line

  /**
   * Cancelled with interruption and cleared in onStop.
   */
  private PlayerCacheStateRefreshTask pendingTask;
  
  PlaylistLoader playlistLoader;
  /**
   * Re-read from PodcastPreferences on every onStart.
   */
  private StreamType streamType = StreamType.STREAM; // Stream type from the podcast preferences
  /**
   * One Toast reused by showToast, so a new message replaces the text of the one on screen instead
   * of queuing another.
   */
  private Toast toast = null;
  /**
   * Display rotation recorded at the end of onCreate; stays -1 when no Display is returned.
   */
  private int rotation = -1;  // Display rotation when the activity was created
  
  static boolean ready = true;
  /**
   * Shared by every instance; onCreate asks it whether the action bar should show the home-as-up
   * arrow.
   */
  private static HomeAsUpChecker homeAsUpChecker = new HomeAsUpChecker();
  
  /**
   * Format a track name for display, taking into account all possible combinations of artist, album, or year.
   */
  private String formatTrackName(AudioItem item) {
    // The built name is always passed through R.string.listening_to; a null item gives that string
    // with an empty name.
    String name = "";
    if (item != null) {
      name = item.getTitle();
      // With no title the result is just the URI, or empty if that is also missing; artist, album,
      // year and the showsUri suffix are then not added.
      if (name == null || name.length() <= 0) {
        name = item.getUri();
        if (name != null && name.length() > 0) {
          name = item.getUri();
        } else {
          name = "";
        }
      } else {
        String artistName = item.getArtist();
        boolean haveArtist = artistName != null && artistName.length() > 0;
        String albumName = item.getAlbum();
        boolean haveAlbum = albumName != null && albumName.length() > 0;
        String year = item.getYear();
        boolean haveYear = year != null && year.length() > 0;
        // The bracket is added only if at least one of artist, album and year is non-empty, and
        // present parts are joined by commas. Title "Song", artist "A", no album, year "2000"
        // gives "Song (A, 2000)"; title "Song" with only an album "B" gives "Song (B)".
        if (haveArtist || haveAlbum || haveYear) {
          name += " (";
          if (haveArtist) {
            name += artistName;
            if (haveAlbum) {
              name += ", ";
              name += albumName;
            }
            if (haveYear) {
              name += ", ";
              name += year;
            }
          } else { // No artist
            if (haveAlbum) {
              name += albumName;
              if (haveYear) {
                name += ", ";
                name += year;
              }
            } else if (haveYear) {
              name += year;
            }
          }
          name += ")";
        }
        // When the item asks for its URI to be shown, the URI follows after one space, for example
        // "Song (A) uri".
        if (item.showsUri()) {
          if (name.length() > 0)
            name += " ";
          name += item.getUri();
        }
      }
    }
    return getString(R.string.listening_to, name);
  }

  /**
   * Set Ringtone, Notification Sound, or Alarm Sound
   * @param position The index of the song relative to the current playlist.
   * @param ringtoneType RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, or RingtoneManager.TYPE_ALARM
   */
  private void setRingtone(int position, int ringtoneType) {
    // The checks run in order: external storage mounted, playlist present, valid index, then item
    // kind; each failure shows a long Toast and nothing is started.
    String extStorageState = Environment.getExternalStorageState();
    if (Environment.MEDIA_MOUNTED.equals(extStorageState)) {
      AudioItem item = null;
      if (playlist != null) {
        if (playlist.isValidIndex(position)) {
          item = playlist.getItem(position);
        }
        if (item != null) {
          // Live streams cannot become a ringtone, notification or alarm sound; the message names
          // the requested kind through getRingtoneTypeName.
          if (item.getMediaType().isLiveStream()) {                // if streaming
            Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
          } else if (!isPhoneIdle() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
            // Reached only for TYPE_RINGTONE when isPhoneIdle is false, that is when the device
            // reports no phone radio; notification and alarm sounds are still allowed then.
            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
          } else {
            // The work happens in SetRingtoneService; it gets the item, the playlist's folder and
            // the type, and reports back with RINGTONE_SET or ERROR broadcasts that
            // SetRingtoneReceiver is registered for.
            Intent intent = new Intent(this, SetRingtoneService.class);
            intent.putExtra("com.weldenia.ghinwa2016.SetRingtoneService.AUDIO_ITEM", item);
            intent.putExtra("com.weldenia.ghinwa2016.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
            intent.putExtra("com.weldenia.ghinwa2016.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
            startService(intent);
          }
        } else {
          Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
        }
      } else {
        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
      }
    } else {
      Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
    }
  }

  /**
   * Start the service to Load the playlist.
   * @param freshnessInterval Maximum age of the saved playlist, in milliseconds.
   */
  private void loadPlaylist(long freshnessInterval) {
    // The manager answers with PLAYLIST_LOADED, which installs the saved playlist, or
    // PLAYLIST_NOT_LOADED, which makes the receiver call expandPlaylist; callers pass 86400000
    // milliseconds (24 hours) as the usual maximum age.
    Intent intent = new Intent("com.weldenia.ghinwa2016.Audio63253.PlaylistManager.action.LOAD", null, this,
        Audio63253_PlaylistManager.class);
    intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.FILENAME", SAVE_FILENAME);
    intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.MAX_AGE_MILLISECS", freshnessInterval);
    startService(intent);
  }
  
  /**
   * Initialize our ListAdapter with the playlist and restore the list position.
   * @param list An instance of the ListView in this activity
   */
  void updateListAdapter(ListView list) {
    // Does nothing for a null list. The adapter is created only the first time; later calls hand
    // the new playlist to the existing adapter so the ListView keeps its adapter object.
    if (list != null) {
      // Update the list adapter with the playlist
      if (getListAdapter() == null) {
        setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio63253));
      } else {
        PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
        if (adapter != null) {
          adapter.setPlaylist(playlist);
        }
      }
      // Restores the first visible row and its pixel offset that savePlaybackPosition stored under
      // listIndex and listTop; with nothing stored both are 0, the top of the list.
      SharedPreferences prefs = getPreferences(MODE_PRIVATE);
      if (prefs != null) {
        int index = prefs.getInt("listIndex", 0);
        int top = prefs.getInt("listTop", 0);
        getListView().setSelectionFromTop(index, top);
      }
      // Track 0 starts when the service is idle, or when it is paused on some other playlist; a
      // service paused on this same playlist keeps its state. For example a service paused on
      // another list with playlist present leads to playTrack(0), and restorePending then becomes
      // false either way.
      if (restorePending && playlist != null && audioService != null) {
        // Start playback from the first track if the service asks for it
        boolean playingPlaylist = playlist.matches(audioService.getPlaylist());
        boolean playWhenReady = audioService.isIdle();
        // Track 0 starts if the service is idle, or if it is paused and is not already playing
        // this playlist.
        if (playWhenReady || (audioService.isPaused() && !playingPlaylist)) {
          playTrack(0);
        }
        restorePending = false;
      }
    }
  }

  /**
   * Fill in the track info fields for an item, adding the stream metadata if there is any.
   */
  void setTrackInfo(AudioItem item, StreamMetadata metadata) {
    // StreamMetadata.empty() is compared by identity, so only that exact instance, or null, counts
    // as having no metadata.
    if (metadata != null && metadata != StreamMetadata.empty()) {
      String lineSeparator = System.getProperty("line.separator");
      // A stream song title goes below the item title after a blank line; with no song title only
      // the item title is used.
      if (metadata.getSongTitle().length() > 0) {
        trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
      } else {
        trackInfoTitle = item.getTitle();
      }
      // Builds five lines separated by the platform line separator: online or offline (any
      // non-zero status counts as online), current and unique listeners, peak listeners, maximum
      // listeners and bitrate.
      trackInfoShoutcast = new StringBuilder()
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
      trackInfoTitle = item.getTitle();
      trackInfoShoutcast = "";
    }
    // Artist, album and year are always emptied here, so onPrepareDialog hides those three
    // sections for results from this method.
    trackInfoArtist = "";
    trackInfoAlbum = "";
    trackInfoYear = "";
    trackInfoDescription = item.getDescription();
  }

  /**
   * Clear the pending lookup and post the track info for display on the main thread.
   */
  void showTrackInfo(AudioItem item, StreamMetadata metadata) {
    // Clearing the task and pending item first marks the lookup as finished; the display is posted
    // to the handler so the dialog work runs on the handler's thread rather than inside the
    // caller.
    trackInfoTask = null;
    pendingItem = null;
    if (handler != null) {
      handler.post(new ShowTrackRunnable(this, item, metadata));
    }
  }

  /**
   * Update the shuffle indicator icon.
   * @param shuffleMode Either PlaylistMode.SHUFFLE or PlaylistMode.SEQUENTIAL.
   */
  void updateShuffleIndicator(PlaylistMode shuffleMode) {
    // Any mode other than SHUFFLE, including ones not listed, shows the shuffle-off icon; nothing
    // changes if the layout has no indicator.
    ImageView shuffleIndicator = (ImageView)findViewById(R.id.indicator_shuffle);
    if (shuffleIndicator != null) {
      switch (shuffleMode) {
        case SEQUENTIAL:
          shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
          break;
        case SHUFFLE:
          shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
          break;
        default:
          shuffleIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
          break;
        }
    }
  }
  
  /**
   * Update the shuffle mode on the playlist and the background service.
   * @param playlistMode Either PlaylistMode.SHUFFLE or PlaylistMode.SEQUENTIAL.
   * @param message Message to show as a Toast, or null
   */
  private void setShuffleMode(PlaylistMode playlistMode, String message) {
    // The displayed playlist is shuffled first; the service's playlist is then shuffled only when
    // it does not share an order with the displayed one, so two playlists with the same order are
    // not given two different orders. Switching to SEQUENTIAL only changes the mode and does not
    // reshuffle.
    if (playlist != null) {
      playlist.setPlaylistMode(playlistMode);
      if (playlistMode == PlaylistMode.SHUFFLE) {
        playlist.shuffle();
      }
    }
    Playlist playbackPlaylist = null;
    if (audioService != null)
      playbackPlaylist = audioService.getPlaylist();
    if (playbackPlaylist != null) {
      playbackPlaylist.setPlaylistMode(playlistMode);
      // Shuffle the playback playlist unless it shares its order with the displayed playlist
      if (playlistMode == PlaylistMode.SHUFFLE) {
        if (playlist == null || !playbackPlaylist.hasSameOrder(playlist)) {
          playbackPlaylist.shuffle();
        }
      }
    }
    updateShuffleIndicator(playlistMode);
    // Stored in the AudioActivity preferences under PLAYLIST_MODE, the same place getShuffleMode
    // reads from; commit writes synchronously before returning.
    SharedPreferences prefs = getSharedPreferences("com.weldenia.ghinwa2016.AudioActivity", MODE_PRIVATE);
    if (prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null) {
        editor.putString("PLAYLIST_MODE", playlistMode.name());
        editor.commit();
      }
    }
    if (message != null && message.length() > 0) {
      showToast(message);
    }
  }
  
  /**
   * Update the repeat indicator icon.
   * @param repeatMode Either RepeatMode.OFF, ONE_TRACK, or ALL_TRACKS.
   */
  void updateRepeatIndicator(RepeatMode repeatMode) {
    // ONE_TRACK and ALL_TRACKS have their own icons; OFF and any other value show the off icon.
    ImageView repeatIndicator = (ImageView)findViewById(R.id.indicator_repeat);
    if (repeatIndicator != null) {
      switch (repeatMode) {
        case OFF:
          repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
          break;
        case ONE_TRACK:
          repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
          break;
        case ALL_TRACKS:
          repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
          break;
        default:
          repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
          break;
        }
    }
  }

  /**
   * Update the repeat mode for the playlist and also the audio service's own playlist.
   * @param repeatMode Either RepeatMode.OFF, RepeatMode.ONE_TRACK, or RepeatMode.ALL_TRACKS
   * @param message Message to show as a Toast, or null
   */
  private void setRepeatMode(RepeatMode repeatMode, String message) {
    // The mode goes to the service and the displayed playlist independently, so either may be
    // absent; it is then stored under REPEAT_MODE for getRepeatMode and shown as a Toast only if a
    // message is given.
    if (audioService != null)
      audioService.setRepeatMode(repeatMode);
    if (playlist != null)
      playlist.setRepeatMode(repeatMode);
    updateRepeatIndicator(repeatMode);
    SharedPreferences prefs = getSharedPreferences("com.weldenia.ghinwa2016.AudioActivity", MODE_PRIVATE);
    if (prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null) {
        editor.putString("REPEAT_MODE", repeatMode.name());
        editor.commit();
      }
    }
    if (message != null && message.length() > 0)
      showToast(message);
  }
  
  /**
   * Update the Play/Pause button group
   * @param isPlaying TRUE if it's playing
   */
  private void updatePlayPauseButtons(boolean isPlaying) {
    // The buttons show playing only when the service is playing this very playlist; otherwise play
    // is visible. Exactly one of play and pause is visible after each call when both are found.
    isPlaying = isPlaying && isPlayingPlaylist();
    if (playButton == null) {
      playButton = (ImageButton)findViewById(R.id.play);
    }
    if (playButton != null) {
      if (isPlaying) {
        playButton.setVisibility(View.GONE);
      } else {
        playButton.setVisibility(View.VISIBLE);
      }
    }
    if (pauseButton == null) {
      pauseButton = (ImageButton)findViewById(R.id.pause);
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
   * Return TRUE if the file for this URI is in the audio cache.
   */
  boolean isCached(String uri) {
    // True only when the cache service is connected, the URI is non-empty and a file exists at the
    // path the service maps the URI to; no download is checked or started.
    return audioCacheService != null && uri != null && uri.length() > 0
        && new File(audioCacheService.getFilePath(uri)).exists();
  }

  /**
   * Return TRUE if this is different from the last URL we couldn't get info from.
   * @return TRUE if the url is different from the last one we saw.
   */
  private boolean isNewTrack(String urlString) {
    // Null always counts as not new; any other URL is new unless it equals the last one that gave
    // no usable info.
    boolean result = false;
    if (urlString != null) {
      if (!urlString.equals(lastBadHtml))
        result = true;
    }
    return result;
  }
  
  /**
   * Send an Intent to play a given track number; create a service if there isn't one already, and then bind the activity
   * to it.
   * @param trackIndex The index of the item to play, relative to the current playlist or folder being shown.
   */
  void playTrack(int trackIndex) {
    // The index is relative to the playlist and is also used as an adapter position, so the list
    // adapter must already be set. Nothing is started unless the playback service is connected.
    if (playlist != null)
      playlist.setCurrentIndex(trackIndex);
    // A null item from the adapter leaves the playlist's current index changed but starts no
    // playback.
    AudioItem item = (AudioItem)getListAdapter().getItem(trackIndex);
    if (item != null) {
      if (audioService != null) {
        audioService.setPlaylist(playlist);
        audioService.refresh();
        audioService.setAutoResume(false);
        // The service gets the displayed playlist and auto-resume turned off before the play
        // Intent, so it plays this index of this list.
        Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
        intent.putExtra("com.weldenia.ghinwa2016.extra.TRACK_INDEX", trackIndex);
        startService(intent);
        // Clearing the cached title view makes updateSeekBar rewrite the title, since it only sets
        // the title when this reference is null.
        trackTitleView = null;
        // When not yet bound the binding is requested instead and the seek bar is left for the
        // connection to update; bindRequested keeps onStart from binding again.
        if (!bound) {
          bindRequested = true;
          bindService(intent, playbackConnection, Context.BIND_AUTO_CREATE);
        } else {
          updateSeekBar();
        }
      }
    }
  }

  /**
   * Bring the audio service onto a newly loaded playlist, keeping the service's current track where possible.
   */
  private void syncServicePlaylist(Playlist newPlaylist) {
    // Moves the service onto a freshly loaded playlist while keeping its current track. With no
    // service playlist the new one is simply handed over.
    if (audioService != null && newPlaylist != null) {
      Playlist servicePlaylist = audioService.getPlaylist();
      // This can be null if the service is running but not yet playing anything
      if (servicePlaylist != null) {
        Playlist.validate();
        // When the service already holds the displayed playlist object, the index search is
        // skipped; otherwise a service playlist that does not match the new one makes the method
        // return and leaves the service untouched.
        if (!servicePlaylist.sameAs(playlist)) {
          if (!servicePlaylist.matches(newPlaylist)) {
            return;
          }
          // Keep the service's index if it still points at the playing item; otherwise look the item up
          int index = servicePlaylist.getCurrentIndex();
          // The service's own index is kept only if it still points at the item being played. For
          // example index 3 whose item differs from the current item triggers a search by item,
          // then by URI; a null current item or a failed search gives -1.
          if (index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
            AudioItem currentItem = audioService.getCurrentItem();
            if (currentItem != null) {
              index = newPlaylist.indexOf(currentItem);
              if (index == -1) {
                index = newPlaylist.indexOfUri(currentItem.getUri());
              }
            } else {
              index = -1;
            }
          }
          // An invalid index such as -1 leaves the new playlist's own current index unchanged.
          if (newPlaylist.isValidIndex(index))
            newPlaylist.setCurrentIndex(index);
        }
        // The service's player state is copied so the list can show whether its current track is
        // playing or paused.
        newPlaylist.setPlayerState(audioService.getState());
      }
      audioService.setPlaylist(newPlaylist);
      audioService.refresh();
    }
  }

  /**
   * Show a text message as a Toast notification
   * @param message The message to display
   */
  private void showToast(String message) {
    // Null or empty messages are ignored; the Toast is created on first use with empty text and
    // reused afterwards.
    if (message != null && message.length() > 0) {
      if (toast == null)
        toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
      if (toast != null) {
        toast.setText(message);
        toast.show();
      }
    }
  }
  
  /**
   * Set the total time label
   * @param time The time is assumed to be formatted already.
   */
  private void setTotalTime(String time) {
    // Looks the label up on first use; the text is shown as given.
    if (timeTotalView == null) {
      timeTotalView = (TextView)findViewById(R.id.time_total);
    }
    if (timeTotalView != null)
      timeTotalView.setText(time);
  }
  
  /**
   * Get a localized "Ringtone", "Notification sound", or "Alarm sound"
   * @param ringtoneType RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, or RingtoneManager.TYPE_ALARM
   */
  private String getRingtoneTypeName(int ringtoneType) {
    String name = "";
    switch (ringtoneType) {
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
        // Only the three RingtoneManager types are accepted; any other value throws
        // IllegalArgumentException.
        throw new IllegalArgumentException("Invalid type: " + ringtoneType);
    }
    return name;
  }
  
  /**
   * Set the "Current time" TextView
   * @param text String showing the current progress in M:SS format
   */
  final void setCurrentTime(String text) {
    // Looks the label up on first use and does nothing when the layout has no such view.
    if (timeCurrentView == null)
      timeCurrentView = (TextView)findViewById(R.id.time_current);
    if (timeCurrentView != null) {
      timeCurrentView.setText(text);
    }
  }

  /**
   * Start the playlist manager expanding the playlist and show the busy indicator.
   */
  final void expandPlaylist() {
    // Asks the playlist manager to rebuild the playlist from the track resource arrays and save
    // the result, and shows the busy indicator until PLAYLIST_EXPANDED or an ERROR_EXPANDING
    // broadcast hides it.
    Intent intent = new Intent("com.weldenia.ghinwa2016.Audio63253.PlaylistManager.action.EXPAND", null,
        getApplicationContext(), Audio63253_PlaylistManager.class);
    // The new playlist carries the stored shuffle and repeat modes and this class as owner; it is
    // handed to the manager through setCurrentPlaylist before the service is started so the EXPAND
    // request works on it.
    Playlist newPlaylist = new PlaylistExpander(this).setName("Audio63253/playlist_469901_499528_63253")
      .setSource(PlaylistSource.AUTOMATIC)
      .setPlaylistMode(getShuffleMode())
      .setRepeatMode(getRepeatMode())
      .setOwner(getClass().getName())
      .build();
    if (newPlaylist != null) {
      Audio63253_PlaylistManager.setCurrentPlaylist(newPlaylist);
      intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.FILES_RES_ID", R.array.Audio63253_track_files);
      intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio63253_track_titles);
      intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio63253_track_descriptions);
      intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio63253_track_types);
      intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.FILENAME", SAVE_FILENAME);
      intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
      startService(intent);
      showProgress();
    } else {
      // When no playlist can be built the list is redrawn with whatever playlist is already held.
      Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
      updateListAdapter(getListView());
    }
  }

  /**
   * Set the text of the track title view
   * @param text The text to display
   */
  final void setTrackTitle(String text) {
    // The text is also kept in statusText, which is saved across recreation and compared against
    // the no-track string when playback stops.
    statusText = text;
    if (trackTitleView == null)
      trackTitleView = (TextView)findViewById(R.id.track_title);
    if (trackTitleView != null) {
      trackTitleView.setText(text);
    }
  }
  
  /**
   * Get the repeat mode setting we have stored for this activity; if we can't get one, get one from the playlist;
   * if that fails, from the service.
   * @return current repeat mode
   */
  final RepeatMode getRepeatMode() {
    RepeatMode modeSetting = null;
    SharedPreferences prefs = getSharedPreferences("com.weldenia.ghinwa2016.AudioActivity", MODE_PRIVATE);
    if (prefs != null) {
      // The stored name decides unless getSharedPreferences returns null, with OFF when none is
      // stored; only with no preferences do the playlist, the service and finally OFF act as
      // fallbacks. An unknown stored name makes valueOf throw IllegalArgumentException.
      modeSetting = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
    }
    if (modeSetting == null) {
      if (playlist != null) {
        modeSetting = playlist.getRepeatMode();
      } else {
        if (audioService != null) {
          modeSetting = audioService.getRepeatMode();
        } else {
          modeSetting = RepeatMode.OFF;
        }
      }
    }
    return modeSetting;
  }

  /**
   * Get the shuffle mode setting we have stored for this activity; if we can't get one, get one from the playlist;
   * if that fails, from the service.
   * @return Current shuffle mode
   */
  final PlaylistMode getShuffleMode() {
    PlaylistMode result = null;
    SharedPreferences prefs = getSharedPreferences("com.weldenia.ghinwa2016.AudioActivity", MODE_PRIVATE);
    if (prefs != null) {
      // Works like getRepeatMode: the stored PLAYLIST_MODE name, SEQUENTIAL by default, and only
      // with no preferences the playlist, the service or SEQUENTIAL.
      result = PlaylistMode.valueOf(prefs.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));
    }
    if (result == null) {
      if (playlist != null) {
        result = playlist.getPlaylistMode();
      } else {
        if (audioService != null) {
          result = audioService.getPlaylistMode();
        } else {
          result = PlaylistMode.SEQUENTIAL;
        }
      }
    }
    return result;
  }

  /**
   * Write the list scroll position and the playlist's player state to the preferences
   */
  private void savePlaybackPosition() {
    // Stores the first visible row and its top offset in pixels, which updateListAdapter passes to
    // setSelectionFromTop; an empty list stores offset 0.
    int index = getListView().getFirstVisiblePosition();
    View view = getListView().getChildAt(0);
    int top = view == null ? 0 : view.getTop();
    SharedPreferences prefs = getPreferences(MODE_PRIVATE);
    if (prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null) {
        editor.putInt("listIndex", index);
        editor.putInt("listTop", top);
        if (playlist != null) {
          // Player state and current index are stored only when a playlist exists; commit writes
          // them synchronously.
          editor.putString("playerState", playlist.getPlayerState().name());
          editor.putInt("currentTrack", playlist.getCurrentIndex());
        }
        editor.commit();
      }
    }
  }
  
  /**
   * FALSE if no audioService is attached, there is no playlist, or the attached service isn't playing the attached playlist.
   * @return TRUE if the audioService is attached and is playing the same playlist that's displayed.
   */
  final boolean isPlayingPlaylist() {
    // Compares with matches rather than identity, so a service playlist that matches the displayed
    // one counts even if it is a different object.
    boolean playing = audioService != null && playlist != null &&
        playlist.matches(audioService.getPlaylist());
    return playing;
  }

  /**
   * Return TRUE if the device has a phone radio (or the telephony service is unavailable), so a ringtone can be set.
   */
  private boolean isPhoneIdle() {
    // True when no TelephonyManager is available or the phone type is anything but
    // PHONE_TYPE_NONE; false only on a device that reports no phone radio.
    TelephonyManager phoneManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
    return phoneManager == null ||
        phoneManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
  }
  
  private Intent createShareIntent() {
    String trackTitle = "";
    // With a track in the service its now-playing text is used, unless empty or equal to the
    // no-track string, and the item's URI is appended when it shows URIs.
    if (audioService != null && audioService.hasTrack()) {
      trackTitle = audioService.getNowPlayingText();
      if (trackTitle == null || trackTitle.length() <= 0 || trackTitle.equals(getString(R.string.no_track))) 
        trackTitle = "";
      else
        trackTitle = getString(R.string.listening_to, trackTitle); 
      AudioItem item = audioService.getCurrentItem();
      if (item != null) {
        if (item.showsUri()) {
          if (trackTitle.length() > 0) {
            trackTitle += " ";
          }
          trackTitle += item.getUri();
        }
      }
    } else if (playlist != null && playlist.getCurrentIndex() != -1) {
      // Without a service track the playlist's current item is formatted instead, but only when a
      // current index is set.
      trackTitle = formatTrackName(playlist.getCurrentItem());
    }
    // When nothing else gave text the theme name is shared inside the listening-to string.
    if (trackTitle.length() == 0) {
      trackTitle = getString(R.string.listening_to, ThemeHelper.getThemeName(this, activity));  // Show the theme name as a default
    }
    // A plain-text ACTION_SEND Intent; callers either start it directly or give it to the share
    // action provider.
    Intent intent = new Intent(Intent.ACTION_SEND);
    intent.setType("text/plain");
    intent.putExtra(Intent.EXTRA_TEXT, trackTitle);
    return intent;
  }

  /**
   * Put up a busy progress bar if the REFRESH item is available; if not, set progressPending so it'll happen later.
   */
  private void showProgress() {
    // With no refresh item yet the request is remembered in progressPending and replayed by
    // onCreateOptionsMenu.
    if (refreshItem != null) {
      refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
      progressPending = false;
    } else
      progressPending = true;
  }
  
  /**
   * Hide the busy progress bar.
   */
  final void hideProgress() {
    // Always clears progressPending, so a request that never reached the menu is dropped too.
    if (refreshItem != null) {
      refreshItem.setActionView(null);
    }
    progressPending = false;
  }


  /**
   * Update the seek bar, the time labels and the play/pause buttons from the audio service.
   */
  final void updateSeekBar() {
    // The seek bar is found again on every call. It is enabled only while the service plays this
    // playlist; otherwise it is disabled and the buttons are left as they are.
    seekBar = (SeekBar)findViewById(R.id.seekbar);
    if (seekBar != null) {
      if (audioService != null && isPlayingPlaylist()) {
        seekBar.setEnabled(true);
        if (audioService.hasTrack()) {
          // The maximum is the service's duration, in the same units as getPosition; the title is
          // written only when no title view is cached, for example after playTrack cleared it.
          seekBar.setMax(audioService.getDuration());
          if (trackTitleView == null)
            setTrackTitle(audioService.getNowPlayingText());
          // -1 means no position yet and shows 0 and "0:00"; likewise a duration of -1 shows
          // "0:00" as total time.
          int pos = audioService.getPosition();
          if (pos != -1) {
            seekBar.setProgress(pos);
            setCurrentTime(TimeFormatter.format(pos));
          } else {
            seekBar.setProgress(0);
            setCurrentTime("0:00");
          }
          int duration = audioService.getDuration();
          if (duration != -1) {
            setTotalTime(TimeFormatter.format(duration));
          } else
            setTotalTime("0:00");
          // While playing, seekUpdater is posted to run after 1000 ms to move the time display on.
          if (audioService.isPlaying()) {
            // 1 second update interval
            seekBar.postDelayed(seekUpdater, 1000);
          }
        } else {
          seekBar.setProgress(0);
        }
        // A new listener is attached on every call, replacing the previous one.
        seekBar.setOnSeekBarChangeListener(new SeekBarListener2(this));  // Set the SeekBar listener
        updatePlayPauseButtons(audioService.isPlaying());                 // Set the play/pause button state
      } else {
        seekBar.setEnabled(false);  // Nothing playing, seek bar is disabled
      }
    }
  }

  /**
   * Save the current playlist to persistent storage.
   */
  final void savePlaylist() {
    // The playlist is handed to the manager through setCurrentPlaylist before the SAVE request
    // starts, so the service saves the activity's current playlist to SAVE_FILENAME.
    Intent intent = new Intent("com.weldenia.ghinwa2016.Audio63253.PlaylistManager.action.SAVE", null, this,
        Audio63253_PlaylistManager.class);
    intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.FILENAME", SAVE_FILENAME);
    Audio63253_PlaylistManager.setCurrentPlaylist(playlist);
    startService(intent);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onBackPressed() {
    // The hook runs before the default handling, which finishes the activity.
    ActivityHooks.onBackPressed(this);
    super.onBackPressed();
  }

  @Override
  public void onClick(View v) {
    // Play, pause and stop do nothing until the playback service is connected; previous and next
    // still work on the displayed list without it.
    if (v != null) {
      int id = v.getId();
      if (id == R.id.play) {
        // Play hands the displayed playlist to the service and plays its current index, or 0 with
        // no playlist; player type 0 is the same value onStart sends when binding.
        if (audioService != null) {
          // Hand the displayed playlist to the service and play its current track
          audioService.setPlaylist(playlist);
          audioService.refresh();
          Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
          intent.putExtra("com.weldenia.ghinwa2016.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
          intent.putExtra("com.weldenia.ghinwa2016.extra.PLAYER_TYPE", 0);
          startService(intent);
        }
      }
      else if (id == R.id.pause) {
        if (audioService != null) {
          // Pause and stop are sent as Intents to the service's own class with its action strings
          // rather than as direct calls.
          startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
        }
      }
      else if (id == R.id.stop) {
        if (audioService != null) {
          startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
        }
      }
      else if (id == R.id.prev) {
        // When the service plays this list the step goes to the service; otherwise only the
        // displayed list's current position moves and the adapter is redrawn so the marked row
        // changes.
        if (isPlayingPlaylist()) {
          startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
        } else {
          // Move the displayed list's position only
          if (playlist != null) {
            playlist.previous();
            BaseAdapter adapter = (BaseAdapter)getListAdapter();
            if (adapter != null) {
              adapter.notifyDataSetChanged();
            }
          } else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
          }
        }
      }
      else if (id == R.id.next) {
        if (isPlayingPlaylist()) {
          startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
        } else {
          // Move the displayed list's position only
          if (playlist != null) {
            // Stepping forward is reported as a manual advance, as opposed to one made by the end
            // of a track.
            playlist.next(AdvanceReason.MANUAL);
            BaseAdapter adapter = (BaseAdapter)getListAdapter();
            if (adapter != null) {
              adapter.notifyDataSetChanged();
            }
          } else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
          }
        }
      }
      else if (id == R.id.indicator_shuffle_box) {
        // Toggles: SEQUENTIAL becomes SHUFFLE and any other mode becomes SEQUENTIAL, with a Toast
        // saying which.
        PlaylistMode modeSetting = getShuffleMode();
        if (modeSetting == PlaylistMode.SEQUENTIAL)
          setShuffleMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
        else
          setShuffleMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
      }
      else if (id == R.id.indicator_repeat_box) {
        // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, showing a Toast for each step.
        RepeatMode modeSetting = getRepeatMode();
        switch (modeSetting) {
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

  @Override
  public boolean onContextItemSelected(android.view.MenuItem item) {
    boolean handled = false;
    int currentIndex = -1;
    // onCreateContextMenu puts the adapter position in the item ID and the action in the group ID;
    // adding indexOffset turns the position into a playlist index, for example offset 0 and
    // position 4 give index 4. An ID of -1 is left to the superclass.
    int index = item.getItemId();
    if (index != -1) {
      currentIndex = indexOffset + index;
      // Group IDs are the ones used in onCreateContextMenu()
      switch (item.getGroupId()) {
        // Each ringtone kind checks its enable flag again, so a disabled kind does nothing even if
        // its entry is delivered.
        case 1:
          if (ringtoneEnabled)
            setRingtone(currentIndex, RingtoneManager.TYPE_RINGTONE);
          break;
        case 2:
          if (notificationEnabled)
            setRingtone(currentIndex, RingtoneManager.TYPE_NOTIFICATION);
          break;
        case 3:
          if (alarmEnabled)
            setRingtone(currentIndex, RingtoneManager.TYPE_ALARM);
          break;
        case 4:
          // Sharing uses the chosen row's formatted name rather than the playing track; the theme
          // name is a fallback for an empty name, and the chooser starts only when an Intent was
          // built.
          if (shareEnabled) {
            String shareText = "";
            Intent intent = null;
            if (playlist != null) {
              AudioItem audioItem = playlist.getItem(currentIndex);
              if (audioItem != null) {
                shareText = formatTrackName(audioItem);
                if (shareText.length() == 0) {
                  shareText = getString(R.string.listening_to, ThemeHelper.getThemeName(Audio63253.this, activity));
                }
                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, shareText);
              } else
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            } else {
              Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
            if (intent != null)
              startActivity(intent);
          }
          break;
        case 6:
          // Track info
          if (playlist != null) {
            AudioItem audioItem = playlist.getItem(currentIndex);
            if (audioItem != null) {
              audioItem.getMediaType().isLiveStream();
              // The lookup itself starts in onPrepareDialog for TRACK_INFO_PROGRESS, which reads
              // pendingItem, so it must be set before showDialog.
              pendingItem = audioItem;
              showDialog(TRACK_INFO_PROGRESS);
            }
          }
          break;
        case 11:
          // Download and play
          if (playlist != null) {
            AudioItem audioItem = playlist.getItem(currentIndex);
            if (audioItem != null) {
              // Only downloadable items that are not live streams are downloaded. With the cache
              // service connected it is called directly; otherwise a DOWNLOAD Intent carries the
              // URI and the autoplay flag.
              if (audioItem.isDownloadable() && !audioItem.getMediaType().isLiveStream()) {
                if (audioCacheService != null) {
                  audioCacheService.startDownload(audioItem.getUri(), false, true);
                } else {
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
          // Download without playing
          if (playlist != null) {
            AudioItem audioItem = playlist.getItem(currentIndex);
            if (audioItem != null) {
              // Same as the group above but with autoplay off, so the file is only fetched.
              if (audioItem.isDownloadable() && !audioItem.getMediaType().isLiveStream()) {
                if (audioCacheService != null) {
                  audioCacheService.startDownload(audioItem.getUri(), false, false);
                } else {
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
          // Deletes the cached file only while the cache service is connected; the group further
          // down falls back to a DELETE Intent instead.
          if (playlist != null && audioCacheService != null) {
            AudioItem item1 = playlist.getItem(currentIndex);
            if (item1 != null) {
              audioCacheService.deleteCachedFile(item1.getUri());
            }
          }
          break;
        // Both groups play the chosen row through playTrack.
        case 14:
        case 15:
          // Play the indicated item
          playTrack(currentIndex);
          break;
        case 16:
          if (audioService != null) {
            // Pause and stop act only on the track that the service is currently playing from this
            // same playlist; choosing them for any other row does nothing.
            if (playlist != null && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(currentIndex)) {
              audioService.refresh();
              audioService.setAutoResume(false);
              startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
            }
          }
          break;
        case 17:
          if (audioService != null) {
            if (playlist != null && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(currentIndex)) {
              audioService.refresh();
              audioService.setAutoResume(false);
              startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            }
          }
          break;
        case 18:
          // Restart from the beginning
          if (audioService != null && playlist != null) {
            // For the service's current track the service seeks to 0 and the cached progress is
            // reset; for any other row only the cached progress is reset, and only with the cache
            // service connected.
            boolean isCurrent = false;
            if (playlist.matches(audioService.getPlaylist()))
              isCurrent = playlist.isCurrentIndex(currentIndex);
            if (isCurrent) {
              audioService.refresh();
              audioService.setAutoResume(false);
              audioService.seekTo(0);
              if (audioCacheService != null) {
                audioCacheService.setProgress(playlist.getUri(currentIndex), 0);
              }
              isCurrent = true;
            } else if (audioCacheService != null) {
              audioCacheService.setProgress(playlist.getUri(currentIndex), 0);
              isCurrent = true;
            }
            // The list is redrawn only when a reset happened, so rows showing progress update.
            if (isCurrent) {
              BaseAdapter adapter = (BaseAdapter)getListAdapter();
              if (adapter != null) {
                adapter.notifyDataSetChanged();
              }
            }
          }
          break;
        case 19:
          if (playlist != null) {
            AudioItem audioItem = playlist.getItem(currentIndex);
            if (audioItem != null) {
              if (audioCacheService != null) {
                audioCacheService.deleteCachedFile(audioItem.getUri());
              } else {
                Intent intent = new Intent("com.weldenia.ghinwa2016.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                intent.putExtra("com.weldenia.ghinwa2016.extra.FROM_URI", audioItem.getUri());
                startService(intent);
              }
            }
          }
          break;
        // Unknown groups return the superclass answer directly instead of being marked handled.
        default:
          return super.onContextItemSelected(item);
      }
      handled = true;
    } else
      handled = super.onContextItemSelected(item);
    return handled;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // The player controls live in a ViewStub inside the list layout and are inflated here; if
    // inflation returns no view the stub is hidden.
    setContentView(R.layout.audio_list);
    ViewStub controls = (ViewStub)findViewById(R.id.music_controls);
    if (controls != null) {
      controls.setLayoutResource(R.layout.music_controls);
      // An inflated ID of -1, View.NO_ID, makes the inflated layout keep its own root ID.
      controls.setInflatedId(-1);
      View v = controls.inflate();
      if (v == null) {
        controls.setVisibility(View.GONE);
      } else {
        // Fixed color for the track title
        TextView t = (TextView)v.findViewById(R.id.track_title);
        if (t != null) {
          try {
            // A parse failure is ignored and leaves the title in its default colour.
            int color = ColorParser.parseColor("#bebebe");
            t.setTextColor(color);
          } catch (IllegalArgumentException e) {
            // Ignore
          }
        }
      }
    }
    // Every control is optional; only those found get this activity as click listener, and onClick
    // tells them apart by view ID.
    if (playButton == null) {
      playButton = (ImageButton)findViewById(R.id.play);
    }
    if (playButton != null) {
      playButton.setOnClickListener(this);
    }
    if (pauseButton == null) {
      pauseButton = (ImageButton)findViewById(R.id.pause);
    }
    if (pauseButton != null) {
      pauseButton.setOnClickListener(this);
    }
    ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
    if (prevButton != null) {
      prevButton.setOnClickListener(this);
    }
    ImageButton nextButton = (ImageButton)findViewById(R.id.next);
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
    // A theme already set is kept, so the lookup happens only once per instance.
    if (activity == -1)
      activity = ThemeHelper.getThemeId(this);
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      ThemeHelper.setupActionBar(actionBar, false, homeAsUpChecker.shouldUseHomeAsUp(this, "classic"));
      ThemeHelper.applyTheme(this, actionBar, activity);
    }
    ListView list = getListView();
    // Register the ListView to receive context menu events
    registerForContextMenu(list);
    // The background image is set through ImageLoader and released again in onDestroy.
    backgroundImage = (ImageView)findViewById(R.id.background_image);
    if (backgroundImage != null) {
      ImageLoader.setImage(backgroundImage, getResources(), R.drawable.audio63253_background_image);
    }
    boolean gettingTrackInfo = false;  // TRUE if track info was being shown or fetched
    // These keys must match those written in onSaveInstanceState, including the spelling
    // LastBad7Html.
    if (savedInstanceState != null) {
      showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
      lastBadHtml = savedInstanceState.getString("LastBad7Html");
      String lbh = "got mLastBad7Html: " + lastBadHtml;
      pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
      // True when a lookup was pending or the dialog was open; it lowers the playlist load age to
      // 0 below.
      gettingTrackInfo = pendingItem != null || showingTrackInfo;
      trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
      trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
      trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
      trackInfoYear = savedInstanceState.getString("TrackInfoYear");
      trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
      trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
      trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

      // Track info line
      statusText = savedInstanceState.getString("StatusText");
      if (statusText != null) {
        setTrackTitle(statusText);
      }
      // The progress and refresh flags are restored so a busy indicator requested before
      // recreation still appears once the menu exists.
      progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
      needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
      playlistIsExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
    }
    // updateListAdapter sees restorePending false during this call.
    restorePending = false;
    // With the playlist manager idle, the track resources decide how the playlist is made:
    // expandable lists load asynchronously and show a refresh action, others are built at once
    // from the resource arrays and shown immediately.
    if (!Audio63253_PlaylistManager.isLoadingOrExpanding(this)) {
      playlistIsExpandable = Playlist.isExpandable(this, R.array.Audio63253_track_types, R.array.Audio63253_track_files);
      if (playlistIsExpandable) {
        // Load or expand the playlist asynchronously; the refresh action shows progress until that's done.
        needRefreshAction = true;
        // The load accepts a saved playlist up to 86400000 ms (24 hours) old, or passes 0 when
        // track info was being shown or fetched before recreation.
        loadPlaylist(!showingTrackInfo && !gettingTrackInfo ? 86400000L : 0L);
      } else {
        // Build the playlist synchronously from the resources
        playlist = new PlaylistExpander(this).setName("Audio63253/playlist_469901_499528_63253")
            .setTracks(this, R.array.Audio63253_track_files, R.array.Audio63253_track_titles,
                R.array.Audio63253_track_descriptions, R.array.Audio63253_track_types)
            .setSource(PlaylistSource.AUTOMATIC)
            .setPlaylistMode(getShuffleMode())
            .setRepeatMode(getRepeatMode())
            .setOwner(getClass().getName())
            .build();
        updateListAdapter(list);
      }
    } else {
      // With the manager already busy no new request is made; a fresh start still works out
      // whether the list is expandable so the refresh item exists for the spinner, while a
      // recreation keeps the restored flags.
      if (savedInstanceState == null) {
        playlistIsExpandable = Playlist.isExpandable(this, R.array.Audio63253_track_types, R.array.Audio63253_track_files);             // Needs a REFRESH button here too for showing the spinner
        needRefreshAction = playlistIsExpandable;
      }
      // If a task is pending, put up the indeterminate progress bar
      if (Audio63253_PlaylistManager.isExpanding(this)) {
        // The spinner is shown only while expanding; loading or saving alone shows none.
        showProgress();
      }
    }
    // Volume keys adjust the music stream while this activity is in front.
    setVolumeControlStream(AudioManager.STREAM_MUSIC);
    ActivityHooks.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));

    WindowHelper.apply(this);
    // The rotation is read once here and stored in rotation.
    Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
    if (display != null) {
      rotation = display.getRotation();
    }
  }

  @Override
  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    super.onCreateContextMenu(menu, v, menuInfo);
    // The menu info is cast to AdapterContextMenuInfo, which holds for menus raised by the
    // registered ListView.
    AdapterView.AdapterContextMenuInfo adapterInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
    int absIndex = adapterInfo.position + indexOffset;
    // No entries are added for rows outside the playlist; for valid rows the item ID is the
    // adapter position, so onContextItemSelected adds indexOffset again.
    if (playlist != null && playlist.isValidIndex(absIndex)) {
      // Group IDs: 1 ringtone, 2 notification sound, 3 alarm sound, 4 share, 6 track info
      AudioItem item = playlist.getItem(absIndex);
      if (item != null) {
        menu.setHeaderTitle(item.getTitle());
        // Track info is offered only when the row's item exists; the header then shows its title.
        menu.add(6, adapterInfo.position, 0, R.string.audio_context_menu_track_info);
      } else {
        menu.setHeaderTitle(R.string.audio_context_menu_title);
      }
      // The ringtone entry also needs isPhoneIdle, mirroring the check setRingtone makes for
      // TYPE_RINGTONE.
      if (ringtoneEnabled && isPhoneIdle())
        menu.add(1, adapterInfo.position, 0, R.string.audio_context_menu_ringtone);
      if (notificationEnabled)
          menu.add(2, adapterInfo.position, 0, R.string.audio_context_menu_notification_sound);
      if (alarmEnabled)
          menu.add(3, adapterInfo.position, 0, R.string.audio_context_menu_alarm_sound);
      if (shareEnabled)
        menu.add(4, adapterInfo.position, 0, R.string.audio_context_menu_share);
    }
  }

  @Override
  protected Dialog onCreateDialog(int id) {
    Dialog dialog;
    LayoutInflater factory;
    final AlertDialog.Builder builder;
    // Dialogs created here are reused on later showings, which go only through onPrepareDialog;
    // that is why the track info text is filled in there rather than here.
    switch (id) {
      case TRACK_INFO_DIALOG:
        factory = LayoutInflater.from(this);
        // The inflated view is kept so onPrepareDialog can fill its fields and onSaveInstanceState
        // can read its scroll position.
        trackInfoView = factory.inflate(R.layout.audio_track_info, null);
        builder = new AlertDialog.Builder(this)
          .setTitle(R.string.track_info_dialog_title)
          .setView(trackInfoView)
          .setPositiveButton(android.R.string.ok, new PlayerDismissClickListener(this))
          .setOnCancelListener(new PlayerLoadCancelListener(this));
        dialog = builder.create();
        break;
      case HELP_DIALOG:
        dialog = AboutDialog.createAboutDialog(this);
        break;
      case TRACK_INFO_PROGRESS:
        // An indeterminate progress dialog; cancelling it is handled by a listener built with this
        // activity.
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.getting_track_info));
        progressDialog.setIndeterminate(true);
        progressDialog.setOnCancelListener(new PlayerLoadTaskCancelListener(this));
        dialog = progressDialog;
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
    if (shareProviderEnabled) {
      MenuItem item = menu.findItem(R.id.share);
      if (item != null) {
        // The provider's share Intent is built once, when the menu is created, from the track
        // playing at that time.
        ShareActionProvider provider = (ShareActionProvider)item.getActionProvider();
        if (provider != null) {
          provider.setShareHistoryFileName("share_history.xml");
          Intent intent = createShareIntent();
          provider.setShareIntent(intent);
        }
      }
    } else {
      menu.removeItem(R.id.share);
    }
    inflater.inflate(R.menu.default_options_menu, menu);
    // The refresh item is kept only when needed, and a progress request made earlier is applied
    // now that the item exists; otherwise the item is removed and refreshItem cleared.
    if (needRefreshAction) {
      refreshItem = menu.findItem(R.id.refresh);
      if (progressPending)
        showProgress();
    } else {
      refreshItem = null;
      menu.removeItem(R.id.refresh);
    }
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  protected void onDestroy()
  {
    // The running track-info task is cancelled with interruption and the service reference and
    // background drawables are dropped so nothing keeps them after destruction.
    ActivityHooks.onDestroy(this);
    super.onDestroy();
    AudioService service = audioService;
    if (trackInfoTask != null) {
      trackInfoTask.cancel(true);
      trackInfoTask = null;
    }
    pendingItem = null;
    audioService = null;
    if (backgroundImage != null) {
      backgroundImage.setImageDrawable(null);
      backgroundImage.setBackgroundDrawable(null);
      backgroundImage = null;
    }
  }

  @Override
  protected void onListItemClick(ListView lv, View v, int position, long id) {
    int absIndex = position + indexOffset;
    // Only non-negative playlist indexes are played; the click is then also passed to the
    // superclass.
    if (absIndex >= 0)
      playTrack(absIndex);
    super.onListItemClick(lv, v, position, id);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean result = false;
    // Cases that leave result false, such as both shuffle items, still fall through to ThemeHelper
    // and then the superclass.
    switch (item.getItemId()) {
      case R.id.stop:
          if (audioService != null)
            startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
          result = true;
          break;
        case R.id.refresh:
          // The scroll position is saved before expanding so updateListAdapter can restore it when
          // the expanded list arrives.
          savePlaybackPosition();
          expandPlaylist();
          result = true;
          break;
      case R.id.share:
        startActivity(createShareIntent());
        result = true;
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
      // Jumps to the row of the service's current item, found by URI, only when the service plays
      // this playlist; otherwise a long Toast says there is no current track.
      case R.id.goto_current_track:
        if (playlist != null) {
          AudioService service = audioService;
          if (isPlayingPlaylist() && service.getCurrentItem() != null) {
            getListView().setSelection(playlist.indexOfUri(service.getCurrentItem().getUri()));
            return true;
          }
        }
        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
        result = true;
        break;
      }

    // Items not handled above go to ThemeHelper first and then to the superclass.
    if (!result) {
      result = ThemeHelper.handleOptionsItem(this, item);
      if (!result) {
        result = super.onOptionsItemSelected(item);
      }
    }

    return result;
  }

  @Override
  protected void onPause() {
    ActivityHooks.onPause(this);
    super.onPause();
    // Saving here keeps the scroll position and player state even if the activity is not resumed
    // again.
    savePlaybackPosition();
    retainingInstance = false;
  }
  
  @Override
  protected void onPrepareDialog(int id, Dialog dialog) {
    super.onPrepareDialog(id, dialog);
    // Each of the artist, album, year, stream and description sections shows its heading, divider
    // and text only when its value is non-empty and hides all three otherwise; nothing is filled
    // unless showingTrackInfo is set and the view was inflated.
    if (id == TRACK_INFO_DIALOG) {
      if (showingTrackInfo && trackInfoView != null) {
        TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
        if (titleText != null) {
          // An empty or missing title shows the no-title string instead of leaving the field
          // blank.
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
          if (artistHeading != null) {
            artistHeading.setVisibility(View.VISIBLE);
          }
          if (artistLine != null) {
            artistLine.setVisibility(View.VISIBLE);
          }
          if (artistText != null) {
            artistText.setText(trackInfoArtist);
            artistText.setVisibility(View.VISIBLE);
          }
        } else {
          if (artistHeading != null) {
            artistHeading.setVisibility(View.GONE);
          }
          if (artistLine != null) {
            artistLine.setVisibility(View.GONE);
          }
          if (artistText != null) {
            artistText.setVisibility(View.GONE);
          }
        }
        View albumHeading = trackInfoView.findViewById(R.id.album_heading);
        View albumLine = trackInfoView.findViewById(R.id.album_line);
        TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
        if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
          if (albumHeading != null) {
            albumHeading.setVisibility(View.VISIBLE);
          }
          if (albumLine != null) {
            albumLine.setVisibility(View.VISIBLE);
          }
          if (albumText != null) {
            albumText.setText(trackInfoAlbum);
            albumText.setVisibility(View.VISIBLE);
          }
        } else {
          if (albumHeading != null) {
            albumHeading.setVisibility(View.GONE);
          }
          if (albumLine != null) {
            albumLine.setVisibility(View.GONE);
          }
          if (albumText != null) {
            albumText.setVisibility(View.GONE);
          }
        }
        View yearHeading = trackInfoView.findViewById(R.id.year_heading);
        View yearLine = trackInfoView.findViewById(R.id.year_line);
        TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
        if (trackInfoYear != null && trackInfoYear.length() > 0) {
          if (yearHeading != null) {
            yearHeading.setVisibility(View.VISIBLE);
          }
          if (yearLine != null) {
            yearLine.setVisibility(View.VISIBLE);
          }
          if (yearText != null) {
            yearText.setText(trackInfoYear);
            yearText.setVisibility(View.VISIBLE);
          }
        } else {
          if (yearHeading != null) {
            yearHeading.setVisibility(View.GONE);
          }
          if (yearLine != null) {
            yearLine.setVisibility(View.GONE);
          }
          if (yearText != null) {
            yearText.setVisibility(View.GONE);
          }
        }
        View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
        View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
        TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
        if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
          if (shoutcastHeading != null) {
            shoutcastHeading.setVisibility(View.VISIBLE);
          }
          if (shoutcastLine != null) {
            shoutcastLine.setVisibility(View.VISIBLE);
          }
          if (shoutcastText != null) {
            shoutcastText.setText(trackInfoShoutcast);
            shoutcastText.setVisibility(View.VISIBLE);
          }
        } else {
          if (shoutcastHeading != null) {
            shoutcastHeading.setVisibility(View.GONE);
            
          }
          if (shoutcastLine != null) {
            shoutcastLine.setVisibility(View.GONE);
            
          }
          if (shoutcastText != null) {
            shoutcastText.setVisibility(View.GONE);
            
          }
        }
        View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
        View descriptionLine = trackInfoView.findViewById(R.id.description_line);
        TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
        if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
          if (descriptionHeading != null) {
            descriptionHeading.setVisibility(View.VISIBLE);
          }
          if (descriptionLine != null) {
            descriptionLine.setVisibility(View.VISIBLE);
          }
          if (descriptionText != null) {
            descriptionText.setText(trackInfoDescription);
            descriptionText.setVisibility(View.VISIBLE);
            // The saved scroll offset is applied in a posted runnable so it runs after the current
            // pass, when the description text is in place.
            final ScrollView scollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
            if (scollView != null) {
              scollView.post(new PlayerScrollToPositionRunnable(this, scollView));
            }
          }
        } else {
          if (descriptionHeading != null) {
            descriptionHeading.setVisibility(View.GONE);
          }
          if (descriptionLine != null) {
            descriptionLine.setVisibility(View.GONE);
          }
          if (descriptionText != null) {
            descriptionText.setVisibility(View.GONE);
          }
        }
      }
    } else if (id == TRACK_INFO_PROGRESS) {
      // Starting the lookup in onPrepareDialog means it runs each time the progress dialog is
      // shown for the item in pendingItem.
      AudioItem item = pendingItem;
      if (item != null) {
        // Live streams are queried by URL unless that URL is the last one that gave no usable
        // info, in which case empty metadata is shown straight away.
        if (item.getMediaType().isLiveStream()) {
          // Query the stream only if its URL isn't the last one that gave no usable info
          if (isNewTrack(item.getUri())) {
            pendingItem = item;
            PlaylistCacheResultListener listener = new PlaylistCacheResultListener(this, item);
            UrlInfoTask iptask = new UrlInfoTask(listener);
            trackInfoTask = iptask;
            iptask.execute(item.getUri());
          } else {
            showTrackInfo(item, StreamMetadata.empty());
          }
        } else {
          pendingItem = item;
          PlaylistTrackInfoCallback callback = new PlaylistTrackInfoCallback(this, item);
          // Asset items are read through an asset file descriptor; the playlist's folder is
          // prefixed when it is non-empty, so folder "audio" and URI "a.mp3" open "audio/a.mp3".
          if (item.isAsset()) {
            MetadataLoadTask mdTask = new MetadataLoadTask(callback);
            trackInfoTask = mdTask;
            try {
              String fileName = item.getUri();
              String audioFolder = playlist != null ? playlist.getFolder() : null;
              if (audioFolder != null && !"".equals(audioFolder))
                fileName = audioFolder + "/" + fileName;
              mdTask.execute(getAssets().openFd(fileName));
            } catch (IOException e) {
              // When the asset cannot be opened the lookup state is cleared and a runnable for the
              // item is posted to the handler instead.
              e.printStackTrace();
              trackInfoTask = null;
              pendingItem = null;
              if (handler != null)
                handler.post(new PlaylistPlayRunnable(this, item));
            }
          } else {
            // Items that are neither live streams nor assets are looked up by URI with
            // StreamInfoTask.
            StreamInfoTask streamTask = new StreamInfoTask(callback);
            trackInfoTask = streamTask;
            streamTask.execute(item.getUri());
          }
        }
      } else {
        // With no pending item an error Toast runnable is posted.
        if (handler != null)
          handler.post(new PlayerTrackInfoErrorToast(this));
      }
    }
  }
  
  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    MenuItem shuffleMenuItem  = menu.findItem(R.id.shuffle_mode);
    if (shuffleMenuItem != null) {
      SubMenu shuffleMenu = shuffleMenuItem.getSubMenu();
      if (shuffleMenu != null) {
        PlaylistMode modeSetting = getShuffleMode();
        // Runs each time the menu is shown, checking the submenu item that matches the stored
        // shuffle mode.
        MenuItem selectedItem  = shuffleMenu.findItem(modeSetting == PlaylistMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
        if (selectedItem != null)
          selectedItem.setChecked(true);
      }
    }

    MenuItem repeatMenuItem  = menu.findItem(R.id.repeat_mode);
    if (repeatMenuItem != null) {
      SubMenu shuffleMenu = repeatMenuItem.getSubMenu();
      if (shuffleMenu != null) {
        RepeatMode modeSetting = getRepeatMode();
        MenuItem selectedItem;
        // The repeat submenu is marked the same way; any unlisted mode marks the off item.
        switch (modeSetting) {
          case OFF:
            selectedItem = shuffleMenu.findItem(R.id.repeat_mode_off);
            break;
          case ONE_TRACK:
            selectedItem = shuffleMenu.findItem(R.id.repeat_mode_single);
            break;
          case ALL_TRACKS:
            selectedItem = shuffleMenu.findItem(R.id.repeat_mode_all);
            break;
          default:
            selectedItem = shuffleMenu.findItem(R.id.repeat_mode_off);
            break;
        }
        if (selectedItem != null)
          selectedItem.setChecked(true);
      }
    }

    return super.onPrepareOptionsMenu(menu);
  }
  
  @Override
  protected void onRestart() {
    super.onRestart();
    if (playlistIsExpandable) {
      // Expand again or reload, depending on the playlist manager's last status
      ActivityHooks.onRestart();
      // Acts only for expandable playlists and only on the manager's last status: EXPANDED leads
      // to a new expansion, SAVED to a reload allowing 86400000 ms of age, and any other status to
      // nothing.
      PlaylistStatus stat = Audio63253_PlaylistManager.readStatus(this);
      if (stat == PlaylistStatus.EXPANDED) {
        expandPlaylist();
      } else if (stat == PlaylistStatus.SAVED) {
        loadPlaylist(86400000L);
      }
    }
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    // Kept until onResume, where it is applied to the ListView and cleared.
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

  /**
   * Retain our state across an orientation (screen configuration) change!
   */
  @Override
  public Object onRetainNonConfigurationInstance() {
    // Only records the flag; the superclass decides what is retained.
    retainingInstance = true;
    return super.onRetainNonConfigurationInstance();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Save the ListView state (= includes scroll position) as a Bundle
    listState = getListView().onSaveInstanceState();
    outState.putParcelable("listState", listState);
    if (pendingItem != null)
      outState.putParcelable("GettingTrackInfo", pendingItem);
    outState.putString("LastBad7Html", lastBadHtml);
    outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
    // The scroll offset is captured only while the track info dialog is showing; otherwise the
    // value from before is not written.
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
    outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
    outState.putString("TrackInfoDescription", trackInfoDescription);
    outState.putBoolean("StartProgressWhenActionReady", progressPending);
    outState.putBoolean("NeedRefreshAction", needRefreshAction);
    outState.putBoolean("PlaylistIsExpandable", playlistIsExpandable);
    outState.putString("StatusText", statusText);
  }

  @Override
  protected void onStart() {
    // Hooks and action bar theme run first, then the stored stream type is read, the service is
    // bound, receivers are registered, and finally the seek bar is refreshed.
    super.onStart();
    ActivityHooks.onStart(this);
    ThemeHelper.updateActionBar(getSupportActionBar(), activity);
    streamType = PodcastPreferences.getStreamType(this);
    if (!bound && !bindRequested) {
      // Bind to the playback service
      bindRequested = true;
      // The bind uses the service's START action with player type 0; BIND_AUTO_CREATE creates the
      // service if it is not running.
      Intent intent = new Intent("com.weldenia.ghinwa2016.audio.action.START", null, this, AudioService.class);
      intent.putExtra("com.weldenia.ghinwa2016.extra.PLAYER_TYPE", 0);                    // First, for local player
      bindService(intent, playbackConnection, Context.BIND_AUTO_CREATE);     // Bind
    }
    // Each receiver is created and registered only while its field is null, and onStop unregisters
    // it and nulls the field, so registrations stay paired.
    if (audioServiceReceiver == null) {
      IntentFilter intentFilter = new IntentFilter("com.weldenia.ghinwa2016.broadcast.STATE_CHANGED");
      intentFilter.addAction("com.weldenia.ghinwa2016.broadcast.NOW_PLAYING_TEXT_CHANGED");
      intentFilter.addAction("com.weldenia.ghinwa2016.broadcast.POSITION_CHANGED");
      intentFilter.addAction("com.weldenia.ghinwa2016.broadcast.TRACK_CHANGED");
      intentFilter.addAction("com.weldenia.ghinwa2016.broadcast.ERROR");
      intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
      audioServiceReceiver = new AudioServiceReceiver(this);
      if (audioServiceReceiver != null)
        registerReceiver(audioServiceReceiver, intentFilter);
    }
    // Create and register our SetRingtoneService broadcast Receiver
    if (setRingtoneReceiver == null) {
      // Ringtone results arrive as RINGTONE_SET or ERROR broadcasts in the default category.
      IntentFilter intentFilter = new IntentFilter("com.weldenia.ghinwa2016.SetRingtoneService.RINGTONE_SET");
      intentFilter.addAction("com.weldenia.ghinwa2016.SetRingtoneService.ERROR");
      intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
      setRingtoneReceiver = new SetRingtoneReceiver(this);
      if (setRingtoneReceiver != null) {
        registerReceiver(setRingtoneReceiver, intentFilter);
      }
    }
    // Create and register our PlaylistManager broadcast Receiver
    if (playlistManagerReceiver == null) {
      // Covers the manager's loaded, not-loaded, saved, expanded and error broadcasts for this
      // playlist.
      IntentFilter intentFilter = new IntentFilter("com.weldenia.ghinwa2016.Audio63253.PlaylistManager.broadcast.PLAYLIST_LOADED");
      intentFilter.addAction("com.weldenia.ghinwa2016.Audio63253.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      intentFilter.addAction("com.weldenia.ghinwa2016.Audio63253.PlaylistManager.broadcast.PLAYLIST_SAVED");
      intentFilter.addAction("com.weldenia.ghinwa2016.Audio63253.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
      intentFilter.addAction("com.weldenia.ghinwa2016.Audio63253.PlaylistManager.broadcast.ERROR");
      intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
      playlistManagerReceiver = new PlaylistManagerReceiver(this);
      if (playlistManagerReceiver != null) {
        registerReceiver(playlistManagerReceiver, intentFilter);
      }
    }
    updateSeekBar();
  }

  @Override
  protected void onStop() {
    super.onStop();

    // Expandable playlists are saved on stop unless the manager is already saving or expanding.
    if (playlistIsExpandable) {
      if (!Audio63253_PlaylistManager.isSavingOrExpanding(this)) {
        // Save to a file
        savePlaylist();
      }
    }
    if (pendingTask != null) {
      pendingTask.cancel(true);
      pendingTask = null;
    }
    // Unhook service connections
    if (bound) {
      // Unbinding resets both flags so the next onStart binds again.
      unbindService(playbackConnection);
      bound = false;
      bindRequested = false;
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
    
    // The cached title view and seek bar are dropped so they are looked up again after the next
    // start.
    trackTitleView = null;
    seekBar = null;
    
    hideProgress();
    ActivityHooks.onStop(this);
  }

  @Override
  protected void onUserLeaveHint() {
    AudioService service = audioService;
  }

  public static class AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio63253 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
      // No action is taken on audio cache broadcasts
    }
  }

  /**
   * Receives playback service broadcasts and ignores every one of them unless the activity's
   * playlist is the one the service is playing.
   */
  public static class AudioServiceReceiver extends BroadcastReceiver {
    final Audio63253 activity;
    
    public AudioServiceReceiver(Audio63253 audioActivity) {
      super();
      activity = audioActivity;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if (activity.isPlayingPlaylist()) {
        if ("com.weldenia.ghinwa2016.broadcast.STATE_CHANGED".equals(action)) {
          String stateName = intent.getStringExtra("com.weldenia.ghinwa2016.extra.STATE");
          int incomingType = intent.getIntExtra("com.weldenia.ghinwa2016.extra.PLAYER_TYPE", 0);
          // valueOf throws IllegalArgumentException for an unknown state name and a
          // NullPointerException for a missing one.
          PlayerState state = PlayerState.valueOf(stateName);
          switch (state) {
            case Playing:
              // Playing refreshes the seek bar, which also schedules the time updater, and stops
              // the paused blink with the time left visible.
              activity.updateSeekBar();
              activity.updatePlayPauseButtons(true);
              // Stop the blinking and make the time visible
              if (activity.ticker != null) {
                if (activity.timeCurrentView != null) {
                  activity.ticker.stop();
                  activity.timeCurrentView.setVisibility(View.VISIBLE);
                }
              }
              break;
            // Preparing shows the new title and resets progress to 0 and "0:00" before the track
            // starts.
            case Preparing:
              if (activity.audioService != null)
                activity.setTrackTitle(activity.audioService.getNowPlayingText()); 
              activity.updatePlayPauseButtons(true);
              if (activity.ticker != null) {
                if (activity.timeCurrentView != null) {
                  activity.ticker.stop();
                  activity.timeCurrentView.setVisibility(View.VISIBLE);
                }
              }
              if (activity.seekBar != null)
                // Show initial state
                activity.seekBar.setProgress(0);
              activity.setCurrentTime("0:00");
              break;
            case Paused:
              activity.updatePlayPauseButtons(false);
              if (activity.ticker != null) {
                // Paused starts the ticker, which makes the current time blink.
                activity.ticker.start();
              }
              break;
            // Stopped resets the seek bar and time, stops the blink and clears the title unless it
            // is already the no-track string.
            case Stopped:
              if (activity.seekBar == null)
                activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
              if (activity.seekBar != null)
                activity.seekBar.setProgress(0);
              activity.setCurrentTime("0:00");
              activity.updatePlayPauseButtons(false);
              if (activity.ticker != null && activity.timeCurrentView != null) {
                activity.ticker.stop();
                activity.timeCurrentView.setVisibility(View.VISIBLE);
              }
              if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
                activity.setTrackTitle("");
              break;
            default:
              break;
          }
          // Every state change redraws the list so row markers follow the player state.
          BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
          if (adapter != null) {
            adapter.notifyDataSetChanged();
          }
        } else if ("com.weldenia.ghinwa2016.broadcast.POSITION_CHANGED".equals(action)) {
          // Position updates are applied only while the seek bar reference is set.
          if (activity.seekBar != null) {
            int pos = intent.getIntExtra("com.weldenia.ghinwa2016.extra.SEEK_POSITION", 0);
            activity.seekBar.setProgress(pos);
            activity.setCurrentTime(TimeFormatter.format(pos));
          }
        } else if ("com.weldenia.ghinwa2016.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
          String nowPlayingText = intent.getStringExtra("com.weldenia.ghinwa2016.extra.NOW_PLAYING_TEXT");
          // An empty text becomes the no-track string; a text arriving while the service is
          // stopped and a real title is shown becomes empty instead.
          if (nowPlayingText == null || nowPlayingText.length() == 0) {
            nowPlayingText = activity.getString(R.string.no_track);
          } else if (activity.audioService != null && activity.audioService.getState() == PlayerState.Stopped && activity.statusText != null &&
              !activity.statusText.equals(activity.getString(R.string.no_track))) {
              nowPlayingText = "";
          }
          activity.setTrackTitle(nowPlayingText);
        } else if ("com.weldenia.ghinwa2016.broadcast.ERROR".equals(action)) {
          // Error messages replace the title line; a missing message changes nothing.
          String errorText = intent.getStringExtra("com.weldenia.ghinwa2016.extra.ERROR_MESSAGE");
          if (errorText != null) {
            activity.setTrackTitle(errorText);
          }
        }
      }
    }
  }

  /**
   * Receives the playlist manager's broadcasts and installs the playlist it produced; both the
   * LOADED and EXPANDED paths read the result from Audio63253_PlaylistManager.getCurrentPlaylist.
   */
  public static class PlaylistManagerReceiver extends BroadcastReceiver {
    final Audio63253 activity;

    public PlaylistManagerReceiver(Audio63253 podcastActivity) {
      super();
      activity = podcastActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      // currentActivitySame is worked out before the playlist is replaced, so it compares the
      // service with the old displayed playlist; a connected service with no playlist also counts.
      if ("com.weldenia.ghinwa2016.Audio63253.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
        // TRUE if the service has no playlist yet or is playing the one we show
        boolean currentActivitySame = activity.audioService != null &&
            (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist));
        // The stored modes are read before the switch and applied to the new playlist, replacing
        // the modes it came with.
        RepeatMode repeatMode = activity.getRepeatMode();
        PlaylistMode playlistMode = activity.getShuffleMode();
        Playlist playlist = Audio63253_PlaylistManager.getCurrentPlaylist();
        if (playlist != null) {
          activity.playlist = playlist;
          activity.playlist.setRepeatMode(repeatMode);     // Set these because the
          activity.playlist.setPlaylistMode(playlistMode); // PlaylistManager has the old
          activity.syncServicePlaylist(activity.playlist);
          activity.updateListAdapter(activity.getListView());
          activity.updateShuffleIndicator(activity.getShuffleMode());
          activity.updateRepeatIndicator(activity.getRepeatMode());
          // The loaded playlist is saved again straight away.
          activity.savePlaylist();
          // The service is moved onto the new playlist again when it was playing the old one or
          // none.
          if (currentActivitySame) {
            activity.audioService.setPlaylist(activity.playlist);
            activity.audioService.refresh();
          }
          activity.updateSeekBar();
          // If the thing is paused, blink the time
          boolean pausedActivity = activity.audioService != null && activity.isPlayingPlaylist() &&
              activity.audioService.getState() == PlayerState.Paused;
          // A service paused on this playlist starts the blinking time display.
          if (pausedActivity && activity.ticker != null)
            activity.ticker.start();
        }
      } else if ("com.weldenia.ghinwa2016.Audio63253.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
        // Go into Expand mode.
        activity.expandPlaylist();
      } else if ("com.weldenia.ghinwa2016.Audio63253.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
        // PLAYLIST_NOT_LOADED starts an expansion. PLAYLIST_EXPANDED installs the result like a
        // load but without saving or refreshing the seek bar, and hides the busy indicator even
        // when the manager has no playlist.
        boolean currentActivitySame = activity.audioService != null &&
            (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().matches(activity.playlist));
        RepeatMode repeatMode = activity.getRepeatMode();
        PlaylistMode playlistMode = activity.getShuffleMode();
        Playlist playlist = Audio63253_PlaylistManager.getCurrentPlaylist();
        if (playlist != null) {
          activity.playlist = playlist;
          activity.playlist.setRepeatMode(repeatMode);     // Set these because the
          activity.playlist.setPlaylistMode(playlistMode); // PlaylistManager has the old
          activity.syncServicePlaylist(activity.playlist);
          activity.updateListAdapter(activity.getListView());
          activity.updateShuffleIndicator(activity.getShuffleMode());
          activity.updateRepeatIndicator(activity.getRepeatMode());
          if (currentActivitySame) {
            activity.audioService.setPlaylist(activity.playlist);
            activity.audioService.refresh();
          }
        }
        activity.hideProgress();
      } else if ("com.weldenia.ghinwa2016.Audio63253.PlaylistManager.broadcast.ERROR".equals(action)) {
        // Only ERROR_EXPANDING hides the busy indicator; other statuses and a missing status do
        // nothing.
        String status = intent.getStringExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.STATUS");
        if (status != null) {
          // valueOf throws IllegalArgumentException for a status name that PlaylistStatus does not
          // define.
          PlaylistStatus s = PlaylistStatus.valueOf(status);
          switch (s) {
            case ERROR_EXPANDING:
              activity.hideProgress();
              break;
            default:
              break;
          }
        }
      }
    }
  }

  public static class SetRingtoneReceiver extends BroadcastReceiver {
    final Audio63253 activity;
    
    public SetRingtoneReceiver(Audio63253 audioActivity) {
      super();
      activity = audioActivity;
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
      // No action is taken on these broadcasts
      String action = intent.getAction();
      if ("com.weldenia.ghinwa2016.SetRingtoneService.RINGTONE_SET".equals(action)) {
      } else if ("com.weldenia.ghinwa2016.SetRingtoneService.ERROR".equals(action)) {
      }
    }
  }
}
