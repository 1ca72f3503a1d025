/*
 * Plays a fixed track list on a list screen by sending start intents to a bound AudioService and
 * mirroring the service's state. onCreate either builds the playlist from resource arrays or asks
 * the playlist manager service to load or expand it. The results arrive through receivers that
 * onStart registers and onStop removes. Shuffle and repeat modes live in the shared AudioActivity
 * preferences and are copied into both the local and the service playlist. Most controls act on
 * the service only while isPlayingPlaylist holds, and the track info dialog fetches metadata with
 * background tasks and posts the result back to the UI handler.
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

public class Audio63358 extends SherlockListActivity implements View.OnClickListener
{
static boolean sFirstLaunch = true;
/**
 * Static, so one checker serves every instance; onCreate asks it whether the action bar shows the
 * home-as-up affordance.
 */
private static HomeAsUpChecker sTrackInfoFactory = new HomeAsUpChecker();
private Audio63358$PlaylistManagerReceiver playlistManagerReceiver;
/**
 * Only cancelled and cleared in onStop.
 */
private CacheSyncTask3 trackInfoTask;
/**
 * Inflated by onCreateDialog for dialog 2 and reused by onPrepareDialog and onSaveInstanceState.
 */
private View trackInfoView;

/**
 * Vertical scroll of the track info dialog, captured in onSaveInstanceState only while that dialog
 * is showing.
 */
int trackInfoScrollY;

/**
 * These six strings hold the track info dialog's sections. fillTrackInfo sets them,
 * onPrepareDialog hides any section whose string is null or empty, and they survive recreation
 * through the saved instance state.
 */
String trackInfoTitle;
String trackInfoAlbum;
String trackInfoArtist;
String trackInfoYear;
String trackInfoShoutcast;
String trackInfoDescription;
/**
 * The item whose info is being fetched. The context menu's track-info action sets it, preparing
 * dialog 3 reads it, and it is cleared when the result is shown. It is also saved so that a
 * recreated activity knows a fetch was pending.
 */
AudioItem pendingTrackInfoItem;
/**
 * The background metadata fetch in flight, cancelled in onDestroy.
 */
TrackInfoTask metadataTask;
/**
 * Volatile, so a write made on one thread is visible to the others. isNewMetadata compares a live
 * stream's URI against it, and it is kept in the saved instance state.
 */
volatile String lastMetadataHtml;
/**
 * True when the track list has to go through the playlist manager; it drives loading in onCreate,
 * reloading in onRestart and saving in onStop.
 */
private boolean playlistExpandable;
/**
 * When set, the next refreshList with a bound service may restart playback at track 0 and then
 * clears the flag; onCreate resets it to false.
 */
boolean needsPlaylistSync;
/**
 * Set by onRetainNonConfigurationInstance and cleared in onPause.
 */
private boolean configurationRetained;
/**
 * List scroll state carried from onSaveInstanceState or onRestoreInstanceState to onResume, which
 * applies it once and drops it.
 */
private Parcelable listState;
private MenuItem refreshMenuItem;
/**
 * Remembers that the spinner is wanted when expansion starts before the refresh menu item exists;
 * onCreateOptionsMenu applies it.
 */
private boolean progressPending;
/**
 * Whether the options menu keeps the refresh item; it is set only for expandable playlists.
 */
private boolean needRefreshAction;
/**
 * Gates the preparation of dialog 2 and makes onCreate load the playlist with a zero maximum age.
 */
boolean showingTrackInfo;

/**
 * Added to list positions to turn them into playlist indexes in the click and context-menu
 * handlers.
 */
private int listOffset;
/**
 * The activity-side playlist; the screen controls the service only while this matches the
 * service's playlist.
 */
Playlist playlist;
PlaylistLoader expandTask;

/**
 * Package-visible so the receivers can update the seek bar and elapsed time directly.
 * refreshPlayerControls re-reads seekBar and onStop nulls it.
 */
SeekBar seekBar;
TextView currentTimeView;
private TextView totalTimeView;
private TextView trackTitleView;
private ImageView backgroundImage;
private ImageButton playButton;
private ImageButton pauseButton;

/**
 * The last text passed to setTrackTitle, kept even without a title view; it is compared with the
 * no-track string and saved across recreation.
 */
String statusText;

/**
 * Null while unbound and reset to null in onDestroy; it is read only after a null check or through
 * isPlayingPlaylist.
 */
AudioService audioService;
private Audio63358$AudioServiceReceiver audioStateReceiver;
boolean cacheServiceBound;
/**
 * When present, download, cancel and delete requests go to it directly; otherwise download and
 * delete fall back to intents for AudioCacheService, and cancel is skipped.
 */
AudioCacheService audioCacheService;
private Audio63358$SetRingtoneReceiver setRingtoneReceiver;

/**
 * -1 means the theme is not yet resolved; onCreate asks ThemeHelper for the id only in that case.
 */
int themeId = -1;
private StreamType streamType = StreamType.STREAM;
/**
 * One Toast is created lazily and reused, so each message replaces the text of the previous one.
 */
private Toast toast = null;

/**
 * bindRequested stops onStart from binding again while a bind is pending; onStop resets both flags
 * after unbinding.
 */
boolean serviceConnected = false;
private boolean bindRequested = false;
/**
 * Feature switches for the context menu and the share action; all start true.
 */
private boolean ringtoneEnabled = true;
private boolean notificationEnabled = true;
private boolean alarmEnabled = true;
private boolean shareEnabled = true;
private boolean shareMenuEnabled = true;
boolean trackInfoLoading = false;

/**
 * Created while the activity is constructed on the main thread, so runnables posted to it run on
 * the UI thread.
 */
private final Handler uiHandler = new Handler();

/**
 * Display rotation recorded in onCreate; it stays -1 until then, or when no display is found.
 */
private int displayRotation = -1;

private ServiceConnection playerConnection = new AudioServiceConnection3(this);
private ServiceConnection cacheServiceConnection = new CacheServiceConnection8(this);

/**
 * The ticker's runnable and the progress updater are bound to this activity; refreshPlayerControls
 * posts the updater one second ahead while playing.
 */
ProgressTicker ticker = new ProgressTicker(new BlinkRunnable6(this));
Runnable progressUpdater = new ProgressUpdateRunnable3(this);

/**
 * Formats seek-bar positions for the elapsed-time and total-time views; the receivers call it
 * through this static method.
 */
static String formatTime(int position)
{
    return TimeFormatter.format(position);
}

/**
 * Builds "Title (artist, album, year)" and keeps only the parts that are present. For example,
 * title Song, artist Ann and year 1999 give "Song (Ann, 1999)", and the URI is appended after a
 * space when the item asks for it. An untitled item uses its URI alone. The result is wrapped in
 * the listening_to string, so even a null track yields that string around an empty name.
 */
private String buildTrackLabel(AudioItem track)
{
    String name = "";

    if(track != null) {
        name = track.getTitle();

        if(name == null || name.length() <= 0) {
            String s = track.getUri();

            if(s != null && s.length() > 0) {
                name = track.getUri();
            } else {
                name = "";
            }
        } else {
            String artist = track.getArtist();
            String album = track.getAlbum();
            boolean hasArtist = artist != null && artist.length() > 0;
            boolean hasAlbum = album != null && album.length() > 0;
            String year = track.getYear();
            boolean hasYear = year != null && year.length() > 0;

            if(hasArtist || hasAlbum || hasYear) {
                name += " (";

                if(hasArtist) {
                    name += artist;

                    if(hasAlbum) {
                        name += ", " + album;
                    }

                    if(hasYear) {
                        name += ", " + year;
                    }
                } else if(hasAlbum) {
                    name += album;

                    if(hasYear) {
                        name += ", " + year;
                    }
                } else if(hasYear) {
                    name += year;
                }

                name += ")";
            }

            if(track.showsUri()) {
                if(name.length() > 0) {
                    name += " ";
                }

                name = name + track.getUri();
            }

        }
    }

    return getString(R.string.listening_to, new Object[]{name});
}

/**
 * The checks run in order: mounted external storage, a playlist, a valid index, a non-live item,
 * and telephony for type 1. The first failure shows a long toast (duration 1) and stops. On
 * success, SetRingtoneService receives the item, the playlist folder and the type, and
 * SetRingtoneReceiver listens for its result actions.
 */
private void setAsRingtone(int index, int type)
{
    if("mounted".equals(Environment.getExternalStorageState())) {
        if(playlist != null) {
            AudioItem t = null;

            if(playlist.isValidIndex(index)) {
                t = playlist.getItem(index);
            } else {
                t = null;
            }

            if(t != null) {
                if(t.getMediaType().isLiveStream()) {
                    // getTypeLabel throws for any type other than 1, 2 and 4, so callers must pass
                    // one of those.
                    Toast.makeText(this, getString(R.string.unable_to_set_live_stream, new Object[]{getTypeLabel(type)}), 1).show();
                } else if(!isTelephonyDevice() && type == 1) {
                    Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, 1).show();
                } else {
                    Intent intent = new Intent(this, SetRingtoneService.class);
                    intent.putExtra("com.weldenia.ghinwa2016.SetRingtoneService.AUDIO_ITEM", t);
                    intent.putExtra("com.weldenia.ghinwa2016.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                    intent.putExtra("com.weldenia.ghinwa2016.SetRingtoneService.RINGTONE_TYPE", type);
                    startService(intent);
                }
            } else {
                Toast.makeText(this, R.string.error_could_not_get_selected_item, 1).show();
            }
        } else {
            Toast.makeText(this, R.string.error_no_playlist, 1).show();
        }
    } else {
        Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, new Object[]{getTypeLabel(type)}), 1).show();
    }
}

/**
 * Asks the playlist manager service to load the playlist saved in Audio63358_playlist.json and
 * passes maxAgeInMillisecs along. The receiver's PLAYLIST_LOADED and PLAYLIST_NOT_LOADED branches
 * handle the outcome.
 */
private void loadPlaylist(long maxAgeInMillisecs)
{
    Intent intent = new Intent("com.weldenia.ghinwa2016.Audio63358.PlaylistManager.action.LOAD", null, this, Audio63358_PlaylistManager.class);
    intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.FILENAME", "Audio63358_playlist.json");
    intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeInMillisecs);
    startService(intent);
}

/**
 * Creates the adapter on first use and afterwards only swaps its playlist, then restores the list
 * position that savePlaybackState stored. The saved position is applied through getListView(), and
 * the listView argument is used only for the null check.
 */
private void refreshList(ListView listView)
{
    if(listView != null) {
        if(getListAdapter() == null) {
            setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio63358));
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();

            if(adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }

        // getPreferences uses the activity's own file, separate from the AudioActivity file that
        // holds the modes.
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);

        if(prefs != null) {
            int positionIndex = prefs.getInt("listIndex", 0);
            int positionTop = prefs.getInt("listTop", 0);
            getListView().setSelectionFromTop(positionIndex, positionTop);
        }

        // Consumed only when both a playlist and a service exist, so the flag survives until both
        // are present.
        if(needsPlaylistSync && playlist != null && audioService != null) {
            boolean playlistsMatch = playlist.matches(audioService.getPlaylist());

            // && binds before ||, so playback restarts at track 0 whenever the service is waiting
            // to be started, or when it is paused and the playlists differ.
            if(audioService.isIdle() || audioService.isPaused() && !playlistsMatch) {
                playTrackAt(0);
            }

            needsPlaylistSync = false;
        }
    }

}

/**
 * Static bridge so the receivers can call the private refreshList.
 */
static void showPlaylist(Audio63358 audio, ListView listView)
{
    audio.refreshList(listView);
}

// Fills the track info fields; stream statistics are only shown for real metadata.
static void fillTrackInfo(Audio63358 audio, AudioItem item, StreamMetadata metadata)
{
    // empty() is compared by identity, so only the shared empty instance skips the statistics.
    // With a song title present, the title becomes the item title, a blank line, and then the song
    // title.
    if(metadata != null && metadata != StreamMetadata.empty()) {
        String lineSeparator = System.getProperty("line.separator");

        if(metadata.getSongTitle().length() > 0) {
            audio.trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
        } else {
            audio.trackInfoTitle = item.getTitle();
        }

        // A status of 0 reads as offline and any other value as online; the five lines are joined
        // with the platform line separator.
        audio.trackInfoShoutcast = new StringBuilder()
                .append(metadata.getStatus() != 0 ? audio.getString(R.string.metadata_status_online)
                : audio.getString(R.string.metadata_status_offline)).append(lineSeparator)
                .append(audio.getString(R.string.metadata_current_listeners,
                Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners()))).append(lineSeparator)
                .append(audio.getString(R.string.metadata_peak_listeners,
                Integer.valueOf(metadata.getPeakListeners()))).append(lineSeparator)
                .append(audio.getString(R.string.metadata_max_listeners,
                Integer.valueOf(metadata.getMaxListeners()))).append(lineSeparator)
                .append(audio.getString(R.string.metadata_bitrate,
                Integer.valueOf(metadata.getBitrate()))).toString();
    } else {
        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoShoutcast = "";
    }

    // Artist, album and year are always cleared, so the dialog hides those sections whatever
    // metadata arrived.
    audio.trackInfoArtist = "";
    audio.trackInfoAlbum = "";
    audio.trackInfoYear = "";
    audio.trackInfoDescription = item.getDescription();
}

private void showTrackInfo(AudioItem item, StreamMetadata metadata)
{
    // Clearing both fields before posting marks the fetch as finished, so the next preparation of
    // dialog 3 starts a new one; the dialog update itself runs later on the UI thread.
    metadataTask = null;
    pendingTrackInfoItem = null;
    if(uiHandler != null) {
        uiHandler.post(new ShowTrackRunnable2(this, item, metadata));
    }

}

private void updateShuffleIndicator(PlaylistMode playlistMode)
{
    // A missing view is tolerated, and unknown modes show the off icon.
    ImageView imageView = (ImageView)this.findViewById(R.id.indicator_shuffle);
    if(imageView != null) {
        switch(playlistMode) {
            case SEQUENTIAL:
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                break;
            case SHUFFLE:
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                break;
            default:
                imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                break;
        }
    }

}

/**
 * Applies the mode to the local playlist, then to the service playlist, then to the indicator and
 * finally to the AudioActivity preference. getPlaylistMode reads that preference first, so the
 * commit is what makes the change last for later reads and for the next launch.
 */
private void setPlaylistMode(PlaylistMode newMode, String toastMessage)
{
    // Set the mode for the current local Playlist
    if(playlist != null) {
        playlist.setPlaylistMode(newMode);

        // In the case of Shuffle, re-shuffle the current local Playlist
        if(newMode == PlaylistMode.SHUFFLE) {
            playlist.shuffle();
        }
    }

    Playlist servicePlaylist = null;

    // Get the current Playlist for the Service, if any
    if(audioService != null) {
        servicePlaylist = audioService.getPlaylist();
    }

    // Set the mode for the service playlist
    if(servicePlaylist != null) {
        servicePlaylist.setPlaylistMode(newMode);

        // In the case of Shuffle, re-shuffle the service playlist if it does not match the local playlist
        if(newMode == PlaylistMode.SHUFFLE) {
            // A null local playlist also forces the service playlist to reshuffle.
            if(playlist != null ? !servicePlaylist.hasSameOrder(playlist) : true) {
                servicePlaylist.shuffle();
            }
        }
    }

    // Update the shuffle indicator
    updateShuffleIndicator(newMode);

    // Update the shuffle mode in the preferences
    SharedPreferences prefs = getSharedPreferences("com.weldenia.ghinwa2016.AudioActivity", MODE_PRIVATE);
    if(prefs != null) {
        SharedPreferences.Editor editor = prefs.edit();
        if(editor != null) {
            editor.putString("PLAYLIST_MODE", newMode.name());
            editor.commit();
        }
    }

    // Menu-driven changes pass null and show no toast.
    if(toastMessage != null && toastMessage.length() > 0) {
        showToast(toastMessage);
    }

}

/**
 * Each repeat mode has its own icon; unknown values show the off icon.
 */
private void updateRepeatIndicator(RepeatMode repeatMode)
{
    ImageView imageView = (ImageView)this.findViewById(R.id.indicator_repeat);
    if(imageView != null) {
        switch(repeatMode) {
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
                break;
        }
    }

}

/**
 * Sets the service first and then the local playlist, so both agree before the indicator and the
 * REPEAT_MODE preference are updated; getRepeatMode reads that preference back.
 */
private void setRepeatMode(RepeatMode repeatMode, String toastMessage)
{
    if(audioService != null) {
        audioService.setRepeatMode(repeatMode);
    }

    if(playlist != null) {
        playlist.setRepeatMode(repeatMode);
    }

    // Update the repeat indicator
    updateRepeatIndicator(repeatMode);

    // Update the repeat mode in the preferences
    SharedPreferences prefs = getSharedPreferences("com.weldenia.ghinwa2016.AudioActivity", MODE_PRIVATE);
    if(prefs != null) {
        SharedPreferences.Editor editor = prefs.edit();
        if(editor != null) {
            editor.putString("REPEAT_MODE", repeatMode.name());
            editor.commit();
        }
    }

    if(toastMessage != null && toastMessage.length() > 0) {
        showToast(toastMessage);
    }

}

// Shows the pause button while this playlist is playing, the play button otherwise.
private void updatePlayPauseButtons(boolean playing)
{
    // The buttons are looked up lazily and cached. When both exist, exactly one of them is visible
    // after each call.
    boolean showPause = playing && isPlayingPlaylist();

    if(playButton == null) {
        playButton = (ImageButton)this.findViewById(R.id.play);
    }

    if(playButton != null) {
        if(showPause) {
            playButton.setVisibility(View.GONE);
        } else {
            playButton.setVisibility(View.VISIBLE);
        }
    }

    if(pauseButton == null) {
        pauseButton = (ImageButton)this.findViewById(R.id.pause);
    }

    if(pauseButton != null) {
        if(showPause) {
            pauseButton.setVisibility(View.VISIBLE);
        } else {
            pauseButton.setVisibility(View.GONE);
        }
    }

}

static boolean showsPlaybackControls()
{
    return true;
}

/**
 * Short-circuit order means getFilePath is called only with a bound cache service and a non-empty
 * URI; the result is true only when the cached file exists on disk.
 */
static boolean isCached(Audio63358 audio, String uri)
{
    return audio.audioCacheService != null && uri != null && uri.length() > 0 && new File(audio.audioCacheService.getFilePath(uri)).exists();
}

/**
 * Null never counts as new. Any other string that differs from lastMetadataHtml does, including
 * the first one while that field is null.
 */
private boolean isNewMetadata(String metadata)
{
    return metadata != null && !metadata.equals(lastMetadataHtml);
}

/**
 * Null or empty messages are ignored.
 */
private void showToast(String message)
{
    if(message != null && message.length() > 0) {
        if(toast == null) {
            toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        }

        if(toast != null) {
            toast.setText(message);
            toast.show();
        }
    }

}

/**
 * Selects the index in the local playlist and reads the track through the list adapter, which must
 * already be set. Only when there is a track and a service does it hand the playlist to the
 * service, turn auto-resume off and send the play intent with TRACK_INDEX.
 */
void playTrackAt(int index)
{
    if(playlist != null) {
        playlist.setCurrentIndex(index);
    }

    AudioItem track = (AudioItem)this.getListAdapter().getItem(index);
    if(track != null && audioService != null) {
        audioService.setPlaylist(playlist);
        audioService.refresh();
        audioService.setAutoResume(false);
        Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
        intent.putExtra("com.weldenia.ghinwa2016.extra.TRACK_INDEX", index);
        startService(intent);
        // Dropping the cached view makes the next refreshPlayerControls call take the title from
        // the service's now-playing text.
        trackTitleView = null;
        // Without a connection the same intent is used to bind; with one, the controls are
        // refreshed at once.
        if(!serviceConnected) {
            bindRequested = true;
            bindService(intent, playerConnection, BIND_AUTO_CREATE);
        } else {
            refreshPlayerControls();
        }
    }

}

static void postTrackInfo(Audio63358 audio, AudioItem item, StreamMetadata metadata)
{
    audio.showTrackInfo(item, metadata);
}

// Hands the loaded playlist to the service, keeping the service's current track selected.
static void syncServicePlaylist(Audio63358 audio, Playlist newPlaylist)
{
    // If the service holds the activity's own playlist (sameAs), the index search is skipped. If
    // it holds a different playlist that does not match newPlaylist, the method returns and the
    // service keeps its playlist. Otherwise the service's current index is kept when it still
    // points at the current item. If it does not, that item is looked up in newPlaylist by item
    // and then by URI, and -1 (not found) selects nothing.
    if(audio.audioService != null && newPlaylist != null) {
        Playlist servicePlaylist = audio.audioService.getPlaylist();

        if(servicePlaylist != null) {
            Playlist.validate();

            if(!servicePlaylist.sameAs(audio.playlist)) {
                if(!servicePlaylist.matches(newPlaylist)) {
                    return;
                }

                int index = servicePlaylist.getCurrentIndex();

                if(index == -1 || !AudioItem.isSame(servicePlaylist.getItem(index), audio.audioService.getCurrentItem())) {
                    AudioItem currentItem = audio.audioService.getCurrentItem();

                    if(currentItem != null) {
                        index = newPlaylist.indexOf(currentItem);
                        if(index == -1) {
                            index = newPlaylist.indexOfUri(currentItem.getUri());
                        }
                    } else {
                        index = -1;
                    }
                }

                if(newPlaylist.isValidIndex(index)) {
                    newPlaylist.setCurrentIndex(index);
                }
            }

            // The player state is copied whenever the service had a playlist, so newPlaylist
            // reports the service's state.
            newPlaylist.setPlayerState(audio.audioService.getState());
        }

        // Runs even when the service had no playlist, so a first load is handed straight over.
        audio.audioService.setPlaylist(newPlaylist);
        audio.audioService.refresh();
    }
}

static void setPlayPauseState(Audio63358 audio, boolean playing)
{
    audio.updatePlayPauseButtons(playing);
}

static boolean isDebugEnabled()
{
    return false;
}

static boolean hasNewMetadata(Audio63358 audio, String metadata)
{
    return audio.isNewMetadata(metadata);
}

private void setTotalTime(String s)
{
    // Looked up lazily and cached; setCurrentTime and setTrackTitle follow the same pattern.
    if(totalTimeView == null) {
        totalTimeView = (TextView)this.findViewById(R.id.time_total);
    }

    if(totalTimeView != null) {
        totalTimeView.setText(s);
    }

}

/**
 * Maps ringtone types 1, 2 and 4 to their labels; any other value throws IllegalArgumentException.
 */
private String getTypeLabel(int type)
{
    String typeLabel;

    switch(type) {
        case 1:
            typeLabel = getString(R.string.ringtone);
            break;
        case 2:
            typeLabel = getString(R.string.notification_sound);
            break;
        case 4:
            typeLabel = getString(R.string.alarm_sound);
            break;
        default:
            throw new IllegalArgumentException("Invalid type: " + type);
    }

    return typeLabel;
}

static boolean showsNowPlayingText()
{
    return true;
}

static int resetTrackInfoScroll(Audio63358 audio)
{
    // The assignment expression both resets the field and returns 0.
    return audio.trackInfoScrollY = 0;
}

final void setCurrentTime(String s)
{
    if(currentTimeView == null) {
        currentTimeView = (TextView)this.findViewById(R.id.time_current);
    }

    if(currentTimeView != null) {
        currentTimeView.setText(s);
    }

}

static boolean isAudioCacheEnabled()
{
    return false;
}

static AudioItem clearPendingTrackInfo(Audio63358 audio)
{
    return audio.pendingTrackInfoItem = null;
}

/**
 * Builds a playlist shell with the name, the modes from preferences and the owner, without the
 * setTracks call that onCreate makes. It publishes the shell as the manager's current playlist and
 * asks the manager to fill it from the four resource arrays and save it afterwards. The spinner
 * runs until the receiver sees PLAYLIST_EXPANDED or an ERROR_EXPANDING error. If build() returns
 * null, a toast is shown and the list is redrawn with the existing playlist.
 */
final void expandPlaylist()
{
    Intent intent = new Intent("com.weldenia.ghinwa2016.Audio63358.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Audio63358_PlaylistManager.class);
    Playlist list = (new PlaylistExpander(this)).setName("Audio63358/playlist_469901_499528_63358").setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(this.getPlaylistMode()).setRepeatMode(this.getRepeatMode()).setOwner(this.getClass().getName()).build();
    if(list != null) {
        // Set before startService so the shell is in place before the request is sent.
        Audio63358_PlaylistManager.setCurrentPlaylist(list);
        intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.FILES_RES_ID", R.array.Audio63358_track_files);
        intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio63358_track_titles);
        intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio63358_track_descriptions);
        intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio63358_track_types);
        intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.FILENAME", "Audio63358_playlist.json");
        intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        this.showExpandingProgress();
    } else {
        Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
        this.refreshList(this.getListView());
        }
}

final void setTrackTitle(String s)
{
    // statusText is stored first so it is kept even when the title view is not found.
    statusText = s;
    if(trackTitleView == null) {
        trackTitleView = (TextView)this.findViewById(R.id.track_title);
    }

    if(trackTitleView != null) {
        trackTitleView.setText(s);
    }

}

static TrackInfoTask clearMetadataTask(Audio63358 audio)
{
    return audio.metadataTask = null;
}

final RepeatMode getRepeatMode()
{
    RepeatMode mode = null;
    // The preference lookup defaults to OFF, and valueOf throws rather than returning null, so the
    // fallback chain below runs only when getSharedPreferences returns null. An unknown stored
    // name throws IllegalArgumentException.
    SharedPreferences prefs = getSharedPreferences("com.weldenia.ghinwa2016.AudioActivity", MODE_PRIVATE);

    if(prefs != null) {
        mode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
    }

    if(mode == null) {
        if(playlist != null) {
            mode = playlist.getRepeatMode();
        } else if(audioService != null) {
            mode = audioService.getRepeatMode();
        } else {
            mode = RepeatMode.OFF;
        }
    }

    return mode;
}

final PlaylistMode getPlaylistMode()
{
    PlaylistMode mode = null;
    // Follows the same pattern as getRepeatMode: SEQUENTIAL is the preference default, so the
    // fallbacks apply only without a preferences object.
    SharedPreferences prefs = getSharedPreferences("com.weldenia.ghinwa2016.AudioActivity", MODE_PRIVATE);

    if(prefs != null) {
        mode = PlaylistMode.valueOf(prefs.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));
    }

    if(mode == null) {
        if(playlist != null) {
            mode = playlist.getPlaylistMode();
        } else if(audioService != null) {
            mode = audioService.getPlaylistMode();
        } else {
            mode = PlaylistMode.SEQUENTIAL;
        }
    }

    return mode;
}

private void savePlaybackState()
{
    // Saves the first visible row and its top offset (0 for an empty list), so refreshList can
    // restore the same scroll position. The player state and current index are added only when
    // there is a playlist.
    int listIndex = this.getListView().getFirstVisiblePosition();
    View v = this.getListView().getChildAt(0);
    int listTop = v == null?0:v.getTop();
    SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);

    if(prefs != null) {
        SharedPreferences.Editor editor = prefs.edit();
        if(editor != null) {
            editor.putInt("listIndex", listIndex);
            editor.putInt("listTop", listTop);
            if(playlist != null) {
                editor.putString("playerState", playlist.getPlayerState().name());
                editor.putInt("currentTrack", playlist.getCurrentIndex());
            }

            editor.commit();
        }
    }

}

/**
 * The gate used by the receivers and several controls: it returns false with no service, with no
 * local playlist, or when the service playlist does not match.
 */
final boolean isPlayingPlaylist()
{
    if(audioService == null || playlist == null || !playlist.matches(audioService.getPlaylist())) {
        return false;
    }
    return true;
}

static void resumeTicker(Audio63358 audio)
{
    // Stops the ticker and makes the elapsed-time view visible; nothing happens while that view
    // has not been looked up.
    if(audio.ticker != null && audio.currentTimeView != null) {
        audio.ticker.stop();
        audio.currentTimeView.setVisibility(View.VISIBLE);
    }
}

private boolean isTelephonyDevice()
{
    // A missing telephony manager counts as a phone. Only PHONE_TYPE_NONE marks a device without
    // telephony, which hides the ringtone menu item and blocks type 1.
    TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
    return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
}

/**
 * The text comes first from the service's now-playing text, unless it is the no-track string, plus
 * the item's URI when it is shown. Otherwise it is the label of the local playlist's current item,
 * and failing both, listening_to with the theme name. For example, a service text Song gives
 * listening_to formatted with Song.
 */
private Intent buildShareIntent()
{
    String toSend = "";
    if(audioService != null && audioService.hasTrack()) {
        String name = audioService.getNowPlayingText();

        if(name != null && name.length() > 0 && !name.equals(getString(R.string.no_track))) {
            toSend = getString(R.string.listening_to, new Object[]{name});
        }

        AudioItem item = audioService.getCurrentItem();
        if(item != null && item.showsUri()) {
            if(toSend.length() > 0)
                toSend = toSend + " ";
            toSend = toSend + item.getUri();
        }
    } else if(playlist != null && playlist.getCurrentIndex() != -1) {
        AudioItem item = playlist.getCurrentItem();
        toSend = buildTrackLabel(item);
    }

    if(toSend.length() == 0) {
        String appName = "";
        appName = ThemeHelper.getThemeName(this, themeId);
        toSend = getString(R.string.listening_to, new Object[]{appName});
    }

    Intent i = new Intent(Intent.ACTION_SEND);
    i.setType("text/plain");
    i.putExtra(Intent.EXTRA_TEXT, toSend);
    return i;
}

private void showExpandingProgress()
{
    // If the menu item does not exist yet, the request is remembered in progressPending and
    // replayed by onCreateOptionsMenu.
    if(refreshMenuItem != null) {
        refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
        progressPending = false;
    } else {
        progressPending = true;
    }

}

/**
 * Looks the seek bar up if needed and rewinds both the bar and the elapsed time to zero.
 */
static void resetSeekBar(Audio63358 audio)
{
    if(audio.seekBar == null) {
        audio.seekBar = (SeekBar)audio.findViewById(R.id.seekbar);
    }

    if(audio.seekBar != null) {
        audio.seekBar.setProgress(0);
    }

    audio.setCurrentTime("0:00");
}

final void hideExpandingProgress()
{
    if(refreshMenuItem != null) {
        // Clearing the action view removes the spinner from the refresh item; progressPending is
        // dropped either way.
        refreshMenuItem.setActionView((View)null);
    }

    progressPending = false;
}

final void refreshPlayerControls()
{
    // Re-read on every call because onStop nulls the field.
    seekBar = (SeekBar)this.findViewById(R.id.seekbar);
    if(seekBar != null) {
        // Returning early leaves the buttons and the seek listener as they were, with the seek bar
        // disabled.
        if(audioService == null || !isPlayingPlaylist()) {
            seekBar.setEnabled(false);
            return;
        }

        seekBar.setEnabled(true);
        if(audioService.hasTrack()) {
            seekBar.setMax(audioService.getDuration());
            // A null title view means playTrackAt or onStop dropped it, so the title is taken from
            // the service again.
            if(trackTitleView == null) {
                this.setTrackTitle(audioService.getNowPlayingText());
            }

            int seekPos = audioService.getPosition();
            // -1 from the service means no position and is shown as 0:00; the duration below is
            // handled the same way.
            if(seekPos != -1) {
                seekBar.setProgress(seekPos);
                this.setCurrentTime(TimeFormatter.format(seekPos));
            } else {
                seekBar.setProgress(0);
                this.setCurrentTime("0:00");
            }

            seekPos = audioService.getDuration();
            if(seekPos != -1) {
                this.setTotalTime(TimeFormatter.format(seekPos));
            } else {
                this.setTotalTime("0:00");
            }

            if(audioService.isPlaying()) {
                // The updater is posted one second ahead only while the service is playing.
                seekBar.postDelayed(progressUpdater, 1000L);
            }
        } else {
            seekBar.setProgress(0);
        }

        // A new listener replaces the previous one on every refresh.
        seekBar.setOnSeekBarChangeListener(new SeekBarListener4(this));
        this.updatePlayPauseButtons(audioService.isPlaying());
    }

}

final void savePlaylist()
{
    // The playlist travels through the manager's static current playlist, which is set before the
    // service is started; the file name matches the one loadPlaylist reads.
    Intent intent = new Intent("com.weldenia.ghinwa2016.Audio63358.PlaylistManager.action.SAVE", null, this, Audio63358_PlaylistManager.class);
    intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.FILENAME", "Audio63358_playlist.json");
    Audio63358_PlaylistManager.setCurrentPlaylist(playlist);
    startService(intent);
}

static void stopTicker(Audio63358 audio)
{
    // Starts the ticker; the Paused branch of the service receiver uses this.
    if(audio.ticker != null) {
        audio.ticker.start();
    }
}

static void updateModeIndicators(Audio63358 audio)
{
    // Both indicators follow the stored preferences rather than the playlist objects.
    audio.updateShuffleIndicator(audio.getPlaylistMode());
    audio.updateRepeatIndicator(audio.getRepeatMode());
}

static void playFirstTrack(Audio63358 audio)
{
    audio.playTrackAt(0);
}

static boolean clearPlaylistSync(Audio63358 audio)
{
    return audio.needsPlaylistSync = false;
}

static PlaylistLoader clearExpandTask(Audio63358 audio)
{
    return audio.expandTask = null;
}

protected void onActivityResult(int requestCode, int resultCode, Intent intent)
{
    super.onActivityResult(requestCode, resultCode, intent);
}

public void onBackPressed()
{
    // The hook runs before super, which may finish the activity.
    ActivityHooks.onBackPressed(this);
    super.onBackPressed();
}

/**
 * Dispatches by view id; each playback action reaches the service through a start intent built
 * from the action names the service exposes.
 */
public void onClick(View view)
{
if(view != null) {
int viewId = view.getId();

if(viewId == R.id.play) {
    // Play hands the local playlist to the service and starts the current index, or 0 without a
    // playlist. It does this even when another playlist was playing.
    if(audioService != null) {
        audioService.setPlaylist(playlist);
        audioService.refresh();
        Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
        intent.putExtra("com.weldenia.ghinwa2016.extra.TRACK_INDEX", playlist != null?playlist.getCurrentIndex():0);
        intent.putExtra("com.weldenia.ghinwa2016.extra.PLAYER_TYPE", 0);
        startService(intent);
    }
} else if(viewId == R.id.pause) {
    if(audioService != null) {
        Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
        startService(intent);
    }
} else if(viewId == R.id.stop) {
    if(audioService != null) {
        Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
        startService(intent);
    }
} else if(viewId == R.id.prev) {
    // With this playlist playing, previous and next are sent to the service. Otherwise only the
    // local selection moves and the list is redrawn, and with no playlist a toast is shown.
    if(this.isPlayingPlaylist()) {
        Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
        startService(intent);
    } else if(playlist != null) {
        playlist.previous();
        BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
        if(adapter != null) {
            adapter.notifyDataSetChanged();
        }
    } else {
        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
    }
} else if(viewId == R.id.next) {
    if(this.isPlayingPlaylist()) {
        Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
        startService(intent);
    } else if(playlist != null) {
        playlist.next(AdvanceReason.MANUAL);
        BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
        if(adapter != null) {
            adapter.notifyDataSetChanged();
        }
    } else {
        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
    }
} else if(viewId == R.id.indicator_shuffle_box) {
    PlaylistMode playlistMode = this.getPlaylistMode();

    // Shuffle toggles: SEQUENTIAL turns it on and any other mode turns it off.
    if(playlistMode == PlaylistMode.SEQUENTIAL) {
        this.setPlaylistMode(PlaylistMode.SHUFFLE, this.getString(R.string.audio_shuffle_is_on));
    } else {
        this.setPlaylistMode(PlaylistMode.SEQUENTIAL, this.getString(R.string.audio_shuffle_is_off));
    }
} else if(viewId == R.id.indicator_repeat_box) {
    RepeatMode repeatMode = this.getRepeatMode();

    // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with a toast at each step.
    switch(repeatMode) {
        case OFF:
            this.setRepeatMode(RepeatMode.ONE_TRACK, this.getString(R.string.repeating_current_song));
            break;
        case ONE_TRACK:
            this.setRepeatMode(RepeatMode.ALL_TRACKS, this.getString(R.string.repeating_all_songs));
            break;
        case ALL_TRACKS:
            this.setRepeatMode(RepeatMode.OFF, this.getString(R.string.repeat_is_off));
            break;
        default:
            break;
    }
    }
}

}

public boolean onContextItemSelected(android.view.MenuItem item)
{
// The item id carries the adapter position set by onCreateContextMenu, so listOffset is added back
// to reach the playlist index; an id of -1 goes to super.
int listIndex = item.getItemId();
if(listIndex == -1) {
    return super.onContextItemSelected(item);
} else {
    int index = listOffset + listIndex;
    BaseAdapter adapter;

    // Groups 1 to 3 map to ringtone types 1, 2 and 4, group 4 shares, and group 6 opens the track
    // info progress dialog. The cache and playback groups 11 to 19 act on the same index.
    switch(item.getGroupId()) {
        case 1:
            if(ringtoneEnabled) {
                setAsRingtone(index, 1);
            }
            break;
        case 2:
            if(notificationEnabled) {
                setAsRingtone(index, 2);
            }
            break;
        case 3:
            if(alarmEnabled) {
                setAsRingtone(index, 4);
            }
            break;
        case 4:
            if(shareEnabled) {
                String body = "";
                Intent intent = null;

                if(playlist != null) {
                    AudioItem i = playlist.getItem(index);
                    if(i != null) {
                        body = buildTrackLabel(i);
                        if(body.length() == 0) {
                            String appName = "";
                            appName = ThemeHelper.getThemeName(this, themeId);
                            body = getString(R.string.listening_to, new Object[]{appName});
                        }

                        intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        intent.putExtra(Intent.EXTRA_TEXT, body);
                    } else {
                        Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }

                if(intent != null) {
                    startActivity(intent);
                }
            }
            break;
        case 6:
            if(playlist != null) {
                AudioItem item1 = playlist.getItem(index);
                if(item1 != null) {
                    boolean isLive = item1.getMediaType().isLiveStream();
                    // The pending item is read back when dialog 3 is prepared, and that starts the
                    // fetch.
                    pendingTrackInfoItem = item1;
                    showDialog(3);
                }
            }
            break;
        case 11:
            if(playlist != null) {
                AudioItem item1 = playlist.getItem(index);
                // Downloads apply only to downloadable, non-live items; group 11 asks for autoplay
                // and group 12 does not.
                if(item1 != null && item1.isDownloadable() && !item1.getMediaType().isLiveStream()) {
                    // A bound cache service is called directly; otherwise the request goes out as
                    // a DOWNLOAD intent.
                    if(audioCacheService != null) {
                        audioCacheService.startDownload(item1.getUri(), false, true);
                    } else {
                        Intent intent = new Intent("com.weldenia.ghinwa2016.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                        intent.putExtra("com.weldenia.ghinwa2016.extra.FROM_URI", item1.getUri());
                        intent.putExtra("com.weldenia.ghinwa2016.extra.AUTOPLAY", true);
                        startService(intent);
                    }
                }
            }
            break;
        case 12:
            if(playlist != null) {
                AudioItem item1 = playlist.getItem(index);
                if(item1 != null && item1.isDownloadable() && !item1.getMediaType().isLiveStream()) {
                    if(audioCacheService != null) {
                        audioCacheService.startDownload(item1.getUri(), false, false);
                    } else {
                        Intent intent = new Intent("com.weldenia.ghinwa2016.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                        intent.putExtra("com.weldenia.ghinwa2016.extra.FROM_URI", item1.getUri());
                        intent.putExtra("com.weldenia.ghinwa2016.extra.AUTOPLAY", false);
                        startService(intent);
                    }
                }
            }
            break;
        case 13:
            if(playlist != null && audioCacheService != null) {
                AudioItem item1 = playlist.getItem(index);
                if(item1 != null) {
                    audioCacheService.cancelDownload(item1.getUri());
                }
            }
            break;
        case 14:
            this.playTrackAt(index);
            break;
        case 15:
            this.playTrackAt(index);
            break;
        case 16:
            // Pause and stop apply only to the row that is the current track of the playlist the
            // service is playing.
            if(audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                audioService.refresh();
                audioService.setAutoResume(false);
                Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                startService(intent);
            }
            break;
        case 17:
            if(audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                audioService.refresh();
                audioService.setAutoResume(false);
                Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(intent);
            }
            break;
        case 18:
            if(audioService != null && playlist != null) {
                boolean refreshList = false;

                // Restart rewinds the service when this row is playing and resets the cached
                // progress to 0. For other rows only the cached progress is reset, which needs the
                // cache service.
                if(playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                    audioService.refresh();
                    audioService.setAutoResume(false);
                    audioService.seekTo(0);
                    if(audioCacheService != null) {
                        audioCacheService.setProgress(playlist.getUri(index), 0);
                    }

                    refreshList = true;
                } else if(audioCacheService != null) {
                    audioCacheService.setProgress(playlist.getUri(index), 0);
                    refreshList = true;
                }

                if(refreshList) {
                    adapter = (BaseAdapter)this.getListAdapter();
                    if(adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
            break;
        case 19:
            if(playlist != null) {
                AudioItem item1 = playlist.getItem(index);
                if(item1 != null) {
                    if(audioCacheService != null) {
                        // Deletes the cached copy, either directly or through a DELETE intent.
                        audioCacheService.deleteCachedFile(item1.getUri());
                    } else {
                        Intent intent = new Intent("com.weldenia.ghinwa2016.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                        intent.putExtra("com.weldenia.ghinwa2016.extra.FROM_URI", item1.getUri());
                        startService(intent);
                    }
                }
            }
            break;
        default:
            return super.onContextItemSelected(item);
    }

    // Every matched group reports the item as handled, even when its guard skipped the action.
    return true;
}
}

/**
 * Inflates the controls stub before any control lookup, wires the click listener, applies the
 * theme, restores saved state and then chooses how the playlist is obtained.
 */
public void onCreate(Bundle savedInstanceState)
{
    boolean pendingTrackInfo = false;

    super.onCreate(savedInstanceState);

    setContentView(R.layout.audio_list);

    ViewStub stub = (ViewStub)findViewById(R.id.music_controls);

    if (stub != null) {
        stub.setLayoutResource(R.layout.music_controls);
        // -1 keeps the inflated layout's own id.
        stub.setInflatedId(-1);
        View inflated = stub.inflate();
        if(inflated == null) {
            stub.setVisibility(View.GONE);
        } else {
            TextView titleText = (TextView) inflated.findViewById(R.id.track_title);

            if (titleText != null) {
                // If parsing throws IllegalArgumentException, the default text color stays.
                try {
                    titleText.setTextColor(ColorParser.parseColor("#bebebe"));
                } catch(IllegalArgumentException iae) { }
            }
        }
    }

    if(playButton == null) {
        playButton = (ImageButton)this.findViewById(R.id.play);
    }

    if(playButton != null) {
        playButton.setOnClickListener(this);
    }

    if(pauseButton == null) {
        pauseButton = (ImageButton)this.findViewById(R.id.pause);
    }

    if(pauseButton != null) {
        pauseButton.setOnClickListener(this);
    }

    final ImageButton prevButton = (ImageButton)this.findViewById(R.id.prev);
    if(prevButton != null) {
        prevButton.setOnClickListener(this);
    }

    final ImageButton nextButton = (ImageButton)this.findViewById(R.id.next);
    if(nextButton != null) {
        nextButton.setOnClickListener(this);
    }

    View view = this.findViewById(R.id.indicator_shuffle_box);
    if(view != null) {
        view.setOnClickListener(this);
    }

    view = this.findViewById(R.id.indicator_repeat_box);

    if(view != null) {
        view.setOnClickListener(this);
    }


    // Resolved only once, so an id set before onCreate is kept.
    if (themeId == -1) {
        themeId = ThemeHelper.getThemeId(this);
    }

    ActionBar actionbar = getSupportActionBar();
    if(actionbar != null) {
        ThemeHelper.setupActionBar(actionbar, false, sTrackInfoFactory.shouldUseHomeAsUp(this, "classic"));
        ThemeHelper.applyTheme(this, actionbar, themeId);
    }

    final ListView listView = this.getListView();
    this.registerForContextMenu(listView);
    backgroundImage = (ImageView)findViewById(R.id.background_image);
    if(backgroundImage != null) {
        ImageLoader.setImage(backgroundImage, this.getResources(), R.drawable.audio63358_background_image);
    }

    String html;

    // Restores the fields that onSaveInstanceState wrote, under the same keys. A restored pending
    // item means dialog 3 was waiting for track info.
    if(savedInstanceState != null) {
        showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
        lastMetadataHtml = savedInstanceState.getString("LastBad7Html");
        html = "got mLastBad7Html: " + lastMetadataHtml;
        pendingTrackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
        pendingTrackInfo = pendingTrackInfoItem != null;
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

        progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
        needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
        playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
    }

    // Cleared here so that creation does not restart playback through refreshList.
    needsPlaylistSync = false;
    // When the manager is idle, an expandable list is loaded from the saved file with a 24-hour
    // maximum age (86400000 ms), or with 0 while track info is shown or pending. A fixed list is
    // built straight from the four resource arrays and shown.
    if(!Audio63358_PlaylistManager.isLoadingOrExpanding(this)) {
        playlistExpandable = Playlist.isExpandable(this, R.array.Audio63358_track_types, R.array.Audio63358_track_files);
        if(playlistExpandable) {
            needRefreshAction = true;
            loadPlaylist(!showingTrackInfo && !pendingTrackInfo?86400000L:0L);
        } else {
            playlist = (new PlaylistExpander(this)).setName("Audio63358/playlist_469901_499528_63358").setTracks(this, R.array.Audio63358_track_files, R.array.Audio63358_track_titles, R.array.Audio63358_track_descriptions, R.array.Audio63358_track_types).setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(this.getPlaylistMode()).setRepeatMode(this.getRepeatMode()).setOwner(this.getClass().getName()).build();
            refreshList(listView);
        }
    } else {
        // While the manager is busy, the result comes back through the receiver. Only the flags
        // are set here, from resources on a fresh start, and the spinner is shown if expansion is
        // running.
        if(savedInstanceState == null) {
            needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Audio63358_track_types, R.array.Audio63358_track_files);
        }
        if(Audio63358_PlaylistManager.isExpanding(this)) {
            showExpandingProgress();
        }
    }

    // Volume keys adjust the music stream while this activity is in front.
    this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

    LinearLayout lv = (LinearLayout)findViewById(R.id.contentLayout);
    ActivityHooks.onCreate(this, lv);

    WindowHelper.apply(this);
    WindowManager wm = (WindowManager)this.getSystemService(WINDOW_SERVICE);
    Display display = wm.getDefaultDisplay();

    if (display != null) {
        displayRotation = display.getRotation();
    }

}

public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
{
    super.onCreateContextMenu(menu, v, menuInfo);
    AdapterView.AdapterContextMenuInfo menuInf = (AdapterView.AdapterContextMenuInfo)menuInfo;
    // The menu ids carry the adapter position, not the playlist index, so onContextItemSelected
    // adds listOffset again.
    int index = menuInf.position + listOffset;
    if(playlist != null && playlist.isValidIndex(index)) {
        AudioItem item = playlist.getItem(index);
        if(item != null) {
            menu.setHeaderTitle(item.getTitle());
            // Track info is offered only when an item exists at the index.
            menu.add(6, menuInf.position, 0, R.string.audio_context_menu_track_info);
        } else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
        }

        // The ringtone entry appears only on telephony devices, matching setAsRingtone's check for
        // type 1.
        if(ringtoneEnabled && isTelephonyDevice()) {
            menu.add(1, menuInf.position, 0, R.string.audio_context_menu_ringtone);
        }

        if(notificationEnabled) {
            menu.add(2, menuInf.position, 0, R.string.audio_context_menu_notification_sound);
        }

        if(alarmEnabled) {
            menu.add(3, menuInf.position, 0, R.string.audio_context_menu_alarm_sound);
        }

        if(shareEnabled) {
            menu.add(4, menuInf.position, 0, R.string.audio_context_menu_share);
        }
    }

}

protected Dialog onCreateDialog(int id)
{
Dialog dialog;
// Dialog 0 is the about box, 2 is the track info view, and 3 is an indeterminate progress dialog
// shown while info loads; placing the default label before case 2 does not affect matching.
switch(id) {
    case 0:
        dialog = AboutDialog.createAboutDialog(this);
        break;
    default:
        dialog = super.onCreateDialog(id);
        break;
    case 2:
        LayoutInflater inflater = LayoutInflater.from(this);
        // Kept in trackInfoView because onPrepareDialog and onSaveInstanceState read it.
        trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
        dialog = (new AlertDialog.Builder(this)).setTitle(R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(android.R.string.ok, new DialogDismissClickListener(this)).setOnCancelListener(new DialogDismissListener(this)).create();
        break;
    case 3:
        ProgressDialog dlg = new ProgressDialog(this);
        dialog = dlg;
        dlg.setMessage(getString(R.string.getting_track_info));
        dlg.setIndeterminate(true);
        dlg.setOnCancelListener(new LoadDialogCancelHandler(this));
        }

return dialog;
}

public boolean onCreateOptionsMenu(Menu menu)
{
    MenuInflater inflater = this.getSupportMenuInflater();
    inflater.inflate(R.menu.audio_list_options_menu, menu);

    // The share intent is built once when the menu is created, so it reflects the track playing at
    // that time.
    if(shareMenuEnabled) {
        MenuItem item = menu.findItem(R.id.share);
        if (item != null) {
            ShareActionProvider shareActionProvider = (ShareActionProvider) item.getActionProvider();
            if (shareActionProvider != null) {
                shareActionProvider.setShareHistoryFileName("share_history.xml");
                shareActionProvider.setShareIntent(buildShareIntent());
            }
        }
    } else {
        menu.removeItem(R.id.share);
    }

    inflater.inflate(R.menu.default_options_menu, menu);

    // The refresh item stays only when needRefreshAction is set, and a spinner requested earlier
    // is shown now that the item exists.
    if(needRefreshAction) {
        refreshMenuItem = menu.findItem(R.id.refresh);

        if(progressPending) {
            showExpandingProgress();
        }
    } else {
        refreshMenuItem = null;
        menu.removeItem(R.id.refresh);
    }

    return super.onCreateOptionsMenu(menu);
}

protected void onDestroy()
{
    ActivityHooks.onDestroy(this);
    super.onDestroy();
    AudioService service = audioService;

    // Cancelling with true allows the running fetch to be interrupted.
    if(metadataTask != null) {
        metadataTask.cancel(true);
        metadataTask = null;
    }

    pendingTrackInfoItem = null;
    audioService = null;


// Clearing both drawables detaches the background image from the view before the reference is
// dropped.
if (backgroundImage != null) {
    backgroundImage.setImageDrawable(null);
    backgroundImage.setBackgroundDrawable(null);
    backgroundImage = null;
}

}

protected void onListItemClick(ListView l, View v, int position, long id)
{
int idx = listOffset + position;
// Negative indexes are ignored; the base implementation still runs.
if(idx >= 0) {
    this.playTrackAt(idx);
}

super.onListItemClick(l, v, position, id);
}

public boolean onOptionsItemSelected(MenuItem item)
{
    boolean handled = false;

    switch (item.getItemId())
    {
        case R.id.stop:
            if(audioService != null) {
                Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(intent);
            }

            handled = true;
            break;
        case R.id.refresh:
            // The list position is saved before the expansion replaces the playlist, so
            // refreshList can restore it.
            savePlaybackState();
            expandPlaylist();
            handled = true;
            break;
        case R.id.share:
            Intent shareIntent = buildShareIntent();
            startActivity(shareIntent);
            handled = true;
            break;
        // Shuffle items leave handled false, so ThemeHelper and then super also receive them.
        case R.id.shuffle_mode_on:
            setPlaylistMode(PlaylistMode.SHUFFLE, null);
            break;
        case R.id.shuffle_mode_off:
            setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
            break;
        case R.id.repeat_mode_off:
            // Repeat items count as handled only when there is a playlist.
            if(playlist != null) {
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
            if(playlist != null) {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
                handled = true;
            }
            break;
        case R.id.goto_current_track:
            // Moves the list to the row whose URI matches the service's current item, and only
            // while this playlist is playing.
            if(isPlayingPlaylist() && audioService.getCurrentItem() != null) {
                getListView().setSelection(playlist.indexOfUri(audioService.getCurrentItem().getUri()));
                return true;
            }
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            handled = true;
            break;
        default:
            break;
    }

    if(!handled) {
        handled = ThemeHelper.handleOptionsItem(this, item);
    }

    if(!handled) {
        handled = super.onOptionsItemSelected(item);
    }

    return handled;
}

protected void onPause()
{
    // Each pause records the list position and the playback state through savePlaybackState.
    ActivityHooks.onPause(this);
    super.onPause();
    savePlaybackState();
    configurationRetained = false;
}

protected void onPrepareDialog(int id, Dialog dialog)
{
    super.onPrepareDialog(id, dialog);
    if(id == 2) {
        // Dialog 2 is filled only while showingTrackInfo is set and after its view has been
        // inflated.
        if(!showingTrackInfo || trackInfoView == null) {
            return;
        }

        TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
        View artistHeading;
        View artistLine;
        TextView artistText;

        if(titleText != null) {
            if(trackInfoTitle != null && trackInfoTitle.length() > 0) {
                titleText.setText(trackInfoTitle);
            } else {
                titleText.setText(this.getString(R.string.track_has_no_title));
            }
        }

        artistHeading = trackInfoView.findViewById(R.id.artist_heading);
        artistLine = trackInfoView.findViewById(R.id.artist_line);
        artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);

        // Each section's heading, line and text are shown only for a non-empty value and hidden
        // otherwise; artist, album and year stay hidden after fillTrackInfo clears them.
        if(trackInfoArtist != null && trackInfoArtist.length() > 0) {
            if(artistHeading != null) {
                artistHeading.setVisibility(View.VISIBLE);
            }

            if(artistLine != null) {
                artistLine.setVisibility(View.VISIBLE);
            }

            if(artistText != null) {
                artistText.setText(trackInfoArtist);
                artistText.setVisibility(View.VISIBLE);
            }
        } else {
            if(artistHeading != null) {
                artistHeading.setVisibility(View.GONE);
            }

            if(artistLine != null) {
                artistLine.setVisibility(View.GONE);
            }

            if(artistText != null) {
                artistText.setVisibility(View.GONE);
            }
        }

        View albumHeading = trackInfoView.findViewById(R.id.album_heading);
        View albumLine = trackInfoView.findViewById(R.id.album_line);
        TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);

        if(trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
            if(albumHeading != null) {
                albumHeading.setVisibility(View.VISIBLE);
            }

            if(albumLine != null) {
                albumLine.setVisibility(View.VISIBLE);
            }

            if(albumText != null) {
                albumText.setText(trackInfoAlbum);
                albumText.setVisibility(View.VISIBLE);
            }
        } else {
            if(albumHeading != null) {
                albumHeading.setVisibility(View.GONE);
            }

            if(albumLine != null) {
                albumLine.setVisibility(View.GONE);
            }

            if(albumText != null) {
                albumText.setVisibility(View.GONE);
            }
        }

        View yearHeading = trackInfoView.findViewById(R.id.year_heading);
        View yearLine = trackInfoView.findViewById(R.id.year_line);
        TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);

        if(trackInfoYear != null && trackInfoYear.length() > 0) {
            if(yearHeading != null) {
                yearHeading.setVisibility(View.VISIBLE);
            }

            if(yearLine != null) {
                yearLine.setVisibility(View.VISIBLE);
            }

            if(yearText != null) {
                yearText.setText(trackInfoYear);
                yearText.setVisibility(View.VISIBLE);
            }
        } else {
            if(yearHeading != null) {
                yearHeading.setVisibility(View.GONE);
            }

            if(yearLine != null) {
                yearLine.setVisibility(View.GONE);
            }

            if(yearText != null) {
                yearText.setVisibility(View.GONE);
            }
        }

        View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
        View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
        TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);

        if(trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
            if(shoutcastHeading != null) {
                shoutcastHeading.setVisibility(View.VISIBLE);
            }

            if(shoutcastLine != null) {
                shoutcastLine.setVisibility(View.VISIBLE);
            }

            if(shoutcastText != null) {
                shoutcastText.setText(trackInfoShoutcast);
                shoutcastText.setVisibility(View.VISIBLE);
            }
        } else {
            if(shoutcastHeading != null) {
                shoutcastHeading.setVisibility(View.GONE);
            }

            if(shoutcastLine != null) {
                shoutcastLine.setVisibility(View.GONE);
            }

            if(shoutcastText != null) {
                shoutcastText.setVisibility(View.GONE);
            }
        }

        View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
        View descriptionLine = trackInfoView.findViewById(R.id.description_line);
        TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);

        if(trackInfoDescription != null && trackInfoDescription.length() > 0) {
            if(descriptionHeading != null) {
                descriptionHeading.setVisibility(View.VISIBLE);
            }

            if(descriptionLine != null) {
                descriptionLine.setVisibility(View.VISIBLE);
            }

            if(descriptionText != null) {
                descriptionText.setText(trackInfoDescription);
                descriptionText.setVisibility(View.VISIBLE);
                ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                if (scrollView != null) {
                    // Posted rather than run at once, so it runs after this preparation returns.
                    scrollView.post(new ScrollToSelectionRunnable(this, scrollView));
                }
            }
        } else {
            if(descriptionHeading != null) {
                descriptionHeading.setVisibility(View.GONE);
            }

            if(descriptionLine != null) {
                descriptionLine.setVisibility(View.GONE);
            }

            if(descriptionText != null) {
                descriptionText.setVisibility(View.GONE);
            }
        }
    } else if(id == 3) {
        // Dialog 3 starts the fetch for pendingTrackInfoItem. Live streams query the URL only when
        // isNewMetadata reports the URI as new, and otherwise show empty metadata at once.
        AudioItem item = pendingTrackInfoItem;
        if(item != null) {
            if(item.getMediaType().isLiveStream()) {
                if(this.isNewMetadata(item.getUri())) {
                    pendingTrackInfoItem = item;
                    TrackLoadCallback2 liveCallback = new TrackLoadCallback2(this, item);
                    UrlInfoTask urlTask = new UrlInfoTask(liveCallback);
                    metadataTask = urlTask;
                    urlTask.execute(new String[]{item.getUri()});
                } else {
                    this.showTrackInfo(item, StreamMetadata.empty());
                }
            } else {
                pendingTrackInfoItem = item;
                TrackInfoCallback5 callback = new TrackInfoCallback5(this, item);
                // Assets are opened as folder/name; for example, folder audio and name a.mp3 give
                // audio/a.mp3, and a null or empty folder uses the name alone.
                if(item.isAsset()) {
                    MetadataLoadTask task = new MetadataLoadTask(callback);
                    metadataTask = task;

                    try {
                        String name = item.getUri();
                        String folder = playlist != null ? playlist.getFolder() : null;
                        String uri = folder != null && !"".equals(folder)?folder + "/" + name:name;
                        task.execute(new AssetFileDescriptor[]{this.getAssets().openFd(uri)});
                    } catch(IOException e) {
                        // When the asset cannot be opened, the fetch state is cleared and the item
                        // is posted to ShowTrackInfoRunnable3 instead.
                        e.printStackTrace();
                        metadataTask = null;
                        pendingTrackInfoItem = null;
                        if(uiHandler != null) {
                            uiHandler.post(new ShowTrackInfoRunnable3(this, item));
                        }
                    }
                } else {
                    // Other items are read from their URI by StreamInfoTask.
                    StreamInfoTask task1 = new StreamInfoTask(callback);
                    metadataTask = task1;
                    task1.execute(new String[]{item.getUri()});
                }
            }
        } else if(uiHandler != null) {
            // With no pending item, an error runnable is posted instead.
            uiHandler.post(new TrackInfoErrorRunnable3(this));
        }
    }

}

public boolean onPrepareOptionsMenu(Menu menu)
{
    // Checks the submenu entries that match the stored modes each time the menu is prepared.
    // ONE_TRACK and ALL_TRACKS have their own entries, and any other mode checks repeat off.
    MenuItem item = menu.findItem(R.id.shuffle_mode);
    if(item != null) {
        SubMenu subMenu = item.getSubMenu();
        if(subMenu != null) {
            PlaylistMode playlistMode = getPlaylistMode();
            MenuItem modeItem = subMenu.findItem(playlistMode == PlaylistMode.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
            if(modeItem != null) {
                modeItem.setChecked(true);
            }
        }
    }

    item = menu.findItem(R.id.repeat_mode);
    if(item != null) {
        SubMenu subMenu = item.getSubMenu();
        if(subMenu != null) {
            RepeatMode repeatMode = getRepeatMode();
            int repeatModeItemId;

            switch(repeatMode) {
                case ONE_TRACK:
                    repeatModeItemId = R.id.repeat_mode_single;
                    break;
                case ALL_TRACKS:
                    repeatModeItemId = R.id.repeat_mode_all;
                    break;
                case OFF:
                default:
                    repeatModeItemId = R.id.repeat_mode_off;
            }

            MenuItem repeatItem = subMenu.findItem(repeatModeItemId);
            if(repeatItem != null) {
                repeatItem.setChecked(true);
            }
        }
    }

    return super.onPrepareOptionsMenu(menu);
}

protected void onRestart()
{
    super.onRestart();
    // Only expandable playlists are refreshed here. EXPANDED status triggers a new expansion,
    // SAVED triggers a load with the 24-hour limit, and any other status leaves the playlist as it
    // is.
    if(playlistExpandable) {
        ActivityHooks.onRestart();
        PlaylistStatus status = Audio63358_PlaylistManager.readStatus(this);
        if(status == PlaylistStatus.EXPANDED) {
            this.expandPlaylist();
        } else if(status == PlaylistStatus.SAVED) {
            this.loadPlaylist(86400000L);
        }
    }

}

protected void onRestoreInstanceState(Bundle savedInstanceState)
{
    super.onRestoreInstanceState(savedInstanceState);
    // Kept until onResume applies it to the list.
    listState = savedInstanceState.getParcelable("listState");
}

protected void onResume()
{
    super.onResume();
    if(listState != null) {
        this.getListView().onRestoreInstanceState(listState);
        listState = null;
    }

    ActivityHooks.onResume(this);
}

public Object onRetainNonConfigurationInstance()
{
    // Marks that the activity is being retained across a configuration change; onPause clears it.
    configurationRetained = true;
    return super.onRetainNonConfigurationInstance();
}

public void onSaveInstanceState(Bundle outState)
{
    super.onSaveInstanceState(outState);
    // The keys written here are the ones onCreate and onRestoreInstanceState read back.
    listState = this.getListView().onSaveInstanceState();
    outState.putParcelable("listState", listState);
    if(pendingTrackInfoItem != null) {
        outState.putParcelable("GettingTrackInfo", pendingTrackInfoItem);
    }

    outState.putString("LastBad7Html", lastMetadataHtml);
    outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
    // The scroll offset is captured only while the track info dialog is showing.
    if(showingTrackInfo && trackInfoView != null) {
        View scrollView = trackInfoView.findViewById(R.id.scrollview);
        if(scrollView != null) {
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
    outState.putBoolean("NeedRefreshAction", needRefreshAction);
    outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
    outState.putString("StatusText", statusText);
}

protected void onStart()
{
    super.onStart();
    ActivityHooks.onStart(this);
    ThemeHelper.updateActionBar(this.getSupportActionBar(), themeId);
    streamType = PodcastPreferences.getStreamType(this);
    // Binds only once per start, since onStop resets the flags; the intent carries player type 0,
    // like the play button's.
    if(!serviceConnected && !bindRequested) {
        bindRequested = true;
        Intent intent = new Intent("com.weldenia.ghinwa2016.audio.action.START", null, this, AudioService.class);
        intent.putExtra("com.weldenia.ghinwa2016.extra.PLAYER_TYPE", 0);
        bindService(intent, playerConnection, BIND_AUTO_CREATE);
    }

    IntentFilter intentFilter;
    // Receivers are created and registered only when absent. onStop unregisters and nulls them, so
    // each start registers one of each.
    if(audioStateReceiver == null) {
        intentFilter = new IntentFilter("com.weldenia.ghinwa2016.broadcast.STATE_CHANGED");
        intentFilter.addAction("com.weldenia.ghinwa2016.broadcast.NOW_PLAYING_TEXT_CHANGED");
        intentFilter.addAction("com.weldenia.ghinwa2016.broadcast.POSITION_CHANGED");
        intentFilter.addAction("com.weldenia.ghinwa2016.broadcast.TRACK_CHANGED");
        intentFilter.addAction("com.weldenia.ghinwa2016.broadcast.ERROR");
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        audioStateReceiver = new Audio63358$AudioServiceReceiver(this);
        if(audioStateReceiver != null) {
            registerReceiver(audioStateReceiver, intentFilter);
        }
    }

    if(setRingtoneReceiver == null) {
        intentFilter = new IntentFilter("com.weldenia.ghinwa2016.SetRingtoneService.RINGTONE_SET");
        intentFilter.addAction("com.weldenia.ghinwa2016.SetRingtoneService.ERROR");
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        setRingtoneReceiver = new Audio63358$SetRingtoneReceiver(this);
        if(setRingtoneReceiver != null) {
            registerReceiver(setRingtoneReceiver, intentFilter);
        }
    }

    if(playlistManagerReceiver == null) {
        intentFilter = new IntentFilter("com.weldenia.ghinwa2016.Audio63358.PlaylistManager.broadcast.PLAYLIST_LOADED");
        intentFilter.addAction("com.weldenia.ghinwa2016.Audio63358.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
        intentFilter.addAction("com.weldenia.ghinwa2016.Audio63358.PlaylistManager.broadcast.PLAYLIST_SAVED");
        intentFilter.addAction("com.weldenia.ghinwa2016.Audio63358.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
        intentFilter.addAction("com.weldenia.ghinwa2016.Audio63358.PlaylistManager.broadcast.ERROR");
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        playlistManagerReceiver = new Audio63358$PlaylistManagerReceiver(this);
        if(playlistManagerReceiver != null) {
            registerReceiver(playlistManagerReceiver, intentFilter);
        }
    }

    // Runs last so the controls reflect the service if it is already bound; otherwise the seek bar
    // is disabled.
    this.refreshPlayerControls();
}

protected void onStop()
{
    super.onStop();
    // An expandable playlist is saved on stop unless the manager is already saving or expanding
    // it.
    if(playlistExpandable && !Audio63358_PlaylistManager.isSavingOrExpanding(this)) {
        this.savePlaylist();
    }

    if(trackInfoTask != null) {
        trackInfoTask.cancel(true);
        trackInfoTask = null;
    }

    // Unbinds only after a completed connection, and resets bindRequested so the next onStart
    // binds again.
    if(serviceConnected) {
        unbindService(playerConnection);
        serviceConnected = false;
        bindRequested = false;
    }

    if(audioStateReceiver != null) {
        unregisterReceiver(audioStateReceiver);
        audioStateReceiver = null;
    }

    if(setRingtoneReceiver != null) {
        unregisterReceiver(setRingtoneReceiver);
        setRingtoneReceiver = null;
    }

    if(playlistManagerReceiver != null) {
        unregisterReceiver(playlistManagerReceiver);
        playlistManagerReceiver = null;
    }

    // The views are dropped so the lazy lookups find them again after a restart.
    trackTitleView = null;
    seekBar = null;
    this.hideExpandingProgress();
    ActivityHooks.onStop(this);
}

protected void onUserLeaveHint()
{
    AudioService service = audioService;
}
}
