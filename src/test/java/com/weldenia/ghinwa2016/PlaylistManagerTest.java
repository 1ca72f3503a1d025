/*
 * Drives Audio91937_PlaylistManager, and for LOAD every other screen's manager, by starting it
 * with action intents through Device.run and reading the last broadcast the application sent. The
 * resources a screen passes by id come from the TrackArrays shadow, so the feed entry can carry
 * the loopback server's port, which is known only after setUp starts the server. The manager's
 * current playlist is static, so setUp clears it and each test sets the shell it expects EXPAND to
 * fill. Files written by SAVE live in the app's files directory, where the tests read or edit them
 * directly.
 */
package com.weldenia.ghinwa2016;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.res.Resources;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowResources;

/**
 * A screen's side of the playlist manager: LOAD, EXPAND and SAVE requests to Audio91937's manager,
 * answered by broadcast, with podcast feeds served on a loopback HTTP server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlaylistManagerTest.TrackArrays.class)
public class PlaylistManagerTest {

    /** A screen's four track arrays, under ids of their own, since the feed URL has the server's port. */
    @Implements(Resources.class)
    public static class TrackArrays extends ShadowResources {
        /**
         * Shared by every Resources instance; set replaces the four entries.
         */
        static final Map<Integer, String[]> arrays = new HashMap<>();

        @Implementation
        protected String[] getStringArray(int id) {
            String[] array = arrays.get(id);
            // An id with no entry fails the way a missing resource does, instead of returning
            // null.
            if (array == null)
                throw new Resources.NotFoundException("array " + id);
            return array;
        }

        /**
         * Titles and descriptions stay fixed; only the files and types change between tests.
         */
        static void set(String[] files, String[] types) {
            arrays.put(FILES, files);
            arrays.put(TITLES, new String[] { "One", "Feed", "Radio" });
            arrays.put(DESCRIPTIONS, new String[] { "first", "podcast", "live" });
            arrays.put(TYPES, types);
        }
    }

    /**
     * The ids handed to the manager in the EXPAND extras; they serve only as keys into arrays.
     */
    static final int FILES = 0x7f990001, TITLES = 0x7f990002, DESCRIPTIONS = 0x7f990003, TYPES = 0x7f990004;
    /**
     * Prefix of the manager's actions and broadcasts, as in MANAGER + "broadcast.PLAYLIST_SAVED".
     */
    static final String MANAGER = "com.weldenia.ghinwa2016.Audio91937.PlaylistManager.";
    static final String EXTRA = "com.weldenia.ghinwa2016.PlaylistManager.extra.";
    static final String FILE = "Audio91937_playlist.json";
    /**
     * Two items: the first carries title, description, author, date and an audio enclosure, the
     * second only a title and an enclosure.
     */
    static final String FEED = "<?xml version=\"1.0\"?><rss version=\"2.0\"><channel><title>Ghinwa casts</title>"
            + "<item><title>Episode 1</title><description>first</description><author>G</author>"
            + "<pubDate>Tue, 15 Dec 2026 20:00:00 GMT</pubDate><enclosure url=\"http://127.0.0.1/e1.mp3\" type=\"audio/mpeg\"/></item>"
            + "<item><title>Episode 2</title><enclosure url=\"http://127.0.0.1/e2.mp3\" type=\"audio/mpeg\"/></item>"
            + "</channel></rss>";

    Application app;
    HttpServer server;
    String feedUrl;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Serves FEED as UTF-8 with its exact length; try-with-resources closes the body, which
        // ends the exchange.
        server.createContext("/feed.xml", exchange -> {
            byte[] body = FEED.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        feedUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/feed.xml";
        // The feed URL exists only once the server has a port, which is why the arrays are set
        // here.
        TrackArrays.set(new String[] { "one.mp3", feedUrl, "http://127.0.0.1/live" },
                new String[] { "asset", "feed", "live" });
        // Clears the static playlist an earlier test may have left behind.
        Audio91937_PlaylistManager.setCurrentPlaylist(null);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /** The shell a screen hands over before EXPAND. */
    Playlist shell() {
        // The ALL_TRACKS repeat mode set here must survive expansion.
        return new PlaylistExpander(app).setName("Audio91937/playlist_469901_499528_91937")
                .setSource(PlaylistSource.AUTOMATIC).setRepeatMode(RepeatMode.ALL_TRACKS)
                .setOwner("com.weldenia.ghinwa2016.Audio91937").build();
    }

    Intent request(String action) {
        return new Intent(MANAGER + "action." + action, null, app, Audio91937_PlaylistManager.class);
    }

    Intent expand() {
        // Passes resource ids, not the arrays; the manager reads them back through Resources,
        // which TrackArrays answers.
        return request("EXPAND").putExtra(EXTRA + "FILES_RES_ID", FILES).putExtra(EXTRA + "TITLES_RES_ID", TITLES)
                .putExtra(EXTRA + "DESCRIPTIONS_RES_ID", DESCRIPTIONS).putExtra(EXTRA + "TRACK_TYPES_RES_ID", TYPES);
    }

    /** Sends the requests as a screen does and returns the last broadcast answer. */
    Intent send(Intent... requests) {
        // All requests are queued before Device.run, so they are handled in order in one pass; the
        // returned answer is the newest of all broadcasts the application has sent, and the call
        // throws if none was sent.
        for (Intent request : requests)
            app.startService(request);
        Device.run();
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        return broadcasts.get(broadcasts.size() - 1);
    }

    Intent load(long maxAge) {
        // 86400000 ms is 24 × 3600000, one day, the bound the age test probes with 23 and 25
        // hours.
        return request("LOAD").putExtra(EXTRA + "FILENAME", FILE).putExtra(EXTRA + "MAX_AGE_MILLISECS", maxAge);
    }

    @Test
    public void expandBuildsThePlaylistWithTheFeedsItemsFetched() {
        Audio91937_PlaylistManager.setCurrentPlaylist(shell());
        Intent answer = send(expand());

        assertEquals(MANAGER + "broadcast.PLAYLIST_EXPANDED", answer.getAction());
        assertEquals("Audio91937/playlist_469901_499528_91937", answer.getStringExtra(EXTRA + "PLAYLIST_ID"));
        assertEquals(PlaylistStatus.EXPANDED, Audio91937_PlaylistManager.getStoredStatus(app));
        Playlist playlist = Audio91937_PlaylistManager.getCurrentPlaylist();
        // Three array entries become four tracks: the asset, two episodes from the feed, and the
        // live stream.
        assertEquals(4, playlist.size());
        assertEquals(RepeatMode.ALL_TRACKS, playlist.getRepeatMode());
        assertEquals("one.mp3", playlist.getUri(0));
        assertEquals(true, playlist.getItem(0).isAsset());
        AudioItem episode = playlist.getItem(1);
        assertEquals("http://127.0.0.1/e1.mp3", episode.getUri());
        // The title, the author, the channel title and the year of the item's date, joined with
        // spaces.
        assertEquals("Episode 1 G Ghinwa casts 2026", episode.getTitle() + " " + episode.getArtist() + " " + episode.getAlbum() + " " + episode.getYear());
        assertEquals(true, episode.isDownloadable());
        assertEquals("Episode 2", playlist.getItem(2).getTitle());
        assertEquals(true, playlist.getItem(3).getMediaType().isLiveStream());
    }

    @Test
    public void saveWritesAFileThatLoadReadsBack() {
        Audio91937_PlaylistManager.setCurrentPlaylist(shell());
        send(expand());
        Playlist saved = Audio91937_PlaylistManager.getCurrentPlaylist();
        // Index, mode and order are all changed before SAVE, so the load must restore each of
        // them.
        saved.setCurrentIndex(2);
        saved.setPlaylistMode(PlaylistMode.SHUFFLE);
        saved.shuffle();

        Intent answer = send(request("SAVE").putExtra(EXTRA + "FILENAME", FILE));
        assertEquals(MANAGER + "broadcast.PLAYLIST_SAVED", answer.getAction());
        assertEquals(PlaylistStatus.SAVED, Audio91937_PlaylistManager.getStoredStatus(app));

        // Cleared so that the playlist read back can only come from the file.
        Audio91937_PlaylistManager.setCurrentPlaylist(null);
        answer = send(load(86400000L));
        assertEquals(MANAGER + "broadcast.PLAYLIST_LOADED", answer.getAction());
        assertEquals(PlaylistStatus.FRESH, Audio91937_PlaylistManager.getStoredStatus(app));
        Playlist loaded = Audio91937_PlaylistManager.getCurrentPlaylist();
        // matches and hasSameOrder together check the items and their shuffled order.
        assertEquals(true, loaded.matches(saved));
        assertEquals(true, loaded.hasSameOrder(saved));
        assertEquals(2, loaded.getCurrentIndex());
        assertEquals(PlaylistMode.SHUFFLE, loaded.getPlaylistMode());
        assertEquals(saved.getFolder(), loaded.getFolder());
        assertEquals("Ghinwa casts", loaded.getItem(1).getAlbum());
    }

    @Test
    public void loadTellsFreshFromStaleByAgeAndNotFound() throws Exception {
        // Nothing has been saved yet, so the status is NOT_FOUND.
        Intent answer = send(load(86400000L));
        assertEquals(MANAGER + "broadcast.PLAYLIST_NOT_LOADED", answer.getAction());
        assertEquals("NOT_FOUND", answer.getStringExtra(EXTRA + "STATUS"));

        Audio91937_PlaylistManager.setCurrentPlaylist(shell());
        send(expand(), request("SAVE").putExtra(EXTRA + "FILENAME", FILE));
        File file = new File(app.getFilesDir(), FILE);
        String json = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        // The saved JSON is kept, and only its timestamp is rewritten to give the file an age.
        long hour = 3600000L, now = System.currentTimeMillis();

        // 23 hours old is within the one-day limit, so the load succeeds.
        Files.write(file.toPath(), json.replaceFirst("\"timestamp\":\\d+", "\"timestamp\":" + (now - 23 * hour)).getBytes(StandardCharsets.UTF_8));
        assertEquals(MANAGER + "broadcast.PLAYLIST_LOADED", send(load(86400000L)).getAction());

        // 25 hours old exceeds the limit, so the answer is STALE.
        Files.write(file.toPath(), json.replaceFirst("\"timestamp\":\\d+", "\"timestamp\":" + (now - 25 * hour)).getBytes(StandardCharsets.UTF_8));
        answer = send(load(86400000L));
        assertEquals(MANAGER + "broadcast.PLAYLIST_NOT_LOADED", answer.getAction());
        assertEquals("STALE", answer.getStringExtra(EXTRA + "STATUS"));
        // A maximum age of 0 turns the check off, as a screen asks when it must not refetch.
        assertEquals(MANAGER + "broadcast.PLAYLIST_LOADED", send(load(0L)).getAction());
    }

    @Test
    public void aFailedFetchAnswersErrorExpanding() {
        // The server has no gone.xml context, so this feed fetch fails.
        TrackArrays.set(new String[] { "one.mp3", feedUrl.replace("feed.xml", "gone.xml"), "http://127.0.0.1/live" },
                new String[] { "asset", "feed", "live" });
        Playlist shell = shell();
        Audio91937_PlaylistManager.setCurrentPlaylist(shell);
        Intent answer = send(expand());

        assertEquals(MANAGER + "broadcast.ERROR", answer.getAction());
        assertEquals("ERROR_EXPANDING", answer.getStringExtra(EXTRA + "STATUS"));
        // The shell is still current: a failed expand replaces nothing.
        assertSame(shell, Audio91937_PlaylistManager.getCurrentPlaylist());
    }

    @Test
    public void cancelDuringAFetchDropsTheExpandedPlaylist() {
        // The handler sends CANCEL before it answers, so the cancel arrives while the fetch is
        // still in progress.
        server.createContext("/slow.xml", exchange -> {
            // The screen's CANCEL reaches the manager on its main thread while the feed is fetched.
            Device.service(Audio91937_PlaylistManager.class).onStartCommand(request("CANCEL"), 0, 2);
            byte[] body = FEED.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            } catch (java.io.IOException dropped) {
            }
        });
        TrackArrays.set(new String[] { "one.mp3", feedUrl.replace("feed.xml", "slow.xml"), "http://127.0.0.1/live" },
                new String[] { "asset", "feed", "live" });
        Playlist shell = shell();
        Audio91937_PlaylistManager.setCurrentPlaylist(shell);
        Intent answer = send(expand());

        assertEquals(MANAGER + "broadcast.ERROR", answer.getAction());
        assertEquals("CANCELLED_EXPANDING", answer.getStringExtra(EXTRA + "STATUS"));
        // The same shell instance is returned, because the expanded result is dropped instead of
        // stored.
        assertSame(shell, Audio91937_PlaylistManager.getCurrentPlaylist());
    }

    @Test
    public void everyScreensManagerAnswersItsScreensLoadAndAFailedLoad() throws Exception {
        // Each screen number names a manager class Audio<number>_PlaylistManager and a file
        // Audio<number>_playlist.json.
        String[] screens = { "63245", "63251", "63253", "63254", "63256", "63260", "63261", "63263", "63353",
                "63358", "63360", "63363", "63368", "74605", "74606", "74609", "74611", "74615", "77429", "85977",
                "85978", "85991", "85992", "85993", "85994", "91937", "92023", "92310" };
        for (String screen : screens) {
            String manager = "com.weldenia.ghinwa2016.Audio" + screen + ".PlaylistManager.";
            Intent request = new Intent(manager + "action.LOAD").setClassName(app, "com.weldenia.ghinwa2016.Audio" + screen + "_PlaylistManager")
                    .putExtra(EXTRA + "FILENAME", "Audio" + screen + "_playlist.json");
            Intent answer = send(request);
            assertEquals(screen, manager + "broadcast.PLAYLIST_NOT_LOADED", answer.getAction());
            assertEquals(screen, "NOT_FOUND", answer.getStringExtra(EXTRA + "STATUS"));
            // The manifest must declare each manager, so the package manager can resolve the
            // request.
            assertNotNull(screen, app.getPackageManager().resolveService(request, 0));
            // A damaged file fails the load: the error is stored and sent, not a load still running.
            Files.write(new File(app.getFilesDir(), "Audio" + screen + "_playlist.json").toPath(), "{".getBytes(StandardCharsets.UTF_8));
            answer = send(request);
            assertEquals(screen, manager + "broadcast.PLAYLIST_NOT_LOADED", answer.getAction());
            assertEquals(screen, "ERROR_LOADING", answer.getStringExtra(EXTRA + "STATUS"));
        }
    }
}
