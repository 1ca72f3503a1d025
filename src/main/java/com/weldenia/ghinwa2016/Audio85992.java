/*
 * Shows a fixed set of audio tracks as a list and drives the AudioService through start-service
 * intents, mirroring its state in a seek bar, play and pause buttons and a title line. The
 * playlist is built straight from resource arrays or, when it is expandable, loaded, expanded and
 * saved by a playlist manager service that answers by broadcast. onStart binds the audio service
 * and registers the service, ringtone and playlist receivers; onStop saves an expandable list,
 * unbinds and unregisters them, so those receivers act only between the two calls. Shuffle and
 * repeat modes live in shared preferences and are copied onto both the local and the service's
 * playlist. Context menu items set ringtones, share, fetch track info through dialogs and
 * background tasks, and manage cached downloads.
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

public class Audio85992 extends SherlockListActivity implements View.OnClickListener { 
    /**
     * File name handed to the playlist manager for load, expand and save requests, so all three
     * work on the same stored list.
     */
    private static final String PLAYLIST_FILENAME = "Audio85992_playlist.json";
    /**
     * Maximum age passed to loadPlaylist from onCreate: 24 × 60 × 60 × 1000 = 86,400,000 ms.
     * onCreate drops it to 0 when track info was on screen before recreation.
     */
    private static final long PLAYLIST_MAX_AGE_MILLIS         = 24L * 60L * 60L * 1000L; // one day
    /**
     * Delay before seekBarUpdater runs after updateSeekBar finds the service playing.
     */
    private static final int SEEK_UPDATE_PERIOD_MILLISECS     = 1000;
    /**
     * Name of the shared preferences file that holds PLAYLIST_MODE and REPEAT_MODE. The list
     * scroll position goes to getPreferences instead, which is a separate per-activity file.
     */
    private static final String SEEK_PREFS_NAME   = "com.weldenia.ghinwa2016.AudioActivity";
    /**
     * Dialog ids for showDialog and onCreateDialog; id 0 is the about dialog, which onCreateDialog
     * handles as a bare literal.
     */
    private static final int TRACK_INFO_DIALOG  = 2;
    private static final int GETTING_TRACK_INFO_DIALOG = 3;
    /**
     * Bundle keys written by onSaveInstanceState and read back in onCreate. A key must match on
     * both sides, or the restored value falls back to its default.
     */
    private static final String GETTING_TRACK_INFO       = "GettingTrackInfo";
    private static final String LAST_BAD_HTML            = "LastBad7Html";
    private static final String PLAYLIST_IS_EXPANDABLE  = "PlaylistIsExpandable";
    private static final String SHOWING_TRACK_INFO = "ShowingTrackInfo";
    private static final String TRACK_INFO_TITLE = "TrackInfoTitle";
    private static final String TRACK_INFO_ALBUM = "TrackInfoAlbum";
    private static final String TRACK_INFO_ARTIST = "TrackInfoArtist";
    private static final String TRACK_INFO_YEAR = "TrackInfoYear";
    private static final String TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
    private static final String TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
    private static final String TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
    private static final String STATUS_TEXT = "StatusText";
    private static final String PROGRESS_PENDING = "StartProgressWhenActionReady";
    private static final String NEED_REFRESH_ACTION = "NeedRefreshAction";

    static boolean sTrackingEnabled              = true;

    /**
     * Shared by all instances; onCreate asks it whether the action bar home button should act as
     * up.
     */
    private static HomeAsUpChecker sActionBarStyler = new HomeAsUpChecker(); 

    private Audio85992$PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * Cancelled and cleared in onStop.
     */
    private CacheSyncTask5 currentLoader;
    private View trackInfoView;
    /**
     * Scroll offset of the track info dialog. onSaveInstanceState captures it only while that
     * dialog is showing, and onCreate reads it back with 0 as the default.
     */
    int trackInfoScrollY;
    /**
     * Texts for the track info dialog. setTrackInfo fills them, onPrepareDialog shows each section
     * only when its text is non-empty, and they survive recreation through the bundle.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose info is being fetched. It is set before showDialog(GETTING_TRACK_INFO_DIALOG) so
     * onPrepareDialog can find it, and cleared when the result is posted. It is also saved in the
     * bundle, where a non-null value makes onCreate treat track info as showing.
     */
    AudioItem pendingTrackItem;
    /**
     * Fetch started by onPrepareDialog. It is cancelled in onDestroy and dropped by postTrackInfo
     * or when the asset cannot be opened.
     */
    TrackInfoTask pendingTrackInfoTask;
    /**
     * Live-stream URL compared by isNewBadHtml. When a stream's URL equals it, no fetch starts and
     * empty metadata is posted instead. It is declared volatile and kept across recreation through
     * the bundle.
     */
    volatile String lastBadHtml;
    /**
     * True when the resource arrays describe a list that the playlist manager must expand.
     * onCreate, onRestart and onStop use it to decide whether the manager service is involved.
     */
    private boolean playlistExpandable;
    /**
     * When true, bindPlaylistAdapter starts track 0 once the service is bound. It stays set until
     * a call finds the service present, and onCreate resets it to false.
     */
    boolean pendingListSync;
    /**
     * Set in onRetainNonConfigurationInstance and reset in onPause.
     */
    private boolean retainingInstance;
    /**
     * List scroll state saved by onSaveInstanceState, picked up in onRestoreInstanceState, then
     * applied and cleared in onResume.
     */
    private Parcelable listState;
    /**
     * Action bar refresh item. It is null before the menu is created and whenever
     * needRefreshAction removed the item; in both cases showProgressAction has nowhere to put the
     * spinner.
     */
    private MenuItem refreshMenuItem;
    /**
     * Records a spinner request made while refreshMenuItem was null. onCreateOptionsMenu replays
     * it, and it is also saved in the bundle.
     */
    private boolean progressPending;
    /**
     * Whether the options menu keeps the refresh item; onCreate sets it only for expandable
     * playlists, and it is restored from the bundle.
     */
    private boolean needRefreshAction;
    boolean showingTrackInfo;
    /**
     * Added to adapter positions to get playlist indices. Nothing in this class assigns it, so it
     * keeps its default of 0.
     */
    private int listOffset;
    /**
     * The list shown on screen. It can be a different object from the audio service's list;
     * matches() decides whether the two count as the same playlist.
     */
    Playlist playlist;
    PlaylistAdapter spinnerAdapter;
    /**
     * Package-private because the service receiver reads and resets these. onStop nulls seekBar,
     * so users of it check for null or look it up again.
     */
    SeekBar seekBar;
    TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Last text given to setTrackTitle, kept even when the title view is missing. The service
     * receiver compares it with the no_track placeholder, and onCreate puts it back into the
     * title.
     */
    String statusText;
    /**
     * Null until the service connection delivers it and again after onDestroy. Nearly every
     * playback action checks it before sending an intent.
     */
    AudioService audioService;
    private Audio85992$AudioServiceReceiver audioServiceReceiver;
    boolean cacheServiceBound;
    /**
     * When null, downloads and deletions fall back to intents started on AudioCacheService.
     * Cancelling a download and resetting progress without playback need it bound.
     */
    AudioCacheService audioCacheService;
    private Audio85992$SetRingtoneReceiver setRingtoneReceiver;
    /**
     * -1 means not resolved yet. onCreate asks ThemeHelper for the id once, and onStart and the
     * share text reuse it.
     */
    int            themeStyle        = -1;
    private StreamType playbackStreamType = StreamType.STREAM;
    /**
     * One toast reused by showToast, so a new message replaces the text of one still on screen
     * instead of adding another.
     */
    private Toast toast = null;
    /**
     * Guards against binding twice. onStart binds only when both flags are false, and playTrack
     * binds whenever serviceConnected is false. onStop clears both after unbinding.
     */
    boolean serviceConnected                   = false;
    private boolean serviceBindRequested                  = false;
    /**
     * Feature switches, all true and never changed in this class; each one gates a context menu
     * entry or the share action provider.
     */
    private boolean ringtoneEnabled   = true;
    private boolean notificationEnabled   = true;
    private boolean alarmEnabled      = true;
    private boolean shareEnabled      = true;
    private boolean shareMenuEnabled    = true;
    boolean hasCompletedStart = false;
    /**
     * Created with the activity on the UI thread, so tasks it posts run there.
     */
    private final Handler uiHandler = new Handler();
    /**
     * Display rotation recorded at the end of onCreate.
     */
    private int lastRotation = -1;
    /**
     * audioServiceConnection is passed to bindService in onStart and playTrack and to
     * unbindService in onStop.
     */
    private ServiceConnection audioServiceConnection = new PlayerServiceConnection10(this);

    private ServiceConnection cacheServiceConnection = new CacheServiceConnection16(this);

    /**
     * Blinks the current time field while playback is paused.
     */
    ProgressTicker progressController = new ProgressTicker(new BlinkTask4(this));

    /**
     * Handler to control setting the current time field in the progress bar.
     */
    Runnable seekBarUpdater = new ProgressUpdaterSecond(this );

    /**
     * Formats a time in milliseconds as text.
     *
     * @param millisecs The time in milliseconds.
     */
    static String getTimeText(int millisecs) {
        // Delegates to TimeFormatter; callers write "0:00" themselves when the service reports -1.
        return TimeFormatter.format(millisecs);
    }

    /**
     * Builds the text "listening to …" for an item: the title, then a parenthesised list of the
     * non-empty artist, album and year, then the URI when the item asks for it. Without a title,
     * only the URI is used. Title "Song", artist "A", no album and year "1999" give "Song (A,
     * 1999)". A null item yields the wrapped string with an empty description.
     */
    private String describeNowPlaying(AudioItem item) {
        String description = "";
        if (item != null) {
            String title = item.getTitle();
            if (title != null && title.length() > 0) {
                description = title;
                String artist   = item.getArtist();
                String album    = item.getAlbum();
                String year = item.getYear();
                boolean gotArtist = false;
                boolean gotAlbum  = false;
                boolean gotYear = false;
                if (artist != null && artist.length() > 0) {
                    gotArtist = true;
                }
                if (album != null && album.length() > 0) {
                    gotAlbum = true;
                }
                if (year != null && year.length() > 0) {
                    gotYear = true;
                }
                // Commas appear only between fields that are present: album "B" with year "2001"
                // and no artist gives " (B, 2001)".
                if (gotArtist || gotAlbum || gotYear) {
                    description += " (";
                    if (gotArtist) {
                        description += artist;
                        if (gotAlbum) {
                            description += ", " + album;
                        }
                        if (gotYear) {
                            description += ", " + year;
                        }
                    } else if (gotAlbum) {
                        description += album;
                        if (gotYear) {
                            description += ", " + year;
                        }
                    } else if (gotYear) {
                        description += year;
                    }
                    description += ")";
                }
                // The URI is appended only on the titled path; an untitled item already uses the
                // URI alone.
                if (item.showsUri()) {
                    if (description.length() > 0) {
                        description += " ";
                    }
                    description += item.getUri();
                }
            } else {
                String url = item.getUri();
                if (url != null && url.length() > 0) {
                    description = item.getUri();
                }
            }
        }
        // The description is substituted into the listening_to format string, so even an empty
        // description yields that resource's fixed text.
        return  getString(R.string.listening_to, description);
    }

    /**
     * Checks in order that external storage is mounted, a playlist exists, the index is valid, the
     * item is not a live stream, and a plain ringtone is not asked for on a device without phone
     * service; each failure shows its own toast. On success SetRingtoneService gets the item, the
     * playlist folder and the type, and it reports back through the broadcasts SetRingtoneReceiver
     * listens for.
     */
    private void setRingtone(int trackIndex, int ringtoneTypes) {
        String media = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(media)) {
            AudioItem item = null;

            if (playlist != null) {
                // An invalid index leaves item null, which leads to the could-not-get-item toast
                // rather than an exception.
                if (playlist.isValidIndex(trackIndex)) {
                    item = playlist.getItem(trackIndex);
                }

                if (item != null) {
                    if (item.getMediaType().isLiveStream()) {
                        // getRingtoneTypeName throws for any type other than ringtone,
                        // notification or alarm, so only those three may be passed in.
                        String msg = getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneTypes));
                        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
                    } else if (!hasPhoneService() && ringtoneTypes == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(this,
                                                   SetRingtoneService.class);
                        intent.putExtra(
                                "com.weldenia.ghinwa2016.SetRingtoneService.AUDIO_ITEM",
                                item);
                        intent.putExtra("com.weldenia.ghinwa2016.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra(
                                "com.weldenia.ghinwa2016.SetRingtoneService.RINGTONE_TYPE",
                                ringtoneTypes);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            String msg = getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneTypes));
            Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager service to load the saved list from PLAYLIST_FILENAME, no older
     * than maxAgeMillis. The answer arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast,
     * and the latter makes the receiver call expandPlaylist.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent playlistIntent = new Intent(
                "com.weldenia.ghinwa2016.Audio85992.PlaylistManager.action.LOAD", null, this, Audio85992_PlaylistManager.class);
        playlistIntent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        playlistIntent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(playlistIntent);
    }

    /**
     * Creates the list adapter on first use and afterwards only swaps its playlist, then restores
     * the scroll position saved by saveListPosition. It does nothing for a null list view.
     */
    void bindPlaylistAdapter(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio85992));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                // Defaults of 0 put the first row at the top when nothing was saved yet.
                int listIndex = prefs.getInt("listIndex", 0);
                int listTop = prefs.getInt("listTop", 0);
                ListView lv = getListView();
                lv.setSelectionFromTop(listIndex, listTop);
            }
            // pendingListSync is cleared only when the service is present, so a call made before
            // binding leaves it for a later call.
            if (pendingListSync && playlist != null) {
                if (audioService != null) {
                    Playlist audioServiceList = audioService.getPlaylist();
                    boolean samePlaylist = playlist.matches(audioServiceList);
                    // && binds tighter than ||. Playback restarts at track 0 whenever the service
                    // is idle, or when it is paused on a playlist other than this one.
                    if (audioService.isIdle() || audioService.isPaused() && !samePlaylist) {
                        playTrack(0);
                    }
                    pendingListSync = false;
                }
            }
        }
    }

    /**
     * Fills the track info fields from the item and its stream metadata.
     */
    final void setTrackInfo(AudioItem item, StreamMetadata metadata) {
        // Identity comparison with the object empty() returns: only other metadata adds the song
        // line and the station block. With item title "Radio" and song title "Tune", the title
        // becomes "Radio", two line separators, then "Tune". Artist, album and year are reset to
        // empty on every call, and the description comes straight from the item.
        if (metadata != null && metadata != StreamMetadata.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0) {
                trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
            } else {
                trackInfoTitle = item.getTitle();
            }
            // Five lines joined by the platform line separator: online or offline from a non-zero
            // status, current and unique listeners, peak listeners, maximum listeners, and
            // bitrate, each through a string resource.
            trackInfoShoutcast = new StringBuilder()
                    .append(metadata.getStatus() != 0 ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline)).append(lineSeparator)
                    .append(getString(R.string.metadata_current_listeners,
                            metadata.getCurrentListeners(), metadata.getUniqueListeners())).append(lineSeparator)
                    .append(getString(R.string.metadata_peak_listeners,
                            metadata.getPeakListeners())).append(lineSeparator)
                    .append(getString(R.string.metadata_max_listeners,
                            metadata.getMaxListeners())).append(lineSeparator)
                    .append(getString(R.string.metadata_bitrate,
                            metadata.getBitrate())).toString();
        } else {
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    /**
     * Clears the pending item and task first, so a later onSaveInstanceState no longer saves the
     * fetch as in progress. It then posts TrackStartTask with the result to run on the UI thread.
     */
    void postTrackInfo(AudioItem item, StreamMetadata metadata) {
        pendingTrackInfoTask   = null;
        pendingTrackItem      = null;
        if (uiHandler != null) {
            uiHandler.post(new TrackStartTask(this,
                                              item,
                                              metadata));
        }
    }

    /**
     * Any mode other than SHUFFLE shows the off icon; a missing indicator view is skipped.
     */
    void updateShuffleIndicator(PlaylistMode mode) {
        ImageView shuffleIndicator = (ImageView)findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
            switch (mode) {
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
     * Applies the mode to the local list and to the service's list, updates the indicator, stores
     * the mode name under PLAYLIST_MODE, and shows the toast when one is given; the menu items
     * pass null. Choosing SHUFFLE also shuffles the local list.
     */
    private void setShuffleMode(PlaylistMode mode, String toastString) {
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
            if (mode == PlaylistMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist audioPlaylist = null;
        if (audioService != null) {
            audioPlaylist = audioService.getPlaylist();
        }
        if (audioPlaylist != null) {
            audioPlaylist.setPlaylistMode(mode);
            if (mode == PlaylistMode.SHUFFLE) {
                // When the service's list hasSameOrder as this one, it was already shuffled in the first
                // block, so it is shuffled here only if it differs. With no local playlist it is
                // always shuffled.
                boolean reshuffle = false;
                if (playlist != null) {
                    reshuffle = !audioPlaylist.hasSameOrder(playlist);
                } else {
                    reshuffle = true;
                }
                if (reshuffle) {
                    audioPlaylist.shuffle();
                }
            }
        }
        updateShuffleIndicator(mode);
        // commit writes to disk before returning, and getShuffleMode reads this key on each call,
        // so menus and receivers see the new value afterwards.
        SharedPreferences prefs = getSharedPreferences(SEEK_PREFS_NAME, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        if (toastString != null && toastString.length() > 0) {
            showToast(toastString);
        }
    }

    /**
     * Maps OFF, ONE_TRACK and ALL_TRACKS to their icons; any other value shows the off icon.
     */
    void updateRepeatIndicator(RepeatMode mode) {
        ImageView repeatIndicator = (ImageView)findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) {
            switch (mode) {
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
     * Sets the mode on the service and on the local list, each when present, refreshes the
     * indicator and stores the name under REPEAT_MODE for getRepeatMode. Unlike setShuffleMode, it
     * sets the mode on the service itself, not on the service's playlist.
     */
    private void setRepeatMode(RepeatMode mode, String toastString) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        updateRepeatIndicator(mode);
        SharedPreferences prefs = getSharedPreferences(SEEK_PREFS_NAME, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (toastString != null && toastString.length() > 0) {
            showToast(toastString);
        }
    }

    /**
     * Exactly one of the two buttons is visible: pause only when showPause is true and the service
     * holds this screen's playlist, play otherwise. The buttons are looked up lazily, and a
     * missing one is skipped.
     */
    void updatePlayPauseButtons(boolean showPause) {
        boolean pauseShowing = false;
        if (showPause && isPlayingOurPlaylist()) {
            pauseShowing = true;
        }
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            if (pauseShowing) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (pauseShowing) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Whether the track's audio file is in the download cache.
     */
    final boolean isCached(String url) {
        // False without a cache service or for a null or empty URL. Otherwise it asks the service
        // for the file path and checks that the file exists.
        return audioCacheService != null && url != null && url.length() > 0
                && new File(audioCacheService.getFilePath(url)).exists();
    }

    /**
     * True only for a non-null value that differs from lastBadHtml. A null value yields false,
     * which sends a live stream down the empty-metadata path in onPrepareDialog.
     */
    private boolean isNewBadHtml(String html) {
        boolean isNew = false;
        if (html != null && !html.equals(lastBadHtml)) {
            isNew = true;
        }
        return isNew;
    }

    /**
     * Makes track the current index. If the adapter has an item there and the service is known, it
     * hands the playlist to the service, turns off auto-resume and sends the play action with
     * TRACK_INDEX. The list adapter must already be set, since getItem is called on it directly.
     * Without a connection it also binds; when connected, it refreshes the seek bar at once.
     */
    void playTrack(int track) {
        if (playlist != null) {
            playlist.setCurrentIndex(track);
        }
        AudioItem item = (AudioItem)getListAdapter().getItem(track);
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refresh();
            audioService.setAutoResume(false);
            Intent service = new Intent(audioService.getPlayAction(),
                                        null,
                                        this,
                                        audioService.getClass());
            service.putExtra("com.weldenia.ghinwa2016.extra.TRACK_INDEX", track);
            startService(service);
            // Nulling the cached title view makes the next updateSeekBar set the title from the
            // service's now-playing text, because that branch runs only while the view is null.
            trackTitleView = null;
            if (!serviceConnected) {
                serviceBindRequested = true;
                bindService(service, audioServiceConnection, Context.BIND_AUTO_CREATE);
            } else {
                updateSeekBar();
            }
        }
    }

    /**
     * Hands the new playlist to the audio service, keeping the service's current track if it is in the new list.
     */
    final void syncServicePlaylist(Playlist newPlaylist) {
        // Leaves the service untouched when its current list is neither the same as this screen's
        // playlist nor a match for newPlaylist. Otherwise it keeps the service's position: the old
        // index if it still holds the service's current item, else that item's index in
        // newPlaylist, first by item and then by URI. The index is applied only when valid; old
        // index 3 holding X while the service plays Y, found at 5, makes 5 current. Player state
        // is copied, and with no old list the list is just handed over.
        if (audioService != null && newPlaylist != null) {
            Playlist oldPlaylist = audioService.getPlaylist();
            if (oldPlaylist != null) {
                Playlist.validate();
                if (!oldPlaylist.sameAs(playlist)) {
                    if (!oldPlaylist.matches(newPlaylist)) {
                        return;
                    }
                    int newTrack = oldPlaylist.getCurrentIndex();
                    if (newTrack == -1 || !AudioItem.isSame(oldPlaylist.getItem(newTrack),
                            audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            newTrack = newPlaylist.indexOf(currentItem);
                            if (newTrack == -1) {
                                newTrack = newPlaylist.indexOfUri(currentItem.getUri());
                            }
                        } else {
                            newTrack = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(newTrack)) {
                        newPlaylist.setCurrentIndex(newTrack);
                    }
                }
                newPlaylist.setPlayerState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.refresh();
        }
    }

    /**
     * Null or empty text shows nothing.
     */
    private void showToast(String toastString) {
        if (toastString != null && toastString.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(toastString);
                toast.show();
            }
        }
    }

    /**
     * Turns a RingtoneManager type into its display name; any other value throws
     * IllegalArgumentException, which setRingtone does not catch.
     */
    private String getRingtoneTypeName(int ringtoneTypes) {
        String ringtoneTypeName;
        switch (ringtoneTypes) {
        case RingtoneManager.TYPE_RINGTONE:
            ringtoneTypeName = getString(R.string.ringtone);
            break;
        case RingtoneManager.TYPE_NOTIFICATION:
            ringtoneTypeName = getString(R.string.notification_sound);
            break;
        case RingtoneManager.TYPE_ALARM:
            ringtoneTypeName = getString(R.string.alarm_sound);
            break;
        default:
            throw new IllegalArgumentException("Invalid type: " + ringtoneTypes);
        }
        return ringtoneTypeName;
    }

    /**
     * Set the total time field.
     *
     * @param totalTimeStr The total time as text.
     */
    private void setTotalTimeText(String totalTimeStr) {
        // Looks the view up on first use and does nothing while the layout has no such view.
        if (totalTimeView == null) {
            totalTimeView = (TextView)findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(totalTimeStr);
        }
    }

    /**
     * Set the current time field in the progress bar.
     *
     * @param currentTimeStr The current time as text.
     */
    final void setCurrentTimeText(String currentTimeStr) {
        // The service receiver also calls this to reset the field to "0:00".
        if (currentTimeView == null) {
            currentTimeView = (TextView)findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(currentTimeStr);
        }
    }

    /**
     * Builds a list with this screen's name, AUTOMATIC source, the stored modes and this class as
     * owner, without the track arrays, and makes it the manager's current playlist. The four
     * resource array ids go in the EXPAND intent instead, together with a request to save
     * afterwards. The spinner stays up until PLAYLIST_EXPANDED or an ERROR_EXPANDING broadcast
     * hides it. If the builder returns null, a toast appears and the adapter is rebound to the
     * present playlist.
     */
    final void expandPlaylist() {
        Intent playlistIntent = new Intent(
                "com.weldenia.ghinwa2016.Audio85992.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio85992_PlaylistManager.class);
        PlaylistExpander expander = new PlaylistExpander(this);
        Playlist resultList = expander.
            setName("Audio85992/playlist_469901_499528_85992").
            setSource(PlaylistSource.AUTOMATIC).
            setPlaylistMode(getShuffleMode()).
            setRepeatMode(getRepeatMode()).
            setOwner(this.getClass().getName()).
            build();
        if (resultList != null) {
            Audio85992_PlaylistManager.setCurrentPlaylist(resultList);
            playlistIntent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.FILES_RES_ID", R.array.Audio85992_track_files);
            playlistIntent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio85992_track_titles);
            playlistIntent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio85992_track_descriptions);
            playlistIntent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio85992_track_types);
            playlistIntent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
            playlistIntent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(playlistIntent);
            showProgressAction();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            bindPlaylistAdapter(getListView());
        }
    }

    /**
     * statusText is updated even when no title view exists, so the text is still saved in the
     * bundle and compared by the receiver.
     */
    final void setTrackTitle(String title) {
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Reads REPEAT_MODE with OFF as the default; a stored name that is not a RepeatMode constant
     * makes valueOf throw. The fallbacks to the local playlist, the service and OFF run only when
     * no preferences object is returned.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode repeatMode = null;
        SharedPreferences prefs = getSharedPreferences(SEEK_PREFS_NAME, MODE_PRIVATE);
        if (prefs != null) {
            String modeString = prefs.getString("REPEAT_MODE", RepeatMode.OFF.name());
            repeatMode = RepeatMode.valueOf(modeString);
        }
        if (repeatMode == null) {
            if (playlist != null) {
                repeatMode = playlist.getRepeatMode();
            } else if (audioService != null) {
                repeatMode = audioService.getRepeatMode();
            } else {
                repeatMode = RepeatMode.OFF;
            }
        }
        return repeatMode;
    }

    /**
     * Same pattern as getRepeatMode, but for PLAYLIST_MODE with SEQUENTIAL as the default.
     */
    final PlaylistMode getShuffleMode() {
        PlaylistMode mode = null;
        SharedPreferences prefs = getSharedPreferences(SEEK_PREFS_NAME, MODE_PRIVATE);
        if (prefs != null) {
            String modeString = prefs.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name());
            mode = PlaylistMode.valueOf(modeString);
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
     * Stores the first visible row and the pixel offset of its top edge, which bindPlaylistAdapter
     * passes to setSelectionFromTop. A first row at index 12 scrolled 30 px up is saved as 12 and
     * -30, and an empty list saves a top of 0. When a playlist exists, its player state and
     * current index are stored alongside.
     */
    private void saveListPosition() {
        ListView lv = getListView();

        int index = lv.getFirstVisiblePosition();
        View v = lv.getChildAt(0);
        int top = (v == null) ? 0 : v.getTop();

        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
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
     * Compares lists only. It is true whenever the service holds a list matching this screen's,
     * whether playing, paused or stopped, and false if either side is missing. The receivers use
     * it to ignore broadcasts about other lists.
     */
    final boolean isPlayingOurPlaylist() {
        boolean playingOurPlaylist = false;
        if (audioService != null
                && playlist != null) {
            Playlist audioServicePlaylist = audioService.getPlaylist();
            if (playlist.matches(audioServicePlaylist)) {
                playingOurPlaylist = true;
            }
        }
        return playingOurPlaylist;
    }


    /**
     * A device with no TelephonyManager counts as having phone service; otherwise any phone type
     * except NONE does.
     */
    private boolean hasPhoneService() {
        boolean hasService = false;
        TelephonyManager manager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
        if (manager == null) {
            hasService = true;
        } else {
            if (manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
                hasService = true;
            }
        }
        return hasService;
    }

    /**
     * Prefers the service's now-playing text, skipping the no_track placeholder, plus the item's
     * URI when the item asks for it. Without a service track it describes the local current item,
     * and with nothing at all it names the app through its theme. The result is a plain-text
     * ACTION_SEND intent.
     */
    private Intent createShareIntent() {
        String shareTrack = "";
        if (audioService != null && audioService.hasTrack()) {
            String title =  audioService.getNowPlayingText();
            if (title != null && title.length() > 0
                    && !title.equals(getString(R.string.no_track))) {
                shareTrack = getString(R.string.listening_to, title);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.showsUri()) {
                if (shareTrack.length() > 0) {
                    shareTrack += " ";
                }
                shareTrack    += item.getUri();
            }
        } else {
            if (playlist != null) {
                if (playlist.getCurrentIndex() != -1) {
                    AudioItem item = playlist.getCurrentItem();
                    shareTrack = describeNowPlaying(item);
                }
            }
        }
        if (shareTrack.length() == 0) {
            String appName = ThemeHelper.getThemeName(this, themeStyle);
            shareTrack = getString(R.string.listening_to, appName);
        }
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareTrack);
        return shareIntent;
    }

    /**
     * Puts an indeterminate progress view on the refresh item, or remembers the request in
     * progressPending when the menu does not exist yet.
     */
    private void showProgressAction() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else {
            progressPending = true;
        }
    }

    /**
     * Clears the flag even when no menu item exists, so onCreateOptionsMenu does not replay an
     * earlier request.
     */
    final void hideProgressAction() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        progressPending = false;
    }

    /**
     * Looks the seek bar up again on each call because onStop nulls it. It is enabled only while
     * the service holds this screen's list; then its maximum is the track duration, and a position
     * or duration of -1 shows "0:00". While playing, seekBarUpdater runs after
     * SEEK_UPDATE_PERIOD_MILLISECS. A new seek listener is attached, and the buttons follow the
     * playing state.
     */
    final void updateSeekBar() {
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isPlayingOurPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.hasTrack()) {
                    seekBar.setMax(audioService.getDuration());
                    // The title is taken from the service only when the cached title view was
                    // cleared, as playTrack and onStop do.
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int position = audioService.getPosition();
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTimeText(getTimeText(position));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }
                    int duration = audioService.getDuration();
                    if (duration != -1) {
                        setTotalTimeText(getTimeText(duration));
                    } else {
                        setTotalTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(seekBarUpdater, SEEK_UPDATE_PERIOD_MILLISECS);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                SeekListener2 seekListener = new SeekListener2(this);
                seekBar.setOnSeekBarChangeListener(seekListener);
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
            }
        }
    }


   /**
    * The intent carries only the file name. The list to save reaches the manager through
    * setCurrentPlaylist, which must run before startService.
    */
   final void savePlaylist() {
       Intent saveIntent =  new Intent("com.weldenia.ghinwa2016.Audio85992.PlaylistManager.action.SAVE", null,
                                        this,
                                        Audio85992_PlaylistManager.class);
       saveIntent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
       Audio85992_PlaylistManager.setCurrentPlaylist(playlist);
       startService(saveIntent);
   }

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
       super.onActivityResult(requestCode, resultCode, data);
   }

   @Override
   public void onBackPressed() {
       // ActivityHooks runs before the default back handling finishes the activity.
       ActivityHooks.onBackPressed(this);
       super.onBackPressed();
   }

   /**
    * Play hands this screen's list to the service and starts the current index, or 0 with no
    * playlist. Previous and next go to the service only when it holds this list; otherwise they
    * only move the local current index and redraw the rows. The shuffle box toggles between
    * SEQUENTIAL and SHUFFLE, and the repeat box cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF,
    * each with a toast.
    */
   @Override
   public void onClick(View view) {
       if (view != null) {
           int id = view.getId();
           if (id == R.id.play) {
               if (audioService != null) {
                   audioService.setPlaylist(playlist);
                   audioService.refresh();
                   Intent play = new Intent(audioService.getPlayAction(),
                                            null,
                                            this,
                                            audioService.getClass());
                   int playTrack = 0;
                   if (playlist != null) {
                       playTrack = playlist.getCurrentIndex();
                   }
                   play.putExtra("com.weldenia.ghinwa2016.extra.TRACK_INDEX", playTrack);
                   // PLAYER_TYPE 0 matches the value onStart sends when binding.
                   play.putExtra("com.weldenia.ghinwa2016.extra.PLAYER_TYPE", 0);
                   startService(play);
               }
           } else if (id == R.id.pause) {
               if (audioService != null) {
                   Intent pause = new Intent(audioService.getPauseAction(),
                                             null,
                                             this,
                                             audioService.getClass());
                   startService(pause);
               }
           } else if (id == R.id.stop) {
               if (audioService != null) {
                   Intent stop = new Intent(audioService.getStopAction(),
                                            null,
                                            this,
                                            audioService.getClass());
                   startService(stop);
               }
           } else if (id == R.id.prev) {
               // isPlayingOurPlaylist is true only with a non-null service, so audioService needs
               // no separate check here.
               if (isPlayingOurPlaylist()) {
                   Intent prev = new Intent(audioService.getPreviousAction(),
                                            null,
                                            this,
                                            audioService.getClass());
                   startService(prev);
               } else {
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
           } else if (id == R.id.next) {
               if (isPlayingOurPlaylist()) {
                   Intent next = new Intent(audioService.getNextAction(),
                                            null,
                                            this,
                                            audioService.getClass());
                   startService(next);
               } else {
                   if (playlist != null) {
                       playlist.next(AdvanceReason.MANUAL);
                       BaseAdapter adapter = (BaseAdapter)getListAdapter();
                       if (adapter != null) {
                           adapter.notifyDataSetChanged();
                       }
                   } else {
                       Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                   }
               }
           } else if (id == R.id.indicator_shuffle_box) {
               PlaylistMode shuffleMode = getShuffleMode();
               String toastText;
               if (shuffleMode == PlaylistMode.SEQUENTIAL) {
                   toastText = getString(R.string.audio_shuffle_is_on);
                   setShuffleMode(PlaylistMode.SHUFFLE, toastText);
               } else {
                   toastText = getString(R.string.audio_shuffle_is_off);
                   setShuffleMode(PlaylistMode.SEQUENTIAL, toastText);
               }
           } else if (id == R.id.indicator_repeat_box) {
               RepeatMode repeatMode = getRepeatMode();
               String toastString;
               switch (repeatMode) {
               case OFF:
                   toastString = getString(R.string.repeating_current_song);
                   setRepeatMode(RepeatMode.ONE_TRACK, toastString);
                   break;
               case ONE_TRACK:
                   toastString = getString(R.string.repeating_all_songs);
                   setRepeatMode(RepeatMode.ALL_TRACKS, toastString);
                   break;
               case ALL_TRACKS:
                   toastString = getString(R.string.repeat_is_off);
                   setRepeatMode(RepeatMode.OFF, toastString);
                   break;
               default:
                   break;
               }
           }
       }
   }

   /**
    * Menu item ids hold adapter positions; adding listOffset gives the playlist index. The group
    * id picks the action: 1, 2 and 3 set the ringtone, notification or alarm sound, 4 shares, 6
    * opens track info, 11 and 12 download with or without autoplay, 13 cancels a download, 14 and
    * 15 play, 16 pauses, 17 stops, 18 resets saved progress and 19 deletes the cached file.
    * Unknown groups and id -1 go to the superclass.
    */
   @Override
   public boolean onContextItemSelected(android.view.MenuItem item) {
       boolean done = false;
       Intent intent;
       int pn = item.getItemId();
       if (pn != -1) {
           pn = pn + listOffset;
           switch (item.getGroupId()) {
           case 1:
               done = true;
               if (ringtoneEnabled) {
                   setRingtone(pn, RingtoneManager.TYPE_RINGTONE);
               }
               break;
           case 2:
               done = true;
               if (notificationEnabled) {
                   setRingtone(pn, RingtoneManager.TYPE_NOTIFICATION);
               }
               break;
           case 3:
               done = true;
               if (alarmEnabled) {
                   setRingtone(pn, RingtoneManager.TYPE_ALARM);
               }
               break;
           case 4:
               done = true;
               if (shareEnabled) {
                   // intent stays null on both error paths, so no activity starts after a toast.
                   intent = null;
                   if (playlist != null) {
                       AudioItem playlistItem = playlist.getItem(pn);
                       if (playlistItem != null) {
                           String shareTrack = describeNowPlaying(playlistItem);
                           if (shareTrack.length() == 0) {
                               String appName = ThemeHelper.getThemeName(this, themeStyle);
                               shareTrack = getString(R.string.listening_to, appName);
                           }
                           intent = new Intent(android.content.Intent.ACTION_SEND);
                           intent.setType("text/plain");
                           intent.putExtra(android.content.Intent.EXTRA_TEXT, shareTrack);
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
               break;
           case 6:
               done = true;
               if (playlist != null) {
                   AudioItem trackInfoItem = playlist.getItem(pn);
                   if (trackInfoItem != null) {
                       trackInfoItem.getMediaType().isLiveStream();
                       // Stored before showDialog because onPrepareDialog reads it to choose how
                       // to fetch the info.
                       pendingTrackItem = trackInfoItem;
                       showDialog(GETTING_TRACK_INFO_DIALOG);
                   }
               }
               break;
           case 11:
               done = true;
               if (playlist != null) {
                   AudioItem downloadTrack = playlist.getItem(pn);
                   // Only downloadable items that are not live streams are fetched. The same
                   // boolean goes to startDownload's last argument and to the AUTOPLAY extra of
                   // the fallback intent: true here, false in group 12.
                   if (downloadTrack != null && downloadTrack.isDownloadable()
                           && !downloadTrack.getMediaType().isLiveStream()) {
                       if (audioCacheService != null) {
                           audioCacheService.startDownload(downloadTrack.getUri(), false, true);
                       } else {
                           intent = new Intent("com.weldenia.ghinwa2016.AudioCache.action.DOWNLOAD", null,
                                               getApplicationContext(), AudioCacheService.class);
                           intent.putExtra("com.weldenia.ghinwa2016.extra.FROM_URI", downloadTrack.getUri());
                           intent.putExtra("com.weldenia.ghinwa2016.extra.AUTOPLAY", true);
                           startService(intent);
                       }
                   }
               }
               break;
           case 12:
               done = true;
               if (playlist != null) {
                   AudioItem downloadTrack = playlist.getItem(pn);
                   if (downloadTrack != null && downloadTrack.isDownloadable()
                           && !downloadTrack.getMediaType().isLiveStream()) {
                       if (audioCacheService != null) {
                           audioCacheService.startDownload(downloadTrack.getUri(), false, false);
                       } else {
                           intent = new Intent("com.weldenia.ghinwa2016.AudioCache.action.DOWNLOAD", null,
                                               getApplicationContext(), AudioCacheService.class);
                           intent.putExtra("com.weldenia.ghinwa2016.extra.FROM_URI", downloadTrack.getUri());
                           intent.putExtra("com.weldenia.ghinwa2016.extra.AUTOPLAY", false);
                           startService(intent);
                       }
                   }
               }
               break;
           case 13:
               done = true;
               // Cancelling needs the bound cache service; there is no intent fallback.
               if (playlist != null && audioCacheService != null) {
                   AudioItem cancelDownloadTrack = playlist.getItem(pn);
                   if (cancelDownloadTrack != null) {
                       audioCacheService.cancelDownload(cancelDownloadTrack.getUri());
                   }
               }
               break;
           case 14:
               done = true;
               playTrack(pn);
               break;
           case 15:
               done = true;
               playTrack(pn);
               break;
           case 16:
               done = true;
               // Pause here, and stop in group 17, act only when the item is the current track of
               // the list the service holds; refresh and turning off auto-resume come before the
               // intent.
               if (audioService != null) {
                   boolean playingEpisode = false;
                   if (playlist != null) {
                       if (playlist.matches(audioService.getPlaylist())) {
                           if (playlist.isCurrentIndex(pn)) {
                               playingEpisode = true;
                           }
                       }
                   }
                   if (playingEpisode) {
                       audioService.refresh();
                       audioService.setAutoResume(false);
                       Intent pause = new Intent(audioService.getPauseAction(),
                                                 null,
                                                 this,
                                                 audioService.getClass());
                       startService(pause);
                   }
               }
               break;
           case 17:
               done = true;
               if (audioService != null) {
                   boolean playingEpisode = false;
                   if (playlist != null) {
                       if (playlist.matches(audioService.getPlaylist())) {
                           if (playlist.isCurrentIndex(pn)) {
                               playingEpisode = true;
                           }
                       }
                   }
                   if (playingEpisode) {
                       audioService.refresh();
                       audioService.setAutoResume(false);
                       Intent stop = new Intent(audioService.getStopAction(),
                                                null,
                                                this,
                                                audioService.getClass());
                       startService(stop);
                   }
               }
               break;
           case 18:
               done = true;
               // For the current track of the service's list, playback seeks to 0 and, with a
               // bound cache service, the cached progress is reset. For any other track only the
               // cached progress is reset, and only when the cache service is bound. The rows are
               // redrawn when either happened.
               if (audioService != null && playlist != null) {
                   boolean playingEpisode = false;
                   boolean changePlayingCache = false;
                   if (playlist.matches(audioService.getPlaylist())) {
                       if (playlist.isCurrentIndex(pn)) {
                           playingEpisode = true;
                           changePlayingCache = true;
                       }
                   }
                   if (playingEpisode) {
                       audioService.refresh();
                       audioService.setAutoResume(false);
                       audioService.seekTo(0);
                       if (audioCacheService != null) {
                           audioCacheService.setProgress(playlist.getUri(pn), 0);
                       }
                   } else if (audioCacheService != null) {
                       audioCacheService.setProgress(playlist.getUri(pn), 0);
                       changePlayingCache = true;
                   }
                   if (changePlayingCache) {
                       BaseAdapter adapter = (BaseAdapter)getListAdapter();
                       if (adapter != null) {
                           adapter.notifyDataSetChanged();
                       }
                   }
               }
               break;
           case 19:
               done = true;
               if (playlist != null) {
                   AudioItem deleteTrack = playlist.getItem(pn);
                   if (deleteTrack != null) {
                       // Deletes through the bound cache service, or sends a DELETE intent to
                       // AudioCacheService when it is not bound.
                       if (audioCacheService != null) {
                           audioCacheService.deleteCachedFile(deleteTrack.getUri());
                       } else {
                           intent = new Intent("com.weldenia.ghinwa2016.AudioCache.action.DELETE", null,
                                               getApplicationContext(), AudioCacheService.class);
                           intent.putExtra("com.weldenia.ghinwa2016.extra.FROM_URI", deleteTrack.getUri());
                           startService(intent);
                       }
                   }
               }
               break;
           default:
               done = super.onContextItemSelected(item);
           }
       } else {
           done = super.onContextItemSelected(item);
       }
       return done;
   }

   /**
    * Inflates the control bar, wires the buttons, applies the theme and restores saved fields,
    * then picks the playlist source. When the manager is idle, an expandable list is requested
    * with loadPlaylist and any other list is built at once from the resource arrays. When the
    * manager is busy, its broadcasts deliver the list later.
    */
   @Override
   public void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
       setContentView(R.layout.audio_list);
       ViewStub controls = (ViewStub)findViewById(R.id.music_controls);
       if (controls != null) {
           controls.setLayoutResource(R.layout.music_controls);
           // -1 is View.NO_ID, so the inflated layout keeps its own id.
           controls.setInflatedId(-1);
           View inflated = controls.inflate();
           if (inflated == null) {
               controls.setVisibility(View.GONE);
           } else {
               TextView title = (TextView)inflated.findViewById(R.id.track_title);
               if (title != null) {
                   try {
                       // A parse failure leaves the title in its layout colour.
                       int textColor = ColorParser.parseColor("#bebebe");
                       title.setTextColor(textColor);
                   } catch (IllegalArgumentException e) {
                   }
               }
           }
       }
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
       ImageButton prev = (ImageButton)findViewById(R.id.prev);
       if (prev != null) {
           prev.setOnClickListener(this);
       }
       ImageButton next = (ImageButton)findViewById(R.id.next);
       if (next != null) {
           next.setOnClickListener(this);
       }
       View shuffleClick = findViewById(R.id.indicator_shuffle_box);
       if (shuffleClick !=  null) {
           shuffleClick.setOnClickListener(this);
       }
       View repeatClick = findViewById(R.id.indicator_repeat_box);
       if (repeatClick !=  null) {
           repeatClick.setOnClickListener(this);
       }
       if (themeStyle == -1) {
           themeStyle = ThemeHelper.getThemeId(this);
       }
       ActionBar actionBar = getSupportActionBar();
       if (actionBar != null) {
           boolean podcastHome = sActionBarStyler.shouldUseHomeAsUp(this, "classic");
           ThemeHelper.setupActionBar(actionBar, false, podcastHome);
           ThemeHelper.applyTheme(this, actionBar, themeStyle);
       }
       ListView lv = getListView();
       registerForContextMenu(lv);
       backgroundImage = (ImageView) findViewById(R.id.background_image);
       if (backgroundImage != null) {
           ImageLoader.setImage(backgroundImage, getResources(), R.drawable.audio85992_background_image);
       }
       boolean trackInfoShowing;
       // A saved pendingTrackItem means a fetch was running, which counts as track info showing.
       if (savedInstanceState != null) {
           showingTrackInfo                                  = savedInstanceState.getBoolean(SHOWING_TRACK_INFO);
           lastBadHtml                                       = savedInstanceState.getString(LAST_BAD_HTML);
           String badInfo = "got mLastBad7Html: " + lastBadHtml;
           pendingTrackItem                                         = (AudioItem)savedInstanceState.getParcelable(GETTING_TRACK_INFO);
           trackInfoShowing = pendingTrackItem != null ? true : showingTrackInfo;
           trackInfoTitle                          = savedInstanceState.getString(TRACK_INFO_TITLE);
           trackInfoAlbum                          = savedInstanceState.getString(TRACK_INFO_ALBUM);
           trackInfoArtist                         = savedInstanceState.getString(TRACK_INFO_ARTIST);
           trackInfoYear                           = savedInstanceState.getString(TRACK_INFO_YEAR);
           trackInfoShoutcast                      = savedInstanceState.getString(TRACK_INFO_SHOUTCAST);
           trackInfoDescription                    = savedInstanceState.getString(TRACK_INFO_DESCRIPTION);
           trackInfoScrollY                        = savedInstanceState.getInt(TRACK_INFO_SCROLL_Y, 0);
           statusText                                        = savedInstanceState.getString(STATUS_TEXT);
           if (statusText != null) {
               setTrackTitle(statusText);
           }
               progressPending                        = savedInstanceState.getBoolean(PROGRESS_PENDING);
               needRefreshAction                      = savedInstanceState.getBoolean(NEED_REFRESH_ACTION);
               playlistExpandable                     = savedInstanceState.getBoolean(PLAYLIST_IS_EXPANDABLE);
       } else {
           trackInfoShowing = false;
       }
       pendingListSync                                          = false;
       if (!Audio85992_PlaylistManager.isLoadingOrExpanding(this)) {
           playlistExpandable = Playlist.isExpandable(this, R.array.Audio85992_track_types, R.array.Audio85992_track_files);
           if (playlistExpandable) {
               needRefreshAction                       = true;
               long ageMillis = PLAYLIST_MAX_AGE_MILLIS;
               // When track info was showing, the load asks for a maximum age of 0 instead of one
               // day.
               if (showingTrackInfo || trackInfoShowing) {
                   ageMillis = 0L;
               }
               loadPlaylist(ageMillis);
           } else {
               // A non-expandable list is complete from the four resource arrays, so no manager
               // round trip is needed and the adapter is bound immediately.
               playlist = new PlaylistExpander(this).
                   setName("Audio85992/playlist_469901_499528_85992").
                   setTracks(this,
                           R.array.Audio85992_track_files,
                           R.array.Audio85992_track_titles,
                           R.array.Audio85992_track_descriptions,
                           R.array.Audio85992_track_types).
                           setSource(PlaylistSource.AUTOMATIC).
                           setPlaylistMode(getShuffleMode()).
                           setRepeatMode(getRepeatMode()).
                           setOwner(this.getClass().getName()).
                           build();
               bindPlaylistAdapter(lv);
           }
       } else {
           // After recreation the restored flags are kept; only a fresh start recomputes them.
           if (savedInstanceState == null) {
               playlistExpandable                            = Playlist.isExpandable(this, R.array.Audio85992_track_types, R.array.Audio85992_track_files);
               needRefreshAction                             = playlistExpandable;
           }
           // A running expansion shows the spinner now; the receiver hides it when the expansion
           // ends or fails.
           if (Audio85992_PlaylistManager.isExpanding(this)) {
               showProgressAction();
           }
       }
       // Volume keys adjust the music stream while this screen is in front.
       setVolumeControlStream(AudioManager.STREAM_MUSIC);
       ActivityHooks.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));
       WindowHelper.apply(this);
       Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
       if (display != null) {
           lastRotation = display.getRotation();
       }
   }

   /**
    * Items are added with the adapter position as id, without listOffset, which
    * onContextItemSelected adds back. Nothing is added for an invalid index. The track info entry
    * requires a non-null item, and the ringtone entry also needs phone service.
    */
   @Override
   public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo info) {
       super.onCreateContextMenu(menu, view, info);
       AdapterView.AdapterContextMenuInfo adapterContext = (AdapterView.AdapterContextMenuInfo)info;
       int position = adapterContext.position + listOffset;
       if (playlist != null) {
           if (playlist.isValidIndex(position)) {
               AudioItem item = playlist.getItem(position);
               if (item != null) {
                   menu.setHeaderTitle(item.getTitle());
                   menu.add(6, adapterContext.position, 0, R.string.audio_context_menu_track_info);
               } else {
                   menu.setHeaderTitle(R.string.audio_context_menu_title);
               }
               if (ringtoneEnabled && hasPhoneService()) {
                   menu.add(1, adapterContext.position, 0, R.string.audio_context_menu_ringtone);
               }
               if (notificationEnabled) {
                   menu.add(2, adapterContext.position, 0, R.string.audio_context_menu_notification_sound);
               }
               if (alarmEnabled) {
                   menu.add(3, adapterContext.position, 0, R.string.audio_context_menu_alarm_sound);
               }
               if (shareEnabled) {
                   menu.add(4, adapterContext.position, 0, R.string.audio_context_menu_share);
               }
           }
       }
   }

   /**
    * Id 0 is the about dialog. The track info dialog keeps its inflated view in trackInfoView for
    * onPrepareDialog and onSaveInstanceState, and the getting-info dialog is an indeterminate
    * progress dialog with its own cancel listener.
    */
   @Override
   protected Dialog onCreateDialog(int id) {
       Dialog dialog = null;
       switch (id) {
       case 0:
           dialog = AboutDialog.createAboutDialog(this);
           break;
       case TRACK_INFO_DIALOG:
           LayoutInflater inflater = LayoutInflater.from(this);
           trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
           dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(android.R.string.ok, new DialogClickListenerSecond(this)).setOnCancelListener(new DialogCancelListenerSecond(this)).create();
           break;
       case GETTING_TRACK_INFO_DIALOG:
           ProgressDialog progressDialog = new ProgressDialog(this);
           dialog = progressDialog;
           progressDialog.setMessage(getString(R.string.getting_track_info));
           progressDialog.setIndeterminate(true);
           progressDialog.setOnCancelListener(new TaskCancelListenerSecond(this));
           break;
       default:
           dialog = super.onCreateDialog(id);
           break;
       }
       return dialog;
   }

   /**
    * The share provider gets an intent built now, so it describes the track as it was when the
    * menu was created. The refresh item stays only when needRefreshAction is set, and then any
    * spinner requested earlier is applied to it.
    */
   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
       MenuInflater inflater = getSupportMenuInflater();
       inflater.inflate(R.menu.audio_list_options_menu, menu);
       if (shareMenuEnabled) {
           MenuItem item = menu.findItem(R.id.share);
           if (item != null) {
               ShareActionProvider actionProvider = (ShareActionProvider)item.getActionProvider();
               if (actionProvider != null) {
                   actionProvider.setShareHistoryFileName("share_history.xml");
                   actionProvider.setShareIntent(createShareIntent());
               }
           }
       } else {
           menu.removeItem(R.id.share);
       }
       inflater.inflate(R.menu.default_options_menu, menu);
       if (needRefreshAction) {
           refreshMenuItem = menu.findItem(R.id.refresh);
           if (progressPending) {
               showProgressAction();
           }
       } else {
           refreshMenuItem = null;
           menu.removeItem(R.id.refresh);
       }
       return super.onCreateOptionsMenu(menu);
   }

   /**
    * Cancels a running info fetch and drops the service reference and the background drawables;
    * unbinding happens in onStop.
    */
   @Override
   protected void onDestroy() {
       ActivityHooks.onDestroy(this);
       super.onDestroy();
       AudioService serviceToKeep = audioService;
       if (pendingTrackInfoTask != null) {
           pendingTrackInfoTask.cancel(true);
           pendingTrackInfoTask = null;
       }
       pendingTrackItem = null;
       audioService  = null;
       if (backgroundImage != null) {
           backgroundImage.setImageDrawable(null);
           backgroundImage.setBackgroundDrawable(null);
           backgroundImage = null;
       }
   }

   /**
    * Negative playlist indices are ignored; any other row starts playback of that track.
    */
   @Override
   protected void onListItemClick(ListView l, View v, int position, long id) {
       int pn = position + listOffset;
       if (pn >= 0) {
           playTrack(pn);
       }
       super.onListItemClick(l, v, position, id);
   }


   /**
    * The shuffle items do not set done, so the event also goes on to ThemeHelper and the
    * superclass; the repeat items count as handled only when a playlist exists. Refresh saves the
    * list position and expands the playlist again. Go-to-current scrolls to the service's current
    * item by URI and returns at once; when that is not possible it shows the no-current-track
    * toast.
    */
   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
       boolean done = false;
       switch (item.getItemId()) {
       case R.id.stop:
           done = true;
           if (audioService != null) {
               if (audioService != null) {
                   Intent stop = new Intent(audioService.getStopAction(),
                                            null,
                                            this,
                                            audioService.getClass());
                   startService(stop);
               }
           }
           break;
       case R.id.refresh:
           saveListPosition();
           expandPlaylist();
           done = true;
           break;
       case R.id.share:
           Intent shareIntent = createShareIntent();
           startActivity(shareIntent);
           done = true;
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
               done = true;
           }
           break;
       case R.id.repeat_mode_single:
           if (playlist != null) {
               setRepeatMode(RepeatMode.ONE_TRACK, null);
               done = true;
           }
           break;
       case R.id.repeat_mode_all:
           if (playlist != null) {
               setRepeatMode(RepeatMode.ALL_TRACKS, null);
               done = true;
           }
           break;
       case R.id.goto_current_track:
           if (playlist != null) {
               AudioService service = audioService;
               if (isPlayingOurPlaylist() && service.getCurrentItem() != null) {
                   getListView().setSelection(playlist.indexOfUri(service.getCurrentItem().getUri()));
                   return true;
               }
           }
           Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
           done = true;
           break;
       default:
       }
       // Short-circuit order: ThemeHelper and then the superclass are asked only when no case
       // above handled the item.
       if (done || ThemeHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item)) {
           done = true;
       }
       return done;
   }

   /**
    * Saves the scroll position on each pause so bindPlaylistAdapter can restore it.
    */
   @Override
   protected void onPause() {
       ActivityHooks.onPause(this);
       super.onPause();
       saveListPosition();
       retainingInstance = false;
   }

   /**
    * For the track info dialog, the artist, album, year, station and description sections each
    * show their heading, rule and text only when that text is non-empty, and hide all three
    * otherwise; a missing title shows the no-title string. For the getting-info dialog, it starts
    * the fetch that suits the pending item.
    */
   @Override
   protected void onPrepareDialog(int id, Dialog dialog) {
       super.onPrepareDialog(id, dialog);
       String msg;
       if (id == TRACK_INFO_DIALOG) {
           if (showingTrackInfo && trackInfoView != null) {
               TextView title = (TextView)trackInfoView.findViewById(R.id.title_text);
               if (title != null) {
                   if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                       title.setText(trackInfoTitle);
                   } else {
                       msg = getString(R.string.track_has_no_title);
                       title.setText(msg);
                   }
               }
               View heading = trackInfoView.findViewById(R.id.artist_heading);
               View line = trackInfoView.findViewById(R.id.artist_line);
               TextView artist = (TextView)trackInfoView.findViewById(R.id.artist_text);
               if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                   if (heading != null) {
                       heading.setVisibility(View.VISIBLE);
                   }
                   if (line != null) {
                       line.setVisibility(View.VISIBLE);
                   }
                   if (artist != null) {
                       artist.setText(trackInfoArtist);
                       artist.setVisibility(View.VISIBLE);
                   }
               } else {
                   if (heading != null) {
                       heading.setVisibility(View.GONE);
                   }
                   if (line != null) {
                       line.setVisibility(View.GONE);
                   }
                   if (artist != null) {
                       artist.setVisibility(View.GONE);
                   }
               }
               heading = trackInfoView.findViewById(R.id.album_heading);
               line = trackInfoView.findViewById(R.id.album_line);
               TextView album = (TextView)trackInfoView.findViewById(R.id.album_text);
               if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                   if (heading != null) {
                       heading.setVisibility(View.VISIBLE);
                   }
                   if (line != null) {
                       line.setVisibility(View.VISIBLE);
                   }
                   if (album != null) {
                       album.setText(trackInfoAlbum);
                       album.setVisibility(View.VISIBLE);
                   }
               } else {
                   if (heading != null) {
                       heading.setVisibility(View.GONE);
                   }
                   if (line != null) {
                       line.setVisibility(View.GONE);
                   }
                   if (album != null) {
                       album.setVisibility(View.GONE);
                   }
               }
               heading = trackInfoView.findViewById(R.id.year_heading);
               line = trackInfoView.findViewById(R.id.year_line);
               TextView year = (TextView)trackInfoView.findViewById(R.id.year_text);
               if (trackInfoYear != null && trackInfoYear.length() > 0) {
                   if (heading != null) {
                       heading.setVisibility(View.VISIBLE);
                   }
                   if (line != null) {
                       line.setVisibility(View.VISIBLE);
                   }
                   if (year != null) {
                       year.setText(trackInfoYear);
                       year.setVisibility(View.VISIBLE);
                   }
               } else {
                   if (heading != null) {
                       heading.setVisibility(View.GONE);
                   }
                   if (line != null) {
                       line.setVisibility(View.GONE);
                   }
                   if (year != null) {
                       year.setVisibility(View.GONE);
                   }
               }
               heading = trackInfoView.findViewById(R.id.shoutcast_heading);
               line = trackInfoView.findViewById(R.id.shoutcast_line);
               TextView shoutcast = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
               if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                   if (heading != null) {
                       heading.setVisibility(View.VISIBLE);
                   }
                   if (line != null) {
                       line.setVisibility(View.VISIBLE);
                   }
                   if (shoutcast != null) {
                       shoutcast.setText(trackInfoShoutcast);
                       shoutcast.setVisibility(View.VISIBLE);
                   }
               } else {
                   if (heading != null) {
                       heading.setVisibility(View.GONE);
                   }
                   if (line != null) {
                       line.setVisibility(View.GONE);
                   }
                   if (shoutcast != null) {
                       shoutcast.setVisibility(View.GONE);
                   }
               }
               heading = trackInfoView.findViewById(R.id.description_heading);
               line = trackInfoView.findViewById(R.id.description_line);
               TextView description = (TextView)trackInfoView.findViewById(R.id.description_text);
               if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                   if (heading != null) {
                       heading.setVisibility(View.VISIBLE);
                   }
                   if (line != null) {
                       line.setVisibility(View.VISIBLE);
                   }
                   if (description != null) {
                       description.setText(trackInfoDescription);
                       description.setVisibility(View.VISIBLE);
                       ScrollView scroll = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                       if (scroll != null) {
                           // The scroll is posted so it runs after the dialog's layout pass; the
                           // task receives the scroll view to move.
                           scroll.post(new ScrollToPositionTaskSecond(this, scroll));
                       }
                   }
               } else {
                   if (heading != null) {
                       heading.setVisibility(View.GONE);
                   }
                   if (line != null) {
                       line.setVisibility(View.GONE);
                   }
                   if (description != null) {
                       description.setVisibility(View.GONE);
                   }
               }
           }
       } else if (id == GETTING_TRACK_INFO_DIALOG) {
           if (pendingTrackItem != null) {
               AudioItem info = pendingTrackItem;
               // Live streams are probed with UrlInfoTask unless the URL is the last bad one, in
               // which case empty metadata is posted at once.
               if (info.getMediaType().isLiveStream()) {
                   if (isNewBadHtml(info.getUri())) {
                       pendingTrackItem = info;
                       PlayerCallbackSecond callback = new PlayerCallbackSecond(this,
                                                                                     info);
                       UrlInfoTask infoTask = new UrlInfoTask(callback);
                       pendingTrackInfoTask = infoTask;
                       infoTask.execute(info.getUri());
                   } else {
                       StreamMetadata metadata = StreamMetadata.empty();
                       postTrackInfo(info, metadata);
                   }
               } else {
                   pendingTrackItem = info;
                   TrackInfoCallbackSecond callback = new TrackInfoCallbackSecond(this,
                                                                                       info);
                   // Bundled assets are read through an asset file descriptor by MetadataLoadTask;
                   // other URLs go to StreamInfoTask.
                   if (info.isAsset()) {
                       MetadataLoadTask metadataTask = new MetadataLoadTask(callback);
                       pendingTrackInfoTask = metadataTask;
                       try {
                           // The asset path is the item URL, prefixed with the playlist folder
                           // when there is one. Folder "audio" and URL "a.mp3" give "audio/a.mp3".
                           // While no playlist is loaded yet, the URL is used alone.
                           String assetPath = info.getUri();
                           String audioFolder = playlist != null ? playlist.getFolder() : null;
                           if (audioFolder != null && !"".equals(audioFolder)) {
                               assetPath = audioFolder + "/" + assetPath;
                           }
                           AssetFileDescriptor afd = getAssets().openFd(assetPath);
                           metadataTask.execute(afd);
                       } catch (IOException e) {
                           // If the asset cannot be opened, the pending fields are cleared and
                           // TrackReadyTaskSecond is posted in place of a result.
                           e.printStackTrace();
                           pendingTrackInfoTask = null;
                           pendingTrackItem = null;
                           if (uiHandler != null) {
                               uiHandler.post(new TrackReadyTaskSecond(this, info));
                           }
                       }
                   } else {
                       StreamInfoTask infoTask = new StreamInfoTask(callback);
                       pendingTrackInfoTask = infoTask;
                       infoTask.execute(info.getUri());
                   }
               }
           } else {
               // Showing the dialog with no pending item posts the error task.
               if (uiHandler != null) {
                   uiHandler.post(new TrackInfoErrorTaskSecond(this));
               }
           }
       }
   }

   /**
    * Each time the menu is about to show, checks the submenu entries that match the stored shuffle
    * and repeat modes; an unexpected repeat value checks the off entry.
    */
   @Override
   public boolean onPrepareOptionsMenu(Menu menu) {
       MenuItem shuffleMenu = menu.findItem(R.id.shuffle_mode);
       if (shuffleMenu != null) {
           SubMenu shuffleModeMenu = shuffleMenu.getSubMenu();
           if (shuffleModeMenu != null) {
               PlaylistMode shuffleMode = getShuffleMode();
               MenuItem shuffleItem;
               if (shuffleMode == PlaylistMode.SEQUENTIAL) {
                   shuffleItem = shuffleModeMenu.findItem(R.id.shuffle_mode_off);
               } else {
                   shuffleItem = shuffleModeMenu.findItem(R.id.shuffle_mode_on);
               }
               if (shuffleItem != null) {
                   shuffleItem.setChecked(true);
               }
           }
       }
       MenuItem repeatMenu = menu.findItem(R.id.repeat_mode);
       if (repeatMenu != null) {
           SubMenu repeatModeMenu = repeatMenu.getSubMenu();
           if (repeatModeMenu != null) {
               RepeatMode repeatMode = getRepeatMode();
               int menuItemId = -1;
               switch (repeatMode) {
               case OFF:
                   menuItemId = R.id.repeat_mode_off;
                   break;
               case ONE_TRACK:
                   menuItemId = R.id.repeat_mode_single;
                   break;
                   case ALL_TRACKS:
                       menuItemId = R.id.repeat_mode_all;
                       break;
               default:
                   menuItemId = R.id.repeat_mode_off;
                   break;
               }
               MenuItem repeatItem = repeatModeMenu.findItem(menuItemId);
               if (repeatItem != null) {
                   repeatItem.setChecked(true);
               }
           }
       }
       return super.onPrepareOptionsMenu(menu);
   }

   /**
    * Only expandable lists are refreshed on return. An EXPANDED status expands again, and a SAVED
    * status reloads with a one-day age, the same 86,400,000 ms as PLAYLIST_MAX_AGE_MILLIS. Other
    * statuses leave the list as it is.
    */
   @Override
   protected void onRestart() {
       super.onRestart();
       if (playlistExpandable) {
           ActivityHooks.onRestart();
           PlaylistStatus status = Audio85992_PlaylistManager.readStatus(this);
           if (status == PlaylistStatus.EXPANDED) {
                   expandPlaylist();
           } else if (status == PlaylistStatus.SAVED) {
               long maxAge = 24L * 60L * 60L * 1000L;
               loadPlaylist(maxAge);
           }
       }
   }

   /**
    * Held until onResume applies it to the list view and clears it.
    */
   @Override
   protected void onRestoreInstanceState(Bundle savedInstanceState) {
       super.onRestoreInstanceState(savedInstanceState);
       listState = savedInstanceState.getParcelable("listState");
   }

   @Override
   protected void onResume() {
       super.onResume();
       if (listState != null) {
           ListView list = getListView();
           list.onRestoreInstanceState(listState);
           listState = null;
       }
       ActivityHooks.onResume(this);
   }

   @Override
   public Object onRetainNonConfigurationInstance() {
       retainingInstance = true;
       return super.onRetainNonConfigurationInstance();
   }

   /**
    * The dialog scroll position is read from the live view only while track info is showing;
    * otherwise no value is written, and onCreate falls back to 0.
    */
   @Override
   public void onSaveInstanceState(Bundle outState) {
       super.onSaveInstanceState(outState);
       ListView list = getListView();
       listState = list.onSaveInstanceState();
       outState.putParcelable("listState", listState);
       if (pendingTrackItem != null) {
           outState.putParcelable(GETTING_TRACK_INFO, pendingTrackItem);
       }
       outState.putString(LAST_BAD_HTML, lastBadHtml);
       outState.putBoolean(SHOWING_TRACK_INFO, showingTrackInfo);
       if (showingTrackInfo && trackInfoView != null) {
           View scroll = trackInfoView.findViewById(R.id.scrollview);
           if (scroll != null) {
               trackInfoScrollY = scroll.getScrollY();
               outState.putInt(TRACK_INFO_SCROLL_Y, trackInfoScrollY);
           }
       }
       outState.putString(TRACK_INFO_TITLE, trackInfoTitle);
       outState.putString(TRACK_INFO_ALBUM, trackInfoAlbum);
       outState.putString(TRACK_INFO_ARTIST, trackInfoArtist);
       outState.putString(TRACK_INFO_YEAR, trackInfoYear);
       outState.putString(TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
       outState.putString(TRACK_INFO_DESCRIPTION, trackInfoDescription);
       outState.putBoolean(PROGRESS_PENDING, progressPending);
       outState.putBoolean(NEED_REFRESH_ACTION, needRefreshAction);
       outState.putBoolean(PLAYLIST_IS_EXPANDABLE, playlistExpandable);
       outState.putString(STATUS_TEXT, statusText);
   }

   /**
    * Binds the audio service once and registers the three receivers, each only if not already
    * registered, then refreshes the seek bar from whatever service state is known.
    */
   @Override
   protected void onStart() {
       super.onStart();
       ActivityHooks.onStart(this);
       ThemeHelper.updateActionBar(getSupportActionBar(), themeStyle);
       playbackStreamType = PodcastPreferences.getStreamType(this);
       // serviceBindRequested stops a second bind while the first connection is still pending.
       if (!serviceConnected && !serviceBindRequested) {
           serviceBindRequested = true;
           Intent startService = new Intent("com.weldenia.ghinwa2016.audio.action.START", null, this, AudioService.class);
           startService.putExtra("com.weldenia.ghinwa2016.extra.PLAYER_TYPE", 0);
           bindService(startService, audioServiceConnection, Context.BIND_AUTO_CREATE);
       }
       if (audioServiceReceiver == null) {
           IntentFilter intentFilter = new IntentFilter("com.weldenia.ghinwa2016.broadcast.STATE_CHANGED");
           intentFilter.addAction("com.weldenia.ghinwa2016.broadcast.NOW_PLAYING_TEXT_CHANGED");
           intentFilter.addAction("com.weldenia.ghinwa2016.broadcast.POSITION_CHANGED");
           intentFilter.addAction("com.weldenia.ghinwa2016.broadcast.TRACK_CHANGED");
           intentFilter.addAction("com.weldenia.ghinwa2016.broadcast.ERROR");
           intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
           audioServiceReceiver = new Audio85992$AudioServiceReceiver(this);
           if (audioServiceReceiver != null) {
               registerReceiver(audioServiceReceiver, intentFilter);
           }
       }
       if (setRingtoneReceiver == null) {
           IntentFilter intentFilter = new IntentFilter("com.weldenia.ghinwa2016.SetRingtoneService.RINGTONE_SET");
           intentFilter.addAction("com.weldenia.ghinwa2016.SetRingtoneService.ERROR");
           intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
           setRingtoneReceiver = new Audio85992$SetRingtoneReceiver(this);
           if (setRingtoneReceiver != null) {
               registerReceiver(setRingtoneReceiver, intentFilter);
           }
       }
       if (playlistManagerReceiver == null) {
           IntentFilter intentFilter = new IntentFilter("com.weldenia.ghinwa2016.Audio85992.PlaylistManager.broadcast.PLAYLIST_LOADED");
           intentFilter.addAction("com.weldenia.ghinwa2016.Audio85992.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
           intentFilter.addAction("com.weldenia.ghinwa2016.Audio85992.PlaylistManager.broadcast.PLAYLIST_SAVED");
           intentFilter.addAction("com.weldenia.ghinwa2016.Audio85992.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
           intentFilter.addAction("com.weldenia.ghinwa2016.Audio85992.PlaylistManager.broadcast.ERROR");
           intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
           playlistManagerReceiver = new Audio85992$PlaylistManagerReceiver(this);
           if (playlistManagerReceiver != null) {
               registerReceiver(playlistManagerReceiver, intentFilter);
           }
       }
       updateSeekBar();
   }

   /**
    * Saves an expandable list unless the manager is already saving or expanding, then cancels the
    * loader, unbinds, unregisters the three receivers and drops cached views. Broadcasts sent
    * while the screen is stopped are therefore not seen; onStart registers the receivers again,
    * and its updateSeekBar call brings the controls back in line with the service.
    */
   @Override
   protected void onStop() {
       super.onStop();
       if (playlistExpandable
                && !Audio85992_PlaylistManager.isSavingOrExpanding(this)) {
           savePlaylist();
       }
       if (currentLoader != null) {
           currentLoader.cancel(true);
           currentLoader = null;
       }
       if (serviceConnected) {
           unbindService(audioServiceConnection);
           serviceConnected = false;
           serviceBindRequested = false;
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
       // Clearing the cached views makes the next updateSeekBar look them up again and refresh the
       // title from the service.
       trackTitleView = null;
       seekBar = null;
       // Also clears progressPending, so no earlier spinner request is replayed.
       hideProgressAction();
       ActivityHooks.onStop(this);
   }

   @Override
   protected void onUserLeaveHint () {
       AudioService audio = audioService;
   }
}
