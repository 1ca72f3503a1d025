/*
 * For each of four album screens opened through User.open, runs a playback test and a context-menu
 * test against the real AudioService. The parameter rows feed the constructor, which keeps the
 * launcher name, the expected title and the two expected track titles. setUp gives every media
 * file a 180000 ms duration and routes AsyncTask work into a paused executor, so background work
 * runs only when choose calls runAll. tearDown drops that work and clears the data-source
 * transform, because both are static and would otherwise carry over into the next run.
 */
package com.weldenia.ghinwa2016;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListActivity;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * The album screens Audio63245, Audio63251, Audio63253 and Audio63254, each opened from the
 * launcher and playing through the real AudioService; track info and share come from each
 * screen's own context menu.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class AlbumScreens63245To63254Test {
    /**
     * The {0} pattern names each run after its first column, so a failure reads as the screen, for
     * example Audio63253.
     */
    @Parameters(name = "{0}")
    public static List<Object[]> screens() {
        return Arrays.asList(new Object[][] {
            {"Audio63245", "Spring songs", "Rain song", "River song"},
            {"Audio63251", "Mountain songs", "Dune song", "Oasis song"},
            {"Audio63253", "Orchard songs", "Rose song", "Jasmine song"},
            {"Audio63254", "Harbour songs", "Wave song", "Shore song"},
        });
    }

    private final String screenClass;
    private final String title;
    private final String first;
    private final String second;
    /**
     * Holds every AsyncTask the screen starts, and none of them runs until runAll is called.
     */
    private final PausedExecutorService executor = new PausedExecutorService();

    public AlbumScreens63245To63254Test(String screenClass, String title, String first, String second) {
        this.screenClass = screenClass;
        this.title = title;
        this.first = first;
        this.second = second;
    }

    @Before
    public void setUp() {
        // Every prepared player reports a 180000 ms track and no preparation delay, so tapping a
        // row can reach Playing without waiting.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180000, 0));
        ShadowPausedAsyncTask.overrideExecutor(executor);
    }

    @After
    public void tearDown() {
        // shutdownNow discards tasks that are still queued, and reset removes any file-descriptor
        // transform a test set, because both are process-wide.
        executor.shutdownNow();
        DataSource.reset();
    }

    /** Long-presses a row and chooses the entry with this title from the screen's own context menu. */
    private void choose(SherlockListActivity screen, int position, int entry) {
        // entry is a string resource id, and the menu may add its items by that id or by the
        // resolved text, so both are compared.
        String wanted = screen.getString(entry);
        RoboMenuItem[] chosen = new RoboMenuItem[1];
        // A proxy stands in for the context menu. Its handler watches the four-argument
        // add(groupId, itemId, order, title) calls and records the one whose title matches on a
        // RoboMenuItem carrying its item and group ids. The entry must be among the added items,
        // or chosen[0] is still null when it reaches onContextItemSelected.
        ContextMenu menu = (ContextMenu) Proxy.newProxyInstance(ContextMenu.class.getClassLoader(),
                new Class<?>[] {ContextMenu.class}, (proxy, method, args) -> {
                    if (method.getName().equals("add") && args != null && args.length == 4
                            && (args[3].equals(entry) || wanted.equals(String.valueOf(args[3])))) {
                        chosen[0] = new RoboMenuItem((Integer) args[1]);
                        chosen[0].setGroupId((Integer) args[0]);
                    }
                    // Every other call gets a neutral default: false, 0, a fresh RoboMenuItem, the
                    // proxy itself for methods that return a menu type so chained calls keep
                    // working, and null otherwise.
                    Class<?> type = method.getReturnType();
                    return type == boolean.class ? (Object) false : type == int.class ? (Object) 0
                            : type == MenuItem.class ? new RoboMenuItem() : type.isInstance(proxy) ? proxy : null;
                });
        // The menu info passes the long-pressed position as both the position and the id, for
        // example 1 for the second row.
        screen.onCreateContextMenu(menu, screen.getListView(),
                new AdapterView.AdapterContextMenuInfo(screen.getListView(), position, position));
        screen.onContextItemSelected(chosen[0]);
        // Queued background work is finished before Device.run, so the dialog or the started
        // intent exists when the caller checks for it.
        executor.runAll();
        Device.run();
    }

    @Test
    public void listsPlaysPausesSkipsAndShufflesItsTracks() {
        SherlockListActivity screen = User.open(screenClass);
        AudioService service = Device.service(AudioService.class);
        assertEquals(title, screen.getTitle());
        ListAdapter rows = screen.getListAdapter();
        // Each album lists exactly its two bundled tracks, in the order of the parameter row.
        assertEquals(2, rows.getCount());
        assertEquals(first, ((AudioItem) rows.getItem(0)).getTitle());
        assertEquals(second, ((AudioItem) rows.getItem(1)).getTitle());

        // Tapping row 0 starts the first track, and the service state is read only after
        // Device.run.
        screen.getListView().performItemClick(null, 0, 0);
        Device.run();
        assertEquals(PlayerState.Playing, service.getState());
        assertEquals(first, service.getCurrentItem().getTitle());
        assertEquals(first, User.text(screen, R.id.track_title));

        User.click(screen, R.id.pause);
        assertEquals(PlayerState.Paused, service.getState());
        // The time blinks while paused and stays shown while playing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Half a second into the pause, the blink has the current time hidden.
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.time_current).getVisibility());
        User.click(screen, R.id.next);
        assertEquals(second, service.getCurrentItem().getTitle());
        assertEquals(second, User.text(screen, R.id.track_title));
        // After the skip, goto current track selects row 1 and shows no toast.
        User.menu(screen, R.id.goto_current_track);
        assertEquals(1, screen.getListView().getSelectedItemPosition());
        assertEquals(0, ShadowToast.shownToastCount());
        // Two consecutive half-second steps both find the time visible, so the check cannot pass
        // by landing on one blink phase.
        for (int i = 0; i < 2; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            assertEquals(View.VISIBLE, screen.findViewById(R.id.time_current).getVisibility());
        }

        User.click(screen, R.id.indicator_shuffle_box);
        assertEquals(PlaylistMode.SHUFFLE, service.getPlaylistMode());
        // The indicator's drawable must come from the shuffle-on resource, not just the service
        // mode.
        assertEquals(R.drawable.ic_indicator_shuffle_on,
                shadowOf(((ImageView) screen.findViewById(R.id.indicator_shuffle)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void showsAndSharesATrackFromItsContextMenu() {
        SherlockListActivity screen = User.open(screenClass);
        // Every descriptor-backed asset becomes the key "bundled track", so the artist registered
        // next is what the info dialog reads for the tapped row.
        DataSource.setFileDescriptorTransform((fd, offset) -> "bundled track");
        ShadowMediaMetadataRetriever.addMetadata("bundled track", MediaMetadataRetriever.METADATA_KEY_ARTIST, "Ghinwa");
        choose(screen, 0, R.string.audio_context_menu_track_info);
        assertEquals(first, ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title_text)).getText().toString());
        assertEquals("Ghinwa", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.artist_text)).getText().toString());

        // Sharing row 1 starts a send intent whose text is the fixed prefix plus the second title,
        // for example Listening to River song.
        choose(screen, 1, R.string.audio_context_menu_share);
        Intent share = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Listening to " + second, share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
