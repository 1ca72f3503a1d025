/*
 * Tests four album screens whose list holds two bundled tracks followed by one item read from a
 * feed fetched over HTTP. setUp starts a loopback HttpServer and makes it the JVM's HTTP proxy, so
 * the feed request reaches it whatever host it names. It also fixes media duration, holds
 * AsyncTask work and maps every descriptor-backed asset to one key, and tearDown undoes each of
 * these. The first test walks through playback and the context menu. The second saves a playlist
 * before opening, to show the info dialog using a track's saved fields when its file is absent.
 */
package com.weldenia.ghinwa2016;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListActivity;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * The album screens Audio63358, Audio63360, Audio63363 and Audio63368, each opened from the
 * launcher and playing its bundled tracks through the real AudioService. Each album's feed entry
 * (http://127.0.0.1/AudioNNNNN/feed.xml) is answered by a loopback server acting as the HTTP proxy.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class AlbumScreens63358To63368Test {
    /**
     * Each row holds the launcher name, both bundled titles and the first track's description.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> screens() {
        return Arrays.asList(new Object[][] {
            {"Audio63358", "Dawn song", "Noon song", "A short tone in C"},
            {"Audio63360", "Drizzle", "Storm", "A short tone in D"},
            {"Audio63363", "Tide song", "Shore song", "A short tone in F"},
            {"Audio63368", "North road", "South road", "A short tone in E"},
        });
    }

    private final String screen;
    private final String first;
    private final String second;
    private final String firstDescription;
    private final PausedExecutorService executor = new PausedExecutorService();
    /**
     * Created fresh in setUp and stopped in tearDown for every run.
     */
    private HttpServer net;

    public AlbumScreens63358To63368Test(String screen, String first, String second, String firstDescription) {
        this.screen = screen;
        this.first = first;
        this.second = second;
        this.firstDescription = firstDescription;
    }

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the system pick a free port, which is read back below for the proxy setting;
        // backlog 0 takes the default.
        net = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // The root context answers every path, so any request through the proxy gets this one-item
        // RSS feed. Its item title, Episode one, becomes the list's third row, and its enclosure
        // names this screen.
        net.createContext("/", exchange -> {
            byte[] body = ("<rss><channel><title>Podcast</title><item><title>Episode one</title><enclosure url=\"http://127.0.0.1/"
                    + screen + "/episode.mp3\"/></item></channel></rss>").getBytes("UTF-8");
            // The length sent is the byte count of the UTF-8 body, so the client reads exactly the
            // feed.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        net.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(net.getAddress().getPort()));
        // An empty exception list sends loopback hosts through the proxy too; the JDK's default
        // list would otherwise bypass them.
        System.setProperty("http.nonProxyHosts", "");
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180000, 0));
        ShadowPausedAsyncTask.overrideExecutor(executor);
        // Set before opening, so every descriptor-backed data source already maps to the same key
        // when the screen first loads.
        DataSource.setFileDescriptorTransform((fd, offset) -> "bundled track");
    }

    @After
    public void tearDown() {
        // Proxy properties are JVM-wide, so leaving them set would route other tests' HTTP
        // requests to a stopped server.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        System.clearProperty("http.nonProxyHosts");
        net.stop(0);
        executor.shutdownNow();
        DataSource.reset();
    }

    @Test
    public void listsPlaysPausesSkipsShufflesAndShowsAndSharesATrack() throws Exception {
        SherlockListActivity activity = User.open(screen);
        ListAdapter rows = activity.getListAdapter();
        assertEquals(first, ((AudioItem) rows.getItem(0)).getTitle());
        assertEquals(second, ((AudioItem) rows.getItem(1)).getTitle());
        // Position 2 is the feed's item, so the feed has been fetched by the time the adapter is
        // read.
        assertEquals("Episode one", ((AudioItem) rows.getItem(2)).getTitle());

        ListView list = activity.getListView();
        list.performItemClick(null, 0, 0);
        Device.run();
        AudioService service = Device.service(AudioService.class);
        assertEquals(PlayerState.Playing, service.getState());
        assertEquals(first, service.getCurrentItem().getTitle());
        assertEquals(first, User.text(activity, R.id.track_title));

        User.click(activity, R.id.pause);
        assertEquals(PlayerState.Paused, service.getState());
        User.click(activity, R.id.next);
        // Next from Paused leaves the service Playing the second track.
        assertEquals(PlayerState.Playing, service.getState());
        assertEquals(second, User.text(activity, R.id.track_title));
        User.menu(activity, R.id.goto_current_track);
        assertEquals(1, activity.getListView().getSelectedItemPosition());
        assertEquals(0, ShadowToast.shownToastCount());

        User.click(activity, R.id.indicator_shuffle_box);
        assertEquals(PlaylistMode.SHUFFLE, service.getPlaylistMode());
        assertEquals(R.drawable.ic_indicator_shuffle_on,
                shadowOf(((ImageView) activity.findViewById(R.id.indicator_shuffle)).getDrawable()).getCreatedFromResId());

        User.choose(activity, 6, 0, executor);
        assertEquals(first, ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title_text)).getText().toString());
        // The description comes from the parameter row, for example A short tone in C for the
        // first track of Audio63358.
        assertEquals(firstDescription,
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.description_text)).getText().toString());

        User.choose(activity, 4, 1, executor);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Listening to " + second, share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void showsATracksOwnInfoWhenItsFileIsNotBundled() throws Exception {
        // The album's saved playlist, as its manager loads it on opening, names a file the app lacks.
        String folder = screen + "/playlist_469901_499528_" + screen.substring(5);
        // Builds a one-track playlist for lost.wav, owned by the screen's fully qualified class
        // name.
        Playlist saved = new PlaylistExpander(folder, folder).setOwner("com.weldenia.ghinwa2016." + screen)
                .addTracks(new String[] {"lost.wav"}, new String[] {"Lost song"}, new String[] {"Not bundled"},
                        new String[] {"asset"}).build();
        // The file name follows the launcher name, for example Audio63360_playlist.json, and the
        // file must exist before User.open.
        new PlaylistStore(saved).save(RuntimeEnvironment.getApplication(), screen + "_playlist.json");

        // Row 0 is now the saved track, so its title and description can come only from the
        // playlist.
        User.choose(User.open(screen), 6, 0, executor);
        assertEquals("Lost song", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title_text)).getText().toString());
        assertEquals("Not bundled",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.description_text)).getText().toString());
    }
}
