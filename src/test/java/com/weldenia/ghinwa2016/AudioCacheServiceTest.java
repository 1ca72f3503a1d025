/*
 * Drives AudioCacheService the way a screen does. Each test starts the service with an action
 * intent that carries a FROM_URI extra, Device.run delivers it, and a receiver registered in setUp
 * collects the AudioCache broadcasts into heard for the assertions. A loopback HttpServer stands
 * in for the network, with one path per kind of answer: an audio track, an HTML page under an mp3
 * name, and a 404. requests counts hits on the track path only, so a test can tell a cache hit
 * from a refetch.
 */
package com.weldenia.ghinwa2016;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The cache service's job as a screen drives it: its intents in, AudioCache broadcasts out. */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
    /**
     * Prefix shared by every extra the service reads and writes; key names are appended to it, as
     * in EXTRA + "TO_PATH".
     */
    private static final String EXTRA = "com.weldenia.ghinwa2016.extra.";
    /**
     * Body the server returns for audio paths; downloaded files are compared against it byte for
     * byte.
     */
    private static final byte[] TRACK = "ID3 a short track".getBytes();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every broadcast the receiver saw, in delivery order; last() reads the newest, and an empty
     * list means the service sent nothing.
     */
    private final List<Intent> heard = new ArrayList<>();
    /**
     * Counts /track.mp3 hits only; it is atomic because the handlers run on the server's threads,
     * not the test thread.
     */
    private final AtomicInteger requests = new AtomicInteger();
    private HttpServer server;
    private String base;

    @Before
    public void setUp() throws Exception {
        // Runs AsyncTask work inline on the calling thread, so a download finishes before
        // Device.run returns and the asserts see its result; tearDown resets it.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Port 0 lets the system choose a free port, which is read back into base once the server
        // has started.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/track.mp3", exchange -> {
            requests.incrementAndGet();
            exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
            exchange.sendResponseHeaders(200, TRACK.length);
            exchange.getResponseBody().write(TRACK);
            exchange.close();
        });
        server.createContext("/page.mp3", exchange -> {
            // Same bytes as the track but declared as HTML, so only the content type separates
            // this refusal from a success.
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            exchange.sendResponseHeaders(200, TRACK.length);
            exchange.getResponseBody().write(TRACK);
            exchange.close();
        });
        server.createContext("/gone.mp3", exchange -> {
            // Length -1 sends headers with no body at all.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        IntentFilter filter = new IntentFilter();
        // Each action is a full name under the AudioCache.broadcast prefix; an action left out
        // here would never reach heard.
        for (String action : new String[] {"DOWNLOADED", "ALREADY_IN_CACHE", "DELETED", "SAVED", "LOADED", "ERROR"}) {
            filter.addAction("com.weldenia.ghinwa2016.AudioCache.broadcast." + action);
        }
        // Lets broadcasts that carry CATEGORY_DEFAULT match, since every category an intent
        // carries must appear in the filter.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent);
            }
        }, filter);
    }

    @After
    public void tearDown() {
        server.stop(0);
        ShadowPausedAsyncTask.reset();
    }

    /**
     * Queues the action intent, then lets Device deliver it and drain the loopers, so on return
     * the broadcasts it caused are already in heard; uri may be null for the cache-wide actions.
     */
    private void send(String action, String uri) {
        app.startService(new Intent("com.weldenia.ghinwa2016.AudioCache.action." + action, null, app,
                AudioCacheService.class).putExtra(EXTRA + "FROM_URI", uri));
        Device.run();
    }

    private Intent last() {
        return heard.get(heard.size() - 1);
    }

    /**
     * The last dot-separated part of the action, e.g.
     * "com.weldenia.ghinwa2016.AudioCache.broadcast.DOWNLOADED" gives "DOWNLOADED".
     */
    private static String suffix(Intent intent) {
        return intent.getAction().substring(intent.getAction().lastIndexOf('.') + 1);
    }

    @Test
    public void downloadsTrackIntoCacheDeletesItAndSavesAndLoadsTheMap() throws Exception {
        String uri = base + "/track.mp3";
        // The same instance Device.run hands the intents to, so its state reflects every send.
        AudioCacheService service = Device.service(AudioCacheService.class);

        send("DOWNLOAD", uri);
        assertEquals("DOWNLOADED", suffix(last()));
        String path = last().getStringExtra(EXTRA + "TO_PATH");
        // The downloaded file must sit directly in the "audio" folder of the app's cache
        // directory.
        assertEquals(new File(app.getCacheDir(), "audio").getPath(), new File(path).getParent());
        assertArrayEquals(TRACK, Files.readAllBytes(new File(path).toPath()));
        assertTrue(service.getCacheItem(uri).isDownloaded());
        assertEquals(CacheState.DOWNLOADED, service.getCacheItem(uri).getState());

        send("DOWNLOAD", uri);
        assertEquals("ALREADY_IN_CACHE", suffix(last()));
        // Still one request after the second DOWNLOAD: the cached copy answered it without
        // reaching the server.
        assertEquals(1, requests.get());
        assertEquals(CacheState.READY, service.getStatus(uri));

        // The map is saved while the entry still exists, so the later LOAD_CACHE can restore it.
        send("SAVE_CACHE", null);
        assertEquals("SAVED", suffix(last()));

        send("DELETE", uri);
        assertEquals("DELETED", suffix(last()));
        assertFalse(new File(path).exists());
        assertFalse(service.isInCache(uri));

        // Reloading the saved map brings the entry back with its old path, even though DELETE
        // removed the file; only the map entry is checked here.
        send("LOAD_CACHE", null);
        assertEquals("LOADED", suffix(last()));
        assertEquals("com.weldenia.ghinwa2016_cache.dat", last().getStringExtra(EXTRA + "FILENAME"));
        assertTrue(service.isInCache(uri));
        assertEquals(path, service.getFilePath(uri));
    }

    @Test
    public void noConnectionDownloadsNothing() {
        // Reports the active network as a disconnected Wi-Fi one.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        String uri = base + "/track.mp3";

        send("DOWNLOAD", uri);

        // No request, no broadcast and no entry: the download is dropped before anything starts.
        assertEquals(0, requests.get());
        assertTrue(heard.isEmpty());
        assertFalse(Device.service(AudioCacheService.class).containsItem(uri));
    }

    @Test
    public void htmlAnswerAndFailedRequestAreRefusedAsErrors() {
        AudioCacheService service = Device.service(AudioCacheService.class);
        // Both paths must fail the same way; only the expected error text differs.
        for (String name : new String[] {"/page.mp3", "/gone.mp3"}) {
            String uri = base + name;

            send("DOWNLOAD", uri);

            assertEquals("ERROR", suffix(last()));
            assertEquals(uri, last().getStringExtra(EXTRA + "FILE"));
            // The message must name the cause: "text/html" for the page and "404" for the missing
            // file.
            assertTrue(last().getStringExtra(EXTRA + "ERROR_MESSAGE"),
                    last().getStringExtra(EXTRA + "ERROR_MESSAGE").contains(name.equals("/page.mp3") ? "text/html" : "404"));
            assertEquals(CacheState.ERROR, service.getStatus(uri));
            assertFalse(service.isInCache(uri));
            // getFilePath still answers for a failed uri, and no file may exist at that path.
            assertFalse(new File(service.getFilePath(uri)).exists());
        }
    }

    @Test
    public void cancelStopsDownloadAndLeavesNoFile() {
        FileDownloader downloader = Device.service(FileDownloader.class);
        String uri = base + "/slow.mp3";
        // Added during the test, after setUp. The handler declares twice TRACK.length but sends
        // one copy first, so the client is still reading when the cancel comes.
        server.createContext("/slow.mp3", exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
            exchange.sendResponseHeaders(200, 2 * TRACK.length);
            OutputStream body = exchange.getResponseBody();
            body.write(TRACK);
            body.flush();
            // The screen's cancel, which the device delivers while the download runs.
            downloader.onStartCommand(new Intent(FileDownloader.ACTION_CANCEL, null, app, FileDownloader.class)
                    .putExtra(EXTRA + "FROM_URI", uri), 0, 2);
            // The second half is sent after the cancel so that the download is still unfinished
            // when the cancel arrives.
            body.write(TRACK);
            exchange.close();
        });
        AudioCacheService service = Device.service(AudioCacheService.class);

        send("DOWNLOAD", uri);

        assertEquals(CacheState.CANCELLED, service.getStatus(uri));
        assertFalse(service.isInCache(uri));
        // No file whose name contains "slow" may remain in the audio folder; a partial file would
        // count.
        assertEquals(0, new File(app.getCacheDir(), "audio").list((dir, name) -> name.contains("slow")).length);
    }
}
