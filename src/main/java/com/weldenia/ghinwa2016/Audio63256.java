/*
 * Shows a fixed track playlist in a list and drives a separately running AudioService. User
 * actions become start-service intents (play, pause, stop, previous, next, track index). Three
 * receivers registered in onStart and removed in onStop feed state, position and playlist results
 * back into shared fields such as playlist, audioService, seekBar and statusText. The playlist is
 * either built straight from resource arrays or, when expandable, loaded or expanded by
 * Audio63256_PlaylistManager, with the playlist object passed in both directions through that
 * manager's static current playlist. Shuffle and repeat modes live in shared preferences and are
 * reread on each use.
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

public class Audio63256
     extends SherlockListActivity
  implements View.OnClickListener
{
  static boolean debugFlag = true;

  /**
   * Static, so one instance serves every activity instance; onCreate asks it whether the action
   * bar's home button acts as up.
   */
  private static HomeAsUpChecker themeManager      = new HomeAsUpChecker();

  /**
   * When true, the next updateListAdapter call that finds both a playlist and a service may start
   * track 0 and then clears the flag; onCreate resets it to false.
   */
  boolean                            pendingPlaybackSync;
  /**
   * The activity's own playlist; PlaylistManagerReceiver replaces it, and bindPlaylist and
   * playTrack hand it to the service.
   */
  Playlist                           playlist = null;
  PlaylistLoader                     metadataTask;
  /**
   * List scroll state captured in onSaveInstanceState, read back in onRestoreInstanceState, then
   * applied and cleared in onResume.
   */
  private Parcelable                 listState;
  /**
   * Null until onCreateOptionsMenu keeps the refresh item, and null again when the menu drops it.
   */
  private MenuItem                   refreshMenuItem;
  /**
   * Set when the progress indicator is requested before the refresh item exists, so that
   * onCreateOptionsMenu can show it later.
   */
  private boolean                    startProgressWhenReady;
  /**
   * Decides whether onCreateOptionsMenu keeps the refresh item; it is set whenever the playlist is
   * expandable.
   */
  private boolean                    needRefreshAction;
  /**
   * True from onRetainNonConfigurationInstance until the next onPause.
   */
  private boolean                    retainingInstance;
  /**
   * Whether the track arrays form a playlist the manager must expand; it chooses between loading
   * and building directly in onCreate, and gates onRestart handling and saving in onStop.
   */
  private boolean                    playlistExpandable;
  /**
   * Added to list positions to turn them into playlist indices in the click and context-menu
   * handlers.
   */
  private int                        listOffset;
  private ImageView backgroundImage;
  private ImageButton                playButton;
  private ImageButton                pauseButton;
  /**
   * Looked up lazily; playTrack and onStop null it, so the next updateSeekBar call refetches it
   * and resets the title.
   */
  private TextView                   trackTitleView;
  TextView                           currentTimeView;
  private TextView                   totalTimeView;
  /**
   * Read and reset by the receivers; onStop nulls it, and updateSeekBar fetches it again on every
   * call.
   */
  SeekBar                     seekBar;
  /**
   * True while the track-info dialog (id 2) should be visible; it is saved across recreation and
   * makes onCreate load the saved playlist with a max age of 0.
   */
  boolean                            showingTrackInfo;
  // Content view of the track info dialog
  private View                       trackInfoView;
  /**
   * Cancelled and cleared in onStop.
   */
  private CacheRefreshTask2           trackInfoLoader;
  /**
   * Last text passed to setTrackTitle, kept even when the view is absent; receivers compare it
   * with the no_track string, and it is saved and restored with instance state.
   */
  String statusText;
  /**
   * Texts shown by dialog 2, filled by setTrackInfo and saved across recreation.
   */
  String trackInfoTitle;
  String trackInfoAlbum;
  String trackInfoArtist;
  String trackInfoYear;
  String trackInfoShoutcast;
  String trackInfoDescription;
  /**
   * Item whose details progress dialog 3 fetches; it is saved as a Parcelable, and a restored
   * value makes onCreate treat a track-info fetch as pending.
   */
  AudioItem            gettingTrackInfoItem;
  /**
   * Scroll offset of the track-info text, restored by a runnable posted in onPrepareDialog.
   */
  int                        trackInfoScrollY;
  /**
   * The running fetch for dialog 3; cancelled in onDestroy and cleared when its result is posted.
   */
  TrackInfoTask trackInfoTask;

  private
  Audio63256$AudioServiceReceiver        audioServiceReceiver;
  private Audio63256$SetRingtoneReceiver        setRingtoneReceiver;
  private Audio63256$PlaylistManagerReceiver    playlistManagerReceiver;
  /**
   * -1 marks the theme as unresolved; onCreate then fills it from ThemeHelper.
   */
  int                  themeId          = -1;
  /**
   * Refreshed from preferences in each onStart.
   */
  private StreamType                 playerType       = StreamType.STREAM;
  // Reused so repeated messages replace each other
  private Toast                      toast            = null;
  /**
   * Set through the service connection and cleared in onDestroy; uses are behind null checks or
   * isPlayingPlaylist.
   */
  AudioService                audioService;
  boolean                            cacheServiceBound;
  AudioCacheService                cacheService;
  /**
   * URI that isNewHtml compares against before a live-stream info fetch; saved and restored with
   * instance state, and volatile so a write from another thread is visible here.
   */
  volatile String                    lastBad7Html;
  boolean serviceBound      = false;
  /**
   * Stops onStart and playTrack from issuing another bindService call until onStop unbinds and
   * clears both flags.
   */
  private boolean                    bindRequested    = false;
  /**
   * Created with the activity, so runnables posted to it run on the thread that created the
   * activity, the main thread.
   */
  private final  Handler             handler          = new Handler();
  /**
   * These flags gate the ringtone, notification, alarm and share context-menu entries;
   * shareMenuEnabled decides whether the action-bar share item stays.
   */
  private boolean                    ringtoneEnabled  = true;
  private boolean                    notificationEnabled  = true;
  private boolean                    alarmEnabled  = true;
  private boolean                    shareEnabled  = true;
  private boolean                    shareMenuEnabled  = true;
  /**
   * Rotation read at the end of onCreate; -1 until then.
   */
  private int                        displayRotation  = -1;
  boolean                            forceRefresh     = false;
  /**
   * The connections receive this activity. The receivers start progressTimer on pause and stop it
   * on play, and updateSeekBar posts progressUpdater one second ahead while playing.
   */
  private ServiceConnection          serviceConnection = new PlaybackServiceConnection5(this);
  private ServiceConnection          cacheServiceConnection = new CacheServiceConnection12(this);
  ProgressTicker                     progressTimer = new ProgressTicker(new AudioBlinkTask(this));
  Runnable                           progressUpdater = new AudioProgressTask(this);
  /**
   * 24 × 60 × 60 × 1000 ms, the maximum age of a saved playlist that may be reused.
   */
  private static final long          ONE_DAY          = 86400000L;

  /**
   * Builds the title followed by the non-empty album, artist and year in parentheses, optionally
   * followed by the URI, and wraps the result in the listening_to string. For example, title
   * "Song", artist "Band" and an empty year give "Song (Band)". With no title the URI alone is
   * used, and a null item gives empty inner text, which is still wrapped.
   */
  private String buildNowPlayingText(AudioItem item)
  {
    String nowPlayingText;

    if (item != null)
    {
      String trackTitle = item.getTitle();

      if ((trackTitle != null) && (trackTitle.length() > 0))
      {
        String trackAlbum      = item.getAlbum();
        String trackArtist     = item.getArtist();
        String trackDetails    = item.getYear();
        boolean useAlbum;
        boolean useArtist;
        boolean useDetails;

        if ((trackAlbum != null) && (trackAlbum.length() > 0))
        {
          useAlbum = true;
        }
        else
        {
          useAlbum = false;
        }
        if ((trackArtist != null) && (trackArtist.length() > 0))
        {
          useArtist = true;
        }
        else
        {
          useArtist = false;
        }
        if ((trackDetails != null) && (trackDetails.length() > 0))
        {
          useDetails = true;
        }
        else
        {
          useDetails = false;
        }
        // Parentheses appear only when at least one of album, artist or year is non-empty;
        // otherwise the title stands alone.
        if (useAlbum || useArtist || useDetails)
        {
          nowPlayingText = trackTitle + " (";
          if (useAlbum)
          {
            nowPlayingText += trackAlbum;
            if (useArtist)
            {
              nowPlayingText += ", " + trackArtist;
            }
            if (useDetails)
            {
              nowPlayingText += ", " + trackDetails;
            }
          }
          else if (useArtist)
          {
            nowPlayingText += trackArtist;
            if (useDetails)
            {
              nowPlayingText += ", " + trackDetails;
            }
          }
          else if (useDetails)
          {
            nowPlayingText += trackDetails;
          }
          nowPlayingText += ")";
        }
        else
        {
          nowPlayingText = trackTitle;
        }
        // The URI goes after a space, following any parenthesised details.
        if (item.showsUri())
        {
          if (nowPlayingText.length() > 0)
          {
            nowPlayingText += " ";
          }
          nowPlayingText += item.getUri();
        }
      }
      else if (((trackTitle = item.getUri()) != null) && (trackTitle.length() > 0))
      {
        nowPlayingText = item.getUri();
      }
      else
      {
        nowPlayingText = "";
      }
    }
    else
    {
      nowPlayingText = "";
    }
    return getString(R.string.listening_to, nowPlayingText);
  }

  /**
   * Checks, in order, that external storage is mounted, a playlist exists, the index gives an
   * item, the item is not a live stream, and, for ringtones only, that the device has a phone;
   * each failure shows its own long toast. On success, SetRingtoneService receives the item, the
   * playlist folder and the type, and reports back through broadcasts.
   */
  private void setAsRingtone(int trackIndex, int ringtoneType)
  {
    AudioItem audioItem = null;

    if (Environment.MEDIA_MOUNTED.equals(
          Environment.getExternalStorageState()))
    {
      if (playlist != null)
      {
        if (playlist.isValidIndex(trackIndex))
        {
          audioItem = playlist.getItem(trackIndex);
        }
        if (audioItem != null)
        {
          if (audioItem.getMediaType().isLiveStream())
          {
            Toast.makeText(
              Audio63256.this,
              getString(R.string.unable_to_set_live_stream,
                getTypeLabel(ringtoneType)),
              Toast.LENGTH_LONG)
                .show();
          }
          else if (!isPhoneAvailable() && (ringtoneType == RingtoneManager.TYPE_RINGTONE))
          {
            Toast.makeText(
              Audio63256.this,
              R.string.unable_to_set_ringtone_on_wifi,
              Toast.LENGTH_LONG)
                .show();
          }
          else
          {
            Intent intent = new Intent(this, SetRingtoneService.class);

            intent.putExtra("com.weldenia.ghinwa2016.SetRingtoneService.AUDIO_ITEM", audioItem);
            intent.putExtra("com.weldenia.ghinwa2016.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
            intent.putExtra("com.weldenia.ghinwa2016.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
            startService(intent);
          }
        }
        else
        {
          Toast.makeText(
            Audio63256.this,
            R.string.error_could_not_get_selected_item,
            Toast.LENGTH_LONG)
            .show();
        }
      }
      else
      {
        Toast.makeText(
          Audio63256.this,
          R.string.error_no_playlist,
          Toast.LENGTH_LONG)
            .show();
      }
    }
    else
    {
      Toast.makeText(
        Audio63256.this,
        getString(R.string.unable_to_set_no_external_storage,
          getTypeLabel(ringtoneType)),
        Toast.LENGTH_LONG)
        .show();
    }
  }

  /**
   * Asks the manager service to load the saved JSON playlist if it is no older than maxAge
   * milliseconds; the answer arrives at PlaylistManagerReceiver as PLAYLIST_LOADED or
   * PLAYLIST_NOT_LOADED.
   */
  private void loadPlaylist(long maxAge)
  {
    Intent intent = new Intent("com.weldenia.ghinwa2016.Audio63256.PlaylistManager.action.LOAD",
                               null, this, Audio63256_PlaylistManager.class);

    intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.FILENAME", "Audio63256_playlist.json");
    intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
    startService(intent);
  }

  /**
   * The parameter only serves as a null guard; the adapter and scroll restore use getListView. The
   * adapter is created on the first call and later has the playlist swapped in, and then the
   * scroll saved by savePlaybackPosition is restored, defaulting to row 0 at offset 0.
   */
  void updateListAdapter(ListView listView)
  {
    if (listView != null)
    {
      if (getListAdapter() == null)
      {
        setListAdapter(new PlaylistAdapter(
          this, playlist, R.layout.audio_list_row_audio63256));
      }
      else
      {
        PlaylistAdapter listAdapter = (PlaylistAdapter) getListAdapter();

        if (listAdapter != null)
        {
          listAdapter.setPlaylist(playlist);
        }
      }

      SharedPreferences savedState = getPreferences(MODE_PRIVATE);

      if (savedState != null)
      {
        int listIndex = savedState.getInt("listIndex", 0);
        int listTop   = savedState.getInt("listTop", 0);

        getListView().setSelectionFromTop(listIndex, listTop);
      }
      // The flag stays set until a call finds both a playlist and a service, so a later call can
      // still act on it.
      if (pendingPlaybackSync)
      {
        if ((playlist != null) && (audioService != null))
        {
          boolean pausedOrPlaying =
            playlist.matches(audioService.getPlaylist());

          // Track 0 is started only when the service is idle, or is paused on a different
          // playlist. A paused or playing session on this playlist is left alone.
          if (audioService.isIdle() || (audioService.isPaused() && !pausedOrPlaying))
          {
            playTrack(0);
          }
          pendingPlaybackSync = false;
        }
      }
    }
  }

  /**
   * Fills the dialog texts from the item and, when present, from stream metadata, which is
   * compared by reference with StreamMetadata.empty(). The title gets the stream's song title
   * after a blank line. Artist, album and year are always cleared, so onPrepareDialog hides those
   * sections.
   */
  void setTrackInfo(AudioItem audioItem, StreamMetadata metadata)
  {
    if ((metadata != null) && (metadata != StreamMetadata.empty()))
    {
      String lineSeparator = System.getProperty("line.separator");

      if (metadata.getSongTitle().length() > 0)
      {
        trackInfoTitle = audioItem.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
      }
      else
      {
        trackInfoTitle = audioItem.getTitle();
      }
      // Five lines: online or offline status, current and unique listeners, peak listeners, max
      // listeners and bitrate, joined with the platform line separator.
      trackInfoShoutcast = new StringBuilder()
        .append(metadata.getStatus() != 0
          ? getString(R.string.metadata_status_online)
          : getString(R.string.metadata_status_offline))
        .append(lineSeparator)
        .append(getString(R.string.metadata_current_listeners,
          Integer.valueOf(metadata.getCurrentListeners()),
          Integer.valueOf(metadata.getUniqueListeners())))
        .append(lineSeparator)
        .append(getString(R.string.metadata_peak_listeners,
          Integer.valueOf(metadata.getPeakListeners())))
        .append(lineSeparator)
        .append(getString(R.string.metadata_max_listeners,
          Integer.valueOf(metadata.getMaxListeners())))
        .append(lineSeparator)
        .append(getString(R.string.metadata_bitrate,
          Integer.valueOf(metadata.getBitrate())))
        .toString();
    }
    else
    {
      trackInfoTitle = audioItem.getTitle();
      trackInfoShoutcast = "";
    }
    trackInfoArtist = "";
    trackInfoAlbum = "";
    trackInfoYear = "";
    trackInfoDescription = audioItem.getDescription();
  }

  /**
   * Marks the fetch finished by clearing the task and the pending item, then hands the result to
   * PlayTrackRunnable4 through the handler, so it runs on the main thread whichever thread calls
   * this.
   */
  void postTrackInfoUpdate(
    AudioItem audioItem, StreamMetadata metadata)
  {
    trackInfoTask = null;
    gettingTrackInfoItem = null;
    if (handler != null)
    {
      handler.post(
        new PlayTrackRunnable4(Audio63256.this, audioItem, metadata));
    }
  }

  /**
   * Only SHUFFLE shows the "on" drawable; every other mode shows "off".
   */
  void updateShuffleIndicator(PlaylistMode playlistMode)
  {
    ImageView indicatorShuffle =
      (ImageView) findViewById(R.id.indicator_shuffle);

    if (indicatorShuffle != null)
    {
      switch (playlistMode)
      {
        case SEQUENTIAL:
          indicatorShuffle.setImageDrawable(
            getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
          break;
        case SHUFFLE:
          indicatorShuffle.setImageDrawable(
            getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
          break;
        default:
          indicatorShuffle.setImageDrawable(
            getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
          break;
      }
    }
  }

  /**
   * Applies the mode to the activity playlist (shuffling it for SHUFFLE), then to the service's
   * playlist, and persists it under PLAYLIST_MODE. A toast shows only for a non-empty string, so
   * the options-menu callers, which pass null, show none.
   */
  private void setPlaylistMode(PlaylistMode playlistMode, String showToast)
  {
    if (playlist != null)
    {
      playlist.setPlaylistMode(playlistMode);
      if (playlistMode == PlaylistMode.SHUFFLE)
      {
        playlist.shuffle();
      }
    }

    Playlist servicePlaylist =
      (audioService != null) ? audioService.getPlaylist() : null;

    if (servicePlaylist != null)
    {
      servicePlaylist.setPlaylistMode(playlistMode);
      // The service playlist is shuffled only when its order differs from the activity's freshly
      // shuffled one, or when the activity has no playlist; otherwise the order already applied is
      // kept.
      if ((playlistMode == PlaylistMode.SHUFFLE) &&
          ((playlist != null) ? !servicePlaylist.hasSameOrder(playlist) : true))
      {
        servicePlaylist.shuffle();
      }
    }

    updateShuffleIndicator(playlistMode);

    SharedPreferences prefs = getSharedPreferences(
                                "com.weldenia.ghinwa2016.AudioActivity",
                                MODE_PRIVATE);
    if (prefs != null)
    {
      SharedPreferences.Editor mode = prefs.edit();

      if (mode != null)
      {
        mode.putString("PLAYLIST_MODE", playlistMode.name());
        // commit writes before returning, so the next getPlaylistMode call reads the new value.
        mode.commit();
      }
    }

    if ((showToast != null) && (showToast.length() > 0))
    {
      showToast(showToast);
    }
  }

  /**
   * OFF, ONE_TRACK and ALL_TRACKS each have a drawable; any other value shows the off drawable.
   */
  void updateRepeatIndicator(RepeatMode repeatMode)
  {
    ImageView indicatorRepeat =
      (ImageView) findViewById(R.id.indicator_repeat);

    if (indicatorRepeat != null)
    {
      switch (repeatMode)
      {
        case OFF:
          indicatorRepeat.setImageDrawable(
            getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
          break;
        case ONE_TRACK:
          indicatorRepeat.setImageDrawable(
            getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
          break;
        case ALL_TRACKS:
          indicatorRepeat.setImageDrawable(
            getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
          break;
        default:
          indicatorRepeat.setImageDrawable(
            getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
          break;
      }
    }
  }

  /**
   * Sets the mode on the service and on the activity playlist, redraws the indicator and persists
   * it under REPEAT_MODE, which getRepeatMode reads back; the toast rule is the same as in
   * setPlaylistMode.
   */
  private void setRepeatMode(RepeatMode repeatMode, String showToast)
  {
    if (audioService != null)
    {
      audioService.setRepeatMode(repeatMode);
    }
    if (playlist != null)
    {
      playlist.setRepeatMode(repeatMode);
    }
    updateRepeatIndicator(repeatMode);

    SharedPreferences prefs = getSharedPreferences(
                                "com.weldenia.ghinwa2016.AudioActivity",
                                MODE_PRIVATE);
    if (prefs != null)
    {
      SharedPreferences.Editor mode = prefs.edit();

      if (mode != null)
      {
        mode.putString("REPEAT_MODE", repeatMode.name());
        mode.commit();
      }
    }

    if ((showToast != null) && (showToast.length() > 0))
    {
      showToast(showToast);
    }
  }

  /**
   * Pass true for a playing state. Pause shows and play hides only when that is true and the
   * service plays this playlist; in every other case play shows. Both buttons are looked up
   * lazily.
   */
  void updatePlayPauseButtons(boolean playbackState)
  {
    boolean paused = playbackState && isPlayingPlaylist();

    if (playButton == null)
    {
      playButton = (ImageButton) findViewById(R.id.play);
    }
    if (playButton != null)
    {
      if (paused)
      {
        playButton.setVisibility(View.GONE);
      }
      else
      {
        playButton.setVisibility(View.VISIBLE);
      }
    }
    if (pauseButton == null)
    {
      pauseButton = (ImageButton) findViewById(R.id.pause);
    }
    if (pauseButton != null)
    {
      if (paused)
      {
        pauseButton.setVisibility(View.VISIBLE);
      }
      else
      {
        pauseButton.setVisibility(View.GONE);
      }
    }
  }

  /**
   * True when the cache service is bound and a file exists at the path it maps the non-empty URI
   * to.
   */
  boolean isCached(String uri)
  {
    return ((cacheService != null) && (uri != null) && (uri.length() > 0) &&
            new File(cacheService.getFilePath(uri)).exists());
  }

  /**
   * True for a non-null value that differs from lastBad7Html; null never counts as new.
   */
  boolean isNewHtml(String prospectiveNewHtml)
  {
    return ((prospectiveNewHtml != null) &&
            (!prospectiveNewHtml.equals(lastBad7Html)));
  }

  /**
   * The list adapter must be set, because the item is read from it without a check. The method
   * hands the playlist to the service with auto-resume off, then sends the play action with
   * TRACK_INDEX; without a service only the playlist index changes.
   */
  void playTrack(int trackIndex)
  {
    if (playlist != null)
    {
      playlist.setCurrentIndex(trackIndex);
    }

    AudioItem audioItem = (AudioItem) getListAdapter().getItem(trackIndex);

    if (audioItem != null)
    {
      if (audioService != null)
      {
        audioService.setPlaylist(playlist);
        audioService.refresh();
        audioService.setAutoResume(false);

        Intent intent = new Intent(audioService.getPlayAction(),
                                   null, Audio63256.this,
                                   audioService.getClass());

        intent.putExtra(
          "com.weldenia.ghinwa2016.extra.TRACK_INDEX", trackIndex);
        // Start playback.
        startService(intent);
        // Nulling the cached view makes the next updateSeekBar call set the title from the
        // service's now-playing text.
        trackTitleView = null;
        // When no connection exists, the same play intent doubles as the bind intent; otherwise
        // the seek bar is refreshed at once.
        if (!serviceBound)
        {
          bindRequested = true;
          bindService(intent, serviceConnection, BIND_AUTO_CREATE);
        }
        else
        {
          updateSeekBar();
        }
      }
    }
  }

  /**
   * Ignores null or empty text; a single short Toast is created on first use, and each call
   * replaces its text.
   */
  private void showToast(String toastString)
  {
    if ((toastString != null) && (toastString.length() > 0))
    {
      if (toast == null)
      {
        toast = Toast.makeText(Audio63256.this, "", Toast.LENGTH_SHORT);
      }
      if (toast != null)
      {
        toast.setText(toastString);
        toast.show();
      }
    }
  }

  /**
   * Only the three RingtoneManager types have labels; any other value throws
   * IllegalArgumentException, so callers pass only those constants.
   */
  private String getTypeLabel(int type)
  {
    String label = null;

    switch (type)
    {
      case RingtoneManager.TYPE_RINGTONE:
        label = getString(R.string.ringtone);
        break;
      case RingtoneManager.TYPE_NOTIFICATION:
        label = getString(R.string.notification_sound);
        break;
      case RingtoneManager.TYPE_ALARM:
        label = getString(R.string.alarm_sound);
        break;
      default:
        throw new IllegalArgumentException("Invalid type: " + type);
    }
    return label;
  }

  /**
   * The view is looked up on first use, and the update is skipped if the layout lacks it.
   */
  private void setTotalTime(String time)
  {
    if (totalTimeView == null)
    {
      totalTimeView = (TextView) findViewById(R.id.time_total);
    }
    if (totalTimeView != null)
    {
      totalTimeView.setText(time);
    }
  }

  /**
   * Same lazy lookup; package-visible so the receivers can write "0:00" or formatted positions.
   */
  final void setCurrentTime(String time)
  {
    if (currentTimeView == null)
    {
      currentTimeView = (TextView) findViewById(R.id.time_current);
    }
    if (currentTimeView != null)
    {
      currentTimeView.setText(time);
    }
  }

  /**
   * Builds a playlist shell with name, modes and owner but no tracks, publishes it as the
   * manager's current playlist, then asks the manager to fill it from the four resource arrays and
   * save it to the JSON file. The indicator stays up until PLAYLIST_EXPANDED or ERROR_EXPANDING
   * arrives. If no shell is built, a toast shows and the list is rebound to the existing playlist.
   */
  final void expandPlaylist()
  {
    Intent managePlaylist =
          new Intent("com.weldenia.ghinwa2016.Audio63256.PlaylistManager.action.EXPAND", null,
                     getApplicationContext(),
                     Audio63256_PlaylistManager.class);
    Playlist runtimePlaylist =
      new PlaylistExpander(Audio63256.this)
        .setName("Audio63256/playlist_469901_499528_63256")
        .setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getPlaylistMode())
        .setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();

    if (runtimePlaylist != null)
    {
      // Published before the service starts, because the EXPAND intent carries only resource ids
      // and the file name.
      Audio63256_PlaylistManager.setCurrentPlaylist(runtimePlaylist);
      managePlaylist.putExtra(
        "com.weldenia.ghinwa2016.PlaylistManager.extra.FILES_RES_ID", R.array.Audio63256_track_files);
      managePlaylist.putExtra(
        "com.weldenia.ghinwa2016.PlaylistManager.extra.TITLES_RES_ID",
        R.array.Audio63256_track_titles);
      managePlaylist.putExtra(
        "com.weldenia.ghinwa2016.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
        R.array.Audio63256_track_descriptions);
      managePlaylist.putExtra(
        "com.weldenia.ghinwa2016.PlaylistManager.extra.TRACK_TYPES_RES_ID",
        R.array.Audio63256_track_types);
      managePlaylist.putExtra(
        "com.weldenia.ghinwa2016.PlaylistManager.extra.FILENAME", "Audio63256_playlist.json");
      managePlaylist.putExtra(
        "com.weldenia.ghinwa2016.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
      startService(managePlaylist);
      showProgressIndicator();
    }
    else
    {
      Toast.makeText(
        Audio63256.this,
        R.string.unable_to_expand_playlist,
        Toast.LENGTH_LONG)
        .show();
      updateListAdapter(getListView());
    }
  }

  /**
   * statusText is updated even when the view is missing, so saved state and the receivers see the
   * latest title.
   */
  final void setTrackTitle(String title)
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

  /**
   * Preferences decide, defaulting to OFF; the playlist, service and OFF fallbacks apply only when
   * the preferences object is null. An unknown stored name makes valueOf throw
   * IllegalArgumentException.
   */
  final RepeatMode getRepeatMode()
  {
    RepeatMode repeatMode = null;
    SharedPreferences prefs = getSharedPreferences(
                                "com.weldenia.ghinwa2016.AudioActivity",
                                MODE_PRIVATE);
    if (prefs != null)
    {
      repeatMode =
        RepeatMode.valueOf(
          prefs.getString("REPEAT_MODE",
                          RepeatMode.OFF.name()));
    }
    if (repeatMode == null)
    {
      if (playlist != null)
      {
        repeatMode = playlist.getRepeatMode();
      }
      else if (audioService != null)
      {
        repeatMode = audioService.getRepeatMode();
      }
      else
      {
        repeatMode = RepeatMode.OFF;
      }
    }
    return repeatMode;
  }

  /**
   * Same order as getRepeatMode, with SEQUENTIAL as the default.
   */
  final PlaylistMode getPlaylistMode()
  {
    PlaylistMode playlistMode = null;
    SharedPreferences prefs = getSharedPreferences(
                                "com.weldenia.ghinwa2016.AudioActivity",
                                MODE_PRIVATE);
    if (prefs != null)
    {
      playlistMode =
        PlaylistMode.valueOf(
          prefs.getString("PLAYLIST_MODE",
                          PlaylistMode.SEQUENTIAL.name()));
    }
    if (playlistMode == null)
    {
      if (playlist != null)
      {
        playlistMode = playlist.getPlaylistMode();
      }
      else if (audioService != null)
      {
        playlistMode = audioService.getPlaylistMode();
      }
      else
      {
        playlistMode = PlaylistMode.SEQUENTIAL;
      }
    }
    return playlistMode;
  }

  /**
   * Stores the first visible row and its pixel offset for setSelectionFromTop in
   * updateListAdapter; for example, row 5 scrolled 20 px up saves listIndex 5 and listTop -20. It
   * also stores the playlist's player state and current index.
   */
  private void savePlaybackPosition()
  {
    int     position    = getListView().getFirstVisiblePosition();
    View    entry       = getListView().getChildAt(0);
    // An empty list has no child, so an offset of 0 is used.
    int     listTop     = ((entry == null) ? 0 : entry.getTop());
    SharedPreferences p = getPreferences(MODE_PRIVATE);

    if (p != null)
    {
      SharedPreferences.Editor prefs = p.edit();

      if (prefs != null)
      {
        prefs.putInt("listIndex", position);
        prefs.putInt("listTop", listTop);
        if (playlist != null)
        {
          prefs.putString("playerState", playlist.getPlayerState().name());
          prefs.putInt("currentTrack", playlist.getCurrentIndex());
        }
        prefs.commit();
      }
    }
  }

  /**
   * Guard used before sending next or previous to the service or reflecting its state; false when
   * either side is missing.
   */
  final boolean isPlayingPlaylist()
  {
    return ((audioService != null) && (playlist != null) &&
            playlist.matches(audioService.getPlaylist()));
  }

  /**
   * Hands newPlaylist to the service, carrying over the service's current track and player state
   * when the service holds a playlist.
   */
  void bindPlaylist(Playlist newPlaylist)
  {
    if ((audioService != null) && (newPlaylist != null))
    {
      Playlist servicePlaylist = audioService.getPlaylist();

      if (servicePlaylist != null)
      {
        Playlist.validate();
        // When the service already holds the activity's current playlist, the index carry-over is
        // skipped and only the state is copied.
        if (!servicePlaylist.sameAs(playlist))
        {
          // A service playlist unrelated to the new one is left alone; the method returns without
          // handing anything over.
          if (!servicePlaylist.matches(newPlaylist))
          {
            return;
          }

          // Carry the service's current track over to the new playlist
          int currentIndex = servicePlaylist.getCurrentIndex();

          // The service's index is trusted only while it still points at the service's current
          // item. Otherwise the item is searched for in the new playlist by identity, then by URI,
          // and a -1 result is dropped by the isValidIndex check.
          if ((currentIndex == -1) ||
              !AudioItem.isSame(servicePlaylist.getItem(currentIndex),
                                audioService.getCurrentItem()))
          {
            AudioItem currentItem = audioService.getCurrentItem();

            if (currentItem != null)
            {
              currentIndex = newPlaylist.indexOf(currentItem);
              if (currentIndex == -1)
              {
                currentIndex = newPlaylist.indexOfUri(currentItem.getUri());
              }
            }
            else
            {
              currentIndex = -1;
            }
          }
          if (newPlaylist.isValidIndex(currentIndex))
          {
            newPlaylist.setCurrentIndex(currentIndex);
          }
        }
        // The new playlist takes the service's player state before it becomes the service's
        // playlist.
        newPlaylist.setPlayerState(audioService.getState());
      }
      audioService.setPlaylist(newPlaylist);
      audioService.refresh();
    }
  }

  /**
   * Only PHONE_TYPE_NONE counts as no phone; a missing TelephonyManager leaves the answer true.
   */
  private boolean isPhoneAvailable()
  {
    boolean phoneAvailable = true;
    TelephonyManager telephonyManager =
      (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);

    if (telephonyManager != null)
    {
      int phoneType = telephonyManager.getPhoneType();

      if (phoneType == TelephonyManager.PHONE_TYPE_NONE)
      {
        phoneAvailable = false;
      }
    }
    return phoneAvailable;
  }

  /**
   * Text priority is the service's now-playing text (skipping the no_track placeholder) plus the
   * URI where the item shows it, then the activity playlist's current item, then the theme name.
   * Returns a plain-text ACTION_SEND intent.
   */
  private Intent buildShareIntent()
  {
    String nowPlayingText = "";
    // If playing, add now-playing info.
    if ((audioService != null) && audioService.hasTrack())
    {
      String trackTitle = audioService.getNowPlayingText();

      if ((trackTitle != null) && (trackTitle.length() > 0) &&
          !trackTitle.equals(getString(R.string.no_track)))
      {
        nowPlayingText = getString(R.string.listening_to, trackTitle);
      }

      AudioItem audioItem = audioService.getCurrentItem();

      if ((audioItem != null) && audioItem.showsUri())
      {
        if (nowPlayingText.length() > 0)
        {
          nowPlayingText += " ";
        }
        nowPlayingText += audioItem.getUri();
      }
    }
    else if ((playlist != null) && (playlist.getCurrentIndex() != -1))
    {
      nowPlayingText =
        buildNowPlayingText(playlist.getCurrentItem());
    }
    // Fall back to the theme name
    if (nowPlayingText.length() == 0)
    {
      nowPlayingText = getString(R.string.listening_to,
        ThemeHelper.getThemeName(this, themeId));
    }
    Intent share = new Intent(Intent.ACTION_SEND);

    share.setType("text/plain");
    share.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
    return share;
  }

  /**
   * If the menu is not built yet, the request is parked in startProgressWhenReady and replayed by
   * onCreateOptionsMenu.
   */
  private void showProgressIndicator()
  {
    // Indeterminate progress indicator, for refresh/playlist expand
    if (refreshMenuItem != null)
    {
      refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
      startProgressWhenReady = false;
    }
    else
    {
      startProgressWhenReady = true;
    }
  }

  /**
   * Clears both the action view and any parked request, so a stale request cannot show the spinner
   * later.
   */
  final void hideProgressIndicator()
  {
    if (refreshMenuItem != null)
    {
      refreshMenuItem.setActionView(null);
    }
    startProgressWhenReady = false;
  }

  /**
   * Fetches the seek bar on every call, because onStop nulls it. The bar is enabled only while the
   * service plays this playlist. Max and total time use the duration, a position of -1 shows
   * "0:00", and a playing service schedules progressUpdater one second later. A new seek listener
   * is attached on each call, and the buttons follow isPlaying.
   */
  final void updateSeekBar()
  {
    seekBar = (SeekBar) findViewById(R.id.seekbar);
    if (seekBar != null)
    {
      if ((audioService != null) && isPlayingPlaylist())
      {
        seekBar.setEnabled(true);
        // If service has a track, update slider and text-based position.
        if (audioService.hasTrack())
        {
          seekBar.setMax(audioService.getDuration());
          if (trackTitleView == null)
          {
            setTrackTitle(audioService.getNowPlayingText());
          }
          int seekPos = audioService.getPosition();
          if (seekPos != -1)
          {
            seekBar.setProgress(seekPos);
            setCurrentTime(TimeFormatter.format(seekPos));
          }
          else
          {
            seekBar.setProgress(0);
            setCurrentTime("0:00");
          }
          int total = audioService.getDuration();
          if (total != -1)
          {
            setTotalTime(TimeFormatter.format(total));
          }
          else
          {
            setTotalTime("0:00");
          }
          // If currently playing, start progress update timer.
          if (audioService.isPlaying())
          {
            seekBar.postDelayed(progressUpdater, 1000L);
          }
        }
        else
        {
          seekBar.setProgress(0);
        }
        seekBar.setOnSeekBarChangeListener(new ProgressSeekListener5(this));
        updatePlayPauseButtons(audioService.isPlaying());
      }
      else
      {
        seekBar.setEnabled(false);
      }
    }
  }

  /**
   * The SAVE intent carries only the file name; the playlist itself passes through the manager's
   * static current playlist, so it is set before the service starts.
   */
  final void savePlaylist()
  {
    Intent saveIntent =
      new Intent("com.weldenia.ghinwa2016.Audio63256.PlaylistManager.action.SAVE",
                 null,
                 Audio63256.this,
                 Audio63256_PlaylistManager.class);

    saveIntent.putExtra(
      "com.weldenia.ghinwa2016.PlaylistManager.extra.FILENAME", "Audio63256_playlist.json");
    Audio63256_PlaylistManager.setCurrentPlaylist(playlist);
    startService(saveIntent);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onBackPressed()
  {
    // ActivityHooks sees the press before the default handling runs.
    ActivityHooks.onBackPressed(this);
    super.onBackPressed();
  }

  /**
   * Play, pause and stop always go to the service as intents. Previous and next go to the service
   * only when it plays this playlist; otherwise they shift the activity's own index.
   */
  @Override
  public void onClick(View v)
  {
    if (v != null)
    {
      int id = v.getId();

      // Play button in control panel was hit - starting or resuming playback.
      if (id == R.id.play)
      {
        if (audioService != null)
        {
          // The playlist is re-sent first, so the service plays this list even if it held another.
          audioService.setPlaylist(playlist);
          audioService.refresh();
          Intent startPlayback =
            new Intent(audioService.getPlayAction(),
                       null,
                       Audio63256.this,
                       audioService.getClass());

          startPlayback.putExtra(
            "com.weldenia.ghinwa2016.extra.TRACK_INDEX",
            ((playlist != null) ? playlist.getCurrentIndex() : 0));
          startPlayback.putExtra("com.weldenia.ghinwa2016.extra.PLAYER_TYPE", 0);
          startService(startPlayback);
        }
      }
      // Pause button in control panel was hit - pausing playback.
      else if (id == R.id.pause)
      {
        if (audioService != null)
        {
          Intent pausePlayback =
            new Intent(audioService.getPauseAction(),
                       null,
                       Audio63256.this,
                       audioService.getClass());

          startService(pausePlayback);
        }
      }
      // Stop button was hit - stopping playback.
      else if (id == R.id.stop)
      {
        if (audioService != null)
        {
          Intent stopPlayback =
            new Intent(audioService.getStopAction(),
                       null,
                       Audio63256.this,
                       audioService.getClass());

          startService(stopPlayback);
        }
      }
      // Prev button in control panel was hit - decrementing the track index.
      else if (id == R.id.prev)
      {
        if (isPlayingPlaylist())
        {
          Intent prevTrack =
            new Intent(audioService.getPreviousAction(),
                       null,
                       Audio63256.this,
                       audioService.getClass());

          startService(prevTrack);
        }
        else if (playlist != null)
        {
          playlist.previous();
          BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
          if (listAdapter != null)
          {
            listAdapter.notifyDataSetChanged();
          }
        }
        else
        {
          Toast.makeText(
            Audio63256.this,
            R.string.error_no_playlist,
            Toast.LENGTH_LONG)
            .show();
        }
      }
      // Next button in control panel was hit - incrementing the track index.
      else if (id == R.id.next)
      {
        if (isPlayingPlaylist())
        {
          Intent nextTrack =
            new Intent(audioService.getNextAction(),
                       null,
                       Audio63256.this,
                       audioService.getClass());

          startService(nextTrack);
        }
        else if (playlist != null)
        {
          playlist.next(AdvanceReason.MANUAL);
          BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
          if (listAdapter != null)
          {
            listAdapter.notifyDataSetChanged();
          }
        }
        else
        {
          Toast.makeText(
            Audio63256.this,
            R.string.error_no_playlist,
            Toast.LENGTH_LONG)
            .show();
        }
      }
      // Shuffle indicator was touched - toggle shuffle mode.
      else if (id == R.id.indicator_shuffle_box)
      {
        // Any mode other than SEQUENTIAL toggles back to SEQUENTIAL.
        if (getPlaylistMode() == PlaylistMode.SEQUENTIAL)
        {
          setPlaylistMode(
            PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
        }
        else
        {
          setPlaylistMode(
            PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
        }
      }
      // Repeat indicator was touched - cycle through repeat modes.
      else if (id == R.id.indicator_repeat_box)
      {
        RepeatMode repeatMode = getRepeatMode();

        // Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with a toast for each step.
        switch (repeatMode)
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
            setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
            break;
        }
      }
    }
  }

  /**
   * Item ids are the list positions set in onCreateContextMenu, so listOffset is added to reach
   * the playlist index. The group id picks the action, and unknown groups or an id of -1 go to the
   * superclass.
   */
  @Override
  public boolean onContextItemSelected(android.view.MenuItem item)
  {
    boolean   success    = true;

    if (item.getItemId() != -1)
    {
      int trackIndex = item.getItemId() + listOffset;

      // Group ids are the ones used in onCreateContextMenu()
      switch (item.getGroupId())
      {
        case 14:
          playTrack(trackIndex);
          break;
        case 15:
          playTrack(trackIndex);
          break;
        // Set as ringtone
        case 1:
          if (ringtoneEnabled)
          {
            setAsRingtone(trackIndex, RingtoneManager.TYPE_RINGTONE);
          }
          break;
        // Set as notification sound
        case 2:
          if (notificationEnabled)
          {
            setAsRingtone(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
          }
          break;
        // Set as alarm sound
        case 3:
          if (alarmEnabled)
          {
            setAsRingtone(trackIndex, RingtoneManager.TYPE_ALARM);
          }
          break;
        // Share
        case 4:
          if (shareEnabled)
          {
            Intent share = null;

            if (playlist != null)
            {
              AudioItem audioItem = playlist.getItem(trackIndex);

              if (audioItem != null)
              {
                String nowPlayingText = buildNowPlayingText(audioItem);

                if (nowPlayingText.length() == 0)
                {
                  String themeName = ThemeHelper.getThemeName(this, themeId);

                  nowPlayingText =
                    getString(R.string.listening_to, themeName);
                }
                share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
              }
              else
              {
                Toast.makeText(
                  Audio63256.this,
                  R.string.error_could_not_get_selected_item,
                  Toast.LENGTH_LONG)
                  .show();
              }
            }
            else
            {
              Toast.makeText(
                Audio63256.this,
                R.string.error_no_playlist,
                Toast.LENGTH_LONG)
                .show();
            }
            if (share != null)
            {
              startActivity(share);
            }
          }
          break;
        // Pause the selected track if it is the current one
        case 16:
          // Acts only when the selected row is the service's current track on this playlist;
          // auto-resume is switched off before the intent is sent.
          if ((audioService != null) && (playlist != null))
          {
            if (playlist.matches(audioService.getPlaylist()) &&
                playlist.isCurrentIndex(trackIndex))
            {
              audioService.refresh();
              audioService.setAutoResume(false);
              Intent pausePlayback =
                new Intent(audioService.getPauseAction(),
                           null,
                           Audio63256.this,
                           audioService.getClass());
              startService(pausePlayback);
            }
          }
          break;
        // Stop the selected track if it is the current one
        case 17:
          if ((audioService != null) && (playlist != null))
          {
            if (playlist.matches(audioService.getPlaylist()) &&
                playlist.isCurrentIndex(trackIndex))
            {
              audioService.refresh();
              audioService.setAutoResume(false);
              Intent stopPlayback =
                new Intent(audioService.getStopAction(),
                           null,
                           Audio63256.this,
                           audioService.getClass());
              startService(stopPlayback);
            }
          }
          break;
        // Reset the saved playback position
        case 18:
          // The current track is rewound in the service. Any track's cached progress is reset to 0
          // when the cache service is bound, and the list is redrawn only if something changed.
          if ((audioService != null) && (playlist != null))
          {
            boolean needUpdate = false;

            if (playlist.matches(audioService.getPlaylist()) &&
                playlist.isCurrentIndex(trackIndex))
            {
              audioService.refresh();
              audioService.setAutoResume(false);
              audioService.seekTo(0);
              if (cacheService != null)
              {
                cacheService.setProgress(playlist.getUri(trackIndex), 0);
              }
              needUpdate = true;
            }
            else if (cacheService != null)
            {
              cacheService.setProgress(playlist.getUri(trackIndex), 0);
              needUpdate = true;
            }
            if (needUpdate)
            {
              BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
              if (listAdapter != null)
              {
                listAdapter.notifyDataSetChanged();
              }
            }
          }
          break;
        // Download and play
        case 11:
          // Live streams and non-downloadable items are skipped. A bound cache service starts the
          // download directly; otherwise a DOWNLOAD intent with AUTOPLAY true starts it.
          if (playlist != null)
          {
            AudioItem showItem = playlist.getItem(trackIndex);

            if ((showItem != null) && showItem.isDownloadable() &&
                !showItem.getMediaType().isLiveStream())
            {
              if (cacheService != null)
              {
                cacheService.startDownload(
                  showItem.getUri(), false, true);
              }
              else
              {
                Intent download =
                  new Intent("com.weldenia.ghinwa2016.AudioCache.action.DOWNLOAD",
                    null, getApplicationContext(),
                    AudioCacheService.class);
                download.putExtra(
                  "com.weldenia.ghinwa2016.extra.FROM_URI", showItem.getUri());
                download.putExtra(
                  "com.weldenia.ghinwa2016.extra.AUTOPLAY", true);
                startService(download);
              }
            }
          }
          break;
        // Download for later
        case 12:
          // Same as download-and-play, with autoplay false.
          if (playlist != null)
          {
            AudioItem downloadItem = playlist.getItem(trackIndex);

            if ((downloadItem != null) && downloadItem.isDownloadable() &&
                !downloadItem.getMediaType().isLiveStream())
            {
              if (cacheService != null)
              {
                cacheService.startDownload(
                  downloadItem.getUri(), false, false);
              }
              else
              {
                Intent download =
                  new Intent("com.weldenia.ghinwa2016.AudioCache.action.DOWNLOAD",
                    null, getApplicationContext(),
                    AudioCacheService.class);
                download.putExtra(
                  "com.weldenia.ghinwa2016.extra.FROM_URI", downloadItem.getUri());
                download.putExtra(
                  "com.weldenia.ghinwa2016.extra.AUTOPLAY", false);
                startService(download);
              }
            }
          }
          break;
        // Cancel download
        case 13:
          // Needs a bound cache service; this case has no intent fallback.
          if ((playlist != null) && (cacheService != null))
          {
            AudioItem cancelItem = playlist.getItem(trackIndex);

            if (cancelItem != null)
            {
              cacheService.cancelDownload(cancelItem.getUri());
            }
          }
          break;
        // Delete download
        case 19:
          // Deletes through the bound cache service, or through a DELETE intent when it is not
          // bound.
          if (playlist != null)
          {
            AudioItem deleteItem = playlist.getItem(trackIndex);

            if (deleteItem != null)
            {
              if (cacheService != null)
              {
                cacheService.deleteCachedFile(deleteItem.getUri());
              }
              else
              {
                Intent delete =
                  new Intent("com.weldenia.ghinwa2016.AudioCache.action.DELETE",
                    null, getApplicationContext(),
                    AudioCacheService.class);
                delete.putExtra("com.weldenia.ghinwa2016.extra.FROM_URI", deleteItem.getUri());
                startService(delete);
              }
            }
          }
          break;
        // Track info
        case 6:
          if (playlist != null)
          {
            AudioItem audioItem = playlist.getItem(trackIndex);

            if (audioItem != null)
            {
              audioItem.getMediaType().isLiveStream();
              // Records the item and opens progress dialog 3, whose fetch starts in
              // onPrepareDialog by reading this field.
              gettingTrackInfoItem = audioItem;
              showDialog(3);
            }
          }
          break;
        default:
          success = super.onContextItemSelected(item);
      }
    }
    else
    {
      success = super.onContextItemSelected(item);
    }
    return success;
  }

  /**
   * Steps run in this order: layout and controls, click listeners, theme and action bar, context
   * menu, background, restored state, and then playlist loading, which reads the restored
   * track-info flags.
   */
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.audio_list);

    ViewStub musicControls = (ViewStub) findViewById(R.id.music_controls);

    if (musicControls != null)
    {
      musicControls.setLayoutResource(R.layout.music_controls);
      // -1 is View.NO_ID, so the inflated controls keep the ids from their own layout.
      musicControls.setInflatedId(-1);

      View inflated = musicControls.inflate();

      if (inflated == null)
      {
        musicControls.setVisibility(View.GONE);
      }
      else
      {
        // Apply run-time customizations to music controls
        TextView trackTitle =
          (TextView) inflated.findViewById(R.id.track_title);

        if (trackTitle != null)
        {
          try
          {
            // A parse failure keeps the layout's colour.
            trackTitle.setTextColor(ColorParser.parseColor("#bebebe"));
          }
          catch (IllegalArgumentException e)
          {
            // Leave current color in place
          }
        }
      }
    }

    if (playButton == null)
    {
      playButton = (ImageButton) findViewById(R.id.play);
    }
    if (playButton != null)
    {
      playButton.setOnClickListener(this);
    }
    if (pauseButton == null)
    {
      pauseButton = (ImageButton) findViewById(R.id.pause);
    }
    if (pauseButton != null)
    {
      pauseButton.setOnClickListener(this);
    }
    ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
    if (prevButton != null)
    {
      prevButton.setOnClickListener(this);
    }
    ImageButton nextButton = (ImageButton) findViewById(R.id.next);
    if (nextButton != null)
    {
      nextButton.setOnClickListener(this);
    }

    View indicatorShuffleBox = findViewById(R.id.indicator_shuffle_box);

    if (indicatorShuffleBox != null)
    {
      indicatorShuffleBox.setOnClickListener(this);
    }

    View indicatorRepeatBox = findViewById(R.id.indicator_repeat_box);

    if (indicatorRepeatBox != null)
    {
      indicatorRepeatBox.setOnClickListener(this);
    }

    if (themeId == -1)
    {
      themeId = ThemeHelper.getThemeId(this);
    }

    ActionBar actionBar = getSupportActionBar();

    if (actionBar != null)
    {
      ThemeHelper.setupActionBar(actionBar, false,
        themeManager.shouldUseHomeAsUp(this, "classic"));
      ThemeHelper.applyTheme(this, actionBar, themeId);
    }

    ListView playlistList = getListView();

    registerForContextMenu(playlistList);

    // Set background image
    backgroundImage = (ImageView) findViewById(R.id.background_image);
    if (backgroundImage != null)
    {
      ImageLoader.setImage(
        backgroundImage, getResources(), R.drawable.audio63256_background_image);
    }

    boolean pendingStart = false;

    // Restore state after a configuration change
    if (savedInstanceState != null)
    {
      showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
      lastBad7Html =
        savedInstanceState.getString("LastBad7Html");
      String message = "got mLastBad7Html: " + lastBad7Html;
      gettingTrackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
      // A saved pending item means a track-info fetch was under way, which forces a max age of 0
      // below.
      if (gettingTrackInfoItem != null)
      {
        pendingStart = true;
      }
      trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
      trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
      trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
      trackInfoYear = savedInstanceState.getString("TrackInfoYear");
      trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
      trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
      trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
      statusText = savedInstanceState.getString("StatusText");
      if (statusText != null)
      {
        setTrackTitle(statusText);
      }
      startProgressWhenReady =
        savedInstanceState.getBoolean("StartProgressWhenActionReady");
      needRefreshAction =
        savedInstanceState.getBoolean("NeedRefreshAction");
      playlistExpandable =
        savedInstanceState.getBoolean("PlaylistIsExpandable");
    }
    pendingPlaybackSync = false;

    // The manager is idle, so the activity chooses between loading a saved expanded playlist and
    // building one straight from the resource arrays.
    if (!Audio63256_PlaylistManager.isLoadingOrExpanding(this))
    {
      playlistExpandable =
        Playlist.isExpandable(
          this,
          R.array.Audio63256_track_types,
          R.array.Audio63256_track_files);

      if (playlistExpandable)
      {
        needRefreshAction = true;
        // Accept only a fresh saved playlist while track info is pending
        long maxAge = 0L;

        if (!showingTrackInfo && !pendingStart)
        {
          maxAge = ONE_DAY;
        }
        loadPlaylist(maxAge);
      }
      else
      {
        // Non-expandable tracks are built directly from the four resource arrays with the
        // persisted modes and bound to the list at once.
        playlist =
          new PlaylistExpander(Audio63256.this)
            .setName("Audio63256/playlist_469901_499528_63256")
            .setTracks(this, R.array.Audio63256_track_files,
               R.array.Audio63256_track_titles,
               R.array.Audio63256_track_descriptions,
               R.array.Audio63256_track_types)
            .setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getPlaylistMode())
            .setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
        updateListAdapter(playlistList);
      }
    }
    else
    {
      // The manager is busy and its result will reach the receiver; a fresh start still needs the
      // expandable flag, and a running expansion gets the spinner.
      if (savedInstanceState == null)
      {
        needRefreshAction =
        playlistExpandable =
          Playlist.isExpandable(
            this,
            R.array.Audio63256_track_types,
            R.array.Audio63256_track_files);
      }
      if (Audio63256_PlaylistManager.isExpanding(this))
      {
        showProgressIndicator();
      }
    }
    // Volume keys control media volume
    setVolumeControlStream(AudioManager.STREAM_MUSIC);
    ActivityHooks.onCreate(
      this,
      (LinearLayout) findViewById(R.id.contentLayout));
    WindowHelper.apply(this);
    WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
    Display display = wm.getDefaultDisplay();
  
    if (display != null)
    {
      displayRotation = display.getRotation();
    }
  }

  /**
   * Each entry uses the list position as its id and the action as its group id, matching
   * onContextItemSelected. The track-info entry appears only when the item exists, and the
   * ringtone entry also needs a phone. An invalid index leaves the menu empty.
   */
  @Override
  public void onCreateContextMenu(
    ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
  {
    super.onCreateContextMenu(menu, view, menuInfo);

    AdapterView.AdapterContextMenuInfo info =
      (AdapterView.AdapterContextMenuInfo) menuInfo;
    int trackIndex = info.position + listOffset;

    if (((playlist != null) && playlist.isValidIndex(trackIndex)))
    {
      AudioItem audioItem = playlist.getItem(trackIndex);

      if (audioItem != null)
      {
        menu.setHeaderTitle(audioItem.getTitle());
        menu.add(6, info.position, 0,
          R.string.audio_context_menu_track_info);
      }
      else
      {
        menu.setHeaderTitle(R.string.audio_context_menu_title);
      }
      if (ringtoneEnabled && isPhoneAvailable())
      {
        menu.add(1, info.position, 0,
          R.string.audio_context_menu_ringtone);
      }
      if (notificationEnabled)
      {
        menu.add(2, info.position, 0,
          R.string.audio_context_menu_notification_sound);
      }
      if (alarmEnabled)
      {
        menu.add(3, info.position, 0,
          R.string.audio_context_menu_alarm_sound);
      }
      if (shareEnabled)
      {
        menu.add(4, info.position, 0,
          R.string.audio_context_menu_share);
      }
    }
  }

  /**
   * Managed dialogs are built once per id, and onPrepareDialog refills them each time they show.
   * Id 2 keeps its content view in trackInfoView, and id 3 is an indeterminate progress dialog
   * whose cancel goes to LoadTaskCancelListener.
   */
  @Override
  protected Dialog onCreateDialog(int id)
  {
    Dialog dialog = null;

    switch (id)
    {
      case 0:
        dialog = AboutDialog.createAboutDialog(this);
        break;
      // Track info
      case 2:
        LayoutInflater factory = LayoutInflater.from(this);

        trackInfoView = factory.inflate(
          R.layout.audio_track_info, null);
        dialog = new AlertDialog.Builder(Audio63256.this)
          .setTitle(R.string.track_info_dialog_title)
          .setView(trackInfoView)
          .setPositiveButton(android.R.string.ok, new DialogFlagClickListener(this))
          .setOnCancelListener(new DialogFlagCancelListener(this))
          .create();
        break;
      // Progress while getting track info
      case 3:
        ProgressDialog progressDialog = new ProgressDialog(Audio63256.this);

        dialog = progressDialog;
        progressDialog.setMessage(getString(R.string.getting_track_info));
        progressDialog.setIndeterminate(true);
        progressDialog.setOnCancelListener(new LoadTaskCancelListener(this));
        break;
      default:
        dialog = super.onCreateDialog(id);
        break;
    }
    return dialog;
  }

  /**
   * The share provider gets its intent when the menu is created, so the shared text reflects the
   * track at that moment. The refresh item is kept only when needRefreshAction is set, and a
   * parked progress request is replayed.
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    MenuInflater inflater = getSupportMenuInflater();
    inflater.inflate(R.menu.audio_list_options_menu, menu);

    if (shareMenuEnabled)
    {
      MenuItem item = menu.findItem(R.id.share);

      if (item != null)
      {
        ShareActionProvider shareActionProvider =
          (ShareActionProvider) item.getActionProvider();

        if (shareActionProvider != null)
        {
          shareActionProvider.setShareHistoryFileName("share_history.xml");
          shareActionProvider.setShareIntent(buildShareIntent());
        }
      }
    }
    else
    {
      menu.removeItem(R.id.share);
    }
    inflater.inflate(R.menu.default_options_menu, menu);
    if (needRefreshAction)
    {
      refreshMenuItem = menu.findItem(R.id.refresh);
      if (startProgressWhenReady)
      {
        showProgressIndicator();
      }
    }
    else
    {
      refreshMenuItem = null;
      menu.removeItem(R.id.refresh);
    }
    return super.onCreateOptionsMenu(menu);
  }

  /**
   * Cancels the track-info fetch, drops the service reference and releases the background
   * drawables; unbinding happens in onStop.
   */
  @Override
  protected void onDestroy()
  {
    ActivityHooks.onDestroy(this);
    super.onDestroy();

    AudioService destroyedService = audioService;

    if (trackInfoTask != null)
    {
      trackInfoTask.cancel(true);
      trackInfoTask = null;
    }
    gettingTrackInfoItem = null;
    audioService = null;
    if (backgroundImage != null)
    {
      backgroundImage.setImageDrawable(null);
      backgroundImage.setBackgroundDrawable(null);
      backgroundImage = null;
    }
  }

  @Override
  protected void onListItemClick(ListView l, View v, int position, long id)
  {
    // Negative indices after adding listOffset are ignored.
    int trackIndex = position + listOffset;
    if (trackIndex >= 0)
    {
      playTrack(trackIndex);
    }
    super.onListItemClick(l, v, position, id);
  }

  /**
   * Items not handled here go to ThemeHelper and then the superclass. The shuffle items leave
   * handled false, so they also pass on after changing the mode; the repeat items count as handled
   * only when a playlist exists.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    boolean handled = false;

    switch (item.getItemId())
    {
      case R.id.stop:
        if (audioService != null)
        {
          Intent stopPlayback =
            new Intent(audioService.getStopAction(),
                       null,
                       Audio63256.this,
                       audioService.getClass());

          startService(stopPlayback);
        }
        handled = true;
        break;
      case R.id.refresh:
        savePlaybackPosition();
        expandPlaylist();
        handled = true;
        break;
      case R.id.share:
        startActivity(buildShareIntent());
        handled = true;
        break;
      case R.id.shuffle_mode_on:
        setPlaylistMode(PlaylistMode.SHUFFLE, null);
        break;
      case R.id.shuffle_mode_off:
        setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
        break;
      case R.id.repeat_mode_off:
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
      // Scrolls to the service's current item, found by URI, and returns at once; otherwise a
      // toast says there is no current track.
      case R.id.goto_current_track:
        if (playlist != null)
        {
          AudioService service = audioService;
          if (isPlayingPlaylist() && service.getCurrentItem() != null)
          {
            getListView().setSelection(playlist.indexOfUri(service.getCurrentItem().getUri()));
            return true;
          }
        }
        Toast.makeText(Audio63256.this, R.string.no_current_track, Toast.LENGTH_LONG).show();
        handled = true;
        break;
    }

    if (!handled)
    {
      handled = ThemeHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
    }
    return handled;
  }

  /**
   * Saves the list position and playback info each time the activity leaves the foreground, and
   * ends the retain window.
   */
  @Override
  protected void onPause()
  {
    ActivityHooks.onPause(this);
    super.onPause();
    savePlaybackPosition();
    retainingInstance = false;
  }

  /**
   * Dialog 2 is filled only while showingTrackInfo is true; each section's heading, line and text
   * show only for a non-empty value. Dialog 3 starts the fetch for gettingTrackInfoItem.
   */
  @Override
  protected void onPrepareDialog(int id, Dialog dialog)
  {
    super.onPrepareDialog(id, dialog);

    if (id == 2)
    {
      if (showingTrackInfo)
      {
        if ((trackInfoView != null))
        {
          TextView titleText =
            (TextView) trackInfoView.findViewById(R.id.title_text);

          if (titleText != null)
          {
            if ((trackInfoTitle != null) &&
                (trackInfoTitle.length() > 0))
            {
              titleText.setText(trackInfoTitle);
            }
            else
            {
              titleText.setText(
                getString(R.string.track_has_no_title));
            }
          }
          View artistHeading =
            trackInfoView.findViewById(R.id.artist_heading);
          View artistLine    =
            trackInfoView.findViewById(R.id.artist_line);
          TextView artistText     =
            (TextView) trackInfoView.findViewById(R.id.artist_text);

          if ((trackInfoArtist != null) &&
              (trackInfoArtist.length() > 0))
          {
            if (artistHeading != null)
            {
              artistHeading.setVisibility(View.VISIBLE);
            }
            if (artistLine != null)
            {
              artistLine.setVisibility(View.VISIBLE);
            }
            if (artistText != null)
            {
              artistText.setText(trackInfoArtist);
              artistText.setVisibility(View.VISIBLE);
            }
          }
          else
          {
            if (artistHeading != null)
            {
              artistHeading.setVisibility(View.GONE);
            }
            if (artistLine != null)
            {
              artistLine.setVisibility(View.GONE);
            }
            if (artistText != null)
            {
              artistText.setVisibility(View.GONE);
            }
          }
          View albumHeading =
            trackInfoView.findViewById(R.id.album_heading);
          View albumLine    =
            trackInfoView.findViewById(R.id.album_line);
          TextView albumText     =
            (TextView) trackInfoView.findViewById(R.id.album_text);

          if ((trackInfoAlbum != null) &&
              (trackInfoAlbum.length() > 0))
          {
            if (albumHeading != null)
            {
              albumHeading.setVisibility(View.VISIBLE);
            }
            if (albumLine != null)
            {
              albumLine.setVisibility(View.VISIBLE);
            }
            if (albumText != null)
            {
              albumText.setText(trackInfoAlbum);
              albumText.setVisibility(View.VISIBLE);
            }
          }
          else
          {
            if (albumHeading != null)
            {
              albumHeading.setVisibility(View.GONE);
            }
            if (albumLine != null)
            {
              albumLine.setVisibility(View.GONE);
            }
            if (albumText != null)
            {
              albumText.setVisibility(View.GONE);
            }
          }
          View yearHeading =
            trackInfoView.findViewById(R.id.year_heading);
          View yearLine    =
            trackInfoView.findViewById(R.id.year_line);
          TextView yearText     =
            (TextView) trackInfoView.findViewById(R.id.year_text);

          if ((trackInfoYear != null) &&
              (trackInfoYear.length() > 0))
          {
            if (yearHeading != null)
            {
              yearHeading.setVisibility(View.VISIBLE);
            }
            if (yearLine != null)
            {
              yearLine.setVisibility(View.VISIBLE);
            }
            if (yearText != null)
            {
              yearText.setText(trackInfoYear);
              yearText.setVisibility(View.VISIBLE);
            }
          }
          else
          {
            if (yearHeading != null)
            {
              yearHeading.setVisibility(View.GONE);
            }
            if (yearLine != null)
            {
              yearLine.setVisibility(View.GONE);
            }
            if (yearText != null)
            {
              yearText.setVisibility(View.GONE);
            }
          }
          View shoutcastHeading =
            trackInfoView.findViewById(R.id.shoutcast_heading);
          View shoutcastLine    =
            trackInfoView.findViewById(R.id.shoutcast_line);
          TextView shoutcastText     =
            (TextView) trackInfoView.findViewById(R.id.shoutcast_text);

          if ((trackInfoShoutcast != null) &&
              (trackInfoShoutcast.length() > 0))
          {
            if (shoutcastHeading != null)
            {
              shoutcastHeading.setVisibility(View.VISIBLE);
            }
            if (shoutcastLine != null)
            {
              shoutcastLine.setVisibility(View.VISIBLE);
            }
            if (shoutcastText != null)
            {
              shoutcastText.setText(trackInfoShoutcast);
              shoutcastText.setVisibility(View.VISIBLE);
            }
          }
          else
          {
            if (shoutcastHeading != null)
            {
              shoutcastHeading.setVisibility(View.GONE);
            }
            if (shoutcastLine != null)
            {
              shoutcastLine.setVisibility(View.GONE);
            }
            if (shoutcastText != null)
            {
              shoutcastText.setVisibility(View.GONE);
            }
          }
          View descriptionHeading =
            trackInfoView.findViewById(R.id.description_heading);
          View descriptionLine    =
            trackInfoView.findViewById(R.id.description_line);
          TextView descriptionText     =
            (TextView) trackInfoView.findViewById(R.id.description_text);

          if ((trackInfoDescription != null) &&
              (trackInfoDescription.length() > 0))
          {
            if (descriptionHeading != null)
            {
              descriptionHeading.setVisibility(View.VISIBLE);
            }
            if (descriptionLine != null)
            {
              descriptionLine.setVisibility(View.VISIBLE);
            }
            if (descriptionText != null)
            {
              descriptionText.setText(trackInfoDescription);
              descriptionText.setVisibility(View.VISIBLE);
              ScrollView scrollView =
                (ScrollView) trackInfoView.findViewById(R.id.scrollview);
              if (scrollView != null)
              {
                // Posted so the scroll runs after layout and restores trackInfoScrollY.
                scrollView.post(new ScrollToPositionRunnable3(this, scrollView));
              }
            }
          }
          else
          {
            if (descriptionHeading != null)
            {
              descriptionHeading.setVisibility(View.GONE);
            }
            if (descriptionLine != null)
            {
              descriptionLine.setVisibility(View.GONE);
            }
            if (descriptionText != null)
            {
              descriptionText.setVisibility(View.GONE);
            }
          }
        }
      }
    }
    else if (id == 3)
    {
      final AudioItem itemToUse = gettingTrackInfoItem;

      if (itemToUse != null)
      {
        // For a live stream, a URI equal to lastBad7Html skips the network task and posts empty
        // metadata straight away.
        if (itemToUse.getMediaType().isLiveStream())
        {
          String html = itemToUse.getUri();

          if (isNewHtml(html))
          {
            gettingTrackInfoItem = itemToUse;
            AudioLoadCallback callback =
              new AudioLoadCallback(Audio63256.this, itemToUse);
            UrlInfoTask urlTask = new UrlInfoTask(callback);
    
            trackInfoTask = urlTask;
            urlTask.execute(html);
          }
          else
          {
            postTrackInfoUpdate(itemToUse, StreamMetadata.empty());
          }
        }
        else
        {
          gettingTrackInfoItem = itemToUse;
          AudioDetailsCallback callback =
            new AudioDetailsCallback(
              Audio63256.this, itemToUse);

          // Asset tracks open their file descriptor under the playlist folder; for example, folder
          // "tracks" and URI "a.mp3" give "tracks/a.mp3". Other items are probed by URI.
          if (itemToUse.isAsset())
          {
            MetadataLoadTask metadataTask = new MetadataLoadTask(callback);

            trackInfoTask = metadataTask;
            try
            {
              String fileName = itemToUse.getUri();

              String fileFolder = playlist != null ? playlist.getFolder() : null;

              if ((fileFolder != null) && !"".equals(fileFolder))
              {
                fileName = fileFolder + "/" + fileName;
              }
              metadataTask.execute(getAssets().openFd(fileName));
            }
            catch (IOException e)
            {
              // An asset that cannot be opened ends the fetch, and AudioInfoRunnable is posted for
              // the item.
              e.printStackTrace();
              trackInfoTask = null;
              gettingTrackInfoItem = null;
              if (handler != null)
              {
                handler.post(new AudioInfoRunnable(Audio63256.this, itemToUse));
              }
            }
          }
          else
          {
            StreamInfoTask streamInfoTask =
              new StreamInfoTask(callback);

            trackInfoTask = streamInfoTask;
            streamInfoTask.execute(itemToUse.getUri());
          }
        }
      }
      else if (handler != null)
      {
        // With no pending item, TrackInfoErrorRunnable2 is posted to the main thread instead of starting a
        // fetch.
        handler.post(new TrackInfoErrorRunnable2(Audio63256.this));
      }
    }
  }

  /**
   * Checks the shuffle and repeat submenu entries that match the persisted modes, which are reread
   * each time the menu is prepared.
   */
  @Override
  public boolean onPrepareOptionsMenu(Menu menu)
  {
    MenuItem item = menu.findItem(R.id.shuffle_mode);

    if (item != null)
    {
      SubMenu shuffleMenu = item.getSubMenu();

      if (shuffleMenu != null)
      {
        PlaylistMode playlistMode = getPlaylistMode();
        MenuItem modeItem = null;

        modeItem = shuffleMenu.findItem((playlistMode == PlaylistMode.SEQUENTIAL)
            ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
        if (modeItem != null)
        {
          modeItem.setChecked(true);
        }
      }
    }

    item = menu.findItem(R.id.repeat_mode);
    if (item != null)
    {
      SubMenu repeatMenu = item.getSubMenu();

      if (repeatMenu != null)
      {
        RepeatMode repeatMode = getRepeatMode();
        MenuItem modeItem = null;

        switch (repeatMode)
        {
          case OFF:
            modeItem = repeatMenu.findItem(R.id.repeat_mode_off);
            break;
          case ONE_TRACK:
            modeItem = repeatMenu.findItem(R.id.repeat_mode_single);
            break;
          case ALL_TRACKS:
            modeItem = repeatMenu.findItem(R.id.repeat_mode_all);
            break;
          default:
            modeItem = repeatMenu.findItem(R.id.repeat_mode_off);
            break;
        }
        if (modeItem != null)
        {
          modeItem.setChecked(true);
        }
      }
    }
    return super.onPrepareOptionsMenu(menu);
  }

  /**
   * Applies only to expandable playlists: an EXPANDED status starts a new expansion, and SAVED
   * starts a reload with the one-day age limit. Other statuses do nothing.
   */
  @Override
  protected void onRestart()
  {
    super.onRestart();

    if (playlistExpandable)
    {
      ActivityHooks.onRestart();
      // Expand the playlist again, or reload the saved one
      PlaylistStatus status = Audio63256_PlaylistManager.readStatus(this);

      if (status == PlaylistStatus.EXPANDED)
      {
        expandPlaylist();
      }
      else if (status == PlaylistStatus.SAVED)
      {
        long maxAge = ONE_DAY;

        loadPlaylist(maxAge);
      }
    }
  }

  @Override
  protected void onRestoreInstanceState(Bundle inState)
  {
    super.onRestoreInstanceState(inState);

    // Kept for onResume, which applies and clears it.
    listState = inState.getParcelable("listState");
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
    // Only sets the flag; nothing extra is retained.
    retainingInstance = true;
    return super.onRetainNonConfigurationInstance();
  }

  /**
   * The dialog scroll offset is saved only while the dialog shows; otherwise onCreate restores the
   * default 0. The keys must match those read in onCreate and onRestoreInstanceState.
   */
  @Override
  public void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);

    listState = getListView().onSaveInstanceState();
    outState.putParcelable("listState", listState);
    if (gettingTrackInfoItem != null)
    {
      outState.putParcelable("GettingTrackInfo", gettingTrackInfoItem);
    }
    outState.putString("LastBad7Html", lastBad7Html);
    outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
    if (showingTrackInfo)
    {
      if (trackInfoView != null)
      {
        View scrollView = trackInfoView.findViewById(R.id.scrollview);
        if (scrollView != null)
        {
          trackInfoScrollY = scrollView.getScrollY();
          outState.putInt("TrackInfoScrollY", trackInfoScrollY);
        }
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
    outState.putString("StatusText", statusText);
  }

  /**
   * Binds at most once per start cycle, because bindRequested blocks repeats until onStop. Each
   * receiver is registered only if none is held, and updateSeekBar then syncs the controls with
   * the service.
   */
  @Override
  protected void onStart()
  {
    super.onStart();
    ActivityHooks.onStart(this);

    ActionBar actionBar = getSupportActionBar();

    ThemeHelper.updateActionBar(actionBar, themeId);
    playerType = PodcastPreferences.getStreamType(this);
    if (!serviceBound && !bindRequested)
    {
      bindRequested = true;
      Intent bind = new Intent("com.weldenia.ghinwa2016.audio.action.START",
                               null,
                               Audio63256.this,
                               AudioService.class);

      bind.putExtra(
        "com.weldenia.ghinwa2016.extra.PLAYER_TYPE", 0);
      bindService(bind, serviceConnection, BIND_AUTO_CREATE);
    }
    if (audioServiceReceiver == null)
    {
      IntentFilter filter = new IntentFilter("com.weldenia.ghinwa2016.broadcast.STATE_CHANGED");

      filter.addAction("com.weldenia.ghinwa2016.broadcast.NOW_PLAYING_TEXT_CHANGED");
      filter.addAction("com.weldenia.ghinwa2016.broadcast.POSITION_CHANGED");
      filter.addAction("com.weldenia.ghinwa2016.broadcast.TRACK_CHANGED");
      filter.addAction("com.weldenia.ghinwa2016.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      audioServiceReceiver = new Audio63256$AudioServiceReceiver(Audio63256.this);
      if (audioServiceReceiver != null)
      {
        registerReceiver(audioServiceReceiver, filter);
      }
    }
    if (setRingtoneReceiver == null)
    {
      IntentFilter filter = new IntentFilter("com.weldenia.ghinwa2016.SetRingtoneService.RINGTONE_SET");

      filter.addAction("com.weldenia.ghinwa2016.SetRingtoneService.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      setRingtoneReceiver = new Audio63256$SetRingtoneReceiver(Audio63256.this);
      if (setRingtoneReceiver != null)
      {
        registerReceiver(setRingtoneReceiver, filter);
      }
    }
    if (playlistManagerReceiver == null)
    {
      IntentFilter filter = new IntentFilter(
        "com.weldenia.ghinwa2016.Audio63256.PlaylistManager.broadcast.PLAYLIST_LOADED");

      filter.addAction("com.weldenia.ghinwa2016.Audio63256.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      filter.addAction("com.weldenia.ghinwa2016.Audio63256.PlaylistManager.broadcast.PLAYLIST_SAVED");
      filter.addAction("com.weldenia.ghinwa2016.Audio63256.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
      filter.addAction("com.weldenia.ghinwa2016.Audio63256.PlaylistManager.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      playlistManagerReceiver = new Audio63256$PlaylistManagerReceiver(Audio63256.this);
      if (playlistManagerReceiver != null)
      {
        registerReceiver(playlistManagerReceiver, filter);
      }
    }
    updateSeekBar();
  }

  /**
   * Saves an expandable playlist unless the manager is still saving or expanding, then cancels the
   * loader, unbinds the service and unregisters every receiver so none fire while stopped. It also
   * drops the cached views so that the next start refetches them.
   */
  @Override
  protected void onStop()
  {
    super.onStop();
    if (playlistExpandable &&
        !Audio63256_PlaylistManager.isSavingOrExpanding(this))
    {
      savePlaylist();
    }
    if (trackInfoLoader != null)
    {
      trackInfoLoader.cancel(true);
      trackInfoLoader = null;
    }
    if (serviceBound)
    {
      unbindService(serviceConnection);
      serviceBound = false;
      bindRequested = false;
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
    if (playlistManagerReceiver != null)
    {
      unregisterReceiver(playlistManagerReceiver);
      playlistManagerReceiver = null;
    }
    trackTitleView = null;
    seekBar = null;
    hideProgressIndicator();
    ActivityHooks.onStop(this);
  }

  @Override
  protected void onUserLeaveHint()
  {
    AudioService service = audioService;
  }
}
