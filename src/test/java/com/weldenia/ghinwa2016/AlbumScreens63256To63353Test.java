/*
 * For each of four album screens, runs one combined test: list the two bundled tracks, play the
 * first, pause, skip, jump to the current row, shuffle, then open the first track's info and share
 * the second through User.choose. The parameters supply the launcher name, the album title and
 * both track titles. setUp fixes media duration and holds AsyncTask work in an executor that
 * User.choose is given, and tearDown clears that static state.
 */
package com.weldenia.ghinwa2016;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListActivity;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * The album screens Audio63256, Audio63260, Audio63263 and Audio63353, each opened from the
 * launcher and playing through the real AudioService.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class AlbumScreens63256To63353Test {
    /**
     * Runs are labelled with the launcher name from the first column.
     */
    @Parameters(name = "{0}")
    public static List<Object[]> screens() {
        return Arrays.asList(new Object[][] {
            {"Audio63256", "Night songs", "Night song", "Midnight song"},
            {"Audio63260", "Brook songs", "Rain song", "Storm song"},
            {"Audio63263", "Sea songs", "Sea song", "Tide song"},
            {"Audio63353", "Desert songs", "Desert song", "Dune song"},
        });
    }

    private final String screenClass;
    private final String title;
    private final String first;
    private final String second;
    /**
     * Holds every AsyncTask the screen starts; it is passed to User.choose for the context-menu
     * steps.
     */
    private final PausedExecutorService executor = new PausedExecutorService();

    public AlbumScreens63256To63353Test(String screenClass, String title, String first, String second) {
        this.screenClass = screenClass;
        this.title = title;
        this.first = first;
        this.second = second;
    }

    @Before
    public void setUp() {
        // Each prepared track lasts 180000 ms and is ready with no delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180000, 0));
        ShadowPausedAsyncTask.overrideExecutor(executor);
    }

    @After
    public void tearDown() {
        // The paused executor and the data-source transform are both static, so they are reset
        // after each run.
        executor.shutdownNow();
        DataSource.reset();
    }

    @Test
    public void listsPlaysPausesSkipsShufflesAndShowsAndSharesATrack() {
        SherlockListActivity screen = User.open(screenClass);
        AudioService service = Device.service(AudioService.class);
        assertEquals(title, screen.getTitle());
        ListAdapter rows = screen.getListAdapter();
        assertEquals(2, rows.getCount());
        assertEquals(first, ((AudioItem) rows.getItem(0)).getTitle());
        assertEquals(second, ((AudioItem) rows.getItem(1)).getTitle());

        // Tapping position 0, followed by Device.run, must leave the service Playing the first
        // track and the screen showing its title.
        screen.getListView().performItemClick(null, 0, 0);
        Device.run();
        assertEquals(PlayerState.Playing, service.getState());
        assertEquals(first, service.getCurrentItem().getTitle());
        assertEquals(first, User.text(screen, R.id.track_title));

        User.click(screen, R.id.pause);
        assertEquals(PlayerState.Paused, service.getState());
        User.click(screen, R.id.next);
        assertEquals(second, service.getCurrentItem().getTitle());
        assertEquals(second, User.text(screen, R.id.track_title));
        // After next, goto current track selects row 1 and raises no toast.
        User.menu(screen, R.id.goto_current_track);
        assertEquals(1, screen.getListView().getSelectedItemPosition());
        assertEquals(0, ShadowToast.shownToastCount());

        User.click(screen, R.id.indicator_shuffle_box);
        assertEquals(PlaylistMode.SHUFFLE, service.getPlaylistMode());
        assertEquals(R.drawable.ic_indicator_shuffle_on,
                shadowOf(((ImageView) screen.findViewById(R.id.indicator_shuffle)).getDrawable()).getCreatedFromResId());

        // This is set only now, so the playback steps above run without the transform; from here,
        // every descriptor-backed asset maps to the key that carries the artist metadata.
        DataSource.setFileDescriptorTransform((fd, offset) -> "bundled track");
        ShadowMediaMetadataRetriever.addMetadata("bundled track", MediaMetadataRetriever.METADATA_KEY_ARTIST, "Ghinwa");
        // The assertions show that this call, with 6 and 0, opens the info dialog for the first
        // row.
        User.choose(screen, 6, 0, executor);
        assertEquals(first, ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title_text)).getText().toString());
        assertEquals("Ghinwa", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.artist_text)).getText().toString());

        // With 4 and 1, the call shares the second row, as the intent text of Listening to plus
        // its title shows.
        User.choose(screen, 4, 1, executor);
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Listening to " + second, share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
