/*
 * An audio-list screen that shows a playlist of bundled tracks and sends play, pause, stop,
 * previous and next actions to an AudioService as start intents. onCreate either builds the
 * playlist at once from resource arrays or, when the tracks are expandable, asks
 * Audio63251_PlaylistManager to load a saved JSON file, and that manager's broadcasts later
 * install the result. onStart binds the service and registers three receivers; onStop unbinds,
 * unregisters them and saves an expandable playlist. The receivers and the static helpers at the
 * bottom write back into the package-visible fields. Shuffle and repeat modes live in shared
 * preferences and are pushed to both the local playlist and the service's playlist.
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

public class Audio63251 extends SherlockListActivity
    implements View.OnClickListener
{
    /**
     * Shared preferences file holding the repeat and shuffle modes; list scroll and playback state
     * go to the activity's own getPreferences file instead.
     */
    static final String PREFS_NAME = "com.weldenia.ghinwa2016.AudioActivity";
    /**
     * Name given to each playlist this activity builds, whether directly in onCreate or through
     * expandPlaylist.
     */
    static final String PLAYLIST_TITLE = "Audio63251/playlist_469901_499528_63251";
    /**
     * File name the playlist manager is told to load from and save to; load, expand and save
     * requests all pass it.
     */
    static final String PLAYLIST_FILENAME = "Audio63251_playlist.json";
    /**
     * Actions of the audio-service broadcasts; onStart registers the audio receiver for these
     * five.
     */
    static final String STATE_CHANGED =
        "com.weldenia.ghinwa2016.broadcast.STATE_CHANGED";
    static final String POSITION_CHANGED =
        "com.weldenia.ghinwa2016.broadcast.POSITION_CHANGED";
    static final String NOW_PLAYING_TEXT_CHANGED =
        "com.weldenia.ghinwa2016.broadcast.NOW_PLAYING_TEXT_CHANGED";
    static final String TRACK_CHANGED =
        "com.weldenia.ghinwa2016.broadcast.TRACK_CHANGED";
    static final String ERROR =
        "com.weldenia.ghinwa2016.broadcast.ERROR";
    /**
     * Extra carrying the error text of an ERROR broadcast; the receiver shows it as the track
     * title.
     */
    static final String ERROR_MESSAGE_PARAM =
        "com.weldenia.ghinwa2016.extra.ERROR_MESSAGE";
    /**
     * Preference keys whose values are enum constant names, parsed with valueOf by getRepeatMode
     * and getPlaylistMode.
     */
    static final String REPEAT_MODE_PREF = "REPEAT_MODE";
    static final String PLAYLIST_MODE_PREF = "PLAYLIST_MODE";

    /**
     * Bundle keys written by onSaveInstanceState and read back in onCreate.
     */
    static final String LAST_BAD7_HTML = "LastBad7Html";
    static final String SHOWING_TRACK_INFO = "ShowingTrackInfo";
    static final String GETTING_TRACK_INFO = "GettingTrackInfo";
    static final String TRACK_INFO_TITLE = "TrackInfoTitle";
    static final String TRACK_INFO_ALBUM = "TrackInfoAlbum";
    static final String TRACK_INFO_ARTIST = "TrackInfoArtist";
    static final String TRACK_INFO_YEAR = "TrackInfoYear";
    static final String TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
    static final String TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
    static final String TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
    static final String START_PROGRESS_WHEN_ACTION_READY =
        "StartProgressWhenActionReady";
    static final String NEED_REFRESH_ACTION =
        "NeedRefreshAction";
    static final String PLAYLIST_IS_EXPANDABLE =
        "PlaylistIsExpandable";
    static final String STATUS_TEXT = "StatusText";

    /**
     * Dialog ids passed to showDialog; onCreateDialog also handles id 0 as the about dialog.
     */
    private static final int GETTING_TRACK_INFO_DIALOG = 3;
    private static final int TRACK_INFO_DIALOG = 2;
    /* maximum age of the saved playlist file: 24 hours */
    private static final long FILE_EXPIRATION = 24L * 60L * 60L * 1000L;

    static boolean enabled = true;

    /**
     * Shared across instances; onCreate asks it whether the action bar should show home-as-up for
     * the classic style.
     */
    private static HomeAsUpChecker themeResolver =
        new HomeAsUpChecker();

    private View trackInfoView;
    private StreamType streamType = StreamType.STREAM;
    /**
     * Scroll offset of the track info dialog's text, captured in onSaveInstanceState and read back
     * in onCreate with a default of 0.
     */
    int trackInfoScrollY;
    /**
     * Texts shown in the track info dialog; onPrepareDialog hides each row whose text is null or
     * empty.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Track whose info is being fetched. It is saved in the bundle, and when onCreate finds it
     * there the playlist file is loaded with a max age of 0.
     */
    AudioItem trackInfoItem;
    private CacheRefreshTask metadataTask;
    /**
     * Running info task; onDestroy cancels it and updateTrackInfo clears it when results are
     * handed over.
     */
    TrackInfoTask trackInfoTask;
    /**
     * Volatile so a write made on one thread is seen by reads on another; isDifferentFromLast
     * compares stream URIs against it.
     */
    volatile String lastBad7Html;
    /**
     * -1 until onCreate fetches the theme from ThemeHelper.
     */
    int themeId = -1;
    /**
     * True when the track arrays need expansion by the playlist manager; it decides whether onStop
     * saves and onRestart reloads.
     */
    private boolean playlistExpandable;
    /**
     * When set, updateListAdapter starts track 0 once if the service is idle, or paused on another
     * playlist; onCreate clears it.
     */
    boolean pendingInitialSeek;
    /**
     * Set by onRetainNonConfigurationInstance and cleared in onPause.
     */
    private boolean retainingConfig;
    /**
     * List scroll state held between onRestoreInstanceState and onResume, which applies it and
     * then drops it.
     */
    private Parcelable savedListState;
    private ImageView backgroundImage;
    /**
     * Refresh action item; null until the options menu is built and whenever the refresh action is
     * removed from it.
     */
    private MenuItem refreshMenuItem;
    /**
     * Remembers a spinner request made before the menu existed, so onCreateOptionsMenu can show
     * the spinner then.
     */
    private boolean startProgressWhenReady;
    /**
     * Whether the options menu keeps its refresh action; set from the playlist's expandability.
     */
    private boolean needRefreshAction;
    boolean showingTrackInfo;
    /**
     * Offset added to list positions to get playlist indices in the click and context-menu
     * handlers.
     */
    private int listOffset;
    /**
     * The list this screen shows; it may differ from the service's playlist, and isPlayingPlaylist
     * checks whether the two match.
     */
    Playlist playlist;
    /**
     * Re-fetched by updateSeekBar on each call and set to null in onStop.
     */
    SeekBar seekBar;
    private ImageButton playButton;
    private ImageButton pauseButton;
    TextView currentTimeView;
    private TextView totalTimeView;
    /**
     * Nulled in playTrackAt and onStop so the next setTrackTitle looks the view up again;
     * updateSeekBar also treats null here as the signal to refill the title from the service.
     */
    private TextView trackTitleView;
    /**
     * Ticker started while the service is paused and stopped by the other player states.
     */
    ProgressTicker progressTimer;
    /**
     * Posted on the seek bar one second ahead by updateSeekBar while the service is playing.
     */
    Runnable progressUpdater;
    /**
     * Last text passed to setTrackTitle; the receivers compare it with the no-track string, and it
     * is saved across recreation.
     */
    String statusText;
    /**
     * Each receiver is created and registered in onStart only while its field is null, then
     * unregistered and nulled in onStop, so none is registered twice.
     */
    private Audio63251$AudioServiceReceiver audioServiceReceiver;
    private Audio63251$PlaylistManagerReceiver playlistManagerReceiver;
    private Audio63251$SetRingtoneReceiver setRingtoneReceiver;
    /**
     * Connection used by both bind calls, in onStart and, when not yet connected, in playTrackAt.
     */
    private ServiceConnection audioConnection;
    /**
     * Assigned in this class only to null in onDestroy; every use checks it for null first.
     */
    AudioService audioService;
    boolean serviceBound;
    private ServiceConnection cacheConnection;
    AudioCacheService audioCacheService;
    /**
     * serviceBinding keeps onStart from binding again while a bind is pending; onStop clears it
     * together with serviceConnected.
     */
    boolean serviceConnected = false;
    private boolean serviceBinding = false;
    PlaylistLoader loaderTask;
    /**
     * One Toast reused by showToast, so each new message replaces the text of the same toast
     * instead of queuing more.
     */
    private Toast toast = null;
    /**
     * Switches for the ringtone, notification, alarm and share entries; each hides its
     * context-menu entry and blocks the matching handler.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    /**
     * Controls the share action in the options menu, separate from the context-menu share entry.
     */
    private boolean shareActionEnabled = true;
    boolean ready = false;
    /**
     * Created with the activity on the UI thread, so runnables posted to it run on that thread.
     */
    private final Handler uiHandler = new Handler();
    /**
     * Screen rotation recorded in onCreate.
     */
    private int displayRotation = -1;

    /**
     * Creates the two service connections, the ticker and the progress updater once per instance,
     * each holding this activity.
     */
    public Audio63251() {
        audioConnection = new PlaybackServiceConnectionAlt(this);
        cacheConnection = new AudioCacheConnection(this);
        progressTimer = new ProgressTicker(new BlinkTask(this));
        progressUpdater = new ProgressUpdateTask(this);
    }

    /**
     * Builds the listening_to text for a track: "Title (Album, Artist, Year)" using only the parts
     * that are present, then the URI when showsUri is set; with no title it uses the bare URI.
     * Example: title "A", artist "B", empty album and year gives "A (B)". A null item, or one with
     * neither title nor URI, yields the listening_to format with an empty argument.
     */
    private String describeTrack(AudioItem trackItem) {
        String description;

        description = "";

        if (trackItem != null) {
            String trackTitle;

            trackTitle = trackItem.getTitle();

            if (trackTitle != null && trackTitle.length() > 0) {
                String trackAlbum;
                String trackArtist;
                String trackYear;
                boolean haveAlbum;
                boolean haveArtist;
                boolean haveYear;

                description = trackTitle;
                trackAlbum = trackItem.getAlbum();
                trackArtist = trackItem.getArtist();
                trackYear = trackItem.getYear();
                haveAlbum = trackAlbum != null &&
                    trackAlbum.length() > 0;
                haveArtist = trackArtist != null &&
                    trackArtist.length() > 0;
                haveYear = trackYear != null &&
                    trackYear.length() > 0;

                // Parentheses appear only when at least one of the three parts is non-empty, so a
                // bare title gets none.
                if (haveAlbum || haveArtist || haveYear) {
                    description += " (";

                    if (haveAlbum) {
                        description += trackAlbum;

                        if (haveArtist) {
                            description += ", " + trackArtist;
                        }

                        if (haveYear) {
                            description += ", " + trackYear;
                        }
                    }
                    else if (haveArtist) {
                        description += trackArtist;

                        if (haveYear) {
                            description += ", " + trackYear;
                        }
                    }
                    else if (haveYear) {
                        description += trackYear;
                    }

                    description += ")";
                }

                // The title is non-empty on this path, so the separating space is always added
                // before the URI.
                if (trackItem.showsUri()) {
                    if (description.length() > 0) {
                        description += " ";
                    }

                    description += trackItem.getUri();
                }
            }
            else {
                String url;

                url = trackItem.getUri();

                if (url != null && url.length() > 0) {
                    description = trackItem.getUri();
                }
            }
        }

        return getString(R.string.listening_to, description);
    }

    /**
     * Checks in order that external storage is mounted, a playlist exists, the index is valid, the
     * track is not a live stream and, for the ringtone type, that the device has telephony; each
     * failed check shows a toast. When all pass it starts SetRingtoneService with the item, the
     * playlist folder and the type.
     */
    private void setRingtoneFor(int position, int type) {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            AudioItem trackItem = null;

            if (playlist != null) {
                if (playlist.isValidIndex(position)) {
                    trackItem = playlist.getItem(position);
                }
                if (trackItem != null) {
                    /*
                     * Refuse to set a live stream as a ringtone
                     */
                    if (trackItem.getMediaType().isLiveStream()) {
                        // ringtoneTypeName throws for unknown types, so only the three
                        // RingtoneManager constants may reach this method.
                        Toast.makeText(Audio63251.this,
                                       getString(
                                           R.string.unable_to_set_live_stream,
                                           ringtoneTypeName(type)),
                                       Toast.LENGTH_LONG).show();
                    }
                    else {
                        boolean callTypeRinger;

                        callTypeRinger = type == RingtoneManager.TYPE_RINGTONE;

                        if (!hasTelephony() && callTypeRinger) {
                            Toast.makeText(
                                Audio63251.this,
                                R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                        }
                        else {
                            Intent intent =
                                new Intent(
                                    Audio63251.this,
                                    SetRingtoneService.class);
                            intent.putExtra(
                                "com.weldenia.ghinwa2016.SetRingtoneService.AUDIO_ITEM",
                                trackItem);
                            intent.putExtra(
                                "com.weldenia.ghinwa2016.SetRingtoneService.AUDIO_FOLDER",
                                playlist.getFolder());
                            intent.putExtra(
                                "com.weldenia.ghinwa2016.SetRingtoneService.RINGTONE_TYPE",
                                type);
                            startService(intent);
                        }
                    }
                }
                else {
                    Toast.makeText(Audio63251.this,
                                   R.string.error_could_not_get_selected_item,
                                   Toast.LENGTH_LONG).show();
                }
            }
            else {
                Toast.makeText(Audio63251.this,
                               R.string.error_no_playlist,
                               Toast.LENGTH_LONG).show();
            }
        }
        else {
            Toast.makeText(Audio63251.this,
                           getString(
                               R.string.unable_to_set_no_external_storage,
                               ringtoneTypeName(type)),
                           Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager to load the saved playlist file, passing the maximum file age in
     * milliseconds; PlaylistManagerReceiver handles the LOADED and NOT_LOADED broadcasts.
     */
    private void loadPlaylistFile(long age) {
        Intent intent =
            new Intent(
                "com.weldenia.ghinwa2016.Audio63251.PlaylistManager.action.LOAD",
                null,
                this,
                Audio63251_PlaylistManager.class);

        intent.putExtra(
            "com.weldenia.ghinwa2016.PlaylistManager.extra.FILENAME",
            PLAYLIST_FILENAME);
        intent.putExtra(
            "com.weldenia.ghinwa2016.PlaylistManager.extra.MAX_AGE_MILLISECS",
            age);
        startService(intent);
    }

    /**
     * Creates the PlaylistAdapter on the first call and afterwards just points it at the current
     * playlist, then restores the saved scroll position from the activity preferences.
     */
    private void updateListAdapter(ListView lv) {
        if (lv != null) {
            int index;
            int offset;

            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(
                                   this,
                                   playlist,
                                   R.layout.audio_list_row_audio63251));
            }
            else {
                PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            // Index and top offset come from savePlaybackPosition; the defaults 0 and 0 put the
            // first row at the top.
            index = 0;
            offset = 0;
            SharedPreferences settings =
                getPreferences(MODE_PRIVATE);
            if (settings != null) {
                index = settings.getInt("listIndex", 0);
                offset = settings.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, offset);
            }

            // One-shot: starts track 0 if the service is idle, or paused on a different playlist,
            // then clears the flag whether or not it played.
            if (pendingInitialSeek &&
                playlist != null && audioService != null) {
                boolean ok;

                ok = playlist.matches(audioService.getPlaylist());

                if (audioService.isIdle() ||
                    (audioService.isPaused() && !ok)) {
                    playTrackAt(0);
                }

                pendingInitialSeek = false;
            }
        }
    }


    /**
     * Clears the running task and item first, then posts PrepareTrackRunnableAlt with the item and
     * metadata so the rest runs on the UI thread's handler.
     */
    private void updateTrackInfo(AudioItem item, StreamMetadata md) {
        trackInfoTask = null;
        trackInfoItem = null;

        if (uiHandler != null) {
            uiHandler.post(
                new PrepareTrackRunnableAlt(
                    this,
                    item,
                    md));
        }
    }

    /**
     * Only SHUFFLE shows the "on" drawable; SEQUENTIAL and any other mode show "off".
     */
    private void updateShuffleIcon(PlaylistMode mode) {
        ImageView iv =
            (ImageView)findViewById(R.id.indicator_shuffle);
        if (iv != null) {
            switch (mode) {
                case SEQUENTIAL:
                    iv.setImageDrawable(
                        getResources().getDrawable(
                            R.drawable.ic_indicator_shuffle_off));
                    break;
                case SHUFFLE:
                    iv.setImageDrawable(
                        getResources().getDrawable(
                            R.drawable.ic_indicator_shuffle_on));
                    break;
                default:
                    iv.setImageDrawable(
                        getResources().getDrawable(
                            R.drawable.ic_indicator_shuffle_off));
                    break;
            }
        }
    }

    /**
     * Applies the mode to the local playlist and to the service's playlist, stores it, updates the
     * icon and shows msg if non-empty. For shuffle the local list is always shuffled, while the
     * service's list is shuffled only when hasSameOrder reports it differs from the local one.
     */
    private void setPlaylistMode(PlaylistMode mode, String msg) {
        Playlist ap = null;

        if (playlist != null) {
            playlist.setPlaylistMode(mode);

            if (mode == PlaylistMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        if (audioService != null) {
            ap = audioService.getPlaylist();
        }
        if (ap != null) {
            ap.setPlaylistMode(mode);

            if (mode == PlaylistMode.SHUFFLE) {
                boolean useShuffle;

                if (playlist != null) {
                    useShuffle = !ap.hasSameOrder(playlist);
                }
                else {
                    useShuffle = true;
                }

                if (useShuffle) {
                    ap.shuffle();
                }
            }
        }

        updateShuffleIcon(mode);

        SharedPreferences settings =
            getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor =
                settings.edit();
            if (editor != null) {
                editor.putString(PLAYLIST_MODE_PREF, mode.name());
                // commit writes synchronously, so getPlaylistMode reads the new value right after
                // this call.
                editor.commit();
            }
        }

        if (msg != null && msg.length() > 0) {
            showToast(msg);
        }
    }

    /**
     * Maps each repeat mode to its indicator drawable; any unlisted mode shows the "off" drawable.
     */
    private void updateRepeatIcon(RepeatMode mode) {
        ImageView iv = (ImageView)findViewById(R.id.indicator_repeat);
        if (iv != null) {
            switch (mode) {
                case OFF:
                    iv.setImageDrawable(
                        getResources().getDrawable(
                            R.drawable.ic_indicator_repeat_off));
                    break;
                case ONE_TRACK:
                    iv.setImageDrawable(
                        getResources().getDrawable(
                            R.drawable.ic_indicator_repeat_one));
                    break;
                case ALL_TRACKS:
                    iv.setImageDrawable(
                        getResources().getDrawable(
                            R.drawable.ic_indicator_repeat_all));
                    break;
                default:
                    iv.setImageDrawable(
                        getResources().getDrawable(
                            R.drawable.ic_indicator_repeat_off));
                    break;
            }
        }
    }

    /**
     * Sets the repeat mode on the service and on the local playlist, then updates the icon, stores
     * the mode and shows msg if non-empty.
     */
    private void setRepeatMode(RepeatMode mode, String msg) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }

        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }

        updateRepeatIcon(mode);

        SharedPreferences settings =
            getSharedPreferences(Audio63251.PREFS_NAME, MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor =
                settings.edit();
            if (editor != null) {
                editor.putString(REPEAT_MODE_PREF, mode.name());
                editor.commit();
            }
        }

        if (msg != null && msg.length() > 0) {
            showToast(msg);
        }
    }

    /**
     * Shows pause only when isPlaying is true and the service holds this activity's playlist;
     * otherwise play shows. When both buttons are found, exactly one is visible after each call.
     */
    private void updatePlayPauseButtons(boolean isPlaying) {
        boolean showPause;

        showPause = isPlaying && isPlayingPlaylist();

        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            if (showPause) {
                playButton.setVisibility(View.GONE);
            }
            else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (showPause) {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A null URL gives false, which onPrepareDialog handles by showing empty metadata without a
     * fetch.
     */
    private boolean isDifferentFromLast(String url) {
        return url != null && !url.equals(lastBad7Html);
    }

    /**
     * Marks the index current, hands the playlist to the service and starts its play action with
     * TRACK_INDEX. If not yet connected it also binds with the same intent; otherwise it refreshes
     * the seek bar at once. Nothing is started when the service is null or the adapter has no item
     * at that position.
     */
    void playTrackAt(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }

        AudioItem item = (AudioItem)getListAdapter().getItem(position);
        if (item != null &&
            audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refresh();
            audioService.setAutoResume(false);

            Intent serviceIntent =
                new Intent(audioService.getPlayAction(),
                               null,
                               this,
                               audioService.getClass());
            serviceIntent.putExtra("com.weldenia.ghinwa2016.extra.TRACK_INDEX",
                                   position);
            startService(serviceIntent);

            // Dropping the cached title view makes the next updateSeekBar refill the title from
            // the service.
            trackTitleView = null;
            if (!serviceConnected) {
                serviceBinding = true;
                bindService(serviceIntent, audioConnection,
                            Context.BIND_AUTO_CREATE);
            }
            else {
                updateSeekBar();
            }
        }
    }

    /**
     * Null or empty messages are ignored; the shared toast is created on first use.
     */
    private void showToast(String msg) {
        if (msg != null && msg.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }

            if (toast != null) {
                toast.setText(msg);
                toast.show();
            }
        }
    }

    /**
     * Maps a RingtoneManager type to its label string; any other type throws
     * IllegalArgumentException.
     */
    private String ringtoneTypeName(int type) {
        String what;

        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                what = this.getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                what = this.getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                what = this.getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: "+type);
        }

        return what;
    }

    /**
     * Looks the view up on first use and does nothing if the layout has none.
     */
    private void setTotalTimeText(String text) {
        if (totalTimeView == null) {
            totalTimeView = (TextView)findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(text);
        }
    }

    /**
     * Looks the view up on first use and does nothing if the layout has none; the receivers call
     * this for each position update.
     */
    final void setCurrentTimeText(String text) {
        if (currentTimeView == null) {
            currentTimeView = (TextView)findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    /**
     * Builds a playlist without tracks, unlike the direct build in onCreate, carrying the stored
     * modes. It places that playlist in the manager's static current-playlist slot and starts the
     * EXPAND action with the four track resource arrays. The receiver reads the current playlist
     * back on EXPANDED. If the builder returns null, a toast is shown and the list is rebound to
     * the playlist already held.
     */
    final void expandPlaylist() {
        Intent intent =
            new Intent(
                "com.weldenia.ghinwa2016.Audio63251.PlaylistManager.action.EXPAND",
                null,
                getApplicationContext(),
                Audio63251_PlaylistManager.class);
        Playlist p = new PlaylistExpander(this)
            .setName(PLAYLIST_TITLE)
            .setSource(PlaylistSource.AUTOMATIC)
            .setPlaylistMode(getPlaylistMode())
            .setRepeatMode(getRepeatMode())
            .setOwner(getClass().getName())
            .build();

        if (p != null) {
            // The playlist travels through this static slot, not the intent, so it has to be set
            // before startService.
            Audio63251_PlaylistManager.setCurrentPlaylist(p);
            intent.putExtra(
                "com.weldenia.ghinwa2016.PlaylistManager.extra.FILES_RES_ID",
                R.array.Audio63251_track_files);
            intent.putExtra(
                "com.weldenia.ghinwa2016.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Audio63251_track_titles);
            intent.putExtra(
                "com.weldenia.ghinwa2016.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Audio63251_track_descriptions);
            intent.putExtra(
                "com.weldenia.ghinwa2016.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Audio63251_track_types);
            intent.putExtra(
                "com.weldenia.ghinwa2016.PlaylistManager.extra.FILENAME",
                PLAYLIST_FILENAME);
            // Saving is requested here, and the EXPANDED handler does not call savePlaylist.
            intent.putExtra(
                "com.weldenia.ghinwa2016.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                true);
            startService(intent);
            showExpandingProgress();
        }
        else {
            Toast.makeText(this,
                           R.string.unable_to_expand_playlist,
                           Toast.LENGTH_LONG).show();
            updateListAdapter(getListView());
        }
    }

    /**
     * Records the text in statusText even when no title view exists, so it still survives
     * recreation through the saved bundle.
     */
    final void setTrackTitle(String text) {
        statusText = text;
        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    /**
     * Reads the stored name with OFF as the default; valueOf throws on an unknown stored name.
     * Because valueOf never returns null, the playlist and service fallbacks run only if
     * getSharedPreferences returned null.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode mode;

        mode = null;

        SharedPreferences settings =
            getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (settings != null) {
            mode =
                RepeatMode.valueOf(
                    settings.getString(
                        REPEAT_MODE_PREF,
                        RepeatMode.OFF.name()));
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
     * Same lookup as getRepeatMode with SEQUENTIAL as the default; the fallbacks run only if
     * getSharedPreferences returned null.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode mode;

        mode = null;

        SharedPreferences settings =
            getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (settings != null) {
            mode =
                PlaylistMode.valueOf(
                    settings.getString(
                        PLAYLIST_MODE_PREF,
                        PlaylistMode.SEQUENTIAL.name()));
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
     * Stores the first visible row and its pixel top so updateListAdapter can restore the scroll
     * with setSelectionFromTop, plus the player state name and current index. Example: row 5
     * scrolled 30 pixels up stores index 5 and top -30.
     */
    private void savePlaybackPosition() {
        int index, offset;
        View v;

        index = getListView().getFirstVisiblePosition();
        v = getListView().getChildAt(0);
        offset = (v == null) ? 0 : v.getTop();
        SharedPreferences settings = getPreferences(MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", offset);

                if (playlist != null) {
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
     * True only when both the service and a local playlist exist and the local playlist matches
     * the service's; the receivers ignore service broadcasts otherwise.
     */
    final boolean isPlayingPlaylist() {
        boolean flag;

        flag = false;

        if (audioService != null && playlist != null) {
            Playlist ap;

            ap = audioService.getPlaylist();

            flag = playlist.matches(ap);
        }

        return flag;
    }

    /**
     * Reports no telephony only when a TelephonyManager exists and its phone type is
     * PHONE_TYPE_NONE; a null manager counts as telephony present.
     */
    private boolean hasTelephony() {
        boolean result;
        TelephonyManager tmgr;

        tmgr = (TelephonyManager)
            getSystemService(Context.TELEPHONY_SERVICE);

        if (tmgr != null && tmgr.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
            result = false;
        }
        else {
            result = true;
        }

        return result;
    }

    /**
     * Uses the service's now-playing text plus the item URI when showsUri is set. Without a
     * service track it describes the playlist's current item. Text that is still empty falls back
     * to listening_to with the theme name.
     */
    private Intent createShareIntent() {
        String text;
        String shareText;
        String title;
        AudioItem trackItem;
        Intent intent;

        text = "";

        if (audioService != null && audioService.hasTrack()) {
            title = audioService.getNowPlayingText();

            // The no-track placeholder is never shared as a title.
            if (title != null && title.length() > 0 &&
                !title.equals(getString(R.string.no_track))) {
                text = getString(R.string.listening_to, title);
            }

            trackItem = audioService.getCurrentItem();

            if (trackItem != null && trackItem.showsUri()) {
                if (text.length() > 0) {
                    text += " ";
                }
                text += trackItem.getUri();
            }
        }
        else if (playlist != null && playlist.getCurrentIndex() != -1) {
            trackItem = playlist.getCurrentItem();

            text = describeTrack(trackItem);
        }

        if (text.length() == 0) {
            text = getString(R.string.listening_to, ThemeHelper.getThemeName(this, themeId));
        }

        shareText = text;
        intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, shareText);

        return intent;
    }

    /**
     * Puts an indeterminate spinner in the refresh item, or, before the menu exists, sets
     * startProgressWhenReady so onCreateOptionsMenu shows it later.
     */
    private void showExpandingProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            startProgressWhenReady = false;
        }
        else {
            startProgressWhenReady = true;
        }
    }

    /**
     * Clears both the spinner and any pending request, so a spinner asked for before the menu was
     * built is never shown afterwards.
     */
    final void hideExpandingProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        startProgressWhenReady = false;
    }

    /**
     * Re-finds the seek bar on each call. If the service plays this playlist it enables the bar,
     * sets max to the duration, shows position and total time (0:00 when either is -1), and while
     * playing posts progressUpdater one second ahead; otherwise it disables the bar. Example:
     * position 65000 with duration 180000 sets progress 65000 and max 180000.
     */
    final void updateSeekBar() {
        SeekBar sb = (SeekBar)findViewById(R.id.seekbar);
        seekBar = sb;
        if (seekBar != null) {
            if (audioService != null &&
                isPlayingPlaylist()) {
                seekBar.setEnabled(true);

                if (audioService.hasTrack()) {
                    int pos;
                    int trackDuration;

                    seekBar.setMax(audioService.getDuration());

                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }

                    pos = audioService.getPosition();

                    if (pos != -1) {
                        seekBar.setProgress(pos);
                        setCurrentTimeText(TimeFormatter.format(pos));
                    }
                    else {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }

                    trackDuration = audioService.getDuration();

                    if (trackDuration != -1) {
                        setTotalTimeText(TimeFormatter.format(trackDuration));
                    }
                    else {
                        setTotalTimeText("0:00");
                    }

                    if (audioService.isPlaying()) {
                        // Posted on the seek bar so it runs on the UI thread about one second
                        // later.
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                }
                else {
                    seekBar.setProgress(0);
                }

                // A new listener instance is attached on every call.
                seekBar.setOnSeekBarChangeListener(
                    new ProgressSeekListenerAlt(this));

                updatePlayPauseButtons(audioService.isPlaying());
            }
            else {
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * Publishes the current playlist in the manager's static slot and starts SAVE with the shared
     * file name; the slot has to be set before the service runs.
     */
    final void savePlaylist() {
        Intent saveIntent =
            new Intent(
                "com.weldenia.ghinwa2016.Audio63251.PlaylistManager.action.SAVE",
                null,
                this,
                Audio63251_PlaylistManager.class);
        saveIntent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.FILENAME",
                            PLAYLIST_FILENAME);
        Audio63251_PlaylistManager.setCurrentPlaylist(playlist);
        startService(saveIntent);
    }

    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * ActivityHooks sees the event before the default back handling finishes the activity.
     */
    public void onBackPressed() {
        ActivityHooks.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Handles the transport and mode buttons wired in onCreate. Play hands the local playlist to
     * the service and starts its current index, or 0 without a playlist. Previous and next go to
     * the service only while it plays this playlist; otherwise they only move the local selection
     * and redraw the list.
     */
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.refresh();

                    Intent serviceIntent =
                        new Intent(audioService.getPlayAction(),
                                       null,
                                       this,
                                       audioService.getClass());
                    serviceIntent.putExtra("com.weldenia.ghinwa2016.extra.TRACK_INDEX",
                                           (playlist != null) ? playlist.getCurrentIndex() : 0);
                    serviceIntent.putExtra("com.weldenia.ghinwa2016.extra.PLAYER_TYPE",
                                           0);
                    startService(serviceIntent);
                }
            }
            else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent serviceIntent =
                        new Intent(audioService.getPauseAction(),
                        null,
                        this,
                        audioService.getClass());
                    startService(serviceIntent);
                }
            }
            else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent serviceIntent =
                        new Intent(audioService.getStopAction(),
                                       null,
                                       this,
                                       audioService.getClass());
                    startService(serviceIntent);
                }
            }
            else if (id == R.id.prev) {
                if (isPlayingPlaylist()) {
                    Intent serviceIntent =
                        new Intent(audioService.getPreviousAction(),
                                       null,
                                       this,
                                       audioService.getClass());
                    startService(serviceIntent);
                }
                else {
                    if (playlist != null) {
                        playlist.previous();

                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    else {
                        Toast.makeText(Audio63251.this,
                                       R.string.error_no_playlist,
                                       Toast.LENGTH_LONG).show();
                    }
                }
            }
            else if (id == R.id.next) {
                if (isPlayingPlaylist()) {
                    Intent serviceIntent =
                        new Intent(audioService.getNextAction(),
                                       null,
                                       this,
                                       audioService.getClass());
                    startService(serviceIntent);
                }
                else {
                    if (playlist != null) {
                        playlist.next(AdvanceReason.MANUAL);

                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                    else {
                        Toast.makeText(Audio63251.this,
                                       R.string.error_no_playlist,
                                       Toast.LENGTH_LONG).show();
                    }
                }
            }
            else if (id == R.id.indicator_shuffle_box) {
                // Toggles on the stored mode: SEQUENTIAL becomes SHUFFLE, and any other mode
                // becomes SEQUENTIAL.
                PlaylistMode mode;

                mode = getPlaylistMode();

                if (mode == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                }
                else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            }
            else if (id == R.id.indicator_repeat_box) {
                // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast naming the
                // new mode.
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
                }
            }
        }
    }

    /**
     * The item id carries the row position and the group id picks the action; listOffset is added
     * to the id to index the playlist. Groups 1 to 4 and 6 are the entries onCreateContextMenu
     * adds, groups 11 to 19 are handled the same way, and any other group goes to the superclass.
     */
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean result;
        int id;

        result = false;

        id = (int)item.getItemId();

        // An item id of -1 carries no row position, so the superclass handles it.
        if (id != -1) {
            int pos;

            pos = id + listOffset;
            result = true;

            switch (item.getGroupId()) {
                case 1:
                    if (ringtoneEnabled) {
                        setRingtoneFor(pos,
                                       RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2:
                    if (notificationEnabled) {
                        setRingtoneFor(pos,
                                       RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3:
                    if (alarmEnabled) {
                        setRingtoneFor(pos,
                                       RingtoneManager.TYPE_ALARM);
                    }
                    break;
                // Shares the selected track's describeTrack text as plain text, falling back to
                // listening_to with the theme name if it is empty.
                case 4:
                    Intent shareIntent;

                    shareIntent = null;

                    if (shareEnabled) {
                        if (playlist != null) {
                            AudioItem shareItem;

                            shareItem = playlist.getItem(pos);

                            if (shareItem != null) {
                                String shareText;
                                String text;

                                text = describeTrack(shareItem);

                                shareText = text;

                                if (shareText.length() == 0) {
                                    shareText = getString(
                                        R.string.listening_to,
                                        ThemeHelper.getThemeName(this, themeId));
                                }

                                shareIntent =
                                    new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                            }
                            else {
                                Toast.makeText(Audio63251.this,
                                               R.string.error_could_not_get_selected_item,
                                               Toast.LENGTH_LONG).show();
                            }
                        }
                        else {
                            Toast.makeText(Audio63251.this,
                                           R.string.error_no_playlist,
                                           Toast.LENGTH_LONG).show();
                        }
                    }

                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                    break;
                // Stores the item and opens the progress dialog; onPrepareDialog for that dialog
                // starts the actual info fetch.
                case 6:
                    if (playlist != null) {
                        AudioItem trackItem;

                        trackItem = playlist.getItem(pos);

                        if (trackItem != null) {
                            trackItem.getMediaType().isLiveStream();
                            trackInfoItem = trackItem;
                            showDialog(GETTING_TRACK_INFO_DIALOG);
                        }
                    }
                    break;
                // Downloads a downloadable, non-live track through the bound cache service, or by
                // starting AudioCacheService with a DOWNLOAD intent when not bound. Groups 11 and
                // 12 differ only in the last flag and the AUTOPLAY extra, true here and false
                // there.
                case 11:
                    if (playlist != null) {
                        AudioItem trackItem;

                        trackItem = playlist.getItem(pos);

                        if (trackItem != null && trackItem.isDownloadable() &&
                            !trackItem.getMediaType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.startDownload(trackItem.getUri(), false, true);
                            }
                            else {
                                Intent intent =
                                    new Intent(
                                        "com.weldenia.ghinwa2016.AudioCache.action.DOWNLOAD",
                                        null,
                                        getApplicationContext(),
                                        AudioCacheService.class);
                                intent.putExtra(
                                    "com.weldenia.ghinwa2016.extra.FROM_URI",
                                    trackItem.getUri());
                                intent.putExtra(
                                    "com.weldenia.ghinwa2016.extra.AUTOPLAY",
                                    true);
                                startService(intent);
                            }
                        }
                    }
                    break;
                case 12:
                    if (playlist != null) {
                        AudioItem trackItem;

                        trackItem = playlist.getItem(pos);

                        if (trackItem != null && trackItem.isDownloadable() &&
                            !trackItem.getMediaType().isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.startDownload(trackItem.getUri(), false, false);
                            }
                            else {
                                Intent intent =
                                    new Intent(
                                        "com.weldenia.ghinwa2016.AudioCache.action.DOWNLOAD",
                                        null,
                                        getApplicationContext(),
                                        AudioCacheService.class);
                                intent.putExtra(
                                    "com.weldenia.ghinwa2016.extra.FROM_URI",
                                    trackItem.getUri());
                                intent.putExtra(
                                    "com.weldenia.ghinwa2016.extra.AUTOPLAY",
                                    false);
                                startService(intent);
                            }
                        }
                    }
                    break;
                // Cancelling needs the bound cache service; without it nothing happens.
                case 13:
                    if (playlist != null && audioCacheService != null) {
                        AudioItem trackItem;

                        trackItem = playlist.getItem(pos);

                        if (trackItem != null) {
                            audioCacheService.cancelDownload(trackItem.getUri());
                        }
                    }
                    break;
                // Groups 14 and 15 both play the selected track.
                case 14:
                    playTrackAt(pos);
                    break;
                case 15:
                    playTrackAt(pos);
                    break;
                // Pause, stop and rewind act on the service only when it holds this playlist and
                // the selected row is its current index.
                case 16:
                    if (audioService != null && playlist != null) {
                        boolean okay = playlist.matches(audioService.getPlaylist()) &&
                            playlist.isCurrentIndex(pos);
                        if (okay) {
                            audioService.refresh();
                            audioService.setAutoResume(false);
                            Intent serviceIntent =
                                new Intent(audioService.getPauseAction(),
                                               null,
                                               this,
                                               audioService.getClass());
                            startService(serviceIntent);
                        }
                    }
                    break;
                case 17:
                    if (audioService != null && playlist != null) {
                        boolean okay = playlist.matches(audioService.getPlaylist()) &&
                            playlist.isCurrentIndex(pos);
                        if (okay) {
                            audioService.refresh();
                            audioService.setAutoResume(false);
                            Intent serviceIntent =
                                new Intent(audioService.getStopAction(),
                                               null,
                                               this,
                                               audioService.getClass());
                            startService(serviceIntent);
                        }
                    }
                    break;
                // Seeks the service to 0 when the row is current, and resets the cached progress
                // for the row's URI whenever the cache service is bound; either change redraws the
                // list.
                case 18:
                    if (audioService != null && playlist != null) {
                        boolean changed = false;
                        boolean okay = playlist.matches(audioService.getPlaylist()) &&
                            playlist.isCurrentIndex(pos);
                        if (okay) {
                            audioService.refresh();
                            audioService.setAutoResume(false);
                            audioService.seekTo(0);
                            changed = true;
                        }
                        if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUri(pos), 0);
                            changed = true;
                        }
                        if (changed) {
                            BaseAdapter adapter = (BaseAdapter)getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                // Deletes the cached file directly when the cache service is bound, otherwise
                // through a DELETE intent to AudioCacheService.
                case 19:
                    if (playlist != null) {
                        AudioItem trackItem;

                        trackItem = playlist.getItem(pos);

                        if (trackItem != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteCachedFile(trackItem.getUri());
                            }
                            else {
                                Intent intent =
                                    new Intent(
                                        "com.weldenia.ghinwa2016.AudioCache.action.DELETE",
                                        null,
                                        getApplicationContext(),
                                        AudioCacheService.class);
                                intent.putExtra(
                                    "com.weldenia.ghinwa2016.extra.FROM_URI",
                                     trackItem.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;
                default:
                    result = super.onContextItemSelected(item);
                    break;
            }
        }
        else {
            result = super.onContextItemSelected(item);
        }

        return result;
    }

    /**
     * Inflates the list and controls, wires the buttons, applies the theme and restores dialog and
     * status state from the bundle, then gets a playlist. An expandable track set is loaded from
     * the saved file through the playlist manager; a plain one is built at once from the resource
     * arrays. If the manager is already loading or expanding, no new request is made and only the
     * spinner is restored.
     */
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        boolean gettingStatusText;

        gettingStatusText = false;

        setContentView(R.layout.audio_list);

        // The music controls layout replaces the stub; NO_ID leaves the inflated root with its own
        // id, so the lookups below find the control views by their ids.
        ViewStub stub = (ViewStub)findViewById(R.id.music_controls);

        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            stub.setInflatedId(View.NO_ID);
            View inflated = stub.inflate();

            if (inflated == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView ttv =
                    (TextView)inflated.findViewById(R.id.track_title);

                if (ttv != null) {
                    // A color that fails to parse leaves the layout's own text color.
                    try {
                        ttv.setTextColor(ColorParser.parseColor("#bebebe"));
                    }
                    catch (IllegalArgumentException e) {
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
        ImageButton ib = (ImageButton)findViewById(R.id.prev);
        if (ib != null) {
            ib.setOnClickListener(this);
        }
        ib = (ImageButton)findViewById(R.id.next);
        if (ib != null) {
            ib.setOnClickListener(this);
        }
        View v = findViewById(R.id.indicator_shuffle_box);
        if (v != null) {
            v.setOnClickListener(this);
        }
        v = findViewById(R.id.indicator_repeat_box);
        if (v != null) {
            v.setOnClickListener(this);
        }

        // -1 marks the theme as unset, so it is looked up only once per instance.
        if (themeId == -1) {
            themeId = ThemeHelper.getThemeId(this);
        }

        ActionBar ab = getSupportActionBar();

        if (ab != null) {
            ThemeHelper.setupActionBar(
                ab,
                false,
                themeResolver.shouldUseHomeAsUp(this, "classic"));

            ThemeHelper.applyTheme(this, ab, themeId);
        }

        ListView lv = getListView();
        registerForContextMenu(lv);

        backgroundImage = (ImageView)findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.setImage(backgroundImage, getResources(), R.drawable.audio63251_background_image);
        }

        // Restores what onSaveInstanceState wrote; a saved trackInfoItem means an info fetch was
        // under way when the activity was recreated.
        if (icicle != null) {
            Object o;
            String lastBad7Message;

            showingTrackInfo = icicle.getBoolean(SHOWING_TRACK_INFO);
            lastBad7Html = icicle.getString(LAST_BAD7_HTML);
            lastBad7Message = "got mLastBad7Html: " + lastBad7Html;
            o = icicle.getParcelable(GETTING_TRACK_INFO);
            trackInfoItem = null;
            if (o != null) {
                trackInfoItem = (AudioItem)o;
                gettingStatusText = true;
            }

            trackInfoTitle = icicle.getString(TRACK_INFO_TITLE);
            trackInfoAlbum = icicle.getString(TRACK_INFO_ALBUM);
            trackInfoArtist = icicle.getString(TRACK_INFO_ARTIST);
            trackInfoYear = icicle.getString(TRACK_INFO_YEAR);
            trackInfoShoutcast = icicle.getString(TRACK_INFO_SHOUTCAST);
            trackInfoDescription = icicle.getString(TRACK_INFO_DESCRIPTION);
            trackInfoScrollY = icicle.getInt(TRACK_INFO_SCROLL_Y, 0);

            statusText = icicle.getString(STATUS_TEXT);
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            startProgressWhenReady = icicle.getBoolean(START_PROGRESS_WHEN_ACTION_READY);
            needRefreshAction = icicle.getBoolean(NEED_REFRESH_ACTION);
            playlistExpandable = icicle.getBoolean(PLAYLIST_IS_EXPANDABLE);
        }

        // Cleared here on every create, so the track-0 start in updateListAdapter runs only if the
        // flag is set again later.
        pendingInitialSeek = false;

        if (!Audio63251_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable =
                    Playlist.isExpandable(
                        this,
                        R.array.Audio63251_track_types,
                        R.array.Audio63251_track_files);

            if (playlistExpandable) {
                needRefreshAction = true;
                // Max age 0 when a track info dialog was showing or loading before recreation,
                // otherwise FILE_EXPIRATION.
                loadPlaylistFile(showingTrackInfo || gettingStatusText ? 0 : FILE_EXPIRATION);
            }
            else {
                // Not expandable: the playlist is built at once with all four resource arrays and
                // bound immediately, with no manager round trip.
                playlist = new PlaylistExpander(this)
                    .setName(PLAYLIST_TITLE)
                    .setTracks(
                        this,
                        R.array.Audio63251_track_files,
                        R.array.Audio63251_track_titles,
                        R.array.Audio63251_track_descriptions,
                        R.array.Audio63251_track_types)
                    .setSource(PlaylistSource.AUTOMATIC)
                    .setPlaylistMode(getPlaylistMode())
                    .setRepeatMode(getRepeatMode())
                    .setOwner(getClass().getName())
                    .build();

                updateListAdapter(lv);
            }
        }
        else {
            // On a fresh start while the manager is busy, expandability and the refresh action are
            // recomputed; after recreation the bundle values restored above are kept.
            if (icicle == null) {
                playlistExpandable =
                    Playlist.isExpandable(
                        this,
                        R.array.Audio63251_track_types,
                        R.array.Audio63251_track_files);
                needRefreshAction = playlistExpandable;
            }

            if (Audio63251_PlaylistManager.isExpanding(this)) {
                showExpandingProgress();
            }
        }

        // Hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityHooks.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));
        WindowHelper.apply(this);

        // Records the display rotation at creation.
        WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        Display d = wm.getDefaultDisplay();

        if (d != null) {
            displayRotation = d.getRotation();
        }
    }

    /**
     * Builds the long-press menu for a playlist row: the track title as header, then track info,
     * ringtone (only with telephony), notification, alarm and share entries. Each entry uses the
     * adapter position as item id and its action number as group id. Rows outside the playlist get
     * no entries.
     */
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        AdapterView.AdapterContextMenuInfo info =
            (AdapterView.AdapterContextMenuInfo)menuInfo;
        int position;

        position = info.position + listOffset;

        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem item;

            item = playlist.getItem(position);

            if (item != null) {
                menu.setHeaderTitle(item.getTitle());

                menu.add(6, info.position, 0,
                         R.string.audio_context_menu_track_info);
            }
            else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (ringtoneEnabled && hasTelephony()) {
               menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Creates the about dialog (0), the track info dialog, whose view is kept in trackInfoView for
     * onPrepareDialog to fill, and an indeterminate progress dialog shown while info loads.
     */
    protected Dialog onCreateDialog(int id) {
        Dialog result;

        switch (id) {
            case 0:
                result = AboutDialog.createAboutDialog(this);
                break;
            case TRACK_INFO_DIALOG:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                result = new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok,
                                       new DialogOkListener(this))
                    .setOnCancelListener(
                        new DialogCancelListener3(this))
                    .create();
                break;
            case GETTING_TRACK_INFO_DIALOG:
                {
                    ProgressDialog pd = new ProgressDialog(this);
                    result = pd;
                    pd.setMessage(getString(R.string.getting_track_info));
                    pd.setIndeterminate(true);
                    pd.setOnCancelListener(
                        new LoadCancelListener2(this));
                }
                break;
            default:
                result = super.onCreateDialog(id);
                break;
        }

        return result;
    }

    /**
     * Inflates the audio menu and gives its share provider the current share text, then inflates
     * the default menu. The refresh item is captured only when needRefreshAction is set, and a
     * spinner requested before the menu existed is shown now; otherwise the refresh item is
     * removed.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater mi = getSupportMenuInflater();
        mi.inflate(R.menu.audio_list_options_menu, menu);

        if (shareActionEnabled) {
            MenuItem mi2 = menu.findItem(R.id.share);
            if (mi2 != null) {
                ShareActionProvider sap =
                    (ShareActionProvider)mi2.getActionProvider();
                if (sap != null) {
                    // The share intent is built here, so its text reflects the track playing when
                    // the menu is created.
                    sap.setShareHistoryFileName("share_history.xml");
                    sap.setShareIntent(createShareIntent());
                }
            }
        }
        else {
            menu.removeItem(R.id.share);
        }

        mi.inflate(R.menu.default_options_menu, menu);

        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);

            if (startProgressWhenReady) {
                showExpandingProgress();
            }
        }
        else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels any running info task and drops the service reference and the background image.
     */
    protected void onDestroy() {
        ActivityHooks.onDestroy(this);
        super.onDestroy();

        AudioService as = audioService;

        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }

        trackInfoItem = null;

        audioService = null;

        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    /**
     * Plays the tapped row, shifted by listOffset; a negative result is ignored.
     */
    protected void onListItemClick(ListView l, View v, int position, long id) {
        int pos;

        pos = position + listOffset;

        if (pos >= 0) {
            playTrackAt(pos);
        }

        super.onListItemClick(l, v, position, id);
    }

    /**
     * Handles stop, refresh, share, shuffle, repeat and go-to-current; items left unhandled go to
     * ThemeHelper and then the superclass. The shuffle items leave result false, so after being
     * applied they are also passed on.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        int id;

        result = false;
        id = item.getItemId();

        switch (id) {
            case R.id.stop:
                if (audioService != null) {
                    Intent serviceIntent =
                        new Intent(audioService.getStopAction(),
                                       null,
                                       this,
                                       audioService.getClass());
                    startService(serviceIntent);
                }

                result = true;
                break;
            case R.id.refresh:
                // Saves the scroll position first so the rebuilt list can restore it.
                savePlaybackPosition();
                expandPlaylist();
                result = true;
                break;
            case R.id.share:
                startActivity(createShareIntent());
                result = true;
                break;
            case R.id.shuffle_mode_on:
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                break;
            // Repeat items need a playlist; without one they fall through to the theme and
            // superclass handlers.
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
            // Scrolls to the service's current track by URI when this playlist is playing;
            // otherwise shows a no-current-track toast.
            case R.id.goto_current_track:
                if (playlist != null) {
                    AudioService service = audioService;
                    if (isPlayingPlaylist() && service.getCurrentItem() != null) {
                        getListView().setSelection(playlist.indexOfUri(service.getCurrentItem().getUri()));
                        return true;
                    }
                }
                Toast.makeText(
                    Audio63251.this,
                    R.string.no_current_track,
                    Toast.LENGTH_LONG).show();
                result = true;
                break;
            default:
                break;
        }

        if (!result) {
            result = ThemeHelper.handleOptionsItem(this, item) ||
                super.onOptionsItemSelected(item);
        }

        return result;
    }

    /**
     * Saves scroll position and playback state each time the activity leaves the foreground.
     */
    protected void onPause() {
        ActivityHooks.onPause(this);
        super.onPause();

        savePlaybackPosition();
        retainingConfig = false;
    }

    /**
     * Fills the track info dialog: the title falls back to a no-title string, and each of artist,
     * album, year, stream status and description shows its heading, divider and text only when
     * non-empty. For the loading dialog it starts the fetch that suits the item.
     */
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        if (id == TRACK_INFO_DIALOG) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleText =
                    (TextView)trackInfoView.findViewById(R.id.title_text);

                if (titleText != null) {
                    if (trackInfoTitle != null &&
                        trackInfoTitle.length() > 0) {
                        titleText.setText(trackInfoTitle);
                    }
                    else {
                        titleText.setText(getString(R.string.track_has_no_title));
                    }
                }

                View heading =
                    trackInfoView.findViewById(R.id.artist_heading);
                View line =
                    trackInfoView.findViewById(R.id.artist_line);
                TextView text =
                    (TextView)trackInfoView.findViewById(R.id.artist_text);

                if (trackInfoArtist != null &&
                    trackInfoArtist.length() > 0) {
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

                heading =
                    trackInfoView.findViewById(R.id.album_heading);
                line =
                    trackInfoView.findViewById(R.id.album_line);
                text =
                    (TextView)trackInfoView.findViewById(R.id.album_text);

                if (trackInfoAlbum != null &&
                    trackInfoAlbum.length() > 0) {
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

                heading =
                    trackInfoView.findViewById(R.id.year_heading);
                line =
                    trackInfoView.findViewById(R.id.year_line);
                text =
                    (TextView)trackInfoView.findViewById(R.id.year_text);

                if (trackInfoYear != null &&
                    trackInfoYear.length() > 0) {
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

                heading =
                    trackInfoView.findViewById(R.id.shoutcast_heading);
                line =
                    trackInfoView.findViewById(R.id.shoutcast_line);
                text =
                    (TextView)trackInfoView.findViewById(R.id.shoutcast_text);

                if (trackInfoShoutcast != null &&
                    trackInfoShoutcast.length() > 0) {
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

                heading =
                    trackInfoView.findViewById(R.id.description_heading);
                line =
                    trackInfoView.findViewById(R.id.description_line);
                text =
                    (TextView)trackInfoView.findViewById(R.id.description_text);

                if (trackInfoDescription != null &&
                    trackInfoDescription.length() > 0) {
                    if (heading != null) {
                        heading.setVisibility(View.VISIBLE);
                    }

                    if (line != null) {
                        line.setVisibility(View.VISIBLE);
                    }

                    if (text != null) {
                        text.setText(trackInfoDescription);
                        text.setVisibility(View.VISIBLE);

                        // Posted so the scroll is applied after the view has laid out its new
                        // text.
                        ScrollView sv =
                            (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if (sv != null) {
                            sv.post(
                                new ScrollToPositionRunnable2(this, sv));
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
        else
        if (id == GETTING_TRACK_INFO_DIALOG) {
            // Live streams fetch stream info only for a URI that differs from lastBad7Html;
            // otherwise the item is shown at once with empty metadata.
            AudioItem item;

            item = trackInfoItem;

            if (item != null) {
                if (item.getMediaType().isLiveStream()) {
                    if (isDifferentFromLast(item.getUri())) {
                        trackInfoItem = item;
                        CacheResultListener resultLis = new CacheResultListener(
                            this,
                            item);
                        UrlInfoTask uit = new UrlInfoTask(resultLis);
                        trackInfoTask = uit;
                        uit.execute(item.getUri());
                    }
                    else {
                        updateTrackInfo(item, StreamMetadata.empty());
                    }
                }
                else {
                    trackInfoItem = item;

                    TrackInfoCallback2 cb = new TrackInfoCallback2(
                        this,
                        item);

                    // Bundled assets are opened as an asset file descriptor under the playlist
                    // folder when it has one; folder "x" and track "y.mp3" open "x/y.mp3".
                    if (item.isAsset()) {
                        MetadataLoadTask mdt = new MetadataLoadTask(cb);
                        trackInfoTask = mdt;
                        try {
                            String trackName;
                            String folderName;
                            String emberName;

                            trackName = item.getUri();
                            folderName = playlist != null ? playlist.getFolder() : null;

                            if (folderName != null &&
                                !"".equals(folderName)) {
                                emberName =
                                    folderName + "/" + trackName;
                            }
                            else {
                                emberName = trackName;
                            }

                            mdt.execute(
                                getAssets().openFd(emberName));
                        }
                        catch (IOException e) {
                            // If the asset cannot be opened, the task and item are dropped and
                            // PlayTrackRunnable is posted for the item instead.
                            e.printStackTrace();
                            trackInfoTask = null;
                            trackInfoItem = null;

                            if (uiHandler != null) {
                                uiHandler.post(
                                    new PlayTrackRunnable(this, item));
                            }
                        }
                    }
                    else {
                        // Tracks that are neither live nor assets get their info from the URI
                        // through StreamInfoTask.
                        StreamInfoTask sit = new StreamInfoTask(cb);
                        trackInfoTask = sit;
                        sit.execute(item.getUri());
                    }
                }
            }
            else {
                // With no item to inspect, the failure runnable is posted.
                if (uiHandler != null) {
                    uiHandler.post(
                        new TrackInfoFailedRunnable(this));
                }
            }
        }
    }

    /**
     * Checks the submenu entries matching the stored shuffle and repeat modes each time the menu
     * is shown; every shuffle mode other than SEQUENTIAL checks "on".
     */
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem mi = menu.findItem(R.id.shuffle_mode);

        if (mi != null) {
            SubMenu sm = mi.getSubMenu();

            if (sm != null) {
                MenuItem mi2 = null;

                switch (getPlaylistMode()) {
                    case SEQUENTIAL:
                        mi2 = sm.findItem(R.id.shuffle_mode_off);
                        break;
                    default:
                        mi2 = sm.findItem(R.id.shuffle_mode_on);
                        break;
                }

                if (mi2 != null) {
                    mi2.setChecked(true);
                }
            }
        }

        mi = menu.findItem(R.id.repeat_mode);

        if (mi != null) {
            SubMenu sm = mi.getSubMenu();

            if (sm != null) {
                MenuItem mi2 = null;

                switch (getRepeatMode()) {
                    case OFF:
                        mi2 = sm.findItem(R.id.repeat_mode_off);
                        break;
                    case ONE_TRACK:
                        mi2 = sm.findItem(R.id.repeat_mode_single);
                        break;
                    case ALL_TRACKS:
                        mi2 = sm.findItem(R.id.repeat_mode_all);
                        break;
                    default:
                        mi2 = sm.findItem(R.id.repeat_mode_off);
                        break;
                }

                if (mi2 != null) {
                    mi2.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * For expandable playlists, acts on the manager's last status: EXPANDED triggers a new
     * expansion and SAVED reloads the file with the FILE_EXPIRATION limit; other statuses do
     * nothing.
     */
    protected void onRestart() {
        super.onRestart();

        if (playlistExpandable) {
            ActivityHooks.onRestart();

            PlaylistStatus plistStatus =
                Audio63251_PlaylistManager.getStatus(this);

            if (plistStatus == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            }
            else if (plistStatus == PlaylistStatus.SAVED) {
                loadPlaylistFile(FILE_EXPIRATION);
            }
        }
    }

    /**
     * Only stores the list state; onResume applies it to the list view.
     */
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);

        savedListState = state.getParcelable("listState");
    }

    protected void onResume() {
        super.onResume();

        if (savedListState != null) {
            getListView().onRestoreInstanceState(savedListState);
            savedListState = null;
        }

        ActivityHooks.onResume(this);
    }

    /**
     * Marks a configuration change in progress and returns the superclass value unchanged.
     */
    public Object onRetainNonConfigurationInstance() {
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Saves the list scroll, any pending info item, the dialog texts and scroll, the spinner and
     * refresh flags and the status text, using the keys onCreate reads.
     */
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);

        savedListState = getListView().onSaveInstanceState();

        state.putParcelable("listState", savedListState);

        if (trackInfoItem != null) {
            state.putParcelable(GETTING_TRACK_INFO, trackInfoItem);
        }

        state.putString(LAST_BAD7_HTML, lastBad7Html);

        state.putBoolean(SHOWING_TRACK_INFO, showingTrackInfo);

        // The scroll offset is written only while the dialog is showing; otherwise onCreate falls
        // back to 0.
        if (showingTrackInfo && trackInfoView != null) {
            View v = trackInfoView.findViewById(R.id.scrollview);

            if (v != null) {
                trackInfoScrollY = v.getScrollY();
                state.putInt(TRACK_INFO_SCROLL_Y, trackInfoScrollY);
            }
        }

        state.putString(TRACK_INFO_TITLE, trackInfoTitle);
        state.putString(TRACK_INFO_ALBUM, trackInfoAlbum);
        state.putString(TRACK_INFO_ARTIST, trackInfoArtist);
        state.putString(TRACK_INFO_YEAR, trackInfoYear);
        state.putString(TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
        state.putString(TRACK_INFO_DESCRIPTION, trackInfoDescription);
        state.putBoolean(START_PROGRESS_WHEN_ACTION_READY, startProgressWhenReady);
        state.putBoolean(NEED_REFRESH_ACTION, needRefreshAction);
        state.putBoolean(PLAYLIST_IS_EXPANDABLE, playlistExpandable);
        state.putString(STATUS_TEXT, statusText);
    }

    /**
     * Binds to AudioService with a START action unless already connected or binding, registers the
     * three receivers with the default category and refreshes the seek bar. Binding completes
     * asynchronously, so this updateSeekBar may run before the service is set and then disables
     * the bar.
     */
    protected void onStart() {
        super.onStart();
        ActivityHooks.onStart(this);

        ThemeHelper.updateActionBar(getSupportActionBar(), themeId);
        streamType =
            PodcastPreferences.getStreamType(this);

        if (!serviceConnected && !serviceBinding) {
            serviceBinding = true;
            Intent serviceIntent =
                new Intent("com.weldenia.ghinwa2016.audio.action.START",
                               null,
                               Audio63251.this,
                               AudioService.class);
            serviceIntent.putExtra("com.weldenia.ghinwa2016.extra.PLAYER_TYPE",
                                   0);
            bindService(serviceIntent, audioConnection,
                        Context.BIND_AUTO_CREATE);
        }

        if (audioServiceReceiver == null) {
            IntentFilter filter;

            filter =
                new IntentFilter(
                    Audio63251.STATE_CHANGED);
            filter.addAction(Audio63251.NOW_PLAYING_TEXT_CHANGED);
            filter.addAction(Audio63251.POSITION_CHANGED);
            filter.addAction(Audio63251.TRACK_CHANGED);
            filter.addAction(Audio63251.ERROR);
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new Audio63251$AudioServiceReceiver(this);

            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (setRingtoneReceiver == null) {
            IntentFilter filter;

            filter =
                new IntentFilter(
                    "com.weldenia.ghinwa2016.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.weldenia.ghinwa2016.SetRingtoneService.ERROR");

            filter.addCategory(Intent.CATEGORY_DEFAULT);

            setRingtoneReceiver = new Audio63251$SetRingtoneReceiver(this);

            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, filter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter filter;

            filter =
                new IntentFilter(
                    "com.weldenia.ghinwa2016.Audio63251.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.weldenia.ghinwa2016.Audio63251.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.weldenia.ghinwa2016.Audio63251.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.weldenia.ghinwa2016.Audio63251.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.weldenia.ghinwa2016.Audio63251.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistManagerReceiver = new Audio63251$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }

        updateSeekBar();
    }

    /**
     * Undoes onStart: saves an expandable playlist unless the manager is already saving or
     * expanding, cancels the metadata task, unbinds, unregisters the receivers and clears the
     * cached views and the spinner.
     */
    protected void onStop() {
        super.onStop();

        if (playlistExpandable &&
            !Audio63251_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (metadataTask != null) {
            metadataTask.cancel(true);
            metadataTask = null;
        }

        // Unbinds only when serviceConnected shows a connection; both flags reset so the next
        // onStart binds again.
        if (serviceConnected) {
            unbindService(audioConnection);
            serviceConnected = false;
            serviceBinding = false;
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

        hideExpandingProgress();

        ActivityHooks.onStop(this);
    }

    protected void onUserLeaveHint() {
        AudioService adapter = audioService;
    }

    /* Formats a playback position for display */
    static String formatTime(int position) {
        return TimeFormatter.format(position);
    }

    /**
     * Static entry point so the receivers can rebind the list through the private
     * updateListAdapter.
     */
    static void refreshList(Audio63251 activity, ListView lv) {
        activity.updateListAdapter(lv);
    }

    /* Fills the track info fields from the item and, for streams, its metadata */
    static void fillTrackInfo(Audio63251 activity, AudioItem item, StreamMetadata metadata) {
        // metadata is compared by reference with StreamMetadata.empty(), so only that exact
        // instance counts as empty. With a song title, the dialog title becomes the item title,
        // two line separators, then the song title.
        if (metadata != null && metadata != StreamMetadata.empty()) {
            String separator = System.getProperty("line.separator");

            if (metadata.getSongTitle().length() > 0) {
                activity.trackInfoTitle = item.getTitle() + separator + separator + metadata.getSongTitle();
            }
            else {
                activity.trackInfoTitle = item.getTitle();
            }

            // The status line reads online for any non-zero status, followed by listener counts,
            // peak, maximum and bitrate lines.
            activity.trackInfoShoutcast = new StringBuilder()
                .append(metadata.getStatus() != 0
                        ? activity.getString(R.string.metadata_status_online)
                        : activity.getString(R.string.metadata_status_offline))
                .append(separator)
                .append(activity.getString(R.string.metadata_current_listeners,
                                           metadata.getCurrentListeners(),
                                           metadata.getUniqueListeners()))
                .append(separator)
                .append(activity.getString(R.string.metadata_peak_listeners,
                                           metadata.getPeakListeners()))
                .append(separator)
                .append(activity.getString(R.string.metadata_max_listeners,
                                           metadata.getMaxListeners()))
                .append(separator)
                .append(activity.getString(R.string.metadata_bitrate,
                                           metadata.getBitrate()))
                .toString();
        }
        else {
            activity.trackInfoTitle = item.getTitle();
            activity.trackInfoShoutcast = "";
        }

        // Artist, album and year are blanked here, so onPrepareDialog hides those rows for items
        // filled by this method.
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoDescription = item.getDescription();
    }

    static boolean seekBarRefreshEnabled() {
        return true;
    }

    /* True if a cached copy of the given URL exists */
    static boolean isCached(Audio63251 activity, String url) {
        // An unbound cache service or a null or empty URL gives false before the file path is
        // checked.
        return activity.audioCacheService != null && url != null && url.length() > 0 &&
            new File(activity.audioCacheService.getFilePath(url)).exists();
    }

    /**
     * Static entry point so package code can reach the private updateTrackInfo.
     */
    static void postTrackInfo(Audio63251 activity, AudioItem item, StreamMetadata metadata) {
        activity.updateTrackInfo(item, metadata);
    }

    /* Hands the playlist to the audio service, keeping the service's current track selected */
    static void syncServicePlaylist(Audio63251 activity, Playlist p) {
        if (activity.audioService != null && p != null) {
            Playlist ap;

            ap = activity.audioService.getPlaylist();

            if (ap != null) {
                // If the service's list is not the same as the activity's, the index is copied
                // only when it matches p. The service's index is kept when it still points at the
                // playing item; otherwise the playing item is looked up in p by identity, then by
                // URI. Example: service index 3 holds X but Y plays, and Y sits at index 5 in p,
                // so p's index becomes 5.
                Playlist.validate();

                if (!ap.sameAs(activity.playlist)) {
                    int position;

                    if (!ap.matches(p)) {
                        // Returning here also skips setPlaylist, so a service busy with an
                        // unrelated list keeps it.
                        return;
                    }

                    position = ap.getCurrentIndex();

                    if (position == -1 ||
                        !AudioItem.isSame(
                                ap.getItem(position),
                                activity.audioService.getCurrentItem())) {
                        AudioItem item;

                        item = activity.audioService.getCurrentItem();
                        position = -1;

                        if (item != null) {
                            position = p.indexOf(item);

                            if (position == -1) {
                                position =
                                    p.indexOfUri(item.getUri());
                            }
                        }
                    }

                    if (p.isValidIndex(position)) {
                        p.setCurrentIndex(position);
                    }
                }

                // Reached when the service's list is the same as the activity's or matches p, so p
                // shows the service's player state.
                p.setPlayerState(
                    activity.audioService.getState());
            }

            // p then replaces the service's list, including when the service had none.
            activity.audioService.setPlaylist(p);
            activity.audioService.refresh();
        }
    }

    /**
     * Static entry point to the private updatePlayPauseButtons for the receivers.
     */
    static void setPlayingState(Audio63251 activity, boolean isPlaying) {
        activity.updatePlayPauseButtons(isPlaying);
    }

    static boolean seekBarDebugEnabled() {
        return false;
    }

    static boolean isNewUrl(Audio63251 activity, String url) {
        return activity.isDifferentFromLast(url);
    }

    static boolean nowPlayingTextEnabled() {
        return true;
    }

    /**
     * Resets the dialog scroll offset and returns the value just stored.
     */
    static int resetTrackInfoScroll(Audio63251 activity) {
        activity.trackInfoScrollY = 0;
        return 0;
    }

    static boolean audioCacheEventsEnabled() {
        return false;
    }

    /**
     * Clears the pending info item and returns null, the value just stored.
     */
    static AudioItem clearTrackInfoItem(Audio63251 activity) {
        activity.trackInfoItem = null;
        return null;
    }

    static TrackInfoTask clearTrackInfoTask(Audio63251 activity) {
        activity.trackInfoTask = null;
        return null;
    }

    /**
     * Same steps as the receiver's Playing and Preparing branches: stop the ticker and leave the
     * time visible.
     */
    static void stopBlinking(Audio63251 activity) {
        if (activity.progressTimer != null && activity.currentTimeView != null) {
            activity.progressTimer.stop();
            activity.currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same steps as the receiver's Stopped branch; the seek bar is looked up again if onStop
     * cleared it.
     */
    static void resetProgress(Audio63251 activity) {
        if (activity.seekBar == null) {
            activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
        }
        if (activity.seekBar != null) {
            activity.seekBar.setProgress(0);
        }
        activity.setCurrentTimeText("0:00");
    }

    static void startBlinking(Audio63251 activity) {
        if (activity.progressTimer != null) {
            activity.progressTimer.start();
        }
    }

    /**
     * Reads both modes from preferences, so the icons follow the stored choices rather than the
     * playlist's own fields.
     */
    static void updateModeIcons(Audio63251 activity) {
        activity.updateShuffleIcon(activity.getPlaylistMode());
        activity.updateRepeatIcon(activity.getRepeatMode());
    }

    /**
     * Plays index 0 through playTrackAt, with the same service and bind handling.
     */
    static void playFirstTrack(Audio63251 activity) {
        activity.playTrackAt(0);
    }

    /**
     * Clears the one-shot initial-seek flag and returns false, the value just stored.
     */
    static boolean clearPendingInitialSeek(Audio63251 activity) {
        activity.pendingInitialSeek = false;
        return false;
    }

    static PlaylistLoader clearLoaderTask(Audio63251 activity) {
        activity.loaderTask = null;
        return null;
    }
}
