/*
 * Shows an audio playlist as a list and drives playback through a bound AudioService. onCreate
 * either builds the playlist from bundled resource arrays or asks Audio63353_PlaylistManager to
 * load or expand it, whose replies come back through the playlist receiver; onStart binds the
 * service and registers three receivers, and onStop undoes both. Buttons, rows and menus become
 * intents started on the service, while the receivers feed state, position and titles back into
 * shared fields such as playlist, seekBar and progressTicker. Shuffle and repeat modes live in
 * shared preferences and are re-read on every query.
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

/**
 * Implements OnClickListener so the play, pause, previous and next buttons and the shuffle and
 * repeat boxes wired in onCreate all land in onClick, which tells them apart by view id.
 */
public class Audio63353 extends SherlockListActivity
                        implements View.OnClickListener {

    /** Id of the dialog that shows the track info. */
    private static final int DIALOG_TRACK_INFO = 2;

    /** Id of the dialog that is displayed while track info is retrieved. */
    private static final int DIALOG_LOADING = 3;

    // Context menu groups.
    private static final int MENU_GROUP_RINGTONE = 1;
    /**
     * The group id picks the action in onContextItemSelected, while each entry's item id carries
     * the list position of the row the menu was opened on.
     */
    private static final int MENU_GROUP_NOTIFICATION = 2;
    private static final int MENU_GROUP_ALARM = 3;
    private static final int MENU_GROUP_SHARE = 4;
    private static final int MENU_GROUP_TRACK_INFO = 6;
    private static final int MENU_GROUP_CACHE_DOWNLOAD = 11;
    private static final int MENU_GROUP_CACHE_QUEUE = 12;
    private static final int MENU_GROUP_CACHE_CANCEL = 13;
    private static final int MENU_GROUP_PLAY_TRACK = 14;
    private static final int MENU_GROUP_PLAY_FROM_CACHE = 15;
    private static final int MENU_GROUP_PAUSE = 16;
    private static final int MENU_GROUP_STOP = 17;
    private static final int MENU_GROUP_CLEAR_CHECKPOINT = 18;
    private static final int MENU_GROUP_REMOVE_FROM_CACHE = 19;

    /** Key to persist the list index in the activity state. */
    static final String PREFS_CURRENT_INDEX = "listIndex";

    /** Key to persist the list offset in the activity state. */
    static final String PREFS_CURRENT_TOP = "listTop";

    /**
     * Player state and current track index are written together with the scroll position into the
     * activity's own preferences, not into ACTIVITY_PREFS.
     */
    private static final String PREFS_PLAYER_STATE = "playerState";
    private static final String PREFS_CURRENT_TRACK = "currentTrack";
    /**
     * Shared preference file for the shuffle and repeat modes; both are stored under the two keys
     * below as enum names and parsed back with valueOf, so renaming an enum constant breaks stored
     * values.
     */
    private static final String ACTIVITY_PREFS = "com.weldenia.ghinwa2016.AudioActivity";
    private static final String PREFS_PLAYLIST_MODE = "PLAYLIST_MODE";
    private static final String PREFS_REPEAT_MODE = "REPEAT_MODE";
    /**
     * File name passed to the playlist manager for every load, expand and save request, so all
     * three act on the same stored playlist.
     */
    private static final String PLAYLIST_FILENAME = "Audio63353_playlist.json";
    private static final String EXTRA_PLAYER_TYPE = "com.weldenia.ghinwa2016.extra.PLAYER_TYPE";
    private static final String EXTRA_FROM_URI = "com.weldenia.ghinwa2016.extra.FROM_URI";
    private static final String EXTRA_AUTOPLAY = "com.weldenia.ghinwa2016.extra.AUTOPLAY";
    private static final String EXTRA_TRACK_INDEX = "com.weldenia.ghinwa2016.extra.TRACK_INDEX";

    /**
     * 24 h x 60 min x 60 s x 1000 ms = 86,400,000; the max playlist age used for ordinary loads in
     * onCreate and onRestart.
     */
    private static final long ONE_DAY_MILLIS = 86400000L;

    /** Theme helper object shared by this activity. */
    private static HomeAsUpChecker sThemeHelper = new HomeAsUpChecker();

    // UI widgets.
    private TextView trackTitleView;
    /**
     * Package-visible, like seekBar and progressTicker, so the broadcast receivers can reach it;
     * setCurrentTime finds it lazily when it is still null.
     */
    TextView currentTimeView;
    private TextView totalTimeView;
    /**
     * Re-fetched on every updateSeekBar call and cleared in onStop, so a null here only means the
     * view has not been looked up since the last stop.
     */
    SeekBar seekBar;
    private ImageButton playButton;
    private View trackInfoView;
    private ImageButton pauseButton;
    private ImageView backgroundImage;

    // Views that are enabled by feature configurations.
    private boolean ringtoneEnabled = true;
    /**
     * Each flag gates both the context menu entry and its handler, so a disabled feature is
     * neither offered in the menu nor acted on if selected.
     */
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;

    // Track info.
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * A stream uri equal to this value is treated as already failed: the loading dialog then posts
     * empty metadata instead of fetching again. Saved and restored under the key LastBad7Html.
     */
    volatile String lastBadHtml;
    /**
     * Track whose info the loading dialog is fetching; set from the context menu, consumed in
     * onPrepareDialog and cleared by postTrackInfo or onDestroy. It survives recreation through
     * the saved state, where it can also make onCreate load the playlist with a max age of 0.
     */
    AudioItem pendingTrackItem;
    /**
     * Running metadata lookup; cancelled in onDestroy and dropped once postTrackInfo reports a
     * result.
     */
    TrackInfoTask trackInfoTask;

    private CacheStateRefreshTask2 metadataTask;
    boolean seeking = false;
    /** Handler for UI-bound messages. */
    private final Handler uiHandler = new Handler();
    /** Receiver for broadcasts sent by AudioService. */
    private Audio63353$AudioServiceReceiver audioServiceReceiver;
    /** Receiver for broadcasts sent by SetRingtoneService. */
    private Audio63353$SetRingtoneReceiver setRingtoneReceiver;
    /** Receiver for broadcasts sent by the playlist manager. */
    private Audio63353$PlaylistManagerReceiver playlistReceiver;
    /**
     * -1 means not yet resolved; onCreate reads the theme id from ThemeHelper only while it still
     * holds -1.
     */
    int themeId = -1;
    /** The selected type of player. */
    private StreamType playerType = StreamType.STREAM;
    /** Current service connection. */
    private ServiceConnection audioServiceConnection = new Audio63353ServiceConnection(this);
    /** Current cache service connection. */
    private ServiceConnection cacheServiceConnection = new Audio63353CacheConnection(this);
    /**
     * Started when the service pauses on this playlist and stopped for the other handled states.
     */
    ProgressTicker progressTicker = new ProgressTicker(new Audio63353BlinkTask(this));
    /**
     * Posted one second ahead by updateSeekBar while the service is playing.
     */
    Runnable progressRunnable = new Audio63353ProgressTask(this);
    /** Toast used for status messages. */
    private Toast statusToast = null;

    /**
     * The activity's own playlist; isPlayingFromPlaylist compares it with the service's playlist
     * through matches, and most UI updates here depend on that answer.
     */
    Playlist playlist;
    /**
     * Added to a list position to form a playlist index in row clicks and context menus; at its
     * default of 0 the two are equal.
     */
    private int listOffset;
    /**
     * List scroll state carried from onRestoreInstanceState to onResume, where it is applied once
     * and cleared.
     */
    private Parcelable listState;
    /** Tells whether activity was bound to service. */
    boolean serviceConnected = false;
    /** Tells whether the activity has explicitly requested a bind to the service. */
    private boolean bindRequested = false;
    /** Stores the audio service. */
    AudioService audioService;
    boolean cacheServiceConnected;
    /**
     * When null, cache actions fall back to starting AudioCacheService with an intent instead of
     * calling it directly.
     */
    AudioCacheService cacheService;
    private boolean retainingConfig;
    /**
     * True when Playlist.isExpandable accepts the resource arrays; it decides manager loads in
     * onCreate, reloads in onRestart and saves in onStop, and is kept in the saved state.
     */
    private boolean playlistExpandable;
    /**
     * Refresh action item found in onCreateOptionsMenu; null before the menu exists or when the
     * refresh action is removed.
     */
    private MenuItem refreshMenuItem;
    /**
     * Records a spinner request made before the menu exists, so onCreateOptionsMenu can show it
     * later.
     */
    private boolean startProgressWhenReady;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item; kept in the saved state.
     */
    private boolean needRefreshAction;

    /**
     * When set, populateList may start track 0 once both the playlist and the service are present,
     * and then resets it.
     */
    boolean restorePending;

    /**
     * Last text handed to setTrackTitle; the receivers compare it with the no-track string, and it
     * is saved in the instance state and shown again in onCreate.
     */
    String statusText;

    /**
     * Scroll offset of the track info dialog, captured in onSaveInstanceState and restored in
     * onCreate.
     */
    int trackInfoScrollY;
    /**
     * When true, onPrepareDialog fills the track info dialog; onCreate also treats it as a reason
     * to load the playlist with a max age of 0.
     */
    boolean showingTrackInfo;

    CacheStateRefreshTask2 pendingLoader;

    /**
     * Display rotation read in onCreate; stays -1 when no display is returned.
     */
    private int rotation = -1;

    /**
    * Utility method to generate the now playing string to be displayed by
    * the activity or to be shared with other apps.
    * @param item The track item being played.
    * @return The now playing string to be displayed or shared.
    */
    private String buildNowPlayingText(AudioItem item) {
       // The result always passes through the listening_to format, even for a null item, where the
       // empty string is formatted.
       String s = "";
       if (item != null) {
           s = item.getTitle();
           // With no title the uri stands in for it, and the artist, album, year and showsUri
           // steps are all skipped.
           if (s == null || s.length() <= 0) {
               s = "";
               String uri = item.getUri();
               if (uri != null && uri.length() > 0) {
                   s = item.getUri();
               }
           } else {
               String artist = item.getArtist();
               String album = item.getAlbum();
               String year = item.getYear();
               boolean hasArtist = (artist != null && artist.length() > 0);
               boolean hasAlbum = (album != null && album.length() > 0);
               boolean hasYear = (year != null && year.length() > 0);
               // Only the present parts go in the parentheses, comma-separated in artist, album,
               // year order. Example: title Song, artist A, no album, year 1999 gives Song (A,
               // 1999); album B alone gives Song (B); no parts leaves Song unchanged.
               if (hasArtist || hasAlbum || hasYear) {
                   s += " (";
                   if (hasArtist) {
                       s += artist;
                       if (hasAlbum) {
                           s += ", " + album;
                       }
                       if (hasYear) {
                           s += ", " + year;
                       }
                   } else if (hasAlbum) {
                       s += album;
                       if (hasYear) {
                           s += ", " + year;
                       }
                   } else if (hasYear) {
                       s += year;
                   }
                   s += ")";
               }
               // The uri is appended after a single space when the item asks to show it, so Song
               // (A) becomes Song (A) followed by a space and the uri.
               if (item.showsUri()) {
                   if (s.length() > 0) {
                       s += " ";
                   }
                   s += item.getUri();
               }
           }
           return getString(R.string.listening_to, s);
       }

       return getString(R.string.listening_to, s);
   }

    /**
     * Checks run in a fixed order, each failure showing its own toast: external storage mounted, a
     * playlist present, a valid index with an item, and a non-live item. The actual work goes to
     * SetRingtoneService, whose result broadcasts reach SetRingtoneReceiver rather than a return
     * value.
     */
    private void setAsSound(int trackPos, int type) {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (playlist != null) {
                AudioItem item = null;
                if (playlist.isValidIndex(trackPos)) {
                    item = playlist.getItem(trackPos);
                }
                if (item != null) {
                    if (item.getMediaType().isLiveStream()) {
                        Toast.makeText(Audio63353.this,
                                       getString(R.string.unable_to_set_live_stream,
                                                 ringtoneTypeName(type)),
                                       Toast.LENGTH_LONG).show();
                    } else {
                        // Only the ringtone type needs a phone; notification and alarm sounds are
                        // allowed on devices without telephony.
                        if (hasTelephony() || type != RingtoneManager.TYPE_RINGTONE) {
                            Intent startIntent = new Intent(Audio63353.this, SetRingtoneService.class);
                            // The service gets the item, the playlist folder and the ringtone type
                            // as extras.
                            startIntent.putExtra("com.weldenia.ghinwa2016.SetRingtoneService.AUDIO_ITEM", item);
                            startIntent.putExtra("com.weldenia.ghinwa2016.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                            startIntent.putExtra("com.weldenia.ghinwa2016.SetRingtoneService.RINGTONE_TYPE", type);
                            startService(startIntent);
                        } else {
                            Toast.makeText(Audio63353.this,
                                           R.string.unable_to_set_ringtone_on_wifi,
                                           Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    Toast.makeText(Audio63353.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(Audio63353.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(Audio63353.this,
                           getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(type)),
                           Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager to load the stored playlist file, passing maxAge in milliseconds;
     * the manager's answer arrives later as a broadcast to the playlist receiver, not as a return
     * value.
     */
    private void startPlaylistLoad(long maxAge) {
        Intent startIntent = new Intent("com.weldenia.ghinwa2016.Audio63353.PlaylistManager.action.LOAD",
                                        null,
                                        Audio63353.this,
                                        Audio63353_PlaylistManager.class);
        startIntent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        startIntent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(startIntent);
    }

    void populateList(ListView list) {
        // A null list view means no adapter is set and nothing is restored or played.
        if (list != null) {
            // The adapter is created on the first call; later calls hand the existing adapter the
            // current playlist, so the list keeps a single adapter instance.
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(Audio63353.this,
                                                   playlist,
                        R.layout.audio_list_row_audio63353));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter)(getListAdapter());
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            // Scroll position comes from what savePlaybackPosition wrote to the same activity
            // preferences; on first run both values default to 0, the top of the list.
            SharedPreferences playerState = getPreferences(MODE_PRIVATE);
            if (playerState != null) {
                int listIndex = playerState.getInt(PREFS_CURRENT_INDEX, 0);
                int listTop = playerState.getInt(PREFS_CURRENT_TOP, 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }

            // Runs once per request: restorePending is cleared whether or not a track starts.
            // playTrack needs the adapter installed above, which is why this step comes last.
            if (restorePending && playlist != null && audioService != null) {
                boolean playingSelf = playlist.matches(audioService.getPlaylist());
                // Track 0 starts when the service is idle, or when it is paused and not
                // holding this playlist. A service already on this playlist is left alone.
                if (audioService.isIdle() || (audioService.isPaused() && !playingSelf)) {
                    playTrack(0);
                }

                restorePending = false;
            }
        }
    }

    /**
     * Fills the track info fields from the given item and its stream metadata.
     */
    void setTrackInfo(AudioItem item, StreamMetadata metadata) {
        // Empty metadata is recognised by identity with StreamMetadata.empty(), so only that
        // shared instance counts as empty; getSongTitle is then expected to return a non-null
        // string.
        if (metadata != null && metadata != StreamMetadata.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0) {
                // A known song title is placed below the item title after one blank line.
                trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
            } else {
                trackInfoTitle = item.getTitle();
            }
            // Five lines: online when status is nonzero and offline otherwise, then current and
            // unique listeners, peak listeners, max listeners and bitrate.
            trackInfoShoutcast = new StringBuilder()
                    .append(metadata.getStatus() != 0 ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline)).append(lineSeparator)
                    .append(getString(R.string.metadata_current_listeners,
                            Integer.valueOf(metadata.getCurrentListeners()),
                            Integer.valueOf(metadata.getUniqueListeners()))).append(lineSeparator)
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
        // Artist, album and year are always blanked here, so onPrepareDialog hides those three
        // sections for any item set through this method.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    void postTrackInfo(AudioItem item, StreamMetadata md) {
        // Clearing both first marks the lookup as finished: onDestroy has nothing to cancel and
        // onSaveInstanceState no longer stores the item.
        trackInfoTask = null;
        pendingTrackItem = null;
        if (uiHandler != null) {
            // The handler belongs to the thread that created the activity, so the posted task runs
            // there whatever thread calls this method.
            uiHandler.post(new Audio63353PlayTrackTask(this, item, md));
        }
    }

    void updateShuffleIcon(PlaylistMode mode) {
        // Any mode other than SHUFFLE shows the off icon; a missing indicator view is skipped.
        ImageView imageView = (ImageView)(findViewById(R.id.indicator_shuffle));
        if (imageView != null) {
            switch (mode) {
                case SEQUENTIAL:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                case SHUFFLE:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;
                default:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
            }
        }
    }

    private void setShuffleMode(PlaylistMode mode, String message) {
        // The activity's playlist gets the mode first and is shuffled only when switching to
        // SHUFFLE.
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
            if (mode == PlaylistMode.SHUFFLE) {
                playlist.shuffle();
            }
        }

        Playlist audioServicePlaylist = null;
        if (audioService != null) {
            audioServicePlaylist = audioService.getPlaylist();
        }
        if (audioServicePlaylist != null) {
            audioServicePlaylist.setPlaylistMode(mode);

            // With an activity playlist, the service playlist is shuffled only when hasSameOrder
            // reports a different order; without one it is shuffled unconditionally. Switching to
            // SEQUENTIAL shuffles neither list.
            if (mode == PlaylistMode.SHUFFLE) {
                if (playlist != null) {
                    if (!audioServicePlaylist.hasSameOrder(playlist)) {
                        audioServicePlaylist.shuffle();
                    }
                } else {
                    audioServicePlaylist.shuffle();
                }
            }
        }

        updateShuffleIcon(mode);

        // The mode name is committed to ACTIVITY_PREFS, which getPlaylistMode reads first, so this
        // write decides what later queries and the next launch see.
        SharedPreferences preferences = getSharedPreferences(ACTIVITY_PREFS, Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString(PREFS_PLAYLIST_MODE, mode.name());
                editor.commit();
            }
        }

        // Menu items pass null to change the mode silently; the indicator box passes a message
        // that is toasted.
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    void updateRepeatIcon(RepeatMode mode) {
        ImageView imageView = (ImageView)(findViewById(R.id.indicator_repeat));
        if (imageView != null) {
            switch (mode) {
                case OFF:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
                case ONE_TRACK:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;
                case ALL_TRACKS:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;
                default:
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
            }
        }
    }

    private void setRepeatMode(RepeatMode mode, String message) {
        // The mode goes to the service, the activity playlist, the indicator and preferences in
        // turn; unlike shuffle, the service receives it directly rather than through its playlist.
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }

        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }

        updateRepeatIcon(mode);

        SharedPreferences preferences = getSharedPreferences(ACTIVITY_PREFS, Context.MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString(PREFS_REPEAT_MODE, mode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    void updatePlayButtons(boolean playing) {
        // Pause shows only when playing is true and the service holds this activity's playlist;
        // otherwise play shows. Example: playing is true but the service is on another playlist,
        // so play stays visible and pause hidden.
        boolean b = (playing && isPlayingFromPlaylist());

        if (playButton == null) {
            // Looked up lazily while the field is still null; a missing view is skipped.
            playButton = (ImageButton)(findViewById(R.id.play));
        }
        if (playButton != null) {
            if (b) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton)(findViewById(R.id.pause));
        }
        if (pauseButton != null) {
            if (b) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Tells whether the given uri has already been stored by the cache service.
     */
    boolean isCached(String uri) {
        // False when the cache service is unbound or the uri is null or empty; otherwise true only
        // if a file exists at the path the cache service gives for the uri.
        return cacheService != null && uri != null && uri.length() > 0
                && new File(cacheService.getFilePath(uri)).exists();
    }

    boolean isNewHtml(String info) {
        // A null value counts as not new; any other value differing from lastBadHtml is new.
        return info != null && !info.equals(lastBadHtml);
    }

    /**
     * Hands the given playlist to the audio service, keeping the current track
     * selected when the service already plays the same playlist.
     */
    void syncServicePlaylist(Playlist newPlaylist) {
        // Nothing happens without both a service and a playlist.
        if (audioService != null && newPlaylist != null) {
            Playlist audioServicePlaylist = audioService.getPlaylist();
            if (audioServicePlaylist != null) {
                Playlist.validate();
                // When the service's playlist is the activity's current one, its index is left
                // alone and only the state is copied. When it is neither that nor a match for the
                // new playlist, the method returns and the service keeps its own playlist.
                if (!audioServicePlaylist.sameAs(playlist)) {
                    if (!audioServicePlaylist.matches(newPlaylist)) {
                        return;
                    }
                    // The service's current index is trusted only if it points at the item the
                    // service is on; otherwise that item is searched in the new playlist, by item
                    // and then by uri. Example: the service's item now found at index 5 sets the
                    // new playlist's index to 5.
                    int track = audioServicePlaylist.getCurrentIndex();
                    if (track == -1 || !AudioItem.isSame(audioServicePlaylist.getItem(track), audioService.getCurrentItem())) {
                        AudioItem audioItem = audioService.getCurrentItem();
                        if (audioItem != null) {
                            track = newPlaylist.indexOf(audioItem);
                            if (track == -1) {
                                track = newPlaylist.indexOfUri(audioItem.getUri());
                            }
                        } else {
                            track = -1;
                        }
                    }

                    // A failed search leaves -1, which fails isValidIndex, so the new playlist
                    // keeps its own current index.
                    if (newPlaylist.isValidIndex(track)) {
                        newPlaylist.setCurrentIndex(track);
                    }
                }

                newPlaylist.setPlayerState(audioService.getState());
            }

            // Also reached when the service had no playlist, in which case the new one is simply
            // installed.
            audioService.setPlaylist(newPlaylist);
            audioService.refresh();
        }
    }

    void playTrack(int trackPos) {
        if (playlist != null) {
            // The index goes on the activity's playlist before it is handed to the service, so the
            // service starts from it.
            playlist.setCurrentIndex(trackPos);
        }

        // The adapter lookup needs populateList to have installed an adapter; a null item or a
        // missing service starts nothing.
        if ((AudioItem) getListAdapter().getItem(trackPos) != null && audioService != null) {
            audioService.setPlaylist(playlist);

            audioService.refresh();
            // Auto resume is turned off before the play intent, and the play intent carries the
            // chosen index as its track extra.
            audioService.setAutoResume(false);

            Intent startIntent = new Intent(audioService.getPlayAction(), null, Audio63353.this, audioService.getClass());
            startIntent.putExtra(EXTRA_TRACK_INDEX, trackPos);
            startService(startIntent);

            // Clearing the cached title view makes the next updateSeekBar fetch the title from the
            // service, since it only calls setTrackTitle when this field is null.
            trackTitleView = null;

            // If the connection is not up yet, the same intent is used to bind, and bindRequested
            // stops onStart from binding a second time; otherwise the seek bar is refreshed at
            // once.
            if (!serviceConnected) {
                bindRequested = true;
                bindService(startIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            } else {
                updateSeekBar();
            }
        }
    }

    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            // One toast is created and reused, so a new message replaces the text of that toast
            // instead of creating another.
            if (statusToast == null) {
                statusToast = Toast.makeText(Audio63353.this, "", Toast.LENGTH_SHORT);
            }
            if (statusToast != null) {
                statusToast.setText(message);
                statusToast.show();
            }
        }
    }

    private String ringtoneTypeName(int type) {
        String s = null;

        switch (type) {
            case RingtoneManager.TYPE_RINGTONE: {
                s = getString(R.string.ringtone);
                break;
            }
            case RingtoneManager.TYPE_NOTIFICATION: {
                s = getString(R.string.notification_sound);
                break;
            }
            case RingtoneManager.TYPE_ALARM: {
                s = getString(R.string.alarm_sound);
                break;
            }
            // Only the three RingtoneManager types are valid; any other value throws
            // IllegalArgumentException, and the only caller, setAsSound, is passed one of the
            // three.
            default: {
                throw new IllegalArgumentException("Invalid type: " + type);
            }
        }

        return s;
    }

    private void setTotalTime(String timeString) {
        // The time views are found lazily and keep their references across onStop, unlike the seek
        // bar and title view.
        if (totalTimeView == null) {
            totalTimeView = (TextView)(findViewById(R.id.time_total));
        }
        if (totalTimeView != null) {
            totalTimeView.setText(timeString);
        }
    }

    final void setCurrentTime(String timeString) {
        if (currentTimeView == null) {
            currentTimeView = (TextView)(findViewById(R.id.time_current));
        }
        if (currentTimeView != null) {
            currentTimeView.setText(timeString);
        }
    }

    final void expandPlaylist() {
        Intent startIntent = new Intent("com.weldenia.ghinwa2016.Audio63353.PlaylistManager.action.EXPAND",
                                        null,
                                        getApplicationContext(),
                                        Audio63353_PlaylistManager.class);
        // The builder here gets no tracks, only name, source, modes and owner; the track data
        // reaches the manager as four resource array ids.
        Playlist newPlaylist = new PlaylistExpander(this).setName("Audio63353/playlist_469901_499528_63353").
                                                  setSource(PlaylistSource.AUTOMATIC).
                                                  setPlaylistMode(getPlaylistMode()).
                                                  setRepeatMode(getRepeatMode()).
                                                  setOwner(getClass().getName()).
                                                  build();
        if (newPlaylist != null) {
            // The new playlist is published to the manager before the service is started, so it is
            // in place when the EXPAND request is handled.
            Audio63353_PlaylistManager.setCurrentPlaylist(newPlaylist);

            startIntent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.FILES_RES_ID", R.array.Audio63353_track_files);
            startIntent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio63353_track_titles);
            startIntent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio63353_track_descriptions);
            startIntent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio63353_track_types);

            startIntent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
            // The manager is asked to save after expanding, which is why the expanded branch of
            // the playlist receiver does not call savePlaylist.
            startIntent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

            startService(startIntent);

            // The spinner stays until the playlist receiver gets PLAYLIST_EXPANDED or an
            // ERROR_EXPANDING error.
            showRefreshProgress();
        } else {
            // If the builder returns null, the list is filled with whatever playlist the activity
            // already holds.
            Toast.makeText(Audio63353.this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();

            populateList(getListView());
        }
    }

    final void setTrackTitle(String trackTitle) {
        // statusText is recorded even when the view is missing, so the receivers and the saved
        // state see the latest text.
        statusText = trackTitle;

        if (trackTitleView == null) {
            trackTitleView = (TextView)(findViewById(R.id.track_title));
        }
        if (trackTitleView != null) {
            trackTitleView.setText(trackTitle);
        }
    }

    final PlaylistMode getPlaylistMode() {
        PlaylistMode mode = null;

        SharedPreferences preferences = getSharedPreferences(ACTIVITY_PREFS, Context.MODE_PRIVATE);
        if (preferences != null) {
            // Nothing stored reads as SEQUENTIAL, and valueOf never returns null, so the fallbacks
            // below only run when no preferences object is returned. A stored name that is not a
            // PlaylistMode constant makes valueOf throw.
            mode = PlaylistMode.valueOf(preferences.getString(PREFS_PLAYLIST_MODE, PlaylistMode.SEQUENTIAL.name()));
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

    final RepeatMode getRepeatMode() {
        RepeatMode mode = null;

        SharedPreferences preferences = getSharedPreferences(ACTIVITY_PREFS, Context.MODE_PRIVATE);
        if (preferences != null) {
            // Same scheme as getPlaylistMode, with OFF as the default stored name.
            mode = RepeatMode.valueOf(preferences.getString(PREFS_REPEAT_MODE, RepeatMode.OFF.name()));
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

    private void savePlaybackPosition() {
        // Scroll position is stored as the first visible row and its top's pixel offset; e.g. row
        // 12 scrolled 30 pixels out of view stores 12 and -30, which setSelectionFromTop in
        // populateList puts back.
        int listIndex = getListView().getFirstVisiblePosition();
        View view = getListView().getChildAt(0);
        int listTop = (view == null ? 0 : view.getTop());

        SharedPreferences settings = getPreferences(MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putInt(PREFS_CURRENT_INDEX, listIndex);
                editor.putInt(PREFS_CURRENT_TOP, listTop);

                // Player state and current index are only written when a playlist exists.
                if (playlist != null) {
                    editor.putString(PREFS_PLAYER_STATE, playlist.getPlayerState().name());
                    editor.putInt(PREFS_CURRENT_TRACK, playlist.getCurrentIndex());
                }

                editor.commit();
            }
        }
    }

    /**
     * Tells whether playing service is playing a playlist or not.
     * */
    final boolean isPlayingFromPlaylist() {
        // Both objects must exist; matches then decides, so a service on another playlist or on
        // none gives false.
        return (audioService != null) && (playlist != null)
                && playlist.matches(audioService.getPlaylist());
    }

    private boolean hasTelephony() {
        // Assumes a phone when the telephony manager is unavailable; only PHONE_TYPE_NONE reports
        // no telephony.
        boolean hasTelephony = true;

        TelephonyManager telephonyManager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
                hasTelephony = false;
            }
        }

        return hasTelephony;
    }

    private Intent createShareIntent() {
        String nowPlaying = "";

        // With a service track, the service's text is used unless it is empty or equals the
        // no-track string, followed by the uri when the item shows it.
        if (audioService != null && audioService.hasTrack()) {
            String track = audioService.getNowPlayingText();
            if (track != null && track.length() > 0 && !track.equals(getString(R.string.no_track))) {
                nowPlaying = getString(R.string.listening_to, track);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.showsUri()) {
                if (nowPlaying.length() > 0) {
                    nowPlaying += " ";
                }
                nowPlaying += item.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            nowPlaying = buildNowPlayingText(playlist.getCurrentItem());
        }

        // An empty result falls back to listening to the theme name, so the shared text is never
        // empty.
        if (nowPlaying.length() == 0) {
            nowPlaying =  getString(R.string.listening_to, ThemeHelper.getThemeName(Audio63353.this, themeId));
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);

        return shareIntent;
    }

    private void showRefreshProgress() {
        // Without a refresh item the request is only remembered; onCreateOptionsMenu replays it.
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            startProgressWhenReady = false;
        } else {
            startProgressWhenReady = true;
        }
    }

    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        // Clears any deferred request too, so a later menu creation does not bring the spinner
        // back.
        startProgressWhenReady = false;
    }

    final void updateSeekBar() {
        // Found afresh on each call, because onStop clears the field.
        seekBar = (SeekBar) findViewById(R.id.seekbar);

        if (seekBar != null) {
            // The bar is enabled only while the service holds this playlist; otherwise it is
            // disabled and its progress left as is.
            if ((audioService != null) && isPlayingFromPlaylist()) {
                seekBar.setEnabled(true);

                // Update the seek bar to display current time position.
                if (audioService.hasTrack()) {
                    // Max is the service's duration and progress its position, in the same units;
                    // a position of -1 shows 0 and 0:00, and a duration of -1 shows 0:00 total.
                    seekBar.setMax(audioService.getDuration());

                    if (trackTitleView == null) {
                        // The title is taken from the service only when no title view is cached
                        // yet.
                        setTrackTitle(audioService.getNowPlayingText());
                    }

                    int s = audioService.getPosition();
                    if (s != -1) {
                        seekBar.setProgress(s);
                        setCurrentTime(TimeFormatter.format(s));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }

                    s = audioService.getDuration();
                    if (s != -1) {
                        setTotalTime(TimeFormatter.format(s));
                    } else {
                        setTotalTime("0:00");
                    }

                    if (audioService.isPlaying()) {
                        // Progress updates continue through progressRunnable, posted on the bar
                        // one second later, only while the service is playing.
                        seekBar.postDelayed(progressRunnable, 1000);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                // A fresh listener is attached on every call, replacing the previous one.
                seekBar.setOnSeekBarChangeListener(new Audio63353SeekBarListener(this));

                updatePlayButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
            }
        }
    }

    final void savePlaylist() {
        Intent startIntent = new Intent("com.weldenia.ghinwa2016.Audio63353.PlaylistManager.action.SAVE",
                                        null,
                                        Audio63353.this,
                                        Audio63353_PlaylistManager.class);
        startIntent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        // Publishing the activity's playlist to the manager before starting the service gives the
        // SAVE request the playlist to write.
        Audio63353_PlaylistManager.setCurrentPlaylist(playlist);
        startService(startIntent);
    }

    /**
     * Called when activity is started to display results from dialogs, etc.
     * */
    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode,
                                    Intent data) {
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

            if (id == R.id.play) {
                if (audioService != null) {
                    // Play always hands the activity's playlist to the service first, then starts
                    // it at the playlist's current index, or 0 when there is no playlist.
                    audioService.setPlaylist(playlist);

                    audioService.refresh();

                    Intent startIntent = new Intent(audioService.getPlayAction(), null, Audio63353.this, audioService.getClass());
                    startIntent.putExtra(EXTRA_TRACK_INDEX, (playlist != null ? playlist.getCurrentIndex() : 0));
                    startIntent.putExtra(EXTRA_PLAYER_TYPE, 0);
                    startService(startIntent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent startIntent = new Intent(audioService.getPauseAction(), null, Audio63353.this, audioService.getClass());
                    startService(startIntent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent startIntent = new Intent(audioService.getStopAction(), null, Audio63353.this, audioService.getClass());
                    startService(startIntent);
                }
            } else if (id == R.id.prev) {
                // When the service is on this playlist, previous and next go to the service;
                // otherwise only the activity playlist's cursor moves and the list redraws,
                // without starting playback.
                if (isPlayingFromPlaylist()) {
                    Intent startIntent = new Intent(audioService.getPreviousAction(), null, Audio63353.this, audioService.getClass());
                    startService(startIntent);
                } else if (playlist != null) {
                    playlist.previous();

                    BaseAdapter mAdapter = (BaseAdapter) getListAdapter();
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(Audio63353.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlayingFromPlaylist()) {
                    Intent startIntent = new Intent(audioService.getNextAction(), null, Audio63353.this, audioService.getClass());
                    startService(startIntent);
                } else if (playlist != null) {
                    playlist.next(AdvanceReason.MANUAL);

                    BaseAdapter mAdapter = (BaseAdapter) getListAdapter();
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(Audio63353.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Toggles between sequential and shuffle; any mode other than SEQUENTIAL switches
                // back to SEQUENTIAL.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setShuffleMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with a toast for each step.
                switch (getRepeatMode()) {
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
     * Called when a context menu option for the list is selected.
     * */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean result = false;

        // The item id is the row position stored by onCreateContextMenu; -1 goes straight to the
        // superclass.
        int trackPos = item.getItemId();
        if (trackPos != -1) {
            // Adding listOffset turns the row position into a playlist index, matching the index
            // onCreateContextMenu used to pick the item.
            trackPos += listOffset;

            switch (item.getGroupId()) {
                case MENU_GROUP_RINGTONE: {
                    if (ringtoneEnabled) {
                        setAsSound(trackPos, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                }
                case MENU_GROUP_NOTIFICATION: {
                    if (notificationEnabled) {
                        setAsSound(trackPos, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                }
                case MENU_GROUP_ALARM: {
                    if (alarmEnabled) {
                        setAsSound(trackPos, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                }
                case MENU_GROUP_SHARE: {
                    if (shareEnabled) {
                        Intent shareIntent = null;

                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(trackPos);
                            if (audioItem != null) {
                                String nowPlaying = buildNowPlayingText(audioItem);
                                if (nowPlaying.length() == 0) {
                                    nowPlaying = getString(R.string.listening_to, ThemeHelper.getThemeName(Audio63353.this, themeId));
                                }

                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
                            } else {
                                Toast.makeText(Audio63353.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(Audio63353.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }

                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;
                }
                case MENU_GROUP_TRACK_INFO: {
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(trackPos);
                        if (audioItem != null) {
                            audioItem.getMediaType().isLiveStream();
                            // Only the item is recorded and the loading dialog shown;
                            // onPrepareDialog starts the actual lookup.
                            pendingTrackItem = audioItem;
                            showDialog(DIALOG_LOADING);
                        }
                    }
                    break;
                }
                case MENU_GROUP_CACHE_DOWNLOAD: {
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(trackPos);
                        // Only downloadable, non-live items are cached. A bound cache service is
                        // called directly; otherwise an intent starts AudioCacheService, with
                        // autoplay true here and false for the queue entry below.
                        if (audioItem != null && audioItem.isDownloadable() && !audioItem.getMediaType().isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.startDownload(audioItem.getUri(), false, true);
                            } else {
                                Intent startIntent = new Intent("com.weldenia.ghinwa2016.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                startIntent.putExtra(EXTRA_FROM_URI, audioItem.getUri());
                                startIntent.putExtra(EXTRA_AUTOPLAY, true);
                                startService(startIntent);
                            }
                        }
                    }
                    break;
                }
                case MENU_GROUP_CACHE_QUEUE: {
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(trackPos);
                        if (audioItem != null && audioItem.isDownloadable() && !audioItem.getMediaType().isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.startDownload(audioItem.getUri(), false, false);
                            } else {
                                Intent startIntent = new Intent("com.weldenia.ghinwa2016.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                startIntent.putExtra(EXTRA_FROM_URI, audioItem.getUri());
                                startIntent.putExtra(EXTRA_AUTOPLAY, false);
                                startService(startIntent);
                            }
                        }
                    }
                    break;
                }
                case MENU_GROUP_CACHE_CANCEL: {
                    if (playlist != null && cacheService != null) {
                        AudioItem audioItem = playlist.getItem(trackPos);
                        if (audioItem != null) {
                            cacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    break;
                }
                case MENU_GROUP_PLAY_TRACK: {
                    playTrack(trackPos);
                    break;
                }
                case MENU_GROUP_PLAY_FROM_CACHE: {
                    playTrack(trackPos);
                    break;
                }
                case MENU_GROUP_PAUSE: {
                    if (audioService != null && playlist != null) {
                        // Pause and stop act only when the chosen row is the current track of the
                        // playlist the service is playing.
                        if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(trackPos)) {
                            audioService.refresh();
                            audioService.setAutoResume(false);
                            Intent startIntent = new Intent(audioService.getPauseAction(), null, Audio63353.this, audioService.getClass());
                            startService(startIntent);
                        }
                    }
                    break;
                }
                case MENU_GROUP_STOP: {
                    if (audioService != null && playlist != null) {
                        if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(trackPos)) {
                            audioService.refresh();
                            audioService.setAutoResume(false);
                            Intent startIntent = new Intent(audioService.getStopAction(), null, Audio63353.this, audioService.getClass());
                            startService(startIntent);
                        }
                    }
                    break;
                }
                case MENU_GROUP_CLEAR_CHECKPOINT: {
                    if (audioService != null && playlist != null) {
                        boolean dataRemoved = false;

                        // For the current track of the service's playlist, playback seeks to 0 and
                        // the cached progress is reset when the cache service is bound; for any
                        // other row only the cached progress is reset, which needs the cache
                        // service.
                        if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(trackPos)) {
                            audioService.refresh();
                            audioService.setAutoResume(false);
                            audioService.seekTo(0);

                            if (cacheService != null) {
                                cacheService.setProgress(playlist.getUri(trackPos), 0);
                            }

                            dataRemoved = true;
                        } else if (cacheService != null) {
                            cacheService.setProgress(playlist.getUri(trackPos), 0);
                            dataRemoved = true;
                        }

                        // The list redraws only when something was reset.
                        if (dataRemoved) {
                            BaseAdapter mAdapter = (BaseAdapter) getListAdapter();
                            if (mAdapter != null) {
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                }
                case MENU_GROUP_REMOVE_FROM_CACHE: {
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(trackPos);
                        if (audioItem != null) {
                            if (cacheService != null) {
                                cacheService.deleteCachedFile(audioItem.getUri());
                            } else {
                                Intent startIntent = new Intent("com.weldenia.ghinwa2016.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                startIntent.putExtra(EXTRA_FROM_URI, audioItem.getUri());
                                startService(startIntent);
                            }
                        }
                    }
                    break;
                }
                default: {
                    return super.onContextItemSelected(item);
                }
            }

            // Any handled group returns true, even if its checks led to no action.
            result = true;
        } else {
            result = super.onContextItemSelected(item);
        }

        return result;
    }

    /**
     * Called when audio list page is created.
     * */
    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        setContentView(R.layout.audio_list);

        ViewStub musicControlsStub = (ViewStub)findViewById(R.id.music_controls);
        if (musicControlsStub != null) {
            musicControlsStub.setLayoutResource(R.layout.music_controls);
            // An inflated id of -1 (View.NO_ID) keeps the id the music controls layout gives its
            // root view.
            musicControlsStub.setInflatedId(-1);

            View layout = musicControlsStub.inflate();
            if (layout != null) {
                TextView titleView = (TextView)(layout.findViewById(R.id.track_title));
                if (titleView != null) {
                    // If the parser throws IllegalArgumentException, the title keeps its default
                    // text color.
                    try {
                        titleView.setTextColor(ColorParser.parseColor("#bebebe"));
                    } catch (IllegalArgumentException iae) {
                    }
                }
            } else {
                // If inflation yields no view, the stub is hidden.
                musicControlsStub.setVisibility(View.GONE);
            }
        }

        if (playButton == null) {
            playButton = (ImageButton)(findViewById(R.id.play));
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton)(findViewById(R.id.pause));
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }

        ImageButton cButton = (ImageButton)(findViewById(R.id.prev));
        if (cButton != null) {
            cButton.setOnClickListener(this);
        }

        cButton = (ImageButton)(findViewById(R.id.next));
        if (cButton != null) {
            cButton.setOnClickListener(this);
        }

        View view = findViewById(R.id.indicator_shuffle_box);
        if (view != null) {
            view.setOnClickListener(this);
        }

        view = findViewById(R.id.indicator_repeat_box);
        if (view != null) {
            view.setOnClickListener(this);
        }

        if (themeId == -1) {
            themeId = ThemeHelper.getThemeId(Audio63353.this);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ThemeHelper.setupActionBar(actionBar, false, sThemeHelper.shouldUseHomeAsUp(this, "classic"));
            ThemeHelper.applyTheme(this, actionBar, themeId);
        }

        ListView list = getListView();
        registerForContextMenu(list);

        // Background image.
        backgroundImage = (ImageView)(findViewById(R.id.background_image));
        if (backgroundImage != null) {
            ImageLoader.setImage(backgroundImage, getResources(), R.drawable.audio63353_background_image);
        }

        // Keys read here must match those written in onSaveInstanceState.
        if (icicle != null) {
            showingTrackInfo = icicle.getBoolean("ShowingTrackInfo");
            lastBadHtml = icicle.getString("LastBad7Html");

            pendingTrackItem = icicle.getParcelable("GettingTrackInfo");

            trackInfoTitle = icicle.getString("TrackInfoTitle");
            trackInfoAlbum = icicle.getString("TrackInfoAlbum");
            trackInfoArtist = icicle.getString("TrackInfoArtist");
            trackInfoYear = icicle.getString("TrackInfoYear");
            trackInfoShoutcast = icicle.getString("TrackInfoShoutcast");
            trackInfoDescription = icicle.getString("TrackInfoDescription");

            trackInfoScrollY = icicle.getInt("TrackInfoScrollY", 0);

            statusText = icicle.getString("StatusText");
            // The saved status text is shown again only when one was saved.
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            startProgressWhenReady = icicle.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = icicle.getBoolean("NeedRefreshAction");
            playlistExpandable = icicle.getBoolean("PlaylistIsExpandable");
        }

        // With restorePending false, the populateList call below never auto-starts track 0.
        restorePending = false;

        // When the manager is not busy, an expandable playlist is loaded from its stored file; a
        // non-expandable one is built straight from the resource arrays and shown at once.
        if (!Audio63353_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio63353_track_types, R.array.Audio63353_track_files);
            if (playlistExpandable) {
                // Load the playlist through the playlist manager.
                long maxAge;
                needRefreshAction = true;
                // A track info dialog that was showing or pending asks for a max age of 0 instead
                // of one day.
                if (showingTrackInfo || pendingTrackItem != null) {
                    maxAge = 0;
                } else {
                    maxAge = ONE_DAY_MILLIS;
                }
                startPlaylistLoad(maxAge);
            } else {
                // Build playlist from the bundled track resources.
                playlist = new PlaylistExpander(this).setName("Audio63353/playlist_469901_499528_63353").
                                                  setTracks(this,
                                                    R.array.Audio63353_track_files,
                                                    R.array.Audio63353_track_titles,
                                                    R.array.Audio63353_track_descriptions,
                                                    R.array.Audio63353_track_types).
                                                  setSource(PlaylistSource.AUTOMATIC).
                                                  setPlaylistMode(getPlaylistMode()).
                                                  setRepeatMode(getRepeatMode()).
                                                  setOwner(getClass().getName()).
                                                  build();

                populateList(list);
            }
        } else {
            // The playlist manager already holds a playlist.
            if (icicle == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audio63353_track_types, R.array.Audio63353_track_files);
                needRefreshAction = playlistExpandable;
            }

            // A running expansion shows the spinner, deferred until the menu exists if needed.
            if (Audio63353_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // Volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityHooks.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));

        WindowHelper.apply(this);

        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            rotation = display.getRotation();
        }
    }

    /**
     * Called when a context menu is created for the list.
     * */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // The playlist index includes listOffset, but entries store the raw position as their item
        // id; onContextItemSelected adds the offset back.
        int id = info.position + listOffset;
        // Rows outside the playlist get no header and no entries.
        if (playlist != null && playlist.isValidIndex(id)) {
            AudioItem audioItem = playlist.getItem(id);
            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.getTitle());

                // Track info is offered only when the item exists; the other entries depend on
                // their flags, and the ringtone entry also on telephony.
                menu.add(MENU_GROUP_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (ringtoneEnabled && hasTelephony()) {
                menu.add(MENU_GROUP_RINGTONE,
                               info.position,
                               0,
                               R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(MENU_GROUP_NOTIFICATION,
                               info.position,
                               0,
                               R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(MENU_GROUP_ALARM,
                               info.position,
                               0,
                               R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(MENU_GROUP_SHARE,
                        info.position,
                        0,
                        R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Called when a new dialog needs to be created. This is a callback from the
     * Android SDK.
     * */
    @Override
    protected Dialog onCreateDialog(int id) {
        // Id 0 comes from AboutDialog; DIALOG_TRACK_INFO and DIALOG_LOADING belong to this
        // activity; other ids go to the superclass.
        Dialog dialog = null;

        switch (id) {
            case 0: {
                dialog = AboutDialog.createAboutDialog(this);
                break;
            }
            case DIALOG_TRACK_INFO: {
                LayoutInflater factory = LayoutInflater.from(Audio63353.this);
                // The inflated view is kept so onPrepareDialog and onSaveInstanceState can reach
                // its children.
                trackInfoView = factory.inflate(R.layout.audio_track_info, null);

                AlertDialog.Builder builder = new AlertDialog.Builder(Audio63353.this);
                builder.setTitle(R.string.track_info_dialog_title).
                        setView(trackInfoView).
                        setPositiveButton(android.R.string.ok, new Audio63353DialogClickListener(this)).
                        setOnCancelListener(new Audio63353DialogCancelListener(this));

                dialog = builder.create();
                break;
            }
            case DIALOG_LOADING: {
                ProgressDialog pd = new ProgressDialog(this);
                dialog = pd;

                pd.setMessage(getString(R.string.getting_track_info));
                // The loading dialog only shows a spinner; the lookup it waits for is started in
                // onPrepareDialog.
                pd.setIndeterminate(true);
                pd.setOnCancelListener(new LoadDialogCancelListener(this));
                break;
            }
            default: {
                dialog = super.onCreateDialog(id);
                break;
            }
        }

        return dialog;
    }

    /**
     * Called when options menu is created for the list. This is a callback from
     * the Android SDK.
     * */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();

        inflater.inflate(R.menu.audio_list_options_menu, menu);

        // The share provider receives an intent built from the playback state at menu creation
        // time.
        if (shareMenuEnabled) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider actionProvider = (ShareActionProvider)item.getActionProvider();
                if (actionProvider != null) {
                    actionProvider.setShareHistoryFileName("share_history.xml");

                    // Set the share intent.
                    actionProvider.setShareIntent(createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        // The default menu is inflated after the audio menu, and the refresh item is looked up
        // only afterwards.
        inflater.inflate(R.menu.default_options_menu, menu);

        if (needRefreshAction) {
            // Storing the item lets showRefreshProgress and hideRefreshProgress act on it, and a
            // deferred spinner request is replayed here.
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Called when audio list page is destroyed. This is a callback from the
     * Android SDK.
     * */
    @Override
    protected void onDestroy() {
        ActivityHooks.onDestroy(this);

        super.onDestroy();
        AudioService svc = audioService;
        // A running metadata lookup is cancelled and dropped; receivers and the service binding
        // were already released in onStop.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrackItem = null;
        audioService = null;

        // Clearing both drawables and the field drops the activity's references to the background
        // image.
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    /**
     * Called when the list is clicked. This is a callback from the Android SDK.
     * */
    @Override
    protected void onListItemClick(ListView l,
                                   View v,
                                   int position,
                                   long id) {
        // A row position becomes a playlist index by adding listOffset; negative results are
        // ignored.
        final int track = listOffset + position;
        if (track >= 0) {
            playTrack(track);
        }

        super.onListItemClick(l, v, position, id);
    }

    /**
     * Called when an option of the options menu is selected. This is a
     * callback from the Android SDK.
     * */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Ids not handled here go to ThemeHelper first, then to the superclass.
        boolean result = false;

        switch (item.getItemId()) {
            case R.id.stop: {
                if (audioService != null) {
                    Intent startIntent = new Intent(audioService.getStopAction(), null, Audio63353.this, audioService.getClass());
                    startService(startIntent);
                }
                result = true;
                break;
            }

            case R.id.refresh: {
                // The scroll position is saved before the expansion replaces the list, so
                // populateList can restore it afterwards.
                savePlaybackPosition();
                expandPlaylist();
                result = true;
                break;
            }

            case R.id.share: {
                startActivity(createShareIntent());
                result = true;
                break;
            }

            case R.id.shuffle_mode_on: {
                // The shuffle items leave result false, so after switching the mode they also pass
                // through ThemeHelper and the superclass.
                setShuffleMode(PlaylistMode.SHUFFLE, null);
                break;
            }

            case R.id.shuffle_mode_off: {
                setShuffleMode(PlaylistMode.SEQUENTIAL, null);
                break;
            }

            case R.id.repeat_mode_off: {
                // Repeat items count as handled only when a playlist exists; without one nothing
                // changes and the item falls through.
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    result = true;
                }
                break;
            }

            case R.id.repeat_mode_single: {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    result = true;
                }
                break;
            }
            case R.id.repeat_mode_all: {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    result = true;
                }
                break;
            }

            case R.id.goto_current_track: {
                // Selects the row of the service's current uri in the activity playlist; without a
                // current item on this playlist a toast says so instead.
                if (isPlayingFromPlaylist() && audioService.getCurrentItem() != null) {
                    getListView().setSelection(playlist.indexOfUri(audioService.getCurrentItem().getUri()));
                    return true;
                }
                Toast.makeText(Audio63353.this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                result = true;
                break;
            }

            default: {
                result = false;
                break;
            }
        }

        if (!result) {
            result = ThemeHelper.handleOptionsItem(this, item);

            if (!result) {
                result = super.onOptionsItemSelected(item);
            }
        }

        return result;
    }

    /**
     * Called when audio list page is paused. This is a callback from the
     * Android SDK.
     * */
    @Override
    protected void onPause() {
        ActivityHooks.onPause(this);

        super.onPause();

        // Saving here stores the scroll position, player state and track index that populateList
        // and later sessions read.
        savePlaybackPosition();

        // Reset so that only a retain call made after this pause marks a configuration change.
        retainingConfig = false;
    }

    /**
     * Called when a dialog is about to be shown. This is a callback from the
     * Android SDK.
     * */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        if (id == DIALOG_TRACK_INFO) {
            // Each of the five sections is shown only when its text is non-empty; otherwise its
            // heading, divider and text are hidden. An empty title shows the no-title string
            // instead.
            if (showingTrackInfo && trackInfoView != null) {
                TextView tv = (TextView)(trackInfoView.findViewById(R.id.title_text));
                if (tv != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        tv.setText(trackInfoTitle);
                    } else {
                        tv.setText(getString(R.string.track_has_no_title));
                    }
                }

                View heading = trackInfoView.findViewById(R.id.artist_heading);
                View line = trackInfoView.findViewById(R.id.artist_line);
                tv = (TextView)(trackInfoView.findViewById(R.id.artist_text));
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        tv.setText(trackInfoArtist);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.album_heading);
                line = trackInfoView.findViewById(R.id.album_line);
                tv = (TextView)(trackInfoView.findViewById(R.id.album_text));
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        tv.setText(trackInfoAlbum);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.year_heading);
                line = trackInfoView.findViewById(R.id.year_line);
                tv = (TextView)(trackInfoView.findViewById(R.id.year_text));
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        tv.setText(trackInfoYear);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                line = trackInfoView.findViewById(R.id.shoutcast_line);
                tv = (TextView)(trackInfoView.findViewById(R.id.shoutcast_text));
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        tv.setText(trackInfoShoutcast);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }

                heading = trackInfoView.findViewById(R.id.description_heading);
                line = trackInfoView.findViewById(R.id.description_line);
                tv = (TextView)(trackInfoView.findViewById(R.id.description_text));
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }
                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }
                    if (tv != null) {
                        tv.setText(trackInfoDescription);
                        tv.setVisibility(View.VISIBLE);

                        ScrollView sv = (ScrollView)(trackInfoView.findViewById(R.id.scrollview));
                        if (sv != null) {
                            // Scrolling is posted to the scroll view so it runs later on the UI
                            // thread, after this method has set the text.
                            sv.post(new ScrollToLineRunnable(this, sv));
                        }
                    }
                } else {
                    if (heading != null) {
                        heading.setVisibility(View.GONE);
                    }
                    if (line != null) {
                        line.setVisibility(View.GONE);
                    }
                    if (tv != null) {
                        tv.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == DIALOG_LOADING) {
            // The loading dialog starts the lookup for pendingTrackItem and reports through tasks
            // posted on uiHandler; with no item an error task is posted.
            AudioItem item = pendingTrackItem;
            if (item != null) {
                if (item.getMediaType().isLiveStream()) {
                    // A live stream whose uri is null or equals lastBadHtml skips the network
                    // fetch and reports empty metadata at once.
                    if (isNewHtml(item.getUri())) {
                        pendingTrackItem = item;
                        Audio63353PlaybackListener listener = new Audio63353PlaybackListener(this, item);
                        UrlInfoTask metadataTask = new UrlInfoTask(listener);
                        trackInfoTask = metadataTask;
                        metadataTask.execute(item.getUri());
                    } else {
                        postTrackInfo(item, StreamMetadata.empty());
                    }
                } else {
                    pendingTrackItem = item;
                    Audio63353MetadataCallback metadataCallback = new Audio63353MetadataCallback(this, item);
                    // Asset items are read from the app's assets, inside the playlist folder when
                    // it is set: folder audio and uri a.mp3 open audio/a.mp3, while a null or
                    // empty folder opens a.mp3.
                    if (item.isAsset()) {
                        MetadataLoadTask metadataTask = new MetadataLoadTask(metadataCallback);
                        trackInfoTask = metadataTask;
                        try {
                            String filename = item.getUri();
                            String folder = (playlist != null ? playlist.getFolder() : null);
                            if (folder != null && !"".equals(folder)) {
                                filename = folder + "/" + filename;
                            }
                            AssetFileDescriptor fd = getAssets().openFd(filename);
                            metadataTask.execute(fd);
                        } catch (IOException e) {
                            e.printStackTrace();
                            trackInfoTask = null;
                            pendingTrackItem = null;
                            if (uiHandler != null) {
                                uiHandler.post(new Audio63353ShowTrackInfoTask(this, item));
                            }
                        }
                    } else {
                        // Other non-live items are read through StreamInfoTask with their uri.
                        StreamInfoTask metadataTask = new StreamInfoTask(metadataCallback);
                        trackInfoTask = metadataTask;
                        metadataTask.execute(item.getUri());
                    }
                }
            } else {
                if (uiHandler != null) {
                    uiHandler.post(new Audio63353TrackInfoErrorTask(this));
                }
            }
        }
    }

    /**
     * Called when options menu needs to be prepared. This is a callback from
     * the Android SDK.
     * */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Checks the submenu entry matching the stored shuffle mode, then the one for the repeat
        // mode, with OFF for anything unexpected.
        MenuItem item = menu.findItem(R.id.shuffle_mode);
        if (item != null) {
            SubMenu subMenu = item.getSubMenu();
            if (subMenu != null) {
                item = subMenu.findItem((getPlaylistMode() == PlaylistMode.SEQUENTIAL ?
                                  R.id.shuffle_mode_off : R.id.shuffle_mode_on));
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }

        item = menu.findItem(R.id.repeat_mode);
        if (item != null) {
            SubMenu subMenu = item.getSubMenu();
            if (subMenu != null) {
                RepeatMode mode = getRepeatMode();
                int resId = -1;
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
                item = subMenu.findItem(resId);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Called when audio list activity is re-started. This is a callback from
     * the Android SDK.
     * */
    @Override
    protected void onRestart() {
        super.onRestart();

        // Only manager-backed playlists are refreshed on restart: an EXPANDED status re-runs the
        // expansion, a SAVED status reloads with a one-day max age, and any other status leaves
        // the list as is.
        if (playlistExpandable) {
            ActivityHooks.onRestart();

            PlaylistStatus ps = Audio63353_PlaylistManager.readStatus(Audio63353.this);
            if (ps == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (ps == PlaylistStatus.SAVED) {
                startPlaylistLoad(ONE_DAY_MILLIS);
            }
        }
    }

    /**
     * Called when audio activity state needs to be restored. This is a callback
     * from the Android SDK.
     * */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Only the list state is kept here; it is applied in onResume.
        listState = savedInstanceState.getParcelable("listState");
    }

    /**
     * Called when audio list activity is resumed. This is a callback from the
     * Android SDK.
     * */
    @Override
    protected void onResume() {
        super.onResume();

        if (listState != null) {
            // Cleared after use so later resumes keep the user's current scroll.
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        ActivityHooks.onResume(this);
    }

    /**
     * Called when audio list is retained.
     * */
    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks that the activity is being kept through a configuration change; onPause resets the
        // flag.
        retainingConfig = true;

        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Called when audio activity state is saved. This is a callback from the
     * Android SDK.
     * */
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);

        // The list state is also kept in the field, alongside the bundle entry.
        listState = getListView().onSaveInstanceState();
        bundle.putParcelable("listState", listState);

        // The pending item is written only when present, so a restored bundle yields null when no
        // lookup was running.
        if (pendingTrackItem != null) {
            bundle.putParcelable("GettingTrackInfo", pendingTrackItem);
        }
        bundle.putString("LastBad7Html", lastBadHtml);
        bundle.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The dialog's scroll offset is captured only while it is showing; otherwise no offset is
        // written.
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                bundle.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }

        bundle.putString("TrackInfoTitle", trackInfoTitle);
        bundle.putString("TrackInfoAlbum", trackInfoAlbum);
        bundle.putString("TrackInfoArtist", trackInfoArtist);
        bundle.putString("TrackInfoYear", trackInfoYear);
        bundle.putString("TrackInfoShoutcast", trackInfoShoutcast);
        bundle.putString("TrackInfoDescription", trackInfoDescription);

        bundle.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        bundle.putBoolean("NeedRefreshAction", needRefreshAction);
        bundle.putBoolean("PlaylistIsExpandable", playlistExpandable);
        bundle.putString("StatusText", statusText);
    }

    /**
     * Called when audio list page is started. This is a callback from the
     * Android SDK.
     * */
    @Override
    protected void onStart() {
        super.onStart();

        ActivityHooks.onStart(this);

        ThemeHelper.updateActionBar(getSupportActionBar(), themeId);

        playerType = PodcastPreferences.getStreamType(this);

        // Bind audio service to this activity.
        if (!serviceConnected && !bindRequested) {
            // Binding happens at most once per start; bindRequested guards against a second
            // request before the connection reports back, and onStop resets both flags when it
            // unbinds.
            bindRequested = true;
            Intent startIntent = new Intent("com.weldenia.ghinwa2016.audio.action.START",
                                            null,
                                            Audio63353.this,
                                            AudioService.class);
            startIntent.putExtra(EXTRA_PLAYER_TYPE, 0);
            bindService(startIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }

        // Listen for broadcasts from the audio service.
        if (audioServiceReceiver == null) {
            // Each receiver is registered only when its field is null; onStop unregisters and
            // nulls all three, so each start registers each receiver once.
            IntentFilter filter = new IntentFilter("com.weldenia.ghinwa2016.broadcast.STATE_CHANGED");
            filter.addAction("com.weldenia.ghinwa2016.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.weldenia.ghinwa2016.broadcast.POSITION_CHANGED");
            filter.addAction("com.weldenia.ghinwa2016.broadcast.TRACK_CHANGED");
            filter.addAction("com.weldenia.ghinwa2016.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new Audio63353$AudioServiceReceiver(Audio63353.this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }

        // Listen for broadcasts from SetRingtoneService.
        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.weldenia.ghinwa2016.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.weldenia.ghinwa2016.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            setRingtoneReceiver = new Audio63353$SetRingtoneReceiver(Audio63353.this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, filter);
            }
        }

        // Listen for broadcasts from the playlist manager.
        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.weldenia.ghinwa2016.Audio63353.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.weldenia.ghinwa2016.Audio63353.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.weldenia.ghinwa2016.Audio63353.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.weldenia.ghinwa2016.Audio63353.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.weldenia.ghinwa2016.Audio63353.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistReceiver = new Audio63353$PlaylistManagerReceiver(Audio63353.this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, filter);
            }
        }

        // The seek bar is refreshed last, once the receivers are in place.
        updateSeekBar();
    }

    /**
     * Called when audio list page is stopped. This is a callback from the
     * Android SDK.
     * */
    @Override
    protected void onStop() {
        super.onStop();

        // An expandable playlist is saved only when the manager is neither saving nor expanding,
        // so no second request overlaps one in progress.
        if (playlistExpandable && !Audio63353_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (metadataTask != null) {
            metadataTask.cancel(true);
            metadataTask = null;
        }

        // Unbinding only happens once the connection is up.
        if (serviceConnected) {
            unbindService(audioServiceConnection);
            serviceConnected = false;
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
        if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        // Dropping the cached views makes the next start look them up again.
        trackTitleView = null;
        seekBar = null;

        // Clears the spinner and any deferred spinner request.
        hideRefreshProgress();

        ActivityHooks.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService s = audioService;
    }
}
