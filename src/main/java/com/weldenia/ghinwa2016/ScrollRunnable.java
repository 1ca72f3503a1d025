/*
 * Scrolls the given ScrollView to x 0 and audio.trackInfoScrollY, reading the offset when it runs
 * rather than when it was built.
 */
package com.weldenia.ghinwa2016;

import android.widget.ScrollView;

final class ScrollRunnable
        implements Runnable
{
    final Audio63245 audio;
    private final ScrollView scrollView;

    ScrollRunnable(Audio63245 audio, ScrollView scrollView)
    {
        this.audio = audio;
        this.scrollView = scrollView;
    }

    @Override
    public final void run()
    {
        scrollView.scrollTo(0, audio.trackInfoScrollY);
    }
}
