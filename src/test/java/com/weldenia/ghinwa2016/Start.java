package com.weldenia.ghinwa2016;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Starts the app as the device would: the manifest's launcher activity, under Robolectric, with a
 * media player that plays any source. Prints what the launcher shows and, given -Dopen=ROW, what the
 * screen of that row shows. Run: mvn -q test -Dtest=Start [-Dopen=1]
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180000, 0));
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity launcher = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        System.out.println(Device.describe(launcher));
        String open = System.getProperty("open");
        if (open != null) {
            ListView list = launcher.findViewById(android.R.id.list);
            list.performItemClick(null, Integer.parseInt(open), 0);
            Intent next = shadowOf(launcher).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                Activity screen = Robolectric.buildActivity(
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
                Device.run();
                shadowOf(Looper.getMainLooper()).idle();
                System.out.println(Device.describe(screen));
            } else {
                System.out.println("opened: " + next);
            }
        }
    }
}
