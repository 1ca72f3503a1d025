/*
 * Lists one fixed set of tracks in a ListView with play, pause, seek, shuffle and repeat controls,
 * while playback itself runs in a bound AudioService. onCreate either builds the playlist straight
 * from the track resource arrays or asks Audio74606_PlaylistManager to load it, and
 * PlaylistManagerReceiver later installs that result through syncServicePlaylist and
 * bindPlaylistAdapter. The playlist field and the service's own playlist are kept in step, and
 * isPlayingPlaylist decides whether controls and broadcasts act on the service or only on the
 * local list. onStart binds the service and registers receivers, onStop saves, unbinds and
 * unregisters, and shuffle and repeat modes persist in shared preferences.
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
 * onClick serves every control whose listener onCreate sets to this activity, while list rows and
 * context-menu entries go to onListItemClick and onContextItemSelected.
 */
public class Audio74606 extends SherlockListActivity implements View.OnClickListener {
    // ==========================================================
    //    Static Variables
    // ==========================================================
    //

    static boolean sFirstLaunch = true;

    /**
     * Shared by all instances; onCreate asks it, with the argument "classic", whether the action
     * bar home button should act as Up.
     */
    private static HomeAsUpChecker sTrackInfoHelper = new HomeAsUpChecker();


    // ==========================================================
    //    Data Fields
    // ==========================================================
    //
    int themeIndex = -1;
    /**
     * Overwritten on every onStart with PodcastPreferences.getStreamType, so the initial STREAM
     * value holds only until the first start.
     */
    private StreamType playlistModeCache = StreamType.STREAM;

    // These fields store which capabilities to enable/disable this app
    private boolean ringtoneEnabled = true;

    /**
     * Each enable flag is checked twice: onCreateContextMenu adds its entry only when the flag is
     * true, and onContextItemSelected checks it again before acting, so clearing a flag both hides
     * the entry and ignores a selection of it. The ringtone entry also needs isPhoneIdle to return
     * true.
     */
    private boolean notificationEnabled = true;

    private boolean alarmEnabled = true;

    private boolean shareEnabled = true;

    /**
     * Controls only the action-bar share provider; when false, onCreateOptionsMenu removes
     * R.id.share, while the per-row share entry depends on shareEnabled instead.
     */
    private boolean shareMenuEnabled = true;

    // These fields store the current visibility state of the track info display.
    boolean showingTrackInfo;

    boolean trackInfoRequested = false;

    /**
     * The trackInfo strings feed the track info dialog: setTrackInfo fills them, onPrepareDialog
     * shows each non-empty one and hides its row otherwise, and onSaveInstanceState and onCreate
     * carry them across recreation.
     */
    String trackInfoTitle;

    String trackInfoAlbum;

    String trackInfoArtist;

    String trackInfoYear;

    String trackInfoShoutcast;

    String trackInfoDescription;

    /**
     * Vertical scroll of the dialog's scroll view, captured in onSaveInstanceState only while the
     * track info dialog is showing and read back in onCreate with a default of 0.
     */
    int trackInfoScrollY;

    /**
     * Inflated once in onCreateDialog for id 2 and null until that dialog is first created, which
     * is why onPrepareDialog and onSaveInstanceState check it before use.
     */
    private View trackInfoView;

    /**
     * onDestroy clears both its image and background drawables before dropping the reference.
     */
    private ImageView backgroundImage;

    // The most recent playlist and its expansion status determine what we show in the main ListView.

    Playlist playlist;

    /**
     * One-shot request for bindPlaylistAdapter to align the service with the newly bound playlist;
     * onCreate clears it, and bindPlaylistAdapter clears it again after acting on it.
     */
    boolean needsServiceSync;

    /**
     * Result of Playlist.isExpandable for the track type and file arrays. When true, the playlist
     * goes through Audio74606_PlaylistManager, onStop saves it and onRestart reloads or re-expands
     * it; it is kept in the instance state so a recreated activity follows the same path.
     */
    private boolean playlistExpandable;

    PlaylistLoader playlistAdapterTask;

    /**
     * Cancelled with interruption and cleared in onStop.
     */
    private CacheRefreshTask6 metadataTask;

    /**
     * The running track-info lookup started in onPrepareDialog for dialog 3; buildListeningText
     * and the asset-open failure path reset it to null, and onDestroy cancels it.
     */
    TrackInfoTask infoLoadTask;

    /**
     * A URI that isNewHtml treats as already tried: a live stream whose URI equals it gets empty
     * metadata instead of a new UrlInfoTask. It is saved under LastBad7Html and restored in
     * onCreate, and volatile gives visibility of writes across threads.
     */
    volatile String lastBadHtml;

    /** Something to do at the next opportunity to show the refresh progress indicator */
    private boolean refreshProgressPending;

    /** Whether the options menu offers a Refresh action */
    private boolean needsRefreshAction;

    // Data managed by the activity lifecycle.

    private MenuItem refreshMenuItem;

    /**
     * Holds the ListView state between onRestoreInstanceState and onResume, which applies it and
     * sets this back to null so it is applied only once.
     */
    private Parcelable savedListState;

    /**
     * Item whose track info is being fetched; non-null means a lookup is pending.
     * onSaveInstanceState stores it under GettingTrackInfo, and onCreate treats a restored value
     * as a reason to load the playlist with maxAge 0.
     */
    AudioItem trackInfoItem;

    /**
     * Created lazily by showStatusToast and reused, so each new status message replaces the text
     * of the same toast.
     */
    private Toast statusToast = null;

    /** If <code>true</code>, the activity is leaving for a configuration change */
    private boolean leavingForConfigChange;

    /** Offset added to list positions to get playlist indices */
    private int listOffset;

    boolean cacheServiceBound;

    /**
     * Together with bindRequested decides whether onStart and playTrackAt call bindService; onStop
     * unbinds only while this is true and then resets both flags.
     */
    boolean serviceBound = false;

    /**
     * Set just before each bindService call and reset in onStop, so a second onStart or a play
     * request before the connection completes does not bind again.
     */
    private boolean bindRequested = false;

    /** The current track title text */
    String statusText;

    /**
     * Display rotation recorded at the end of onCreate; -1 until then.
     */
    private int displayRotation = -1;

    // A Handler so we can paint UI elements from separate threads
    private final Handler uiHandler = new Handler();

    // Reference to the SeekBar
    SeekBar seekBar;

    // Reference to the elapsed-time TextView
    TextView timeCurrentView;

    // Reference to the total-time TextView
    private TextView timeTotalView;

    // Reference to the Track Title TextView
    private TextView trackTitleView;

    // References to the "Play" and "Pause" buttons
    private ImageButton playButton;
    /**
     * Both buttons are looked up lazily, and updatePlayPauseButtons keeps one of them visible and
     * the other gone.
     */
    private ImageButton pauseButton;

    // References to the Audio Service
    AudioService audioService;

    /**
     * Null while the cache service is not connected; the download and delete menu actions then
     * fall back to starting AudioCacheService with intents, and isCached reports false.
     */
    AudioCacheService audioCacheService;

    // Receiver to handle Audio Service broadcasts
    private AudioServiceReceiver audioServiceReceiver;

    /**
     * Registered in onStart for the RINGTONE_SET and ERROR actions and unregistered and cleared in
     * onStop, like the other two receivers.
     */
    private SetRingtoneReceiver setRingtoneReceiver;

    // Receiver to handle Playlist Manager broadcasts
    private PlaylistManagerReceiver playlistManagerReceiver;

    // Connection with the AudioService instance
    private ServiceConnection firstServiceConnection = new PlayerServiceConnection6(this);

    private ServiceConnection secondServiceConnection = new AudioCacheConnection3(this);

    // Update clock polling task
    ProgressTicker progressPoller = new ProgressTicker(new BlinkTask3(this));

    // Update progress bar background task
    Runnable seekBarUpdater = new ProgressUpdateTask2(this);


    // ==========================================================
    //    Private and protected methods
    // ==========================================================
    //

    /*
     * Build the "listening to" text for an item: title with its details, or the URI
     */
    private String formatListeningText(AudioItem item) {
        // Worked example: title "Song", artist "A", empty album and year "1999" give "Song (A,
        // 1999)", and when showsUri is true the URI follows after a space. An empty or null title
        // falls back to the URI alone, and a null item to the empty string.
        String text;

        if (item != null) {
            text = item.getTitle();
            if ((text != null) && (text.length() > 0)) {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();

                String details = "";
                if ((artist != null) && (artist.length() > 0)) {
                    details = artist;
                }
                if ((album != null) && (album.length() > 0)) {
                    // Each part is joined with ", " only after a non-empty predecessor, so missing
                    // fields leave no stray commas.
                    details = (details.length() > 0) ? details + ", " + album : album;
                }
                if ((year != null) && (year.length() > 0)) {
                    details = (details.length() > 0) ? details + ", " + year : year;
                }

                if (details.length() > 0) {
                    text = text + " (" + details + ")";
                }

                // Only titled items append the URI, since the untitled branch already uses the URI
                // as the whole text.
                if (item.showsUri()) {
                    if (text.length() > 0) {
                        text = text + " ";
                    }
                    text = text + item.getUri();
                }
            } else {
                String uri = item.getUri();
                text = ((uri != null) && (uri.length() > 0)) ? uri : "";
            }
        } else {
            text = "";
        }

        // Every branch, the null item included, is wrapped in the listening_to format string.
        return getString(R.string.listening_to, text);
    }

    private void setItemAsRingtone(int index, int ringtoneType) {
        // Checks run in this order: external storage mounted, playlist present, index valid, item
        // not a live stream, and for ringtones the isPhoneIdle test; the first failure shows its
        // toast and nothing is started. getTypeLabel throws IllegalArgumentException for a type
        // other than ringtone, notification or alarm, which the storage and live-stream messages
        // would reach.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                AudioItem selected = null;

                // An out-of-range index leaves selected null, which gives the could-not-get-item
                // toast instead of calling getItem with it.
                if (playlist.isValidIndex(index)) {
                    selected = playlist.getItem(index);
                }

                if (selected != null) {
                    if (selected.getMediaType().isLiveStream()) {
                        Toast
                                .makeText(this,
                                        getString(R.string.unable_to_set_live_stream, getTypeLabel(ringtoneType)),
                                        Toast.LENGTH_LONG)
                                .show();
                    } else if (!isPhoneIdle() && (ringtoneType == RingtoneManager.TYPE_RINGTONE)) {
                        // isPhoneIdle is false only when the device reports PHONE_TYPE_NONE, so
                        // ringtone requests are refused there, while notification and alarm sounds
                        // skip this test.
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG)
                                .show();
                    } else {
                        // The item, the playlist folder and the type go to SetRingtoneService as
                        // extras, and the work continues in that service.
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.weldenia.ghinwa2016.SetRingtoneService.AUDIO_ITEM", selected);
                        intent.putExtra("com.weldenia.ghinwa2016.SetRingtoneService.AUDIO_FOLDER",
                                playlist.getFolder());
                        intent.putExtra("com.weldenia.ghinwa2016.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG)
                            .show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getTypeLabel(ringtoneType)),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Launch the Playlist Manager to load the playlist.
     */
    private void startPlaylistManager(long maxAge) {
        // maxAge is in milliseconds. PlaylistManagerReceiver, registered in onStart for the load
        // result actions, takes over once the manager reports back.
        Intent intent = new Intent("com.weldenia.ghinwa2016.Audio74606.PlaylistManager.action.LOAD", null, this,
                Audio74606_PlaylistManager.class);
        intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.FILENAME", "Audio74606_playlist.json");
        intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /*
     * Populate the playlist
     */
    void bindPlaylistAdapter(ListView listView) {
        // A null list view skips everything, including the service sync, so needsServiceSync stays
        // set. The first call creates the PlaylistAdapter, and later calls hand the new playlist
        // to the existing adapter instead of replacing it.
        if (listView != null) {
            if (getListAdapter() == null) {
                // The adapter receives the playlist field, which may still be null, together with
                // the row layout.
                PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio74606);
                setListAdapter(adapter);
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            SharedPreferences preferences = getPreferences(MODE_PRIVATE);
            if (preferences != null) {
                // listIndex and listTop are written by savePlaybackPosition; before any save, both
                // default to 0, the top of the list.
                int firstVisibleItem = preferences.getInt("listIndex", 0);
                int postionFromTop = preferences.getInt("listTop", 0);
                getListView().setSelectionFromTop(firstVisibleItem, postionFromTop);
            }

            // The service restarts from track 0 when it is idle, or when it is paused
            // on a different playlist. Otherwise it is left alone.
            if (needsServiceSync && (playlist != null) && (audioService != null)) {
                boolean samePlaylist = playlist.matches(audioService.getPlaylist());

                if (audioService.isIdle() || (audioService.isPaused() && !samePlaylist)) {
                    playTrackAt(0);
                }

                // Cleared only when the sync block actually ran; while the playlist or service is
                // still null, the request stays pending for a later call.
                needsServiceSync = false;
            }
        }
    }

    /*
     * Fill the track info fields from the item and, for streams, the server metadata
     */
    void setTrackInfo(AudioItem item, StreamMetadata metadata) {
        // metadata is compared by reference with StreamMetadata.empty(). Example: item title
        // "Radio" and song title "Tune" give "Radio", two line separators, then "Tune"; an empty
        // song title leaves just "Radio".
        if ((metadata != null) && (metadata != StreamMetadata.empty())) {
            String newline = System.getProperty("line.separator");

            if (metadata.getSongTitle().length() > 0) {
                trackInfoTitle = item.getTitle() + newline + newline + metadata.getSongTitle();
            } else {
                trackInfoTitle = item.getTitle();
            }

            // Any non-zero status counts as online.
            String status = (metadata.getStatus() != 0)
                    ? getString(R.string.metadata_status_online)
                    : getString(R.string.metadata_status_offline);

            // Five lines separated by the platform line separator: status, current and unique
            // listeners, peak listeners, maximum listeners and bitrate.
            trackInfoShoutcast = status + newline
                    + getString(R.string.metadata_current_listeners,
                            Integer.valueOf(metadata.getCurrentListeners()),
                            Integer.valueOf(metadata.getUniqueListeners())) + newline
                    + getString(R.string.metadata_peak_listeners,
                            Integer.valueOf(metadata.getPeakListeners())) + newline
                    + getString(R.string.metadata_max_listeners,
                            Integer.valueOf(metadata.getMaxListeners())) + newline
                    + getString(R.string.metadata_bitrate,
                            Integer.valueOf(metadata.getBitrate()));
        } else {
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }

        // Artist, album and year are always emptied, so onPrepareDialog hides those rows and only
        // title, stream details and description can appear.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    /*
     * Check whether the given URI has a file in the audio cache
     */
    boolean isCached(String uri) {
        // The short-circuit order means getFilePath is called only with a connected cache service
        // and a non-empty URI, and the result is whether that file exists at the moment of the
        // call.
        return (audioCacheService != null) && (uri != null) && (uri.length() > 0)
                && new File(audioCacheService.getFilePath(uri)).exists();
    }

    /*
     * Hand a newly loaded playlist to the audio service, keeping its current track
     * when the service plays the same content.
     */
    void syncServicePlaylist(Playlist loaded) {
        // Reconciles the loaded playlist with what the service already plays. A service playlist
        // that sameAs does not equate with the playlist field and that does not match loaded makes
        // the method return early; a matching one passes its current track over, found by index
        // while that index still points at the service's current item, else by item and then by
        // URI. Example: service index 3 holds a different item, the current item is found at 5 in
        // loaded, so loaded's current index becomes 5.
        if ((audioService != null) && (loaded != null)) {
            Playlist servicePlaylist = audioService.getPlaylist();

            if (servicePlaylist != null) {
                Playlist.validate();
                // The comparison is against the playlist field, not loaded;
                // PlaylistManagerReceiver passes the playlist field itself as loaded. When sameAs
                // is true, only the player state is copied.
                if (servicePlaylist.sameAs(playlist) == false) {
                    if (servicePlaylist.matches(loaded) == false) {
                        // A service playing unrelated content keeps its playlist, neither replaced
                        // nor refreshed.
                        return;
                    }

                    int currentIndex = servicePlaylist.getCurrentIndex();
                    // The service's own index is trusted only while it still points at the item
                    // the service is playing.
                    if ((currentIndex == -1)
                            || (AudioItem.isSame(servicePlaylist.getItem(currentIndex),
                                    audioService.getCurrentItem()) == false)) {
                        // Locate the service's current track in the loaded playlist
                        AudioItem item = audioService.getCurrentItem();
                        if (item != null) {
                            currentIndex = loaded.indexOf(item);
                            if (currentIndex == -1) {
                                // The URI lookup covers an item that indexOf cannot find but whose
                                // URI is in the loaded playlist.
                                currentIndex = loaded.indexOfUri(item.getUri());
                            }
                        } else {
                            currentIndex = -1;
                        }
                    }

                    // An index of -1 fails isValidIndex, leaving loaded's own current index
                    // unchanged.
                    if (loaded.isValidIndex(currentIndex)) {
                        loaded.setCurrentIndex(currentIndex);
                    }
                }
                // Copying the state lets the loaded playlist report playing or paused before the
                // service adopts it.
                loaded.setPlayerState(audioService.getState());
            }

            // Past the early return, the service always gets the loaded playlist and re-syncs it,
            // including when it had none.
            audioService.setPlaylist(loaded);
            audioService.refresh();
        }
    }

    /**
     * Ends a track-info lookup: clearing infoLoadTask and trackInfoItem marks nothing pending, so
     * onSaveInstanceState stops saving the item. PlaybackStartTask2 with the item and metadata is
     * then posted to uiHandler, created with the activity on the main thread, and runs there
     * later.
     */
    void buildListeningText(AudioItem item, StreamMetadata result) {
        infoLoadTask = null;
        trackInfoItem = null;

        if (uiHandler != null) {
            uiHandler.post(new PlaybackStartTask2(this, item, result));
        }
    }

    /**
     * Any mode but SHUFFLE shows the off icon. mode must be non-null, since a switch on null
     * throws NullPointerException; a missing indicator view makes the call a no-op.
     */
    void updateShuffleIndicator(PlaylistMode mode) {
        ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
            switch (mode) {
                case SEQUENTIAL:
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_shuffle_off));
                    break;

                case SHUFFLE:
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_shuffle_on));
                    break;

                default:
                    shuffleIndicator.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_shuffle_off));
                    break;
            }
        }
    }

    /**
     * Applies the mode to the activity playlist and to the service's playlist, shuffling each for
     * SHUFFLE, then updates the indicator, persists the mode name and shows toastText if it is
     * non-empty. Choosing SEQUENTIAL only sets the mode; no reordering happens here. Persisting
     * here is what lets the next getPlaylistMode call, such as the shuffle box toggle, see the new
     * value.
     */
    private void setPlaylistMode(PlaylistMode mode, String toastText) {
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
            if (mode == PlaylistMode.SHUFFLE) {
                playlist.shuffle();
            }
        }

        Playlist servicePlaylist = (audioService != null) ? audioService.getPlaylist() : null;
        if (servicePlaylist != null) {
            servicePlaylist.setPlaylistMode(mode);
            if (mode == PlaylistMode.SHUFFLE) {
                // Skipped when hasSameOrder reports it equal to the activity playlist, which was
                // already shuffled above.
                if ((playlist == null) || (servicePlaylist.hasSameOrder(playlist) == false)) {
                    servicePlaylist.shuffle();
                }
            }
        }

        updateShuffleIndicator(mode);

        // This is the same preferences file that getPlaylistMode and getRepeatMode read, and
        // commit writes synchronously before returning.
        SharedPreferences pref = getSharedPreferences("com.weldenia.ghinwa2016.AudioActivity",
                Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = (pref != null) ? pref.edit() : null;
        if (editor != null) {
            // Stored as the enum constant name, which getPlaylistMode turns back into a mode with
            // valueOf.
            editor.putString("PLAYLIST_MODE", mode.name());
            editor.commit();
        }

        if ((toastText != null) && (toastText.length() > 0)) {
            showStatusToast(toastText);
        }
    }

    /**
     * OFF and unexpected values both show the repeat-off icon; a null mode throws
     * NullPointerException at the switch.
     */
    void updateRepeatIndicator(RepeatMode mode) {
        ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) {
            switch (mode) {
                case OFF:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_repeat_off));
                    break;

                case ONE_TRACK:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_repeat_one));
                    break;

                case ALL_TRACKS:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_repeat_all));
                    break;

                default:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(
                            R.drawable.ic_indicator_repeat_off));
                    break;
            }
        }
    }

    /**
     * Unlike setPlaylistMode, the service receives the repeat mode directly rather than through
     * its playlist. The activity playlist gets it too, and getRepeatMode reads back the
     * REPEAT_MODE value saved here.
     */
    private void setRepeatMode(RepeatMode mode, String toastText) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }

        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }

        updateRepeatIndicator(mode);

        SharedPreferences pref = getSharedPreferences("com.weldenia.ghinwa2016.AudioActivity",
                Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = (pref != null) ? pref.edit() : null;
        if (editor != null) {
            editor.putString("REPEAT_MODE", mode.name());
            editor.commit();
        }

        if ((toastText != null) && (toastText.length() > 0)) {
            showStatusToast(toastText);
        }
    }

    /*
     * Update the play and pause buttons (enabled only when this is current playlist)
     */
    void updatePlayPauseButtons(boolean playing) {
        // The playing state counts only for this activity's playlist. Example: the service is
        // playing another playlist and reports true; true && false leaves Play visible and Pause
        // hidden.
        playing = (playing && isPlayingPlaylist());

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (playing) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (playing) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    private boolean isNewHtml(String htmlString) {
        // A null lastBadHtml makes every non-null string new; a null input is never new.
        boolean success = (htmlString != null) && !htmlString.equals(lastBadHtml);

        return success;
    }

    /**
     * Starts playback at a playlist index: it marks the index current, hands the whole playlist to
     * the service, turns off auto-resume and sends the play action with TRACK_INDEX. Nothing is
     * sent when the adapter has no item there or the service is not connected, though the current
     * index has already been set.
     */
    private void playTrackAt(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }

        // The same number indexes both the playlist and the adapter here.
        AudioItem selected = (AudioItem) getListAdapter().getItem(position);
        if ((selected != null) && (audioService != null)) {
            audioService.setPlaylist(playlist);
            audioService.refresh();
            audioService.setAutoResume(false);

            Intent playIntent = new Intent(audioService.getPlayAction(), null, this,
                    audioService.getClass());
            playIntent.putExtra("com.weldenia.ghinwa2016.extra.TRACK_INDEX", position);
            startService(playIntent);

            // Forgetting the cached title view makes the null check in updateSeekBar pass, so it
            // writes the new track's now-playing text.
            trackTitleView = null;

            // bindRequested is set before binding, so onStart will not issue a second bind while
            // this one is pending; once bound, the controls update at once.
            if (serviceBound == false) {
                bindRequested = true;
                bindService(playIntent, firstServiceConnection, Context.BIND_AUTO_CREATE);
            } else {
                // Already bound: refresh the controls right away
                updateSeekBar();
            }
        }
    }

    /**
     * Null or empty text shows nothing.
     */
    private void showStatusToast(String text) {
        if (text != null && text.length() > 0) {
            if (statusToast == null) {
                statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }

            if (statusToast != null) {
                statusToast.setText(text);
                statusToast.show();
            }
        }
    }

    /**
     * View lookups here and in the sibling setters are cached in fields, and onStop clears only
     * trackTitleView and seekBar.
     */
    private void setTotalTimeText(String text) {
        if (timeTotalView == null) {
            timeTotalView = (TextView) findViewById(R.id.time_total);
        }
        if (timeTotalView != null) {
            timeTotalView.setText(text);
        }
    }

    /**
     * Maps a RingtoneManager type to its label; any other value throws IllegalArgumentException.
     */
    private String getTypeLabel(int notificationType) {
        String label;

        switch (notificationType) {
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
                throw new IllegalArgumentException("Invalid type: " + notificationType);
        }

        return label;
    }

    /**
     * This is also where timeCurrentView is first filled, and AudioServiceReceiver needs it to
     * stop the paused-time blinking.
     */
    final void setCurrentTimeText(String text) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(text);
        }
    }

    /**
     * Asks the playlist manager to rebuild the playlist from the track resource arrays. An empty
     * playlist carrying the name, modes and owner is built and handed over, and the EXPAND intent
     * carries the array ids, the file name and a save-after-expanding flag. The refresh spinner
     * then runs until PlaylistManagerReceiver handles an expanded result or an ERROR_EXPANDING
     * error, or until onStop hides it. If building fails, a toast appears and the existing
     * playlist is rebound to the list.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.weldenia.ghinwa2016.Audio74606.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Audio74606_PlaylistManager.class);

        // Uses the same name and owner as the playlist that onCreate builds directly.
        Playlist emptyPlaylist = new PlaylistExpander(this)
                .setName("Audio74606/playlist_469901_499528_74606")
                .setSource(PlaylistSource.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(getRepeatMode())
                .setOwner(getClass().getName())
                .build();

        if (emptyPlaylist != null) {
            // The playlist reaches the manager through this static setter rather than an extra,
            // and it is set before the intent is sent.
            Audio74606_PlaylistManager.setCurrentPlaylist(emptyPlaylist);

            intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Audio74606_track_files);
            intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Audio74606_track_titles);
            intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Audio74606_track_descriptions);
            intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Audio74606_track_types);
            intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.FILENAME", "Audio74606_playlist.json");
            intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);

            // Before the options menu exists, this only sets refreshProgressPending, which
            // onCreateOptionsMenu replays.
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            ListView listView = getListView();
            if (listView != null) {
                bindPlaylistAdapter(listView);
            }
        }
    }

    final void setTrackTitleText(String text) {
        // statusText is kept even when the view is missing, so onSaveInstanceState still saves the
        // title.
        this.statusText = text;

        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    /*
     * Get the current repeat mode
     */
    final RepeatMode getRepeatMode() {
        // The stored REPEAT_MODE name wins, with OFF as the default when none was saved; the
        // playlist, service and OFF fallbacks apply only when no preferences object is returned. A
        // stored name that is not a RepeatMode constant makes valueOf throw
        // IllegalArgumentException.
        RepeatMode mode = null;

        SharedPreferences prefs = getSharedPreferences("com.weldenia.ghinwa2016.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            mode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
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

    /*
     * Get the current playlist mode
     */
    final PlaylistMode getPlaylistMode() {
        // Same rule as getRepeatMode, with PLAYLIST_MODE as the key and SEQUENTIAL as the default;
        // unknown stored names throw from valueOf.
        PlaylistMode mode = null;

        SharedPreferences prefs = getSharedPreferences("com.weldenia.ghinwa2016.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            mode = PlaylistMode.valueOf(prefs.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));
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
     * Saves the scroll position as the first visible row and its top offset in pixels. Example:
     * row 12, with 30 pixels scrolled off, gives listIndex 12 and listTop -30, which
     * setSelectionFromTop in bindPlaylistAdapter restores. The player state name and current index
     * are written only when a playlist exists.
     */
    private void savePlaybackPosition() {
        int index = getListView().getFirstVisiblePosition();

        View v = getListView().getChildAt(0);
        // An empty list has no child, so the offset is 0.
        int top = (v == null) ? 0 : v.getTop();
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);

        SharedPreferences.Editor editor = (preferences != null) ? preferences.edit() : null;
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

    final boolean isPlayingPlaylist() {
        // Gate used by the controls, updateSeekBar and AudioServiceReceiver: true only with a
        // connected service whose playlist matches the activity's.
        return (audioService != null) && (playlist != null)
                && playlist.matches(audioService.getPlaylist());
    }

    /*
     * Check whether the device has telephony.
     */
    private boolean isPhoneIdle() {
        // Returns true when a TelephonyManager exists and reports a phone type other than
        // PHONE_TYPE_NONE, or when none is returned; it is false only for a PHONE_TYPE_NONE
        // device.
        boolean isIdle;
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            isIdle = (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
        } else {
            isIdle = true;
        }

        return isIdle;
    }

    /*
     * Create the share intent for the current track
     */
    private Intent createShareIntent() {
        // Text priority: the service's now-playing text when it has a track, then the activity
        // playlist's current item through formatListeningText, then the theme name. Example:
        // service text "Song" with a URI-showing item gives the listening_to text for "Song", a
        // space and the URI.
        String text = "";

        if ((audioService != null) && audioService.hasTrack()) {
            String title = audioService.getNowPlayingText();
            if (title != null) {
                // The no_track placeholder is never shared as if it were a title.
                if ((title.length() > 0) && (title.equals(getString(R.string.no_track)) == false)) {
                    text = getString(R.string.listening_to, title);
                }
            }

            AudioItem item = audioService.getCurrentItem();
            if (item != null) {
                if (item.showsUri()) {
                    if (text.length() > 0) {
                        text = text + " ";
                    }
                    text = text + item.getUri();
                }
            }
        } else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
            text = formatListeningText(playlist.getCurrentItem());
        }

        // Also reached when the service has a track but its text was empty or the placeholder and
        // the item shows no URI.
        if (text.length() == 0) {
            // Fallback to using the theme label
            text = getString(R.string.listening_to, ThemeHelper.getThemeName(this, themeIndex));
        }

        // Plain-text ACTION_SEND; the same builder serves both the share provider and the share
        // menu entry.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);

        return intent;
    }

    private void showRefreshProgress() {
        // refreshMenuItem exists only after onCreateOptionsMenu runs with needsRefreshAction set;
        // until then, the request is remembered in refreshProgressPending.
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshProgressPending = false;
        } else {
            refreshProgressPending = true;
        }
    }

    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        // Clearing the pending flag too stops onCreateOptionsMenu from restarting a spinner that
        // was already dismissed.
        refreshProgressPending = false;
    }

    /**
     * Looks the seek bar up again on every call because onStop drops the cached one. It is enabled
     * only while isPlayingPlaylist is true. Its maximum, position and both time labels then come
     * from the service, with a -1 position or duration shown as 0:00; the progress task restarts a
     * second later when playing, and a new SeekBarListener7 replaces any earlier listener.
     */
    final void updateSeekBar() {
        // Set up for the seek bar

        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if ((audioService != null) && isPlayingPlaylist()) {
                // If the current track belongs to this activity's playlist, then enable the seek bar,
                // set the max value to the track length, and set up a listener.
                seekBar.setEnabled(true);

                // If there is a selected track...
                if (audioService.hasTrack()) {
                    seekBar.setMax(audioService.getDuration());

                    if (trackTitleView == null) {
                        // Written only while trackTitleView is null, which holds after playTrackAt
                        // or onStop cleared it, so an existing title is not overwritten on every
                        // call.
                        setTrackTitleText(audioService.getNowPlayingText());
                    }

                    // Restore the SeekBar position after a rotation
                    int trackPosition = audioService.getPosition();
                    if (trackPosition != -1) {
                        seekBar.setProgress(trackPosition);
                        setCurrentTimeText(TimeFormatter.format(trackPosition));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }

                    int duration = audioService.getDuration();
                    if (duration != -1) {
                        setTotalTimeText(TimeFormatter.format(duration));
                    } else {
                        setTotalTimeText("0:00");
                    }

                    // If the track is playing, re-start the progress animation
                    // with a 1-sec delay.
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(seekBarUpdater, 1000);
                    }
                } else {
                    // Without a track, the bar stays enabled at 0 and the time labels keep their
                    // text.
                    seekBar.setProgress(0);
                }

                seekBar.setOnSeekBarChangeListener(new SeekBarListener7(this));

                // Update the Play and Pause buttons
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                // With another playlist playing or no service, seeking is disabled and the labels
                // are left as they are.
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * Hands the playlist field to the manager through the static setter, then sends SAVE with the
     * same file name used for loading.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.weldenia.ghinwa2016.Audio74606.PlaylistManager.action.SAVE", null,
                this, Audio74606_PlaylistManager.class);
        intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.FILENAME", "Audio74606_playlist.json");
        Audio74606_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    // ==========================================================
    //    Overridden and implemented methods
    // ==========================================================
    //

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * ActivityHooks runs before super, which finishes the activity.
     */
    @Override
    public void onBackPressed() {
        ActivityHooks.onBackPressed(this);

        super.onBackPressed();
    }

    /**
     * Play hands the activity playlist to the service and plays its current index, or 0 without a
     * playlist; pause and stop send the service's actions. Prev and next go to the service only
     * when it plays this playlist; otherwise they just move the playlist cursor and redraw the
     * list. The shuffle box toggles SEQUENTIAL and SHUFFLE, and the repeat box cycles OFF,
     * ONE_TRACK, ALL_TRACKS, then OFF again.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();

            // Handle common controls
            if (id == R.id.play) {
                // With no connected service, a Play tap does nothing.
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
                    Intent playIntent = new Intent(audioService.getPlayAction(),
                            null, this, audioService.getClass());
                    int currentTrack = (playlist != null) ? playlist.getCurrentIndex() : 0;
                    playIntent.putExtra("com.weldenia.ghinwa2016.extra.TRACK_INDEX", currentTrack);
                    playIntent.putExtra("com.weldenia.ghinwa2016.extra.PLAYER_TYPE", 0);
                    startService(playIntent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent pauseIntent = new Intent(audioService.getPauseAction(),
                            null, this, audioService.getClass());
                    startService(pauseIntent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent stopIntent = new Intent(
                            audioService.getStopAction(),
                            null, this, audioService.getClass());
                    startService(stopIntent);
                }
            } else if (id == R.id.prev) {
                // isPlayingPlaylist being true guarantees that audioService is non-null here.
                if (isPlayingPlaylist()) {
                    Intent prevIntent = new Intent(
                            audioService.getPreviousAction(),
                            null, this, audioService.getClass());
                    startService(prevIntent);
                } else if (playlist != null) {
                    playlist.previous();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isPlayingPlaylist()) {
                    Intent nextIntent = new Intent(
                            audioService.getNextAction(),
                            null, this, audioService.getClass());
                    startService(nextIntent);
                } else if (playlist != null) {
                    playlist.next(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                PlaylistMode mode = getPlaylistMode();

                // Any mode other than SEQUENTIAL switches to SEQUENTIAL.
                if (mode == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE,
                            getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL,
                            getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                RepeatMode mode = getRepeatMode();

                switch (mode) {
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
                }
            }
        }
    }

    /**
     * Each entry's item id is the list position and its group id the action, as set up in
     * onCreateContextMenu. Every known group marks the item handled even when its enable flag is
     * off, so super sees only unknown groups or a -1 id.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = false;

        int position = item.getItemId();
        if (position != -1) {
            // Convert the list position into a playlist index
            position += listOffset;

            switch (item.getGroupId()) {
                case 1: // Ringtone
                    if (ringtoneEnabled) {
                        setItemAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
                    }
                    handled = true;
                    break;

                case 2: // Notification sound
                    if (notificationEnabled) {
                        setItemAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    handled = true;
                    break;

                case 3: // Alarm sound
                    if (alarmEnabled) {
                        setItemAsRingtone(position, RingtoneManager.TYPE_ALARM);
                    }
                    handled = true;
                    break;

                // Builds its text from the selected row rather than from the current track,
                // falling back to the theme name when the formatted text is empty.
                case 4: // Share
                    if (shareEnabled) {
                        Intent shareIntent = null;

                        if (playlist != null) {
                            AudioItem selected = playlist.getItem(position);
                            if (selected != null) {
                                String shareText = formatListeningText(selected);
                                if (shareText.length() == 0) {
                                    shareText = getString(R.string.listening_to, ThemeHelper.getThemeName(this, themeIndex));
                                }

                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG)
                                        .show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }

                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    handled = true;
                    break;

                // Stores the item and shows dialog 3; onPrepareDialog reads trackInfoItem and
                // starts the lookup.
                case 6: // Track info
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(position);
                        if (selectedItem != null) {
                            selectedItem.getMediaType().isLiveStream();

                            trackInfoItem = selectedItem;

                            showDialog(3); // Dialog is set up in onPrepareDialog
                        }
                    }
                    handled = true;
                    break;

                // Only downloadable, non-live items are fetched. With the cache service connected
                // it is called directly with autoplay true; otherwise a DOWNLOAD intent with
                // AUTOPLAY true starts AudioCacheService.
                case 11: // Download and play
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(position);
                        if ((selectedItem != null) && selectedItem.isDownloadable()) {
                            if (!selectedItem.getMediaType().isLiveStream()) {
                                if (audioCacheService != null) {
                                    audioCacheService.startDownload(selectedItem.getUri(), false, true);
                                } else {
                                    Intent intent = new Intent("com.weldenia.ghinwa2016.AudioCache.action.DOWNLOAD",
                                            null, getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.weldenia.ghinwa2016.extra.FROM_URI", selectedItem.getUri());
                                    intent.putExtra("com.weldenia.ghinwa2016.extra.AUTOPLAY", true);
                                    startService(intent);
                                }
                            }
                        }
                    }
                    handled = true;
                    break;

                // Same as the download-and-play entry, with autoplay false.
                case 12: // Download
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(position);
                        if ((selectedItem != null) && selectedItem.isDownloadable()) {
                            if (!selectedItem.getMediaType().isLiveStream()) {
                                if (audioCacheService != null) {
                                    audioCacheService.startDownload(selectedItem.getUri(), false, false);
                                } else {
                                    Intent intent = new Intent("com.weldenia.ghinwa2016.AudioCache.action.DOWNLOAD",
                                            null, getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.weldenia.ghinwa2016.extra.FROM_URI", selectedItem.getUri());
                                    intent.putExtra("com.weldenia.ghinwa2016.extra.AUTOPLAY", false);
                                    startService(intent);
                                }
                            }
                        }
                    }
                    handled = true;
                    break;

                // No intent fallback here: without a connected cache service, nothing is
                // cancelled.
                case 13: // Cancel download
                    if ((playlist != null) && (audioCacheService != null)) {
                        AudioItem selectedItem = playlist.getItem(position);
                        if (selectedItem != null) {
                            audioCacheService.cancelDownload(selectedItem.getUri());
                        }
                    }
                    handled = true;
                    break;

                // Both play entries simply start the row through playTrackAt.
                case 14: // Play
                    playTrackAt(position);
                    handled = true;
                    break;

                case 15: // Play selected
                    playTrackAt(position);
                    handled = true;
                    break;

                // Pause, and stop below, act only when the service plays this playlist and the row
                // is its current track; any other row is ignored.
                case 16: // Pause
                    if ((audioService != null) && (playlist != null)) {
                        boolean samePlaylist = playlist.matches(audioService.getPlaylist());
                        if (samePlaylist && playlist.isCurrentIndex(position)) {
                            audioService.refresh();
                            audioService.setAutoResume(false);

                            Intent pauseIntent = new Intent(audioService.getPauseAction(),
                                    null, this, audioService.getClass());
                            startService(pauseIntent);
                        }
                    }
                    handled = true;
                    break;

                case 17: // Stop
                    if ((audioService != null) && (playlist != null)) {
                        boolean samePlaylist = playlist.matches(audioService.getPlaylist());
                        if (samePlaylist && playlist.isCurrentIndex(position)) {
                            audioService.refresh();
                            audioService.setAutoResume(false);

                            Intent stopIntent = new Intent(audioService.getStopAction(),
                                    null, this, audioService.getClass());
                            startService(stopIntent);
                        }
                    }
                    handled = true;
                    break;

                // On the current row of this playlist, the service seeks to 0 and the cached
                // progress is reset. On any other row, only the cached progress is reset, and only
                // with a connected cache service. The list redraws only when something changed.
                case 18: // Restart
                    if ((audioService != null) && (playlist != null)) {
                        boolean samePlaylist = playlist.matches(audioService.getPlaylist());
                        boolean uiChanged = false;

                        if (samePlaylist && playlist.isCurrentIndex(position)) {
                            audioService.refresh();
                            audioService.setAutoResume(false);

                            audioService.seekTo(0);
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getUri(position), 0);
                            }
                            uiChanged = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUri(position), 0);
                            uiChanged = true;
                        }

                        if (uiChanged) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    handled = true;
                    break;

                // Deletes the cached file directly when the cache service is connected, otherwise
                // through a DELETE intent to AudioCacheService.
                case 19: // Remove from cache
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(position);
                        if (selectedItem != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteCachedFile(selectedItem.getUri());
                            } else  {
                                Intent intent = new Intent("com.weldenia.ghinwa2016.AudioCache.action.DELETE", null,
                                        getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.weldenia.ghinwa2016.extra.FROM_URI", selectedItem.getUri());
                                startService(intent);
                            }
                        }
                    }
                    handled = true;
                    break;

                default:
                    break;
            }
        }

        if (!handled) {
            handled = super.onContextItemSelected(item);
        }

        return handled;
    }

    /**
     * Create all the UI elements before the activity appears on screen.
     * This method restores any saved values and starts loading the playlist.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Builds the controls and list, restores saved fields, then picks the loading path. With
        // the manager idle, an expandable playlist is requested from it and bound when its
        // broadcast arrives, while a plain one is built and bound at once. With the manager busy,
        // only the flags and spinner are set up.
        super.onCreate(savedInstanceState);

        // Start by inflating the view that is always visible
        setContentView(R.layout.audio_list);

        // Inflate and install the music controls into the view stub reserved for them
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            // -1 equals View.NO_ID, so the inflated controls keep the id from their own layout.
            stub.setInflatedId(-1);
            View v = stub.inflate();

            if (v == null) {
                stub.setVisibility(View.GONE);
            } else {
                // Apply the track title color
                TextView statusText = (TextView) v.findViewById(R.id.track_title);
                if (statusText != null) {
                    try {
                        // An unparseable colour is ignored, and the default text colour stays.
                        statusText.setTextColor(ColorParser.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
                    }
                }
            }
        }

        // Prepare the media controls
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);  // "Play" button
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause); // "Pause" button
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }

        ImageButton button = (ImageButton) findViewById(R.id.prev);  // "Prev track" button
        if (button != null) {
            button.setOnClickListener(this);
        }

        button = (ImageButton) findViewById(R.id.next);  // "Next" button
        if (button != null) {
            button.setOnClickListener(this);
        }

        // Prepare the status indicators
        View view = findViewById(R.id.indicator_shuffle_box);
        if (view != null) {
            view.setOnClickListener(this);
        }

        // Prepare the status indicators
        view = findViewById(R.id.indicator_repeat_box);
        if (view != null) {
            view.setOnClickListener(this);
        }

        // Determine the theme
        if (themeIndex == -1) {
            themeIndex = ThemeHelper.getThemeId(this);
        }

        // Action bar setup uses themeIndex, so it runs after the theme lookup above.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            boolean useHomeAsUp = sTrackInfoHelper.shouldUseHomeAsUp(this, "classic");
            ThemeHelper.setupActionBar(actionBar, false, useHomeAsUp);
            ThemeHelper.applyTheme(this, actionBar, themeIndex);
        }

        ListView listView = getListView();

        // Long presses on rows then reach onCreateContextMenu.
        registerForContextMenu(listView);

        // Initialize the background image
        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.setImage(backgroundImage,
                    getResources(), R.drawable.audio74606_background_image);
        }

        // If this is a re-launch, restore the previous state.
        boolean getAutomaticTrackInfo = false;

        if (savedInstanceState != null) {
            // Restore the saved preferences
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");

            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            String logMessage = "got mLastBad7Html: " + lastBadHtml;

            trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");

            // A saved pending lookup forces a fresh playlist load below, just as a showing dialog
            // does.
            getAutomaticTrackInfo = (trackInfoItem != null);

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                // Restoring through the setter also caches the title view, which keeps
                // updateSeekBar from overwriting this text.
                setTrackTitleText(statusText);
            }

            // A spinner that was pending or showing before recreation is replayed once the new
            // options menu exists.
            refreshProgressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needsRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // Load the playlist and fill the list adapter
        needsServiceSync = false;
        if (!Audio74606_PlaylistManager.isLoadingOrExpanding(this)) {
            // Expandability is recomputed whenever the manager is idle, overriding any restored
            // value.
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Audio74606_track_types, R.array.Audio74606_track_files);
            if (playlistExpandable) {
                // Expandable playlists get a Refresh action in the options menu.
                needsRefreshAction = true;

                // Launch the Playlist Manager to load the playlist
                long maxAge = (showingTrackInfo || getAutomaticTrackInfo) ? 0 : (24L * 60L * 60L * 1000L);
                // The day-long maxAge is 24 × 60 × 60 × 1000 = 86,400,000 ms; 0 is passed instead
                // when track info was showing or a lookup was pending.
                startPlaylistManager(maxAge);
                // When loading is complete, the Playlist Manager will send a broadcast to this activity
                // to bind the playlist adapter to the list view.
            } else {
                // Build the playlist directly from the track resources
                playlist = new PlaylistExpander(this)
                        .setName("Audio74606/playlist_469901_499528_74606")
                        .setTracks(this,
                                R.array.Audio74606_track_files,
                                R.array.Audio74606_track_titles,
                                R.array.Audio74606_track_descriptions,
                                R.array.Audio74606_track_types)
                        .setSource(PlaylistSource.AUTOMATIC)
                        .setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(getRepeatMode())
                        .setOwner(getClass().getName())
                        .build();
                // No manager is involved on this path, so the adapter is bound immediately.
                bindPlaylistAdapter(listView);
            }
        } else {
            // The Playlist Manager is already at work
            if (savedInstanceState == null) {
                // On recreation the flags restored from the bundle are kept; a fresh launch
                // recomputes them.
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Audio74606_track_types, R.array.Audio74606_track_files);
                needsRefreshAction = playlistExpandable;
            }

            if (Audio74606_PlaylistManager.isExpanding(this)) {
                // The spinner shows only for expanding, not for a plain load.
                showRefreshProgress();
            }
        }

        // This call tells the app and system which of the "media" static volume keys to affect
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityHooks.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
        WindowHelper.apply(this);

        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    /*
     * Handle the context menu
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // The list position becomes the item ID of each menu entry
        AdapterView.AdapterContextMenuInfo info =
                (AdapterView.AdapterContextMenuInfo) menuInfo;

        // Converts the row position to a playlist index. Example: with listOffset 2, row 4 is
        // playlist index 6, but each entry keeps the raw position 4 as its id, which
        // onContextItemSelected converts again.
        int index = info.position + listOffset;

        if ((playlist != null) && playlist.isValidIndex(index)) {
            // Use the position to get the title of the selected item
            AudioItem selectedItem = playlist.getItem(index);
            if (selectedItem != null) {
                // The track info entry is offered only when the row has an item; an invalid index
                // adds no entries at all.
                menu.setHeaderTitle(selectedItem.getTitle());
                menu.add(6, info.position, 0,
                        R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // Ringtone also requires isPhoneIdle, matching the refusal in setItemAsRingtone.
            if (ringtoneEnabled && isPhoneIdle()) {
                menu.add(1, info.position, 0,
                        R.string.audio_context_menu_ringtone);
            }

            if (notificationEnabled) {
                menu.add(2, info.position, 0,
                        R.string.audio_context_menu_notification_sound);
            }

            if (alarmEnabled) {
                menu.add(3, info.position, 0,
                        R.string.audio_context_menu_alarm_sound);
            }

            if (shareEnabled) {
                menu.add(4, info.position, 0,
                        R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Ids: 0 about, 2 track info, 3 track-info progress. As managed dialogs, these are created
        // once per id and prepared in onPrepareDialog before each showing, which is why the track
        // info view is kept in a field.
        Dialog dialog = null;
        ProgressDialog infoDialog;

        switch (id) {
            case 0: // About dialog
                dialog = AboutDialog.createAboutDialog(this);
                break;

            case 2: // Track info dialog
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info,
                        null);

                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok,
                                new DismissOnClickListener(this))
                        .setOnCancelListener(new DismissOnCancelListener(this))
                        .create();
                break;

            case 3: // Track info progress dialog
                // Cancelling this dialog goes to CancelTaskListener4.
                infoDialog = new ProgressDialog(this);
                dialog = infoDialog;
                infoDialog.setMessage(getString(R.string.getting_track_info));
                infoDialog.setIndeterminate(true);
                infoDialog
                        .setOnCancelListener(new CancelTaskListener4(this));
                break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The share intent is built once here, so it reflects the track at menu creation.
        // refreshMenuItem is captured only when needsRefreshAction is set, and a pending spinner
        // starts as soon as that item exists.
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        if (shareMenuEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider shareActionProvider =
                        (ShareActionProvider) shareItem.getActionProvider();
                if (shareActionProvider != null) {
                    shareActionProvider.setShareHistoryFileName("share_history.xml");

                    Intent sendIntent = createShareIntent();
                    shareActionProvider.setShareIntent(sendIntent);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);

        if (needsRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshProgressPending) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // Cancels any track-info lookup, drops the service reference and releases the background
        // drawables; the connection itself is unbound in onStop.
        ActivityHooks.onDestroy(this);

        super.onDestroy();

        AudioService playerService = audioService;
        if (infoLoadTask != null) {
            infoLoadTask.cancel(true);
            infoLoadTask = null;
        }
        trackInfoItem = null;

        this.audioService = null;

        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        // Negative indexes, possible only with a negative listOffset, are ignored.
        int index = position + listOffset;

        if (index >= 0) {
            playTrackAt(index);
        }

        super.onListItemClick(listView, view, position, id);
    }

    /**
     * Handle the options menu.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Shuffle entries change the mode without setting handled, so the item is also offered to
        // ThemeHelper.handleOptionsItem and super. Repeat entries act only with a playlist.
        // Refresh saves the scroll position before expanding, so bindPlaylistAdapter can restore
        // the rebuilt list to it.
        boolean handled = false;

        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    Intent stopIntent = new Intent(
                            audioService.getStopAction(),
                            null, this, audioService.getClass());
                    startService(stopIntent);
                }
                handled = true;
                break;

            case R.id.refresh:
                savePlaybackPosition();
                expandPlaylist();
                handled = true;
                break;

            case R.id.share:
                Intent shareIntent = createShareIntent();
                startActivity(shareIntent);
                handled = true;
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
                    handled = true;
                }
                break;

            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;

            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;

            case R.id.goto_current_track:
                if (playlist != null) {
                    AudioService service = audioService;
                    // isPlayingPlaylist guarantees service is non-null before its current item is
                    // read, and the row is found by URI.
                    if (isPlayingPlaylist() && service.getCurrentItem() != null) {
                        getListView().setSelection(playlist.indexOfUri(service.getCurrentItem().getUri()));
                        return true;
                    }
                }

                // Reached when there is no playlist, the service plays another one, or it has no
                // current item.
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
        }

        return (handled || ThemeHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item));
    }

    @Override
    protected void onPause() {
        ActivityHooks.onPause(this);

        super.onPause();
        // Saving on every pause keeps the stored scroll position current for bindPlaylistAdapter.
        savePlaybackPosition();
        // Reset here; onRetainNonConfigurationInstance, which is called later only when the
        // activity is recreated for a configuration change, sets it back to true.
        leavingForConfigChange = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // For dialog 2, each optional field hides its heading, divider and text when empty and
        // shows them otherwise, and the title falls back to track_has_no_title. For dialog 3, it
        // starts the lookup that suits the selected item.
        super.onPrepareDialog(id, dialog);

        View descriptionHeading, descriptionLine;
        TextView descriptionText;

        if (id == 2) {  // Track info dialog
            // The fields are filled only while showingTrackInfo is set.
            if (showingTrackInfo && (trackInfoView != null)) {
                TextView titleText = (TextView) trackInfoView
                        .findViewById(R.id.title_text);
                if (titleText != null) {
                    if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
                        titleText.setText(trackInfoTitle);
                    } else {
                        titleText.setText(getString(R.string.track_has_no_title));
                    }
                }

                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if ((trackInfoArtist == null) || (trackInfoArtist.length() == 0)) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artistText != null) {
                        artistText.setVisibility(View.GONE);
                    }
                } else {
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
                }

                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                if ((trackInfoAlbum == null) || (trackInfoAlbum.length() == 0)) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (albumText != null) {
                        albumText.setVisibility(View.GONE);
                    }
                } else {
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
                }

                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                if ((trackInfoYear == null) || (trackInfoYear.length() == 0)) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (yearText != null) {
                        yearText.setVisibility(View.GONE);
                    }
                } else {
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
                }

                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if ((trackInfoShoutcast == null) || (trackInfoShoutcast.length() == 0)) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (shoutcastText != null) {
                        shoutcastText.setVisibility(View.GONE);
                    }
                } else {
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
                }

                descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                descriptionLine = trackInfoView.findViewById(R.id.description_line);
                descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
                if ((trackInfoDescription == null) || (trackInfoDescription.length() == 0)) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setVisibility(View.GONE);
                    }
                } else {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionText != null) {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);

                        ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Posting lets the task run after the scroll view's pending layout
                            // rather than immediately.
                            Runnable task = new ScrollToPositionTask(this, scrollView);
                            scrollView.post(task);
                        }
                    }
                }
            }
        } else if (id == 3) {  // Track info progress dialog
            // Live streams with a new URI run UrlInfoTask, while a URI equal to lastBadHtml skips
            // the network and uses empty metadata. Assets run MetadataLoadTask on a file
            // descriptor, and other items run StreamInfoTask on the URI.
            AudioItem selectedItem = trackInfoItem;
            if (selectedItem != null) {
                if (selectedItem.getMediaType().isLiveStream()) {
                    if (isNewHtml(selectedItem.getUri())) {
                        trackInfoItem = selectedItem;
                        ItemPlaybackCallback callback = new ItemPlaybackCallback(this,
                                selectedItem);

                        UrlInfoTask task = new UrlInfoTask(callback);
                        infoLoadTask = task;

                        task.execute(selectedItem.getUri());
                    } else {
                        StreamMetadata result = StreamMetadata.empty();
                        buildListeningText(selectedItem, result);
                    }
                } else {
                    trackInfoItem = selectedItem;
                    TrackInfoCallback7 callback = new TrackInfoCallback7(this, selectedItem);

                    if (selectedItem.isAsset()) {
                        MetadataLoadTask task = new MetadataLoadTask(callback);
                        infoLoadTask = task;

                        try {
                            String filename = selectedItem.getUri();
                            String folder = (playlist != null) ? playlist.getFolder() : null;

                            // A non-empty playlist folder prefixes the asset path. Example: folder
                            // "audio" and URI "t1.mp3" open "audio/t1.mp3".
                            if ((folder != null) && !"".equals(folder)) {
                                filename = folder + "/" + filename;
                            }

                            AssetFileDescriptor afd = getAssets().openFd(filename);
                            task.execute(afd);
                        } catch (IOException e) {
                            // A missing asset ends the lookup at once: the pending state is
                            // cleared and TrackInfoLoadedTask is posted in place of a task result.
                            e.printStackTrace();
                            infoLoadTask = null;
                            trackInfoItem = null;
                            if (uiHandler != null) {
                                TrackInfoLoadedTask tillTask =
                                        new TrackInfoLoadedTask(this, selectedItem);
                                uiHandler.post(tillTask);
                            }
                        }
                    } else {
                        StreamInfoTask task = new StreamInfoTask(callback);
                        infoLoadTask = task;
                        task.execute(selectedItem.getUri());
                    }
                }
            } else {
                // With no selected item, TrackInfoErrorTask2 is posted instead.
                if (uiHandler != null) {
                    TrackInfoErrorTask2 tiefTask = new TrackInfoErrorTask2(this);
                    uiHandler.post(tiefTask);
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs each time the menu is shown and checks the submenu entries that match the stored
        // modes; a repeat mode outside the three cases keeps repeat_mode_off.
        MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleItem != null) {
            SubMenu shuffleMenu = shuffleItem.getSubMenu();
            if (shuffleMenu != null) {
                PlaylistMode currentMode = getPlaylistMode();

                int itemId = ((currentMode == PlaylistMode.SEQUENTIAL)
                        ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);

                MenuItem selectedItem = shuffleMenu.findItem(itemId);
                if (selectedItem != null) {
                    selectedItem.setChecked(true);
                }
            }
        }

        MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
        if (repeatItem != null) {
            SubMenu repeatMenu = repeatItem.getSubMenu();
            if (repeatMenu != null) {
                RepeatMode currentMode = getRepeatMode();

                int itemId = R.id.repeat_mode_off;
                switch (currentMode) {
                    case OFF:
                        itemId = R.id.repeat_mode_off;
                        break;

                    case ONE_TRACK:
                        itemId = R.id.repeat_mode_single;
                        break;

                    case ALL_TRACKS:
                        itemId = R.id.repeat_mode_all;
                        break;
                }

                MenuItem selectedItem = repeatMenu.findItem(itemId);
                if (selectedItem != null) {
                    selectedItem.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Only expandable playlists reload: an EXPANDED status expands again, SAVED reloads the
        // saved file with a one-day maxAge, and any other status does nothing.
        if (playlistExpandable) {
            ActivityHooks.onRestart();

            PlaylistStatus status = Audio74606_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                // Expand the playlist again
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                // Reload the saved playlist
                startPlaylistManager(24 * 60 * 60 * 1000);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Kept until onResume, which runs after this callback and applies it to the list.
        savedListState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (savedListState != null) {
            getListView().onRestoreInstanceState(savedListState);
            savedListState = null;
        }

        ActivityHooks.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks the recreation; super's retained object is returned unchanged.
        leavingForConfigChange = true;

        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Keys mirror those read in onCreate. The track info item is put only while a lookup is
        // pending, so a restored bundle returns null otherwise, and the dialog scroll offset is
        // put only while the dialog is showing.
        super.onSaveInstanceState(savedInstanceState);

        // The list state goes both into the bundle and into savedListState.
        savedListState = getListView().onSaveInstanceState();
        savedInstanceState.putParcelable("listState", savedListState);

        if (trackInfoItem != null) {
            savedInstanceState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        savedInstanceState.putString("LastBad7Html", lastBadHtml);

        // Track info panel values
        savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        if (showingTrackInfo && (trackInfoView != null)) {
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

        savedInstanceState.putBoolean("StartProgressWhenActionReady", refreshProgressPending);
        savedInstanceState.putBoolean("NeedRefreshAction", needsRefreshAction);
        savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        savedInstanceState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        // Binds once per start cycle and registers the three receivers; they are null after onStop
        // and so are registered again on each start. It finishes with updateSeekBar, which
        // disables the seek bar while there is no service reference yet.
        super.onStart();

        ActivityHooks.onStart(this);
        // Apply the theme color
        ThemeHelper.updateActionBar(getSupportActionBar(), themeIndex);

        // Re-read on every start, so a preference changed while stopped takes effect here.
        playlistModeCache = PodcastPreferences.getStreamType(this);

        // Bind to audio service
        if ((serviceBound == false) && (bindRequested == false)) {
            // bindRequested is set before binding, which keeps playTrackAt from binding a second
            // time meanwhile.
            bindRequested = true;
            Intent playIntent = new Intent("com.weldenia.ghinwa2016.audio.action.START",
                    null, this, AudioService.class);
            playIntent.putExtra("com.weldenia.ghinwa2016.extra.PLAYER_TYPE", 0);
            bindService(playIntent, firstServiceConnection, Context.BIND_AUTO_CREATE);
        }

        // Register a broadcast receiver for updates from the audio service
        if (audioServiceReceiver == null) {
            // Five service actions in the default category; AudioServiceReceiver ignores them
            // unless this activity's playlist is playing.
            IntentFilter filter = new IntentFilter("com.weldenia.ghinwa2016.broadcast.STATE_CHANGED");
            filter.addAction("com.weldenia.ghinwa2016.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.weldenia.ghinwa2016.broadcast.POSITION_CHANGED");
            filter.addAction("com.weldenia.ghinwa2016.broadcast.TRACK_CHANGED");
            filter.addAction("com.weldenia.ghinwa2016.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.weldenia.ghinwa2016.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.weldenia.ghinwa2016.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            setRingtoneReceiver = new SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, filter);
            }
        }

        // Register a broadcast receiver for updates from the Playlist Manager
        if (playlistManagerReceiver == null) {
            // Load, failure, save, expand and error results from the manager all go to one
            // PlaylistManagerReceiver.
            IntentFilter filter = new IntentFilter(
                    "com.weldenia.ghinwa2016.Audio74606.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.weldenia.ghinwa2016.Audio74606.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.weldenia.ghinwa2016.Audio74606.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.weldenia.ghinwa2016.Audio74606.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.weldenia.ghinwa2016.Audio74606.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistManagerReceiver = new PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }

        // Set up the seek bar
        updateSeekBar();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // The playlist is saved only when it came from the manager and the manager is not already
        // saving or expanding.
        if (playlistExpandable && !Audio74606_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (metadataTask != null) {
            // Cancelled on stop rather than on destroy, unlike the track-info lookup.
            metadataTask.cancel(true);
            metadataTask = null;
        }

        if (serviceBound) {
            // Unbinds only while bound, and both flags reset so the next onStart binds again.
            unbindService(firstServiceConnection);
            serviceBound = false;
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

        // Clearing the cached views makes the next updateSeekBar look them up again and rewrite
        // the title.
        trackTitleView = null;
        seekBar = null;
        // Also clears refreshProgressPending.
        hideRefreshProgress();

        ActivityHooks.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService service = audioService;
    }
}
