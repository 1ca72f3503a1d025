package com.weldenia.ghinwa2016;

import android.content.DialogInterface;

/**
 * OnClickListener to clear showingTrackInfo flag on button click.
 */
final class ResetFlagOnClickListener2 implements DialogInterface.OnClickListener {
    final Audio85977 audio;
    
    /**
     * Constructor.
     * @param activity Audio activity instance
     */
    ResetFlagOnClickListener2(Audio85977 activity) {
        audio = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        // whichButton is ignored, so every button clears the flag the same way.
        audio.showingTrackInfo = false;
    }
}
