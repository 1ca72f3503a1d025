/*
 * Runs one parameterized Robolectric test per album screen with two or three tracks. Each row
 * gives the screen class name, its track titles in list order and the first track's description.
 * The run checks the list rows, starts the second track, pauses and skips with the buttons, and
 * turns shuffle on. It then uses User.choose on the context menu to open the first track's info
 * dialog and share intent. Metadata for file-descriptor sources is keyed through DataSource's
 * transform, which tearDown undoes with DataSource.reset so it does not reach other tests.
 */
package com.weldenia.ghinwa2016;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.widget.ImageView;
import android.app.ListActivity;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Collection;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * The album screens Audio91937, Audio92023 and Audio92310, each opened from its launcher row and
 * playing its bundled tracks through the real AudioService.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class AlbumScreens91937To92310Test {
    /**
     * Background tasks wait here until run through this executor, which User.choose receives;
     * shutdownNow in tearDown drops whatever is left.
     */
    private final PausedExecutorService executor = new PausedExecutorService();
    private final String screen;
    private final String[] titles;
    private final String firstDescription;

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> screens() {
        return Arrays.asList(new Object[][] {
                {"Audio91937", new String[] {"Light rain", "Thunder", "Rain radio"}, "A short tone in E"},
                {"Audio92023", new String[] {"Meadow morning", "Bees", "Wind"}, "A short tone in G"},
                {"Audio92310", new String[] {"Forest walk", "Birds"}, "A short tone in G"},
        });
    }

    public AlbumScreens91937To92310Test(String screen, String[] titles, String firstDescription) {
        this.screen = screen;
        this.titles = titles;
        this.firstDescription = firstDescription;
    }

    @Before
    public void setUp() {
        // Each source reports 180000 ms and no preparation delay, so a tapped track plays at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180000, 0));
        ShadowPausedAsyncTask.overrideExecutor(executor);
    }

    @After
    public void tearDown() {
        executor.shutdownNow();
        DataSource.reset();
    }

    /**
     * Reads a TextView's text under any root. It is used both for the screen's decor view and for
     * the info dialog's root.
     */
    private static String text(View root, int view) {
        return ((TextView) root.findViewById(view)).getText().toString();
    }

    @Test
    public void playsItsTracksFromTheLauncherAndShowsAndSharesTrackInfo() {
        ListActivity activity = User.open(screen);
        assertEquals(screen, activity.getClass().getSimpleName());
        PlaylistAdapter rows = (PlaylistAdapter) activity.getListAdapter();
        assertEquals(titles.length, rows.getCount());
        for (int i = 0; i < titles.length; i++)
            assertEquals(titles[i], ((AudioItem) rows.getItem(i)).getTitle());

        // Position 1 starts the second track, so the later next step shows whether the album wraps
        // around.
        activity.getListView().performItemClick(null, 1, 0);
        Device.run();
        AudioService service = Device.service(AudioService.class);
        assertEquals(PlayerState.Playing, service.getState());
        assertEquals(titles[1], service.getCurrentItem().getTitle());
        assertEquals(titles[1], text(activity.getWindow().getDecorView(), R.id.track_title));
        User.menu(activity, R.id.goto_current_track);
        assertEquals(1, activity.getListView().getSelectedItemPosition());
        assertEquals(0, ShadowToast.shownToastCount());

        User.click(activity, R.id.pause);
        assertEquals(PlayerState.Paused, service.getState());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.play).getVisibility());
        User.click(activity, R.id.next);
        // The track after the second: the album's remote or live entry, or the first again.
        assertEquals(PlayerState.Playing, service.getState());
        // 2 % titles.length gives index 2 for three titles and index 0 for two, so for Audio92310
        // the title goes back to Forest walk.
        assertEquals(titles[2 % titles.length], text(activity.getWindow().getDecorView(), R.id.track_title));

        User.click(activity, R.id.indicator_shuffle_box);
        assertEquals(PlaylistMode.SHUFFLE, service.getPlaylistMode());
        assertEquals(R.drawable.ic_indicator_shuffle_on, shadowOf(((ImageView) activity.findViewById(R.id.indicator_shuffle))
                .getDrawable()).getCreatedFromResId());

        // Every source set from a file descriptor maps to the key "bundled track", so the artist
        // registered for that key reaches the info dialog.
        DataSource.setFileDescriptorTransform((fd, offset) -> "bundled track");
        ShadowMediaMetadataRetriever.addMetadata("bundled track", MediaMetadataRetriever.METADATA_KEY_ARTIST, "Ghinwa");
        User.choose(activity, 6, 0, executor);
        // The dialog's root is reached through its title view, so text() can read the other fields
        // from the same layout.
        View info = ShadowDialog.getLatestDialog().findViewById(R.id.title_text).getRootView();
        assertEquals(titles[0], text(info, R.id.title_text));
        assertEquals("Ghinwa", text(info, R.id.artist_text));
        assertEquals(firstDescription, text(info, R.id.description_text));

        // Group 4 on row 0 shares the first track, not the one now playing.
        User.choose(activity, 4, 0, executor);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Listening to " + titles[0], share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
