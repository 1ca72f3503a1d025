/*
 * Reads a track's tags on a background thread and hands the result to a TrackInfoListener on the
 * main thread. doInBackground copies the execute arguments into an AssetFileDescriptor array, and
 * extractMetadata reads title, artist, album, year, duration and genre from the first one into a
 * TrackInfo through MetadataBuilder. A null first descriptor or a read that throws a
 * RuntimeException yields TrackInfo.empty() instead. Once cancelled the task delivers nothing:
 * onCancelled drops the listener and onPostExecute also checks isCancelled.
 */
package com.weldenia.ghinwa2016;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.FileDescriptor;
import java.util.Arrays;

public final class MetadataLoadTask extends AsyncTask
        implements TrackInfoTask
{
    /**
     * Not final because onCancelled sets it to null to stop delivery.
     */
    private TrackInfoListener listener;

    public MetadataLoadTask(TrackInfoListener listener)
    {
        this.listener = listener;
    }

    /**
     * Only element 0 is read, so extra descriptors are ignored; execute must be given at least one
     * argument, or reading element 0 throws ArrayIndexOutOfBoundsException.
     */
    private static TrackInfo extractMetadata(AssetFileDescriptor... assetFileDescriptors)
    {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        if (assetFileDescriptors[0] != null)
        {
            try
            {
                AssetFileDescriptor fileDescriptor = assetFileDescriptors[0];
                FileDescriptor fileDescriptor1 = fileDescriptor.getFileDescriptor();
                long startOffset = fileDescriptor.getStartOffset();
                long length = fileDescriptor.getLength();

                // Offset and length limit reading to the descriptor's own region, which matters
                // for assets stored inside the APK, where the file descriptor spans the whole
                // package file.
                retriever.setDataSource(fileDescriptor1, startOffset, length);

                MetadataBuilder builder = new MetadataBuilder();
                String title = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
                builder = builder.title(title);

                // fall back to the album artist when no track artist is set
                String artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
                if (artist == null)
                {
                    artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST);
                }
                builder = builder.artist(artist);

                // extractMetadata returns null for a key the file lacks; such nulls go to the
                // builder unchanged, and duration is the string of milliseconds the retriever
                // reports.
                builder = builder.album(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM));
                builder = builder.year(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR));
                builder = builder.duration(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                builder = builder.genre(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE));

                TrackInfo info = builder.build();

                return info;
            }
            catch (IllegalArgumentException e)
            {
                e.printStackTrace();
            }
            catch (RuntimeException e)
            {
                e.printStackTrace();
            }
            finally
            {
                // release runs on the success path too, after the return value is computed, and
                // its IOException is only printed.
                try { retriever.release(); } catch (java.io.IOException e) { e.printStackTrace(); }
            }
        }
        TrackInfo defaultInfo = TrackInfo.empty();

        return defaultInfo;
    }

    @Override
    protected final void onCancelled()
    {
        // Once the task is cancelled, AsyncTask calls onCancelled instead of onPostExecute on the
        // main thread; clearing the listener also guards any later call.
        listener = null;
    }

    @Override
    protected final void onPostExecute(Object obj)
    {
        TrackInfo trackInfo = (TrackInfo)obj;
        
        if (isCancelled() || listener == null)
        {
            return;
        }
        listener.onTrackInfo(trackInfo);
    }

    @Override
    protected final Object doInBackground(Object[] aobj)
    {
        // execute(descriptor) hands over an Object[], so the descriptors are copied into an
        // AssetFileDescriptor[] rather than cast.
        return extractMetadata(Arrays.copyOf(aobj, aobj.length, AssetFileDescriptor[].class));
    }
}
