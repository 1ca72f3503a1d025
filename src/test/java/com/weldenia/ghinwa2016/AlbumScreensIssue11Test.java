package com.weldenia.ghinwa2016;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

/**
 * The album screens of issue 11, each opened from the launcher as a user would and played through
 * the real AudioService: its tracks listed, a tapped track played and shown, pause, next and the
 * shuffle indicator, and the context menu's track info and share.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class AlbumScreensIssue11Test {
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> screens() {
        return Arrays.asList(new Object[][] {
                {"Audio74605", Audio74605.class, "Waves", "Tide", "A short tone at high tide"},
                {"Audio74606", Audio74606.class, "Dune", "Oasis", "A short tone by the water"},
                {"Audio74609", Audio74609.class, "Peak", "Valley", "A short tone down below"},
                {"Audio74611", Audio74611.class, "Spring", "Delta", "A short tone at the mouth"},
        });
    }

    private final String name;
    private final Class<? extends Activity> screenClass;
    private final String first;
    private final String second;
    private final String secondDescription;

    public AlbumScreensIssue11Test(String name, Class<? extends Activity> screenClass, String first, String second,
            String secondDescription) {
        this.name = name;
        this.screenClass = screenClass;
        this.first = first;
        this.second = second;
        this.secondDescription = secondDescription;
    }

    private final PausedExecutorService executor = new PausedExecutorService();

    @Before
    public void answerTheMediaPlayer() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180000, 0));
        ShadowPausedAsyncTask.overrideExecutor(executor);
    }

    @After
    public void forgetTheDataSources() {
        executor.shutdownNow();
        DataSource.reset();
    }

    /** Taps the album's row in the launcher and runs the screen it starts. */
    private Activity open() {
        Dashboard launcher = Robolectric.buildActivity(Dashboard.class).setup().get();
        launcher.getListView().performItemClick(null,
                Arrays.asList(launcher.getResources().getStringArray(R.array.dashboard_classes)).indexOf(name), 0);
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals(screenClass.getName(), started.getComponent().getClassName());
        Device.serveBind(new Intent("com.weldenia.ghinwa2016.audio.action.START", null, launcher, AudioService.class));
        Activity screen = Robolectric.buildActivity(screenClass, started).setup().get();
        Device.run();
        return screen;
    }

    private static void click(Activity screen, int view) {
        screen.findViewById(view).performClick();
        Device.run();
    }

    private static String text(Activity screen, int view) {
        return ((TextView) screen.findViewById(view)).getText().toString();
    }

    /** Chooses an entry of a track's context menu: group 6 track info, 4 share. */
    private void choose(Activity screen, int group, int position) {
        RoboMenuItem item = new RoboMenuItem(position);
        item.setGroupId(group);
        screen.onContextItemSelected(item);
        executor.runAll();
        Device.run();
    }

    @Test
    public void listsPlaysPausesSkipsShufflesAndShowsInfoAndShares() {
        Activity screen = open();
        ListAdapter rows = ((android.app.ListActivity) screen).getListAdapter();
        assertEquals(2, rows.getCount());
        assertEquals(first, ((AudioItem) rows.getItem(0)).getTitle());
        assertEquals(second, ((AudioItem) rows.getItem(1)).getTitle());

        ((android.app.ListActivity) screen).getListView().performItemClick(null, 1, 0);
        Device.run();
        AudioService service = Device.service(AudioService.class);
        assertEquals(PlayerState.Playing, service.getState());
        assertEquals(second, service.getCurrentItem().getTitle());
        assertEquals(second, text(screen, R.id.track_title));

        click(screen, R.id.pause);
        assertEquals(PlayerState.Paused, service.getState());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play).getVisibility());
        click(screen, R.id.next);
        assertEquals(PlayerState.Playing, service.getState());
        assertEquals(first, text(screen, R.id.track_title));

        click(screen, R.id.indicator_shuffle_box);
        assertEquals(PlaylistMode.SHUFFLE, service.getPlaylistMode());
        assertEquals(R.drawable.ic_indicator_shuffle_on,
                shadowOf(((ImageView) screen.findViewById(R.id.indicator_shuffle)).getDrawable()).getCreatedFromResId());

        DataSource.setFileDescriptorTransform((fd, offset) -> "bundled track");
        ShadowMediaMetadataRetriever.addMetadata("bundled track", MediaMetadataRetriever.METADATA_KEY_ARTIST, "Ghinwa");
        choose(screen, 6, 1);
        TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.title_text);
        assertEquals(second, title.getText().toString());
        TextView artist = ShadowDialog.getLatestDialog().findViewById(R.id.artist_text);
        assertEquals("Ghinwa", artist.getText().toString());
        TextView description = ShadowDialog.getLatestDialog().findViewById(R.id.description_text);
        assertEquals(secondDescription, description.getText().toString());

        choose(screen, 4, 1);
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT), share.getStringExtra(Intent.EXTRA_TEXT).contains(second));
    }
}
