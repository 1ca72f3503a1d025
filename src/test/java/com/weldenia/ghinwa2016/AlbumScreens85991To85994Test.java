/*
 * Runs one parameterized Robolectric test per album screen, with each row of screens() giving the
 * screen class name, its title, its two track titles and the second track's description. Each run
 * opens the screen and starts the first track from the list. It then drives pause, play and next
 * through the on-screen buttons, opens the info dialog and the share intent from the context menu,
 * and switches shuffle on. Background tasks queue on a paused executor and run only when the test
 * calls runAll, so the info dialog can appear only after that call.
 */
package com.weldenia.ghinwa2016;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * The album screens Audio85991 to Audio85994, each opened from the launcher and playing its two
 * bundled tracks through the real AudioService.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class AlbumScreens85991To85994Test {
    /**
     * The name pattern labels each run with its first column, the screen class name, e.g.
     * Audio85993.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> screens() {
        return Arrays.asList(new Object[][] {
            {"Audio85991", "Dawn songs", "Dawn tune", "Dawn air", "A slow tone at sunrise"},
            {"Audio85992", "Noon songs", "Noon tune", "Noon air", "A warm short tone"},
            {"Audio85993", "Dusk songs", "Dusk tune", "Dusk air", "A soft short tone"},
            {"Audio85994", "Starlight songs", "Night tune", "Night air", "A dark short tone"},
        });
    }

    /**
     * Filled from one row of screens(), in the same order as its columns.
     */
    private final String screenClass;
    private final String album;
    private final String first;
    private final String second;
    private final String secondDescription;
    /**
     * AsyncTask work submitted during a test waits here until runAll is called; shutdownNow in
     * tearDown drops anything still queued.
     */
    private final PausedExecutorService executor = new PausedExecutorService();

    public AlbumScreens85991To85994Test(String screenClass, String album, String first, String second,
            String secondDescription) {
        this.screenClass = screenClass;
        this.album = album;
        this.first = first;
        this.second = second;
        this.secondDescription = secondDescription;
    }

    @Before
    public void setUp() {
        // Every MediaPlayer source reports a duration of 180000 ms (three minutes) and no
        // preparation delay, so playback can start without real media.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180000, 0));
        ShadowPausedAsyncTask.overrideExecutor(executor);
    }

    @After
    public void tearDown() {
        executor.shutdownNow();
    }

    /**
     * Builds the context-menu item the screen receives. The group id selects the action and the
     * item id selects the list row: below, group 6 opens the info dialog and group 4 shares.
     */
    private static RoboMenuItem contextItem(int group, int row) {
        RoboMenuItem item = new RoboMenuItem(row);
        item.setGroupId(group);
        return item;
    }

    private static AudioService service() {
        return Device.service(AudioService.class);
    }

    @Test
    public void listsPlaysControlsAndDescribesItsTracks() throws Exception {
        ListActivity screen = User.open(screenClass);
        assertEquals(album, screen.getTitle());
        assertEquals(2, screen.getListAdapter().getCount());
        assertEquals(first, ((AudioItem) screen.getListAdapter().getItem(0)).getTitle());
        // The background drawable must come from a resource named after the lower-cased class
        // name, e.g. audio85991_background_image.
        assertEquals(screenClass.toLowerCase() + "_background_image", screen.getResources().getResourceEntryName(
                shadowOf(((ImageView) screen.findViewById(R.id.background_image)).getDrawable()).getCreatedFromResId()));

        screen.getListView().performItemClick(null, 0, 0);
        Device.run();
        assertEquals(PlayerState.Playing, service().getState());
        assertEquals(first, service().getCurrentItem().getTitle());
        assertEquals(first, User.text(screen, R.id.track_title));

        User.click(screen, R.id.pause);
        assertEquals(PlayerState.Paused, service().getState());
        // While paused, the current time blinks, so after 500 ms it is hidden; after play, another
        // 500 ms leaves it shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.time_current).getVisibility());
        User.click(screen, R.id.play);
        assertEquals(PlayerState.Playing, service().getState());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.time_current).getVisibility());
        User.click(screen, R.id.next);
        assertEquals(second, service().getCurrentItem().getTitle());
        assertEquals(second, User.text(screen, R.id.track_title));
        User.menu(screen, R.id.goto_current_track);
        // After next, the playing track is row 1, and the menu item selects that row without
        // showing a toast.
        assertEquals(1, screen.getListView().getSelectedItemPosition());
        assertEquals(0, ShadowToast.shownToastCount());

        // Group 6 asks for the info of row 1. The dialog shows only after the device work, the
        // queued executor tasks and the main looper have all run, in this order.
        screen.onContextItemSelected(contextItem(6, 1));
        Device.run();
        executor.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog info = ShadowAlertDialog.getLatestDialog();
        assertTrue(info.isShowing());
        assertEquals(second, ((TextView) info.findViewById(R.id.title_text)).getText().toString());
        assertEquals(secondDescription, ((TextView) info.findViewById(R.id.description_text)).getText().toString());

        // Group 4 on row 0 shares the first track, so the text names it even though the second
        // track is playing.
        screen.onContextItemSelected(contextItem(4, 0));
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Listening to " + first, share.getStringExtra(Intent.EXTRA_TEXT));

        User.click(screen, R.id.indicator_shuffle_box);
        assertEquals(PlaylistMode.SHUFFLE, service().getPlaylistMode());
        assertEquals(R.drawable.ic_indicator_shuffle_on,
                shadowOf(((ImageView) screen.findViewById(R.id.indicator_shuffle)).getDrawable()).getCreatedFromResId());
    }
}
