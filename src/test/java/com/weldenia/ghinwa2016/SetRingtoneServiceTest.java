/*
 * Tests SetRingtoneService by starting it with an intent, as the app does, and then reading what
 * it left behind. The tests look at the media store entry of the copied track, the system setting
 * for the chosen sound type and the first broadcast the service sends. One test serves the track
 * from a loopback HTTP server. The other gives a local file that does not exist and expects only
 * the error broadcast.
 */
package com.weldenia.ghinwa2016;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;

import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.net.InetSocketAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** SetRingtoneService: the copy, the media store entry, the default sound and the answer. */
@RunWith(RobolectricTestRunner.class)
public class SetRingtoneServiceTest {

    /**
     * Puts the item, an empty folder and the RingtoneManager type into the intent, then has Device
     * run the started service, so its copy and its broadcast are done before start returns.
     */
    private static void start(Application app, AudioItem item, int type) {
        app.startService(new Intent(app, SetRingtoneService.class)
                .putExtra(SetRingtoneService.EXTRA_AUDIO_ITEM, item)
                .putExtra(SetRingtoneService.EXTRA_AUDIO_FOLDER, "")
                .putExtra(SetRingtoneService.EXTRA_RINGTONE_TYPE, type));
        Device.run();
    }

    @Test
    public void setsARemoteTrackAsAlarmSound() throws Exception {
        // The test later compares the copy with these exact bytes.
        byte[] track = {73, 68, 51, 4, 0};
        // Port 0 lets the system choose a free port; the URL reads the real one from the server's
        // address.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, track.length);
            exchange.getResponseBody().write(track);
            exchange.close();
        });
        server.start();
        Application app = RuntimeEnvironment.getApplication();
        // The last path segment, song.mp3, is the display name the entry is expected to have.
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/music/song.mp3";
        start(app, new AudioItem(url, "Song", "", StreamType.STREAM, null, null, null), RingtoneManager.TYPE_ALARM);
        // The server can stop here because start has already run the service's download.
        server.stop(0);

        // The default alarm sound names a media store entry in the alarms folder holding the track.
        ContentResolver resolver = app.getContentResolver();
        Uri alarm = Uri.parse(Settings.System.getString(resolver, Settings.System.ALARM_ALERT));
        try (Cursor entry = resolver.query(alarm, new String[] {MediaStore.MediaColumns.RELATIVE_PATH,
                MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.Audio.AudioColumns.IS_ALARM,
                MediaStore.Audio.AudioColumns.IS_RINGTONE}, null, null, null)) {
            entry.moveToFirst();
            assertEquals(Environment.DIRECTORY_ALARMS, entry.getString(0));
            assertEquals("song.mp3", entry.getString(1));
            // Only the flag for the chosen type is set: IS_ALARM is 1 and IS_RINGTONE is 0.
            assertEquals(1, entry.getInt(2));
            assertEquals(0, entry.getInt(3));
        }
        // Reading the entry's content proves the service copied the served bytes unchanged.
        try (InputStream copy = resolver.openInputStream(alarm)) {
            assertArrayEquals(track, copy.readAllBytes());
        }
        assertEquals(SetRingtoneService.BROADCAST_RINGTONE_SET, shadowOf(app).getBroadcastIntents().get(0).getAction());
    }

    @Test
    public void aTrackThatCannotBeCopiedIsReportedAsAnError() {
        Application app = RuntimeEnvironment.getApplication();
        start(app, new AudioItem("missing.mp3", "Missing", "", StreamType.LOCAL, null, null, null),
                RingtoneManager.TYPE_NOTIFICATION);
        // A failed copy leaves the notification sound unset, and the only broadcast checked is the
        // error.
        assertNull(Settings.System.getString(app.getContentResolver(), Settings.System.NOTIFICATION_SOUND));
        assertEquals(SetRingtoneService.BROADCAST_ERROR, shadowOf(app).getBroadcastIntents().get(0).getAction());
    }
}
