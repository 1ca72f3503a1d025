/*
 * Drives the Audio63261 screen through Robolectric against the real AudioService. It covers
 * opening and refreshing the podcast feed, the playback controls, the seek bar and time display,
 * shuffle and repeat, sharing, and the menu's navigation items. A loopback HttpServer serves the
 * feed, and the JVM's HTTP proxy properties send every http request to it, so it sees the feed
 * URL's own path. The served text is read from the feed field at request time, which lets a test
 * change the feed before asking for a refresh. Menus are built on demand from the screen's create
 * and prepare callbacks, and items are chosen through onOptionsItemSelected.
 */
package com.weldenia.ghinwa2016;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.view.Menu;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/**
 * The album screen Audio63261, opened from the launcher and playing through the real AudioService.
 * Its feed entry (http://127.0.0.1/Audio63261/feed.xml) is answered by a loopback server acting as
 * the HTTP proxy.
 */
@RunWith(RobolectricTestRunner.class)
public class Audio63261Test {
    /**
     * Started before each test on a free loopback port and stopped after it.
     */
    private HttpServer server;
    /**
     * Read by the handler on every request, so reassigning it changes what the next fetch returns.
     */
    private String feed = feed("Episode one");

    /**
     * Builds an RSS channel with one item per episode, with spaces in the enclosure file name
     * swapped for underscores: "Episode one" gives Episode_one.mp3, which the context-menu share
     * text later checks.
     */
    private static String feed(String... episodes) {
        StringBuilder rss = new StringBuilder("<rss><channel><title>Evening podcast</title>");
        for (String episode : episodes) {
            rss.append("<item><title>").append(episode).append("</title><enclosure url=\"http://127.0.0.1/Audio63261/")
                    .append(episode.replace(' ', '_')).append(".mp3\"/></item>");
        }
        return rss.append("</channel></rss>").toString();
    }

    @Before
    public void serveTheFeed() throws IOException {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180000, 0));
        // Port 0 lets the system pick a free port, which is read back below for the proxy port.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/Audio63261/feed.xml", exchange -> {
            byte[] body = feed.getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // With these properties, Java's URL connections send every http request to the loopback
        // server. An empty nonProxyHosts stops the loopback host from being exempt, as it is by
        // default.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        System.setProperty("http.nonProxyHosts", "");
    }

    @After
    public void stopServing() {
        // Cleared so the proxy settings do not outlive this server and reach other tests.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        System.clearProperty("http.nonProxyHosts");
        server.stop(0);
    }

    /**
     * Runs create and then prepare on a fresh menu, so checked items and the share provider match
     * the screen's current modes, as the checks after reopening rely on.
     */
    private static Menu menu(Audio63261 screen) {
        Menu menu = new MenuBuilder(screen);
        screen.onCreateOptionsMenu(menu);
        screen.onPrepareOptionsMenu(menu);
        return menu;
    }

    /**
     * Chooses the item and then calls Device.run before the caller asserts the service's state.
     */
    private static void select(Audio63261 screen, int item) {
        screen.onOptionsItemSelected(menu(screen).findItem(item));
        Device.run();
    }

    private static int drawable(Audio63261 screen, int view) {
        return shadowOf(((ImageView) screen.findViewById(view)).getDrawable()).getCreatedFromResId();
    }

    private static AudioService service() {
        return Device.service(AudioService.class);
    }

    @Test
    public void opensWithItsTracksAndBackgroundAndRefreshesItsFeed() {
        Audio63261 screen = User.open("Audio63261");

        assertEquals("Evening songs", screen.getTitle());
        assertEquals(R.drawable.audio63261_background_image, drawable(screen, R.id.background_image));
        PlaylistAdapter rows = (PlaylistAdapter) screen.getListAdapter();
        // Two bundled tracks plus the one feed episode, with the episode at row 2.
        assertEquals(3, rows.getCount());
        assertEquals("Morning song", ((AudioItem) rows.getItem(0)).getTitle());
        assertEquals("Episode one", ((AudioItem) rows.getItem(2)).getTitle());

        Menu menu = menu(screen);
        assertNotNull(menu.findItem(R.id.refresh));
        // With a second episode in the served feed, the refresh grows the list from 3 to 4, with
        // the new episode last.
        feed = feed("Episode one", "Episode two");
        screen.onOptionsItemSelected(menu.findItem(R.id.refresh));
        Device.run();
        assertEquals(4, screen.getListAdapter().getCount());
        assertEquals("Episode two", ((AudioItem) screen.getListAdapter().getItem(3)).getTitle());
    }

    @Test
    public void playsATappedTrackAndPausesResumesSkipsAndStops() {
        Audio63261 screen = User.open("Audio63261");
        screen.getListView().performItemClick(null, 0, 0);
        Device.run();
        assertEquals(PlayerState.Playing, service().getState());
        assertEquals("Morning song", User.text(screen, R.id.track_title));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.pause).getVisibility());

        User.click(screen, R.id.pause);
        assertEquals(PlayerState.Paused, service().getState());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
        User.click(screen, R.id.play);
        assertEquals(PlayerState.Playing, service().getState());
        assertEquals("Morning song", User.text(screen, R.id.track_title));

        User.click(screen, R.id.next);
        assertEquals("Evening song", User.text(screen, R.id.track_title));
        User.click(screen, R.id.prev);
        assertEquals("Morning song", User.text(screen, R.id.track_title));

        // Stop is a menu item; after it, the title is empty and the play button is shown.
        select(screen, R.id.stop);
        assertEquals(PlayerState.Stopped, service().getState());
        assertEquals("", User.text(screen, R.id.track_title));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
    }

    @Test
    public void seekBarAndTimesFollowTheServiceAndTheTimeBlinksWhilePaused() {
        Audio63261 screen = User.open("Audio63261");
        screen.getListView().performItemClick(null, 1, 0);
        Device.run();
        SeekBar seekBar = (SeekBar) screen.findViewById(R.id.seekbar);
        // The maximum is the 180000 ms length from the media info provider, shown as 3:00.
        assertEquals(180000, seekBar.getMax());
        assertEquals("3:00", User.text(screen, R.id.time_total));

        // After five seconds of main-looper time, progress is at least 4000 ms and never ahead of
        // the service's position.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Updated once a second from the service's position.
        assertTrue(seekBar.getProgress() >= 4000 && seekBar.getProgress() <= service().getPosition());
        assertEquals(TimeFormatter.format(seekBar.getProgress()), User.text(screen, R.id.time_current));

        // Calls the listener directly as a user drag (fromUser true) to 90000 ms; the service
        // seeks there and the time reads 1:30.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 90000, true);
        Device.run();
        assertEquals(90000, service().getPosition());
        assertEquals("1:30", User.text(screen, R.id.time_current));

        User.click(screen, R.id.pause);
        View time = screen.findViewById(R.id.time_current);
        // While paused, the time alternates every 500 ms, first hidden and then shown; pressing
        // play leaves it shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.INVISIBLE, time.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.VISIBLE, time.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        User.click(screen, R.id.play);
        assertEquals(View.VISIBLE, time.getVisibility());
    }

    @Test
    public void shuffleAndRepeatFromTheBoxesAndTheMenuAreShownAndKept() {
        Audio63261 screen = User.open("Audio63261");
        screen.getListView().performItemClick(null, 0, 0);
        Device.run();

        // The shuffle box turns shuffle on with a toast, and the repeat box then moves to
        // repeating one track.
        User.click(screen, R.id.indicator_shuffle_box);
        assertEquals(R.drawable.ic_indicator_shuffle_on, drawable(screen, R.id.indicator_shuffle));
        assertEquals(PlaylistMode.SHUFFLE, service().getPlaylistMode());
        assertEquals("Shuffle is on", ShadowToast.getTextOfLatestToast());
        User.click(screen, R.id.indicator_repeat_box);
        assertEquals(R.drawable.ic_indicator_repeat_one, drawable(screen, R.id.indicator_repeat));
        assertEquals(RepeatMode.ONE_TRACK, service().getRepeatMode());

        // The menu items set the same modes the boxes show, ending with repeat all and shuffle on.
        select(screen, R.id.repeat_mode_all);
        assertEquals(R.drawable.ic_indicator_repeat_all, drawable(screen, R.id.indicator_repeat));
        assertEquals(RepeatMode.ALL_TRACKS, service().getRepeatMode());
        select(screen, R.id.shuffle_mode_off);
        assertEquals(R.drawable.ic_indicator_shuffle_off, drawable(screen, R.id.indicator_shuffle));
        select(screen, R.id.shuffle_mode_on);

        // A second opening shows these modes in both the indicator icons and the checked menu
        // items.
        Audio63261 again = User.open("Audio63261");
        assertEquals(R.drawable.ic_indicator_shuffle_on, drawable(again, R.id.indicator_shuffle));
        assertEquals(R.drawable.ic_indicator_repeat_all, drawable(again, R.id.indicator_repeat));
        Menu menu = menu(again);
        assertTrue(menu.findItem(R.id.shuffle_mode_on).isChecked());
        assertTrue(menu.findItem(R.id.repeat_mode_all).isChecked());
    }

    @Test
    public void sharesFromTheActionBarAndTheContextMenu() {
        Audio63261 screen = User.open("Audio63261");
        screen.getListView().performItemClick(null, 1, 0);
        Device.run();

        Menu menu = menu(screen);
        assertTrue(menu.findItem(R.id.share).getActionProvider() instanceof com.actionbarsherlock.widget.ShareActionProvider);
        // Choosing the share item starts a send intent naming the playing track, row 1.
        screen.onOptionsItemSelected(menu.findItem(R.id.share));
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Listening to Evening song", share.getStringExtra(Intent.EXTRA_TEXT));

        // Context group 4 with item 2 shares the feed episode, whose text adds the channel title
        // and the enclosure URL.
        RoboMenuItem shareRow = new RoboMenuItem(2);
        shareRow.setGroupId(4);
        screen.onContextItemSelected(shareRow);
        assertEquals("Listening to Episode one (Evening podcast) http://127.0.0.1/Audio63261/Episode_one.mp3",
                shadowOf(screen).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void goesToTheCurrentTrackShowsAboutAndGoesHome() {
        Audio63261 screen = User.open("Audio63261");
        // With nothing playing, the item only shows a toast. Once a track plays it selects that
        // row without another toast, so the count stays 1.
        select(screen, R.id.goto_current_track);
        assertEquals("No current track", ShadowToast.getTextOfLatestToast());
        screen.getListView().performItemClick(null, 1, 1);
        Device.run();
        select(screen, R.id.goto_current_track);
        assertEquals(1, screen.getListView().getSelectedItemPosition());
        assertEquals(1, ShadowToast.shownToastCount());

        select(screen, R.id.about);
        assertEquals("About Ghinwa 2016", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        // The home item is added to a fresh menu under android.R.id.home and leads to the
        // Dashboard activity.
        screen.onOptionsItemSelected(new MenuBuilder(screen).add(0, android.R.id.home, 0, "Home"));
        assertEquals(Dashboard.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
