/*
 * Scrolls the given ScrollView back to the owner's saved infoScrollY offset; the horizontal offset
 * is always reset to 0.
 */
package com.weldenia.ghinwa2016;

import android.widget.ScrollView;

final class Audio63259ScrollRunnable implements Runnable
{
    final Audio63259 auditory;
    final ScrollView scrollView;

    Audio63259ScrollRunnable(Audio63259 audio, ScrollView scrollview)
    {
        auditory = audio;
        scrollView = scrollview;
    }

    public final void run()
    {
        scrollView.scrollTo(0, auditory.infoScrollY);
    }
}
