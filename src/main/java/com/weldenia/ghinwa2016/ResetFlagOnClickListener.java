package com.weldenia.ghinwa2016;

import android.content.DialogInterface;

/**
 * OnClickListener to reset showingTrackInfo flag.
 */
final class ResetFlagOnClickListener implements DialogInterface.OnClickListener {
    final Audio77429 audio;
    
    /**
     * Constructor.
     * @param activity Audio activity instance
     */
    ResetFlagOnClickListener(Audio77429 activity) {
        audio = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        // whichButton is ignored, so every button clears the flag the same way.
        audio.showingTrackInfo = false;
    }
}
