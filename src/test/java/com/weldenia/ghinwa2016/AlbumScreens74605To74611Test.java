/*
 * Tests four album screens whose list holds two bundled tracks and a live stream as its third row.
 * A loopback HttpServer, made the JVM's HTTP proxy in setUp, answers every request with one status
 * line that the stream's info dialog displays. tearDown clears the proxy properties, stops the
 * server and resets the paused executor and the data-source transform. open launches a screen and
 * checks its class, and field reads a text view of the newest dialog. Together they let the single
 * test inspect track info for a bundled track and for the stream, then share.
 */
package com.weldenia.ghinwa2016;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * The album screens Audio74605, Audio74606, Audio74609 and Audio74611, each opened from the
 * launcher as a user would and played through the real AudioService: its tracks listed, a tapped
 * track played and shown, pause, next and the shuffle indicator, the context menu's track info (of
 * a bundled track and of the live stream) and share. A loopback server, as HTTP proxy, stands for
 * the live stream's server.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class AlbumScreens74605To74611Test {
    /**
     * Each row gives the launcher name, the class it must start, both bundled titles, the second
     * track's description and the stream's title.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> screens() {
        return Arrays.asList(new Object[][] {
                {"Audio74605", Audio74605.class, "Waves", "Tide", "A short tone at high tide", "Sea radio"},
                {"Audio74606", Audio74606.class, "Dune", "Oasis", "A short tone by the water", "Desert radio"},
                {"Audio74609", Audio74609.class, "Peak", "Valley", "A short tone down below", "Mountain radio"},
                {"Audio74611", Audio74611.class, "Spring", "Delta", "A short tone at the mouth", "River radio"},
        });
    }

    private final String name;
    private final Class<? extends Activity> screenClass;
    private final String first;
    private final String second;
    private final String secondDescription;
    private final String radio;
    private final PausedExecutorService executor = new PausedExecutorService();
    /**
     * Stopped in tearDown, after the proxy properties that point at its port are cleared.
     */
    private HttpServer net;

    public AlbumScreens74605To74611Test(String name, Class<? extends Activity> screenClass, String first, String second,
            String secondDescription, String radio) {
        this.name = name;
        this.screenClass = screenClass;
        this.first = first;
        this.second = second;
        this.secondDescription = secondDescription;
        this.radio = radio;
    }

    @Before
    public void setUp() throws IOException {
        // Prepared tracks last 180000 ms and are ready at once, and AsyncTask work waits in the
        // executor.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180000, 0));
        ShadowPausedAsyncTask.overrideExecutor(executor);
        net = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        net.createContext("/", exchange -> {
            // The assertions below expect this reply to be shown as 3 listeners, 5 unique and the
            // song Summit song.
            byte[] body = "<html><body>3,1,9,100,5,128,Summit song</body></html>".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        net.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(net.getAddress().getPort()));
        // Cleared so that loopback requests are not exempt from the proxy.
        System.setProperty("http.nonProxyHosts", "");
    }

    @After
    public void tearDown() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        System.clearProperty("http.nonProxyHosts");
        net.stop(0);
        executor.shutdownNow();
        DataSource.reset();
    }

    /** Opens the album from the launcher, which must start its screen class. */
    private ListActivity open() {
        ListActivity screen = User.open(name);
        // Comparing classes exactly fails if the launcher name starts any other activity,
        // subclasses included.
        assertEquals(screenClass, screen.getClass());
        return screen;
    }

    private static String field(int id) {
        // This always reads the latest dialog, so each call must follow the User.choose whose
        // dialog it checks.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    @Test
    public void listsPlaysPausesSkipsShufflesAndShowsInfoAndShares() {
        ListActivity screen = open();
        ListAdapter rows = screen.getListAdapter();
        // The three rows are the two bundled tracks and the stream.
        assertEquals(3, rows.getCount());
        assertEquals(first, ((AudioItem) rows.getItem(0)).getTitle());
        assertEquals(second, ((AudioItem) rows.getItem(1)).getTitle());

        // Playback starts at row 1, so goto current track selects 1 before any skip.
        screen.getListView().performItemClick(null, 1, 0);
        Device.run();
        AudioService service = Device.service(AudioService.class);
        assertEquals(PlayerState.Playing, service.getState());
        assertEquals(second, service.getCurrentItem().getTitle());
        assertEquals(second, User.text(screen, R.id.track_title));
        User.menu(screen, R.id.goto_current_track);
        assertEquals(1, screen.getListView().getSelectedItemPosition());
        assertEquals(0, ShadowToast.shownToastCount());

        User.click(screen, R.id.pause);
        assertEquals(PlayerState.Paused, service.getState());
        // Pausing brings the play button into view.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
        User.click(screen, R.id.next);
        assertEquals(PlayerState.Playing, service.getState());
        // Next from the second track moves to row 2, the stream, whose title is the radio name
        // from the parameter row.
        assertEquals(radio, User.text(screen, R.id.track_title));

        User.click(screen, R.id.indicator_shuffle_box);
        assertEquals(PlaylistMode.SHUFFLE, service.getPlaylistMode());
        assertEquals(R.drawable.ic_indicator_shuffle_on,
                shadowOf(((ImageView) screen.findViewById(R.id.indicator_shuffle)).getDrawable()).getCreatedFromResId());

        DataSource.setFileDescriptorTransform((fd, offset) -> "bundled track");
        ShadowMediaMetadataRetriever.addMetadata("bundled track", MediaMetadataRetriever.METADATA_KEY_ARTIST, "Ghinwa");
        // The pair 6, 1 opens the info for row 1, so the title and description are the second
        // track's.
        User.choose(screen, 6, 1, executor);
        assertEquals(second, field(R.id.title_text));
        assertEquals("Ghinwa", field(R.id.artist_text));
        assertEquals(secondDescription, field(R.id.description_text));

        // Robolectric prepares a dialog only when it creates it, so the live stream's info is asked
        // for on the screen opened again.
        User.choose(open(), 6, 2, executor);
        String lines = System.getProperty("line.separator");
        // With the system line separator written as n, the title is the stream name, a blank line
        // and the current song: Sea radio, n, n, Summit song.
        assertEquals(radio + lines + lines + "Summit song", field(R.id.title_text));
        assertTrue(field(R.id.shoutcast_text).startsWith("Online" + lines + "Listeners: 3 (5 unique)"));

        // Shares row 1 from the first screen; the text is only checked to contain the title, and
        // the full text is shown if the check fails.
        User.choose(screen, 4, 1, executor);
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT), share.getStringExtra(Intent.EXTRA_TEXT).contains(second));
    }
}
