/*
 * Plays a three-track playlist through the real AudioService the way the screens do. setUp binds
 * to it through Device.serveBind and hands it a bundled asset, a remote file and a live stream;
 * the tests then send the service's own action strings through command. Robolectric's
 * ShadowMediaPlayer stands in for the device's player, and time moves only when the main looper is
 * idled, so wait and endTrack advance it by exact amounts. Broadcasts are collected into
 * broadcasts and looked up by action with last. The order in setUp matters: the create listener
 * and receiver must exist before binding, and service is set only after the looper idles.
 */
package com.weldenia.ghinwa2016;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
    /**
     * Titles of the three tracks in order; playing() returns one of them while a track plays.
     */
    private static final String[] TITLES = { "Bundled", "Remote", "Live" };

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Intent> broadcasts = new ArrayList<>();
    private AudioService service;
    private Playlist playlist;
    /**
     * The newest MediaPlayer the service created, kept so that a test can fire its error listener.
     */
    private MediaPlayer player;

    @Before
    public void bindAndHandOverPlaylist() {
        // The device's player: every source is a 10 s track, ready 100 ms after prepareAsync.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 100));
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player = mediaPlayer);
        IntentFilter filter = new IntentFilter("com.weldenia.ghinwa2016.broadcast.STATE_CHANGED");
        filter.addAction("com.weldenia.ghinwa2016.broadcast.POSITION_CHANGED");
        filter.addAction("com.weldenia.ghinwa2016.broadcast.NOW_PLAYING_TEXT_CHANGED");
        filter.addAction("com.weldenia.ghinwa2016.broadcast.TRACK_CHANGED");
        filter.addAction("com.weldenia.ghinwa2016.broadcast.ERROR");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, filter);

        // Bound as the screens bind it; the binder's getService() is the service.
        Intent bind = new Intent("com.weldenia.ghinwa2016.audio.action.START", null, app, AudioService.class);
        bind.putExtra("com.weldenia.ghinwa2016.extra.PLAYER_TYPE", 0);
        // Must come before bindService, so that the shadow already knows which binder to hand this
        // intent's connection.
        Device.serveBind(bind);
        app.bindService(bind, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service = (AudioService) ((ServiceBinder) binder).getService();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        // The connection callback is posted to the main looper; idling the looper runs
        // onServiceConnected and sets service.
        shadowOf(Looper.getMainLooper()).idle();

        // The types asset, remote and live go with the three sources in order; every description
        // is empty.
        playlist = new PlaylistExpander("AudioServiceTest", "tracks").addTracks(
                new String[] { "silence.mp3", "http://127.0.0.1/remote.mp3", "http://127.0.0.1/live" }, TITLES,
                new String[] { "", "", "" }, new String[] { "asset", "remote", "live" }).build();
        service.setPlaylist(playlist);
        service.refresh();
    }

    /**
     * Starts the service with one of its action strings, delivers it through Device.run, then
     * advances 100 ms so a freshly prepared track is ready; a negative trackIndex leaves the
     * TRACK_INDEX extra out.
     */
    private void command(String action, int trackIndex) {
        Intent intent = new Intent(action, null, app, AudioService.class);
        if (trackIndex >= 0)
            intent.putExtra("com.weldenia.ghinwa2016.extra.TRACK_INDEX", trackIndex);
        app.startService(intent);
        Device.run();
        wait(100);
    }

    private static void wait(int ms) {
        // Advances the main looper's clock by ms and runs whatever falls due in that time,
        // including player callbacks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The playing track runs to its end and whatever follows it gets ready. */
    private static void endTrack() {
        // 10000 ms of track plus 100 ms for the next one to prepare, matching the media info set
        // in setUp.
        wait(10000 + 100);
    }

    private String playing() {
        // The now-playing text while playing, otherwise the state's name, such as "Stopped".
        return service.isPlaying() ? service.getNowPlayingText() : service.getState().name();
    }

    private Intent last(String action) {
        // Idles first so pending broadcasts are delivered, then returns the newest one with that
        // action, or null if there is none.
        shadowOf(Looper.getMainLooper()).idle();
        Intent found = null;
        for (Intent intent : broadcasts)
            if (intent.getAction().equals("com.weldenia.ghinwa2016.broadcast." + action))
                found = intent;
        return found;
    }

    @Test
    public void boundServicePlaysPausesSkipsAndStopsThePlaylist() {
        assertTrue(service.isIdle());
        command(service.getPlayAction(), 0);
        assertEquals(PlayerState.Playing, service.getState());
        assertEquals("Bundled", service.getNowPlayingText());
        assertEquals("Bundled", last("NOW_PLAYING_TEXT_CHANGED").getStringExtra("com.weldenia.ghinwa2016.extra.NOW_PLAYING_TEXT"));
        assertEquals("Playing", last("STATE_CHANGED").getStringExtra("com.weldenia.ghinwa2016.extra.STATE"));
        // 10000 comes from the media info provider, not from the asset itself.
        assertEquals(10000, service.getDuration());

        // seekTo is called on the bound service directly, not by intent; -1 is only the fallback
        // when the extra is missing.
        service.seekTo(4000);
        assertEquals(4000, last("POSITION_CHANGED").getIntExtra("com.weldenia.ghinwa2016.extra.SEEK_POSITION", -1));
        command(service.getPauseAction(), -1);
        assertTrue(service.isPaused());
        // Pausing keeps the position where the seek left it.
        assertEquals(4000, service.getPosition());
        command(service.getPlayAction(), 0);
        assertEquals("Bundled", playing());
        // At least 4000, because 100 ms of playback passed after resuming.
        assertTrue(service.getPosition() >= 4000);

        command(service.getNextAction(), -1);
        assertEquals("Remote", playing());
        // Track 1 is the remote one, so it counts as streaming.
        assertTrue(service.isStreaming());
        command(service.getPlayAction(), 2);
        assertEquals("Live", playing());
        command(service.getPreviousAction(), -1);
        assertEquals("Remote", playing());

        command(service.getStopAction(), -1);
        assertEquals(PlayerState.Stopped, service.getState());
        assertEquals("Stopped", last("STATE_CHANGED").getStringExtra("com.weldenia.ghinwa2016.extra.STATE"));
        // After stop, the text falls back to the no_track string.
        assertEquals(app.getString(R.string.no_track), service.getNowPlayingText());
    }

    @Test
    public void trackEndAndListEndFollowTheRepeatMode() {
        // Per repeat mode: what plays after track 0 ends, then after the last track ends.
        Object[][] expected = {
                { RepeatMode.OFF, "Remote", "Stopped" },
                { RepeatMode.ONE_TRACK, "Bundled", "Live" },
                { RepeatMode.ALL_TRACKS, "Remote", "Bundled" } };
        // Rows run in sequence on the same service without a restart, so each row begins from
        // whatever state the previous row left.
        for (Object[] row : expected) {
            service.setRepeatMode((RepeatMode) row[0]);
            command(service.getPlayAction(), 0);
            endTrack();
            assertEquals(row[0] + " after a track", row[1], playing());
            command(service.getPlayAction(), 2);
            endTrack();
            assertEquals(row[0] + " after the list", row[2], playing());
        }
    }

    @Test
    public void shufflePlaysEveryTrackOnceInThePlaylistsOrder() {
        // Shuffle switched on while track 1 plays, as the screens do it.
        command(service.getPlayAction(), 1);
        playlist.setPlaylistMode(PlaylistMode.SHUFFLE);
        playlist.shuffle();
        Set<String> heard = new HashSet<>();
        heard.add(playing());
        for (int i = 1; i < TITLES.length; i++) {
            endTrack();
            // After each track ends, the title must match what the shuffled playlist reports as
            // current, so the service follows the playlist's order instead of choosing its own.
            assertEquals(playlist.getCurrentItem().getTitle(), playing());
            heard.add(playing());
        }
        // Three distinct titles were heard: no track repeated and none was skipped.
        assertEquals(TITLES.length, heard.size());
        endTrack();
        // After the third track ends, nothing more plays.
        assertEquals("Stopped", playing());
    }

    @Test
    public void nextAfterTheLastAndPreviousBeforeTheFirstWrapAround() {
        command(service.getPlayAction(), 2);
        command(service.getNextAction(), -1);
        // next from the last track goes to the first, and previous from the first goes back to the
        // last.
        assertEquals("Bundled", playing());
        command(service.getPreviousAction(), -1);
        assertEquals("Live", playing());
    }

    @Test
    public void unplayableSourcesBroadcastAnErrorAndStop() {
        // A bundled track that is not there.
        Playlist missing = new PlaylistExpander("AudioServiceTest", "tracks").addTracks(new String[] { "missing.mp3" },
                new String[] { "Missing" }, new String[] { "" }, new String[] { "asset" }).build();
        service.setPlaylist(missing);
        service.refresh();
        command(service.getPlayAction(), 0);
        assertEquals(PlayerState.Stopped, service.getState());
        assertEquals(app.getString(R.string.unable_to_play_track, "Missing"),
                last("ERROR").getStringExtra("com.weldenia.ghinwa2016.extra.ERROR_MESSAGE"));

        // A stream the device's player gives up on while playing.
        service.setPlaylist(playlist);
        command(service.getPlayAction(), 2);
        // Cleared so that last("ERROR") can only find the broadcast caused by the error below.
        broadcasts.clear();
        // Fires the error listener of the player created for the live track, with the codes the
        // platform uses for an I/O failure.
        shadowOf(player).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        assertEquals(PlayerState.Stopped, service.getState());
        assertEquals(app.getString(R.string.unable_to_play_track, "Live"),
                last("ERROR").getStringExtra("com.weldenia.ghinwa2016.extra.ERROR_MESSAGE"));
    }
}
