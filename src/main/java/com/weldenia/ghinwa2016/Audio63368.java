/*
 * A list screen that shows a playlist of tracks, plays them through a bound AudioService and
 * offers per-track actions such as setting a sound, sharing, showing track info and managing
 * cached downloads. On create the playlist is either built at once from resource arrays or
 * requested from the Audio63368_PlaylistManager service, whose broadcasts come back through the
 * three receivers registered in onStart. Repeat and shuffle modes are saved in a shared
 * preferences file and read back whenever they are needed, while list scroll position goes to the
 * activity's own preferences. Binding and receivers are set up in onStart and released in onStop,
 * and title, seek bar and buttons are redrawn from the service's state.
 */
package com.weldenia.ghinwa2016;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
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
 * The activity is its own click listener: onCreate hands it to the play, pause, previous, next,
 * shuffle and repeat controls, and onClick dispatches on view id.
 */
public class Audio63368 extends SherlockListActivity implements View.OnClickListener
{
  static boolean sFlag = true;
  /**
   * Consulted once in onCreate, with the key "classic", to decide whether the action bar shows
   * home-as-up.
   */
  private static HomeAsUpChecker sThemeHelper = new HomeAsUpChecker();
  /**
   * Content view of dialog 2, inflated in onCreateDialog; onPrepareDialog fills its sections and
   * onSaveInstanceState reads its scroll offset.
   */
  private View trackInfoView;
  /**
   * Vertical scroll of the track info text, stored under TrackInfoScrollY on save and read back in
   * onCreate with 0 as default.
   */
  int trackInfoScrollY;
  /**
   * The six trackInfo strings feed dialog 2; applyTrackInfo fills them, they survive recreation
   * through the saved state, and a null or empty value hides its section.
   */
  String trackInfoTitle;
  String trackInfoAlbum;
  String trackInfoArtist;
  String trackInfoYear;
  String trackInfoShoutcast;
  String trackInfoDescription;
  /**
   * Item whose details are being fetched for dialog 3; set just before showDialog(3), saved under
   * GettingTrackInfo, and cleared by showTrackInfo or when opening an asset fails.
   */
  AudioItem pendingTrackItem;
  /**
   * Fetch started in onPrepareDialog; onDestroy cancels it with interruption allowed.
   */
  TrackInfoTask trackInfoTask;
  /**
   * Compared by isNewMetadataHtml with a live stream's URI; volatile, so a write from any thread
   * is seen by the next read without locking.
   */
  volatile String lastMetadataHtml;
  /**
   * True when the playlist comes through Audio63368_PlaylistManager instead of being built in
   * place; it gates saving in onStop and reloading in onRestart.
   */
  private boolean playlistExpandable;
  /**
   * One-shot request read by updateListAdapter to start track 0; onCreate clears it.
   */
  boolean needsPlaybackSync;
  private boolean configRetained;
  /**
   * List view state taken in onRestoreInstanceState and applied once in onResume, which then
   * clears it.
   */
  private Parcelable listState;
  private Audio63368$AudioServiceReceiver audioServiceReceiver;
  private Audio63368$SetRingtoneReceiver ringtoneReceiver;
  private Audio63368$PlaylistManagerReceiver playlistManagerReceiver;
  private CacheRefreshTask5 metadataLoader;
  /**
   * Spinner request made before the refresh menu item existed; onCreateOptionsMenu applies it once
   * the item is found.
   */
  private boolean showProgressOnReady;
  /**
   * Whether the options menu keeps the refresh item; it follows playlistExpandable when set in
   * onCreate.
   */
  private boolean needRefreshAction;
  /**
   * Saved as ShowingTrackInfo; after recreation it makes onCreate request the playlist with max
   * age 0 and lets onPrepareDialog fill dialog 2.
   */
  boolean showingTrackInfo;
  /**
   * Added to list row positions to get playlist indices in onListItemClick and both context menu
   * methods.
   */
  private int listOffset;
  /**
   * -1 means not resolved yet; onCreate asks ThemeHelper once, and the id is then used for the
   * action bar and the share fallback text.
   */
  int themeId = -1;
  Playlist playlist;
  private StreamType streamType = StreamType.STREAM;
  /**
   * One Toast reused by showToast, so a new message replaces the text of the one on screen instead
   * of queuing another.
   */
  private Toast toast = null;
  /**
   * Dropped in onStop; refreshSeekBar and resetSeekBar look it up again.
   */
  SeekBar seekBar;
  PlaylistLoader expandTask;
  AudioService audioService;
  /**
   * onStart binds only while this and bindingInProgress are both false; onStop clears both after
   * unbinding, and playTrack binds when not connected.
   */
  boolean serviceConnected = false;
  private boolean bindingInProgress = false;
  /**
   * Looked up lazily and set to null by playTrack and onStop; refreshSeekBar treats null as a cue
   * to rewrite the title from the service.
   */
  private TextView trackTitleView;
  TextView timeCurrentView;
  private TextView timeTotalView;
  private ImageButton playButton;
  private ImageButton pauseButton;
  boolean playerReady;
  private ImageView backgroundImage;
  /**
   * Last text given to setTrackTitle, kept even when the view is missing; compared with the
   * no_track string and saved as StatusText.
   */
  String statusText;
  /**
   * When null, download and delete requests go to AudioCacheService as intents instead of direct
   * calls; cancelling a download needs it bound.
   */
  AudioCacheService audioCacheService;
  /**
   * Menu feature switches, all true from the constructor; each gates its context menu entry and
   * action, and shareActionEnabled gates the share action of the options menu.
   */
  private boolean ringtoneMenuEnabled;
  private boolean notificationMenuEnabled;
  private boolean alarmMenuEnabled;
  private boolean shareMenuEnabled;
  private boolean shareActionEnabled;
  /**
   * Refresh item of the options menu, or null when it was removed; showProgressIndicator swaps its
   * action view for a spinner.
   */
  private MenuItem refreshItem;
  boolean listLoadPending;
  /**
   * Created in the constructor, so it posts to the thread that builds the activity; showTrackInfo
   * and the track info fallbacks post through it.
   */
  private final Handler handler;
  private int displayRotation;
  /**
   * Posted on the seek bar 1000 ms later by refreshSeekBar whenever the service is playing.
   */
  Runnable progressUpdater;
  private ServiceConnection audioConnection;
  private ServiceConnection cacheConnection;
  /**
   * Drives the blinking current time shown while paused; startTimeBlink and stopTimeBlink start
   * and stop it.
   */
  ProgressTicker controlsHelper;

  /**
   * Connections, handler and runnables are made here so they exist before onCreate and onStart use
   * them; each connection and runnable receives this activity.
   */
  public Audio63368()
  {
    this.ringtoneMenuEnabled = true;
    this.notificationMenuEnabled = true;
    this.alarmMenuEnabled = true;
    this.shareMenuEnabled = true;
    this.shareActionEnabled = true;
    this.listLoadPending = false;
    this.handler = new Handler();
    this.displayRotation = -1;
    this.audioConnection = new PlayerServiceConnection4(this);
    this.cacheConnection = new PlayerCacheServiceConnection(this);
    this.controlsHelper = new ProgressTicker(new IndicatorBlinkRunnable(this));
    this.progressUpdater = new ProgressUpdateRunnable5(this);
  }

  private void requestPlaylistLoad(long maxAgeMillis)
  {
    // The outcome comes back to PlaylistManagerReceiver as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
    // Callers pass 0 or 86400000, which is one day in milliseconds, as the maximum age.
    Intent intent = new Intent("com.weldenia.ghinwa2016.Audio63368.PlaylistManager.action.LOAD", null, this, Audio63368_PlaylistManager.class);
    intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.FILENAME", "Audio63368_playlist.json");
    intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
    startService(intent);
  }

  // Builds "Listening to Title (artist, album, year)" for sharing.
  private String buildShareText(AudioItem item)
  {
    // Whatever text is built is wrapped in the listening_to string, even when it ends up empty.
    String text;
    if (item != null)
    {
      text = item.getTitle();
      if ((text != null) && (text.length() > 0))
      {
        String artist = item.getArtist();
        String album = item.getAlbum();
        String year = item.getYear();
        boolean hasArtist = (artist != null) && (artist.length() > 0);
        boolean hasAlbum = (album != null) && (album.length() > 0);
        boolean hasYear = (year != null) && (year.length() > 0);
        // Example: title Song, no artist, album Live and year 1999 give Song (Live, 1999); with
        // only a year it gives Song (1999).
        if (hasArtist || hasAlbum || hasYear)
        {
          String details = text + " (";
          if (hasArtist)
          {
            details = details + artist;
            if (hasAlbum)
              details = details + ", " + album;
            if (hasYear)
              details = details + ", " + year;
          }
          else if (hasAlbum)
          {
            details = details + album;
            if (hasYear)
              details = details + ", " + year;
          }
          else if (hasYear)
          {
            details = details + year;
          }
          text = details + ")";
        }
        // The URI is appended after a space only in this titled branch.
        if (item.showsUri())
        {
          if (text.length() > 0)
            text = text + " ";
          text = text + item.getUri();
        }
      }
      else
      {
        // Without a title the URI stands alone, or the text is empty when there is no URI either.
        String uri = item.getUri();
        if ((uri != null) && (uri.length() > 0))
          text = item.getUri();
        else
          text = "";
      }
    }
    else
    {
      text = "";
    }
    return getString(R.string.listening_to, text);
  }

  private void setAsSound(int position, int soundType)
  {
    // Checks run in order: storage mounted, playlist present, index valid, item not a live stream,
    // and a phone radio for ringtones (type 1); the first failure shows a long toast and stops.
    if ("mounted".equals(Environment.getExternalStorageState()))
      if (playlist != null)
      {
        AudioItem item = null;
        if (playlist.isValidIndex(position))
          item = playlist.getItem(position);
        if (item != null)
        {
          if (item.getMediaType().isLiveStream())
            Toast.makeText(this, getString(R.string.unable_to_set_live_stream, soundTypeName(soundType)), 1).show();
          else if ((!hasTelephony()) && (soundType == 1))
            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, 1).show();
          else
          {
            // SetRingtoneService gets the item, the playlist folder and the sound type; its result
            // comes back as RINGTONE_SET or ERROR broadcasts.
            Intent intent = new Intent(this, SetRingtoneService.class);
            intent.putExtra("com.weldenia.ghinwa2016.SetRingtoneService.AUDIO_ITEM", item);
            intent.putExtra("com.weldenia.ghinwa2016.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
            intent.putExtra("com.weldenia.ghinwa2016.SetRingtoneService.RINGTONE_TYPE", soundType);
            startService(intent);
          }
        }
        else
        {
          Toast.makeText(this, R.string.error_could_not_get_selected_item, 1).show();
        }
      }
      else
      {
        Toast.makeText(this, R.string.error_no_playlist, 1).show();
      }
    else
      Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, soundTypeName(soundType)), 1).show();
  }

  void updateListAdapter(ListView listView)
  {
    // Nothing happens without a list view; the first call creates the adapter, later calls hand
    // the current playlist to the existing one.
    if (listView != null)
    {
      if (getListAdapter() == null)
      {
        setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio63368));
      }
      else
      {
        PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
        if (adapter != null)
          adapter.setPlaylist(playlist);
      }
      // Restores the scroll position that saveListPosition wrote to this activity's own
      // preferences; with nothing stored, row 0 sits at the top.
      SharedPreferences preferences = getPreferences(0);
      if (preferences != null)
      {
        int index = preferences.getInt("listIndex", 0);
        int top = preferences.getInt("listTop", 0);
        getListView().setSelectionFromTop(index, top);
      }
      // One-shot sync: track 0 starts if the service is waiting to autoplay, or if it is paused on a
      // different playlist. The flag is cleared only when service and playlist are both present.
      if ((needsPlaybackSync) && (playlist != null) && (audioService != null))
      {
        boolean sameList = playlist.matches(audioService.getPlaylist());
        if ((audioService.isIdle()) || ((audioService.isPaused()) && (!sameList)))
        {
          playTrack(0);
        }
        needsPlaybackSync = false;
      }
    }
  }

  void applyTrackInfo(AudioItem item, StreamMetadata metadata)
  {
    // Used for live stream details; StreamMetadata.empty() is compared by identity and treated
    // like missing metadata.
    if ((metadata != null) && (metadata != StreamMetadata.empty()))
    {
      String separator = System.getProperty("line.separator");
      // Example: item title Radio One and song title Tune give Radio One, two line separators,
      // then Tune.
      if (metadata.getSongTitle().length() > 0)
        this.trackInfoTitle = item.getTitle() + separator + separator + metadata.getSongTitle();
      else
        this.trackInfoTitle = item.getTitle();
      // Five lines joined by the platform line separator: online or offline from a non-zero
      // status, current and unique listeners, peak listeners, maximum listeners and bitrate.
      this.trackInfoShoutcast = new StringBuilder()
          .append(metadata.getStatus() != 0 ? getString(R.string.metadata_status_online)
              : getString(R.string.metadata_status_offline)).append(separator)
          .append(getString(R.string.metadata_current_listeners,
              Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners()))).append(separator)
          .append(getString(R.string.metadata_peak_listeners,
              Integer.valueOf(metadata.getPeakListeners()))).append(separator)
          .append(getString(R.string.metadata_max_listeners,
              Integer.valueOf(metadata.getMaxListeners()))).append(separator)
          .append(getString(R.string.metadata_bitrate,
              Integer.valueOf(metadata.getBitrate()))).toString();
    }
    else
    {
      this.trackInfoTitle = item.getTitle();
      this.trackInfoShoutcast = "";
    }
    // Artist, album and year are blanked on every call, so onPrepareDialog hides those sections
    // for these items.
    this.trackInfoArtist = "";
    this.trackInfoAlbum = "";
    this.trackInfoYear = "";
    this.trackInfoDescription = item.getDescription();
  }

  void showTrackInfo(AudioItem item, StreamMetadata metadata)
  {
    // Clearing the task and pending item marks the fetch as finished; the dialog update is posted
    // so it runs later on the handler's thread.
    this.trackInfoTask = null;
    this.pendingTrackItem = null;
    if (this.handler != null)
      this.handler.post(new PlayerTrackLoadedRunnable2(this, item, metadata));
  }

  private void updateShuffleIndicator(PlaylistMode playlistMode)
  {
    // Any mode other than SHUFFLE shows the off icon; nothing happens when the indicator is not in
    // the layout.
    ImageView indicator = (ImageView)findViewById(R.id.indicator_shuffle);
    if (indicator != null)
      switch (playlistMode)
      {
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

  private void setShuffleMode(PlaylistMode playlistMode, String message)
  {
    // The mode is applied to the activity's playlist and to the service's copy separately, since
    // the service may hold another playlist object.
    Playlist servicePlaylist = null;
    if (playlist != null)
    {
      playlist.setPlaylistMode(playlistMode);
      if (playlistMode == PlaylistMode.SHUFFLE)
      {
        playlist.shuffle();
      }
    }
    if (audioService != null)
      servicePlaylist = audioService.getPlaylist();
    if (servicePlaylist != null)
    {
      servicePlaylist.setPlaylistMode(playlistMode);
      if (playlistMode == PlaylistMode.SHUFFLE)
      {
        boolean needsShuffle;
        // The service copy is reshuffled only when hasSameOrder says its order differs from the
        // activity's playlist, or when there is no activity playlist.
        if (playlist != null)
          needsShuffle = !servicePlaylist.hasSameOrder(playlist);
        else
          needsShuffle = true;
        if (needsShuffle)
          servicePlaylist.shuffle();
      }
    }
    updateShuffleIndicator(playlistMode);
    // Saved as the enum name in the shared file that getPlaylistMode reads; commit writes
    // synchronously before any toast.
    SharedPreferences preferences = getSharedPreferences("com.weldenia.ghinwa2016.AudioActivity", 0);
    if (preferences != null)
    {
      SharedPreferences.Editor editor = preferences.edit();
      if (editor != null)
      {
        editor.putString("PLAYLIST_MODE", playlistMode.name());
        editor.commit();
      }
    }
    // Options menu callers pass null and stay silent; the indicator box passes a message to show.
    if ((message != null) && (message.length() > 0))
      showToast(message);
  }

  private void updateRepeatIndicator(RepeatMode repeatMode)
  {
    // OFF, ONE_TRACK and ALL_TRACKS each get their icon; anything else shows the off icon.
    ImageView indicator = (ImageView)findViewById(R.id.indicator_repeat);
    if (indicator != null)
      switch (repeatMode)
      {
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

  private void setRepeatMode(RepeatMode repeatMode, String message)
  {
    // The service and the activity's playlist are updated separately, then the choice is saved
    // under REPEAT_MODE for getRepeatMode.
    if (audioService != null)
      audioService.setRepeatMode(repeatMode);
    if (playlist != null)
      playlist.setRepeatMode(repeatMode);
    updateRepeatIndicator(repeatMode);
    SharedPreferences preferences = getSharedPreferences("com.weldenia.ghinwa2016.AudioActivity", 0);
    if (preferences != null)
    {
      SharedPreferences.Editor editor = preferences.edit();
      if (editor != null)
      {
        editor.putString("REPEAT_MODE", repeatMode.name());
        editor.commit();
      }
    }
    if ((message != null) && (message.length() > 0))
      showToast(message);
  }

  void updatePlayPauseButtons(boolean playing)
  {
    // Pause shows only when playing and this activity's playlist is the service's; whenever both
    // buttons are found, exactly one is visible.
    boolean showPause = false;
    if ((playing) && (isPlayingPlaylist()))
      showPause = true;
    if (this.playButton == null)
      playButton = ((ImageButton)findViewById(R.id.play));
    if (this.playButton != null)
      if (showPause)
        this.playButton.setVisibility(View.GONE);
      else
        this.playButton.setVisibility(View.VISIBLE);
    if (this.pauseButton == null)
      pauseButton = ((ImageButton)findViewById(R.id.pause));
    if (this.pauseButton != null)
      if (showPause)
        this.pauseButton.setVisibility(View.VISIBLE);
      else
        this.pauseButton.setVisibility(View.GONE);
  }

  boolean isCached(String uri)
  {
    // False without a bound cache service or with a null or empty URI; otherwise it checks whether
    // the service's file path for the URI exists on disk.
    return (this.audioCacheService != null) && (uri != null) && (uri.length() > 0)
        && new File(this.audioCacheService.getFilePath(uri)).exists();
  }

  boolean isNewMetadataHtml(String html)
  {
    // Null counts as not new; any other value is new when it does not equal lastMetadataHtml.
    return (html != null) && (!html.equals(this.lastMetadataHtml));
  }

  // Keeps the service's playlist position in step with a freshly loaded playlist.
  void syncServicePlaylist(Playlist newPlaylist)
  {
    if ((this.audioService != null) && (newPlaylist != null))
    {
      Playlist servicePlaylist = this.audioService.getPlaylist();
      if (servicePlaylist != null)
      {
        Playlist.validate();
        // When the service's list is not sameAs the activity's, the new list must match it;
        // otherwise the method returns and the service keeps its own list.
        if (!servicePlaylist.sameAs(this.playlist))
        {
          if (!servicePlaylist.matches(newPlaylist))
            return;
          // The service's index is kept only when it points at the service's current item;
          // otherwise that item is looked up in the new list by identity, then by URI. Example:
          // index -1 with the current item at position 5 of the new list gives index 5.
          int index = servicePlaylist.getCurrentIndex();
          if ((index == -1) || (!AudioItem.isSame(servicePlaylist.getItem(index), this.audioService.getCurrentItem())))
          {
            AudioItem currentItem = this.audioService.getCurrentItem();
            if (currentItem != null)
            {
              index = newPlaylist.indexOf(currentItem);
              if (index == -1)
                index = newPlaylist.indexOfUri(currentItem.getUri());
            }
            else
            {
              index = -1;
            }
          }
          // An index of -1 or one out of range leaves the new list's own current index.
          if (newPlaylist.isValidIndex(index))
            newPlaylist.setCurrentIndex(index);
        }
        // Player state is copied whenever the service already had a playlist.
        newPlaylist.setPlayerState(this.audioService.getState());
      }
      // Also reached when the service had no playlist yet, so the new list becomes the service's.
      this.audioService.setPlaylist(newPlaylist);
      this.audioService.refresh();
    }
  }

  private void showToast(String message)
  {
    // Null and empty messages are dropped; the toast is made once with length 0 (LENGTH_SHORT) and
    // only its text changes afterwards.
    if ((message != null) && (message.length() > 0))
    {
      if (this.toast == null)
        toast = Toast.makeText(this, "", 0);
      if (this.toast != null)
      {
        toast.setText(message);
        toast.show();
      }
    }
  }

  void playTrack(int position)
  {
    // Precondition: the list adapter must be set, since its item at position is read; the
    // activity's index moves even without a service.
    if (playlist != null)
      playlist.setCurrentIndex(position);
    if (((AudioItem)getListAdapter().getItem(position) != null) && (this.audioService != null))
    {
      // The service gets this playlist and has auto-resume turned off before the play intent
      // carrying TRACK_INDEX is sent.
      this.audioService.setPlaylist(playlist);
      this.audioService.refresh();
      this.audioService.setAutoResume(false);
      Intent intent = new Intent(this.audioService.getPlayAction(), null, this, audioService.getClass());
      intent.putExtra("com.weldenia.ghinwa2016.extra.TRACK_INDEX", position);
      startService(intent);
      // Clearing the cached title view makes the next refreshSeekBar write the service's
      // now-playing text.
      this.trackTitleView = null;
      // Binds with flag 1 (BIND_AUTO_CREATE) when not connected; when already connected the seek
      // bar is refreshed at once.
      if (!serviceConnected)
      {
        bindingInProgress = true;
        bindService(intent, this.audioConnection, 1);
      }
      else
      {
        refreshSeekBar();
      }
    }
  }

  private void setTotalTimeText(String text)
  {
    // The view is looked up once and cached; a missing view is ignored.
    if (this.timeTotalView == null)
      timeTotalView = ((TextView)findViewById(R.id.time_total));
    if (this.timeTotalView != null)
      timeTotalView.setText(text);
  }

  private String soundTypeName(int soundType)
  {
    String name;
    // Only 1, 2 and 4 are valid; onContextItemSelected passes just these to setAsSound, and any
    // other value throws.
    switch (soundType)
    {
    case 1:
      name = getString(R.string.ringtone);
      break;
    case 2:
      name = getString(R.string.notification_sound);
      break;
    case 4:
      name = getString(R.string.alarm_sound);
      break;
    default:
      throw new IllegalArgumentException("Invalid type: " + soundType);
    }
    return name;
  }

  final void setCurrentTimeText(String text)
  {
    if (this.timeCurrentView == null)
      timeCurrentView = ((TextView)findViewById(R.id.time_current));
    if (this.timeCurrentView != null)
      timeCurrentView.setText(text);
  }

  /**
   * Builds a fresh playlist with PlaylistExpander, places it with
   * Audio63368_PlaylistManager.setCurrentPlaylist, and asks the manager to expand and save it.
   * PlaylistManagerReceiver handles PLAYLIST_EXPANDED. If build returns null, the list is redrawn
   * with the current playlist.
   */
  final void expandPlaylist()
  {
    Intent intent = new Intent("com.weldenia.ghinwa2016.Audio63368.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio63368_PlaylistManager.class);
    // The builder takes the current shuffle and repeat modes and this class name as owner; the
    // manager receives the file, title, description and type resource arrays below.
    Playlist expanded = new PlaylistExpander(this).setName("Audio63368/playlist_469901_499528_63368")
        .setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(getRepeatMode())
        .setOwner(getClass().getName()).build();
    if (expanded != null)
    {
      // The manager reads the playlist from this static slot, so it is placed there before the
      // intent is sent.
      Audio63368_PlaylistManager.setCurrentPlaylist(expanded);
      intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.FILES_RES_ID", R.array.Audio63368_track_files);
      intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio63368_track_titles);
      intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio63368_track_descriptions);
      intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio63368_track_types);
      intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.FILENAME", "Audio63368_playlist.json");
      // With SAVE_AFTER_EXPANDING set, the PLAYLIST_EXPANDED handler in PlaylistManagerReceiver
      // does not call savePlaylist.
      intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
      startService(intent);
      // The spinner stays until PlaylistManagerReceiver gets PLAYLIST_EXPANDED or an
      // ERROR_EXPANDING status.
      showProgressIndicator();
    }
    else
    {
      Toast.makeText(this, R.string.unable_to_expand_playlist, 1).show();
      updateListAdapter(getListView());
    }
  }

  final void setTrackTitle(String text)
  {
    // statusText is recorded even when the view is missing, so the text reaches the saved state
    // and the no_track comparisons.
    this.statusText = text;
    if (this.trackTitleView == null)
      trackTitleView = ((TextView)findViewById(R.id.track_title));
    if (this.trackTitleView != null)
      trackTitleView.setText(text);
  }

  final RepeatMode getRepeatMode()
  {
    // Order: stored preference, then the playlist, then the service, then OFF. valueOf never
    // yields null, so the fallbacks run only when no preferences object comes back, and an unknown
    // stored name throws IllegalArgumentException. Example: nothing stored yields the default
    // name, so OFF.
    RepeatMode repeatMode = null;
    SharedPreferences preferences = getSharedPreferences("com.weldenia.ghinwa2016.AudioActivity", 0);
    if (preferences != null)
      repeatMode = RepeatMode.valueOf(preferences.getString("REPEAT_MODE", RepeatMode.OFF.name()));
    if (repeatMode == null)
      if (playlist != null)
        repeatMode = playlist.getRepeatMode();
      else if (audioService != null)
        repeatMode = audioService.getRepeatMode();
      else
        repeatMode = RepeatMode.OFF;
    return repeatMode;
  }

  final PlaylistMode getPlaylistMode()
  {
    // Same lookup order as getRepeatMode, under PLAYLIST_MODE and defaulting to SEQUENTIAL.
    PlaylistMode playlistMode = null;
    SharedPreferences preferences = getSharedPreferences("com.weldenia.ghinwa2016.AudioActivity", 0);
    if (preferences != null)
      playlistMode = PlaylistMode.valueOf(preferences.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));
    if (playlistMode == null)
      if (playlist != null)
        playlistMode = playlist.getPlaylistMode();
      else if (audioService != null)
        playlistMode = audioService.getPlaylistMode();
      else
        playlistMode = PlaylistMode.SEQUENTIAL;
    return playlistMode;
  }

  private void saveListPosition()
  {
    // Saves the first visible row and its pixel offset for updateListAdapter's
    // setSelectionFromTop. Example: row 12 first with its top 30 pixels above the list gives
    // listIndex 12 and listTop -30.
    int firstVisible = getListView().getFirstVisiblePosition();
    View firstChild = getListView().getChildAt(0);
    int top = firstChild == null ? 0 : firstChild.getTop();
    SharedPreferences preferences = getPreferences(0);
    if (preferences != null)
    {
      SharedPreferences.Editor editor = preferences.edit();
      if (editor != null)
      {
        editor.putInt("listIndex", firstVisible);
        editor.putInt("listTop", top);
        if (playlist != null)
        {
          // With a playlist, its player state name and current index are saved as well.
          editor.putString("playerState", playlist.getPlayerState().name());
          editor.putInt("currentTrack", playlist.getCurrentIndex());
        }
        editor.commit();
      }
    }
  }

  final boolean isPlayingPlaylist()
  {
    // Central guard: receivers and controls treat the service as playing this screen's list only
    // when the activity's playlist matches the one the service holds.
    return (audioService != null) && (playlist != null) && (playlist.matches(audioService.getPlaylist()));
  }

  /**
   * setVisibility(View.VISIBLE) leaves the current time shown, whatever state the blink stopped in.
   */
  void stopTimeBlink()
  {
    if ((this.controlsHelper != null) && (this.timeCurrentView != null))
    {
      this.controlsHelper.stop();
      this.timeCurrentView.setVisibility(View.VISIBLE);
    }
  }

  private boolean hasTelephony()
  {
    // "phone" is Context.TELEPHONY_SERVICE and 0 is PHONE_TYPE_NONE; a missing manager counts as
    // having telephony.
    TelephonyManager telephonyManager = (TelephonyManager)getSystemService("phone");
    return (telephonyManager == null) || (telephonyManager.getPhoneType() != 0);
  }

  private Intent createShareIntent()
  {
    // Order: the service's now-playing text unless it is the no_track placeholder, plus the item
    // URI if shown; else the playlist's current item through buildShareText; else listening_to
    // with the theme name.
    String text = "";
    if ((audioService != null) && (audioService.hasTrack()))
    {
      String nowPlaying = audioService.getNowPlayingText();
      if ((nowPlaying != null) && (nowPlaying.length() > 0) && (!nowPlaying.equals(getString(R.string.no_track))))
        text = getString(R.string.listening_to, nowPlaying);
      AudioItem currentItem = audioService.getCurrentItem();
      if ((currentItem != null) && (currentItem.showsUri()))
      {
        if (text.length() > 0)
          text = text + " ";
        text = text + currentItem.getUri();
      }
    }
    else if ((playlist != null) && (playlist.getCurrentIndex() != -1))
    {
      text = buildShareText(playlist.getCurrentItem());
    }
    String shareText = text.length() == 0 ? getString(R.string.listening_to, ThemeHelper.getThemeName(this, this.themeId)) : text;
    Intent intent = new Intent("android.intent.action.SEND");
    intent.setType("text/plain");
    intent.putExtra("android.intent.extra.TEXT", shareText);
    return intent;
  }

  private void showProgressIndicator()
  {
    // When the menu is not built yet, the request is remembered for onCreateOptionsMenu.
    if (this.refreshItem != null)
    {
      this.refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
      this.showProgressOnReady = false;
    }
    else
    {
      this.showProgressOnReady = true;
    }
  }

  void resetSeekBar()
  {
    // Zero position and 0:00 are set whether or not a track is loaded; a missing seek bar is
    // skipped.
    if (this.seekBar == null)
      this.seekBar = ((SeekBar)findViewById(R.id.seekbar));
    if (this.seekBar != null)
      this.seekBar.setProgress(0);
    setCurrentTimeText("0:00");
  }

  final void hideProgressIndicator()
  {
    // Clearing showProgressOnReady too keeps a later onCreateOptionsMenu from bringing the spinner
    // back.
    if (this.refreshItem != null)
      this.refreshItem.setActionView(null);
    this.showProgressOnReady = false;
  }

  final void refreshSeekBar()
  {
    // Looked up afresh on every call, since onStop drops the reference.
    this.seekBar = ((SeekBar)findViewById(R.id.seekbar));
    if (this.seekBar != null)
      if ((audioService != null) && (isPlayingPlaylist()))
      {
        this.seekBar.setEnabled(true);
        if (this.audioService.hasTrack())
        {
          // Max is the service duration, so progress and position share its units.
          this.seekBar.setMax(this.audioService.getDuration());
          if (this.trackTitleView == null)
          {
            setTrackTitle(this.audioService.getNowPlayingText());
          }
          int position = this.audioService.getPosition();
          // A value of -1 from getPosition or getDuration shows 0:00.
          if (position != -1)
          {
            this.seekBar.setProgress(position);
            setCurrentTimeText(TimeFormatter.format(position));
          }
          else
          {
            this.seekBar.setProgress(0);
            setCurrentTimeText("0:00");
          }
          int duration = this.audioService.getDuration();
          if (duration != -1)
          {
            setTotalTimeText(TimeFormatter.format(duration));
          }
          else
          {
            setTotalTimeText("0:00");
          }
          // While playing, progressUpdater is posted once per call, 1000 ms later.
          if (this.audioService.isPlaying())
            this.seekBar.postDelayed(this.progressUpdater, 1000L);
        }
        else
        {
          this.seekBar.setProgress(0);
        }
        // A new listener is installed on every refresh.
        this.seekBar.setOnSeekBarChangeListener(new PlayerSeekBarListener(this));
        updatePlayPauseButtons(this.audioService.isPlaying());
      }
      else
      {
        this.seekBar.setEnabled(false);
      }
  }

  final void savePlaylist()
  {
    // The manager writes the activity's playlist to Audio63368_playlist.json; the playlist goes
    // into the manager's static slot before the intent is sent.
    Intent intent = new Intent("com.weldenia.ghinwa2016.Audio63368.PlaylistManager.action.SAVE", null, this, Audio63368_PlaylistManager.class);
    intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.FILENAME", "Audio63368_playlist.json");
    Audio63368_PlaylistManager.setCurrentPlaylist(playlist);
    startService(intent);
  }

  void startTimeBlink()
  {
    if (this.controlsHelper != null)
      this.controlsHelper.start();
  }

  void updateModeIndicators()
  {
    // Both icons follow the saved preferences, not the playlist's own modes.
    updateShuffleIndicator(getPlaylistMode());
    updateRepeatIndicator(getRepeatMode());
  }

  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
  }

  public void onBackPressed()
  {
    // The hook runs before super, which finishes the activity.
    ActivityHooks.onBackPressed(this);
    super.onBackPressed();
  }

  public void onClick(View view)
  {
    if (view != null)
      switch (view.getId())
      {
      // Hands the playlist to the service and plays from its current index, or 0 without a
      // playlist.
      case R.id.play:
        if (audioService != null)
        {
          audioService.setPlaylist(playlist);
          audioService.refresh();
          Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
          int index = playlist != null ? playlist.getCurrentIndex() : 0;
          intent.putExtra("com.weldenia.ghinwa2016.extra.TRACK_INDEX", index);
          intent.putExtra("com.weldenia.ghinwa2016.extra.PLAYER_TYPE", 0);
          startService(intent);
        }
        break;
      case R.id.pause:
        if (audioService != null)
          startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
        break;
      case R.id.stop:
        if (audioService != null)
          startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
        break;
      // When this playlist is not the service's, previous and next only move the activity's
      // selection and redraw the list, with no playback.
      case R.id.prev:
        if (isPlayingPlaylist())
          startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
        else if (playlist != null)
        {
          playlist.previous();
          BaseAdapter adapter = (BaseAdapter)getListAdapter();
          if (adapter != null)
            adapter.notifyDataSetChanged();
        }
        else
        {
          Toast.makeText(this, R.string.error_no_playlist, 1).show();
        }
        break;
      case R.id.next:
        if (isPlayingPlaylist())
          startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
        else if (playlist != null)
        {
          playlist.next(AdvanceReason.MANUAL);
          BaseAdapter adapter = (BaseAdapter)getListAdapter();
          if (adapter != null)
            adapter.notifyDataSetChanged();
        }
        else
        {
          Toast.makeText(this, R.string.error_no_playlist, 1).show();
        }
        break;
      // Toggles between SEQUENTIAL and SHUFFLE with a toast.
      case R.id.indicator_shuffle_box:
        if (getPlaylistMode() == PlaylistMode.SEQUENTIAL)
          setShuffleMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
        else
          setShuffleMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
        break;
      case R.id.indicator_repeat_box:
        RepeatMode repeatMode = getRepeatMode();
        // Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, each step with a toast.
        switch (repeatMode)
        {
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
        break;
      }
  }

  public boolean onContextItemSelected(android.view.MenuItem menuItem)
  {
    // Items carry their list row as item id and their action as group id; an id of -1 or an
    // unknown group goes to super.
    boolean handled = true;
    int itemId = menuItem.getItemId();
    if (itemId != -1)
    {
      // Example: row 3 with listOffset 0 refers to playlist index 3.
      int position = itemId + this.listOffset;
      Intent intent;
      switch (menuItem.getGroupId())
      {
      // Groups 14 and 15 both play the track.
      case 14:
        playTrack(position);
        break;
      case 15:
        playTrack(position);
        break;
      case 16:
        // Pause and stop act only when the row is the current track of the playlist the service
        // holds.
        if ((audioService != null) && (playlist != null)
            && (playlist.matches(audioService.getPlaylist())) && (playlist.isCurrentIndex(position)))
        {
          audioService.refresh();
          audioService.setAutoResume(false);
          startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
        }
        break;
      case 17:
        if ((audioService != null) && (playlist != null)
            && (playlist.matches(audioService.getPlaylist())) && (playlist.isCurrentIndex(position)))
        {
          audioService.refresh();
          audioService.setAutoResume(false);
          startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
        }
        break;
      // Groups 11 and 12 download a downloadable, non-live item; 11 passes true and 12 false, both
      // as the last startDownload argument and as AUTOPLAY in the DOWNLOAD intent used without a
      // bound cache service.
      case 11:
        if (playlist != null)
        {
          AudioItem item = playlist.getItem(position);
          if ((item != null) && (item.isDownloadable()) && (!item.getMediaType().isLiveStream()))
          {
            if (this.audioCacheService != null)
            {
              this.audioCacheService.startDownload(item.getUri(), false, true);
            }
            else
            {
              intent = new Intent("com.weldenia.ghinwa2016.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
              intent.putExtra("com.weldenia.ghinwa2016.extra.FROM_URI", item.getUri());
              intent.putExtra("com.weldenia.ghinwa2016.extra.AUTOPLAY", true);
              startService(intent);
            }
          }
        }
        break;
      case 13:
        // Cancelling needs the bound cache service; without it nothing happens.
        if ((playlist != null) && (this.audioCacheService != null))
        {
          AudioItem item = playlist.getItem(position);
          if (item != null)
            this.audioCacheService.cancelDownload(item.getUri());
        }
        break;
      case 18:
        // Rewind: for the service's current track the player seeks to 0; with a bound cache
        // service the saved progress for the URI becomes 0; the list redraws only when one of
        // these happened.
        if ((audioService != null) && (playlist != null))
        {
          boolean changed;
          if ((playlist.matches(audioService.getPlaylist())) && (playlist.isCurrentIndex(position)))
          {
            audioService.refresh();
            audioService.setAutoResume(false);
            audioService.seekTo(0);
            if (this.audioCacheService != null)
              this.audioCacheService.setProgress(playlist.getUri(position), 0);
            changed = true;
          }
          else if (this.audioCacheService != null)
          {
            this.audioCacheService.setProgress(playlist.getUri(position), 0);
            changed = true;
          }
          else
          {
            changed = false;
          }
          if (changed)
          {
            BaseAdapter adapter = (BaseAdapter)getListAdapter();
            if (adapter != null)
              adapter.notifyDataSetChanged();
          }
        }
        break;
      case 19:
        // Deletes the cached file directly, or through a DELETE intent when the cache service is
        // not bound.
        if (playlist != null)
        {
          AudioItem item = playlist.getItem(position);
          if (item != null)
          {
            if (this.audioCacheService != null)
            {
              this.audioCacheService.deleteCachedFile(item.getUri());
            }
            else
            {
              intent = new Intent("com.weldenia.ghinwa2016.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
              intent.putExtra("com.weldenia.ghinwa2016.extra.FROM_URI", item.getUri());
              startService(intent);
            }
          }
        }
        break;
      // Groups 1, 2 and 3 set the track as ringtone, notification or alarm sound; group 3 passes
      // sound type 4.
      case 1:
        if (this.ringtoneMenuEnabled)
          setAsSound(position, 1);
        break;
      case 2:
        if (this.notificationMenuEnabled)
          setAsSound(position, 2);
        break;
      case 3:
        if (this.alarmMenuEnabled)
          setAsSound(position, 4);
        break;
      case 4:
        // An empty share text falls back to listening_to with the theme name, as in
        // createShareIntent.
        if (this.shareMenuEnabled)
        {
          if (playlist != null)
          {
            AudioItem item = playlist.getItem(position);
            if (item != null)
            {
              String text = buildShareText(item);
              String shareText = text.length() == 0
                  ? getString(R.string.listening_to, ThemeHelper.getThemeName(this, this.themeId))
                  : text;
              intent = new Intent("android.intent.action.SEND");
              intent.setType("text/plain");
              intent.putExtra("android.intent.extra.TEXT", shareText);
            }
            else
            {
              Toast.makeText(this, R.string.error_could_not_get_selected_item, 1).show();
              intent = null;
            }
          }
          else
          {
            Toast.makeText(this, R.string.error_no_playlist, 1).show();
            intent = null;
          }
          if (intent != null)
            startActivity(intent);
        }
        break;
      case 6:
        // The item is kept for onPrepareDialog, which starts the fetch when dialog 3 is shown.
        if (playlist != null)
        {
          AudioItem item = playlist.getItem(position);
          if (item != null)
          {
            item.getMediaType().isLiveStream();
            this.pendingTrackItem = item;
            showDialog(3);
          }
        }
        break;
      case 12:
        if (playlist != null)
        {
          AudioItem item = playlist.getItem(position);
          if ((item != null) && (item.isDownloadable()) && (!item.getMediaType().isLiveStream()))
          {
            if (this.audioCacheService != null)
            {
              this.audioCacheService.startDownload(item.getUri(), false, false);
            }
            else
            {
              intent = new Intent("com.weldenia.ghinwa2016.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
              intent.putExtra("com.weldenia.ghinwa2016.extra.FROM_URI", item.getUri());
              intent.putExtra("com.weldenia.ghinwa2016.extra.AUTOPLAY", false);
              startService(intent);
            }
          }
        }
        break;
      default:
        handled = super.onContextItemSelected(menuItem);
      }
    }
    else
    {
      handled = super.onContextItemSelected(menuItem);
    }
    return handled;
  }

  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.audio_list);
    // The music controls come from a ViewStub; inflatedId -1 (View.NO_ID) lets the inflated layout
    // keep its own ids.
    ViewStub controlsStub = (ViewStub)findViewById(R.id.music_controls);
    if (controlsStub != null)
    {
      controlsStub.setLayoutResource(R.layout.music_controls);
      controlsStub.setInflatedId(-1);
      View controls = controlsStub.inflate();
      if (controls == null)
      {
        controlsStub.setVisibility(View.GONE);
      }
      else
      {
        TextView titleView = (TextView)controls.findViewById(R.id.track_title);
        if (titleView != null)
          try
          {
            titleView.setTextColor(ColorParser.parseColor("#bebebe"));
          }
          catch (IllegalArgumentException ignored)
          {
            // keep the layout's own color
          }
      }
    }
    // Every control found gets this activity as its click listener; missing views are skipped.
    if (this.playButton == null)
      this.playButton = ((ImageButton)findViewById(R.id.play));
    if (this.playButton != null)
      this.playButton.setOnClickListener(this);
    if (this.pauseButton == null)
      this.pauseButton = ((ImageButton)findViewById(R.id.pause));
    if (this.pauseButton != null)
      this.pauseButton.setOnClickListener(this);
    ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
    if (prevButton != null)
      prevButton.setOnClickListener(this);
    ImageButton nextButton = (ImageButton)findViewById(R.id.next);
    if (nextButton != null)
      nextButton.setOnClickListener(this);
    View shuffleBox = findViewById(R.id.indicator_shuffle_box);
    if (shuffleBox != null)
      shuffleBox.setOnClickListener(this);
    View repeatBox = findViewById(R.id.indicator_repeat_box);
    if (repeatBox != null)
      repeatBox.setOnClickListener(this);
    if (this.themeId == -1)
      this.themeId = ThemeHelper.getThemeId(this);
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null)
    {
      ThemeHelper.setupActionBar(actionBar, false, sThemeHelper.shouldUseHomeAsUp(this, "classic"));
      ThemeHelper.applyTheme(this, actionBar, this.themeId);
    }
    ListView listView = getListView();
    // Long presses on rows open the menu built in onCreateContextMenu.
    registerForContextMenu(listView);
    this.backgroundImage = ((ImageView)findViewById(R.id.background_image));
    if (this.backgroundImage != null)
      ImageLoader.setImage(this.backgroundImage, getResources(), R.drawable.audio63368_background_image);
    boolean showedTrack;
    if (savedInstanceState != null)
    {
      // Restores what onSaveInstanceState wrote; showedTrack is true when a track info fetch was
      // pending or dialog 2 was showing.
      boolean wasShowing = this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
      this.lastMetadataHtml = savedInstanceState.getString("LastBad7Html");
      String message = "got mLastBad7Html: " + this.lastMetadataHtml;
      this.pendingTrackItem = ((AudioItem)savedInstanceState.getParcelable("GettingTrackInfo"));
      showedTrack = this.pendingTrackItem != null ? true : wasShowing;
      this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
      this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
      this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
      this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
      this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
      this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
      this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
      this.statusText = savedInstanceState.getString("StatusText");
      // The title is redrawn from the saved text before any broadcast arrives.
      if (this.statusText != null)
        setTrackTitle(this.statusText);
      this.showProgressOnReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
      this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
      this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
    }
    else
    {
      showedTrack = false;
    }
    // Cleared here, so updateListAdapter starts track 0 only once something sets the flag again.
    this.needsPlaybackSync = false;
    // Work starts only when the manager is idle: an expandable playlist is loaded from the saved
    // JSON, with max age 0 after track info was involved and one day otherwise; any other playlist
    // is built in place.
    if (!Audio63368_PlaylistManager.isLoadingOrExpanding(this))
    {
      this.playlistExpandable = Playlist.isExpandable(this, R.array.Audio63368_track_types, R.array.Audio63368_track_files);
      if (this.playlistExpandable)
      {
        this.needRefreshAction = true;
        if ((this.showingTrackInfo) || (showedTrack))
          requestPlaylistLoad(0L);
        else
          requestPlaylistLoad(86400000L);
      }
      else
      {
        // Built synchronously from the four resource arrays and shown at once, with no manager or
        // receiver involved.
        this.playlist = new PlaylistExpander(this).setName("Audio63368/playlist_469901_499528_63368")
            .setTracks(this, R.array.Audio63368_track_files, R.array.Audio63368_track_titles,
                R.array.Audio63368_track_descriptions, R.array.Audio63368_track_types)
            .setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(getRepeatMode())
            .setOwner(getClass().getName()).build();
        updateListAdapter(listView);
      }
    }
    else
    {
      // With the manager busy, its broadcast will deliver the playlist; a fresh start still works
      // out whether the refresh item is needed, and a running expansion shows the spinner.
      if (savedInstanceState == null)
      {
        this.needRefreshAction = this.playlistExpandable = Playlist.isExpandable(this, R.array.Audio63368_track_types, R.array.Audio63368_track_files);
      }
      if (Audio63368_PlaylistManager.isExpanding(this))
      {
        showProgressIndicator();
      }
    }
    // 3 is AudioManager.STREAM_MUSIC, so the volume keys change media volume on this screen.
    setVolumeControlStream(3);
    ActivityHooks.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));
    WindowHelper.apply(this);
    // The default display's rotation is recorded when it is available.
    Display display = ((WindowManager)getSystemService("window")).getDefaultDisplay();
    if (display != null)
      this.displayRotation = display.getRotation();
  }

  public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
  {
    super.onCreateContextMenu(menu, view, menuInfo);
    AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo)menuInfo;
    // Menu items carry the raw row as item id, and onContextItemSelected adds listOffset back; an
    // invalid index gets no items.
    int position = adapterMenuInfo.position + this.listOffset;
    if ((playlist != null) && (playlist.isValidIndex(position)))
    {
      AudioItem item = playlist.getItem(position);
      if (item != null)
      {
        menu.setHeaderTitle(item.getTitle());
        // Track info (group 6) appears only for a real item; the ringtone entry also needs
        // telephony.
        menu.add(6, adapterMenuInfo.position, 0, R.string.audio_context_menu_track_info);
      }
      else
      {
        menu.setHeaderTitle(R.string.audio_context_menu_title);
      }
      if ((this.ringtoneMenuEnabled) && (hasTelephony()))
        menu.add(1, adapterMenuInfo.position, 0, R.string.audio_context_menu_ringtone);
      if (this.notificationMenuEnabled)
        menu.add(2, adapterMenuInfo.position, 0, R.string.audio_context_menu_notification_sound);
      if (this.alarmMenuEnabled)
        menu.add(3, adapterMenuInfo.position, 0, R.string.audio_context_menu_alarm_sound);
      if (this.shareMenuEnabled)
        menu.add(4, adapterMenuInfo.position, 0, R.string.audio_context_menu_share);
    }
  }

  protected Dialog onCreateDialog(int id)
  {
    Dialog dialog;
    // Managed dialogs: each id is created once here, then refreshed by onPrepareDialog every time
    // it is shown.
    switch (id)
    {
    case 0:
      dialog = AboutDialog.createAboutDialog(this);
      break;
    case 2:
      // The inflated view is kept so onPrepareDialog and onSaveInstanceState can reach its fields.
      this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
      DismissFlagCancelListener cancelListener = new DismissFlagCancelListener(this);
      DismissFlagClickListener clickListener = new DismissFlagClickListener(this);
      dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, clickListener).setOnCancelListener(cancelListener).create();
      break;
    case 3:
      // Indeterminate progress while track info loads; cancelling goes to CancelTaskListener3.
      ProgressDialog progressDialog = new ProgressDialog(this);
      dialog = progressDialog;
      progressDialog.setMessage(getString(R.string.getting_track_info));
      progressDialog.setIndeterminate(true);
      progressDialog.setOnCancelListener(new CancelTaskListener3(this));
      break;
    default:
      dialog = super.onCreateDialog(id);
    }
    return dialog;
  }

  public boolean onCreateOptionsMenu(Menu menu)
  {
    MenuInflater menuInflater = getSupportMenuInflater();
    menuInflater.inflate(R.menu.audio_list_options_menu, menu);
    // The share intent is built once here, from the state at the time the menu is created.
    if (this.shareActionEnabled)
    {
      MenuItem shareItem = menu.findItem(R.id.share);
      if (shareItem != null)
      {
        ShareActionProvider shareActionProvider = (ShareActionProvider)shareItem.getActionProvider();
        if (shareActionProvider != null)
        {
          shareActionProvider.setShareHistoryFileName("share_history.xml");
          shareActionProvider.setShareIntent(createShareIntent());
        }
      }
    }
    else
    {
      menu.removeItem(R.id.share);
    }
    menuInflater.inflate(R.menu.default_options_menu, menu);
    // The refresh item stays only when needRefreshAction is set; a spinner requested earlier is
    // applied now that the item exists.
    if (this.needRefreshAction)
    {
      this.refreshItem = menu.findItem(R.id.refresh);
      if (this.showProgressOnReady)
        showProgressIndicator();
    }
    else
    {
      this.refreshItem = null;
      menu.removeItem(R.id.refresh);
    }
    return super.onCreateOptionsMenu(menu);
  }

  protected void onDestroy()
  {
    ActivityHooks.onDestroy(this);
    super.onDestroy();
    AudioService service = this.audioService;
    // Cancels any running track info fetch, drops the service reference and releases the
    // background image's drawables.
    if (this.trackInfoTask != null)
    {
      this.trackInfoTask.cancel(true);
      this.trackInfoTask = null;
    }
    this.pendingTrackItem = null;
    this.audioService = null;
    if (this.backgroundImage != null)
    {
      this.backgroundImage.setImageDrawable(null);
      this.backgroundImage.setBackgroundDrawable(null);
      this.backgroundImage = null;
    }
  }

  protected void onListItemClick(ListView listView, View view, int position, long id)
  {
    // Negative indices are ignored; super runs either way.
    int index = this.listOffset + position;
    if (index >= 0)
      playTrack(index);
    super.onListItemClick(listView, view, position, id);
  }

  public boolean onOptionsItemSelected(MenuItem menuItem)
  {
    boolean handled = false;
    switch (menuItem.getItemId())
    {
    case R.id.stop:
      if (this.audioService != null)
        startService(new Intent(this.audioService.getStopAction(), null, this, audioService.getClass()));
      handled = true;
      break;
    case R.id.refresh:
      // The scroll position is saved before rebuilding, so updateListAdapter can restore it
      // afterwards.
      saveListPosition();
      expandPlaylist();
      handled = true;
      break;
    case R.id.share:
      startActivity(createShareIntent());
      handled = true;
      break;
    // Shuffle items leave handled false, so ThemeHelper.handleOptionsItem and super still see them.
    case R.id.shuffle_mode_on:
      setShuffleMode(PlaylistMode.SHUFFLE, null);
      break;
    case R.id.shuffle_mode_off:
      setShuffleMode(PlaylistMode.SEQUENTIAL, null);
      break;
    case R.id.repeat_mode_off:
      // Repeat items count as handled only with a playlist; otherwise they pass on to ThemeHelper
      // and super.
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
    case R.id.goto_current_track:
      // Scrolls to the service's current item, found by URI, and returns at once; otherwise a
      // toast says there is no current track.
      if (playlist != null)
      {
        AudioService service = this.audioService;
        if (isPlayingPlaylist() && service.getCurrentItem() != null)
        {
          getListView().setSelection(playlist.indexOfUri(service.getCurrentItem().getUri()));
          return true;
        }
      }
      Toast.makeText(this, R.string.no_current_track, 1).show();
      handled = true;
      break;
    default:
      break;
    }

    // ThemeHelper and then super see the item only when nothing above handled it.
    return handled || ThemeHelper.handleOptionsItem(this, menuItem) || super.onOptionsItemSelected(menuItem);
  }

  protected void onPause()
  {
    ActivityHooks.onPause(this);
    super.onPause();
    // List position and player state are saved on every pause.
    saveListPosition();
    this.configRetained = false;
  }

  protected void onPrepareDialog(int id, Dialog dialog)
  {
    super.onPrepareDialog(id, dialog);
    // For dialog 2, each section, heading, divider and text, is shown with its value or hidden
    // entirely when the value is null or empty.
    if (id == 2)
    {
      if ((this.showingTrackInfo) && (this.trackInfoView != null))
      {
        TextView titleText = (TextView)this.trackInfoView.findViewById(R.id.title_text);
        if (titleText != null)
        {
          // An untitled track shows track_has_no_title.
          if ((this.trackInfoTitle != null) && (this.trackInfoTitle.length() > 0))
            titleText.setText(this.trackInfoTitle);
          else
            titleText.setText(getString(R.string.track_has_no_title));
        }
        View artistHeading = this.trackInfoView.findViewById(R.id.artist_heading);
        View artistLine = this.trackInfoView.findViewById(R.id.artist_line);
        TextView artistText = (TextView)this.trackInfoView.findViewById(R.id.artist_text);
        if ((this.trackInfoArtist != null) && (this.trackInfoArtist.length() > 0))
        {
          if (artistHeading != null)
            artistHeading.setVisibility(View.VISIBLE);
          if (artistLine != null)
            artistLine.setVisibility(View.VISIBLE);
          if (artistText != null)
          {
            artistText.setText(this.trackInfoArtist);
            artistText.setVisibility(View.VISIBLE);
          }
        }
        else
        {
          if (artistHeading != null)
            artistHeading.setVisibility(View.GONE);
          if (artistLine != null)
            artistLine.setVisibility(View.GONE);
          if (artistText != null)
            artistText.setVisibility(View.GONE);
        }
        View albumHeading = this.trackInfoView.findViewById(R.id.album_heading);
        View albumLine = this.trackInfoView.findViewById(R.id.album_line);
        TextView albumText = (TextView)this.trackInfoView.findViewById(R.id.album_text);
        if ((this.trackInfoAlbum != null) && (this.trackInfoAlbum.length() > 0))
        {
          if (albumHeading != null)
            albumHeading.setVisibility(View.VISIBLE);
          if (albumLine != null)
            albumLine.setVisibility(View.VISIBLE);
          if (albumText != null)
          {
            albumText.setText(this.trackInfoAlbum);
            albumText.setVisibility(View.VISIBLE);
          }
        }
        else
        {
          if (albumHeading != null)
            albumHeading.setVisibility(View.GONE);
          if (albumLine != null)
            albumLine.setVisibility(View.GONE);
          if (albumText != null)
            albumText.setVisibility(View.GONE);
        }
        View yearHeading = this.trackInfoView.findViewById(R.id.year_heading);
        View yearLine = this.trackInfoView.findViewById(R.id.year_line);
        TextView yearText = (TextView)this.trackInfoView.findViewById(R.id.year_text);
        if ((this.trackInfoYear != null) && (this.trackInfoYear.length() > 0))
        {
          if (yearHeading != null)
            yearHeading.setVisibility(View.VISIBLE);
          if (yearLine != null)
            yearLine.setVisibility(View.VISIBLE);
          if (yearText != null)
          {
            yearText.setText(this.trackInfoYear);
            yearText.setVisibility(View.VISIBLE);
          }
        }
        else
        {
          if (yearHeading != null)
            yearHeading.setVisibility(View.GONE);
          if (yearLine != null)
            yearLine.setVisibility(View.GONE);
          if (yearText != null)
            yearText.setVisibility(View.GONE);
        }
        View shoutcastHeading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
        View shoutcastLine = this.trackInfoView.findViewById(R.id.shoutcast_line);
        TextView shoutcastText = (TextView)this.trackInfoView.findViewById(R.id.shoutcast_text);
        if ((this.trackInfoShoutcast != null) && (this.trackInfoShoutcast.length() > 0))
        {
          if (shoutcastHeading != null)
            shoutcastHeading.setVisibility(View.VISIBLE);
          if (shoutcastLine != null)
            shoutcastLine.setVisibility(View.VISIBLE);
          if (shoutcastText != null)
          {
            shoutcastText.setText(this.trackInfoShoutcast);
            shoutcastText.setVisibility(View.VISIBLE);
          }
        }
        else
        {
          if (shoutcastHeading != null)
            shoutcastHeading.setVisibility(View.GONE);
          if (shoutcastLine != null)
            shoutcastLine.setVisibility(View.GONE);
          if (shoutcastText != null)
            shoutcastText.setVisibility(View.GONE);
        }
        View descriptionHeading = this.trackInfoView.findViewById(R.id.description_heading);
        View descriptionLine = this.trackInfoView.findViewById(R.id.description_line);
        TextView descriptionText = (TextView)this.trackInfoView.findViewById(R.id.description_text);
        if ((this.trackInfoDescription != null) && (this.trackInfoDescription.length() > 0))
        {
          if (descriptionHeading != null)
            descriptionHeading.setVisibility(View.VISIBLE);
          if (descriptionLine != null)
            descriptionLine.setVisibility(View.VISIBLE);
          if (descriptionText != null)
          {
            descriptionText.setText(this.trackInfoDescription);
            descriptionText.setVisibility(View.VISIBLE);
            ScrollView scrollView = (ScrollView)this.trackInfoView.findViewById(R.id.scrollview);
            // Posted so ScrollRunnable2 runs later on the UI thread with this scroll view.
            if (scrollView != null)
              scrollView.post(new ScrollRunnable2(this, scrollView));
          }
        }
        else
        {
          if (descriptionHeading != null)
            descriptionHeading.setVisibility(View.GONE);
          if (descriptionLine != null)
            descriptionLine.setVisibility(View.GONE);
          if (descriptionText != null)
            descriptionText.setVisibility(View.GONE);
        }
      }
    }
    else if (id == 3)
    {
      // For dialog 3 the fetch for pendingTrackItem starts here, and each path ends in a task
      // callback or a posted runnable; with no item, TrackInfoErrorToast2 is posted.
      AudioItem item = this.pendingTrackItem;
      if (item != null)
        if (item.getMediaType().isLiveStream())
        {
          // Live streams are fetched with UrlInfoTask only when isNewMetadataHtml reports their
          // URI as new; otherwise the info is shown with empty metadata.
          if (isNewMetadataHtml(item.getUri()))
          {
            this.pendingTrackItem = item;
            TrackLoadListener4 trackLoadListener = new TrackLoadListener4(this, item);
            UrlInfoTask urlInfoTask = new UrlInfoTask(trackLoadListener);
            this.trackInfoTask = urlInfoTask;
            urlInfoTask.execute(new String[] { item.getUri() });
          }
          else
          {
            showTrackInfo(item, StreamMetadata.empty());
          }
        }
        else
        {
          this.pendingTrackItem = item;
          TrackInfoCallback6 trackInfoCallback = new TrackInfoCallback6(this, item);
          // Assets are opened from the folder joined with the file name. Example: folder audio and
          // file a.mp3 give audio/a.mp3, and a null or empty folder uses a.mp3 alone.
          if (item.isAsset())
          {
            MetadataLoadTask metadataLoadTask = new MetadataLoadTask(trackInfoCallback);
            this.trackInfoTask = metadataLoadTask;
            try
            {
              String fileName = item.getUri();
              String folder = playlist != null ? playlist.getFolder() : null;
              String assetPath = (folder != null) && (!"".equals(folder)) ? folder + "/" + fileName : fileName;
              metadataLoadTask.execute(new AssetFileDescriptor[] { getAssets().openFd(assetPath) });
            }
            catch (IOException e)
            {
              // Opening the asset failed: the fetch state is cleared and TrackInfoUpdater2 is
              // posted for the item.
              e.printStackTrace();
              this.trackInfoTask = null;
              this.pendingTrackItem = null;
              if (this.handler != null)
                this.handler.post(new TrackInfoUpdater2(this, item));
            }
          }
          else
          {
            // Items that are not assets are read from their URI by StreamInfoTask.
            StreamInfoTask streamInfoTask = new StreamInfoTask(trackInfoCallback);
            this.trackInfoTask = streamInfoTask;
            streamInfoTask.execute(new String[] { item.getUri() });
          }
        }
      else if (this.handler != null)
        this.handler.post(new TrackInfoErrorToast2(this));
    }
  }

  public boolean onPrepareOptionsMenu(Menu menu)
  {
    // Each time the menu is shown, the submenu entries matching the saved shuffle and repeat modes
    // are checked; an unknown repeat mode checks off.
    MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
    if (shuffleItem != null)
    {
      SubMenu subMenu = shuffleItem.getSubMenu();
      if (subMenu != null)
      {
        MenuItem checkedItem = subMenu.findItem(getPlaylistMode() == PlaylistMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
        if (checkedItem != null)
          checkedItem.setChecked(true);
      }
    }
    MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
    if (repeatItem != null)
    {
      SubMenu subMenu = repeatItem.getSubMenu();
      if (subMenu != null)
      {
        RepeatMode repeatMode = getRepeatMode();
        int checkedId;
        switch (repeatMode)
        {
        case OFF:
          checkedId = R.id.repeat_mode_off;
          break;
        case ONE_TRACK:
          checkedId = R.id.repeat_mode_single;
          break;
        case ALL_TRACKS:
          checkedId = R.id.repeat_mode_all;
          break;
        default:
          checkedId = R.id.repeat_mode_off;
        }
        MenuItem checkedItem = subMenu.findItem(checkedId);
        if (checkedItem != null)
          checkedItem.setChecked(true);
      }
    }
    return super.onPrepareOptionsMenu(menu);
  }

  protected void onRestart()
  {
    super.onRestart();
    // Only expandable playlists react: an EXPANDED status rebuilds through expandPlaylist, SAVED
    // reloads with a one-day max age, and any other status leaves the list alone.
    if (this.playlistExpandable)
    {
      ActivityHooks.onRestart();
      PlaylistStatus status = Audio63368_PlaylistManager.readStatus(this);
      if (status == PlaylistStatus.EXPANDED)
        expandPlaylist();
      else if (status == PlaylistStatus.SAVED)
        requestPlaylistLoad(86400000L);
    }
  }

  protected void onRestoreInstanceState(Bundle savedInstanceState)
  {
    super.onRestoreInstanceState(savedInstanceState);
    // Kept for onResume, which applies it to the list view once.
    this.listState = savedInstanceState.getParcelable("listState");
  }

  protected void onResume()
  {
    super.onResume();
    if (this.listState != null)
    {
      getListView().onRestoreInstanceState(this.listState);
      this.listState = null;
    }
    ActivityHooks.onResume(this);
  }

  public Object onRetainNonConfigurationInstance()
  {
    // onPause clears this flag again.
    this.configRetained = true;
    return super.onRetainNonConfigurationInstance();
  }

  public void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);
    // These keys match those read in onCreate and onRestoreInstanceState.
    this.listState = getListView().onSaveInstanceState();
    outState.putParcelable("listState", this.listState);
    if (this.pendingTrackItem != null)
      outState.putParcelable("GettingTrackInfo", this.pendingTrackItem);
    outState.putString("LastBad7Html", this.lastMetadataHtml);
    outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
    // The track info scroll offset is captured only while dialog 2 is showing; otherwise the last
    // stored value is saved.
    if ((this.showingTrackInfo) && (this.trackInfoView != null))
    {
      View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
      if (scrollView != null)
      {
        this.trackInfoScrollY = scrollView.getScrollY();
        outState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
      }
    }
    outState.putString("TrackInfoTitle", this.trackInfoTitle);
    outState.putString("TrackInfoAlbum", this.trackInfoAlbum);
    outState.putString("TrackInfoArtist", this.trackInfoArtist);
    outState.putString("TrackInfoYear", this.trackInfoYear);
    outState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
    outState.putString("TrackInfoDescription", this.trackInfoDescription);
    outState.putBoolean("StartProgressWhenActionReady", this.showProgressOnReady);
    outState.putBoolean("NeedRefreshAction", this.needRefreshAction);
    outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
    outState.putString("StatusText", this.statusText);
  }

  protected void onStart()
  {
    super.onStart();
    ActivityHooks.onStart(this);
    ThemeHelper.updateActionBar(getSupportActionBar(), this.themeId);
    this.streamType = PodcastPreferences.getStreamType(this);

    // Binds only when neither connected nor already binding, so repeated starts do not bind twice.
    if ((!this.serviceConnected) && (!this.bindingInProgress))
    {
      this.bindingInProgress = true;
      Intent intent = new Intent("com.weldenia.ghinwa2016.audio.action.START", null, this, AudioService.class);
      intent.putExtra("com.weldenia.ghinwa2016.extra.PLAYER_TYPE", 0);
      bindService(intent, this.audioConnection, 1);
    }
    // Each receiver is created and registered only when null; onStop unregisters and clears it, so
    // every registration pairs with one stop.
    if (this.audioServiceReceiver == null)
    {
      IntentFilter filter = new IntentFilter("com.weldenia.ghinwa2016.broadcast.STATE_CHANGED");
      filter.addAction("com.weldenia.ghinwa2016.broadcast.NOW_PLAYING_TEXT_CHANGED");
      filter.addAction("com.weldenia.ghinwa2016.broadcast.POSITION_CHANGED");
      filter.addAction("com.weldenia.ghinwa2016.broadcast.TRACK_CHANGED");
      filter.addAction("com.weldenia.ghinwa2016.broadcast.ERROR");
      filter.addCategory("android.intent.category.DEFAULT");
      this.audioServiceReceiver = new Audio63368$AudioServiceReceiver(this);
      if (this.audioServiceReceiver != null)
        registerReceiver(this.audioServiceReceiver, filter);
    }
    if (this.ringtoneReceiver == null)
    {
      IntentFilter filter = new IntentFilter("com.weldenia.ghinwa2016.SetRingtoneService.RINGTONE_SET");
      filter.addAction("com.weldenia.ghinwa2016.SetRingtoneService.ERROR");
      filter.addCategory("android.intent.category.DEFAULT");
      this.ringtoneReceiver = new Audio63368$SetRingtoneReceiver(this);
      if (this.ringtoneReceiver != null)
        registerReceiver(this.ringtoneReceiver, filter);
    }
    if (this.playlistManagerReceiver == null)
    {
      IntentFilter filter = new IntentFilter("com.weldenia.ghinwa2016.Audio63368.PlaylistManager.broadcast.PLAYLIST_LOADED");
      filter.addAction("com.weldenia.ghinwa2016.Audio63368.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      filter.addAction("com.weldenia.ghinwa2016.Audio63368.PlaylistManager.broadcast.PLAYLIST_SAVED");
      filter.addAction("com.weldenia.ghinwa2016.Audio63368.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
      filter.addAction("com.weldenia.ghinwa2016.Audio63368.PlaylistManager.broadcast.ERROR");
      filter.addCategory("android.intent.category.DEFAULT");
      this.playlistManagerReceiver = new Audio63368$PlaylistManagerReceiver(this);
      if (this.playlistManagerReceiver != null)
        registerReceiver(this.playlistManagerReceiver, filter);
    }
    // Runs after registration; without a service it only disables the seek bar.
    refreshSeekBar();
  }

  protected void onStop()
  {
    super.onStop();
    // An expandable playlist is saved on stop unless the manager is already saving or expanding.
    if ((this.playlistExpandable) && (!Audio63368_PlaylistManager.isSavingOrExpanding(this)))
      savePlaylist();
    if (this.metadataLoader != null)
    {
      this.metadataLoader.cancel(true);
      this.metadataLoader = null;
    }
    // Unbinds only when connected and clears both binding flags so the next onStart binds again.
    if (this.serviceConnected)
    {
      unbindService(this.audioConnection);
      this.serviceConnected = false;
      this.bindingInProgress = false;
    }
    if (this.audioServiceReceiver != null)
    {
      unregisterReceiver(this.audioServiceReceiver);
      this.audioServiceReceiver = null;
    }
    if (this.ringtoneReceiver != null)
    {
      unregisterReceiver(this.ringtoneReceiver);
      this.ringtoneReceiver = null;
    }
    if (this.playlistManagerReceiver != null)
    {
      unregisterReceiver(this.playlistManagerReceiver);
      this.playlistManagerReceiver = null;
    }
    // Cached views are dropped so they are looked up again after a restart, and the spinner is
    // removed.
    this.trackTitleView = null;
    this.seekBar = null;
    hideProgressIndicator();
    ActivityHooks.onStop(this);
  }

  protected void onUserLeaveHint()
  {
    AudioService service = this.audioService;
  }
}
