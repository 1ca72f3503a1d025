/*
 * Keeps a context and an intent so that running this later starts that activity through the stored
 * context, on whichever thread or handler runs it.
 */
package com.weldenia.ghinwa2016;

import android.content.Context;
import android.content.Intent;

public final class ActivityStartRunnable implements Runnable {

    private final Context context;
    private final Intent intent;

    public ActivityStartRunnable(Context context, Intent intent) {
        this.context = context;
        this.intent = intent;
    }

    @Override
    public final void run() {
        context.startActivity(intent);
    }
}
