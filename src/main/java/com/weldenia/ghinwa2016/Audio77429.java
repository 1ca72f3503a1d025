/*
 * Runs the audio screen: a list of the playlist's tracks above playback controls. It works with a
 * bound AudioService, an optional AudioCacheService, and a playlist manager service that loads,
 * expands and saves the playlist as a JSON file. onCreate either builds the playlist from resource
 * arrays or asks the manager for it, and the receivers registered in onStart push the resulting
 * playlist, the player state and the position back into this activity. The activity and the
 * service each hold a Playlist, and matches decides whether the service is playing this screen's
 * list; most controls and updates branch on that. Shuffle and repeat modes are stored in shared
 * preferences and copied to both sides.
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
 * Audio player screen showing the track list and the playback controls.
 */
public class Audio77429 extends SherlockListActivity implements View.OnClickListener
{

    /**
     * Ringtone, notification, alarm and share flags gate the matching context-menu entries, both
     * when the menu is built and when an entry is selected. None of them is reassigned in this
     * class.
     */
    private boolean ringtoneEnabled  = true;

    private boolean notificationEnabled  = true;

    private boolean alarmEnabled = true;

    private boolean shareEnabled = true;

    /**
     * When this is false, onCreateOptionsMenu removes the share item instead of wiring a
     * ShareActionProvider to it.
     */
    private boolean shareMenuEnabled = true;


    static boolean sFirstRun = true;
    /**
     * Stays -1 until onCreate reads the rotation of the default display.
     */
    private int displayRotation = -1;

    /**
     * Static, so it is shared by all instances; onCreate asks it whether the action bar shows
     * home-as-up.
     */
    private static HomeAsUpChecker homeAsUpChecker = new HomeAsUpChecker();

    /** Current audio track title */
    String statusText;

    /** Current track information dialog controls */
    private View trackInfoView;

    /** Current track information (for configuration changes) */
    boolean showingTrackInfo;

    /** Scroll position of track description view */
    int trackInfoScrollY;

    /** Current track information (for configuration changes) */
    String trackInfoTitle;
    /**
     * The album, artist, year, stream and description texts are read by onPrepareDialog. A null or
     * empty value hides that row's heading, divider and text, and all of them are saved and
     * restored across recreation.
     */
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    /** Item whose info is pending display */
    AudioItem pendingItem;

    /** AsyncTask used to grab track information */
    TrackInfoTask pendingTask;

    /** Last bad HTML source (to avoid repeat failed fetches) */
    volatile String lastBadHtml;


    /** Background image view (needed so resources can be released) */
    private ImageView backgroundImage;

    /** Background task cancelled when the activity stops */
    private CacheStateUpdateTask metadataTask;

    /** Seek bar cooperation with runnable */
    SeekBar seekBar;

    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Looked up lazily by setCurrentTimeText; showCurrentTime does nothing while this is still
     * null.
     */
    TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;

    /** Background service that keeps music playing */
    AudioService audioService;
    /**
     * Created and registered in onStart only while null, and set back to null after unregistering
     * in onStop, so at most one registration exists at a time.
     */
    private Audio77429$AudioServiceReceiver audioServiceReceiver;


    /**
     * True when the track arrays describe an expandable playlist. In that case the playlist comes
     * from the playlist manager, and onStop and onRestart talk to the manager.
     */
    private boolean playlistExpandable;

    PlaylistLoader playlistLoader;

    /** Playlist displayed in list */
    Playlist playlist;

    /** Receiver used to handle new/expired playlists */
    private Audio77429$PlaylistManagerReceiver playlistReceiver;

    /** Receiver used to handle "set as ringtone" broadcasts */
    private Audio77429$SetRingtoneReceiver ringtoneReceiver;

    /**
     * Refresh menu item. It is null before the menu is built or when refresh is removed, and then
     * progress requests are deferred through progressPending.
     */
    private MenuItem refreshMenuItem;
    /**
     * Set when showProgressAction runs before the refresh item exists; onCreateOptionsMenu then
     * shows the spinner. The flag is saved across configuration changes.
     */
    private boolean progressPending;
    /**
     * Decides whether the refresh item stays in the options menu; it is set when the playlist is
     * expandable.
     */
    private boolean refreshNeeded;

    /** If set, the first track is played once the list adapter has been updated */
    boolean needsListRefresh;

    private boolean paused;

    /**
     * Added to adapter positions to turn them into playlist indices in the click and context-menu
     * handlers.
     */
    private int listOffset;

    /** Last theme color */
    int lastThemeColor = -1;

    /** Streaming mode from the podcast preferences */
    private StreamType streamingMode = StreamType.STREAM;

    /** Visibility blinker for play/pause buttons and current time display */
    ProgressTicker controls = new ProgressTicker(new VisibilityBlinkRunnable(this));

    /** Toast reused for short messages */
    private Toast toast = null;

    /** True if connected to the audio service. */
    boolean connected = false;

    /** True if we've requested a connection to service. */
    private boolean bindRequested = false;

    boolean playRequested = false;

    /** Resources used to save and restore playlist list view scroll position */
    private static final String LIST_STATE_KEY = "listState";
    /**
     * Filled by onRestoreInstanceState and onSaveInstanceState, applied once in onResume and then
     * cleared.
     */
    private Parcelable listState;

    /** Handler used to post UI updates */
    private final Handler handler = new Handler();

    /**
     * Dialog ids for showDialog and onCreateDialog. Preparing PROGRESS_DIALOG starts the metadata
     * fetch whose result later feeds TRACK_INFO_DIALOG.
     */
    private static final int ABOUT_DIALOG = 0;
    private static final int TRACK_INFO_DIALOG = 2;
    private static final int PROGRESS_DIALOG = 3;

    /** Maximum age of a loaded playlist (one day) */
    private static final long PLAYLIST_MAX_AGE_MILLIS = 86400000L;

    /** Runnable used to update the seek bar while playing */
    Runnable progressUpdater = new ProgressUpdateRunnable7(this);

    boolean cacheBound;
    /**
     * Set through cacheConnection. While it is null, downloads and deletions fall back to starting
     * AudioCacheService with an intent, isCached reports false, and cancelling or resetting
     * progress does nothing.
     */
    AudioCacheService cacheService;

    /**
     * Connection to the audio service.
     */
    private ServiceConnection audioConnection = new PlayerServiceConnection8(this);

    /**
     * Connection to the cache service.
     */
    private ServiceConnection cacheConnection = new CacheServiceConnection13(this);

    /**
     * Builds the "listening to" text for a track.
     *
     * @param item track to describe
     *
     * @return text to share
     */
    private String createListeningText(AudioItem item)
    {
        // The text is the title followed by a parenthesised, comma-separated list of whichever of
        // artist, album and year are non-empty, plus the URI when the item shows it. For example,
        // title Song with artist A, no album and year Y gives "Song (A, Y)".
        String text;
        if (item != null)
        {
            text = item.getTitle();
            if ((text != null) && (text.length() > 0))
            {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                boolean hasArtist = (artist != null) && (artist.length() > 0);
                boolean hasAlbum = (album != null) && (album.length() > 0);
                boolean hasYear = (year != null) && (year.length() > 0);
                if (hasArtist || hasAlbum || hasYear)
                {
                    String details = text + " (";
                    if (hasArtist)
                    {
                        details = details + artist;
                        if (hasAlbum)
                        {
                            details = details + ", " + album;
                        }
                        if (hasYear)
                        {
                            details = details + ", " + year;
                        }
                    }
                    else if (hasAlbum)
                    {
                        details = details + album;
                        if (hasYear)
                        {
                            details = details + ", " + year;
                        }
                    }
                    else if (hasYear)
                    {
                        details = details + year;
                    }
                    text = details + ")";
                }
                // Text is non-empty at this point because the title was, so a space always
                // separates it from the URI.
                if (item.showsUri())
                {
                    if (text.length() > 0)
                    {
                        text = text + " ";
                    }
                    text = text + item.getUri();
                }
            }
            else
            {
                // Without a title, the URI alone is used, or empty text when there is no URI
                // either.
                String uri = item.getUri();
                if ((uri != null) && (uri.length() > 0))
                {
                    text = item.getUri();
                }
                else
                {
                    text = "";
                }
            }
        }
        else
        {
            text = "";
        }
        // Every result, including the empty one, is wrapped in the listening_to format string.
        return getString(R.string.listening_to, text);
    }

    /**
     * Asks the ringtone service to use a track as ringtone, notification or alarm sound.
     *
     * @param index index of the track
     * @param type ringtone type (1 ringtone, 2 notification, 4 alarm)
     */
    private void setRingtone(int index, int type)
    {
        // The checks run in order: external storage is mounted, a playlist exists, the index is
        // valid, the item is not a live stream, and for type 1 a phone radio exists. Each failure
        // shows a long toast and starts nothing.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
        {
            if (playlist != null)
            {
                AudioItem item;
                if (playlist.isValidIndex(index))
                {
                    item = playlist.getItem(index);
                }
                else
                {
                    item = null;
                }
                if (item != null)
                {
                    if (item.getMediaType().isLiveStream())
                    {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
                                getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
                    }
                    else if (!isPhoneAvailable() && (type == 1))
                    {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    }
                    else
                    {
                        // The service gets the item, the playlist folder and the type. Its reply
                        // comes back as a RINGTONE_SET or ERROR broadcast to SetRingtoneReceiver.
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.weldenia.ghinwa2016.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.weldenia.ghinwa2016.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("com.weldenia.ghinwa2016.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    }
                }
                else
                {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            }
            else
            {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else
        {
            // getRingtoneTypeName throws for any type other than 1, 2 or 4, so even this failure
            // path needs one of those values.
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
                    getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager to load the saved playlist.
     *
     * @param maxAge maximum age of the saved playlist in milliseconds
     */
    private void refreshPlaylist(long maxAge)
    {
        // The manager's reply arrives as a broadcast to PlaylistManagerReceiver. PLAYLIST_LOADED
        // there installs the playlist, and PLAYLIST_NOT_LOADED leads to expandPlaylist.
        Intent intent = new Intent("com.weldenia.ghinwa2016.Audio77429.PlaylistManager.action.LOAD", null, this,
                Audio77429_PlaylistManager.class);
        intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.FILENAME", "Audio77429_playlist.json");
        intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * Shows the current playlist in the list and restores the list position.
     *
     * @param listView list view
     */
    void updateListAdapter(ListView listView)
    {
        // Does nothing without a list view; in that case needsListRefresh stays set for a later
        // call.
        if (listView != null)
        {
            // The first call creates the PlaylistAdapter; later calls give the new playlist to the
            // same adapter instead of replacing it.
            if (getListAdapter() == null)
            {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio77429));
            }
            else
            {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null)
                {
                    adapter.setPlaylist(playlist);
                }
            }

            // restore list position
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null)
            {
                // Restores the first visible row and its pixel offset, as written by
                // saveListPosition; both default to 0, the top of the list.
                int currentIndex = prefs.getInt("listIndex", 0);
                int currentTop = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(currentIndex, currentTop);
            }

            if (needsListRefresh && (playlist != null) && (audioService != null))
            {
                boolean ourPlaylist = playlist.matches(audioService.getPlaylist());
                // Auto-plays the first track only if the service is idle, or paused on a
                // different playlist; it never interrupts a playing track.
                if (audioService.isIdle() || (audioService.isPaused() && !ourPlaylist))
                {
                    playTrack(0);
                }
                // Cleared whether or not playback started, so each request triggers the auto-play
                // check only once.
                needsListRefresh = false;
            }
        }
    }

    /**
     * Stores the information shown in the track information dialog.
     *
     * @param item track
     * @param metadata stream metadata (may be null)
     */
    void setTrackInfo(AudioItem item, StreamMetadata metadata)
    {
        // item must be non-null because every path reads its title and description.
        // StreamMetadata.empty() is compared by reference, so only that instance counts as having
        // no metadata.
        if ((metadata != null) && (metadata != StreamMetadata.empty()))
        {
            String newline = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0)
            {
                // With a song title, the dialog title becomes the track title, a blank line and
                // then the song: "Radio" and "Song" give "Radio", two line separators, then
                // "Song".
                trackInfoTitle = item.getTitle() + newline + newline + metadata.getSongTitle();
            }
            else
            {
                trackInfoTitle = item.getTitle();
            }
            // Builds five lines joined by the platform line separator: online or offline (online
            // for any non-zero status), current and unique listeners, peak listeners, maximum
            // listeners and bitrate.
            trackInfoShoutcast = new StringBuilder()
                    .append(metadata.getStatus() != 0
                            ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline))
                    .append(newline)
                    .append(getString(R.string.metadata_current_listeners,
                            Integer.valueOf(metadata.getCurrentListeners()),
                            Integer.valueOf(metadata.getUniqueListeners())))
                    .append(newline)
                    .append(getString(R.string.metadata_peak_listeners,
                            Integer.valueOf(metadata.getPeakListeners())))
                    .append(newline)
                    .append(getString(R.string.metadata_max_listeners,
                            Integer.valueOf(metadata.getMaxListeners())))
                    .append(newline)
                    .append(getString(R.string.metadata_bitrate,
                            Integer.valueOf(metadata.getBitrate())))
                    .toString();
        }
        else
        {
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }
        // Artist, album and year are always cleared here, so their dialog rows are hidden and only
        // the title, stream details and description show.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    /**
     * Clears the pending request and posts the display of the track information.
     *
     * @param item track
     * @param metadata stream metadata
     */
    void showTrackInfo(AudioItem item, StreamMetadata metadata)
    {
        // Clearing the pending task and item first means onSaveInstanceState stops writing
        // GettingTrackInfo once a result exists.
        pendingTask = null;
        pendingItem = null;
        if (handler != null)
        {
            // The display itself runs later on the handler's thread, the one that created this
            // activity, so this method can be called from a task callback.
            handler.post(new PlaybackCompletionRunnable(this, item, metadata));
        }
    }

    /**
     * Only SHUFFLE shows the "on" image; SEQUENTIAL and any other mode show "off".
     */
    private void updateShuffleIndicator(PlaylistMode mode)
    {
        ImageView indicator = (ImageView) findViewById(R.id.indicator_shuffle);
        if (indicator != null)
        {
            switch (mode)
            {
                case SEQUENTIAL:
                {
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                }
                case SHUFFLE:
                {
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;
                }
                default:
                {
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                }
            }
        }
    }

    /**
     * Sets the shuffle mode of both playlists and stores it.
     *
     * @param mode new mode
     * @param message message to show (may be null)
     */
    private void setPlaylistMode(PlaylistMode mode, String message)
    {
        // Choosing SHUFFLE reshuffles this screen's playlist on every call, even if it was already
        // shuffled.
        if (playlist != null)
        {
            playlist.setPlaylistMode(mode);
            if (mode == PlaylistMode.SHUFFLE)
            {
                playlist.shuffle();
            }
        }
        Playlist servicePlaylist;
        if (audioService != null)
        {
            servicePlaylist = audioService.getPlaylist();
        }
        else
        {
            servicePlaylist = null;
        }
        if (servicePlaylist != null)
        {
            servicePlaylist.setPlaylistMode(mode);
            // The service's copy gets the mode too, but it is reshuffled only when hasSameOrder
            // says its order differs from the local playlist, or when there is no local playlist.
            if ((mode == PlaylistMode.SHUFFLE) && ((playlist != null) ? !servicePlaylist.hasSameOrder(playlist) : true))
            {
                servicePlaylist.shuffle();
            }
        }
        updateShuffleIndicator(mode);
        // The mode is stored by enum name under PLAYLIST_MODE, and getPlaylistMode reads it back
        // with valueOf. A renamed constant therefore no longer matches stored values, and valueOf
        // throws on an unknown name.
        SharedPreferences prefs = getSharedPreferences("com.weldenia.ghinwa2016.AudioActivity", MODE_PRIVATE);
        if (prefs != null)
        {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null)
            {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        if ((message != null) && (message.length() > 0))
        {
            showToast(message);
        }
    }

    /**
     * Three images stand for off, one track and all tracks; an unknown mode falls back to the off
     * image.
     */
    private void updateRepeatIndicator(RepeatMode mode)
    {
        ImageView indicator = (ImageView) findViewById(R.id.indicator_repeat);
        if (indicator != null)
        {
            switch (mode)
            {
                case OFF:
                {
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
                }
                case ONE_TRACK:
                {
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;
                }
                case ALL_TRACKS:
                {
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;
                }
                default:
                {
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
                }
            }
        }
    }

    /**
     * Sets the repeat mode of the service and the playlist and stores it.
     *
     * @param mode new mode
     * @param message message to show (may be null)
     */
    private void setRepeatMode(RepeatMode mode, String message)
    {
        // Unlike shuffle, repeat is set on the service itself rather than on its playlist copy,
        // and also on this screen's playlist.
        if (audioService != null)
        {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null)
        {
            playlist.setRepeatMode(mode);
        }
        updateRepeatIndicator(mode);
        SharedPreferences prefs = getSharedPreferences("com.weldenia.ghinwa2016.AudioActivity", MODE_PRIVATE);
        if (prefs != null)
        {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null)
            {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if ((message != null) && (message.length() > 0))
        {
            showToast(message);
        }
    }

    /**
     * Shows either the play or the pause button.
     *
     * @param playing true if the player is playing
     */
    void updatePlayPauseButtons(boolean playing)
    {
        // Pause is shown only while playing and only when the service plays this screen's
        // playlist; otherwise play is shown. When both buttons exist, exactly one is visible.
        boolean showPause = playing && isPlayingOurPlaylist();
        if (playButton == null)
        {
            // Both buttons are looked up lazily and cached; a layout without them just skips that
            // part.
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null)
        {
            if (showPause)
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
            if (showPause)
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
     * Checks whether a track is in the cache.
     *
     * @param uri track URI
     *
     * @return true if the cached file exists
     */
    boolean isCached(String uri)
    {
        // Needs a bound cache service and a non-empty URI. The answer is a file-existence check on
        // the path the cache service maps the URI to.
        return (cacheService != null) && (uri != null) && (uri.length() > 0)
                && new File(cacheService.getFilePath(uri)).exists();
    }

    boolean hasNewHtml(String html)
    {
        // False for null and for the last source recorded as bad, so onPrepareDialog does not
        // fetch the same failing stream URI again.
        return (html != null) && !html.equals(lastBadHtml);
    }

    /**
     * Starts playing a track of the playlist.
     *
     * @param index index of the track
     */
    void playTrack(int index)
    {
        if (playlist != null)
        {
            // The index is set on the local playlist before the service takes that playlist, and
            // it is also passed as TRACK_INDEX in the play intent.
            playlist.setCurrentIndex(index);
        }
        // Without a bound service, only the playlist index changes and nothing plays.
        if (((AudioItem) getListAdapter().getItem(index) != null) && (audioService != null))
        {
            audioService.setPlaylist(playlist);
            audioService.refresh();
            // Auto-resume is turned off before the explicit play command is sent.
            audioService.setAutoResume(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.weldenia.ghinwa2016.extra.TRACK_INDEX", index);
            startService(intent);
            // Dropping the cached title view makes updateSeekBar reload the title from the service
            // on its next run.
            trackTitleView = null;
            // If not yet connected, this binds with the same intent; if already connected, the
            // seek bar is refreshed right away.
            if (!connected)
            {
                bindRequested = true;
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            }
            else
            {
                updateSeekBar();
            }
        }
    }

    /**
     * Hands a new playlist to the audio service, keeping the current track if possible.
     *
     * @param newPlaylist new playlist
     */
    void copyPlaylistToService(Playlist newPlaylist)
    {
        if ((audioService != null) && (newPlaylist != null))
        {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null)
            {
                Playlist.validate();
                // When sameAs reports a difference but the service's playlist matches the new one,
                // the current position is carried into newPlaylist. A service playing an unrelated
                // playlist is left alone by the early return.
                if (!servicePlaylist.sameAs(playlist))
                {
                    // if the service plays another playlist, then do nothing
                    if (!servicePlaylist.matches(newPlaylist))
                    {
                        return;
                    }

                    // find the position of the current item in the new playlist
                    int position = servicePlaylist.getCurrentIndex();
                    // The service's index is trusted only if it points at the item actually
                    // playing. Otherwise the current item is looked up in the new playlist, first
                    // as an item and then by URI. For example, index 3 with the playing item now
                    // at 5 gives position 5.
                    if ((position == -1) || !AudioItem.isSame(servicePlaylist.getItem(position),
                            audioService.getCurrentItem()))
                    {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null)
                        {
                            position = newPlaylist.indexOf(currentItem);
                            if (position == -1)
                            {
                                position = newPlaylist.indexOfUri(currentItem.getUri());
                            }
                        }
                        else
                        {
                            position = -1;
                        }
                    }
                    // A position of -1, or one outside the new playlist, leaves newPlaylist's own
                    // current index unchanged.
                    if (newPlaylist.isValidIndex(position))
                    {
                        newPlaylist.setCurrentIndex(position);
                    }
                }
                // The new playlist takes the service's player state whenever the service had a
                // playlist.
                newPlaylist.setPlayerState(audioService.getState());
            }
            // Every path except the early return gives newPlaylist to the service and refreshes
            // it.
            audioService.setPlaylist(newPlaylist);
            audioService.refresh();
        }
    }

    /**
     * One Toast is reused and its text replaced for each message; null or empty messages are
     * ignored.
     */
    private void showToast(String message)
    {
        if ((message != null) && (message.length() > 0))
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
     * Returns the display name of a ringtone type.
     *
     * @param type ringtone type (1 ringtone, 2 notification, 4 alarm)
     *
     * @return display name
     */
    String getRingtoneTypeName(int type)
    {
        String name;
        // The types are the values 1, 2 and 4; any other value throws IllegalArgumentException
        // with the bad type in the message.
        switch (type)
        {
            case 1:
            {
                name = getString(R.string.ringtone);
                break;
            }
            case 2:
            {
                name = getString(R.string.notification_sound);
                break;
            }
            case 4:
            {
                name = getString(R.string.alarm_sound);
                break;
            }
            default:
            {
                throw new IllegalArgumentException("Invalid type: " + type);
            }
        }
        return name;
    }

    /**
     * Same lazy lookup as the other view helpers; if the layout has no time_total view, the text
     * is dropped.
     */
    private void setTotalTimeText(String text)
    {
        if (totalTimeView == null)
        {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null)
        {
            totalTimeView.setText(text);
        }
    }

    final void setCurrentTimeText(String text)
    {
        if (currentTimeView == null)
        {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null)
        {
            currentTimeView.setText(text);
        }
    }

    /**
     * Builds the playlist and asks the playlist manager to expand it.
     */
    final void expandPlaylist()
    {
        // The playlist is built here without tracks, unlike the one in onCreate. The manager
        // instead gets the four resource arrays, the JSON file name and a request to save after
        // expanding.
        Intent intent = new Intent("com.weldenia.ghinwa2016.Audio77429.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Audio77429_PlaylistManager.class);
        Playlist newPlaylist = new PlaylistExpander(this)
            .setName("Audio77429/playlist_469901_499528_77429")
            .setSource(PlaylistSource.AUTOMATIC)
            .setPlaylistMode(getPlaylistMode())
            .setRepeatMode(getRepeatMode())
            .setOwner(getClass().getName())
            .build();
        if (newPlaylist != null)
        {
            // The receiver later reads the result back from this same static slot through
            // getCurrentPlaylist.
            Audio77429_PlaylistManager.setCurrentPlaylist(newPlaylist);
            intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Audio77429_track_files);
            intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Audio77429_track_titles);
            intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Audio77429_track_descriptions);
            intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Audio77429_track_types);
            intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.FILENAME", "Audio77429_playlist.json");
            intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            // The spinner stays until PLAYLIST_EXPANDED arrives or an ERROR broadcast carries the
            // ERROR_EXPANDING status.
            showProgressAction();
        }
        else
        {
            // If building fails, the list is refreshed with whatever playlist is already held.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateListAdapter(getListView());
        }
    }

    final void setTrackTitle(String text)
    {
        // statusText is kept even when the view is missing, because onSaveInstanceState saves it
        // and the receiver compares it with the no-track text.
        statusText = text;
        if (trackTitleView == null)
        {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null)
        {
            trackTitleView.setText(text);
        }
    }

    /**
     * Returns the stored repeat mode.
     *
     * @return repeat mode
     */
    final RepeatMode getRepeatMode()
    {
        RepeatMode mode = null;
        SharedPreferences prefs = getSharedPreferences("com.weldenia.ghinwa2016.AudioActivity", MODE_PRIVATE);
        if (prefs != null)
        {
            // Preferences win here: a missing key gives OFF, so the fallbacks below run only when
            // getSharedPreferences returns null. A stored name that is not a RepeatMode constant
            // makes valueOf throw.
            mode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
        }
        if (mode == null)
        {
            if (playlist != null)
            {
                mode = playlist.getRepeatMode();
            }
            else if (audioService != null)
            {
                mode = audioService.getRepeatMode();
            }
            else
            {
                mode = RepeatMode.OFF;
            }
        }
        return mode;
    }

    /**
     * Returns the stored shuffle mode.
     *
     * @return shuffle mode
     */
    final PlaylistMode getPlaylistMode()
    {
        PlaylistMode mode = null;
        SharedPreferences prefs = getSharedPreferences("com.weldenia.ghinwa2016.AudioActivity", MODE_PRIVATE);
        if (prefs != null)
        {
            // Same lookup as getRepeatMode, with SEQUENTIAL as the default when the key is
            // missing.
            mode = PlaylistMode.valueOf(prefs.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));
        }
        if (mode == null)
        {
            if (playlist != null)
            {
                mode = playlist.getPlaylistMode();
            }
            else if (audioService != null)
            {
                mode = audioService.getPlaylistMode();
            }
            else
            {
                mode = PlaylistMode.SEQUENTIAL;
            }
        }
        return mode;
    }

    /**
     * Stores the list position and the playlist state.
     */
    private void saveListPosition()
    {
        int currentIndex = getListView().getFirstVisiblePosition();
        View firstChild = getListView().getChildAt(0);
        // Saves the first visible row and its top offset, with 0 for an empty list. For example,
        // row 12 scrolled 30 pixels up is stored as 12 and -30.
        int currentTop = (firstChild == null) ? 0 : firstChild.getTop();
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null)
        {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null)
            {
                editor.putInt("listIndex", currentIndex);
                editor.putInt("listTop", currentTop);
                if (playlist != null)
                {
                    // The player state name and the current index are written too, but only when a
                    // playlist exists.
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * @return true if the audio service plays the playlist of this activity
     */
    final boolean isPlayingOurPlaylist()
    {
        // The main guard used by the receivers and the controls; it is false whenever the service
        // or the playlist is null.
        return (audioService != null) && (playlist != null) && playlist.matches(audioService.getPlaylist());
    }

    /**
     * Stops blinking and shows the current time.
     */
    void showCurrentTime()
    {
        // Needs both the blinker and the time view, and the view is only known after
        // setCurrentTimeText has looked it up.
        if ((controls != null) && (currentTimeView != null))
        {
            controls.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    private boolean isPhoneAvailable()
    {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // A phone is assumed when no TelephonyManager is returned; only PHONE_TYPE_NONE, such as
        // on a device without a radio, counts as no phone.
        return (telephonyManager == null) || (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    /**
     * Creates the intent used to share what is playing.
     *
     * @return share intent
     */
    private Intent createShareIntent()
    {
        String text = "";
        // Prefers what the service is playing. The now-playing text is skipped when it equals the
        // no-track placeholder, and the item's URI is appended when the item shows it.
        if ((audioService != null) && audioService.hasTrack())
        {
            String nowPlaying = audioService.getNowPlayingText();
            if ((nowPlaying != null) && (nowPlaying.length() > 0) && !nowPlaying.equals(getString(R.string.no_track)))
            {
                text = getString(R.string.listening_to, nowPlaying);
            }
            AudioItem item = audioService.getCurrentItem();
            if ((item != null) && item.showsUri())
            {
                if (text.length() > 0)
                {
                    text = text + " ";
                }
                text = text + item.getUri();
            }
        }
        else if ((playlist != null) && (playlist.getCurrentIndex() != -1))
        {
            text = createListeningText(playlist.getCurrentItem());
        }
        // Empty text becomes a listening_to message naming the theme, so the shared text is never
        // empty.
        String shareText = (text.length() == 0)
                ? getString(R.string.listening_to, ThemeHelper.getThemeName(this, lastThemeColor))
                : text;
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, shareText);
        return intent;
    }

    private void showProgressAction()
    {
        if (refreshMenuItem != null)
        {
            // Replaces the refresh icon with an indeterminate progress view until
            // hideProgressAction clears it.
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        }
        else
        {
            // show progress once the menu item exists
            progressPending = true;
        }
    }

    /**
     * Resets the seek bar and the current time.
     */
    void resetSeekBar()
    {
        if (seekBar == null)
        {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null)
        {
            // Used for the Stopped state; the total-time text is not touched.
            seekBar.setProgress(0);
        }
        setCurrentTimeText("0:00");
    }

    final void hideProgressAction()
    {
        if (refreshMenuItem != null)
        {
            refreshMenuItem.setActionView(null);
        }
        // progressPending is cleared too, so a menu built later does not start the spinner again.
        progressPending = false;
    }

    /**
     * Updates the seek bar, time displays and buttons from the audio service.
     */
    final void updateSeekBar()
    {
        // The seek bar is always looked up again rather than taken from the field, because onStop
        // sets the field to null.
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null)
        {
            // The seek bar is enabled only when the service plays this screen's playlist.
            if ((audioService != null) && isPlayingOurPlaylist())
            {
                seekBar.setEnabled(true);
                if (audioService.hasTrack())
                {
                    // The maximum is the track duration, so progress values are positions in the
                    // same units as the duration.
                    seekBar.setMax(audioService.getDuration());
                    if (trackTitleView == null)
                    {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int position = audioService.getPosition();
                    // -1 means the position or duration is unknown, and either shows as 0:00.
                    if (position != -1)
                    {
                        seekBar.setProgress(position);
                        setCurrentTimeText(TimeFormatter.format(position));
                    }
                    else
                    {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }
                    int duration = audioService.getDuration();
                    if (duration != -1)
                    {
                        setTotalTimeText(TimeFormatter.format(duration));
                    }
                    else
                    {
                        setTotalTimeText("0:00");
                    }
                    if (audioService.isPlaying())
                    {
                        // While playing, progressUpdater runs one second later on the seek bar's
                        // message queue; when paused or stopped, nothing is scheduled.
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                }
                else
                {
                    seekBar.setProgress(0);
                }
                // Every call attaches a new listener, replacing the previous one.
                seekBar.setOnSeekBarChangeListener(new SeekBarProgressListener(this));
                updatePlayPauseButtons(audioService.isPlaying());
            }
            else
            {
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * Asks the playlist manager to save the playlist.
     */
    final void savePlaylist()
    {
        Intent intent = new Intent("com.weldenia.ghinwa2016.Audio77429.PlaylistManager.action.SAVE", null, this,
                Audio77429_PlaylistManager.class);
        intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.FILENAME", "Audio77429_playlist.json");
        // This screen's playlist is put in the static current-playlist slot before the SAVE
        // request is started.
        Audio77429_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    void blinkControls()
    {
        if (controls != null)
        {
            // Starts the ProgressTicker around VisibilityBlinkRunnable; showCurrentTime stops it.
            controls.start();
        }
    }

    void updateModeIndicators()
    {
        // Both modes are read from preferences, so the indicators follow the stored values rather
        // than the playlist's own.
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
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null)
        {
            stub.setLayoutResource(R.layout.music_controls);
            // An inflated id of -1 makes the ViewStub leave the inflated layout's own id
            // unchanged.
            stub.setInflatedId(-1);
            View controlsView = stub.inflate();

            // If inflation yields nothing, the stub is hidden and the control lookups below find
            // nothing.
            if (controlsView == null)
            {
                stub.setVisibility(View.GONE);
            }
            else
            {
                TextView textView = (TextView) controlsView.findViewById(R.id.track_title);
                if (textView != null)
                {
                    try
                    {
                        // ColorParser.parseColor throws on a bad color; the title then keeps its
                        // layout color.
                        textView.setTextColor(ColorParser.parseColor("#bebebe"));
                    }
                    catch (IllegalArgumentException iae)
                    {
                    }
                }
            }
        }

        // Each control is optional; a missing view simply gets no click listener.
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

        View shuffleIndicator = findViewById(R.id.indicator_shuffle_box);
        if (shuffleIndicator != null)
        {
            shuffleIndicator.setOnClickListener(this);
        }

        View repeatIndicator = findViewById(R.id.indicator_repeat_box);
        if (repeatIndicator != null)
        {
            repeatIndicator.setOnClickListener(this);
        }

        // The theme is read once, and lastThemeColor keeps that value for the share text and
        // action bar updates.
        if (lastThemeColor == -1)
        {
            lastThemeColor = ThemeHelper.getThemeId(this);
        }

        ActionBar bar = getSupportActionBar();
        if (bar != null)
        {
            ThemeHelper.setupActionBar(bar, false, homeAsUpChecker.shouldUseHomeAsUp(this, "classic"));
            ThemeHelper.applyTheme(this, bar, lastThemeColor);
        }

        ListView listView = getListView();
        // Long presses on list rows open the menu built in onCreateContextMenu.
        registerForContextMenu(listView);

        // load background image
        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null)
        {
            ImageLoader.setImage(backgroundImage, getResources(), R.drawable.audio77429_background_image);
        }

        // restore state
        boolean needFreshMetadata;
        // After recreation, the track-info fields, title, menu flags and expandable flag come back
        // from the bundle written in onSaveInstanceState.
        if (savedInstanceState != null)
        {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            String debugMessage = "got mLastBad7Html: " + lastBadHtml;
            pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
            // Fresh metadata is wanted when a track-info fetch was pending or its dialog was open.
            needFreshMetadata = (pendingItem != null) ? true : showingTrackInfo;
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
            progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            refreshNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        else
        {
            needFreshMetadata = false;
        }

        needsListRefresh = false;
        // If the manager is already loading or expanding, no new request is made here; only the
        // refresh flag and the spinner are set up.
        if (!Audio77429_PlaylistManager.isLoadingOrExpanding(this))
        {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio77429_track_types, R.array.Audio77429_track_files);
            if (playlistExpandable)
            {
                refreshNeeded = true;
                long maxAge;
                // Normally a saved playlist up to one day old is accepted. With track info open or
                // pending, maxAge is 0.
                if (!showingTrackInfo && !needFreshMetadata)
                {
                    maxAge = PLAYLIST_MAX_AGE_MILLIS;
                }
                else
                {
                    maxAge = 0L;
                }
                refreshPlaylist(maxAge);
            }
            else
            {
                // load playlist
                playlist = new PlaylistExpander(this)
                    .setName("Audio77429/playlist_469901_499528_77429")
                    .setTracks(this, R.array.Audio77429_track_files, R.array.Audio77429_track_titles,
                            R.array.Audio77429_track_descriptions, R.array.Audio77429_track_types)
                    .setSource(PlaylistSource.AUTOMATIC)
                    .setPlaylistMode(getPlaylistMode())
                    .setRepeatMode(getRepeatMode())
                    .setOwner(getClass().getName())
                    .build();
                // A non-expandable playlist is built straight from the resource arrays and shown
                // at once.
                updateListAdapter(listView);
            }
        }
        else
        {
            // Without a saved bundle, the flags are computed here because nothing restored them.
            if (savedInstanceState == null)
            {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audio77429_track_types, R.array.Audio77429_track_files);
                refreshNeeded = playlistExpandable;
            }
            // Only expansion shows the spinner; a plain load does not.
            if (Audio77429_PlaylistManager.isExpanding(this))
            {
                showProgressAction();
            }
        }

        // change the volume controls from the ringer to music
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityHooks.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));

        WindowHelper.apply(this);

        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null)
        {
            displayRotation = display.getRotation();
        }
    }

    /**
     * Handles clicks on the playback controls and mode indicators.
     *
     * @param v clicked view
     */
    @Override
    public void onClick(View v)
    {
        if (v != null)
        {
            int id = v.getId();

            // Play first gives this screen's playlist to the service, so pressing play switches
            // the service to this list at its current index, or 0 without a playlist.
            if (id == R.id.play)
            {
                if (audioService != null)
                {
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
                    Intent i = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    int index = (playlist != null ? playlist.getCurrentIndex() : 0);
                    i.putExtra("com.weldenia.ghinwa2016.extra.TRACK_INDEX", index);
                    i.putExtra("com.weldenia.ghinwa2016.extra.PLAYER_TYPE", 0);
                    startService(i);
                }
            }
            else if (id == R.id.pause)
            {
                if (audioService != null)
                {
                    Intent i = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(i);
                }
            }
            else if (id == R.id.stop)
            {
                if (audioService != null)
                {
                    Intent i = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(i);
                }
            }
            else if (id == R.id.prev)
            {
                // Previous and next go to the service when it plays this list. Otherwise they only
                // move the local index and redraw the rows, without starting playback.
                if (isPlayingOurPlaylist())
                {
                    Intent i = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(i);
                }
                else
                {
                    if (playlist != null)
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
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            }
            else if (id == R.id.next)
            {
                if (isPlayingOurPlaylist())
                {
                    Intent i = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(i);
                }
                else
                {
                    if (playlist != null)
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
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            }
            else if (id == R.id.indicator_shuffle_box)
            {
                // Shuffle toggles between the two modes, and any mode other than SEQUENTIAL counts
                // as on.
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
                RepeatMode repeatMode = getRepeatMode();
                // Repeat cycles OFF, then ONE_TRACK, then ALL_TRACKS, then back to OFF, showing a
                // toast for each new mode.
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
                    {
                        break;
                    }
                }
            }
        }
    }

    /**
     * Handles a selection in the context menu of a list item.
     *
     * @param item selected menu item
     *
     * @return true if handled
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item)
    {
        int itemId = item.getItemId();
        boolean handled;
        // Items carry the adapter position as their id and the action as their group; an id of -1
        // goes to the superclass.
        if (itemId != -1)
        {
            // For example, with listOffset 0, the fourth row (id 3) gives playlist index 3.
            int index = listOffset + itemId;
            switch (item.getGroupId())
            {
                // Groups 1, 2 and 3 are the ringtone, notification and alarm entries added in
                // onCreateContextMenu, and they map to types 1, 2 and 4.
                case 1:
                {
                    if (ringtoneEnabled)
                    {
                        setRingtone(index, 1);
                    }
                    break;
                }
                case 2:
                {
                    if (notificationEnabled)
                    {
                        setRingtone(index, 2);
                    }
                    break;
                }
                case 3:
                {
                    if (alarmEnabled)
                    {
                        setRingtone(index, 4);
                    }
                    break;
                }
                case 4:
                {
                    // Share builds the same kind of listening text as createShareIntent, but for
                    // the selected row, and starts ACTION_SEND directly.
                    if (shareEnabled)
                    {
                        Intent intent;
                        if (playlist != null)
                        {
                            AudioItem selected = playlist.getItem(index);
                            if (selected != null)
                            {
                                String text = createListeningText(selected);
                                String shareText = (text.length() == 0)
                                        ? getString(R.string.listening_to, ThemeHelper.getThemeName(this, lastThemeColor))
                                        : text;
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, shareText);
                            }
                            else
                            {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                                intent = null;
                            }
                        }
                        else
                        {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                            intent = null;
                        }
                        if (intent != null)
                        {
                            startActivity(intent);
                        }
                    }
                    break;
                }
                case 6:
                {
                    if (playlist != null)
                    {
                        AudioItem selected = playlist.getItem(index);
                        if (selected != null)
                        {
                            selected.getMediaType().isLiveStream();
                            // For track info, the selected item is stored and the progress dialog
                            // is shown; onPrepareDialog for that dialog starts the metadata fetch.
                            pendingItem = selected;
                            showDialog(PROGRESS_DIALOG);
                        }
                    }
                    break;
                }
                case 11:
                case 12:
                {
                    // download the track, playing it afterwards for group 11
                    boolean autoplay = (item.getGroupId() == 11);
                    if (playlist != null)
                    {
                        AudioItem selected = playlist.getItem(index);
                        // A download needs a downloadable item that is not a live stream. Without
                        // a bound cache service, the request goes to AudioCacheService as a
                        // DOWNLOAD intent.
                        if ((selected != null) && selected.isDownloadable() && !selected.getMediaType().isLiveStream())
                        {
                            if (cacheService != null)
                            {
                                cacheService.startDownload(selected.getUri(), false, autoplay);
                            }
                            else
                            {
                                Intent intent = new Intent("com.weldenia.ghinwa2016.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.weldenia.ghinwa2016.extra.FROM_URI", selected.getUri());
                                intent.putExtra("com.weldenia.ghinwa2016.extra.AUTOPLAY", autoplay);
                                startService(intent);
                            }
                        }
                    }
                    break;
                }
                case 13:
                {
                    // Cancelling needs the bound cache service; there is no intent fallback.
                    if ((playlist != null) && (cacheService != null))
                    {
                        AudioItem selected = playlist.getItem(index);
                        if (selected != null)
                        {
                            cacheService.cancelDownload(selected.getUri());
                        }
                    }
                    break;
                }
                case 14:
                {
                    playTrack(index);
                    break;
                }
                case 15:
                {
                    playTrack(index);
                    break;
                }
                case 16:
                {
                    // Pause and stop act only when the row is the current track of the playlist
                    // the service is playing.
                    if ((audioService != null) && (playlist != null)
                            && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index))
                    {
                        audioService.refresh();
                        audioService.setAutoResume(false);
                        startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                    }
                    break;
                }
                case 17:
                {
                    if ((audioService != null) && (playlist != null)
                            && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index))
                    {
                        audioService.refresh();
                        audioService.setAutoResume(false);
                        startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                    }
                    break;
                }
                case 18:
                {
                    if ((audioService != null) && (playlist != null))
                    {
                        boolean changed;
                        // Rewinding the current track seeks to 0 and resets its cached progress.
                        // Any other row only has its stored progress reset, which needs the cache
                        // service.
                        if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index))
                        {
                            audioService.refresh();
                            audioService.setAutoResume(false);
                            audioService.seekTo(0);
                            if (cacheService != null)
                            {
                                cacheService.setProgress(playlist.getUri(index), 0);
                            }
                            changed = true;
                        }
                        else if (cacheService != null)
                        {
                            cacheService.setProgress(playlist.getUri(index), 0);
                            changed = true;
                        }
                        else
                        {
                            changed = false;
                        }
                        // The rows are redrawn only if something was reset.
                        if (changed)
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
                        AudioItem selected = playlist.getItem(index);
                        if (selected != null)
                        {
                            // Deleting uses the bound cache service, or else a DELETE intent to
                            // AudioCacheService.
                            if (cacheService != null)
                            {
                                cacheService.deleteCachedFile(selected.getUri());
                            }
                            else
                            {
                                Intent intent = new Intent("com.weldenia.ghinwa2016.AudioCache.action.DELETE", null,
                                        getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.weldenia.ghinwa2016.extra.FROM_URI", selected.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;
                }
                default:
                {
                    // Unknown groups return the superclass result directly and skip handled =
                    // true.
                    return super.onContextItemSelected(item);
                }
            }
            handled = true;
        }
        else
        {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    /**
     * Creates the context menu for an item in the list.
     *
     * @param menu context menu
     * @param v the item view
     * @param menuInfo context menu information
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // The menu item id stores the raw adapter position, and listOffset is added again when the
        // item is selected.
        int position = info.position + listOffset;
        // Rows outside the playlist get no menu items at all.
        if ((playlist != null) && playlist.isValidIndex(position))
        {
            AudioItem item = playlist.getItem(position);
            if (item != null)
            {
                menu.setHeaderTitle(item.getTitle());
                // Track info is offered only for a real item; a null item still gets a generic
                // header and the other entries.
                menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
            }
            else
            {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // only show ringtone option if phone is available
            if (ringtoneEnabled && isPhoneAvailable())
            {
                menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled)
            {
                menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled)
            {
                menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled)
            {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Creates one of the dialogs.
     *
     * @param id ID of dialog to create
     *
     * @return specified dialog
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog;
        switch (id)
        {
            case ABOUT_DIALOG:
            {
                dialog = AboutDialog.createAboutDialog(this);
                break;
            }
            case TRACK_INFO_DIALOG:
            {
                LayoutInflater factory = LayoutInflater.from(this);
                // The inflated view is kept in trackInfoView so onPrepareDialog can fill it and
                // onSaveInstanceState can read its scroll position.
                trackInfoView = factory.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.track_info_dialog_title)
                    .setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new ResetFlagOnClickListener(this))
                    .setOnCancelListener(new ResetFlagOnCancelListener(this))
                    .create();
                break;
            }
            case PROGRESS_DIALOG:
            {
                // An indeterminate spinner with the getting_track_info message; cancelling it goes
                // to a listener that is given this activity.
                ProgressDialog loadingDialog = new ProgressDialog(this);
                dialog = loadingDialog;
                loadingDialog.setMessage(getString(R.string.getting_track_info));
                loadingDialog.setIndeterminate(true);
                loadingDialog.setOnCancelListener(new CancelTaskOnCancelListener(this));
                break;
            }
            default:
            {
                dialog = super.onCreateDialog(id);
            }
        }
        return dialog;
    }

    /**
     * Creates the options menu.
     *
     * @param menu options menu
     *
     * @return result of the superclass
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getSupportMenuInflater();
        // The audio menu is inflated before the default menu, so the share item is handled before
        // refresh.
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        if (shareMenuEnabled)
        {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null)
            {
                ShareActionProvider shareActionProvider
                    = (ShareActionProvider) shareItem.getActionProvider();
                if (shareActionProvider != null)
                {
                    // The provider keeps its history in share_history.xml. The intent is built
                    // now, so it reflects what is playing when the menu is created.
                    shareActionProvider.setShareHistoryFileName("share_history.xml");
                    Intent shareIntent = createShareIntent();
                    shareActionProvider.setShareIntent(shareIntent);
                }
            }
        }
        else
        {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);

        // The refresh item stays only when refreshNeeded is set, and a progress request made
        // before the menu existed is applied here.
        if (refreshNeeded)
        {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressPending)
            {
                showProgressAction();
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
     * Cancels the track information task and releases resources.
     */
    @Override
    protected void onDestroy()
    {
        ActivityHooks.onDestroy(this);

        super.onDestroy();
        AudioService service = audioService;
        // An unfinished info task is cancelled with interruption allowed. The service reference is
        // then dropped, and the background image's drawables are cleared.
        if (pendingTask != null)
        {
            pendingTask.cancel(true);
            pendingTask = null;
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
     * Plays the selected track.
     *
     * @param l not used
     * @param v not used
     * @param index index of selected track
     * @param id not used
     */
    @Override
    protected void onListItemClick(ListView l, View v, int index, long id)
    {
        // get new position and start playing track
        int trackIndex = listOffset + index;
        // Negative indices, which only a negative listOffset can produce, are ignored.
        if (trackIndex >= 0)
        {
            playTrack(trackIndex);
        }
        super.onListItemClick(l, v, index, id);
    }

    /**
     * Handles menu selection.
     *
     * @param item selected menu item
     *
     * @return true if the selection was handled
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled;
        int menuId = item.getItemId();
        switch (menuId)
        {
            case R.id.stop:
            {
                if (audioService != null)
                {
                    Intent intent = new Intent(audioService.getStopAction(), null, this,
                            audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;
            }
            case R.id.refresh:
            {
                saveListPosition();
                expandPlaylist();
                handled = true;
                break;
            }
            case R.id.share:
            {
                Intent intent = createShareIntent();
                startActivity(intent);
                handled = true;
                break;
            }
            // The shuffle items report unhandled after setting the mode, so ThemeHelper and the
            // superclass still see them.
            case R.id.shuffle_mode_on:
            {
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                handled = false;
                break;
            }
            case R.id.shuffle_mode_off:
            {
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                handled = false;
                break;
            }
            case R.id.repeat_mode_off:
            {
                // The repeat items need a playlist; without one they fall through to the other
                // handlers.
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
            }
            case R.id.repeat_mode_single:
            {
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
            }
            case R.id.repeat_mode_all:
            {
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
            }
            case R.id.goto_current_track:
            {
                if (playlist != null)
                {
                    AudioService service = audioService;
                    // Selects the row whose URI matches the service's current item and returns at
                    // once, which skips the toast below.
                    if (isPlayingOurPlaylist() && service.getCurrentItem() != null)
                    {
                        getListView().setSelection(playlist.indexOfUri(service.getCurrentItem().getUri()));
                        return true;
                    }
                }
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            }
            default:
            {
                handled = false;
                break;
            }
        }
        // Unhandled items go to ThemeHelper next and then to the superclass.
        return handled || ThemeHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
    }

    /**
     * Saves the list position.
     */
    @Override
    protected void onPause()
    {
        ActivityHooks.onPause(this);
        super.onPause();
        // The list position is saved on every pause so that updateListAdapter can restore it.
        saveListPosition();
        paused = false;
    }

    /**
     * Called when user is about to see the track information or progress dialog.
     *
     * @param id ID of dialog to prepare
     * @param dialog specified dialog
     */
    @SuppressWarnings("deprecation")
    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);
        if (id == TRACK_INFO_DIALOG)
        {
            // Track info is filled only while showingTrackInfo is set; an empty title shows the
            // track_has_no_title text.
            if (showingTrackInfo && (trackInfoView != null))
            {
                TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleText != null)
                {
                    if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0))
                    {
                        titleText.setText(trackInfoTitle);
                    }
                    else
                    {
                        titleText.setText(getString(R.string.track_has_no_title));
                    }
                }

                View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                // Artist, album, year, stream details and description follow one pattern: the
                // heading, divider and text are shown together for non-empty text, and all hidden
                // otherwise.
                if ((trackInfoArtist != null) && trackInfoArtist.length() > 0)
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

                View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                if ((trackInfoAlbum != null) && trackInfoAlbum.length() > 0)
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

                View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                if ((trackInfoYear != null) && trackInfoYear.length() > 0)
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

                View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if ((trackInfoShoutcast != null) && trackInfoShoutcast.length() > 0)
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

                View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
                if ((trackInfoDescription != null) && trackInfoDescription.length() > 0)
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

                        // restore scroll position of track description
                        ScrollView scrollview = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollview != null)
                        {
                            // The scroll is posted to the scroll view's queue. The runnable gets
                            // this activity, whose trackInfoScrollY holds the offset saved in
                            // onSaveInstanceState.
                            scrollview.post(new ScrollToPositionRunnable9(this, scrollview));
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
        else if (id == PROGRESS_DIALOG)
        {
            AudioItem item = pendingItem;
            if (item != null)
            {
                // Live streams are queried through UrlInfoTask unless the URI is the last bad
                // source; in that case empty metadata is shown at once.
                if (item.getMediaType().isLiveStream())
                {
                    if (hasNewHtml(item.getUri()))
                    {
                        pendingItem = item;
                        PlaybackResultRelayLegacy relay = new PlaybackResultRelayLegacy(this, item);
                        UrlInfoTask task = new UrlInfoTask(relay);
                        pendingTask = task;
                        task.execute(new String[] {item.getUri()});
                    }
                    else
                    {
                        showTrackInfo(item, StreamMetadata.empty());
                    }
                }
                else
                {
                    pendingItem = item;
                    TrackInfoDialogCallbackLegacy callback = new TrackInfoDialogCallbackLegacy(this, item);
                    // Asset tracks are opened from the app's assets, prefixed by the playlist
                    // folder when it is non-empty. For example, folder "a" and URI "b.mp3" give
                    // "a/b.mp3".
                    if (item.isAsset())
                    {
                        // create task to retrieve metadata about the track from the asset file
                        MetadataLoadTask task = new MetadataLoadTask(callback);
                        pendingTask = task;
                        try
                        {
                            String filename = item.getUri();
                            String path = playlist != null ? playlist.getFolder() : null;
                            if ((path != null) && !"".equals(path))
                            {
                                filename = path + "/" + filename;
                            }
                            AssetFileDescriptor afd = getAssets().openFd(filename);
                            task.execute(new AssetFileDescriptor[] {afd});
                        }
                        catch (IOException e)
                        {
                            // If the asset cannot be opened, the pending state is cleared and
                            // TrackPlaybackStarterLegacy is posted instead of a metadata result.
                            e.printStackTrace();
                            pendingTask = null;
                            pendingItem = null;
                            if (handler != null)
                            {
                                handler.post(new TrackPlaybackStarterLegacy(this, item));
                            }
                        }
                    }
                    else
                    {
                        // create task to retrieve metadata about the track from its URI
                        StreamInfoTask task = new StreamInfoTask(callback);
                        // Other tracks are read from their URI by StreamInfoTask, which reports to
                        // the same callback as the asset path.
                        pendingTask = task;
                        task.execute(new String[] {item.getUri()});
                    }
                }
            }
            else
            {
                if (handler != null)
                {
                    // With no pending item, an error runnable is posted instead of starting a
                    // fetch.
                    handler.post(new ShowTrackInfoErrorRunnable(this));
                }
            }
        }
    }

    /**
     * Checks the menu items of the current shuffle and repeat modes.
     *
     * @param menu options menu to prepare
     *
     * @return result of the superclass
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        MenuItem shuffleMenuItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleMenuItem != null)
        {
            SubMenu subMenu = shuffleMenuItem.getSubMenu();
            if (subMenu != null)
            {
                int menuItemId;
                // Checks the submenu items that match the stored modes; an unknown repeat mode
                // checks "off".
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL)
                {
                    menuItemId = R.id.shuffle_mode_off;
                }
                else
                {
                    menuItemId = R.id.shuffle_mode_on;
                }
                MenuItem menuItem = subMenu.findItem(menuItemId);
                if (menuItem != null)
                {
                    menuItem.setChecked(true);
                }
            }
        }
        MenuItem repeatMenuItem = menu.findItem(R.id.repeat_mode);
        if (repeatMenuItem != null)
        {
            SubMenu subMenu = repeatMenuItem.getSubMenu();
            if (subMenu != null)
            {
                RepeatMode repeatMode = getRepeatMode();
                int menuItemId;
                switch (repeatMode)
                {
                    case OFF:
                    {
                        menuItemId = R.id.repeat_mode_off;
                        break;
                    }
                    case ONE_TRACK:
                    {
                        menuItemId = R.id.repeat_mode_single;
                        break;
                    }
                    case ALL_TRACKS:
                    {
                        menuItemId = R.id.repeat_mode_all;
                        break;
                    }
                    default:
                    {
                        menuItemId = R.id.repeat_mode_off;
                    }
                }
                MenuItem menuItem = subMenu.findItem(menuItemId);
                if (menuItem != null)
                {
                    menuItem.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Expands or reloads an expandable playlist depending on the playlist manager status.
     */
    @Override
    protected void onRestart()
    {
        super.onRestart();
        if (playlistExpandable)
        {
            ActivityHooks.onRestart();
            // EXPANDED triggers a new expansion, and SAVED a load that accepts a file up to one
            // day old; any other status does nothing.
            PlaylistStatus status = Audio77429_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED)
            {
                expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED)
            {
                refreshPlaylist(PLAYLIST_MAX_AGE_MILLIS);
            }
        }
    }

    /**
     * Restores state.
     *
     * @param inState instance state data
     */
    @Override
    protected void onRestoreInstanceState(Bundle inState)
    {
        super.onRestoreInstanceState(inState);
        // Only the list scroll state is read here; everything else was restored in onCreate.
        listState = inState.getParcelable(LIST_STATE_KEY);
    }

    /**
     * Restores scroll position of the list view.
     */
    @Override
    protected void onResume()
    {
        super.onResume();

        // restore scroll position of list view
        if (listState != null)
        {
            getListView().onRestoreInstanceState(listState);
            // Applied once and then cleared, so later resumes keep the current scroll position.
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
     * Stores state.
     *
     * @param outState instance state output
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // save scroll position of list view
        listState = getListView().onSaveInstanceState();
        outState.putParcelable(LIST_STATE_KEY, listState);

        // GettingTrackInfo is written only while a fetch is pending; onCreate uses it to request
        // fresh metadata.
        if (pendingItem != null)
        {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && (trackInfoView != null))
        {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null)
            {
                // The scroll offset is read from the open dialog; without that dialog's scroll
                // view, no offset is written and onCreate later reads 0.
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", progressPending);
        outState.putBoolean("NeedRefreshAction", refreshNeeded);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds to the audio service and registers the receivers.
     */
    @Override
    protected void onStart()
    {
        super.onStart();
        ActivityHooks.onStart(this);
        ThemeHelper.updateActionBar(getSupportActionBar(), lastThemeColor);

        streamingMode = PodcastPreferences.getStreamType(this);

        // Connect to the audio service.
        // This will create the service if it isn't already running.
        if (!connected && !bindRequested)
        {
            // bindRequested prevents a second bind while one is pending. onStop resets both flags,
            // but only once the connection has been made.
            bindRequested = true;
            Intent service = new Intent("com.weldenia.ghinwa2016.audio.action.START", null, this, AudioService.class);
            service.putExtra("com.weldenia.ghinwa2016.extra.PLAYER_TYPE", 0);
            bindService(service, audioConnection, Context.BIND_AUTO_CREATE);
        }

        if (audioServiceReceiver == null)
        {
            // Registers for the five service actions that AudioServiceReceiver handles.
            IntentFilter filter = new IntentFilter("com.weldenia.ghinwa2016.broadcast.STATE_CHANGED");
            filter.addAction("com.weldenia.ghinwa2016.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.weldenia.ghinwa2016.broadcast.POSITION_CHANGED");
            filter.addAction("com.weldenia.ghinwa2016.broadcast.TRACK_CHANGED");
            filter.addAction("com.weldenia.ghinwa2016.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio77429$AudioServiceReceiver(this);
            if (audioServiceReceiver != null)
            {
                registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (ringtoneReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.weldenia.ghinwa2016.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.weldenia.ghinwa2016.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Audio77429$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null)
            {
                registerReceiver(ringtoneReceiver, filter);
            }
        }

        if (playlistReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.weldenia.ghinwa2016.Audio77429.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.weldenia.ghinwa2016.Audio77429.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.weldenia.ghinwa2016.Audio77429.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.weldenia.ghinwa2016.Audio77429.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.weldenia.ghinwa2016.Audio77429.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Audio77429$PlaylistManagerReceiver(this);
            if (playlistReceiver != null)
            {
                registerReceiver(playlistReceiver, filter);
            }
        }
        // Refreshes the controls now, in case the service is already bound.
        updateSeekBar();
    }

    /**
     * Saves the playlist, unbinds from the audio service and unregisters the receivers.
     */
    @Override
    protected void onStop()
    {
        super.onStop();

        // save playlist in case it was ever refreshed
        if (playlistExpandable && !Audio77429_PlaylistManager.isSavingOrExpanding(this))
        {
            savePlaylist();
        }

        // cancel background task
        if (metadataTask != null)
        {
            metadataTask.cancel(true);
            metadataTask = null;
        }

        // Disconnect from the audio service
        if (connected)
        {
            // Unbinds only once connected; a bind that is still pending keeps bindRequested set.
            unbindService(audioConnection);
            connected = false;
            bindRequested = false;
        }

        if (audioServiceReceiver != null)
        {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (ringtoneReceiver != null)
        {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (playlistReceiver != null)
        {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        // The cached views are dropped so they are looked up again after the next start.
        trackTitleView = null;
        seekBar = null;
        // Hides any spinner and clears progressPending.
        hideProgressAction();

        ActivityHooks.onStop(this);
    }

    @Override
    protected void onUserLeaveHint()
    {
        AudioService service = audioService;
    }

}
