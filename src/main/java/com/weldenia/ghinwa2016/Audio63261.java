/*
 * Hosts the playlist screen for one fixed set of bundled tracks: it lists them, drives the bound
 * AudioService through start-service intents, and mirrors the service's state in the play and
 * pause buttons, a seek bar, time labels and a title. The playlist is either built at once from
 * resource arrays or, when expandable, loaded, expanded and saved in the background by
 * Audio63261_PlaylistManager, which answers with broadcasts to receivers registered in onStart and
 * removed in onStop. Shuffle and repeat modes live in shared preferences and are pushed to both
 * the local and the service's playlists. Row context menus and track-info dialogs, fed by async
 * tasks, complete the screen.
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
import android.content.res.Resources;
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
import android.widget.ListAdapter;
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

public class Audio63261 extends SherlockListActivity implements View.OnClickListener
{
   /**
    * The last text passed to setTrackTitle. It is saved and restored with the instance state, and
    * the receiver compares it with the no-track string before blanking the title.
    */
   String                       statusText;

   private static HomeAsUpChecker styler      = new HomeAsUpChecker();
   private ImageView        backgroundImage;

   static boolean firstLaunch = true;

   /**
    * The same file name goes to the playlist manager for load, expand and save, so all three work
    * on one stored playlist.
    */
   private static final String FILENAME = "Audio63261_playlist.json";

   /**
    * The playlist shown in the list. The playlist-manager receiver replaces it whenever a load or
    * expand finishes. It can be null until then, which is why most methods check it first.
    */
   Playlist          playlist;

   TextView currentTimeView;
   private TextView totalTimeView;
   private TextView trackTitleView;
   private ImageButton playButton;
   private ImageButton pauseButton;
   /**
    * Package-visible because the receiver sets its progress. refreshSeekBar looks it up again on
    * each call, and onStop sets it to null.
    */
   SeekBar seekBar;

   /**
    * The action bar refresh item. It is null until the options menu is built, and stays null when
    * the refresh action is removed. showRefreshProgress depends on it being set.
    */
   private MenuItem refreshItem;

   /**
    * True when a refresh spinner is owed but the refresh item does not exist yet.
    * onCreateOptionsMenu starts the spinner once the item is ready. It is saved as
    * StartProgressWhenActionReady.
    */
   private boolean refreshing;

   /**
    * Decides whether onCreateOptionsMenu keeps the refresh item. It is set when the playlist is
    * expandable and survives recreation through the saved state.
    */
   private boolean needRefreshAction;
   String trackInfoTitle;

   /**
    * Added to every list position before it is used as a playlist index, in row clicks, the
    * context menu and context-menu actions.
    */
   private int listOffset;

   private View trackInfoView;

   String trackInfoAlbum;
   String trackInfoArtist;

   String trackInfoYear;

   String trackInfoShoutcast;

   String trackInfoDescription;

   /**
    * Vertical scroll of the track-info description. onSaveInstanceState captures it and ScrollTask
    * applies it again after the dialog is rebuilt.
    */
   int trackInfoScrollY;

   /**
    * Whether the track-info dialog is up. onCreate also uses it to force an immediate playlist
    * load so the dialog can be filled again.
    */
   boolean showingTrackInfo;

   /**
    * The item whose info is being fetched for the progress dialog. It is saved as a parcelable so
    * a recreated activity can resume the request, and applyMetadata clears it when results arrive.
    */
   AudioItem pendingItem;
   /**
    * The running metadata fetch. onDestroy cancels it; applyMetadata and the asset error path
    * clear it.
    */
   TrackInfoTask metadataTask;

   /**
    * Compared with a live stream's URI in hasNewHtml to decide whether a fresh fetch is needed. It
    * is volatile, so a write made on any thread is visible here.
    */
   volatile String lastHtml;

   /**
    * Computed in onCreate from the resource arrays, or restored from saved state. When true,
    * onStop saves the playlist and onRestart expands or reloads it.
    */
   private boolean playlistExpandable;

   /**
    * When true, updateListView may start playback at track 0 once the service is known. onCreate
    * clears it, and it is cleared again after one sync.
    */
   boolean needsSync;

   private boolean paused;

   /**
    * -1 means not yet read from ThemeHelper. onCreate fills it in once.
    */
   int lastIndex                      = -1;

   /**
    * The list view's saved state, held between onRestoreInstanceState and the next onResume and
    * then dropped.
    */
   private Parcelable listState;

   CacheRefreshTask3 pendingTask;

   private Audio63261$PlaylistManagerReceiver playlistManagerReceiver;

   private CacheRefreshTask3 refreshTask;

   private com.weldenia.ghinwa2016.StreamType streamType            = com.weldenia.ghinwa2016.StreamType.STREAM;

   /**
    * Dialog id 0 is taken by AboutDialog in onCreateDialog, so these ids must stay distinct from
    * 0 and from each other.
    */
   private static final int TRACK_INFO_DIALOG_ID      = 2;
   private static final int TRACK_INFO_PROGRESS_DIALOG_ID = 3;

   /**
    * A single toast reused by showToast, so quick repeated taps replace its text instead of
    * queuing new toasts.
    */
   private Toast toast = null;


   /**
    * Cleared in onStop after unbinding. While it is false, playTrackAt binds to the service again.
    */
   boolean serviceBound = false;

   /**
    * Marks a bind as already started, so onStart and playTrackAt do not issue a second bindService
    * while one is pending.
    */
   private boolean bindRequested = false;

   /**
    * Flags for the row context-menu entries. All start true and are checked both when the menu is
    * built and when an entry is chosen.
    */
   private boolean ringtoneEnabled      = true;
   private boolean notificationEnabled  = true;
   private boolean alarmEnabled         = true;
   private boolean shareEnabled         = true;
   private boolean shareMenuEnabled     = true;

   boolean fromIntent  = false;

     /**
      * Created when the activity is constructed and bound to that thread's looper. Metadata
      * results and error tasks are posted to it.
      */
     private final Handler           handler       = new Handler();
     /**
      * Display rotation captured at the end of onCreate.
      */
     private int                     displayRotation = -1;

   private Audio63261$AudioServiceReceiver       audioServiceReceiver;

   private Audio63261$SetRingtoneReceiver        ringtoneReceiver;

   /**
    * The same connection object must be passed to bindService and to unbindService, so it is built
    * once per activity.
    */
   private ServiceConnection playerConnection = new PlayerServiceConnection2(this);

   /**
    * Null until the connection supplies it, and set to null again in onDestroy. Every use checks
    * it directly or goes through isPlayingPlaylist.
    */
   AudioService               audioService;
   private ServiceConnection cacheConnection  = new CacheServiceConnection6(this);
   AudioCacheService           cacheService;

   boolean bound;

   /**
    * Started only when the service reports Paused, and stopped on every other handled state.
    */
   ProgressTicker ticker = new ProgressTicker(new BlinkTask2(this));

   /**
    * refreshSeekBar posts this one second later while the service is playing.
    */
   Runnable progressUpdater = new ProgressTask(this);

   /**
    * Builds the "listening to" text: the title, then a parenthesised list of whichever of album,
    * artist and year are non-empty, then the URI when the item asks to show it. For example, title
    * Song with album B and artist A gives "Song (B, A)". An item with no title uses its URI alone,
    * and a null item gives an empty track text. Either way the result is wrapped by the
    * listening_to string.
    */
   private String buildTitle(AudioItem item)
   {
      String trackText = "";

      if (item != null)
      {
         trackText = item.getTitle();

         if (trackText != null && trackText.length() > 0)
         {
            String albumText = item.getAlbum();
            String artistText = item.getArtist();
            String yearText = item.getYear();

            boolean havaAlbum = (albumText != null && albumText.length() > 0);
            boolean haveArtist = (artistText != null && artistText.length() > 0);
            boolean haveYear = (yearText != null && yearText.length() > 0);

            // Parentheses are added only when at least one part is present, so a bare title never
            // ends in "()".
            if (havaAlbum || haveArtist || haveYear)
            {
               trackText += " (";

               if (havaAlbum)
               {
                  trackText += albumText;

                  if (haveArtist)
                  {
                     trackText += ", " + artistText;
                  }

                  if (haveYear)
                  {
                     trackText += ", " + yearText;
                  }
               }
               else if (haveArtist)
               {
                  trackText += artistText;

                  if (haveYear)
                  {
                     trackText += ", " + yearText;
                  }
               }
               else if (haveYear)
               {
                  trackText += yearText;
               }

               trackText += ")";
            }

            // The title is non-empty in this branch, so the URI is always joined with one space.
            if (item.showsUri())
            {
               if (trackText.length() > 0)
               {
                  trackText += " ";
               }

               trackText += item.getUri();
            }
         }
         else
         {
            // With no title, the URI stands in, or an empty string when it is missing too.
            // showsUri is not consulted here.
            String itemText = item.getUri();

            if (itemText == null || itemText.length() <= 0)
            {
               trackText = "";
            }
            else
            {
               trackText = item.getUri();
            }

         }
      }

      String listeningToText = getString(R.string.listening_to, trackText);

      return listeningToText;
  }

   /**
    * Runs its checks in order and shows a long toast at the first one that fails: external storage
    * mounted, a playlist present, a valid index, an item that is not a live stream, and the device
    * check for plain ringtones. Only when all pass does it start SetRingtoneService with the item,
    * the playlist folder and the RingtoneManager type. The outcome comes back as a broadcast to
    * the ringtone receiver.
    */
   private void setAsRingtone(int index, int type)
   {
      String state = Environment.getExternalStorageState();

      if (Environment.MEDIA_MOUNTED.equals(state))
      {
         if (playlist != null)
         {
            AudioItem item = null;

            if (playlist.isValidIndex(index))
            {
               item = playlist.getItem(index);
            }

            if (item != null)
            {
               if (item.getMediaType().isLiveStream())
               {
                  String noLiveStreamText = getString(R.string.unable_to_set_live_stream,
                     ringtoneTypeName(type));
                  Toast.makeText(this, noLiveStreamText, Toast.LENGTH_LONG).show();
               }
               else
               {
                  // isNotPhone is true when the device reports any phone type or has no
                  // TelephonyManager. Only the plain ringtone type needs it; notification and
                  // alarm sounds are allowed either way.
                  boolean isPhone = isNotPhone();
                  if (isPhone || type != RingtoneManager.TYPE_RINGTONE)
                  {
                     Intent ringtoneIntent = new Intent(this, SetRingtoneService.class);
                     ringtoneIntent.putExtra("com.weldenia.ghinwa2016.SetRingtoneService.AUDIO_ITEM", item);
                     ringtoneIntent.putExtra("com.weldenia.ghinwa2016.SetRingtoneService.AUDIO_FOLDER",
                        playlist.getFolder());
                     ringtoneIntent.putExtra("com.weldenia.ghinwa2016.SetRingtoneService.RINGTONE_TYPE", type);

                     startService(ringtoneIntent);
                  }
                  else
                  {
                     Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG)
                        .show();
                  }
               }
            }
            else
            {
               String selectErrorText = getString(R.string.error_could_not_get_selected_item);
               Toast.makeText(this, selectErrorText, Toast.LENGTH_LONG).show();
            }
         }
         else
         {
            String noPlaylistText = getString(R.string.error_no_playlist);
            Toast.makeText(this, noPlaylistText, Toast.LENGTH_LONG).show();
         }

      }
      else
      {
         // ringtoneTypeName throws for any value other than the three RingtoneManager types, and
         // callers pass only those constants.
         String noExternalText = getString(R.string.unable_to_set_no_external_storage,
            ringtoneTypeName(type));
         Toast.makeText(this, noExternalText, Toast.LENGTH_LONG).show();
      }
   }

   /**
    * Asks the playlist manager to load the stored playlist file, passing the maximum age on
    * unchanged. The result arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast, and the
    * not-loaded case triggers expandPlaylist.
    */
   private void loadPlaylist(long maxAgeMillisecs)
   {
      // Start the service to load the playlist from our files.
      Intent loadIntent = new Intent("com.weldenia.ghinwa2016.Audio63261.PlaylistManager.action.LOAD", null, this,
         Audio63261_PlaylistManager.class);
      loadIntent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.FILENAME", FILENAME);
      loadIntent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillisecs);

      startService(loadIntent);
   }

   /**
    * Creates the adapter the first time, and afterwards swaps the current playlist into the
    * existing one. It then restores the scroll position that saveListPosition stored, and finally
    * performs the one-time playback sync when needsSync is set. A null list view makes the whole
    * call a no-op.
    */
   void updateListView(ListView listView)
   {
      if (listView != null)
      {
         if (getListAdapter() == null)
         {
            PlaylistAdapter adapter = new PlaylistAdapter(this, playlist,
               R.layout.audio_list_row_audio63261);
            setListAdapter(adapter);
         }
         else
         {
            PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
            if (adapter != null)
            {
               adapter.setPlaylist(playlist);
            }
         }

         // Restore the listview scroll position from our private preferences.
         SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);

         if (prefs != null)
         {
            // The defaults of 0 put the list at its top when no position has been saved yet.
            int listIndex = prefs.getInt("listIndex", 0);
            int listTop = prefs.getInt("listTop", 0);

            ListView view = getListView();
            view.setSelectionFromTop(listIndex, listTop);
         }

         if (needsSync && playlist != null && audioService != null)
         {
            Playlist audioServicePlaylist = audioService.getPlaylist();

            boolean audioServicePlaylistIsSamePlaylist = playlist.matches(audioServicePlaylist);

            // If the audio service is active, or running another playlist,
            // then jump to the beginning of this playlist.
            if (audioService.isIdle()
                  || (audioService.isPaused() && !audioServicePlaylistIsSamePlaylist))
            {
               int index = 0;

               playTrackAt(index);
            }

            // This is cleared only when a service and playlist were available. Otherwise it stays
            // set, and the next call tries the sync again.
            needsSync = false;
         }
      }
   }

   /**
    * Fills the trackInfo fields that onPrepareDialog shows. With real stream metadata, the song
    * title goes below the item title after two line separators, and the stream text lists status,
    * current and unique listeners, peak, maximum and bitrate, one per line. Without metadata only
    * the title and description are set. Artist, album and year are always emptied, so those
    * sections stay hidden.
    */
   void setTrackInfo(AudioItem item, StreamMetadata metadata)
   {
      // This compares against the shared empty instance by identity, so only that exact object
      // counts as having no metadata.
      if (metadata != null && metadata != StreamMetadata.empty())
      {
         String lineSeparator = System.getProperty("line.separator");

         if (metadata.getSongTitle().length() > 0)
         {
            trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
         }
         else
         {
            trackInfoTitle = item.getTitle();
         }

         // Describe the stream's server status.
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
         trackInfoTitle = item.getTitle();
         trackInfoShoutcast = "";
      }

      trackInfoArtist = "";
      trackInfoAlbum = "";
      trackInfoYear = "";
      trackInfoDescription = item.getDescription();
   }

   /**
    * Marks the fetch as finished by clearing the task and pending item. It then posts
    * PlayTrackRunnableAlt, so the dialog work runs on the handler's thread rather than the
    * caller's.
    */
   void applyMetadata(AudioItem item, StreamMetadata metadata)
   {
      metadataTask = null;
      pendingItem = null;

      if (handler != null)
      {
         Runnable r = new PlayTrackRunnableAlt(this, item, metadata);
         handler.post(r);
      }
   }

   /**
    * Only SHUFFLE shows the on icon; SEQUENTIAL and any other mode show the off icon.
    */
   private void updateShuffleIndicator(PlaylistMode playlistMode)
   {
      // Adjust the shuffle indicator to show the current shuffle mode.
      ImageView shuffleIndicatorView = (ImageView) findViewById(R.id.indicator_shuffle);

      if (shuffleIndicatorView != null)
      {
         switch (playlistMode)
         {
            case SEQUENTIAL:
            {
               Resources resources = getResources();

               shuffleIndicatorView.setImageDrawable(resources
                  .getDrawable(R.drawable.ic_indicator_shuffle_off));
               break;
            }

            case SHUFFLE:
            {
               Resources resources = getResources();

               shuffleIndicatorView.setImageDrawable(resources
                  .getDrawable(R.drawable.ic_indicator_shuffle_on));
               break;
            }

            default:
            {
               Resources resources = getResources();

               shuffleIndicatorView.setImageDrawable(resources
                  .getDrawable(R.drawable.ic_indicator_shuffle_off));
               break;
            }
         }
      }
   }

   /**
    * Applies a shuffle mode everywhere in turn: it sets the local playlist's mode and reshuffles
    * it, sets the service playlist's mode, updates the icon, stores the mode under PLAYLIST_MODE,
    * and shows the toast. A null or empty message shows no toast, which is how the menu path stays
    * silent.
    */
   private void setPlaylistMode(PlaylistMode playlistMode, String toastMsg)
  {
     // Set the playlist's shuffle mode.
     if (playlist != null)
     {
        playlist.setPlaylistMode(playlistMode);

        if (playlistMode == PlaylistMode.SHUFFLE)
        {
           playlist.shuffle();
        }
     }

     Playlist servicePlaylist = null;

     // Set the media player's shuffle mode.
     if (audioService != null)
      {
         servicePlaylist = audioService.getPlaylist();
      }

     if (servicePlaylist != null)
     {
        servicePlaylist.setPlaylistMode(playlistMode);

        // When the service's playlist already has the same order as the freshly shuffled local
        // one, it is left alone so the playing order matches the list. Otherwise it is shuffled on
        // its own. With no local playlist they count as the same, so nothing is shuffled.
        if (playlistMode == PlaylistMode.SHUFFLE)
        {
           boolean servicePlaylistIsSameAsPlaylist = true;

           if (playlist != null)
           {
              servicePlaylistIsSameAsPlaylist = servicePlaylist.hasSameOrder(playlist);
           }

           if (servicePlaylistIsSameAsPlaylist)
           {
              // Don't shuffle the audio service's playlist, we want it to
              // match our playlist view's shuffled list order.
           }
           else
           {
              // Shuffle the audio service's playlist, it's a different
              // playlist from the one being viewed.
              servicePlaylist.shuffle();
           }
        }
     }

     // Adjust the shuffle indicator to show the current shuffle mode.
     updateShuffleIndicator(playlistMode);

     // Store the shuffle mode.
     SharedPreferences prefs = getSharedPreferences("com.weldenia.ghinwa2016.AudioActivity",
        Context.MODE_PRIVATE);

     if (prefs != null)
     {
        SharedPreferences.Editor editor = prefs.edit();

        if (editor != null)
        {
           editor.putString("PLAYLIST_MODE", playlistMode.name());
           // commit writes synchronously, so getPlaylistMode reads the new value straight away.
           editor.commit();
        }
     }

     if (toastMsg != null && toastMsg.length() > 0)
     {
        showToast(toastMsg);
     }
  }

   /**
    * Each of the three repeat modes has its own icon; any other value falls back to the off icon.
    */
   private void updateRepeatIndicator(RepeatMode repeatMode)
   {
      // Adjust the repeat indicator to show the current repeat mode.
      ImageView repeatIndicatorView = (ImageView) findViewById(R.id.indicator_repeat);

      if (repeatIndicatorView != null)
      {
         switch (repeatMode)
         {
            case OFF:
               Resources resources = getResources();

               repeatIndicatorView.setImageDrawable(resources
                  .getDrawable(R.drawable.ic_indicator_repeat_off));
               break;

            case ONE_TRACK:
               resources = getResources();

               repeatIndicatorView.setImageDrawable(resources
                  .getDrawable(R.drawable.ic_indicator_repeat_one));
               break;

            case ALL_TRACKS:
               resources = getResources();

               repeatIndicatorView.setImageDrawable(resources
                  .getDrawable(R.drawable.ic_indicator_repeat_all));
               break;

            default:
               resources = getResources();

               repeatIndicatorView.setImageDrawable(resources
                  .getDrawable(R.drawable.ic_indicator_repeat_off));
               break;
         }
      }
   }

   /**
    * Pushes the repeat mode to the service, then to the local playlist, then to the indicator, and
    * stores it under REPEAT_MODE. getRepeatMode reads that key first, so the stored value becomes
    * the effective mode.
    */
   private void setRepeatMode(RepeatMode repeatMode, String toastMsg)
   {
      // Set the media player's repeat mode.
      if (audioService != null)
      {
         audioService.setRepeatMode(repeatMode);
      }

      // Set the playlist's repeat mode.
      if (playlist != null)
      {
         playlist.setRepeatMode(repeatMode);
      }

      // Adjust the repeat indicator to show the current repeat mode.
      updateRepeatIndicator(repeatMode);

      // Store the repeat mode.
      SharedPreferences prefs = getSharedPreferences("com.weldenia.ghinwa2016.AudioActivity",
         Context.MODE_PRIVATE);

      if (prefs != null)
      {
         SharedPreferences.Editor editor = prefs.edit();

         if (editor != null)
         {
            editor.putString("REPEAT_MODE", repeatMode.name());
            editor.commit();
         }
      }

      if (toastMsg != null && toastMsg.length() > 0)
      {
         showToast(toastMsg);
      }
   }

   /**
    * Keeps exactly one of the play and pause buttons visible. Pause shows only when the caller
    * asks for it and the service is playing this activity's playlist. Both buttons are looked up
    * lazily and cached.
    */
   void updatePlayPauseButtons(boolean doShow)
   {
      boolean show = doShow && isPlayingPlaylist();

      // Replace the play button with a pause button.
      if (playButton == null)
      {
         playButton = (ImageButton) findViewById(R.id.play);
      }

      if (playButton != null)
      {
         if (show)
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
         if (show)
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
    * A track counts as cached when the cache service maps its URI to a path that exists on disk.
    * It is false with no cache service or with a null or empty URI.
    */
   boolean isCached(String uri)
   {
      // The track is cached if the cache service has a file for it.
      return cacheService != null && uri != null && uri.length() > 0
         && new File(cacheService.getFilePath(uri)).exists();
   }

   /**
    * True only for a non-null value that differs from lastHtml, so a null argument never asks for
    * a new fetch.
    */
   boolean hasNewHtml(String html)
   {
      boolean hasNewHtml = (html != null && !html.equals(lastHtml));

      return hasNewHtml;
   }

   /**
    * Makes the given index current, hands the whole playlist to the service with auto-resume off,
    * and starts the service's play action with TRACK_INDEX set. If the service is not bound yet,
    * it binds with the same intent; otherwise it refreshes the seek bar at once. The list adapter
    * must already be set, because its item is read without a null check.
    */
   void playTrackAt(int index)
   {
      // Set the current track of the playlist.
      if (playlist != null)
      {
         playlist.setCurrentIndex(index);
      }

      // Get the item at the given position in the list
      ListAdapter adapter = getListAdapter();

      AudioItem item = (AudioItem) adapter.getItem(index);

      // If we were given an item
      if (item != null)
      {
         if (audioService != null)
         {
            // Set the audio service's playlist.
            audioService.setPlaylist(playlist);
            audioService.refresh();
            audioService.setAutoResume(false);
            Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this,
               audioService.getClass());
            serviceIntent.putExtra("com.weldenia.ghinwa2016.extra.TRACK_INDEX", index);

            // Start the audio service playing the item.
            startService(serviceIntent);

            // Force the track title view to be refreshed next time.
            trackTitleView = null;

            if (serviceBound == false)
            {
               // Set before bindService so that onStart, seeing a pending bind, does not bind a
               // second time.
               bindRequested = true;

               bindService(serviceIntent, playerConnection, BIND_AUTO_CREATE);
            }
            else
            {
               // Update the media controls.
               refreshSeekBar();
            }
         }
      }

   }

   /**
    * Creates one short toast lazily and reuses it for each message. Null or empty messages are
    * ignored.
    */
   private void showToast(String message)
   {
      if (message != null && message.length() > 0)
      {
         if (toast == null)
         {
            toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
         }

         if (toast != null)
         {
            toast.setText(message);
            toast.show();
         }
      }
   }

   /**
    * Gives the display name for a RingtoneManager type. Any other value throws
    * IllegalArgumentException.
    */
   private String ringtoneTypeName(int type)
   {
      String typeName = null;

      switch (type)
      {
         case RingtoneManager.TYPE_RINGTONE:
         {
            typeName = getString(R.string.ringtone);
            break;
         }

         case RingtoneManager.TYPE_NOTIFICATION:
         {
            typeName = getString(R.string.notification_sound);
            break;
         }

         case RingtoneManager.TYPE_ALARM:
         {
            typeName = getString(R.string.alarm_sound);
            break;
         }

         default:
         {
            throw new IllegalArgumentException("Invalid type: " + type);
         }
      }

      return typeName;
   }

   /**
    * The view is looked up on first use and cached; if the layout lacks it, the text is dropped.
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

   // Start Playlist Expander Service
   final void expandPlaylist()
  {
     // Start the service to expand the playlist.
     Intent expandIntent = new Intent("com.weldenia.ghinwa2016.Audio63261.PlaylistManager.action.EXPAND", null,
        getApplicationContext(), Audio63261_PlaylistManager.class);

     // Builds a template playlist with the fixed name, automatic source, the current modes and
     // this class as owner, and publishes it as the manager's current playlist. It then starts the
     // EXPAND intent with the four resource array ids and asks for a save afterwards. The
     // PLAYLIST_EXPANDED broadcast takes it from there.
     PlaylistExpander expander = new PlaylistExpander(this);
     Playlist playlist =
        expander.setName("Audio63261/playlist_469901_499528_63261")
           .setSource(PlaylistSource.AUTOMATIC)
           .setPlaylistMode(getPlaylistMode())
           .setRepeatMode(getRepeatMode())
           .setOwner(getClass().getName())
           .build();

     // If the template cannot be built, a toast appears and the list is refreshed with whatever
     // playlist is already held.
     if (playlist == null)
     {
        String errorText = getString(R.string.unable_to_expand_playlist);

        Toast.makeText(this, errorText, Toast.LENGTH_LONG).show();
        updateListView(getListView());
     }
     else
     {
        // The template is set before startService, so it is in place by the time the EXPAND intent
        // is handled.
        Audio63261_PlaylistManager.setCurrentPlaylist(playlist);

        expandIntent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.FILES_RES_ID",
           R.array.Audio63261_track_files);
        expandIntent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.TITLES_RES_ID",
           R.array.Audio63261_track_titles);
        expandIntent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
           R.array.Audio63261_track_descriptions);
        expandIntent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.TRACK_TYPES_RES_ID",
           R.array.Audio63261_track_types);
        expandIntent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.FILENAME", FILENAME);
        expandIntent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

        startService(expandIntent);
        // The spinner is hidden again by the PLAYLIST_EXPANDED broadcast or by an ERROR_EXPANDING
        // status.
        showRefreshProgress();
     }
  }

   /**
    * statusText is recorded even when the title view is missing, so the text is still saved and
    * restored with the instance state.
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
    * The stored preference wins. Its default is OFF, so the fallback chain of playlist, then
    * service, then OFF is reached only when getSharedPreferences returns null. A stored name that
    * is no longer a RepeatMode constant makes valueOf throw.
    */
   final RepeatMode getRepeatMode()
   {
      RepeatMode repeatMode = null;

      // Our current repeat mode is the most recent repeat mode the user chose,
      // before the media player or the playlist were initialized.
      SharedPreferences prefs = getSharedPreferences("com.weldenia.ghinwa2016.AudioActivity",
         Context.MODE_PRIVATE);

      if (prefs != null)
      {
         String repeatModeName = prefs.getString("REPEAT_MODE", RepeatMode.OFF.name());

         repeatMode = RepeatMode.valueOf(repeatModeName);
      }

      // See if our current repeat mode isn't initialized.
      if (repeatMode == null)
      {
         // The playlist is the authority on our repeat mode.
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
    * Same lookup order as getRepeatMode: the stored PLAYLIST_MODE, defaulting to SEQUENTIAL, and
    * then the playlist, the service or SEQUENTIAL only when there are no preferences.
    */
   final PlaylistMode getPlaylistMode()
   {
      PlaylistMode playlistMode = null;

      // Our current playlist mode is the most recent playlist mode the user
      // chose, before the media player or the playlist were initialized.
      SharedPreferences prefs = getSharedPreferences("com.weldenia.ghinwa2016.AudioActivity",
         Context.MODE_PRIVATE);

      if (prefs != null)
      {
         String playlistModeName =
            prefs.getString("PLAYLIST_MODE",
                            PlaylistMode.SEQUENTIAL.name());

         playlistMode = PlaylistMode.valueOf(playlistModeName);
      }

      // See if our current playlist mode isn't initialized.
      if (playlistMode == null)
      {
         // The playlist is the authority on our playlist mode.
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
    * Stores the first visible row and its pixel offset in the activity-private preferences, along
    * with the player state and current index. For example, if row 5 is visible with its top 30
    * pixels above the list, it saves listIndex 5 and listTop -30, which updateListView applies
    * through setSelectionFromTop(5, -30). An empty list saves a top of 0.
    */
   private void saveListPosition()
   {
      ListView listView = getListView();
      int listIndex = listView.getFirstVisiblePosition();
      View itemView = listView.getChildAt(0);
      int listTop = itemView == null ? 0 : itemView.getTop();

      // Save the listview scroll position in our private preferences.
      SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);

      if (prefs != null)
      {
         SharedPreferences.Editor editor = prefs.edit();

         if (editor != null)
         {
            editor.putInt("listIndex", listIndex);
            editor.putInt("listTop", listTop);

            if (playlist != null)
            {
               editor.putString("playerState",
                  playlist.getPlayerState().name());
               editor.putInt("currentTrack",
                  playlist.getCurrentIndex());
            }

            editor.commit();
         }
      }
   }

   /**
    * The main guard of this screen: true only when both the service and the playlist exist and the
    * playlist matches the one the service holds.
    */
   final boolean isPlayingPlaylist()
   {
      // See if the media player is running our play list.
      boolean isPlayingPlaylist = (audioService != null)
                                     && (playlist != null)
                                     && playlist.matches(audioService.getPlaylist());

      return isPlayingPlaylist;
   }

   /**
    * Returns true when the device reports any phone type, and also when no TelephonyManager is
    * available. It returns false only for PHONE_TYPE_NONE.
    */
   private boolean isNotPhone()
   {
      boolean isNotPhone = true;

      TelephonyManager telephonyManager =
         (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

      if (telephonyManager != null)
      {
         // Check if this is a wifi only device, not a phone?
         isNotPhone = (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
      }

      return isNotPhone;
   }

   /**
    * The share text comes from the first of these sources that gives something: the service's
    * now-playing text plus any shareable link, then the playlist's current item, then the
    * launcher title for lastIndex.
    */
   private Intent createShareIntent()
   {
      String trackName = "";

      if (audioService != null && audioService.hasTrack())
      {
         trackName = audioService.getNowPlayingText();

         // The no-track placeholder and empty text are both treated as no text, which lets the
         // later fallback supply the share text.
         if (trackName == null || trackName.length() <= 0
               || trackName.equals(getString(R.string.no_track)))
         {
            trackName = "";
         }
         else
         {
            trackName = getString(R.string.listening_to, trackName);
         }

         AudioItem item = audioService.getCurrentItem();

         if (item != null && item.showsUri())
         {
            if (trackName.length() > 0)
            {
               trackName += " ";
            }

            trackName += item.getUri();
         }
      }
      else if (playlist != null && playlist.getCurrentIndex() != -1)
      {
         AudioItem selectedItem = playlist.getCurrentItem();
         trackName = buildTitle(selectedItem);
      }

      if (trackName.length() == 0)
      {
         trackName = getString(R.string.listening_to, ThemeHelper.getThemeName(this, lastIndex));
      }

      // Build and return the share intent.
      Intent shareIntent = new Intent(Intent.ACTION_SEND);
      shareIntent.setType("text/plain");
      shareIntent.putExtra(Intent.EXTRA_TEXT, trackName);

      return shareIntent;
   }

   /**
    * If the refresh item exists, its action view becomes the progress indicator and nothing more
    * is owed. If it does not exist yet, refreshing is set so onCreateOptionsMenu starts the
    * spinner later.
    */
   private void showRefreshProgress()
   {
      // Indicate that we are refreshing the feed.
      if (refreshItem != null)
      {
         refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
         refreshing = false;
      }
      else
      {
         // Start the progress once the refresh action is ready.
         refreshing = true;
      }
   }

   /**
    * Clears the pending flag even when there is no menu item, so a later menu build does not start
    * a spinner.
    */
   final void hideRefreshProgress()
  {
     // Indicate that we are no longer refreshing the feed.
     if (refreshItem != null)
     {
        refreshItem.setActionView(null);
     }

     refreshing = false;
  }

   /**
    * Nothing happens until setCurrentTime has cached the time view. After stopping, the time view
    * is made visible again.
    */
   void stopTicker()
   {
      if (ticker != null && currentTimeView != null)
      {
         ticker.stop();
         currentTimeView.setVisibility(View.VISIBLE);
      }
   }

   /**
    * Zeroes the bar and shows 0:00, looking the bar up first if onStop cleared it.
    */
   void resetSeekBar()
   {
      if (seekBar == null)
      {
         seekBar = (SeekBar) findViewById(R.id.seekbar);
      }

      if (seekBar != null)
      {
         seekBar.setProgress(0);
      }

      setCurrentTime("0:00");
   }

   /**
    * Looks the bar up on every call. It enables the bar only while the service plays this
    * playlist, and disables it otherwise. With a track loaded it sets the maximum to the duration,
    * sets progress and both time labels, and posts progressUpdater after 1000 ms while playing. It
    * also installs the seek listener and syncs the play and pause buttons.
    */
   final void refreshSeekBar()
  {
     seekBar = (SeekBar) findViewById(R.id.seekbar);

     if (seekBar != null)
     {
        // See if the audio service is playing our playlist.
        if (audioService != null && isPlayingPlaylist())
        {
           // Refresh the seek bar.
           seekBar.setEnabled(true);

           if (audioService.hasTrack())
           {
              // Restore the duration of the track being played.
              seekBar.setMax(audioService.getDuration());

              // The title is taken from the service only when the title view reference is null,
              // which happens after playTrackAt or onStop clears it.
              if (trackTitleView == null)
              {
                 String title = audioService.getNowPlayingText();
                 setTrackTitle(title);
              }

              int index = audioService.getPosition();

              // A position or duration of -1 means unknown and is shown as 0:00.
              if (index != -1)
              {
                 seekBar.setProgress(index);
                 setCurrentTime(TimeFormatter.format(index));
              }
              else
              {
                 seekBar.setProgress(0);
                 setCurrentTime("0:00");
              }

              int duration = audioService.getDuration();

              if (duration != -1)
              {
                 setTotalTime(TimeFormatter.format(duration));
              }
              else
              {
                 setTotalTime("0:00");
              }

              if (audioService.isPlaying())
              {
                 seekBar.postDelayed(progressUpdater, 1000);
              }
           }
           else
           {
              seekBar.setProgress(0);
           }

           seekBar.setOnSeekBarChangeListener(new ProgressSeekListenerAlt2(this));
           updatePlayPauseButtons(audioService.isPlaying());
        }
        else
        {
           seekBar.setEnabled(false);
        }
     }
  }

   /**
    * Publishes the current playlist to the manager and starts the SAVE intent with the shared
    * FILENAME. Completion comes back as PLAYLIST_SAVED.
    */
   final void savePlaylist()
  {
     // Start the service to save the playlist.
     Intent saveIntent = new Intent("com.weldenia.ghinwa2016.Audio63261.PlaylistManager.action.SAVE", null, this,
        Audio63261_PlaylistManager.class);

     saveIntent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.FILENAME", FILENAME);
     Audio63261_PlaylistManager.setCurrentPlaylist(playlist);

     startService(saveIntent);
  }

   void startTicker()
   {
      if (ticker != null)
      {
         ticker.start();
      }
   }

   /**
    * Hands a freshly loaded playlist to the service while keeping its playback place. When the
    * service's playlist is a different object that still matches the new one, the new playlist's
    * current index is moved to the item the service is playing. The player state is then copied
    * across and the new playlist is installed in the service.
    */
   void syncServicePlaylist(Playlist newPlaylist)
   {
      if (audioService != null && newPlaylist != null)
      {
         Playlist servicePlaylist = audioService.getPlaylist();

         if (servicePlaylist != null)
         {
            Playlist.validate();

            // The two playlists are not identical
            if (!servicePlaylist.sameAs(playlist))
            {
               // Leave the service alone if the playlists are not related.
               if (!servicePlaylist.matches(newPlaylist))
               {
                  return;
               }

               // Sync up the current item of the new playlist with the one
               // the service is playing.
               int playingItemIndex = servicePlaylist.getCurrentIndex();

               // The service's own index is trusted only if it points at the item the service
               // reports as current. Otherwise the item is looked up in the new playlist, first as
               // an item and then by URI. With no current item, -1 is used.
               if (playingItemIndex == -1
                     || !AudioItem.isSame(servicePlaylist.getItem(playingItemIndex),
                        audioService.getCurrentItem()))
               {
                  AudioItem playingItem = audioService.getCurrentItem();

                  if (playingItem != null)
                  {
                     playingItemIndex = newPlaylist.indexOf(playingItem);

                     if (playingItemIndex == -1)
                     {
                        playingItemIndex = newPlaylist.indexOfUri(playingItem.getUri());
                     }
                  }
                  else
                  {
                     playingItemIndex = -1;
                  }
               }

               // A -1 or out-of-range result leaves the new playlist's current index as loaded.
               if (newPlaylist.isValidIndex(playingItemIndex))
               {
                  newPlaylist.setCurrentIndex(playingItemIndex);
               }
            }

            newPlaylist.setPlayerState(audioService.getState());
         }

         // This is also reached when the service had no playlist at all, in which case it simply
         // adopts the new one.
         audioService.setPlaylist(newPlaylist);
         audioService.refresh();
      }
   }

   /**
    * Redraws both icons from the stored modes.
    */
   void updateIndicators()
   {
      updateShuffleIndicator(getPlaylistMode());
      updateRepeatIndicator(getRepeatMode());
   }

   @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
     super.onActivityResult(requestCode, resultCode, data);
  }

   @Override
  public void onBackPressed()
  {
      ActivityHooks.onBackPressed(this);

     super.onBackPressed();
  }

   /**
    * Play hands the playlist to the service and plays the playlist's current index, or index 0
    * when there is no playlist. Pause and stop only send the matching service actions. Previous
    * and next go through the service when it plays this playlist; otherwise they only move the
    * local current index and redraw the rows. The shuffle box toggles the shuffle mode, and the
    * repeat box cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF.
    */
   @Override
   public void onClick(View view)
   {
      if (view != null)
      {
         int id = view.getId();

         if (id == R.id.play)
         {
            if (audioService != null)
            {
               audioService.setPlaylist(playlist);
               audioService.refresh();

               Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this,
                  audioService.getClass());

               int trackIndex = 0;

               if (playlist != null)
               {
                  // A playlist with nothing selected reports -1, and that value is sent as the
                  // track index unchanged.
                  trackIndex = playlist.getCurrentIndex();
               }

               serviceIntent.putExtra("com.weldenia.ghinwa2016.extra.TRACK_INDEX", trackIndex);
               serviceIntent.putExtra("com.weldenia.ghinwa2016.extra.PLAYER_TYPE", 0);

               startService(serviceIntent);
            }
         }
         else if (id == R.id.pause)
         {
            if (audioService != null)
            {
               Intent serviceIntent = new Intent(audioService.getPauseAction(), null, this,
                  audioService.getClass());
               startService(serviceIntent);
            }
         }
         else if (id == R.id.stop)
         {
            if (audioService != null)
            {
               Intent serviceIntent = new Intent(audioService.getStopAction(), null, this,
                  audioService.getClass());
               startService(serviceIntent);
            }
         }

         else if (id == R.id.prev)
         {
            // See if the audio service is playing our playlist.
            if (isPlayingPlaylist())
            {
               Intent serviceIntent = new Intent(audioService.getPreviousAction(), null, this,
                  audioService.getClass());

               startService(serviceIntent);
            }
            else if (playlist != null)
            {
               playlist.previous();
               BaseAdapter adapter = (BaseAdapter) getListAdapter();
               if (adapter != null)
               {
                  adapter.notifyDataSetChanged();
               }
            }
            else
            {
               String noPlaylistText = getString(R.string.error_no_playlist);
               Toast.makeText(this, noPlaylistText, Toast.LENGTH_LONG).show();
            }
         }
         else if (id == R.id.next)
         {
            // See if the audio service is playing our playlist.
            if (isPlayingPlaylist())
            {
               Intent serviceIntent = new Intent(audioService.getNextAction(), null, this,
                  audioService.getClass());

               startService(serviceIntent);
            }
            else if (playlist != null)
            {
               playlist.next(AdvanceReason.MANUAL);

               BaseAdapter adapter = (BaseAdapter) getListAdapter();
               if (adapter != null)
               {
                  adapter.notifyDataSetChanged();
               }
            }
            else
            {
               String noPlaylistText = getString(R.string.error_no_playlist);
               Toast.makeText(this, noPlaylistText, Toast.LENGTH_LONG).show();
            }
         }
         else if (id == R.id.indicator_shuffle_box)
         {
            // Invert the playlist's shuffle mode.
            if (getPlaylistMode() == PlaylistMode.SEQUENTIAL)
            {
               setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            }
            else
            {
               setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }
         }
         else if (id == R.id.indicator_repeat_box)
         {
            // Loop through the possible repeat modes.
            RepeatMode repeatMode = getRepeatMode();

            switch (repeatMode)
            {
               case OFF:
               {
                  setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                  break;

               }

               case ONE_TRACK:
               {
                  setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                  break;

               }

               case ALL_TRACKS:
               {
                  setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                  break;

               }

               default:
                  break;
            }
         }
      }
   }

   /**
    * The menu item id carries the list position and the group id chooses the action. The group
    * numbers must match those used in onCreateContextMenu, which adds groups 1, 2, 3, 4 and 6. The
    * action flags are checked again here as well as when the menu is built.
    */
   @Override
  public boolean onContextItemSelected(android.view.MenuItem item)
  {
     boolean handled = true;
     int itemIndex = item.getItemId();

     // An id of -1 carries no row, so the item is passed straight to the superclass.
     if (itemIndex != -1)
     {
        itemIndex = listOffset + itemIndex;

        switch (item.getGroupId())
       {
          case 1:
          {
             if (ringtoneEnabled == true)
             {
                setAsRingtone(itemIndex, RingtoneManager.TYPE_RINGTONE);
             }

             break;
          }

          case 2:
          {
             if (notificationEnabled == true)
             {
                setAsRingtone(itemIndex, RingtoneManager.TYPE_NOTIFICATION);
             }
             break;
          }

          case 3:
          {
             if (alarmEnabled == true)
             {
                setAsRingtone(itemIndex, RingtoneManager.TYPE_ALARM);
             }
             break;
          }

          case 4:
          {
             if (shareEnabled == true)
             {
                Intent shareIntent = null;

                if (playlist != null)
                {
                   AudioItem selectedItem = playlist.getItem(itemIndex);

                   if (selectedItem != null)
                   {
                      String selectedTrackName = buildTitle(selectedItem);

                      if (selectedTrackName.length() == 0)
                      {
                         selectedTrackName = getString(R.string.listening_to,
                            ThemeHelper.getThemeName(this, lastIndex));
                      }

                      // Build and startup the share intent.
                      shareIntent = new Intent(Intent.ACTION_SEND);
                      shareIntent.setType("text/plain");
                      shareIntent.putExtra(Intent.EXTRA_TEXT, selectedTrackName);
                   }
                   else
                   {
                      String noItemText = getString(R.string.error_could_not_get_selected_item);
                      Toast.makeText(this, noItemText, Toast.LENGTH_LONG).show();
                   }
                }
                else
                {
                   String noPlaylistText = getString(R.string.error_no_playlist);
                   Toast.makeText(this, noPlaylistText, Toast.LENGTH_LONG).show();
                }

                if (shareIntent != null)
                {
                   startActivity(shareIntent);
                }
             }

             break;
          }

          case 6:
          {
             // Show the track's info.
             if (playlist != null)
             {
                AudioItem audioItem = playlist.getItem(itemIndex);

                if (audioItem != null)
                {
                   audioItem.getMediaType().isLiveStream();

                   // pendingItem must be set before showDialog, because onPrepareDialog reads it
                   // to start the fetch.
                   pendingItem = audioItem;
                   showDialog(TRACK_INFO_PROGRESS_DIALOG_ID);
                }
             }

             break;
          }

          case 11:
          {
             if (playlist != null)
             {
                AudioItem item2 = playlist.getItem(itemIndex);

                if (item2 != null)
                {
                   boolean isDownloadable = item2.isDownloadable();

                   // Only downloadable items that are not live streams are fetched. The bound
                   // cache service is used when present; otherwise AudioCacheService is started
                   // with a DOWNLOAD intent that has AUTOPLAY set to true.
                   if (isDownloadable)
                   {
                      boolean isLiveStream = item2.getMediaType().isLiveStream();

                      if (isLiveStream == false)
                      {
                         if (cacheService != null)
                         {
                            cacheService.startDownload(item2.getUri(), false, true);
                         }
                         else
                         {
                            // Start the service to download the audio tracks in the
                            // background.
                            Intent serviceIntent = new Intent("com.weldenia.ghinwa2016.AudioCache.action.DOWNLOAD",
                               null, getApplicationContext(), AudioCacheService.class);
                            serviceIntent.putExtra("com.weldenia.ghinwa2016.extra.FROM_URI", item2.getUri());
                            serviceIntent.putExtra("com.weldenia.ghinwa2016.extra.AUTOPLAY", true);

                            startService(serviceIntent);
                         }
                      }
                   }
                }
             }

             break;
          }

          case 12:
          {
             if (playlist != null)
             {
                AudioItem item2 = playlist.getItem(itemIndex);

                if (item2 != null)
                {
                   boolean isDownloadable = item2.isDownloadable();

                   // Same as the previous case, but with AUTOPLAY false on the fallback intent.
                   if (isDownloadable)
                   {
                      boolean isLiveStream = item2.getMediaType().isLiveStream();

                      if (isLiveStream == false)
                      {
                         if (cacheService != null)
                         {
                            cacheService.startDownload(item2.getUri(), false, false);
                         }
                         else
                         {
                            // Start the service to download the audio tracks in the
                            // background.
                            Intent serviceIntent = new Intent("com.weldenia.ghinwa2016.AudioCache.action.DOWNLOAD",
                               null, getApplicationContext(), AudioCacheService.class);
                            serviceIntent.putExtra("com.weldenia.ghinwa2016.extra.FROM_URI", item2.getUri());
                            serviceIntent.putExtra("com.weldenia.ghinwa2016.extra.AUTOPLAY", false);

                            startService(serviceIntent);
                         }
                      }
                   }
                }
             }

             break;
          }

          case 13:
          {
             if (playlist != null)
             {
                // Cancelling needs the bound cache service; without it the entry does nothing.
                if (cacheService != null)
                {
                   AudioItem item2 = playlist.getItem(itemIndex);

                   if (item2 != null)
                   {
                      cacheService.cancelDownload(item2.getUri());
                   }
                }
             }

             break;
          }

          case 14:
          {
             playTrackAt(itemIndex);
             break;
          }

          case 15:
          {
             playTrackAt(itemIndex);
             break;
          }

          case 16:
          {
             if (audioService != null && playlist != null)
             {
                Playlist servicePlaylist = audioService.getPlaylist();
                boolean isSameAsAudioService = playlist.matches(servicePlaylist);

                // If we are playing the selected track
                if (isSameAsAudioService && playlist.isCurrentIndex(itemIndex))
                {
                   audioService.refresh();
                   audioService.setAutoResume(false);
                   Intent intent = new Intent(audioService.getPauseAction(), null, this,
                      audioService.getClass());

                   startService(intent);
                }
             }

             break;
          }

          case 17:
          {
             if (audioService != null && playlist != null)
             {
                Playlist servicePlaylist = audioService.getPlaylist();
                boolean isSameAsAudioService = playlist.matches(servicePlaylist);

                // If we are playing the selected track
                if (isSameAsAudioService && playlist.isCurrentIndex(itemIndex))
                {
                   audioService.refresh();
                   audioService.setAutoResume(false);

                   Intent intent = new Intent(audioService.getStopAction(), null, this,
                      audioService.getClass());

                   startService(intent);
                }
             }

             break;
          }

          case 18:
          {
             if (audioService != null && playlist != null)
             {
                boolean needToRefreshListAdapter = false;
                Playlist servicePlaylist = audioService.getPlaylist();
                boolean isSameAsAudioService = playlist.matches(servicePlaylist);

                // If we are playing the selected track
                if (isSameAsAudioService && playlist.isCurrentIndex(itemIndex))
                {
                   audioService.refresh();
                   audioService.setAutoResume(false);

                   // Reset to the beginning of the selected track.
                   audioService.seekTo(0);

                   if (cacheService != null)
                   {
                      String uri = playlist.getUri(itemIndex);
                      cacheService.setProgress(uri, 0);
                   }

                   needToRefreshListAdapter = true;
                }
                else
                {
                   // Just reset the track's position in the cache.
                   if (cacheService != null)
                   {
                      String uri = playlist.getUri(itemIndex);
                      cacheService.setProgress(uri, 0);

                      needToRefreshListAdapter = true;
                   }
                }

                if (needToRefreshListAdapter)
                {
                   BaseAdapter adapter = (BaseAdapter) getListAdapter();
                   if (adapter != null)
                   {
                      adapter.notifyDataSetChanged();
                   }
                }
             }

             break;
          }

          case 19:
          {
             if (playlist != null)
             {
                AudioItem item2 = playlist.getItem(itemIndex);

                if (item2 != null)
                {
                   // Uses the bound cache service when present; otherwise starts AudioCacheService
                   // with a DELETE intent for the item's URI.
                   if (cacheService != null)
                   {
                      cacheService.deleteCachedFile(item2.getUri());
                   }
                   else
                   {
                      // Start the service to delete the audio track from the cache.
                      Intent serviceIntent = new Intent("com.weldenia.ghinwa2016.AudioCache.action.DELETE", null,
                         getApplicationContext(), AudioCacheService.class);
                      serviceIntent.putExtra("com.weldenia.ghinwa2016.extra.FROM_URI", item2.getUri());

                      startService(serviceIntent);
                   }
                }
             }

             break;
          }

          default:
            handled = super.onContextItemSelected(item);
       }
    }
    else
    {
       handled = super.onContextItemSelected(item);
    }

    return handled;

 }

   /**
    * Sets up the list screen: inflates the music controls, wires the buttons, applies the theme,
    * restores saved dialog and title state, and then gets a playlist. An expandable playlist is
    * loaded by the manager unless the manager is already busy, while a fixed playlist is built and
    * shown at once. Binding and receiver registration wait until onStart.
    */
   @Override
  public void onCreate(Bundle savedInstanceState)
  {
      super.onCreate(savedInstanceState);

     setContentView(R.layout.audio_list);

     // Inflate persistent list view controls at runtime.
     ViewStub controlStub = (ViewStub) findViewById(R.id.music_controls);

     if (controlStub != null)
     {
        controlStub.setLayoutResource(R.layout.music_controls);
        // NO_ID makes the inflated controls keep the ids from their own layout, which the
        // findViewById calls below depend on.
        controlStub.setInflatedId(ViewStub.NO_ID);

        View controlView = controlStub.inflate();

        if (controlView == null)
        {
           controlStub.setVisibility(View.GONE);
        }
        else
        {
           TextView trackTitle = (TextView) controlView.findViewById(R.id.track_title);

           if (trackTitle != null)
           {
              try
              {
                 // If the color cannot be parsed, the title keeps its default color.
                 trackTitle.setTextColor(ColorParser.parseColor("#bebebe"));
              }
              catch (IllegalArgumentException e)
              {
                 // Leave the color out.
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

     ImageButton prevBtn = (ImageButton) findViewById(R.id.prev);

     if (prevBtn != null)
     {
        prevBtn.setOnClickListener(this);
     }

     ImageButton nextBtn = (ImageButton) findViewById(R.id.next);

     if (nextBtn != null)
     {
        nextBtn.setOnClickListener(this);
     }

     View shuffleIndicatorBox = findViewById(R.id.indicator_shuffle_box);

     if (shuffleIndicatorBox != null)
     {
        shuffleIndicatorBox.setOnClickListener(this);
     }

     View repeatIndicatorBox = findViewById(R.id.indicator_repeat_box);

     if (repeatIndicatorBox != null)
     {
        repeatIndicatorBox.setOnClickListener(this);
     }
     // The theme id is read only while lastIndex is still -1, so each activity instance reads it
     // once.
     if (lastIndex == -1)
     {
        lastIndex = ThemeHelper.getThemeId(this);
     }

     ActionBar actionBar = getSupportActionBar();
     if (actionBar != null)
     {
        boolean setHomeAsUp = styler.shouldUseHomeAsUp(this, "classic");
        ThemeHelper.setupActionBar(actionBar, false, setHomeAsUp);

        int itemIndex = lastIndex;
        ThemeHelper.applyTheme(this, actionBar, itemIndex);
     }

     boolean showTrackInfoDialog = false;

     ListView listView = getListView();

     registerForContextMenu(listView);

     backgroundImage = (ImageView) findViewById(R.id.background_image);

     if (backgroundImage != null)
     {
        ImageLoader.setImage(backgroundImage, getResources(), R.drawable.audio63261_background_image);
     }

     if (savedInstanceState != null)
     {
        showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
        lastHtml = savedInstanceState.getString("LastBad7Html");

        String msg = "got mLastBad7Html: " + lastHtml;

        pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");

        // A pending track info request also counts as showing track info.
        showTrackInfoDialog = (pendingItem != null) || showingTrackInfo;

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

        // Restoring the pending-spinner flag means onCreateOptionsMenu can restart a refresh
        // spinner that was running before recreation.
        refreshing = savedInstanceState.getBoolean("StartProgressWhenActionReady");
        needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");

        playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
     }

     needsSync = false;

     // If the playlist manager isn't already loading or expanding the playlist
     if (!Audio63261_PlaylistManager.isLoadingOrExpanding(this))
     {
        // Expandability is decided from the track type and file arrays. When true the playlist
        // comes from the manager; when false it is built here from the same resource arrays.
        playlistExpandable =
           Playlist.isExpandable(this, R.array.Audio63261_track_types,
              R.array.Audio63261_track_files);

        // If the playlist is expandable, let the playlist manager load it.
        if (playlistExpandable)
        {
           needRefreshAction = true;

           if (showingTrackInfo || showTrackInfoDialog)
           {
              // A maximum age of 0 is passed while track info is being restored. Otherwise
              // 86400000 ms is used, which is 24 × 60 × 60 × 1000, one day.
              loadPlaylist(0L);
           }
           else
           {
              // Allow a playlist up to a day old.
              loadPlaylist(86400000L);
           }
        }
        else
        {
           // Build the playlist from our resources.
           PlaylistExpander expander = new PlaylistExpander(this);
           // This path is synchronous, so the list can be filled straight away without waiting for
           // a broadcast.
           playlist =
              expander.setName("Audio63261/playlist_469901_499528_63261")
                    .setTracks(this, R.array.Audio63261_track_files,
                       R.array.Audio63261_track_titles,
                       R.array.Audio63261_track_descriptions,
                       R.array.Audio63261_track_types)
                          .setSource(PlaylistSource.AUTOMATIC)
                          .setPlaylistMode(getPlaylistMode())
                          .setRepeatMode(getRepeatMode())
                          .setOwner(this.getClass().getName())
                          .build();

           updateListView(listView);
        }
     }
     else
     {
        // The manager is already loading or expanding, so no new request is started and the list
        // is filled when its broadcast arrives. Expandability is computed only on a fresh start;
        // after recreation the saved flag is kept.
        if (savedInstanceState == null)
        {
           playlistExpandable =
              Playlist.isExpandable(this, R.array.Audio63261_track_types,
                 R.array.Audio63261_track_files);
           needRefreshAction = playlistExpandable;
        }

        // If the refresh item does not exist yet, showRefreshProgress only sets refreshing, and
        // the spinner appears when the menu is built.
        if (Audio63261_PlaylistManager.isExpanding(this))
        {
           showRefreshProgress();
        }
     }

     setVolumeControlStream(AudioManager.STREAM_MUSIC);
     ActivityHooks.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
     WindowHelper.apply(this);

     WindowManager display = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

     Display defDisplay = display.getDefaultDisplay();

     if (defDisplay != null)
     {
        displayRotation = defDisplay.getRotation();
     }
  }
   /**
    * Every entry's id carries the raw list position, and onContextItemSelected adds listOffset to
    * it again. Nothing is added for an invalid index. Track info appears only for a real item, and
    * the ringtone entry appears only when isNotPhone is true.
    */
   @Override
  public void onCreateContextMenu(final ContextMenu menu, View v,
                                  final ContextMenu.ContextMenuInfo menuInfo)
  {
      super.onCreateContextMenu(menu, v, menuInfo);
      AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

     // Show the context menu
     int index = listOffset + info.position;

     if (playlist != null && playlist.isValidIndex(index))
     {
        AudioItem audioItem = playlist.getItem(index);

        if (audioItem != null)
        {
           // Set up the context menu
           menu.setHeaderTitle(audioItem.getTitle());

           menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
        }
        else
        {
           // Set up the context menu
           menu.setHeaderTitle(R.string.audio_context_menu_title);
        }

        // Add the known phone menu options
        if (ringtoneEnabled == true && isNotPhone())
        {
           menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
        }

        if (notificationEnabled == true)
        {
           menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
        }

        if (alarmEnabled == true)
        {
           menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
        }

        if (shareEnabled == true)
        {
           menu.add(4, info.position, 0, R.string.audio_context_menu_share);
        }
     }
  }
   /**
    * The id 0 case is the about box, the TRACK_INFO_DIALOG_ID case is the track-info dialog, and
    * the TRACK_INFO_PROGRESS_DIALOG_ID case is the progress dialog shown while info is fetched.
    * The framework keeps a dialog created through showDialog and reuses it, so per-show content is
    * filled in onPrepareDialog.
    */
   @Override
   protected Dialog onCreateDialog(int id)
  {
     Dialog dialog;

     switch (id)
    {
       case 0:
       {
          dialog = AboutDialog.createAboutDialog(this);
          break;
       }

       case TRACK_INFO_DIALOG_ID:
       {
          // The inflated view is kept so that onPrepareDialog and onSaveInstanceState can reach
          // its fields and its scroll view.
          trackInfoView = LayoutInflater.from(this)
             .inflate(R.layout.audio_track_info, null);

          dialog = new AlertDialog.Builder(this)
             .setTitle(R.string.track_info_dialog_title)
             .setView(trackInfoView)
             .setPositiveButton(android.R.string.ok, new ClickListener(this))
             .setOnCancelListener(new CancelListener(this))
             .create();

          break;
       }

       case TRACK_INFO_PROGRESS_DIALOG_ID:
       {
          // Show progress while the track's info is being fetched.
          ProgressDialog progressDialog = new ProgressDialog(this);
          dialog = progressDialog;

          progressDialog.setMessage(getString(R.string.getting_track_info));
          progressDialog.setIndeterminate(true);

          // Cancelling the progress dialog goes to CancelTaskListener2.
          progressDialog.setOnCancelListener(new CancelTaskListener2(this));
          break;
       }

       default:
       {
          dialog = super.onCreateDialog(id);
          break;
       }
    }

     return dialog;
  }

   /**
    * The share intent is built once, when the menu is created, so its text stays fixed until the
    * menu is built again. The refresh item is kept only when needRefreshAction is true, and a
    * spinner owed from earlier is started as soon as the item exists.
    */
   @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
     MenuInflater inflater = getSupportMenuInflater();
     inflater.inflate(R.menu.audio_list_options_menu, menu);

     if (shareMenuEnabled)
     {
        // Set up the Share action menu item.
        MenuItem shareMenuItem = menu.findItem(R.id.share);

        if (shareMenuItem != null)
        {
           ShareActionProvider provider = (ShareActionProvider) shareMenuItem.getActionProvider();

           if (provider != null)
           {
              provider.setShareHistoryFileName("share_history.xml");

              Intent shareIntent = createShareIntent();
              provider.setShareIntent(shareIntent);
           }
        }
     }
     else
     {
        // Remove the share item from the action bar.
        menu.removeItem(R.id.share);
     }

     inflater.inflate(R.menu.default_options_menu, menu);

     // See if we need to have a refresh action
     if (needRefreshAction)
     {
        // Keep a handle on the refresh action items
        refreshItem = menu.findItem(R.id.refresh);

        // Make sure the progress bar is running.
        if (refreshing)
        {
           showRefreshProgress();
        }
     }
     else
     {
        // Remove the refresh item from the action bar.
        refreshItem = null;
        menu.removeItem(R.id.refresh);
     }

     return super.onCreateOptionsMenu(menu);
  }

   /**
    * Cancels a running metadata fetch, drops the service and pending item, and detaches the
    * background image's drawables.
    */
   @Override
  protected void onDestroy()
  {
      ActivityHooks.onDestroy(this);

     super.onDestroy();

     AudioService service = audioService;

     if (metadataTask != null)
     {
        metadataTask.cancel(true);
        metadataTask = null;
     }

     pendingItem = null;
     audioService = null;

     if (backgroundImage != null)
     {
        backgroundImage.setImageDrawable(null);
        backgroundImage.setBackgroundDrawable(null);
        backgroundImage = null;
     }
  }

   /**
    * The row position plus listOffset gives the playlist index. A negative result is ignored.
    */
   @Override
   protected void onListItemClick(ListView listView, View itemView, int position, long id)
  {
      int itemIndex = listOffset + position;

      if (itemIndex >= 0)
      {
         playTrackAt(itemIndex);
      }

      super.onListItemClick(listView, itemView, position, id);
  }

   /**
    * Cases that set handled to false let ThemeHelper and then the superclass try the item. The
    * repeat cases fall through that way when there is no playlist. goto_current_track returns at
    * once after scrolling to the playing track's URI; otherwise it toasts that there is no current
    * track.
    */
   @Override
   public boolean onOptionsItemSelected(MenuItem item)
   {
      boolean handled;
      int id = item.getItemId();

      switch (id)
      {
         case R.id.stop:
            if (audioService != null)
            {
               Intent intent = new Intent(audioService.getStopAction(), null, this,
                  audioService.getClass());

               startService(intent);
            }

            handled = true;
            break;

         case R.id.refresh:
            saveListPosition();
            expandPlaylist();

            handled = true;
            break;

         case R.id.share:
            // Startup the action view share intent.
            Intent shareIntent = createShareIntent();
            startActivity(shareIntent);

            handled = true;
            break;

         // The shuffle cases return false, so the item is also offered to ThemeHelper and the
         // superclass.
         case R.id.shuffle_mode_on:
            setPlaylistMode(PlaylistMode.SHUFFLE, null);
            handled = false;
            break;

         case R.id.shuffle_mode_off:
            setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
            handled = false;
            break;

         case R.id.repeat_mode_off:
            if (playlist != null)
            {
               setRepeatMode(RepeatMode.OFF, null);
               handled = true;
            }
            else
            {
               handled = false;
            }
            break;

         case R.id.repeat_mode_single:
            if (playlist != null)
            {
               setRepeatMode(RepeatMode.ONE_TRACK, null);
               handled = true;
            }
            else
            {
               handled = false;
            }
            break;

         case R.id.repeat_mode_all:
            if (playlist != null)
            {
               setRepeatMode(RepeatMode.ALL_TRACKS, null);
               handled = true;
            }
            else
            {
               handled = false;
            }
            break;

         case R.id.goto_current_track:
            if (playlist != null)
            {
               AudioService service = audioService;

               if (isPlayingPlaylist() && service.getCurrentItem() != null)
               {
                  // The row is found by URI, so a track that appears twice selects the position
                  // indexOfUri returns.
                  getListView().setSelection(playlist.indexOfUri(service.getCurrentItem().getUri()));
                  return true;
               }
            }

            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();

            handled = true;
            break;

         default:
            handled = false;
      }

      // If we didn't handle the selected menu item
      if (handled || ThemeHelper.handleOptionsItem(this, item)
            || super.onOptionsItemSelected(item))
      {
         handled = true;
      }

      return handled;
   }

   /**
    * The scroll position is saved every time the activity leaves the foreground, so updateListView
    * can restore it.
    */
   @Override
  protected void onPause()
  {
      ActivityHooks.onPause(this);
     super.onPause();

     saveListPosition();

     paused = false;
  }
   /**
    * For the info dialog, it fills five sections (title, artist, album, year, stream details and
    * description), and any empty value hides its heading, divider and text together. For the
    * progress dialog, it starts the metadata fetch that fits the item: UrlInfoTask for a live
    * stream whose URI passes hasNewHtml, MetadataLoadTask for an asset, or StreamInfoTask
    * otherwise. A live stream that fails hasNewHtml gets empty metadata applied at once.
    */
   @Override
  protected void onPrepareDialog(int id, Dialog dialog)
  {
     super.onPrepareDialog(id, dialog);

     if (id == TRACK_INFO_DIALOG_ID)
     {
        if (showingTrackInfo && trackInfoView != null)
        {
           // Populate the TrackInfo dialog.
           TextView title = (TextView) trackInfoView.findViewById(R.id.title_text);

           if (title != null)
           {
              // An empty title is replaced by the track_has_no_title string rather than left
              // blank.
              if (trackInfoTitle != null && trackInfoTitle.length() > 0)
              {
                 title.setText(trackInfoTitle);
              }
              else
              {
                 title.setText(getString(R.string.track_has_no_title));
              }
           }

           View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
           View artistLine = trackInfoView.findViewById(R.id.artist_line);
           TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);

           // Each section is shown or hidden as a group of three views, so a missing value leaves
           // no empty heading behind.
           if (trackInfoArtist == null || trackInfoArtist.length() <= 0)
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
           else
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

           View albumHeading = trackInfoView.findViewById(R.id.album_heading);
           View albumLine = trackInfoView.findViewById(R.id.album_line);
           TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);

           if (trackInfoAlbum == null || trackInfoAlbum.length() <= 0)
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
           else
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

           View yearHeading = trackInfoView.findViewById(R.id.year_heading);
           View yearLine = trackInfoView.findViewById(R.id.year_line);
           TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);

           if (trackInfoYear == null || trackInfoYear.length() <= 0)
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
           else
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

           View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
           View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
           TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);

           if (trackInfoShoutcast == null || trackInfoShoutcast.length() <= 0)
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
           else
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

           View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
           View descriptionLine = trackInfoView.findViewById(R.id.description_line);
           TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);

           if (trackInfoDescription == null || trackInfoDescription.length() <= 0)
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
           else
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
                    // The scroll is posted so it runs after the description text has been laid
                    // out.
                    Runnable r = new ScrollTask(this, scrollView);

                    scrollView.post(r);
                 }
              }
           }
        }
     }
     else if (id == TRACK_INFO_PROGRESS_DIALOG_ID)
     {
        AudioItem item = pendingItem;

        if (item != null)
        {
           if (item.getMediaType().isLiveStream())
           {
              // A new fetch starts only when the URI differs from lastHtml. Otherwise empty
              // metadata is applied directly, with no network work.
              if (hasNewHtml(item.getUri()))
              {
                 pendingItem = item;

                 PlaybackErrorListener2 dataProvider =
                    new PlaybackErrorListener2(this, item);

                 UrlInfoTask task = new UrlInfoTask(dataProvider);

                 metadataTask = task;

                 task.execute(item.getUri());
              }
              else
              {
                 applyMetadata(item, StreamMetadata.empty());
              }
           }
           else
           {
              pendingItem = item;

              // Local audio asset or remote track.
              MetadataListener listener =
                 new MetadataListener(this, item);

              if (item.isAsset())
              {
                 MetadataLoadTask task = new MetadataLoadTask(listener);

                 metadataTask = task;

                 try
                 {
                    String fileName = item.getUri();
                    String audioFolder = playlist != null ? playlist.getFolder() : null;

                    // The playlist folder is prefixed only when it is non-empty. For example,
                    // folder "audio" and URI "t1.mp3" open "audio/t1.mp3".
                    if (audioFolder != null && !"".equals(audioFolder))
                    {
                       fileName = audioFolder + "/" + fileName;
                    }
                    AssetFileDescriptor assetFD = getAssets().openFd(fileName);

                    task.execute(assetFD);
                 }
                 catch (IOException e)
                 {
                    e.printStackTrace();

                    // The task and item are cleared before posting ErrorRetryTask, so nothing
                    // looks in flight when the retry runs.
                    metadataTask = null;
                    pendingItem = null;

                    if (handler != null)
                    {
                       Runnable r = new ErrorRetryTask(this, item);
                       handler.post(r);
                    }
                 }
              }
              else
              {
                 StreamInfoTask task = new StreamInfoTask(listener);

                 metadataTask = task;
                 task.execute(item.getUri());
              }
           }
        }
        else
        {
           // With no pending item there is nothing to fetch, so TrackInfoErrorTask is posted
           // instead.
           if (handler != null)
           {
              Runnable r = new TrackInfoErrorTask(this);

              handler.post(r);
           }
        }
     }
  }

   /**
    * Each time the menu is shown, the submenu entries that match the stored shuffle and repeat
    * modes are checked.
    */
   @Override
  public boolean onPrepareOptionsMenu(Menu menu)
  {
     SubMenu sortSubMenu;
     MenuItem sortMenu = menu.findItem(R.id.shuffle_mode);

     if (sortMenu != null)
     {
        sortSubMenu = sortMenu.getSubMenu();

        if (sortSubMenu != null)
        {
           PlaylistMode playlistMode = getPlaylistMode();
           int modeId;

           if (playlistMode == PlaylistMode.SEQUENTIAL)
           {
              modeId = R.id.shuffle_mode_off;
           }
           else
           {
              modeId = R.id.shuffle_mode_on;
           }

           MenuItem modeMenu = sortSubMenu.findItem(modeId);

           if (modeMenu != null)
           {
              modeMenu.setChecked(true);
           }
        }
     }

     // See if we have a RepeatMode menu item
     MenuItem repeatMode = menu.findItem(R.id.repeat_mode);

     if (repeatMode != null)
     {
        SubMenu modeSubMenu = repeatMode.getSubMenu();
        if (modeSubMenu != null)
        {
           // See if we have our desired repeat menu item.
           RepeatMode repeatModeValue = getRepeatMode();
           int modeId;

           switch (repeatModeValue)
           {
              case OFF:
                 modeId = R.id.repeat_mode_off;
                 break;

              case ONE_TRACK:
                 modeId = R.id.repeat_mode_single;
                 break;

              case ALL_TRACKS:
                 modeId = R.id.repeat_mode_all;
                 break;

              default:
                 modeId = R.id.repeat_mode_off;
                 break;
           }

           MenuItem modeMenu = modeSubMenu.findItem(modeId);

           if (modeMenu != null)
           {
              modeMenu.setChecked(true);
           }
        }
     }

     return super.onPrepareOptionsMenu(menu);
  }

   /**
    * Only for an expandable playlist: it expands again if the stored status is EXPANDED, and
    * reloads a copy up to one day old if it is SAVED. Any other status does nothing.
    */
   @Override
  protected void onRestart()
  {
     super.onRestart();

     if (playlistExpandable)
     {
        ActivityHooks.onRestart();

        PlaylistStatus status = Audio63261_PlaylistManager.readStatus(this);

        // Expand the playlist again if it was only expanded, or reload it
        // if it was saved.
        if (status == PlaylistStatus.EXPANDED)
        {
           expandPlaylist();
        }
        else if (status == PlaylistStatus.SAVED)
        {
           loadPlaylist(86400000L);
        }
     }
  }

   @Override
  protected void onRestoreInstanceState(final Bundle savedInstanceState)
  {
     super.onRestoreInstanceState(savedInstanceState);
     // Held until onResume, which applies it once to the list view.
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
     paused = true;
     return super.onRetainNonConfigurationInstance();
  }

   /**
    * The keys written here must match those onCreate and onRestoreInstanceState read. The
    * description's scroll offset is captured only while the info dialog is showing with a live
    * view; otherwise the last recorded value is not written again.
    */
   @Override
   public void onSaveInstanceState(final Bundle savedInstanceState)
   {
      super.onSaveInstanceState(savedInstanceState);

      listState = getListView().onSaveInstanceState();
      savedInstanceState.putParcelable("listState", listState);

      if (pendingItem != null)
      {
         savedInstanceState.putParcelable("GettingTrackInfo", pendingItem);
      }

      savedInstanceState.putString("LastBad7Html", lastHtml);
      savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);

      if (showingTrackInfo && trackInfoView != null)
      {
         View scrollView = trackInfoView.findViewById(R.id.scrollview);

         if (scrollView != null)
         {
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

      savedInstanceState.putBoolean("StartProgressWhenActionReady", refreshing);

      savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);

      savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);

      savedInstanceState.putString("StatusText", statusText);
   }

   /**
    * Refreshes the action bar theme and the stream type, binds to the audio service unless bound
    * or pending, and registers the three receivers if they are not registered. It finishes by
    * syncing the seek bar, which is a no-op until the service connection supplies audioService.
    */
   @Override
  protected void onStart()
  {
     super.onStart();
      ActivityHooks.onStart(this);

     // Make sure we get the latest action bar settings, if they changed.
     ActionBar actionBar = getSupportActionBar();
     int listIndex = lastIndex;
     ThemeHelper.updateActionBar(actionBar, listIndex);

     streamType = PodcastPreferences.getStreamType(this);

     // Bind to the audio service so that we can adjust the UI and adjust
     // the service.
     if (serviceBound == false && bindRequested == false)
     {
        bindRequested = true;

        Intent intent = new Intent("com.weldenia.ghinwa2016.audio.action.START", null, this,
           AudioService.class);

        intent.putExtra("com.weldenia.ghinwa2016.extra.PLAYER_TYPE", 0);
        bindService(intent, playerConnection, BIND_AUTO_CREATE);
     }

     if (audioServiceReceiver == null)
     {
        // Register a receiver for updating the view when the
        // audio service is changing state.
        IntentFilter audioViewFilter = new IntentFilter("com.weldenia.ghinwa2016.broadcast.STATE_CHANGED");
        audioViewFilter.addAction("com.weldenia.ghinwa2016.broadcast.NOW_PLAYING_TEXT_CHANGED");
        audioViewFilter.addAction("com.weldenia.ghinwa2016.broadcast.POSITION_CHANGED");
        audioViewFilter.addAction("com.weldenia.ghinwa2016.broadcast.TRACK_CHANGED");
        audioViewFilter.addAction("com.weldenia.ghinwa2016.broadcast.ERROR");
        audioViewFilter.addCategory(Intent.CATEGORY_DEFAULT);

        // Create a receiver that will receive broadcasted intents.
        audioServiceReceiver = new Audio63261$AudioServiceReceiver(this);

        // Each receiver field doubles as a registered marker, so onStop can unregister exactly the
        // receivers registered here.
        if (audioServiceReceiver != null)
        {
           registerReceiver(audioServiceReceiver, audioViewFilter);
        }
     }

     if (ringtoneReceiver == null)
     {

        // Register a receiver for updating the view when the
        // SetRingtoneService is changing state.
        IntentFilter ringtoneFilter = new IntentFilter(
           "com.weldenia.ghinwa2016.SetRingtoneService.RINGTONE_SET");
        ringtoneFilter.addAction("com.weldenia.ghinwa2016.SetRingtoneService.ERROR");
        ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);

        // Create a receiver that will receive broadcasted intents.
        ringtoneReceiver = new Audio63261$SetRingtoneReceiver(this);

        if (ringtoneReceiver != null)
        {
           registerReceiver(ringtoneReceiver, ringtoneFilter);
        }
     }

     if (playlistManagerReceiver == null)
     {
        // Register a receiver for updating the view when the
        // playlist manager is changing state.
        IntentFilter intentFilter =
           new IntentFilter("com.weldenia.ghinwa2016.Audio63261.PlaylistManager.broadcast.PLAYLIST_LOADED");
        intentFilter.addAction("com.weldenia.ghinwa2016.Audio63261.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
        intentFilter.addAction("com.weldenia.ghinwa2016.Audio63261.PlaylistManager.broadcast.PLAYLIST_SAVED");
        intentFilter.addAction("com.weldenia.ghinwa2016.Audio63261.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
        intentFilter.addAction("com.weldenia.ghinwa2016.Audio63261.PlaylistManager.broadcast.ERROR");
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);

        // Create a receiver that will receive broadcasted intents.
        playlistManagerReceiver = new Audio63261$PlaylistManagerReceiver(this);

        if (playlistManagerReceiver != null)
        {
           registerReceiver(playlistManagerReceiver, intentFilter);
        }
     }

     refreshSeekBar();
  }

   /**
    * Saves an expandable playlist unless the manager is already saving or expanding, cancels the
    * refresh task, unbinds, and unregisters every receiver from onStart. It then drops cached
    * views and hides the spinner. Each step clears its own marker, so the next onStart redoes it.
    */
   @Override
  protected void onStop()
  {
     super.onStop();

     // If the playlist is expandable and the playlist manager is not
     // already saving or expanding it
     if (playlistExpandable && !Audio63261_PlaylistManager.isSavingOrExpanding(this))
     {
        // Save the playlist to the Audio63261_playlist.json file.
        savePlaylist();
     }

     if (refreshTask != null)
     {
        refreshTask.cancel(true);
        refreshTask = null;
     }

     if (serviceBound)
     {
        unbindService(playerConnection);
        // Both flags are reset so that the next onStart binds again.
        serviceBound = false;
        bindRequested = false;
     }

     if (audioServiceReceiver != null)
     {
        // Unregister the receiver for the AudioService.
        unregisterReceiver(audioServiceReceiver);
        audioServiceReceiver = null;
     }

     if (ringtoneReceiver != null)
     {
        // Unregister the receiver for the SetRingtoneService.
        unregisterReceiver(ringtoneReceiver);
        ringtoneReceiver = null;
     }

     if (playlistManagerReceiver != null)
     {
        // Unregister the receiver for the playlist manager.
        unregisterReceiver(playlistManagerReceiver);
        playlistManagerReceiver = null;
     }

     // Forget our view references.
     // (Help the garbage collector.)
     trackTitleView = null;
     // The receivers that could touch these views were unregistered above, and every later use
     // looks them up again or checks for null.
     seekBar = null;

     hideRefreshProgress();
      ActivityHooks.onStop(this);
  }

   @Override
  protected void onUserLeaveHint()
  {
     AudioService service = audioService;
  }

}
