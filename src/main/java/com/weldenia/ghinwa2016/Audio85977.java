/*
 * Shows a fixed set of tracks as a playlist and drives a separately running audio service that
 * plays them. On create it either builds the playlist directly from resource arrays or asks a
 * playlist manager service to load or expand a saved copy. That result arrives later through
 * PlaylistManagerReceiver, which installs the playlist, hands it to the audio service and
 * refreshes the list. onStart binds the audio service and registers three receivers, and onStop
 * undoes each; the audioService reference is only ever cleared by this class's own methods, so
 * every control path checks it for null. Shuffle and repeat choices live in shared preferences and
 * are pushed to both the local playlist and the service's copy, while track details are fetched by
 * background tasks started when the progress dialog is prepared.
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

public class Audio85977 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Static, so one instance is shared by every activity instance; onCreate asks it whether the
     * action bar's home button should act as "up" under the "classic" key.
     */
    private static HomeAsUpChecker themeHelper = new HomeAsUpChecker();
    /**
     * Each of the three receiver fields is non-null exactly while its receiver is registered:
     * onStart creates and registers it, and onStop unregisters it and sets it to null. The null
     * checks in onStart therefore stop a second registration.
     */
    private AudioServiceReceiver audioServiceReceiver;
    private PlaylistManagerReceiver playlistReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    /**
     * -1 means the theme has not been resolved yet; onCreate looks it up once, and the share texts
     * and action bar styling reuse it.
     */
    int themeId = -1;
    /**
     * Re-read from PodcastPreferences on every onStart.
     */
    private StreamType streamType = StreamType.STREAM;

    // Track info and dialog
    private CacheStateUpdateTask2 infoTask;
    /**
     * Inflated when dialog 2 is created; onPrepareDialog fills its rows, and onSaveInstanceState
     * reads its scroll offset while track info is showing.
     */
    private View trackInfoView;
    /**
     * Vertical scroll offset of the track-info scroll view, saved in the bundle and restored by
     * onCreate.
     */
    int trackInfoScrollY;
    /**
     * These six strings are the contents of the track-info dialog; onPrepareDialog hides any row
     * whose string is null or empty, so applyTrackMetadata sets artist, album and year to "" to
     * hide those rows for streams.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The item whose details are being fetched. It is saved in the bundle, and when it comes back
     * non-null, onCreate loads the playlist with a maximum age of 0 instead of one day.
     */
    AudioItem pendingTrackItem;
    /**
     * Background fetch started by onPrepareDialog; postTrackMetadata, the asset-open failure path
     * and onDestroy clear it, and onDestroy also cancels it.
     */
    TrackInfoTask pendingTask;
    /**
     * Last stream URL whose info was fetched. It is kept in the bundle under "LastBad7Html" and
     * marked volatile, so a write on one thread is seen by reads on another.
     */
    volatile String lastHtml;

    /**
     * The local playlist backing the list adapter. It stays null until onCreate builds it or a
     * playlist manager broadcast delivers one, so every user action checks it first.
     */
    Playlist playlist;
    PlaylistLoader playlistTask;
    /**
     * Whether the resource arrays describe a playlist that can be expanded. It decides between
     * loading and building in onCreate, and whether onRestart reloads and onStop saves.
     */
    private boolean playlistExpandable;
    /**
     * One-shot request to start the first track. updateListView reads it and clears it after
     * acting, and onCreate resets it to false.
     */
    boolean needsListRefresh;
    /**
     * A single Toast is created lazily and reused by showToast, so a new message replaces the text
     * of the toast already on screen.
     */
    private Toast toast = null;
    /**
     * Last text passed to setTrackTitle. It is kept even when the title view is missing, saved
     * across recreation, and compared with the "no track" string by AudioServiceReceiver.
     */
    String statusText;
    boolean rotation;
    /**
     * True from onRetainNonConfigurationInstance until the next onPause.
     */
    private boolean retainingConfig;
    /**
     * List scroll state carried from onRestoreInstanceState to onResume, where it is applied once
     * and set back to null.
     */
    private Parcelable listState;
    /**
     * The refresh menu item. It is null before the options menu exists or when refresh was
     * removed, which is why showRefreshProgress may have to defer its spinner.
     */
    private MenuItem refreshMenuItem;
    /**
     * Records a spinner request made before refreshMenuItem existed; onCreateOptionsMenu replays
     * it, and it is saved across recreation.
     */
    private boolean progressPending;
    /**
     * Keeps the refresh menu item in the options menu; it is set when the playlist is expandable.
     */
    private boolean needRefreshAction;
    boolean showingTrackInfo;
    /**
     * Added to list positions to get playlist indexes. It is private and never assigned in this
     * class, so it stays 0 and list rows map one to one onto playlist indexes.
     */
    private int listOffset;
    AudioService audioService;
    /**
     * serviceBound is tested before unbinding in onStop. bindRequested stops onStart or
     * playTrackAt from issuing a second bindService while one is outstanding, and onStop clears
     * both flags.
     */
    boolean serviceBound = false;
    private boolean bindRequested = false;

    /**
     * The five menu switches all start true and are read when context and options menus are built
     * or handled.
     */
    private boolean ringtoneMenuEnabled = true;
    private boolean notificationMenuEnabled = true;
    private boolean alarmMenuEnabled = true;
    private boolean shareMenuEnabled = true;
    private boolean shareActionEnabled = true;

    boolean recreating = false;
    /**
     * Created on the thread that constructs the activity, so results from background tasks are
     * posted back through it to run on that thread.
     */
    private final Handler handler = new Handler();

    /**
     * Bound cache service. When it is null, the download and delete actions fall back to sending
     * intents to AudioCacheService instead.
     */
    AudioCacheService audioCacheService;

    // UI elements
    SeekBar seekBar;
    /**
     * currentTimeView and the view fields below are looked up lazily by their setters. onStop sets
     * trackTitleView and seekBar to null so the next start finds them again.
     */
    TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;

    private int lastRotation = -1;

    /**
     * Both connections are built with this activity; audioConnection is the one bound in onStart
     * and playTrackAt and unbound in onStop.
     */
    private ServiceConnection audioConnection = new PlayerServiceConnection9(this);
    private ServiceConnection cacheConnection = new CacheServiceConnection14(this);
    /**
     * Stopped when playback reaches Preparing, Playing or Stopped, and started on Paused; the
     * runnable it wraps is built with this activity.
     */
    ProgressTicker loadingIndicator = new ProgressTicker(new ToggleVisibilityRunnable(this));

    // Playback seek bar updater
    Runnable progressRunnable = new ProgressUpdateRunnable8(this);

    static boolean firstLaunch = true;

    /**
     * Builds the share and label text for one item. The title comes first, followed by whichever
     * of artist, album and year are present, comma-separated in parentheses, and then the URI when
     * the item asks for it. For example, title "Song", artist "A", no album and year "1999" gives
     * "Song (A, 1999)". With no title, the URI alone is used, and a null item gives "". The result
     * is always passed through the listening_to format string.
     */
    private String buildTrackTitle(AudioItem item) {
        String res = "";

        if (item != null) {
            res = item.getTitle();

            if (res != null && res.length() > 0) {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();

                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;

                if (hasArtist || hasAlbum || hasYear) {
                    res += " (";

                    if (hasArtist) {
                        res += artist;

                        if (hasAlbum) {
                            res += ", " + album;
                        }
                        if (hasYear) {
                            res += ", " + year;
                        }
                    } else if (hasAlbum) {
                        res += album;
                        if (hasYear) {
                            res += ", " + year;
                        }
                    } else if (hasYear) {
                        res += year;
                    }

                    res += ")";
                }

                // URI is appended even when no parenthesised part was added, separated by one
                // space only when text already exists.
                if (item.showsUri()) {
                    if (res.length() > 0) {
                        res += " ";
                    }

                    res += item.getUri();
                }
            } else {
                String fileName = item.getUri();

                if (fileName != null && fileName.length() > 0) {
                    res = item.getUri();
                } else {
                    res = "";
                }
            }
        }

        // The format string is applied to every branch, including the empty result of a null item.
        res = getString(R.string.listening_to, res);

        return res;
    }

    /**
     * Checks run in order: external storage is mounted, a playlist exists, the index is valid, the
     * item is not a live stream, and a ringtone is not being set on a device without telephony.
     * Each failure shows its own toast. Only when all pass is SetRingtoneService started with the
     * item, the playlist folder and the RingtoneManager type; its outcome comes back as a
     * broadcast handled by SetRingtoneReceiver.
     */
    private void setAsRingtone(final int rowIndex, final int soundType) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                AudioItem item = null;

                if (playlist.isValidIndex(rowIndex)) {
                    item = playlist.getItem(rowIndex);
                }

                if (item != null) {
                    if (item.getMediaType().isLiveStream()) {
                        // getSoundTypeName throws for types other than alarm, notification and
                        // ringtone; the callers here pass only those three.
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(soundType)), Toast.LENGTH_LONG).show();
                    } else if (!isPhoneDevice() && soundType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.weldenia.ghinwa2016.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.weldenia.ghinwa2016.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("com.weldenia.ghinwa2016.SetRingtoneService.RINGTONE_TYPE", soundType);

                        startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(soundType)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager to load the saved JSON copy if it is no older than maxAgeMillis.
     * onCreate and onRestart pass one day, 24*60*60*1000 = 86,400,000 ms, and onCreate passes 0
     * when track info is pending. The answer arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED
     * broadcast; the second triggers expandPlaylist.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent intent = new Intent("com.weldenia.ghinwa2016.Audio85977.PlaylistManager.action.LOAD", null, this,
                Audio85977_PlaylistManager.class);
        intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.FILENAME", "Audio85977_playlist.json");
        intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    /**
     * Creates the adapter on first use and afterwards only swaps its playlist, so the list keeps
     * the same adapter across reloads. It then restores the scroll position that savePosition
     * stored in this activity's private preferences; the defaults of 0 and 0 mean the top of the
     * list.
     */
    void updateListView(ListView lv) {
        if (lv != null) {
            if (getListAdapter() == null) {
                PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio85977);
                setListAdapter(adapter);
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                // "listIndex" is the first visible row and "listTop" is that row's pixel offset,
                // both written by savePosition.
                int listPosition = prefs.getInt("listIndex", 0);
                int listTop = prefs.getInt("listTop", 0);
                ListView list = getListView();
                list.setSelectionFromTop(listPosition, listTop);
            }

            // The first track is started only when the service is idle, or paused on a different
            // playlist. The flag is then cleared so this happens at most once per request.
            if (needsListRefresh && playlist != null && audioService != null) {
                // Matching decides the "paused on a different playlist" case: a paused service on
                // a matching playlist is left alone so it can resume where it was.
                boolean playlistsSame = playlist.matches(audioService
                        .getPlaylist());
                if (audioService.isIdle()
                        || (audioService.isPaused() && !playlistsSame)) {
                    playTrackAt(0);
                }

                needsListRefresh = false;
            }
        }
    }

    /**
     * Fills the track-info strings for a stream. With metadata that is non-null and not the shared
     * empty instance (compared by identity), the title gets two line separators and the current
     * song appended, and the stream fields become five lines: online or offline (any non-zero
     * status counts as online), current and unique listeners, peak, maximum and bitrate. Otherwise
     * the plain title and an empty stream block are used. Artist, album and year are always
     * blanked so their rows are hidden.
     */
    void applyTrackMetadata(AudioItem item, StreamMetadata metadata) {
        if (metadata != null && metadata != StreamMetadata.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0) {
                trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
            } else {
                trackInfoTitle = item.getTitle();
            }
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
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    /**
     * Called with the fetch result. It clears the pending task and item first, so a recreated
     * activity will not fetch again, then posts PlayTrackRunnable5 to the handler rather than
     * updating views on the calling thread.
     */
    void postTrackMetadata(AudioItem item, StreamMetadata metadata) {
        pendingTask = null;
        pendingTrackItem = null;
        if (handler != null) {
            handler.post(new PlayTrackRunnable5(this, item, metadata));
        }
    }

    /**
     * Any mode other than SHUFFLE, including ones added later, shows the "off" icon.
     */
    void updateShuffleIndicator(PlaylistMode shuffleMode) {
        ImageView iv = (ImageView) findViewById(R.id.indicator_shuffle);

        if (iv != null) {
            switch (shuffleMode) {
                case SEQUENTIAL:
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                case SHUFFLE:
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;
                default:
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
            }
        }
    }

    /**
     * Applies the mode to the local playlist first, shuffling it when turning shuffle on. It then
     * applies the mode to the service's own playlist object, which is reshuffled only when its
     * order differs from the local one, and records the mode name under "PLAYLIST_MODE" in shared
     * preferences that getPlaylistMode reads back. A null or empty message shows no toast, which
     * the options-menu path relies on.
     */
    private void setShuffleMode(PlaylistMode shuffleMode, String message) {
        if (playlist != null) {
            playlist.setPlaylistMode(shuffleMode);
            if (shuffleMode == PlaylistMode.SHUFFLE) {
                playlist.shuffle();
            }
        }

        Playlist p = null;
        if (audioService != null) {
            p = audioService.getPlaylist();
        }
        if (p != null) {
            p.setPlaylistMode(shuffleMode);
            // With no local playlist, the two are treated as having different orders, so turning
            // shuffle on always shuffles the service's copy.
            boolean playlistsSame = (playlist != null) ? p.hasSameOrder(playlist) : false;
            if (shuffleMode == PlaylistMode.SHUFFLE && !playlistsSame) {
                p.shuffle();
            }
        }

        updateShuffleIndicator(shuffleMode);

        SharedPreferences prefs = getSharedPreferences("com.weldenia.ghinwa2016.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", shuffleMode.name());
                // commit writes synchronously, so getPlaylistMode sees the new value right away,
                // for example when onPrepareOptionsMenu runs next.
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    void updateRepeatIndicator(RepeatMode repeat) {
        ImageView iv = (ImageView) findViewById(R.id.indicator_repeat);

        if (iv != null) {
            switch (repeat) {
                case OFF:
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
                case ONE_TRACK:
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;
                case ALL_TRACKS:
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;
                default:
                    iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
            }
        }
    }

    /**
     * Sets the mode on the service and on the local playlist, updates the indicator, and stores
     * the name under "REPEAT_MODE" for getRepeatMode. Either object may be missing and the other
     * is still updated.
     */
    private void setRepeatMode(RepeatMode repeat, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(repeat);
        }
        if (playlist != null) {
            playlist.setRepeatMode(repeat);
        }

        updateRepeatIndicator(repeat);

        SharedPreferences prefs = getSharedPreferences("com.weldenia.ghinwa2016.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeat.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * A "playing" state from the service counts only when the service's playlist matches this one,
     * so another screen's playback shows the play button here. Exactly one of play and pause is
     * visible after the call.
     */
    private void updatePlayPauseButtons(boolean playing) {
        playing = playing && isPlayingThisPlaylist();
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

    /**
     * False when the cache service is unbound or the URI is null or empty; otherwise checks
     * whether the file at the cache service's path for this URI exists.
     */
    boolean isCached(String uri) {
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getFilePath(uri)).exists();
    }

    /**
     * A null URL returns false; a non-null URL returns true when lastHtml is still null.
     */
    boolean isDifferentFromLastHtml(String url) {
        boolean result = url != null && !url.equals(lastHtml);
        return result;
    }

    /**
     * Moves the local cursor, then hands the whole playlist to the service and starts it with the
     * play action and the row index. The item is read from the list adapter, so updateListView
     * must already have installed one. trackTitleView is cleared so that updatePlaybackControls
     * re-reads the now-playing text. When the service is not yet bound, the same intent is also
     * used to bind it and the controls are not refreshed yet.
     */
    private void playTrackAt(int rowIndex) {
        if (playlist != null) {
            playlist.setCurrentIndex(rowIndex);
        }

        AudioItem item = (AudioItem) getListAdapter().getItem(rowIndex);

        if (item != null && audioService != null)  {
            audioService.setPlaylist(playlist);
            audioService.refresh();
            // Auto-resume is turned off before the explicit play request is sent.
            audioService.setAutoResume(false);

            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.weldenia.ghinwa2016.extra.TRACK_INDEX", rowIndex);
            startService(intent);

            trackTitleView = null;
            if (!serviceBound) {
                bindRequested = true;
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            } else {
                updatePlaybackControls();
            }
        }
    }

    /**
     * Gives a freshly loaded or expanded playlist to the service while keeping its place. When the
     * service's playlist is not the object this screen already had and does not match the new one,
     * it returns at once and the service keeps its own list. When it matches, the new playlist
     * takes the service's index, unless that index is -1 or points at an item other than the one
     * playing, in which case the playing item is looked up in the new playlist by identity and
     * then by URI. For example, with index -1 and the playing item at position 5, the new current
     * index is 5.
     */
    private void setPlaylistToService(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist aPlaylist = audioService.getPlaylist();

            if (aPlaylist != null) {
                Playlist.validate();
                Playlist oldList = playlist;
                if (!aPlaylist.sameAs(oldList)) {
                    if (!aPlaylist.matches(newPlaylist)) {
                        return;
                    }
                    int newIndex = aPlaylist.getCurrentIndex();
                    AudioItem currentItem = null;
                    if (newIndex == -1 || !AudioItem.isSame(aPlaylist
                            .getItem(newIndex), audioService.getCurrentItem())) {
                        currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            newIndex = newPlaylist.indexOf(currentItem);
                            if (newIndex == -1) {
                                newIndex = newPlaylist
                                        .indexOfUri(currentItem.getUri());
                            }
                        } else {
                            newIndex = -1;
                        }
                    }
                    // An index of -1 or one outside the new playlist is not applied, leaving the
                    // new playlist's own current index.
                    if (newPlaylist.isValidIndex(newIndex)) {
                        newPlaylist.setCurrentIndex(newIndex);
                    }
                }
                // Player state is copied whenever the service had a playlist, even on the sameAs
                // path where the index is left as is.
                PlayerState state = audioService.getState();
                newPlaylist.setPlayerState(state);
            }
            audioService.setPlaylist(newPlaylist);
            audioService.refresh();
        }
    }

    /**
     * Empty and null messages are ignored.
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

    private String getSoundTypeName(int soundType) {
        String res = "";

        switch (soundType) {
            case RingtoneManager.TYPE_ALARM:
                res = getString(R.string.alarm_sound);
                break;

            case RingtoneManager.TYPE_NOTIFICATION:
                res = getString(R.string.notification_sound);
                break;

            case RingtoneManager.TYPE_RINGTONE:
                res = getString(R.string.ringtone);
                break;

            default:
                throw new IllegalArgumentException("Invalid type: " + soundType);
        }

        return res;
    }

    private void setTotalTime(String time) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }

        if (totalTimeView != null) {
            totalTimeView.setText(time);
        }
    }

    final void setCurrentTime(String time)  {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }

        if (currentTimeView != null) {
            currentTimeView.setText(time);
        }
    }

    /**
     * Builds a playlist shell with this screen's name, source and the stored modes, parks it in
     * the manager's static slot, and asks the manager to expand it from the four resource arrays
     * and save it to the JSON file afterwards. The spinner shown here is hidden by the
     * PLAYLIST_EXPANDED or ERROR broadcast. If the builder returns null, a toast is shown and the
     * list is redrawn with whatever playlist is current.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.weldenia.ghinwa2016.Audio85977.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Audio85977_PlaylistManager.class);

        Playlist newPlaylist = new PlaylistExpander(this)
        .setName("Audio85977/playlist_469901_499528_85977")
        .setSource(PlaylistSource.AUTOMATIC)
        .setPlaylistMode(getPlaylistMode())
        .setRepeatMode(getRepeatMode())
    	.setOwner(getClass().getName())
        .build();

        if (newPlaylist != null) {
        // The playlist is passed through this static slot rather than the intent, so it must be
        // set before startService.
        Audio85977_PlaylistManager.setCurrentPlaylist(newPlaylist);

        intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.FILES_RES_ID", R.array.Audio85977_track_files);
        intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio85977_track_titles);
        intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio85977_track_descriptions);
        intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio85977_track_types);
        intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.FILENAME", "Audio85977_playlist.json");
        intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

        startService(intent);

        showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateListView(getListView());
        }
    }

    /**
     * statusText is recorded before the view lookup, so the title survives a missing view and is
     * saved in onSaveInstanceState.
     */
    final void setTrackTitle(String title)  {
        statusText = title;

        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }

        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Preferences win. getString returns OFF's name when the key is absent, so a name is always
     * present, and valueOf throws for a stored name that is not a RepeatMode constant. The
     * fallback to the playlist, the service and then OFF runs only when getSharedPreferences
     * returns null.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode result = null;

        SharedPreferences prefs = getSharedPreferences("com.weldenia.ghinwa2016.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            String modeName = prefs.getString("REPEAT_MODE", RepeatMode.OFF.name());
            result = RepeatMode.valueOf(modeName);
        }

        if (result == null) {
            if (playlist != null) {
                result = playlist.getRepeatMode();
            } else if (audioService != null) {
                result = audioService.getRepeatMode();
            } else {
                result = RepeatMode.OFF;
            }
        }

        return result;
    }

    /**
     * Same order as getRepeatMode: the stored "PLAYLIST_MODE" name with SEQUENTIAL as default,
     * then the playlist, the service and SEQUENTIAL only when no preferences object is returned.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode result = null;

        SharedPreferences prefs = getSharedPreferences("com.weldenia.ghinwa2016.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            String shuffleModeName = prefs.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name());
            result = PlaylistMode.valueOf(shuffleModeName);
        }

        if (result == null) {
            if (playlist != null) {
                result = playlist.getPlaylistMode();
            } else if (audioService != null) {
                result = audioService.getPlaylistMode();
            } else {
                result = PlaylistMode.SEQUENTIAL;
            }
        }

        return result;
    }

    /**
     * Stores the first visible row and its top offset, using 0 when the list has no child views,
     * in this activity's private preferences for updateListView to restore. It also stores the
     * playlist's player state and current track when a playlist exists. onPause and the refresh
     * menu call it.
     */
    private void savePosition() {
        // Save list view state
        final int index = getListView().getFirstVisiblePosition();

        View view = getListView().getChildAt(0);
        final int top = (view == null) ? 0 : view.getTop();

        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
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
     * True whenever the service exists and its playlist matches the local one, whether or not
     * audio is actually running; most controls use it to decide between commanding the service and
     * moving the local cursor.
     */
    final boolean isPlayingThisPlaylist() {
        boolean result = audioService != null &&
                playlist != null &&
                playlist.matches(audioService.getPlaylist());

        return result;
    }

    /**
     * A missing TelephonyManager counts as a phone; only an explicit PHONE_TYPE_NONE counts as not
     * a phone.
     */
    private boolean isPhoneDevice() {
        TelephonyManager tm = (TelephonyManager) getSystemService((Context.TELEPHONY_SERVICE));

        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Picks the share text in order. While the service has a track, it uses the now-playing text
     * (skipped when it equals the "no track" string) plus the item's URI when shown. Otherwise it
     * uses the local current item via buildTrackTitle. When both give nothing, it falls back to
     * the theme name. The result is a plain-text ACTION_SEND intent used by the share action
     * provider and the share menu item.
     */
    private Intent createShareIntent() {
        String title = "";

        // Get the proper title for the currently playing track/station
        if (audioService != null && audioService.hasTrack()) {
            String name = audioService.getNowPlayingText();
            if (name != null && name.length() > 0) {
                if (!name.equals(getString(R.string.no_track))) {
                    title = getString(R.string.listening_to, name);
                }
            }

            AudioItem item = audioService.getCurrentItem();
            if (item != null) {
                if (item.showsUri()) {
                    if (title.length() > 0) {
                        title += " ";
                    }
                    title += item.getUri();
                }
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            AudioItem item = playlist.getCurrentItem();
            title = buildTrackTitle(item);
        }

        if (title.length() == 0) {
            title = getString(R.string.listening_to, ThemeHelper.getThemeName(this, themeId));
        }

        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        String p = title;
        intent.putExtra(android.content.Intent.EXTRA_TEXT,
                p);
        return intent;
    }

    /**
     * Before the options menu exists there is no item to put the spinner on, so the request is
     * recorded in progressPending and replayed by onCreateOptionsMenu.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        } else {
            progressPending = true;
        }
    }

    /**
     * Clears the pending flag even when there is no menu item, so a later menu creation will not
     * show a stale spinner.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            MenuItem mi = refreshMenuItem;
            mi.setActionView(null);
        }
        progressPending = false;
    }

    /**
     * Looks the seek bar up fresh each time and does nothing without one. When the service is
     * missing or plays another playlist, the bar is disabled and the buttons are left alone.
     * Otherwise it sets the range to the track duration, shows the position, using "0:00" when the
     * service reports -1, and posts progressRunnable after 1000 ms while playing. A new seek
     * listener is attached on each call.
     */
    final void updatePlaybackControls() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar == null) {
            return;
        }

        if (audioService == null || !isPlayingThisPlaylist()) {
            seekBar.setEnabled(false);

            return;
        }

        seekBar.setEnabled(true);

        if (audioService.hasTrack()) {
            seekBar.setMax(audioService.getDuration());

            // The title is fetched only when trackTitleView is null, which playTrackAt and onStop
            // arrange by clearing it.
            if (trackTitleView == null) {
                String trackTitle = audioService.getNowPlayingText();
                setTrackTitle(trackTitle);
            }

            int position = audioService.getPosition();
            if (position != -1) {
                seekBar.setProgress(position);
                String currentTime = TimeFormatter.format(position);
                setCurrentTime(currentTime);
            } else {
                seekBar.setProgress(0);
                setCurrentTime("0:00");
            }
            int totalTime = audioService.getDuration();
            if (totalTime != -1) {
                setTotalTime(TimeFormatter.format(totalTime));
            } else {
                setTotalTime("0:00");
            }

            if (audioService.isPlaying()) {
                seekBar.postDelayed(progressRunnable, 1000);
            }
        } else {
            seekBar.setProgress(0);
        }

        seekBar.setOnSeekBarChangeListener(new ProgressSeekBarListener(this));

        boolean playing = audioService.isPlaying();
        updatePlayPauseButtons(playing);
    }

    /**
     * Like expandPlaylist, the playlist travels through the manager's static slot, so it is set
     * before the SAVE intent is sent.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.weldenia.ghinwa2016.Audio85977.PlaylistManager.action.SAVE", null, this, Audio85977_PlaylistManager.class);
        intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.FILENAME", "Audio85977_playlist.json");
        Audio85977_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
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

    /**
     * Play resends the whole playlist and asks for its current index, or 0 without a playlist,
     * with player type 0. Previous and next command the service only when it plays this playlist;
     * otherwise they move the local cursor and redraw the list. Shuffle toggles between its two
     * modes, and repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF.
     */
    @Override
    public void onClick(View v) {
        if (null == v) {
            return;
        }

        Intent intent;

        switch (v.getId()) {
            case R.id.play:
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refresh();

                    intent = new Intent(audioService.getPlayAction(), null,
                            this, audioService.getClass());
                    intent.putExtra(
                            "com.weldenia.ghinwa2016.extra.TRACK_INDEX",
                            (playlist != null) ? playlist.getCurrentIndex() : 0);
                    intent.putExtra(
                            "com.weldenia.ghinwa2016.extra.PLAYER_TYPE",
                            0);
                    startService(intent);
                }
                break;

            case R.id.pause:
                if (audioService != null) {
                    intent = new Intent(audioService.getPauseAction(), null,
                            this, audioService.getClass());
                    startService(intent);
                }
                break;

            case R.id.stop:
                if (audioService != null) {
                    intent = new Intent(audioService.getStopAction(), null,
                            this, audioService.getClass());
                    startService(intent);
                }
                break;

            case R.id.prev:
                // When isPlayingThisPlaylist is true the service is known to be non-null, so its
                // action methods can be called directly.
                if (isPlayingThisPlaylist()) {
                    intent = new Intent(audioService.getPreviousAction(), null,
                            this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.previous();
                    // Redrawing the list lets the adapter show the moved current index.
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.next:
                if (isPlayingThisPlaylist()) {
                    intent = new Intent(audioService.getNextAction(), null,
                            this, audioService.getClass());
                    startService(intent);
                } else if (playlist != null) {
                    playlist.next(AdvanceReason.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.indicator_shuffle_box:
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setShuffleMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
                break;

            case R.id.indicator_repeat_box:
                RepeatMode mode = getRepeatMode();
                switch (mode) {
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

            default:
                break;
        }
    }

    /**
     * onCreateContextMenu stores the list position as the item id and the action as the group id,
     * so the row is recovered by adding listOffset back. Groups 1 to 3 set the sound types, 4
     * shares the row, and 6 opens track info; the other groups (11 to 19) are handled here too and
     * act through the cache and audio services. Unknown groups and an id of -1 go to the
     * superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean result = false;
        int rowIndex = item.getItemId();
        if (rowIndex != -1) {
            rowIndex += listOffset;
            result = true;

            switch (item.getGroupId()) {
                case 1:
                    if (ringtoneMenuEnabled) {
                        setAsRingtone(rowIndex, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;

                case 2:
                    if (notificationMenuEnabled) {
                        setAsRingtone(rowIndex, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;

                case 3:
                    if (alarmMenuEnabled) {
                        setAsRingtone(rowIndex, RingtoneManager.TYPE_ALARM);
                    }
                    break;

                case 4:
                    if (shareMenuEnabled) {
                        String p = null;
                        Intent intent = null;

                        if (playlist != null) {
                            AudioItem ai = playlist.getItem(rowIndex);
                            if (ai != null) {
                                // Get the proper title for the track
                                String title = buildTrackTitle(ai);

                                // Fallback when buildTrackTitle produced nothing.
                                if (title.length() == 0) {
                                    title = getString(R.string.listening_to, ThemeHelper.getThemeName(this, themeId));
                                }

                                intent = new Intent(android.content.Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                p = title;
                                intent.putExtra(android.content.Intent.EXTRA_TEXT, p);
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

                case 6: // track info
                    if (playlist != null) {
                        AudioItem item1 = playlist.getItem(rowIndex);
                        if (item1 != null)
                        {
                            item1.getMediaType().isLiveStream();

                            // The item to describe is stored before dialog 3 is shown, because
                            // onPrepareDialog reads pendingTrackItem to start the fetch.
                            pendingTrackItem = item1;
                            showDialog(3);
                        }
                    }
                    break;

                // Live streams and items that are not downloadable are skipped. A bound cache
                // service starts the download directly; otherwise an intent carries the URI and
                // the autoplay flag to AudioCacheService. Group 12 differs only in passing false
                // for autoplay.
                case 11: // download and play
                    if (playlist != null) {
                        AudioItem item2 = playlist.getItem(rowIndex);
                        if (item2 != null) {
                            boolean canCache = item2.isDownloadable();
                            if (canCache) {
                                boolean figureItOut = item2.getMediaType().isLiveStream();

                                if (!figureItOut) {
                                    if (audioCacheService != null) {
                                        audioCacheService.startDownload(item2.getUri(), false, true);
                                    } else {
                                        Intent cacheIntent = new Intent("com.weldenia.ghinwa2016.AudioCache.action.DOWNLOAD",
                                                null,
                                                this.getApplicationContext(),
                                                AudioCacheService.class);
                                        cacheIntent.putExtra("com.weldenia.ghinwa2016.extra.FROM_URI", item2.getUri());
                                        cacheIntent.putExtra("com.weldenia.ghinwa2016.extra.AUTOPLAY", true);
                                        startService(cacheIntent);
                                    }
                                }
                            }
                        }
                    }
                    break;

                case 12: // download only
                    if (playlist != null) {
                        AudioItem item2 = playlist.getItem(rowIndex);
                        if (item2 != null) {
                            boolean canCache = item2.isDownloadable();
                            if (canCache) {
                                boolean figureItOut = item2.getMediaType().isLiveStream();

                                if (!figureItOut) {
                                    if (audioCacheService != null) {
                                        audioCacheService.startDownload(item2.getUri(), false, false);
                                    } else {
                                        Intent cacheIntent = new Intent("com.weldenia.ghinwa2016.AudioCache.action.DOWNLOAD",
                                                null,
                                                this.getApplicationContext(),
                                                AudioCacheService.class);
                                        cacheIntent.putExtra("com.weldenia.ghinwa2016.extra.FROM_URI", item2.getUri());
                                        cacheIntent.putExtra("com.weldenia.ghinwa2016.extra.AUTOPLAY", false);
                                        startService(cacheIntent);
                                    }
                                }
                            }
                        }
                    }
                    break;

                case 13:
                    // Cancelling needs the bound cache service; there is no intent fallback for
                    // this action.
                    if (playlist != null && audioCacheService != null) {
                        AudioItem item2 = playlist.getItem(rowIndex);
                        if (item2 != null) {
                            audioCacheService.cancelDownload(item2
                                    .getUri());
                        }
                    }
                    break;

                case 14: // select
                    playTrackAt(rowIndex);
                    break;

                case 15: // select and play
                    playTrackAt(rowIndex);
                    break;

                // Pause and stop act only when the chosen row is the current track of a playlist
                // the service is playing; other rows are ignored.
                case 16:
                    if (audioService != null && playlist != null &&
                            (playlist.matches(audioService.getPlaylist()) &&
                                    playlist.isCurrentIndex(rowIndex))) {
                        audioService.refresh();
                        audioService.setAutoResume(false);
                        startService(new Intent(audioService.getPauseAction(), null,
                                this, audioService.getClass()));
                    }
                    break;

                case 17: // stop
                    if (audioService != null && playlist != null &&
                            (playlist.matches(audioService.getPlaylist()) &&
                                    playlist.isCurrentIndex(rowIndex))) {
                        audioService.refresh();
                        audioService.setAutoResume(false);
                        startService(new Intent(audioService.getStopAction(), null,
                                this, audioService.getClass()));
                    }
                    break;

                // For the row the service is on, playback seeks to 0 and the stored progress is
                // reset. For any other row, only the cache service's stored progress is reset. The
                // list is redrawn only when something changed.
                case 18: // reset
                    if (audioService != null && playlist != null) {
                        boolean changed = false;

                        if (playlist.matches(audioService.getPlaylist()) &&
                                playlist.isCurrentIndex(rowIndex)) {
                            audioService.refresh();
                            audioService.setAutoResume(false);
                            audioService.seekTo(0);
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getUri(rowIndex), 0);
                            }
                            changed = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUri(rowIndex), 0);
                            changed = true;
                        }

                        if (changed) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;

                case 19: // delete
                    if (playlist != null) {
                        AudioItem item2 = playlist.getItem(rowIndex);
                        if (item2 != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteCachedFile(item2.getUri());
                            } else {
                                Intent cacheIntent = new Intent("com.weldenia.ghinwa2016.AudioCache.action.DELETE",
                                        null,
                                        this.getApplicationContext(),
                                        AudioCacheService.class);
                                cacheIntent.putExtra("com.weldenia.ghinwa2016.extra.FROM_URI", item2.getUri());
                                startService(cacheIntent);
                            }
                        }
                    }
                    break;

                default:
                    result = super.onContextItemSelected(item);
                    break;
            }
        } else {
            result = super.onContextItemSelected(item);
        }

        return result;
    }

    /**
     * Inflates the controls stub, wires the buttons to onClick, applies the theme and background,
     * and then restores dialog and task state from the bundle before deciding how to get a
     * playlist. The order matters: showingTrackInfo and pendingTrackItem must be restored before
     * the load age is chosen, and playlistExpandable from the bundle is kept when the manager is
     * busy.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            // NO_ID keeps the inflated layout's own ids, so the track_title, seekbar and button
            // lookups still work.
            stub.setInflatedId(View.NO_ID);
            View inflated = stub.inflate();
            if (inflated == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView title = (TextView) inflated.findViewById(R.id.track_title);
                if (title != null) {
                    try {
                        // A parse failure leaves the default text color.
                        int color = ColorParser.parseColor("#bebebe");
                        title.setTextColor(color);
                    } catch (IllegalArgumentException e) {
                    }
                }
            }
        }

        playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        pauseButton = (ImageButton) findViewById(R.id.pause);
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

        if (themeId == -1) {
            themeId = ThemeHelper.getThemeId(this);
        }

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            boolean uah = themeHelper.shouldUseHomeAsUp(this, "classic");
            ThemeHelper.setupActionBar(actionBar, false, uah);
            ThemeHelper.applyTheme(this, actionBar, themeId);
        }

        ListView lv = getListView();
        registerForContextMenu(lv);

        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.setImage(backgroundImage, getResources(), R.drawable.audio85977_background_image);
        }

        // Recreate any view, dialog, or task state if necessary here
        boolean pendingTrackInfo = false;
        // Keys mirror those written in onSaveInstanceState.
        if (null != savedInstanceState) {
            showingTrackInfo = savedInstanceState
                    .getBoolean("ShowingTrackInfo");
            lastHtml = savedInstanceState
                    .getString("LastBad7Html");
            String msg = "got mLastBad7Html: " + lastHtml;

            pendingTrackItem = (AudioItem) savedInstanceState
            .getParcelable("GettingTrackInfo");
            if (pendingTrackItem != null) {
                pendingTrackInfo = true;
            }

            trackInfoTitle = savedInstanceState
                    .getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState
                    .getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState
                    .getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState
                    .getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState
                    .getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState
                    .getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState
                    .getInt("TrackInfoScrollY", 0);

            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            progressPending = savedInstanceState
                    .getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState
                    .getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState
                    .getBoolean("PlaylistIsExpandable");
        }

        // The start-first-track request never survives recreation.
        needsListRefresh = false;

        // When the manager is idle, an expandable playlist is loaded asynchronously, and a fetch
        // is forced (age 0) if the track-info dialog was showing or pending so fresh data is used.
        // A fixed playlist is built synchronously from the four arrays and shown at once. When the
        // manager is busy, its broadcast will deliver the playlist, so only the refresh flags and
        // spinner are set.
        if (!Audio85977_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist
                    .isExpandable(this, R.array.Audio85977_track_types, R.array.Audio85977_track_files);

            if (playlistExpandable) {
                needRefreshAction = true;

                long maxAge = showingTrackInfo || pendingTrackInfo ? 0 : 24 * 60 * 60 * 1000L;
                loadPlaylist(maxAge);
            } else {
                playlist = new PlaylistExpander(this)
                    .setName("Audio85977/playlist_469901_499528_85977")
                    .setTracks(
                            this,
                            R.array.Audio85977_track_files,
                            R.array.Audio85977_track_titles,
                            R.array.Audio85977_track_descriptions,
                            R.array.Audio85977_track_types)
                    .setSource(PlaylistSource.AUTOMATIC)
                    .setPlaylistMode(getPlaylistMode())
                    .setRepeatMode(getRepeatMode())
                    .setOwner(getClass().getName()).build();

                updateListView(lv);
            }
        } else {
            // On recreation the bundle's saved flags are used instead of recomputing them.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist
                        .isExpandable(this, R.array.Audio85977_track_types, R.array.Audio85977_track_files);
                needRefreshAction = playlistExpandable;
            }

            if (Audio85977_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // Volume keys adjust the music stream while this screen has focus.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LinearLayout contentLayout = (LinearLayout) findViewById(R.id.contentLayout);

        ActivityHooks.onCreate(this, contentLayout);

        WindowHelper.apply(this);

        // Rotation at creation time is kept in lastRotation.
        Display d = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (d != null) {
            lastRotation = d.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // Menu item ids are the raw list position; onContextItemSelected adds listOffset back, so
        // the offset is applied once on each side.
        AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int rowIndex = acmi.position + listOffset;

        if (playlist != null && playlist.isValidIndex(rowIndex)) {
            AudioItem item = playlist.getItem(rowIndex);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                // Track info is offered only when the row has an item; an invalid index or missing
                // playlist gives an empty menu.
                menu.add(6, acmi.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry is hidden on devices without telephony, matching the check in
            // setAsRingtone.
            if (ringtoneMenuEnabled && isPhoneDevice()) {
                menu.add(1, acmi.position, 0,
                        R.string.audio_context_menu_ringtone);
            }
            if (notificationMenuEnabled) {
                menu.add(2, acmi.position, 0,
                        R.string.audio_context_menu_notification_sound);
            }
            if (alarmMenuEnabled) {
                menu.add(3, acmi.position, 0,
                        R.string.audio_context_menu_alarm_sound);
            }
            if (shareMenuEnabled) {
                menu.add(4, acmi.position, 0,
                        R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Dialog 0 is the about dialog. Dialog 2 shows the track-info view with an OK button and a
     * cancel listener. Dialog 3 is an indeterminate progress dialog whose cancel listener is built
     * with this activity. Their contents are filled, or their fetch started, in onPrepareDialog.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;

        switch (id) {
            case 0:
                dialog = AboutDialog.createAboutDialog(this);
                break;

            case 2:
                LayoutInflater factory = LayoutInflater.from(this);
                trackInfoView = factory
                        .inflate(R.layout.audio_track_info, null);

                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok,
                                new ResetFlagOnClickListener2(this))
                        .setOnCancelListener(
                                new ResetFlagOnCancelListener2(this))
                        .create();
                break;

            case 3:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog
                        .setOnCancelListener(new CancelTaskOnCancelListener2(
                                this));
                break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

    /**
     * Sets up the share provider with its own history file and an intent from createShareIntent,
     * or removes the share item. The refresh item is kept only when needRefreshAction is set, and
     * a spinner requested before the menu existed is replayed here.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        if (shareActionEnabled) {
            MenuItem shareMenuItem = menu.findItem(R.id.share);
            if (shareMenuItem != null) {
                ShareActionProvider sap =
                        (ShareActionProvider) shareMenuItem.getActionProvider();

                if (sap != null) {
                    sap.setShareHistoryFileName("share_history.xml");
                    Intent intent = createShareIntent();
                    sap.setShareIntent(intent);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);

        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressPending) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels the pending track-info fetch so no result is posted to a destroyed activity, and
     * releases the background image drawables.
     */
    @Override
    protected void onDestroy() {
        ActivityHooks.onDestroy(this);
        super.onDestroy();
        AudioService service = audioService;

        if (pendingTask != null) {
            pendingTask.cancel(true);
            pendingTask = null;
        }
        pendingTrackItem = null;

        audioService = null;
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Negative rows are ignored.
        int rowIndex = position + listOffset;
        if (rowIndex >= 0) {
            playTrackAt(rowIndex);
        }

        super.onListItemClick(l, v, position, id);
    }

    /**
     * Stop, refresh, share, the repeat items and goto-current-track mark the event handled. The
     * shuffle items leave result false, so the event is still passed to ThemeHelper and the
     * superclass. goto-current-track returns at once after scrolling; otherwise it falls through
     * to a "no current track" toast.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;

        Intent intent;

        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    intent = new Intent(audioService.getStopAction(), null,
                            this, audioService.getClass());
                    startService(intent);
                }
                result = true;
                break;

            case R.id.refresh:
                // The scroll position is saved before expanding, so updateListView can restore it
                // when the expanded playlist arrives.
                savePosition();
                expandPlaylist();
                result = true;
                break;

            case R.id.share:
                intent = createShareIntent();
                startActivity(intent);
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

            case R.id.goto_current_track:
                if (playlist != null) {
                    AudioService aService = audioService;
                    // isPlayingThisPlaylist guarantees the service is non-null before
                    // getCurrentItem is called.
                    if (isPlayingThisPlaylist() && aService.getCurrentItem() != null) {
                        getListView().setSelection(playlist.indexOfUri(aService.getCurrentItem().getUri()));
                        return true;
                    }
                }

                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();

                result = true;
                break;

            default:
                break;
        }

        if (!result) {
            result =
                    ThemeHelper.handleOptionsItem(this, item) ||
                    super.onOptionsItemSelected(item);
        }

        return result;
    }

    /**
     * Saves scroll position and track state each time the screen leaves the foreground, and clears
     * retainingConfig.
     */
    @Override
    protected void onPause() {
        ActivityHooks.onPause(this);
        super.onPause();
        savePosition();
        retainingConfig = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        // Dialog 2 fills each row from the stored strings. A non-empty string shows the heading,
        // divider line and text, and an empty or null one hides all three; a missing title shows
        // the "no title" string instead. Rows are filled only while showingTrackInfo is set and
        // the view exists.
        if (id == 2) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView tv = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (tv != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        tv.setText(trackInfoTitle);
                    } else {
                        tv.setText(getString(R.string.track_has_no_title));
                    }
                }

                // Artist
                View labelView = trackInfoView.findViewById(R.id.artist_heading);
                View viewLine = trackInfoView.findViewById(R.id.artist_line);
                tv = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (labelView != null)
                        labelView.setVisibility(View.VISIBLE);
                    if (viewLine != null)
                        viewLine.setVisibility(View.VISIBLE);
                    if (tv != null) {
                        tv.setText(trackInfoArtist);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (labelView != null)
                        labelView.setVisibility(View.GONE);
                    if (viewLine != null)
                        viewLine.setVisibility(View.GONE);
                    if (tv != null)
                        tv.setVisibility(View.GONE);
                }

                // Album
                labelView = trackInfoView.findViewById(R.id.album_heading);
                viewLine = trackInfoView.findViewById(R.id.album_line);
                tv = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (labelView != null)
                        labelView.setVisibility(View.VISIBLE);
                    if (viewLine != null)
                        viewLine.setVisibility(View.VISIBLE);
                    if (tv != null) {
                        tv.setText(trackInfoAlbum);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (labelView != null)
                        labelView.setVisibility(View.GONE);
                    if (viewLine != null)
                        viewLine.setVisibility(View.GONE);
                    if (tv != null)
                        tv.setVisibility(View.GONE);
                }

                // Year
                labelView = trackInfoView.findViewById(R.id.year_heading);
                viewLine = trackInfoView.findViewById(R.id.year_line);
                tv = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (labelView != null)
                        labelView.setVisibility(View.VISIBLE);
                    if (viewLine != null)
                        viewLine.setVisibility(View.VISIBLE);
                    if (tv != null) {
                        tv.setText(trackInfoYear);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (labelView != null)
                        labelView.setVisibility(View.GONE);
                    if (viewLine != null)
                        viewLine.setVisibility(View.GONE);
                    if (tv != null)
                        tv.setVisibility(View.GONE);
                }

                // Shoutcast
                labelView = trackInfoView.findViewById(R.id.shoutcast_heading);
                viewLine = trackInfoView.findViewById(R.id.shoutcast_line);
                tv = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null
                        && trackInfoShoutcast.length() > 0) {

                    if (labelView != null)
                        labelView.setVisibility(View.VISIBLE);
                    if (viewLine != null)
                        viewLine.setVisibility(View.VISIBLE);
                    if (tv != null) {
                        tv.setText(trackInfoShoutcast);
                        tv.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (labelView != null)
                        labelView.setVisibility(View.GONE);
                    if (viewLine != null)
                        viewLine.setVisibility(View.GONE);
                    if (tv != null)
                        tv.setVisibility(View.GONE);
                }

                // Description
                labelView = trackInfoView.findViewById(R.id.description_heading);
                viewLine = trackInfoView.findViewById(R.id.description_line);
                tv = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null
                        && trackInfoDescription.length() > 0) {
                    if (labelView != null)
                        labelView.setVisibility(View.VISIBLE);
                    if (viewLine != null)
                        viewLine.setVisibility(View.VISIBLE);
                    if (tv != null) {
                        tv.setText(trackInfoDescription);
                        tv.setVisibility(View.VISIBLE);

                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);

                        if (scrollView != null) {
                            // Scrolling is posted to run after layout, so the saved offset applies
                            // to the measured content.
                            scrollView.post(new ScrollToPositionRunnable10(this, scrollView));
                        }
                    }
                } else {
                    if (labelView != null)
                        labelView.setVisibility(View.GONE);
                    if (viewLine != null)
                        viewLine.setVisibility(View.GONE);
                    if (tv != null)
                        tv.setVisibility(View.GONE);
                }
            }
        } else if (id == 3) {
            // Dialog 3 starts the fetch for pendingTrackItem. A live stream whose URL differs from
            // lastHtml is queried with UrlInfoTask; the same URL posts empty metadata straight
            // away. An asset is read from the asset folder, prefixed by the playlist folder when
            // one is set, for example folder "music" and URI "a.mp3" give "music/a.mp3". Any other
            // item is read with StreamInfoTask. A null item posts an error runnable.
            AudioItem item = pendingTrackItem;
            if (item != null) {
                boolean figureItOut = item.getMediaType().isLiveStream();

                if (figureItOut) {
                    if (isDifferentFromLastHtml(item.getUri())) {
                        pendingTrackItem = item;
                        TrackPlaybackCallback callback = new TrackPlaybackCallback(
                                this, item);
                        UrlInfoTask task = new UrlInfoTask(callback);
                        pendingTask = task;
                        task.execute(new String[]{item.getUri()});
                    } else {
                        postTrackMetadata(item, StreamMetadata.empty());
                    }
                } else {
                    pendingTrackItem = item;

                    TrackInfoCallback10 callback = new TrackInfoCallback10(this, item);

                    if (item.isAsset()) {
                        // Asset
                        MetadataLoadTask task = new MetadataLoadTask(callback);
                        pendingTask = task;

                        try {
                            String filename = item.getUri();
                            String directory = playlist != null ? playlist.getFolder() : null;
                            if (directory != null && !"".equals(directory)) {
                                filename = directory + "/" + filename;
                            }

                            AssetFileDescriptor afd = getAssets().openFd(filename);

                            task.execute(new AssetFileDescriptor[]{afd});
                        } catch (IOException ioe) {
                            ioe.printStackTrace();
                            pendingTask = null;
                            pendingTrackItem = null;

                            if (handler != null) {
                                handler.post(new ShowTrackDetailsRunnable(this, item));
                            }
                        }
                    } else {
                        StreamInfoTask task = new StreamInfoTask(callback);
                        pendingTask = task;
                        task.execute(new String[]{item.getUri()});
                    }
                }
            } else {
                if (handler != null) {
                    handler.post(new ShowTrackInfoErrorRunnable2(this));
                }
            }
        }
    }

    /**
     * Checks the submenu entries that match the stored shuffle and repeat modes, so the menu
     * reflects changes made through the on-screen indicators.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem shuffleMode = menu.findItem(R.id.shuffle_mode);
        if (shuffleMode != null) {
            SubMenu shuffleMenu = shuffleMode.getSubMenu();
            if (shuffleMenu != null) {
                PlaylistMode mode = getPlaylistMode();
                int modeItemId = mode == PlaylistMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
                MenuItem itemToCheck = shuffleMenu.findItem(modeItemId);
                if (itemToCheck != null) {
                    itemToCheck.setChecked(true);
                }
            }
        }

        MenuItem repeatMode = menu.findItem(R.id.repeat_mode);
        if (repeatMode != null) {
            SubMenu repeatMenu = repeatMode.getSubMenu();
            if (repeatMenu != null) {
                int modeItemId = -1;
                RepeatMode mode = getRepeatMode();
                switch (mode) {
                    case OFF:
                        modeItemId = R.id.repeat_mode_off;
                        break;
                    case ONE_TRACK:
                        modeItemId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        modeItemId = R.id.repeat_mode_all;
                        break;
                    default:
                        modeItemId = R.id.repeat_mode_off;
                        break;
                }
                MenuItem itemToCheck = repeatMenu.findItem(modeItemId);
                if (itemToCheck != null) {
                    itemToCheck.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

	@Override
	protected void onRestart() {
		super.onRestart();

		// For an expandable playlist, the manager's last status decides: EXPANDED re-expands,
		// SAVED reloads with a one-day limit, and any other status does nothing here.
		if (playlistExpandable) {
			ActivityHooks.onRestart();

			PlaylistStatus status = Audio85977_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(24 * 60 * 60 * 1000L);
			}
		}
	}

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // The list state is held until onResume, when the list applies it and the field is
        // cleared.
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (listState != null) {
            ListView lv = getListView();
            lv.onRestoreInstanceState(listState);
            listState = null;
        }

        ActivityHooks.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        final Object data = super.onRetainNonConfigurationInstance();

        // The superclass's return value is passed through unchanged.
        retainingConfig = true;

        return data;
    }

    /**
     * Saves list state and every field onCreate restores. The track-info scroll offset is captured
     * only while that dialog is showing and its scroll view exists; otherwise the key is left out
     * and onCreate's default of 0 applies.
     */
    @Override
    public void onSaveInstanceState(Bundle out) {
        super.onSaveInstanceState(out);

        final ListView list = getListView();
        listState = list.onSaveInstanceState();

        out.putParcelable("listState", listState);

        if (pendingTrackItem != null) {
            out.putParcelable("GettingTrackInfo", pendingTrackItem);
        }

        out.putString("LastBad7Html", lastHtml);
        out.putBoolean("ShowingTrackInfo", showingTrackInfo);

        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = (View) trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                out.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        out.putString("TrackInfoTitle", trackInfoTitle);
        out.putString("TrackInfoAlbum", trackInfoAlbum);
        out.putString("TrackInfoArtist", trackInfoArtist);
        out.putString("TrackInfoYear", trackInfoYear);
        out.putString("TrackInfoShoutcast", trackInfoShoutcast);
        out.putString("TrackInfoDescription", trackInfoDescription);

        out.putBoolean("StartProgressWhenActionReady", progressPending);
        out.putBoolean("NeedRefreshAction", needRefreshAction);
        out.putBoolean("PlaylistIsExpandable", playlistExpandable);

        out.putString("StatusText", statusText);
    }

	/**
	 * Refreshes the action bar and stream type, binds the audio service unless bound or already
	 * requested, and registers the three receivers. It ends with updatePlaybackControls, which at
	 * this point may find no service and leave the seek bar disabled.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		ActivityHooks.onStart(this);

		final ActionBar actionBar = getSupportActionBar();
		ThemeHelper.updateActionBar(actionBar, themeId);

        streamType = PodcastPreferences.getStreamType(this);
        // bindRequested is set before bindService, so a second start before the connection
        // completes does not bind twice.
        if (!serviceBound && !bindRequested) {
            bindRequested = true;
			Intent serviceIntent = new Intent("com.weldenia.ghinwa2016.audio.action.START", null, this, AudioService.class);
            serviceIntent.putExtra("com.weldenia.ghinwa2016.extra.PLAYER_TYPE", 0);
            bindService(serviceIntent, audioConnection, Context.BIND_AUTO_CREATE);
        }

		if (audioServiceReceiver == null) {
			// Service broadcasts are filtered to the default category as well as the five actions.
			IntentFilter iFilt = new IntentFilter("com.weldenia.ghinwa2016.broadcast.STATE_CHANGED");
			iFilt.addAction("com.weldenia.ghinwa2016.broadcast.NOW_PLAYING_TEXT_CHANGED");
			iFilt.addAction("com.weldenia.ghinwa2016.broadcast.POSITION_CHANGED");
			iFilt.addAction("com.weldenia.ghinwa2016.broadcast.TRACK_CHANGED");
			iFilt.addAction("com.weldenia.ghinwa2016.broadcast.ERROR");
			iFilt.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, iFilt);
			}
		}

		if (ringtoneReceiver == null) {
			IntentFilter iFilt = new IntentFilter("com.weldenia.ghinwa2016.SetRingtoneService.RINGTONE_SET");
			iFilt.addAction("com.weldenia.ghinwa2016.SetRingtoneService.ERROR");
			iFilt.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, iFilt);
			}
		}

		if (playlistReceiver == null) {
			IntentFilter iFilt = new IntentFilter("com.weldenia.ghinwa2016.Audio85977.PlaylistManager.broadcast.PLAYLIST_LOADED");
			iFilt.addAction("com.weldenia.ghinwa2016.Audio85977.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			iFilt.addAction("com.weldenia.ghinwa2016.Audio85977.PlaylistManager.broadcast.PLAYLIST_SAVED");
			iFilt.addAction("com.weldenia.ghinwa2016.Audio85977.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			iFilt.addAction("com.weldenia.ghinwa2016.Audio85977.PlaylistManager.broadcast.ERROR");
			iFilt.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, iFilt);
			}
		}

		updatePlaybackControls();
	}

	/**
	 * Saves an expandable playlist unless the manager is already saving or expanding it. It then
	 * cancels infoTask, unbinds and clears both binding flags, and unregisters each receiver.
	 * Cached title and seek-bar views are dropped and the spinner is hidden, so the next onStart
	 * rebuilds them.
	 */
	@Override
	protected void onStop() {
		super.onStop();

		if (playlistExpandable &&
				!Audio85977_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}

        if (serviceBound) {
            unbindService(audioConnection);
            serviceBound = false;
            bindRequested = false;
        }

		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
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

		hideRefreshProgress();

        ActivityHooks.onStop(this);
	}

    @Override
    protected void onUserLeaveHint()
    {
        AudioService aService = audioService;
    }

    public static class AudioCacheServiceReceiver extends BroadcastReceiver {
        Audio85977 activity;

        @Override
        public void onReceive(Context context, Intent intent) {
            Audio85977 activity = this.activity;
        }
    }

	/**
	 * Receives audio service broadcasts and ignores all of them unless the service's playlist
	 * matches this screen's. State changes update buttons, seek bar, time and title and then
	 * redraw the list. Position changes move the seek bar, text changes update the title, and
	 * errors show their message as the title.
	 */
	public static class AudioServiceReceiver extends BroadcastReceiver {
		final Audio85977 activity;

		public AudioServiceReceiver(Audio85977 activity) {
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (activity.isPlayingThisPlaylist()) {
				if ("com.weldenia.ghinwa2016.broadcast.STATE_CHANGED".equals(action)) {
					String stateName = intent
							.getStringExtra("com.weldenia.ghinwa2016.extra.STATE");
					int playerType = intent.getIntExtra(
							"com.weldenia.ghinwa2016.extra.PLAYER_TYPE",
							0);

					// valueOf throws for a missing or unknown state name.
					switch (PlayerState.valueOf(stateName)) {
					case Preparing:
						if (activity.audioService != null) {
							activity.setTrackTitle(activity
									.audioService.getNowPlayingText());
						}

						// Preparing shows the pause button and resets the time to zero before any
						// position arrives.
						activity.updatePlayPauseButtons(true);
						if (activity.loadingIndicator != null && activity.currentTimeView != null) {
							activity.loadingIndicator.stop();
							activity.currentTimeView.setVisibility(View.VISIBLE);
						}

						if (activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}
						activity.setCurrentTime("0:00");
						break;

					case Stopped:
						if (activity.seekBar == null) {
							// The seek bar is looked up again because onStop may have cleared it.
							activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
						}
						if (activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}
						activity.setCurrentTime("0:00");
						activity.updatePlayPauseButtons(false);

						if (activity.loadingIndicator != null && activity.currentTimeView != null) {
							activity.loadingIndicator.stop();
							activity.currentTimeView.setVisibility(View.VISIBLE);
						}

						// A real title is cleared on stop, while the "no track" text is left as it
						// is.
						if (activity.statusText != null &&
								!activity.statusText.equals(activity.getString(R.string.no_track))) {
							activity.setTrackTitle("");
						}
						break;

					case Playing:
						activity.updatePlaybackControls();
						activity.updatePlayPauseButtons(true);

						if (activity.loadingIndicator != null && activity.currentTimeView != null) {
							activity.loadingIndicator.stop();
							activity.currentTimeView.setVisibility(View.VISIBLE);
						}
						break;

					case Paused:
						activity.updatePlayPauseButtons(false);

						if (activity.loadingIndicator != null) {
							activity.loadingIndicator.start();
						}
						break;

					default:
						break;
					}

					// Every state change redraws the list so row indicators follow the player
					// state.
					BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else if ("com.weldenia.ghinwa2016.broadcast.POSITION_CHANGED".equals(action)) {
					if (activity.seekBar != null) {
						int seekPosition = intent.getIntExtra(
								"com.weldenia.ghinwa2016.extra.SEEK_POSITION", 0);
						activity.seekBar.setProgress(seekPosition);
						String currentTime = TimeFormatter
								.format(seekPosition);
						activity.setCurrentTime(currentTime);
					}
				} else if ("com.weldenia.ghinwa2016.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
					String title = intent.getStringExtra("com.weldenia.ghinwa2016.extra.NOW_PLAYING_TEXT");
					// Empty text becomes "no track". While the service is stopped and a real title
					// is showing, incoming text blanks the title instead of replacing it.
					if (title == null || title.length() == 0) {
						title = activity.getString(R.string.no_track);
					} else if (activity.audioService != null &&
							activity.audioService
							.getState() == PlayerState.Stopped &&
							activity.statusText != null &&
							!activity.statusText.equals(activity.getString(R.string.no_track))) {
						title = "";
					}
					activity.setTrackTitle(title);
				} else if (!"com.weldenia.ghinwa2016.broadcast.TRACK_CHANGED".equals(action)
						&& "com.weldenia.ghinwa2016.broadcast.ERROR".equals(action)) {
					String errorMsg = intent.getStringExtra("com.weldenia.ghinwa2016.extra.ERROR_MESSAGE");
					if (errorMsg != null) {
						activity.setTrackTitle(errorMsg);
					}
				}
			}
		}
	}

	/**
	 * Receives playlist manager results. A loaded or expanded playlist is read from the manager's
	 * static slot, given the stored modes, and handed to the service; then the list and indicators
	 * are redrawn. "Not loaded" falls back to expansion, and an expansion error hides the spinner.
	 */
	public static class PlaylistManagerReceiver extends BroadcastReceiver {
		final Audio85977 activity;

		public PlaylistManagerReceiver(Audio85977 activity) {
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if ("com.weldenia.ghinwa2016.Audio85977.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// Computed before the local playlist is replaced: true when the service has no
				// playlist or its playlist matches the old local one.
				boolean playing = activity.audioService != null &&
						(activity.audioService.getPlaylist() == null ||
								activity.audioService.getPlaylist().matches(
										activity.playlist));

				RepeatMode repeat = activity.getRepeatMode();
				PlaylistMode shuffleMode = activity.getPlaylistMode();
				Playlist newPlaylist = Audio85977_PlaylistManager
				.getCurrentPlaylist();

				if (newPlaylist != null) {
					activity.playlist = newPlaylist;
					activity.playlist.setRepeatMode(repeat);
					activity.playlist.setPlaylistMode(shuffleMode);

					activity.setPlaylistToService(activity.playlist);

					activity.updateListView(activity.getListView());
					activity.updateShuffleIndicator(activity
							.getPlaylistMode());
					activity.updateRepeatIndicator(activity.getRepeatMode());

					// A freshly loaded playlist is written back, which also refreshes the saved
					// file.
					activity.savePlaylist();
					if (playing) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.refresh();
					}

					activity.updatePlaybackControls();

					// A paused service on this playlist restarts the loading indicator, as the
					// Paused state broadcast does.
					if (activity.audioService != null &&
							activity.isPlayingThisPlaylist()) {
						if (activity.audioService
								.getState() == PlayerState.Paused) {
							if (activity.loadingIndicator != null) {
								activity.loadingIndicator.start();
							}
						}
					}
				}
			} else if ("com.weldenia.ghinwa2016.Audio85977.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
					.equals(action)) {
				activity.expandPlaylist();
			} else if ("com.weldenia.ghinwa2016.Audio85977.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
					.equals(action)) {
				boolean playing = activity.audioService != null &&
						(activity.audioService.getPlaylist() == null ||
								activity.audioService.getPlaylist().matches(
										activity.playlist));

				RepeatMode repeat = activity.getRepeatMode();
				PlaylistMode shuffleMode = activity.getPlaylistMode();
				Playlist expandedPlaylist = Audio85977_PlaylistManager
				.getCurrentPlaylist();

				if (expandedPlaylist != null) {
					activity.playlist = expandedPlaylist;
					activity.playlist.setRepeatMode(repeat);
					activity.playlist.setPlaylistMode(shuffleMode);

					activity.setPlaylistToService(activity.playlist);

					activity.updateListView(activity.getListView());
					activity.updateShuffleIndicator(activity
							.getPlaylistMode());
					activity.updateRepeatIndicator(activity.getRepeatMode());

					if (playing) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.refresh();
					}
				}

				// The spinner is hidden even when the manager delivered no playlist.
				activity.hideRefreshProgress();
			} else if (!"com.weldenia.ghinwa2016.Audio85977.PlaylistManager.broadcast.PLAYLIST_SAVED"
					.equals(action)
					&& "com.weldenia.ghinwa2016.Audio85977.PlaylistManager.broadcast.ERROR"
					.equals(action)) {
				String statusName = intent
						.getStringExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.STATUS");
				if (statusName != null) {
					// valueOf throws for an unknown status name; only ERROR_EXPANDING has an
					// effect.
					PlaylistStatus status = PlaylistStatus
							.valueOf(statusName);

					switch (status) {
					case ERROR_EXPANDING:
						activity.hideRefreshProgress();
						break;
					default:
						break;
					}
				}
			}
		}
	}

	/**
	 * Registered in onStart for the ringtone-set and error actions of the service started by
	 * setAsRingtone, and unregistered in onStop.
	 */
	public static class SetRingtoneReceiver extends BroadcastReceiver {
		final Audio85977 activity;

		public SetRingtoneReceiver(Audio85977 activity) {
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (!"com.weldenia.ghinwa2016.SetRingtoneService.RINGTONE_SET".equals(action)) {
				"com.weldenia.ghinwa2016.SetRingtoneService.ERROR".equals(action);
			}
		}
	}
}
