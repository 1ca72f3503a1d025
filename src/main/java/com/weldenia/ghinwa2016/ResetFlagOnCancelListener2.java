package com.weldenia.ghinwa2016;

import android.content.DialogInterface;

/**
 * OnCancelListener to clear showingTrackInfo flag on dialog cancel.
 */
final class ResetFlagOnCancelListener2 implements DialogInterface.OnCancelListener {
    final Audio85977 audio;
    
    /**
     * Constructor.
     * @param activity Audio activity instance
     */
    ResetFlagOnCancelListener2(Audio85977 activity) {
        audio = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling clears the flag, and ResetFlagOnClickListener2 does the same for a button, so
        // either way out resets it.
        audio.showingTrackInfo = false;
    }
}
