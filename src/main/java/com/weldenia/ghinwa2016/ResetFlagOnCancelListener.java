package com.weldenia.ghinwa2016;

import android.content.DialogInterface;

/**
 * OnCancelListener to reset showingTrackInfo flag.
 */
final class ResetFlagOnCancelListener implements DialogInterface.OnCancelListener {
    final Audio77429 audio;
    
    /**
     * Constructor.
     * @param activity Audio activity instance
     */
    ResetFlagOnCancelListener(Audio77429 activity) {
        audio = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling clears the flag, and ResetFlagOnClickListener does the same for a button, so
        // either way out of the dialog resets it.
        audio.showingTrackInfo = false;
    }
}
