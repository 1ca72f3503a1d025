/*
 * Runs the whole app once under Robolectric and prints what it shows, rather than asserting
 * anything. It builds the launcher activity from the launch intent and prints each row of its
 * list. If a row is given, it taps that row and builds the activity that the tap started, after
 * registering the real AudioService for binding. The proxy system properties and the loopback
 * server are set up before the launch and are always cleared in the finally block.
 */
package com.weldenia.ghinwa2016;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Starts the app as the device would: the manifest's launcher activity, under Robolectric, with a
 * media player that plays any source and a loopback server that stands for the net (the HTTP proxy for
 * every URL, 127.0.0.1 included), answering each request with a one-episode podcast feed. Prints what the launcher shows and, given -Dopen=ROW, what the
 * screen of that row shows. Run: mvn -q test -Dtest=Start [-Dopen=1]
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        // Every data source reports 180000 ms of audio with no preparation delay, so the player
        // can play any URL.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180000, 0));
        HttpServer net = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // The server answers every path with the same feed, so the episode's URL also returns this
        // feed.
        net.createContext("/", exchange -> {
            byte[] feed = ("<rss><channel><title>Podcast</title><item><title>Episode</title>"
                    + "<enclosure url=\"http://127.0.0.1/episode.mp3\"/></item></channel></rss>").getBytes("UTF-8");
            exchange.sendResponseHeaders(200, feed.length);
            exchange.getResponseBody().write(feed);
            exchange.close();
        });
        net.start();
        // Setting http.nonProxyHosts to an empty value drops the JDK's default exemption for
        // localhost and 127.*, so even loopback URLs go through this server.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(net.getAddress().getPort()));
        System.setProperty("http.nonProxyHosts", "");
        try {
            Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            // setup() takes the activity through create, start and resume, and makes it visible.
            Activity launcher = Robolectric.buildActivity(
                    Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
            System.out.println(Device.describe(launcher));
            ListView list = launcher.findViewById(android.R.id.list);
            for (int row = 0; row < list.getCount(); row++) {
                System.out.println("row " + row + ": " + list.getItemAtPosition(row));
            }
            String open = System.getProperty("open");
            if (open != null) {
                // The tap uses no view and id 0; Integer.parseInt throws if the open value is not
                // a number.
                list.performItemClick(null, Integer.parseInt(open), 0);
                Intent next = shadowOf(launcher).getNextStartedActivity();
                if (next != null && next.getComponent() != null) {
                    // This registers the binding before the screen is built, so the screen binds
                    // to a real AudioService.
                    Device.serveBind(new Intent("com.weldenia.ghinwa2016.audio.action.START", null, launcher, AudioService.class));
                    Activity screen = Robolectric.buildActivity(
                            Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
                    // Device runs the work that the screen started, and the main looper is then
                    // idled so that posted callbacks run before the print.
                    Device.run();
                    shadowOf(Looper.getMainLooper()).idle();
                    System.out.println(Device.describe(screen));
                } else {
                    System.out.println("opened: " + next);
                }
            }
        } finally {
            // These clears restore the JVM-wide proxy settings, so tests that run later in the
            // same JVM reach the net directly.
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            System.clearProperty("http.nonProxyHosts");
            net.stop(0);
        }
    }
}
