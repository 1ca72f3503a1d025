/*
 * Tests the error and cancel paths of UrlInfoTask, StreamInfoTask and MetadataLoadTask against a
 * loopback HTTP server. AsyncTask work goes to a paused executor, so a test starts tasks and then
 * calls finish to run them and deliver their results. Every callback is appended to results in
 * order, and the tests compare that list. The server serves statisticsPage only at /7.html, so a
 * test controls the answer by setting that field or by stopping the server.
 */
package com.weldenia.ghinwa2016;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The track info tasks' error paths: a live stream server without statistics, and cancelling. */
@RunWith(RobolectricTestRunner.class)
public class TrackInfoTaskTest {
    /**
     * Holds background work until runAll; tearDown discards anything still queued.
     */
    private final PausedExecutorService executor = new PausedExecutorService();
    /**
     * Each callback adds its value here in order, so the assertions can check both which callbacks
     * ran and in what order.
     */
    private final List<Object> results = new ArrayList<>();
    private HttpServer server;
    /** What the stream's server answers for /7.html; null: it has no such page. */
    private volatile String statisticsPage;

    @Before
    public void setUp() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(executor);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Any other path, or a null statisticsPage, gets 404 with a length of -1, meaning no
            // body.
            boolean found = statisticsPage != null && "/7.html".equals(exchange.getRequestURI().getPath());
            byte[] page = found ? statisticsPage.getBytes("UTF-8") : new byte[0];
            exchange.sendResponseHeaders(found ? 200 : 404, found ? page.length : -1);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
        executor.shutdownNow();
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private void finish() {
        // This runs the background parts first, then the main looper, where onPostExecute delivers
        // the callbacks.
        executor.runAll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private TrackLoadListener statistics() {
        return new TrackLoadListener() {
            @Override
            public void onTrackLoaded(StreamMetadata metadata) {
                results.add(metadata);
            }

            @Override
            public void onError(String url, int code) {
                // An error is recorded as "code url", so one string equality checks both values.
                results.add(code + " " + url);
            }
        };
    }

    @Test
    public void aServerWithoutStatisticsGivesAnErrorAndNoMetadata() {
        // Each of the three runs adds two results, an error and then the shared empty metadata
        // instance. The first run gets 404, the second a page without statistics, and the third,
        // after the server has stopped, no connection at all.
        new UrlInfoTask(statistics()).execute(url("/stream/;"));
        finish();
        statisticsPage = "<html><body>Not found</body></html>";
        new UrlInfoTask(statistics()).execute(url("/stream/;"));
        finish();
        server.stop(0);
        new UrlInfoTask(statistics()).execute(url("/stream/;"));
        finish();
        // No page is -1, a page without the statistics -3 (the screens remember both), no answer -2.
        assertEquals(UrlInfoTask.ERROR_NO_PAGE + " " + url("/stream/;"), results.get(0));
        assertSame(StreamMetadata.empty(), results.get(1));
        assertEquals(UrlInfoTask.ERROR_BAD_PAGE + " " + url("/stream/;"), results.get(2));
        assertSame(StreamMetadata.empty(), results.get(3));
        assertEquals(UrlInfoTask.ERROR_IO + " " + url("/stream/;"), results.get(4));
        assertSame(StreamMetadata.empty(), results.get(5));
    }

    @Test
    public void aCancelledTaskDeliversNothing() {
        // Each task is cancelled before the executor runs anything, so none of them calls back.
        // The (Object) cast passes null as one vararg element rather than as the array.
        new MetadataLoadTask(results::add).execute((Object) null).cancel(true);
        new StreamInfoTask(results::add).execute(url("/track.mp3")).cancel(true);
        new UrlInfoTask(statistics()).execute(url("/stream/;")).cancel(true);
        finish();
        assertEquals(0, results.size());
    }
}
