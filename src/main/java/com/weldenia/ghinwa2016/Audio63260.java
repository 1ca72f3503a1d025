package com.weldenia.ghinwa2016;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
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
 * The activity is itself the click listener for the play, pause, previous, next, shuffle and
 * repeat controls wired in onCreate, so onClick dispatches on the clicked view's id.
 */
public class Audio63260 extends SherlockListActivity implements View.OnClickListener {
    
    /**
     * Display rotation read at the end of onCreate; it stays -1 if the window manager returns no
     * default display.
     */
    private int rotation = -1;
    
    /**
     * Set when showProgress runs before the refresh menu item exists; onCreateOptionsMenu shows
     * the spinner once the item is created. It is saved and restored with the instance state, so a
     * spinner requested just before a rotation still appears afterwards.
     */
    private boolean progressPending;
    
    /**
     * Keeps the refresh item in the options menu; onCreateOptionsMenu removes that item while this
     * is false. It is only set for playlists that can be expanded.
     */
    private boolean refreshPending;
    
    /**
     * The refresh item while it is in the menu, otherwise null; showProgress and hideProgress swap
     * its action view between the indeterminate spinner layout and none.
     */
    private MenuItem refreshMenuItem;
    
    /**
     * True when Playlist.isExpandable reports that the track-type and track-file arrays need
     * expanding; it gates the manager-based reload in onRestart and the save in onStop.
     */
    private boolean playlistExpandable;
    
    /**
     * Set in onRetainNonConfigurationInstance and cleared again in onPause.
     */
    private boolean stopping;
    
    /**
     * The four REQUEST_CODE values are reused as context-menu group ids. onCreateContextMenu adds
     * entries under them and onContextItemSelected switches on the group id, so each must differ
     * from every CONTEXT_MENU value below.
     */
    private final static int REQUEST_CODE_PHONE_RINGTONE = 1;
    
    private final static int REQUEST_CODE_NOTIFICATION_SOUND = 2;
    
    private final static int REQUEST_CODE_ALARM_SOUND = 3;
    
    private final static int REQUEST_CODE_SHARE = 4;
    
    /**
     * More context-menu group ids handled by onContextItemSelected. As with the request codes, the
     * group id picks the action and the menu item id carries the list position.
     */
    private final static int CONTEXT_MENU_TRACK_INFO = 6;
    
    private final static int CONTEXT_MENU_PLAY_WHEN_DOWNLOADED = 11;
    
    private final static int CONTEXT_MENU_DOWNLOAD = 12;
    
    private final static int CONTEXT_MENU_CANCEL_DOWNLOAD = 13;
    
    private final static int CONTEXT_MENU_PLAY = 14;
    
    private final static int CONTEXT_MENU_PLAY_ALTERNATE = 15;
    
    private final static int CONTEXT_MENU_PAUSE = 16;
    
    private final static int CONTEXT_MENU_STOP = 17;
    
    private final static int CONTEXT_MENU_RESET_POSITION = 18;
    
    private final static int CONTEXT_MENU_DELETE_CACHED_FILE = 19;
    
    /**
     * Dialog ids passed to showDialog and matched in onCreateDialog and onPrepareDialog. The
     * progress dialog shown while track info loads is 3 and the finished info dialog is 2.
     */
    private final static int DIALOG_ABOUT = 0;
    
    private final static int DIALOG_TRACK_INFO_PROGRESS = 3;
    
    private final static int DIALOG_TRACK_INFO = 2;
    
    /**
     * Empty title used to blank the title line when playback stops, and as the starting share
     * text; createShareIntent treats text that is still empty as having no track.
     */
    private final static String NO_TRACK = "";
    
    /**
     * Named preferences file holding the shuffle and repeat mode names. List scroll position goes
     * to the activity's own getPreferences file instead, so the two never share keys.
     */
    private final static String PREFERENCES_NAME = "com.weldenia.ghinwa2016.AudioActivity";
    
    private final static String PLAYLIST_MODE = "PLAYLIST_MODE";
    
    private final static String REPEAT_MODE = "REPEAT_MODE";
    
    /**
     * Maximum age passed with a playlist load request: 86,400,000 ms is 24 hours (24 × 60 × 60 ×
     * 1000).
     */
    private final static long PODCAST_EXPIRATION_MILLISECS = 86400000L;
    
    /**
     * Keys written by savePosition into the activity's private preferences. updatePlaylistView
     * reads LIST_INDEX and LIST_TOP back to restore the scroll position.
     */
    private final static String LIST_INDEX = "listIndex";
    
    private final static String LIST_TOP = "listTop";
    
    private final static String CURRENT_TRACK = "currentTrack";
    
    private final static String PLAYER_STATE = "playerState";
    
    /**
     * Bundle key for the list view's own saved state, written in onSaveInstanceState and read back
     * in onRestoreInstanceState.
     */
    private final static String LIST_STATE = "listState";
    
    /**
     * Bundle keys for the title line, the spinner and refresh flags, the expandable flag and the
     * track-info dialog. All are written in onSaveInstanceState and read back in onCreate.
     */
    private final static String STATUS_TEXT = "StatusText";
    
    private final static String START_PROGRESS_WHEN_ACTION_READY = "StartProgressWhenActionReady";
    
    private final static String NEED_REFRESH_ACTION = "NeedRefreshAction";
    
    private final static String PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
    
    private final static String GETTING_TRACK_INFO = "GettingTrackInfo";
    
    private final static String LAST_BAD_7_HTML = "LastBad7Html";
    
    private final static String SHOWING_TRACK_INFO = "ShowingTrackInfo";
    
    private final static String TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
    
    private final static String TRACK_INFO_TITLE = "TrackInfoTitle";
    
    private final static String TRACK_INFO_ALBUM = "TrackInfoAlbum";
    
    private final static String TRACK_INFO_ARTIST = "TrackInfoArtist";
    
    private final static String TRACK_INFO_YEAR = "TrackInfoYear";
    
    private final static String TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
    
    private final static String TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
    
    static boolean showingInfo = true;
    
    /**
     * Shared by every instance; onCreate asks it whether the action bar should show home-as-up.
     */
    private static HomeAsUpChecker themeHelper = new HomeAsUpChecker();

    
    /**
     * Theme id resolved from ThemeHelper on the first onCreate. It is also used for the share
     * fallback text that names the theme.
     */
    int themeId = -1;
    
    /**
     * Stream type read again from PodcastPreferences each time the activity starts.
     */
    private StreamType playbackMode = StreamType.STREAM;
    
    /**
     * Single Toast reused by showToast, so each new shuffle or repeat message changes the text of
     * the same toast instead of creating another.
     */
    private Toast toast = null;

    /**
     * The activity's playlist, replaced whenever the playlist manager reports a load or an
     * expansion. It can differ from the one the service holds; isPlayingPlaylist compares the two.
     */
    Playlist playlist;
    
    /**
     * Request to start the first track once a service is present. onCreate resets it and
     * updatePlaylistView acts on it.
     */
    boolean needsRefresh;

    /**
     * Bound playback service, null before the connection and after onDestroy. Every dereference
     * here either checks it first or sits behind isPlayingPlaylist, which is false while it is
     * null.
     */
    AudioService audioService;
    
    boolean serviceBound;
    
    boolean serviceConnected = false;
    
    /**
     * Set whenever a bind is issued, so onStart does not issue another before the connection
     * arrives. onStop clears it together with serviceConnected after unbinding.
     */
    private boolean bindRequested = false;

    /**
     * Bound cache service or null. The download and delete context actions fall back to starting
     * AudioCacheService with an intent when it is null.
     */
    AudioCacheService cacheService;
    
    /**
     * Feature switches for the context menu entries and the share item. All start true, and both
     * onCreateContextMenu and onContextItemSelected check them.
     */
    private boolean ringtoneEnabled = true;
    
    private boolean notificationEnabled = true;
    
    private boolean alarmEnabled = true;
    
    private boolean shareEnabled = true;
    
    /**
     * When false, onCreateOptionsMenu removes the share item instead of wiring its share provider.
     */
    private boolean shareVisible = true;
    
    boolean finishing = false;

    /**
     * Looked up lazily and kept; updatePlayPauseButtons makes exactly one of the two visible.
     */
    private ImageButton playButton;
    
    private ImageButton pauseButton;
    
    /**
     * Created on the thread that constructs the activity, the main thread, so runnables posted by
     * loadTrackInfo and onPrepareDialog run on the UI thread.
     */
    private final Handler handler = new Handler();
    
    /**
     * Added to list positions to turn them into playlist indexes; at its default of 0 the two are
     * equal.
     */
    private int listOffset;
    
    /**
     * Connection callbacks for the playback and cache services; each is given this activity.
     */
    private ServiceConnection serviceConnection = new AudioServiceConnection2(
            this);
    
    private ServiceConnection cacheConnection = new CacheServiceConnection5(
            this);
    
    /**
     * Broadcast receivers registered in onStart and unregistered in onStop. A null value means not
     * registered, which is how onStart avoids registering the same receiver twice.
     */
    private AudioServiceReceiver serviceReceiver;
    
    private SetRingtoneReceiver ringtoneReceiver;
    
    private PlaylistManagerReceiver playlistReceiver;
    
    /**
     * Track-info dialog contents. setTrackInfo fills them, onSaveInstanceState saves them,
     * onCreate restores them and onPrepareDialog draws them; trackInfoScrollY keeps the
     * description's scroll offset across recreation.
     */
    int trackInfoScrollY;
    
    String trackInfoTitle;
    
    String trackInfoAlbum;
    
    String trackInfoArtist;
    
    String trackInfoYear;
    
    String trackInfoShoutcast;
    
    String trackInfoDescription;
    
    /**
     * Track whose info is being fetched. It is set by the context menu before the progress dialog
     * appears, and saved in the Bundle so the fetch can restart after recreation.
     */
    AudioItem pendingItem;
    
    /**
     * True while the track-info dialog is up; onPrepareDialog only fills the dialog when it is
     * set.
     */
    boolean showingTrackInfo;

    /**
     * Compared against a live stream's URL by hasNewHtml. It is volatile, so a write from another
     * thread becomes visible to the UI thread. It is saved and restored with the instance state.
     */
    volatile String lastHtml;
    
    /**
     * Last text passed to setTrackTitle. It is kept even when the title view is missing, so
     * onCreate can restore it after recreation.
     */
    String statusText;

    /**
     * List view state held between onRestoreInstanceState and onResume, where it is applied and
     * then cleared.
     */
    private Parcelable listState;

    /**
     * Cancelled with interruption and dropped in onStop.
     */
    private CacheSyncTaskAlt cacheSyncTask;

    /**
     * Seek bar and current-time view, looked up lazily. onStop drops the seek bar so that the next
     * updateSeekBar finds it again.
     */
    SeekBar seekBar;
    
    TextView timeCurrentView;
    
    private TextView timeTotalView;
    
    /**
     * playTrack and onStop set this to null; updateSeekBar takes a null value as the cue to
     * re-read the now-playing text.
     */
    private TextView trackTitleView;
    
    private ImageView backgroundImage;
    
    /**
     * Root of the inflated track-info layout. onCreateDialog sets it, and onPrepareDialog and
     * onSaveInstanceState search it.
     */
    private View trackInfoView;
    
    /**
     * The running track-info task; onDestroy cancels it with interruption.
     */
    TrackInfoTask infoTask;
    
    PlaylistLoader shuffleTask;

    /**
     * Ticker started while playback is paused and stopped in every other state; stopProgressTicker
     * leaves the current-time view visible afterwards.
     */
    ProgressTicker controlsHelper = new ProgressTicker(new BlinkRunnable4(this));
    
    /**
     * While the service is playing, updateSeekBar posts this on the seek bar with a 1000 ms delay.
     */
    Runnable progressRunnable = new ProgressUpdateRunnable(this);
    
    /**
     * Builds the "listening to" text for a track. With a title, it adds the non-empty artist,
     * album and year in parentheses, comma-separated in that order, then the URI after a space
     * when the track shows it. Without a title, it uses the URI alone. For title "Song", no
     * artist, album "Live" and year "1999" the label is "Song (Live, 1999)". A null track, or one
     * with neither title nor URI, still yields the listening_to string formatted around an empty
     * label.
     */
    private String getTrackLabel(AudioItem track) {
        
        String label = "";
        if (track != null) {
            String title = track.getTitle();
            if (title != null && title.length() > 0) {
                label = title;
                String artist = track.getArtist();
                String album = track.getAlbum();
                String year = track.getYear();
                boolean hasArtist = false;
                boolean hasAlbum = false;
                boolean hasYear = false;
                if (artist != null && artist.length() > 0) {
                    hasArtist = true;
                }
                if (album != null && album.length() > 0) {
                    hasAlbum = true;
                }
                if (year != null && year.length() > 0) {
                    hasYear = true;
                }
                // The parentheses appear only when at least one of the three parts is non-empty,
                // so a bare title never gets an empty "()".
                if (hasArtist || hasAlbum || hasYear) {
                    label += " (";
                    if (hasArtist) {
                        label += artist;
                        if (hasAlbum) {
                            label += ", " + album;
                        }
                        if (hasYear) {
                            label += ", " + year;
                        }
                    } else if (hasAlbum) {
                        label += album;
                        if (hasYear) {
                            label += ", " + year;
                        }
                    } else if (hasYear) {
                        label += year;
                    }
                    label += ")";
                }
                if (track.showsUri()) {
                    if (label.length() > 0) {
                        label += " ";
                    }
                    label += track.getUri();
                }
            } else {
                String url = track.getUri();
                if (url != null && url.length() > 0) {
                    label = track.getUri();
                }
            }
        }
        return getString(R.string.listening_to, label);
    }
    
    /**
     * Asks SetRingtoneService to install the track at a playlist index as ringtone, notification
     * or alarm sound. The checks run in order: external storage mounted, a playlist present, a
     * valid index, not a live stream, and for a plain ringtone, phone hardware. Each failure shows
     * a long toast and stops there. The outcome comes back as a broadcast to SetRingtoneReceiver.
     */
    private void setRingtone(int position, int type) {
        if (!Environment.MEDIA_MOUNTED
                    .equals(Environment.getExternalStorageState())) {
            Toast.makeText(
                    this,
                    getString(R.string.unable_to_set_no_external_storage,
                            getTypeLabel(type)), Toast.LENGTH_LONG).show();
        } else {
            if (playlist != null) {
                AudioItem item = null;
                if (playlist.isValidIndex(position)) {
                    item = playlist.getItem(position);
                }
                if (item != null) {
                    if (item.getMediaType().isLiveStream()) {
                        Toast.makeText(
                                this,
                                getString(R.string.unable_to_set_live_stream,
                                        getTypeLabel(type)), Toast.LENGTH_LONG)
                                .show();
                    } else {
                        // Only TYPE_RINGTONE needs telephony; notification and alarm sounds are
                        // still allowed on devices without a phone.
                        if (!isPhone()
                                && type == RingtoneManager.TYPE_RINGTONE) {
                            Toast.makeText(this,
                                    R.string.unable_to_set_ringtone_on_wifi,
                                    Toast.LENGTH_LONG).show();
                        } else {
                            // The service receives the item, the playlist folder and the ringtone
                            // type as extras.
                            Intent ringtoneIntent = new Intent(this,
                                    SetRingtoneService.class);
                            ringtoneIntent.putExtra(
                                    "com.weldenia.ghinwa2016.SetRingtoneService.AUDIO_ITEM", item);
                            ringtoneIntent.putExtra(
                                    "com.weldenia.ghinwa2016.SetRingtoneService.AUDIO_FOLDER",
                                    playlist.getFolder());
                            ringtoneIntent.putExtra(
                                    "com.weldenia.ghinwa2016.SetRingtoneService.RINGTONE_TYPE",
                                    type);
                            startService(ringtoneIntent);
                        }
                    }
                } else {
                    Toast.makeText(this,
                            R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist,
                        Toast.LENGTH_LONG)
                        .show();
            }
        }
    }
    
    /**
     * Asks the playlist manager to load the saved playlist file, passing how old the saved copy
     * may be. The reply arrives through PlaylistManagerReceiver: a loaded playlist replaces the
     * current one, and a not-loaded reply leads to expandPlaylist.
     */
    private void requestPlaylistLoad(long maxAgeMilliSecs) {
        Intent loadIntent = new Intent(
                "com.weldenia.ghinwa2016.Audio63260.PlaylistManager.action.LOAD",
                null, this, Audio63260_PlaylistManager.class);
        loadIntent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.FILENAME",
                "Audio63260_playlist.json");
        loadIntent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.MAX_AGE_MILLISECS",
                maxAgeMilliSecs);
        startService(loadIntent);
    }
    
    /**
     * Points the list at the current playlist. It creates the adapter on first use and otherwise
     * swaps the adapter's playlist in place, then restores the scroll position that savePosition
     * stored. The restore runs on getListView(); the argument only has to be non-null.
     */
    void updatePlaylistView(ListView list) {
        if (list != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this,
                        playlist, R.layout.audio_list_row_audio63260));
            } else {
                PlaylistAdapter adapter = ((PlaylistAdapter) getListAdapter());
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            // Both stored values default to 0, so a first run starts at the top of the list.
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int index = prefs.getInt(LIST_INDEX, 0);
                int top = prefs.getInt(LIST_TOP, 0);
                getListView().setSelectionFromTop(index, top);
            }
            // needsRefresh starts the first track only when the service is idle, or paused on
            // another playlist. It is cleared only once a service is present, so without one the
            // check is kept for a later call.
            if (needsRefresh && playlist != null) {
                if (audioService != null) {
                    boolean playingThis = playlist
                            .matches(audioService.getPlaylist());
                    if (audioService.isIdle()
                            || (audioService.isPaused() && !playingThis)) {
                        playTrack(0);
                    }
                    needsRefresh = false;
                }
            }
        }
    }
    
    // Fills the track info fields from the item and, for streams, the server metadata
    void setTrackInfo(AudioItem item, StreamMetadata metadata) {
        // StreamMetadata.empty() is compared by identity, so only that exact object counts as no
        // metadata; any other instance is formatted, even if its fields are blank.
        if (metadata != null && metadata != StreamMetadata.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0) {
                // With a song title, the track title and the song are separated by a blank line,
                // for example "Radio One", an empty line, then "Artist - Song".
                trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator
                        + metadata.getSongTitle();
            } else {
                trackInfoTitle = item.getTitle();
            }
            // Builds five lines: online or offline, chosen by a non-zero status; current and
            // unique listeners; peak listeners; maximum listeners; and bitrate.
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
        } else {
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }
        // Artist, album and year are always cleared here, so onPrepareDialog hides those three
        // sections for info set by this method.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }
    
    /**
     * Receives finished track info. It clears the running-task and pending-item references, then
     * hands the item and metadata to PlayTrackRunnable3 on the handler, so the follow-up work runs
     * on the UI thread.
     */
    void loadTrackInfo(AudioItem item, StreamMetadata metadata) {
        infoTask = null;
        pendingItem = null;
        if (handler != null) {
            handler.post(new PlayTrackRunnable3(this, item,
                    metadata));
        }
    }
    
    /**
     * Shows the on icon only for SHUFFLE; SEQUENTIAL and any other mode show the off icon. It does
     * nothing when the controls layout has no shuffle indicator.
     */
    private void updateShuffleIndicator(PlaylistMode mode) {
        ImageView indicatorShuffle = (ImageView) findViewById(R.id.indicator_shuffle);
        if (indicatorShuffle != null) {
            switch (mode) {
                case SEQUENTIAL:
                    indicatorShuffle.setImageDrawable(getResources()
                            .getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                    
                case SHUFFLE:
                    indicatorShuffle.setImageDrawable(getResources()
                            .getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;
                    
                default:
                    indicatorShuffle.setImageDrawable(getResources()
                            .getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
            }
        }
    }
    
    /**
     * Applies a playlist mode to both the activity's playlist and the service's, shuffling each
     * one when the mode is SHUFFLE. It then updates the indicator, stores the mode name in the
     * named preferences and toasts the message if it is non-empty.
     */
    private void setPlaylistMode(PlaylistMode newPlaylistMode, String message) {
        if (playlist != null) {
            playlist.setPlaylistMode(newPlaylistMode);
            if (newPlaylistMode == PlaylistMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist servicePlaylist = null;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        }
        if (servicePlaylist != null) {
            servicePlaylist.setPlaylistMode(newPlaylistMode);
            if (newPlaylistMode == PlaylistMode.SHUFFLE) {
                // The labelled blocks skip the service-side shuffle when the activity has a
                // playlist whose order the service playlist already shares. With no activity
                // playlist, or a different order, the service playlist is shuffled separately.
                bool1: {
                    if (playlist != null) {
                        bool2: {
                            if (!servicePlaylist.hasSameOrder(playlist)) {
                                break bool2;
                            }
                            break bool1;
                        }
                    }
                    servicePlaylist.shuffle();
                }
            }
        }
        updateShuffleIndicator(newPlaylistMode);
        SharedPreferences sharedPrefs = getSharedPreferences(
                PREFERENCES_NAME, MODE_PRIVATE);
        if (sharedPrefs != null) {
            SharedPreferences.Editor sharedPrefsEdit = sharedPrefs
                    .edit();
            if (sharedPrefsEdit != null) {
                sharedPrefsEdit.putString(PLAYLIST_MODE,
                        newPlaylistMode.name());
                // commit writes the change synchronously and returns once it is stored.
                sharedPrefsEdit.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }
    
    /**
     * Picks the off, one-track or all-tracks icon; an unknown mode falls back to off.
     */
    private void updateRepeatIndicator(RepeatMode mode) {
        ImageView indicatorRepeat = (ImageView) findViewById(R.id.indicator_repeat);
        if (indicatorRepeat != null) {
            switch (mode) {
                case OFF:
                    indicatorRepeat.setImageDrawable(getResources()
                            .getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
                    
                case ONE_TRACK:
                    indicatorRepeat.setImageDrawable(getResources()
                            .getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;
                    
                case ALL_TRACKS:
                    indicatorRepeat.setImageDrawable(getResources()
                            .getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;
                    
                default:
                    indicatorRepeat.setImageDrawable(getResources()
                            .getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
            }
        }
    }
    
    /**
     * Sets the repeat mode on the service and on the activity playlist, whichever exist, then
     * updates the icon, stores the mode name and toasts a non-empty message. Unlike
     * setPlaylistMode, it sets the mode on the service itself rather than on the service's
     * playlist.
     */
    private void setRepeatMode(RepeatMode newRepeatMode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(newRepeatMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(newRepeatMode);
        }
        updateRepeatIndicator(newRepeatMode);
        SharedPreferences sharedPrefs = getSharedPreferences(
                PREFERENCES_NAME, MODE_PRIVATE);
        if (sharedPrefs != null) {
            SharedPreferences.Editor sharedPrefsEdit = sharedPrefs
                    .edit();
            if (sharedPrefsEdit != null) {
                sharedPrefsEdit.putString(REPEAT_MODE,
                        newRepeatMode.name());
                sharedPrefsEdit.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }
    
    /**
     * Shows the pause button only when asked to and the service is playing this activity's
     * playlist; in every other case the play button shows. Once both buttons are found, exactly
     * one of them is visible.
     */
    private void updatePlayPauseButtons(boolean showPause) {
        boolean pause = false;
        if (showPause && isPlayingPlaylist()) {
            pause = true;
        }
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (pause) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (pause) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }
    
    // Whether a cached copy of the given URI exists on storage
    boolean isCached(String uri) {
        // Short-circuit order keeps getFilePath from being called without a cache service or with
        // a null or empty URI.
        return cacheService != null && uri != null && uri.length() > 0
                && new File(cacheService.getFilePath(uri)).exists();
    }
    
    /**
     * True only for a non-null value that differs from lastHtml. While lastHtml is null, any
     * non-null URL counts as new; a null URL never does.
     */
    private boolean hasNewHtml(String newHtml) {
        boolean newHtmlFound = false;
        if (newHtml != null && !newHtml.equals(lastHtml)) {
            newHtmlFound = true;
        }
        return newHtmlFound;
    }
    
    // Hands the new playlist to the service, keeping it on the track it is playing
    private void syncServicePlaylist(Playlist newPlaylist) {
        // Does nothing unless both a service and a new playlist are present.
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.validate();
                // When the service's playlist is sameAs the activity's, the index work is skipped
                // and only the player state is copied. Otherwise the new playlist must match the
                // service's, or the method returns without handing anything over.
                if (!servicePlaylist.sameAs(playlist)) {
                    if (!servicePlaylist.matches(newPlaylist)) {
                        return;
                    }
                    // Starts from the service's own index, but trusts it only when the item at
                    // that index is the item being played. Otherwise it looks the playing item up
                    // in the new playlist, first by item and then by URI. If the service's index
                    // is -1 but the playing item sits at 7 in the new playlist, indexOf returns 7.
                    // The result is applied only when isValidIndex accepts it.
                    int trackIndex = servicePlaylist.getCurrentIndex();
                    if (trackIndex == -1
                            || !AudioItem.isSame(servicePlaylist.getItem(trackIndex),
                                    audioService.getCurrentItem())) {
                        AudioItem audioItem = audioService.getCurrentItem();
                        if (audioItem != null) {
                            trackIndex = newPlaylist.indexOf(audioItem);
                            if (trackIndex == -1) {
                                trackIndex = newPlaylist.indexOfUri(audioItem.getUri());
                            }
                        } else {
                            trackIndex = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(trackIndex)) {
                        newPlaylist.setCurrentIndex(trackIndex);
                    }
                }
                // The player state is copied whenever the service has a playlist, even when the
                // index step was skipped.
                newPlaylist.setPlayerState(audioService.getState());
            }
            // The service gets the new playlist even when it held none before, and refresh
            // follows.
            audioService.setPlaylist(newPlaylist);
            audioService.refresh();
        }
    }
    
    /**
     * Ignores null or empty messages.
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
     * Starts playback at one playlist index. It marks the index current on the activity playlist,
     * takes the track from the list adapter, hands the playlist to the service and sends the play
     * action with TRACK_INDEX. The adapter must already be set, because getListAdapter() is used
     * before any check. Nothing is sent without a service or without a track at that position.
     */
    void playTrack(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }
        AudioItem track = (AudioItem) getListAdapter()
                .getItem(position);
        if (track != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.refresh();
                // Auto-resume is switched off before the explicit play request is sent.
                audioService.setAutoResume(false);
                Intent current = new Intent(audioService.getPlayAction(), null,
                        this, audioService.getClass());
                current.putExtra("com.weldenia.ghinwa2016.extra.TRACK_INDEX", position);
                startService(current);
                // Dropping the cached title view makes the next updateSeekBar re-read the
                // now-playing text.
                trackTitleView = null;
                // Binding here covers a click that arrives before the connection is up. Once
                // connected, the seek bar is refreshed straight away.
                if (!serviceConnected) {
                    bindRequested = true;
                    bindService(current, serviceConnection,
                            Context.BIND_AUTO_CREATE);
                } else {
                    updateSeekBar();
                }
            }
        }
    }
    
    /**
     * Maps a RingtoneManager type to its label. Callers pass only the three ringtone types, and
     * any other value throws IllegalArgumentException.
     */
    private String getTypeLabel(int type) {
        String label;
        switch (type) {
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
     * Time labels are looked up lazily and cached; a layout without them is silently ignored.
     */
    private void setTotalTime(String time) {
        if (timeTotalView == null) {
            timeTotalView = (TextView) findViewById(R.id.time_total);
        }
        if (timeTotalView != null) {
            timeTotalView.setText(time);
        }
    }
    
    final void setCurrentTime(String time) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(time);
        }
    }

    /**
     * Asks the playlist manager to expand the playlist from its resource arrays. The builder
     * result is put in the manager's static current-playlist slot before the EXPAND intent is
     * sent. The intent carries the four array ids, the file name and a save-after-expanding flag.
     * The refresh spinner then shows until PLAYLIST_EXPANDED or an expand error arrives. If the
     * builder returns null, a toast reports it and the list is redrawn from the existing playlist.
     */
    final void expandPlaylist() {
        Intent expandIntent = new Intent("com.weldenia.ghinwa2016.Audio63260.PlaylistManager.action.EXPAND",
                null, getApplicationContext(),
                Audio63260_PlaylistManager.class);
        
        Playlist newPlaylist;
        PlaylistExpander expander = new PlaylistExpander(this);
        newPlaylist = expander.setName("Audio63260/playlist_469901_499528_63260")
                .setSource(PlaylistSource.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(getRepeatMode()).setOwner(getClass().getName())
                .build();
        if (newPlaylist != null) {
            Audio63260_PlaylistManager.setCurrentPlaylist(newPlaylist);
            expandIntent.putExtra(
                    "com.weldenia.ghinwa2016.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Audio63260_track_files);
            expandIntent.putExtra(
                    "com.weldenia.ghinwa2016.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Audio63260_track_titles);
            expandIntent.putExtra(
                    "com.weldenia.ghinwa2016.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Audio63260_track_descriptions);
            expandIntent.putExtra(
                    "com.weldenia.ghinwa2016.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Audio63260_track_types);
            expandIntent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.FILENAME",
                    "Audio63260_playlist.json");
            expandIntent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                    true);
            startService(expandIntent);
            showProgress();
        } else {
            Toast.makeText(this,
                    R.string.unable_to_expand_playlist, Toast.LENGTH_LONG)
                    .show();
            updatePlaylistView(getListView());
        }
    }
    
    /**
     * Records the text in statusText even when the view is missing, so it still reaches the saved
     * state.
     */
    final void setTrackTitle(String title) {
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }
    
    /**
     * Reads the stored repeat mode, defaulting to OFF. The stored name must match a RepeatMode
     * constant, since valueOf throws otherwise. The fallback to the playlist's or the service's
     * mode is used only when no preferences object is returned.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode newRepeatMode = null;
        SharedPreferences sharedPrefs = getSharedPreferences(
                PREFERENCES_NAME, MODE_PRIVATE);
        if (sharedPrefs != null) {
            newRepeatMode = RepeatMode.valueOf(sharedPrefs
                    .getString(REPEAT_MODE, RepeatMode.OFF.name()));
        }
        if (newRepeatMode == null) {
            if (playlist != null) {
                newRepeatMode = playlist.getRepeatMode();
            } else if (audioService != null) {
                newRepeatMode = audioService.getRepeatMode();
            } else {
                newRepeatMode = RepeatMode.OFF;
            }
        }
        return newRepeatMode;
    }
    
    /**
     * Reads the stored playlist mode, defaulting to SEQUENTIAL. The stored name must match a
     * PlaylistMode constant, since valueOf throws otherwise. The fallback to the playlist's or the
     * service's mode is used only when no preferences object is returned.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode newPlaylistMode = null;
        SharedPreferences sharedPrefs = getSharedPreferences(
                PREFERENCES_NAME, MODE_PRIVATE);
        if (sharedPrefs != null) {
            newPlaylistMode = PlaylistMode.valueOf(sharedPrefs
                    .getString(PLAYLIST_MODE, PlaylistMode.SEQUENTIAL.name()));
        }
        if (newPlaylistMode == null) {
            if (playlist != null) {
                newPlaylistMode = playlist.getPlaylistMode();
            } else if (audioService != null) {
                newPlaylistMode = audioService.getPlaylistMode();
            } else {
                newPlaylistMode = PlaylistMode.SEQUENTIAL;
            }
        }
        return newPlaylistMode;
    }
    
    /**
     * Stores the first visible row and its top pixel offset, plus the playlist's player state and
     * current index. With row 12 scrolled 30 px above the top, it saves 12 and -30, and
     * updatePlaylistView later calls setSelectionFromTop(12, -30). With no child views the offset
     * saved is 0.
     */
    private void savePosition() {
        int index = getListView().getFirstVisiblePosition();
        View top = getListView().getChildAt(0);
        int value = top == null ? 0 : top.getTop();
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            if (edit != null) {
                edit.putInt(LIST_INDEX, index);
                edit.putInt(LIST_TOP, value);
                if (playlist != null) {
                    edit.putString(PLAYER_STATE, playlist.getPlayerState().name());
                    edit.putInt(CURRENT_TRACK, playlist.getCurrentIndex());
                }
                edit.commit();
            }
        }
    }

    /**
     * True only when both a service and an activity playlist exist and the two match; most UI
     * updates are gated on this check.
     */
    final boolean isPlayingPlaylist() {
        boolean check = false;
        if (audioService != null && playlist != null) {
            check = playlist.matches(audioService
                    .getPlaylist());
        }
        return check;
    }
    
    /**
     * Does nothing until the current-time view has been looked up. After stopping the ticker it
     * leaves the time label visible.
     */
    private void stopProgressTicker() {
        if (controlsHelper != null && timeCurrentView != null) {
            controlsHelper.stop();
            timeCurrentView.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Counts the device as a phone when it reports any phone type other than NONE, and also when
     * no TelephonyManager is returned.
     */
    private boolean isPhone() {
        boolean success = false;
        TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (telephony == null || telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
            success = true;
        }
        return success;
    }
    
    /**
     * Builds the text shared from the action bar. While the service has a track, it uses the
     * service's now-playing text (unless that is the no_track string), plus the URI when the item
     * shows it. Otherwise it uses the label of the activity playlist's current item. If the text
     * is still empty, it names the theme. For now-playing "Song" on a track that shows its URI,
     * the text is listening_to formatted with "Song", a space, then the URI.
     */
    private Intent createShareIntent() {
        String track = NO_TRACK;
        if (audioService != null && audioService.hasTrack()) {
            String title = audioService.getNowPlayingText();
            if (title != null && title.length() > 0
                    && !title.equals(getString(R.string.no_track))) {
                track = getString(R.string.listening_to, title);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.showsUri()) {
                if (track.length() > 0) {
                    track += " ";
                }
                track += item.getUri();
            }
        } else if (playlist != null) {
            int index = playlist.getCurrentIndex();
            if (index != -1) {
                track = getTrackLabel(playlist.getCurrentItem());
            }
        }
        if (track.length() == 0) {
            track = getString(R.string.listening_to, ThemeHelper.getThemeName(this, themeId));
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, track);
        return intent;
    }
    
    /**
     * Shows the spinner in the refresh item now, or marks it pending when the menu is not built
     * yet.
     */
    private void showProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else {
            progressPending = true;
        }
    }
    
    /**
     * Returns the seek bar to 0 and the current time to 0:00, finding the seek bar first if
     * needed.
     */
    private void resetSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }
    
    /**
     * Clears both the visible spinner and any pending request for one.
     */
    final void hideProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        progressPending = false;
    }

    /**
     * Refreshes the seek bar and time labels from the service. It finds the seek bar again on each
     * call, and enables it only while the service plays this activity's playlist; otherwise it
     * disables it. A position or duration of -1 shows as 0:00. While the service is playing, it
     * posts progressRunnable to run one second later.
     */
    @SuppressWarnings("boxing")
    final void updateSeekBar() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isPlayingPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.hasTrack()) {
                    seekBar.setMax(audioService.getDuration());
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int seekPosition = audioService.getPosition();
                    if (seekPosition != -1) {
                        seekBar.setProgress(seekPosition);
                        setCurrentTime(TimeFormatter.format(seekPosition));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }

                    int duration = audioService.getDuration();
                    if (duration != -1) {
                        setTotalTime(TimeFormatter.format(duration));
                    } else {
                        setTotalTime("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressRunnable, 1000);
                    }
                }  else {
                    seekBar.setProgress(0);
                }
                // Installs the seek listener again on each refresh, then matches the play/pause
                // buttons to whether the service is playing.
                SeekBar.OnSeekBarChangeListener listener = new ProgressSeekListener3(this);
                seekBar.setOnSeekBarChangeListener(listener);
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
            }
        }
    }
    
    /**
     * Puts the activity playlist in the manager's static slot, then sends SAVE for the same file
     * name the load and expand requests use.
     */
    final void savePlaylist() {
        Intent saveIntent = new Intent("com.weldenia.ghinwa2016.Audio63260.PlaylistManager.action.SAVE", null,
                this, Audio63260_PlaylistManager.class);
        saveIntent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.FILENAME", "Audio63260_playlist.json");
        Audio63260_PlaylistManager.setCurrentPlaylist(playlist);
        startService(saveIntent);
    }
    
    void startProgressTicker() {
        if (controlsHelper != null) {
            controlsHelper.start();
        }
    }
    
    /**
     * Redraws both indicator icons from the stored modes.
     */
    void updateIndicators() {
        updateShuffleIndicator(getPlaylistMode());
        updateRepeatIndicator(getRepeatMode());
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    public void onBackPressed() {
        // The hook runs before super, which may finish the activity.
        ActivityHooks.onBackPressed(this);
        super.onBackPressed();
    }
    
    /**
     * Handles the control buttons by view id. Play hands the activity playlist to the service and
     * starts at its current index, or at 0 without a playlist. Pause and stop just send the
     * service's action. Previous and next go to the service while it plays this playlist;
     * otherwise they only move the activity playlist's cursor and redraw the list, so nothing
     * starts playing.
     */
    @SuppressWarnings("boxing")
    @Override
    public void onClick(View view) {
        if (view != null) {
            int buttonId = view.getId();
            if (buttonId == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
                    Intent play = new Intent(
                            audioService.getPlayAction(), null, this,
                            audioService.getClass());
                    int startTrack = playlist != null ? playlist
                            .getCurrentIndex() : 0;
                    play.putExtra("com.weldenia.ghinwa2016.extra.TRACK_INDEX", startTrack);
                    play.putExtra("com.weldenia.ghinwa2016.extra.PLAYER_TYPE", 0);
                    startService(play);
                }
            } else if (buttonId == R.id.pause) {
                if (audioService != null) {
                    Intent pause = new Intent(audioService.getPauseAction(),
                            null, this, audioService.getClass());
                    startService(pause);
                }
            } else if (buttonId == R.id.stop) {
                if (audioService != null) {
                    Intent stop = new Intent(audioService.getStopAction(), null,
                            this, audioService.getClass());
                    startService(stop);
                }
            } else if (buttonId == R.id.prev) {
                if (isPlayingPlaylist()) {
                    Intent previous = new Intent(
                            audioService.getPreviousAction(), null, this,
                            audioService.getClass());
                    startService(previous);
                } else {
                    if (playlist != null) {
                        playlist.previous();
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                    }
                }
            } else if (buttonId == R.id.next) {
                if (isPlayingPlaylist()) {
                    Intent next = new Intent(audioService.getNextAction(),
                            null, this, audioService.getClass());
                    startService(next);
                } else {
                    if (playlist != null) {
                        playlist.next(AdvanceReason.MANUAL);
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                    }
                }
            } else if (buttonId == R.id.indicator_shuffle_box) {
                // Shuffle toggles: SEQUENTIAL becomes SHUFFLE, and any other mode becomes
                // SEQUENTIAL, each with its own toast.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (buttonId == R.id.indicator_repeat_box) {
                // Repeat cycles from OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast
                // for each step.
                RepeatMode curRepeatMode = getRepeatMode();
                switch (curRepeatMode) {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                }
            }
            return;
        }
    }
    
    /**
     * The menu item id carries the list position recorded by onCreateContextMenu; -1 goes to the
     * superclass. listOffset turns the position into a playlist index, and the group id picks the
     * action. Unknown groups return the superclass's result directly.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean result = true;
        int position = item.getItemId();
        if (position != -1) {
            position += listOffset;
            switch (item.getGroupId()) {
                case REQUEST_CODE_PHONE_RINGTONE:
                    if (ringtoneEnabled) {
                        setRingtone(position, RingtoneManager.TYPE_RINGTONE);
                    }
                break;
                
                case REQUEST_CODE_NOTIFICATION_SOUND:
                    if (notificationEnabled) {
                        setRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                    }
                break;
                case REQUEST_CODE_ALARM_SOUND:
                    if (alarmEnabled) {
                        setRingtone(position, RingtoneManager.TYPE_ALARM);
                    }
                break;
                // Shares the chosen track's label as plain text, falling back to the theme name
                // when the label is empty.
                case REQUEST_CODE_SHARE:
                    if (shareEnabled) { 
                        Intent shareIntent = null;
                        if (playlist != null) {
                            AudioItem item1 = playlist.getItem(position);
                            if (item1 != null) {
                                String track = getTrackLabel(item1);
                                if (track.length() == 0) {
                                    track = getString(R.string.listening_to, ThemeHelper.getThemeName(this, themeId));
                                }
                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, track);
                            } else {
                                Toast.makeText(this,
                                        R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist,
                                    Toast.LENGTH_LONG).show();
                        }
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                break;
                // Deletes the cached copy through the bound cache service, or by starting that
                // service with a DELETE intent when it is not bound.
                case CONTEXT_MENU_DELETE_CACHED_FILE:
                    if (playlist != null) {
                        AudioItem track = playlist.getItem(position);
                        if (track != null) {
                            if (cacheService != null) {
                                cacheService.deleteCachedFile(track
                                    .getUri());
                            } else {
                                Intent cacheIntent = new Intent(
                                    "com.weldenia.ghinwa2016.AudioCache.action.DELETE", null,
                                    getApplicationContext(),
                                    AudioCacheService.class);
                                cacheIntent.putExtra("com.weldenia.ghinwa2016.extra.FROM_URI",
                                    track.getUri());
                                startService(cacheIntent);
                            }
                        }
                    }
                break;
                // Cancelling needs the bound cache service; with none bound, the selection is
                // ignored.
                case CONTEXT_MENU_CANCEL_DOWNLOAD:
                    if (playlist != null) {
                        if (cacheService != null) {
                            AudioItem track = playlist.getItem(position);
                            if (track != null) {
                                cacheService.cancelDownload(track.getUri());
                            }
                        }
                    }
                break;
                // Downloads a downloadable, non-live track with autoplay set. The third
                // startDownload argument and the AUTOPLAY extra are both true here and both false
                // in the plain download case below.
                case CONTEXT_MENU_PLAY_WHEN_DOWNLOADED:
                    if (playlist != null) {
                        AudioItem track = playlist.getItem(position);
                        if (track != null && track.isDownloadable() && !track.getMediaType().isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.startDownload(track
                                    .getUri(), false, true);
                            } else {
                                Intent cacheIntent = new Intent(
                                    "com.weldenia.ghinwa2016.AudioCache.action.DOWNLOAD", null,
                                    getApplicationContext(),
                                    AudioCacheService.class);
                                cacheIntent.putExtra("com.weldenia.ghinwa2016.extra.FROM_URI",
                                        track.getUri());
                                cacheIntent.putExtra("com.weldenia.ghinwa2016.extra.AUTOPLAY",
                                        true);
                                startService(cacheIntent);
                            }
                        }
                    }
                break;
                case CONTEXT_MENU_DOWNLOAD:
                    if (playlist != null) {
                        AudioItem track = playlist.getItem(position);
                        if (track != null && track.isDownloadable() && !track.getMediaType().isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.startDownload(track
                                    .getUri(), false, false);
                            } else {
                                Intent cacheIntent = new Intent(
                                    "com.weldenia.ghinwa2016.AudioCache.action.DOWNLOAD", null,
                                    getApplicationContext(),
                                    AudioCacheService.class);
                                cacheIntent.putExtra("com.weldenia.ghinwa2016.extra.FROM_URI",
                                        track.getUri());
                                cacheIntent.putExtra("com.weldenia.ghinwa2016.extra.AUTOPLAY",
                                        false);
                                startService(cacheIntent);
                            }
                        }
                    }
                break;
                // Resets a track's saved position. For the track the service is playing from this
                // playlist, it seeks to 0 and clears the cached progress. For any other track it
                // only clears the cached progress, which needs the bound cache service. The list
                // is redrawn only when something was reset.
                case CONTEXT_MENU_RESET_POSITION:
                    if (audioService != null) {
                        boolean reset = false;
                        if (playlist != null) {
                            boolean isCurrent;
                            if (playlist
                                    .matches(audioService.getPlaylist())
                                    && playlist.isCurrentIndex(position)) {
                                isCurrent = true;
                            } else {
                                isCurrent = false;
                            }
                            if (isCurrent) {
                                audioService.refresh();
                                audioService.setAutoResume(false);
                                audioService.seekTo(0);
                                if (cacheService != null) {
                                    cacheService.setProgress(playlist.getUri(position), 0);
                                }
                                reset = true;
                            } else {
                                if (cacheService != null) {
                                    cacheService.setProgress(playlist.getUri(position), 0);
                                    reset = true;
                                }
                            }
                            if (reset) {
                                BaseAdapter adapter = (BaseAdapter) getListAdapter();
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }
                break;
                case CONTEXT_MENU_PLAY:
                    playTrack(position);
                break;
                case CONTEXT_MENU_PLAY_ALTERNATE:
                    playTrack(position);
                break;
                // Pause and stop act only on the service's current track of this playlist; other
                // positions are ignored.
                case CONTEXT_MENU_PAUSE:
                    if (audioService != null && playlist != null) {
                        boolean isCurrent;
                        if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                            isCurrent = true;
                        } else {
                            isCurrent = false;
                        }
                        if (isCurrent) {
                            audioService.refresh();
                            audioService.setAutoResume(false);
                            Intent pause = new Intent(audioService.getPauseAction(), null,
                                    this, audioService.getClass());
                            startService(pause);
                        }
                    }
                break;
                case CONTEXT_MENU_STOP:
                    if (audioService != null && playlist != null) {
                        boolean isCurrent;
                        if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                            isCurrent = true;
                        } else {
                            isCurrent = false;
                        }
                        if (isCurrent) {
                            audioService.refresh();
                            audioService.setAutoResume(false);
                            Intent stop = new Intent(audioService.getStopAction(), null, this,
                                    audioService.getClass());
                            startService(stop);
                        }
                    }
                break;
                // Records the track and shows the progress dialog; onPrepareDialog for that dialog
                // then starts the fetch.
                case CONTEXT_MENU_TRACK_INFO:
                    if (playlist != null) {
                        final AudioItem track = playlist.getItem(position);
                        if (track != null) {
                            StreamType trackStreamType = track.getMediaType();
                            trackStreamType.isLiveStream();
                            pendingItem = track;
                            showDialog(DIALOG_TRACK_INFO_PROGRESS);
                        }
                    }
                break;
                default:
                    return super.onContextItemSelected(item);
            }
        } else {
            result = super.onContextItemSelected(item);
        }
        return result;
    }
    
    /**
     * Builds the screen, wires the controls, applies the theme and restores saved state, then
     * decides where the playlist comes from: the playlist manager or the resource arrays directly.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        ViewStub controlsStub = (ViewStub) this
                .findViewById(R.id.music_controls);
        if (controlsStub != null) {
            controlsStub.setLayoutResource(R.layout.music_controls);
            // With NO_ID, the inflated root keeps the id from its own layout instead of taking a
            // new one.
            controlsStub.setInflatedId(View.NO_ID);
            View controlsView = controlsStub.inflate();
            if (controlsView == null) {
                controlsStub.setVisibility(View.GONE);
            } else {
                TextView title = (TextView) controlsView.findViewById(
                        R.id.track_title);
                if (title != null) {
                    // An invalid colour string throws IllegalArgumentException; the title then
                    // keeps its layout colour.
                    try {
                        title.setTextColor(ColorParser.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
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
    	if (themeId == -1) {
            themeId = ThemeHelper.getThemeId(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ThemeHelper.setupActionBar(actionBar, false, themeHelper.shouldUseHomeAsUp(this,
                    "classic"));
            ThemeHelper.applyTheme(this, actionBar, themeId);
        }
        ListView listView = getListView();
        registerForContextMenu(listView);
        backgroundImage = (ImageView) findViewById(
                R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.setImage(backgroundImage, getResources(), R.drawable.audio63260_background_image);
        }
        boolean restoreState = false;
        // Restores the title, the spinner and refresh flags, and the track-info dialog state.
        // restoreState becomes true when the info dialog was showing or a fetch was pending.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState
                    .getBoolean(SHOWING_TRACK_INFO);
            restoreState = showingTrackInfo;
            lastHtml = savedInstanceState.getString(LAST_BAD_7_HTML);
            String val = "got mLastBad7Html: " + lastHtml;
            pendingItem = (AudioItem) savedInstanceState.getParcelable(GETTING_TRACK_INFO);
            if (pendingItem != null) {
                restoreState = true;
            }
            trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE);
            trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM);
            trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST);
            trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR);
            trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST);
            trackInfoDescription = savedInstanceState
                    .getString(TRACK_INFO_DESCRIPTION);
            trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLL_Y, 0);
            statusText = savedInstanceState.getString(STATUS_TEXT);
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            progressPending = savedInstanceState
                    .getBoolean(START_PROGRESS_WHEN_ACTION_READY);
            refreshPending = savedInstanceState
                    .getBoolean(NEED_REFRESH_ACTION);
            playlistExpandable = savedInstanceState
                    .getBoolean(PLAYLIST_IS_EXPANDABLE);
        }
        needsRefresh = false;
        // When the manager is idle, an expandable playlist is loaded from the saved file through
        // the manager, with the refresh item enabled. Otherwise the playlist is built here from
        // the four resource arrays and shown at once.
        if (!Audio63260_PlaylistManager
                .isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio63260_track_types,
                    R.array.Audio63260_track_files);
            if (playlistExpandable) {
                refreshPending = true;
                // The 24-hour age limit is passed only on a plain start; while a track-info dialog
                // is being restored, the limit is 0.
                long maxAge = 0L;
                if (!showingTrackInfo && !restoreState) {
                    maxAge = PODCAST_EXPIRATION_MILLISECS;
                }
                requestPlaylistLoad(maxAge);
            } else {
                PlaylistExpander expander = new PlaylistExpander(this);
                playlist = expander.setName("Audio63260/playlist_469901_499528_63260")
                        .setTracks(this,
                                R.array.Audio63260_track_files,
                                R.array.Audio63260_track_titles,
                                R.array.Audio63260_track_descriptions,
                                R.array.Audio63260_track_types).setSource(PlaylistSource.AUTOMATIC)
                        .setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(getRepeatMode()).setOwner(getClass().getName())
                        .build();
                updatePlaylistView(listView);
            }
        } else {
            // While the manager is already loading or expanding, only a fresh start recomputes the
            // expandable flag. The spinner is shown if an expansion is under way, and the result
            // arrives later through PlaylistManagerReceiver.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist
                        .isExpandable(this, R.array.Audio63260_track_types,
                                R.array.Audio63260_track_files);
                refreshPending = playlistExpandable;
            }
            if (Audio63260_PlaylistManager
                    .isExpanding(this)) {
                showProgress();
            }
        }
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityHooks.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
        WindowHelper.apply(this);
        // "window" is the value of Context.WINDOW_SERVICE.
        Display display = ((WindowManager) getSystemService("window"))
                .getDefaultDisplay();
        if (display != null) {
            rotation = display.getRotation();
        }
    }
    
    /**
     * For a valid playlist position, adds a track-info entry when the item exists, then ringtone
     * (phones only), notification, alarm and share entries as enabled. Each item id is the raw
     * list position, to which onContextItemSelected adds listOffset. An invalid position leaves
     * the menu with only what the superclass added.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int position = info.position + listOffset;
        if (playlist != null) {
            if (playlist.isValidIndex(position)) {
                AudioItem item = playlist.getItem(position);
                if (item != null) {
                    menu.setHeaderTitle(item.getTitle());
                    menu.add(CONTEXT_MENU_TRACK_INFO, info.position, 0,
                            R.string.audio_context_menu_track_info);
                } else {
                    menu.setHeaderTitle(R.string.audio_context_menu_title);
                }
                if (ringtoneEnabled && isPhone()) {
                    menu.add(REQUEST_CODE_PHONE_RINGTONE, info.position, 0,
                            R.string.audio_context_menu_ringtone);
                }
                if (notificationEnabled) {
                    menu.add(REQUEST_CODE_NOTIFICATION_SOUND, info.position,
                            0, R.string.audio_context_menu_notification_sound);
                }
                if (alarmEnabled) {
                    menu.add(REQUEST_CODE_ALARM_SOUND, info.position, 0,
                            R.string.audio_context_menu_alarm_sound);
                }
                if (shareEnabled) {
                    menu.add(REQUEST_CODE_SHARE, info.position, 0,
                            R.string.audio_context_menu_share);
                }
            }
        }
    }
    
    /**
     * The progress dialog is indeterminate and gets a CancelTaskListener for cancellation. The
     * info dialog keeps its inflated view in trackInfoView for onPrepareDialog, and gives touching
     * outside and the OK button their own listeners.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DIALOG_ABOUT:
                dialog = AboutDialog.createAboutDialog(this);
                break;
            
            case DIALOG_TRACK_INFO_PROGRESS:
                ProgressDialog d = new ProgressDialog(this);
                dialog = d; 
                d.setMessage(getString(R.string.getting_track_info));
                d.setIndeterminate(true);
                DialogInterface.OnCancelListener cancelListener
                        = new CancelTaskListener(this);
                d.setOnCancelListener(cancelListener);
                break;
            
            case DIALOG_TRACK_INFO:
                LayoutInflater factory = LayoutInflater.from(this);
                trackInfoView = factory.inflate(R.layout.audio_track_info, null);
                DialogInterface.OnCancelListener touchOutsideListener
                        = new DialogCancelListener4(this);
                DialogInterface.OnClickListener okListener = new DialogClickListener3(this);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.track_info_dialog_title);
                builder.setView(trackInfoView);
                builder.setPositiveButton(android.R.string.ok, okListener);
                builder.setOnCancelListener(touchOutsideListener);
                dialog = builder.create();
                break;
            
            default:
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }
    
    /**
     * Inflates the audio menu, then the default menu. The share provider gets an intent built now,
     * so its text reflects the state when the menu is created. The refresh item is kept only while
     * refreshPending is set, and a spinner requested earlier is shown on it here.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        MenuItem shareItem = null;
        if (shareVisible) {
            shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider provider = (ShareActionProvider) shareItem
                        .getActionProvider();
                if (provider != null) {
                    provider.setShareHistoryFileName("share_history.xml");
                    provider.setShareIntent(createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);
        if (refreshPending) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressPending) {
                showProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }
    
    /**
     * Cancels the info task with interruption and drops the service, the pending item and the
     * background image. The image's drawables are cleared before the reference goes.
     */
    @Override
    protected void onDestroy() {
        ActivityHooks.onDestroy(this);
        super.onDestroy();
        AudioService retainedService = audioService;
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
     * Converts the clicked row to a playlist index and plays it; negative indexes are ignored.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        int track = position + listOffset;
        if (track >= 0) {
            playTrack(track);
        }
        super.onListItemClick(l, v, position, id);
    }
    
    /**
     * A false result means not handled here, and the item then goes to ThemeHelper and, failing
     * that, to the superclass. The shuffle items set false after changing the mode, so they pass
     * on too; the repeat items pass on only when there is no playlist.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.stop:
                Intent stop;
                if (audioService != null) {
                    stop = new Intent(audioService.getStopAction(), null,
                            this, audioService.getClass());
                    startService(stop);
                }
            break;
            case R.id.refresh:
                savePosition();
                expandPlaylist();
            break;
            case R.id.share:
                Intent shareIntent = createShareIntent();
                startActivity(shareIntent);
            break;
            case R.id.shuffle_mode_on:
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                result = false;
            break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                result = false;
            break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                } else {
                    result = false;
                }
            break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                } else {
                    result = false;
                }
            break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                } else {
                    result = false;
                }
            break;
            // Scrolls to the playing track when the service plays this playlist and returns true
            // at once. Otherwise a toast says there is no current track, and the item still counts
            // as handled.
            case R.id.goto_current_track:
                if (playlist != null) {
                    AudioService currentService = audioService;
                    if (isPlayingPlaylist() && currentService.getCurrentItem() != null) {
                        getListView().setSelection(playlist.indexOfUri(currentService.getCurrentItem().getUri()));
                        return true;
                    }
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            break;
            default:
                result = false;
        }
        if (!result && !ThemeHelper.handleOptionsItem(this, item)) {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }
    
    /**
     * Saves the list position and the playlist's index and state each time the activity leaves the
     * foreground.
     */
    @Override
    protected void onPause() {
        ActivityHooks.onPause(this);
        super.onPause();
        savePosition();
        stopping = false;
    }
    
    /**
     * Runs each time a dialog is shown. For the info dialog it writes the stored fields into the
     * view and hides each section whose text is null or empty. For the progress dialog it starts
     * fetching info for pendingItem.
     */
    @SuppressWarnings("boxing")
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        View artistHeading = null;
        View artistLine = null;
        TextView artistText = null;
        View albumHeading = null;
        View albumLine = null;
        TextView albumText = null;
        View yearHeading = null;
        View yearLine = null;
        TextView yearText = null;
        View shoutcastHeading = null;
        View shoutcastLine = null;
        TextView shoutcastText = null;
        View descriptionHeading = null;
        View descriptionLine = null;
        TextView descriptionText = null;
        // The info view is filled only while showingTrackInfo is set and the view exists.
        if (id == DIALOG_TRACK_INFO) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleText = (TextView) trackInfoView
                        .findViewById(R.id.title_text);
                if (titleText != null) {
                    // A null or empty title shows the track_has_no_title string instead.
                    if (trackInfoTitle != null
                            && trackInfoTitle.length() > 0) {
                        titleText.setText(trackInfoTitle);
                    } else {
                        String noTitleText = getString(R.string.track_has_no_title);
                        titleText.setText(noTitleText);
                    }
                }
                artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                artistLine = trackInfoView.findViewById(R.id.artist_line);
                artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                // Each section's heading, divider line and text share one visibility, so a missing
                // value hides all three.
                if (trackInfoArtist != null
                    && trackInfoArtist.length() > 0) {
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
                albumHeading = trackInfoView.findViewById(R.id.album_heading);
                albumLine = trackInfoView.findViewById(R.id.album_line);
                albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null
                    && trackInfoAlbum.length() > 0) {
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
                yearHeading = trackInfoView.findViewById(R.id.year_heading);
                yearLine = trackInfoView.findViewById(R.id.year_line);
                yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null
                    && trackInfoYear.length() > 0) {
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
                shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null
                    && trackInfoShoutcast.length() > 0) {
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
                descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                descriptionLine = trackInfoView.findViewById(R.id.description_line);
                descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null
                                && trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);
                        ScrollView scroller = (ScrollView) trackInfoView
                                .findViewById(R.id.scrollview);
                        if (scroller != null) {
                            // The scroll restore is posted, so it runs after the description has
                            // been laid out.
                            scroller.post(new ScrollToPositionRunnable4(
                                    this, scroller));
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
        } else if (id == DIALOG_TRACK_INFO_PROGRESS) {
            AudioItem track = pendingItem;
            if (track != null) {
                StreamType type = track.getMediaType();
                // For a live stream, the info task runs only when the URL differs from lastHtml;
                // otherwise empty metadata goes straight to loadTrackInfo.
                if (type.isLiveStream()) {
                    String url = track.getUri();
                    if (hasNewHtml(url)) {
                        pendingItem = track;
                        TrackErrorCallback callback = new TrackErrorCallback(this, track);
                        UrlInfoTask infoTask = new UrlInfoTask(callback);
                        this.infoTask = infoTask;
                        infoTask.execute(track.getUri());                        
                    } else {
                        StreamMetadata metadata = StreamMetadata.empty();
                        loadTrackInfo(track, metadata);
                    }
                } else {
                    // Other tracks get a LoadTrackCallback. Bundled assets are read through a file
                    // descriptor, and anything else by URI.
                    pendingItem = track;
                    LoadTrackCallback callback = new LoadTrackCallback(this, track);
                    if (track.isAsset()) {
                        MetadataLoadTask loadTask = new MetadataLoadTask(callback); 
                        infoTask = loadTask;
                        try {
                            String trackUrl = track.getUri();
                            // Assets live under the playlist folder: folder "audio" and URI
                            // "a.mp3" open "audio/a.mp3". With no folder, or an empty one, the URI
                            // is opened as is.
                            String prefix = playlist != null ? playlist.getFolder() : null;
                            if (prefix != null && prefix.length() > 0) {
                                trackUrl = prefix + "/" + trackUrl;
                            }
                            AssetFileDescriptor trackFd = getAssets().openFd(trackUrl);
                            loadTask.execute(trackFd);
                        } catch (IOException e) {
                            e.printStackTrace();
                            infoTask = null;
                            pendingItem = null;
                            if (handler != null) {
                                handler.post(
                                    new ShowTrackInfoRunnable2(
                                        this, track));
                            }
                        }
                    } else {
                        StreamInfoTask loadTask = new StreamInfoTask(callback);
                        infoTask = loadTask;
                        loadTask.execute(track.getUri());
                    }
                }
            } else {
                // With no pending track, ShowTrackErrorRunnable is posted instead.
                if (handler != null) {
                    handler.post(new ShowTrackErrorRunnable(this));
                }
            }
        }
    }
    
    /**
     * Ticks the shuffle and repeat submenu entries that match the stored modes; an unknown repeat
     * mode ticks the off entry.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem shuffleModeMenuItem = menu
                .findItem(R.id.shuffle_mode);
        if (shuffleModeMenuItem != null) {
            SubMenu shuffleModeSubMenu = shuffleModeMenuItem
                    .getSubMenu();
            if (shuffleModeSubMenu != null) {
                int id;
                PlaylistMode curPlaylistMode = getPlaylistMode();
                if (curPlaylistMode == PlaylistMode.SEQUENTIAL) {
                    id = R.id.shuffle_mode_off;
                } else {
                    id = R.id.shuffle_mode_on;
                }
                MenuItem modeMenuItem = shuffleModeSubMenu
                        .findItem(id);
                if (modeMenuItem != null) {
                    modeMenuItem.setChecked(true);
                }
            }
        }
        MenuItem repeatModeMenuItem = menu
                .findItem(R.id.repeat_mode);
        if (repeatModeMenuItem != null) {
            SubMenu repeatModeSubMenu = repeatModeMenuItem
                    .getSubMenu();
            if (repeatModeSubMenu != null) {
                int id;
                RepeatMode curRepeatMode = getRepeatMode();
                switch (curRepeatMode) {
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
                MenuItem modeMenuItem = repeatModeSubMenu
                        .findItem(id);
                if (modeMenuItem != null) {
                    modeMenuItem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }
    
    @Override
    protected void onRestart() {
        super.onRestart();
        // Only expandable playlists are refreshed on return. An EXPANDED status runs the expansion
        // again, a SAVED status reloads the file with the 24-hour limit, and any other status does
        // nothing.
        if (playlistExpandable) {
            ActivityHooks.onRestart();
            PlaylistStatus status = Audio63260_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                long maxAge = PODCAST_EXPIRATION_MILLISECS;
                requestPlaylistLoad(maxAge);
            }
        }
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The list state is only stored here; onResume applies it and clears it, so it is used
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
        // Marks the activity as stopping for a configuration change.
        stopping = true;
        return super.onRetainNonConfigurationInstance();
    }
    
    /**
     * Saves the list state, the pending fetch, the dialog fields and the flags. The info dialog's
     * scroll offset is read from the live view only while the dialog is showing; otherwise no
     * offset is written.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        listState = getListView().onSaveInstanceState();
        outState.putParcelable(LIST_STATE, listState);
        if (pendingItem != null) {
            outState.putParcelable(GETTING_TRACK_INFO, pendingItem);
        }
        outState.putString(LAST_BAD_7_HTML, lastHtml);
        outState.putBoolean(SHOWING_TRACK_INFO, showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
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
        outState.putBoolean(NEED_REFRESH_ACTION, refreshPending);
        outState.putBoolean(PLAYLIST_IS_EXPANDABLE, playlistExpandable);
        outState.putString(STATUS_TEXT, statusText);
    }
    
    /**
     * Binds to AudioService unless a connection or a bind request is already in place, and
     * registers the three receivers that are not registered yet. The stream type and action-bar
     * theme are refreshed on every start. The seek bar is then updated, which leaves it disabled
     * until the service is connected and playing this playlist.
     */
    @Override
    protected void onStart() {
        super.onStart();
        ActivityHooks.onStart(this);
        ActionBar actionBar = getSupportActionBar();
        ThemeHelper.updateActionBar(actionBar, themeId);
        playbackMode = PodcastPreferences.getStreamType(this);
        if (!serviceConnected) {
            if (!bindRequested) {
                bindRequested = true;
                Intent audioIntent = new Intent("com.weldenia.ghinwa2016.audio.action.START", null,
                        this, AudioService.class);
                audioIntent.putExtra("com.weldenia.ghinwa2016.extra.PLAYER_TYPE", 0);
                bindService(audioIntent, serviceConnection, Context.BIND_AUTO_CREATE);
            }
        }
        if (serviceReceiver == null) {
            // Player broadcasts: state, now-playing text, position, track change and errors.
            IntentFilter filter = new IntentFilter("com.weldenia.ghinwa2016.broadcast.STATE_CHANGED");
            filter.addAction("com.weldenia.ghinwa2016.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.weldenia.ghinwa2016.broadcast.POSITION_CHANGED");
            filter.addAction("com.weldenia.ghinwa2016.broadcast.TRACK_CHANGED");
            filter.addAction("com.weldenia.ghinwa2016.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            serviceReceiver = new AudioServiceReceiver(this);
            if (serviceReceiver != null) {
                registerReceiver(serviceReceiver, filter);
            }
        }
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.weldenia.ghinwa2016.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.weldenia.ghinwa2016.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }
        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.weldenia.ghinwa2016.Audio63260.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.weldenia.ghinwa2016.Audio63260.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.weldenia.ghinwa2016.Audio63260.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.weldenia.ghinwa2016.Audio63260.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.weldenia.ghinwa2016.Audio63260.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, filter);
            }
        }
        updateSeekBar();
    }
    
    /**
     * Saves an expandable playlist unless the manager is already saving or expanding. It then
     * cancels the cache sync, unbinds if connected and unregisters every receiver. Dropping
     * trackTitleView and seekBar makes the next start look them up again, and the spinner is
     * cleared.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (playlistExpandable) {
            if (!Audio63260_PlaylistManager
                        .isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        if (serviceConnected) {
            unbindService(serviceConnection);
            serviceConnected = false;
            bindRequested = false;
        }
        if (serviceReceiver != null) {
            unregisterReceiver(serviceReceiver);
            serviceReceiver = null;
        }
        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }
        trackTitleView = null;
        seekBar = null;
        hideProgress();
        ActivityHooks.onStop(this);
    }
    
    @Override
    protected void onUserLeaveHint() {
        AudioService retainedService = audioService;
    }
    
    /**
     * Registered in onStart for the ringtone service's result and error broadcasts.
     */
    public static class SetRingtoneReceiver extends BroadcastReceiver {
        
        final Audio63260 activity;
        
        public SetRingtoneReceiver(Audio63260 activity) {
            super();
            this.activity = activity;
        }
        
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.weldenia.ghinwa2016.SetRingtoneService.RINGTONE_SET".equals(action)) {
            } else if ("com.weldenia.ghinwa2016.SetRingtoneService.ERROR".equals(action)) {
            }
        }
        
    }
    
    public static class AudioCacheServiceReceiver extends BroadcastReceiver {
        
        Audio63260 activity;
        
        @Override
        public void onReceive(Context context, Intent intent) {
            Audio63260 activity = this.activity;
        }
        
    }
    
    /**
     * Applies player broadcasts to the UI, but only while the service is playing this activity's
     * playlist; broadcasts about any other playlist are dropped.
     */
    public static class AudioServiceReceiver extends BroadcastReceiver {
        
        final Audio63260 activity;
        
        public AudioServiceReceiver(Audio63260 activity) {
            super();
            this.activity = activity;
        }
        
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (activity.isPlayingPlaylist()) {
                if ("com.weldenia.ghinwa2016.broadcast.STATE_CHANGED".equals(action)) { 
                    String state = intent.getStringExtra("com.weldenia.ghinwa2016.extra.STATE");
                    intent.getIntExtra("com.weldenia.ghinwa2016.extra.PLAYER_TYPE", 0);
                    // The STATE extra must name a PlayerState constant; valueOf throws on anything
                    // else, including null. Preparing shows the title and the pause button and
                    // zeroes progress. Stopped resets the bar and shows play. Playing refreshes
                    // the bar, which restarts the one-second progress posts. Paused shows play and
                    // starts the ticker.
                    switch (PlayerState.valueOf(state)) {
                        case Preparing:
                            if (activity.audioService != null) {
                                activity.setTrackTitle(activity.audioService.getNowPlayingText());
                            }
                            activity.updatePlayPauseButtons(true);
                            activity.stopProgressTicker();
                            if (activity.seekBar != null) {
                                activity.seekBar.setProgress(0);
                            }
                            activity.setCurrentTime("0:00");
                        break;
                        case Stopped:
                            activity.resetSeekBar();
                            activity.updatePlayPauseButtons(false);
                            activity.stopProgressTicker();
                            // The title is blanked only when it is set and not already the
                            // no_track string.
                            if (activity.statusText == null || activity.statusText.equals(activity.getString(R.string.no_track))) {
                            } else {
                                activity.setTrackTitle(NO_TRACK);
                            }
                        break;
                        case Playing:
                            activity.updateSeekBar();
                            activity.updatePlayPauseButtons(true);
                            activity.stopProgressTicker();
                        break;
                        case Paused:
                            activity.updatePlayPauseButtons(false);
                            activity.startProgressTicker();
                        break;
                        default:
                        break;
                    }
                    // Every state change redraws the list.
                    BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else if ("com.weldenia.ghinwa2016.broadcast.POSITION_CHANGED".equals(action)) {
                    // Position updates are ignored until the seek bar has been looked up.
                    if (activity.seekBar != null) {
                        int seekPosition = intent.getIntExtra("com.weldenia.ghinwa2016.extra.SEEK_POSITION", 0);
                        activity.seekBar.setProgress(seekPosition);
                        activity.setCurrentTime(TimeFormatter.format(seekPosition));
                    }
                } else if ("com.weldenia.ghinwa2016.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                    String title = intent.getStringExtra("com.weldenia.ghinwa2016.extra.NOW_PLAYING_TEXT");
                    // An empty title becomes the no_track string. A real title is blanked instead
                    // when the service is stopped and the line is not already showing no_track.
                    if (title == null || title.length() == 0) {
                        title = activity.getString(R.string.no_track);
                    } else {
                        if (activity.audioService != null) {
                            if (activity.audioService.getState() == PlayerState.Stopped) {
                                if (activity.statusText == null || activity.statusText.equals(activity.getString(R.string.no_track))) {
                                } else {
                                    title = NO_TRACK;
                                }
                            }
                        }
                    }
                    activity.setTrackTitle(title);
                } else if ("com.weldenia.ghinwa2016.broadcast.TRACK_CHANGED".equals(action)) {
                } else if ("com.weldenia.ghinwa2016.broadcast.ERROR".equals(action)) {
                    // Errors replace the title line with the message.
                    String message = intent.getStringExtra("com.weldenia.ghinwa2016.extra.ERROR_MESSAGE");
                    if (message != null) {
                        activity.setTrackTitle(message);
                    }
                }
            }
        }
        
    }
    
    /**
     * Handles playlist manager results: load, not loaded, expansion, save and error.
     */
    public static class PlaylistManagerReceiver extends BroadcastReceiver {
        
        final Audio63260 activity;
        
        public PlaylistManagerReceiver(Audio63260 activity) {
            super();
            this.activity = activity;
        }
        
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.weldenia.ghinwa2016.Audio63260.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Whether the service is on this playlist is decided before the playlist is
                // replaced, by comparing against the old one; a service with no playlist counts as
                // on it.
                boolean playingThis = false;
                if (activity.audioService != null) {
                    Playlist servicePlaylist = activity.audioService.getPlaylist();
                    if (servicePlaylist == null) {
                        playingThis = true;
                    } else {
                        if (servicePlaylist
                                .matches(activity.playlist)) {
                            playingThis = true;
                        }
                    }
                }
                RepeatMode currentRepeatMode = activity.getRepeatMode();
                PlaylistMode currentPlaylistMode = activity.getPlaylistMode();
                // The new playlist comes from the manager's static slot. The stored repeat and
                // shuffle modes are applied to it, so they win over whatever the loaded playlist
                // holds.
                Playlist newPlaylist = Audio63260_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    activity.playlist = newPlaylist;
                    activity.playlist.setRepeatMode(currentRepeatMode);
                    activity.playlist.setPlaylistMode(currentPlaylistMode);
                    activity.syncServicePlaylist(activity.playlist);
                    activity.updatePlaylistView(activity.getListView());
                    activity.updateIndicators();
                    // After a load, the playlist is sent back to be saved.
                    activity.savePlaylist();
                    // Only a service that was on this playlist, or had none, is given the new one
                    // here.
                    if (playingThis) {
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.refresh();
                    }
                    // The seek bar is refreshed, and if the service is paused on this playlist the
                    // ticker restarts.
                    activity.updateSeekBar();
                    boolean paused = false;
                    if (activity.audioService != null) {
                        if (activity.isPlayingPlaylist() && activity.audioService.getState() == PlayerState.Paused) {
                            paused = true;
                        }
                    }
                    if (paused) {
                        activity.startProgressTicker();
                    }
                }
            } else if ("com.weldenia.ghinwa2016.Audio63260.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // When no saved playlist could be loaded, it is rebuilt by expansion.
                activity.expandPlaylist();
            } else if ("com.weldenia.ghinwa2016.Audio63260.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Same as a load, without the save, since the expand request already asked for
                // one. The spinner is hidden even when no playlist came back.
                boolean playingThis = false;
                if (activity.audioService != null) {
                    Playlist servicePlaylist = activity.audioService.getPlaylist();
                    if (servicePlaylist == null) {
                        playingThis = true;
                    } else {
                        if (servicePlaylist
                                .matches(activity.playlist)) {
                            playingThis = true;
                        }
                    }
                }
                RepeatMode currentRepeatMode = activity.getRepeatMode();
                PlaylistMode currentPlaylistMode = activity.getPlaylistMode();
                Playlist newPlaylist = Audio63260_PlaylistManager
                        .getCurrentPlaylist();
                if (newPlaylist != null) {
                    activity.playlist = newPlaylist;
                    activity.playlist.setRepeatMode(currentRepeatMode);
                    activity.playlist.setPlaylistMode(currentPlaylistMode);
                    activity.syncServicePlaylist(activity.playlist);
                    activity.updatePlaylistView(activity.getListView());
                    activity.updateIndicators();
                    if (playingThis) {
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.refresh();
                    }
                }
                activity.hideProgress();
            } else if ("com.weldenia.ghinwa2016.Audio63260.PlaylistManager.broadcast.PLAYLIST_SAVED"
                    .equals(action)) {
            } else {
                // Only ERROR_EXPANDING hides the spinner. The STATUS extra must name a
                // PlaylistStatus constant, since valueOf throws otherwise.
                if ("com.weldenia.ghinwa2016.Audio63260.PlaylistManager.broadcast.ERROR".equals(action)) {
                    String extra = intent.getStringExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.STATUS");
                    if (extra != null) {
                        PlaylistStatus status = PlaylistStatus.valueOf(extra);
                        switch (status) {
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
        
    }
    
}
