/*
 * Simulates a person using the app on the device: opening a screen, tapping views, reading text
 * and choosing menu entries. Each action is followed by a Device.run call or by running the given
 * executor, so the work the action started is finished before the next step or assertion.
 */
package com.weldenia.ghinwa2016;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.internal.view.menu.MenuBuilder;

import java.util.Arrays;

import org.robolectric.Robolectric;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.fakes.RoboMenuItem;

/**
 * What a person does on the device: opens a screen from the launcher, taps a view, reads a text view
 * and chooses an entry of a track's context menu; each step runs what it starts, as {@link Device} does.
 */
public final class User {
    /** Taps the screen's row in the launcher and runs the screen it starts, bound to the real AudioService. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(String screenClass) {
        // The row to tap is the index of screenClass in R.array.dashboard_classes, so the name
        // must be spelled as it is in that array.
        Dashboard launcher = Robolectric.buildActivity(Dashboard.class).setup().get();
        launcher.getListView().performItemClick(null,
                Arrays.asList(launcher.getResources().getStringArray(R.array.dashboard_classes)).indexOf(screenClass), 0);
        Intent started = shadowOf(launcher).getNextStartedActivity();
        // This registers the binding before the screen is built, so the screen binds to a real
        // AudioService.
        Device.serveBind(new Intent("com.weldenia.ghinwa2016.audio.action.START", null, launcher, AudioService.class));
        try {
            T screen = (T) Robolectric.buildActivity(
                    Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup().get();
            Device.run();
            return screen;
        } catch (ClassNotFoundException e) {
            // A class name that cannot be loaded is rethrown unchecked, so tests need no throws
            // clause.
            throw new IllegalArgumentException(e);
        }
    }

    /** Taps a view of the screen. */
    public static void click(Activity screen, int view) {
        screen.findViewById(view).performClick();
        Device.run();
    }

    /** The text a text view of the screen shows. */
    public static String text(Activity screen, int view) {
        return ((TextView) screen.findViewById(view)).getText().toString();
    }

    /** Chooses an entry of the screen's options menu. */
    public static void menu(Activity screen, int item) {
        ((SherlockListActivity) screen).onOptionsItemSelected(new MenuBuilder(screen).add(0, item, 0, ""));
        // The options menu item comes from a new MenuBuilder, so only its id reaches the screen.
        Device.run();
    }

    /** Chooses a track's context menu entry (group 6 info, 4 share, 1-3 ringtone, notification, alarm). */
    public static void choose(Activity screen, int group, int position, PausedExecutorService executor) {
        // The menu item's id is the track's position, and its group chooses the action. The
        // executor must be the one the test gave to AsyncTask, so that runAll finishes the task
        // the entry started.
        RoboMenuItem item = new RoboMenuItem(position);
        item.setGroupId(group);
        screen.onContextItemSelected(item);
        executor.runAll();
        Device.run();
    }
}
