/*
 * For each of four album screens, runs one end-to-end test: two bundled tracks listed under the
 * album title, the first played, then pause, next, goto current track and shuffle, then the first
 * track's info with artist and description, and finally sharing the second. The parameters supply
 * the launcher name, the album title, both track titles and the first description. setUp fixes
 * media timing and holds AsyncTask work, and tearDown clears that static state along with the
 * data-source transform.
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
 * The album screens Audio74615, Audio77429, Audio85977 and Audio85978, each opened from the
 * launcher as a user would and playing its bundled tracks through the real AudioService.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class AlbumScreens74615To85978Test {
    /**
     * {0} names each run after its launcher name.
     */
    @Parameters(name = "{0}")
    public static List<Object[]> screens() {
        return Arrays.asList(new Object[][] {
            {"Audio74615", "Winter songs", "Snow song", "Frost song", "A short tone in C"},
            {"Audio77429", "Summer songs", "Sun song", "Heat song", "A short tone in D"},
            {"Audio85977", "Autumn songs", "Leaf song", "Harvest song", "A short tone in F"},
            {"Audio85978", "Woodland songs", "Pine song", "Oak song", "A short tone in E"},
        });
    }

    private final String screenClass;
    private final String album;
    private final String first;
    private final String second;
    private final String firstDescription;
    private final PausedExecutorService executor = new PausedExecutorService();

    public AlbumScreens74615To85978Test(String screenClass, String album, String first, String second,
            String firstDescription) {
        this.screenClass = screenClass;
        this.album = album;
        this.first = first;
        this.second = second;
        this.firstDescription = firstDescription;
    }

    @Before
    public void setUp() {
        // Every prepared track reports 180000 ms and no preparation delay, and AsyncTask work
        // waits in the executor.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180000, 0));
        ShadowPausedAsyncTask.overrideExecutor(executor);
    }

    @After
    public void tearDown() {
        // Both are process-wide, so they are reset before the next parameter row runs.
        executor.shutdownNow();
        DataSource.reset();
    }

    /**
     * Every assertion fetches the service through this call instead of holding it in a local.
     */
    private static AudioService service() {
        return Device.service(AudioService.class);
    }

    @Test
    public void listsPlaysPausesSkipsShufflesAndSharesAndShowsTrackInfo() throws Exception {
        SherlockListActivity screen = User.open(screenClass);
        assertEquals(album, screen.getTitle());
        ListAdapter rows = screen.getListAdapter();
        assertEquals(2, rows.getCount());
        assertEquals(first, ((AudioItem) rows.getItem(0)).getTitle());
        assertEquals(second, ((AudioItem) rows.getItem(1)).getTitle());

        // Tapping row 0 and running Device must lead to Playing, with the first title shown both
        // in the service and on screen.
        screen.getListView().performItemClick(null, 0, 0);
        Device.run();
        assertEquals(PlayerState.Playing, service().getState());
        assertEquals(first, service().getCurrentItem().getTitle());
        assertEquals(first, User.text(screen, R.id.track_title));

        User.click(screen, R.id.pause);
        assertEquals(PlayerState.Paused, service().getState());
        User.click(screen, R.id.next);
        assertEquals(second, service().getCurrentItem().getTitle());
        assertEquals(second, User.text(screen, R.id.track_title));
        // After the skip, goto current track must select row 1 and show no toast.
        User.menu(screen, R.id.goto_current_track);
        assertEquals(1, screen.getListView().getSelectedItemPosition());
        assertEquals(0, ShadowToast.shownToastCount());

        User.click(screen, R.id.indicator_shuffle_box);
        assertEquals(PlaylistMode.SHUFFLE, service().getPlaylistMode());
        assertEquals(R.drawable.ic_indicator_shuffle_on,
                shadowOf(((ImageView) screen.findViewById(R.id.indicator_shuffle)).getDrawable()).getCreatedFromResId());

        // From here on, every descriptor-backed asset reads as the key that carries the artist
        // metadata.
        DataSource.setFileDescriptorTransform((fd, offset) -> "bundled track");
        ShadowMediaMetadataRetriever.addMetadata("bundled track", MediaMetadataRetriever.METADATA_KEY_ARTIST, "Ghinwa");
        // With 6 and 0, User.choose opens the first row's info; the dialog shows its title, the
        // registered artist and the row's description, for example A short tone in C for
        // Audio74615.
        User.choose(screen, 6, 0, executor);
        TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.title_text);
        assertEquals(first, title.getText().toString());
        assertEquals("Ghinwa", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.artist_text)).getText().toString());
        assertEquals(firstDescription,
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.description_text)).getText().toString());

        // With 4 and 1, it shares the second row as a send intent whose text is Listening to plus
        // that title.
        User.choose(screen, 4, 1, executor);
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Listening to " + second, share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
