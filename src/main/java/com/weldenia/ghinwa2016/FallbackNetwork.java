/*
 * Gives every ad network do-nothing defaults: not available, cannot show, priority 0 and empty
 * lifecycle hooks, so a subclass overrides only what it uses.
 */
package com.weldenia.ghinwa2016;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * An ad network in the FallbackChain. The chain sets listener and fallbackMode when it picks the
 * network, and forwards the activity's start, stop and destroy to it.
 */
public abstract class FallbackNetwork
{
    ViewAttachable listener;
    boolean fallbackMode;

    protected boolean isAvailable()
    {
        return false;
    }

    protected boolean canShowIn(Activity activity, View view)
    {
        return false;
    }

    /**
     * Returns false unless overridden, so a network that does not override it never reports an ad
     * shown.
     */
    public boolean showIn(Activity activity, ViewGroup viewGroup, TouchDirection touchDirection)
    {
        return false;
    }

    protected int getPriority()
    {
        return 0;
    }

    void onActivityStart(Activity activity)
    {
    }

    void onActivityStop(Activity activity)
    {
    }

    void onActivityDestroy(Activity activity)
    {
    }
}
