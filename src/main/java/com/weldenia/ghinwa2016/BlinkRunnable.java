/*
 * Flips the current-time label between visible and invisible on each run, so repeated runs make it
 * blink.
 */
package com.weldenia.ghinwa2016;

import android.view.View;

final class BlinkRunnable
        implements Runnable
{
    final Audio63245 audio;

    BlinkRunnable(Audio63245 audio)
    {
        this.audio = audio;
    }

    @Override
    public final void run()
    {
        if (audio.timeCurrent == null)
        {
            return;
        }
        // The label follows the current flag and the flag is inverted afterwards, so blinkVisible
        // true shows the label now and hides it on the next run; a null label returns without
        // flipping.
        if (audio.blinkVisible)
        {
            audio.timeCurrent.setVisibility(View.VISIBLE);
        }
        else
        {
            audio.timeCurrent.setVisibility(View.INVISIBLE);
        }
        boolean blinkVisible = audio.blinkVisible;
        audio.blinkVisible = !blinkVisible;
    }
}
