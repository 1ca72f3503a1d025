/*
 * Toggles the shared blinkView between visible and invisible on each run, applying the owner's
 * blinkVisible flag and then flipping it; nothing happens while blinkView is null.
 */
package com.weldenia.ghinwa2016;

import android.view.View;

final class Audio63259BlinkTask implements Runnable
{
    final Audio63259 auditory;

    Audio63259BlinkTask(Audio63259 audio)
    {
        auditory = audio;
    }

    public final void run()
    {
        if (auditory.blinkView != null)
        {
            if (auditory.blinkVisible)
            {
                auditory.blinkView.setVisibility(View.VISIBLE);
            } else
            {
                auditory.blinkView.setVisibility(View.INVISIBLE);
            }
            auditory.blinkVisible = auditory.blinkVisible == false;
        }
    }
}
