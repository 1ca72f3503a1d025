/*
 * Tests two context-menu actions of Audio63261 under Robolectric: the track info dialog and
 * setting a track as a sound. The info dialog is tried for a bundled asset, a remote feed episode
 * and a live stream; the sound can be a ringtone, notification or alarm. The group id picks the
 * action (6 info, 1 ringtone, 2 notification, 3 alarm) and the item id picks the list row.
 * User.choose receives the paused executor so the queued background work runs. A loopback
 * HttpServer acts as the HTTP proxy for every URL, answering the statistics path with one
 * comma-separated line and any other path with a one-episode feed.
 */
package com.weldenia.ghinwa2016;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * Audio63261, opened from the launcher: a track's info dialog, and a track set as ringtone,
 * notification or alarm sound. A loopback server stands for the net (the HTTP proxy for every URL):
 * it answers the album's podcast feed and a live stream server's statistics page.
 */
@RunWith(RobolectricTestRunner.class)
public class Audio63261TrackInfoRingtoneTest {
    /**
     * The asset folder holding the bundled track; its morning.wav is compared byte for byte with
     * the stored sound.
     */
    private static final String FOLDER = "Audio63261/playlist_469901_499528_63261";
    private final PausedExecutorService executor = new PausedExecutorService();
    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer net;

    @Before
    public void setUp() throws IOException {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180000, 0));
        ShadowPausedAsyncTask.overrideExecutor(executor);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        net = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        net.createContext("/", exchange -> {
            // A request for /7.html gets the statistics line; any other path, the feed included,
            // gets the RSS text.
            byte[] body = ("/7.html".equals(exchange.getRequestURI().getPath())
                    ? "<html><body>3,1,9,100,5,128,Night song, live</body></html>"
                    : "<rss><channel><title>Podcast</title><item><title>Episode one</title>"
                    + "<enclosure url=\"http://127.0.0.1/Audio63261/episode.mp3\"/></item></channel></rss>").getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        net.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(net.getAddress().getPort()));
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

    /** A field of the track info dialog, or null when that section is hidden. */
    private static String field(int id) {
        // Looks in the newest dialog, so it must be called after the info dialog has been shown.
        TextView view = ShadowDialog.getLatestDialog().findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    @Test
    public void showsTheInfoOfABundledTrack() {
        DataSource.setFileDescriptorTransform((fd, offset) -> "bundled track");
        ShadowMediaMetadataRetriever.addMetadata("bundled track", MediaMetadataRetriever.METADATA_KEY_ARTIST, "Ghinwa");
        ShadowMediaMetadataRetriever.addMetadata("bundled track", MediaMetadataRetriever.METADATA_KEY_YEAR, "2016");
        User.choose(User.open("Audio63261"), 6, 0, executor);
        assertEquals("Morning song", field(R.id.title_text));
        assertEquals("Ghinwa", field(R.id.artist_text));
        // Sections with no value stay hidden, so field returns null for the album and the stream
        // statistics here.
        assertNull(field(R.id.album_text));
        assertEquals("2016", field(R.id.year_text));
        assertNull(field(R.id.shoutcast_text));
        assertEquals("A short tone in A", field(R.id.description_text));
    }

    @Test
    public void showsTheInfoOfARemoteFile() {
        // Metadata is registered for the data source built from the episode's URL with no headers,
        // so the retriever returns it for that URL.
        DataSource episode = DataSource.toDataSource("http://127.0.0.1/Audio63261/episode.mp3", new HashMap<>());
        ShadowMediaMetadataRetriever.addMetadata(episode, MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST, "Ghinwa");
        ShadowMediaMetadataRetriever.addMetadata(episode, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Evening podcast");
        // Row 2 is the feed episode, after the two bundled tracks.
        User.choose(User.open("Audio63261"), 6, 2, executor);
        assertEquals("Episode one", field(R.id.title_text));
        // Without a track artist the album artist stands in.
        assertEquals("Ghinwa", field(R.id.artist_text));
        assertEquals("Evening podcast", field(R.id.album_text));
        assertNull(field(R.id.year_text));
    }

    /** The album's saved playlist, as its manager loads it on opening, holding a live stream. */
    private void saveAPlaylistWithALiveStream() throws IOException {
        // The four arrays run in parallel, one entry per track: path, title, description and kind.
        // Row 1 therefore becomes a live stream titled Night radio.
        Playlist playlist = new PlaylistExpander(FOLDER, FOLDER).setOwner(Audio63261.class.getName())
                .addTracks(new String[] {"morning.wav", "http://127.0.0.1/Audio63261/live"},
                        new String[] {"Morning song", "Night radio"}, new String[] {"", "The album's radio"},
                        new String[] {"asset", "live"}).build();
        // Saved under the file name the screen loads, so the next User.open shows the live stream
        // at row 1.
        new PlaylistStore(playlist).save(app, "Audio63261_playlist.json");
    }

    @Test
    public void showsTheServerStatisticsOfALiveStream() throws IOException {
        saveAPlaylistWithALiveStream();
        User.choose(User.open("Audio63261"), 6, 1, executor);
        String lines = System.getProperty("line.separator");
        // The statistics line is read by position: 3 current listeners, 1 online, 9 peak, 100 max,
        // 5 unique and 128 kbps. The rest, commas included, is the song title, which is added to
        // the track title after a blank line.
        assertEquals("Night radio" + lines + lines + "Night song, live", field(R.id.title_text));
        assertEquals(String.join(lines, "Online", "Listeners: 3 (5 unique)", "Peak listeners: 9",
                "Max listeners: 100", "Bitrate: 128 kbps"), field(R.id.shoutcast_text));
        assertEquals("The album's radio", field(R.id.description_text));
    }

    @Test
    public void cancellingGettingTheInfoCancelsTheTask() {
        Audio63261 screen = User.open("Audio63261");
        RoboMenuItem item = new RoboMenuItem(0);
        item.setGroupId(6);
        screen.onContextItemSelected(item);
        // The progress dialog is showing while the info work waits on the executor.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog);
        progress.cancel();
        executor.runAll();
        Device.run();
        assertFalse(progress.isShowing());
        // After the cancel, running the queued work shows no info dialog, so the progress dialog
        // is still the latest.
        assertEquals(progress, ShadowDialog.getLatestDialog());
    }

    @Test
    public void turningTheScreenWhileGettingTheInfoShowsItWhileThePlaylistStillLoads() {
        Audio63261 screen = User.open("Audio63261");
        RoboMenuItem item = new RoboMenuItem(0);
        item.setGroupId(6);
        screen.onContextItemSelected(item);
        Bundle state = new Bundle();
        // The saved state goes to a new instance, as on rotation, before the queued info work has
        // run.
        screen.onSaveInstanceState(state);
        Audio63261 turned = Robolectric.buildActivity(Audio63261.class, screen.getIntent()).setup(state).get();
        // The device restores the open progress dialog (3) before the manager has loaded the
        // playlist; Robolectric keeps no managed dialogs, so the test shows it again.
        turned.showDialog(3);
        executor.runAll();
        Device.run();
        // Once the queued work and the device work run, the info reaches the new instance.
        assertEquals("Morning song", field(R.id.title_text));
    }

    /** The default sound named by a setting is a media store entry in folder holding the track. */
    private void assertDefault(String setting, String folder) throws IOException {
        ContentResolver resolver = app.getContentResolver();
        // The setting holds a media store URI. That row must have the expected relative path and
        // the display name morning.wav.
        Uri sound = Uri.parse(Settings.System.getString(resolver, setting));
        try (Cursor entry = resolver.query(sound, new String[] {MediaStore.MediaColumns.RELATIVE_PATH,
                MediaStore.MediaColumns.DISPLAY_NAME}, null, null, null)) {
            entry.moveToFirst();
            assertEquals(folder, entry.getString(0));
            assertEquals("morning.wav", entry.getString(1));
        }
        // The stored sound must be an exact copy of the asset.
        try (InputStream copy = resolver.openInputStream(sound); InputStream track = app.getAssets().open(FOLDER + "/morning.wav")) {
            assertArrayEquals(track.readAllBytes(), copy.readAllBytes());
        }
    }

    @Test
    public void setsATrackAsRingtone() throws IOException {
        // A GSM phone type lets the ringtone be set; the last test shows that a device without a
        // phone is refused.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                .setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
        User.choose(User.open("Audio63261"), 1, 0, executor);
        assertDefault(Settings.System.RINGTONE, Environment.DIRECTORY_RINGTONES);
    }

    @Test
    public void setsATrackAsNotificationSound() throws IOException {
        User.choose(User.open("Audio63261"), 2, 0, executor);
        assertDefault(Settings.System.NOTIFICATION_SOUND, Environment.DIRECTORY_NOTIFICATIONS);
    }

    @Test
    public void setsATrackAsAlarmSound() throws IOException {
        User.choose(User.open("Audio63261"), 3, 0, executor);
        assertDefault(Settings.System.ALARM_ALERT, Environment.DIRECTORY_ALARMS);
    }

    @Test
    public void refusesALiveStreamNoExternalStorageAndARingtoneWithoutPhone() throws IOException {
        saveAPlaylistWithALiveStream();
        Audio63261 screen = User.open("Audio63261");
        // Row 1 is the saved live stream. Each refusal is checked in turn by its toast text.
        User.choose(screen, 2, 1, executor);
        assertEquals("A live stream cannot be set as the notification sound", ShadowToast.getTextOfLatestToast());
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                .setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
        User.choose(screen, 1, 0, executor);
        assertEquals("This device has no phone to set a ringtone for", ShadowToast.getTextOfLatestToast());
        // With external storage unmounted, the alarm request is refused as well.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        User.choose(screen, 3, 0, executor);
        assertEquals("No external storage to set the alarm sound", ShadowToast.getTextOfLatestToast());
        // None of the refusals starts a service or writes the alarm setting.
        assertNull(shadowOf(app).getNextStartedService());
        assertNull(Settings.System.getString(app.getContentResolver(), Settings.System.ALARM_ALERT));
    }
}
