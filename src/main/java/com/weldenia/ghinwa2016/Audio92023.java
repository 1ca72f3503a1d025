/*
 * Lists one fixed set of audio tracks, drives playback through a bound AudioService and handles
 * downloads through AudioCacheService. The playlist comes from Audio92023_PlaylistManager, either
 * loaded from a saved JSON file or expanded from resource arrays. Its answers arrive as broadcasts
 * that the receiver classes apply to this activity's package-visible fields. onStart binds the
 * player and registers three receivers; onStop saves the playlist, unbinds and unregisters them.
 * Shuffle and repeat modes live in a shared-preferences file and are reread on each query, and
 * matching this playlist against the service's decides whether the screen controls current
 * playback.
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

public class Audio92023 extends SherlockListActivity implements View.OnClickListener {
   /**
    * Shared by every instance; onCreate asks it whether the action bar's home button should act as
    * up for the "classic" style.
    */
   private static HomeAsUpChecker themeStyler = new HomeAsUpChecker();
   /**
    * -1 means not yet resolved. onCreate replaces it with the ThemeHelper id, which also picks the
    * theme name used as fallback share text.
    */
   int whichTheme = -1;
   static boolean firstLaunch = true;

   /**
    * One file name is used for load, save and expand requests, so all three act on the same stored
    * playlist.
    */
   private final static String PLAYLIST_FILENAME = "Audio92023_playlist.json";

   /**
    * Ids passed to showDialog and switched on in onCreateDialog and onPrepareDialog.
    */
   private static final int ABOUT_DIALOG = 0;
   private static final int TRACK_INFO_DIALOG = 2;
   private static final int TRACK_INFO_PROGRESS = 3;

   /**
    * The screen's own playlist. The playlist receiver replaces it, and isPlaying tests whether it
    * matches the service's playlist.
    */
   Playlist playlist;
   PlaylistLoader playlistExpander;
   /**
    * When true, the next refreshAdapter call with a service present may start track 0; that call
    * then clears the flag, so it happens only once.
    */
   boolean needsRefresh;
   /**
    * True when the resource track list must be expanded through the manager. It gates loading in
    * onCreate and onRestart and saving in onStop, and it survives recreation through the saved
    * state.
    */
   private boolean playlistExpandable;

   /**
    * Last text given to setTrackTitle, kept even when the title view is missing; the receivers
    * compare it with the no-track string.
    */
   String statusText;

   private StreamType playbackMode = StreamType.STREAM;

   private ImageView backgroundImage;
   private ImageButton playButton;
   private ImageButton pauseButton;

   /**
    * Package-visible so the receivers can move it; onStop nulls it and updateSeekBar looks it up
    * again.
    */
   SeekBar seekBar;

   private TextView titleView;
   private TextView timeTotalView;

   TextView timeCurrentView;

   /**
    * List scroll state taken in onRestoreInstanceState and applied once in onResume, then cleared
    * so a later resume does not jump back.
    */
   private Parcelable listState;

   /**
    * When null, the download and delete actions start the cache service with an intent instead of
    * calling it directly.
    */
   AudioCacheService cacheService;
   boolean cacheServiceBound;

   /**
    * Null whenever no service is available, including after onDestroy. Each use is guarded by a
    * null check or by isPlaying, which includes one.
    */
   AudioService audioService;
   boolean serviceBound = false;
   /**
    * Set before each bindService call so onStart does not bind again while a bind is outstanding;
    * onStop clears it together with serviceBound after unbinding.
    */
   private boolean bindRequested = false;

   private ServiceConnection playerConnection = new PlayerServiceConnection22(this);
   private ServiceConnection cacheConnection = new CacheServiceConnection23(this);

   private Audio92023$AudioServiceReceiver audioReceiver;
   private Audio92023$SetRingtoneReceiver ringtoneReceiver;
   private Audio92023$PlaylistManagerReceiver playlistReceiver;

   /**
    * Ticker started while paused and stopped by the other player states, through startBlinking and
    * stopBlinking.
    */
   ProgressTicker controlsHider = new ProgressTicker(new BlinkRunnable23(this));
   private CacheSyncTask6 metadataTask;
   /**
    * The running track-info task; onDestroy cancels it and postTrackInfo clears it when results
    * come in.
    */
   TrackInfoTask infoTask;

   /**
    * Keys for the saved instance state; each is written in onSaveInstanceState and read back in
    * onCreate.
    */
   private final static String GETTING_TRACK_INFO = "GettingTrackInfo";
   private final static String SHOWING_TRACK_INFO = "ShowingTrackInfo";
   private final static String LAST_BAD_7_HTML_URL = "LastBad7Html";

   private final static String TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";

   private final static String TRACK_INFO_TITLE = "TrackInfoTitle";
   private final static String TRACK_INFO_ALBUM = "TrackInfoAlbum";
   private final static String TRACK_INFO_ARTIST = "TrackInfoArtist";
   private final static String TRACK_INFO_YEAR = "TrackInfoYear";
   private final static String TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
   private final static String TRACK_INFO_DESCRIPTION = "TrackInfoDescription";

   /**
    * Item whose details are being fetched; it is saved with the state so a recreated activity
    * knows a fetch was under way.
    */
   AudioItem pendingItem;
   /**
    * Text for the track-info dialog: setTrackInfo fills it, onPrepareDialog reads it, and the
    * saved state carries it across recreation.
    */
   int trackInfoScrollY;
   String trackInfoTitle;
   String trackInfoAlbum;
   String trackInfoArtist;
   String trackInfoYear;
   String trackInfoShoutcast;
   String trackInfoDescription;
   private View trackInfoView;
   boolean showingTrackInfo;
   /**
    * URL whose info has already come back unusable, so hasNewInfo skips fetching it again;
    * volatile so a value written from another thread is seen by the UI thread.
    */
   volatile String lastBadHtml;

   /**
    * Posted one second ahead by updateSeekBar while the service is playing.
    */
   Runnable progressUpdater = new ProgressUpdateRunnable22(this);

   /**
    * Added to each list position to get a playlist index. Context menu items carry the raw
    * position, and the offset is added when they are handled.
    */
   private int listOffset;
   private boolean configChanging;
   /**
    * Created with the activity on the UI thread, so runnables posted to it run there.
    */
   private final Handler handler = new Handler();

   private int displayRotation = -1;

   /**
    * Feature switches, checked both when the context menu is built and when an entry is chosen.
    */
   private boolean ringtoneEnabled = true;
   private boolean notificationEnabled = true;
   private boolean alarmEnabled = true;
   private boolean shareEnabled = true;

   /**
    * Builds "title (artist, album, year)", leaving out missing parts and their commas, appends the
    * URI when the item asks for it, and wraps the text in the listening_to string. Example: title
    * T, no artist, album A and year Y give "T (A, Y)". Without a title the URI alone is used and
    * showsUri is ignored; a null item, or one with neither title nor URI, gives an empty label
    * inside the wrapper.
    */
   private String getTrackLabel(AudioItem item) {
      String label;
      if (item != null) {
         label = item.getTitle();
         if (label != null && label.length() > 0) {
            String artist = item.getArtist();
            String album = item.getAlbum();
            String year = item.getYear();

            boolean haveArtist = (artist != null && artist.length() > 0);
            boolean haveAlbum = (album != null && album.length() > 0);
            boolean haveYear = (year != null && year.length() > 0);

            if (haveArtist || haveAlbum || haveYear) {
               StringBuilder newLabel = new StringBuilder(label);
               newLabel.append(" (");
               if (haveArtist) {
                  newLabel.append(artist);
                  if (haveAlbum) {
                     newLabel.append(", ");
                     newLabel.append(album);
                  }
                  if (haveYear) {
                     newLabel.append(", ");
                     newLabel.append(year);
                  }
               }
               else if (haveAlbum) {
                  newLabel.append(album);
                  if (haveYear) {
                     newLabel.append(", ");
                     newLabel.append(year);
                  }
               }
               else if (haveYear) {
                  newLabel.append(year);
               }
               newLabel.append(")");
               label = newLabel.toString();
            }
            if (item.showsUri()) {
               StringBuilder newLabel = new StringBuilder(label);
               if (label.length() > 0) {
                  newLabel.append(" ");
               }
               newLabel.append(item.getUri());
               label = newLabel.toString();
            }
         }
         else {
            String url = item.getUri();
            if (url != null && url.length() > 0) {
               label = item.getUri();
            }
            else {
               label = "";
            }
         }
      }
      else {
         label = "";
      }
      return getString(R.string.listening_to, label);
   }

   /**
    * Names the sound type for toasts. Only the three RingtoneManager constants are accepted; any
    * other value throws IllegalArgumentException, so callers must pass one of them.
    */
   private String getTypeName(int type) {
      String result;
      switch(type) {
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
    * Checks in turn for mounted external storage, a playlist, a valid index, an item that is not a
    * live stream and, for ringtones, a phone; each failure ends in a toast. On success
    * SetRingtoneService gets the item, the playlist folder and the type, and its outcome comes
    * back as a broadcast for Audio92023$SetRingtoneReceiver.
    */
   private void setAsRingtone(int location, int type) {
      if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
         AudioItem item;
         if (playlist != null) {
            if (playlist.isValidIndex(location)) {
               item = playlist.getItem(location);
            }
            else {
               item = null;
            }
            if (item != null) {
               if (item.getMediaType().isLiveStream()) {
                  Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getTypeName(type)), Toast.LENGTH_LONG).show();
               }
               else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
                  Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
               }
               else {
                  Intent intent = new Intent(this, SetRingtoneService.class);
                  intent.putExtra("com.weldenia.ghinwa2016.SetRingtoneService.AUDIO_ITEM", item);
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
      } else {
         Toast.makeText(this,  getString(R.string.unable_to_set_no_external_storage, getTypeName(type)), Toast.LENGTH_LONG).show();
      }
   }

   private Toast toast = null;

   /**
    * One Toast is created lazily and reused, so each call replaces the text of the same toast
    * instead of stacking a new one; null or empty messages show nothing.
    */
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
    * Asks the manager to read the saved playlist file, passing maxAge through in milliseconds; the
    * answer arrives later as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
    */
   private void loadPlaylist(long maxAge) {
      Intent intent = new Intent("com.weldenia.ghinwa2016.Audio92023.PlaylistManager.action.LOAD", null, this, Audio92023_PlaylistManager.class);
      intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
      intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
      startService(intent);
   }

   /**
    * Creates the adapter on first use and otherwise points it at the current playlist. It then
    * restores the scroll position that savePosition stored in the activity's private preferences.
    * A null list view makes the whole call a no-op.
    */
   final void refreshAdapter(ListView listView) {
      if (listView != null) {
         if (getListAdapter() == null) {
            PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio92023);
            setListAdapter(adapter);
         }
         else {
            PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
            if (adapter != null) {
               adapter.setPlaylist(playlist);
            }
         }
         SharedPreferences settings = getPreferences(MODE_PRIVATE);
         if (settings != null) {
            int listIndex = settings.getInt("listIndex", 0);
            int listTop = settings.getInt("listTop", 0);
            listView = getListView();
            listView.setSelectionFromTop(listIndex, listTop);
         }
         // One-shot auto start: track 0 plays when the service is idle, or when it is paused on a
         // playlist other than this one. A service that is playing, or paused on this playlist, is
         // left alone.
         if (needsRefresh && playlist != null && audioService != null) {
            boolean isActive = playlist.matches(audioService.getPlaylist());
            if (audioService.isIdle()
                  || (audioService.isPaused() && !isActive)) {
               playTrack(0);
            }
            needsRefresh = false;
         }
      }
   }

   /**
    * Requires a non-null item; metadata that is the very StreamMetadata.empty() object counts as
    * none. With a song title, the dialog title becomes the item title, a blank line and the song
    * title. The status block gives online or offline (non-zero status means online), listener
    * counts and bitrate, one per line. Artist, album and year are cleared on every call, and the
    * description comes from the item.
    */
   final void setTrackInfo(AudioItem item, StreamMetadata metadata) {
      if (metadata != null && metadata != StreamMetadata.empty()) {
         String lineSeparator = System.getProperty("line.separator");
         if (metadata.getSongTitle().length() > 0) {
            trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
         }
         else {
            trackInfoTitle = item.getTitle();
         }
         trackInfoShoutcast = new StringBuilder()
               .append(metadata.getStatus() != 0 ? getString(R.string.metadata_status_online)
                     : getString(R.string.metadata_status_offline)).append(lineSeparator)
               .append(getString(R.string.metadata_current_listeners,
                     metadata.getCurrentListeners(), metadata.getUniqueListeners())).append(lineSeparator)
               .append(getString(R.string.metadata_peak_listeners, metadata.getPeakListeners())).append(lineSeparator)
               .append(getString(R.string.metadata_max_listeners, metadata.getMaxListeners())).append(lineSeparator)
               .append(getString(R.string.metadata_bitrate, metadata.getBitrate())).toString();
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
    * Clears the in-flight task and pending item, then posts a PlayTrackRunnable22 with the item
    * and metadata on the handler, so the follow-up runs on the UI thread whichever thread called
    * this.
    */
   final void postTrackInfo(AudioItem itemWithoutInfo, StreamMetadata metadata) {
      infoTask = null;
      pendingItem = null;
      final AudioItem item = itemWithoutInfo;
      if (handler != null) {
         final StreamMetadata streamMetadata = metadata;
         handler.post(new PlayTrackRunnable22(this, item, streamMetadata));
      }
   }

   /**
    * Any mode other than SHUFFLE shows the off icon.
    */
   private void updateShuffleIcon(PlaylistMode mode) {
      ImageView image = (ImageView) findViewById(R.id.indicator_shuffle);
      if (image != null) {
         switch(mode) {
         case SEQUENTIAL:
            image.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
            break;
         case SHUFFLE:
            image.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
            break;
         default:
            image.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
            break;
         }
      }
   }

   /**
    * Applies the mode to this playlist, shuffling it for SHUFFLE, and to the service's playlist.
    * It then updates the icon, stores the mode name and shows the message, if one is given.
    */
   private void setPlaylistMode(PlaylistMode mode, String message) {
      Playlist servicePlaylist;
      if (playlist != null) {
         playlist.setPlaylistMode(mode);
         if (mode == PlaylistMode.SHUFFLE) {
            playlist.shuffle();
         }
      }
      if (audioService != null) {
         servicePlaylist = audioService.getPlaylist();
      }
      else {
         servicePlaylist = null;
      }
      if (servicePlaylist != null) {
         servicePlaylist.setPlaylistMode(mode);
         if (mode == PlaylistMode.SHUFFLE) {
            // When both references are the same playlist, it was just shuffled above and
            // hasSameOrder holds, so it is not shuffled twice; a different service playlist in
            // another order gets its own shuffle.
            if (playlist == null || !servicePlaylist.hasSameOrder(playlist)) {
               servicePlaylist.shuffle();
            }
         }
      }
      updateShuffleIcon(mode);
      // commit writes synchronously, so getPlaylistMode, which rereads this file, sees the new
      // value at once.
      SharedPreferences settings = getSharedPreferences("com.weldenia.ghinwa2016.AudioActivity", MODE_PRIVATE);
      if (settings != null) {
         SharedPreferences.Editor editor = settings.edit();
         if (editor != null) {
            editor.putString("PLAYLIST_MODE", mode.name());
            editor.commit();
         }
      }
      if (message != null && message.length() > 0) {
         showToast(message);
      }
   }

   private void updateRepeatIcon(RepeatMode mode) {
      ImageView image = (ImageView) findViewById(R.id.indicator_repeat);
      if (image != null) {
         switch(mode) {
         case OFF:
            image.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
            break;
         case ONE_TRACK:
            image.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
            break;
         case ALL_TRACKS:
            image.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
            break;
         default:
            image.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
            break;
         }
      }
   }

   final void updateModeIcons() {
      updateShuffleIcon(getPlaylistMode());
      updateRepeatIcon(getRepeatMode());
   }

   /**
    * Pushes the mode to the service and to this playlist, updates the icon, and persists it under
    * REPEAT_MODE for getRepeatMode to read back.
    */
   private void setRepeatMode(RepeatMode mode, String message) {
      if (audioService != null) {
         audioService.setRepeatMode(mode);
      }
      if (playlist != null) {
         playlist.setRepeatMode(mode);
      }
      updateRepeatIcon(mode);
      SharedPreferences settings = getSharedPreferences("com.weldenia.ghinwa2016.AudioActivity", MODE_PRIVATE);
      if (settings != null) {
         SharedPreferences.Editor editor = settings.edit();
         if (editor != null) {
            editor.putString("REPEAT_MODE", mode.name());
            editor.commit();
         }
      }
      if (message != null && message.length() > 0) {
         showToast(message);
      }
   }

   /**
    * The pause button shows, and play hides, only when playing is requested and this screen's
    * playlist is the service's; in every other case play shows. Both buttons are looked up on
    * first use.
    */
   final void updatePlayPauseButtons(boolean requestedPlaying) {
      boolean playing = (requestedPlaying && isPlaying());

      if (playButton == null) {
         playButton = (ImageButton) findViewById(R.id.play);
      }
      if (playButton != null) {
         if (playing) {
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
         if (playing) {
            pauseButton.setVisibility(View.VISIBLE);
         }
         else {
            pauseButton.setVisibility(View.GONE);
         }
      }
   }

   /**
    * True only when the cache service is available, the location is non-empty and a file exists at
    * the path the service maps it to.
    */
   final boolean isCached(String location) {
      return cacheService != null && location != null && location.length() > 0
            && new File(cacheService.getFilePath(location)).exists();
   }

   /**
    * A null URL, or the one last found unusable, gives false so no fetch is started; any other URL
    * gives true.
    */
   final boolean hasNewInfo(String url) {
      boolean result;
      if (url != null) {
         if (!url.equals(lastBadHtml)) {
            result = true;
         }
         else {
            result = false;
         }
      } else {
         result = false;
      }
   return result;
   }

   // Moves the service to the newly loaded playlist, keeping the track that is currently playing.
   final void adjustServicePlaylist(Playlist newPlaylist) {
      // Does nothing without a service or a new playlist. If the service's playlist is not sameAs
      // this activity's and also does not match the new one, the method returns and the service
      // keeps its playlist.
      if (audioService != null && newPlaylist != null) {
         Playlist oldPlaylist = audioService.getPlaylist();
         if (oldPlaylist != null) {
            Playlist.validate();
            if (!oldPlaylist.sameAs(playlist)) {
               if (!oldPlaylist.matches(newPlaylist)) {
                  return;
               }
               // Starts from the old playlist's current index. If that is -1, or its item is not
               // the service's current item, the service's item is searched in the new playlist,
               // first as an item and then by URI. Example: the service plays X, old index 3 holds
               // Y, and X sits at 5 in the new list, so 5 becomes current; if X is absent, the
               // index stays -1 and the new playlist keeps its own current index.
               int playingTrack = oldPlaylist.getCurrentIndex();
               if (playingTrack == -1 || !AudioItem.isSame(oldPlaylist.getItem(playingTrack), audioService.getCurrentItem())) {
                  AudioItem audioItem = audioService.getCurrentItem();
                  if (audioItem != null) {
                     playingTrack = newPlaylist.indexOf(audioItem);
                     if (playingTrack == -1) {
                        playingTrack = newPlaylist.indexOfUri(audioItem.getUri());
                     }
                  }
                  else {
                     playingTrack = -1;
                  }
               }
               if (newPlaylist.isValidIndex(playingTrack)) {
                  newPlaylist.setCurrentIndex(playingTrack);
               }
            }
            // Whenever an old playlist existed, the new playlist takes the service's player state,
            // including when the old one is this activity's.
            newPlaylist.setPlayerState(audioService.getState());
         }
         audioService.setPlaylist(newPlaylist);
         audioService.refresh();
      }
   }

   private void setTotalTime(String text) {
      if (timeTotalView == null) {
         timeTotalView = (TextView) findViewById(R.id.time_total);
      }
      if (timeTotalView != null) {
         timeTotalView.setText(text);
      }
   }

   final void setCurrentTime(String text) {
      if (timeCurrentView == null) {
         timeCurrentView = (TextView) findViewById(R.id.time_current);
      }
      if (timeCurrentView != null) {
         timeCurrentView.setText(text);
      }
   }

   final void setTrackTitle(String text) {
      statusText = text;
      // Views are looked up lazily; onStop and playTrack null titleView so the next lookup finds
      // the current view.
      if (titleView == null) {
         titleView = (TextView) findViewById(R.id.track_title);
      }
      if (titleView != null) {
         titleView.setText(text);
      }
   }

   /**
    * Despite its name, this only tells whether the service's playlist matches this screen's. It
    * stays true while paused or stopped and does not mean audio is sounding.
    */
   final boolean isPlaying() {
      boolean result;
      if (audioService != null && playlist != null) {
         if (playlist.matches(audioService.getPlaylist())) {
            result = true;
         }
         else {
            result = false;
         }
      }
      else {
         result = false;
      }
      return result;
   }

   /**
    * Needs the current-time view to have been found; it stops the ticker and makes the clock
    * visible.
    */
   final void stopBlinking() {
      if (controlsHider != null && timeCurrentView != null) {
         controlsHider.stop();
         timeCurrentView.setVisibility(View.VISIBLE);
      }
   }

   final void startBlinking() {
      if (controlsHider != null) {
         controlsHider.start();
      }
   }

   /**
    * Unlike updateSeekBar, this looks the bar up only when the field is null.
    */
   final void resetSeekBar() {
      if (seekBar == null) {
         seekBar = (SeekBar) findViewById(R.id.seekbar);
      }
      if (seekBar != null) {
         seekBar.setProgress(0);
      }
      setCurrentTime("0:00");
   }

   /**
    * Devices reporting PHONE_TYPE_NONE have no phone; a missing TelephonyManager is treated as
    * having one.
    */
   private boolean hasTelephony() {
      boolean result;
      TelephonyManager telMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
      if (telMgr != null) {
         if (telMgr.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
            result = true;
         }
         else {
            result = false;
         }
      }
      else {
         result = true;
      }
      return result;
   }


   /**
    * The share text is the service's now-playing text, unless it is empty or the no-track string,
    * plus the URI when the item shows it. Without a service track it is the label of this
    * playlist's current item. If both give nothing, it is a listening_to line with the theme name.
    */
   private Intent buildShareIntent() {
      String trackWithArtist = "";
      if (audioService != null && audioService.hasTrack()) {
         String trackName = audioService.getNowPlayingText();
         if (trackName != null && trackName.length() > 0 && !trackName.equals(getString(R.string.no_track))) {
            trackWithArtist = getString(R.string.listening_to, trackName);
         }
         AudioItem selectedItem = audioService.getCurrentItem();
         if (selectedItem != null) {
            if (selectedItem.showsUri()) {
               if (trackWithArtist.length() > 0) {
                  trackWithArtist += " ";
               }
               trackWithArtist += selectedItem.getUri();
            }
         }
      }
      else if (playlist != null && playlist.getCurrentIndex() != -1) {
         trackWithArtist = getTrackLabel(playlist.getCurrentItem());
      }
      if (trackWithArtist.length() == 0) {
         trackWithArtist = getString(R.string.listening_to, ThemeHelper.getThemeName(this, whichTheme));
      }
      Intent intent = new Intent(Intent.ACTION_SEND);
      intent.setType("text/plain");
      intent.putExtra(Intent.EXTRA_TEXT, trackWithArtist);
      return intent;
   }

   private boolean shareMenuShown = true;
   boolean pendingAction = false;


   @Override
   public boolean onPrepareOptionsMenu(Menu menu) {
      // Checks the submenu entry for the current mode: any shuffle mode but SEQUENTIAL checks the
      // on entry, and an unknown repeat mode checks off.
      final MenuItem mode = menu.findItem(R.id.shuffle_mode);
      if (mode != null) {
         final SubMenu submenu = mode.getSubMenu();
         if (submenu != null) {
            int checkable;
            PlaylistMode currentMode = getPlaylistMode();
            if (currentMode == PlaylistMode.SEQUENTIAL) {
               checkable = R.id.shuffle_mode_off;
            }
            else {
               checkable = R.id.shuffle_mode_on;
            }
            MenuItem item = submenu.findItem(checkable);
            if (item != null) {
               item.setChecked(true);
            }
         }
      }
      final MenuItem repeatMode = menu.findItem(R.id.repeat_mode);
      if (repeatMode != null) {
         final SubMenu submenu = repeatMode.getSubMenu();
         if (submenu != null) {
            int checkable;
            RepeatMode currentMode = getRepeatMode();
            switch (currentMode) {
            case OFF:
               checkable = R.id.repeat_mode_off;
               break;
            case ONE_TRACK:
               checkable = R.id.repeat_mode_single;
               break;
            case ALL_TRACKS:
               checkable = R.id.repeat_mode_all;
               break;

            default:
               checkable = R.id.repeat_mode_off;
               break;
            }
            MenuItem item = submenu.findItem(checkable);
            if (item != null) {
               item.setChecked(true);
            }
         }
      }
      return super.onPrepareOptionsMenu(menu);
   }

   /**
    * refreshItem is the refresh action item, known only after onCreateOptionsMenu. progressPending
    * records a showProgress request made before then. refreshAction says whether the refresh item
    * is kept at all.
    */
   private MenuItem refreshItem;
   private boolean progressPending;
   private boolean refreshAction;


   /**
    * Shows an indeterminate spinner in the refresh item; if the menu is not built yet, it sets
    * progressPending so onCreateOptionsMenu shows the spinner later.
    */
   private void showProgress() {
      if (refreshItem != null) {
         refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
         progressPending = false;
      }
      else {
         progressPending = true;
      }
   }

   /**
    * Also clears any pending request, so a later menu build does not restart the spinner.
    */
   final void hideProgress() {
      if (refreshItem != null) {
         refreshItem.setActionView(null);
      }
      progressPending = false;
   }

   /**
    * The preference stored by setRepeatMode wins, with OFF when the key is absent, and valueOf
    * throws if the stored text is not a RepeatMode name. The playlist and then the service are
    * consulted only when no mode came from preferences.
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
    * Same rule for shuffle, defaulting to SEQUENTIAL when the key is absent.
    */
   final PlaylistMode getPlaylistMode() {
      PlaylistMode mode = null;
      SharedPreferences settings = getSharedPreferences("com.weldenia.ghinwa2016.AudioActivity", MODE_PRIVATE);
      if (settings != null) {
         mode = PlaylistMode.valueOf(settings.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));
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

   /**
    * Stores the first visible row and its pixel top, which refreshAdapter restores with
    * setSelectionFromTop, plus the player state and current index. These go into the activity's
    * own preferences, not the shared mode file. Example: row 4 scrolled up by 12 pixels stores 4
    * and -12.
    */
   private void savePosition() {
      int listIndex, listTop;
      listIndex = getListView().getFirstVisiblePosition();
      View v = getListView().getChildAt(0);
      listTop = (v == null) ? 0 : v.getTop();
      SharedPreferences settings = getPreferences(MODE_PRIVATE);
      if (settings != null) {
         SharedPreferences.Editor editor = settings.edit();
         if (editor != null) {
            editor.putInt("listIndex", listIndex);
            editor.putInt("listTop", listTop);
            if (playlist != null) {
               editor.putString("playerState", playlist.getPlayerState().name());
               editor.putInt("currentTrack", playlist.getCurrentIndex());
            }
            editor.commit();
         }
      }
   }

   /**
    * Looks the seek bar up on every call. The bar is enabled only when isPlaying holds: its
    * maximum is the service's duration, a position or duration of -1 shows 0:00, and a refresh is
    * posted one second later only while the service is actually playing. In every other case the
    * bar is disabled.
    */
   final void updateSeekBar() {
      seekBar = (SeekBar) findViewById(R.id.seekbar);
      if (seekBar != null) {
         if (audioService != null && isPlaying()) {
            seekBar.setEnabled(true);
            if (audioService.hasTrack()) {
               seekBar.setMax(audioService.getDuration());
               // A null titleView means the title may be stale, as after playTrack or onStop, so
               // the service's now-playing text is shown again.
               if (titleView == null) {
                  setTrackTitle(audioService.getNowPlayingText());
               }
               int position = audioService.getPosition();
               if (position != -1) {
                  seekBar.setProgress(position);
                  setCurrentTime(TimeFormatter.format(position));
               }
               else {
                  seekBar.setProgress(0);
                  setCurrentTime("0:00");
               }
               int duration = audioService.getDuration();
               if (duration != -1) {
                  setTotalTime(TimeFormatter.format(duration));
               }
               else {
                  setTotalTime("0:00");
               }
               if (audioService.isPlaying()) {
                  seekBar.postDelayed(progressUpdater, 1000L);
               }
            }
            else {
               seekBar.setProgress(0);
            }
            // A new seek listener is installed on each call, replacing the previous one.
            seekBar.setOnSeekBarChangeListener(new ProgressSeekListener22(this));
            updatePlayPauseButtons(audioService.isPlaying());
         }
         else {
            seekBar.setEnabled(false);
         }
      }
   }

   /**
    * The playlist goes into the manager's static slot before the SAVE request starts, because the
    * request itself carries only the file name.
    */
   final void savePlaylist() {
      Intent intent = new Intent("com.weldenia.ghinwa2016.Audio92023.PlaylistManager.action.SAVE", null, this, Audio92023_PlaylistManager.class);
      intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
      Audio92023_PlaylistManager.setPlaylist(playlist);
      startService(intent);
   }

   /**
    * Builds a playlist shell with name, source, modes and owner, leaves it in the manager's static
    * slot and sends the resource array ids for the tracks. The manager saves after expanding. The
    * spinner runs until PLAYLIST_EXPANDED or an ERROR_EXPANDING status hides it. If the shell
    * cannot be built, a toast appears and the list is redrawn with the current playlist.
    */
   final void expandPlaylist() {
      Intent intent = new Intent("com.weldenia.ghinwa2016.Audio92023.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio92023_PlaylistManager.class);
      PlaylistSource source = PlaylistSource.AUTOMATIC;
      Playlist newPlaylist = new PlaylistExpander(this).setName("Audio92023/playlist_469901_499528_92023").setSource(source).setPlaylistMode(getPlaylistMode()).setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
      if (newPlaylist != null) {
         Audio92023_PlaylistManager.setPlaylist(newPlaylist);
         intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.FILES_RES_ID", R.array.Audio92023_track_files);
         intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio92023_track_titles);
         intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio92023_track_descriptions);
         intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio92023_track_types);
         intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
         intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
         startService(intent);
         showProgress();
      }
      else {
         Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
         ListView listView = getListView();
         refreshAdapter(listView);
      }
   }


   /**
    * Marks index as current, gives the service this playlist with auto-resume off, and starts its
    * play action for that index. The item is read from the adapter, so refreshAdapter must have
    * set one. Nothing is sent without a service or when the adapter has no item there.
    */
   final void playTrack(int index) {
      if (playlist != null) {
         playlist.setCurrentIndex(index);
      }
      AudioItem item = (AudioItem) getListAdapter().getItem(index);
      if (item != null) {
         if (audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refresh();
            audioService.setAutoResume(false);
            Class<? extends AudioService> clz = audioService.getClass();
            Intent intent = new Intent(audioService.getPlayAction(), null, this, clz);
            intent.putExtra("com.weldenia.ghinwa2016.extra.TRACK_INDEX", index);
            startService(intent);
            // Cleared so the next updateSeekBar looks the title view up again and shows the new
            // track's text.
            titleView = null;
            // Without a binding, the same play intent is also used to bind; otherwise the seek bar
            // is refreshed right away.
            if (!serviceBound) {
               bindRequested = true;
               bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
            }
            else {
               updateSeekBar();
            }
         }
      }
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
   public void onClick(View button) {
      if (button != null) {
         int id = button.getId();
         // Plays this playlist's current index, or 0 without a playlist, after handing the
         // playlist to the service.
         if (id == R.id.play) {
            if (audioService != null) {
               audioService.setPlaylist(playlist);          // Allow player service to access current playlist.
               audioService.refresh();
               Class<? extends AudioService> clz = audioService.getClass();
               Intent intent = new Intent(audioService.getPlayAction(), null, this, clz);
               int index;
               if (playlist != null) {
                  index = playlist.getCurrentIndex();
               }
               else {
                  index = 0;
               }
               intent.putExtra("com.weldenia.ghinwa2016.extra.TRACK_INDEX", index);
               intent.putExtra("com.weldenia.ghinwa2016.extra.PLAYER_TYPE", 0);
               startService(intent);
            }
         }
         else if (id == R.id.pause) {
            if (audioService != null) {
               Class<? extends AudioService> clz = audioService.getClass();
               Intent intent = new Intent(audioService.getPauseAction(), null, this, clz);
               startService(intent);
            }
         }
         else if (id == R.id.stop) {
            if (audioService != null) {
               Class<? extends AudioService> clz = audioService.getClass();
               Intent intent = new Intent(audioService.getStopAction(), null, this, clz);
               startService(intent);
            }
         }
         else if (id == R.id.prev) {
            // When the service plays this playlist, it moves tracks itself; otherwise only the
            // local cursor moves and the list is redrawn, so nothing starts playing.
            if (isPlaying()) {
               Class<? extends AudioService> clz = audioService.getClass();
               Intent intent = new Intent(audioService.getPreviousAction(), null, this, clz);
               startService(intent);
            }
            else {
               if (playlist != null) {
                  playlist.previous();
                  BaseAdapter adapter = (BaseAdapter) getListAdapter();
                  if (adapter != null) {
                     adapter.notifyDataSetChanged();
                  }
               }
               else {
                  Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
               }
            }
         }
         else if (id == R.id.next) {
            if (isPlaying()) {
               Class<? extends AudioService> clz = audioService.getClass();
               Intent intent = new Intent(audioService.getNextAction(), null, this, clz);
               startService(intent);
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
                  Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
               }
            }
         }
         else if (id == R.id.indicator_shuffle_box) {
            // The shuffle box toggles, and the repeat box cycles OFF, one track, all tracks and
            // back to OFF, each with a toast.
            if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
               setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            }
            else {
               setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }
         }
         else if (id == R.id.indicator_repeat_box) {
            RepeatMode mode = getRepeatMode();
            switch(mode) {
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
    * Item ids carry the raw list position and the group id picks the action; an id of -1 or an
    * unknown group goes to the superclass. Example: with offset 0, choosing row 2 from group 3
    * sets playlist item 2 as the alarm sound.
    */
   @Override
   public boolean onContextItemSelected(android.view.MenuItem item) {
      boolean result;
      int position = item.getItemId();
      if (position != -1) {
         position += listOffset;
         switch (item.getGroupId()) {
         case 1: // ringtone
            if (ringtoneEnabled) {
               setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
            }
            break;
         case 2: // notification sound
            if (notificationEnabled) {
               setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
            }
            break;
         case 3: // alarm sound
            if (alarmEnabled) {
               setAsRingtone(position, RingtoneManager.TYPE_ALARM);
            }
            break;
         case 4: // share track
            if (shareEnabled) {
               Intent intent = null;
               if (playlist != null) {
                  AudioItem selectedItem = playlist.getItem(position);
                  if (selectedItem != null) {
                     String trackWithArtist;
                     trackWithArtist = getTrackLabel(selectedItem);
                     if (trackWithArtist.length() == 0) {
                        trackWithArtist = getString(R.string.listening_to, ThemeHelper.getThemeName(this, whichTheme));
                     }
                     intent = new Intent(Intent.ACTION_SEND);
                     intent.setType("text/plain");
                     intent.putExtra(Intent.EXTRA_TEXT, trackWithArtist);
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
         // Only records the item and opens the progress dialog; onPrepareDialog starts the actual
         // fetch for pendingItem.
         case 6: // track info
            if (playlist != null) {
               AudioItem selectedItem = playlist.getItem(position);
               if (selectedItem != null) {
                  selectedItem.getMediaType().isLiveStream();
                  pendingItem = selectedItem;
                  showDialog(TRACK_INFO_PROGRESS);
               }
            }
            break;
         // Downloads only downloadable, non-live items. With the cache service bound it is called
         // directly; otherwise an intent starts it with AUTOPLAY true.
         case 11: // download and play
            if (playlist != null) {
               AudioItem selectedItem = playlist.getItem(position);
               if (selectedItem != null && selectedItem.isDownloadable() && !selectedItem.getMediaType().isLiveStream()) {
                  if (cacheService != null) {
                     cacheService.startDownload(selectedItem.getUri(), false, true);
                  }
                  else {
                     Intent intent = new Intent("com.weldenia.ghinwa2016.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                     intent.putExtra("com.weldenia.ghinwa2016.extra.FROM_URI", selectedItem.getUri());
                     intent.putExtra("com.weldenia.ghinwa2016.extra.AUTOPLAY", true);
                     startService(intent);
                  }
               }
            }
            break;
         case 12: // download
            if (playlist != null) {
               AudioItem selectedItem = playlist.getItem(position);
               if (selectedItem != null && selectedItem.isDownloadable() && !selectedItem.getMediaType().isLiveStream()) {
                  if (cacheService != null) {
                     cacheService.startDownload(selectedItem.getUri(), false, false);
                  }
                  else {
                     Intent intent = new Intent("com.weldenia.ghinwa2016.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                     intent.putExtra("com.weldenia.ghinwa2016.extra.FROM_URI", selectedItem.getUri());
                     intent.putExtra("com.weldenia.ghinwa2016.extra.AUTOPLAY", false);
                     startService(intent);
                  }
               }
            }
            break;
         case 13: // cancel download
            if (playlist != null && cacheService != null) {
               AudioItem selectedItem = playlist.getItem(position);
               if (selectedItem != null) {
                  cacheService.cancelDownload(selectedItem.getUri());
               }
            }
            break;
         case 14: // play track
         case 15:
            playTrack(position);
            break;
         // Pause, stop and rewind act on the playing track only when the chosen row is the current
         // index of the playlist the service holds.
         case 16: // pause
            boolean processed = false;
            if (audioService != null && playlist != null) {
               boolean isSelectedItemPlaying = playlist.matches(audioService.getPlaylist());
               boolean isCurrent = false;
               if (isSelectedItemPlaying) {
                  isCurrent = playlist.isCurrentIndex(position);
                  if (isCurrent) {
                     processed = true;
                  }
               }
               if (processed) {
                  audioService.refresh();
                  audioService.setAutoResume(false);
                  Class<? extends AudioService> clz = audioService.getClass();
                  Intent intent = new Intent(audioService.getPauseAction(), null, this, clz);
                  startService(intent);
               }
            }
            break;
         case 17: // stop
            boolean processed2 = false;
            if (audioService != null && playlist != null) {
               if (playlist.matches(audioService.getPlaylist())) {
                  if (playlist.isCurrentIndex(position)) {
                     processed2 = true;
                  }
               }
               if (processed2) {
                  audioService.refresh();
                  audioService.setAutoResume(false);
                  Class<? extends AudioService> clz = audioService.getClass();
                  Intent intent = new Intent(audioService.getStopAction(), null, this, clz);
                  startService(intent);
               }
            }
            break;
         case 18: // rewind to start
            boolean processed3 = false;
            if (audioService != null && playlist != null) {
               boolean isSelectedItemPlaying = playlist.matches(audioService.getPlaylist());
               boolean isCurrent = false;
               if (isSelectedItemPlaying) {
                  isCurrent = playlist.isCurrentIndex(position);
                  if (isCurrent) {
                     processed3 = true;
                  }
               }
               if (processed3) {
                  audioService.refresh();
                  audioService.setAutoResume(false);
                  // Rewinding the playing track seeks the service to 0 and zeroes the stored
                  // progress for that URI.
                  audioService.seekTo(0);
                  if (cacheService != null) {
                     cacheService.setProgress(playlist.getUri(position), 0);
                  }
               }
               else if (cacheService != null) {
                  cacheService.setProgress(playlist.getUri(position), 0);
                  processed3 = true;
               }
               if (processed3) {
                  BaseAdapter adapter = (BaseAdapter) getListAdapter();
                  if (adapter != null) {
                     adapter.notifyDataSetChanged();
                  }
               }
            }
            break;
         case 19: // delete download
            if (playlist != null) {
               AudioItem selectedItem = playlist.getItem(position);
               if (selectedItem != null) {
                  if (cacheService != null) {
                     cacheService.deleteCachedFile(selectedItem.getUri());
                  }
                  else {
                     Intent intent = new Intent("com.weldenia.ghinwa2016.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                     intent.putExtra("com.weldenia.ghinwa2016.extra.FROM_URI", selectedItem.getUri());
                     startService(intent);
                  }
               }
            }
            break;
         default:
            return super.onContextItemSelected(item);
         }
         result = true;
      }
      else {
         result = super.onContextItemSelected(item);
      }
      return result;
   }


   /**
    * Builds the controls, wires the clicks, applies the theme and restores saved state, then gets
    * a playlist. If the manager is not already busy, an expandable track list is loaded from its
    * file and a plain one is built straight from the resource arrays. If the manager is busy, its
    * pending broadcast is awaited instead.
    */
   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      setContentView(R.layout.audio_list);
      // Inflates the controls into the stub and sets the title's text to a fixed colour; an
      // IllegalArgumentException from ColorParser leaves the default colour.
      ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
      if (stub != null) {
         stub.setLayoutResource(R.layout.music_controls);
         stub.setInflatedId(View.NO_ID);
         View inflated = stub.inflate();
         if (inflated == null) {
            stub.setVisibility(View.GONE);
         }
         else {
            TextView textView = (TextView) inflated.findViewById(R.id.track_title);
            if (textView != null) {
               int textColor;
               try {
                  textColor = ColorParser.parseColor("#bebebe");
                  textView.setTextColor(textColor);
               }
               catch (IllegalArgumentException iae) {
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

      // Resolved once per instance, since a recreated instance starts again at -1.
      if (whichTheme == -1) {
         whichTheme = ThemeHelper.getThemeId(this);
      }
      ActionBar actionBar = getSupportActionBar();
      if ((actionBar != null)) {
         ThemeHelper.setupActionBar(actionBar, false,
               themeStyler.shouldUseHomeAsUp(this, "classic"));
         ThemeHelper.applyTheme(this, actionBar, whichTheme);
      }

      ListView listView = getListView();
      registerForContextMenu(listView);
      backgroundImage = (ImageView) findViewById(R.id.background_image);
      if (backgroundImage != null) {
         ImageLoader.setImage(backgroundImage, getResources(), R.drawable.audio92023_background_image);
      }
        boolean preparing = false;
        if (savedInstanceState != null) {
           showingTrackInfo = savedInstanceState.getBoolean(SHOWING_TRACK_INFO);
           lastBadHtml = savedInstanceState.getString(LAST_BAD_7_HTML_URL);
           String debugMessage = "got mLastBad7Html: " + lastBadHtml;
           // preparing is true when the info dialog was showing or a fetch was in progress; it
           // later forces maxAge 0 on the playlist load.
           preparing = showingTrackInfo;
           Parcelable parcel = savedInstanceState.getParcelable(GETTING_TRACK_INFO);
           if (parcel != null) {
              pendingItem = (AudioItem) parcel;
              preparing = true;
           }

           trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE);
           trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM);
           trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST);
           trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR);
           trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST);
           trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION);
           trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLL_Y, 0);

           statusText = savedInstanceState.getString(STATUS_TEXT);
           if (statusText != null) {
              setTrackTitle(statusText);
           }

           progressPending = savedInstanceState.getBoolean(START_PROGRESS_WHEN_ACTION_READY);
           refreshAction = savedInstanceState.getBoolean(NEED_REFRESH_ACTION);

           playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_IS_EXPANDABLE);

        }
        // needsRefresh starts false, so refreshAdapter does not auto-start a track here.
        needsRefresh = false;

        if (!Audio92023_PlaylistManager.isLoadingOrExpanding(this)) {
           playlistExpandable = Playlist.isExpandable(this,
                 R.array.Audio92023_track_types,
                 R.array.Audio92023_track_files);
           if (playlistExpandable) {
              // refreshAction keeps the refresh item in the options menu for an expandable list.
              refreshAction = true;
              long maxAge = 86400000l; // One day in milliseconds
              if (showingTrackInfo || preparing) {
                 maxAge = 0l;
              }
              loadPlaylist(maxAge);
           }
           else {
              // Non-expandable lists are built synchronously from the four resource arrays and
              // shown at once, without a round trip through the manager.
              PlaylistSource source = PlaylistSource.AUTOMATIC;
              playlist = new PlaylistExpander(this)
              .setName("Audio92023/playlist_469901_499528_92023")
              .setTracks(this,
                    R.array.Audio92023_track_files,
                    R.array.Audio92023_track_titles,
                    R.array.Audio92023_track_descriptions,
                    R.array.Audio92023_track_types)
                    .setSource(source).setPlaylistMode(getPlaylistMode()).setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
              refreshAdapter(listView);
           }
        }
        else {
           // On a first launch while the manager is busy, the flags are computed here; a recreated
           // activity keeps the values it restored.
           if (savedInstanceState == null) {
              playlistExpandable = Playlist.isExpandable(this,
                    R.array.Audio92023_track_types,
                    R.array.Audio92023_track_files);
              refreshAction = playlistExpandable;
           }
           if (Audio92023_PlaylistManager.isExpanding(this)) {
              showProgress();
           }
        }


        // The hardware volume keys adjust the music stream on this screen.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityHooks.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
        WindowHelper.apply(this);
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null) {
           displayRotation = display.getRotation();
        }
   }

   /**
    * Entries are added only for a valid playlist index. Each uses the raw list position as its
    * item id, because onContextItemSelected adds listOffset itself. The track-info entry needs a
    * non-null item, and the ringtone entry also needs a phone.
    */
   @Override
   public void onCreateContextMenu (ContextMenu menu,
         View view,
         ContextMenu.ContextMenuInfo menuInfo) {
      super.onCreateContextMenu(menu, view, menuInfo);
      AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) menuInfo;
      int index;
      index = acmi.position + listOffset;
      if (playlist != null && playlist.isValidIndex(index)) {

         AudioItem item = playlist.getItem(index);
         if (item != null) {
            CharSequence trackName;
            trackName = item.getTitle();
            menu.setHeaderTitle(trackName);
            menu.add(6, acmi.position, 0, R.string.audio_context_menu_track_info);
         }
         else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
         }

         if (ringtoneEnabled && hasTelephony()) {
            menu.add(1, acmi.position, 0, R.string.audio_context_menu_ringtone);
         }

         if (notificationEnabled) {
            menu.add(2, acmi.position, 0, R.string.audio_context_menu_notification_sound);
         }

         if (alarmEnabled) {
            menu.add(3, acmi.position, 0, R.string.audio_context_menu_alarm_sound);
         }
         if (shareEnabled) {
            menu.add(4, acmi.position, 0, R.string.audio_context_menu_share);
         }
      }
   }

   /**
    * trackInfoView is kept in a field so onPrepareDialog can fill it and onSaveInstanceState can
    * read its scroll position.
    */
   @Override
   protected Dialog onCreateDialog(int id) {
      Dialog dialog;
      switch (id) {
      case ABOUT_DIALOG:
         dialog = AboutDialog.createAboutDialog(this);
         break;
      case TRACK_INFO_DIALOG: {
         LayoutInflater inflater = LayoutInflater.from(this);
         trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
         AlertDialog.Builder builder = new AlertDialog.Builder(this)
         .setTitle(R.string.track_info_dialog_title)
         .setView(trackInfoView)
         .setPositiveButton(android.R.string.ok, new DismissClickListener2(this))
         .setOnCancelListener(new DismissCancelListener3(this));
         dialog = builder.create();
         break;
      }
      case TRACK_INFO_PROGRESS: {
         ProgressDialog progressDialog = new ProgressDialog(this);
         progressDialog.setMessage(getString(R.string.getting_track_info));
         progressDialog.setIndeterminate(true);
         progressDialog.setOnCancelListener(new CancelTaskListener9(this));
         dialog = progressDialog;
         break; }
      default:
         dialog = super.onCreateDialog(id);
         break;
      }
      return dialog;
   }
   private static final String STATUS_TEXT = "StatusText";
   private static final String START_PROGRESS_WHEN_ACTION_READY = "StartProgressWhenActionReady";
   private static final String NEED_REFRESH_ACTION = "NeedRefreshAction";
   private static final String PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";

   /**
    * The share intent is built once, when the menu is created, so it reflects the track at that
    * moment.
    */
   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
      MenuInflater inflater = getSupportMenuInflater();
      inflater.inflate(R.menu.audio_list_options_menu, menu);
      if (shareMenuShown) {
         final MenuItem item = menu.findItem(R.id.share);
         if (item != null) {
            ShareActionProvider shareActionProvider = (ShareActionProvider) item.getActionProvider();
            if (shareActionProvider != null) {
               shareActionProvider.setShareHistoryFileName("share_history.xml");
               Intent intent = buildShareIntent();
               shareActionProvider.setShareIntent(intent);
            }
         }
      }
      else {
         menu.removeItem(R.id.share);
      }

      inflater.inflate(R.menu.default_options_menu, menu);

      // The refresh item stays only when refreshAction is set, and a spinner requested before the
      // menu existed is shown now.
      if (refreshAction) {
         refreshItem = menu.findItem(R.id.refresh);
         if (progressPending) {
            showProgress();
         }
      }
      else {
         refreshItem = null;
         menu.removeItem(R.id.refresh);
      }

      return super.onCreateOptionsMenu(menu);
   }


   /**
    * Cancels the info task, drops the pending item and the service reference, and releases the
    * background drawable.
    */
   @Override
   protected void onDestroy() {
      ActivityHooks.onDestroy(this);
      super.onDestroy();
      AudioService service = audioService;
      if (infoTask != null) {
         infoTask.cancel(true);
         infoTask = null;
      }
      pendingItem = null;
      audioService = null;
      if (backgroundImage != null) {
         backgroundImage.setImageDrawable(null);
         backgroundImage.setBackgroundDrawable(null);
         backgroundImage = null;
      }
   }


   /**
    * Negative indexes are skipped; the superclass still receives every click.
    */
   @Override
   protected void onListItemClick(ListView listView, View selectedView, int position, long rowId) {

      final int index = listOffset + position;

      if (index >= 0) {
         playTrack(index);
      }
      super.onListItemClick(listView, selectedView, position, rowId);
   }

   /**
    * Items not handled here, or not marked processed, are offered to ThemeHelper and then to the
    * superclass.
    */
   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      boolean processed = false;

      switch (item.getItemId()) {
      case R.id.stop:
         if (audioService != null) {
            Class<? extends AudioService> clz = audioService.getClass();
            Intent intent = new Intent(audioService.getStopAction(), null, this, clz);
            startService(intent);
         }
         processed = true;
         break;
      case R.id.refresh:
         savePosition();
         expandPlaylist();
         processed = true;
         break;
      case R.id.share:
         Intent intent = buildShareIntent();
         startActivity(intent);
         processed = true;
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
            processed = true;
         }
         break;
      case R.id.repeat_mode_single:
         if (playlist != null) {
            setRepeatMode(RepeatMode.ONE_TRACK, null);
            processed = true;
         }
         break;
      case R.id.repeat_mode_all:
         if (playlist != null) {
            setRepeatMode(RepeatMode.ALL_TRACKS, null);
            processed = true;
         }
         break;

      case R.id.goto_current_track:
         if (playlist != null) {
            AudioService service = audioService;
            // The service is non-null here because isPlaying checked it; the row whose URI matches
            // its current item is selected, and otherwise a toast says there is no current track.
            if (isPlaying() && service.getCurrentItem() != null) {
               getListView().setSelection(playlist.indexOfUri(service.getCurrentItem().getUri()));
               return true;
            }
         }
         Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
         processed = true;
         break;
      }
      if (!processed && ThemeHelper.handleOptionsItem(this, item)) {
         processed = true;
      }
      if (processed || super.onOptionsItemSelected(item)) {
         return true;
      }
      return false;
   }

   /**
    * The list position is saved on every pause, so a later adapter refresh can restore it.
    */
   @Override
   protected void onPause() {
      ActivityHooks.onPause(this);
      super.onPause();
      savePosition();
      configChanging = false;
   }

   /**
    * For the info dialog, the artist, album, year, status and description sections each show their
    * text, or hide with their heading and rule when empty; an empty title shows
    * track_has_no_title. For the progress dialog, this is where the fetch for pendingItem starts.
    */
   @Override
   protected void onPrepareDialog(int id, Dialog dialog) {
      super.onPrepareDialog(id, dialog);
      if (id == TRACK_INFO_DIALOG) {
         if (showingTrackInfo && trackInfoView != null) {
            TextView text;
            View heading;

            text = (TextView) trackInfoView.findViewById(R.id.title_text);
            if (text != null) {
               if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                  text.setText(trackInfoTitle);
               }
               else {
                  text.setText(getString(R.string.track_has_no_title));
               }
            }

            heading = trackInfoView.findViewById(R.id.artist_heading);
            View line = trackInfoView.findViewById(R.id.artist_line);
            text = (TextView) trackInfoView.findViewById(R.id.artist_text);
            if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
               if (heading != null) {
                  heading.setVisibility(View.VISIBLE);
               }
               if (line != null) {
                  line.setVisibility(View.VISIBLE);
               }
               if (text != null) {
                  text.setText(trackInfoArtist);
                  text.setVisibility(View.VISIBLE);
               }
            }
            else {
               if (heading != null) {
                  heading.setVisibility(View.GONE);
               }
               if (line != null) {
                  line.setVisibility(View.GONE);
               }
               if (text != null) {
                  text.setVisibility(View.GONE);
               }
            }

            heading = trackInfoView.findViewById(R.id.album_heading);
            line = trackInfoView.findViewById(R.id.album_line);
            text = (TextView) trackInfoView.findViewById(R.id.album_text);
            if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
               if (heading != null) {
                  heading.setVisibility(View.VISIBLE);
               }
               if (line != null) {
                  line.setVisibility(View.VISIBLE);
               }
               if (text != null) {
                  text.setText(trackInfoAlbum);
                  text.setVisibility(View.VISIBLE);
               }
            }
            else {
               if (heading != null) {
                  heading.setVisibility(View.GONE);
               }
               if (line != null) {
                  line.setVisibility(View.GONE);
               }
               if (text != null) {
                  text.setVisibility(View.GONE);
               }
            }

            heading = trackInfoView.findViewById(R.id.year_heading);
            line = trackInfoView.findViewById(R.id.year_line);
            text = (TextView) trackInfoView.findViewById(R.id.year_text);
            if (trackInfoYear != null && trackInfoYear.length() > 0) {
               if (heading != null) {
                  heading.setVisibility(View.VISIBLE);
               }
               if (line != null) {
                  line.setVisibility(View.VISIBLE);
               }
               if (text != null) {
                  text.setText(trackInfoYear);
                  text.setVisibility(View.VISIBLE);
               }
            }
            else {
               if (heading != null) {
                  heading.setVisibility(View.GONE);
               }
               if (line != null) {
                  line.setVisibility(View.GONE);
               }
               if (text != null) {
                  text.setVisibility(View.GONE);
               }
            }

            heading = trackInfoView.findViewById(R.id.shoutcast_heading);
            line = trackInfoView.findViewById(R.id.shoutcast_line);
            text = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
            if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
               if (heading != null) {
                  heading.setVisibility(View.VISIBLE);
               }
               if (line != null) {
                  line.setVisibility(View.VISIBLE);
               }
               if (text != null) {
                  text.setText(trackInfoShoutcast);
                  text.setVisibility(View.VISIBLE);
               }
            }
            else {
               if (heading != null) {
                  heading.setVisibility(View.GONE);
               }
               if (line != null) {
                  line.setVisibility(View.GONE);
               }
               if (text != null) {
                  text.setVisibility(View.GONE);
               }
            }

            heading = trackInfoView.findViewById(R.id.description_heading);
            line = trackInfoView.findViewById(R.id.description_line);
            text = (TextView) trackInfoView.findViewById(R.id.description_text);
            if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
               if (heading != null) {
                  heading.setVisibility(View.VISIBLE);
               }
               if (line != null) {
                  line.setVisibility(View.VISIBLE);
               }
               if (text != null) {
                  text.setText(trackInfoDescription);
                  text.setVisibility(View.VISIBLE);
                  ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                  if (scrollView != null) {
                     // Posted so the scroll runs after the new text has been laid out.
                     ScrollToBottomRunnable2 r = new ScrollToBottomRunnable2(this, scrollView);
                     scrollView.post(r);
                  }
               }
            }
            else {
               if (heading != null) {
                  heading.setVisibility(View.GONE);
               }
               if (line != null) {
                  line.setVisibility(View.GONE);
               }
               if (text != null) {
                  text.setVisibility(View.GONE);
               }
            }
         }
      }
      else if (id == TRACK_INFO_PROGRESS) {
         AudioItem item = pendingItem;
         if (item != null) {
            // Live streams are queried by URL. If that URL already proved unusable, empty metadata
            // is posted at once and the dialog gets only the item's own details.
            if (item.getMediaType().isLiveStream()) {
               String location = item.getUri();
               if (hasNewInfo(location)) {
                  pendingItem = item;
                  TrackResultListener listener = new TrackResultListener(this, item);
                  UrlInfoTask task = new UrlInfoTask(listener);
                  infoTask = task;
                  task.execute(new String[] {item.getUri()});
               }
               else {
                  StreamMetadata metadata = StreamMetadata.empty();
                  postTrackInfo(item, metadata);
               }
            }
            else {
               pendingItem = item;
               TrackInfoCallback16 callback = new TrackInfoCallback16(this, item);
               // Bundled assets are read through a file descriptor, prefixed with the playlist
               // folder when it is non-empty. Example: folder f and URI a.mp3 open f/a.mp3. A
               // failed open clears the task and posts TrackInfoRunnable8 instead.
               if (item.isAsset()) {
                  MetadataLoadTask loadTask = new MetadataLoadTask(callback);
                  infoTask = loadTask;
                  try {
                     String path = item.getUri();
                     String folder = playlist != null ? playlist.getFolder() : null;
                     if (folder != null && !"".equals(folder)) {
                        path = folder + "/" + path;
                     }
                     loadTask.execute(new AssetFileDescriptor[] {getAssets().openFd(path)});
                  }
                  catch (IOException e) {
                     e.printStackTrace();
                     infoTask = null;
                     pendingItem = null;
                     if (handler != null) {
                        handler.post(new TrackInfoRunnable8(this, item));
                     }
                  }
               }
               else {
                  // Any other item is read from its URI by StreamInfoTask.
                  StreamInfoTask streamTask = new StreamInfoTask(callback);
                  infoTask = streamTask;
                  streamTask.execute(new String[] {item.getUri()});
               }
            }
         }
         else if (handler != null) {
            handler.post(new TrackErrorToastRunnable(this));
         }
      }
   }

   /**
    * Only expandable lists are reconsidered. An EXPANDED status expands again, a SAVED status
    * reloads the file with a one-day limit, and other statuses leave the playlist as it is.
    */
   @Override
   protected void onRestart() {
      super.onRestart();
      if (playlistExpandable) {
         ActivityHooks.onRestart();
         PlaylistStatus status = Audio92023_PlaylistManager.readStatus(this);
         if (status == PlaylistStatus.EXPANDED) {
            expandPlaylist();
         }
         else if (status == PlaylistStatus.SAVED) {
            long maxAge = 86400000l;
            loadPlaylist(maxAge);
         }
      }
   }

   @Override
   protected void onRestoreInstanceState(Bundle savedInstanceState) {
      super.onRestoreInstanceState(savedInstanceState);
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
      // configChanging is set here and cleared in onPause.
      configChanging = true;
      return super.onRetainNonConfigurationInstance();
   }



   private static final String LIST_STATE = "listState";

   /**
    * Saves everything onCreate reads back. The scroll offset is stored only while the info dialog
    * is showing, and the pending item only while a fetch is in progress.
    */
   @Override
   public void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);
      listState = getListView().onSaveInstanceState();
      outState.putParcelable(LIST_STATE, listState);
      if (pendingItem != null) {
         outState.putParcelable(GETTING_TRACK_INFO, pendingItem);
      }
      outState.putString(LAST_BAD_7_HTML_URL, lastBadHtml);
      outState.putBoolean(SHOWING_TRACK_INFO, showingTrackInfo);
      if (showingTrackInfo && trackInfoView != null) {
         View v = trackInfoView.findViewById(R.id.scrollview);
         if (v != null) {
            trackInfoScrollY = v.getScrollY();
            outState.putInt(TRACK_INFO_SCROLL_Y, trackInfoScrollY);
         }
      }
      outState.putString(TRACK_INFO_TITLE, trackInfoTitle);
      outState.putString(TRACK_INFO_ALBUM, trackInfoAlbum);
      outState.putString(TRACK_INFO_ARTIST, trackInfoArtist);
      outState.putString(TRACK_INFO_YEAR, trackInfoYear);
      outState.putString(TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
      outState.putString(TRACK_INFO_DESCRIPTION, trackInfoDescription);
      outState.putBoolean(START_PROGRESS_WHEN_ACTION_READY, progressPending);
      outState.putBoolean(NEED_REFRESH_ACTION, refreshAction);
      outState.putBoolean(PLAYLIST_IS_EXPANDABLE, playlistExpandable);
      outState.putString(STATUS_TEXT, statusText);
   }

   /**
    * Binds the player with its START action unless it is bound or a bind is pending. Each receiver
    * is registered only if it is not already, so repeated onStart calls never register one twice.
    * The seek bar is then refreshed.
    */
   @Override
   protected void onStart() {
      super.onStart();
      ActivityHooks.onStart(this);
      ThemeHelper.updateActionBar(getSupportActionBar(), whichTheme);
      playbackMode = PodcastPreferences.getStreamType(this);
      if (!serviceBound && !bindRequested) {
         bindRequested = true;
         Intent intent = new Intent("com.weldenia.ghinwa2016.audio.action.START", null, this, AudioService.class);
         intent.putExtra("com.weldenia.ghinwa2016.extra.PLAYER_TYPE", 0);
         bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
      }
      if (audioReceiver == null) {
         IntentFilter filter = new IntentFilter("com.weldenia.ghinwa2016.broadcast.STATE_CHANGED");
         filter.addAction("com.weldenia.ghinwa2016.broadcast.NOW_PLAYING_TEXT_CHANGED");
         filter.addAction("com.weldenia.ghinwa2016.broadcast.POSITION_CHANGED");
         filter.addAction("com.weldenia.ghinwa2016.broadcast.TRACK_CHANGED");
         filter.addAction("com.weldenia.ghinwa2016.broadcast.ERROR");
         filter.addCategory(Intent.CATEGORY_DEFAULT);
         audioReceiver = new Audio92023$AudioServiceReceiver(this);
         if (audioReceiver != null) {
            registerReceiver(audioReceiver, filter);
         }
      }
      if (ringtoneReceiver == null) {
         IntentFilter filter = new IntentFilter("com.weldenia.ghinwa2016.SetRingtoneService.RINGTONE_SET");
         filter.addAction("com.weldenia.ghinwa2016.SetRingtoneService.ERROR");
         filter.addCategory(Intent.CATEGORY_DEFAULT);
         ringtoneReceiver = new Audio92023$SetRingtoneReceiver(this);
         if (ringtoneReceiver != null) {
            registerReceiver(ringtoneReceiver, filter);
         }
      }
      if (playlistReceiver == null) {
         IntentFilter filter = new IntentFilter("com.weldenia.ghinwa2016.Audio92023.PlaylistManager.broadcast.PLAYLIST_LOADED");
         filter.addAction("com.weldenia.ghinwa2016.Audio92023.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
         filter.addAction("com.weldenia.ghinwa2016.Audio92023.PlaylistManager.broadcast.PLAYLIST_SAVED");
         filter.addAction("com.weldenia.ghinwa2016.Audio92023.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
         filter.addAction("com.weldenia.ghinwa2016.Audio92023.PlaylistManager.broadcast.ERROR");
         filter.addCategory(Intent.CATEGORY_DEFAULT);
         playlistReceiver = new Audio92023$PlaylistManagerReceiver(this);
         if (playlistReceiver != null) {
            registerReceiver(playlistReceiver, filter);
         }
      }
      updateSeekBar();
   }

   /**
    * Saves the playlist unless the manager is already saving or expanding, cancels the metadata
    * task, and unbinds and unregisters everything onStart set up. titleView and seekBar are
    * dropped so they are looked up afresh, and the spinner is hidden.
    */
   @Override
   protected void onStop() {
      super.onStop();
      if (playlistExpandable) {
         if (!Audio92023_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
         }
      }
      if (metadataTask != null) {
         metadataTask.cancel(true);
         metadataTask = null;
      }
      if (serviceBound) {
         unbindService(playerConnection);
         serviceBound = false;
         bindRequested = false;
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
      titleView = null;
      seekBar = null;
      hideProgress();
      ActivityHooks.onStop(this);
   }

   @Override
   protected void onUserLeaveHint() {
      AudioService service = audioService;
   }
}
