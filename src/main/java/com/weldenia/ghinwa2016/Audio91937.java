/*
 * An Android list screen that plays a fixed set of tracks, defined in resource arrays, through a
 * bound AudioService. The playlist is loaded, expanded and saved as JSON through a playlist
 * manager service, and tracks can be downloaded, set as sounds or shared. onStart binds the player
 * service and registers three broadcast receivers, which feed service state back into the views;
 * onStop unbinds, unregisters and saves. The screen keeps its own Playlist and compares it with
 * the service's copy through matches(); controls act on the service only when the two match, and
 * otherwise move the local playlist. Repeat and shuffle modes are persisted in the shared
 * preferences file "com.weldenia.ghinwa2016.AudioActivity", and list scroll position in the
 * activity's own preferences.
 */
package com.weldenia.ghinwa2016;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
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

public class Audio91937 extends SherlockListActivity implements View.OnClickListener {
    static boolean debugFlag;
    /**
     * -1 means the theme has not yet been resolved; onCreate looks it up once.
     */
    private int themeStyle = -1;
    private StreamType playbackType = StreamType.STREAM;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * This is the screen's own track list. The service holds its own reference, and the two are
     * compared with matches() to decide whether playback controls address the service.
     */
    Playlist playlist;
    AudioService audioService;
    boolean serviceBound = false;
    /**
     * This field is set whenever bindService is called, from onStart or playTrack, and cleared in
     * onStop. It prevents a second bind while the first connection is still pending.
     */
    private boolean serviceBindRequested = false;
    AudioCacheService audioCacheService;
    boolean cacheServiceBound;
    TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;
    SeekBar seekBar;
    /**
     * When true, the next refreshList starts track 0 once and then clears the flag. onCreate
     * resets it to false.
     */
    boolean needsInitialScroll;
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareMenuVisible = true;
    /**
     * This is set in onRetainNonConfigurationInstance and cleared in onPause.
     */
    private boolean retainingConfig;
    private View trackInfoView;
    /**
     * This is saved as "ShowingTrackInfo". Together with the trackInfo strings below, it lets the
     * track-info dialog be refilled after recreation.
     */
    boolean showingTrackInfo;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    int trackInfoScrollY;
    /**
     * This is the item whose track info is being fetched for dialog 3. It is saved as
     * "GettingTrackInfo" so the fetch can be resumed, and cleared by loadTrackInfo, onDestroy and
     * the asset error path.
     */
    AudioItem pendingTrackItem;
    TrackInfoTask pendingTask;
    private Audio91937$PlaylistManagerReceiver playlistManagerReceiver;
    private ActivityCacheSyncTask metadataTask;
    /**
     * isNewHtml compares URIs against this value, and it is saved in the instance state. It is
     * volatile because it may be written off the main thread.
     */
    volatile String lastBad7Html;
    PlaylistLoader pendingLoader;
    /**
     * When true, onCreateOptionsMenu keeps the refresh menu item; it is set only for expandable
     * playlists.
     */
    private boolean needRefreshAction;
    /**
     * This remembers a request to show the refresh spinner that arrived before the menu item
     * existed. onCreateOptionsMenu applies it once the item exists.
     */
    private boolean progressWanted;
    private MenuItem refreshMenuItem;
    private boolean playlistExpandable;
    /**
     * This is added to adapter positions in list and context-menu handlers to obtain playlist
     * indices.
     */
    private int listOffset;
    /**
     * This holds the list view state read in onRestoreInstanceState until onResume applies it,
     * after which it is cleared.
     */
    private Parcelable listState;
    private int rotation;
    /**
     * This is the last text given to setTrackTitle. It is kept even when no view exists so it can
     * be saved and restored and compared with the no-track string.
     */
    String statusText;
    private Toast toast;
    boolean pendingFlag;
    private ImageView backgroundImage;
    /**
     * This is created in the constructor, so its posts run on the thread that built the activity.
     */
    private final Handler mainHandler;
    private static HomeAsUpChecker homeAsUpChecker;
    private Audio91937$AudioServiceReceiver audioServiceReceiver;
    private Audio91937$SetRingtoneReceiver setRingtoneReceiver;
    private ServiceConnection serviceConnection;
    private ServiceConnection cacheServiceConnection;
    /**
     * startTimeBlinking and stopTimeBlinking drive this ticker while playback is paused.
     */
    ProgressTicker progressTimer;
    /**
     * updateSeekBar posts this one second ahead while the service is playing.
     */
    Runnable progressRunnable;

    static 
    {
        debugFlag = true;
        homeAsUpChecker = new HomeAsUpChecker();
    }

    public Audio91937()
    {
        toast = null;
        pendingFlag = false;
        mainHandler = new Handler();
        rotation = -1;
        // The connection objects are created once per instance, so the same object is passed to
        // bindService and unbindService.
        serviceConnection = new PlayerServiceConnection11(this);
        cacheServiceConnection = new CacheServiceConnection19(this);
        progressTimer = new ProgressTicker(new BlinkRunnable12(this));
        progressRunnable = new ProgressUpdateRunnable10(this);
    }

    /**
     * Builds a share or label line for one item, wrapped in the listening_to string. A title with
     * artist "A" and year "1999" but no album gives "Title (A, 1999)". Items that show their URI
     * get a space and the URI appended. With no title, the URI alone is used, and a null item or
     * empty URI yields an empty label inside the format.
     */
    private String buildTrackLabel(AudioItem audioitem)
    {
        String s;
        if(audioitem != null)
        {
            s = audioitem.getTitle();
            if(s != null && s.length() > 0)
            {
                String s2 = audioitem.getArtist();
                String s3 = audioitem.getAlbum();
                String s4 = audioitem.getYear();
                // Commas are only placed between present fields, so any subset of artist, album
                // and year produces well-formed parentheses.
                boolean flag = s2 != null && s2.length() > 0;
                boolean flag2 = s3 != null && s3.length() > 0;
                boolean flag4 = s4 != null && s4.length() > 0;
                if(flag || flag2 || flag4)
                {
                    String s1 = (new StringBuilder()).append(s).append(" (").toString();
                    if(flag)
                    {
                        s1 = (new StringBuilder()).append(s1).append(s2).toString();
                        if(flag2)
                            s1 = (new StringBuilder()).append(s1).append(", ").append(s3).toString();
                        if(flag4)
                            s1 = (new StringBuilder()).append(s1).append(", ").append(s4).toString();
                    } else
                    if(flag2)
                    {
                        s1 = (new StringBuilder()).append(s1).append(s3).toString();
                        if(flag4)
                            s1 = (new StringBuilder()).append(s1).append(", ").append(s4).toString();
                    } else
                    if(flag4)
                        s1 = (new StringBuilder()).append(s1).append(s4).toString();
                    s = (new StringBuilder()).append(s1).append(")").toString();
                }
                if(audioitem.showsUri())
                {
                    if(s.length() > 0)
                        s = (new StringBuilder()).append(s).append(" ").toString();
                    s = (new StringBuilder()).append(s).append(audioitem.getUri()).toString();
                }
            } else
            {
                String s5 = audioitem.getUri();
                if(s5 == null || s5.length() <= 0)
                    s = "";
                else
                    s = audioitem.getUri();
            }
        } else
        {
            s = "";
        }
        return getString(R.string.listening_to, new Object[] {
            s
        });
    }

    /**
     * Sends the playlist item at index i to SetRingtoneService as sound type j (1 ringtone, 2
     * notification, 4 alarm). Each failed precondition produces its own long toast: external
     * storage not mounted, no playlist, invalid index, a live stream, or a ringtone on a device
     * without telephony.
     */
    private void setAsSound(int i, int j)
    {
        // "mounted" is the value of Environment.MEDIA_MOUNTED, so the sound is only set when
        // external storage is available for writing the file.
        if(!"mounted".equals(Environment.getExternalStorageState()))
        {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, new Object[] {
                getSoundTypeName(j)
            }), 1).show();
        } else
        {
            if(playlist == null)
            {
                Toast.makeText(this, R.string.error_no_playlist, 1).show();
            } else
            {
                AudioItem audioitem;
                if(playlist.isValidIndex(i))
                    audioitem = playlist.getItem(i);
                else
                    audioitem = null;
                if(audioitem == null)
                {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, 1).show();
                } else
                {
                    if(audioitem.getMediaType().isLiveStream())
                    {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, new Object[] {
                            getSoundTypeName(j)
                        }), 1).show();
                    } else
                    if(hasTelephony() || j != 1)
                    {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.weldenia.ghinwa2016.SetRingtoneService.AUDIO_ITEM", audioitem);
                        intent.putExtra("com.weldenia.ghinwa2016.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("com.weldenia.ghinwa2016.SetRingtoneService.RINGTONE_TYPE", j);
                        startService(intent);
                    } else
                    {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, 1).show();
                    }
                }
            }
        }
    }

    /**
     * Asks the playlist manager to load the saved JSON playlist. l is the maximum acceptable age
     * in milliseconds; callers pass 0 or 86400000, which is one day. The result comes back as a
     * PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast.
     */
    private void loadPlaylist(long l)
    {
        Intent intent = new Intent("com.weldenia.ghinwa2016.Audio91937.PlaylistManager.action.LOAD", null, this, Audio91937_PlaylistManager.class);
        intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.FILENAME", "Audio91937_playlist.json");
        intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.MAX_AGE_MILLISECS", l);
        startService(intent);
    }

    /**
     * Points the list adapter at the current playlist, creating it on the first call. It then
     * restores the scroll position written by saveListPosition and may auto-start track 0. A null
     * list view makes the whole call a no-op.
     */
    void refreshList(ListView listview)
    {
        if(listview != null)
        {
            if(getListAdapter() == null)
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio91937));
            else
            {
                PlaylistAdapter playlistadapter = (PlaylistAdapter)getListAdapter();
                if(playlistadapter != null)
                    playlistadapter.setPlaylist(playlist);
            }
            SharedPreferences sharedpreferences = getPreferences(0);
            if(sharedpreferences != null)
            {
                // "listIndex" and "listTop" are the first visible row and its top pixel offset.
                // Both default to 0 if they have never been saved.
                int i = sharedpreferences.getInt("listIndex", 0);
                int j = sharedpreferences.getInt("listTop", 0);
                getListView().setSelectionFromTop(i, j);
            }
            // One-shot auto-start. The condition reads isIdle() || (isPaused() && !flag), so a
            // paused service that already holds this playlist is not restarted. The flag is
            // cleared so this runs at most once per setting.
            if(needsInitialScroll && playlist != null && audioService != null)
            {
                boolean flag = playlist.matches(audioService.getPlaylist());
                if(audioService.isIdle() || audioService.isPaused() && !flag)
                    playTrack(0);
                needsInitialScroll = false;
            }
        }
    }

    /**
     * Fills the track-info dialog fields from an item and optional stream metadata. With non-empty
     * metadata, the title becomes the item title, two line breaks and the song title, and the
     * stream status block lists status, listeners, peak, maximum and bitrate on separate lines.
     * Artist, album and year are always set empty here, so onPrepareDialog hides those sections.
     */
    static void setTrackInfo(Audio91937 audio91937, AudioItem audioitem, StreamMetadata streammetadata)
    {
        // The check compares by reference with StreamMetadata.empty(), so only that exact object
        // counts as empty.
        if(streammetadata != null && streammetadata != StreamMetadata.empty())
        {
            String s = System.getProperty("line.separator");
            if(streammetadata.getSongTitle().length() > 0)
                audio91937.trackInfoTitle = (new StringBuilder()).append(audioitem.getTitle()).append(s).append(s).append(streammetadata.getSongTitle()).toString();
            else
                audio91937.trackInfoTitle = audioitem.getTitle();
            audio91937.trackInfoShoutcast = (new StringBuilder())
                    .append(streammetadata.getStatus() != 0 ? audio91937.getString(R.string.metadata_status_online) : audio91937.getString(R.string.metadata_status_offline)).append(s)
                    .append(audio91937.getString(R.string.metadata_current_listeners, new Object[] {
                        Integer.valueOf(streammetadata.getCurrentListeners()), Integer.valueOf(streammetadata.getUniqueListeners())
                    })).append(s)
                    .append(audio91937.getString(R.string.metadata_peak_listeners, new Object[] {
                        Integer.valueOf(streammetadata.getPeakListeners())
                    })).append(s)
                    .append(audio91937.getString(R.string.metadata_max_listeners, new Object[] {
                        Integer.valueOf(streammetadata.getMaxListeners())
                    })).append(s)
                    .append(audio91937.getString(R.string.metadata_bitrate, new Object[] {
                        Integer.valueOf(streammetadata.getBitrate())
                    })).toString();
        } else
        {
            audio91937.trackInfoTitle = audioitem.getTitle();
            audio91937.trackInfoShoutcast = "";
        }
        audio91937.trackInfoArtist = "";
        audio91937.trackInfoAlbum = "";
        audio91937.trackInfoYear = "";
        audio91937.trackInfoDescription = audioitem.getDescription();
    }

    private void updateShuffleIndicator(PlaylistMode playlistmode)
    {
        ImageView imageview = (ImageView)findViewById(R.id.indicator_shuffle);
        if(imageview != null)
            switch(playlistmode)
            {
            case SEQUENTIAL: 
                imageview.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                break;

            case SHUFFLE: 
                imageview.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                break;

            default:
                imageview.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                break;
            }
    }

    /**
     * Applies the mode to the local playlist and to the service's playlist, updates the icon and
     * persists the mode under "PLAYLIST_MODE". A toast is shown only when a non-empty message is
     * given.
     */
    private void setPlaylistMode(PlaylistMode playlistmode, String s)
    {
        if(playlist != null)
        {
            playlist.setPlaylistMode(playlistmode);
            if(playlistmode == PlaylistMode.SHUFFLE)
                playlist.shuffle();
        }
        Playlist playlist1;
        if(audioService != null)
            playlist1 = audioService.getPlaylist();
        else
            playlist1 = null;
        if(playlist1 != null)
        {
            playlist1.setPlaylistMode(playlistmode);
            // The service's playlist is shuffled only when its order differs from the local one or
            // there is no local playlist. Two copies already in the same order are not reshuffled
            // a second time.
            if(playlistmode == PlaylistMode.SHUFFLE && (playlist == null || !playlist1.hasSameOrder(playlist)))
                playlist1.shuffle();
        }
        updateShuffleIndicator(playlistmode);
        SharedPreferences sharedpreferences = getSharedPreferences("com.weldenia.ghinwa2016.AudioActivity", 0);
        if(sharedpreferences != null)
        {
            android.content.SharedPreferences.Editor editor = sharedpreferences.edit();
            if(editor != null)
            {
                editor.putString("PLAYLIST_MODE", playlistmode.name());
                // commit writes synchronously, so getPlaylistMode reads the new value right away.
                editor.commit();
            }
        }
        if(s != null && s.length() > 0)
            showToast(s);
    }

    private void updateRepeatIndicator(RepeatMode repeatmode)
    {
        ImageView imageview = (ImageView)findViewById(R.id.indicator_repeat);
        if(imageview != null)
            switch(repeatmode)
            {
            case OFF: 
                imageview.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                break;

            case ONE_TRACK: 
                imageview.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                break;

            case ALL_TRACKS: 
                imageview.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                break;

            default:
                imageview.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                break;
            }
    }

    /**
     * Sets the repeat mode on the service first and then on the local playlist, so both sides
     * agree. It updates the icon, persists "REPEAT_MODE" and toasts any non-empty message.
     */
    private void setRepeatMode(RepeatMode repeatmode, String s)
    {
        if(audioService != null)
            audioService.setRepeatMode(repeatmode);
        if(playlist != null)
            playlist.setRepeatMode(repeatmode);
        updateRepeatIndicator(repeatmode);
        SharedPreferences sharedpreferences = getSharedPreferences("com.weldenia.ghinwa2016.AudioActivity", 0);
        if(sharedpreferences != null)
        {
            android.content.SharedPreferences.Editor editor = sharedpreferences.edit();
            if(editor != null)
            {
                editor.putString("REPEAT_MODE", repeatmode.name());
                editor.commit();
            }
        }
        if(s != null && s.length() > 0)
            showToast(s);
    }

    /**
     * Shows pause and hides play only when flag is true and the service is playing this screen's
     * playlist. In every other case play is shown. Buttons are looked up lazily in case the
     * controls were inflated after the fields were read.
     */
    void updatePlayPauseButtons(boolean flag)
    {
        boolean flag1 = false;
        if(flag && isPlayingPlaylist())
            flag1 = true;
        if(playButton == null)
            playButton = (ImageButton)findViewById(R.id.play);
        if(playButton != null)
            if(flag1)
                playButton.setVisibility(View.GONE);
            else
                playButton.setVisibility(View.VISIBLE);
        if(pauseButton == null)
            pauseButton = (ImageButton)findViewById(R.id.pause);
        if(pauseButton != null)
            if(flag1)
                pauseButton.setVisibility(View.VISIBLE);
            else
                pauseButton.setVisibility(View.GONE);
    }

    /**
     * This is true only when the cache service is bound, the URI is non-empty, and the file the
     * service maps that URI to exists on disk.
     */
    static boolean isCached(Audio91937 audio91937, String s)
    {
        return audio91937.audioCacheService != null && s != null && s.length() > 0 && (new File(audio91937.audioCacheService.getFilePath(s))).exists();
    }

    /**
     * This returns false for null and for a value equal to lastBad7Html; any other string counts
     * as new.
     */
    boolean isNewHtml(String s)
    {
        boolean flag = false;
        if(s != null && !s.equals(lastBad7Html))
            flag = true;
        return flag;
    }

    /**
     * Starts track i through the service. The local index is set first and the playlist is pushed
     * with auto-resume off before the play intent carries TRACK_INDEX. The list adapter must
     * already be set, because its item at i is read to check that the track exists.
     */
    void playTrack(int i)
    {
        if(playlist != null)
            playlist.setCurrentIndex(i);
        if((AudioItem)getListAdapter().getItem(i) != null && audioService != null)
        {
            audioService.setPlaylist(playlist);
            audioService.refresh();
            audioService.setAutoResume(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.weldenia.ghinwa2016.extra.TRACK_INDEX", i);
            startService(intent);
            // Clearing the cached view makes updateSeekBar call setTrackTitle again, so the title
            // is refreshed for the new track.
            trackTitleView = null;
            if(!serviceBound)
            {
                serviceBindRequested = true;
                // 1 is Context.BIND_AUTO_CREATE. The same play intent is used to bind, so an
                // unbound screen gets connected to the service it just started.
                bindService(intent, serviceConnection, 1);
            } else
            {
                updateSeekBar();
            }
        }
    }

    /**
     * Hands playlist1 to the service, carrying over the service's current track and player state
     * when the service's playlist is a different object that matches it. For example, if the
     * service is on index 3 of its copy and item 3 is its current item, playlist1 also moves to
     * index 3. Otherwise the current item is searched by object and then by URI. If the service's
     * playlist does not match playlist1, the method returns without handing over.
     */
    static void syncServicePlaylist(Audio91937 audio91937, Playlist playlist1)
    {
        if(audio91937.audioService != null && playlist1 != null)
        {
            Playlist playlist2 = audio91937.audioService.getPlaylist();
            if(playlist2 != null)
            {
                Playlist.validate();
                if(!playlist2.sameAs(audio91937.playlist))
                {
                    if(!playlist2.matches(playlist1))
                        return;
                    int i = playlist2.getCurrentIndex();
                    // Index -1, or an index whose item differs from the service's current item,
                    // means the stored index is stale, so the item is located again.
                    if(i == -1 || !AudioItem.isSame(playlist2.getItem(i), audio91937.audioService.getCurrentItem()))
                    {
                        AudioItem audioitem = audio91937.audioService.getCurrentItem();
                        if(audioitem != null)
                        {
                            i = playlist1.indexOf(audioitem);
                            if(i == -1)
                                i = playlist1.indexOfUri(audioitem.getUri());
                        } else
                        {
                            i = -1;
                        }
                    }
                    if(playlist1.isValidIndex(i))
                        playlist1.setCurrentIndex(i);
                }
                playlist1.setPlayerState(audio91937.audioService.getState());
            }
            audio91937.audioService.setPlaylist(playlist1);
            audio91937.audioService.refresh();
        }
    }

    /**
     * A single Toast is reused so that rapid taps replace its text instead of queuing several
     * toasts.
     */
    private void showToast(String s)
    {
        if(s != null && s.length() > 0)
        {
            if(toast == null)
                toast = Toast.makeText(this, "", 0);
            if(toast != null)
            {
                toast.setText(s);
                toast.show();
            }
        }
    }

    /**
     * Maps a sound type to its display name: 1 ringtone, 2 notification, 4 alarm. Any other value
     * throws IllegalArgumentException.
     */
    private String getSoundTypeName(int i)
    {
        String s;
        switch(i)
        {
        case 1:
            s = getString(R.string.ringtone);
            break;

        case 2:
            s = getString(R.string.notification_sound);
            break;

        case 4:
            s = getString(R.string.alarm_sound);
            break;

        default:
            throw new IllegalArgumentException((new StringBuilder()).append("Invalid type: ").append(i).toString());
        }
        return s;
    }

    private void setTotalTime(String s)
    {
        if(totalTimeView == null)
            totalTimeView = (TextView)findViewById(R.id.time_total);
        if(totalTimeView != null)
            totalTimeView.setText(s);
    }

    final void setCurrentTime(String s)
    {
        if(currentTimeView == null)
            currentTimeView = (TextView)findViewById(R.id.time_current);
        if(currentTimeView != null)
            currentTimeView.setText(s);
    }

    /**
     * Builds an empty playlist shell with the stored modes and stores it as the manager's current
     * playlist. It then asks the manager to fill it from the four resource arrays and save it. The
     * spinner stays until PLAYLIST_EXPANDED or an ERROR_EXPANDING broadcast hides it. If the shell
     * cannot be built, a toast is shown and the existing list is redrawn.
     */
    final void expandPlaylist()
    {
        Intent intent = new Intent("com.weldenia.ghinwa2016.Audio91937.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio91937_PlaylistManager.class);
        Playlist playlist1 = (new PlaylistExpander(this)).setName("Audio91937/playlist_469901_499528_91937").setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
        if(playlist1 != null)
        {
            Audio91937_PlaylistManager.setCurrentPlaylist(playlist1);
            intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.FILES_RES_ID", R.array.Audio91937_track_files);
            intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio91937_track_titles);
            intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio91937_track_descriptions);
            intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio91937_track_types);
            intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.FILENAME", "Audio91937_playlist.json");
            intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
        } else
        {
            Toast.makeText(this, R.string.unable_to_expand_playlist, 1).show();
            refreshList(getListView());
        }
    }

    final void setTrackTitle(String s)
    {
        statusText = s;
        if(trackTitleView == null)
            trackTitleView = (TextView)findViewById(R.id.track_title);
        if(trackTitleView != null)
            trackTitleView.setText(s);
    }

    /**
     * The stored preference wins, defaulting to OFF. valueOf throws if the stored text is not a
     * RepeatMode name. The playlist and service fallbacks apply only when the preferences object
     * is null.
     */
    final RepeatMode getRepeatMode()
    {
        RepeatMode repeatmode = null;
        SharedPreferences sharedpreferences = getSharedPreferences("com.weldenia.ghinwa2016.AudioActivity", 0);
        if(sharedpreferences != null)
            repeatmode = RepeatMode.valueOf(sharedpreferences.getString("REPEAT_MODE", RepeatMode.OFF.name()));
        if(repeatmode == null)
        {
            if(playlist != null)
                repeatmode = playlist.getRepeatMode();
            else
            if(audioService != null)
                repeatmode = audioService.getRepeatMode();
            else
                repeatmode = RepeatMode.OFF;
        }
        return repeatmode;
    }

    /**
     * This follows the same lookup order as getRepeatMode, with SEQUENTIAL as the stored default.
     */
    final PlaylistMode getPlaylistMode()
    {
        PlaylistMode playlistmode = null;
        SharedPreferences sharedpreferences = getSharedPreferences("com.weldenia.ghinwa2016.AudioActivity", 0);
        if(sharedpreferences != null)
            playlistmode = PlaylistMode.valueOf(sharedpreferences.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));
        if(playlistmode == null)
        {
            if(playlist != null)
                playlistmode = playlist.getPlaylistMode();
            else
            if(audioService != null)
                playlistmode = audioService.getPlaylistMode();
            else
                playlistmode = PlaylistMode.SEQUENTIAL;
        }
        return playlistmode;
    }

    /**
     * Records the first visible row and its pixel top in the activity's private preferences for
     * refreshList. It also records the playlist's player state and current index; an empty list
     * saves a top of 0.
     */
    private void saveListPosition()
    {
        int i = getListView().getFirstVisiblePosition();
        View view1 = getListView().getChildAt(0);
        int j;
        if(view1 == null)
            j = 0;
        else
            j = view1.getTop();
        SharedPreferences sharedpreferences = getPreferences(0);
        if(sharedpreferences != null)
        {
            android.content.SharedPreferences.Editor editor = sharedpreferences.edit();
            if(editor != null)
            {
                editor.putInt("listIndex", i);
                editor.putInt("listTop", j);
                if(playlist != null)
                {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * This is true only when the service is bound, a local playlist exists, and it matches the
     * service's playlist. Controls use it to decide whether to address the service or just the
     * local list.
     */
    final boolean isPlayingPlaylist()
    {
        boolean flag = false;
        if(audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()))
            flag = true;
        return flag;
    }

    /**
     * Stops the blink ticker and leaves the current-time label visible. It does nothing if either
     * the ticker or the view is missing.
     */
    static void stopTimeBlinking(Audio91937 audio91937)
    {
        if(audio91937.progressTimer != null && audio91937.currentTimeView != null)
        {
            audio91937.progressTimer.stop();
            audio91937.currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A missing TelephonyManager counts as having telephony. Otherwise the phone type must not be
     * PHONE_TYPE_NONE (0).
     */
    private boolean hasTelephony()
    {
        TelephonyManager telephonymanager = (TelephonyManager)getSystemService("phone");
        return telephonymanager == null || telephonymanager.getPhoneType() != 0;
    }

    /**
     * Picks share text in this order: the service's now-playing text plus the item URI when the
     * item shows it, then a label for the local current item, then a listening_to line with the
     * theme name. The result is a plain-text ACTION_SEND intent.
     */
    private Intent createShareIntent()
    {
        String s = "";
        if(audioService != null && audioService.hasTrack())
        {
            String s3 = audioService.getNowPlayingText();
            if(s3 != null && s3.length() > 0 && !s3.equals(getString(R.string.no_track)))
                s = getString(R.string.listening_to, new Object[] {
                    s3
                });
            AudioItem audioitem = audioService.getCurrentItem();
            if(audioitem != null && audioitem.showsUri())
            {
                if(s.length() > 0)
                    s = (new StringBuilder()).append(s).append(" ").toString();
                s = (new StringBuilder()).append(s).append(audioitem.getUri()).toString();
            }
        } else
        if(playlist != null && playlist.getCurrentIndex() != -1)
        {
            s = buildTrackLabel(playlist.getCurrentItem());
        }
        if(s.length() == 0)
            s = getString(R.string.listening_to, new Object[] {
                ThemeHelper.getThemeName(this, themeStyle)
            });
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/plain");
        intent.putExtra("android.intent.extra.TEXT", s);
        return intent;
    }

    /**
     * If the refresh item does not exist yet, the request is remembered in progressWanted and
     * applied by onCreateOptionsMenu.
     */
    private void showRefreshProgress()
    {
        if(refreshMenuItem != null)
        {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressWanted = false;
        } else
        {
            progressWanted = true;
        }
    }

    static void resetSeekBar(Audio91937 audio91937)
    {
        if(audio91937.seekBar == null)
            audio91937.seekBar = (SeekBar)audio91937.findViewById(R.id.seekbar);
        if(audio91937.seekBar != null)
            audio91937.seekBar.setProgress(0);
        audio91937.setCurrentTime("0:00");
    }

    final void hideRefreshProgress()
    {
        if(refreshMenuItem != null)
            refreshMenuItem.setActionView(null);
        progressWanted = false;
    }

    /**
     * The seek bar is looked up again on every call and enabled only while the service plays this
     * screen's playlist. A position or duration of -1 is shown as 0:00. A fresh change listener is
     * installed on each enabled call, and the buttons are set from the service's playing state.
     */
    final void updateSeekBar()
    {
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if(seekBar != null)
            if(audioService == null || !isPlayingPlaylist())
            {
                seekBar.setEnabled(false);
            } else
            {
                seekBar.setEnabled(true);
                if(audioService.hasTrack())
                {
                    seekBar.setMax(audioService.getDuration());
                    if(trackTitleView == null)
                        setTrackTitle(audioService.getNowPlayingText());
                    int i = audioService.getPosition();
                    if(i == -1)
                    {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    } else
                    {
                        seekBar.setProgress(i);
                        setCurrentTime(TimeFormatter.format(i));
                    }
                    int j = audioService.getDuration();
                    if(j == -1)
                    {
                        setTotalTime("0:00");
                    } else
                    {
                        setTotalTime(TimeFormatter.format(j));
                    }
                    if(audioService.isPlaying())
                        seekBar.postDelayed(progressRunnable, 1000L);
                } else
                {
                    seekBar.setProgress(0);
                }
                seekBar.setOnSeekBarChangeListener(new ProgressSeekListener7(this));
                updatePlayPauseButtons(audioService.isPlaying());
            }
    }

    /**
     * The playlist is stored as the manager's current playlist before the SAVE intent starts, so
     * the service has something to write.
     */
    final void savePlaylist()
    {
        Intent intent = new Intent("com.weldenia.ghinwa2016.Audio91937.PlaylistManager.action.SAVE", null, this, Audio91937_PlaylistManager.class);
        intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.FILENAME", "Audio91937_playlist.json");
        Audio91937_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    static void startTimeBlinking(Audio91937 audio91937)
    {
        if(audio91937.progressTimer != null)
            audio91937.progressTimer.start();
    }

    /**
     * Both icons are redrawn from the stored preferences, not from the playlist's own modes.
     */
    static void updateModeIndicators(Audio91937 audio91937)
    {
        audio91937.updateShuffleIndicator(audio91937.getPlaylistMode());
        audio91937.updateRepeatIndicator(audio91937.getRepeatMode());
    }

    protected void onActivityResult(int i, int j, Intent intent)
    {
        super.onActivityResult(i, j, intent);
    }

    public void onBackPressed()
    {
        ActivityHooks.onBackPressed(this);
        super.onBackPressed();
    }

    public void onClick(View view)
    {
        if(view == null)
            return;
        int i = view.getId();
        if(i == R.id.play)
        {
            if(audioService != null)
            {
                // Play pushes the local playlist to the service and starts at its current index,
                // or at 0 when there is no playlist.
                audioService.setPlaylist(playlist);
                audioService.refresh();
                Intent intent3 = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                int l;
                if(playlist != null)
                    l = playlist.getCurrentIndex();
                else
                    l = 0;
                intent3.putExtra("com.weldenia.ghinwa2016.extra.TRACK_INDEX", l);
                intent3.putExtra("com.weldenia.ghinwa2016.extra.PLAYER_TYPE", 0);
                startService(intent3);
            }
        } else
        if(i == R.id.pause)
        {
            if(audioService != null)
            {
                Intent intent2 = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                startService(intent2);
            }
        } else
        if(i == R.id.stop)
        {
            if(audioService != null)
            {
                Intent intent1 = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(intent1);
            }
        } else
        if(i == R.id.prev)
        {
            // Previous and next go through the service only when it is playing this playlist.
            // Otherwise they move the local cursor and redraw the list so the highlight follows.
            if(isPlayingPlaylist())
            {
                Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                startService(intent);
            } else
            if(playlist != null)
            {
                playlist.previous();
                BaseAdapter baseadapter1 = (BaseAdapter)getListAdapter();
                if(baseadapter1 != null)
                    baseadapter1.notifyDataSetChanged();
            } else
            {
                Toast.makeText(this, R.string.error_no_playlist, 1).show();
            }
        } else
        if(i == R.id.next)
        {
            if(isPlayingPlaylist())
            {
                Intent intent4 = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                startService(intent4);
            } else
            if(playlist != null)
            {
                playlist.next(AdvanceReason.MANUAL);
                BaseAdapter baseadapter = (BaseAdapter)getListAdapter();
                if(baseadapter != null)
                    baseadapter.notifyDataSetChanged();
            } else
            {
                Toast.makeText(this, R.string.error_no_playlist, 1).show();
            }
        } else
        if(i == R.id.indicator_shuffle_box)
        {
            if(getPlaylistMode() == PlaylistMode.SEQUENTIAL)
                setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            else
                setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
        } else
        if(i == R.id.indicator_repeat_box)
        {
            // Each tap cycles the repeat mode: OFF to ONE_TRACK to ALL_TRACKS and back to OFF.
            RepeatMode repeatmode = getRepeatMode();
            switch(repeatmode)
            {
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

    /**
     * The item id is the adapter position set in onCreateContextMenu, and adding listOffset gives
     * the playlist index. An id of -1 and unknown groups go to the superclass. Group 3 maps to
     * sound type 4 (alarm), and group 6 opens progress dialog 3 to fetch track info.
     */
    public boolean onContextItemSelected(android.view.MenuItem menuitem)
    {
        int i = menuitem.getItemId();
        if(i == -1)
            return super.onContextItemSelected(menuitem);
        int j = listOffset + i;
        switch(menuitem.getGroupId())
        {
        case 1:
            if(ringtoneEnabled)
                setAsSound(j, 1);
            break;

        case 2:
            if(notificationEnabled)
                setAsSound(j, 2);
            break;

        case 3:
            if(alarmEnabled)
                setAsSound(j, 4);
            break;

        case 4:
            if(shareEnabled)
            {
                Intent intent3 = null;
                if(playlist == null)
                {
                    Toast.makeText(this, R.string.error_no_playlist, 1).show();
                } else
                {
                    AudioItem audioitem5 = playlist.getItem(j);
                    if(audioitem5 == null)
                    {
                        Toast.makeText(this, R.string.error_could_not_get_selected_item, 1).show();
                    } else
                    {
                        String s6 = buildTrackLabel(audioitem5);
                        String s7 = s6;
                        if(s6.length() == 0)
                            s7 = getString(R.string.listening_to, new Object[] {
                                ThemeHelper.getThemeName(this, themeStyle)
                            });
                        intent3 = new Intent("android.intent.action.SEND");
                        intent3.setType("text/plain");
                        intent3.putExtra("android.intent.extra.TEXT", s7);
                    }
                }
                if(intent3 != null)
                    startActivity(intent3);
            }
            break;

        case 6:
            if(playlist != null)
            {
                AudioItem audioitem4 = playlist.getItem(j);
                if(audioitem4 != null)
                {
                    audioitem4.getMediaType().isLiveStream();
                    pendingTrackItem = audioitem4;
                    showDialog(3);
                }
            }
            break;

        case 11:
            if(playlist != null)
            {
                AudioItem audioitem3 = playlist.getItem(j);
                // Downloads are offered only for downloadable, non-live items. The bound cache
                // service is called directly; otherwise a DOWNLOAD intent starts it. Group 11
                // requests autoplay and group 12 does not, in both paths.
                if(audioitem3 != null && audioitem3.isDownloadable() && !audioitem3.getMediaType().isLiveStream())
                {
                    if(audioCacheService != null)
                    {
                        audioCacheService.startDownload(audioitem3.getUri(), false, true);
                    } else
                    {
                        Intent intent5 = new Intent("com.weldenia.ghinwa2016.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                        intent5.putExtra("com.weldenia.ghinwa2016.extra.FROM_URI", audioitem3.getUri());
                        intent5.putExtra("com.weldenia.ghinwa2016.extra.AUTOPLAY", true);
                        startService(intent5);
                    }
                }
            }
            break;

        case 12:
            if(playlist != null)
            {
                AudioItem audioitem2 = playlist.getItem(j);
                if(audioitem2 != null && audioitem2.isDownloadable() && !audioitem2.getMediaType().isLiveStream())
                {
                    if(audioCacheService != null)
                    {
                        audioCacheService.startDownload(audioitem2.getUri(), false, false);
                    } else
                    {
                        Intent intent6 = new Intent("com.weldenia.ghinwa2016.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                        intent6.putExtra("com.weldenia.ghinwa2016.extra.FROM_URI", audioitem2.getUri());
                        intent6.putExtra("com.weldenia.ghinwa2016.extra.AUTOPLAY", false);
                        startService(intent6);
                    }
                }
            }
            break;

        case 13:
            if(playlist != null && audioCacheService != null)
            {
                AudioItem audioitem1 = playlist.getItem(j);
                if(audioitem1 != null)
                    audioCacheService.cancelDownload(audioitem1.getUri());
            }
            break;

        case 14:
            playTrack(j);
            break;

        case 15:
            playTrack(j);
            break;

        case 16:
            // Pause and stop act only when the service plays this playlist and index j is its
            // current track.
            if(audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(j))
            {
                audioService.refresh();
                audioService.setAutoResume(false);
                Intent intent2 = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                startService(intent2);
            }
            break;

        case 17:
            if(audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(j))
            {
                audioService.refresh();
                audioService.setAutoResume(false);
                Intent intent1 = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(intent1);
            }
            break;

        case 18:
            if(audioService != null && playlist != null)
            {
                boolean flag3 = false;
                // For the track currently playing, the service seeks to 0 and the cached progress
                // is reset. For any other track, only the cached progress is reset. The list is
                // redrawn only if something changed.
                if(playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(j))
                {
                    audioService.refresh();
                    audioService.setAutoResume(false);
                    audioService.seekTo(0);
                    if(audioCacheService != null)
                        audioCacheService.setProgress(playlist.getUri(j), 0);
                    flag3 = true;
                } else
                if(audioCacheService != null)
                {
                    audioCacheService.setProgress(playlist.getUri(j), 0);
                    flag3 = true;
                }
                if(flag3)
                {
                    BaseAdapter baseadapter = (BaseAdapter)getListAdapter();
                    if(baseadapter != null)
                        baseadapter.notifyDataSetChanged();
                }
            }
            break;

        case 19:
            if(playlist != null)
            {
                AudioItem audioitem6 = playlist.getItem(j);
                if(audioitem6 != null)
                {
                    if(audioCacheService != null)
                    {
                        audioCacheService.deleteCachedFile(audioitem6.getUri());
                    } else
                    {
                        Intent intent7 = new Intent("com.weldenia.ghinwa2016.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                        intent7.putExtra("com.weldenia.ghinwa2016.extra.FROM_URI", audioitem6.getUri());
                        startService(intent7);
                    }
                }
            }
            break;

        default:
            return super.onContextItemSelected(menuitem);
        }
        return true;
    }

    /**
     * Sets up the layout, controls, theme and saved state. It then either asks the manager to load
     * the playlist, builds the playlist from resources, or waits for a load already running.
     */
    public void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        setContentView(R.layout.audio_list);
        ViewStub viewstub = (ViewStub)findViewById(R.id.music_controls);
        if(viewstub != null)
        {
            viewstub.setLayoutResource(R.layout.music_controls);
            // -1 is View.NO_ID, so the inflated controls keep the ids from their own layout.
            viewstub.setInflatedId(-1);
            View view = viewstub.inflate();
            if(view == null)
            {
                viewstub.setVisibility(View.GONE);
            } else
            {
                TextView textview = (TextView)view.findViewById(R.id.track_title);
                if(textview != null)
                    try
                    {
                        // A bad colour string is ignored, and the title keeps its default colour.
                        textview.setTextColor(ColorParser.parseColor("#bebebe"));
                    }
                    catch(IllegalArgumentException illegalargumentexception) { }
            }
        }
        if(playButton == null)
            playButton = (ImageButton)findViewById(R.id.play);
        if(playButton != null)
            playButton.setOnClickListener(this);
        if(pauseButton == null)
            pauseButton = (ImageButton)findViewById(R.id.pause);
        if(pauseButton != null)
            pauseButton.setOnClickListener(this);
        ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
        if(prevButton != null)
            prevButton.setOnClickListener(this);
        ImageButton nextButton = (ImageButton)findViewById(R.id.next);
        if(nextButton != null)
            nextButton.setOnClickListener(this);
        View view1 = findViewById(R.id.indicator_shuffle_box);
        if(view1 != null)
            view1.setOnClickListener(this);
        View view2 = findViewById(R.id.indicator_repeat_box);
        if(view2 != null)
            view2.setOnClickListener(this);
        if(themeStyle == -1)
            themeStyle = ThemeHelper.getThemeId(this);
        ActionBar actionbar = getSupportActionBar();
        if(actionbar != null)
        {
            ThemeHelper.setupActionBar(actionbar, false, homeAsUpChecker.shouldUseHomeAsUp(this, "classic"));
            ThemeHelper.applyTheme(this, actionbar, themeStyle);
        }
        ListView listview = getListView();
        registerForContextMenu(listview);
        backgroundImage = (ImageView)findViewById(R.id.background_image);
        if(backgroundImage != null)
            ImageLoader.setImage(backgroundImage, getResources(), R.drawable.audio91937_background_image);
        boolean flag;
        // flag becomes true when the track-info dialog was showing or a fetch was pending before
        // recreation.
        if(bundle != null)
        {
            showingTrackInfo = bundle.getBoolean("ShowingTrackInfo");
            flag = showingTrackInfo;
            lastBad7Html = bundle.getString("LastBad7Html");
            pendingTrackItem = (AudioItem)bundle.getParcelable("GettingTrackInfo");
            if(pendingTrackItem != null)
                flag = true;
            trackInfoTitle = bundle.getString("TrackInfoTitle");
            trackInfoAlbum = bundle.getString("TrackInfoAlbum");
            trackInfoArtist = bundle.getString("TrackInfoArtist");
            trackInfoYear = bundle.getString("TrackInfoYear");
            trackInfoShoutcast = bundle.getString("TrackInfoShoutcast");
            trackInfoDescription = bundle.getString("TrackInfoDescription");
            trackInfoScrollY = bundle.getInt("TrackInfoScrollY", 0);
            statusText = bundle.getString("StatusText");
            if(statusText != null)
                setTrackTitle(statusText);
            progressWanted = bundle.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = bundle.getBoolean("NeedRefreshAction");
            playlistExpandable = bundle.getBoolean("PlaylistIsExpandable");
        } else
        {
            flag = false;
        }
        needsInitialScroll = false;
        if(!Audio91937_PlaylistManager.isLoadingOrExpanding(this))
        {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio91937_track_types, R.array.Audio91937_track_files);
            if(playlistExpandable)
            {
                long l;
                // When track info was showing or pending, a maximum age of 0 is passed instead of
                // one day.
                if(showingTrackInfo || flag)
                    l = 0L;
                else
                    l = 86400000L;
                needRefreshAction = true;
                loadPlaylist(l);
            } else
            {
                playlist = (new PlaylistExpander(this)).setName("Audio91937/playlist_469901_499528_91937").setTracks(this, R.array.Audio91937_track_files, R.array.Audio91937_track_titles, R.array.Audio91937_track_descriptions, R.array.Audio91937_track_types).setSource(PlaylistSource.AUTOMATIC).setPlaylistMode(getPlaylistMode()).setRepeatMode(getRepeatMode()).setOwner(getClass().getName()).build();
                refreshList(listview);
            }
        } else
        {
            // When the manager is already loading or expanding, no new request is made. On a fresh
            // start only the refresh flags are recomputed, and the spinner is shown if an
            // expansion is running.
            if(bundle == null)
            {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audio91937_track_types, R.array.Audio91937_track_files);
                needRefreshAction = playlistExpandable;
            }
            if(Audio91937_PlaylistManager.isExpanding(this))
                showRefreshProgress();
        }
        // 3 is AudioManager.STREAM_MUSIC, so the hardware volume keys control music volume on this
        // screen.
        setVolumeControlStream(3);
        ActivityHooks.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));
        WindowHelper.apply(this);
        Display display = ((WindowManager)getSystemService("window")).getDefaultDisplay();
        if(display != null)
            rotation = display.getRotation();
    }

    /**
     * Menu items use the adapter position as their id, so onContextItemSelected must add
     * listOffset again. The ringtone entry is offered only on devices with telephony, and the
     * header falls back to a generic title when the item is null.
     */
    public void onCreateContextMenu(ContextMenu contextmenu, View view, android.view.ContextMenu.ContextMenuInfo contextmenuinfo)
    {
        super.onCreateContextMenu(contextmenu, view, contextmenuinfo);
        AdapterView.AdapterContextMenuInfo adaptercontextmenuinfo = (AdapterView.AdapterContextMenuInfo)contextmenuinfo;
        int i = adaptercontextmenuinfo.position + listOffset;
        if(playlist != null && playlist.isValidIndex(i))
        {
            AudioItem audioitem = playlist.getItem(i);
            if(audioitem != null)
            {
                contextmenu.setHeaderTitle(audioitem.getTitle());
                contextmenu.add(6, adaptercontextmenuinfo.position, 0, R.string.audio_context_menu_track_info);
            } else
            {
                contextmenu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if(ringtoneEnabled && hasTelephony())
                contextmenu.add(1, adaptercontextmenuinfo.position, 0, R.string.audio_context_menu_ringtone);
            if(notificationEnabled)
                contextmenu.add(2, adaptercontextmenuinfo.position, 0, R.string.audio_context_menu_notification_sound);
            if(alarmEnabled)
                contextmenu.add(3, adaptercontextmenuinfo.position, 0, R.string.audio_context_menu_alarm_sound);
            if(shareEnabled)
                contextmenu.add(4, adaptercontextmenuinfo.position, 0, R.string.audio_context_menu_share);
        }
    }

    /**
     * Dialog 0 is About, 2 is the track-info view (kept in trackInfoView for onPrepareDialog), and
     * 3 is the indeterminate progress dialog shown while info is fetched.
     */
    protected Dialog onCreateDialog(int i)
    {
        Dialog dialog;
        switch(i)
        {
        default:
            dialog = super.onCreateDialog(i);
            break;

        case 0:
            dialog = AboutDialog.createAboutDialog(this);
            break;

        case 2:
            trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
            dialog = (new AlertDialog.Builder(this)).setTitle(R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(android.R.string.ok, new DialogClickListener8(this)).setOnCancelListener(new DialogCancelListener8(this)).create();
            break;

        case 3:
            ProgressDialog progressdialog = new ProgressDialog(this);
            dialog = progressdialog;
            progressdialog.setMessage(getString(R.string.getting_track_info));
            progressdialog.setIndeterminate(true);
            progressdialog.setOnCancelListener(new CancelTaskOnCancelListener3(this));
            break;
        }
        return dialog;
    }

    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater menuinflater = getSupportMenuInflater();
        menuinflater.inflate(R.menu.audio_list_options_menu, menu);
        if(shareMenuVisible)
        {
            MenuItem menuitem1 = menu.findItem(R.id.share);
            if(menuitem1 != null)
            {
                ShareActionProvider shareactionprovider = (ShareActionProvider)menuitem1.getActionProvider();
                if(shareactionprovider != null)
                {
                    shareactionprovider.setShareHistoryFileName("share_history.xml");
                    // The share intent is computed when the menu is built, so it reflects the
                    // track at that moment.
                    shareactionprovider.setShareIntent(createShareIntent());
                }
            }
        } else
        {
            menu.removeItem(R.id.share);
        }
        menuinflater.inflate(R.menu.default_options_menu, menu);
        // The refresh item is kept only for expandable playlists, and any deferred spinner request
        // is applied once it exists.
        if(needRefreshAction)
        {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if(progressWanted)
                showRefreshProgress();
        } else
        {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    protected void onDestroy()
    {
        ActivityHooks.onDestroy(this);
        super.onDestroy();
        // The pending info task is cancelled, and service and image references are dropped, so
        // nothing holds the destroyed activity.
        if(pendingTask != null)
        {
            pendingTask.cancel(true);
            pendingTask = null;
        }
        pendingTrackItem = null;
        audioService = null;
        if(backgroundImage != null)
        {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    /**
     * Taps map adapter position to playlist index, and negative results are ignored.
     */
    protected void onListItemClick(ListView listview, View view, int i, long l)
    {
        int j = i + listOffset;
        if(j >= 0)
            playTrack(j);
        super.onListItemClick(listview, view, i, l);
    }

    /**
     * The shuffle items and unavailable repeat items leave flag1 false, so ThemeHelper and the
     * superclass still see them.
     */
    public boolean onOptionsItemSelected(MenuItem menuitem)
    {
        boolean flag1;
        switch(menuitem.getItemId())
        {
        case R.id.stop:
            if(audioService != null)
            {
                Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(intent);
            }
            flag1 = true;
            break;

        case R.id.refresh:
            saveListPosition();
            expandPlaylist();
            flag1 = true;
            break;

        case R.id.share:
            startActivity(createShareIntent());
            flag1 = true;
            break;

        case R.id.shuffle_mode_on:
            setPlaylistMode(PlaylistMode.SHUFFLE, null);
            flag1 = false;
            break;

        case R.id.shuffle_mode_off:
            setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
            flag1 = false;
            break;

        case R.id.repeat_mode_off:
            if(playlist != null)
            {
                setRepeatMode(RepeatMode.OFF, null);
                flag1 = true;
            } else
            {
                flag1 = false;
            }
            break;

        case R.id.repeat_mode_single:
            if(playlist != null)
            {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
                flag1 = true;
            } else
            {
                flag1 = false;
            }
            break;

        case R.id.repeat_mode_all:
            if(playlist != null)
            {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
                flag1 = true;
            } else
            {
                flag1 = false;
            }
            break;

        case R.id.goto_current_track:
            if(isPlayingPlaylist() && audioService.getCurrentItem() != null)
            {
                // Jumps to the service's current item by URI within the local playlist.
                getListView().setSelection(playlist.indexOfUri(audioService.getCurrentItem().getUri()));
                return true;
            }
            Toast.makeText(this, R.string.no_current_track, 1).show();
            flag1 = true;
            break;

        default:
            flag1 = false;
            break;
        }
        return flag1 || ThemeHelper.handleOptionsItem(this, menuitem) || super.onOptionsItemSelected(menuitem);
    }

    protected void onPause()
    {
        ActivityHooks.onPause(this);
        super.onPause();
        // The scroll position is saved on every pause so refreshList can restore it later.
        saveListPosition();
        retainingConfig = false;
    }

    /**
     * Dialog 2 fills each section from the trackInfo fields, hiding heading, line and text
     * together when a field is empty. Dialog 3 starts the fetch that matches the pending item's
     * type.
     */
    protected void onPrepareDialog(int i, Dialog dialog)
    {
        super.onPrepareDialog(i, dialog);
        if(i == 2)
        {
            if(showingTrackInfo && trackInfoView != null)
            {
                TextView textview = (TextView)trackInfoView.findViewById(R.id.title_text);
                if(textview != null)
                    if(trackInfoTitle != null && trackInfoTitle.length() > 0)
                        textview.setText(trackInfoTitle);
                    else
                        textview.setText(getString(R.string.track_has_no_title));
                View view = trackInfoView.findViewById(R.id.artist_heading);
                View view1 = trackInfoView.findViewById(R.id.artist_line);
                TextView textview1 = (TextView)trackInfoView.findViewById(R.id.artist_text);
                if(trackInfoArtist != null && trackInfoArtist.length() > 0)
                {
                    if(view != null)
                        view.setVisibility(View.VISIBLE);
                    if(view1 != null)
                        view1.setVisibility(View.VISIBLE);
                    if(textview1 != null)
                    {
                        textview1.setText(trackInfoArtist);
                        textview1.setVisibility(View.VISIBLE);
                    }
                } else
                {
                    if(view != null)
                        view.setVisibility(View.GONE);
                    if(view1 != null)
                        view1.setVisibility(View.GONE);
                    if(textview1 != null)
                        textview1.setVisibility(View.GONE);
                }
                View view2 = trackInfoView.findViewById(R.id.album_heading);
                View view3 = trackInfoView.findViewById(R.id.album_line);
                TextView textview2 = (TextView)trackInfoView.findViewById(R.id.album_text);
                if(trackInfoAlbum != null && trackInfoAlbum.length() > 0)
                {
                    if(view2 != null)
                        view2.setVisibility(View.VISIBLE);
                    if(view3 != null)
                        view3.setVisibility(View.VISIBLE);
                    if(textview2 != null)
                    {
                        textview2.setText(trackInfoAlbum);
                        textview2.setVisibility(View.VISIBLE);
                    }
                } else
                {
                    if(view2 != null)
                        view2.setVisibility(View.GONE);
                    if(view3 != null)
                        view3.setVisibility(View.GONE);
                    if(textview2 != null)
                        textview2.setVisibility(View.GONE);
                }
                View view4 = trackInfoView.findViewById(R.id.year_heading);
                View view5 = trackInfoView.findViewById(R.id.year_line);
                TextView textview3 = (TextView)trackInfoView.findViewById(R.id.year_text);
                if(trackInfoYear != null && trackInfoYear.length() > 0)
                {
                    if(view4 != null)
                        view4.setVisibility(View.VISIBLE);
                    if(view5 != null)
                        view5.setVisibility(View.VISIBLE);
                    if(textview3 != null)
                    {
                        textview3.setText(trackInfoYear);
                        textview3.setVisibility(View.VISIBLE);
                    }
                } else
                {
                    if(view4 != null)
                        view4.setVisibility(View.GONE);
                    if(view5 != null)
                        view5.setVisibility(View.GONE);
                    if(textview3 != null)
                        textview3.setVisibility(View.GONE);
                }
                View view6 = trackInfoView.findViewById(R.id.shoutcast_heading);
                View view7 = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView textview4 = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if(trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
                {
                    if(view6 != null)
                        view6.setVisibility(View.VISIBLE);
                    if(view7 != null)
                        view7.setVisibility(View.VISIBLE);
                    if(textview4 != null)
                    {
                        textview4.setText(trackInfoShoutcast);
                        textview4.setVisibility(View.VISIBLE);
                    }
                } else
                {
                    if(view6 != null)
                        view6.setVisibility(View.GONE);
                    if(view7 != null)
                        view7.setVisibility(View.GONE);
                    if(textview4 != null)
                        textview4.setVisibility(View.GONE);
                }
                View view8 = trackInfoView.findViewById(R.id.description_heading);
                View view9 = trackInfoView.findViewById(R.id.description_line);
                TextView textview5 = (TextView)trackInfoView.findViewById(R.id.description_text);
                if(trackInfoDescription != null && trackInfoDescription.length() > 0)
                {
                    if(view8 != null)
                        view8.setVisibility(View.VISIBLE);
                    if(view9 != null)
                        view9.setVisibility(View.VISIBLE);
                    if(textview5 != null)
                    {
                        textview5.setText(trackInfoDescription);
                        textview5.setVisibility(View.VISIBLE);
                        ScrollView scrollview = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        // Posting defers the scroll restore until after layout.
                        if(scrollview != null)
                            scrollview.post(new ScrollToPositionRunnable11(this, scrollview));
                    }
                } else
                {
                    if(view8 != null)
                        view8.setVisibility(View.GONE);
                    if(view9 != null)
                        view9.setVisibility(View.GONE);
                    if(textview5 != null)
                        textview5.setVisibility(View.GONE);
                }
            }
        } else
        if(i == 3)
        {
            AudioItem audioitem = pendingTrackItem;
            if(audioitem != null)
            {
                if(audioitem.getMediaType().isLiveStream())
                {
                    // Live streams are queried with UrlInfoTask only when isNewHtml accepts the
                    // URI. Otherwise the dialog is filled right away with empty metadata.
                    if(isNewHtml(audioitem.getUri()))
                    {
                        pendingTrackItem = audioitem;
                        TrackLoadListener5 trackloadlistener5 = new TrackLoadListener5(this, audioitem);
                        UrlInfoTask urlinfotask = new UrlInfoTask(trackloadlistener5);
                        pendingTask = urlinfotask;
                        String as2[] = new String[1];
                        as2[0] = audioitem.getUri();
                        urlinfotask.execute(as2);
                    } else
                    {
                        loadTrackInfo(audioitem, StreamMetadata.empty());
                    }
                } else
                {
                    pendingTrackItem = audioitem;
                    TrackInfoCallback15 trackinfocallback15 = new TrackInfoCallback15(this, audioitem);
                    if(audioitem.isAsset())
                    {
                        MetadataLoadTask metadataloadtask = new MetadataLoadTask(trackinfocallback15);
                        pendingTask = metadataloadtask;
                        try
                        {
                            String s = audioitem.getUri();
                            if(playlist == null)
                                throw new IOException("Playlist not loaded");
                            String s1 = playlist.getFolder();
                            String s2;
                            // Assets are opened under the playlist folder, for example
                            // "folder/track.mp3", or by bare URI when no folder is set. A missing
                            // playlist is turned into an IOException so it follows the same error
                            // path.
                            if(s1 == null || "".equals(s1))
                                s2 = s;
                            else
                                s2 = (new StringBuilder()).append(s1).append("/").append(s).toString();
                            AssetFileDescriptor aassetfiledescriptor[] = new AssetFileDescriptor[1];
                            aassetfiledescriptor[0] = getAssets().openFd(s2);
                            metadataloadtask.execute(aassetfiledescriptor);
                        }
                        catch(IOException ioexception)
                        {
                            ioexception.printStackTrace();
                            // On failure, pending state is cleared before the fallback runnable is
                            // posted, so a later recreation does not retry the failed fetch.
                            pendingTask = null;
                            pendingTrackItem = null;
                            if(mainHandler != null)
                                mainHandler.post(new TrackInfoRunnable7(this, audioitem));
                        }
                    } else
                    {
                        StreamInfoTask streaminfotask = new StreamInfoTask(trackinfocallback15);
                        pendingTask = streaminfotask;
                        String as[] = new String[1];
                        as[0] = audioitem.getUri();
                        streaminfotask.execute(as);
                    }
                }
            } else
            if(mainHandler != null)
                mainHandler.post(new TrackInfoErrorRunnable10(this));
        }
    }

    /**
     * Checks the submenu entries that match the stored shuffle and repeat modes before the menu
     * opens.
     */
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        MenuItem menuitem = menu.findItem(R.id.shuffle_mode);
        if(menuitem != null)
        {
            SubMenu submenu1 = menuitem.getSubMenu();
            if(submenu1 != null)
            {
                int j;
                MenuItem menuitem1;
                if(getPlaylistMode() == PlaylistMode.SEQUENTIAL)
                    j = R.id.shuffle_mode_off;
                else
                    j = R.id.shuffle_mode_on;
                menuitem1 = submenu1.findItem(j);
                if(menuitem1 != null)
                    menuitem1.setChecked(true);
            }
        }
        MenuItem menuitem2 = menu.findItem(R.id.repeat_mode);
        if(menuitem2 != null)
        {
            SubMenu submenu = menuitem2.getSubMenu();
            if(submenu != null)
            {
                int l;
                MenuItem menuitem3;
                switch(getRepeatMode())
                {
                case OFF: 
                    l = R.id.repeat_mode_off;
                    break;

                case ONE_TRACK: 
                    l = R.id.repeat_mode_single;
                    break;

                case ALL_TRACKS: 
                    l = R.id.repeat_mode_all;
                    break;

                default:
                    l = R.id.repeat_mode_off;
                    break;
                }
                menuitem3 = submenu.findItem(l);
                if(menuitem3 != null)
                    menuitem3.setChecked(true);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * For expandable playlists, the stored manager status chooses the action: EXPANDED re-expands
     * from resources, and SAVED reloads the JSON file if it is at most a day old.
     */
    protected void onRestart()
    {
        super.onRestart();
        if(playlistExpandable)
        {
            ActivityHooks.onRestart();
            PlaylistStatus playliststatus = Audio91937_PlaylistManager.getStoredStatus(this);
            if(playliststatus == PlaylistStatus.EXPANDED)
                expandPlaylist();
            else
            if(playliststatus == PlaylistStatus.SAVED)
                loadPlaylist(86400000L);
        }
    }

    protected void onRestoreInstanceState(Bundle bundle)
    {
        super.onRestoreInstanceState(bundle);
        listState = bundle.getParcelable("listState");
    }

    protected void onResume()
    {
        super.onResume();
        // The list state is applied once and then dropped, so later resumes keep the user's
        // scroll.
        if(listState != null)
        {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        ActivityHooks.onResume(this);
    }

    public Object onRetainNonConfigurationInstance()
    {
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * The keys written here are the ones onCreate and onRestoreInstanceState read back.
     */
    public void onSaveInstanceState(Bundle bundle)
    {
        super.onSaveInstanceState(bundle);
        listState = getListView().onSaveInstanceState();
        bundle.putParcelable("listState", listState);
        if(pendingTrackItem != null)
            bundle.putParcelable("GettingTrackInfo", pendingTrackItem);
        bundle.putString("LastBad7Html", lastBad7Html);
        bundle.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if(showingTrackInfo && trackInfoView != null)
        {
            View view = trackInfoView.findViewById(R.id.scrollview);
            if(view != null)
            {
                // The scroll offset is captured only while the info dialog is showing; otherwise
                // the previous trackInfoScrollY is written.
                trackInfoScrollY = view.getScrollY();
                bundle.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        bundle.putString("TrackInfoTitle", trackInfoTitle);
        bundle.putString("TrackInfoAlbum", trackInfoAlbum);
        bundle.putString("TrackInfoArtist", trackInfoArtist);
        bundle.putString("TrackInfoYear", trackInfoYear);
        bundle.putString("TrackInfoShoutcast", trackInfoShoutcast);
        bundle.putString("TrackInfoDescription", trackInfoDescription);
        bundle.putBoolean("StartProgressWhenActionReady", progressWanted);
        bundle.putBoolean("NeedRefreshAction", needRefreshAction);
        bundle.putBoolean("PlaylistIsExpandable", playlistExpandable);
        bundle.putString("StatusText", statusText);
    }

    protected void onStart()
    {
        super.onStart();
        ActivityHooks.onStart(this);
        ThemeHelper.updateActionBar(getSupportActionBar(), themeStyle);
        playbackType = PodcastPreferences.getStreamType(this);
        // Binds with a START action only when neither bound nor already binding. Each receiver is
        // registered only when its field is null, and onStop clears the fields, so registrations
        // stay paired with unregistrations.
        if(!serviceBound && !serviceBindRequested)
        {
            serviceBindRequested = true;
            Intent intent = new Intent("com.weldenia.ghinwa2016.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.weldenia.ghinwa2016.extra.PLAYER_TYPE", 0);
            bindService(intent, serviceConnection, 1);
        }
        if(audioServiceReceiver == null)
        {
            IntentFilter intentfilter = new IntentFilter("com.weldenia.ghinwa2016.broadcast.STATE_CHANGED");
            intentfilter.addAction("com.weldenia.ghinwa2016.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentfilter.addAction("com.weldenia.ghinwa2016.broadcast.POSITION_CHANGED");
            intentfilter.addAction("com.weldenia.ghinwa2016.broadcast.TRACK_CHANGED");
            intentfilter.addAction("com.weldenia.ghinwa2016.broadcast.ERROR");
            intentfilter.addCategory("android.intent.category.DEFAULT");
            audioServiceReceiver = new Audio91937$AudioServiceReceiver(this);
            if(audioServiceReceiver != null)
                registerReceiver(audioServiceReceiver, intentfilter);
        }
        if(setRingtoneReceiver == null)
        {
            IntentFilter intentfilter1 = new IntentFilter("com.weldenia.ghinwa2016.SetRingtoneService.RINGTONE_SET");
            intentfilter1.addAction("com.weldenia.ghinwa2016.SetRingtoneService.ERROR");
            intentfilter1.addCategory("android.intent.category.DEFAULT");
            setRingtoneReceiver = new Audio91937$SetRingtoneReceiver(this);
            if(setRingtoneReceiver != null)
                registerReceiver(setRingtoneReceiver, intentfilter1);
        }
        if(playlistManagerReceiver == null)
        {
            IntentFilter intentfilter2 = new IntentFilter("com.weldenia.ghinwa2016.Audio91937.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentfilter2.addAction("com.weldenia.ghinwa2016.Audio91937.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentfilter2.addAction("com.weldenia.ghinwa2016.Audio91937.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentfilter2.addAction("com.weldenia.ghinwa2016.Audio91937.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentfilter2.addAction("com.weldenia.ghinwa2016.Audio91937.PlaylistManager.broadcast.ERROR");
            intentfilter2.addCategory("android.intent.category.DEFAULT");
            playlistManagerReceiver = new Audio91937$PlaylistManagerReceiver(this);
            if(playlistManagerReceiver != null)
                registerReceiver(playlistManagerReceiver, intentfilter2);
        }
        // The seek bar is refreshed on every start. The service may still be unbound at this
        // point, in which case it is disabled.
        updateSeekBar();
    }

    protected void onStop()
    {
        super.onStop();
        // The playlist is saved unless the manager is already saving or expanding.
        if(playlistExpandable && !Audio91937_PlaylistManager.isSavingOrExpanding(this))
            savePlaylist();
        if(metadataTask != null)
        {
            metadataTask.cancel(true);
            metadataTask = null;
        }
        if(serviceBound)
        {
            unbindService(serviceConnection);
            serviceBound = false;
            serviceBindRequested = false;
        }
        if(audioServiceReceiver != null)
        {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if(setRingtoneReceiver != null)
        {
            unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }
        if(playlistManagerReceiver != null)
        {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        // The cached views are cleared so the next start looks them up again and playTrack-style
        // title refreshes work.
        trackTitleView = null;
        seekBar = null;
        hideRefreshProgress();
        ActivityHooks.onStop(this);
    }

    protected void onUserLeaveHint()
    {
    }

    /**
     * Clears the pending fetch state before posting the result to the main handler with the item
     * and metadata.
     */
    void loadTrackInfo(AudioItem audioitem, StreamMetadata streammetadata)
    {
        pendingTask = null;
        pendingTrackItem = null;
        if(mainHandler != null)
            mainHandler.post(new PlayTrackRunnable8(this, audioitem, streammetadata));
    }

}
