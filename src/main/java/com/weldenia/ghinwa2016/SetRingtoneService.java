/*
 * Handles each intent on IntentService's worker thread, one at a time. It opens the track as an
 * input stream and inserts a media store row flagged for the chosen sound type. Then it copies the
 * bytes into the public folder for that type and passes the row's URI to RingtoneManager as the
 * new default. From Android Q on, the media store creates the file and supplies the stream; before
 * that the file is written directly and its path is recorded in DATA.
 */
package com.weldenia.ghinwa2016;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Copies a track (a bundled asset, else the file its URL names) to the public ringtone,
 * notification or alarm folder as a media store entry and makes it the default sound of that type.
 * Answers with a RINGTONE_SET or ERROR broadcast.
 */
public class SetRingtoneService extends IntentService {
    static final String EXTRA_AUDIO_ITEM = "com.weldenia.ghinwa2016.SetRingtoneService.AUDIO_ITEM";
    static final String EXTRA_AUDIO_FOLDER = "com.weldenia.ghinwa2016.SetRingtoneService.AUDIO_FOLDER";
    /** RingtoneManager.TYPE_RINGTONE, TYPE_NOTIFICATION or TYPE_ALARM. */
    static final String EXTRA_RINGTONE_TYPE = "com.weldenia.ghinwa2016.SetRingtoneService.RINGTONE_TYPE";
    static final String BROADCAST_RINGTONE_SET = "com.weldenia.ghinwa2016.SetRingtoneService.RINGTONE_SET";
    static final String BROADCAST_ERROR = "com.weldenia.ghinwa2016.SetRingtoneService.ERROR";

    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AudioItem item = intent.getParcelableExtra(EXTRA_AUDIO_ITEM);
        String folder = intent.getStringExtra(EXTRA_AUDIO_FOLDER);
        // Defaults to a ringtone when the extra is missing. Any value other than notification or
        // alarm goes to the ringtones folder.
        int type = intent.getIntExtra(EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
        String broadcast = BROADCAST_RINGTONE_SET;
        String uri = item.getUri();
        // The text after the last '/' becomes the file name and the source of its extension;
        // "sounds/bell.mp3" gives "bell.mp3", and a URI without '/' is used whole.
        String name = uri.substring(uri.lastIndexOf('/') + 1);
        String directory = type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS
                : type == RingtoneManager.TYPE_ALARM ? Environment.DIRECTORY_ALARMS
                : Environment.DIRECTORY_RINGTONES;
        // An asset path is prefixed by folder only when folder is non-empty: folder "audio" and
        // uri "x.mp3" open "audio/x.mp3". try-with-resources closes the input on every path.
        try (InputStream in = item.isAsset()
                    ? getAssets().open(folder != null && folder.length() > 0 ? folder + "/" + uri : uri)
                    : new URL(uri).openStream()) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.TITLE, item.getTitle());
            values.put(MediaStore.MediaColumns.MIME_TYPE,
                    MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(name)));
            values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
            values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
            values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
            values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
            Uri ringtone;
            OutputStream out;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // The media store makes the file in the public folder and hands out a stream to it.
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, directory);
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
                ringtone = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
                out = getContentResolver().openOutputStream(ringtone);
            } else {
                // An existing file with the same name in the public folder is overwritten.
                File file = new File(Environment.getExternalStoragePublicDirectory(directory), name);
                // The result of mkdirs is ignored; if the folder cannot exist, FileOutputStream
                // throws an IOException and the ERROR broadcast is sent.
                file.getParentFile().mkdirs();
                out = new FileOutputStream(file);
                values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
                ringtone = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            }
            try {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            } finally {
                // The output is closed before the default is set, so the sound points at a
                // complete file.
                out.close();
            }
            RingtoneManager.setActualDefaultRingtoneUri(this, type, ringtone);
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            broadcast = BROADCAST_ERROR;
        }
        // Exactly one broadcast per intent, with no extras.
        sendBroadcast(new Intent(broadcast));
    }
}
