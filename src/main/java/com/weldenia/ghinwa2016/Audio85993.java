/*
 * Drives a list screen for one fixed playlist and the playback controls around it. The playlist is
 * either built from resource arrays or, when expandable, loaded or expanded by the playlist
 * manager service, whose broadcasts reach PlaylistManagerReceiver. Playback runs in AudioService:
 * onStart binds it, controls send it started-service intents, and AudioServiceReceiver relays its
 * broadcasts back. Receivers and helper classes read and write package-visible fields such as
 * playlist, audioService, seekBar and statusText directly. Modes persist in shared preferences,
 * the scroll position in activity preferences, and dialog state in the instance bundle.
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

public class Audio85993 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Dialog ids passed to showDialog and dispatched in onCreateDialog and onPrepareDialog.
     */
    private static final int DIALOG_ABOUT = 0;
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;
    /**
     * Context-menu group ids. onCreateContextMenu adds each entry under one of these groups with
     * the row's adapter position as item id, and onContextItemSelected dispatches on the group.
     */
    private static final int MENU_RINGTONE = 1;
    private static final int MENU_NOTIFICATION = 2;
    private static final int MENU_ALARM = 3;
    private static final int MENU_SHARE = 4;
    private static final int MENU_TRACK_INFO = 6;
    static boolean sShowTrackInfoEnabled = true;
    /**
     * Shared by all instances; onCreate asks it whether the action bar should offer home-as-up for
     * the "classic" style.
     */
    private static HomeAsUpChecker themeHelper = new HomeAsUpChecker();

    /**
     * Vertical scroll offset of the track-info dialog, read from its scroll view in
     * onSaveInstanceState and restored in onCreate.
     */
    int trackInfoScrollY;
    /**
     * Track-info dialog text, filled by setTrackInfo and carried across recreation in the
     * instance-state bundle. onPrepareDialog reads it and hides each section whose text is null or
     * empty.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose track info is being fetched. It is set before the progress dialog is shown,
     * cleared by postTrackInfo, a failed asset open and onDestroy, and saved across recreation so
     * onCreate knows a fetch was pending.
     */
    AudioItem pendingTrackInfoItem;
    /**
     * The running track-info task; onPrepareDialog stores it and onDestroy cancels it.
     */
    TrackInfoTask trackInfoLoader;
    /**
     * Compared by hasNewMetadata and kept across recreation. Being volatile, a write from any
     * thread is seen by later reads.
     */
    volatile String lastPageHtml;
    /**
     * A one-shot request consumed by bindPlaylistToList; onCreate clears it.
     */
    boolean pendingPlaybackSync;
    /**
     * True when the playlist comes from the playlist manager rather than straight from resources.
     * It decides whether onRestart reloads and onStop saves, and it survives recreation.
     */
    private boolean playlistExpandable;
    /**
     * Set in onRetainNonConfigurationInstance and cleared in onPause.
     */
    private boolean retainingConfig;
    /**
     * List scroll state captured on save or restore. onResume applies it once and then clears it.
     */
    private Parcelable listState;
    /**
     * The refresh action item. It is null until onCreateOptionsMenu runs, or when that method
     * removes the refresh item.
     */
    private MenuItem refreshMenuItem;
    /**
     * Remembers a request to show refresh progress that was made before the menu item existed, so
     * onCreateOptionsMenu can apply it later.
     */
    private boolean showProgressWhenReady;
    /**
     * Keeps the refresh item in the options menu; it is set when the playlist is expandable.
     */
    private boolean needRefreshAction;
    /**
     * Whether the track-info dialog is up; saved across recreation and checked by onPrepareDialog
     * and onSaveInstanceState.
     */
    boolean showingTrackInfo;
    /**
     * The playlist on screen, replaced by PlaylistManagerReceiver when a load or expansion
     * finishes.
     */
    Playlist playlist;
    PlaylistLoader expandTask;
    /**
     * Looked up lazily by resetSeekBar and found again on every updateSeekBar call; onStop clears
     * it.
     */
    SeekBar seekBar;
    TextView timeCurrentView;
    private TextView timeTotalView;
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * The last title passed to setTrackTitle, kept even when the title view is missing; the
     * receivers compare it with the no-track string.
     */
    String statusText;
    /**
     * The playback service. onDestroy clears it, and the methods here test it for null before use,
     * either directly or through isPlayingThisPlaylist.
     */
    AudioService audioService;
    boolean playerConnected;
    /**
     * Inflated once in onCreateDialog and read when the dialog is prepared or when state is saved.
     */
    private View trackInfoView;
    /**
     * Cached title view. playTrackAt and onStop null it so the next setTrackTitle looks it up
     * again, and updateSeekBar treats null as a cue to pull the title from the service.
     */
    private TextView trackTitleView;
    /**
     * Cancelled and cleared in onStop.
     */
    private CacheSyncTask22 loadTask;
    /**
     * Refreshed from podcast preferences on every onStart.
     */
    private StreamType streamType = StreamType.STREAM;
    /**
     * -1 means not yet resolved; onCreate resolves it once through ThemeHelper.
     */
    private int themeId = -1;
    /**
     * One toast is reused by showToast, so a new message replaces the text on screen instead of
     * queueing another toast.
     */
    private Toast statusToast = null;
    /**
     * onStart binds only while both bound and bindingInProgress are false. playTrackAt also sets
     * bindingInProgress when it binds, and onStop resets both after unbinding.
     */
    boolean bound = false;
    private boolean bindingInProgress = false;
    /**
     * Switches, all on, for the context-menu entries and the share action.
     */
    private boolean showRingtoneMenu      = true;
    private boolean showNotificationMenu  = true;
    private boolean showAlarmMenu         = true;
    private boolean showShareMenu         = true;
    private boolean showShareAction       = true;
    boolean debugEnabled                  = false;
    /**
     * Created along with the activity, so posted runnables run on the thread that built it.
     */
    private final Handler mainHandler = new Handler();
    /**
     * Display rotation recorded at the end of onCreate.
     */
    private int lastRotationValue = -1;
    /**
     * Added to list positions to turn them into playlist indices.
     */
    private int listOffset;

    /**
     * Each helper is built with this activity and works through its fields and methods.
     */
    private ServiceConnection serviceConnection = new PlaybackServiceConnection6(this);
    private ServiceConnection cacheServiceConnection = new CacheServiceConnection17(this);
    ProgressTicker progressTimer = new ProgressTicker(new BlinkRunnable10(this));
    Runnable positionUpdater = new ProgressUpdater7(this);
    /**
     * The cache service. When it is null, the context-menu download and delete actions send
     * intents to AudioCacheService instead of calling it.
     */
    AudioCacheService audioCacheService;
    /**
     * Each receiver is created and registered in onStart only when null, then unregistered and
     * nulled in onStop, so at most one of each is registered.
     */
    private Audio85993$AudioServiceReceiver audioServiceReceiver;
    private Audio85993$SetRingtoneReceiver setRingtoneReceiver;
    private Audio85993$PlaylistManagerReceiver playlistManagerReceiver;

    /**
     * Builds "title (artist, album, year)", putting only the non-empty parts inside the
     * parentheses and dropping them when all are empty. It appends the URI when the item asks to
     * show it and wraps the result in the listening_to string. Title "Song", artist "A", no album
     * and year "1999" give "Song (A, 1999)". An empty title falls back to the URI alone, and a
     * null item yields the string formatted with "".
     */
    private String getNowPlayingText(AudioItem item) {
        String s = "";
        if (item != null) {
            s = item.getTitle();
            if ((s != null) && (s.length() > 0)) {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                boolean hasArtist = ((artist != null) && (artist.length() > 0));
                boolean hasAlbum = ((album != null) && (album.length() > 0));
                boolean hasYear = ((year != null) && (year.length() > 0));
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
                            s  += ", " + year;
                        }
                    } else if (hasYear) {
                        s += year;
                    }
                    s += ")";
                }
                if (item.showsUri()) {
                    if (s.length() > 0) {
                        s += " ";
                    }
                    s += item.getUri();
                }
            } else {
                String url = item.getUri();
                if ((url != null) && (url.length() > 0)) {
                    s = item.getUri();
                } else {
                    s = "";
                }
            }
        }
        return getString(R.string.listening_to, s);
    }

    /**
     * Checks in order that external storage is mounted, a playlist exists, the index is valid, the
     * item is not a live stream, and telephony is present when the type is a ringtone; the first
     * failure shows a toast. Otherwise SetRingtoneService is started with the item, the playlist
     * folder and the type. type must be one of the three RingtoneManager types, because
     * getTypeLabel throws for others on the toast paths.
     */
    private void setAsRingtone(int which, int type) {
        String storageState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(storageState)) {
            if (playlist != null) {
                AudioItem item = playlist.isValidIndex(which) ? playlist.getItem(which) : null;
                if (item != null) {
                    if (item.getMediaType().isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getTypeLabel(type)), Toast.LENGTH_LONG).show();
                    } else if ((!hasTelephony()) && (type == RingtoneManager.TYPE_RINGTONE)) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.weldenia.ghinwa2016.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.weldenia.ghinwa2016.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("com.weldenia.ghinwa2016.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getTypeLabel(type)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager to load the saved JSON playlist, passing the age limit in
     * milliseconds. PlaylistManagerReceiver handles the outcome in its PLAYLIST_LOADED and
     * PLAYLIST_NOT_LOADED branches.
     */
    private void loadPlaylist(long maxAgeMilliSeconds) {
        Intent intent = new Intent("com.weldenia.ghinwa2016.Audio85993.PlaylistManager.action.LOAD", null,
                this, Audio85993_PlaylistManager.class);
        intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.FILENAME", "Audio85993_playlist.json");
        intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMilliSeconds);
        startService(intent);
    }

    /**
     * The first call creates the adapter, and later calls swap the playlist into it. The scroll
     * position written by savePlaybackPosition is then reapplied from activity preferences,
     * defaulting to the top.
     */
    void bindPlaylistToList(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio85993));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                int listIndex = prefs.getInt("listIndex", 0);
                int listTop = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }
            // A one-shot request. It starts track 0 when the service is idle, or when
            // it is paused on another playlist, and is then cleared.
            if (pendingPlaybackSync && (playlist != null) && (audioService != null)) {
                // Starting track 0 replaces whatever the service held, so it is skipped while the
                // service is playing, or while it is paused on this same playlist.
                boolean isPlayingThisPlaylist = playlist.matches(audioService.getPlaylist());
                if (audioService.isIdle() || (audioService.isPaused() && (!isPlayingThisPlaylist))) {
                    playTrackAt(0);
                }
                pendingPlaybackSync = false;
            }
        }
    }

    /**
     * metadata is compared by reference with StreamMetadata.empty(), so both null and that
     * instance give the bare item title and no stream section. Otherwise a non-empty song title
     * goes below the item title after a blank line. The stream section lists online status (any
     * non-zero status counts as online), current and unique listeners, peak, maximum and bitrate,
     * one per line. Artist, album and year are cleared here, so the dialog hides those sections.
     */
    void setTrackInfo(AudioItem item, StreamMetadata metadata) {
        String lineSeparator = System.getProperty("line.separator");
        if ((metadata == null) || (metadata == StreamMetadata.empty())) {
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        } else {
            if (metadata.getSongTitle().length() > 0) {
                trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
            } else {
                trackInfoTitle = item.getTitle();
            }
            trackInfoShoutcast = (metadata.getStatus() != 0 ? getString(R.string.metadata_status_online) : getString(R.string.metadata_status_offline))
                    + lineSeparator + getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners())
                    + lineSeparator + getString(R.string.metadata_peak_listeners, metadata.getPeakListeners())
                    + lineSeparator + getString(R.string.metadata_max_listeners, metadata.getMaxListeners())
                    + lineSeparator + getString(R.string.metadata_bitrate, metadata.getBitrate());
        }
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    /**
     * Clears the loader and the pending item first, then posts TrackLoadedRunnable3 so the dialog
     * work runs later on the handler's thread rather than inside the caller.
     */
    void postTrackInfo(AudioItem item, StreamMetadata metadata) {
        trackInfoLoader = null;
        pendingTrackInfoItem = null;
        if (mainHandler != null) {
            mainHandler.post(new TrackLoadedRunnable3(this, item, metadata));
        }
    }

    /**
     * SEQUENTIAL and any unlisted mode show the off icon. mode must not be null, because a switch
     * on a null enum throws NullPointerException.
     */
    private void updateShuffleIndicator(PlaylistMode mode) {
        ImageView indicatorShuffle = (ImageView) findViewById(R.id.indicator_shuffle);
        if (indicatorShuffle != null) {
            switch (mode) {
                case SEQUENTIAL:
                default:
                    indicatorShuffle.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                case SHUFFLE:
                    indicatorShuffle.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;
            }
        }
    }

    /**
     * Applies the mode to the local playlist, then to the service's playlist, shuffling when the
     * mode is SHUFFLE. The service list is shuffled only when there is no local playlist or
     * hasSameOrder reports a difference, so a list already in the local order keeps it. The mode
     * is then shown on the indicator and committed under PLAYLIST_MODE, and a non-empty msg is
     * toasted.
     */
    private void setPlaylistMode(PlaylistMode mode, String msg) {
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
            if (mode == PlaylistMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist serviceList = audioService != null ? audioService.getPlaylist() : null;
        if (serviceList != null) {
            serviceList.setPlaylistMode(mode);
            if (mode == PlaylistMode.SHUFFLE) {
                if ((playlist == null) || !serviceList.hasSameOrder(playlist)) {
                    serviceList.shuffle();
                }
            }
        }
        updateShuffleIndicator(mode);
        SharedPreferences prefs = getSharedPreferences("com.weldenia.ghinwa2016.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        if (msg != null && msg.length() > 0) {
            showToast(msg);
        }
    }

    /**
     * OFF and any unlisted mode show the off icon; a null mode throws, as in
     * updateShuffleIndicator.
     */
    private void updateRepeatIndicator(RepeatMode mode) {
        ImageView indicatorRepeat = (ImageView) findViewById(R.id.indicator_repeat);
        if (indicatorRepeat != null) {
            switch (mode) {
                default:
                case OFF:
                    indicatorRepeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
                case ONE_TRACK:
                    indicatorRepeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;
                case ALL_TRACKS:
                    indicatorRepeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;
            }
        }
    }

    /**
     * Follows the same order as setPlaylistMode: service, local playlist, indicator, the
     * REPEAT_MODE preference, then the optional toast.
     */
    private void setRepeatMode(RepeatMode mode, String msg) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        updateRepeatIndicator(mode);
        SharedPreferences prefs = getSharedPreferences("com.weldenia.ghinwa2016.AudioActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (msg != null && msg.length() > 0) {
            showToast(msg);
        }
    }

    /**
     * Reads both modes from preferences, so the icons follow what setPlaylistMode and
     * setRepeatMode stored.
     */
    void updateModeIndicators() {
        updateShuffleIndicator(getPlaylistMode());
        updateRepeatIndicator(getRepeatMode());
    }

    /**
     * Exactly one of play and pause ends up visible. A true argument counts only when the service
     * is playing this playlist, so a service busy with another playlist leaves the play button
     * shown.
     */
    void updatePlayPauseButtons(boolean isPlaying) {
        isPlaying = isPlaying && isPlayingThisPlaylist();
        // Toggle play/pause button
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (isPlaying) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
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
     * True only when a cache service exists, the URL is non-empty, and the file at the cache path
     * exists on disk.
     */
    boolean isCached(String url) {
        return (audioCacheService != null) && (url != null) && (url.length() > 0)
                && new File(audioCacheService.getFilePath(url)).exists();
    }

    /**
     * True when contents is non-null and differs from lastPageHtml; while lastPageHtml is null,
     * any non-null contents counts as new.
     */
    boolean hasNewMetadata(String contents) {
        return ((contents != null) && !contents.equals(lastPageHtml));
    }

    /**
     * Moves the playlist's current index, then reads the item through the list adapter, so the
     * adapter must already be set. The service gets the playlist and a play intent carrying the
     * index. If not yet bound, the activity binds with the same intent; otherwise the seek bar is
     * refreshed at once. trackTitleView is cleared so the next updateSeekBar pulls the title from
     * the service.
     */
    void playTrackAt(int which) {
        if (playlist != null) {
            playlist.setCurrentIndex(which);
        }
        AudioItem item = (AudioItem) getListAdapter().getItem(which);
        if (item != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.refresh();
                audioService.setAutoResume(false);
                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra("com.weldenia.ghinwa2016.extra.TRACK_INDEX", which);
                startService(intent);
                trackTitleView = null;
                if (!bound) {
                    bindingInProgress = true;
                    bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
                } else {
                    updateSeekBar();
                }
            }
        }
    }

    // Hands the given playlist to the service, keeping the service's current track where both lists hold it.
    void syncServicePlaylist(Playlist newPlaylist) {
        // When the service already holds the activity's own playlist, only the player state is
        // copied before the handover. A different service list that does not match newPlaylist
        // stops the method with no handover. For a matching list, the service's index is kept if
        // it still points at the service's current item; otherwise that item is searched in
        // newPlaylist, first as an item and then by URI. For example, if the service plays an item
        // it holds at 3 that newPlaylist holds at 5, the index becomes 5; a miss gives -1 and
        // leaves the index alone.
        if ((audioService != null) && (newPlaylist != null)) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.validate();
                if (!servicePlaylist.sameAs(playlist)) {
                    if (!servicePlaylist.matches(newPlaylist)) {
                        return;
                    }
                    int index = servicePlaylist.getCurrentIndex();
                    if ((index == -1) || !AudioItem.isSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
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
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The service's state travels with the list, so newPlaylist reports the same
                // player state.
                newPlaylist.setPlayerState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.refresh();
        }
    }

    private void showToast(CharSequence text) {
        // Null or empty text is ignored.
        if ((text != null) && (text.length() > 0)) {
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
     * Any value other than the three RingtoneManager types throws IllegalArgumentException.
     */
    private String getTypeLabel(int type) {
        String typeLabel;
        switch (type) {
            case RingtoneManager.TYPE_NOTIFICATION:
                typeLabel = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                typeLabel = getString(R.string.alarm_sound);
                break;
            case RingtoneManager.TYPE_RINGTONE:
                typeLabel = getString(R.string.ringtone);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return typeLabel;
    }

    private void setTotalTimeText(String totalTime) {
        if (timeTotalView == null) {
            timeTotalView = (TextView) findViewById(R.id.time_total);
        }
        if (timeTotalView != null) {
            timeTotalView.setText(totalTime);
        }
    }

    final void setCurrentTimeText(String currentTime) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(currentTime);
        }
    }

    /**
     * Builds a playlist with this screen's name, current modes and owner, without the track arrays
     * that onCreate passes to setTracks, and publishes it as the manager's current playlist. It
     * then asks the manager to expand it from the four resource arrays and save it to the JSON
     * file. Progress stays shown until PlaylistManagerReceiver sees PLAYLIST_EXPANDED or an
     * ERROR_EXPANDING status. If the builder returns null, a toast is shown and the existing
     * playlist is bound instead.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.weldenia.ghinwa2016.Audio85993.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Audio85993_PlaylistManager.class);
        Playlist playlist = new PlaylistExpander(this)
                .setName("Audio85993/playlist_469901_499528_85993")
                .setSource(PlaylistSource.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(getRepeatMode())
                .setOwner(getClass().getName())
                .build();
        if (playlist != null) {
            Audio85993_PlaylistManager.setCurrentPlaylist(playlist);
            intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.FILES_RES_ID", R.array.Audio85993_track_files);
            intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio85993_track_titles);
            intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio85993_track_descriptions);
            intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio85993_track_types);
            intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.FILENAME", "Audio85993_playlist.json");
            intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            bindPlaylistToList(getListView());
        }
    }

    final void setTrackTitle(String title) {
        // statusText is updated even when no title view exists, so the receivers' comparisons
        // still see the latest title.
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * The stored name wins. Because it defaults to OFF, the fallbacks below apply only when no
     * preferences object is returned. A stored name that RepeatMode does not define makes valueOf
     * throw IllegalArgumentException.
     */
    final RepeatMode getRepeatMode() {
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

    /**
     * Uses the same lookup as getRepeatMode, under PLAYLIST_MODE with SEQUENTIAL as the default.
     */
    final PlaylistMode getPlaylistMode() {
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
     * Saves the first visible row and its top pixel offset, which bindPlaylistToList passes to
     * setSelectionFromTop. For example, row 7 scrolled 20 pixels above the top stores 7 and -20;
     * with no visible child the offset is 0. The player state and current index are also stored
     * when a playlist exists.
     */
    private void savePlaybackPosition() {
        int listIndex = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        int listTop = (v == null) ? 0 : v.getTop();
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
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
     * True only when both the service and a playlist exist and the playlist matches the service's
     * one.
     */
    final boolean isPlayingThisPlaylist() {
        return ((audioService != null) && (playlist != null)) && (playlist.matches(audioService.getPlaylist()));
    }

    /**
     * Stops progressTimer and shows the current-time view; it does nothing until the time view has
     * been found.
     */
    void startProgressTicker() {
        if ((progressTimer != null) && (timeCurrentView != null)) {
            progressTimer.stop();
            timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A missing TelephonyManager counts as telephony. Only PHONE_TYPE_NONE counts as none, which
     * hides the ringtone entry and blocks setting a ringtone.
     */
    private boolean hasTelephony() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        return (telephonyManager == null) || (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    /**
     * Prefers the service's now-playing text unless it equals the no-track string, plus the URI
     * when the item shows it. Without a service track it uses the local current item. An empty
     * result falls back to listening_to with the theme name.
     */
    private Intent createShareIntent() {
        String status = "";
        if ((audioService != null) && audioService.hasTrack()) {
            String trackTitle = audioService.getNowPlayingText();
            if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track))) {
                status = getString(R.string.listening_to, trackTitle);
            }
            AudioItem item = audioService.getCurrentItem();
            if ((item != null) && item.showsUri()) {
                if (status.length() > 0) {
                    status += " ";
                }
                status += item.getUri();
            }
        } else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
            status = getNowPlayingText(playlist.getCurrentItem());
        }
        String shareMsg;
        if (status.length() > 0) {
            shareMsg = status;
        } else {
            shareMsg = getString(R.string.listening_to, ThemeHelper.getThemeName(this, themeId));
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, shareMsg);
        return intent;
    }

    /**
     * Before onCreateOptionsMenu has run there is no menu item, so the request is stored in
     * showProgressWhenReady and replayed there.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            showProgressWhenReady = false;
        } else {
            showProgressWhenReady = true;
        }
    }

    /**
     * Finds the seek bar if needed, then resets it and the time text to zero.
     */
    void resetSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTimeText("0:00");
    }

    /**
     * Also drops any deferred request, so a menu created later does not show progress.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        showProgressWhenReady = false;
    }

    /**
     * Looks the bar up again on every call. It is enabled only while the service plays this
     * playlist; then max and progress come from the service, and -1 means unknown and is shown as
     * "0:00". While the service is playing, positionUpdater is posted to run after 1000 ms. A new
     * PlayerSeekListener is attached and the buttons are refreshed each time; otherwise the bar is
     * disabled.
     */
    final void updateSeekBar() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if ((audioService != null) && isPlayingThisPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.hasTrack()) {
                    seekBar.setMax(audioService.getDuration());
                    // A null title view means playTrackAt or onStop reset it, so the service's
                    // text is applied.
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int position = audioService.getPosition();
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTimeText(TimeFormatter.format(position));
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
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(positionUpdater, 1000l);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                seekBar.setOnSeekBarChangeListener(new PlayerSeekListener(this));
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * Places the playlist in the manager's static slot, then asks the manager to save it to the
     * JSON file.
     */
    final void savePlaylist() {
        Intent i = new Intent("com.weldenia.ghinwa2016.Audio85993.PlaylistManager.action.SAVE", null,
                this, Audio85993_PlaylistManager.class);
        i.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.FILENAME", "Audio85993_playlist.json");
        Audio85993_PlaylistManager.setCurrentPlaylist(playlist);
        startService(i);
    }

    /**
     * Starts progressTimer, the counterpart of startProgressTicker; the paused state calls this.
     */
    void stopProgressTicker() {
        if (progressTimer != null) {
            progressTimer.start();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed() {
        // The hook runs before the default back handling.
        ActivityHooks.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Play hands the service the playlist and sends the current index, or 0 without a playlist;
     * pause and stop only send intents. Previous and next go through the service when it plays
     * this playlist; otherwise they move the local index and redraw the rows. The shuffle box
     * toggles the playlist mode, and the repeat box cycles OFF, ONE_TRACK, ALL_TRACKS and back to
     * OFF.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.weldenia.ghinwa2016.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.weldenia.ghinwa2016.extra.PLAYER_TYPE", 0);
                    startService(intent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
            } else if (id == R.id.prev) {
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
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
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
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
                if (mode == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                RepeatMode repeatMode = getRepeatMode();
                switch (repeatMode) {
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
        }
    }

    /**
     * Item ids are adapter positions from onCreateContextMenu, shifted by listOffset into playlist
     * indices; id -1 goes straight to the superclass. Groups 1 to 4 set a sound or share the row,
     * 6 fetches track info, 11 and 12 download with and without autoplay, and 13 cancels a
     * download. Groups 14 and 15 play; 16 and 17 pause or stop only when the row is the service's
     * current track on this playlist; 18 rewinds; 19 deletes the cached file.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled;
        switch (item.getItemId()) {
            case -1:
                handled = super.onContextItemSelected(item);
                break;
            default:
                int which = item.getItemId() + listOffset;
                handled = true;
                switch (item.getGroupId()) {
                    case MENU_RINGTONE:
                        if (showRingtoneMenu) {
                            setAsRingtone(which, RingtoneManager.TYPE_RINGTONE);
                        }
                        break;
                    case MENU_NOTIFICATION:
                        if (showNotificationMenu) {
                            setAsRingtone(which, RingtoneManager.TYPE_NOTIFICATION);
                        }
                        break;
                    case MENU_ALARM:
                        if (showAlarmMenu) {
                            setAsRingtone(which, RingtoneManager.TYPE_ALARM);
                        }
                        break;
                    case MENU_SHARE:
                        if (showShareMenu) {
                            Intent intent = null;
                            if (playlist != null) {
                                AudioItem selectedItem = playlist.getItem(which);
                                if (selectedItem != null) {
                                    String status = getNowPlayingText(selectedItem);
                                    String shareMsg;
                                    if (status.length() > 0) {
                                        shareMsg = status;
                                    } else {
                                        shareMsg = getString(R.string.listening_to, ThemeHelper.getThemeName(this, themeId));
                                    }
                                    intent = new Intent(Intent.ACTION_SEND);
                                    intent.setType("text/plain");
                                    intent.putExtra(Intent.EXTRA_TEXT, shareMsg);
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
                    case MENU_TRACK_INFO:
                        if (playlist != null) {
                            AudioItem selectedItem = playlist.getItem(which);
                            if (selectedItem != null) {
                                selectedItem.getMediaType().isLiveStream();
                                // The fetch itself starts in onPrepareDialog, which reads
                                // pendingTrackInfoItem when the progress dialog is shown.
                                pendingTrackInfoItem = selectedItem;
                                showDialog(DIALOG_GETTING_TRACK_INFO);
                            }
                        }
                        break;
                    case 11:
                        if (playlist != null) {
                            AudioItem selectedItem = playlist.getItem(which);
                            if ((selectedItem != null) && selectedItem.isDownloadable() && (!selectedItem.getMediaType().isLiveStream())) {
                                if (audioCacheService != null) {
                                    // The third argument separates group 11 from group 12,
                                    // matching the AUTOPLAY extra sent when no cache service is
                                    // bound.
                                    audioCacheService.startDownload(selectedItem.getUri(), false, true);
                                } else {
                                    Intent intent = new Intent("com.weldenia.ghinwa2016.AudioCache.action.DOWNLOAD", null,
                                            getApplicationContext(),AudioCacheService.class);
                                    intent.putExtra("com.weldenia.ghinwa2016.extra.FROM_URI", selectedItem.getUri());
                                    intent.putExtra("com.weldenia.ghinwa2016.extra.AUTOPLAY", true);
                                    startService(intent);
                                }
                            }
                        }
                        break;
                    case 12:
                        if (playlist != null) {
                            AudioItem selectedItem = playlist.getItem(which);
                            if ((selectedItem != null) && selectedItem.isDownloadable() && (!selectedItem.getMediaType().isLiveStream())) {
                                if (audioCacheService != null) {
                                    audioCacheService.startDownload(selectedItem.getUri(), false, false);
                                } else {
                                    Intent intent = new Intent("com.weldenia.ghinwa2016.AudioCache.action.DOWNLOAD", null,
                                            getApplicationContext(),AudioCacheService.class);
                                    intent.putExtra("com.weldenia.ghinwa2016.extra.FROM_URI", selectedItem.getUri());
                                    intent.putExtra("com.weldenia.ghinwa2016.extra.AUTOPLAY", false);
                                    startService(intent);
                                }
                            }
                        }
                        break;
                    case 13:
                        if ((playlist != null) && (audioCacheService != null)) {
                            AudioItem selectedItem = playlist.getItem(which);
                            if (selectedItem != null) {
                                audioCacheService.cancelDownload(selectedItem.getUri());
                            }
                        }
                        break;
                    case 14:
                        playTrackAt(which);
                        break;
                    default:
                        switch (item.getGroupId()) {
                            case 15:
                                playTrackAt(which);
                                break;
                            case 16:
                                if (((audioService != null) && (playlist != null)) && ((playlist.matches(audioService.getPlaylist())) && playlist.isCurrentIndex(which))) {
                                    audioService.refresh();
                                    audioService.setAutoResume(false);
                                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                                }
                                break;
                            case 17:
                                if (((audioService != null) && (playlist != null)) && ((playlist.matches(audioService.getPlaylist())) && playlist.isCurrentIndex(which))) {
                                    audioService.refresh();
                                    audioService.setAutoResume(false);
                                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                                }
                                break;
                            case 18:
                                if ((audioService != null) && (playlist != null)) {
                                    boolean doUpdate;
                                    // A current row is also sought back to 0 in the player; any
                                    // other row only has its stored progress reset.
                                    if ((playlist.matches(audioService.getPlaylist())) && playlist.isCurrentIndex(which)) {
                                        audioService.refresh();
                                        audioService.setAutoResume(false);
                                        audioService.seekTo(0);
                                        if (audioCacheService != null) {
                                            audioCacheService.setProgress(playlist.getUri(which), 0);
                                        }
                                        doUpdate = true;
                                    } else {
                                        // With no cache service, a row that is not current changes
                                        // nothing, so the list is not redrawn.
                                        doUpdate = false;
                                        if (audioCacheService != null) {
                                            audioCacheService.setProgress(playlist.getUri(which), 0);
                                            doUpdate = true;
                                        }
                                    }
                                    if (doUpdate) {
                                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                                        if (adapter != null) {
                                            adapter.notifyDataSetChanged();
                                        }
                                    }
                                }
                                break;
                            case 19:
                                if (playlist != null) {
                                    AudioItem audioFile = playlist.getItem(which);
                                    if (audioFile != null) {
                                        if (audioCacheService != null) {
                                            audioCacheService.deleteCachedFile(audioFile.getUri());
                                        } else {
                                            Intent intent = new Intent("com.weldenia.ghinwa2016.AudioCache.action.DELETE", null,
                                                    getApplicationContext(),AudioCacheService.class);
                                            intent.putExtra("com.weldenia.ghinwa2016.extra.FROM_URI", audioFile.getUri());
                                            startService(intent);
                                        }
                                    }
                                }
                                break;
                            default:
                                // Unknown groups return the superclass result directly, bypassing
                                // handled.
                                return super.onContextItemSelected(item);
                        }
                }
                break;
        }
        return handled;
    }


    /**
     * Inflates the controls, wires the buttons, applies the theme and restores dialog and title
     * state. If the playlist manager is idle, an expandable playlist is requested through
     * loadPlaylist and arrives later through PlaylistManagerReceiver, while a fixed one is built
     * from the resource arrays and bound at once. If the manager is busy, no new request is made;
     * only a running expansion shows progress.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean showTrackInfo = false;
        setContentView(R.layout.audio_list);
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            stub.setInflatedId(View.NO_ID);
            View controls = stub.inflate();
            // When the stub yields no view it is hidden; otherwise the title text is tinted, and a
            // color the parser rejects is ignored.
            if (controls == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView textView = (TextView) controls.findViewById(R.id.track_title);
                if (textView != null) {
                    try {
                        textView.setTextColor(ColorParser.parseColor("#bebebe"));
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
        View indicatorShuffle = findViewById(R.id.indicator_shuffle_box);
        if (indicatorShuffle != null) {
            indicatorShuffle.setOnClickListener(this);
        }
        View indicatorRepeat = findViewById(R.id.indicator_repeat_box);
        if (indicatorRepeat != null) {
            indicatorRepeat.setOnClickListener(this);
        }
        if (themeId == -1) {
            themeId = ThemeHelper.getThemeId(this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ThemeHelper.setupActionBar(actionBar, false, themeHelper.shouldUseHomeAsUp(this, "classic"));
            ThemeHelper.applyTheme(this, actionBar, themeId);
        }
        ListView listView = getListView();
        registerForContextMenu(listView);
        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.setImage(backgroundImage, getResources(), R.drawable.audio85993_background_image);
        }
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            showTrackInfo = showingTrackInfo;
            lastPageHtml = savedInstanceState.getString("LastBad7Html");
            String str = "got mLastBad7Html: " + lastPageHtml;
            // A saved pending item means a track-info fetch was under way, so it counts as showing
            // track info.
            pendingTrackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingTrackInfoItem != null) {
                showTrackInfo = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            showProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        pendingPlaybackSync = false;
        if (!Audio85993_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio85993_track_types,
                                        R.array.Audio85993_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // 86400000 ms is one day; with track info on screen the age limit passed is 0
                // instead.
                loadPlaylist((showingTrackInfo || showTrackInfo) ? 0l : 86400000l);
            } else {
                playlist = new PlaylistExpander(this)
                        .setName("Audio85993/playlist_469901_499528_85993")
                        .setTracks(this, R.array.Audio85993_track_files,
                                R.array.Audio85993_track_titles,
                                R.array.Audio85993_track_descriptions,
                                R.array.Audio85993_track_types)
                        .setSource(PlaylistSource.AUTOMATIC)
                        .setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(getRepeatMode())
                        .setOwner(getClass().getName())
                        .build();
                bindPlaylistToList(listView);
            }
        } else {
            // On a fresh start expandability is worked out here; after recreation the saved flags
            // are kept.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audio85993_track_types,
                                        R.array.Audio85993_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Audio85993_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        final LinearLayout contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
        ActivityHooks.onCreate(this, contentLayout);
        WindowHelper.apply(this);
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        if (display != null) {
            lastRotationValue = display.getRotation();
        }
    }

    /**
     * Entries carry the adapter position as item id, and onContextItemSelected adds listOffset to
     * it. This code adds nothing for rows outside the playlist. The header falls back to a generic
     * title when the item is null, and the ringtone entry needs telephony as well as its switch.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
        AudioItem audioFile;
        int which = adapterMenuInfo.position + listOffset;
        if ((playlist != null) && playlist.isValidIndex(which)) {
            audioFile = playlist.getItem(which);
            if (audioFile != null) {
                menu.setHeaderTitle(audioFile.getTitle());
                menu.add(MENU_TRACK_INFO, adapterMenuInfo.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (showRingtoneMenu && hasTelephony()) {
                menu.add(MENU_RINGTONE, adapterMenuInfo.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (showNotificationMenu) {
                menu.add(MENU_NOTIFICATION, adapterMenuInfo.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (showAlarmMenu) {
                menu.add(MENU_ALARM, adapterMenuInfo.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (showShareMenu) {
                menu.add(MENU_SHARE, adapterMenuInfo.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * showDialog calls this once per id; later showings reuse the dialog and only onPrepareDialog
     * runs, which is where the contents are filled in. Unknown ids go to the superclass.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DIALOG_TRACK_INFO:
                LayoutInflater inflater = LayoutInflater.from(this);
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogClickListener7(this))
                        .setOnCancelListener(new DialogCancelListener7(this))
                        .create();
                break;
            case DIALOG_GETTING_TRACK_INFO:
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new CancelTaskListener7(this));
                dialog = progressDialog;
                break;
            case DIALOG_ABOUT:
                dialog = AboutDialog.createAboutDialog(this);
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * The share intent is built once here, so it reflects the track at menu creation. The refresh
     * item is kept only when needRefreshAction is set, and a deferred progress request is applied
     * as soon as the item exists.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if (showShareAction) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider shareActionProvider = (ShareActionProvider) shareItem.getActionProvider();
                if (shareActionProvider != null) {
                    shareActionProvider.setShareHistoryFileName("share_history.xml");
                    shareActionProvider.setShareIntent(createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (showProgressWhenReady) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels any running track-info task and drops references to the service and to the
     * background image's drawables.
     */
    @Override
    protected void onDestroy() {
        ActivityHooks.onDestroy(this);
        super.onDestroy();
        AudioService audioService = this.audioService;
        if (trackInfoLoader != null) {
            trackInfoLoader.cancel(true);
            trackInfoLoader = null;
        }
        pendingTrackInfoItem = null;
        this.audioService = null;
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Negative indices are ignored; the superclass is still called.
        int which = listOffset + position;
        if (which >= 0) {
            playTrackAt(which);
        }
        super.onListItemClick(l, v, position, id);
    }

    /**
     * Items that set handled report true directly. The shuffle items leave it false, so they also
     * pass through ThemeHelper and the superclass, though the result is true if either of those
     * handles them. Repeat items need a playlist. Go-to-current-track scrolls to the service's
     * current URI and returns at once; otherwise it shows a toast.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        int id = item.getItemId();
        if (id == R.id.stop) {
            if (audioService != null) {
                startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            }
            handled = true;
        } else if (id == R.id.refresh) {
            savePlaybackPosition();
            expandPlaylist();
            handled = true;
        } else if (id == R.id.share) {
            startActivity(createShareIntent());
            handled = true;
        } else if (id == R.id.shuffle_mode_on) {
            setPlaylistMode(PlaylistMode.SHUFFLE, null);
        } else if (id == R.id.shuffle_mode_off) {
            setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
        } else if (id == R.id.repeat_mode_off) {
            if (playlist != null) {
                setRepeatMode(RepeatMode.OFF, null);
                handled = true;
            }
        } else {
            if (id == R.id.repeat_mode_single) {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
            } else if (id == R.id.repeat_mode_all) {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
            } else if (id == R.id.goto_current_track) {
                if (playlist != null) {
                    AudioService audioService = this.audioService;
                    if (isPlayingThisPlaylist() && audioService.getCurrentItem() != null) {
                        getListView().setSelection(playlist.indexOfUri(audioService.getCurrentItem().getUri()));
                        return true;
                    }
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
            }
        }
        if (!handled && !ThemeHelper.handleOptionsItem(this, item) && !super.onOptionsItemSelected(item)) {
            handled = false;
        } else {
            handled = true;
        }
        return handled;
    }

    @Override
    protected void onPause() {
        ActivityHooks.onPause(this);
        super.onPause();
        // Stores the list position and playlist state each time the activity leaves the
        // foreground.
        savePlaybackPosition();
        retainingConfig = false;
    }

    /**
     * For the info dialog, each section's heading, divider line and text are shown only when its
     * text is non-empty, and an empty title gets a placeholder. For the progress dialog, the
     * pending item decides the fetch. Live streams use UrlInfoTask only when hasNewMetadata
     * accepts the URI, and otherwise post empty metadata at once. Assets open a descriptor under
     * the playlist folder, and other items use StreamInfoTask. With no pending item, a failure
     * runnable is posted.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        TextView textView;
        View headingView;
        View lineView;
        if (id == DIALOG_TRACK_INFO) {
            if (showingTrackInfo && (trackInfoView != null)) {
                textView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (textView != null) {
                    if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
                        textView.setText(trackInfoTitle);
                    } else {
                        textView.setText(getString(R.string.track_has_no_title));
                    }
                }
                headingView = trackInfoView.findViewById(R.id.artist_heading);
                lineView = trackInfoView.findViewById(R.id.artist_line);
                textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                headingView = trackInfoView.findViewById(R.id.album_heading);
                lineView = trackInfoView.findViewById(R.id.album_line);
                textView = (TextView) trackInfoView.findViewById(R.id.album_text);
                if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                headingView = trackInfoView.findViewById(R.id.year_heading);
                lineView = trackInfoView.findViewById(R.id.year_line);
                textView = (TextView) trackInfoView.findViewById(R.id.year_text);
                if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                headingView = trackInfoView.findViewById(R.id.shoutcast_heading);
                lineView = trackInfoView.findViewById(R.id.shoutcast_line);
                textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                headingView = trackInfoView.findViewById(R.id.description_heading);
                lineView = trackInfoView.findViewById(R.id.description_line);
                textView = (TextView) trackInfoView.findViewById(R.id.description_text);
                if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
                    if (headingView != null) {
                        headingView.setVisibility(View.VISIBLE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoDescription);
                        textView.setVisibility(View.VISIBLE);
                        // Scrolling is posted so it runs after the dialog has laid out its text.
                        ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            scrollView.post(new ScrollToRunnable(this, scrollView));
                        }
                    }
                } else {
                    if (headingView != null) {
                        headingView.setVisibility(View.GONE);
                    }
                    if (lineView != null) {
                        lineView.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == DIALOG_GETTING_TRACK_INFO) {
            AudioItem item = pendingTrackInfoItem;
            TrackInfoCallback13 callback;
            if (item != null) {
                if (item.getMediaType().isLiveStream()) {
                    if (hasNewMetadata(item.getUri())) {
                        pendingTrackInfoItem = item;
                        TrackErrorListener listener = new TrackErrorListener(this, item);
                        UrlInfoTask task = new UrlInfoTask(listener);
                        trackInfoLoader = task;
                        task.execute(item.getUri());
                    } else {
                        postTrackInfo(item, StreamMetadata.empty());
                    }
                } else {
                    pendingTrackInfoItem = item;
                    callback = new TrackInfoCallback13(this, item);
                    if (item.isAsset()) {
                        String url;
                        String folder;
                        String path;
                        MetadataLoadTask task = new MetadataLoadTask(callback);
                        trackInfoLoader = task;
                        try {
                            url = item.getUri();
                            folder = playlist != null ? playlist.getFolder() : null;
                            // A null or empty folder uses the URI as the asset path; folder
                            // "audio" and URI "a.mp3" give "audio/a.mp3".
                            if ((folder == null) || "".equals(folder)) {
                                path = url;
                            } else {
                                path = folder + "/" + url;
                            }
                            task.execute(getAssets().openFd(path));
                        } catch (IOException e) {
                            // If the asset cannot be opened, the task state is cleared and
                            // TrackInfoRunnable6 is posted with the item instead.
                            e.printStackTrace();
                            trackInfoLoader = null;
                            pendingTrackInfoItem = null;
                            if (mainHandler != null) {
                                mainHandler.post(new TrackInfoRunnable6(this, item));
                            }
                        }
                    } else {
                        StreamInfoTask task = new StreamInfoTask(callback);
                        trackInfoLoader = task;
                        task.execute(item.getUri());
                    }
                }
            } else {
                if (mainHandler != null) {
                    mainHandler.post(new UnableToGetInfoRunnable(this));
                }
            }
        }
    }

    /**
     * Checks the submenu items that match the stored shuffle and repeat modes each time the menu
     * is prepared.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem submenu = menu.findItem(R.id.shuffle_mode);
        if (submenu != null) {
            SubMenu submenuShuffle = submenu.getSubMenu();
            if (submenuShuffle != null) {
                MenuItem submenuItem = submenuShuffle.findItem(
                        (getPlaylistMode() == PlaylistMode.SEQUENTIAL)
                                ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if (submenuItem != null) {
                    submenuItem.setChecked(true);
                }
            }
        }
        submenu = menu.findItem(R.id.repeat_mode);
        if (submenu != null) {
            SubMenu submenuRepeat = submenu.getSubMenu();
            if (submenuRepeat != null) {
                RepeatMode repeatMode = getRepeatMode();
                MenuItem submenuItem;
                int itemId;
                switch (repeatMode) {
                    default:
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
                submenuItem = submenuRepeat.findItem(itemId);
                if (submenuItem != null) {
                    submenuItem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Applies only to expandable playlists. An EXPANDED status runs the expansion again and
        // SAVED reloads with a one-day age limit; other statuses do nothing.
        if (playlistExpandable) {
            ActivityHooks.onRestart();
            PlaylistStatus status = Audio85993_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000l);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Keeps the list state for onResume to apply.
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

    @Override
    public Object onRetainNonConfigurationInstance() {
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // The keys written here match those onCreate reads. The scroll offset is written only
        // while the dialog is showing; otherwise onCreate reads its default of 0.
        super.onSaveInstanceState(savedInstanceState);
        listState = getListView().onSaveInstanceState();
        savedInstanceState.putParcelable("listState", listState);
        if (pendingTrackInfoItem != null) {
            savedInstanceState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
        }
        savedInstanceState.putString("LastBad7Html", lastPageHtml);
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
        savedInstanceState.putBoolean("StartProgressWhenActionReady", showProgressWhenReady);
        savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
        savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        savedInstanceState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        // Binds to AudioService unless already bound or a bind is pending, registers any of the
        // three receivers not yet registered, and syncs the seek bar. onStop undoes the binding
        // and the registrations, so the two methods must stay paired.
        super.onStart();
        ActivityHooks.onStart(this);
        ThemeHelper.updateActionBar(getSupportActionBar(), themeId);
        streamType = PodcastPreferences.getStreamType(this);
        if (!bound && !bindingInProgress) {
            bindingInProgress = true;
            Intent intent = new Intent("com.weldenia.ghinwa2016.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.weldenia.ghinwa2016.extra.PLAYER_TYPE", 0);
            bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.weldenia.ghinwa2016.broadcast.STATE_CHANGED");
            filter.addAction("com.weldenia.ghinwa2016.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.weldenia.ghinwa2016.broadcast.POSITION_CHANGED");
            filter.addAction("com.weldenia.ghinwa2016.broadcast.TRACK_CHANGED");
            filter.addAction("com.weldenia.ghinwa2016.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio85993$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }
        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.weldenia.ghinwa2016.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.weldenia.ghinwa2016.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Audio85993$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, filter);
            }
        }
        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.weldenia.ghinwa2016.Audio85993.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.weldenia.ghinwa2016.Audio85993.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.weldenia.ghinwa2016.Audio85993.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.weldenia.ghinwa2016.Audio85993.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.weldenia.ghinwa2016.Audio85993.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Audio85993$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }
        updateSeekBar();
    }

    @Override
    protected void onStop() {
        // Saves an expandable playlist unless the manager is already saving or expanding, cancels
        // the load task, unbinds, and unregisters all three receivers. It also drops the cached
        // views so they are looked up again after a restart.
        super.onStop();
        if (playlistExpandable) {
            if (!Audio85993_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        if (bound) {
            unbindService(serviceConnection);
            bound = false;
            bindingInProgress = false;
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
        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();
        ActivityHooks.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService audioService = this.audioService;
    }
}
