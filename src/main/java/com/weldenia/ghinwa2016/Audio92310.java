/*
 * Drives a playlist screen. It shows the tracks in a list, binds to an audio playback service, and
 * turns button taps and menu picks into calls or intents for that service, a cache service, the
 * playlist manager and a ringtone service. The playlist is either built at once from resource
 * arrays or, when expandable, loaded or expanded by the playlist manager, whose answers arrive
 * through the receiver registered in onStart. Shuffle and repeat modes live in shared preferences
 * and are reapplied to every new list. Receivers and the player binding are set up in onStart and
 * released in onStop, and track-info dialog state survives recreation through the saved-state
 * bundle.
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
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

public class Audio92310 extends SherlockListActivity implements View.OnClickListener {

    /**
     * A single instance shared by all activities of this class; onCreate uses it only to decide
     * whether the action bar shows the home-as-up affordance.
     */
    private static HomeAsUpChecker themeFactory = new HomeAsUpChecker();
    /**
     * -1 means the theme is not resolved yet. onCreate fills it from ThemeHelper once, and later
     * calls such as onStart and the share fallback reuse that value.
     */
    int themeId = -1;

    /**
     * Replaced from PodcastPreferences on every onStart, so the initial STREAM value only lasts
     * until the first start.
     */
    private StreamType audioType = StreamType.STREAM;

    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Package-visible because the receivers write it directly. onStop sets it to null, and
     * updateSeekBar or the Stopped broadcast look it up again, so any user must check for null.
     */
    SeekBar seekBar;

    /**
     * Found lazily by setCurrentTime. The ticker stop paths force this view visible again, and
     * they are skipped while it is still null.
     */
    TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;
    /**
     * Created once by showToast and then reused, so a quick series of shuffle or repeat messages
     * replaces the shown text instead of queuing toasts.
     */
    private Toast toast = null;

    // AudioService connection
    AudioService audioService;
    /**
     * serviceBound and bindRequested work as a pair. bindRequested is set as soon as bindService
     * is called, so onStart does not bind again while a connection is pending. onStop clears both
     * after unbinding so the next onStart binds afresh.
     */
    boolean serviceBound = false;
    private boolean bindRequested = false;
    /**
     * The connection object receives this activity at construction. The audio service reference
     * that the rest of the class uses is not assigned anywhere in the methods shown, so every use
     * checks audioService for null.
     */
    private ServiceConnection playerConnection = new PlayerServiceConnection12(this);

    // AudioCacheService connection
    AudioCacheService cacheService;
    /**
     * While no cache service reference is held, the context-menu caching actions fall back to
     * starting AudioCacheService with an intent. Cancelling a download has no such fallback.
     */
    boolean cacheBound;
    private ServiceConnection cacheConnection = new CacheServiceConnection20(this);

    // playlist data
    Playlist playlist;

    // context menu settings
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareProviderEnabled = true;

    // track information dialog
    private View trackInfoView;
    /**
     * Compared by isDifferentFromLast against a live stream's URI: when they are equal, no network
     * lookup is started and empty metadata is posted instead. The value is saved and restored with
     * the instance state.
     */
    volatile String lastBadHtml;
    boolean stopped = false;
    /**
     * Restored from the bundle in onCreate. It decides whether onPrepareDialog fills the
     * track-info views and whether onSaveInstanceState records the dialog's scroll offset.
     */
    boolean showingTrackInfo;
    private final Handler uiHandler = new Handler();
    /**
     * The item whose details are being fetched. It is saved as a Parcelable so a recreated
     * activity knows a lookup was under way, and it is cleared by postTrackInfo, by an asset open
     * failure and by onDestroy.
     */
    AudioItem pendingItem;
    int infoScrollY;
    /**
     * The running lookup started by onPrepareDialog. onDestroy cancels it with interruption
     * allowed, so a destroyed activity does not keep the lookup running.
     */
    TrackInfoTask infoTask;
    private int displayRotation = -1;

    // track information
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    private Audio92310$AudioServiceReceiver audioReceiver;
    private Audio92310$SetRingtoneReceiver ringtoneReceiver;

    // playlist expander
    private Audio92310$PlaylistManagerReceiver playlistReceiver;
    private boolean playlistExpandable;
    private boolean retainingConfig;
    /**
     * The list scroll state. It is taken in onSaveInstanceState, reloaded in
     * onRestoreInstanceState, applied once in onResume and then set to null so later resumes do
     * not jump back.
     */
    private Parcelable listState;

    /**
     * Added to adapter positions to get playlist indexes. No method here assigns this private
     * field, so it stays 0 and adapter positions equal playlist indexes.
     */
    private int indexOffset;
    /**
     * Cleared in onCreate. When it is set, the next bindListAdapter with a list and a bound
     * service may start track 0, and then resets it.
     */
    boolean pendingSeek;
    PlaylistLoader pendingPlaylist;

    /**
     * Records that the refresh spinner was asked for before the options menu existed.
     * onCreateOptionsMenu shows the spinner as soon as it finds the refresh item, and the flag is
     * saved with the instance state.
     */
    private boolean progressPending;
    /**
     * Keeps the refresh action in the options menu. It becomes true only when the playlist is
     * expandable, and it is restored from the bundle otherwise.
     */
    private boolean needRefresh;
    private MenuItem refreshItem;

    private CacheSyncTask7 backgroundTask;
    /**
     * A copy of the last text passed to setTrackTitle, kept even when no title view exists. The
     * receivers compare it with the no_track string, and it is saved and re-applied across
     * recreation.
     */
    String statusText;
    private ImageView backgroundImage;
    static boolean autoStartEnabled = true;

    // updates track progress
    ProgressTicker progressTimer = new ProgressTicker(new ToggleVisibilityRunnable2(this));

    // updates track progress
    Runnable progressUpdater = new ProgressUpdateRunnable11(this);

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The hook runs before the default handling, which may finish the activity.
        ActivityHooks.onBackPressed(this);
        super.onBackPressed();
    }

    private String describeItem(AudioItem item) {

        // combine pieces of descriptions
        String description = "";
        // Builds the share or description text. It takes the title plus a parenthesised list of
        // the non-empty artist, album and year joined with ", ", then the URI after a space when
        // the item asks for it. For example, title "Song", empty artist, album "Live" and year
        // "1999" give "Song (Live, 1999)". Without a title the bare URI is used, and a null item
        // gives an empty string; the result is always passed through the listening_to format.
        if (item != null) {
            description = item.getTitle();
            if (description != null && description.length() > 0) {
                String author = item.getArtist();
                String vendor = item.getAlbum();
                String recordingDate = item.getYear();
                boolean useAuthor = author != null && author.length() > 0;
                boolean useVendor = vendor != null && vendor.length() > 0;
                boolean useRecordingDate = recordingDate != null && recordingDate.length() > 0;
                if (useAuthor || useVendor || useRecordingDate) {
                    description += " (";
                    if (useAuthor) {
                        description += author;
                        if (useVendor) {
                            description += ", " + vendor;
                        }
                        if (useRecordingDate) {
                            description += ", " + recordingDate;
                        }
                    }
                    else {
                        if (useVendor) {
                            description += vendor;
                            if (useRecordingDate) {
                                description += ", " + recordingDate;
                            }
                        }
                        else if (useRecordingDate) {
                            description += recordingDate;
                        }
                    }
                    description += ")";
                }
                // The URI is only ever appended after a non-empty title. An untitled item uses the
                // URI alone instead.
                if (item.showsUri()) {
                    if (description.length() > 0) {
                        description += " ";
                    }
                    description += item.getUri();
                }
            }
            else {
                String uri = item.getUri();
                if (uri != null && uri.length() > 0) {
                    description = item.getUri();
                }
                else {
                    description = "";
                }
            }
        }

        // return composite
        description = getString(R.string.listening_to, description);
        return description;
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {

        // handle item
        boolean handled;
        int itemId = item.getItemId();
        if (itemId != -1) {

            // compute absolute position in playlist
            int position = indexOffset + itemId;
            switch (item.getGroupId()) {

                case MENU_GROUP_SET_RINGTONE:
                    // The enable flags are checked again here, not just when the entry is added.
                    // setRingtone then validates the storage state, the index, the media type and
                    // phone support before anything is started.
                    if (ringtoneEnabled) {
                        setRingtone(position, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;

                case MENU_GROUP_SET_NOTIFICATION:
                    if (notificationEnabled) {
                        setRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;

                case MENU_GROUP_SET_ALARM:
                    if (alarmEnabled) {
                        setRingtone(position, RingtoneManager.TYPE_ALARM);
                    }
                    break;

                case MENU_GROUP_GET_TRACK_INFO:
                    // Only records the item and shows the progress dialog. The actual lookup
                    // starts in onPrepareDialog for DIALOG_GETTING_TRACK_INFO, which reads
                    // pendingItem.
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            audioItem.getMediaType().isLiveStream();
                            pendingItem = audioItem;
                            showDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                    break;

                // Sends a plain-text SEND intent built by describeItem. The theme name is the
                // fallback text. A missing playlist or item shows a toast, and no activity is
                // started.
                case MENU_GROUP_SHARE:
                    if (shareEnabled) {
                        Intent intent;
                        if (playlist != null) {
                            AudioItem audio = playlist.getItem(position);
                            if (audio != null) {
                                String description = describeItem(audio);
                                if (description.length() == 0) {
                                    description = getString(R.string.listening_to, ThemeHelper.getThemeName(this, themeId));
                                }
                                intent = new Intent("android.intent.action.SEND");
                                intent.setType("text/plain");
                                intent.putExtra("android.intent.extra.TEXT", description);
                            }
                            else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                                intent = null;
                            }
                        }
                        else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                            intent = null;
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;

                // PRECACHE and CACHE take the same path and differ only in passing true rather
                // than false, both as the last startDownload argument and as the AUTOPLAY extra.
                // Items that are not downloadable, and live streams, are ignored.
                case MENU_GROUP_PRECACHE:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null && audioItem.isDownloadable() && !audioItem.getMediaType().isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.startDownload(audioItem.getUri(), false, true);
                            }
                            else {
                                Intent intent = new Intent("com.weldenia.ghinwa2016.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.weldenia.ghinwa2016.extra.FROM_URI", audioItem.getUri());
                                intent.putExtra("com.weldenia.ghinwa2016.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                        }
                    }
                    break;

                case MENU_GROUP_CACHE:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null && audioItem.isDownloadable() && !audioItem.getMediaType().isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.startDownload(audioItem.getUri(), false, false);
                            }
                            else {
                                Intent intent = new Intent("com.weldenia.ghinwa2016.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.weldenia.ghinwa2016.extra.FROM_URI", audioItem.getUri());
                                intent.putExtra("com.weldenia.ghinwa2016.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    break;

                // Cancelling needs the bound cache service. Without it nothing happens, because no
                // intent fallback exists.
                case MENU_GROUP_CACHE_CANCEL:
                    if (playlist != null) {
                        if (cacheService != null) {
                            AudioItem audioItem = playlist.getItem(position);
                            if (audioItem != null) {
                                cacheService.cancelDownload(audioItem.getUri());
                            }
                        }
                    }
                    break;

                // Both play entries do the same thing: select the index and ask the service to
                // play it.
                case MENU_GROUP_PLAY_NOW:
                    playTrackAt(position);
                    break;

                case MENU_GROUP_START_PLAYING:
                    playTrackAt(position);
                    break;

                case MENU_GROUP_PAUSE:
                    // Pause and stop act only when the service is playing this list and the chosen
                    // row is its current index. The list is refreshed and auto-resume turned off
                    // before the action intent is sent.
                    if (audioService != null) {
                        if (playlist != null) {
                            if (isPlayingPlaylist() && playlist.isCurrentIndex(position)) {
                                audioService.refresh();
                                audioService.setAutoResume(false);
                                startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                            }
                        }
                    }
                    break;

                case MENU_GROUP_STOP:
                    if (audioService != null) {
                        if (playlist != null) {
                            if (isPlayingPlaylist() && playlist.isCurrentIndex(position)) {
                                audioService.refresh();
                                audioService.setAutoResume(false);
                                startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                            }
                        }
                    }
                    break;

                case MENU_GROUP_FORCE_DOWNLOAD:
                    // For the current track, the service seeks to the start and, when a cache
                    // service is bound, the cached progress is reset. For any other track, only
                    // the cached progress is reset, and only with a cache service. The list is
                    // redrawn when either path ran. The whole case requires a bound audio service.
                    if (audioService != null) {
                        if (playlist != null) {
                            boolean changed;
                            if (isPlayingPlaylist() && playlist.isCurrentIndex(position)) {
                                audioService.refresh();
                                audioService.setAutoResume(false);
                                audioService.seekTo(0);
                                if (cacheService != null) {
                                    cacheService.setProgress(playlist.getUri(position), 0);
                                }
                                changed = true;
                            }
                            else if (cacheService != null) {
                                cacheService.setProgress(playlist.getUri(position), 0);
                                changed = true;
                            }
                            else {
                                changed = false;
                            }
                            if (changed) {
                                BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                                if (listAdapter != null) {
                                    listAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }
                    break;

                case MENU_GROUP_DELETE_FROM_CACHE:
                    // Deletes through the bound cache service, or starts AudioCacheService with
                    // the DELETE action when none is bound.
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            if (cacheService != null) {
                                cacheService.deleteCachedFile(audioItem.getUri());
                            }
                            else {
                                Intent intent = new Intent("com.weldenia.ghinwa2016.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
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
        }
        else {
            handled = super.onContextItemSelected(item);
        }

        // return status
        return handled;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

        // inflate the music controls
        ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);
        if (controlsStub != null) {
            controlsStub.setLayoutResource(R.layout.music_controls);
            controlsStub.setInflatedId(-1);
            View inflated = controlsStub.inflate();
            if (inflated == null) {
                controlsStub.setVisibility(View.GONE);
            }
            else {
                TextView description = (TextView) inflated.findViewById(R.id.track_title);
                if (description != null) {
                    try {
                        // An unparsable colour string is ignored and the layout's own title colour
                        // stays.
                        int color = ColorParser.parseColor("#bebebe");
                        description.setTextColor(color);
                    }
                    catch (IllegalArgumentException e) {
                        // invalid color
                    }
                }
            }
        }

        // enable button controls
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

        View shuffleTopButton = findViewById(R.id.indicator_shuffle_box);
        if (shuffleTopButton != null) {
            shuffleTopButton.setOnClickListener(this);
        }

        // enable button controls
        View topbtn = findViewById(R.id.indicator_repeat_box);
        if (topbtn != null) {
            topbtn.setOnClickListener(this);
        }

        // enable action bar
        if (themeId == -1) {
            themeId = ThemeHelper.getThemeId(this);
        }
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            ThemeHelper.setupActionBar(bar, false, themeFactory.shouldUseHomeAsUp(this, "classic"));
            ThemeHelper.applyTheme(this, bar, themeId);
        }

        // get list
        ListView list = getListView();
        // Long presses on rows now open the menu built by onCreateContextMenu, whose picks reach
        // onContextItemSelected.
        registerForContextMenu(list);

        // load background image
        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.setImage(backgroundImage, getResources(), R.drawable.audio92310_background_image);
        }

        // restore track info dialog state
        boolean shouldShowDialog;
        // Restores the dialog state. shouldShowDialog is true when a lookup was pending or the
        // info dialog was open, and the only use below is choosing the maximum age for the
        // playlist load. Restored status text is re-applied to the title at once.
        if (savedInstanceState != null) {
            boolean wasShowing = showingTrackInfo = savedInstanceState.getBoolean(BUNDLE_KEY_SHOWING_TRACK_INFO);
            lastBadHtml = savedInstanceState.getString(BUNDLE_KEY_LAST_BAD_HTML_7);
            String badHtml = "got mLastBad7Html: " + lastBadHtml;
            pendingItem = (AudioItem) savedInstanceState.getParcelable(BUNDLE_KEY_REQUESTING_TRACK_INFO);
            shouldShowDialog = pendingItem != null ? true : wasShowing;
            trackInfoTitle = savedInstanceState.getString(BUNDLE_KEY_TRACK_INFO_TITLE);
            trackInfoAlbum = savedInstanceState.getString(BUNDLE_KEY_TRACK_INFO_ALBUM);
            trackInfoArtist = savedInstanceState.getString(BUNDLE_KEY_TRACK_INFO_ARTIST);
            trackInfoYear = savedInstanceState.getString(BUNDLE_KEY_TRACK_INFO_YEAR);
            trackInfoShoutcast = savedInstanceState.getString(BUNDLE_KEY_TRACK_INFO_SHOUTCAST);
            trackInfoDescription = savedInstanceState.getString(BUNDLE_KEY_TRACK_INFO_DESCRIPTION);
            infoScrollY = savedInstanceState.getInt(BUNDLE_KEY_SCROLL_POSITION, 0);

            // restore status indicators
            statusText = savedInstanceState.getString(BUNDLE_KEY_STATUS_TEXT);
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            progressPending = savedInstanceState.getBoolean(BUNDLE_KEY_PROGRESS_PENDING);
            needRefresh = savedInstanceState.getBoolean(BUNDLE_KEY_NEED_REFRESH);
            playlistExpandable = savedInstanceState.getBoolean(BUNDLE_KEY_IS_PLAYLIST_EXPANDABLE);
        }
        else {
            shouldShowDialog = false;
        }
        pendingSeek = false;
        // When the manager is neither loading nor expanding, an expandable list is requested from
        // the manager with a maximum age of ONE_DAY_MILLIS, 24 × 60 × 60 × 1000 ms, or 0 while
        // dialog state is pending. A non-expandable list is built directly from the four resource
        // arrays and bound immediately.
        if (!Audio92310_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio92310_track_types, R.array.Audio92310_track_files);
            if (playlistExpandable) {

                // enable refresh button
                needRefresh = true;

                // request load now; any age is accepted while track info is pending
                requestPlaylistLoad(!showingTrackInfo && !shouldShowDialog ? ONE_DAY_MILLIS : 0L);
            }
            else {

                // show non-advanced playlist
                playlist = new PlaylistExpander(this)
                        .setName("Audio92310/playlist_469901_499528_92310")
                        .setTracks(this, R.array.Audio92310_track_files, R.array.Audio92310_track_titles, R.array.Audio92310_track_descriptions, R.array.Audio92310_track_types)
                        .setSource(PlaylistSource.AUTOMATIC)
                        .setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(getRepeatMode())
                        .setOwner(getClass().getName())
                        .build();
                // The list built from resources is bound here. An expandable list is bound later,
                // when the playlist receiver handles PLAYLIST_LOADED or PLAYLIST_EXPANDED.
                bindListAdapter(list);
            }
        }
        else {

            // While the manager is busy, a fresh start works out expandability itself, and a
            // recreated activity keeps the values from the bundle. The spinner is shown only for
            // an expansion, not for a load.
            if (savedInstanceState == null) {
                needRefresh = playlistExpandable = Playlist.isExpandable(this, R.array.Audio92310_track_types, R.array.Audio92310_track_files);
            }

            // show progress
            if (Audio92310_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // enable media buttons
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // The hooks receive the content layout, which may be null if the layout has no such view.
        ActivityHooks.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));
        WindowHelper.apply(this);
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            // The rotation is read once per creation; nothing in this class reads displayRotation
            // afterwards.
            displayRotation = display.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfoIn) {
        super.onCreateContextMenu(menu, view, menuInfoIn);

        int position;

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfoIn;
        // The row position, without the offset, becomes each entry's item id, so
        // onContextItemSelected adds indexOffset again. An invalid index or a missing playlist
        // leaves the menu with only the base entries.
        position = info.position + indexOffset;

        if (playlist != null) {
            if (playlist.isValidIndex(position)) {

                // get item being clicked
                AudioItem item = playlist.getItem(position);
                // The track info entry is added only when the row has an item; otherwise a generic
                // header is shown.
                if (item != null) {
                    menu.setHeaderTitle(item.getTitle());
                    menu.add(MENU_GROUP_GET_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
                }
                else {
                    menu.setHeaderTitle(R.string.audio_context_menu_title);
                }

                // add ringtone
                if (ringtoneEnabled) {
                    // The ringtone entry is offered only on devices whose telephony type is not
                    // PHONE_TYPE_NONE. setRingtone repeats that check.
                    if (hasPhoneService()) {
                        menu.add(MENU_GROUP_SET_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
                    }
                }

                // add notification sound
                if (notificationEnabled) {
                    menu.add(MENU_GROUP_SET_NOTIFICATION, info.position, 0, R.string.audio_context_menu_notification_sound);
                }

                // add alarm sound
                if (alarmEnabled) {
                    menu.add(MENU_GROUP_SET_ALARM, info.position, 0, R.string.audio_context_menu_alarm_sound);
                }

                // add share menu
                if (shareEnabled) {
                    menu.add(MENU_GROUP_SHARE, info.position, 0, R.string.audio_context_menu_share);
                }
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        // Managed dialogs are created once per id by showDialog, and onPrepareDialog refills them
        // on every display. trackInfoView is kept so that onPrepareDialog can reach its child
        // views.
        switch (id) {
            case DIALOG_ABOUT:
                dialog = AboutDialog.createAboutDialog(this);
                break;

            case DIALOG_TRACK_INFO:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new PlayerDismissClickListener2(this))
                        .setOnCancelListener(new PlayerDismissCancelListener(this)).create();
                break;

            // The indeterminate dialog is the one shown while a lookup runs. Its cancel listener
            // receives this activity.
            case DIALOG_GETTING_TRACK_INFO:
                ProgressDialog progress = new ProgressDialog(this);
                dialog = progress;
                progress.setMessage(getString(R.string.getting_track_info));
                progress.setIndeterminate(true);
                progress.setOnCancelListener(new PlayerCancelTaskListener2(this));
                break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    private Intent createShareIntent() {
        String description = "";
        // A service holding a track wins: its now-playing text is used unless it is empty or
        // no_track, followed by the item's URI when the item shows it. Otherwise the list's
        // current item is described. Any empty result falls back to the theme name. For example, a
        // service with no track and current index -1 gives "listening to" plus the theme name.
        if (audioService != null && audioService.hasTrack()) {
            String streamDescription = audioService.getNowPlayingText();
            if (streamDescription != null && streamDescription.length() > 0 && !streamDescription.equals(getString(R.string.no_track))) {
                description = getString(R.string.listening_to, streamDescription);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null && item.showsUri()) {
                if (description.length() > 0) {
                    description += " ";
                }
                description += item.getUri();
            }
        }
        else if (playlist != null && playlist.getCurrentIndex() != -1) {
            description = describeItem(playlist.getCurrentItem());
        }
        if (description.length() == 0) {
            description = getString(R.string.listening_to, ThemeHelper.getThemeName(this, themeId));
        }
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/plain");
        intent.putExtra("android.intent.extra.TEXT", description);
        return intent;
    }

    // create browse menu
    @Override
    public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
        com.actionbarsherlock.view.MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        // create share provider
        if (shareProviderEnabled) {
            // The share intent is computed once, when the menu is built, so the provider shares
            // the track that was current at that moment. The share option item instead builds a
            // fresh intent on each tap.
            com.actionbarsherlock.view.MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider provider = (ShareActionProvider) shareItem.getActionProvider();
                if (provider != null) {
                    String historyFileName = "share_history.xml";
                    provider.setShareHistoryFileName(historyFileName);
                    Intent shareIntent = createShareIntent();
                    provider.setShareIntent(shareIntent);
                }
            }
        }
        else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);
        // The refresh item is kept only for expandable lists. A spinner that was requested before
        // the menu existed is shown now that the item exists, and refreshItem is nulled otherwise
        // so show and hide calls do nothing.
        if (needRefresh) {
            refreshItem = menu.findItem(R.id.refresh);
            if (progressPending == true) {
                showRefreshProgress();
            }
        }
        else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        ActivityHooks.onDestroy(this);
        super.onDestroy();

        // Unbinding and receiver removal already happened in onStop. This method only cancels the
        // lookup, drops the pending item and the service reference, and detaches the background
        // image drawables.
        AudioService service = audioService;

        // stop background task if active
        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }
        pendingItem = null;

        audioService = null;

        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {

        // translate position
        int adjusted = indexOffset + position;

        // Row positions are mapped through indexOffset, and negative results are ignored.
        if (adjusted >= 0) {
            playTrackAt(adjusted);
        }
        super.onListItemClick(list, view, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int itemId = item.getItemId();

        // Some branches leave handled false: the shuffle items, and the repeat items without a
        // playlist. Those items also reach ThemeHelper and the base class, so the first of the
        // three that returns true ends the dispatch.
        boolean handled = false;
        switch (itemId) {

            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                handled = true;
                break;

            case R.id.refresh:
                // The list scroll and player state are saved before the expansion replaces the
                // list, so bindListAdapter can restore the scroll afterwards.
                savePosition();
                expandPlaylist();
                handled = true;
                break;

            case R.id.share:
                startActivity(createShareIntent());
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
                    // isPlayingPlaylist is true only with a non-null audioService, so service can
                    // be dereferenced here. Without a current item, the toast below is shown.
                    if (isPlayingPlaylist() && service.getCurrentItem() != null) {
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

        // try the theme handler, then the base handler
        return handled || ThemeHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        ActivityHooks.onPause(this);
        super.onPause();

        // save position
        savePosition();
        // Cleared on each pause; only onRetainNonConfigurationInstance sets it back to true.
        retainingConfig = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        // The track-info views are filled only while showingTrackInfo is set and the dialog's view
        // exists. The title falls back to track_has_no_title when it is null or empty.
        if (id == DIALOG_TRACK_INFO) {
            if (showingTrackInfo) {
                if (trackInfoView != null) {

                    // update controls
                    TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (titleText != null) {
                        if (trackInfoTitle != null) {
                            if (trackInfoTitle.length() > 0) {
                                titleText.setText(trackInfoTitle);
                            }
                            else {
                                titleText.setText(getString(R.string.track_has_no_title));
                            }
                        }
                        else {
                            titleText.setText(getString(R.string.track_has_no_title));
                        }
                    }

                    // update controls
                    View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                    // Artist, album, year, shoutcast and description each have a heading, a
                    // divider and a text view. All three are shown together for non-empty text and
                    // hidden together for null or empty text. fillTrackInfo sets artist, album and
                    // year to "", so those sections stay hidden after it runs.
                    View artistLine = trackInfoView.findViewById(R.id.artist_line);
                    TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null) {
                        if (trackInfoArtist.length() > 0) {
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
                        else {
                            if (artistHeading != null) {
                                artistHeading.setVisibility(View.GONE);
                            }
                            if (artistLine != null) {
                                artistLine.setVisibility(View.GONE);
                            }
                            if (artistText != null) {
                                artistText.setVisibility(View.GONE);
                            }
                        }
                    }
                    else {
                        if (artistHeading != null) {
                            artistHeading.setVisibility(View.GONE);
                        }
                        if (artistLine != null) {
                            artistLine.setVisibility(View.GONE);
                        }
                        if (artistText != null) {
                            artistText.setVisibility(View.GONE);
                        }
                    }

                    // update controls
                    View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                    View albumLine = trackInfoView.findViewById(R.id.album_line);
                    TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null) {
                        if (trackInfoAlbum.length() > 0) {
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
                        else {
                            if (albumHeading != null) {
                                albumHeading.setVisibility(View.GONE);
                            }
                            if (albumLine != null) {
                                albumLine.setVisibility(View.GONE);
                            }
                            if (albumText != null) {
                                albumText.setVisibility(View.GONE);
                            }
                        }
                    }
                    else {
                        if (albumHeading != null) {
                            albumHeading.setVisibility(View.GONE);
                        }
                        if (albumLine != null) {
                            albumLine.setVisibility(View.GONE);
                        }
                        if (albumText != null) {
                            albumText.setVisibility(View.GONE);
                        }
                    }

                    // update controls
                    View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                    View yearLine = trackInfoView.findViewById(R.id.year_line);
                    TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null) {
                        if (trackInfoYear.length() > 0) {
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
                        else {
                            if (yearHeading != null) {
                                yearHeading.setVisibility(View.GONE);
                            }
                            if (yearLine != null) {
                                yearLine.setVisibility(View.GONE);
                            }
                            if (yearText != null) {
                                yearText.setVisibility(View.GONE);
                            }
                        }
                    }
                    else {
                        if (yearHeading != null) {
                            yearHeading.setVisibility(View.GONE);
                        }
                        if (yearLine != null) {
                            yearLine.setVisibility(View.GONE);
                        }
                        if (yearText != null) {
                            yearText.setVisibility(View.GONE);
                        }
                    }

                    // update controls
                    View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    // For stream metadata this section carries the status and listener lines built
                    // by fillTrackInfo. When no metadata was found it is "", which hides the
                    // section.
                    View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                    TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null) {
                        if (trackInfoShoutcast.length() > 0) {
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
                        else {
                            if (shoutcastHeading != null) {
                                shoutcastHeading.setVisibility(View.GONE);
                            }
                            if (shoutcastLine != null) {
                                shoutcastLine.setVisibility(View.GONE);
                            }
                            if (shoutcastText != null) {
                                shoutcastText.setVisibility(View.GONE);
                            }
                        }
                    }
                    else {
                        if (shoutcastHeading != null) {
                            shoutcastHeading.setVisibility(View.GONE);
                        }
                        if (shoutcastLine != null) {
                            shoutcastLine.setVisibility(View.GONE);
                        }
                        if (shoutcastText != null) {
                            shoutcastText.setVisibility(View.GONE);
                        }
                    }

                    // update controls
                    View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                    View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                    TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null) {
                        if (trackInfoDescription.length() > 0) {
                            if (descriptionHeading != null) {
                                descriptionHeading.setVisibility(View.VISIBLE);
                            }
                            if (descriptionLine != null) {
                                descriptionLine.setVisibility(View.VISIBLE);
                            }
                            if (descriptionText != null) {
                                descriptionText.setText(trackInfoDescription);
                                descriptionText.setVisibility(View.VISIBLE);

                                // The scroll is posted rather than run directly, so it happens
                                // after the new description text has been laid out.
                                ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                                if (scrollView != null) {
                                    scrollView.post(new PlayerScrollToBottomRunnable(this, scrollView));
                                }
                            }
                        }
                        else {
                            if (descriptionHeading != null) {
                                descriptionHeading.setVisibility(View.GONE);
                            }
                            if (descriptionLine != null) {
                                descriptionLine.setVisibility(View.GONE);
                            }
                            if (descriptionText != null) {
                                descriptionText.setVisibility(View.GONE);
                            }
                        }
                    }
                    else {
                        if (descriptionHeading != null) {
                            descriptionHeading.setVisibility(View.GONE);
                        }
                        if (descriptionLine != null) {
                            descriptionLine.setVisibility(View.GONE);
                        }
                        if (descriptionText != null) {
                            descriptionText.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }

        // handle track info task
        else if (id == DIALOG_GETTING_TRACK_INFO) {
            // A live stream whose URI is new is looked up with UrlInfoTask, and a repeat of
            // lastBadHtml posts empty metadata at once. A bundled asset is opened from the assets
            // folder and read by MetadataLoadTask. Any other item goes to StreamInfoTask. Without
            // a pending item, an error toast is posted instead.
            AudioItem item = pendingItem;
            if (item != null) {
                if (item.getMediaType().isLiveStream()) {
                    if (isDifferentFromLast(item.getUri())) {
                        pendingItem = item;

                        // create callback
                        PlayerTrackResultListener listener = new PlayerTrackResultListener(this, item);

                        // start task
                        UrlInfoTask task = new UrlInfoTask(listener);
                        infoTask = task;
                        task.execute(new String[]{item.getUri()});
                    }
                    else {
                        postTrackInfo(item, StreamMetadata.empty());
                    }
                }
                else {
                    pendingItem = item;
                    PlayerTrackInfoCallback2 listener = new PlayerTrackInfoCallback2(this, item);
                    if (item.isAsset()) {
                        MetadataLoadTask task = new MetadataLoadTask(listener);
                        infoTask = task;
                        try {
                            String file = item.getUri();
                            String folder = playlist != null ? playlist.getFolder() : null;
                            // For example, folder "audio" and file "a.mp3" open "audio/a.mp3". A
                            // null or empty folder opens "a.mp3" directly.
                            String fullPath = folder != null && !"".equals(folder) ? folder + "/" + file : file;
                            task.execute(new AssetFileDescriptor[]{getAssets().openFd(fullPath)});
                        }
                        catch (IOException e) {
                            // When the asset cannot be opened, no task runs, so the task and the
                            // pending item are cleared here and a runnable for the item is posted
                            // to the main thread.
                            e.printStackTrace();
                            infoTask = null;
                            pendingItem = null;
                            if (uiHandler != null) {
                                uiHandler.post(new PlayerTrackInfoRunnable(this, item));
                            }
                        }
                    }
                    else {
                        StreamInfoTask task = new StreamInfoTask(listener);
                        infoTask = task;
                        task.execute(new String[]{item.getUri()});
                    }
                }
            }
            else if (uiHandler != null) {
                uiHandler.post(new PlayerTrackErrorToastRunnable(this));
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(com.actionbarsherlock.view.Menu menu) {
        com.actionbarsherlock.view.MenuItem item = menu.findItem(R.id.shuffle_mode);
        if (item != null) {
            com.actionbarsherlock.view.SubMenu submenu = item.getSubMenu();
            if (submenu != null) {
                int itemId;
                // The checked radio entries are derived from the stored modes each time the menu
                // is shown. Any shuffle mode other than SEQUENTIAL checks "on", and an unexpected
                // repeat mode checks "off".
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    itemId = R.id.shuffle_mode_off;
                }
                else {
                    itemId = R.id.shuffle_mode_on;
                }
                com.actionbarsherlock.view.MenuItem modeItem = submenu.findItem(itemId);
                if (modeItem != null) {
                    modeItem.setChecked(true);
                }
            }
        }
        com.actionbarsherlock.view.MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
        if (repeatItem != null) {
            com.actionbarsherlock.view.SubMenu submenu = repeatItem.getSubMenu();
            if (submenu != null) {
                RepeatMode mode = getRepeatMode();
                int itemId;
                switch (mode) {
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
                com.actionbarsherlock.view.MenuItem modeItem = submenu.findItem(itemId);
                if (modeItem != null) {
                    modeItem.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Only expandable lists react to a restart. The manager's last status decides: EXPANDED
        // expands again, and SAVED loads with the one-day limit. Any other status does nothing.
        if (playlistExpandable) {
            ActivityHooks.onRestart();
            PlaylistStatus status = Audio92310_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED) {
                requestPlaylistLoad(ONE_DAY_MILLIS);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Held until onResume, by which time the list has its adapter and can take the state.
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // update list state
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        ActivityHooks.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Set only when the system keeps state across a configuration change; onPause clears it
        // again.
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        // save list position
        super.onSaveInstanceState(outState);
        // The key "listState" is the one onRestoreInstanceState reads. The scroll offset is
        // written only while the info dialog is showing, and otherwise a restore reads the default
        // 0.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        // save info objects
        if (pendingItem != null) {
            outState.putParcelable(BUNDLE_KEY_REQUESTING_TRACK_INFO, pendingItem);
        }
        outState.putString(BUNDLE_KEY_LAST_BAD_HTML_7, lastBadHtml);
        outState.putBoolean(BUNDLE_KEY_SHOWING_TRACK_INFO, showingTrackInfo);

        // save scroll position for dialog
        if (showingTrackInfo) {
            if (trackInfoView != null) {
                View scroller = trackInfoView.findViewById(R.id.scrollview);
                if (scroller != null) {
                    infoScrollY = scroller.getScrollY();
                    outState.putInt(BUNDLE_KEY_SCROLL_POSITION, infoScrollY);
                }
            }
        }

        // save current track info
        outState.putString(BUNDLE_KEY_TRACK_INFO_TITLE, trackInfoTitle);
        outState.putString(BUNDLE_KEY_TRACK_INFO_ALBUM, trackInfoAlbum);
        outState.putString(BUNDLE_KEY_TRACK_INFO_ARTIST, trackInfoArtist);
        outState.putString(BUNDLE_KEY_TRACK_INFO_YEAR, trackInfoYear);
        outState.putString(BUNDLE_KEY_TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
        outState.putString(BUNDLE_KEY_TRACK_INFO_DESCRIPTION, trackInfoDescription);

        // save whether we need to restore progress on action
        outState.putBoolean(BUNDLE_KEY_PROGRESS_PENDING, progressPending);
        outState.putBoolean(BUNDLE_KEY_NEED_REFRESH, needRefresh);
        outState.putBoolean(BUNDLE_KEY_IS_PLAYLIST_EXPANDABLE, playlistExpandable);

        // save status text
        outState.putString(BUNDLE_KEY_STATUS_TEXT, statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityHooks.onStart(this);

        // enable action bar
        ThemeHelper.updateActionBar(getSupportActionBar(), themeId);

        // The stream type is re-read on every start, so a change made in the preferences takes
        // effect without recreating the activity.
        audioType = PodcastPreferences.getStreamType(this);

        // connect to service if not already bound
        if (!serviceBound && !bindRequested) {
            // bindRequested is set before bindService, so a second onStart before the connection
            // arrives does not bind twice. The intent carries START and player type 0.
            bindRequested = true;
            Intent intent = new Intent("com.weldenia.ghinwa2016.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.weldenia.ghinwa2016.extra.PLAYER_TYPE", 0);
            bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
        }

        // register receiver
        if (audioReceiver == null) {
            IntentFilter filter = new IntentFilter("com.weldenia.ghinwa2016.broadcast.STATE_CHANGED");
            filter.addAction("com.weldenia.ghinwa2016.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.weldenia.ghinwa2016.broadcast.POSITION_CHANGED");
            filter.addAction("com.weldenia.ghinwa2016.broadcast.TRACK_CHANGED");
            filter.addAction("com.weldenia.ghinwa2016.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            audioReceiver = new Audio92310$AudioServiceReceiver(this);
            if (audioReceiver != null) {
                registerReceiver(audioReceiver, filter);
            }
        }

        // register receiver
        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.weldenia.ghinwa2016.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.weldenia.ghinwa2016.SetRingtoneService.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            ringtoneReceiver = new Audio92310$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }

        // register playlist receiver
        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.weldenia.ghinwa2016.Audio92310.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.weldenia.ghinwa2016.Audio92310.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.weldenia.ghinwa2016.Audio92310.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.weldenia.ghinwa2016.Audio92310.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.weldenia.ghinwa2016.Audio92310.PlaylistManager.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            playlistReceiver = new Audio92310$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {

                registerReceiver(playlistReceiver, filter);
            }
        }

        // The seek bar is synced once the receivers are in place; it stays disabled until the
        // service is playing this activity's playlist.
        updateSeekBar();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (playlistExpandable) {
            // An expandable list is saved on stop unless the manager is already saving or
            // expanding, so a running expansion is not overwritten by the older list.
            if (!Audio92310_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }
        if (backgroundTask != null) {
            backgroundTask.cancel(true);
            backgroundTask = null;
        }

        // unbind service
        if (serviceBound) {
            // Only an established binding is released. Clearing bindRequested as well lets the
            // next onStart bind again.
            unbindService(playerConnection);
            serviceBound = false;
            bindRequested = false;
        }

        // unregister receiver
        if (audioReceiver != null) {
            unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }
        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        // clean up widgets
        trackTitleView = null;
        // The cached title and seek bar views are dropped, so setTrackTitle and updateSeekBar look
        // them up again after the next start.
        seekBar = null;

        // clean up activity
        hideRefreshProgress();
        // hideRefreshProgress also clears progressPending, so a spinner that was still pending is
        // not carried past the stop.
        ActivityHooks.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService localService = audioService;
    }

    @Override
    public void onClick(View view) {
        if (view != null) {

            int buttonId = view.getId();

            // play button
            if (buttonId == R.id.play) {

                // play current track
                if (audioService != null) {
                    // Play always hands the activity's list to the service first, then asks for
                    // its current index, or 0 when there is no list, with player type 0.
                    audioService.setPlaylist(playlist);
                    audioService.refresh();
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    int position = 0;
                    if (playlist != null) {
                        position = playlist.getCurrentIndex();
                    }
                    intent.putExtra("com.weldenia.ghinwa2016.extra.TRACK_INDEX", position);
                    intent.putExtra("com.weldenia.ghinwa2016.extra.PLAYER_TYPE", 0);
                    startService(intent);
                }
            }

            // pause button
            else if (buttonId == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
            }

            // stop button
            else if (buttonId == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
            }

            // prev button
            else if (buttonId == R.id.prev) {
                // When the service is playing this list, previous and next are delegated to it.
                // Otherwise only the local current index moves and the rows redraw, and a missing
                // list shows a toast. The reason passed to next is MANUAL.
                if (isPlayingPlaylist()) {
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                }
                else if (playlist != null) {
                    playlist.previous();
                    BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                    if (listAdapter != null) {
                        listAdapter.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }

            // next button
            else if (buttonId == R.id.next) {
                if (isPlayingPlaylist()) {
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                }
                else if (playlist != null) {
                    playlist.next(AdvanceReason.MANUAL);
                    BaseAdapter listAdapter = (BaseAdapter) getListAdapter();
                    if (listAdapter != null) {
                        listAdapter.notifyDataSetChanged();
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }

            // shuffle indicator
            else if (buttonId == R.id.indicator_shuffle_box) {

                // toggle shuffle
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
                    // The icon toggles between SEQUENTIAL and SHUFFLE. setPlaylistMode also
                    // reshuffles, persists the mode and shows the given toast.
                    setPlaylistMode(PlaylistMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                }
                else {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            }

            // repeat indicator
            else if (buttonId == R.id.indicator_repeat_box) {

                // cycle repeat mode
                RepeatMode mode = getRepeatMode();
                // The icon cycles OFF → ONE_TRACK → ALL_TRACKS → OFF, each step with its own
                // toast.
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
            }
        }
    }

    void playTrackAt(int playIndex) {

        if (playlist != null) {
            // The current index is set even when nothing is played, so the list highlight can
            // follow the click. The index is also used as an adapter position; the two are equal
            // because indexOffset stays 0.
            playlist.setCurrentIndex(playIndex);
        }

        // try to change the track
        if ((AudioItem) getListAdapter().getItem(playIndex) != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.refresh();
            audioService.setAutoResume(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());

            // start playing
            intent.putExtra("com.weldenia.ghinwa2016.extra.TRACK_INDEX", playIndex);
            startService(intent);

            // clear current text
            trackTitleView = null;
            // When no binding exists yet, the same play intent is used to bind. Otherwise the seek
            // bar is synced straight away.
            if (!serviceBound) {
                bindRequested = true;
                bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
            }
            else {
                updateSeekBar();
            }
        }
    }

    final void expandPlaylist() {
        Intent intent = new Intent("com.weldenia.ghinwa2016.Audio92310.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio92310_PlaylistManager.class);
        // This list is built from the name, modes and owner without tracks. It travels to the
        // manager through its static holder, and the track arrays go as resource ids in the
        // intent. The receiver later reads the expanded list back from the same holder and hides
        // the spinner.
        Playlist playlist = new PlaylistExpander(this)
                .setName("Audio92310/playlist_469901_499528_92310")
                .setSource(PlaylistSource.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(getRepeatMode())
                .setOwner(getClass().getName())
                .build();
        if (playlist != null) {
            Audio92310_PlaylistManager.setPlaylist(playlist);
            intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.FILES_RES_ID", R.array.Audio92310_track_files);
            intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio92310_track_titles);
            intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio92310_track_descriptions);
            intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio92310_track_types);
            intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.FILENAME", "Audio92310_playlist.json");
            intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

            // request now
            startService(intent);

            // display progress
            showRefreshProgress();
        }
        else {
            // When the list cannot be built, the current list is re-bound so the screen still
            // shows it.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            bindListAdapter(getListView());
        }
    }

    private void requestPlaylistLoad(long maxAgeMillis) {
        // The file name matches the one used by savePlaylist and expandPlaylist. The manager
        // answers with a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast, which the playlist
        // receiver handles.
        Intent intent = new Intent("com.weldenia.ghinwa2016.Audio92310.PlaylistManager.action.LOAD", null, this, Audio92310_PlaylistManager.class);
        intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.FILENAME", "Audio92310_playlist.json");
        intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);

        // request now
        startService(intent);
    }

    private void showToast(String description) {
        // Null or empty messages show nothing. Otherwise one shared short toast is created once
        // and has its text replaced.
        if (description != null && description.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(description);
                toast.show();
            }
        }
    }

    final void savePlaylist() {
        Intent intent = new Intent("com.weldenia.ghinwa2016.Audio92310.PlaylistManager.action.SAVE", null, this, Audio92310_PlaylistManager.class);

        // save with same name as was used for loading
        intent.putExtra("com.weldenia.ghinwa2016.PlaylistManager.extra.FILENAME", "Audio92310_playlist.json");
        // The list is handed over through the manager's static holder, not the intent, so the
        // holder is set before the service is started.
        Audio92310_PlaylistManager.setPlaylist(playlist);

        // save current list
        startService(intent);
    }

    private void showRefreshProgress() {

        // use indeterminate progress item
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressPending = false;
        }
        else {

            // as soon as we have a refresh item, we should show progress
            progressPending = true;
        }
    }

    final void hideRefreshProgress() {
        // progressPending is cleared whether or not an item exists, so a request that was never
        // shown is dropped.
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
        progressPending = false;
    }

    private void savePosition() {

        // remember position in list
        int oldPosition = getListView().getFirstVisiblePosition();
        View topView = getListView().getChildAt(0);
        int oldTop = topView == null ? 0 : topView.getTop();

        // save details in preferences
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putInt("listIndex", oldPosition);
                editor.putInt("listTop", oldTop);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    boolean isDifferentFromLast(String highlightText) {
        // Null never counts as different. The equality test decides whether a live stream's URI
        // gets a fresh lookup.
        return highlightText != null && !highlightText.equals(lastBadHtml);
    }

    private void setRingtone(int position, int ringtoneType) {
        // The checks run in order: external storage mounted, a playlist present, a valid index,
        // not a live stream, and phone support for the ringtone type. The first check that fails
        // shows a toast naming the sound type. When all pass, SetRingtoneService gets the item,
        // the list folder and the type.
        if ("mounted".equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                AudioItem item;
                if (playlist.isValidIndex(position)) {
                    item = playlist.getItem(position);
                }
                else {
                    item = null;
                }
                if (item != null) {
                    if (item.getMediaType().isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                    }
                    else if (!hasPhoneService() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    }
                    else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.weldenia.ghinwa2016.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.weldenia.ghinwa2016.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("com.weldenia.ghinwa2016.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(intent);
                    }
                }
                else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            }
            else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
        }
    }

    void bindListAdapter(ListView list) {
        if (list != null) {
            // The adapter is created on the first call; later calls swap the list in the existing
            // one. The scroll stored by savePosition is restored each time, and defaults to row 0
            // at offset 0.
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio92310));
            }
            else {
                PlaylistAdapter listAdapter = (PlaylistAdapter) getListAdapter();
                if (listAdapter != null) {
                    listAdapter.setPlaylist(playlist);
                }
            }

            // restore list position
            SharedPreferences preferences = getPreferences(MODE_PRIVATE);
            if (preferences != null) {
                int index = preferences.getInt("listIndex", 0);
                int top = preferences.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }

            // start the first track if requested and the service is not busy with this playlist
            if (pendingSeek && playlist != null && audioService != null) {
                boolean samePlaylist = playlist.matches(audioService.getPlaylist());
                // && binds tighter than ||, so an idle service always starts track 0, and a
                // paused one only when it holds another playlist
                if (audioService.isIdle() || audioService.isPaused() && !samePlaylist) {
                    playTrackAt(0);
                }
                pendingSeek = false;
            }
        }
    }

    void fillTrackInfo(AudioItem item, StreamMetadata metadata) {
        // Only the exact object returned by StreamMetadata.empty() counts as empty. With metadata,
        // the item title and the song title are joined by two line separators when a song title
        // exists. The shoutcast text lists, one per line, online or offline (status non-zero means
        // online), current and unique listeners, peak listeners, maximum listeners and bitrate.
        if (metadata != null && metadata != StreamMetadata.empty()) {
            String property = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0) {
                trackInfoTitle = item.getTitle() + property + property + metadata.getSongTitle();
            }
            else {
                trackInfoTitle = item.getTitle();
            }

            // stream statistics
            trackInfoShoutcast = new StringBuilder()
                    .append(metadata.getStatus() != 0 ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline)).append(property)
                    .append(getString(R.string.metadata_current_listeners,
                            Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners()))).append(property)
                    .append(getString(R.string.metadata_peak_listeners,
                            Integer.valueOf(metadata.getPeakListeners()))).append(property)
                    .append(getString(R.string.metadata_max_listeners,
                            Integer.valueOf(metadata.getMaxListeners()))).append(property)
                    .append(getString(R.string.metadata_bitrate,
                            Integer.valueOf(metadata.getBitrate()))).toString();
        }
        else {
            // Without metadata, the title is the item's own and the shoutcast section is "", which
            // onPrepareDialog hides.
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }
        // These three fields are always blanked, so their dialog sections stay hidden. The
        // description always comes from the item.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    void postTrackInfo(AudioItem item, StreamMetadata metadata) {
        // The task and the pending item are cleared before the result is queued, so a state save
        // in between no longer records a lookup in progress. The work runs on uiHandler, which
        // belongs to the thread that created the activity.
        infoTask = null;
        pendingItem = null;
        if (uiHandler != null) {
            uiHandler.post(new PlayTrackRunnable9(this, item, metadata));
        }
    }

    private void updateShuffleIndicator(PlaylistMode mode) {
        ImageView indicator = (ImageView) findViewById(R.id.indicator_shuffle);
        // Any mode other than SHUFFLE shows the off icon.
        if (indicator != null) {
            switch (mode) {
                case SEQUENTIAL:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                case SHUFFLE:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;
                default:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
            }
        }
    }

    /**
     * shuffles the local list, then the service's list unless its order already matches the local
     * one (as for the same instance), so one list is never shuffled twice. The mode is stored
     * under PLAYLIST_MODE, which getPlaylistMode reads back
     */
    private void setPlaylistMode(PlaylistMode mode, String message) {
        if (playlist != null) {
            playlist.setPlaylistMode(mode);
            if (mode == PlaylistMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist servicePlaylist;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        }
        else {
            servicePlaylist = null;
        }
        if (servicePlaylist != null) {
            servicePlaylist.setPlaylistMode(mode);

            // shuffle the service's list unless it already has the order of the one shuffled above
            if (mode == PlaylistMode.SHUFFLE && (playlist != null ? !servicePlaylist.hasSameOrder(playlist) : true)) {
                servicePlaylist.shuffle();
            }
        }
        updateShuffleIndicator(mode);
        // commit writes synchronously, so a getPlaylistMode call right after this one already sees
        // the new value.
        SharedPreferences sharedPreferences = getSharedPreferences("com.weldenia.ghinwa2016.AudioActivity", MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    private void updateRepeatIndicator(RepeatMode mode) {
        ImageView indicator = (ImageView) findViewById(R.id.indicator_repeat);
        if (indicator != null) {
            switch (mode) {
                case OFF:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
                case ONE_TRACK:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;
                case ALL_TRACKS:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;
                default:
                    indicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
            }
        }
    }

    private void setRepeatMode(RepeatMode mode, String message) {
        // Unlike shuffle, the repeat mode goes to the service directly rather than to its
        // playlist. It is stored under REPEAT_MODE, which getRepeatMode reads back.
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        updateRepeatIndicator(mode);
        SharedPreferences sharedPreferences = getSharedPreferences("com.weldenia.ghinwa2016.AudioActivity", MODE_PRIVATE);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    void updatePlayPauseButtons(boolean playing) {
        boolean showPause;
        // Pause is shown only when the state is playing and the service holds this list. Exactly
        // one of the two buttons is visible after each call, and each button is looked up lazily
        // if it was not found before.
        if (playing && isPlayingPlaylist()) {
            showPause = true;
        }
        else {
            showPause = false;
        }
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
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
            pauseButton = (ImageButton) findViewById(R.id.pause);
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

    boolean isCached(String uri) {
        // A cache service and a non-empty URI are required. The answer depends only on whether a
        // file exists at the path the cache service maps the URI to.
        return cacheService != null && uri != null && uri.length() > 0 && new File(cacheService.getFilePath(uri)).exists();
    }

    void syncServicePlaylist(Playlist newPlaylist) {
        // With no list in the service, the new list is simply handed over. Otherwise the new list
        // inherits the service's player state. When called from the playlist receiver,
        // activity.playlist is already newPlaylist, so the sameAs test compares the service's list
        // with the new list; a service list that is not the same and does not match the new one is
        // left alone through the early return.
        if (audioService != null && newPlaylist != null) {
            Playlist currentList = audioService.getPlaylist();
            if (currentList != null) {
                Playlist.validate();
                if (!currentList.sameAs(playlist)) {
                    if (!currentList.matches(newPlaylist)) {
                        return;
                    }

                    // carry the current track over to the new list
                    int currentSlot = currentList.getCurrentIndex();
                    // The service's current index is kept only if that slot still holds the
                    // service's current item. Otherwise the item is searched in the new list,
                    // first by identity and then by URI. For example, if the old slot 4 no longer
                    // holds the playing item and that item's URI sits at 2 in the new list, index
                    // 2 is chosen; an index that is still -1 or invalid is not applied.
                    if (currentSlot == -1 || !AudioItem.isSame(currentList.getItem(currentSlot), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            currentSlot = newPlaylist.indexOf(currentItem);
                            if (currentSlot == -1) {
                                currentSlot = newPlaylist.indexOfUri(currentItem.getUri());
                            }
                        }
                        else {
                            currentSlot = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(currentSlot)) {
                        newPlaylist.setCurrentIndex(currentSlot);
                    }
                }
                newPlaylist.setPlayerState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.refresh();
        }
    }

    private String ringtoneTypeName(int ringtoneType) {
        String name;
        // Maps the three RingtoneManager types to display names. Any other value throws;
        // setRingtone and the context menu only ever pass these three.
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                name = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                name = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                name = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return name;
    }

    private void setTotalTime(String total) {
        if (totalTimeView == null) {
            // The view is looked up lazily, and a layout without it silently skips the update.
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(total);
        }
    }

    final void setCurrentTime(String current) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(current);
        }
    }

    final void setTrackTitle(String title) {
        // statusText is updated even when no title view exists, so the text still reaches
        // onSaveInstanceState and the receivers' no_track comparisons.
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    final RepeatMode getRepeatMode() {
        RepeatMode mode = null;
        SharedPreferences sharedPreferences = getSharedPreferences("com.weldenia.ghinwa2016.AudioActivity", MODE_PRIVATE);
        if (sharedPreferences != null) {
            // The stored name is parsed with valueOf, and OFF is used when no key is stored yet.
            // The fallbacks to the list, the service or OFF run only if the preferences object
            // itself is null.
            mode = RepeatMode.valueOf(sharedPreferences.getString("REPEAT_MODE", RepeatMode.OFF.name()));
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

    final PlaylistMode getPlaylistMode() {
        PlaylistMode mode = null;
        SharedPreferences sharedPreferences = getSharedPreferences("com.weldenia.ghinwa2016.AudioActivity", MODE_PRIVATE);
        if (sharedPreferences != null) {
            // The same scheme as getRepeatMode, with SEQUENTIAL as the default when no
            // PLAYLIST_MODE key is stored.
            mode = PlaylistMode.valueOf(sharedPreferences.getString("PLAYLIST_MODE", PlaylistMode.SEQUENTIAL.name()));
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

    // true when the service is playing this activity's playlist
    final boolean isPlayingPlaylist() {
        // False whenever the service or the playlist is null; otherwise the playlist's matches
        // test decides.
        return audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
    }

    void stopTimeBlink() {
        // Uses the same stop-then-show sequence as the Playing, Preparing and Stopped broadcasts.
        if (progressTimer != null && currentTimeView != null) {
            progressTimer.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    void startTimeBlink() {
        if (progressTimer != null) {
            progressTimer.start();
        }
    }

    void resetSeekBar() {
        // Stopped broadcasts use the same sequence: find the bar if needed, set it to 0, show
        // "0:00".
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }

    void updateIndicators() {
        updateShuffleIndicator(getPlaylistMode());
        updateRepeatIndicator(getRepeatMode());
    }

    private boolean hasPhoneService() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // A missing telephony service counts as having a phone. Only PHONE_TYPE_NONE returns
        // false, as on Wi-Fi-only devices.
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    final void updateSeekBar() {
        // The bar is found again on every call. It is enabled only while the service plays this
        // list. Its maximum is the service duration, and a position or duration of -1 shows 0 and
        // "0:00". While playing, progressUpdater is posted one second later, and the change
        // listener and buttons are refreshed on each call.
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isPlayingPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.hasTrack()) {
                    seekBar.setMax(audioService.getDuration());
                    // The title is taken from the service only when no title view is cached, for
                    // example after onStop or playTrackAt cleared it.
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int position = audioService.getPosition();
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTime(TimeFormatter.format(position));
                    }
                    else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                    int duration = audioService.getDuration();
                    if (duration != -1) {
                        setTotalTime(TimeFormatter.format(duration));
                    }
                    else {
                        setTotalTime("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                }
                else {
                    seekBar.setProgress(0);
                }
                seekBar.setOnSeekBarChangeListener(new SeekBarListener10(this));
                updatePlayPauseButtons(audioService.isPlaying());
            }
            else {
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * Each key is written in onSaveInstanceState and read in onCreate. Changing a value makes the
     * first restore after an update miss the state saved under the old key.
     */
    static final String BUNDLE_KEY_SHOWING_TRACK_INFO = "ShowingTrackInfo";
    static final String BUNDLE_KEY_LAST_BAD_HTML_7 = "LastBad7Html";
    static final String BUNDLE_KEY_REQUESTING_TRACK_INFO = "GettingTrackInfo";
    static final String BUNDLE_KEY_TRACK_INFO_TITLE = "TrackInfoTitle";
    static final String BUNDLE_KEY_TRACK_INFO_ALBUM = "TrackInfoAlbum";
    static final String BUNDLE_KEY_TRACK_INFO_ARTIST = "TrackInfoArtist";
    static final String BUNDLE_KEY_TRACK_INFO_YEAR = "TrackInfoYear";
    static final String BUNDLE_KEY_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
    static final String BUNDLE_KEY_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
    static final String BUNDLE_KEY_SCROLL_POSITION = "TrackInfoScrollY";
    static final String BUNDLE_KEY_PROGRESS_PENDING = "StartProgressWhenActionReady";
    static final String BUNDLE_KEY_NEED_REFRESH = "NeedRefreshAction";
    static final String BUNDLE_KEY_IS_PLAYLIST_EXPANDABLE = "PlaylistIsExpandable";
    static final String BUNDLE_KEY_STATUS_TEXT = "StatusText";
    /**
     * Context-menu group ids, one per action and all distinct. onContextItemSelected switches on
     * the group, while the item id carries the row.
     */
    private static final int MENU_GROUP_GET_TRACK_INFO = 6;
    private static final int MENU_GROUP_SET_RINGTONE = 1;
    private static final int MENU_GROUP_SET_NOTIFICATION = 2;
    private static final int MENU_GROUP_SET_ALARM = 3;
    private static final int MENU_GROUP_SHARE = 4;
    private static final int MENU_GROUP_PRECACHE = 11;
    private static final int MENU_GROUP_CACHE = 12;
    private static final int MENU_GROUP_CACHE_CANCEL = 13;
    private static final int MENU_GROUP_PLAY_NOW = 14;
    private static final int MENU_GROUP_START_PLAYING = 15;
    private static final int MENU_GROUP_PAUSE = 16;
    private static final int MENU_GROUP_STOP = 17;
    private static final int MENU_GROUP_FORCE_DOWNLOAD = 18;
    private static final int MENU_GROUP_DELETE_FROM_CACHE = 19;
    /**
     * Ids passed to showDialog and matched in onCreateDialog and onPrepareDialog; id 1 is not used
     * here.
     */
    private static final int DIALOG_ABOUT = 0;
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;

    // maximum age of a saved playlist
    private static final long ONE_DAY_MILLIS = 86400000L;

}
