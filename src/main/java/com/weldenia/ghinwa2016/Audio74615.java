/*
 * Runs a list screen that plays a fixed set of bundled tracks through a bound playback service.
 * onCreate builds the playlist directly from resource arrays, or, when the tracks are expandable,
 * asks a background playlist manager to load or expand it; the manager replies by broadcast.
 * onStart binds the service and registers three receivers, and onStop undoes both. Buttons, menus
 * and context entries send intents to the playback or cache service, while the receivers and the
 * seek-bar updater push service state back into the views. Repeat and shuffle modes are stored in
 * shared preferences and copied onto the playlists of both the activity and the service.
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

public class Audio74615 extends SherlockListActivity implements View.OnClickListener {
    private Audio74615$PlaylistManagerReceiver playlistReceiver;
    private MenuItem refreshMenuItem;
    /**
     * Set when showProgress runs before the refresh menu item exists, so that onCreateOptionsMenu
     * shows the spinner once it finds the item. It is also saved across recreation.
     */
    private boolean progressVisible;
    /**
     * Decides whether the options menu keeps the refresh item. It is set only for expandable
     * playlists.
     */
    private boolean refreshNeeded;
    static boolean firstLaunch = true;
    /**
     * True when the track resources must be expanded by the playlist manager. It gates the load in
     * onCreate, the re-sync in onRestart and the save in onStop.
     */
    private boolean playlistExpandable;
    private boolean isPaused;
    /**
     * List scroll state carried from onRestoreInstanceState to onResume, where it is applied once
     * and then dropped.
     */
    private Parcelable listState;
    /**
     * Added to every adapter position to form a playlist index, in click handling, context menus
     * and context actions alike.
     */
    private int listOffset;

    private static HomeAsUpChecker themeHelper =
            new HomeAsUpChecker();

    /**
     * Builds the sharing line. It is the title followed by whichever of album, artist and year
     * exist in parentheses, plus the URI when the item asks for it, or just the URI when there is
     * no title. For example, title Song, artist Ann, year 1999 and no album give "Song (Ann,
     * 1999)". The text is always passed through the listening_to format string, and a null item
     * formats an empty string.
     */
    private String buildTitleText(AudioItem item) {
        String result = "";
        if (item != null) {
            result = item.getTitle();
            if (result == null || result.length() <= 0) {
                result = item.getUri();
                if (result == null || result.length() <= 0) {
                    result = "";
                } else {
                    // An untitled item shows only its URI, so the album, artist and year are never
                    // added for it.
                    result = item.getUri();
                }
            } else {
                boolean hasAlbum = false;
        
                String album = item.getAlbum();
                if (album != null && album.length() > 0) {
                    hasAlbum = true;
                }
        
                boolean hasArtist = false;
                String artist = item.getArtist();
                if (artist != null && artist.length() > 0) {
                    hasArtist = true;
                }
        
                boolean hasYear = false;
                String year = item.getYear();
                if (year != null && year.length() > 0) {
                    hasYear = true;
                }
        
                // Separators are added only between parts that exist. Album then year gives
                // "(Album, 1999)", and year alone gives "(1999)".
                if (hasAlbum || hasArtist || hasYear) {
                    result += " (";
                    if (hasAlbum) {
                        result += album;
                        if (hasArtist) {
                            result += ", " + artist;
                        }
                        if (hasYear) {
                            result += ", " + year;
                        }
                    } else if (hasArtist) {
                        result += artist;
                        if (hasYear) {
                            result += ", " + year;
                        }
                    } else if (hasYear) {
                        result += year;
                    }

                    result += ")";
                }

                // The URI is appended with a leading space, and only on the titled path, because
                // the untitled path already shows it.
                if (item.showsUri()) {
                    if (result.length() > 0) {
                        result += " ";
                    }
                    result += item.getUri();
                }
            }
        }
        
        return getString(R.string.listening_to, result);
    }

    /**
     * Starts the ringtone service for one track after a chain of checks. External storage must be
     * mounted, a playlist and an item at a valid index must exist, live streams are refused, and a
     * ringtone is refused when isPhoneIdle returns false. Each failure shows a long toast instead.
     * The service receives the item, the playlist folder and the RingtoneManager type. A type
     * other than ringtone, notification or alarm makes getSoundTypeLabel throw on the live-stream
     * and no-storage paths.
     */
    private void setAsSound(int trackIndex, int type) {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (playlist != null) {
                AudioItem selectedItem = null;
                // An out-of-range index leaves the item null, which leads to the
                // could-not-get-item toast rather than an exception.
                if (playlist.isValidIndex(trackIndex)) {
                    selectedItem = playlist.getItem(trackIndex);
                }

                if (selectedItem != null) {
                    if (selectedItem.getMediaType().isLiveStream()) {
                        String soundType = getString(R.string.unable_to_set_live_stream,
                            getSoundTypeLabel(type));
                        Toast.makeText(this, soundType, Toast.LENGTH_LONG).show();
                    } else if (!isPhoneIdle() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                            Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.weldenia.ghinwa2016.SetRingtoneService.AUDIO_ITEM", selectedItem);
                        intent.putExtra("com.weldenia.ghinwa2016.SetRingtoneService.AUDIO_FOLDER",
                                playlist.getFolder());
                        intent.putExtra("com.weldenia.ghinwa2016.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item,
                        Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            String soundType = getString(R.string.unable_to_set_no_external_storage,
                getSoundTypeLabel(type));
            Toast.makeText(this, soundType, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager to load the saved JSON playlist, passing the maximum accepted age
     * in milliseconds. onCreate passes 0 while track info is being restored, and otherwise one day
     * (24*60*60*1000 = 86,400,000).
     */
    private void schedulePlaylistLoad(long maxAgeInMilliseconds) {
        Intent intent = new Intent("com.weldenia.ghinwa2016.Audio74615.PlaylistManager.action.LOAD", null, this,
                Audio74615_PlaylistManager.class);
        intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.FILENAME", "Audio74615_playlist.json");
        intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeInMilliseconds);
        startService(intent);
    }

    /**
     * Creates the adapter on the first call, or points the existing adapter at the current
     * playlist. It then restores the scroll position saved by savePosition. If a sync was
     * requested and both the playlist and the service exist, it plays track 0 when the service is
     * idle, or when the service is paused on a different playlist. needsPlaylistSync is cleared
     * after that single attempt.
     */
    private void updateListAdapter(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio74615));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }           
            }
    
            // Restores the first visible row and its pixel offset as written by savePosition; both
            // default to 0 before anything has been saved.
            SharedPreferences pref = getPreferences(MODE_PRIVATE);
            if (pref != null) {
                int idx = pref.getInt("listIndex", 0);
                int top = pref.getInt("listTop", 0);
                getListView().setSelectionFromTop(idx, top);
            }

            // A paused service that already holds this playlist is left alone, so its place in the
            // track is kept.
            if (needsPlaylistSync && playlist != null && audioService != null) {
                boolean isPlaylistLoaded = playlist.matches(audioService.getPlaylist());
                if (audioService.isIdle()) {
                    playTrack(0);
                } else if (audioService.isPaused()) {
                    if (!isPlaylistLoaded) {
                        playTrack(0);
                    }
                }
                needsPlaylistSync = false;
            }
        }
    }

    /**
     * Static bridge that lets the playlist receiver reach the private updateListAdapter.
     */
    static void refreshListAdapter(Audio74615 audio, ListView listView) {
        audio.updateListAdapter(listView);
    }

    // Copies stream metadata into the fields shown by the track info dialog.
    static void applyStreamMetadata(Audio74615 audio, AudioItem item, StreamMetadata metadata) {
        // The check against empty() compares by reference, so only that exact instance counts as
        // having no metadata. A song title is appended after a blank line, so station "Radio" with
        // song "Tune" gives "Radio", an empty line, then "Tune". A non-zero status reads as
        // online. The listener counts and bitrate are formatted one per line into the stream
        // field.
        if (metadata != null && metadata != StreamMetadata.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0) {
                audio.trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
            } else {
                audio.trackInfoTitle = item.getTitle();
            }
            audio.trackInfoShoutcast = new StringBuilder()
                    .append(metadata.getStatus() != 0
                            ? audio.getString(R.string.metadata_status_online)
                            : audio.getString(R.string.metadata_status_offline))
                    .append(lineSeparator)
                    .append(audio.getString(R.string.metadata_current_listeners,
                            Integer.valueOf(metadata.getCurrentListeners()),
                            Integer.valueOf(metadata.getUniqueListeners())))
                    .append(lineSeparator)
                    .append(audio.getString(R.string.metadata_peak_listeners,
                            Integer.valueOf(metadata.getPeakListeners())))
                    .append(lineSeparator)
                    .append(audio.getString(R.string.metadata_max_listeners,
                            Integer.valueOf(metadata.getMaxListeners())))
                    .append(lineSeparator)
                    .append(audio.getString(R.string.metadata_bitrate,
                            Integer.valueOf(metadata.getBitrate())))
                    .toString();
        } else {
            audio.trackInfoTitle = item.getTitle();
            audio.trackInfoShoutcast = "";
        }
        // These are always blanked, so onPrepareDialog hides the artist, album and year rows for
        // any item described by this method.
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoDescription = item.getDescription();
    }

    /**
     * Swaps the repeat indicator drawable to match the mode. Any mode outside the three known ones
     * shows the off icon, and nothing happens when the indicator isn't in the layout.
     */
    private void updateRepeatIcon(RepeatMode mode) {
        ImageView repeatImage = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatImage != null) {
            switch (mode) {
                case OFF:
                    repeatImage.setImageDrawable(getResources().getDrawable(
                        R.drawable.ic_indicator_repeat_off));
                    break;
                case ONE_TRACK:
                    repeatImage.setImageDrawable(getResources().getDrawable(
                        R.drawable.ic_indicator_repeat_one));
                    break;
                case ALL_TRACKS:
                    repeatImage.setImageDrawable(getResources().getDrawable(
                        R.drawable.ic_indicator_repeat_all));
                    break;
                default:
                    repeatImage.setImageDrawable(getResources().getDrawable(
                        R.drawable.ic_indicator_repeat_off));
                    break;
                }
        }
    }

    /**
     * Swaps the shuffle indicator drawable. Only SHUFFLE shows the on icon.
     */
    private void updateShuffleIcon(PlaylistMode mode) {
        ImageView shuffleImage = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffleImage != null) {
            switch (mode) {
                case SEQUENTIAL:
                    shuffleImage.setImageDrawable(getResources().getDrawable(
                        R.drawable.ic_indicator_shuffle_off));
                    break;
                case SHUFFLE:
                    shuffleImage.setImageDrawable(getResources().getDrawable(
                        R.drawable.ic_indicator_shuffle_on));
                    break;
                default:
                    shuffleImage.setImageDrawable(getResources().getDrawable(
                        R.drawable.ic_indicator_shuffle_off));
                    break;
            }
        }
    }

    /**
     * Static bridge that refreshes both mode indicators from the stored preferences, not from any
     * playlist.
     */
    static void updateModeIcons(Audio74615 audio) {
        audio.updateShuffleIcon(audio.getShuffleMode());
        audio.updateRepeatIcon(audio.getRepeatMode());
    }

    /**
     * Sets the mode on the activity's playlist and on the service's playlist, and reshuffles both
     * when the mode is SHUFFLE. It then updates the icon, stores the mode, and shows the toast if
     * toastText is non-empty.
     */
    private void setShuffleMode(PlaylistMode mode, String toastText) {
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
            if (mode == PlaylistMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist servicePlaylist = null;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        }
        if (servicePlaylist != null) {
            servicePlaylist.setPlaylistMode(mode);
            if (mode == PlaylistMode.SHUFFLE) {
                // The service list is reshuffled only when hasSameOrder reports it differs from
                // the activity's list that was just shuffled, so a shared order isn't shuffled a
                // second time. Without an activity playlist it is always shuffled.
                boolean shouldShuffle = playlist != null ? !servicePlaylist.hasSameOrder(playlist) : true; 
                if (shouldShuffle) {
                    servicePlaylist.shuffle();
                }
            }
        }
        updateShuffleIcon(mode);

        // Stored under PLAYLIST_MODE in the same file getShuffleMode reads, so the choice outlives
        // the activity. commit writes synchronously before the toast appears.
        SharedPreferences pref = getSharedPreferences(
            "com.weldenia.ghinwa2016.AudioActivity",
            Context.MODE_PRIVATE);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }

        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }
    }

    /**
     * Sets the repeat mode on the service and on the activity's playlist, updates the icon, and
     * stores the mode under REPEAT_MODE in the file getRepeatMode reads. The toast appears only
     * when toastText is non-empty.
     */
    private void setRepeatMode(RepeatMode mode, String toastText) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        updateRepeatIcon(mode);

        SharedPreferences pref = getSharedPreferences(
            "com.weldenia.ghinwa2016.AudioActivity",
            Context.MODE_PRIVATE);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if (toastText != null && toastText.length() > 0) {
            showToast(toastText);
        }
    }

    /**
     * Play hands the activity's playlist to the service and sends the play action with the
     * playlist's current index, or 0 when there is no playlist. Pause and stop just send their
     * actions. Previous and next go through the service only while it plays this playlist;
     * otherwise they move the local cursor and redraw the list. The shuffle box toggles, and the
     * repeat box cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF.
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();

            if (id == R.id.play) {
                if (audioService != null) {
                    // The playlist is handed over before the intent is sent, so the track index in
                    // the intent refers to the list the service now holds.
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
                    Intent intent = new Intent(audioService.getPlayAction(), null, this,
                            audioService.getClass());
                    intent.putExtra("com.weldenia.ghinwa2016.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.weldenia.ghinwa2016.extra.PLAYER_TYPE", 0);
                    startService(intent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null, this,
                            audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this,
                            audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.prev) {
                // isPlayingPlaylist also makes sure audioService is non-null before it is used
                // here.
                if (isPlayingPlaylist()) {
                    Intent intent = new Intent(audioService.getPreviousAction(), null, this,
                            audioService.getClass());
                    startService(intent);
                } else {
                    if (playlist != null) {
                        playlist.previous();
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.next) {
                if (isPlayingPlaylist()) {
                    Intent intent = new Intent(audioService.getNextAction(), null, this,
                            audioService.getClass());
                    startService(intent);
                } else {
                    if (playlist != null) {
                        playlist.next(AdvanceReason.MANUAL);
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.indicator_shuffle_box) {
                PlaylistMode currentMode = getShuffleMode();
                // Anything other than SEQUENTIAL counts as shuffled, so it toggles back to
                // sequential.
                if (currentMode == PlaylistMode.SEQUENTIAL) {
                    setShuffleMode(PlaylistMode.SHUFFLE,
                        getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(PlaylistMode.SEQUENTIAL,
                        getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                RepeatMode currentMode = getRepeatMode();
                switch (currentMode) {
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
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Shows pause and hides play only when isPlaying is true and the service holds this activity's
     * playlist; in every other case play is shown and pause hidden. Each button is looked up on
     * first need and cached.
     */
    private void updatePlayPauseButtons(boolean isPlaying) {
        boolean isPlayingPlaylist = isPlaying && isPlayingPlaylist();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (isPlayingPlaylist) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (isPlayingPlaylist) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Static bridge used by the receivers to sync the play and pause buttons with the player
     * state.
     */
    static void setPlayPauseButtons(Audio74615 audio, boolean isPlaying) {
        audio.updatePlayPauseButtons(isPlaying);
    }

    // Trace switches; callers ignore the result.
    static boolean isPlaybackTraceEnabled() {
        return true;
    }

    static boolean isPositionTraceEnabled() {
        return false;
    }

    static boolean isTextTraceEnabled() {
        return true;
    }

    static boolean isCacheTraceEnabled() {
        return false;
    }

    /**
     * True only when the cache service is bound, the URI is non-empty, and a file exists at the
     * path the cache service gives for that URI.
     */
    static boolean isCached(Audio74615 audio, String uri) {
        return audio.cacheService != null && uri != null && uri.length() > 0
                && new File(audio.cacheService.getFilePath(uri)).exists();
    }

    /**
     * Clears the pending task and item first, so a new lookup may start. It then posts
     * PlayTrackLoaderRunnable to the handler created with the activity, which carries the dialog
     * work out on the thread that owns the views.
     */
    private void showTrackInfo(AudioItem fromItem, StreamMetadata stream) {
        trackInfoTask = null;
        trackInfoItem = null;
        if (mainHandler != null) {
            mainHandler.post(new PlayTrackLoaderRunnable(this, fromItem, stream));
        }
    }

    /**
     * Static bridge so lookup callbacks can hand a finished result back to the activity.
     */
    static void postTrackInfo(Audio74615 audio, AudioItem fromItem, StreamMetadata stream) {
        audio.showTrackInfo(fromItem, stream);
    }

    /**
     * True for a non-null URI that differs from lastBadHtml. onPrepareDialog uses it to skip a
     * network lookup for the URI stored there and show empty metadata instead.
     */
    private boolean hasNewMessage(String html7) {
        return (html7 != null && !html7.equals(lastBadHtml));
    }

    static boolean checkNewMessage(Audio74615 audio, String html7) {
        return audio.hasNewMessage(html7);
    }

    /**
     * Moves the playlist cursor, hands the playlist to the service with auto-resume off, and sends
     * the play action with the index. If the service isn't bound yet, the same intent is used to
     * bind it; otherwise the seek bar is refreshed at once. The item is fetched from the list
     * adapter, so the adapter must already be set.
     */
    private void playTrack(int trackIndex) {
        if (playlist != null) {
            playlist.setCurrentIndex(trackIndex);
        }
        AudioItem selectedItem = (AudioItem) getListAdapter().getItem(trackIndex);
        if (selectedItem != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.refresh();
                audioService.setAutoResume(false);
                Intent intent = new Intent(audioService.getPlayAction(), null, this,
                        audioService.getClass());
                intent.putExtra("com.weldenia.ghinwa2016.extra.TRACK_INDEX", trackIndex);
                startService(intent);

                // Dropping the cached title view makes the next refreshSeekBar rewrite the title
                // from the service's now-playing text.
                trackTitleView = null;
                if (!serviceBound) {
                    bindRequested = true;
                    bindService(intent, playbackConnection, Context.BIND_AUTO_CREATE);
                } else {
                    refreshSeekBar();
                }
            }
        }
    }

    /**
     * Static bridge that starts the first track of the current playlist.
     */
    static void playFirstTrack(Audio74615 audio) {
        audio.playTrack(0);
    }

    // Hands the freshly loaded playlist to the service, keeping the service's current track.
    static void syncServicePlaylist(Audio74615 audio, Playlist playlist) {
        // If the service's list isn't the activity's playlist but matches the new one, the
        // service's current track is carried over to the new list. The saved index is used while
        // it still points at the service's current item; otherwise that item is searched for in
        // the new list, first as an item and then by URI. For example, a service index of -1 with
        // the current item at position 5 in the new list moves the new cursor to 5. The player
        // state is then copied, and the service receives the new playlist.
        if (audio.audioService != null && playlist != null) {
            Playlist servicePlaylist = audio.audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.validate();
                if (!servicePlaylist.sameAs(audio.playlist)) {
                    if (!servicePlaylist.matches(playlist)) {
                        // A list that doesn't match returns before the handover, so the service
                        // keeps its own playlist untouched.
                        return;
                    }
                    int currentIndex = servicePlaylist.getCurrentIndex();
                    if (currentIndex == -1
                            || !AudioItem.isSame(servicePlaylist.getItem(currentIndex),
                                    audio.audioService.getCurrentItem())) {
                        AudioItem currentItem = audio.audioService.getCurrentItem();
                        if (currentItem != null) {
                            currentIndex = playlist.indexOf(currentItem);
                            if (currentIndex == -1) {
                                currentIndex = playlist.indexOfUri(currentItem.getUri());
                            }
                        } else {
                            currentIndex = -1;
                        }
                    }
                    // The cursor moves only to a valid index; a track that can't be found leaves
                    // the new list's cursor where it was.
                    if (playlist.isValidIndex(currentIndex)) {
                        playlist.setCurrentIndex(currentIndex);
                    }
                }
                playlist.setPlayerState(audio.audioService.getState());
            }
            // With no playlist in the service there is nothing to carry over, so the new list is
            // handed over as it stands.
            audio.audioService.setPlaylist(playlist);
            audio.audioService.refresh();
        }
    }

    /**
     * A single Toast is created on first use, then has its text replaced and is shown again, so
     * repeated toggles reuse one toast. Null or empty messages are ignored.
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
     * Reference to the playback service; onDestroy clears it. Callers check it directly or through
     * isPlayingPlaylist before using it.
     */
    AudioService audioService;
    
    private void setTotalTime(String time) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(time);
        }
    }

    /**
     * Maps the three RingtoneManager types to their label strings; any other type throws
     * IllegalArgumentException.
     */
    private String getSoundTypeLabel(int ringtoneType) {
        String result = null;
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                result = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                result = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                result = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
                    
        return result;
    }

    static String formatTime(int position) {
        return TimeFormatter.format(position);
    }

    /**
     * Resets the dialog's saved scroll offset and returns the reset value. The neighbouring
     * helpers do the same for their own fields.
     */
    static int resetTrackInfoScroll(Audio74615 audio) {
        audio.trackInfoScrollY = 0;
        return 0;
    }

    static AudioItem clearTrackInfoItem(Audio74615 audio) {
        audio.trackInfoItem = null;
        return null;
    }

    static TrackInfoTask clearTrackInfoTask(Audio74615 audio) {
        audio.trackInfoTask = null;
        return null;
    }

    /**
     * Acts only when both the ticker and the elapsed-time label exist. After the ticker stops, the
     * label is made visible again.
     */
    static void stopProgressTicker(Audio74615 audio) {
        if (audio.progressUpdater != null && audio.currentTimeView != null) {
            audio.progressUpdater.stop();
            audio.currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Looks the seek bar up if it was dropped, then zeroes both the bar and the elapsed-time
     * label.
     */
    static void resetSeekBar(Audio74615 audio) {
        if (audio.seekBar == null) {
            audio.seekBar = (SeekBar) audio.findViewById(R.id.seekbar);
        }
        if (audio.seekBar != null) {
            audio.seekBar.setProgress(0);
        }
        audio.setCurrentTime("0:00");
    }

    /**
     * Starts the ticker that the Paused state relies on.
     */
    static void startProgressTicker(Audio74615 audio) {
        if (audio.progressUpdater != null) {
            audio.progressUpdater.start();
        }
    }

    static boolean clearPlaylistSync(Audio74615 audio) {
        audio.needsPlaylistSync = false;
        return false;
    }

    static PlaylistLoader clearExpandTask(Audio74615 audio) {
        audio.expandTask = null;
        return null;
    }

    private Audio74615$AudioServiceReceiver audioServiceReceiver;
    private Audio74615$SetRingtoneReceiver ringtoneReceiver;
    private MetadataTask metadataTask;

    /**
     * Replaced in onStart by the stored stream type.
     */
    private StreamType playerType = StreamType.STREAM;
    private Toast toast = null;
    private ImageButton playButton;
    private ImageButton pauseButton;
    SeekBar seekBar;
    TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;
    private View trackInfoView;
    private ImageView backgroundImage;
    /**
     * True while the playback service is bound. onStop unbinds only when this is set, then clears
     * it together with bindRequested.
     */
    boolean serviceBound = false;
    /**
     * Stops onStart and playTrack from issuing a second bindService for the same connection. It is
     * reset only in onStop, and only when the service was bound.
     */
    private boolean bindRequested = false;
    /**
     * The activity's playlist. The playlist receiver replaces it when a load or expansion
     * completes.
     */
    Playlist playlist;

    /**
     * The track-info dialog's contents. They are written by metadata callbacks and
     * applyStreamMetadata, read by onPrepareDialog, and saved in onSaveInstanceState so the dialog
     * can be rebuilt after recreation.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    /**
     * The item whose info is being fetched. A non-null value is saved and makes onCreate treat a
     * lookup as in progress.
     */
    AudioItem trackInfoItem;
    TrackInfoTask trackInfoTask;
    /**
     * The URI hasNewMessage compares against; it is saved as LastBad7Html. Being volatile, a write
     * from another thread is visible to reads on the main thread.
     */
    volatile String lastBadHtml;
    /**
     * Switches for the context-menu and share entries; they all start true.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    /**
     * Asks updateListAdapter to start playback once. onCreate clears it, and updateListAdapter
     * clears it after acting.
     */
    boolean needsPlaylistSync;
    private boolean shareEnabled = true;
    private boolean shareActionEnabled = true;

    /**
     * True while the track-info dialog is up. It is saved, and it selects a 0 maximum age for the
     * playlist load in onCreate.
     */
    boolean showingTrackInfo = false; 
    
    /**
     * Created during activity construction, so posted runnables run on the main thread.
     */
    private final Handler mainHandler = new Handler();
    
    private int displayRotation = -1;

    /**
     * The two connections are handed this activity so they can fill in audioService and
     * cacheService.
     */
    private ServiceConnection playbackConnection = new PlaybackServiceConnectionAlt2(this);
    
    private ServiceConnection cacheConnection = new CacheServiceConnectionAlt(this);
    
    boolean isCacheBound;
    AudioCacheService cacheService;
    boolean didServiceStart = false;
    /**
     * Holds the theme id passed to ThemeHelper; -1 until onCreate looks it up.
     */
    int currentPosition = -1;
    /**
     * Posted by refreshSeekBar one second after the bar is filled while the service is playing.
     */
    Runnable seekBarUpdater = new ProgressUpdateRunnableAlt2(this);
    ProgressTicker progressUpdater = new ProgressTicker(new PlayIndicatorBlinkRunnableAlt(this));
    /**
     * The last text passed to setTrackTitle, even when no title view exists. The receivers compare
     * it with the no-track string, and it is saved and restored.
     */
    String statusText;
    PlaylistLoader expandTask;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The hook runs before the superclass, which may finish the activity.
        ActivityHooks.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * The item id is the adapter position set in onCreateContextMenu, and the group id picks the
     * action. Groups 1 to 3 set a sound, 4 shares, 6 opens the track-info progress dialog, 11 and
     * 12 download with and without autoplay, and 13 cancels a download. Groups 14 and 15 play the
     * track, 16 and 17 pause or stop it only if it is the service's current track, 18 rewinds it,
     * and 19 deletes its cached file. Other groups go to the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        int itemId = item.getItemId();
        boolean handled;
        if (itemId != -1) {
            // listOffset turns the adapter position into a playlist index, in the same way as
            // onListItemClick.
            int trackIndex = listOffset + itemId;
            switch (item.getGroupId()) {
                case 1:
                    if (ringtoneEnabled) {
                        setAsSound(trackIndex, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2:
                    if (notificationEnabled) {
                        setAsSound(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3:
                    if (alarmEnabled) {
                        setAsSound(trackIndex, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 4:
                    if (shareEnabled) {
                        Intent intent;
                        if (playlist != null) {
                            AudioItem selectedItem = playlist.getItem(trackIndex);
                            if (selectedItem != null) {
                                String shareText = buildTitleText(selectedItem);
                                // An empty built text falls back to the theme name, so the share
                                // never sends a blank line.
                                if (shareText.length() == 0) {
                                    shareText = getString(R.string.listening_to,
                                            ThemeHelper.getThemeName(this, currentPosition));
                                }
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, shareText);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                                intent = null;
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                            intent = null;
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                case 6:
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(trackIndex);
                        if (selectedItem != null) {
                            // Whether the item is a live stream is decided later by
                            // onPrepareDialog, which picks the lookup task when dialog 3 opens.
                            selectedItem.getMediaType().isLiveStream();
                            trackInfoItem = selectedItem;
                            showDialog(3);
                        }
                    }
                    break;
                case 11:
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(trackIndex);
                        if (selectedItem != null && selectedItem.isDownloadable()
                                && !selectedItem.getMediaType().isLiveStream()) {
                            // A bound cache service is called directly, and the break skips the
                            // intent. Otherwise an intent starts the cache service to do the same
                            // download with autoplay on.
                            if (cacheService != null) {
                                cacheService.startDownload(selectedItem.getUri(), false, true);
                                break;
                            }
                            Intent intent = new Intent("com.weldenia.ghinwa2016.AudioCache.action.DOWNLOAD", null,
                                    getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.weldenia.ghinwa2016.extra.FROM_URI", selectedItem.getUri());
                            intent.putExtra("com.weldenia.ghinwa2016.extra.AUTOPLAY", true);
                            startService(intent);
                        }
                    }
                    break;
                case 12:
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(trackIndex);
                        if (selectedItem != null && selectedItem.isDownloadable()
                                && !selectedItem.getMediaType().isLiveStream()) {
                            // Same as the previous case, but with autoplay off in both the direct
                            // call and the intent.
                            if (cacheService != null) {
                                cacheService.startDownload(selectedItem.getUri(), false, false);
                                break;
                            }
                            Intent intent = new Intent("com.weldenia.ghinwa2016.AudioCache.action.DOWNLOAD", null,
                                    getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.weldenia.ghinwa2016.extra.FROM_URI", selectedItem.getUri());
                            intent.putExtra("com.weldenia.ghinwa2016.extra.AUTOPLAY", false);
                            startService(intent);
                        }
                    }
                    break;
                case 13:
                    // Cancelling needs a bound cache service; there is no intent fallback here.
                    if (playlist != null && cacheService != null) {
                        AudioItem selectedItem = playlist.getItem(trackIndex);
                        if (selectedItem != null) {
                            cacheService.cancelDownload(selectedItem.getUri());
                        }
                    }
                    break;
                case 14:
                    playTrack(trackIndex);
                    break;
                case 15:
                    playTrack(trackIndex);
                    break;
                case 16:
                    // Acts only when the service plays this playlist and the row is its current
                    // track; any other row is ignored.
                    if (audioService != null && playlist != null
                            && playlist.matches(audioService.getPlaylist())
                            && playlist.isCurrentIndex(trackIndex)) {
                        audioService.refresh();
                        audioService.setAutoResume(false);
                        startService(new Intent(audioService.getPauseAction(), null, this,
                                audioService.getClass()));
                    }
                    break;
                case 17:
                    if (audioService != null && playlist != null
                            && playlist.matches(audioService.getPlaylist())
                            && playlist.isCurrentIndex(trackIndex)) {
                        audioService.refresh();
                        audioService.setAutoResume(false);
                        startService(new Intent(audioService.getStopAction(), null, this,
                                audioService.getClass()));
                    }
                    break;
                // For the playing track the service seeks to 0 and the cached progress is reset.
                // For any other track only the cached progress is reset, which needs a bound cache
                // service. The list is redrawn only when something changed.
                case 18:
                    if (audioService != null && playlist != null) {
                        boolean changed;
                        if (playlist.matches(audioService.getPlaylist())
                                && playlist.isCurrentIndex(trackIndex)) {
                            audioService.refresh();
                            audioService.setAutoResume(false);
                            audioService.seekTo(0);
                            if (cacheService != null) {
                                cacheService.setProgress(playlist.getUri(trackIndex), 0);
                            }
                            changed = true;
                        } else if (cacheService != null) {
                            cacheService.setProgress(playlist.getUri(trackIndex), 0);
                            changed = true;
                        } else {
                            changed = false;
                        }
                        if (changed) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 19:
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(trackIndex);
                        if (selectedItem != null) {
                            // A bound cache service deletes the file directly; otherwise a DELETE
                            // intent starts the cache service to do it.
                            if (cacheService != null) {
                                cacheService.deleteCachedFile(selectedItem.getUri());
                                break;
                            }
                            Intent intent = new Intent("com.weldenia.ghinwa2016.AudioCache.action.DELETE", null,
                                    getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.weldenia.ghinwa2016.extra.FROM_URI", selectedItem.getUri());
                            startService(intent);
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
            handled = true;
        } else {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    /**
     * Inflates the controls, wires the click listeners, and applies the theme and background. It
     * restores the dialog and title state, then obtains the playlist. If the manager is idle,
     * expandable tracks are loaded through the manager and fixed tracks are built at once. If the
     * manager is busy, only the flags are restored, and the spinner is shown during an expansion.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            // With -1 (View.NO_ID) the inflated root keeps its own id from the layout.
            stub.setInflatedId(-1);
            View inflated = stub.inflate();
            if (inflated == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView titleText = (TextView) inflated.findViewById(R.id.track_title);
                if (titleText != null) {
                    // A color the parser rejects leaves the title at its default color.
                    try {
                        titleText.setTextColor(ColorParser.parseColor("#bebebe"));
                    } catch (IllegalArgumentException ignored) {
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

        boolean trackInfoNeedsTask = false;

        // Looked up only while still at the -1 starting value.
        if (currentPosition == -1) {
            currentPosition = ThemeHelper.getThemeId(this);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ThemeHelper.setupActionBar(actionBar, false,
                themeHelper.shouldUseHomeAsUp(this, "classic"));
            ThemeHelper.applyTheme(this, actionBar, currentPosition);
        }

        ListView listView = getListView();
        registerForContextMenu(listView);

        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            int image = R.drawable.audio74615_background_image;
            ImageLoader.setImage(backgroundImage, getResources(), image);
        }
        // The keys read here must match those written in onSaveInstanceState. A restored pending
        // item or open dialog sets trackInfoNeedsTask.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            trackInfoNeedsTask = showingTrackInfo;
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            StringBuilder result = new StringBuilder(256);
            result.append("got mLastBad7Html: ");
            result.append(lastBadHtml);
            trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if (trackInfoItem != null) {
                trackInfoNeedsTask = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            statusText = savedInstanceState.getString("StatusText");
            // A saved title is shown at once, before the service reconnects.
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            progressVisible = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            refreshNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        
        needsPlaylistSync = false;
        // When the manager is idle, expandable tracks are loaded from the saved file. A saved copy
        // up to one day old is accepted, or 0 is passed while track info is being restored.
        if (!Audio74615_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this,
                R.array.Audio74615_track_types, R.array.Audio74615_track_files);

            if (playlistExpandable) {
                refreshNeeded = true;
                schedulePlaylistLoad(showingTrackInfo || trackInfoNeedsTask ?
                    0 : 24 * 60 * 60 * 1000);
            } else {
                // Fixed tracks are built synchronously from the resource arrays with the stored
                // modes, so the adapter can be set right away.
                playlist = new PlaylistExpander(this)
                                .setName("Audio74615/playlist_469901_499528_74615")
                                .setTracks(this,
                                     R.array.Audio74615_track_files,
                                     R.array.Audio74615_track_titles,
                                     R.array.Audio74615_track_descriptions,
                                     R.array.Audio74615_track_types)
                                .setSource(PlaylistSource.AUTOMATIC)
                                .setPlaylistMode(getShuffleMode())
                                .setRepeatMode(getRepeatMode())
                                .setOwner(this.getClass().getName())
                                .build();
                updateListAdapter(listView);
            }  
        } else {
            // On a fresh start during a running load the flags are recomputed; after recreation
            // the saved flags are kept.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this,
                    R.array.Audio74615_track_types, R.array.Audio74615_track_files);
                refreshNeeded = playlistExpandable;
            }
            if (Audio74615_PlaylistManager.isExpanding(this)) {
                showProgress();
            }
        }

        // Makes the volume keys control the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityHooks.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
        WindowHelper.apply(this);

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay(); 
        if (display != null) {
            // The display rotation at creation time is recorded.
            displayRotation = display.getRotation();
        }
    }

    /**
     * Each entry carries the adapter position as its id and an action group from 1 to 6, which
     * onContextItemSelected reads back. Nothing is added for an invalid index. Track info is
     * offered only for a real item, and the ringtone entry only while isPhoneIdle returns true.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view,
            ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);

        AdapterView.AdapterContextMenuInfo info =
            (AdapterView.AdapterContextMenuInfo) menuInfo;
        int trackIndex = info.position + listOffset;

        if (playlist != null && playlist.isValidIndex(trackIndex)) {
            AudioItem selectedItem = playlist.getItem(trackIndex);
            if (selectedItem != null) {
                menu.setHeaderTitle(selectedItem.getTitle());
                menu.add(6, info.position, 0,
                    R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (ringtoneEnabled) {
                if (isPhoneIdle()) {
                    menu.add(1, info.position, 0,
                        R.string.audio_context_menu_ringtone);
                }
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

    /**
     * Id 0 is the about box. Id 2 is the track-info alert, whose view is kept for later filling.
     * Id 3 is an indeterminate spinner that TaskCancelHandler handles when cancelled.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 0:
                dialog = AboutDialog.createAboutDialog(this);
                break;
            case 2:
                // The inflated view is kept so that onPrepareDialog can fill it and
                // onSaveInstanceState can read its scroll offset.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                                .setTitle(R.string.track_info_dialog_title)
                                .setView(trackInfoView)
                                .setPositiveButton(android.R.string.ok,
                                    new DialogButtonFlagClearer(this))
                                .setOnCancelListener(new DialogDismissFlagClearer(this))
                                .create();
                break;
            case 3: {
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new TaskCancelHandler(this));
                break;
            }
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * The share provider gets an intent built from the now-playing state at the moment the menu is
     * created. The refresh item is kept only for expandable playlists, and a spinner requested
     * earlier through showProgress appears once the item is found.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if (shareActionEnabled) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider shareAction = (ShareActionProvider) item.getActionProvider();
                if (shareAction != null) {
                    shareAction.setShareHistoryFileName("share_history.xml"); 
                    Intent shareIntent = createShareIntent();
                    shareAction.setShareIntent(shareIntent);                                 
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);
        // Without refresh the cached item is nulled, so showProgress only records the request.
        if (refreshNeeded) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressVisible) {
                showProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels any running track-info lookup and drops the service reference and the background
     * drawables, so nothing held here points at the old screen.
     */
    @Override
    protected void onDestroy() {
        ActivityHooks.onDestroy(this);
        super.onDestroy();
        AudioService service = audioService;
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

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Negative indices are ignored and the list click reaches the superclass either way.
        int trackIndex = listOffset + position;
        if (trackIndex >= 0) {
            playTrack(trackIndex);
        }
        super.onListItemClick(l, v, position, id);
    }

    /**
     * Stop, refresh and share are always consumed, and the repeat items are consumed only when a
     * playlist exists. The shuffle items leave handled false, so they are also offered to
     * ThemeHelper and the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        int itemId = item.getItemId();
        switch (itemId) {
            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this,
                            audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;
            case R.id.refresh:
                // The scroll position is saved first, so updateListAdapter can restore it once the
                // expanded list arrives.
                savePosition();
                expandPlaylist();
                handled = true;
                break;
            case R.id.share:
                Intent intent = createShareIntent();
                startActivity(intent);
                handled = true;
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
                    // Scrolls to the service's current item by URI while this playlist plays. In
                    // every other case a toast explains there is no current track.
                    if (isPlayingPlaylist() && service.getCurrentItem() != null) {
                        getListView().setSelection(playlist.indexOfUri(service.getCurrentItem().getUri()));
                        return true;
                    }
                }
                Toast.makeText(this, R.string.no_current_track,
                    Toast.LENGTH_LONG).show();
                handled = true;
                break;
            default:
                break;
        }
        
        return handled || ThemeHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        ActivityHooks.onPause(this);
        super.onPause();
        // Saves the scroll position and the player state each time the screen loses focus.
        savePosition();
        isPaused = false;
    }

    /**
     * For dialog 2 each row is filled, and a row's heading, divider and text are hidden when its
     * value is empty. For dialog 3 a lookup starts: a live stream with a new URI uses UrlInfoTask,
     * and a URI equal to lastBadHtml shows empty metadata at once. An asset is opened from the
     * playlist folder and read by MetadataLoadTask, and any other file goes to StreamInfoTask.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            if (showingTrackInfo) {
                if (trackInfoView != null) {
                    TextView text = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (text != null) {
                        // A missing title shows the no-title string instead of an empty row.
                        if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                            text.setText(trackInfoTitle);
                        } else {
                            text.setText(getString(R.string.track_has_no_title));
                        }
                    }

                    View heading = trackInfoView.findViewById(R.id.artist_heading);
                    View line = trackInfoView.findViewById(R.id.artist_line);
                    text = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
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
                    } else {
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

                    heading = trackInfoView.findViewById(R.id.album_heading);
                    line = trackInfoView.findViewById(R.id.album_line);
                    text = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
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
                    } else {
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

                    heading = trackInfoView.findViewById(R.id.year_heading);
                    line = trackInfoView.findViewById(R.id.year_line);
                    text = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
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
                    } else {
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

                    heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    line = trackInfoView.findViewById(R.id.shoutcast_line);
                    text = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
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
                    } else {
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

                    heading = trackInfoView.findViewById(R.id.description_heading);
                    line = trackInfoView.findViewById(R.id.description_line);
                    text = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (heading != null) {
                            heading.setVisibility(View.VISIBLE);
                        }
                        if (line != null) {
                            line.setVisibility(View.VISIBLE);
                        }
                        if (text != null) {
                            text.setText(trackInfoDescription);
                            text.setVisibility(View.VISIBLE);
                            // The scroll adjustment is posted to the scroll view's queue after the
                            // description text has been set.
                            ScrollView scrollView =
                                (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                scrollView.post(new ScrollToPositionRunnable8(
                                    this, scrollView));
                            }
                        }
                    } else {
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
        } else if (id == 3) {
            AudioItem itemToGet = trackInfoItem;
            if (itemToGet != null) { 
                if (itemToGet.getMediaType().isLiveStream()) {
                    String nextHtml7 = itemToGet.getUri();
                    if (hasNewMessage(nextHtml7)) {
                        trackInfoItem = itemToGet;
                        PlaybackResultRelay relay = new PlaybackResultRelay(this, itemToGet);
                        UrlInfoTask urlTask = new UrlInfoTask(relay);
                        trackInfoTask = urlTask;
                        urlTask.execute(new String[]{itemToGet.getUri()});
                    } else {
                        showTrackInfo(itemToGet, StreamMetadata.empty());
                    }
                } else {
                    trackInfoItem = itemToGet;
                    TrackInfoDialogCallback callback =
                        new TrackInfoDialogCallback(this, itemToGet);

                    if (itemToGet.isAsset()) {
                        MetadataLoadTask loadTask = new MetadataLoadTask(callback);
                        trackInfoTask = loadTask;
                        try {
                            String sourceFileName = itemToGet.getUri();
                            // The asset path is the playlist folder, a slash and the URI, so
                            // folder a with URI b.mp3 gives a/b.mp3. A null or empty folder uses
                            // the URI alone.
                            String resPrefix = playlist != null ? playlist.getFolder() : null;                           
                            if (resPrefix != null && !"".equals(resPrefix)) {
                                sourceFileName = resPrefix + "/" + sourceFileName;
                            }
                            AssetFileDescriptor afd =
                                getAssets().openFd(sourceFileName);
                            loadTask.execute(new AssetFileDescriptor[]{afd});
                        } catch (IOException ex) {
                            ex.printStackTrace();
                            trackInfoTask = null;
                            trackInfoItem = null;
                            if (mainHandler != null) {
                                mainHandler.post(
                                    new TrackPlaybackStarter(this, itemToGet));
                            }
                        }
                    } else {
                        StreamInfoTask infoTask = new StreamInfoTask(callback);
                        trackInfoTask = infoTask;
                        infoTask.execute(new String[]{itemToGet.getUri()});
                    }
                }
            } else {
                // With no item to look up, the notifier is posted instead of starting a task.
                if (mainHandler != null) {
                    mainHandler.post(new UnableToGetInfoNotifier(this)); 
                }
            }    
        }
    }
    
    /**
     * Checks the submenu entries that match the stored shuffle and repeat modes; any unknown
     * repeat mode checks off.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.shuffle_mode);
        if (item != null) {
            SubMenu submenu = item.getSubMenu();
            if (submenu != null) {
                PlaylistMode currentMode = getShuffleMode(); 
                int id = (currentMode == PlaylistMode.SEQUENTIAL) ? R.id.shuffle_mode_off :
                                                                    R.id.shuffle_mode_on;
                MenuItem subItem = submenu.findItem(id);
                if (subItem != null) {
                    subItem.setChecked(true);
                }
            }
        }

        item = menu.findItem(R.id.repeat_mode);
        if (item != null) {
            int id = 0;
            SubMenu submenu = item.getSubMenu();
            if (submenu != null) {
                RepeatMode currentMode = getRepeatMode();
                switch (currentMode) {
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
                MenuItem subItem = submenu.findItem(id);
                if (subItem != null) {
                    subItem.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only for expandable playlists: a stored EXPANDED status starts another expansion, and
        // SAVED starts a load that accepts a copy up to one day old.
        if (playlistExpandable) {
            ActivityHooks.onRestart();
            PlaylistStatus status = Audio74615_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                schedulePlaylistLoad(
                    24 * 60 * 60 * 1000);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Held until onResume, because the list may not be filled yet at this point.
        listState =
           savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (listState != null) {
            // Applied once, then cleared so a later resume doesn't jump back.
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        ActivityHooks.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Flags the pause caused by a configuration change; onPause resets the flag.
        isPaused = true;
        Object result = super.onRetainNonConfigurationInstance();
        return result;
    }

    /**
     * Saves the list scroll, the pending lookup, the dialog contents, the spinner and refresh
     * flags, and the title, under the keys onCreate reads. The dialog's scroll offset is read live
     * only while the dialog is showing, so otherwise the last stored value is written.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        if (trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }

        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        if (showingTrackInfo) {
            if (trackInfoView != null) {
                View scrollView = trackInfoView.findViewById(R.id.scrollview);
                if (scrollView != null) {
                    trackInfoScrollY = scrollView.getScrollY();
                    outState.putInt("TrackInfoScrollY", trackInfoScrollY);
                }
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        
        outState.putBoolean("StartProgressWhenActionReady", progressVisible);
        outState.putBoolean("NeedRefreshAction", refreshNeeded);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        outState.putString("StatusText", statusText);
    }

    /**
     * Binds the playback service once, reads the stream type, and registers each of the three
     * receivers only if its field is null. It ends by refreshing the seek bar. onStop unregisters
     * each receiver and nulls its field, so the next onStart registers it again.
     */
    @Override
    protected void onStart() {
        super.onStart();

        ActivityHooks.onStart(this);
        ThemeHelper.updateActionBar(getSupportActionBar(), currentPosition);
        playerType = PodcastPreferences.getStreamType(this);
        
        // bindRequested keeps a bind still in flight from being issued twice.
        if (!serviceBound) {
            if (!bindRequested) {
                bindRequested = true;
                Intent intent;
                intent = new Intent("com.weldenia.ghinwa2016.audio.action.START", null, this, AudioService.class);
                intent.putExtra("com.weldenia.ghinwa2016.extra.PLAYER_TYPE", 0);
                bindService(intent, playbackConnection, Context.BIND_AUTO_CREATE);
            }
        }

        // The receiver is registered only while this screen is started, so broadcasts that arrive
        // while it is stopped are missed.
        if (audioServiceReceiver == null) {
            IntentFilter filter =
                new IntentFilter("com.weldenia.ghinwa2016.broadcast.STATE_CHANGED");
            filter.addAction("com.weldenia.ghinwa2016.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.weldenia.ghinwa2016.broadcast.POSITION_CHANGED");
            filter.addAction("com.weldenia.ghinwa2016.broadcast.TRACK_CHANGED");
            filter.addAction("com.weldenia.ghinwa2016.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio74615$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter filter =
                new IntentFilter("com.weldenia.ghinwa2016.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.weldenia.ghinwa2016.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Audio74615$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }

        if (playlistReceiver == null) {
            IntentFilter filter =
                new IntentFilter("com.weldenia.ghinwa2016.Audio74615.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.weldenia.ghinwa2016.Audio74615.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.weldenia.ghinwa2016.Audio74615.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.weldenia.ghinwa2016.Audio74615.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.weldenia.ghinwa2016.Audio74615.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Audio74615$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                this.registerReceiver(playlistReceiver, filter);
            }
        }
        // Fills the bar straight away from whatever the service reports.
        refreshSeekBar();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // The playlist is saved only when the manager isn't already saving or expanding, so two
        // writes never overlap.
        if (playlistExpandable) {
            boolean isSaving = Audio74615_PlaylistManager.isSavingOrExpanding(this);
            if (!isSaving) {
                savePlaylist();
            }
        }

        if (metadataTask != null) {
            metadataTask.cancel(true);
            metadataTask = null;
        }
        // Unbinds only if bound, and resets both flags so onStart binds again.
        if (serviceBound) {
            unbindService(playbackConnection);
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
        // The cached views are dropped so the next lookups find them again after a restart.
        trackTitleView = null;
        seekBar = null;
        hideProgress();
        ActivityHooks.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService service = audioService;
    }

    /**
     * True only when the service exists and holds a playlist matching this activity's; most
     * controls use the service only in that case.
     */
    final boolean isPlayingPlaylist() {
        return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
    }

    /**
     * Returns true unless the telephony manager reports PHONE_TYPE_NONE, and also true when no
     * telephony manager is available.
     */
    private boolean isPhoneIdle() {
        boolean result = true;
        TelephonyManager manager =
            (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (manager != null) {
            result = (manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
        }
        return result;
    }   

    /**
     * Uses the service's now-playing text unless it is the no-track string, and adds the item's
     * URI when the item shows one. Without a track it uses the playlist's current item through
     * buildTitleText. An empty result falls back to the theme name, and the text is wrapped in a
     * plain-text ACTION_SEND intent.
     */
    private Intent createShareIntent() {
        String currentAction = "";
        if (audioService != null && audioService.hasTrack()) {
            String trackTitle = audioService.getNowPlayingText();
            if (trackTitle != null && trackTitle.length() > 0 &&
                    !trackTitle.equals(getString(R.string.no_track))) {
                currentAction = getString(R.string.listening_to, trackTitle);
            }
            AudioItem current = audioService.getCurrentItem();
            if (current != null && current.showsUri()) {
                if (currentAction.length() > 0) {
                    currentAction += " ";
                }
                currentAction += current.getUri();
            }
        } else {
            if (playlist != null && playlist.getCurrentIndex() != -1) {
                currentAction = buildTitleText(playlist.getCurrentItem());
            }
        }
        if (currentAction.length() == 0) {
            currentAction = getString(R.string.listening_to,
                    ThemeHelper.getThemeName(this, currentPosition)); 
        }

        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, currentAction);
        
        return intent;
    }
    
    /**
     * If the refresh item exists the spinner is attached now; otherwise progressVisible records
     * the request for onCreateOptionsMenu.
     */
    private void showProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressVisible = false;
        } else {
            progressVisible = true;
        }
    }

    /**
     * Clears both the spinner and any pending request.
     */
    final void hideProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        progressVisible = false;
    }

    /**
     * Looks up the seek bar again on each call. While this playlist plays, it enables the bar,
     * sets its maximum to the duration, and fills the elapsed and total labels, with -1 shown as
     * 0:00. It restores the title when the title view was dropped, schedules seekBarUpdater after
     * one second if playing, attaches the seek listener, and syncs the buttons. Otherwise the bar
     * is disabled.
     */
    final void refreshSeekBar() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isPlayingPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.hasTrack()) {
                    // The maximum comes from the service's duration, so the progress passed to
                    // setProgress is in the same units.
                    seekBar.setMax(audioService.getDuration());
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int position = audioService.getPosition();
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTime(TimeFormatter.format(position));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                    int total = audioService.getDuration();
                    if (total != -1) {
                        setTotalTime(TimeFormatter.format(total));
                    } else {
                        setTotalTime("0:00");
                    }
                    // The updater is scheduled only while actually playing; a paused track keeps a
                    // static bar.
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(seekBarUpdater, 1000);
                    }                   
                } else {
                    seekBar.setProgress(0);
                }                
                seekBar.setOnSeekBarChangeListener(new ProgressSeekListenerAlt3(this));
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
            }
        }

        return;
    }

    /**
     * Records the first visible row and its top pixel offset, which is 0 when the list has no
     * rows. When a playlist exists it also records the player state name and the current index.
     * Everything goes into activity-private preferences, and updateListAdapter reads listIndex and
     * listTop back.
     */
    private void savePosition() {
        int index = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        int top = (v == null) ? 0 : v.getTop();

        SharedPreferences pref = getPreferences(MODE_PRIVATE);
        if (pref != null) {
            SharedPreferences.Editor edit = pref.edit(); 
            if (edit != null) {
                edit.putInt("listIndex", index);
                edit.putInt("listTop", top);
                if (playlist != null) {
                    String playerState = playlist.getPlayerState().name();
                    int currentTrack = playlist.getCurrentIndex();
                    edit.putString("playerState", playerState);
                    edit.putInt("currentTrack", currentTrack);
                }
                edit.commit();
            }
        }
    }

    /**
     * The playlist is stored in the manager's static slot before the SAVE intent is sent, so the
     * manager finds it when it handles the request.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.weldenia.ghinwa2016.Audio74615.PlaylistManager.action.SAVE", null, this,
                Audio74615_PlaylistManager.class);
        intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.FILENAME", "Audio74615_playlist.json");
        Audio74615_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Builds a named playlist with the stored modes but adds no tracks here, publishes it, and
     * asks the manager to expand the resource arrays into it and save afterwards. The spinner
     * stays up until PLAYLIST_EXPANDED or ERROR_EXPANDING arrives. If the build returns null, a
     * toast appears and the adapter is refreshed with the existing playlist.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.weldenia.ghinwa2016.Audio74615.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Audio74615_PlaylistManager.class);

        Playlist result = new PlaylistExpander(this)
                .setName("Audio74615/playlist_469901_499528_74615")
                .setSource(PlaylistSource.AUTOMATIC)
                .setPlaylistMode(getShuffleMode())
                .setRepeatMode(getRepeatMode())
                .setOwner(this.getClass().getName())
                .build();
        if (result != null) {
            Audio74615_PlaylistManager.setCurrentPlaylist(result);
            intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Audio74615_track_files);
            intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Audio74615_track_titles);
            intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Audio74615_track_descriptions);
            intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Audio74615_track_types);
            intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.FILENAME", "Audio74615_playlist.json");
            intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateListAdapter(getListView());
        }
    }
    
    final void setTrackTitle(String title) {
        // statusText is updated even when no view exists, so saved state and the receivers'
        // no-track checks stay correct.
        statusText = title;

        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    final void setCurrentTime(String time) {
        if (currentTimeView == null) {
            currentTimeView =
                (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(time);
        }
    }

    /**
     * The stored preference wins and defaults to OFF. The playlist and service fallbacks apply
     * only when no preferences object is returned. valueOf throws if the stored name isn't a
     * RepeatMode constant.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode result = null;
        SharedPreferences pref = getSharedPreferences("com.weldenia.ghinwa2016.AudioActivity",
                Context.MODE_PRIVATE);
        if (pref != null) {
            result = RepeatMode.valueOf(pref.getString("REPEAT_MODE", RepeatMode.OFF.name()));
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
     * Same lookup for shuffle: the stored preference wins, defaulting to SEQUENTIAL, and valueOf
     * throws on an unknown stored name.
     */
    final PlaylistMode getShuffleMode() {
        PlaylistMode result = null;
        SharedPreferences pref = getSharedPreferences("com.weldenia.ghinwa2016.AudioActivity",
            Context.MODE_PRIVATE);
        if (pref != null) {
            result = PlaylistMode.valueOf(pref.getString("PLAYLIST_MODE",
                    PlaylistMode.SEQUENTIAL.name()));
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
}
