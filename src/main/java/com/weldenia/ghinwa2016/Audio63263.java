/*
 * Runs a list screen for a fixed playlist of audio tracks and drives a bound AudioService from it.
 * On start it binds the service and registers three receivers, which write back into this
 * activity's package-visible fields; on stop it unbinds, unregisters them and may save the
 * playlist. The playlist is either built directly from resource arrays or, when expandable,
 * loaded, expanded and saved by Audio63263_PlaylistManager, with results returned as broadcasts.
 * Shuffle and repeat modes are stored in shared preferences and pushed to both the local and the
 * service playlist. Long-press menus set tracks as ringtones, share them, manage cached downloads
 * and look up track info through two dialog ids.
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
import android.graphics.drawable.Drawable;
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

public class Audio63263 extends SherlockListActivity implements View.OnClickListener {

    static boolean sAllowPlayback = true;

    /**
     * Shared by every instance; onCreate asks it whether the action bar should show home-as-up for
     * the "classic" key.
     */
    private static HomeAsUpChecker themeProvider = new HomeAsUpChecker();

    /**
     * Last text passed to setTrackTitle, even when the title view is missing. It is saved under
     * "StatusText", and the receivers compare it with the "no track" string to decide whether to
     * blank the title.
     */
    String statusText;
    private Audio63263$PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * Cancelled with interruption and cleared in onStop.
     */
    private CacheStateRefreshTask metadataLoader;
    /**
     * Content view of the track info dialog (id 2). It is inflated once in onCreateDialog and
     * filled in onPrepareDialog, and onSaveInstanceState reads its scroll offset.
     */
    private View trackInfoView;
    /**
     * Vertical scroll of the dialog's description area. It is captured only while the dialog is
     * showing and restored from the bundle in onCreate.
     */
    int trackInfoScrollY;
    /**
     * These six strings are the track info dialog's content. applyTrackInfo fills them,
     * onPrepareDialog shows each non-empty one and hides empty ones, and all of them survive
     * recreation through the saved bundle.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose info is being looked up. It is set before showDialog(3) and cleared by
     * showTrackInfo or when an asset cannot be opened. While set, it is saved as
     * "GettingTrackInfo" so a recreated activity knows a lookup was pending.
     */
    AudioItem trackInfoItem;
    /**
     * The running lookup; onDestroy cancels it with interruption.
     */
    TrackInfoTask trackInfoTask;
    private Audio63263$SetRingtoneReceiver setRingtoneReceiver;
    private Audio63263$AudioServiceReceiver audioServiceReceiver;

    /**
     * The activity's own list. The receivers replace it, and isPlaylistActive compares it with the
     * service's playlist to decide whether broadcasts and controls apply.
     */
    Playlist playlist = null;
    PlaylistLoader loadTask;
    /**
     * Bound player service. Uses are guarded by a null check or by isPlaylistActive, which is only
     * true when it is non-null; onDestroy clears it.
     */
    AudioService audioService;
    /**
     * When non-null, cache actions call it directly; otherwise the same actions are sent as
     * intents to AudioCacheService.
     */
    AudioCacheService audioCacheService;

    /**
     * Saved and restored across recreation; onPrepareDialog fills the dialog (id 2) only while it
     * is true.
     */
    boolean showingTrackInfo;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item. It is set to true whenever the
     * playlist is expandable.
     */
    private boolean needRefreshAction;

    /** Menu item for the refresh action button. */
    private MenuItem refreshMenuItem;

    /**
     * One toast reused by showToast, so a fast series of mode changes replaces the text instead of
     * queueing several toasts.
     */
    private Toast statusToast = null;

    // - Context menu options

    /** Whether the Set as ringtone option is offered. */
    private boolean ringtoneEnabled = true;

    /** Whether the Set as notification sound option is offered. */
    private boolean notificationEnabled = true;

    /** Whether the Set as alarm sound option is offered. */
    private boolean alarmEnabled = true;

    /** Whether the Share option is offered. */
    private boolean shareEnabled = true;

    /**
     * When false, onCreateOptionsMenu removes the share item instead of wiring its
     * ShareActionProvider.
     */
    private boolean shareMenuEnabled = true;

    // - Save state fields

    /** Last stream URL for which no track info could be fetched. */
    volatile String lastBadHtml;

    /** Whether the playlist needs expanding from its sources. */
    private boolean playlistExpandable;

    /** If true, start progress when action bar is ready. */
    private boolean startProgressWhenReady;

    // - Transient class members

    SeekBar seekBar;

    /**
     * Drawables are cleared in onDestroy so the image is not held after the activity ends.
     */
    private ImageView backgroundImage;

    private ImageButton pauseButton;

    /**
     * Reset to false in onCreate; refreshListAdapter consumes it at most once.
     */
    boolean pendingAutoStart;

    /**
     * Scroll state of the list. It is kept from onRestoreInstanceState until onResume applies it,
     * then set to null so it is applied only once.
     */
    private Parcelable listState;

    /**
     * -1 means "not resolved yet"; onCreate then asks ThemeHelper for the theme id.
     */
    int themeStyle = -1;

    /**
     * Re-read from PodcastPreferences in each onStart.
     */
    private StreamType playerType = StreamType.STREAM;

    boolean serviceConnected = false;

    /**
     * Prevents a second bindService call while a bind is still pending. onStop resets it together
     * with serviceConnected after unbinding.
     */
    private boolean bindRequested = false;

    boolean playbackRequested = false;

    private TextView totalTimeView;

    /**
     * True between onRetainNonConfigurationInstance and the next onPause.
     */
    private boolean retainingInstance;

    private TextView trackTitleView;
    TextView currentTimeView;
    private ImageButton playButton;

    boolean serviceReady;

    /** Offset between list positions and playlist indices. */
    private int indexOffset;

    /**
     * Handler used to post track info results to the UI thread.
     */
    private final Handler mainHandler = new Handler();

    /**
     * The last rotation state of the screen.
     */
    private int displayRotation = -1;

    /** Connection to the audio service. */
    private ServiceConnection audioConnection = new Player2ServiceConnection(this);

    private ServiceConnection cacheConnection = new Cache2ServiceConnection(this);

    /**
     * Started when playback pauses and stopped in every other state, through startControlsFader
     * and stopControlsFader.
     */
    ProgressTicker controlsFader = new ProgressTicker(new Blink2Task(this));

    /**
     * Runnable that updates the seek bar progress.
     */
    Runnable progressUpdater = new Progress2Task(this);

    /**
     * Builds the share label from a track. With a title, the artist, album and year that are
     * present are added in that order, inside parentheses and separated by ", ". Example: title
     * "Song", no artist, album "LP", year "1999" gives "Song (LP, 1999)". Without a title, the URI
     * alone is used. The result is always the listening_to resource formatted with that text,
     * which may be empty for a null item.
     */
    private String buildTrackLabel(AudioItem item) {
        String itemText = "";
        if (item != null) {

            // Use the title as label.
            itemText = item.getTitle();
            if (itemText != null && itemText.length() > 0) {

                // If we have some of the other fields, add them as an "info blurb".
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                boolean haveArtist = artist != null && artist.length() > 0;
                boolean haveAlbum = album != null && album.length() > 0;
                boolean haveYear = year != null && year.length() > 0;
                if (haveArtist || haveAlbum || haveYear) {
                    itemText += " (";
                    if (haveArtist) {
                        itemText += artist;
                        if (haveAlbum) {
                            itemText += ", " + album;
                        }
                        if (haveYear) {
                            itemText += ", " + year;
                        }
                    } else if (haveAlbum) {
                        itemText += album;
                        if (haveYear) {
                            itemText += ", " + year;
                        }
                    } else if (haveYear) {
                        itemText += year;
                    }
                    itemText += ")";
                }

                // Append the URI if the item asks for it.
                if (item.showsUri()) {
                    if (itemText.length() > 0) {
                        itemText += " ";
                    }
                    itemText += item.getUri();
                }
            } else if (item.getUri() != null && item.getUri().length() > 0) {
                itemText = item.getUri();
            } else {
                itemText = "";
            }
        }
        return getString(R.string.listening_to, itemText);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        // The music controls are inflated from a stub. Passing -1, which Android defines as
        // View.NO_ID, lets the inflated root keep its id from the layout.
        ViewStub progressContainer = (ViewStub)findViewById(R.id.music_controls);
        if (progressContainer != null) {
            progressContainer.setLayoutResource(R.layout.music_controls);
            progressContainer.setInflatedId(-1);
            View inflatedView = progressContainer.inflate();
            if (inflatedView == null) {
                progressContainer.setVisibility(View.GONE);
            } else {
                TextView controlsText = (TextView)inflatedView.findViewById(R.id.track_title);
                if (controlsText != null) {
                    try {
                        // If the color string is rejected, the text keeps the color set by the
                        // layout.
                        int color = ColorParser.parseColor("#bebebe");
                        controlsText.setTextColor(color);
                    } catch (IllegalArgumentException e) {
                        // leave color as is
                    }
                }
            }
        }

        // The play and pause buttons are looked up lazily here and in updatePlayPauseButtons, so
        // either method can run first.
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

        // prev, next and the shuffle and repeat indicator boxes all route clicks to onClick, which
        // tells them apart by view id.
        ImageButton div;
        div = (ImageButton)findViewById(R.id.prev);
        if (div != null) {
            div.setOnClickListener(this);
        }

        div = (ImageButton)findViewById(R.id.next);
        if (div != null) {
            div.setOnClickListener(this);
        }

        View divView;
        divView = findViewById(R.id.indicator_shuffle_box);
        if (divView != null) {
            divView.setOnClickListener(this);
        }
        divView = findViewById(R.id.indicator_repeat_box);
        if (divView != null) {
            divView.setOnClickListener(this);
        }

        if (themeStyle == -1) {
            themeStyle = ThemeHelper.getThemeId(this);
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ThemeHelper.setupActionBar(actionBar, false, themeProvider.shouldUseHomeAsUp(this, "classic"));
            ThemeHelper.applyTheme(this, actionBar, themeStyle);
        }

        ListView listView = getListView();

        // A long press on a row leads to onCreateContextMenu and then onContextItemSelected.
        registerForContextMenu(listView);

        backgroundImage = (ImageView)findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.setImage(backgroundImage, getResources(), R.drawable.audio63263_background_image);
        }

        // True when a track info lookup was pending or its dialog was open before recreation. It
        // makes the playlist load below use a maximum age of 0 instead of 86400000 ms (24 hours).
        boolean gotTrackInfo = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            String msg = "got mLastBad7Html: " + lastBadHtml;
            trackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
            if (trackInfoItem != null) {
                gotTrackInfo = true;
            } else if (showingTrackInfo) {
                gotTrackInfo = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            // Restores the title text without waiting for a broadcast.
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        pendingAutoStart = false;

        // If the manager is already loading or expanding, no new request is started; the result
        // arrives as a broadcast handled by Audio63263$PlaylistManagerReceiver.
        boolean loaded = Audio63263_PlaylistManager.isLoadingOrExpanding(this);
        if (loaded) {
            if (savedInstanceState == null) {
                // Only a fresh start computes these; after recreation the restored values are
                // kept.
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Audio63263_track_types, R.array.Audio63263_track_files);
            }
            boolean started = Audio63263_PlaylistManager.isExpanding(this);
            // The spinner is requested now and shown once the menu exists, through
            // startProgressWhenReady.
            if (started) {
                showExpandingProgress();
            }
        } else {
            // An expandable playlist is loaded from its saved file, subject to a maximum age. Any
            // other playlist is built at once from the resource arrays and bound to the list.
            boolean allRemote = Playlist.isExpandable(this, R.array.Audio63263_track_types, R.array.Audio63263_track_files);
            playlistExpandable = allRemote;
            if (playlistExpandable) {
                needRefreshAction = true;
                long maxAge = gotTrackInfo || showingTrackInfo ? 0L : 86400000L;
                loadPlaylistIfStale(maxAge);
            } else {
                PlaylistExpander expander = new PlaylistExpander(this);
                playlist = expander.setName("Audio63263/playlist_469901_499528_63263")
                    .setTracks(this, R.array.Audio63263_track_files, R.array.Audio63263_track_titles, R.array.Audio63263_track_descriptions, R.array.Audio63263_track_types)
                    .setSource(PlaylistSource.AUTOMATIC)
                    .setPlaylistMode(getPlaylistMode())
                    .setRepeatMode(getRepeatMode())
                    .setOwner(getClass().getName())
                    .build();
                // Binding here makes the list usable before the service connects.
                refreshListAdapter(listView);
            }
        }

        // Volume keys control the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityHooks.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));
        WindowHelper.apply(this);

        // The rotation at creation is recorded for later comparison.
        WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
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
     * The menu item id carries the list position set in onCreateContextMenu, and the offset is
     * added here. A group id picks the action. An id of -1 or an unknown group goes to the
     * superclass, and only handled groups return true.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        int itemId = item.getItemId();
        boolean handled;
        if (itemId != -1) {
            int index = indexOffset + itemId;
            switch (item.getGroupId()) {
            case 1:
                // Ringtone, notification and alarm groups act only while their option flag is on;
                // setAsRingtone does the storage, stream and phone checks.
                if (ringtoneEnabled) {
                    setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                if (notificationEnabled) {
                    setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                if (alarmEnabled) {
                    setAsRingtone(index, RingtoneManager.TYPE_ALARM);
                }
                break;
            // Shares the row's label as plain text. An empty label would fall back to the theme
            // name; a missing item or playlist shows an error toast instead.
            case 4:
                if (shareEnabled) {
                    Intent intent;
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(index);
                        if (audioItem != null) {
                            String label = buildTrackLabel(audioItem);
                            String text = label.length() == 0
                                    ? getString(R.string.listening_to, ThemeHelper.getThemeName(this, themeStyle))
                                    : label;
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, text);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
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
            // Stores the item and opens the progress dialog (id 3). onPrepareDialog then starts
            // the lookup, and showTrackInfo ends it.
            case 6:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null) {
                        audioItem.getMediaType().isLiveStream();
                        trackInfoItem = audioItem;
                        showDialog(3);
                    }
                }
                break;
            // Downloads a non-stream, downloadable item with autoplay on. When the cache service
            // is not bound, the same request goes as a DOWNLOAD intent with FROM_URI and AUTOPLAY
            // extras.
            case 11:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null && audioItem.isDownloadable() && !audioItem.getMediaType().isLiveStream()) {
                        if (audioCacheService != null) {
                            audioCacheService.startDownload(audioItem.getUri(), false, true);
                        } else {
                            Intent intent = new Intent("com.weldenia.ghinwa2016.AudioCache.action.DOWNLOAD", null,
                                    getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.weldenia.ghinwa2016.extra.FROM_URI", audioItem.getUri());
                            intent.putExtra("com.weldenia.ghinwa2016.extra.AUTOPLAY", true);
                            startService(intent);
                        }
                    }
                }
                break;
            // Same download request as above, with autoplay off.
            case 12:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null && audioItem.isDownloadable() && !audioItem.getMediaType().isLiveStream()) {
                        if (audioCacheService != null) {
                            audioCacheService.startDownload(audioItem.getUri(), false, false);
                        } else {
                            Intent intent = new Intent("com.weldenia.ghinwa2016.AudioCache.action.DOWNLOAD", null,
                                    getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.weldenia.ghinwa2016.extra.FROM_URI", audioItem.getUri());
                            intent.putExtra("com.weldenia.ghinwa2016.extra.AUTOPLAY", false);
                            startService(intent);
                        }
                    }
                }
                break;
            // Cancelling needs the bound cache service; otherwise nothing happens.
            case 13:
                if (playlist != null && audioCacheService != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null) {
                        audioCacheService.cancelDownload(audioItem.getUri());
                    }
                }
                break;
            // Both groups start playback of the chosen row.
            case 14:
                playTrackAt(index);
                break;
            case 15:
                playTrackAt(index);
                break;
            // Pauses only when the row is the service's current track in a matching playlist.
            // Auto-resume is turned off before the pause intent is sent.
            case 16:
                if (audioService != null && playlist != null
                        && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                    audioService.refresh();
                    audioService.setAutoResume(false);
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
                break;
            // Same checks as pause, but sends the stop intent.
            case 17:
                if (audioService != null && playlist != null
                        && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                    audioService.refresh();
                    audioService.setAutoResume(false);
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                break;
            // Resets the playback position. For the current track the service seeks to 0 and the
            // cached progress is zeroed; for any other row only the cached progress is reset. Rows
            // are redrawn when anything changed.
            case 18:
                if (audioService != null && playlist != null) {
                    boolean changed;
                    if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                        audioService.refresh();
                        audioService.setAutoResume(false);
                        audioService.seekTo(0);
                        if (audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getUri(index), 0);
                        }
                        changed = true;
                    } else if (audioCacheService != null) {
                        audioCacheService.setProgress(playlist.getUri(index), 0);
                        changed = true;
                    } else {
                        changed = false;
                    }
                    if (changed) {
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            // Deletes the cached copy directly, or through a DELETE intent when the cache service
            // is not bound.
            case 19:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(index);
                    if (audioItem != null) {
                        if (audioCacheService != null) {
                            audioCacheService.deleteCachedFile(audioItem.getUri());
                        } else {
                            Intent intent = new Intent("com.weldenia.ghinwa2016.AudioCache.action.DELETE", null,
                                    getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.weldenia.ghinwa2016.extra.FROM_URI", audioItem.getUri());
                            startService(intent);
                        }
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
     * The cast assumes a long press on the list registered in onCreate. Items use the row position
     * as their id, and onContextItemSelected adds the offset back. An invalid index adds no header
     * or items.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);

        AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) menuInfo;

        // Offset for selected item.
        final int itemIndex = acmi.position + indexOffset;
        final boolean itemIsSelectable = playlist != null && playlist.isValidIndex(itemIndex);
        if (itemIsSelectable) {
            AudioItem item = playlist.getItem(itemIndex);

            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
                // Track info is offered only when an item exists at that index.
                menu.add(6, acmi.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone entry also requires a phone radio; devices without one get only the
            // notification, alarm and share entries.
            if (ringtoneEnabled && hasPhoneRadio()) {
                menu.add(1, acmi.position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(2, acmi.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(3, acmi.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(4, acmi.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Dialog ids: 0 is the about dialog, 2 the track info dialog and 3 the indeterminate "getting
     * track info" progress. Android calls this once per id and onPrepareDialog every time the
     * dialog is shown.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
        case 2: {
            // Track info dialog.
            LayoutInflater inflater = LayoutInflater.from(this);
            // Kept in a field so onPrepareDialog and onSaveInstanceState can reach the dialog's
            // views later.
            trackInfoView = inflater.inflate(R.layout.audio_track_info, null);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setTitle(R.string.track_info_dialog_title)
                .setView(trackInfoView)
                .setPositiveButton(android.R.string.ok, new DismissClickListener(this))
                .setOnCancelListener(new LoadCancelListener3(this));

            dialog = builder.create();
            }
            break;
        case 3: {
            // "Getting track info" progress dialog.
            ProgressDialog pd = new ProgressDialog(this);
            dialog = pd;
            pd.setMessage(getString(R.string.getting_track_info));
            pd.setIndeterminate(true);
            pd.setOnCancelListener(new LoadTaskCancelListener2(this));
            }
            break;
        case 0:
            dialog = AboutDialog.createAboutDialog(this);
            break;
        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }

    /**
     * Share history goes to "share_history.xml". The default share intent is built from the
     * current track at menu creation. The refresh item exists only when needRefreshAction is set,
     * and a deferred spinner request is honoured now that the item exists.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        if (shareMenuEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider shareActionProvider = (ShareActionProvider)shareItem.getActionProvider();
                if (shareActionProvider != null) {
                    shareActionProvider.setShareHistoryFileName("share_history.xml");

                    // Set the default share intent.
                    Intent shareIntent = buildShareIntent();
                    shareActionProvider.setShareIntent(shareIntent);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);

        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                showExpandingProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        ActivityHooks.onDestroy(this);
        super.onDestroy();
        // Cancels a pending track info lookup, interrupting it, and releases the background
        // drawables.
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
    protected void onListItemClick(ListView l, View listView, int position, long id) {
        // Rows whose offset index is negative are not played.
        int itemIndex = position + indexOffset;
        if (itemIndex >= 0) {
            playTrackAt(itemIndex);
        }
        super.onListItemClick(l, listView, position, id);
    }

    /**
     * Returns true for any case that set handled. Other items go first to
     * ThemeHelper.handleOptionsItem and then to the superclass, in that order.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
        case R.id.stop:
            if (audioService != null) {
                Intent intent = new Intent(audioService.getStopAction(), null,  this, audioService.getClass());
                startService(intent);
            }
            handled = true;
            break;
        case R.id.refresh:
            // The list scroll is saved before re-expanding, so refreshListAdapter can restore it
            // afterwards.
            savePositionState();
            expandPlaylist();
            handled = true;
            break;
        case R.id.share:
            Intent intent = buildShareIntent();
            startActivity(intent);
            handled = true;
            break;
        // The shuffle cases leave handled false, so the item is still offered to ThemeHelper and
        // the superclass.
        case R.id.shuffle_mode_on:
            setPlaylistMode(PlaylistMode.SHUFFLE, null);
            break;
        case R.id.shuffle_mode_off:
            setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
            break;
        case R.id.repeat_mode_off:
            if (playlist != null) {
                // Turn off repeat mode.
                setRepeatMode(RepeatMode.OFF, null);
                handled = true;
            }
            break;
        case R.id.repeat_mode_single:
            if (playlist != null) {
                // Repeat the current track.
                setRepeatMode(RepeatMode.ONE_TRACK, null);
                handled = true;
            }
            break;
        case R.id.repeat_mode_all:
            if (playlist != null) {
                // Repeat the whole playlist.
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
                handled = true;
            }
            break;
        case R.id.goto_current_track:
            if (playlist != null) {
                AudioService service = audioService;
                // Scrolls to the row whose URI matches the service's current item. When the
                // playlist is not active or there is no current item, a "no current track" toast
                // is shown instead.
                if (isPlaylistActive() && service.getCurrentItem() != null) {
                    getListView().setSelection(playlist.indexOfUri(service.getCurrentItem().getUri()));
                    return true;
                }
            }
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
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

        // Stores the list scroll and the playlist's state and current index in the activity's
        // preferences for refreshListAdapter.
        savePositionState();
        retainingInstance = false;
    }

    /**
     * For id 2, each of artist, album, year, stream info and description shows its heading,
     * divider and text when the value is non-empty, and hides all three otherwise. For id 3 the
     * lookup starts: streams by URL, assets by file descriptor and other items by URI.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            // Prepare and show track info dialog.
            if (showingTrackInfo && trackInfoView != null) {
                TextView trackTitleView = (TextView)trackInfoView.findViewById(R.id.title_text);
                if (trackTitleView != null) {
                    // An empty title shows the "track has no title" string rather than a blank
                    // line.
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        trackTitleView.setText(trackInfoTitle);
                    } else {
                        String titleText = getString(R.string.track_has_no_title);
                        trackTitleView.setText(titleText);
                    }
                }

                View artistHeader = trackInfoView.findViewById(R.id.artist_heading);
                View artistHeaderLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistTextView = (TextView)trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeader != null) {
                        artistHeader.setVisibility(View.VISIBLE);
                    }
                    if (artistHeaderLine != null) {
                        artistHeaderLine.setVisibility(View.VISIBLE);
                    }
                    if (artistTextView != null) {
                        artistTextView.setText(trackInfoArtist);
                        artistTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeader != null) {
                        artistHeader.setVisibility(View.GONE);
                    }
                    if (artistHeaderLine != null) {
                        artistHeaderLine.setVisibility(View.GONE);
                    }
                    if (artistTextView != null) {
                        artistTextView.setVisibility(View.GONE);
                    }
                }

                View albumHeader = trackInfoView.findViewById(R.id.album_heading);
                View albumHeaderLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumTextView = (TextView)trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeader != null) {
                        albumHeader.setVisibility(View.VISIBLE);
                    }
                    if (albumHeaderLine != null) {
                        albumHeaderLine.setVisibility(View.VISIBLE);
                    }
                    if (albumTextView != null) {
                        albumTextView.setText(trackInfoAlbum);
                        albumTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeader != null) {
                        albumHeader.setVisibility(View.GONE);
                    }
                    if (albumHeaderLine != null) {
                        albumHeaderLine.setVisibility(View.GONE);
                    }
                    if (albumTextView != null) {
                        albumTextView.setVisibility(View.GONE);
                    }
                }

                View yearHeader = trackInfoView.findViewById(R.id.year_heading);
                View yearHeaderLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearTextView = (TextView)trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeader != null) {
                        yearHeader.setVisibility(View.VISIBLE);
                    }
                    if (yearHeaderLine != null) {
                        yearHeaderLine.setVisibility(View.VISIBLE);
                    }
                    if (yearTextView != null) {
                        yearTextView.setText(trackInfoYear);
                        yearTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeader != null) {
                        yearHeader.setVisibility(View.GONE);
                    }
                    if (yearHeaderLine != null) {
                        yearHeaderLine.setVisibility(View.GONE);
                    }
                    if (yearTextView != null) {
                        yearTextView.setVisibility(View.GONE);
                    }
                }

                View shoutcastHeader = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastHeaderLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastTextView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeader != null) {
                        shoutcastHeader.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastHeaderLine != null) {
                        shoutcastHeaderLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastTextView != null) {
                        shoutcastTextView.setText(trackInfoShoutcast);
                        shoutcastTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeader != null) {
                        shoutcastHeader.setVisibility(View.GONE);
                    }
                    if (shoutcastHeaderLine != null) {
                        shoutcastHeaderLine.setVisibility(View.GONE);
                    }
                    if (shoutcastTextView != null) {
                        shoutcastTextView.setVisibility(View.GONE);
                    }
                }

                View descriptionHeader = trackInfoView.findViewById(R.id.description_heading);
                View descriptionHeaderLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionTextView = (TextView)trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeader != null) {
                        descriptionHeader.setVisibility(View.VISIBLE);
                    }
                    if (descriptionHeaderLine != null) {
                        descriptionHeaderLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionTextView != null) {
                        descriptionTextView.setText(trackInfoDescription);
                        descriptionTextView.setVisibility(View.VISIBLE);
                        ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Scrolling is posted so it runs after the new text has been laid out.
                            scrollView.post(new ScrollToPositionRunnable5(this, scrollView));
                        }
                    }
                } else {
                    if (descriptionHeader != null) {
                        descriptionHeader.setVisibility(View.GONE);
                    }
                    if (descriptionHeaderLine != null) {
                        descriptionHeaderLine.setVisibility(View.GONE);
                    }
                    if (descriptionTextView != null) {
                        descriptionTextView.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3) {
            // Launch task and look up track info.
            AudioItem item = trackInfoItem;
            if (item != null) {
                boolean streaming = item.getMediaType().isLiveStream();
                if (streaming) {
                    String html = item.getUri();
                    // A stream whose URL equals lastBadHtml is not queried again; the dialog is
                    // filled at once with empty metadata instead.
                    boolean changed = isHtmlChanged(html);
                    if (changed) {
                        trackInfoItem = item;
                        PlaybackError2Listener callback = new PlaybackError2Listener(this, item);
                        UrlInfoTask task = new UrlInfoTask(callback);
                        trackInfoTask = task;
                        task.execute(new String[] { item.getUri() });
                    } else {
                        showTrackInfo(item, StreamMetadata.empty());
                    }
                } else {
                    trackInfoItem = item;
                    Metadata2Listener mdCallback = new Metadata2Listener(this, item);
                    if (item.isAsset()) {
                        MetadataLoadTask task = new MetadataLoadTask(mdCallback);
                        trackInfoTask = task;
                        try {
                            String mask = item.getUri();
                            // The asset path is prefixed with the playlist folder when one is set.
                            // Example: folder "music" and URI "a.mp3" open "music/a.mp3"; with no
                            // folder, "a.mp3" is opened.
                            String playlistSubdir = playlist != null ? playlist.getFolder() : null;
                            String fullPath = (playlistSubdir != null && !"".equals(playlistSubdir)) ? playlistSubdir + "/" + mask : mask;
                            task.execute(new AssetFileDescriptor[] { getAssets().openFd(fullPath) });
                        } catch (IOException e) {
                            // A missing asset clears the pending lookup and posts TrackInfoUpdater
                            // for the item on the main thread.
                            e.printStackTrace();
                            trackInfoTask = null;
                            trackInfoItem = null;
                            if (mainHandler != null) {
                                mainHandler.post(new TrackInfoUpdater(this, item));
                            }
                        }
                    } else {
                        StreamInfoTask task = new StreamInfoTask(mdCallback);
                        trackInfoTask = task;
                        task.execute(new String[] { item.getUri() });
                    }
                }
            } else {
                // Without an item, a track info error toast is posted instead of a lookup.
                if (mainHandler != null) {
                    mainHandler.post(new TrackInfoErrorToast(this));
                }
            }
        }
    }

    /**
     * Checks the submenu entry that matches the stored shuffle mode and the stored repeat mode. A
     * repeat mode outside the three known values checks "off".
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem shuffleModeItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleModeItem != null) {
            SubMenu shuffleModeMenu = shuffleModeItem.getSubMenu();
            if (shuffleModeMenu != null) {
                MenuItem shuffleModeSubItem;
                PlaylistMode mode = getPlaylistMode();
                int itemId = mode == PlaylistMode.SEQUENTIAL? R.id.shuffle_mode_off : R.id.shuffle_mode_on;
                shuffleModeSubItem = shuffleModeMenu.findItem(itemId);
                if (shuffleModeSubItem != null) {
                    shuffleModeSubItem.setChecked(true);
                }
            }
        }

        MenuItem repeatModeItem = menu.findItem(R.id.repeat_mode);
        if (repeatModeItem != null) {
            SubMenu repeatModeMenu = repeatModeItem.getSubMenu();
            if (repeatModeMenu != null) {
                MenuItem repeatModeSubItem;
                RepeatMode stored = getRepeatMode();
                int itemId = R.id.repeat_mode_off;
                switch (stored) {
                case OFF:
                    itemId = R.id.repeat_mode_off;
                    break;
                case ONE_TRACK:
                    itemId = R.id.repeat_mode_single;
                    break;
                case ALL_TRACKS:
                    itemId = R.id.repeat_mode_all;
                    break;
                default:
                    itemId = R.id.repeat_mode_off;
                    break;
                }
                repeatModeSubItem = repeatModeMenu.findItem(itemId);
                if (repeatModeSubItem != null) {
                    repeatModeSubItem.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Only expandable playlists are refreshed. After an expansion the list is expanded again;
        // after a save it is reloaded if older than 86400000 ms (24 hours).
        if (playlistExpandable) {
            ActivityHooks.onRestart();

            PlaylistStatus status = Audio63263_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylistIfStale(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Applied in onResume, after the adapter has been bound.
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (listState != null) {
            ListView listView = getListView();
            listView.onRestoreInstanceState(listState);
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
     * These keys must match the ones read back in onCreate and onRestoreInstanceState. The scroll
     * offset is stored only while the track info dialog is showing.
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
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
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

        outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityHooks.onStart(this);
        ThemeHelper.updateActionBar(getSupportActionBar(), themeStyle);
        playerType = PodcastPreferences.getStreamType(this);

        // Binds the audio service only once. Flag 1 is Context.BIND_AUTO_CREATE, so the bind
        // creates the service if needed.
        if (!serviceConnected) {
            if (!bindRequested) {
                bindRequested = true;
                Intent intent = new Intent("com.weldenia.ghinwa2016.audio.action.START", null,  this, AudioService.class);
                intent.putExtra("com.weldenia.ghinwa2016.extra.PLAYER_TYPE", 0);
                bindService(intent, audioConnection, 1);
            }
        }
        // Each receiver is created and registered only while its field is null. onStop unregisters
        // it and nulls the field, which keeps each start and stop pair balanced.
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.weldenia.ghinwa2016.broadcast.STATE_CHANGED");
            filter.addAction("com.weldenia.ghinwa2016.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.weldenia.ghinwa2016.broadcast.POSITION_CHANGED");
            filter.addAction("com.weldenia.ghinwa2016.broadcast.TRACK_CHANGED");
            filter.addAction("com.weldenia.ghinwa2016.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio63263$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }
        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.weldenia.ghinwa2016.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.weldenia.ghinwa2016.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Audio63263$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, filter);
            }
        }
        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.weldenia.ghinwa2016.Audio63263.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.weldenia.ghinwa2016.Audio63263.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.weldenia.ghinwa2016.Audio63263.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.weldenia.ghinwa2016.Audio63263.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.weldenia.ghinwa2016.Audio63263.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Audio63263$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }

        // Brings the seek bar and buttons up to date with whatever the service is already doing.
        refreshSeekBar();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Saves an expandable playlist unless the manager is already saving or expanding it.
        boolean save = playlistExpandable;
        if (save) {
            boolean saving = Audio63263_PlaylistManager.isSavingOrExpanding(this);
            if (!saving) {
                savePlaylist();
            }
        }

        if (metadataLoader != null) {
            metadataLoader.cancel(true);
            metadataLoader = null;
        }

        // Unbinds only after a completed connection and resets both flags so the next onStart
        // binds again.
        if (serviceConnected) {
            unbindService(audioConnection);
            serviceConnected = false;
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

        // Dropping these views makes later calls look them up again. It also makes refreshSeekBar
        // re-apply the service's now-playing title.
        trackTitleView = null;
        seekBar = null;
        // The refresh spinner is removed and any deferred spinner request is cleared.
        hideExpandingProgress();

        ActivityHooks.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService service = audioService;
    }

    @Override
    public void onClick(View target) {
        if (target != null) {
            switch (target.getId()) {
            // Play hands this playlist to the service and asks it to play the playlist's current
            // index, or index 0 when there is no playlist.
            case R.id.play: {
                // Hand the playlist to the service and start playback.
                AudioService service = audioService;
                if (service != null) {
                    service.setPlaylist(playlist);
                    service.refresh();
                    Intent intent = new Intent(service.getPlayAction(), null,  this, service.getClass());
                    int playlistPosition = 0;
                    if (playlist != null) {
                        playlistPosition = playlist.getCurrentIndex();
                    }
                    intent.putExtra("com.weldenia.ghinwa2016.extra.TRACK_INDEX", playlistPosition);
                    intent.putExtra("com.weldenia.ghinwa2016.extra.PLAYER_TYPE", 0);
                    startService(intent);
                }
                }
                break;
            case R.id.pause: {
                AudioService service = audioService;
                if (service != null) {
                    Intent intent = new Intent(service.getPauseAction(), null,  this, service.getClass());
                    startService(intent);
                }
                }
                break;
            case R.id.stop: {
                AudioService service = audioService;
                if (service != null) {
                    Intent intent = new Intent(service.getStopAction(), null,  this, service.getClass());
                    startService(intent);
                }
                }
                break;
            // While this playlist is active, the service moves to the previous track. Otherwise
            // only the local playlist's cursor moves and the rows are redrawn.
            case R.id.prev:
                if (isPlaylistActive()) {
                    AudioService service = audioService;
                    Intent intent = new Intent(service.getPreviousAction(), null,  this, service.getClass());
                    startService(intent);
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
                break;
            // Same as previous: the service skips when active, otherwise the local cursor advances
            // as a manual skip.
            case R.id.next:
                if (isPlaylistActive()) {
                    AudioService service = audioService;
                    Intent intent = new Intent(service.getNextAction(), null,  this, service.getClass());
                    startService(intent);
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
                break;
            case R.id.indicator_shuffle_box:
                // Toggle shuffle mode.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
                break;
            // Each tap cycles the repeat mode OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with
            // a toast naming the new mode.
            case R.id.indicator_repeat_box:
                RepeatMode stored = getRepeatMode();
                switch (stored) {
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
            }
        }
    }

    /**
     * Before the options menu exists, only the flag is set; onCreateOptionsMenu shows the spinner
     * once the refresh item is available.
     */
    private void showExpandingProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            startProgressWhenReady = false;
        } else {
            startProgressWhenReady = true;
        }
    }

    final void hideExpandingProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        startProgressWhenReady = false;
    }

    /**
     * Null or empty messages are ignored. The single toast is reused and its text replaced.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (statusToast == null) {
                statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (statusToast != null) {
                statusToast.setText(message);
                statusToast.show();
            }
        }
    }

    /**
     * Throws IllegalArgumentException for any type other than ringtone, notification or alarm.
     */
    private String ringtoneTypeName(int ringtoneType) {
        String ringtoneTypeName = null;
        switch (ringtoneType) {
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
            throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return ringtoneTypeName;
    }

    private void setTotalTime(String message) {
        if (totalTimeView == null) {
            totalTimeView = (TextView)findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(message);
        }
    }

    /**
     * Applies the mode to the local playlist and shuffles it when the mode is SHUFFLE. The
     * service's playlist gets the same mode, but it is reshuffled only when hasSameOrder does not
     * already report the local order. The mode is then persisted and an optional toast is shown.
     */
    private void setPlaylistMode(PlaylistMode mode, String message) {
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
            if (mode == PlaylistMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist playlist = null;
        if (audioService != null) {
            playlist = audioService.getPlaylist();
        }
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
            if (mode == PlaylistMode.SHUFFLE) {
                boolean setOrder = true;
                if (this.playlist != null) {
                    if (playlist.hasSameOrder(this.playlist)) {
                        setOrder = false;
                    }
                }
                if (setOrder) {
                    playlist.shuffle();
                }
            }
        }
        updateShuffleIndicator(mode);

        // Mode 0 is Context.MODE_PRIVATE. getPlaylistMode reads the same file and key back.
        SharedPreferences settings = getSharedPreferences("com.weldenia.ghinwa2016.AudioActivity", 0);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * The stored name must be a RepeatMode constant or valueOf throws. The fallback to the
     * playlist, then the service, then OFF runs only when no preferences object is returned.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode mode = null;
        SharedPreferences settings = getSharedPreferences("com.weldenia.ghinwa2016.AudioActivity", 0);
        if (settings != null) {
            mode = RepeatMode.valueOf(settings.getString("REPEAT_MODE", RepeatMode.OFF.name()));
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
     * Same lookup as getRepeatMode for the shuffle mode, with SEQUENTIAL as the default name.
     */
    final PlaylistMode getPlaylistMode() {
        PlaylistMode mode = null;
        SharedPreferences settings = getSharedPreferences("com.weldenia.ghinwa2016.AudioActivity", 0);
        if (settings != null) {
            mode = PlaylistMode.valueOf(settings.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));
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
     * Builds the share text. A service with a track uses its now-playing text, unless that is the
     * "no track" string, and may append the item's URI. Otherwise the local playlist's current
     * item label is used, and an empty result falls back to the theme name. Example: now playing
     * "Song" with a URI shown gives the listening_to text for "Song", a space and the URI.
     */
    private Intent buildShareIntent() {
        StringBuilder builder = new StringBuilder();
        if (audioService != null && audioService.hasTrack()) {
            String titleText = audioService.getNowPlayingText();
            if (titleText != null && titleText.length() > 0 && !titleText.equals(getString(R.string.no_track))) {
                builder.append(getString(R.string.listening_to, titleText));
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.showsUri()) {
                if (builder.length() > 0) {
                    builder.append(" ");
                }
                builder.append(item.getUri());
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            builder.append(buildTrackLabel(playlist.getCurrentItem()));
        }
        String text = builder.toString();
        if (text.length() == 0) {
            text = getString(R.string.listening_to, ThemeHelper.getThemeName(this, themeStyle));
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        return intent;
    }

    /**
     * Pause shows only when playing and this playlist is active; otherwise play shows. Example:
     * playing true for another playlist still shows play.
     */
    void updatePlayPauseButtons(boolean playing) {
        boolean isActivePlayer = playing && isPlaylistActive();
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setVisibility(isActivePlayer ? View.GONE : View.VISIBLE);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setVisibility(isActivePlayer ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Unknown modes show the "off" icon.
     */
    private void updateShuffleIndicator(PlaylistMode mode) {
        ImageView indicatorView = (ImageView)findViewById(R.id.indicator_shuffle);
        if (indicatorView != null) {
            switch (mode) {
            case SEQUENTIAL:
                Drawable offIcon = getResources().getDrawable(R.drawable.ic_indicator_shuffle_off);
                indicatorView.setImageDrawable(offIcon);
                break;
            case SHUFFLE:
                Drawable onIcon = getResources().getDrawable(R.drawable.ic_indicator_shuffle_on);
                indicatorView.setImageDrawable(onIcon);
                break;
            default:
                Drawable defaultIcon = getResources().getDrawable(R.drawable.ic_indicator_shuffle_off);
                indicatorView.setImageDrawable(defaultIcon);
                break;
            }
        }
    }

    private void updateRepeatIndicator(RepeatMode mode) {
        ImageView indicatorView = (ImageView)findViewById(R.id.indicator_repeat);
        if (indicatorView != null) {
            switch (mode) {
            case OFF:
                Drawable offIcon = getResources().getDrawable(R.drawable.ic_indicator_repeat_off);
                indicatorView.setImageDrawable(offIcon);
                break;
            case ONE_TRACK:
                Drawable oneIcon = getResources().getDrawable(R.drawable.ic_indicator_repeat_one);
                indicatorView.setImageDrawable(oneIcon);
                break;
            case ALL_TRACKS:
                Drawable allIcon = getResources().getDrawable(R.drawable.ic_indicator_repeat_all);
                indicatorView.setImageDrawable(allIcon);
                break;
            default:
                Drawable defaultIcon = getResources().getDrawable(R.drawable.ic_indicator_repeat_off);
                indicatorView.setImageDrawable(defaultIcon);
                break;
            }
        }
    }

    /** Refreshes the shuffle and repeat indicators from the stored modes. */
    void updateIndicators() {
        updateShuffleIndicator(getPlaylistMode());
        updateRepeatIndicator(getRepeatMode());
    }

    /**
     * Applies the mode to the service and the local playlist, updates the icon, persists it under
     * "REPEAT_MODE" and shows the optional toast.
     */
    private void setRepeatMode(RepeatMode mode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        updateRepeatIndicator(mode);

        SharedPreferences settings = getSharedPreferences("com.weldenia.ghinwa2016.AudioActivity", 0);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    final void setCurrentTime(String message) {
        if (currentTimeView == null) {
            currentTimeView = (TextView)findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(message);
        }
    }

    /**
     * statusText is recorded even when no title view exists, so onSaveInstanceState still keeps
     * the text.
     */
    final void setTrackTitle(String message) {
        statusText = message;
        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(message);
        }
    }

    /**
     * A missing telephony service counts as a phone; only PHONE_TYPE_NONE counts as having no
     * radio.
     */
    private boolean hasPhoneRadio() {
        TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        boolean isPhone =
            telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
        return isPhone;
    }

    /**
     * True only when the service exists and its playlist matches this one. Many controls and every
     * broadcast update depend on it.
     */
    final boolean isPlaylistActive() {
        return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
    }

    /** Stops the time display ticker and shows the current time. */
    void stopControlsFader() {
        // Stops the ticker only when the time view exists, then forces that view visible.
        if (controlsFader != null && currentTimeView != null) {
            controlsFader.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /** Starts the time display ticker used while playback is paused. */
    void startControlsFader() {
        if (controlsFader != null) {
            controlsFader.start();
        }
    }

    void resetSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar)findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }

    /**
     * The seek bar is looked up on every call and enabled only while this playlist is active. Its
     * maximum becomes the track duration, and a position or duration of -1 shows "0:00". While
     * playing, the progress updater is posted 1000 ms later. A new seek listener is attached on
     * each call.
     */
    final void refreshSeekBar() {
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isPlaylistActive()) {
                seekBar.setEnabled(true);
                if (audioService.hasTrack()) {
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
                    int duration = audioService.getDuration();
                    if (duration != -1) {
                        setTotalTime(TimeFormatter.format(duration));
                    } else {
                        setTotalTime("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                seekBar.setOnSeekBarChangeListener(new SeekListener(this));
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * Requires mounted external storage and rejects live streams. The ringtone type (1,
     * RingtoneManager.TYPE_RINGTONE) is also refused on devices without a phone radio. Otherwise
     * SetRingtoneService gets the item, the playlist folder and the type, and its results come
     * back to Audio63263$SetRingtoneReceiver.
     */
    private void setAsRingtone(int index, int ringtoneType) {
        String externalStorageState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(externalStorageState)) {
            if (playlist == null) {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            } else {
                AudioItem audioItem = playlist.isValidIndex(index) ? playlist.getItem(index) : null;
                if (audioItem != null) {
                    if (audioItem.getMediaType().isLiveStream()) {
                        String typeName = ringtoneTypeName(ringtoneType);
                        String message = getString(R.string.unable_to_set_live_stream, typeName);
                        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                    } else {

                        if (!hasPhoneRadio() && ringtoneType == 1) {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                                    Toast.LENGTH_LONG).show();
                        } else {
                            Intent intent =
                                new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.weldenia.ghinwa2016.SetRingtoneService.AUDIO_ITEM", audioItem);
                            intent.putExtra("com.weldenia.ghinwa2016.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                            intent.putExtra("com.weldenia.ghinwa2016.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                            startService(intent);
                        }

                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            }
        } else {
            String typeName = ringtoneTypeName(ringtoneType);
            String message = getString(R.string.unable_to_set_no_external_storage, typeName);
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The list adapter must already be bound, since the item is read from it by position. The
     * service gets this playlist with auto-resume off and a play intent for that index. Clearing
     * trackTitleView makes refreshSeekBar set the title from the service. If the service is not
     * yet connected, the same intent is used to bind to it.
     */
    void playTrackAt(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }
        AudioItem item = (AudioItem)getListAdapter().getItem(position);
        if (item != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.refresh();

                boolean autoplay = false;
                audioService.setAutoResume(autoplay);
                Intent audioIntent =
                    new Intent(audioService.getPlayAction(), null,  this, audioService.getClass());
                audioIntent.putExtra("com.weldenia.ghinwa2016.extra.TRACK_INDEX", position);
                startService(audioIntent);

                trackTitleView = null;

                if (!serviceConnected) {
                    // Bind to service so that we will be able to communicate with it.
                    bindRequested = true;
                    bindService(audioIntent, audioConnection, 1);
                } else {
                    refreshSeekBar();
                }
            }
        }
    }

    /**
     * Ends the pending lookup state before posting the display task to the main thread, so a saved
     * bundle no longer reports a lookup in progress.
     */
    void showTrackInfo(AudioItem item, StreamMetadata metadata) {
        trackInfoTask = null;
        trackInfoItem = null;
        if (mainHandler != null) {
            mainHandler.post(new PlaybackStartTask(this, item, metadata));
        }
    }

    /** Fills the track info fields from the item and, for streams, its metadata. */
    void applyTrackInfo(AudioItem item, StreamMetadata metadata) {
        // With stream metadata, the song title follows the item title after a blank line, and the
        // stream block lists status, current and unique listeners, peak, maximum and bitrate on
        // separate lines. Example: "Radio" and song "Tune" give "Radio", an empty line, then
        // "Tune". A nonzero status reads as online.
        if (metadata != null && metadata != StreamMetadata.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0) {
                trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
            } else {
                trackInfoTitle = item.getTitle();
            }
            trackInfoShoutcast = new StringBuilder()
                    .append(metadata.getStatus() != 0 ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_current_listeners,
                            metadata.getCurrentListeners(), metadata.getUniqueListeners()))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_max_listeners, metadata.getMaxListeners()))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_bitrate, metadata.getBitrate()))
                    .toString();
        } else {
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }
        // Emptied so onPrepareDialog hides the artist, album and year sections.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    /** Returns true if the audio cache holds a file for the given URI. */
    boolean isCached(String uri) {
        // False when the cache service is unbound or the URI is null or empty; otherwise it checks
        // whether the cache path exists as a file.
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getFilePath(uri)).exists();
    }

    /** Hands a newly loaded playlist to the service, keeping the current track where possible. */
    void updatePlaylist(Playlist newPlaylist) {
        // When the service holds a different playlist that does not match the new one, the service
        // is left untouched. Otherwise the current track is carried over: the service playlist's
        // index is kept if it still points at the playing item. If it does not, the playing item
        // is searched in the new list, first as an item and then by URI. Example: index -1, and
        // the playing URI found at 6, gives 6.
        if (audioService != null && newPlaylist != null) {
            Playlist current = audioService.getPlaylist();
            if (current != null) {
                Playlist.validate();
                if (!current.sameAs(playlist)) {
                    if (!current.matches(newPlaylist)) {
                        return;
                    }
                    int index = current.getCurrentIndex();
                    if (index == -1 || !AudioItem.isSame(current.getItem(index), audioService.getCurrentItem())) {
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
                // The new list takes over the service's player state before being handed over.
                newPlaylist.setPlayerState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.refresh();
        }
    }

    /**
     * Asks the manager to load the saved playlist file; the maximum age in milliseconds decides
     * whether the saved copy is still used.
     */
    private void loadPlaylistIfStale(long maxAge) {
        // Start a task that loads the playlist from file.
        Intent intent = new Intent("com.weldenia.ghinwa2016.Audio63263.PlaylistManager.action.LOAD", null,
                this, Audio63263_PlaylistManager.class);
        intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.FILENAME", "Audio63263_playlist.json");
        intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * Builds a playlist with this activity's name, modes and owner but no tracks, and publishes it
     * as the manager's current playlist. It then sends the track resource arrays in an EXPAND
     * request that also saves afterwards, and shows the spinner. If the builder returns null, a
     * toast is shown and the list is rebound to the existing playlist.
     */
    final void expandPlaylist() {
        // Start a task that will expand the playlist from its sources.
        Intent intent = new Intent("com.weldenia.ghinwa2016.Audio63263.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Audio63263_PlaylistManager.class);
        PlaylistExpander expander = new PlaylistExpander(this);
        Playlist newPlaylist = expander.setName("Audio63263/playlist_469901_499528_63263")
                .setSource(PlaylistSource.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(getRepeatMode())
                .setOwner(getClass().getName())
                .build();
        if (newPlaylist != null) {
            Audio63263_PlaylistManager.setCurrentPlaylist(newPlaylist);
            intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.FILES_RES_ID", R.array.Audio63263_track_files);
            intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio63263_track_titles);
            intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio63263_track_descriptions);
            intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio63263_track_types);
            intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.FILENAME", "Audio63263_playlist.json");
            intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showExpandingProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            ListView listView = getListView();
            refreshListAdapter(listView);
        }
    }

    /**
     * Binds the playlist to a new or existing adapter and restores the scroll saved by
     * savePositionState. A pending auto start plays row 0 when the service is idle, or when it is
     * paused on a different playlist, then is cleared whether or not playback started.
     */
    void refreshListAdapter(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio63263));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            final SharedPreferences settings = getPreferences(0);
            if (settings != null) {
                int index = settings.getInt("listIndex", 0);
                int top = settings.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }
            // A pending auto start is consumed once. It plays the first row if the service is idle,
            // or paused on another playlist.
            if (pendingAutoStart && playlist != null && audioService != null) {
                boolean isSamePlaylist = playlist.matches(audioService.getPlaylist());
                if (audioService.isIdle() || audioService.isPaused() && !isSamePlaylist) {
                    playTrackAt(0);
                }
                pendingAutoStart = false;
            }
        }
    }

    /**
     * Saves the first visible row and its top offset. Example: row 12 scrolled 20 px above the
     * list top saves index 12 and top -20. The playlist's player state and current index are saved
     * when there is a playlist.
     */
    private void savePositionState() {
        ListView listView = getListView();
        final int index = listView.getFirstVisiblePosition();
        View v = listView.getChildAt(0);
        final int top = (v == null) ? 0 : v.getTop();
        final SharedPreferences settings = getPreferences(0);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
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
     * Returns true if the given string is set and differs from {@link #lastBadHtml}.
     * @param requestedHtml The stream URL to check.
     */
    boolean isHtmlChanged(String requestedHtml) {
        // Example: with lastBadHtml "u1", "u2" returns true and "u1" or null returns false.
        boolean differentHtml = requestedHtml != null && !requestedHtml.equals(lastBadHtml);
        return differentHtml;
    }

    /**
     * The playlist is published to the manager before the SAVE intent is sent, so the manager
     * finds it when the request arrives.
     */
    final void savePlaylist() {
        // Start a task that saves the playlist to file.
        Intent intent = new Intent("com.weldenia.ghinwa2016.Audio63263.PlaylistManager.action.SAVE", null,
                this, Audio63263_PlaylistManager.class);
        intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.FILENAME", "Audio63263_playlist.json");
        Audio63263_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }
}
